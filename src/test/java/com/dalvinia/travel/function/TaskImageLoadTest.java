/*
 * Checks that TaskImageLoad sets an image on its ImageView only when the view's tag still equals
 * the requested URL once the task finishes.
 */
package com.dalvinia.travel.function;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.os.AsyncTask;
import android.widget.ImageView;

import com.dalvinia.travel.TestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TaskImageLoadTest {

	/**
	 * Tags the view with the URL before the task starts, then retags it with tagWhenDone as a
	 * reused list row would be; waitFor idles the main looper until the AsyncTask reports
	 * FINISHED.
	 */
	private ImageView load(String url, String tagWhenDone) {
		TestEnv.start();
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		TaskParamImage param = new TaskParamImage();
		param.setUrl(url);
		view.setTag(url);
		final TaskImageLoad task = new TaskImageLoad(view, param);
		task.execute();
		view.setTag(tagWhenDone);
		TestEnv.waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
		return view;
	}

	@Test
	public void imageIsSetOnlyWhileTheRowStillShowsItsUrl() {
		assertNotNull(load("http://www.tourguide.example/img/a.png", "http://www.tourguide.example/img/a.png").getDrawable());
		// Here the tag moves from b.png to c.png before the task ends, so the finished task must
		// leave the drawable unset.
		assertNull(load("http://www.tourguide.example/img/b.png", "http://www.tourguide.example/img/c.png").getDrawable());
	}
}
