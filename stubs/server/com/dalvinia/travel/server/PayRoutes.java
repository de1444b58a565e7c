/* Part of the server stand-in (tests only): coupons (table "coupons": a code ("secret") with its value; "uid" is
 * the user who redeemed it, "" while free; "st" 1 unused, 2 used) and the card payment of cart items, a billing
 * service: it answers unpaid unless a test's own acceptPayments(true); then the items become paid orders. */
package com.dalvinia.travel.server;

import static com.dalvinia.travel.server.StubServer.*;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class PayRoutes {
	private static final int PAGE = 4;
	private static boolean accept;

	/** What the billing service does with the next payments: accept them (true) or leave them unpaid. */
	public static void acceptPayments(boolean yes) {
		accept = yes;
	}

	public static void register() {
		route("/inter/lsly/mycoupon", req -> {
			String uid = CartRoutes.seg(req, "uid");
			if (uid.isEmpty()) {
				return fail("请先登录");
			}
			JSONArray mine = where(table("coupons"), "uid", uid);
			String st = CartRoutes.seg(req, "st");
			int p = Integer.parseInt(CartRoutes.seg(req, "p"));
			return ok(page(st.equals("all") ? mine : where(mine, "st", st), (p - 1) * PAGE, PAGE));
		});
		route("/inter/lsly/addcoupon", req -> {
			String uid = CartRoutes.seg(req, "uid");
			JSONArray found = where(table("coupons"), "secret", CartRoutes.seg(req, "code"));
			if (uid.isEmpty()) {
				return fail("请先登录");
			} else if (found.length() == 0) {
				return fail("优惠代码不存在");
			} else if (!found.getJSONObject(0).getString("uid").isEmpty()) {
				return fail("该优惠代码已被使用");
			}
			found.getJSONObject(0).put("uid", uid);
			return ok(null);
		});
		route("/inter/yeepayyd/dealpay/ajax/1", req -> {
			if (!accept) {
				return fail("支付未成功：发卡银行未授权本次扣款");
			}
			JSONArray cart = table("cart");
			StringBuffer traIds = new StringBuffer();
			for (String item : req.param("pctrs").split("\\|")) {
				JSONArray mine = where(where(cart, "uid", req.param("uid")), "id", item.split(",")[0]);
				if (mine.length() > 0) {
					traIds.append(traIds.length() == 0 ? "" : ",").append(order(mine.getJSONObject(0)));
					for (int i = cart.length() - 1; i >= 0; i--) {
						if (cart.get(i) == mine.get(0)) {
							cart.remove(i);
						}
					}
				}
			}
			if (traIds.length() == 0) {
				return fail("订单商品不存在");
			}
			return ok(new JSONObject().put("msg", "支付成功，共" + req.param("money") + "元，订单号" + traIds));
		});
	}

	/** Makes a paid order (st 2) of a cart row and gives its number. */
	private static String order(JSONObject c) throws Exception {
		JSONObject product = where(table("products"), "id", c.getString("pid")).getJSONObject(0);
		Date now = new Date();
		String traId = "T" + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(now) + c.getString("id");
		table("orders").put(new JSONObject().put("uid", c.getString("uid")).put("st", "2")
				.put("cover", product.getString("image")).put("pname", c.getString("name"))
				.put("money", new DecimalFormat("0.##").format(c.getDouble("price") * c.getInt("num")))
				.put("ctime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now)).put("traId", traId)
				.put("tel", product.optString("tel")).put("msgCode", String.format("%06d", new Random().nextInt(1000000)))
				.put("servid", product.getString("servid")).put("mongoid", product.getString("id")));
		return traId;
	}
}
