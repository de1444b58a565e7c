package com.dalvinia.travel.function;

import android.widget.BaseAdapter;

/**
 * What one TaskImageLoad loads: the image URL, and the adapter of the row it is for (if any).
 */
public class TaskParamImage {
	private String url;
	private BaseAdapter adapter;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
	}
}
