/*
 * Start-only service that launches TopicStarService and then stops itself at once.
 */
package cn.sytevo.app.ui;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 启动时的初始化服务：启动获取推荐明星的服务，然后停止
 */
public class InitService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		startService(new Intent(this, TopicStarService.class));
		// stopSelf(startId) stops the service only if no newer start request has arrived since
		// this one.
		stopSelf(startId);
		// START_NOT_STICKY means the system does not recreate the service if it is killed before
		// stopping.
		return START_NOT_STICKY;
	}
}
