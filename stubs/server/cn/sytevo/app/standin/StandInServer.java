/*
 * start() binds an HttpServer to the base address's port once per JVM and runs it on daemon
 * threads; tests reach its state only over HTTP, through call() and the helpers built on it.
 * handle() is synchronized because it keeps the exchange and the parsed query and form parameters
 * in fields that route() and the other methods read. route() demands a known hwToken on /user/,
 * /order/ and /v2/coupon/ paths, except login, register and getorderno. It answers accounts,
 * passengers, coupons, orders and test paths itself and hands the rest to Catalogue.answer. Byte
 * arrays go out as PNG, strings as HTML and JSON as JSON; a null reply becomes 404, or 503 while
 * offline.
 */
package cn.sytevo.app.standin;

import static cn.sytevo.app.standin.Catalogue.GSON;
import static cn.sytevo.app.standin.Catalogue.fail;
import static cn.sytevo.app.standin.Catalogue.i;
import static cn.sytevo.app.standin.Catalogue.money;
import static cn.sytevo.app.standin.Catalogue.num;
import static cn.sytevo.app.standin.Catalogue.o;
import static cn.sytevo.app.standin.Catalogue.ok;
import static cn.sytevo.app.standin.Catalogue.s;
import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the app's backend, the server at ApiConfig.SERVERBASE, which cannot be had. It is
 * a small HTTP server on 127.0.0.1 at the port and path of the JVM property sytevo.server, started
 * in-process by the tests and by AppStart. It answers every path the app calls, in the form the
 * app's code reads ({"code":100,"data":...}; other codes with data.msg; 102/103 for a missing or
 * unknown token; "//" is "/"), and does the work on what it is sent: accounts with MD5 passwords
 * and a token per login, SMS and picture codes (logged, and readable by tests), passengers,
 * coupons and orders per user, and searches over the catalogue in catalogue.json (Catalogue).
 * Nothing is ever paid here: an order stays unpaid until a test calls /test/markpaid.
 */
public class StandInServer implements HttpHandler {

	private static final String[] KINDS = { "", "adult", "child", "baby", "older", "visitor" };
	private static final String[] KIND_NAMES = { "", "成人", "儿童", "婴儿", "老人", "不区分年龄" };
	private static final Map<String, String> STATUS = Map.of("0", "待支付", "1", "已支付", "2", "已取消", "3", "已完成",
			"5", "支付中", "6", "退款中");
	private static boolean started;

	private final Catalogue cat;
	private final Random random = new Random();
	private final List<JsonObject> users = new ArrayList<>();
	private final Map<String, JsonObject> tokens = new HashMap<>();
	private final Map<String, String> smsCodes = new HashMap<>(), pictureCodes = new LinkedHashMap<>();
	/** The request target (path and query, as a server's access log has it) last sent to each path. */
	private final Map<String, String> targets = new HashMap<>();
	private final Map<String, JsonObject> orders = new LinkedHashMap<>();
	private int seq, tradeSeq;
	/** While set (by /test/offline?on=1) every app path answers 503, as a server that is down. */
	private boolean offline;
	private Map<String, List<String>> params;
	private HttpExchange exchange;

	private StandInServer(String base) throws IOException {
		cat = new Catalogue(base);
	}

	private static String base() {
		String base = System.getProperty("sytevo.server", "http://127.0.0.1:38097/app/");
		return base.endsWith("/") ? base : base + "/";
	}

