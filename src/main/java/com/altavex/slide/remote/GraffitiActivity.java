/*
 * Puts the chosen slide image under a screen-sized GraffitiView and sends every touch on that view
 * to onDraw, which draws it locally and turns it into GraffitiCommands stamped with the screen and
 * slide sizes. All sends, page-change commands included, are queued on one single-thread executor,
 * so they go out one after another in the order queued: the opening page change, then the strokes,
 * then the closing page change. A static field gives other code the live instance until it is
 * destroyed.
 */
package com.altavex.slide.remote;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.altavex.command.GraffitiCommand;
import com.altavex.command.GraffitiPoint;
import com.altavex.command.SlideCommand;
import com.altavex.slide.R;
import com.altavex.slide.SlideApplication;
import com.altavex.slide.audience.util.GraffitiCommandSend;
import com.altavex.slide.audience.util.GraffitiView;
import com.altavex.slide.remote.util.SlideCommandSend;
import com.altavex.slide.util.SlideBitmapFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The presenter draws over the current slide (extra "selectString") and every stroke is sent as
 * GraffitiCommands to the audiences in "ips", which replay them over the same slide.
 */
public class GraffitiActivity extends Activity {

	// 每攒够这么多移动点发送一次
	private static final int POINTS_PER_COMMAND = 5;

	/**
	 * Returned by getActivityInstance; onDestroy clears it only while it still points at this
	 * instance, so a newer instance keeps its entry when an older one is destroyed later.
	 */
	private static GraffitiActivity graffitiActivity;

	private GraffitiView graffitiView;
	private ArrayList<String> ips;
	private String pptName;
	private String selectString;
	private String localIp;
	/**
	 * Filled in onCreate with the display size; the same width and height size the drawing view
	 * and go out in every command.
	 */
	private DisplayMetrics dm = new DisplayMetrics();
	/**
	 * Move points not yet sent; sendPoints gives this list to a command and then replaces it
	 * instead of clearing it, so a queued command's list is not changed here afterwards.
	 */
	private List<GraffitiPoint> points = new ArrayList<GraffitiPoint>();
	// 按顺序在后台发送
	private ExecutorService sender = Executors.newSingleThreadExecutor();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		graffitiActivity = this;
		Bundle extras = getIntent().getExtras();
		ips = extras.getStringArrayList("ips");
		// A missing "ips" extra becomes an empty list, so the send loops find no devices instead
		// of failing.
		if (ips == null) {
			ips = new ArrayList<String>();
		}
		pptName = extras.getString("pptName");
		selectString = extras.getString("selectString");
		localIp = SlideApplication.getLocalIp(this);
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		setContentView(R.layout.remote_graffiti_activity);
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout_graffitiView);
		ImageView slideView = new ImageView(this);
		slideView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		slideView.setImageBitmap(SlideBitmapFactory.decodeFile(selectString));
		// The slide goes in at index 0 and the drawing view at index 1, so strokes lie over the
		// image.
		layout.addView(slideView, 0, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		graffitiView = new GraffitiView(this, dm.widthPixels, dm.heightPixels);
		layout.addView(graffitiView, 1);
		graffitiView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				onDraw(event);
				// Returning true keeps the gesture with this listener, so move and up events keep
				// arriving after the down.
				return true;
			}
		});
		findViewById(R.id.graffitiClose).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 普通翻页命令让听众关闭涂鸦界面
				sendChangePage(null);
				// The page change is queued before finish; the shutdown in onDestroy still lets it
				// run.
				finish();
			}
		});
		// 听众已在此页时忽略（fromClass为GraffitiView），否则先翻到此页
		sendChangePage("GraffitiView");
	}

	/**
	 * Draws locally and sends: the start point, the move points in batches (list only), then the
	 * up point, so a receiver replays one continuous stroke.
	 */
	private void onDraw(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		GraffitiCommand command = newCommand();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			graffitiView.touch_start(x, y);
			command.setTouch_start_X(String.valueOf(x));
			command.setTouch_start_Y(String.valueOf(y));
			send(command);
			break;
		case MotionEvent.ACTION_MOVE:
			graffitiView.touch_move(x, y);
			GraffitiPoint point = new GraffitiPoint();
			point.setX(x);
			point.setY(y);
			points.add(point);
			// With POINTS_PER_COMMAND at 5, a stroke of 12 moves goes out as batches of 5 and 5,
			// and the last 2 are flushed on the up event.
			if (points.size() >= POINTS_PER_COMMAND) {
				sendPoints();
			}
			break;
		case MotionEvent.ACTION_UP:
			// The up point is drawn as a last move before touch_up ends the stroke, and pending
			// points are queued ahead of the up command so the receiver has them before the stroke
			// ends.
			graffitiView.touch_move(x, y);
			graffitiView.touch_up();
			sendPoints();
			command.setTouch_up_X(String.valueOf(x));
			command.setTouch_up_Y(String.valueOf(y));
			send(command);
			break;
		}
	}

	private void sendPoints() {
		if (points.size() > 0) {
			GraffitiCommand command = newCommand();
			command.setList(points);
			send(command);
			points = new ArrayList<GraffitiPoint>();
		}
	}

	/**
	 * A command carrying this screen's size and the size the slide takes on it, which the
	 * receiver maps the points with.
	 */
	private GraffitiCommand newCommand() {
		GraffitiCommand command = new GraffitiCommand();
		command.setBusinessName("com.altavex.remote");
		command.setBusinessType("remote");
		command.setRemoteIp(localIp);
		command.setWidthPixels(String.valueOf(dm.widthPixels));
		command.setHeightPixels(String.valueOf(dm.heightPixels));
		command.setPicWidth(String.valueOf(SlideApplication.picWidth));
		command.setPicHeight(String.valueOf(SlideApplication.picHeight));
		return command;
	}

	private void send(final GraffitiCommand command) {
		// One task per device, all on the single sender thread, so a slow device delays every
		// later command; every task shares the same command object.
		for (final String ip : ips) {
			sender.execute(new Runnable() {
				public void run() {
					new GraffitiCommandSend(ip, command).sendGraffitiCommand(
							command.getBusinessName(), command.getBusinessType());
				}
			});
		}
	}

	private void sendChangePage(String fromClass) {
		final SlideCommand slideCommand = new SlideCommand();
		slideCommand.setRemoteIp(localIp);
		slideCommand.setSlideName(pptName);
		slideCommand.setMessageType("changePage");
		slideCommand.setSelection(selectString);
		slideCommand.setFromClass(fromClass);
		// Queued on the same executor as the strokes, so it keeps its place in their order.
		sender.execute(new Runnable() {
			public void run() {
				new SlideCommandSend(ips, slideCommand).sendSlideCommand("com.altavex.remote", "remote");
			}
		});
	}

	@Override
	protected void onDestroy() {
		if (graffitiActivity == this) {
			graffitiActivity = null;
		}
		// Queued tasks still run after shutdown, but no new ones are accepted.
		sender.shutdown();
		super.onDestroy();
	}

	public static GraffitiActivity getActivityInstance() {
		return graffitiActivity;
	}
}
