/* Part of the server stand-in (tests only): the routes for product search, the product page and adding to the custom trip
 * (the app names no trip when it adds: the open trip is the last of table "trips"). */
package com.dalvinia.travel.server;

import static com.dalvinia.travel.server.StubServer.*;

import org.json.JSONArray;
import org.json.JSONObject;


public class SearchRoutes {

	static final int PAGE_SIZE = 5;

	public static void register() {
		route("/new/mahang/search.html", req -> {
			String name = req.param("name");
			JSONArray products = table("products"), found = new JSONArray();
			for (int i = 0; i < products.length(); i++) {
				JSONObject p = products.getJSONObject(i);
				if (p.getString("name").toLowerCase().contains(name.toLowerCase())) {
					found.put(new JSONObject().put("id", p.getString("id")).put("name", p.getString("name"))
							.put("servid", p.getString("servid")).put("cover", p.getString("image"))
							.put("address", p.getString("address")).put("price", p.getString("price")));
				}
			}
			int p = req.has("p") ? Integer.parseInt(req.param("p")) : 1;
			return ok(page(found, (p - 1) * PAGE_SIZE, PAGE_SIZE)).put("total", String.valueOf(found.length()))
					.put("shkey", name);
		});
		route("/new/mahang/infots.html", req -> {
			JSONArray match = where(table("products"), "id", req.param("id"));
			String body = "<p>商品不存在</p>";
			if (match.length() > 0) {
				JSONObject p = match.getJSONObject(0);
				body = "<img src=\"" + p.getString("image") + "\"/><h3>" + p.getString("name") + "</h3><p>"
						+ p.getString("city") + " " + p.getString("address") + "</p><p>¥" + p.getString("price")
						+ "</p><button onclick=\"infots.dealFunc('" + p.getString("id") + "')\">加入购物车</button>";
			}
			return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"/></head><body>" + body + "</body></html>");
		});
		route("/new/mahang/addtoatant.html", req -> {
			JSONArray trips = table("trips");
			if (trips.length() == 0) {
				trips.put(new JSONObject().put("sid", "s" + System.currentTimeMillis()).put("items", new JSONArray()));
			}
			JSONObject trip = trips.getJSONObject(trips.length() - 1);
			trip.getJSONArray("items").put(new JSONObject().put("id", req.param("id"))
					.put("servid", req.param("servid")).put("type", req.param("type")));
			return ok(new JSONObject().put("sid", trip.getString("sid")));
		});
	}
}
