/*
 * Runs MyDownLoadService against StubServer. The service is created and given a start command with
 * the file URL in the "name" extra and start id 7, and the test waits until it stops itself. It
 * then inflates notification 7's content view to read the progress text. Finally it checks that
 * the file, named after the URL's last path segment, is non-empty in the app's external downloads
 * directory.
 */
package com.dalvinia.travel.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.dalvinia.travel.R;
import com.dalvinia.travel.TestEnv;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class MyDownLoadServiceTest {

	/** Started as ProductRecommend starts it: the file lands in storage and the notification says so. */
	@Test
	public void downloadsTheFileAndShowsItDone() {
		TestEnv.start();
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, MyDownLoadService.class).putExtra("name",
				"http://www.travelapp.example/apps/guide.png");
		ServiceController<MyDownLoadService> c = Robolectric.buildService(
				MyDownLoadService.class, intent).create().startCommand(0, 7);
		NotificationManager nm = (NotificationManager) app
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The assertions below run only after the service has called stopSelf, so they see its
		// final notification and the finished file.
		TestEnv.waitFor(() -> Shadows.shadowOf(c.get()).isStoppedBySelf());
		Notification n = Shadows.shadowOf(nm).getNotification(7);
		// The notification carries a custom RemoteViews layout, so its text is read by inflating
		// that layout and finding R.id.tvProcess.
		View v = n.contentView.apply(app, null);
		assertEquals("下载完成", ((TextView) v.findViewById(R.id.tvProcess)).getText().toString());
		File f = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "guide.png");
		assertTrue(f.length() > 0);
	}
}