	/**
	 * Starts the server once per JVM. A bound port means it already runs (perhaps started by a copy
	 * of this class in another class loader), and is left as it is.
	 */
	public static synchronized void start() {
		if (started)
			return;
		try {
			HttpServer server;
			try {
				server = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(base()).getPort()), 0);
			} catch (BindException e) {
				started = true;
				return;
			}
			server.createContext("/", new StandInServer(base()));
			server.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stand-in server");
				t.setDaemon(true);
				return t;
			}));
			// The dispatcher thread takes its daemon flag from the thread that starts it.
			Thread starter = new Thread(server::start);
			starter.setDaemon(true);
			starter.start();
			starter.join();
			started = true;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** GETs a path (with its query) from the running server and returns the body. */
	public static String call(String path) {
		start();
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(base() + path).openConnection();
			try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
				return new String(in.readAllBytes(), UTF_8);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The latest SMS code sent to a phone, "" if none. */
	public static String smsCode(String phone) {
		return call("test/smscode?phone=" + phone);
	}

	/** The latest picture code that was handed out, "" if none. */
	public static String pictureCode() {
		return call("test/captcha");
	}

	/** The request target (path and query) of the latest request to a path such as "/user/login", "" if none. */
	public static String target(String path) {
		return call("test/target?path=" + path);
	}

	/** Takes the server down (every app path answers 503) or brings it back. */
	public static void offline(boolean on) {
		call("test/offline?on=" + (on ? 1 : 0));
	}

	/** Marks an unpaid order paid, as a payment would. */
	public static void markPaid(String orderNo) {
		String reply = call("test/markpaid?orderNo=" + orderNo);
		if (!reply.equals("ok"))
			throw new IllegalStateException(reply);
	}

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		exchange = ex;
		params = new HashMap<>();
		String type = "application/json; charset=utf-8";
		int code = 200;
		byte[] out;
		try {
			// The raw target; the app's "base/" + "/path" doubles a slash, read as one.
			String target = ex.getRequestURI().toString(), path = target.replaceFirst("\\?.*", "");
			parse(target.substring(path.length()).replaceFirst("^\\?", ""));
			parse(new String(ex.getRequestBody().readAllBytes(), UTF_8));
			path = path.replaceFirst("^[a-z]+://[^/]*", "").replaceAll("/+", "/");
			path = path.substring(URI.create(base()).getPath().length() - 1);
			if (!path.startsWith("/test/"))
				targets.put(path, target);
			Object reply = offline && !path.startsWith("/test/") ? null : route(path);
			if (reply == null) {
				code = offline ? 503 : 404;
				reply = fail(101, offline ? "服务暂停" : "没有这个接口: " + path);
			}
			if (reply instanceof byte[]) {
				out = (byte[]) reply;
				type = "image/png";
			} else if (reply instanceof String) {
				out = ((String) reply).getBytes(UTF_8);
				type = "text/html; charset=utf-8";
			} else {
				out = GSON.toJson((JsonElement) reply).getBytes(UTF_8);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			code = 500;
			out = GSON.toJson(fail(101, "服务器错误: " + e)).getBytes(UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	private void parse(String query) {
		if (query == null || query.isEmpty())
			return;
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (!pair.isEmpty())
				params.computeIfAbsent(decode(eq < 0 ? pair : pair.substring(0, eq)), k -> new ArrayList<>())
						.add(eq < 0 ? "" : decode(pair.substring(eq + 1)));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	private String p(String key) {
		List<String> values = params.get(key);
		return values == null || values.isEmpty() ? "" : values.get(0);
	}

	private List<String> all(String key) {
		return params.getOrDefault(key, List.of());
	}

	private Object route(String path) {
		boolean open = path.equals("/user/login") || path.equals("/user/register") || path.equals("/order/getorderno");
		JsonObject u = null;
		if (!open && (path.startsWith("/user/") || path.startsWith("/order/") || path.startsWith("/v2/coupon/"))) {
			u = tokens.get(p("hwToken"));
			if (u == null)
				return p("hwToken").isEmpty() || p("hwToken").equals("null") ? fail(102, "请先登录")
						: fail(103, "登录信息已过期，请重新登录");
		}
		switch (path) {
		case "/user/login": {
			u = find("2".equals(p("accountType")) ? "phone" : "email", p("account"));
			return u == null || !s(u, "pass").equalsIgnoreCase(p("pass")) ? fail(101, "账号或密码错误")
					: ok(user(u, newToken(u)));
		}
		case "/user/register":
			return register();
		case "/phone/verificode": {
			String phone = p("phoneNum");
			boolean reset = "3".equals(p("type"));
			if (!phone.matches("1\\d{10}"))
				return fail(101, "手机号码格式不正确");
			if (reset != (find("phone", phone) != null))
				return fail(101, reset ? "该手机号未注册" : "该手机号已注册");
			smsCodes.put(phone, digits(6));
			System.out.println("[stand-in server] SMS code for " + phone + ": " + smsCodes.get(phone));
			return ok(o("msg", "验证码已发送"));
		}
		case "/phone/validacode":
			return p("phoneCode").equals(smsCodes.get(p("phoneNum"))) ? ok(o("msg", "验证成功")) : fail(101, "验证码错误");
		case "/mob/generateImage": {
			String session = Long.toHexString(random.nextLong());
			pictureCodes.put(session, digits(4));
			System.out.println("[stand-in server] picture code for session " + session + ": " + pictureCodes.get(session));
			exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session);
			return Catalogue.captcha(pictureCodes.get(session));
		}
		case "/mob/validateImage":
			return validateImage();
		case "/user/changepwd":
			if (!s(u, "pass").equalsIgnoreCase(p("oldPwd")))
				return fail(101, "原密码错误");
			// fall through: set the new one
		case "/user/changepwdt":
			if (p("newPwd").isEmpty())
				return fail(101, "新密码不能为空");
			u.addProperty("pass", p("newPwd"));
			return ok(o("msg", "修改成功"));
		case "/user/updateinfo":
			return updateInfo(u);
		case "/user/querycontact":
			return ok(o("passengersList", u.getAsJsonArray("contacts")));
		case "/user/addcontact":
		case "/user/updatecontact":
		case "/user/delcontact":
			return contact(u, path);
		case "/v2/coupon/list": {
			List<JsonObject> list = Catalogue.list(u, "coupons").stream().map(c -> coupon(c, 0))
					.collect(Collectors.toList());
			int size = Catalogue.pageSize(p("pageSize"));
			return ok(o("couponList", Catalogue.slice(list, p("pageNo"), size), "total_page",
					Math.max(1, (list.size() + size - 1) / size)));
		}
		case "/v2/coupon/add": {
			JsonObject def = couponDef(p("code"));
			if (def == null)
				return fail(101, "优惠码不存在");
			if (owned(u, p("code")) != null)
				return fail(101, "你已经添加过该优惠券");
			u.getAsJsonArray("coupons").add(o("code", s(def, "code"), "occupy", 0));
			return ok(o("msg", "添加成功"));
		}
		case "/v2/coupon/checkCoupon": {
			JsonObject owned = owned(u, p("code"));
			String error = couponError(owned, p("skuId"));
			if (error != null)
				return fail(101, error);
			try {
				return ok(coupon(owned, Double.parseDouble(p("totalAmt"))));
			} catch (NumberFormatException e) {
				return fail(101, "订单金额不正确");
			}
		}
		case "/order/getorderno":
			return ok(o("sys_trade_no", tradeNo()));
		case "/order/create":
			return createOrder(u);
		case "/order/userorderlist":
		case "/order/orderList": {
			// userorderlist filters by pay status (cancelled orders left out), orderList by status (4: all).
			boolean byPay = path.equals("/order/userorderlist");
			JsonObject me = u;
			List<JsonObject> list = orders.values().stream().filter(o -> i(o, "user") == i(me, "id"))
					.filter(o -> byPay ? i(o, "pay_status") == num(p("orderPayStatus")) && !"2".equals(s(o, "orderStatus"))
							: "4".equals(p("orderStatus")) || s(o, "orderStatus").equals(p("orderStatus")))
					.collect(Collectors.toList());
			Collections.reverse(list);
			int size = Catalogue.pageSize(p("pageSize"));
			return ok(o("orderList", Catalogue.slice(list, p("pageNo"), size), "totalPage",
					Math.max(1, (list.size() + size - 1) / size)));
		}
		}
		if (path.startsWith("/order/")) {
			JsonObject order = orders.get(p("orderNo"));
			if (order == null || i(order, "user") != i(u, "id"))
				return fail(101, "订单不存在");
			return order(u, order, path);
		}
		switch (path) {
		case "/tour/tourNotify":
			return tourNotify();
		case "/test/smscode":
			return smsCodes.getOrDefault(p("phone"), "");
		case "/test/captcha":
			return p("session").isEmpty() ? pictureCodes.values().stream().reduce("", (a, b) -> b)
					: pictureCodes.getOrDefault(p("session"), "");
		case "/test/target":
			return targets.getOrDefault(p("path"), "");
		case "/test/offline":
			offline = "1".equals(p("on"));
			return "ok";
		case "/test/markpaid": {
			JsonObject order = orders.get(p("orderNo"));
			if (order == null || !"05".contains(s(order, "orderStatus")))
				return "no unpaid order " + p("orderNo");
			status(order, "1");
			return "ok";
		}
		}
		if (path.startsWith("/img/"))
			return Catalogue.PLACEHOLDER;
		if (path.startsWith("/page/")) {
			String title = s(cat.data.getAsJsonObject("pages"), path.substring("/page/".length()));
			return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
					+ "</h1></body></html>";
		}
		return cat.answer(path, this::p);
	}

	// ---- accounts ----

	private JsonObject register() {
		String account = p("account");
		boolean phone = "2".equals(p("accountType"));
		if (p("pass").isEmpty())
			return fail(101, "密码不能为空");
		if (phone) {
			if (!account.matches("1\\d{10}"))
				return fail(101, "手机号码格式不正确");
			if (!p("verificode").equals(smsCodes.get(account)))
				return fail(101, "验证码错误");
			smsCodes.remove(account);
		} else if (!account.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
			return fail(101, "邮箱格式不正确");
		if (find(phone ? "phone" : "email", account) != null)
			return fail(101, phone ? "该手机号已注册" : "该邮箱已注册");
		users.add(o("id", users.size() + 1, "email", phone ? "" : account, "phone", phone ? account : "", "pass",
				p("pass"), "nick_name", "", "user_name", "", "birthday", "", "sex", 0, "contacts", new JsonArray(),
				"coupons", new JsonArray()));
		return ok(o("msg", "注册成功"));
	}

	/** An email account checks the picture code of its session; a phone checks its SMS code and gets a token. */
	private JsonObject validateImage() {
		String account = p("account"), value = p("captcha_value");
		if (account.contains("@")) {
			String session = "";
			for (String cookie : exchange.getRequestHeaders().getOrDefault("Cookie", List.of()))
				for (String part : cookie.split(";"))
					if (part.trim().startsWith("JSESSIONID="))
						session = part.trim().substring("JSESSIONID=".length());
			if (!value.equalsIgnoreCase(pictureCodes.getOrDefault(session, "")))
				return fail(101, "验证码错误");
			if (find("email", account) == null)
				return fail(101, "该邮箱未注册");
			pictureCodes.remove(session);
			System.out.println("[stand-in server] password reset link mailed to " + account);
			return ok(o("msg", "重置链接已发送到你的邮箱"));
		}
		if (!value.equals(smsCodes.get(account)))
			return fail(101, "验证码错误");
		JsonObject u = find("phone", account);
		if (u == null)
			return fail(101, "该手机号未注册");
		smsCodes.remove(account);
		return ok(user(u, newToken(u)));
	}

	/** Sets the fields sent; a phone, when sent, must be free and well-formed. */
	private JsonObject updateInfo(JsonObject u) {
		String phone = p("phone");
		if (!phone.isEmpty()) {
			if (!phone.matches("1\\d{10}"))
				return fail(101, "手机号码格式不正确");
			JsonObject other = find("phone", phone);
			if (other != null && other != u)
				return fail(101, "该手机号已被使用");
			u.addProperty("phone", phone);
		}
		for (String key : new String[] { "nick_name", "user_name", "birthday" })
			if (params.containsKey(key))
				u.addProperty(key, p(key));
		if (params.containsKey("sex"))
			u.addProperty("sex", num(p("sex")));
		JsonObject reply = user(u, p("hwToken"));
		reply.addProperty("msg", "修改成功");
		return ok(reply);
	}

	private JsonObject user(JsonObject u, String token) {
		return o("id", i(u, "id"), "hwToken", token, "user_name", s(u, "user_name"), "nick_name", s(u, "nick_name"),
				"phone", s(u, "phone"), "email", s(u, "email"), "birthday", s(u, "birthday"), "sex", i(u, "sex"));
	}

	private JsonObject find(String key, String value) {
		for (JsonObject u : users)
			if (!value.isEmpty() && s(u, key).equalsIgnoreCase(value))
				return u;
		return null;
	}

	private String newToken(JsonObject u) {
		String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
		tokens.put(token, u);
		return token;
	}

	private String digits(int n) {
		StringBuilder b = new StringBuilder();
		while (b.length() < n)
			b.append(random.nextInt(10));
		return b.toString();
	}

	// ---- passengers ----

	private JsonObject contact(JsonObject u, String path) {
		JsonArray contacts = u.getAsJsonArray("contacts");
		JsonObject c = null;
		for (JsonElement e : contacts)
			if (s(e.getAsJsonObject(), "id").equals(p("touristId")))
				c = e.getAsJsonObject();
		if (path.equals("/user/delcontact")) {
			if (c == null)
				return fail(101, "该旅客不存在");
			contacts.remove(c);
			return ok(o("msg", "删除成功"));
		}
		String[] name = p("contactName").split("/");
		if (name.length != 2 || name[0].isBlank() || name[1].isBlank())
			return fail(101, "姓名格式不正确");
		try {
			LocalDate.parse(p("birthday"));
		} catch (DateTimeParseException e) {
			return fail(101, "生日格式不正确");
		}
		if (path.equals("/user/addcontact"))
			contacts.add(c = o("id", ++seq));
		else if (c == null)
			return fail(101, "该旅客不存在");
		c.addProperty("contact_name", p("contactName"));
		c.addProperty("firstName", name[0]);
		c.addProperty("lastName", name[1]);
		c.addProperty("birthday", p("birthday"));
		return ok(o("msg", path.equals("/user/addcontact") ? "添加成功" : "修改成功"));
	}

	// ---- coupons ----

	private JsonObject couponDef(String code) {
		for (JsonObject def : Catalogue.list(cat.data, "coupons"))
			if (s(def, "code").equalsIgnoreCase(code))
				return def;
		return null;
	}

	private JsonObject owned(JsonObject u, String code) {
		for (JsonObject c : Catalogue.list(u, "coupons"))
			if (s(c, "code").equalsIgnoreCase(code))
				return c;
		return null;
	}

	private String couponError(JsonObject owned, String skuId) {
		if (owned == null)
			return "你还没有添加该优惠券";
		JsonObject coupon = coupon(owned, 0), def = couponDef(s(owned, "code"));
		if (i(coupon, "is_expired") == 1)
			return "该优惠券已过期";
		if (i(def, "times") >= 0 && i(owned, "occupy") >= i(def, "times"))
			return "该优惠券已用完";
		if (!s(def, "skus").isEmpty() && !Arrays.asList(s(def, "skus").split(",")).contains(skuId))
			return "该优惠券不适用于此产品";
		return null;
	}

	/** A coupon as the app reads it; coupon_amt is what it takes off the amount given. */
	private JsonObject coupon(JsonObject owned, double amount) {
		JsonObject def = couponDef(s(owned, "code"));
		double rate = def.get("rate").getAsDouble();
		LocalDate expires = LocalDate.now().plusDays(i(def, "days"));
		return o("coupon_id", i(def, "id"), "name", s(def, "name"), "coupon_code", s(def, "code"), "activity_type",
				i(def, "type"), "coupon_rate", rate, "deal_coupon_rate", s(def, "rate"), "coupon_amt",
				i(def, "type") == 1 ? rate : Math.round(amount * rate * 100) / 100.0, "allow_times", i(def, "times"),
				"occupy_times", i(owned, "occupy"), "is_expired", expires.isBefore(LocalDate.now()) ? 1 : 0,
				"expired_time", expires.toString(), "allow_sku_id", s(def, "skus"), "deny_sku_id", "", "allow_amt", 0);
	}

	// ---- orders ----

	private String tradeNo() {
		return "SY" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + String.format("%05d", ++tradeSeq);
	}

	/** Sets an order's status; a paid one gets the code it is checked with where the tour is used. */
	private void status(JsonObject order, String status) {
		order.addProperty("orderStatus", status);
		order.addProperty("orderStatusDesc", STATUS.get(status));
		order.addProperty("pay_status", "136".contains(status) ? 1 : 0);
		order.addProperty("isCanCancel", "0135".contains(status) ? 1 : 0);
		if (status.equals("1") && s(order, "verifyCode").isEmpty()) {
			order.addProperty("verifyCode", digits(8));
			order.addProperty("verifyUrl", cat.page("verify") + "?orderNo=" + s(order, "sys_trade_no"));
		}
	}

	/** Creates an order from the booking form; its total comes from the SKU's prices and the head counts sent. */
	private JsonObject createOrder(JsonObject u) {
		JsonObject sku = cat.skus.get(num(p("sku_id")));
		JsonObject tour = cat.tours.get(num(p("tour_id")));
		if (sku == null || tour == null || i(sku, "tour") != i(tour, "id"))
			return fail(101, "产品不存在");
		if (Catalogue.status(tour) == 2)
			return fail(101, "该产品已售罄");
		LocalDate day;
		try {
			day = LocalDate.parse(p("start_time"));
		} catch (DateTimeParseException e) {
			day = null;
		}
		if (day == null || !cat.dates(tour, sku).contains(day))
			return fail(101, "出行日期不可预订");
		String[] types = p("order_person_type").split("/"), nums = p("total_num").split("/");
		JsonObject kinds = sku.getAsJsonObject("kinds");
		double total = 0;
		int persons = 0;
		List<String> perAmt = new ArrayList<>(), names = new ArrayList<>();
		for (int k = 0; k < types.length; k++) {
			int type = num(types[k]), n = k < nums.length ? num(nums[k]) : 0;
			if (type < 1 || type > 5 || !kinds.has(KINDS[type]) || n < 1)
				return fail(101, "人数或价格类型不正确");
			double price = kinds.getAsJsonArray(KINDS[type]).get(0).getAsDouble();
			total += price * n;
			persons += n;
			perAmt.add(kinds.getAsJsonArray(KINDS[type]).get(0).getAsString());
			names.add(KIND_NAMES[type]);
		}
		JsonArray tourists = new JsonArray();
		if (i(tour, "need_traveller") == 0) {
			List<String> travellers = all("contact_name"), kindsOf = all("contact_person_type"),
					births = all("contact_birthdate"), cards = all("card_type"), cardNos = all("card_no");
			if (travellers.size() != persons || kindsOf.size() != persons || births.size() != persons)
				return fail(101, "旅客信息不完整");
			for (int k = 0; k < persons; k++) {
				String[] name = travellers.get(k).split("/", 2);
				int type = Math.min(Math.max(num(kindsOf.get(k)), 0), 5);
				tourists.add(o("id", ++seq, "user_id", i(u, "id"), "contact_name", travellers.get(k), "firstName",
						name[0], "lastName", name.length > 1 ? name[1] : "", "birthday", births.get(k), "person_type",
						type, "name_person_type", KIND_NAMES[type], "card_type", k < cards.size() ? num(cards.get(k)) : 0,
						"card_no", k < cardNos.size() ? cardNos.get(k) : "", "status", 1));
			}
		}
		JsonObject coupon = null;
		double couponAmt = 0;
		if (!p("couponCode").isEmpty()) {
			JsonObject owned = owned(u, p("couponCode"));
			String error = couponError(owned, p("sku_id"));
			if (error != null)
				return fail(101, error);
			coupon = coupon(owned, total);
			couponAmt = coupon.get("coupon_amt").getAsDouble();
			owned.addProperty("occupy", i(owned, "occupy") + 1);
		}
		double pay = Math.max(0, total - couponAmt);
		int pickup = i(tour, "pickup");
		String no = tradeNo();
		JsonObject order = o("id", ++seq, "sys_trade_no", no, "user", i(u, "id"), "tour_id", i(tour, "id"), "sku_id",
				i(sku, "id"), "tour_name", s(tour, "name") + "(" + s(sku, "description") + ")", "skuDesc",
				s(sku, "description"), "image_url", cat.images(tour), "tour", o("tour_id", i(tour, "id"), "name",
						s(tour, "name")), "start_time", day.toString(), "create_time",
				LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")), "total_amt", money(total),
				"pay_amt", money(pay), "per_amt", String.join("/", perAmt), "per_num", p("total_num"), "total_num",
				"" + persons, "name_person_type", String.join("/", names), "contact_name", p("owner_name"),
				"contact_phone", p("owner_phone"), "contact_email", p("owner_email"), "tourists", tourists,
				"coupon_amt", coupon == null ? "" : money(total - pay), "pickup", pickup, "pickupInfo", p("pickupInfo"),
				// a pickup tour booked without its pickup details asks for them once paid
				"checkPickup", pickup != 0 && p("pickupInfo").isEmpty() ? pickup : 0, "need_invoice", p("need_invoice"),
				"invoice_payto", p("invoice_payto"), "mailing_address", p("mailing_address"), "mailing_receiver",
				p("mailing_receiver"), "mailing_phone", p("mailing_phone"), "mailing_no", p("mailing_no"),
				"verifyCode", "", "verifyUrl", "");
		if (coupon != null)
			order.add("coupon", coupon);
		// a coupon that covers the whole amount leaves nothing to pay: the order is paid
		status(order, pay > 0 ? "0" : "1");
		orders.put(no, order);
		return ok(o("orderNo", no, "payAmt", money(pay), "msg", "下单成功"));
	}

	private JsonObject order(JsonObject u, JsonObject order, String path) {
		String status = s(order, "orderStatus");
		switch (path) {
		case "/order/detail":
			return ok(order);
		case "/order/createPayRequest":
		case "/order/pay/gopay": {
			if (!"05".contains(status))
				return fail(101, "该订单不能支付");
			boolean alipay = path.equals("/order/createPayRequest");
			if (alipay && !money(num0(p("payAmt"))).equals(s(order, "pay_amt")))
				return fail(101, "支付金额不正确");
			status(order, "5");
			return ok(o(alipay ? "payMentSerialNo" : "umpay_trade_no", (alipay ? "P" : "U") + s(order, "sys_trade_no")));
		}
		case "/order/cancelPaying":
			if (!status.equals("5"))
				return fail(101, "该订单不在支付中");
			status(order, "0");
			return ok(o("msg", "已取消支付"));
		case "/order/cancel":
			// unpaid: cancelled, its coupon given back; paid: a refund is asked for
			if ("05".contains(status)) {
				status(order, "2");
				JsonObject owned = order.has("coupon") ? owned(u, s(order.getAsJsonObject("coupon"), "coupon_code")) : null;
				if (owned != null)
					owned.addProperty("occupy", Math.max(0, i(owned, "occupy") - 1));
				return ok(o("msg", "订单已取消"));
			}
			if ("13".contains(status)) {
				status(order, "6");
				return ok(o("msg", "退款申请已提交"));
			}
			return fail(101, "该订单不能取消");
		case "/order/pickupInfo": {
			int pickup = i(order, "checkPickup");
			if (pickup == 0 || num(p("pickup")) != pickup)
				return fail(101, "该订单不需要补填信息");
			if (p("pickupInfo").isBlank() || Arrays.asList(p("pickupInfo").split(";;", -1)).contains(""))
				return fail(101, "信息不完整");
			order.addProperty("pickupInfo", p("pickupInfo"));
			order.addProperty("checkPickup", 0);
			return ok(o("msg", "提交成功"));
		}
		}
		return null;
	}

	private static double num0(String s) {
		try {
			return Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** Asks to be told when a sold-out tour is back: tourId, and phone or email (or the user's, with hwToken). */
	private JsonObject tourNotify() {
		JsonObject tour = cat.tours.get(num(p("tourId")));
		if (tour == null)
			return fail(101, "产品不存在");
		if (Catalogue.status(tour) != 2)
			return fail(101, "该产品可以预订，无需到货提醒");
		JsonObject u = tokens.get(p("hwToken"));
		String phone = p("phone").isEmpty() ? s(u, "phone") : p("phone");
		String email = p("email").isEmpty() ? s(u, "email") : p("email");
		if (phone.isEmpty() && email.isEmpty())
			return fail(101, "请填写手机号或邮箱");
		if (!phone.isEmpty() && !phone.matches("1\\d{10}"))
			return fail(101, "手机号码格式不正确");
		System.out.println("[stand-in server] arrival notice for tour " + s(tour, "id") + " to " + phone + " " + email);
		return ok(o("msg", "提交成功，到货后会通知你"));
	}
}
