package com.dalvinia.travel;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TabHost;
import android.widget.TextView;

import com.dalvinia.travel.service.ReceiveMsgService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command: runs the app as its users start it, here under Robolectric, and prints what each screen shows.
 * Run with: mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 * (its name keeps it out of the normal test run). Tests use its helpers for the device's and the system's part.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		device();
		Context app = RuntimeEnvironment.getApplication();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		for (ResolveInfo entry : app.getPackageManager().queryIntentActivities(launcher, 0)) {
			Intent intent = new Intent(launcher).setClassName(app, entry.activityInfo.name);
			Activity screen = show(intent);
			TabHost tabs = screen == null ? null : screen.findViewById(android.R.id.tabhost);
			for (Intent content : tabs == null ? new ArrayList<Intent>() : tabIntents(tabs)) {
				show(content);
			}
		}
	}

	/** The device's part (the sticky connectivity broadcast, the server stand-in) and the system binding ReceiveMsgService. */
	public static void device() {
		TestEnv.start();
		Context app = RuntimeEnvironment.getApplication();
		ReceiveMsgService service = Robolectric.setupService(ReceiveMsgService.class);
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(app, ReceiveMsgService.class), service.onBind(null));
	}

	/** The content Intents of the tabs, in their order: the host's part, which Robolectric's TabHost leaves out. */
	public static List<Intent> tabIntents(TabHost tabs) {
		ShadowTabHost host = Shadow.extract(tabs);
		List<Intent> out = new ArrayList<Intent>();
		try {
			for (int i = 0;; i++) {
				tabs.setCurrentTab(i);
				ShadowTabHost.ShadowTabSpec spec = Shadow.extract(host.getCurrentTabSpec());
				out.add(spec.getContentAsIntent());
			}
		} catch (IndexOutOfBoundsException end) {
			tabs.setCurrentTab(0);
		}
		return out;
	}

	/** Lets the screen's start-up work and replies arrive (2 s of the app's clock, about 2 s of real time). */
	public static void settle() {
		for (int i = 0; i < 40; i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	private static Activity show(Intent intent) {
		System.out.println("== " + intent.getComponent().getShortClassName());
		try {
			Activity screen = Robolectric.buildActivity(Activity.class.getClassLoader()
					.loadClass(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
			settle();
			List<String> texts = new ArrayList<String>();
			texts(screen.getWindow().getDecorView(), texts);
			for (String t : texts) {
				System.out.println("   " + t);
			}
			return screen;
		} catch (Throwable e) {
			System.out.println("   (could not start: " + e + ")");
			return null;
		}
	}

	/** The texts each row of a list shows, a row's texts joined by spaces. */
	public static List<String> rows(AdapterView<?> list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			List<String> row = new ArrayList<String>();
			texts(list.getAdapter().getView(i, null, list), row);
			out.add(String.join(" ", row));
		}
		return out;
	}

	/** The texts a user sees: shown TextViews (their hint when empty), list rows and web pages. */
	public static void texts(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			CharSequence s = t.getText().length() > 0 ? t.getText() : t.getHint();
			if (s != null && s.length() > 0) {
				out.add(s.toString());
			}
		} else if (v instanceof WebView) {
			out.add("[page " + ((WebView) v).getUrl() + "]");
		} else if (v instanceof AdapterView && ((ViewGroup) v).getChildCount() == 0 && ((AdapterView<?>) v).getAdapter() != null) {
			Adapter a = ((AdapterView<?>) v).getAdapter();
			for (int i = 0; i < a.getCount(); i++) {
				List<String> row = new ArrayList<String>();
				texts(a.getView(i, null, (ViewGroup) v), row);
				out.add("- " + String.join(" | ", row));
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
