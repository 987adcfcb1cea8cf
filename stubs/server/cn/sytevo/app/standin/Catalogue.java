/*
 * Loads catalogue.json once, in the constructor, from the stubs/server folder under the basedir
 * property, and indexes it into maps: tours and SKUs by id (each SKU tagged with its tour's id),
 * each city to its city, country and continent, and each sub-theme to its parent. answer()
 * switches on the request path. It filters the tour list through find() with predicates built from
 * the request's parameters, then sorts and pages the result with page(), and wraps every reply
 * with ok() or fail(). Booking days are stored as day offsets and turned into dates counted from
 * today, so every date in a reply moves with the clock. The static JSON and PNG helpers are shared
 * with StandInServer.
 */
package cn.sytevo.app.standin;

import static java.nio.charset.StandardCharsets.US_ASCII;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BiPredicate;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The catalogue half of the stand-in backend (see StandInServer): tours, their SKUs and prices,
 * themes, places, home data, searches and filters over stubs/server/catalogue.json, and the
 * placeholder images it names.
 */
class Catalogue {

	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	static final byte[] PLACEHOLDER = png(64, 48, 0x9EC5E8, 0, (x, y) -> false);
	private static final String[] FONT = { "111101101101111", "010110010010111", "111001111100111",
			"111001111001111", "101101111001001", "111100111001111", "111100111101111", "111001001001001",
			"111101111101111", "111101111001111" };

	final String base;
	final JsonObject data;
	final Map<Integer, JsonObject> tours = new HashMap<>(), skus = new HashMap<>();
	private final JsonObject common;
	private final List<JsonObject> all = new ArrayList<>();
	/** city id -> {city, country, continent}; a tour is in each of the three. */
	private final Map<Integer, JsonObject[]> places = new HashMap<>();
	private final Map<Integer, JsonObject> countries = new HashMap<>(), themes = new HashMap<>();
	private final Map<Integer, Integer> parentTheme = new HashMap<>();

	Catalogue(String base) throws IOException {
		this.base = base;
		data = JsonParser.parseString(Files.readString(
				Paths.get(System.getProperty("basedir", "."), "stubs", "server", "catalogue.json"))).getAsJsonObject();
		common = data.getAsJsonObject("common");
		for (JsonObject continent : list(data, "continents"))
			for (JsonObject country : list(continent, "countries")) {
				countries.put(i(country, "id"), country);
				for (JsonObject city : list(country, "cities"))
					places.put(i(city, "id"), new JsonObject[] { city, country, continent });
			}
		for (JsonObject theme : list(data, "themes")) {
			themes.put(i(theme, "id"), theme);
			for (JsonObject sub : list(theme, "list")) {
				themes.put(i(sub, "id"), sub);
				parentTheme.put(i(sub, "id"), i(theme, "id"));
			}
		}
		for (JsonObject tour : list(data, "tours")) {
			all.add(tour);
			tours.put(i(tour, "id"), tour);
			for (JsonObject sku : list(tour, "skus")) {
				sku.addProperty("tour", i(tour, "id"));
				skus.put(i(sku, "id"), sku);
			}
		}
	}

