package com.dalvinia.travel.function;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

/**
 * Loads the image at param's URL off the UI thread (through BitmapCache) and sets it on the view,
 * but only if the view is still tagged with that URL: a recycled row may show another item by then.
 */
public class TaskImageLoad extends AsyncTask<Void, Void, Bitmap> {
	private ImageView imageView;
	private TaskParamImage param;

	public TaskImageLoad(ImageView imageView, TaskParamImage param) {
		this.imageView = imageView;
		this.param = param;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		return BitmapCache.getInstance().getBitmap(param.getUrl());
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		if (result != null && param.getUrl().equals(imageView.getTag())) {
			imageView.setImageBitmap(result);
		}
	}
}
