/*
 * Downloads a file on a worker thread and shows its progress in a notification. onStartCommand
 * creates the low-importance channel, then starts a thread that runs download and afterwards stops
 * this start by its own startId. That startId is also the notification id, so each download keeps
 * its own notification. download writes the response into the app's external downloads folder and
 * calls show each time the whole percentage rises, then once more with a done or failed text.
 */
package com.dalvinia.travel.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.dalvinia.travel.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the file at the address in extra "name" into the app's download folder, showing its
 * progress in a notification (layout notification_view), and stops when the download ends.
 */
public class MyDownLoadService extends Service {
	private static final String CHANNEL = "download";
	private NotificationManager manager;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		// manager is set before the thread starts, because show needs it from its first call.
		manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL,
					"下载", NotificationManager.IMPORTANCE_LOW));
		}
		final String url = intent.getStringExtra("name");
		new Thread() {
			@Override
			public void run() {
				download(url, startId);
				stopSelf(startId);
			}
		}.start();
		return START_NOT_STICKY;
	}

	private void download(String url, int id) {
		File dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		// The file is named after the URL's last path segment, so two URLs ending in the same name
		// write to the same file.
		File file = new File(dir, Uri.parse(url).getLastPathSegment());
		show(id, 0, "0%");
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url)
					.openConnection();
			int total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int done = 0, shown = 0, n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				done += n;
				// total is -1 when the server sends no length, so the bar stays at 0 until the
				// end. For example, 3000 of 12000 bytes gives 300000 / 12000 = 25. The long
				// multiply keeps done * 100 from overflowing int past about 21 MB.
				int percent = total > 0 ? (int) (done * 100L / total) : 0;
				// The notification is redrawn only when the whole percent rises, so at most about
				// 100 updates are posted however small the reads are.
				if (percent > shown) {
					shown = percent;
					show(id, percent, percent + "%");
				}
			}
			out.close();
			in.close();
			show(id, 100, "下载完成");
		} catch (Exception e) {
			e.printStackTrace();
			show(id, 0, "下载失败");
		}
	}

	@SuppressWarnings("deprecation")
	private void show(int id, int progress, String text) {
		RemoteViews views = new RemoteViews(getPackageName(),
				R.layout.notification_view);
		views.setProgressBar(R.id.pbDownload, 100, progress, false);
		views.setTextViewText(R.id.tvProcess, text);
		Notification.Builder builder = new Notification.Builder(this)
				.setSmallIcon(android.R.drawable.stat_sys_download)
				.setContent(views);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			builder.setChannelId(CHANNEL);
		}
		manager.notify(id, builder.getNotification());
	}
}
