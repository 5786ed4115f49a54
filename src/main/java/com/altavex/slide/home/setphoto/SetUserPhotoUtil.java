package com.altavex.slide.home.setphoto;

import java.io.File;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.altavex.slide.R;
import com.altavex.slide.util.MyPath;

/**
 * Picks a head photo for the activity: camera (request 1, written to PHOTO_DIR/headImg.jpg) or
 * gallery (request 2), then a square crop (request 3) returned as a Bitmap in extra "data". The
 * results come to the activity's onActivityResult.
 */
public class SetUserPhotoUtil {

	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_GALLERY = 2;
	private static final int REQUEST_CROP = 3;

	/** Where the camera writes its picture before it is cropped. */
	public static final String PHOTO_DIR = MyPath.HUIMEETING_PATH + File.separator + ".camera";

	private static SetUserPhotoUtil instance;
	private static Activity activity;

	private SetUserPhotoUtil() {
	}

	/** The one instance, now working for this activity. */
	public static SetUserPhotoUtil getSingleInstance(Activity act) {
		if (instance == null) {
			instance = new SetUserPhotoUtil();
		}
		activity = act;
		return instance;
	}

	/** Asks camera or gallery (R.array.getPhoto) and starts the chosen one. */
	public void getAvatarClick() {
		new AlertDialog.Builder(activity).setItems(R.array.getPhoto,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							takePhoto();
						} else {
							pickPhoto();
						}
					}
				}).show();
	}

	private void takePhoto() {
		File dir = new File(PHOTO_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(dir, "headImg.jpg")));
		activity.startActivityForResult(intent, REQUEST_CAMERA);
	}

	private void pickPhoto() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		activity.startActivityForResult(intent, REQUEST_GALLERY);
	}

	/** Crops the picture at uri to a 150x150 square, returned as a Bitmap. */
	public static void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, REQUEST_CROP);
	}
}
