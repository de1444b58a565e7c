/* Part of the server stand-in (tests only): the routes for log in, register, SMS codes, passwords, phones, user info. */
package com.dalvinia.travel.server;

import static com.dalvinia.travel.server.StubServer.*;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class AccountRoutes {

	/** The last text message sent to each phone: an SMS code, or the new password after a verified code. */
	private static final Map<String, String> SMS = new ConcurrentHashMap<String, String>();
	private static final Random RANDOM = new Random();

	/** What the server last texted to a phone (null when nothing). */
	public static String lastSms(String phone) {
		return SMS.get(phone);
	}

	public static void register() {
		route("/inter/lsly/login", req -> {
			JSONObject u = user("uname", req.param("uname"));
			if (u == null) {
				u = user("phone", req.param("uname"));
			}
			if (u == null || !u.optString("passwd").equals(req.param("passwd"))) {
				return fail("用户名或密码错误");
			}
			return ok(new JSONObject().put("uid", u.getString("uid")).put("nickname", u.getString("nickname")));
		});
		route("/inter/user/lgbyqq", req -> partner("qq_openid", req.param("openid"), req.param("nickname"), req.param("gender")));
		route("/inter/user/lgbysina", req -> partner("sina_id", req.param("id"), req.param("screen_name"), req.param("gender")));
		route("/inter/lsly/getcode", req -> {
			String tel = req.param("tel");
			if (!tel.matches("1\\d{10}")) {
				return new JSONObject().put("errno", 1);
			}
			if (user("phone", tel) != null) {
				return new JSONObject().put("errno", 2);
			}
			SMS.put(tel, code());
			return new JSONObject().put("errno", 0);
		});
		route("/inter/lsly/reg", req -> {
			String phone = req.param("phone");
			int errno = req.param("code").isEmpty() ? 2 : req.param("passwd").isEmpty() ? 3
					: !req.param("code").equals(SMS.get(phone)) ? 4 : user("phone", phone) != null ? 1 : 0;
			if (errno == 0) {
				SMS.remove(phone);
				table("users").put(new JSONObject().put("uid", nextUid()).put("uname", phone).put("phone", phone)
						.put("passwd", req.param("passwd")).put("nickname", phone));
			}
			return new JSONObject().put("errno", errno);
		});
		route("/inter/user/getpvcode", req -> {
			if (user("phone", req.param("tel")) == null) {
				return fail("该手机号未注册");
			}
			SMS.put(req.param("tel"), code());
			return ok(null);
		});
		route("/inter/user/verifycode", req -> {
			String tel = req.param("tel");
			JSONObject u = user("phone", tel);
			if (u == null || !req.param("code").equals(SMS.get(tel))) {
				return fail("验证码错误");
			}
			String passwd = code();
			u.put("passwd", passwd);
			SMS.put(tel, passwd);
			return ok(null);
		});
		route("/inter/lsly/getphonecode", req -> {
			JSONObject owner = user("phone", req.param("tel"));
			if (owner != null && !owner.getString("uid").equals(req.param("uid"))) {
				return fail("该手机号已被绑定");
			}
			SMS.put(req.param("tel"), code());
			return ok(null);
		});
		route("/inter/lsly/verftel", req -> {
			String phone = req.param("phone");
			if (!req.param("code").equals(SMS.get(phone))) {
				return fail("验证码错误");
			}
			SMS.remove(phone);
			JSONObject u = user("uid", req.param("uid"));
			if (u != null) {
				u.put("phone", phone);
			}
			return ok(null);
		});
	}

	/** Logs in through QQ or Sina Weibo: the user holding that partner id, created on its first log in. */
	private static JSONObject partner(String field, String id, String nickname, String gender) throws Exception {
		if (id.isEmpty()) {
			return ok(new JSONObject().put("success", false));
		}
		JSONObject u = user(field, id);
		if (u == null) {
			u = new JSONObject().put("uid", nextUid()).put(field, id).put("nickname", nickname).put("gender", gender);
			table("users").put(u);
		}
		return ok(new JSONObject().put("success", true).put("uid", u.getString("uid")).put("nickname", u.getString("nickname")));
	}

	private static JSONObject user(String field, String value) throws Exception {
		JSONArray found = value.isEmpty() ? new JSONArray() : where(table("users"), field, value);
		return found.length() == 0 ? null : found.getJSONObject(0);
	}

	private static String nextUid() throws Exception {
		int max = 1000;
		JSONArray users = table("users");
		for (int i = 0; i < users.length(); i++) {
			max = Math.max(max, Integer.parseInt(users.getJSONObject(i).getString("uid")));
		}
		return String.valueOf(max + 1);
	}

	private static String code() {
		return String.format("%06d", RANDOM.nextInt(1000000));
	}
}
