/* Part of the server stand-in (tests only): orders (table "orders", by user and state) and insured persons (table "insured"). */
package com.dalvinia.travel.server;

import static com.dalvinia.travel.server.StubServer.*;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderRoutes {

	public static void register() {
		route("/inter/mahang/getorders", req -> {
			JSONArray mine = where(where(table("orders"), "uid", CartRoutes.seg(req, "uid")), "st", CartRoutes.seg(req, "st"));
			int p = Integer.parseInt(CartRoutes.seg(req, "p"));
			return ok(page(mine, (p - 1) * 10, 10));
		});
		route("/inter/lsly/getsafe", req -> ok(where(table("insured"), "uid", CartRoutes.seg(req, "uid"))));
		route("/inter/lsly/addsafe", req -> {
			int max = 0;
			for (int i = 0; i < table("insured").length(); i++) {
				max = Math.max(max, table("insured").getJSONObject(i).getInt("safetyid"));
			}
			JSONObject person = new JSONObject().put("safetyid", max + 1).put("uid", Integer.parseInt(req.param("uid")));
			table("insured").put(person);
			return saveInsured(person, req);
		});
		route("/inter/lsly/editsafe", req -> {
			JSONObject person = insured(req);
			return person == null ? fail("被保人不存在") : saveInsured(person, req);
		});
		route("/inter/lsly/delsafe", req -> {
			JSONObject person = insured(req);
			if (person == null) {
				return fail("被保人不存在");
			}
			JSONArray all = table("insured");
			for (int i = all.length() - 1; i >= 0; i--) {
				if (all.get(i) == person) {
					all.remove(i);
				}
			}
			return ok(null);
		});
	}

	/** The insured person of the request's uid and safetyid, or null. */
	private static JSONObject insured(StubServer.Req req) throws Exception {
		JSONArray found = where(where(table("insured"), "uid", req.param("uid")), "safetyid", req.param("safetyid"));
		return found.length() == 0 ? null : found.getJSONObject(0);
	}

	private static JSONObject saveInsured(JSONObject person, StubServer.Req req) throws Exception {
		person.put("name", req.param("name")).put("sex", Integer.parseInt(req.param("sex")))
				.put("code", req.param("code")).put("tel", req.param("tel"));
		return ok(null);
	}
}
