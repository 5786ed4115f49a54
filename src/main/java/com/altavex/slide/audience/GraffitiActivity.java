/*
 * Replays doodle strokes drawn on a remote device onto a full-screen GraffitiView. Each stroke
 * event arrives as a Bundle of string coordinates plus the sender's screen and picture sizes.
 * onCreate, onNewIntent and doPain append it to the static queue bundleQ, and those paths or
 * onResume post a do_paint message to MyHandler, which drains the queue through doPaint. doPaint
 * converts each point with getLocalX_Y, mapping it from the sender's picture area to this screen's
 * picture area given by SlideApplication.picWidth and picHeight, then calls touch_start,
 * touch_move and touch_up. The queue and the current instance are static, so events queued before
 * a new instance is created are still drawn by it.
 */
package com.altavex.slide.audience;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.altavex.command.GraffitiCommand;
import com.altavex.slide.R;
import com.altavex.slide.SlideApplication;
import com.altavex.slide.audience.util.GraffitiView;

import java.util.LinkedList;
import java.util.Queue;

public class GraffitiActivity extends Activity {
	private GraffitiView graffitiView = null;  
	private DisplayMetrics dm = new DisplayMetrics();
	//控制项
	private ImageButton imageButton;
	/**
	 * Points to the most recently created instance; getActivityInstance returns it.
	 */
	private static GraffitiActivity graffitiActivity;
	private MyHandler myHandler;
	private GraffitiCommand graffitiCommand;
	private static boolean isPainting = false;
	//涂鸦视图所在布局
	private  RelativeLayout graffitiViewLayout;
	/**
	 * Acts only on messages whose Bundle has messageType do_paint. The no-argument constructor
	 * binds it to the Looper of the creating thread, which is the main thread in onCreate, so the
	 * drawing happens there.
	 */
	class MyHandler extends Handler {  
		 public MyHandler() {   
         }  
		 public MyHandler(Looper l) {  
		     super(l);  
		 }  
		 public final int do_paint = 1;
		 
		 
		 @Override  
         public void handleMessage(Message msg){  
	         super.handleMessage(msg);  
	         Bundle b = msg.getData();  
	         int messageType = b.getInt("messageType");  
	            switch(messageType) {
		            case do_paint:
		            	if(!isPainting) {
		            		// Each bundle is peeked, drawn and only then polled, so it stays at
		            		// the head of the queue while doPaint runs; if doPaint throws, the
		            		// bundle is still queued.
		            		while(bundleQ.size()>0) {
		                		Bundle bundle = bundleQ.peek();
			            		doPaint(bundle);
			            		bundleQ.poll();
		                	}
		            		isPainting = false;
		            		//是否可能在paint之前加入了一些bundle呢，需再处理一次
		            		if(bundleQ.size()>0) {
		            			Message m = new Message();    
		           		 		Bundle d = new Bundle();    
		           		 		d.putInt("messageType",do_paint);    
		           		 		m.setData(d);    
		           		 		myHandler.sendMessage(m); 
		            		}
		            	} 
		            	
		            	break;
		            default:
		            	break;
	            }
         }
	}
	/**
	 * Holds pending stroke events in arrival order; it is shared by all instances and emptied only
	 * by MyHandler.
	 */
	private static Queue<Bundle> bundleQ = new LinkedList<Bundle>();
	public GraffitiCommand getGraffitiCommand() {
		return graffitiCommand;
	}
	public void setGraffitiCommand(GraffitiCommand graffitiCommand) {
		this.graffitiCommand = graffitiCommand;
	}
	 /** Called when the activity is first created. */  
    @Override  
    public void onCreate(Bundle savedInstanceState) {  
         super.onCreate(savedInstanceState);  
         // This must come before setContentView, or Android throws an AndroidRuntimeException.
         this.requestWindowFeature(Window.FEATURE_NO_TITLE);
         graffitiActivity = this;
         myHandler = new MyHandler();
         // The screen size is read before GraffitiView is built, because the view is sized to it
         // and getLocalX_Y later maps points into these same pixels.
         getWindowManager().getDefaultDisplay().getMetrics(dm);
         Intent intent = getIntent();
         Bundle bundle = intent.getExtras();
         graffitiView = new GraffitiView( this, dm.widthPixels, dm.heightPixels);
         setContentView(R.layout.graffiti_activity);
         graffitiViewLayout =(RelativeLayout)findViewById(R.id.graffitiViewLayout);
         // Index 0 draws the doodle view beneath the layout's other children, so the control
         // button stays visible on top.
         graffitiViewLayout.addView(graffitiView, 0);
         imageButton = (ImageButton)findViewById(R.id.controlledOrUnControlled1);
         setListener();
         // The launch event is only queued here; the do_paint message posted in onResume, which
         // follows onCreate, draws it.
         bundleQ.offer(bundle);
    }  
    /**
     * Tapping the button clears SlideApplication.whetherControlled and closes the screen. A touch
     * that reaches the layout only shakes the button, and returning true consumes it.
     */
    private void setListener() {
    	imageButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Toast.makeText(GraffitiActivity.this, graffitiActivity.getString(R.string.disconnected_controlled), Toast.LENGTH_SHORT).show();
				SlideApplication.whetherControlled = false;
				GraffitiActivity.this.finish();
			}
    		
    	});
    	graffitiViewLayout.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Animation shake =AnimationUtils.loadAnimation(graffitiActivity, R.anim.shake);
				imageButton.startAnimation(shake);
				return true;
			}
    		
    	});
    }
    public static GraffitiActivity getActivityInstance() {
    	return graffitiActivity;
    }
   
    /**
     * Runs when an Intent is delivered to the existing instance; its event is queued and a drain
     * is posted, just like doPain.
     */
    @Override    
    protected void onNewIntent(Intent intent) {    
    	DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        Bundle bundle = intent.getExtras();
        bundleQ.offer(bundle);
        if(!isPainting) {
        	Message m = new Message();    
    		Bundle b = new Bundle();    
    		b.putInt("messageType",myHandler.do_paint);    
    		m.setData(b);    
    		myHandler.sendMessage(m); 
        }
    }    
    /**
     * Handler.sendMessage may be called from any thread, so callers off the main thread still have
     * the drawing done on the handler's thread.
     */
    public void doPain(Bundle bundle) {
    	bundleQ.offer(bundle);
    	if(!isPainting) {
        	Message m = new Message();    
    		Bundle b = new Bundle();    
    		b.putInt("messageType",myHandler.do_paint);    
    		m.setData(b);    
    		myHandler.sendMessage(m); 
        }
    }
    /**
     * A bundle may carry any mix of start, move and up points. Each non-empty pair is handled in
     * that order, so one bundle can begin, extend and end a stroke. The up point goes through
     * touch_move first, so the last segment is drawn before touch_up ends the stroke.
     */
    public synchronized void  doPaint(Bundle bundle) {
    	String start_X = bundle.getString("start_X");
    	String start_Y = bundle.getString("start_Y");
    	String move_X = bundle.getString("move_X");
		String move_Y = bundle.getString("move_Y");
    	String up_X = bundle.getString("up_X");
    	String up_Y = bundle.getString("up_Y");
    	if(start_X!=null&&!"".equals(start_X)&&start_Y!=null&&!"".equals(start_Y)) {
    		float[] x_y = getLocalX_Y(bundle,start_X,start_Y);
    		
    		if(x_y!=null) {
    			graffitiView.touch_start(x_y[0], x_y[1]);
    			System.out.println("start");
    		}
    		
    	}
    	if(move_X!=null&&!"".equals(move_X)&&move_Y!=null&&!"".equals(move_Y)) {
    		float[] x_y = getLocalX_Y(bundle,move_X,move_Y);
    		
    		if(x_y!=null) {
    			graffitiView.touch_move(x_y[0], x_y[1]);
    			System.out.println("move");
    		}
    	}
    	if(up_X!=null&&!"".equals(up_X)&&up_Y!=null&&!"".equals(up_Y)) {
    		float[] x_y = getLocalX_Y(bundle,up_X,up_Y);
    		
    		if(x_y!=null) {
    			System.out.println("up");
    			graffitiView.touch_move(x_y[0], x_y[1]);
    			graffitiView.touch_up();
    		}
    	}
    }
    @Override
    protected void onResume() {
    	super.onResume();
    	if(!isPainting) {
        	Message m = new Message();    
    		Bundle b = new Bundle();    
    		b.putInt("messageType",myHandler.do_paint);    
    		m.setData(b);    
    		myHandler.sendMessage(m); 
        }
    }
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }
    @Override
    protected void onPause() {
    	super.onPause();
    }
    
    /**
     * Maps one remote point by splitting each axis into three bands: the margin before the
     * picture, the picture itself, and the margin after it. Points inside the remote picture scale
     * linearly into the local picture. Margin points scale into the local margin, or clamp to the
     * screen edge when the local picture fills that axis. Float.parseFloat throws when a value is
     * missing or is not a number.
     */
    private synchronized float[] getLocalX_Y(Bundle bundle,String x,String y) {
    	//遥控器上屏幕宽度
    	float r_widthPixels = Float.parseFloat(bundle.getString("widthPixels"));
    	float r_heightPixels = Float.parseFloat(bundle.getString("heightPixels"));
    	float r_picWidthPixels = Float.parseFloat(bundle.getString("picWidth"));
    	float r_picHeightPixels = Float.parseFloat(bundle.getString("picHeight"));
    	
    	float r_x = Float.parseFloat(x);
		float r_y = Float.parseFloat(y);
		
		//投影仪屏幕宽度	
		float l_widthPixels = dm.widthPixels;
		float l_heightPixels = dm.heightPixels;
		
		//屏幕中图片宽度
		float l_picWidthPixels = SlideApplication.picWidth;
		float l_picHeightPixels = SlideApplication.picHeight; 
		
		
		// 将遥控器上涂鸦的点坐标换算为本机坐标
		float l_x=0,l_y=0;
		// 1.如果图片占满宽度 
		if(r_widthPixels==r_picWidthPixels) {
			// 1.1 如果图片占满宽度且图片宽度与屏幕宽度相同，投影仪坐标=移动的点x坐标 * 等比例
			if(l_widthPixels==l_picWidthPixels) {
				l_x = l_widthPixels*r_x/r_widthPixels;
			// 1.2 如果图片占满宽度且图片宽度小于屏幕宽度
			} else {
				// For example, a remote screen 1080 wide with a full-width picture, shown locally
				// at 1920 wide with a 1440 picture, leaves a 240 margin: r_x 540 maps to
				// 1440*540/1080+240 = 960.
				float l_XspacePixels = (l_widthPixels-l_picWidthPixels)/2;
				l_x = l_picWidthPixels*r_x/r_widthPixels+l_XspacePixels;
			}
				
		} else {
			float r_XspacePixels = (r_widthPixels-r_picWidthPixels)/2;
			if(l_widthPixels==l_picWidthPixels) {
				// The local picture fills the width, so there is no margin to map into; remote
				// margin points clamp to 0 or to the full width.
				if(r_x<r_XspacePixels) {
					l_x = 0;
				} else if(r_x>r_picWidthPixels+r_XspacePixels) {
					l_x = l_widthPixels;
				} else {
					l_x = (r_x-r_XspacePixels)*l_widthPixels/r_picWidthPixels;
				}
				
			} else {
				// For example, remote 1080 with a 720 picture gives r_XspacePixels 180; locally,
				// 1920 with a 1440 picture gives 240. Then r_x 540 maps to (540-180)*1440/720+240
				// = 960, and r_x 90 maps to 240*90/180 = 120.
				float l_XspacePixels = (l_widthPixels-l_picWidthPixels)/2;
				if(r_x<r_XspacePixels) {
					l_x = l_XspacePixels*r_x/r_XspacePixels;
				} else if(r_x>r_picWidthPixels+r_XspacePixels) {
					l_x = (r_x-r_XspacePixels-r_picWidthPixels)*l_XspacePixels/r_XspacePixels + l_XspacePixels + l_picWidthPixels;
				} else {
					l_x = (r_x-r_XspacePixels)*l_picWidthPixels/r_picWidthPixels+l_XspacePixels;
				}
				
				
			}
		}
		// 2.如果图片占满高度
		if(r_heightPixels==r_picHeightPixels) {
			//	2.1 如果图片占满高度且图片高度与屏幕高度相同，投影仪坐标=移动的点y坐标 * 等比例
			if(l_heightPixels==l_picHeightPixels) {
				l_y = l_heightPixels*r_y/r_heightPixels;
			// 2.2 如果图片占满高度且图片高度与屏幕高度不相同
			} else {
				float l_YspacePixels = (l_heightPixels-l_picHeightPixels)/2;
				l_y = l_picHeightPixels*r_y/r_heightPixels+l_YspacePixels;
			}
				
		} else {
			// The y axis repeats the x logic using heights and the vertical margins.
			float r_YspacePixels = (r_heightPixels-r_picHeightPixels)/2;
			if(l_heightPixels==l_picHeightPixels) {
				if(r_y<r_YspacePixels) {
					l_y = 0;
				} else if(r_y>r_picHeightPixels+r_YspacePixels) {
					l_y = l_heightPixels;
				} else {
					l_y = (r_y-r_YspacePixels)*l_heightPixels/r_picHeightPixels;
				}
			} else {
				float l_YspacePixels = (l_heightPixels-l_picHeightPixels)/2;
				if(r_y<r_YspacePixels) {
					l_y = l_YspacePixels*r_y/r_YspacePixels;
				} else if(r_y>r_picHeightPixels+r_YspacePixels) {
					l_y = (r_y-r_YspacePixels-r_picHeightPixels)*l_YspacePixels/r_YspacePixels + l_YspacePixels + l_picHeightPixels;
				} else {
					l_y = (r_y-r_YspacePixels)*l_picHeightPixels/r_picHeightPixels+l_YspacePixels;
				}
			}
		}
		// A new two-element array of local x and y in screen pixels is built on every call, so the
		// result is never null.
		float x_y[] = new float[2];
		x_y[0] = l_x;
		x_y[1] = l_y;
		return x_y;
    }

}
