/*
 * Downloads an update APK on an IntentService worker thread, shows its progress in a custom
 * notification and opens the package installer when the file arrives. onHandleIntent reads the URL
 * extra, initNotification builds the notification and starts a one-second Timer, and download
 * blocks on a synchronous HTTP request. The request's callbacks write progress and total. The
 * timer thread reads those volatile fields into the RemoteViews. It stops when progress reaches
 * total or when noti is set to null after success or failure.
 */
package com.smart.webclient.util.upgrade;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.text.format.Formatter;
import android.util.Log;
import android.widget.RemoteViews;

import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;
import com.smart.webclient.AppContext;
import com.smart.webclient.R;

import java.io.File;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

public class UpgradeService extends IntentService{

	public static final String DOWNLOAD_URL="DOWNLOAD_URL";;
	private static final String TAG = "downloader";
	private static final int UPDATE_NOTIFICATION=100006;

	private RemoteViews remoteViews;
	private NotificationManager notificationManager;
	private volatile Notification noti;
	/**
	 * Byte counts written by the HTTP progress callback and read by the timer thread, hence
	 * volatile; total stays 100 until the server reports a size.
	 */
	private volatile int progress=0,total=100;
	Timer timer = new Timer();


	public UpgradeService() {
		super("com.smart.webclient.util.upgrade.UpgradeService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String downloadUrl = intent.getExtras().getString(UpgradeService.DOWNLOAD_URL);
		initNotification();
		download(downloadUrl);
	}

	private void initNotification(){
		notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);      
		remoteViews = new RemoteViews(getPackageName(),
				R.layout.notification_download_layout);
		noti = new NotificationCompat.Builder(this)
		.setSmallIcon(R.drawable.ic_launcher)
		.setContent(remoteViews)
		.setAutoCancel(false)
		.build();
		// 每个 intent 用新的 Timer 与任务：已取消的 Timer、已安排过的任务都不能再次安排
		timer.cancel();
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The field task is run directly inside a fresh wrapper, so the same TimerTask
				// instance is never scheduled twice.
				notifyProgressTask.run();
			}
		}, 0, 1000);
	}


	TimerTask notifyProgressTask = new TimerTask() {
		@Override
		public void run() {
			try{
				if(noti==null){
					timer.cancel();
				}else{
					// E.g. progress 524288 of total 1048576 fills half the bar, and the text shows
					// both counts as readable file sizes.
					remoteViews.setProgressBar(R.id.download_progress, total, progress, false);
					String totalSize = Formatter.formatFileSize(UpgradeService.this, total);
					String progressSize = Formatter.formatFileSize(UpgradeService.this, progress);
					remoteViews.setTextViewText(R.id.progress_text, "更新正在下载中（"+progressSize+"/"+totalSize+"）");
					remoteViews.setImageViewResource(R.id.notification_img, R.drawable.ic_launcher);
					notificationManager.notify(UPDATE_NOTIFICATION, noti);

					// Once progress equals total the timer stops itself; otherwise a null noti
					// after success or failure stops it on a later tick.
					if(total==progress){
						timer.cancel();
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};

	public File prepareFile(){
		// The millisecond timestamp gives each download its own name. The file goes to external
		// storage when it is mounted and to the app cache directory otherwise.
		String newFileName = "S_"+new Date().getTime()+".apk";
		File file = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			file = new File(AppContext.getInstance().getExternalStorageDirectory() + "download/"+newFileName);
		} else {
			file = new File(getCacheDir() + "/download/"+newFileName);
		}
		return file;
	}

	public void download(String downloadUrl){

		final File file = prepareFile();
		file.getParentFile().mkdirs();
		// SyncHttpClient runs the request and its callbacks on this worker thread, so
		// onHandleIntent returns only after the download succeeds or fails.
		SyncHttpClient httpClient = new SyncHttpClient();
		httpClient.setTimeout(30 * 1000);
		httpClient.get(this, downloadUrl, new FileAsyncHttpResponseHandler(file) {
			@Override
			public void onProgress(long bytesWritten, long totalSize) {
				super.onProgress(bytesWritten, totalSize);
				progress = (int) bytesWritten;
				total = (int) totalSize;
			}

			@Override
			public void onFinish() {
				System.out.println("下载完成！");
				super.onFinish();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
				// The progress notification is removed first. noti is then set to null so the
				// timer cancels itself on its next tick instead of redrawing progress.
				notificationManager.cancel(UPDATE_NOTIFICATION);
				noti = new NotificationCompat.Builder(UpgradeService.this)
				.setContentText("请稍后重试。")
				.setSmallIcon(R.drawable.ic_launcher)
				.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
				.setContentTitle("更新下载失败").setAutoCancel(true)
				.build();           

				//intent可以用来启动activity等组件
				Intent intent = new Intent();
				noti.contentIntent = PendingIntent.getService(UpgradeService.this, 101, intent,PendingIntent.FLAG_CANCEL_CURRENT);
				notificationManager.notify(UPDATE_NOTIFICATION, noti);
				noti = null;
				Log.i(TAG, "failed");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, File file) {
				openFile(file);
			}
		});

	}

	private void openFile(File file) {
		Log.e("OpenFile", file.getName());
		noti = new NotificationCompat.Builder(this)
		.setContentText("更新下载完成，点击进行安装。")
		.setSmallIcon(R.drawable.ic_launcher)
		.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
		.setContentTitle("更新").setAutoCancel(true)
		.build();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// NEW_TASK is needed because the installer is started from a Service context rather than
		// from an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		// Tapping the completion notification fires the same installer intent again.
		noti.contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
		notificationManager.notify(UPDATE_NOTIFICATION, noti);
		noti = null;
		this.onDestroy();
	}

}
