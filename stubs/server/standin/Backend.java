/*
 * Stand-in for the app's backend, which is not available: the JSON "webservice" that
 * com.velnonor.group.http.NetAide calls under Global.addressapi (tests: http://127.0.0.1:18080/webservice/),
 * plus the plain files the app loads from the domain that appMessage/getDomain names (images, news
 * pages, the help page, the QR register page). It starts from backend-data.json and keeps all changes in
 * memory; SMS codes are printed to stdout instead of being sent.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One handler serves every path, and because handle is synchronized, requests run one at a time.
 * Webservice calls go through api, which reads and changes the JSON tree loaded at start. Login
 * tokens, SMS codes and the stored messages live in the maps and lists below. Nothing is ever
 * written back to the data file.
 */
public class Backend implements HttpHandler {
	private static final String DATA = "stubs/server/backend-data.json";
	private static final String API = "/webservice/";
	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final DateTimeFormatter MONTH = DateTimeFormatter.ofPattern("yyyy年MM月");
	private static final long CODE_LIFE = 5 * 60 * 1000; // 验证码5分钟内有效
	/**
	 * The product fields that products/allProducts copies through pick; a product missing any of
	 * them makes the call fail with the request-format error.
	 */
	private static final String[] SIMPLE = { "productID", "productName", "productNameAb", "productStatus",
			"productSize", "custodianBank", "productType", "annualRevenue", "recommend", "settlementType",
			"description", "feature" };
	private static final String[] CLIENT_INFO = { "clientName", "loginID", "sex", "clientID", "mobile", "email",
			"address", "postcode", "isSendMessage", "score", "rankName", "recommendName", "recommend", "saleName",
			"saleMobile", "cardList" };
	private static final String[] RATES = { "rate5M10", "rate10M50", "rate50M100", "rate100M300", "rateM300" };
	private static final String[] PRODUCT_PICTURES = { "productAdvantage", "productComparison", "securityGuarantees" };
	/**
	 * The one instance that start hands out, guarded by the Backend.class lock in start and stop.
	 */
	private static Backend running;

	private final int port;
	private final HttpServer server;
	private final JSONObject data;
	/**
	 * sms and sentAt are filled together by sendCode. Only sentAt loses its entry when a code is
	 * used, so lastCode still reports a code after it has been accepted.
	 */
	private final Map<String, String> sms = new HashMap<String, String>(); // mobile -> last code sent
	private final Map<String, Long> sentAt = new HashMap<String, Long>(); // mobile -> time of an unused code
	/**
	 * Tokens never expire. Each login adds a new one and leaves earlier ones valid.
	 */
	private final Map<String, String> tokens = new HashMap<String, String>(); // token -> loginID
	/**
	 * Both lists live only in memory; the accessors below return copies of them.
	 */
	private final List<JSONObject> feedback = new ArrayList<JSONObject>();
	private final List<JSONObject> serviceMessages = new ArrayList<JSONObject>();
	private final Random random = new Random();

	/** A refused call, answered as {"success":false,"message":{"errorCode":..,"errorMessage":..}}. */
	private static class Fail extends RuntimeException {
		/**
		 * Only "404" changes the HTTP status; any other code, "401" included, still goes out with
		 * status 200.
		 */
		final String code;

