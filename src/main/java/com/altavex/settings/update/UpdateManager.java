/*
 * Runs the version check in two stages. doInBackground posts to the GetLatestVersion API and
 * passes the answer on only when returnValue is "1". onPostExecute then compares the server's
 * versionCode with the installed one: it shows a "no update" toast, or it shows a dialog whose
 * confirm button starts download. download runs a second AsyncTask that streams the package to
 * external storage, reports percent progress, and finally hands the file to the package installer.
 * The context must be able to show dialogs, which means it must be an Activity.
 */
package com.altavex.settings.update;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.altavex.slide.R;
import com.altavex.slide.category.model.Type;
import com.altavex.slide.home.util.OnLineLibraryUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * The update check: asks the cloud server for the latest version (GetLatestVersion), and when its
 * versionCode is above the installed one offers to download the package and open the installer.
 */
public class UpdateManager extends AsyncTask<Void, Void, JSONObject> {
	/**
	 * Passed to Type.apiUrl to build the address of the version request.
	 */
	public static final String GET_LATEST_VERSION = "GetLatestVersion";

	private final Context context;

	public UpdateManager(Context context) {
		this.context = context;
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		try {
			JSONObject answer = OnLineLibraryUtil.postForm(Type.apiUrl(GET_LATEST_VERSION));
			// Any other returnValue, and any exception, yields null, so onPostExecute ends quietly
			// without a toast or a dialog.
			return "1".equals(answer.getString("returnValue")) ? answer : null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(JSONObject latest) {
		if (latest == null) {
			return;
		}
		try {
			int installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			// Compared as integers. For example, a server value of "12" against an installed
			// versionCode of 11 offers the update, while "11" against 11 shows the no-update
			// toast.
			if (Integer.parseInt(latest.getString("versionCode")) <= installed) {
				Toast.makeText(context, R.string.msg_noupdate, Toast.LENGTH_SHORT).show();
				return;
			}
			// Read before the dialog opens and held in a final local, so the click listener can
			// use it later.
			final String apkUrl = latest.getString("apkUrl");
			new AlertDialog.Builder(context).setTitle(R.string.update_version_title)
					.setMessage(context.getString(R.string.mg_find_update) + " " + latest.getString("versionName"))
					.setPositiveButton(R.string.dialog_update, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							download(apkUrl);
						}
					}).setNegativeButton(R.string.dialog_not_update, null).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The progress dialog uses the horizontal style, whose 0 to 100 range matches the percentages
	 * published below.
	 */
	private void download(final String apkUrl) {
		final ProgressDialog progress = new ProgressDialog(context);
		progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progress.setMessage(context.getString(R.string.progress_dialog_message));
		progress.show();
		new AsyncTask<Void, Integer, File>() {
			@Override
			protected File doInBackground(Void... params) {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						return null;
					}
					// This is -1 when the server sends no length, and then no progress is
					// published and the bar stays at 0 until the dialog closes.
					int total = conn.getContentLength();
					File dir = new File(Environment.getExternalStorageDirectory(), "altavex/huimeeting/update");
					dir.mkdirs();
					// The file is named after the last path segment of the URL, so
					// ".../files/app.apk" is saved as "app.apk" in the update folder. An older
					// file with that name is overwritten.
					File apk = new File(dir, apkUrl.substring(apkUrl.lastIndexOf('/') + 1));
					InputStream in = conn.getInputStream();
					FileOutputStream out = new FileOutputStream(apk);
					byte[] buf = new byte[4096];
					int done = 0;
					for (int n; (n = in.read(buf)) != -1;) {
						out.write(buf, 0, n);
						done += n;
						if (total > 0) {
							// Reports the percent done; for example, 1,024,000 of 2,048,000 bytes
							// reports 50.
							publishProgress(done * 100 / total);
						}
					}
					out.close();
					in.close();
					return apk;
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				progress.setProgress(values[0]);
			}

			@Override
			protected void onPostExecute(File apk) {
				progress.dismiss();
				if (apk == null) {
					Toast.makeText(context, R.string.download_error, Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
				// NEW_TASK lets the installer start even when the context is not an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
