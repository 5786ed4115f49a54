/*
 * Overlays a graffiti image and a draggable text note on a parent RelativeLayout, and removes
 * itself once both are closed. setGraffitiBitmap and setTextFile each show one part with its own
 * close button. Each close handler clears the shared isShowNotes flags on PPtBrowseActivity and
 * RemoteActivity. It then hides its own part if the other part is still visible, or removes this
 * view from the layout otherwise. Only the constructor taking the layout inflates browse_notes and
 * wires these buttons.
 */
package com.altavex.slide.browse;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.altavex.slide.R;
import com.altavex.slide.remote.RemoteActivity;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 注释界面
 * 为图文注释提供展示
 */
public class NotesGraffitiView extends RelativeLayout {

	private boolean isShowNoteText = false;
	private boolean isShowGraffit = false;


	private ImageButton notesCloseBtn;
	private ImageButton textCloseBtn;
	private EditText textNotes;
	private int screenWidth;
	private int screenHeight;
	private RelativeLayout notesBg;
	private RelativeLayout layout;

	public  NotesGraffitiView(Context context,RelativeLayout layout,int screenWidth,int screenHeight){
		super(context);
		this.layout = layout;
		this.screenHeight = screenHeight;
		this.screenWidth = screenWidth;
		initView();
	}

	public NotesGraffitiView(Context context,int screenWidth,int screenHeight){
		super(context);
		this.screenHeight = screenHeight;
		this.screenWidth = screenWidth;
	}

	private void  initView(){
		LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.browse_notes,this,true);

		notesBg = (RelativeLayout)findViewById(R.id.notesBg);
		notesCloseBtn = (ImageButton)findViewById(R.id.notesCloseBtn);

		// Both close buttons and the text box start hidden and are shown only by the matching
		// setter.
		notesCloseBtn.setVisibility(View.GONE);
		notesCloseBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PPtBrowseActivity.isShowNotes = false;
				RemoteActivity.isShowNotes = false;
				isShowGraffit = false;
				// The text box's visibility decides the result. If it still shows, only the
				// background is cleared and this button is hidden; otherwise the graffiti was the
				// last part and the whole view is removed from layout.
				if(textNotes.getVisibility()==View.VISIBLE){
					notesBg.setBackgroundDrawable(null);
					notesCloseBtn.setVisibility(View.GONE);
				}else{
					layout.removeView(NotesGraffitiView.this);//删除注释界面
				}
			}
		});

		textNotes = (EditText)findViewById(R.id.browseNotesText);
		textNotes.setOnTouchListener(new EditTextOnTouchListener(screenWidth, screenHeight));
		textNotes.setVisibility(View.GONE);

		textCloseBtn = (ImageButton)findViewById(R.id.browseNotesCloseBtn);
		textCloseBtn.setVisibility(View.GONE);
		textCloseBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PPtBrowseActivity.isShowNotes = false;
				RemoteActivity.isShowNotes = false;
				isShowNoteText = false;
				if(notesBg.getVisibility()==View.VISIBLE){
					textCloseBtn.setVisibility(View.GONE);
					textNotes.setVisibility(View.GONE);
				}else{
					layout.removeView(NotesGraffitiView.this);//删除注释界面
				}
			}
		});
	}

	public void setGraffitiBitmap(String bitmapPath){
		isShowGraffit = true;
		Bitmap bitmap = BitmapFactory.decodeFile(bitmapPath);
		notesBg.setBackgroundDrawable(new BitmapDrawable(bitmap));
		notesCloseBtn.setVisibility(View.VISIBLE);
	}

	/**
	 * Lines are joined with "\n", e.g. "a" then "b" gives "a\nb". An empty first line gets no
	 * separator, so "" then "b" gives "b". After a read error, the text read so far, possibly
	 * empty, is still shown.
	 */
	public void setTextFile(String textPath){
		isShowNoteText = true;
		String noteText = "";
		try {
			FileInputStream fileInput = new FileInputStream(textPath);
			BufferedReader reader = new BufferedReader(new InputStreamReader(fileInput));
			String strLine = null;
			while((strLine=reader.readLine())!=null){
				noteText += (noteText.length() > 0 ? "\n" : "") + strLine;
			}
			reader.close();
			fileInput.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		textNotes.setText(noteText);
		textNotes.setVisibility(View.VISIBLE);
		textCloseBtn.setVisibility(View.VISIBLE);
	}

	public void closeNoteText(){
		if(textCloseBtn!=null){
			textCloseBtn.performClick();
		}
	}

	public void closeGraffit(){
		if(notesCloseBtn!=null){
			notesCloseBtn.performClick();
		}
	}

	/**
	 * Order matters here. The text handler runs first and, with notesBg visible, only hides the
	 * text, so the graffiti handler then finds the text hidden and removes the view.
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
	 * Moves the note text box and its close button by the same raw-pointer delta on each move
	 * event, so the button keeps its offset from the box. Returning true stops the EditText's own
	 * touch handling from running.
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