	/** Answers a catalogue path, or null when the path is not one. */
	JsonElement answer(String path, Function<String, String> p) {
		switch (path) {
		case "/home/rotationimg": {
			JsonArray list = new JsonArray();
			for (JsonObject r : list(data, "rotation")) {
				boolean tour = r.has("tour");
				list.add(o("img_url", base + "img/banner" + list.size() + ".png", "type", tour ? "1" : "2",
						"tourId", i(r, "tour"), "open_url", tour ? "" : page(s(r, "page"))));
			}
			return ok(o("list", list));
		}
		case "/home/recommendtours": {
			JsonArray sections = new JsonArray();
			for (JsonObject r : list(data, "recommend"))
				sections.add(o("title", s(r, "title"), "list", briefs(ids(r, "tours"))));
			return ok(o("tourList", sections));
		}
		case "/custom/home/themeAndTour": {
			JsonObject home = data.getAsJsonObject("home");
			JsonArray top = new JsonArray(), rows = new JsonArray();
			for (JsonElement id : home.getAsJsonArray("topThemes"))
				top.add(themeItem(id));
			for (JsonObject row : list(home, "rows")) {
				JsonArray items = new JsonArray();
				for (JsonElement item : row.getAsJsonArray("items"))
					items.add(themeItem(item));
				rows.add(o("name", s(row, "name"), "subList", items));
			}
			int dest = num(p.apply("destinationId"));
			List<JsonObject> list = ids(home, "tours").stream().filter(t -> dest <= 0 || inPlace(t, dest))
					.collect(Collectors.toList());
			return ok(o("topThemeList", top, "themeList", rows, "tourList", briefs(list)));
		}
		case "/home/topics/star": {
			JsonObject star = data.getAsJsonObject("star");
			return ok(o("id", i(star, "id"), "img_url", base + "img/star" + i(star, "id") + ".png", "title",
					s(star, "title"), "description", s(star, "description"), "open_url", page(s(star, "page"))));
		}
		case "/sku/pricekind": {
			JsonObject sku = skus.get(num(p.apply("skuId")));
			if (sku == null)
				return fail(101, "套餐不存在");
			JsonObject prices = new JsonObject();
			for (Map.Entry<String, JsonElement> kind : sku.getAsJsonObject("kinds").entrySet()) {
				prices.add(kind.getKey() + "_price", kind.getValue().getAsJsonArray().get(0));
				prices.add(kind.getKey() + "_range", kind.getValue().getAsJsonArray().get(1));
			}
			return ok(prices);
		}
		case "/search/tourlist": {
			// queryType 2 lists the special offers: 8折 or less.
			String city = p.apply("cityName");
			boolean offers = "2".equals(p.apply("queryType"));
			return ok(page(find(t -> (city.isEmpty() || "AllCitys".equals(city) || atPlace(t, city))
					&& (!offers || low(t) <= 0.8 * market(cheapest(t)))), 0, p));
		}
		case "/search/tourbyname":
			return ok(page(find(t -> matches(t, p.apply("name"))), 0, p));
		case "/search/querytourbyname": {
			// type 1 names a country, type 2 a city; a place name is unique either way.
			String price = p.apply("priceOrder"), time = p.apply("timeOrder");
			int order = "1".equals(price) ? 2 : "2".equals(price) ? 1 : "1".equals(time) ? 4 : "2".equals(time) ? 3 : 0;
			int theme = num(p.apply("themeId"));
			return ok(page(find(t -> atPlace(t, p.apply("name")) && inTheme(t, theme)), order, p));
		}
		case "/search/tourbyconditions": {
			int theme = num(p.apply("themeId"));
			return ok(page(find(t -> inTheme(t, theme) && inPlace(t, num(p.apply("continentId")))
					&& inPlace(t, num(p.apply("countryId"))) && inPlace(t, num(p.apply("cityId")))),
					num(p.apply("orderType")), p));
		}
		case "/custom/search/tourbyconditions": {
			int dest = num(p.apply("destinationId")), theme = num(p.apply("themeId"));
			List<JsonObject> found = find(t -> inPlace(t, dest) && matches(t, p.apply("name")));
			JsonObject result = page(found.stream().filter(t -> inTheme(t, theme)).collect(Collectors.toList()),
					num(p.apply("orderType")), p);
			result.add("locationList", continents(found, false));
			result.add("themeList", themesOf(found));
			return ok(result);
		}
		case "/search/flightsHotelPackagesList": {
			String from = p.apply("departure"), to = p.apply("destination");
			int days = num(p.apply("duration")), month = num(p.apply("startTime"));
			return ok(page(find(t -> t.has("from") && (from.isEmpty() || from.equals(s(t, "from")))
					&& (to.isEmpty() || atPlace(t, to)) && (days == 0 || i(t, "hours") / 24 == days)
					&& (month == 0 || months(t).contains(month))), 0, p));
		}
		case "/search/createSearchData": {
			// Bare values; the app adds 月 and 天 itself. Months run from this month on.
			List<JsonObject> packages = find(t -> t.has("from"));
			Set<String> from = new LinkedHashSet<>(), to = new LinkedHashSet<>();
			Set<Integer> days = new TreeSet<>(), months = new LinkedHashSet<>();
			for (JsonObject t : packages) {
				from.add(s(t, "from"));
				to.add(s(places.get(i(t, "city"))[1], "name"));
				days.add(i(t, "hours") / 24);
			}
			int now = LocalDate.now().getMonthValue();
			for (int k = 0; k < 12; k++) {
				int month = (now - 1 + k) % 12 + 1;
				if (packages.stream().anyMatch(t -> months(t).contains(month)))
					months.add(month);
			}
			return ok(o("originModel", o("originList", from), "destinationModel", o("destinationList", to),
					"departureModel", o("departureList", months), "playingModel", o("playingList", days)));
		}
		case "/search/querytheme":
			return ok(themesOf(find(t -> atPlace(t, p.apply("name")))));
		case "/search/themeById":
			return ok(themesOf(find(t -> inPlace(t, num(p.apply("destinationId"))))));
		case "/search/allLocations":
		case "/location/querycountry":
			return ok(o("continentList", continents(all, true)));
		case "/location/querycity": {
			JsonArray cities = new JsonArray();
			JsonObject country = countries.get(num(p.apply("countryId")));
			for (JsonObject city : country == null ? List.<JsonObject>of() : list(country, "cities"))
				cities.add(o("id", i(city, "id"), "tourNum", find(t -> i(t, "city") == i(city, "id")).size(),
						"cityNameEn", s(city, "en"), "cityNameCh", s(city, "name")));
			return ok(o("cityList", cities));
		}
		}
		if (path.startsWith("/tourDetail/"))
			return detail(tours.get(num(path.substring("/tourDetail/".length()))));
		return null;
	}

