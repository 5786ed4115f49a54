/*
 * Builds a panel that shows up to five camera-note thumbnails and a graffiti image as its
 * background, and tracks whether graffiti or text notes are showing. The constructor that takes
 * the parent layout inflates camera_notes and fills the thumbnails from a list of file paths. The
 * other constructor only stores the sizes and the list, so the view fields stay null. The close
 * methods forward to the close buttons through performClick, and isShowNotes reports either flag
 * set by the setters.
 */
package com.altavex.slide.browse;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.altavex.slide.R;
import com.altavex.slide.util.SlideBitmapFactory;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

/**
 * 注释界面
 * 为图文注释提供展示
 */
public class NotesCameraView extends RelativeLayout {

	/**
	 * These flags are set by setTextFile and setGraffitiBitmap, and nothing in this class clears
	 * them, so once true they stay true.
	 */
	private boolean isShowNoteText = false;
	private boolean isShowGraffit = false;


	private ImageButton notesCloseBtn;
	private ImageButton textCloseBtn;

	private ImageView cameraNote1;
	private ImageView cameraNote2;
	private ImageView cameraNote3;
	private ImageView cameraNote4;
	private ImageView cameraNote5;

	private int screenWidth;
	private int screenHeight;
	private RelativeLayout notesBg;
	private RelativeLayout layout;
	/**
	 * A raw list whose elements are read through toString as image file paths, one per thumbnail
	 * slot in index order.
	 */
	private List cameraNotesList;

	private SlideBitmapFactory bitmapFactory;

	public  NotesCameraView(Context context,RelativeLayout layout,int screenWidth,int screenHeight,List cameraNotesList){
		super(context);
		this.layout = layout;
		this.cameraNotesList= cameraNotesList;
		this.screenHeight = screenHeight;
		this.screenWidth = screenWidth;
		initView();
	}

	public NotesCameraView(Context context,int screenWidth,int screenHeight,List cameraNotesList){
		super(context);
		this.cameraNotesList=cameraNotesList;
		this.screenHeight = screenHeight;
		this.screenWidth = screenWidth;
	}

	private void  initView(){

		bitmapFactory = new SlideBitmapFactory();
		LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.camera_notes,this,true);

		notesBg = (RelativeLayout)findViewById(R.id.cameraNotesBg);
		notesCloseBtn = (ImageButton)findViewById(R.id.notesCloseBtn);

		cameraNote1 = (ImageView)findViewById(R.id.camera_note1);
		cameraNote2 = (ImageView)findViewById(R.id.camera_note2);
		cameraNote3 = (ImageView)findViewById(R.id.camera_note3);
		cameraNote4 = (ImageView)findViewById(R.id.camera_note4);
		cameraNote5 = (ImageView)findViewById(R.id.camera_note5);

