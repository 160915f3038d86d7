/*
 * Asks the user with a dialog showing versionId and content. Choosing 更新 opens a horizontal
 * progress dialog that cannot be cancelled and starts DownloadTask. The task streams the package
 * from the address that Static.getImgUrl makes absolute into a file named with id, and publishes
 * the percent done. Back on the main thread it either shows a failure toast or starts the
 * installer on the saved file.
 */
package ll.formwork.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.StrictMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import ll.formwork.wight.CustomizeToast;

/** 版本更新: asks, downloads the package and hands it to the installer. */
public class ApkUpdate {
	/**
	 * The MIME type the system installer handles for Android packages.
	 */
	public static final String APK_TYPE = "application/vnd.android.package-archive";
	private final Context context;
	private final String url;
	private final String versionId;
	private final String content;
	/**
	 * Part of the file name, so different ids download to different files and the same id
	 * overwrites the earlier file.
	 */
	private final int id;
	/**
	 * Created in download() before the task starts, and used by the task's callbacks, which rely
	 * on that order.
	 */
	private ProgressDialog progressDialog;

	public ApkUpdate(Context context, String url, String versionId, String content, int id) {
		this.context = context;
		this.url = url;
		this.versionId = versionId;
		this.content = content;
		this.id = id;
	}

	/** 询问是否更新 */
	public void CheckUpdate() {
		new AlertDialog.Builder(context)
				.setTitle("发现新版本")
				.setMessage("最新版本：" + StringUtil.handlingEmptyString(versionId) + "\n"
						+ StringUtil.handlingEmptyString(content))
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						download();
					}
				})
				.setNegativeButton("以后再说", null)
				.show();
	}

	private void download() {
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage("正在下载新版本...");
		progressDialog.setCancelable(false);
		progressDialog.show();
		new DownloadTask().execute(Static.getImgUrl(url));
	}

	/** Where the package goes: the app's external files, else its own files */
	private File target() {
		// getExternalFilesDir returns null when shared storage is unavailable; the app's internal
		// folder is used then.
		File dir = context.getExternalFilesDir(null);
		if (dir == null) {
			dir = context.getFilesDir();
		}
		// Creates the folder when it is missing; a folder that already exists is fine.
		dir.mkdirs();
		return new File(dir, "hxwy045_update_" + id + ".apk");
	}

	private class DownloadTask extends AsyncTask<String, Integer, File> {
		@Override
		protected File doInBackground(String... urls) {
			File file = target();
			try {
				HttpURLConnection con = (HttpURLConnection) new URL(urls[0]).openConnection();
				con.setConnectTimeout(10000);
				con.setReadTimeout(30000);
				if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				// -1 when the server sends no length; progress is then never published and the bar
				// stays at 0.
				int total = con.getContentLength();
				InputStream in = con.getInputStream();
				OutputStream out = new FileOutputStream(file);
				byte[] buf = new byte[8192];
				int done = 0;
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
					done += n;
					if (total > 0) {
						// Multiplied in long because, for example, 30,000,000 bytes times 100
						// exceeds the int range. For example, 512 of 2048 bytes gives 25.
						publishProgress((int) (done * 100L / total));
					}
				}
				out.close();
				in.close();
				// A body with no bytes counts as a failure.
				return done > 0 ? file : null;
			} catch (Exception e) {
				// The partial file is removed, so a later attempt starts from scratch.
				file.delete();
				return null;
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Runs on the main thread with a percent from 0 to 100.
			progressDialog.setProgress(values[0]);
		}

		@Override
		protected void onPostExecute(File file) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (file == null) {
				new CustomizeToast(context).SetToastShow("下载失败，请稍后再试！");
				return;
			}
			// 交给系统安装; a file:// address must not end the app on Android 7+
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), APK_TYPE);
			// Needed because context may not be an activity, and starting a screen from a
			// non-activity context requires a new task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
