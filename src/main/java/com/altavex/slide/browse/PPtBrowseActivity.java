/*
 * Shows a local deck full screen in a SlideGallery and layers note tools over the current page.
 * Page changes go through the gallery's selection listener, which updates the page counter, closes
 * an open note view, hides the tool bars and refreshes the notes marker from the files on disk.
 * Drawn notes are PNG files and typed notes are text files in the deck's graffiti and text note
 * folders, both named after the page image, and getNotePath is the only place that builds those
 * paths. The static flags isShowNotes, SlideApplication.isSelfGraffiting and
 * SlideApplication.isNoting record which note mode is active; the touch listener and the back key
 * read them, and onDestroy resets them.
 */
package com.altavex.slide.browse;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altavex.slide.R;
import com.altavex.slide.SlideApplication;
import com.altavex.slide.browse.control.LoadGalleryDataTask;
import com.altavex.slide.home.ShakeActivity;
import com.altavex.slide.home.util.PPtInfo;
import com.altavex.slide.remote.util.SlideGallery;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Browses a local deck page by page (extras "pptFilePath" = deck folder, "pptIndex" = first page).
 * A tap shows or hides the tool bars; each page can carry a drawn and a typed note.
 */
public class PPtBrowseActivity extends Activity {

	// 发送幻灯片的业务名称与类型
	public static final String BUSINESS_NAME = "com.altavex.slide.browse";
	public static final String BUSINESS_TYPE = "browse";

	// 是否正在显示笔记
	public static boolean isShowNotes = false;

	/**
	 * Set only after the extras check passes and cleared only by the same instance in onDestroy,
	 * so getActivity returns the deck screen that is open.
	 */
	private static PPtBrowseActivity activity;

	private PPtInfo pptInfo;
	private int pptIndex;
	/**
	 * Lets the first selection event, which fires when the gallery is first filled, leave the tool
	 * bars as they are.
	 */
	private boolean isFistIn = true;

	private RelativeLayout layout;
	private SlideGallery gallery;
	private RelativeLayout toolTop;
	private RelativeLayout toolBottom;
	private RelativeLayout viewTop;
	private TextView pageView;
	private ImageButton notesImageBtn;
	private LinearLayout noteBg;
	private ImageButton graffitiCloseBtn;
	private GraffitiPageView grPageView;
	private NotesTextView notesTextView;
	private NotesGraffitiView notesView;
	/**
	 * True while the save-drawing dialog is open, so the back key does not open a second dialog.
	 */
	private boolean isShowing_Ok_Cancle = false;
	/**
	 * Filled in onCreate with the screen size, which the drawing and note layers use as their
	 * bitmap size.
	 */
	private DisplayMetrics dm = new DisplayMetrics();

	private Animation toolTopIn;
	private Animation toolTopOut;
	private Animation toolBottomIn;
	private Animation toolBottomOut;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Bundle extras = getIntent().getExtras();
		// 没有文档路径时无可浏览
		if (extras == null || extras.getString("pptFilePath") == null) {
			finish();
			return;
		}
		activity = this;
		pptInfo = new PPtInfo(extras.getString("pptFilePath"));
		// Defaults to 0, the first page, when the extra is absent.
		pptIndex = extras.getInt("pptIndex");
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		setContentView(R.layout.browse_activity);
		findView();
		setListener();
		toolTopIn = AnimationUtils.loadAnimation(this, R.anim.push_top_in);
		toolTopOut = AnimationUtils.loadAnimation(this, R.anim.push_top_out);
		toolBottomIn = AnimationUtils.loadAnimation(this, R.anim.push_bottom_in);
		toolBottomOut = AnimationUtils.loadAnimation(this, R.anim.push_bottom_out);