		Fail(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	/** Starts the stand-in on 127.0.0.1:port with the default data file; a second call returns the running one. */
	public static Backend start(int port) {
		return start(port, DATA);
	}

	/**
	 * Once an instance is running, the port and data file of later calls are ignored.
	 */
	private static synchronized Backend start(int port, String dataFile) {
		if (running == null) {
			running = new Backend(port, dataFile);
		}
		return running;
	}

	/**
	 * The data file is read whole as UTF-8; read and parse failures are both wrapped, so a bad
	 * file stops startup. The server listens on the loopback interface only.
	 */
	private Backend(int port, String dataFile) {
		this.port = port;
		try {
			data = new JSONObject(new String(Files.readAllBytes(Path.of(dataFile)), StandardCharsets.UTF_8));
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("backend stand-in: " + e, e);
		}
		// Registering the context "/" sends every path, API or not, to handle.
		server.createContext("/", this);
		server.start();
		System.out.println("backend stand-in on http://127.0.0.1:" + port + API + " (data " + dataFile + ")");
	}

	/**
	 * stop(0) closes without waiting for open exchanges. running is cleared only if it still
	 * points at this instance, so stopping an old instance never drops a newer one.
	 */
	public void stop() {
		server.stop(0);
		synchronized (Backend.class) {
			if (running == this) {
				running = null;
			}
		}
	}

	/** The last SMS code sent to this mobile, or null. */
	public synchronized String lastCode(String mobile) {
		return sms.get(mobile);
	}

	/** Stored feedback (messages/suggestionMessage): {contents, links, createDate}. */
	public synchronized List<JSONObject> feedback() {
		return new ArrayList<JSONObject>(feedback);
	}

	/** Stored service messages (messages/serversMessage): {loginID, content, createDate}. */
	public synchronized List<JSONObject> serviceMessages() {
		return new ArrayList<JSONObject>(serviceMessages);
	}

	/** The QR text of a gift (type "0") or an activity (type "1"), image address made absolute. */
	public synchronized String qrText(String objectID, String type) throws JSONException {
		// Fields are split on "@@@". Only the sixth field (index 5) is made absolute with this
		// server's port; text with fewer than six fields comes back unchanged.
		String[] parts = item(objectID, type).getString("qrcodeInfo").split("@@@");
		if (parts.length > 5) {
			parts[5] = "http://127.0.0.1:" + port + "/" + parts[5];
		}
		return String.join("@@@", parts);
	}

	/**
	 * The first argument is the port (default 18080) and the second the data file. Joining the
	 * current thread never returns, which keeps main alive while the server runs.
	 */
	public static void main(String[] args) throws InterruptedException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 18080, args.length > 1 ? args[1] : DATA);
		Thread.currentThread().join();
	}

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI());
		String path = ex.getRequestURI().getPath();
		String host = ex.getRequestHeaders().getFirst("Host");
		// The Host header is reused so that addresses handed back point at whatever host and port
		// the client used. Without that header, the loopback address and this port are used.
		String base = "http://" + (host != null ? host : "127.0.0.1:" + port) + "/";
		int status = 200;
		String type;
		byte[] body;
		try {
			if (path.startsWith(API)) {
				// Trimming means a raw-text body such as a mobile number arrives without
				// surrounding whitespace, and a blank body becomes empty.
				String request = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
				JSONObject reply = new JSONObject();
				try {
					// a path with a trailing space (%20) is trimmed here
					Object message = api(path.substring(API.length()).trim(), request,
							ex.getRequestHeaders().getFirst("Authorization"), base);
					// message is always stored as text, even when api returns an object or array,
					// so a client parses the reply and then the message itself.
					reply.put("success", true).put("message", message.toString());
				} catch (Fail f) {
					status = "404".equals(f.code) ? 404 : 200;
					reply.put("success", false).put("message",
							new JSONObject().put("errorCode", f.code).put("errorMessage", f.getMessage()));
				} catch (JSONException e) {
					reply.put("success", false).put("message",
							new JSONObject().put("errorCode", "400").put("errorMessage", "请求格式错误"));
				}
				type = "application/json; charset=utf-8";
				body = reply.toString().getBytes(StandardCharsets.UTF_8);
			} else if (path.startsWith("/images/") && path.endsWith(".png")) {
				type = "image/png";
				// Images are 160 pixels wide, and 480 tall for paths ending in giftlist.png,
				// otherwise 100. The colour comes from the path's hash, so a given path always
				// gets the same colour.
				body = png(160, path.endsWith("giftlist.png") ? 480 : 100, path.hashCode());
			} else {
				// page receives the path without its leading slash.
				String page = page(path.substring(1), ex.getRequestURI().getQuery());
				if (page == null) {
					status = 404;
					page = html("404", "", "没有这个页面：" + esc(path));
				}
				type = "text/html; charset=utf-8";
				body = page.getBytes(StandardCharsets.UTF_8);
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	/** One webservice call, by its path under API; the result becomes the reply's message (JSON as text). */
	private Object api(String call, String body, String token, String base) throws JSONException {
		switch (call) {
		// Both calls return this server's root, so the files the app later loads from its domain
		// come from here too.
		case "appMessage/getDomain":
		case "appMessage/getP2pDomain":
			return base;
		case "messages/advertisement":
			return data.getString("advertisement");
		case "messages/appVersion":
			return new JSONObject().put("versionID", data.getString("versionID")).put("loadURL",
					base + data.getString("loadURL"));
		case "messages/carouselPictures": {
			JSONArray out = new JSONArray();
			for (JSONObject p : list(data.getJSONArray("carouselPictures"))) {
				if ("1".equals(p.getString("imgIndex"))) { // 1 轮播图, 2 首页服务图
					out.put(pick(p, "imgID", "imgIndex", "linkURL").put("imgURL", base + p.getString("imgURL")));
				}
			}
			return out;
		}
		// The raw body is compared with productStatus as text, so only an exact "1" or "0"
		// matches.
		case "products/allProducts": { // raw 1 在售, 0 往期
			JSONArray out = new JSONArray();
			for (JSONObject p : list(data.getJSONArray("products"))) {
				if (p.getString("productStatus").equals(body)) {
					out.put(pick(p, SIMPLE));
				}
			}
			return out;
		}
		case "products/detailProduct":
			return productDetail(json(body), base);
		case "products/myProduct": {
			JSONObject q = json(body);
			// optString gives an empty string for a missing key, and an empty filter matches every
			// order.
			String id = q.optString("orderID"), st = q.optString("orderStatus");
			JSONArray out = new JSONArray();
			for (JSONObject o : list(client(token).getJSONArray("orders"))) {
				if ((id.isEmpty() || id.equals(o.getString("orderID")))
						&& (st.isEmpty() || st.equals(o.getString("orderStatus")))) {
					out.put(order(o));
				}
			}
			return out;
		}
		case "products/renewApplication":
			return renew(client(token), json(body));
		case "incomes/income":
			return income(client(token));
		case "messages/systemMessage": {
			JSONObject q = json(body);
			String from = q.optString("beginTime"), to = q.optString("endTime");
			JSONArray out = new JSONArray();
			for (JSONObject m : newestFirst(data.getJSONArray("systemMessages"))) {
				String d = m.getString("createDate");
				// createDate is compared as text, which works because its format sorts in time
				// order. The end bound compares only as many leading characters as endTime has, so
				// an endTime that holds a day alone keeps every message from that day.
				if ((from.isEmpty() || d.compareTo(from) >= 0)
						&& (to.isEmpty() || d.substring(0, Math.min(d.length(), to.length())).compareTo(to) <= 0)) {
					out.put(m);
				}
			}
			return out;
		}
		case "messages/myMessage":
			return new JSONArray(newestFirst(client(token).getJSONArray("messages")));
		// optString turns a numeric type 1 into "1", so both forms match.
		case "messages/companyMessage": { // type 1 公司动态, 3 活动动态 ("1" or 1)
			String kind = json(body).optString("type");
			JSONArray out = new JSONArray();
			for (JSONObject n : newestFirst(data.getJSONArray("news"))) {
				if (n.getString("type").equals(kind)) {
					out.put(pick(n, "companyID", "title", "createDate", "praiseCount")
							.put("contents", base + n.getString("contents")).put("imgURL", base + n.getString("imgURL")));
				}
			}
			return out;
		}
		// The count is raised in the in-memory data and returned as text. An unknown companyID is
		// refused.
		case "messages/praiseDynamic": { // raw companyID
			for (JSONObject n : list(data.getJSONArray("news"))) {
				if (n.getString("companyID").equals(body)) {
					n.put("praiseCount", n.getInt("praiseCount") + 1);
					return String.valueOf(n.getInt("praiseCount"));
				}
			}
			throw new Fail("400", "该动态不存在");
		}
		case "messages/suggestionMessage": {
			JSONObject q = json(body);
			if (q.optString("contents").trim().isEmpty()) {
				throw new Fail("400", "反馈内容不能为空");
			}
			// Only contents and links are kept; a request without links fails in pick with the
			// request-format error.
			JSONObject f = pick(q, "contents", "links").put("createDate", now());
			feedback.add(f);
			System.out.println("[意见反馈] " + f);
			return "提交成功";
		}
		case "messages/serversMessage": { // raw text
			JSONObject c = client(token);
			// handle has already trimmed the body, so a message of whitespace alone is refused
			// too.
			if (body.isEmpty()) {
				throw new Fail("400", "留言内容不能为空");
			}
			JSONObject m = new JSONObject().put("loginID", c.getString("loginID")).put("content", body)
					.put("createDate", now());
			serviceMessages.add(m);
			System.out.println("[客服留言] " + m);
			return "提交成功";
		}
		// Registration first refuses a mobile that is already in use, whereas client/mobileCode
		// below sends a code to any well-formed mobile.
		case "client/validateMobileAndSendCode": // raw mobile
			if (clientBy("mobile", body) != null) {
				throw new Fail("400", "该手机号已注册");
			}
			return sendCode(body);
		case "client/mobileCode": // raw mobile
			return sendCode(body);
		case "client/register":
			return register(json(body));
		case "client/login": {
			JSONObject q = json(body);
			JSONObject c = clientBy("loginID", q.optString("loginID"));
			// The stored password is compared as plain text with the value sent.
			if (c == null || !c.getString("password").equals(q.optString("password"))) {
				throw new Fail("400", "用户名或密码错误");
			}
			// The token is a random UUID without its dashes, 32 hex characters long, and it maps
			// to the loginID.
			String t = UUID.randomUUID().toString().replace("-", "");
			tokens.put(t, c.getString("loginID"));
			return t;
		}
		case "client/mobileCodeOfFindPassword": {
			JSONObject q = json(body);
			// owner must match loginID and mobile first. The code then goes to the mobile on
			// record.
			return sendCode(owner(q).getString("mobile"));
		}
		case "client/findPassword": {
			JSONObject q = json(body);
			JSONObject c = owner(q);
			// checkCode runs before newPassword, so a request with an empty new password has still
			// used up the code.
			checkCode(c.getString("mobile"), q.optString("mobileCode"));
			return newPassword(c, q, "密码已重置，请使用新密码登录");
		}
		case "client/updatePassword": {
			JSONObject q = json(body);
			JSONObject c = client(token);
			checkCode(c.getString("mobile"), q.optString("mobileCode"));
			return newPassword(c, q, "密码修改成功");
		}
		case "client/clientInfo":
			// Only the fields in CLIENT_INFO go out; password, orders, messages and lastSignIn
			// stay on the server.
			return pick(client(token), CLIENT_INFO);
		case "client/update": {
			JSONObject q = json(body);
			JSONObject c = client(token);
			// Only these three fields can change, each trimmed; any other key in the request is
			// ignored.
			for (String k : new String[] { "email", "address", "postcode" }) {
				if (q.has(k)) {
					c.put(k, q.getString(k).trim());
				}
			}
			if (q.has("state")) {
				// "1" turns messages on and any other value turns them off.
				c.put("isSendMessage", "1".equals(q.getString("state")) ? 1 : 0);
			}
			if (!q.optString("reference").trim().isEmpty()) {
				refer(c, q.getString("reference").trim());
			}
			return "修改成功";
		}
		case "client/signIn": {
			JSONObject c = client(token);
			String today = LocalDate.now().format(DAY);
			// One sign-in per calendar day by the server's local clock, compared as yyyy-MM-dd
			// text.
			if (today.equals(c.optString("lastSignIn"))) {
				throw new Fail("400", "今天已经签到过了，明天再来吧");
			}
			int add = data.getInt("signInScore");
			c.put("lastSignIn", today).put("score", c.getInt("score") + add);
			return "签到成功，获得" + add + "积分";
		}
		case "clientScore/scoreOperate": { // {loginID, operate, objectID, type "0" 礼品 / "1" 活动}
			JSONObject q = json(body);
			// The client is taken from loginID in the body, not from the Authorization token.
			JSONObject c = clientBy("loginID", q.optString("loginID"));
			if (c == null) {
				throw new Fail("400", "用户不存在，请重新登录");
			}
			boolean gift = "0".equals(q.optString("type"));
			JSONObject it = item(q.optString("objectID"), q.optString("type"));
			// For example, a cost of 300 against a score of 250 is refused, while a score of 500
			// leaves 200.
			int cost = it.getInt("costScore"), score = c.getInt("score");
			if (score < cost) {
				throw new Fail("400", "积分不足：需要" + cost + "积分，当前积分" + score);
			}
			c.put("score", score - cost);
			return (gift ? "兑换成功：" + it.getString("giftName") : "报名成功：" + it.getString("activityName"))
					+ "，扣除" + cost + "积分，剩余" + (score - cost) + "积分";
		}
		default:
			// An unknown call becomes Fail "404", so handle answers with HTTP status 404.
			throw new Fail("404", "没有这个接口：" + call);
		}
	}

	private JSONObject productDetail(JSONObject q, String base) throws JSONException {
		String name = q.optString("productName"), status = q.optString("productStatus");
		JSONObject found = null;
		// An empty name or status matches any product, a name may match either the full or the
		// short name, and recommend is checked only when sent. The first match is kept unless a
		// later on-sale match replaces a past one. With matches [past A, on-sale B, on-sale C], B
		// is returned.
		for (JSONObject p : list(data.getJSONArray("products"))) {
			boolean match = (name.isEmpty() || name.equals(p.getString("productName")) || name.equals(p.getString("productNameAb")))
					&& (status.isEmpty() || status.equals(p.getString("productStatus")))
					&& (!q.has("recommend") || q.getInt("recommend") == p.getInt("recommend"));
			// on-sale products come before past ones
			if (match && (found == null || "1".equals(p.getString("productStatus")) && !"1".equals(found.getString("productStatus")))) {
				found = p;
			}
		}
		if (found == null) {
			throw new Fail("400", "没有找到该产品");
		}
		// Working on a copy made through text keeps the picture and deadlineList rewrites out of
		// the stored product.
		JSONObject out = new JSONObject(found.toString());
		for (String k : PRODUCT_PICTURES) {
			out.put(k, base + found.getString(k));
		}
		JSONArray terms = new JSONArray();
		for (JSONObject d : list(found.getJSONArray("deadlineList"))) {
			JSONObject t = new JSONObject().put("deadLine", d.getString("deadLine"));
			for (String k : RATES) {
				t.put(k, money(d.getDouble(k))); // "0.00": no rate in this bracket
			}
			terms.put(t);
		}
		return out.put("deadlineList", terms);
	}

	// ---- orders and income; an order's dates count from startDaysAgo days before today ----

	private static LocalDate from(JSONObject o) throws JSONException {
		return LocalDate.now().minusDays(o.getInt("startDaysAgo"));
	}

	private static LocalDate end(JSONObject o) throws JSONException {
		return from(o).plusMonths(o.getInt("duration"));
	}

	/** Interest an order earns on the days in [a, b): only confirmed orders (status 1, 2) earn. */
	private static double earned(JSONObject o, LocalDate a, LocalDate b) throws JSONException {
		if (!"1".equals(o.getString("orderStatus")) && !"2".equals(o.getString("orderStatus"))) {
			return 0;
		}
		LocalDate s = a.isAfter(from(o)) ? a : from(o), e = b.isBefore(end(o)) ? b : end(o);
		long days = Math.max(0, ChronoUnit.DAYS.between(s, e));
		return o.getDouble("amount") * o.getDouble("rate") / 100 / 365 * days;
	}

	/**
	 * The product is the last one whose productID matches the order's.
	 */
	private JSONObject order(JSONObject o) throws JSONException {
		JSONObject p = null;
		for (JSONObject x : list(data.getJSONArray("products"))) {
			if (x.getInt("productID") == o.getInt("productID")) {
				p = x;
			}
		}
		double amount = o.getDouble("amount"), rate = o.getDouble("rate");
		// Total interest covers the whole term whatever the status; before covers the days up to
		// and including today, and the rest is reported as interest still to come.
		double total = amount * rate / 100 / 365 * ChronoUnit.DAYS.between(from(o), end(o));
		double before = earned(o, from(o), LocalDate.now().plusDays(1));
		// Any status other than "0" counts as confirmed here, while earned pays interest only for
		// "1" and "2".
		boolean confirmed = !"0".equals(o.getString("orderStatus"));
		String settlementType = p.getString("settlementType");
		// The confirm time is 15:00 on the day before the start. Monthly interest is filled in
		// only for the monthly-pay settlement type; for example, 12000 at rate 6 gives 60.00.
		return pick(o, "orderID", "orderStatus", "contractNumber", "settlementStatus", "renewApplicationStatus", "renewalStatus")
				.put("productName", p.getString("productName")).put("settlementType", settlementType)
				.put("amount", money(amount)).put("rate", money(rate)).put("duration", o.getString("duration"))
				.put("interestFrom", from(o).format(DAY)).put("startDate", from(o).format(DAY)).put("endDate", end(o).format(DAY))
				.put("confirmTS", confirmed ? from(o).minusDays(1).atTime(15, 0).format(TIME) : "")
				.put("totalBeforeInterest", money(before)).put("totalAfterInterest", money(total - before))
				.put("totalInterest", money(total)).put("totalAmountAndInterest", money(amount + total))
				.put("confirmAmount", money(confirmed ? amount : 0))
				.put("monthlyInterest", money("按月付息".equals(settlementType) ? amount * rate / 100 / 12 : 0));
	}

	/** type "0"/"1" 到期续存, "2" 到期还款; only while renewApplicationStatus is "0". */
	private String renew(JSONObject c, JSONObject q) throws JSONException {
		String type = q.optString("type");
		for (JSONObject o : list(c.getJSONArray("orders"))) {
			if (o.getString("orderID").equals(q.optString("orderID"))) {
				// The type is checked only after the order is found, so an unknown order is
				// reported as missing whatever the type.
				if (!type.matches("[012]")) {
					throw new Fail("400", "申请类型错误");
				}
				if (!"0".equals(o.getString("renewApplicationStatus")) || "4".equals(o.getString("settlementStatus"))) {
					throw new Fail("400", "该订单已申请或不能申请");
				}
				// Type "2" marks the order for repayment and sets status "2"; "0" or "1" sets
				// status "1" and also marks it for renewal.
				o.put("renewApplicationStatus", "2".equals(type) ? "2" : "1").put("renewType", type);
				if (!"2".equals(type)) {
					o.put("renewalStatus", "1");
				}
				return "2".equals(type) ? "到期还款申请已提交" : "到期续存申请已提交";
			}
		}
		throw new Fail("400", "订单不存在");
	}

	/**
	 * Totals count earnings up to and including today. Assets add principal plus earnings for
	 * every order whose settlementStatus is not "4", including orders that earn nothing yet.
	 */
	private JSONObject income(JSONObject c) throws JSONException {
		LocalDate today = LocalDate.now(), tomorrow = today.plusDays(1);
		List<JSONObject> orders = list(c.getJSONArray("orders"));
		double assets = 0, total = 0, todays = 0;
		for (JSONObject o : orders) {
			// LocalDate.MIN as the lower bound means the whole term so far, since earned clips it
			// to the order's start.
			double got = earned(o, LocalDate.MIN, tomorrow);
			total += got;
			todays += earned(o, today, tomorrow);
			if (!"4".equals(o.getString("settlementStatus"))) { // 未结算: 本金加已得收益
				assets += o.getDouble("amount") + got;
			}
		}
		List<String> months = new ArrayList<String>(), incomes = new ArrayList<String>();
		// Months run oldest first, and the current month is cut at tomorrow, so it holds only the
		// days up to today.
		for (int i = 5; i >= 0; i--) { // 近6个月
			YearMonth m = YearMonth.now().minusMonths(i);
			LocalDate next = m.plusMonths(1).atDay(1);
			double sum = 0;
			for (JSONObject o : orders) {
				sum += earned(o, m.atDay(1), next.isBefore(tomorrow) ? next : tomorrow);
			}
			months.add(m.format(MONTH));
			incomes.add(money(sum));
		}
		// monthStr and incomeStr are comma-joined in the same order, so their n-th items belong
		// together.
		return new JSONObject().put("totalAmount", money(assets)).put("totalIncome", money(total))
				.put("todayIncome", money(todays)).put("monthStr", String.join(",", months))
				.put("incomeStr", String.join(",", incomes));
	}

	// ---- accounts ----

	private String register(JSONObject q) throws JSONException {
		String loginID = q.optString("loginID").trim(), mobile = q.optString("mobile").trim();
		if (loginID.isEmpty() || mobile.isEmpty() || q.optString("password").isEmpty()) {
			throw new Fail("400", "账号、手机号和密码不能为空");
		}
		if (clientBy("loginID", loginID) != null) {
			throw new Fail("400", "该账号已被注册");
		}
		if (clientBy("mobile", mobile) != null) {
			throw new Fail("400", "该手机号已注册");
		}
		checkCode(mobile, q.optString("mobileCode"));
		JSONObject sale = data.getJSONObject("defaultSale");
		int score = data.getInt("registerScore");
		// The new client gets every key that the other calls read with getString or getInt, so
		// none of them fails on a fresh account.
		JSONObject c = new JSONObject().put("loginID", loginID).put("password", q.getString("password"))
				.put("mobile", mobile).put("clientName", q.optString("clientName")).put("sex", 0).put("clientID", "")
				.put("email", "").put("address", "").put("postcode", "").put("isSendMessage", 1).put("score", score)
				.put("rankName", "普通会员").put("recommend", "").put("recommendName", "")
				.put("saleName", sale.getString("saleName")).put("saleMobile", sale.getString("saleMobile"))
				.put("lastSignIn", "").put("cardList", new JSONArray()).put("orders", new JSONArray())
				.put("messages", new JSONArray().put(new JSONObject()
						.put("content", "欢迎注册，新用户专享" + score + "积分已到账。").put("createDate", now())));
		if (!q.optString("reference").trim().isEmpty()) {
			refer(c, q.getString("reference").trim());
		}
		// The client is added to the in-memory data only.
		data.getJSONArray("clients").put(c);
		return "注册成功";
	}

	/** The referrer is given by loginID or mobile; its name is shown as recommendName. */
	private void refer(JSONObject c, String reference) throws JSONException {
		JSONObject r = clientBy("loginID", reference);
		if (r == null) {
			r = clientBy("mobile", reference);
		}
		// An unknown reference is shown as its own name; a known referrer with an empty clientName
		// is shown by loginID.
		String name = r == null ? reference : r.optString("clientName").isEmpty() ? r.getString("loginID") : r.getString("clientName");
		c.put("recommend", reference).put("recommendName", name);
	}

	/** The client named by loginID whose mobile matches (find password). */
	private JSONObject owner(JSONObject q) throws JSONException {
		JSONObject c = clientBy("loginID", q.optString("loginID").trim());
		if (c == null || !c.getString("mobile").equals(q.optString("mobile").trim())) {
			throw new Fail("400", "账号与手机号不匹配");
		}
		return c;
	}

	/**
	 * The new password is stored as sent, untrimmed; only an empty one is refused.
	 */
	private String newPassword(JSONObject c, JSONObject q, String done) throws JSONException {
		if (q.optString("newPassword").isEmpty()) {
			throw new Fail("400", "新密码不能为空");
		}
		c.put("password", q.getString("newPassword"));
		return done;
	}

	private String sendCode(String mobile) {
		// The mobile must be 11 digits starting with 1.
		if (!mobile.matches("1\\d{10}")) {
			throw new Fail("400", "手机号码格式有误");
		}
		// The code is padded to six digits, so 4217 becomes "004217". A new code replaces the
		// previous one and restarts its five minutes.
		String code = String.format("%06d", random.nextInt(1000000));
		sms.put(mobile, code);
		sentAt.put(mobile, System.currentTimeMillis());
		System.out.println("[短信] " + mobile + ": 您的验证码是" + code + "，5分钟内有效。");
		return "验证码已发送";
	}

	/** Accepts the last unused code sent to this mobile within 5 minutes, once. */
	private void checkCode(String mobile, String code) {
		Long at = sentAt.get(mobile);
		// The code sent by the client is trimmed, and a missing code arrives as an empty string
		// from optString, which never matches a sent code.
		if (at == null || System.currentTimeMillis() - at > CODE_LIFE || !code.trim().equals(sms.get(mobile))) {
			throw new Fail("400", "验证码错误或已过期");
		}
		// Removing the send time makes the code single use; a second try fails at the null check
		// above.
		sentAt.remove(mobile);
	}

	/** The client of a token (Authorization header) from client/login. */
	private JSONObject client(String token) throws JSONException {
		// The header value is trimmed before lookup, and a missing or unknown token ends in "401".
		String loginID = token == null ? null : tokens.get(token.trim());
		JSONObject c = loginID == null ? null : clientBy("loginID", loginID);
		if (c == null) {
			throw new Fail("401", "登录已失效，请重新登录");
		}
		return c;
	}

	/**
	 * Returns the first client whose value matches exactly; a client lacking the key makes
	 * getString throw.
	 */
	private JSONObject clientBy(String key, String value) throws JSONException {
		for (JSONObject c : list(data.getJSONArray("clients"))) {
			if (c.getString(key).equals(value)) {
				return c;
			}
		}
		return null;
	}

	/** A gift (type "0", by giftID) or an activity (otherwise, by activityID). */
	private JSONObject item(String objectID, String type) throws JSONException {
		// Any type other than "0" is treated as an activity, and objectID is trimmed before
		// matching.
		boolean gift = "0".equals(type);
		for (JSONObject it : list(data.getJSONArray(gift ? "gifts" : "activities"))) {
			if (it.getString(gift ? "giftID" : "activityID").equals(objectID.trim())) {
				return it;
			}
		}
		throw new Fail("400", gift ? "礼品不存在" : "活动不存在");
	}

	// ---- pages ----

	private String page(String rel, String query) throws JSONException {
		// Lookup order is configured pages, then news pages by their contents path, then the QR
		// register page; a null result makes handle answer 404. Configured page bodies go out as
		// stored HTML, and news bodies are escaped.
		JSONObject pages = data.getJSONObject("pages");
		if (pages.has(rel)) {
			return html(pages.getJSONObject(rel).getString("title"), "", pages.getJSONObject(rel).getString("body"));
		}
		for (JSONObject n : list(data.getJSONArray("news"))) {
			if (n.getString("contents").equals(rel)) {
				return html(n.getString("title"), n.getString("createDate"), esc(n.getString("body")));
			}
		}
		if (rel.equals("web/scanQRCode")) { // ?ciphertextLoginID=<base64 of the referrer's loginID>
			// The value is the text after the first ciphertextLoginID= up to the next &.
			String cipher = query == null ? "" : query.replaceFirst("^.*?ciphertextLoginID=", "").replaceFirst("&.*$", "");
			String loginID;
			try {
				// The MIME decoder skips characters outside the Base64 alphabet; input it still
				// rejects is shown as given.
				loginID = new String(Base64.getMimeDecoder().decode(cipher), StandardCharsets.UTF_8);
			} catch (IllegalArgumentException e) {
				loginID = cipher;
			}
			return html("扫码注册", "推荐人账号：" + esc(loginID), "下载APP后注册，填写推荐人账号即可享受专属服务。");
		}
		return null;
	}

	/**
	 * title and sub are inserted as given, so callers escape any text that needs it.
	 */
	private static String html(String title, String sub, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h2>"
				+ title + "</h2>" + (sub.isEmpty() ? "" : "<p>" + sub + "</p>") + "<p>" + body + "</p></body></html>";
	}

	private static String esc(String s) {
		// & is replaced first, so the & in the entities added after it is not escaped again.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** A solid-colour RGB PNG, its colour taken from seed. */
	private static byte[] png(int w, int h, int seed) throws IOException {
		ByteArrayOutputStream pixels = new ByteArrayOutputStream();
		DeflaterOutputStream z = new DeflaterOutputStream(pixels);
		// Each channel is 0x50 plus 7 bits of the seed, which keeps it between 80 and 207 and
		// avoids very dark or very light images.
		byte[] rgb = { (byte) (0x50 + (seed & 0x7f)), (byte) (0x50 + (seed >> 8 & 0x7f)), (byte) (0x50 + (seed >> 16 & 0x7f)) };
		for (int y = 0; y < h; y++) {
			// Each scanline starts with a filter byte, so 160 by 100 gives 100 rows of 1 + 480
			// bytes, 48100 bytes before compression. DeflaterOutputStream writes the zlib format
			// that IDAT needs.
			z.write(0); // filter: none
			for (int x = 0; x < w; x++) {
				z.write(rgb);
			}
		}
		// Closing finishes the compressed stream; the pixels buffer is complete only after this.
		z.close();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		// width, height, 8 bits per channel, colour type 2 (RGB), default compression/filter, no interlace
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] { 8, 2, 0, 0, 0 }).array());
		chunk(out, "IDAT", pixels.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return bytes.toByteArray();
	}

	/**
	 * Each chunk is length, type, data and a CRC-32 over type and data; the int cast keeps the
	 * CRC's low 32 bits.
	 */
	private static void chunk(DataOutputStream out, String type, byte[] content) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(content);
		out.writeInt(content.length);
		out.write(t);
		out.write(content);
		out.writeInt((int) crc.getValue());
	}

	// ---- small helpers ----

	private static JSONObject json(String body) throws JSONException {
		// An empty body counts as an empty object, so optString lookups give empty strings instead
		// of failing.
		return new JSONObject(body.isEmpty() ? "{}" : body);
	}

	private static List<JSONObject> list(JSONArray a) throws JSONException {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (int i = 0; i < a.length(); i++) {
			l.add(a.getJSONObject(i));
		}
		return l;
	}

	private static List<JSONObject> newestFirst(JSONArray a) throws JSONException {
		List<JSONObject> l = list(a);
		// Descending text order on createDate; an entry without one sorts last.
		l.sort((x, y) -> y.optString("createDate").compareTo(x.optString("createDate")));
		return l;
	}

	/**
	 * o.get throws when a key is missing, which turns the whole call into a request-format
	 * refusal.
	 */
	private static JSONObject pick(JSONObject o, String... keys) throws JSONException {
		JSONObject out = new JSONObject();
		for (String k : keys) {
			out.put(k, o.get(k));
		}
		return out;
	}

	private static String money(double v) {
		// Locale.US keeps a dot as the decimal separator on any system locale; 2.5 becomes "2.50".
		return String.format(Locale.US, "%.2f", v);
	}

	private static String now() {
		return LocalDateTime.now().format(TIME);
	}
}
