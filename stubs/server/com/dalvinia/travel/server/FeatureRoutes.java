/* Part of the server stand-in (tests only): a city's featured places (rows of "products" whose type is the category
 * code the city page uses: tszs stay, tscy food, tsyl play, tsgw shopping), the city's cover and pages, and the custom
 * trip (table "trips": items of type 1 are scenic spots of "scenery", type 2 products): its page, removing an item
 * and buying it (its items go to the user's cart). */
package com.dalvinia.travel.server;

import static com.dalvinia.travel.server.StubServer.*;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeatureRoutes {

	static final int PAGE_SIZE = 4;
	/** The category codes by the list's type (1 stay, 2 food, 3 play, 4 shopping), with their names. */
	static final String[] CODES = { "tszs", "tscy", "tsyl", "tsgw" };
	static final String[] NAMES = { "特色住宿", "特色餐饮", "特色娱乐", "特色购物" };
	/** While a test sets it, the place list's reply breaks off half-way, as over a dropped connection. */
	public static volatile boolean dropped;

	public static void register() {
		route("/new/mahang/featureslist.html", FeatureRoutes::places);
		route("/new/mahang/getcoverbycity.html", req -> {
			String cover = TouristRoutes.cover(req.param("city"));
			return cover.isEmpty() ? fail("暂无该城市的封面") : new JSONObject().put("errno", 0).put("citycover", cover);
		});
		route("/new/mahang/featuredq.html", FeatureRoutes::cityPage);
		route("/new/mahang/myatant.html", FeatureRoutes::tripPage);
		route("/new/mahang/removeatant.html", req -> {
			JSONArray items = trip(req.param("sid")).optJSONArray("items");
			boolean removed = false;
			for (int i = items == null ? -1 : items.length() - 1; i >= 0; i--) {
				if (items.getJSONObject(i).getString("id").equals(req.param("id"))) {
					items.remove(i);
					removed = true;
				}
			}
			return new JSONObject().put("success", String.valueOf(removed));
		});
		route("/shop/mtcart/addtocart/ajax/1", FeatureRoutes::buy);
	}

	/** The featured places of a city in one category, a page at a time. */
	private static Object places(Req req) throws Exception {
		int type = Integer.parseInt(req.param("type"));
		if (type < 1 || type > CODES.length) {
			return fail("没有该类服务");
		}
		JSONArray rows = where(where(table("products"), "city", req.param("city")), "type", CODES[type - 1]);
		JSONArray out = new JSONArray();
		for (int i = 0; i < rows.length(); i++) {
			JSONObject p = rows.getJSONObject(i);
			out.put(new JSONObject(p, new String[] { "id", "servid", "name", "address", "price" }).put("cover", p.getString("image")));
		}
		int p = req.has("p") ? Integer.parseInt(req.param("p")) : 1;
		JSONObject reply = ok(page(out, (p - 1) * PAGE_SIZE, PAGE_SIZE));
		return dropped ? reply.toString().substring(0, reply.toString().length() / 2) : reply;
	}

	/** The city's page: its featured categories (with how many places each has) and its scenic spots. */
	private static Object cityPage(Req req) throws Exception {
		String city = req.param("city");
		JSONArray mine = where(table("products"), "city", city);
		StringBuilder html = head(city);
		for (int i = 0; i < CODES.length; i++) {
			html.append("<p><a href=\"javascript:featuredq.teseFunc('").append(city).append('#').append(CODES[i]).append("')\">")
					.append(NAMES[i]).append(" (").append(where(mine, "type", CODES[i]).length()).append(")</a></p>");
		}
		html.append("<p><a href=\"javascript:featuredq.scenicFunc('").append(city).append("')\">必去景点 (")
				.append(where(table("scenery"), "city", city).length()).append(")</a></p>");
		return html.append("</body></html>").toString();
	}

	/** The page of the city's scenic spots, for a request without a page number (lists ask with "p"). */
	public static String scenicPage(Req req) throws Exception {
		JSONArray spots = where(table("scenery"), "city", req.param("city"));
		StringBuilder html = head(req.param("city"));
		for (int i = 0; i < spots.length(); i++) {
			JSONObject s = spots.getJSONObject(i);
			html.append("<p><img src=\"").append(s.getString("cover")).append("\"/>").append(s.getString("name")).append("</p>");
		}
		return html.append(spots.length() == 0 ? "<p>暂无景点</p>" : "").append("</body></html>").toString();
	}

	/** The custom trip's page: each item with its detail (spots), remove and buy links, and javacallremove(id). */
	private static Object tripPage(Req req) throws Exception {
		String sid = req.param("sid");
		JSONArray items = trip(sid).optJSONArray("items");
		StringBuilder html = head("我的定制").append("<script>function javacallremove(id){var e=document.getElementById(id);")
				.append("if(e){e.parentNode.removeChild(e);}}</script>");
		for (int i = 0; items != null && i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			String id = item.getString("id");
			html.append("<div id=\"").append(id).append("\">");
			if (item.getString("type").equals("1")) {
				JSONObject s = where(table("scenery"), "id", id).getJSONObject(0);
				html.append("<a href=\"javascript:myatant.reserveFunc('").append(s.getString("name")).append('#')
						.append(s.getString("cover")).append('#').append(id).append('#').append(s.getString("sid")).append('#')
						.append(s.getString("videourl")).append("#0')\">").append(s.getString("name")).append("</a>");
			} else {
				JSONObject p = where(table("products"), "id", id).getJSONObject(0);
				html.append(p.getString("name")).append(" ￥").append(p.getString("price"));
			}
			html.append(" <a href=\"javascript:myatant.buyFunc('").append(sid).append('#').append(id).append("')\">购买</a>")
					.append(" <a href=\"javascript:myatant.removeFunc('").append(sid).append('#').append(id)
					.append("')\">移除</a></div>");
		}
		return html.append(items == null || items.length() == 0 ? "<p>暂无定制</p>" : "").append("</body></html>").toString();
	}

	/** Puts one item of the trip (id) or all of them (id "") in the user's cart: a spot by its first ticket. */
	private static Object buy(Req req) throws Exception {
		JSONArray items = trip(req.param("sessid")).optJSONArray("items");
		String error = req.param("uid").isEmpty() ? "请先登录" : items == null ? "定制不存在" : "";
		int bought = 0;
		for (int i = 0; error.isEmpty() && i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			if (req.param("id").isEmpty() || req.param("id").equals(item.getString("id"))) {
				String pid = item.getString("type").equals("1")
						? where(table("scenery"), "id", item.getString("id")).getJSONObject(0).getJSONArray("tickets").getString(0)
						: item.getString("id");
				error = CartRoutes.add(req.param("uid"), pid);
				bought++;
			}
		}
		error = error.isEmpty() && bought == 0 ? "定制中没有可购买的项目" : error;
		return error.isEmpty() ? new JSONObject().put("success", "true")
				: new JSONObject().put("success", "false").put("msg", error);
	}

	/** The trip of a sid (an empty object when there is none). */
	private static JSONObject trip(String sid) throws Exception {
		JSONArray t = where(table("trips"), "sid", sid);
		return t.length() == 0 ? new JSONObject() : t.getJSONObject(0);
	}

	private static StringBuilder head(String title) {
		return new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"/><title>").append(title)
				.append("</title></head><body><h3>").append(title).append("</h3>");
	}
}
