/*
 * Entries here have no expiry and no size or count limit, and get() builds a new ACache on each
 * call. The library's ACache, by contrast, reuses one instance per folder, evicts entries past its
 * limits, and can store entries with a save time.
 */
package org.afinal.simplecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the afinal ACache library (org.afinal.simplecache.ACache): a small file cache in
 * the app's cache folder, one file per key, holding JSON objects and bitmaps. A missing or
 * unreadable entry reads as null; putting a null bitmap removes the entry.
 */
public class ACache {
	private File dir;

	private ACache(File dir) {
		this.dir = dir;
		dir.mkdirs();
	}

	public static ACache get(Context ctx) {
		return new ACache(new File(ctx.getCacheDir(), "ACache"));
	}

	private File file(String key) {
		return new File(dir, String.valueOf(key.hashCode()));
	}

	private void write(String key, byte[] value) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file(key));
			out.write(value);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(out);
		}
	}

	private byte[] read(String key) {
		File f = file(key);
		if (!f.exists()) {
			return null;
		}
		DataInputStream in = null;
		try {
			in = new DataInputStream(new FileInputStream(f));
			byte[] b = new byte[(int) f.length()];
			in.readFully(b);
			return b;
		} catch (IOException e) {
			return null;
		} finally {
			close(in);
		}
	}

	private void close(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}

	public void put(String key, JSONObject value) {
		try {
			write(key, value.toString().getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public JSONObject getAsJSONObject(String key) {
		byte[] b = read(key);
		if (b == null) {
			return null;
		}
		try {
			return new JSONObject(new String(b, "UTF-8"));
		} catch (JSONException e) {
			return null;
		} catch (IOException e) {
			return null;
		}
	}

	public void put(String key, Bitmap value) {
		if (value == null) {
			file(key).delete();
			return;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		value.compress(Bitmap.CompressFormat.PNG, 100, out);
		write(key, out.toByteArray());
	}

	public Bitmap getAsBitmap(String key) {
		byte[] b = read(key);
		if (b == null) {
			return null;
		}
		return BitmapFactory.decodeByteArray(b, 0, b.length);
	}
}
