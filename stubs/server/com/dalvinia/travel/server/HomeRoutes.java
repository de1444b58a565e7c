/* Part of the server stand-in (tests only): ads, hot recommendations, the ads page, cities and the app update with its download. */
package com.dalvinia.travel.server;

import static com.dalvinia.travel.server.StubServer.*;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class HomeRoutes {

	public static void register() {
		route("/new/micro/getads.html", req -> ok(table("ads")));
		route("/new/micro/hotrecomd.html", HomeRoutes::hot);
		route("/inter/mahang/getads", HomeRoutes::adsPage);
		route("/new/index/ajloadaAllCity.html", req -> ok(table("cities")));
		route("/inter/set/upmahangapp", req -> ok(db.getJSONObject("app")));
		route("/app/download", HomeRoutes::download);
	}

	/** Publishes a new version of the app (a test's own call): the update check then offers it. */
	public static void release(String version, String url) throws Exception {
		synchronized (StubServer.class) {
			db.put("app", new JSONObject().put("version", version).put("url", url));
		}
	}

	/** The hot recommendations of the city (all of them when no city is given): their products' covers and details. */
	private static Object hot(Req req) throws Exception {
		String city = req.param("city");
		JSONArray img = new JSONArray();
		JSONArray rst = new JSONArray();
		for (JSONObject p : recommended()) {
			if (city.isEmpty() || city.equals(p.getString("city"))) {
				img.put(new JSONObject().put("cover", p.getString("image")));
				rst.put(new JSONObject(p, new String[] { "id", "address", "name", "price", "servid", "intro" })
						.put("marketPrice", p.optString("marketPrice", p.getString("price"))));
			}
		}
		return ok(new JSONObject().put("img", img).put("rst", rst));
	}

	/** The recommended products, each with the recommendation's intro. */
	private static List<JSONObject> recommended() throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		JSONArray rows = table("recommend");
		for (int i = 0; i < rows.length(); i++) {
			JSONObject r = rows.getJSONObject(i);
			JSONObject p = where(table("products"), "id", r.getString("pid")).getJSONObject(0);
			out.add(new JSONObject(p.toString()).put("intro", r.getString("intro")));
		}
		return out;
	}

	/** The ads page the older home screen's web view shows: ads open their page, recommendations their detail. */
	private static Object adsPage(Req req) throws Exception {
		StringBuilder html = new StringBuilder("<html><body>");
		JSONArray ads = table("ads");
		for (int i = 0; i < ads.length(); i++) {
			JSONObject ad = ads.getJSONObject(i);
			if (!ad.getString("url").isEmpty()) {
				link(html, "tswebFunc", ad.getString("url") + "#" + ad.getString("txt"), ad.getString("txt"));
			}
		}
		for (JSONObject r : recommended()) {
			link(html, "tsdetailFunc", r.getString("id") + "#" + r.getString("name") + "#" + r.getString("servid"), r.getString("name"));
		}
		return html.append("</body></html>").toString();
	}

	private static void link(StringBuilder html, String function, String value, String label) {
		html.append("<p><a href=\"javascript:getads.").append(function).append("('").append(value).append("')\">")
				.append(label).append("</a></p>");
	}

	/** The package of the version the update check offers, at the address it gives. */
	private static Object download(Req req) throws Exception {
		JSONObject app = db.getJSONObject("app");
		if (!app.getString("url").endsWith(req.path)) {
			return fail("no such file");
		}
		byte[] bytes = new byte[64 * 1024];
		byte[] head = ("travel " + app.getString("version")).getBytes(StandardCharsets.UTF_8);
		System.arraycopy(head, 0, bytes, 0, head.length);
		return bytes;
	}
}