	private JsonObject detail(JsonObject t) {
		if (t == null)
			return fail(101, "产品不存在");
		JsonArray skuList = new JsonArray();
		for (JsonObject sku : list(t, "skus"))
			skuList.add(o("skuId", i(sku, "id"), "tourId", i(t, "id"), "description", s(sku, "description"),
					"adultPrice", money(price(sku)), "marketprice_yuan", money(market(sku)), "discount",
					discount(price(sku), market(sku)), "available_time", ranges(sku, "available"), "disable_time",
					ranges(sku, "disable")));
		JsonObject ages = common.getAsJsonObject("ages");
		int hours = i(t, "hours");
		return ok(o("tour_id", i(t, "id"), "name", s(t, "name"), "status", status(t), "description",
				s(t, "description"), "address", s(t, "address"), "start_time", text(t, "start"), "duration",
				hours < 24 ? hours + "小时" : hours / 24 + "天", "inclusions", text(t, "inclusions"), "exclusions",
				text(t, "exclusions"), "special_instruction", text(t, "notice"), "cancel_policy", text(t, "cancel"),
				"tour_language", common.get("languages"), "adult_age", s(ages, "adult"), "child_age", s(ages, "child"),
				"baby_age", s(ages, "baby"), "older_age", s(ages, "older"), "min_days_before_book", minDays(t),
				"needid", i(t, "needid"), "need_traveller", i(t, "need_traveller"), "pickup", i(t, "pickup"),
				"lowPrice", money(low(t)), "image_url", images(t), "skuList", skuList));
	}

	/** The days a SKU of the tour can be booked for, from today + min_days_before_book on. */
	List<LocalDate> dates(JsonObject tour, JsonObject sku) {
		List<LocalDate> dates = new ArrayList<>();
		LocalDate today = LocalDate.now();
		for (JsonElement range : array(sku, "available"))
			for (int day = range.getAsJsonArray().get(0).getAsInt(); day <= range.getAsJsonArray().get(1).getAsInt(); day++) {
				int d = day;
				if (d >= minDays(tour) && array(sku, "disable").asList().stream()
						.noneMatch(r -> r.getAsJsonArray().get(0).getAsInt() <= d && d <= r.getAsJsonArray().get(1).getAsInt()))
					dates.add(today.plusDays(d));
			}
		return dates;
	}

	private Set<Integer> months(JsonObject t) {
		return list(t, "skus").stream().flatMap(sku -> dates(t, sku).stream()).map(LocalDate::getMonthValue)
				.collect(Collectors.toSet());
	}

	private JsonArray ranges(JsonObject sku, String key) {
		JsonArray out = new JsonArray();
		LocalDate today = LocalDate.now();
		for (JsonElement r : array(sku, key))
			out.add(o("startTime", today.plusDays(r.getAsJsonArray().get(0).getAsInt()).toString(), "endTime",
					today.plusDays(r.getAsJsonArray().get(1).getAsInt()).toString()));
		return out;
	}

	JsonObject brief(JsonObject t) {
		JsonObject sku = cheapest(t);
		return o("tour_id", i(t, "id"), "name", s(t, "name"), "status", status(t), "soldprice_yuan",
				money(price(sku)), "marketprice_yuan", money(market(sku)), "discount", discount(price(sku), market(sku)),
				"tour_image_url", images(t));
	}

