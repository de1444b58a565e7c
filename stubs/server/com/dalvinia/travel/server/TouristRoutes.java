/* Part of the server stand-in (tests only): scenic spots and their tickets, combos (a spot's ticket with a hotel room,
 * a meal or an outing), room types, the sightseeing video and ticket orders. Table "scenery" holds the spots (their
 * tickets by product id), table "combos" the combos (tagid 1 hotel, 2 food, 3 play); tickets, hotels, rooms, meals
 * and outings are rows of "products"; orders go to "orders". */
package com.dalvinia.travel.server;

import static com.dalvinia.travel.server.StubServer.*;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TouristRoutes {

	static final int PAGE_SIZE = 3;
	/** While a test sets it, the spot list is refused (a non-zero errno). */
	public static volatile boolean refused;

	public static void register() {
		route("/feature/featurejq.html", TouristRoutes::spots);
		route("/new/mahang/featurejq.html", TouristRoutes::spots);
		route("/new/mahang/getcombo.html", TouristRoutes::combos);
		route("/new/combo/getcombo.html", TouristRoutes::combos);
		route("/new/mahang/getticket.html", req -> {
			JSONArray spot = where(table("scenery"), "sid", req.param("sid"));
			JSONArray out = new JSONArray();
			for (JSONObject t : spot.length() == 0 ? new ArrayList<JSONObject>() : tickets(spot.getJSONObject(0))) {
				out.put(new JSONObject().put("ticketName", t.getString("name")).put("price", t.getString("price"))
						.put("marketPrice", market(t)).put("t_id", t.getString("id")));
			}
			return ok(out);
		});
		route("/new/mahang/getfangxing.html", req -> ok(rooms(req.param("id"))));
		route("/new/micro/getroom.html", req -> ok(rooms(req.param("productid"))));
		route("/inter/mahang/getvideo", req -> {
			String cid = CartRoutes.seg(req, "cusid");
			JSONArray spot = cid.equals("0") ? new JSONArray() : where(table("scenery"), "cid", cid);
			return spot.length() == 0 ? ok(new JSONArray())
					: ok(new JSONObject().put("vurl", spot.getJSONObject(0).getString("vurl")));
		});
		route("/new/mahang/getpct.html", req -> {
			JSONArray combo = where(table("combos"), "scenery", req.param("id"));
			String ids = "";
			if (combo.length() > 0) {
				JSONObject c = combo.getJSONObject(0);
				JSONArray rooms = rooms(c.getString("info"));
				ids = tickets(spot(c)).get(0).getString("id") + ","
						+ (rooms.length() > 0 ? rooms.getJSONObject(0).getString("hotel_id") : c.getString("info"));
			}
			return ok(new JSONObject().put("ids", ids));
		});
		route("/scenery/indexajax/addorder/ajax/1", TouristRoutes::order);
	}

	/** The spots of a city (all when none is given), of the theme written as "/theme/X" and of any label of "theme", sorted by price (st 1) or popularity (st 2). */
	private static Object spots(Req req) throws Exception {
		if (!req.has("p")) {
			return FeatureRoutes.scenicPage(req);
		}
		if (refused) {
			return fail("系统繁忙");
		}
		String city = req.param("city");
		String theme = "";
		for (String key : req.params.keySet()) {
			theme = key.startsWith("/theme/") ? key.substring(7) : theme;
		}
		List<JSONObject> found = new ArrayList<JSONObject>();
		JSONArray all = table("scenery");
		for (int i = 0; i < all.length(); i++) {
			JSONObject s = all.getJSONObject(i);
			if ((city.isEmpty() || city.equals(s.getString("city"))) && themed(s, theme) && themed(s, req.param("theme"))) {
				found.add(s);
			}
		}
		Map<JSONObject, JSONObject> cheapest = new HashMap<JSONObject, JSONObject>();
		for (JSONObject s : found) {
			cheapest.put(s, cheapest(s));
		}
		if (req.param("st").equals("1")) {
			found.sort(Comparator.comparing(s -> Double.parseDouble(cheapest.get(s).optString("price"))));
		} else if (req.param("st").equals("2")) {
			found.sort((a, b) -> b.optInt("hot") - a.optInt("hot"));
		}
		JSONArray rows = new JSONArray();
		for (JSONObject s : found) {
			rows.put(new JSONObject().put("id", s.getString("id")).put("name", s.getString("name"))
					.put("cover", s.getString("cover")).put("city", s.getString("city"))
					.put("price", cheapest.get(s).getString("price")).put("tag_id", s.getString("sid"))
					.put("cid", s.getString("cid")).put("videourl", s.opt("videourl")));
		}
		int p = req.has("p") ? Integer.parseInt(req.param("p")) : 1;
		// The spots of this list are sold as tickets, not as combos.
		return ok(page(rows, (p - 1) * PAGE_SIZE, PAGE_SIZE)).put("citycover", cover(city)).put("iscombo", "0");
	}

	/** The combos of one kind (tagid) in a city: the spot, its first product with its rooms, its tickets and the total. */
	public static Object combos(Req req) throws Exception {
		String city = req.param("city");
		JSONArray list = new JSONArray();
		JSONArray all = where(table("combos"), "tagid", req.param("tagid"));
		for (int i = 0; i < all.length(); i++) {
			JSONObject c = all.getJSONObject(i);
			JSONObject s = spot(c);
			if (!city.isEmpty() && !city.equals(s.getString("city"))) {
				continue;
			}
			JSONObject info = product(c.getString("info"));
			JSONArray rooms = rooms(info.getString("id"));
			JSONArray tickets = new JSONArray();
			for (JSONObject t : tickets(s)) {
				tickets.put(new JSONObject().put("t_id", t.getString("id")).put("price", t.getString("price"))
						.put("marketPrice", market(t)).put("ticketName", t.getString("name")));
			}
			JSONObject part = rooms.length() > 0 ? rooms.getJSONObject(0) : new JSONObject().put("price", info.getString("price"))
					.put("marketPrice", market(info));
			JSONObject first = tickets.getJSONObject(0);
			list.put(new JSONObject()
					.put("scenery", new JSONObject().put("image", s.getString("cover")).put("_id", s.getString("id"))
							.put("city", s.getString("city")).put("name", s.getString("name"))
							.put("videourl", s.getString("videourl")).put("cid", s.getString("cid"))
							.put("servid", s.getString("servid")).put("s_id", s.getString("sid")).put("iscombo", "1"))
					.put("product", new JSONArray().put(new JSONObject().put("info", new JSONObject()
							.put("_id", info.getString("id")).put("id", info.getString("id"))
							.put("name", info.getString("name")).put("price", info.getString("price"))
							.put("marketPrice", market(info)).put("image_app", info.getString("image"))
							.put("servid", info.getString("servid")).put("room_num", String.valueOf(rooms.length()))
							.put("room", rooms))))
					.put("ticket_num", String.valueOf(tickets.length())).put("distance", c.getString("distance"))
					.put("price", sum(first.getString("price"), part.getString("price")))
					.put("marketPrice", sum(first.getString("marketPrice"), part.getString("marketPrice")))
					.put("ticket", tickets));
		}
		int p = req.has("p") ? Integer.parseInt(req.param("p")) : 1;
		return ok(new JSONObject().put("combolist", page(list, (p - 1) * PAGE_SIZE, PAGE_SIZE)));
	}

	/** Books tickets: the order is kept unpaid for the user of that phone. */
	private static Object order(Req req) throws Exception {
		JSONArray ticket = where(where(table("products"), "type", "ticket"), "id", req.param("policyId"));
		String error = "";
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		Date visit = null;
		try {
			visit = day.parse(req.param("stime"));
		} catch (Exception e) {
		}
		if (ticket.length() == 0) {
			error = "门票不存在";
		} else if (visit == null || !visit.after(day.parse(day.format(new Date())))) {
			error = "游玩日期必须在今天之后";
		} else if (req.param("tname").isEmpty()) {
			error = "请填写取票人姓名";
		} else if (!req.param("phone").matches("1\\d{10}")) {
			error = "手机号码不正确";
		} else if (!req.param("nums").matches("[1-9]\\d*")) {
			error = "数量不正确";
		}
		if (!error.isEmpty()) {
			return new JSONObject().put("success", "false").put("msg", error);
		}
		JSONObject t = ticket.getJSONObject(0);
		JSONArray user = where(table("users"), "phone", req.param("phone"));
		String traId = "T" + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
		table("orders").put(new JSONObject().put("uid", user.length() == 0 ? "" : user.getJSONObject(0).getString("uid"))
				.put("st", "1").put("cover", t.getString("image")).put("pname", req.param("policyName"))
				.put("money", req.param("noCoupon")).put("ctime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
				.put("traId", traId).put("tel", req.param("phone")).put("msgCode", "").put("servid", t.getString("servid"))
				.put("mongoid", t.getString("id")).put("sceneryId", req.param("sceneryId")).put("nums", req.param("nums"))
				.put("stime", req.param("stime")).put("tname", req.param("tname")));
		return new JSONObject().put("success", "true").put("msg", "预订成功，订单号" + traId);
	}

	/** The room types of a hotel (products of type room): hotel_id is the room's product id, the one put in the cart. */
	private static JSONArray rooms(String hotel) throws Exception {
		JSONArray rooms = where(where(table("products"), "type", "room"), "hotel", hotel);
		JSONArray out = new JSONArray();
		for (int i = 0; i < rooms.length(); i++) {
			JSONObject r = rooms.getJSONObject(i);
			out.put(new JSONObject().put("hotel_id", r.getString("id")).put("productId", hotel)
					.put("hotel_name", product(hotel).getString("name")).put("room_type", r.getString("room_type"))
					.put("price", r.getString("price")).put("marketPrice", market(r)));
		}
		return out;
	}

	private static boolean themed(JSONObject spot, String theme) throws Exception {
		if (theme.isEmpty()) {
			return true;
		}
		List<String> has = Arrays.asList(spot.getString("theme").split(","));
		for (String t : theme.split(",")) {
			if (has.contains(t)) {
				return true;
			}
		}
		return false;
	}

	private static List<JSONObject> tickets(JSONObject spot) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		JSONArray ids = spot.getJSONArray("tickets");
		for (int i = 0; i < ids.length(); i++) {
			out.add(product(ids.getString(i)));
		}
		return out;
	}

	/** The ticket that gives a spot its price: its cheapest. */
	private static JSONObject cheapest(JSONObject spot) throws Exception {
		JSONObject min = null;
		for (JSONObject t : tickets(spot)) {
			min = min == null || Double.parseDouble(t.getString("price")) < Double.parseDouble(min.getString("price")) ? t : min;
		}
		return min;
	}

	private static JSONObject spot(JSONObject combo) throws Exception {
		return where(table("scenery"), "id", combo.getString("scenery")).getJSONObject(0);
	}

	private static JSONObject product(String id) throws Exception {
		return where(table("products"), "id", id).getJSONObject(0);
	}

	private static String market(JSONObject product) {
		return product.optString("marketPrice", product.optString("price"));
	}

	private static String sum(String a, String b) {
		return String.valueOf(Double.parseDouble(a) + Double.parseDouble(b));
	}

	/** The cover of a city: the picture named by its pinyin ("" for a city not in table "cities"). */
	static String cover(String city) throws Exception {
		JSONArray c = where(table("cities"), "title", city);
		return c.length() == 0 ? "" : "http://www.tour-site.example/img/city_" + c.getJSONObject(0).getString("py") + ".jpg";
	}
}
