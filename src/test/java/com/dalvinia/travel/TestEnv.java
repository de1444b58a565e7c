package com.dalvinia.travel;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dalvinia.travel.server.StubServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The shared test helper: the server stand-in and the device's part. */
public class TestEnv {

	/** Starts the server stand-in (once per JVM) and sends the sticky connectivity broadcast a device sends. */
	public static void start() {
		StubServer.start();
		Context app = RuntimeEnvironment.getApplication();
		app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs a pull gesture of an XListView (refresh, or load more) and lets its delay pass. */
	public static void pull(Runnable gesture) {
		gesture.run();
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Taps an XListView's "load more" footer and lets its delay pass. */
	public static void loadMore(ListView list) {
		ListAdapter all = list.getAdapter();
		pull(() -> all.getView(all.getCount() - 1, null, list).performClick());
	}

	/** The rows of an XListView, without its header and footer. */
	public static ListAdapter rows(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** Idles the main looper until the condition holds; fails after 10 s. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the screen");
			}
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