		// The gallery stays empty until LoadGalleryDataTask, which is given this activity, has
		// run.
		new LoadGalleryDataTask(this).execute();
	}

	private void findView() {
		layout = (RelativeLayout) findViewById(R.id.browseLayout);
		gallery = (SlideGallery) findViewById(R.id.gallery);
		toolTop = (RelativeLayout) findViewById(R.id.layout_tool_top);
		toolBottom = (RelativeLayout) findViewById(R.id.layout_tool_bottom);
		viewTop = (RelativeLayout) findViewById(R.id.layout_view_top);
		pageView = (TextView) findViewById(R.id.browsePages);
		notesImageBtn = (ImageButton) findViewById(R.id.notesImageBtn);
		noteBg = (LinearLayout) findViewById(R.id.noteBg);

		// 涂鸦时才加入布局的关闭按钮
		graffitiCloseBtn = new ImageButton(this);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Pins the close button to the top-right corner of the layout once it is added there.
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		graffitiCloseBtn.setLayoutParams(lp);
		graffitiCloseBtn.setBackgroundResource(R.drawable.browse_close_btn);
	}

	private void setListener() {
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Shows a 1-based page count; for example, position 2 in a ten-page deck reads
				// "3/10".
				pageView.setText((position + 1) + "/" + pptInfo.getPptImages().size());
				// A note view that is still open belongs to the previous page, so it is closed
				// before the new page's marker is computed.
				if (notesView != null) {
					notesView.closeNotes();
					layout.removeView(notesView);
				}
				hideToolView();
				showNotesFlag(haveNotes());
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				toolHideAndView();
			}
		});

		// 输入文字笔记时滑动先询问是否保存，笔记不会存到别的页上
		gallery.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true stops the gallery from swiping while a typed note is open. The
				// dialog check keeps the many move events of one swipe from clicking close again.
				if (event.getAction() == MotionEvent.ACTION_MOVE && SlideApplication.isNoting) {
					if (!notesTextView.isShowing_Ok_Cancle()) {
						notesTextView.getBrowseNotesCloseBtn().performClick();
					}
					return true;
				}
				return false;
			}
		});

		findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.browseNoteBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Toggles the note tools panel; toolHideAndView also hides it whenever the bars go
				// away.
				noteBg.setVisibility(noteBg.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
			}
		});

		// 小笔记栏只切换工具栏
		findViewById(R.id.notesImageView).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				toolHideAndView();
			}
		});

		notesImageBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Runs before isShowNotes is set, because toolHideAndView does nothing once that
				// flag is true.
				toolHideAndView();
				viewTop.setVisibility(View.GONE);
				isShowNotes = true;
				// A new note view is built on each click and given the screen size; only the note
				// files that exist for this page are loaded into it.
				notesView = new NotesGraffitiView(PPtBrowseActivity.this, layout,
						dm.widthPixels, dm.heightPixels);
				layout.addView(notesView);
				String bitmapPath = getNotePath(PPtInfo.graffitiPath, ".png");
				String textPath = getNotePath(PPtInfo.textPath, ".txt");
				if (new File(bitmapPath).exists()) {
					notesView.setGraffitiBitmap(bitmapPath);
				}
				if (new File(textPath).exists()) {
					notesView.setTextFile(textPath);
				}
			}
		});

		findViewById(R.id.noteScrawlBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				toolHideAndView();
				viewTop.setVisibility(View.GONE);
				grPageView = new GraffitiPageView(PPtBrowseActivity.this, dm.widthPixels,
						dm.heightPixels);
				layout.addView(grPageView);
				// Added after the drawing layer, so the close button sits above it and still gets
				// touches.
				layout.addView(graffitiCloseBtn);
				// onKeyDown reads this flag to send the back key to the save dialog.
				SlideApplication.isSelfGraffiting = true;
			}
		});

		findViewById(R.id.noteTextBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				toolHideAndView();
				viewTop.setVisibility(View.GONE);
				// Set before the note view is built; the gallery touch listener and the back key
				// read it to route swipes and the back key to the note's close button.
				SlideApplication.isNoting = true;
				notesTextView = new NotesTextView(pptInfo, gallery, layout,
						PPtBrowseActivity.this, dm.widthPixels, dm.heightPixels);
				layout.addView(notesTextView);
			}
		});

		// 投影或无投影仪演讲，都从摇一摇界面开始
		findViewById(R.id.noneProjectorBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The extras pass the deck's name and folder plus the current page, so the talk
				// can start on the page being viewed.
				Intent intent = new Intent(PPtBrowseActivity.this, ShakeActivity.class);
				intent.putExtra("shake_type", ShakeActivity.PPTBROWSE_ACTIVITY_SHAKE);
				intent.putExtra("pptName", pptInfo.getPptName());
				intent.putExtra("pptInfo", pptInfo.getPptFilePath());
				intent.putExtra("selectionIndex", gallery.getSelectedItemPosition());
				startActivity(intent);
			}
		});

		graffitiCloseBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The dialog cannot be cancelled, so one of its two buttons always reaches
				// closeGraffiti, which clears this flag again.
				isShowing_Ok_Cancle = true;
				new AlertDialog.Builder(PPtBrowseActivity.this)
						.setIcon(R.drawable.huimeeting_logo)
						.setTitle(R.string.dialog_title_info)
						.setMessage(R.string.issavegraffiti)
						.setCancelable(false)
						.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								saveGraffiti();
								closeGraffiti();
							}
						})
						.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// 不保存时同时删除此页以前的涂鸦
								new File(getNotePath(PPtInfo.graffitiPath, ".png")).delete();
								closeGraffiti();
							}
						}).show();
			}
		});
	}

	/**
	 * Writes the drawing as notes/graffiti/<page image name without its last 4 chars>.png.
	 */
	private void saveGraffiti() {
		// The notes folder may not exist yet, so its parent folders are created before writing; a
		// failed write is only logged and the drawing is then discarded.
		File file = new File(getNotePath(PPtInfo.graffitiPath, ".png"));
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			// PNG is lossless and keeps the transparent background, so the note can be drawn over
			// the page later; the quality argument does not affect PNG.
			grPageView.getGraffitiBitmap().compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void closeGraffiti() {
		isShowing_Ok_Cancle = false;
		// Removes both added views, leaves drawing mode and refreshes the marker, since the page
		// may have gained or lost its drawing.
		layout.removeView(grPageView);
		layout.removeView(graffitiCloseBtn);
		SlideApplication.isSelfGraffiting = false;
		showNotesFlag(haveNotes());
	}

	/**
	 * Path of the current page's note in the given notes folder, named as the page image without
	 * its last 4 characters ("Slide3.JPG" gives "Slide3" + ext).
	 */
	private String getNotePath(String notesDir, String ext) {
		// Expects a selected page within range and a file name of at least 4 characters; haveNotes
		// checks the range before calling this.
		String name = pptInfo.getPptImages().get(gallery.getSelectedItemPosition()).getFileName();
		return pptInfo.getPptFilePath() + File.separator + notesDir + File.separator
				+ name.substring(0, name.length() - 4) + ext;
	}

	private boolean haveNotes() {
		int position = gallery.getSelectedItemPosition();
		// The position is -1 before the gallery has data, and then no page can have notes.
		if (position < 0 || position >= pptInfo.getPptImages().size()) {
			return false;
		}
		return new File(getNotePath(PPtInfo.graffitiPath, ".png")).exists()
				|| new File(getNotePath(PPtInfo.textPath, ".txt")).exists();
	}

	/**
	 * The notes button sits in the top tool bar; while that bar is hidden the small notes bar
	 * shows instead.
	 */
	private void showNotesFlag(boolean have) {
		notesImageBtn.setVisibility(have ? View.VISIBLE : View.GONE);
		// The small notes bar appears only when the page has notes and the top bar is hidden; with
		// the top bar visible, the button inside it is the marker instead.
		viewTop.setVisibility(have && toolTop.getVisibility() != View.VISIBLE ? View.VISIBLE
				: View.GONE);
	}

	/**
	 * Turns the marker on without checking the files.
	 */
	public void hasNotes() {
		showNotesFlag(true);
	}

	public void noNotes() {
		// 文字笔记删除后此页可能仍有涂鸦
		showNotesFlag(haveNotes());
	}

	private void toolHideAndView() {
		// While a note view is showing, the bars stay as they are and taps do not toggle them.
		if (isShowNotes) {
			return;
		}
		if (toolTop.getVisibility() == View.GONE) {
			toolTop.startAnimation(toolTopIn);
			toolTop.setVisibility(View.VISIBLE);
			toolBottom.startAnimation(toolBottomIn);
			toolBottom.setVisibility(View.VISIBLE);
		} else {
			toolTop.startAnimation(toolTopOut);
			toolTop.setVisibility(View.GONE);
			toolBottom.startAnimation(toolBottomOut);
			toolBottom.setVisibility(View.GONE);
			// The note tools panel is closed together with the bars, so it never floats on its
			// own.
			noteBg.setVisibility(View.GONE);
		}
		showNotesFlag(haveNotes());
	}

	/**
	 * Hides the tool bars on a page change, except for the first page shown.
	 */
	private void hideToolView() {
		// Only hides bars that are visible; isFistIn is cleared after the first call, so later
		// page changes hide them.
		if (toolTop.getVisibility() == View.VISIBLE && !isFistIn) {
			toolHideAndView();
		}
		isFistIn = false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes whatever is open in this order: the drawing, then the typed note,
		// then the note view; only when none of these is open does it leave the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 先关闭正在编辑或显示的笔记
			if (SlideApplication.isSelfGraffiting) {
				if (!isShowing_Ok_Cancle) {
					graffitiCloseBtn.performClick();
				}
				// Consumed even while the save dialog is already showing, so the screen cannot
				// close in the middle of that choice.
				return true;
			}
			if (SlideApplication.isNoting) {
				if (!notesTextView.isShowing_Ok_Cancle()) {
					notesTextView.getBrowseNotesCloseBtn().performClick();
				}
				return true;
			}
			// notesView stays non-null after it is removed, but isShowNotes keeps this branch
			// limited to the notes mode.
			if (isShowNotes && notesView != null) {
				notesView.closeNotes();
				layout.removeView(notesView);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Resets the shared flags only when this instance is the registered one, so the next deck
		// screen does not start in a note mode.
		if (activity == this) {
			activity = null;
			isShowNotes = false;
			SlideApplication.isSelfGraffiting = false;
			SlideApplication.isNoting = false;
		}
		super.onDestroy();
	}

	public static PPtBrowseActivity getActivity() {
		return activity;
	}

	public PPtInfo getPptInfo() {
		return pptInfo;
	}

	public Gallery getGallery() {
		return gallery;
	}

	public int getPptIndex() {
		return pptIndex;
	}
}
