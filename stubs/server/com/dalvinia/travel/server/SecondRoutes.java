/* Part of the server stand-in (tests only): the flash sales (table "seckill": a product of "products" by its id, sold
 * at a flash price from "begin" to "end" while "num" are left), a page at a time, the server's time, and buying one
 * (it goes to the user's cart at the flash price). */
package com.dalvinia.travel.server;

import static com.dalvinia.travel.server.StubServer.*;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SecondRoutes {

	static final int PAGE_SIZE = 4;
	/** The server's time as a test sets it ("yyyy-MM-dd HH:mm:ss"); null: the machine's clock. */
	public static String clock;
	/** While a test sets it, the list's reply breaks off half-way, as over a dropped connection. */
	public static boolean dropped;
	/** While a test sets it, the list is refused with this reason (a non-zero errno). */
	public static String refusal;

	public static void register() {
		route("/new/seckill.html", req -> {
			JSONArray rows = table("seckill");
			JSONArray out = new JSONArray();
			for (int i = 0; i < rows.length(); i++) {
				JSONObject s = rows.getJSONObject(i);
				JSONObject p = where(table("products"), "id", s.getString("id")).getJSONObject(0);
				out.put(new JSONObject(s, new String[] { "id", "begin", "end", "price", "info", "precautions", "tagid" })
						.put("name", p.getString("name")).put("img", p.getString("image")));
			}
			if (refusal != null) {
				return fail(refusal);
			}
			int p = req.has("p") ? Integer.parseInt(req.param("p")) : 1;
			JSONObject reply = ok(page(out, (p - 1) * PAGE_SIZE, PAGE_SIZE));
			return dropped ? reply.toString().substring(0, reply.toString().length() / 2) : reply;
		});
		route("/new/mahang/gettime.html", req -> ok(now()));
		route("/inter/mahang/seckill", SecondRoutes::buy);
	}

	static String now() {
		return clock != null ? clock : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** One of a flash sale for the user, while it runs and some are left. */
	private static Object buy(Req req) throws Exception {
		JSONArray found = where(table("seckill"), "id", req.param("id"));
		if (req.param("uid").isEmpty()) {
			return fail("请先登录");
		}
		if (found.length() == 0) {
			return fail("商品不存在");
		}
		JSONObject s = found.getJSONObject(0);
		if (now().compareTo(s.getString("begin")) < 0) {
			return fail("秒杀时间还没开始!");
		}
		if (now().compareTo(s.getString("end")) >= 0) {
			return fail("秒杀已结束，请关注下一波秒杀!");
		}
		if (s.getInt("num") < 1) {
			return fail("已被抢完，请关注下一波秒杀!");
		}
		s.put("num", s.getInt("num") - 1);
		CartRoutes.add(req.param("uid"), s.getString("id"));
		where(where(table("cart"), "uid", req.param("uid")), "pid", s.getString("id")).getJSONObject(0).put("price", s.getString("price"));
		return ok("true");
	}
}
