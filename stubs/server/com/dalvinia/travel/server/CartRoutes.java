/* Part of the server stand-in (tests only): the cart of each user (table "cart": a row per product, with its
 * quantity and visit date) and the phone the cart's orders are sent to (the user's "phone"). */
package com.dalvinia.travel.server;

import static com.dalvinia.travel.server.StubServer.*;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CartRoutes {

	public static void register() {
		route("/inter/lsly/addtocart", req -> {
			String pids = req.has("pids") ? req.param("pids") : req.param("pid");
			String error = req.param("uid").isEmpty() ? "请先登录" : "";
			for (String pid : pids.split(",")) {
				error = error.isEmpty() ? add(req.param("uid"), pid) : error;
			}
			return error.isEmpty() ? ok(null) : fail(error);
		});
		route("/inter/lsly/getcart", req -> {
			JSONArray u = where(table("users"), "uid", seg(req, "uid"));
			String tel = u.length() == 0 ? "" : u.getJSONObject(0).optString("phone");
			return ok(new JSONObject().put("tel", tel).put("list", where(table("cart"), "uid", seg(req, "uid"))));
		});
		route("/inter/lsly/delcart", req -> {
			JSONArray cart = table("cart");
			for (String id : req.param("ids").split(",")) {
				for (int i = cart.length() - 1; i >= 0; i--) {
					JSONObject c = cart.getJSONObject(i);
					if (c.getString("id").equals(id) && c.getString("uid").equals(req.param("uid"))) {
						cart.remove(i);
					}
				}
			}
			return ok(null);
		});
		route("/inter/lsly/cartnum", req -> {
			JSONArray mine = where(where(table("cart"), "uid", req.param("uid")), "id", req.param("id"));
			int num = Integer.parseInt(req.param("num"));
			if (mine.length() == 0 || num < 1) {
				return fail("数量不正确");
			}
			mine.getJSONObject(0).put("num", num);
			return ok(null);
		});
		route("/inter/lsly/carttel", req -> {
			JSONArray u = where(table("users"), "uid", req.param("uid"));
			if (u.length() == 0 || !req.param("tel").matches("1\\d{10}")) {
				return fail("手机号码不正确");
			}
			u.getJSONObject(0).put("phone", req.param("tel"));
			return ok(null);
		});
	}

	/** Puts a product in the user's cart (one more when it is there already): "" or the reason it cannot. */
	static String add(String uid, String pid) throws Exception {
		JSONArray product = where(table("products"), "id", pid);
		if (product.length() == 0) {
			return "商品不存在";
		}
		JSONArray mine = where(where(table("cart"), "uid", uid), "pid", pid);
		if (mine.length() > 0) {
			mine.getJSONObject(0).put("num", mine.getJSONObject(0).getInt("num") + 1);
		} else {
			String tomorrow = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 86400000L));
			table("cart").put(new JSONObject().put("id", "c" + System.nanoTime()).put("uid", uid).put("pid", pid)
					.put("name", product.getJSONObject(0).getString("name"))
					.put("price", product.getJSONObject(0).getString("price")).put("num", 1).put("time", tomorrow));
		}
		return "";
	}

	/** The value after a key in a path written as /key/value/key/value ("" when missing). */
	static String seg(Req req, String key) {
		String[] parts = req.path.split("/");
		for (int i = 0; i < parts.length - 1; i++) {
			if (parts[i].equals(key)) {
				return parts[i + 1];
			}
		}
		return "";
	}
}
