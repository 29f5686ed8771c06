/*
 * Shows one download notification under a fixed id and rewrites it as the download advances, fails
 * or ends. One shared instance is reached through getInstance. setContext must come first, and
 * notificationLoadFile must run before the other methods, since only it creates the builder and
 * manager they reuse.
 */
package com.smart.webclient.util.upgrade;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.smart.webclient.R;

public class UpgradeNotification {

    private NotificationCompat.Builder mBuilder;

    private NotificationManager mNotificationManager;

    private Notification mNotification;
    
    private final static int NOTIFICATION_ID = 100;
    
    private Context mContext;
    
    public void setContext(Context context){
    	this.mContext = context;
    }
    
    /**
     * Holder class: the instance is built when getInstance first touches it, and class
     * initialization makes that creation thread-safe.
     */
    private static final class Singleton {
        private static final UpgradeNotification instance = new UpgradeNotification();
    }
    
    public static UpgradeNotification getInstance() {
        return Singleton.instance;
    }
    private UpgradeNotification(){}
    
    /**
     * 生成Notification到手机栏
     */
    public void notificationLoadFile(){
    	if(mContext !=null){
    		mNotificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    		mBuilder = new NotificationCompat.Builder(mContext);
    		mBuilder.setContentTitle("超级助理更新")
    		.setSmallIcon(R.drawable.ic_launcher)     
    		.setContentText("下载进度");
    		mNotification = mBuilder.build();
    		// FLAG_NO_CLEAR keeps the user from clearing the notification while the download runs.
    		mNotification.flags=Notification.FLAG_NO_CLEAR; 
    		mNotification.icon = R.drawable.ic_launcher;
    		mNotification.flags=Notification.FLAG_NO_CLEAR; 
    		mNotification.tickerText = "超级助理更新";
    		mNotification.when = System.currentTimeMillis();
    		mNotificationManager.notify(NOTIFICATION_ID, mNotification);
    	}
    }
    
    /**
     * 更新progress
     */
    public void refreshNotify(int progress){
		// Progress is a percent on a 100 scale; 100 or more switches to the finished text, while
		// e.g. 42 shows the progress text ending in 42%.
		if(progress >= 100){
		    mBuilder.setContentText("下载完成");
		}else{
		    mBuilder.setContentText("下载进度:" + progress+"%");
		}
		mBuilder.setProgress(100, progress, false);
		Notification notification = mBuilder.build();
		notification.flags = Notification.FLAG_NO_CLEAR;
		mNotificationManager.notify(NOTIFICATION_ID, notification);
    }
    
    public void failNotify(){
    	mBuilder.setContentText("下载失败");
    	mBuilder.setProgress(100, 0, false);
    	Notification notification = mBuilder.build();
    	// Unlike the progress updates, the failure notice is removed when the user taps it.
    	notification.flags = Notification.FLAG_AUTO_CANCEL;
    	mNotificationManager.notify(NOTIFICATION_ID, notification);
    }
    
    /**
     * 下载完成
     */
    public void finishNotify(){
    	mBuilder.setContentText("下载完成");
		mBuilder.setProgress(100, 0, false);
		Notification notification = mBuilder.build();
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		mNotificationManager.notify(NOTIFICATION_ID, notification);
        //清除
		mNotificationManager.cancel(NOTIFICATION_ID);
    }

}
