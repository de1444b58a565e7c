/* Part of the server stand-in (tests only): the personal centre's routes: recommendations (table "recommend", st 1
 * every city, st 2 the given city), the recommended-apps page and its downloads (table "apps"), reviews (table
 * "comments") and feedback (table "feedback"). */
package com.dalvinia.travel.server;

import static com.dalvinia.travel.server.StubServer.*;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MineRoutes {
	private static final int PAGE = 3;

	public static void register() {
		route("/inter/lsly/recomd", req -> {
			String city = CartRoutes.seg(req, "addr");
			boolean all = CartRoutes.seg(req, "st").equals("1");
			JSONArray rows = new JSONArray();
			JSONArray recommend = table("recommend");
			for (int i = 0; i < recommend.length(); i++) {
				JSONObject r = recommend.getJSONObject(i);
				JSONObject p = where(table("products"), "id", r.getString("pid")).getJSONObject(0);
				if (all || city.equals(p.getString("city"))) {
					rows.put(new JSONObject().put("pid", p.getString("id")).put("cover", p.getString("image"))
							.put("name", p.getString("name")).put("intro", r.opt("intro"))
							.put("price", p.getString("price")).put("ppid", p.optString("hotel"))
							.put("source", p.getString("type")));
				}
			}
			int p = Integer.parseInt(CartRoutes.seg(req, "p"));
			return ok(page(rows, (p - 1) * PAGE, PAGE));
		});
		route("/new/mahang/recomd.html", req -> {
			StringBuilder html = new StringBuilder("<html><body>");
			JSONArray apps = table("apps");
			for (int i = 0; i < apps.length(); i++) {
				JSONObject a = apps.getJSONObject(i);
				html.append("<p>").append(a.getString("name")).append(" ").append(a.getString("intro"))
						.append(" <a href=\"javascript:recomd.downFunc('").append(a.getString("url"))
						.append("')\">下载</a></p>");
			}
			return html.append("</body></html>").toString();
		});
		route("/apps", req -> {
			JSONArray apps = table("apps");
			for (int i = 0; i < apps.length(); i++) {
				if (apps.getJSONObject(i).getString("url").endsWith(req.path)) {
					return apps.getJSONObject(i).getString("name").getBytes(StandardCharsets.UTF_8);
				}
			}
			return fail("no such file");
		});
		route("/inter/mahang/comment", req -> {
			if (where(table("users"), "uid", req.param("uid")).length() == 0) {
				return fail("请先登录");
			} else if (req.param("score").isEmpty()) {
				return fail("请先给出星级评分");
			}
			table("comments").put(new JSONObject().put("uid", req.param("uid")).put("msgcode", req.param("msgcode"))
					.put("score", req.param("score")).put("cnt", req.param("cnt"))
					.put("ctime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
			return ok(null);
		});
		route("/inter/set/addcmt", req -> {
			if (where(table("users"), "uid", req.param("uid")).length() == 0) {
				return fail("请先登录");
			}
			JSONArray feedback = table("feedback");
			feedback.put(new JSONObject().put("id", feedback.length() + 1).put("uid", req.param("uid"))
					.put("cmt", req.param("cmt")).put("type", req.param("type")));
			return ok(feedback.length());
		});
	}
}
