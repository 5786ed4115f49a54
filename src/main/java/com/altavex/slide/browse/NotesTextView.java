/*
 * A draggable overlay panel that edits the note for the slide currently selected in the gallery.
 * Construction inflates the panel and loads any saved text from a .txt file named after that
 * slide's image, inside the presentation's notes folder. The close button opens a confirm dialog.
 * Confirming writes non-empty text to the file, or deletes the file when the text is empty, then
 * tells the browse activity and hides the editor. Declining removes the panel from its parent
 * layout. Both choices hide the soft keyboard and clear SlideApplication.isNoting, and touch drags
 * move the panel within the given screen size.
 */
package com.altavex.slide.browse;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.altavex.slide.R;
import com.altavex.slide.SlideApplication;
import com.altavex.slide.home.util.PPtImage;
import com.altavex.slide.home.util.PPtInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class NotesTextView extends RelativeLayout {

	private Context context;
	private EditText noteTextView;
	private PPtInfo pptInfo;
	private Gallery gallery;
	/**
	 * Raw screen coordinates of the previous touch event; onTouchEvent subtracts them from the
	 * current raw position to get the drag offset.
	 */
	private int lastX;
	private int lastY;
	private RelativeLayout layout;
	private ImageButton browseNotesCloseBtn;
	/**
	 * Bounds that onTouchEvent clamps the panel against, supplied by the caller.
	 */
	private int screenWidth = 0;
	private int screenHeight = 0;

	/**
	 * The fields are assigned before initView because readNoteText uses pptInfo and gallery to
	 * find the note file; initListener needs the close button that initView looks up.
	 */
	public NotesTextView(PPtInfo pptInfo, Gallery gallery,
			RelativeLayout layout, Context context, int screenWidth,
			int screenHeight) {
		super(context);
		this.pptInfo = pptInfo;
		this.gallery = gallery;
		this.layout = layout;
		this.context = context;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		initView();
		initListener();
	}

	private void initView() {
		LayoutInflater layoutInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaching to this view makes the inflated children its own, so the findViewById calls
		// below can locate the text field and the close button.
		layoutInflater.inflate(R.layout.browse_notes_text, this, true);
		noteTextView = (EditText) findViewById(R.id.browseNotesText);
		noteTextView.setText(readNoteText()); // 获取上次笔记状态
		browseNotesCloseBtn = (ImageButton) findViewById(R.id.browseNotesCloseBtn);
	}

	/**
	 * Drops the last four characters of the selected slide's file name and appends .txt, so
	 * slide3.jpg maps to slide3.txt in the notes folder. The folder is created when absent. If
	 * there is no file, or reading throws at once, the result is the empty string.
	 */
	private String readNoteText() {
		String readStr = "";
		File graffitiFile = new File(pptInfo.getPptFilePath() + File.separator
				+ PPtInfo.textPath);
		if (!graffitiFile.exists()) {
			graffitiFile.mkdirs();
		}
		// 找到上次的笔记文本
		String grafftitiName = pptInfo.getPptImages().get(
				gallery.getSelectedItemPosition()).getFileName();
		String graffitiFilePath = graffitiFile.getPath() + File.separator
				+ grafftitiName.substring(0, grafftitiName.length() - 4) + ".txt";
		File file = new File(graffitiFilePath);
		if (file.exists()) {
			try {
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(new FileInputStream(file)));
				String lineStr;
				while ((lineStr = bufferedReader.readLine()) != null) {
					// The newline goes in only once readStr has content, so lines "a" and "b" give
					// "a\nb" with no trailing newline.
					readStr += (readStr.length() > 0 ? "\n" : "") + lineStr;
				}
				bufferedReader.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return readStr;
	}

	/**
	 * 保存确认对话框是否正在显示
	 */
	private boolean isShowing_Ok_Cancle = false;

	/**
	 * The dialog flag is set when the dialog opens and cleared by either button, so
	 * isShowing_Ok_Cancle() reports whether a save choice is pending.
	 */
	private void initListener() {
		browseNotesCloseBtn.setOnClickListener(new OnClickListener() {
			public void onClick(final View v) {

				isShowing_Ok_Cancle = true;
				Resources resources = context.getResources();
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				// Because the dialog can't be cancelled, it closes only through one of its two
				// buttons.
				builder.setIcon(R.drawable.huimeeting_logo)
						.setTitle(R.string.dialog_title_info)
						.setMessage(resources.getString(R.string.issave_text))
						.setCancelable(false)
						.setPositiveButton(
								resources.getString(R.string._true),
								new DialogInterface.OnClickListener() {

									public void onClick(
											DialogInterface dialog, int id) {
										isShowing_Ok_Cancle = false;
										String text = noteTextView.getText()
												.toString();
										
										// Non-empty text is saved; empty text means the note
										// should be removed.
										if (!"".equals(text)) {
											// 用户存在笔记文本
											File graffitiFile = new File(
													pptInfo.getPptFilePath()
															+ File.separator
															+ PPtInfo.textPath);
											if (!graffitiFile.exists()) {
												graffitiFile.mkdirs();
											}
											FileOutputStream fileOutputStream;
											OutputStreamWriter streamWriter;
											
											try {
												// Same path rule as readNoteText, using the gallery
												// position at the moment of confirmation.
												String grafftitiName = pptInfo
														.getPptImages()
														.get(gallery
																.getSelectedItemPosition())
														.getFileName();
												String graffitiFilePath = graffitiFile.getPath()
														+ File.separator
														+ grafftitiName.substring(0, grafftitiName.length()-4)
														+ ".txt";
												File graFile = new File(graffitiFilePath);
												if (!graFile.exists()) {
													graFile.createNewFile();
												}
												// Opening a FileOutputStream truncates the file, so
												// it ends up holding exactly the current text. Like
												// readNoteText's reader, the writer uses the
												// platform default charset.
												fileOutputStream = new FileOutputStream(graFile);
												streamWriter = new OutputStreamWriter(fileOutputStream);
												streamWriter.write(text);
												streamWriter.flush();
												fileOutputStream.flush();
												streamWriter.close();
												fileOutputStream.close();
											} catch (FileNotFoundException e) {
												e.printStackTrace();
											} catch (IOException e) {
												e.printStackTrace();
											}
											// Tells the browse activity, when one exists, that
											// this slide has a note.
											if (PPtBrowseActivity.getActivity() != null) {
												PPtBrowseActivity.getActivity()
														.hasNotes();
											}
										// 删除笔记文本
										} else {
											File graffitiFile = new File(
													pptInfo.getPptFilePath()
															+ File.separator
															+ PPtInfo.textPath);
											String grafftitiName = pptInfo
													.getPptImages()
													.get(gallery
															.getSelectedItemPosition())
													.getFileName();
											String graffitiFilePath = graffitiFile.getPath()
													+ File.separator
													+ grafftitiName.substring(0, grafftitiName.length()-4)
													+ ".txt";
											File graFile = new File(graffitiFilePath);
											// The activity is told noNotes only when a note file
											// actually existed and was deleted; otherwise nothing
											// changes.
											if (graFile.exists()) {
												graFile.delete();
												if (PPtBrowseActivity.getActivity() != null) {
													PPtBrowseActivity.getActivity()
															.noNotes();
												}
												isShowing_Ok_Cancle = false;
											}
										}
										// Confirming hides the editor and the button but leaves
										// this panel attached to layout, while the cancel path
										// removes the panel.
										noteTextView
												.setVisibility(View.GONE);
										browseNotesCloseBtn
												.setVisibility(View.GONE);
										InputMethodManager inputMeM = (InputMethodManager) context
										.getSystemService(Context.INPUT_METHOD_SERVICE);
										// v is the close button from the outer click; its window
										// token tells the input method which window's keyboard to
										// hide.
										inputMeM.hideSoftInputFromWindow(v.getWindowToken(), 0);
										SlideApplication.isNoting = false;
									}
								})
						.setNegativeButton(
								resources.getString(R.string._false),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										isShowing_Ok_Cancle = false;
										// Declining discards the edits and leaves the note file
										// untouched.
										dialog.cancel();
										layout
												.removeView(NotesTextView.this);
										InputMethodManager inputMeM = (InputMethodManager) context
												.getSystemService(Context.INPUT_METHOD_SERVICE);
										inputMeM.hideSoftInputFromWindow(v.getWindowToken(), 0);
										SlideApplication.isNoting = false;
									}
								});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
	}

	public ImageButton getBrowseNotesCloseBtn() {
		return browseNotesCloseBtn;
	}

	/**
	 * Moves the panel by the finger's offset since the previous event. For example, with left 100,
	 * width 300, screenWidth 480 and a drag of +120, right becomes 520, so it is clamped to 480
	 * and left to 180. Returning true consumes ACTION_DOWN so that the following moves are
	 * delivered here.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int ea = event.getAction();
		switch (ea) {
		case MotionEvent.ACTION_DOWN:
			lastX = (int) event.getRawX();
			lastY = (int) event.getRawY();

			break;

		case MotionEvent.ACTION_MOVE:

			int dx = (int) event.getRawX() - lastX;
			int dy = (int) event.getRawY() - lastY;

			int left = getLeft() + dx;
			int top = getTop() + dy;
			int right = getRight() + dx;
			int bottom = getBottom() + dy;

			// The right check runs after the left one, so a panel wider than the screen ends up
			// aligned to the right edge.
			if (left < 0) {
				left = 0;
				right = left + getWidth();
			}

			if (right > screenWidth) {
				right = screenWidth;
				left = right - getWidth();
			}

			if (top < 0) {
				top = 0;
				bottom = top + getHeight();
			}

			if (bottom > screenHeight) {
				bottom = screenHeight;
				top = bottom - getHeight();
			}

			layout(left, top, right, bottom);

			// The reference point is reset after each move, so each offset is measured from the
			// previous event rather than from the first touch.
			lastX = (int) event.getRawX();
			lastY = (int) event.getRawY();
			break;
		}

		return true;
	}
	
	public boolean isShowing_Ok_Cancle() {
		return isShowing_Ok_Cancle;
	}
}