	private JsonArray briefs(List<JsonObject> list) {
		JsonArray out = new JsonArray();
		list.forEach(t -> out.add(brief(t)));
		return out;
	}

	/** One page of tours: {totalPage, tourBriefList}, sorted by orderType (1/2 price up/down, 3/4 time up/down). */
	private JsonObject page(List<JsonObject> list, int order, Function<String, String> p) {
		Comparator<JsonObject> by = order == 1 || order == 2 ? Comparator.comparingDouble(this::low)
				: Comparator.comparingInt(t -> i(t, "hours"));
		if (order >= 1 && order <= 4)
			list.sort(order % 2 == 1 ? by : by.reversed());
		int size = pageSize(p.apply("pageSize"));
		return o("totalPage", (list.size() + size - 1) / size, "tourBriefList",
				briefs(slice(list, p.apply("pageNo"), size)));
	}

	JsonArray images(JsonObject t) {
		JsonArray out = new JsonArray();
		for (JsonElement title : array(t, "images"))
			out.add(o("url", base + "img/t" + i(t, "id") + "-" + (out.size() + 1) + ".png", "title", title));
		return out;
	}

	private JsonObject themeItem(JsonElement item) {
		if (item.getAsJsonPrimitive().isNumber()) {
			int id = item.getAsInt();
			return o("name", s(themes.get(id), "name"), "img_url", base + "img/theme" + id + ".png", "type", 1,
					"themeId", id);
		}
		String page = item.getAsString();
		return o("name", s(data.getAsJsonObject("pages"), page), "img_url", base + "img/" + page + ".png", "type", 2,
				"open_url", page(page));
	}

	String page(String id) {
		return base + "page/" + id;
	}

	/** The themes that some of the tours have, each with those of its sub-themes. */
	private JsonArray themesOf(List<JsonObject> found) {
		JsonArray out = new JsonArray();
		for (JsonObject theme : list(data, "themes")) {
			JsonArray subs = new JsonArray();
			for (JsonObject sub : list(theme, "list"))
				if (found.stream().anyMatch(t -> i(t, "theme") == i(sub, "id")))
					subs.add(o("id", i(sub, "id"), "name", s(sub, "name")));
			if (subs.size() > 0)
				out.add(o("id", i(theme, "id"), "name", s(theme, "name"), "list", subs));
		}
		return out;
	}

	/** Continents with their countries; with all false only the places of the given tours. */
	private JsonArray continents(List<JsonObject> found, boolean all) {
		JsonArray out = new JsonArray();
		for (JsonObject continent : list(data, "continents")) {
			JsonArray list = new JsonArray();
			for (JsonObject country : list(continent, "countries")) {
				int n = (int) found.stream().filter(t -> inPlace(t, i(country, "id"))).count();
				if (all || n > 0)
					list.add(o("id", i(country, "id"), "parentId", i(continent, "id"), "countryNameCh",
							s(country, "name"), "countryNameEn", s(country, "en"), "countryImgUrl",
							base + "img/c" + i(country, "id") + ".png", "tourNum", n));
			}
			if (all || list.size() > 0)
				out.add(o("id", i(continent, "id"), "continentNameCh", s(continent, "name"), "countryList", list));
		}
		return out;
	}

	private List<JsonObject> find(Predicate<JsonObject> test) {
		return all.stream().filter(test).collect(Collectors.toList());
	}

	private List<JsonObject> ids(JsonObject o, String key) {
		List<JsonObject> out = new ArrayList<>();
		array(o, key).forEach(id -> out.add(tours.get(id.getAsInt())));
		return out;
	}

	/** A place id (continent, country or city; 0 for any) holds the tours of its cities. */
	private boolean inPlace(JsonObject t, int id) {
		if (id <= 0)
			return true;
		for (JsonObject place : places.get(i(t, "city")))
			if (i(place, "id") == id)
				return true;
		return false;
	}

	private boolean atPlace(JsonObject t, String name) {
		for (JsonObject place : places.get(i(t, "city")))
			if (s(place, "name").equals(name))
				return true;
		return false;
	}

	private boolean inTheme(JsonObject t, int id) {
		int theme = i(t, "theme");
		return id <= 0 || theme == id || parentTheme.getOrDefault(theme, 0) == id;
	}

