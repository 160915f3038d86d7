/*
 * StubServer — the stand-in for the community back end the app was written against, which cannot
 * be had. A small JDK HTTP server (own code) that answers every request path of ll.formwork.util.Static
 * from its own data file, stubs/data/server-data.txt (see StubData), and keeps what the app changes
 * in memory: pages of offers, notices and photo-wall posts, filtered by community (orginCode),
 * red-point counts of what is newer than the given times, the carousel, the address lists, the
 * newest version, the resident count, circles, notification content, orders (with a stand-in pay
 * page that takes no payment), password codes and new password hashes, repair reports and their
 * evaluation, the notice detail pages, and the files in stubs/data/files/ (pictures, the stand-in
 * update package). Every answer is computed from the data and this state; each start() reads the
 * data anew.
 *
 * Tests: StubServer s = StubServer.start(0); ... s.baseUrl() ... s.stop();
 * Alone: java stubserver.StubServer [port]  (port 8088 by default; the data is found at stubs/data
 * relative to the working directory, or at the system property "hxwy.data").
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {
	private static final Set<String> JSON_PATHS = new HashSet<String>(Arrays.asList("redpoint.do",
			"imagelist.do", "address.do", "version.do", "peoplenum.do", "preferlist.do", "noticelist.do",
			"authcode.do", "forgetpass.do", "circlelist.do", "picturewell.do", "push.do", "confirm.do",
			"faultdetail.do", "evaluate.do"));
	private static final Pattern ITEM_KEY = Pattern.compile("orderAry\\[(\\d+)\\]\\.(\\w+)");
	private static final Pattern HOST = Pattern.compile("[A-Za-z0-9.\\-:\\[\\]]+");
	private static final Pattern FILE_NAME = Pattern.compile("[A-Za-z0-9_\\-][A-Za-z0-9_.\\-]*");
	private static final int MAX_PAGE = 100;

	private final StubData data = new StubData();
	private final HttpServer http;
	private final ExecutorService pool;
	private final SecureRandom random = new SecureRandom();
	/** Password codes sent, by phone. */
	private final Map<String, String> codes = new HashMap<String, String>();
	/** Orders confirmed, by order id, in the order they came. */
	private final Map<String, Map<String, Object>> orders = new LinkedHashMap<String, Map<String, Object>>();
	private int orderSeq;

	private StubServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		pool = Executors.newFixedThreadPool(4, new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "stubserver");
				t.setDaemon(true);
				return t;
			}
		});
		http.setExecutor(pool);
		http.createContext("/", this::exchange);
		http.start();
	}

	/** Starts a server on the port (0: a free one) with the data read anew. */
	public static StubServer start(int port) {
		try {
			return new StubServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException("cannot start the stub server on port " + port, e);
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + port() + "/";
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** The last password code sent to the phone (authcode.do), or null. */
	public synchronized String codeFor(String phone) {
		return codes.get(phone);
	}

	/** The password hash (MD5 hex) the resident with this phone now has, or null for no resident. */
	public synchronized String passwordHashOf(String phone) {
		Map<String, String> resident = data.find("resident", "phone", phone);
		return resident == null ? null : resident.get("password");
	}

	/** Copies of the stored orders, oldest first: their fields as Strings, "items" a list of maps. */
	public synchronized List<Map<String, Object>> orders() {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (String id : orders.keySet()) {
			out.add(order(id));
		}
		return out;
	}

	/** A copy of one stored order, or null. */
	@SuppressWarnings("unchecked")
	public synchronized Map<String, Object> order(String id) {
		Map<String, Object> o = orders.get(id);
		if (o == null) {
			return null;
		}
		Map<String, Object> copy = new LinkedHashMap<String, Object>(o);
		List<Map<String, String>> items = new ArrayList<Map<String, String>>();
		for (Map<String, String> item : (List<Map<String, String>>) o.get("items")) {
			items.add(new LinkedHashMap<String, String>(item));
		}
		copy.put("items", items);
		return copy;
	}

	/** The state of a repair report (fstate "0".."3"), or null for an unknown one. */
	public synchronized String faultState(String faultId) {
		Map<String, String> fault = data.find("fault", "fid", faultId);
		return fault == null ? null : fault.get("fstate");
	}

	public static void main(String[] args) throws InterruptedException {
		StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8088);
		System.out.println("stub server of the community back end at " + server.baseUrl()
				+ " (data: " + server.data.dir.getAbsolutePath() + ")");
		Object forever = new Object();
		synchronized (forever) {
			forever.wait();
		}
	}

	// ---------------------------------------------------------------- HTTP

	private static final class Reply {
		final int status;
		final String type;
		final byte[] body;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	private void exchange(HttpExchange ex) throws IOException {
		Reply reply;
		try {
			String path = ex.getRequestURI().getPath();
			path = path.startsWith("/") ? path.substring(1) : path;
			Map<String, String> q = new HashMap<String, String>();
			parseForm(ex.getRequestURI().getRawQuery(), q);
			if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
				parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), q);
			}
			String host = ex.getRequestHeaders().getFirst("Host");
			if (host == null || !HOST.matcher(host).matches()) {
				host = "127.0.0.1:" + port();
			}
			reply = handle(path, q, host);
		} catch (RuntimeException e) {
			reply = new Reply(500, "text/plain; charset=utf-8",
					("stub server error: " + e).getBytes(StandardCharsets.UTF_8));
		}
		ex.getResponseHeaders().set("Content-Type", reply.type);
		boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
		ex.sendResponseHeaders(reply.status, head || reply.body.length == 0 ? -1 : reply.body.length);
		OutputStream out = ex.getResponseBody();
		if (!head) {
			out.write(reply.body);
		}
		out.close();
	}

	private static void parseForm(String form, Map<String, String> into) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(decode(k), decode(v));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			return s;
		}
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private synchronized Reply handle(String path, Map<String, String> q, String host) {
		if (path.startsWith("files/")) {
			return file(path.substring("files/".length()));
		}
		String org = q.get("orginCode");
		Map<String, String> community = data.find("community", "code", org);
		if (path.equals("noticedetail.do")) {
			return community == null ? page("未知的社区", "<p>没有编号为 " + StubData.html(org) + " 的社区。</p>")
					: noticeDetail(org, q);
		}
		if (path.equals("paypage.do")) {
			return payPage(q.get("oid"));
		}
		if (!JSON_PATHS.contains(path)) {
			return notFound();
		}
		Map<String, Object> answer;
		if (community == null) {
			answer = answer("error", "未知的社区: " + (org == null ? "" : org));
		} else if (path.equals("redpoint.do")) {
			answer = redPoint(org, q);
		} else if (path.equals("imagelist.do")) {
			answer = images(org);
		} else if (path.equals("address.do")) {
			answer = address(community);
		} else if (path.equals("version.do")) {
			answer = versions(host);
		} else if (path.equals("peoplenum.do")) {
			answer = peopleNumber(org, q);
		} else if (path.equals("preferlist.do")) {
			answer = offers(org, q);
		} else if (path.equals("noticelist.do")) {
			answer = notices(org, q);
		} else if (path.equals("authcode.do")) {
			answer = authCode(org, q);
		} else if (path.equals("forgetpass.do")) {
			answer = forgetPass(org, q);
		} else if (path.equals("circlelist.do")) {
			answer = circles(org, q);
		} else if (path.equals("picturewell.do")) {
			answer = photoWell(org, q);
		} else if (path.equals("push.do")) {
			answer = push(org, q);
		} else if (path.equals("confirm.do")) {
			answer = confirm(org, q, host);
		} else if (path.equals("faultdetail.do")) {
			answer = faultDetail(org, q);
		} else {
			answer = evaluate(org, q);
		}
		return new Reply(200, "application/json; charset=utf-8",
				StubData.json(answer).getBytes(StandardCharsets.UTF_8));
	}

	private static Reply notFound() {
		return new Reply(404, "text/plain; charset=utf-8", "404 not found".getBytes(StandardCharsets.UTF_8));
	}

	private Reply file(String name) {
		File f = new File(data.files, name);
		if (!FILE_NAME.matcher(name).matches() || !f.isFile()) {
			return notFound();
		}
		String type = name.endsWith(".png") ? "image/png"
				: name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
		try {
			return new Reply(200, type, Files.readAllBytes(f.toPath()));
		} catch (IOException e) {
			return notFound();
		}
	}

	private static Reply page(String title, String body) {
		String html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>"
				+ StubData.html(title) + "</title></head>\n<body>\n<h2>" + StubData.html(title) + "</h2>\n"
				+ body + "\n</body></html>\n";
		return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	// ---------------------------------------------------------------- answers

	private static Map<String, Object> answer(String code, String msg) {
		Map<String, Object> a = new LinkedHashMap<String, Object>();
		a.put("code", code);
		a.put("msg", msg);
		return a;
	}

	private static Map<String, Object> fields(Map<String, String> row, String... pairs) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < pairs.length; i += 2) {
			String v = row.get(pairs[i + 1]);
			m.put(pairs[i], v == null ? "" : v);
		}
		return m;
	}

	private static int number(String s, int otherwise) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return otherwise;
		}
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	/** The rows [start, start + end): "end" is the page size (20 by default, at most 100). */
	private static <T> List<T> page(List<T> all, Map<String, String> q) {
		int start = Math.max(0, number(q.get("start"), 0));
		int size = Math.min(MAX_PAGE, Math.max(0, number(q.get("end"), 20)));
		if (start >= all.size()) {
			return new ArrayList<T>();
		}
		return new ArrayList<T>(all.subList(start, Math.min(all.size(), start + size)));
	}

	private static void newestFirst(List<Map<String, String>> rows, final String timeKey) {
		Collections.sort(rows, new Comparator<Map<String, String>>() {
			public int compare(Map<String, String> a, Map<String, String> b) {
				return Long.compare(StubData.millis(b.get(timeKey)), StubData.millis(a.get(timeKey)));
			}
		});
	}

	/** Photo-wall posts of the community in open circles (cstate "1"). */
	private List<Map<String, String>> visiblePosts(String org) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (Map<String, String> post : data.rows("post", org)) {
			Map<String, String> circle = data.find("circle", "cid", post.get("cid"));
			if (circle != null && "1".equals(circle.get("cstate"))) {
				out.add(post);
			}
		}
		return out;
	}

	private int replyCount(String tid) {
		int n = 0;
		for (Map<String, String> r : data.rows("reply")) {
			if (tid.equals(r.get("tid"))) {
				n++;
			}
		}
		return n;
	}

	private Map<String, Object> redPoint(String org, Map<String, String> q) {
		String user = q.get("yhlsh") == null ? "" : q.get("yhlsh").trim();
		int posts = 0, notices = 0, replies = 0, pushes = 0;
		Set<String> postIds = new HashSet<String>();
		for (Map<String, String> p : visiblePosts(org)) {
			postIds.add(p.get("tid"));
			if (StubData.newer(p.get("time"), q.get("ctime"))) {
				posts++;
			}
		}
		for (Map<String, String> n : data.rows("notice", org)) {
			if (StubData.newer(n.get("time"), q.get("ttime"))) {
				notices++;
			}
		}
		// Replies on the community's posts; with a user, only replies by others to that user's posts.
		for (Map<String, String> r : data.rows("reply")) {
			Map<String, String> post = data.find("post", "tid", r.get("tid"));
			if (post == null || !postIds.contains(post.get("tid"))
					|| (!user.isEmpty() && (!user.equals(post.get("uid")) || user.equals(r.get("uid"))))) {
				continue;
			}
			if (StubData.newer(r.get("time"), q.get("rtime"))) {
				replies++;
			}
		}
		for (Map<String, String> p : data.rows("push", org)) {
			if (StubData.newer(p.get("time"), q.get("moreTime"))) {
				pushes++;
			}
		}
		Map<String, Object> a = answer("ok", "查询成功");
		a.put("msgNum", posts);
		a.put("msgTzNum", notices);
		a.put("msgHfNum", replies);
		a.put("moreHfNum", pushes);
		return a;
	}

	private Map<String, Object> images(String org) {
		List<Object> list = new ArrayList<Object>();
		for (Map<String, String> row : data.rows("image", org)) {
			list.add(fields(row, "pid", "pid", "ptitle", "title", "pintroduct", "intro", "ppic", "pic"));
		}
		Map<String, Object> a = answer("ok", "查询成功");
		a.put("imageTitles", list);
		return a;
	}

	/** A community kept as lists answers msg "0" and the four comma lists; else msg "1" and its rooms. */
	private Map<String, Object> address(Map<String, String> community) {
		if ("list".equals(community.get("address"))) {
			Map<String, Object> a = answer("ok", "0");
			a.put("floor", community.get("floors"));
			a.put("unit", community.get("units"));
			a.put("homeNum", community.get("rooms"));
			a.put("slist", community.get("stages"));
			return a;
		}
		List<Object> list = new ArrayList<Object>();
		for (Map<String, String> row : data.rows("room", community.get("code"))) {
			list.add(fields(row, "id", "id", "stage", "stage", "floor", "floor", "unit", "unit", "room", "room"));
		}
		Map<String, Object> a = answer("ok", "1");
		a.put("floorInfoBean", list);
		return a;
	}

	/** All versions, the newest (highest code) first; the package address is built from Host. */
	private Map<String, Object> versions(String host) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>(data.rows("version"));
		Collections.sort(rows, new Comparator<Map<String, String>>() {
			public int compare(Map<String, String> a, Map<String, String> b) {
				return Integer.compare(number(b.get("code"), 0), number(a.get("code"), 0));
			}
		});
		List<Object> list = new ArrayList<Object>();
		for (Map<String, String> row : rows) {
			Map<String, Object> v = fields(row, "bbh", "name", "bbgxrq", "code", "pcontent", "content");
			v.put("xzdz", "http://" + host + "/files/" + row.get("file"));
			list.add(v);
		}
		Map<String, Object> a = answer("ok", "查询成功");
		a.put("versions", list);
		return a;
	}

	/**
	 * The number of residents shown on the home screen: a logged-in user (type 1) sees all the
	 * community's residents, a visitor (type 0, or anything else) the residents registered in the app.
	 */
	private Map<String, Object> peopleNumber(String org, Map<String, String> q) {
		boolean all = "1".equals(q.get("type"));
		int n = 0;
		for (Map<String, String> r : data.rows("resident", org)) {
			if (all || "1".equals(r.get("registered"))) {
				n++;
			}
		}
		return answer("ok", String.valueOf(n));
	}

	private Map<String, Object> offers(String org, Map<String, String> q) {
		List<Object> list = new ArrayList<Object>();
		for (Map<String, String> row : page(data.rows("offer", org), q)) {
			list.add(fields(row, "nId", "id", "nTitle", "title", "nPic", "pic", "cptime", "cptime",
					"shopsign", "shopsign"));
		}
		Map<String, Object> a = answer("ok", "查询成功");
		a.put("announcements", list);
		return a;
	}

	private List<Map<String, String>> noticesNewestFirst(String org) {
		List<Map<String, String>> rows = data.rows("notice", org);
		newestFirst(rows, "time");
		return rows;
	}

	/** Newest first; the location (longitude, latitude) is taken but the community is orginCode. */
	private Map<String, Object> notices(String org, Map<String, String> q) {
		List<Object> list = new ArrayList<Object>();
		for (Map<String, String> row : page(noticesNewestFirst(org), q)) {
			list.add(fields(row, "nId", "id", "nTitle", "title", "nCreateTime", "time"));
		}
		Map<String, Object> a = answer("ok", "查询成功");
		a.put("announcements", list);
		return a;
	}

	/** The notice's page; it links to the previous (next older) notice's page when there is one. */
	private Reply noticeDetail(String org, Map<String, String> q) {
		String nid = q.get("nid");
		List<Map<String, String>> rows = noticesNewestFirst(org);
		for (int i = 0; i < rows.size(); i++) {
			Map<String, String> n = rows.get(i);
			if (!n.get("id").equals(nid)) {
				continue;
			}
			StringBuilder body = new StringBuilder();
			body.append("<p class=\"time\">").append(StubData.html(n.get("time"))).append("</p>\n");
			for (String para : n.get("content").split("\n")) {
				body.append("<p>").append(StubData.html(para)).append("</p>\n");
			}
			if (i + 1 < rows.size()) {
				Map<String, String> prev = rows.get(i + 1);
				String href = "noticedetail.do?orginCode=" + encode(org) + "&nid=" + encode(prev.get("id"))
						+ "&appVersion=" + encode(q.get("appVersion") == null ? "" : q.get("appVersion"));
				body.append("<p>上一条：<a href=\"").append(StubData.html(href)).append("\">")
						.append(StubData.html(prev.get("title"))).append("</a></p>");
			} else {
				body.append("<p>没有更早的公告了。</p>");
			}
			return page(n.get("title"), body.toString());
		}
		return page("公告不存在", "<p>没有编号为 " + StubData.html(nid) + " 的公告。</p>");
	}

	private Map<String, Object> authCode(String org, Map<String, String> q) {
		if (!"0".equals(q.get("type"))) {
			return answer("error", "不支持的验证码类型");
		}
		String phone = q.get("phone") == null ? "" : q.get("phone").trim();
		Map<String, String> resident = data.find("resident", "phone", phone);
		if (resident == null || !org.equals(resident.get("org"))) {
			return answer("error", "该手机号未注册");
		}
		codes.put(phone, String.format("%06d", random.nextInt(1000000)));
		return answer("ok", "验证码已发送");
	}

	private Map<String, Object> forgetPass(String org, Map<String, String> q) {
		String phone = q.get("phone") == null ? "" : q.get("phone").trim();
		String code = codes.get(phone);
		Map<String, String> resident = data.find("resident", "phone", phone);
		if (code == null || resident == null || !org.equals(resident.get("org"))
				|| !code.equals(q.get("authcode") == null ? "" : q.get("authcode").trim())) {
			return answer("error", "验证码错误");
		}
		String hash = q.get("password") == null ? "" : q.get("password").trim().toLowerCase();
		if (!hash.matches("[0-9a-f]{32}")) {
			return answer("error", "密码格式错误");
		}
		resident.put("password", hash);
		codes.remove(phone);
		return answer("ok", "密码修改成功");
	}

	/** Open circles of the type; redPoint "1" when the circle has posts newer than ctime. */
	private Map<String, Object> circles(String org, Map<String, String> q) {
		List<Object> list = new ArrayList<Object>();
		for (Map<String, String> c : data.rows("circle", org)) {
			if (!"1".equals(c.get("cstate")) || !c.get("ctype").equals(q.get("ctype"))) {
				continue;
			}
			String red = "0";
			for (Map<String, String> p : data.rows("post", org)) {
				if (c.get("cid").equals(p.get("cid")) && StubData.newer(p.get("time"), q.get("ctime"))) {
					red = "1";
				}
			}
			Map<String, Object> m = fields(c, "cid", "cid", "cname", "cname", "cstate", "cstate", "ctype", "ctype",
					"andro", "andro");
			m.put("redPoint", red);
			list.add(m);
		}
		Map<String, Object> a = answer("ok", "查询成功");
		a.put("circles", list);
		return a;
	}

	/** Posts of the open circles, newest first, paged; the author's nickname and head from residents. */
	private Map<String, Object> photoWell(String org, Map<String, String> q) {
		List<Map<String, String>> rows = visiblePosts(org);
		newestFirst(rows, "time");
		List<Object> list = new ArrayList<Object>();
		for (Map<String, String> p : page(rows, q)) {
			Map<String, String> circle = data.find("circle", "cid", p.get("cid"));
			Map<String, String> author = data.find("resident", "uid", p.get("uid"));
			Map<String, Object> m = fields(p, "themeId", "tid");
			m.put("circleName", circle.get("cname"));
			m.put("tTitle", p.get("title"));
			m.put("iCount", String.valueOf(replyCount(p.get("tid"))));
			m.put("tCreateTime", p.get("time"));
			m.put("iDetails", p.get("details") == null ? "" : p.get("details"));
			m.put("head", author == null || author.get("head") == null ? "" : author.get("head"));
			m.put("yhnc", author == null ? "" : author.get("nick"));
			m.put("pic", fields(p, "purl", "pic", "pwidth", "pwidth", "pheight", "pheight"));
			list.add(m);
		}
		Map<String, Object> a = answer("ok", "查询成功");
		a.put("photoWell", list);
		return a;
	}

	private Map<String, Object> push(String org, Map<String, String> q) {
		for (Map<String, String> p : data.rows("push", org)) {
			if (p.get("pid").equals(q.get("pid"))) {
				Map<String, Object> a = answer("ok", "查询成功");
				a.put("pushs", Collections.singletonList(fields(p, "nContent", "content")));
				return a;
			}
		}
		return answer("error", "暂无信息");
	}

	/** Checks and stores an order; the answer's msg is the new order id, payforUrl its pay page. */
	private Map<String, Object> confirm(String org, Map<String, String> q, String host) {
		if (empty(q.get("lphone"))) {
			return answer("error", "联系电话不能为空");
		}
		if (empty(q.get("laddress"))) {
			return answer("error", "收货地址不能为空");
		}
		String mode = q.get("lpaymode") == null ? "" : q.get("lpaymode").trim();
		if (!mode.equals("1") && !mode.equals("2")) {
			return answer("error", "支付方式不正确，应为 1（货到付款）或 2（在线支付）");
		}
		Map<Integer, Map<String, String>> given = new TreeMap<Integer, Map<String, String>>();
		Map<String, Object> order = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, String> e : new TreeMap<String, String>(q).entrySet()) {
			Matcher m = ITEM_KEY.matcher(e.getKey());
			if (m.matches()) {
				Integer i = Integer.valueOf(m.group(1));
				if (!given.containsKey(i)) {
					given.put(i, new LinkedHashMap<String, String>());
				}
				given.get(i).put(m.group(2), e.getValue());
			} else if (!e.getKey().equals("orginCode")) {
				order.put(e.getKey(), e.getValue());
			}
		}
		List<Map<String, String>> items = new ArrayList<Map<String, String>>();
		double total = 0;
		for (Map<String, String> item : given.values()) {
			String pid = item.get("pid") == null ? "" : item.get("pid").trim();
			int count = number(item.get("pcount"), -1);
			if (count < 0) {
				return answer("error", "商品 " + pid + " 的数量不正确: " + item.get("pcount"));
			}
			Map<String, String> product = data.find("product", "pid", pid);
			if (product == null || !org.equals(product.get("org"))) {
				return answer("error", "商品不存在: " + (pid.isEmpty() ? "(没有商品编号)" : pid));
			}
			if (count == 0) {
				continue;
			}
			Map<String, String> stored = new LinkedHashMap<String, String>();
			stored.put("pid", pid);
			stored.put("pname", product.get("pname"));
			stored.put("pcount", String.valueOf(count));
			stored.put("pprice", product.get("pprice"));
			stored.put("pvip", empty(item.get("pvip")) ? product.get("pvip") : item.get("pvip"));
			stored.put("pgeneral", empty(item.get("pgeneral")) ? product.get("pgeneral") : item.get("pgeneral"));
			items.add(stored);
			total += count * Double.parseDouble(product.get("pprice"));
		}
		if (items.isEmpty()) {
			return answer("error", "请至少选择一件商品（数量大于 0）");
		}
		long now = System.currentTimeMillis();
		String oid = new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date(now))
				+ String.format("%04d", ++orderSeq);
		order.put("oid", oid);
		order.put("orginCode", org);
		order.put("createtime", StubData.format(now));
		order.put("goodsTotal", String.format("%.2f", total));
		order.put("state", "0");
		order.put("items", items);
		orders.put(oid, order);
		Map<String, Object> a = answer("ok", oid);
		Map<String, Object> url = new LinkedHashMap<String, Object>();
		url.put("text", "http://" + host + "/paypage.do?oid=" + encode(oid));
		a.put("payforUrl", Collections.singletonList(url));
		return a;
	}

	/** The pay page of the stand-in: shows the order and says that it takes no payment. */
	private Reply payPage(String oid) {
		Map<String, Object> o = oid == null ? null : orders.get(oid);
		if (o == null) {
			return page("订单不存在", "<p>没有编号为 " + StubData.html(oid) + " 的订单。</p>");
		}
		Object pay = o.get("lpay");
		String mode = "2".equals(o.get("lpaymode")) ? "在线支付" : "货到付款";
		return page("订单支付", "<p>订单号：" + StubData.html(oid) + "</p>\n<p>应付金额：" + StubData.html(
				pay == null ? "" : pay.toString()) + " 元（" + mode + "）</p>\n"
				+ "<p>这是支付服务的替身页面（stand-in of the payment service）：它不收取任何款项，"
				+ "订单不会因此付款。</p>");
	}

	private Map<String, Object> faultDetail(String org, Map<String, String> q) {
		Map<String, String> f = data.find("fault", "fid", q.get("faultId"));
		if (f == null || !org.equals(f.get("org"))) {
			return answer("error", "暂无数据");
		}
		Map<String, Object> a = answer("ok", "查询成功");
		a.put("warrantyFaultDetail", Collections.singletonList(fields(f, "fid", "fid", "ftname", "ftname",
				"faddress", "faddress", "fcontent", "fcontent", "fpic", "fpic", "fstate", "fstate", "star", "star",
				"fcreatetime", "fcreatetime", "disposetime", "disposetime", "dealDesc", "dealDesc",
				"completetime", "completetime", "evaluationtime", "evaluationtime", "evaluation", "evaluation")));
		return a;
	}

	/** A completed report (state "2") takes the stars (0..5, empty = none) and text, and becomes "3". */
	private Map<String, Object> evaluate(String org, Map<String, String> q) {
		Map<String, String> f = data.find("fault", "fid", q.get("faultId"));
		if (f == null || !org.equals(f.get("org"))) {
			return answer("error", "报修单不存在");
		}
		if (!"2".equals(f.get("fstate"))) {
			return answer("error", "该报修单当前不能评价");
		}
		String star = "";
		if (!empty(q.get("starNum"))) {
			try {
				star = String.valueOf(Math.max(0f, Math.min(5f, Float.parseFloat(q.get("starNum").trim()))));
			} catch (NumberFormatException e) {
				return answer("error", "评分不正确: " + q.get("starNum"));
			}
		}
		f.put("star", star);
		f.put("evaluation", q.get("evaluation") == null ? "" : q.get("evaluation").trim());
		f.put("evaluationtime", StubData.format(System.currentTimeMillis()));
		f.put("fstate", "3");
		return answer("ok", "评价成功");
	}
}
