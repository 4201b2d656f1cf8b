/*
 * Runs the update across two worker threads and the UI thread. checkUpdateInfo queries the server
 * on a worker, fills the version fields and sends CHECK_OVER, and the handler then shows the
 * offer. Confirming builds the progress dialog and starts downloadApk on a second worker, which
 * streams to apkFile and sends DOWN_UPDATE, DOWN_OVER or DOWN_FAIL. Only the handler touches the
 * dialogs and the progress bar; the workers reach it through the shared fields and the message
 * codes.
 */
package valberia.YunShangTianXia.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import valberia.YunShangTianXia.MainActiv;
import valberia.YunShangTianXia.R;
import valberia.YunShangTianXia.Utils;

/**
 * 版本更新: asks the server for the newest version (GetAppVersion). When its VersionCode is above
 * the app's, the update is offered; on yes the package is downloaded into the app's files and
 * handed to the package installer. Nothing is shown when the app is up to date or the query fails.
 */
public class UpdateManager {
	
	/**
	 * Message codes for mHandler, one for each step it performs on the UI thread.
	 */
	private static final int CHECK_OVER  = 1;
	private static final int DOWN_UPDATE = 2;
	private static final int DOWN_OVER   = 3;
	private static final int DOWN_FAIL   = 4;
	
	private Context mContext;
	private Handler mHandler;
	private String strVersionName = "";
	private String strUpdateInfo = "";
	private String strDownloadUrl = "";
	private Dialog downloadDialog;
	private ProgressBar mProgress;
	/**
	 * The last percentage posted, from 0 to 100; the download thread writes it and the handler
	 * reads it on DOWN_UPDATE.
	 */
	private int progress = 0;
	/**
	 * Set by the download thread before writing starts, and read by installApk after DOWN_OVER.
	 */
	private File apkFile;
	// Set by the download dialog's cancel button; the download stops at the next block.
	private boolean interceptFlag = false;
	
	public UpdateManager(Context context) {
		this.mContext = context;
		// Built on the caller's UI thread, so handleMessage can show the dialogs.
		this.mHandler = createHandler();
	}
	
	public void checkUpdateInfo() {
		new Thread(new Runnable() {
			public void run() {
				// The reply is parsed as JSON with the string fields VersionCode, VersionName,
				// UpdateInfo and DownloadUrl.
				String strResult = Utils.GetRemoteData("GetAppVersion", null);
				try {
					JSONObject obj = new JSONObject(strResult);
					// VersionCode arrives as a string; if it is not a number, parseInt throws and
					// the check ends with nothing shown.
					int intVersionCode = Integer.parseInt(obj.getString("VersionCode"));
					// Only a strictly higher code is offered; an equal code counts as up to date.
					if (intVersionCode > MainActiv.versionCode) {
						strVersionName = obj.getString("VersionName");
						strUpdateInfo = obj.getString("UpdateInfo");
						strDownloadUrl = obj.getString("DownloadUrl");
						// The fields are filled before the message is sent, so the handler reads
						// them complete.
						mHandler.sendEmptyMessage(CHECK_OVER);
					}
				} catch (Exception e) {
					// An empty or malformed reply offers nothing.
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	private Handler createHandler() {
		// The no-argument Handler binds to the looper of the thread that calls the constructor.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					case CHECK_OVER:
						showNoticeDialog();
						break;
					case DOWN_UPDATE:
						// Reads the shared field rather than a message argument, so it shows
						// whatever value is newest when the message is handled.
						mProgress.setProgress(progress);
						break;
					case DOWN_OVER:
						downloadDialog.dismiss();
						// The dialog is dismissed first, then the installer is started on the file
						// just written.
						installApk();
						break;
					case DOWN_FAIL:
						downloadDialog.dismiss();
						Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
						break;
				}
			}
		};
		return handler;
	}
	
	private void showNoticeDialog() {
		// The cancel button has no listener, so it only closes the offer; confirm goes on to the
		// download.
		new AlertDialog.Builder(mContext)
				.setTitle("发现新版本 " + strVersionName)
				.setMessage(strUpdateInfo)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								showDownloadDialog();
							}
						}).show();
	}
	
	private void showDownloadDialog() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.progress, null);
		mProgress = (ProgressBar) view.findViewById(R.id.progress);
		mProgress.setMax(100);
		// Both are reset so that a download after an earlier cancel starts fresh.
		interceptFlag = false;
		progress = 0;
		// Not cancelable, so back presses and outside taps do nothing; only the cancel button,
		// which sets interceptFlag, ends the download early.
		downloadDialog = new AlertDialog.Builder(mContext)
				.setTitle("正在下载新版本")
				.setView(view)
				.setCancelable(false)
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								interceptFlag = true;
							}
						}).create();
		downloadDialog.show();
		// The dialog is shown first, so mProgress is already set when the first DOWN_UPDATE
		// arrives.
		downloadApk();
	}
	
	private void downloadApk() {
		new Thread(new Runnable() {
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(strDownloadUrl).openConnection();
					// The length is -1 when the server sends none; then no progress is posted and
					// the bar stays at 0.
					int length = conn.getContentLength();
					InputStream is = conn.getInputStream();
					apkFile = new File(mContext.getFilesDir(), "YunShangTianXia.apk");
					FileOutputStream fos = new FileOutputStream(apkFile);
					byte[] buf = new byte[4096];
					int count = 0;
					int numread;
					// interceptFlag is checked before each read, so a cancel takes effect after
					// the current block of up to 4096 bytes.
					while (!interceptFlag && (numread = is.read(buf)) > 0) {
						fos.write(buf, 0, numread);
						count += numread;
						// Only a known length gives a percentage; a change of it is posted.
						if (length > 0 && count * 100L / length != progress) {
							// Example: with length 2000000 and count 40960, 4096000 / 2000000
							// gives 2, so 2% is posted once; the 100L keeps count * 100 in long
							// arithmetic.
							progress = (int) (count * 100L / length);
							mHandler.sendEmptyMessage(DOWN_UPDATE);
						}
					}
					fos.close();
					is.close();
					conn.disconnect();
					// After a cancel no message is sent; the dialog's button has already closed
					// it, and the partial file stays in place.
					if (!interceptFlag) {
						mHandler.sendEmptyMessage(DOWN_OVER);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (!interceptFlag) {
						mHandler.sendEmptyMessage(DOWN_FAIL);
					}
				}
			}
		}).start();
	}
	
	private void installApk() {
		Intent intent = new Intent();
		// NEW_TASK lets the start work when mContext is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		// This MIME type sends the view intent to the package installer.
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		mContext.startActivity(intent);
	}
}
