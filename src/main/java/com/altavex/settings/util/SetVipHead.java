/*
 * Overlays a level badge on a user's head image and saves the result as a PNG under a fixed folder
 * on external storage. setVipHeadByBitmap reads the login level from LoginUtil, picks a badge
 * drawable for it, draws the badge near the top-left corner through createBitmap and writes the
 * new bitmap with saveCaptureBitmap. For levels that get no badge the input bitmap is returned as
 * it is and no file is written.
 */
package com.altavex.settings.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.util.Log;

import com.altavex.slide.R;
import com.altavex.slide.home.util.LoginUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SetVipHead {
	public static final String SAVE_PATH_IN_SDCARD = 
		 File.separator+"altavex"
	+File.separator+"huimeeting"+File.separator+"headImg"+File.separator;
	 /**
	  * Resolved once per instance when it is constructed, and combined with SAVE_PATH_IN_SDCARD
	  * for both the folder and the file path.
	  */
	 String SDCARD_ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
	 Context context;
	   
     public  SetVipHead(Context context){
		 this.context = context;
	 }
	 /**
	  * 
	  * @param bmp 替换的图片
	  * @param headName 图片的保存名字
	  */
     public  Bitmap setVipHeadByBitmap(Bitmap bmp,String headName){
    	 //判断用户等级
    	 String vipLevel = new LoginUtil(context).getHuiMeetingLoginLevel();
    	 //不是VIP或者 获取等级失败时为空
    	 if("1".equals(vipLevel)){
    		 BitmapDrawable bd = (BitmapDrawable) context.getResources().getDrawable(R.drawable.headvip1);
        	 Bitmap vipBmp = bd.getBitmap();
        	 
            	bmp = createBitmap(bmp, vipBmp);
            	
             	saveCaptureBitmap(bmp,headName);
    	}else if("2".equals(vipLevel)){
    		 BitmapDrawable bd = (BitmapDrawable) context.getResources().getDrawable(R.drawable.headvip2);
        	 Bitmap vipBmp = bd.getBitmap();
         	 
	            	 bmp = createBitmap(bmp, vipBmp);
	            	
	             	 saveCaptureBitmap(bmp,headName);
    	}else{
    		// Any other level is parsed as an integer, and only values above 99 get the third
    		// badge; for example "100" gets it, while "3" or an empty level returns bmp unchanged.
    		if(vipLevel != null && vipLevel.length()>0 && Integer.parseInt(vipLevel)>99)
    		{
    			 BitmapDrawable bd = (BitmapDrawable) context.getResources().getDrawable(R.drawable.headvip3);
            	 Bitmap vipBmp = bd.getBitmap();
                 	bmp = createBitmap(bmp, vipBmp);
                 	saveCaptureBitmap(bmp,headName);
    		}
    	}
    	 
    	 return bmp;
     }
	 private Bitmap createBitmap( Bitmap src, Bitmap watermark ) 

	 { 

	     Log.d( "createBitmap", "create a new bitmap" ); 	     

	     if( src == null ) 

	     { 

	         return null; 

	     }     

	     int w = src.getWidth(); 

	     int h = src.getHeight(); 

	     int ww = watermark.getWidth()+5;
	 
	     int wh = watermark.getHeight()+5; 
	 
	 // The output has the source's size, so any part of the badge reaching past the source's edges
	 // after the 5-pixel offset is clipped.
	 Bitmap newb = Bitmap.createBitmap( w, h, Bitmap.Config.ARGB_8888 );//创建一个新的和SRC长度宽度一样的位图 
	 
	     Canvas cv = new Canvas( newb );;

	     cv.drawBitmap( src, 0, 0, null );//在 0，0坐标开始画入src 
	 
	     
	     cv.drawBitmap( watermark, 5, 5, null );//在src的左上角画入水印
	 
	     cv.save( Canvas.ALL_SAVE_FLAG );//保存 
	   
	     cv.restore();//存储 

	    
	 return newb; 

	}
	 private void saveCaptureBitmap(Bitmap mBitmap,String bitName) {

	        File folder = new File( SDCARD_ROOT_PATH + SAVE_PATH_IN_SDCARD );
	        // For example, a headName of "a" is written to the external storage root followed by
	        // /altavex/huimeeting/headImg/a.PNG, replacing any earlier file of that name.
	        File f = new File( SDCARD_ROOT_PATH+SAVE_PATH_IN_SDCARD+ bitName + ".PNG" );

	        try {
	            if( !folder.isDirectory() )
	                folder.mkdirs();
	            if( !f.isFile() )
	            	f.createNewFile();
	        } catch( IOException e ) {

	            e.printStackTrace();
	        }

	        FileOutputStream fOut = null;
	        try {
	            fOut = new FileOutputStream( f );
	        } catch( FileNotFoundException e ) {

	            e.printStackTrace();
	            // If the file cannot be opened the image is not saved and the method returns
	            // quietly; the caller still gets the composed bitmap.
	            return;
	        }

	        mBitmap.compress( Bitmap.CompressFormat.PNG, 100, fOut );

	        try {
	            fOut.flush();
	        } catch( IOException e ) {

	            e.printStackTrace();
	        }
	        try {
	            fOut.close();
	        } catch( IOException e ) {
	            e.printStackTrace();
	        }

	    }
}