	/** A keyword matches the tour's name, its places or its themes. */
	private boolean matches(JsonObject t, String keyword) {
		String key = keyword.trim().toLowerCase(Locale.ROOT);
		List<String> words = new ArrayList<>();
		words.add(s(t, "name"));
		for (JsonObject place : places.get(i(t, "city")))
			words.add(s(place, "name"));
		words.add(s(themes.get(i(t, "theme")), "name"));
		words.add(s(themes.get(parentTheme.get(i(t, "theme"))), "name"));
		return words.stream().anyMatch(w -> w.toLowerCase(Locale.ROOT).contains(key));
	}

	static int status(JsonObject t) {
		return t.has("status") ? i(t, "status") : 1;
	}

	static int minDays(JsonObject t) {
		return t.has("min_days") ? i(t, "min_days") : 1;
	}

	private String text(JsonObject t, String key) {
		return t.has(key) ? s(t, key) : s(common, key);
	}

	private JsonObject cheapest(JsonObject t) {
		return list(t, "skus").stream().min(Comparator.comparingDouble(Catalogue::price)).get();
	}

	private double low(JsonObject t) {
		return price(cheapest(t));
	}

	/** The price a SKU is shown at: that of its first kind (adult, or visitor where no age counts). */
	static double price(JsonObject sku) {
		return sku.getAsJsonObject("kinds").entrySet().iterator().next().getValue().getAsJsonArray().get(0).getAsDouble();
	}

	private static double market(JsonObject sku) {
		return Double.parseDouble(s(sku, "market"));
	}

	private static String discount(double price, double market) {
		return String.format(Locale.US, "%.1f", price * 10 / market);
	}

	static String money(double amount) {
		return String.format(Locale.US, "%.2f", amount);
	}

	// ---- small helpers shared with StandInServer ----

	static JsonObject ok(JsonElement data) {
		return o("code", 100, "data", data);
	}

	/** A failure: msg both at the top (read by order detail) and in data (read everywhere else). */
	static JsonObject fail(int code, String msg) {
		return o("code", code, "msg", msg, "data", o("msg", msg));
	}

	static JsonObject o(Object... kv) {
		JsonObject o = new JsonObject();
		for (int k = 0; k < kv.length; k += 2)
			o.add((String) kv[k], kv[k + 1] instanceof JsonElement ? (JsonElement) kv[k + 1] : GSON.toJsonTree(kv[k + 1]));
		return o;
	}

	static String s(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	static int i(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? 0 : e.getAsInt();
	}

	static JsonArray array(JsonObject o, String key) {
		return o.has(key) ? o.getAsJsonArray(key) : new JsonArray();
	}

	static List<JsonObject> list(JsonObject o, String key) {
		List<JsonObject> out = new ArrayList<>();
		array(o, key).forEach(e -> out.add(e.getAsJsonObject()));
		return out;
	}

	static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static int pageSize(String s) {
		return num(s) > 0 ? num(s) : 10;
	}

	static <T> List<T> slice(List<T> list, String pageNo, int size) {
		int from = Math.max(0, num(pageNo) - 1) * size;
		return from >= list.size() ? List.of() : list.subList(from, Math.min(list.size(), from + size));
	}

	// ---- images ----

	/** A picture code drawn in a 3x5 pixel font. */
	static byte[] captcha(String code) {
		int cell = 4;
		return png((code.length() * 4 + 1) * cell, 7 * cell, 0xF2F2E6, 0x203060, (x, y) -> {
			int cx = x / cell - 1, cy = y / cell - 1;
			return cx >= 0 && cy >= 0 && cy < 5 && cx % 4 < 3 && cx / 4 < code.length()
					&& FONT[code.charAt(cx / 4) - '0'].charAt(cy * 3 + cx % 4) == '1';
		});
	}

	/** An RGB PNG of two colours. */
	static byte[] png(int w, int h, int bg, int fg, BiPredicate<Integer, Integer> ink) {
		ByteArrayOutputStream raw = new ByteArrayOutputStream(), z = new ByteArrayOutputStream(),
				out = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			raw.write(0);
			for (int x = 0; x < w; x++) {
				int c = ink.test(x, y) ? fg : bg;
				raw.write(c >> 16);
				raw.write(c >> 8 & 255);
				raw.write(c & 255);
			}
		}
		try (DeflaterOutputStream deflater = new DeflaterOutputStream(z)) {
			raw.writeTo(deflater);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		out.writeBytes(new byte[] { (byte) 137, 80, 78, 71, 13, 10, 26, 10 });
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] { 8, 2, 0, 0, 0 }).array());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(US_ASCII));
		crc.update(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
		out.writeBytes(type.getBytes(US_ASCII));
		out.writeBytes(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