		// Element i goes to slot i+1, decoded and scaled to 55 by 45. Elements past index 4 are
		// ignored, and an empty list leaves all five slots as inflated.
		for(int i = 0; i <cameraNotesList.size(); i++)
		{
			if(i == 0)
			{
				Bitmap bitmap = SlideBitmapFactory.decodeFile(cameraNotesList.get(i).toString());
				cameraNote1.setImageBitmap(SlideBitmapFactory.getZoomBitmap(bitmap, 55, 45));
			}
			if(i == 1)
			{
				Bitmap bitmap = SlideBitmapFactory.decodeFile(cameraNotesList.get(i).toString());
				cameraNote2.setImageBitmap(SlideBitmapFactory.getZoomBitmap(bitmap, 55, 45));
			}
			if(i == 2)
			{
				Bitmap bitmap = SlideBitmapFactory.decodeFile(cameraNotesList.get(i).toString());
				cameraNote3.setImageBitmap(SlideBitmapFactory.getZoomBitmap(bitmap, 55, 45));
			}
			if(i == 3)
			{
				Bitmap bitmap = SlideBitmapFactory.decodeFile(cameraNotesList.get(i).toString());
				cameraNote4.setImageBitmap(SlideBitmapFactory.getZoomBitmap(bitmap, 55, 45));
			}
			if(i == 4)
			{
				Bitmap bitmap = SlideBitmapFactory.decodeFile(cameraNotesList.get(i).toString());
				cameraNote5.setImageBitmap(SlideBitmapFactory.getZoomBitmap(bitmap, 55, 45));
			}
		}

	}

	/**
	 * The flag is set before decoding, so isShowGraffit becomes true whether or not the file
	 * decodes into a bitmap.
	 */
	public void setGraffitiBitmap(String bitmapPath){
		isShowGraffit = true;
		Bitmap bitmap = BitmapFactory.decodeFile(bitmapPath);
		notesBg.setBackgroundDrawable(new BitmapDrawable(bitmap));
	}

	/**
	 * Reads the file line by line and concatenates the lines with no separator, so "ab" then "c"
	 * gives "abc". Read errors are printed and the flag stays set.
	 */
	public void setTextFile(String textPath){
		isShowNoteText = true;
		try {
			String noteText = "";
			FileInputStream fileInput = new FileInputStream(textPath);
			BufferedReader reader = new BufferedReader(new InputStreamReader(fileInput));
			String strLine = null;
			while((strLine=reader.readLine())!=null){
				noteText += strLine;
			}
			reader.close();
			fileInput.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		textCloseBtn.setVisibility(View.VISIBLE);
	}

	public void closeNoteText(){
		if(textCloseBtn!=null){
			textCloseBtn.performClick();
		}
	}

	/**
	 * notesCloseBtn is null when the constructor without the parent layout was used, so the check
	 * skips the click then. Otherwise performClick runs whatever listener the button has, whatever
	 * its visibility.
	 */
	public void closeGraffit(){
		if(notesCloseBtn!=null){
			notesCloseBtn.performClick();
		}
	}

	/**
	 * The text part is closed before the graffiti part.
	 */
	public void closeNotes(){
		closeNoteText();
		closeGraffit();
	}

	public boolean isShowNoteText() {
		return isShowNoteText;
	}

	public boolean isShowGraffit() {
		return isShowGraffit;
	}

	public boolean isShowNotes(){
		return isShowNoteText||isShowGraffit;
	}

	/**
	 * Drags the touched view and textCloseBtn together. Each move shifts both by the raw-pointer
	 * change since the last event, e.g. a press at x 100 then a move to 130 moves both 30 pixels
	 * right. The reference point is then reset to 130 for the next move, and returning true
	 * consumes every event.
	 */
	private class EditTextOnTouchListener implements View.OnTouchListener{

		private int lastX;
		private int lastY;

		private int screenWidth;
		private int screenHeight;

		public EditTextOnTouchListener(int screenWidth,int screenHeight){
			this.screenHeight = screenHeight;
			this.screenWidth = screenWidth;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int ea=event.getAction();
			switch(ea){
				case MotionEvent.ACTION_DOWN:
					lastX = (int) event.getRawX();
					lastY = (int) event.getRawY();
					break;
				case MotionEvent.ACTION_MOVE:
					int dx = (int) event.getRawX() - lastX;
					int dy = (int) event.getRawY() - lastY;
					int l = v.getLeft() + dx;
					int cl = textCloseBtn.getLeft() + dx;
					int t = v.getTop() + dy;
					int ct = textCloseBtn.getTop() + dy;
					int r = v.getRight() + dx;
					int cr = textCloseBtn.getRight() + dx;
					int b = v.getBottom() + dy;
					int cb = textCloseBtn.getBottom() + dy;
					v.layout(l, t, r, b);
					textCloseBtn.layout(cl, ct, cr, cb);
					lastX = (int) event.getRawX();
					lastY = (int) event.getRawY();
					break;
			}
			return true;
		}

	}
}
