// Local stand-in for the app's HTTP backend (https://<host>.example/API-JSON/*.php and a few http:// ones).
// One HttpServer (127.0.0.1:80) and one HttpsServer (127.0.0.1:443) answer the 46 endpoints of the client
// contract (shared/reference/api.md) from in-memory state, and serve uploaded files kept on disk under
// stubs/server/work/files/{uploads,thumbnails,profiles}. Built and started by stubs/server/run.
// Link to the SIP stand-in (stubs/java/org/pjsip/Engine.java, which runs in the app's process): as the
// provider's SIP server it posts to sip_server.php, the provider's own endpoint and not part of the app's
// contract, to check a registration against the account and to report each call it carried and each
// message it relayed; calls.php, load_recents.php, call_history.php and load_more_*messages.php answer
// from what it reported.
package velnenia;

import com.sun.net.httpserver.*;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.*;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.*;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.*;

public class Server {
	/** Shared secret of utils/Encrypkey.java (a placeholder there, used as written). */
	static final String API_KEY = "API_SECRET_PLACEHOLDER";
	/** Base of every file URL the server hands out (files.example is one of the app's hosts). */
	static final String BASE = "https://files.example/API-JSON/";
	static final String SEP = "@@!@!!@!@@"; // chat media name separator (MessageAdapter.ImageFileSapator)
	static final String MSG_ID = "@@I#@@#N#@@#F#@@#O@@", GROUP_NAME = "@#9#@@#9#@"; // a chat body's id and group name markers (SipChatManage)
	static final long ONLINE_MS = 5 * 60_000; // "online" = made a request within this time
	static final String CUR = "USD";
	static final DateTimeFormatter UTC = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC);
	static final DateTimeFormatter LOCAL = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final SecureRandom RND = new SecureRandom();
	static final Object LOCK = new Object();
	static Path FILES;

	/** Call and SMS tariff by international prefix (longest prefix wins): prefix|destination|call per min|sms per part. */
	static final String[] RATES = { "1|USA and Canada|0.010|0.020", "44|United Kingdom|0.015|0.040", "447|United Kingdom mobile|0.060|0.040",
			"49|Germany|0.020|0.070", "33|France|0.020|0.070", "34|Spain|0.020|0.070", "39|Italy|0.025|0.070", "31|Netherlands|0.020|0.080",
			"91|India|0.012|0.015", "86|China|0.018|0.030", "81|Japan|0.040|0.080", "61|Australia|0.025|0.060", "55|Brazil|0.030|0.060",
			"971|United Arab Emirates|0.120|0.050", "234|Nigeria|0.150|0.040", "27|South Africa|0.060|0.050" };
	/** Numbers for sale: ISO code|country|calling code|monthly|setup|areas (code:name;...). */
	static final String[] DIDS = { "US|United States|1|1.99|0.99|212:New York;213:Los Angeles;312:Chicago",
			"GB|United Kingdom|44|2.49|1.00|20:London;161:Manchester", "DE|Germany|49|2.99|1.50|", "NL|Netherlands|31|2.49|1.00|",
			"IN|India|91|4.99|2.00|" };

	static class Acct {
		String id, pw, pin = "", prefix = "", country = "", device = "", lang = "en", first = "", last = "", email = "", addr = "",
				city = "", state = "", zip = "", pic = "", thumb = "", status = "", reach = "Y";
		long seen, verifyCalls;
		BigDecimal credit = BigDecimal.ZERO;
		Map<String, String> blocked = new LinkedHashMap<>();
		List<Map<String, Object>> calls = new ArrayList<>(), sms = new ArrayList<>(), pays = new ArrayList<>(), dids = new ArrayList<>();
	}

	static class Group {
		String code, name, mood = "", image = "No";
		long created;
		Map<String, String> members = new LinkedHashMap<>(); // phone -> Admin|User
	}

	static class Conf {
		String code, owner, name, date, time, tz, remind, image = "";
		List<Map<String, Object>> parts = new ArrayList<>();
		Map<String, Object> call;
	}

	static class Pay {
		String id, user, type;
		BigDecimal amount;
		boolean done;
	}

	static class Part {
		String filename;
		byte[] data;
	}

	static class Req {
		Map<String, String> p = new HashMap<>();
		Map<String, Part> files = new HashMap<>();
		String p(String k) { String v = p.get(k); return v == null ? "" : v; }
		boolean has(String k) { return p.containsKey(k); }
		String opt(String k) { String v = p(k).trim(); return v.equals("null") ? "" : v; }
	}

	static class Fail extends RuntimeException {
		Fail(String m) { super(m); }
	}

	static final Map<String, Acct> users = new LinkedHashMap<>();
	static final Map<String, Group> groups = new LinkedHashMap<>();
	static final Map<String, Conf> confs = new LinkedHashMap<>();
	static final Map<String, Pay> pays = new HashMap<>();
	static final List<Map<String, Object>> msgs = new ArrayList<>();
	static long seq = 1000;

	public static void main(String[] args) throws Exception {
		Path work = Paths.get(args.length > 0 ? args[0] : "work").toAbsolutePath();
		FILES = work.resolve("files");
		for (String d : new String[] { "uploads", "thumbnails", "profiles" }) { // files belong to the in-memory state, which starts empty
			Files.createDirectories(FILES.resolve(d));
			try (DirectoryStream<Path> old = Files.newDirectoryStream(FILES.resolve(d))) {
				for (Path f : old) Files.deleteIfExists(f);
			}
		}
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(work.resolve("server.p12"))) {
			ks.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "changeit".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 64);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 64);
		for (HttpServer s : new HttpServer[] { http, https }) {
			s.createContext("/", Server::handle);
			s.setExecutor(Executors.newFixedThreadPool(8));
			s.start();
		}
		System.out.println("listening on 127.0.0.1:80 and :443, files in " + FILES);
	}

	// ------------------------------------------------------------------ transport

	static void handle(HttpExchange x) throws IOException {
		int code = 200;
		try {
			String path = x.getRequestURI().getPath(), m = x.getRequestMethod();
			int i = path.indexOf("/API-JSON/");
			String ep = i < 0 ? "" : path.substring(i + 10);
			int slash = ep.indexOf('/');
			if (slash > 0) { // uploads/<name>, thumbnails/<name>, profiles/<name>: GET, HEAD and POST (api.md 0.2-4)
				String dir = ep.substring(0, slash), name = ep.substring(slash + 1);
				Path f = FILES.resolve(dir).resolve(name);
				boolean ok = Set.of("uploads", "thumbnails", "profiles").contains(dir) && !name.isEmpty() && !name.contains("/")
						&& !name.equals("..") && Files.isRegularFile(f);
				code = ok ? 200 : 404;
				send(x, code, ok ? mime(name) : "text/plain", ok ? Files.readAllBytes(f) : bytes("Not found"));
			} else if (ep.equals("privacy_policy.html") || ep.equals("faq.html")) {
				send(x, 200, "text/html; charset=utf-8", bytes(ep.equals("faq.html") ? FAQ : PRIVACY));
			} else {
				Req r = parse(x);
				String out, type = "application/json; charset=utf-8";
				synchronized (LOCK) {
					if (ep.equals("payment.php")) { out = payment(r, m); type = "text/html; charset=utf-8"; }
					else if (ep.equals("profile_pic.php") || ep.equals("public_group_image.php")) { out = api(ep, r); type = "text/plain; charset=utf-8"; }
					else out = api(ep, r);
				}
				if (out == null) { code = 404; out = env(0, "Unknown endpoint " + ep, List.of()); }
				send(x, code, type, bytes(out));
			}
		} catch (Exception e) {
			code = 500;
			e.printStackTrace();
			send(x, code, "application/json", bytes(env(0, "Server error", List.of())));
		} finally {
			System.out.println(Instant.now() + " " + x.getRequestMethod() + " " + x.getRequestHeaders().getFirst("Host") + " "
					+ x.getRequestURI().getRawPath() + " -> " + code);
		}
	}

	static void send(HttpExchange x, int code, String type, byte[] b) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		boolean head = x.getRequestMethod().equals("HEAD");
		if (head) x.getResponseHeaders().set("Content-Length", "" + b.length);
		x.sendResponseHeaders(code, head || b.length == 0 ? -1 : b.length);
		if (!head && b.length > 0) try (OutputStream o = x.getResponseBody()) { o.write(b); }
		x.close();
	}

	/** Form fields from the query string and from an urlencoded or multipart body. */
	static Req parse(HttpExchange x) throws IOException {
		Req r = new Req();
		form(x.getRequestURI().getRawQuery(), r.p);
		byte[] b = x.getRequestBody().readAllBytes();
		String ct = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
		Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
		if (ct.toLowerCase().startsWith("multipart/") && bm.find()) multipart(b, bm.group(1), r);
		else form(new String(b, StandardCharsets.UTF_8), r.p);
		return r;
	}

	static void form(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int e = kv.indexOf('=');
			if (e > 0) p.put(dec(kv.substring(0, e)), dec(kv.substring(e + 1)));
			else if (!kv.isEmpty()) p.put(dec(kv), "");
		}
	}

	static String dec(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

	static void multipart(byte[] b, String boundary, Req r) {
		byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int i = find(b, Arrays.copyOfRange(delim, 2, delim.length), 0);
		while (i >= 0) {
			int s = i + delim.length - 2;
			if (s + 1 < b.length && b[s] == '-' && b[s + 1] == '-') break;
			int he = find(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), s);
			int end = he < 0 ? -1 : find(b, delim, he + 4);
			if (end < 0) break;
			String head = new String(b, s, he - s, StandardCharsets.UTF_8);
			Matcher n = Pattern.compile("(?i)[; ]name=\"([^\"]*)\"").matcher(head), f = Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(head);
			if (n.find()) {
				byte[] data = Arrays.copyOfRange(b, he + 4, end);
				if (f.find()) {
					Part p = new Part();
					p.filename = f.group(1);
					p.data = data;
					r.files.put(n.group(1), p);
				} else r.p.put(n.group(1), new String(data, StandardCharsets.UTF_8));
			}
			i = end + 2;
		}
	}

	static int find(byte[] b, byte[] n, int from) {
		outer: for (int i = Math.max(0, from); i <= b.length - n.length; i++) {
			for (int j = 0; j < n.length; j++) if (b[i + j] != n[j]) continue outer;
			return i;
		}
		return -1;
	}

	// ------------------------------------------------------------------ JSON and small helpers

	static String env(int code, String text, List<?> data) { return toJson(map("ResponseCode", code, "ResponseText", text, "data", data)); }

	static String ok(String text) { return env(1, text, List.of()); }

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> r = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
		return r;
	}

	static String toJson(Object o) {
		StringBuilder b = new StringBuilder();
		if (o instanceof Map) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) b.append(b.length() == 0 ? "{" : ",").append(jsonString("" + e.getKey())).append(':').append(toJson(e.getValue()));
			return b.length() == 0 ? "{}" : b.append('}').toString();
		}
		if (o instanceof Collection) {
			for (Object e : (Collection<?>) o) b.append(b.length() == 0 ? "[" : ",").append(toJson(e));
			return b.length() == 0 ? "[]" : b.append(']').toString();
		}
		return o instanceof Number ? o.toString() : jsonString(String.valueOf(o));
	}

	static String jsonString(String s) {
		StringBuilder b = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') b.append('\\').append(c);
			else if (c < 0x20 || c == 0x2028 || c == 0x2029) b.append(String.format("\\u%04x", (int) c));
			else b.append(c);
		}
		return b.append('"').toString();
	}

	static byte[] bytes(String s) { return s.getBytes(StandardCharsets.UTF_8); }

	static String digits(String s) { return s == null ? "" : s.replaceAll("[^0-9]", ""); }

	static String rnd(int n, String chars) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < n; i++) b.append(chars.charAt(RND.nextInt(chars.length())));
		return b.toString();
	}

	static final String ALNUM = "abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789", LOWER = "abcdefghijkmnpqrstuvwxyz";

	static String newCode(String prefix, Map<String, ?> taken) {
		String c;
		do c = prefix + rnd(2, LOWER) + rnd(6, ALNUM); while (taken.containsKey(c));
		return c;
	}

	static long now() { return System.currentTimeMillis(); }

	static String money(BigDecimal v) { return v.setScale(2, RoundingMode.HALF_UP).toPlainString(); }

	static String mime(String n) {
		String l = n.toLowerCase();
		return l.endsWith(".jpg") || l.endsWith(".jpeg") ? "image/jpeg" : l.endsWith(".png") ? "image/png" : l.endsWith(".mp4") ? "video/mp4"
				: l.endsWith(".3gp") ? "audio/3gpp" : "application/octet-stream";
	}

	static String md5(String s) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(bytes(s))) b.append(String.format("%02x", x & 0xff));
			return b.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** key = md5(md5(API_KEY+RAND) + md5(PAYLOAD+API_KEY) + RAND) + RAND, as utils/Encrypkey.java builds it. */
	static boolean keyOk(String key, String payload) {
		if (key == null || !key.matches("[0-9a-f]{32}[0-9]{4,10}")) return false;
		String rand = key.substring(32);
		long n = Long.parseLong(rand);
		return n >= 4000 && n <= 1_000_000_000L && key.substring(0, 32).equals(md5(md5(API_KEY + rand) + md5(payload + API_KEY) + rand));
	}

	/** The account named by "username", its key checked against SIP id + password + extra (see api.md 1). */
	static Acct auth(Req r, String extra) {
		Acct a = users.get(digits(r.p("username")));
		if (a == null) throw new Fail("This number is not registered");
		if (!keyOk(r.p("key"), a.id + a.pw + extra)) throw new Fail("Invalid request key");
		if (r.has("passwd") && !r.p("passwd").trim().equals(a.pw)) throw new Fail("Invalid username or password");
		a.seen = now();
		return a;
	}

	/** A dialled or stored number as international digits, using the caller's country code for national numbers. */
	static String intl(Acct a, String raw) {
		String t = raw.trim(), d = digits(t);
		if (t.startsWith("+")) return d;
		if (d.startsWith("00")) return d.substring(2);
		if (d.startsWith("0")) return a.prefix + d.replaceFirst("^0+", "");
		return d;
	}

	static String[] rate(String intl) {
		String[] best = null;
		for (String r : RATES) {
			String[] f = r.split("\\|");
			if (intl.startsWith(f[0]) && (best == null || f[0].length() > best[0].length())) best = f;
		}
		return best;
	}

	/** Sign-in details; no picture is "null", as the app stores and reads it (Utils.getProfilePic, InformationPage). */
	static Map<String, Object> cred(Acct a) {
		return map("Phone", a.id, "Password", a.pw, "PhoneCode", a.pin, "Language", a.lang, "ProfilePic", a.pic.isEmpty() ? "null" : a.pic);
	}

	static Acct user(String number, Acct me) {
		String d = digits(number);
		Acct u = users.get(d);
		if (u == null && !d.isEmpty()) u = users.get(intl(me, number));
		if (u == null && !d.isEmpty() && !d.startsWith("0")) u = users.get(me.prefix + d);
		return u;
	}

	static String fileSize(long n) {
		return n < 1024 ? n + " B" : n < 1024 * 1024 ? Math.round(n / 1024.0) + " KB" : String.format(Locale.ROOT, "%.1f MB", n / 1048576.0);
	}

	// ------------------------------------------------------------------ files

	static String save(String dir, String name, byte[] data) throws IOException {
		Files.write(FILES.resolve(dir).resolve(name), data);
		return BASE + dir + "/" + name;
	}

	static void delete(String url) {
		int i = url.indexOf("/API-JSON/");
		if (i >= 0) try { Files.deleteIfExists(FILES.resolve(url.substring(i + 10))); } catch (IOException | InvalidPathException e) { }
	}

	static BufferedImage image(byte[] data) {
		try { return ImageIO.read(new ByteArrayInputStream(data)); } catch (IOException e) { return null; }
	}

	/** Scales an image to at most 200 px and writes it as JPEG (or PNG for a .png name). */
	static void thumb(BufferedImage im, String name) throws IOException {
		double s = Math.min(1.0, 200.0 / Math.max(im.getWidth(), im.getHeight()));
		int w = Math.max(1, (int) Math.round(im.getWidth() * s)), h = Math.max(1, (int) Math.round(im.getHeight() * s));
		BufferedImage t = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = t.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, w, h);
		g.drawImage(im, 0, 0, w, h, null);
		g.dispose();
		ImageIO.write(t, name.toLowerCase().endsWith(".png") ? "png" : "jpg", FILES.resolve("thumbnails").resolve(name).toFile());
	}

	/** Video poster: the server cannot decode video, so the thumbnail is a plain frame with a play mark. */
	static void videoThumb(String name) throws IOException {
		BufferedImage t = new BufferedImage(200, 150, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = t.createGraphics();
		g.setColor(new Color(40, 40, 40));
		g.fillRect(0, 0, 200, 150);
		g.setColor(Color.WHITE);
		g.fillPolygon(new int[] { 80, 80, 130 }, new int[] { 45, 105, 75 }, 3);
		g.dispose();
		ImageIO.write(t, "png", FILES.resolve("thumbnails").resolve(name).toFile());
	}

	/** Play time of an MP4/3GP file in ms, from the movie header box (moov/mvhd), or -1. */
	static long duration(byte[] b, int s, int e) {
		while (s + 8 <= e) {
			long size = readUnsigned(b, s, 4);
			int h = 8;
			if (size == 1 && s + 16 <= e) { size = readUnsigned(b, s + 8, 8); h = 16; }
			else if (size == 0) size = e - s;
			if (size < h || s + size > e) return -1;
			String type = new String(b, s + 4, 4, StandardCharsets.ISO_8859_1);
			if (type.equals("moov")) return duration(b, s + h, (int) (s + size));
			if (type.equals("mvhd") && size >= h + 32) {
				int v = b[s + h], p = s + h + 4;
				long scale = v == 1 ? readUnsigned(b, p + 16, 4) : readUnsigned(b, p + 8, 4), d = v == 1 ? readUnsigned(b, p + 20, 8) : readUnsigned(b, p + 12, 4);
				return scale > 0 ? d * 1000 / scale : -1;
			}
			s += size;
		}
		return -1;
	}

	static long readUnsigned(byte[] b, int p, int n) {
		long v = 0;
		for (int i = 0; i < n; i++) v = v << 8 | (b[p + i] & 0xff);
		return v;
	}

	static boolean safeName(String n) { return !n.isEmpty() && !n.contains("/") && !n.contains("\\") && !n.equals(".") && !n.equals(".."); }

	// ------------------------------------------------------------------ endpoints

	static String api(String ep, Req r) throws IOException {
		try {
			return call(ep, r);
		} catch (Fail f) {
			if (ep.equals("profile_pic.php")) return "error=" + f.getMessage();
			if (ep.equals("public_group_image.php")) return "ERROR=" + f.getMessage();
			return env(0, f.getMessage(), List.of());
		}
	}

	static String call(String ep, Req r) throws IOException {
		Acct a;
		switch (ep) {
		// ---------------- registration
		case "register.php": {
			String pre = r.p("prefix").trim(), ph = r.p("phone").trim(), id = digits(pre) + digits(ph);
			if (!keyOk(r.p("key"), pre + ph)) throw new Fail("Invalid request key");
			if (digits(pre).isEmpty() || digits(pre).length() > 4 || digits(ph).length() < 6 || id.length() > 15) throw new Fail("Invalid number");
			a = users.get(id);
			if (a == null) {
				a = new Acct();
				a.id = id;
				a.pw = rnd(10, ALNUM);
				users.put(id, a);
			}
			a.prefix = digits(pre);
			a.country = r.p("country").trim();
			a.device = r.p("deviceID");
			a.pin = rnd(4, "0123456789");
			a.seen = now();
			return env(1, "SUCCESS=" + a.id + "=" + a.pw + "=" + a.pin, List.of(cred(a)));
		}
		case "resend_code.php": {
			String ph = r.p("phone").trim();
			if (!keyOk(r.p("key"), ph)) throw new Fail("Invalid request key");
			a = users.get(digits(ph));
			if (a == null) throw new Fail("This number is not registered");
			a.pin = rnd(4, "0123456789");
			return env(1, "Verification code sent to +" + a.id, List.of(cred(a)));
		}
		case "call-verification.php":
			a = auth(r, "");
			a.verifyCalls++;
			return env(1, "Calling +" + a.id + " to read out the verification code", List.of(cred(a)));
		// ---------------- profile
		case "profile.php":
			a = auth(r, "");
			return env(1, "Profile", List.of(map("Firstname", a.first, "Lastname", a.last, "Email", a.email, "Address", a.addr, "City", a.city,
					"State", a.state, "ZipCode", a.zip, "Country", a.country, "Credit", money(a.credit), "Phone", a.id, "ProfilePic", a.pic,
					"Thumbnail", a.thumb, "AppStatus", a.status)));
		case "update_profile.php": {
			a = auth(r, "");
			int n = 0;
			for (String f : new String[] { "firstname", "lastname", "email", "address", "city", "state", "zipcode" }) {
				if (!r.has(f)) continue;
				String v = r.p(f).trim();
				n++;
				switch (f) {
				case "firstname": a.first = v; break;
				case "lastname": a.last = v; break;
				case "email": a.email = v; break;
				case "address": a.addr = v; break;
				case "city": a.city = v; break;
				case "state": a.state = v; break;
				default: a.zip = v;
				}
			}
			if (r.has("language")) {
				if (r.p("language").trim().isEmpty()) throw new Fail("Choose a language");
				a.lang = r.p("language").trim();
				if (n == 0) return ok("Language updated");
			}
			if (n == 0) throw new Fail("Nothing to update");
			return ok("Profile updated");
		}
		case "update_status.php":
			a = auth(r, "");
			if (!r.has("app_status")) throw new Fail("No status given");
			a.status = r.p("app_status");
			return ok("Status updated");
		case "profile_pic.php": {
			Part f = r.files.get("file");
			a = users.get(digits(r.p("username")));
			if (a == null) throw new Fail("This number is not registered");
			BufferedImage im = f == null ? null : image(f.data);
			if (im == null) throw new Fail("The file is not an image");
			delete(a.pic);
			delete(a.thumb);
			String name = a.id + "_" + (++seq) + ".jpg";
			a.pic = save("profiles", name, f.data);
			thumb(im, name);
			a.thumb = BASE + "thumbnails/" + name;
			return "success=" + a.thumb + "\n";
		}
		case "profile_pic_delete.php":
			a = auth(r, "");
			if (a.pic.isEmpty()) throw new Fail("There is no profile picture");
			delete(a.pic);
			delete(a.thumb);
			a.pic = a.thumb = "";
			return ok("Profile picture removed");
		case "privacy_settings.php": {
			a = auth(r, "");
			String v = r.p("show_reachable").trim().toUpperCase();
			if (!v.equals("Y") && !v.equals("N")) throw new Fail("show_reachable must be Y or N");
			a.reach = v;
			return ok(v.equals("Y") ? "Others can now see when you were last online" : "Your last seen time is now hidden");
		}
		// ---------------- contacts and rates
		case "contacts.php": {
			Acct me = a = auth(r, "");
			List<Object> out = new ArrayList<>();
			Set<String> seen = new HashSet<>();
			for (String c : r.opt("contact").split(",")) {
				Acct u = digits(c).isEmpty() ? null : user(c, a);
				if (u == null || u == a || !seen.add(u.id)) continue;
				boolean shown = u.reach.equals("Y") && !u.blocked.keySet().stream().anyMatch(b -> digits(b).equals(me.id));
				out.add(map("Number", c.trim(), "Status", shown && now() - u.seen < ONLINE_MS ? "1" : "0", "LastSeen",
						shown && u.seen > 0 ? "last seen " + UTC.format(Instant.ofEpochMilli(u.seen)).substring(0, 16) + " UTC" : "",
						"StatusMessage", u.status, "ProfilePic", u.pic, "Thumbnail", u.thumb.isEmpty() ? "No" : u.thumb));
			}
			return env(1, out.size() + " of your contacts use the app", out);
		}
		case "contact-rates.php": {
			a = auth(r, "");
			String[] t = rate(intl(a, r.p("contact")));
			if (t == null) throw new Fail("No rate is available for this number");
			return env(1, t[1], List.of(map("CallRate", t[2], "SMSRate", t[3], "Currency", CUR)));
		}
		case "rate_calculator.php": {
			a = auth(r, r.p("dest").trim());
			String d = intl(a, r.p("dest"));
			String[] t = rate(d);
			if (t == null) throw new Fail("No rate for +" + d);
			return env(1, t[1], List.of(map("Destination", t[1] + " (+" + t[0] + ")", "CallRate", t[2] + " " + CUR + "/min")));
		}
		// ---------------- calls (conferences the server scheduled, calls the SIP server carried)
		case "load_recents.php": {
			a = auth(r, "");
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> c : a.calls)
				out.add(map("CallDate", "" + (long) c.get("at") / 1000, "Status", c.get("Status"), "CallType", c.get("CallType"),
						"DestNumber", c.get("DestNumber"), "Duration", c.get("Duration")));
			return env(1, out.size() + " calls", out);
		}
		case "calls.php": {
			a = auth(r, "");
			long last = r.p("lcid").trim().matches("\\d{1,18}") ? Long.parseLong(r.p("lcid").trim()) : 0;
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> c : a.calls) // stored oldest first; an empty client list wants that order, an update newest first
				if (Long.parseLong((String) c.get("CallID")) > last) out.add(callRow(c, true));
			if (last != 0) Collections.reverse(out);
			return env(1, out.size() + " calls", out);
		}
		case "delete-calls.php": {
			a = auth(r, "");
			String id = r.p("lcid").trim();
			if (!a.calls.removeIf(c -> c.get("CallID").equals(id))) throw new Fail("Call not found");
			return ok("Call deleted");
		}
		case "call_history.php": {
			a = auth(r, "");
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> c : a.calls) out.add(0, callRow(c, false));
			return env(1, out.size() + " calls", out);
		}
		// ---------------- SMS and credit
		case "sms.php": {
			a = auth(r, r.p("to").trim());
			String msg = r.p("msg");
			if (msg.trim().isEmpty()) throw new Fail("The message is empty");
			boolean gsm = msg.chars().allMatch(c -> c < 128);
			int blocks = msg.length() <= (gsm ? 160 : 70) ? 1 : (msg.length() + (gsm ? 152 : 66)) / (gsm ? 153 : 67);
			List<String[]> sends = new ArrayList<>();
			BigDecimal total = BigDecimal.ZERO;
			for (String to : r.p("to").split(",")) {
				if (digits(to).isEmpty()) continue;
				String d = intl(a, to);
				String[] t = rate(d);
				if (t == null || d.length() < 6) throw new Fail("Cannot send SMS to " + to.trim());
				BigDecimal c = new BigDecimal(t[3]).multiply(BigDecimal.valueOf(blocks));
				total = total.add(c);
				sends.add(new String[] { d, c.toPlainString() });
			}
			if (sends.isEmpty()) throw new Fail("Enter a number");
			if (a.credit.compareTo(total) < 0)
				throw new Fail("Insufficient credit: this message costs " + total.toPlainString() + " " + CUR + ", your balance is " + money(a.credit) + " " + CUR);
			a.credit = a.credit.subtract(total);
			for (String[] s : sends)
				a.sms.add(map("Destnumber", s[0], "Charge", s[1], "SentDate", UTC.format(Instant.now()), "BlockSize", "" + blocks, "Name", msg, "Phone", s[0]));
			return ok("Message sent to " + sends.size() + " number(s), charged " + total.toPlainString() + " " + CUR);
		}
		case "sms_history.php": {
			a = auth(r, "");
			List<Object> out = new ArrayList<>(a.sms);
			Collections.reverse(out);
			return env(1, out.size() + " messages", out);
		}
		case "recharge_history.php": { // JSON rows for Payment_History; the same rows as "a@b@c@d#..." text in ResponseText for RechargeHistoryActivity
			a = auth(r, "");
			List<Object> out = new ArrayList<>();
			StringBuilder legacy = new StringBuilder();
			for (int i = a.pays.size() - 1; i >= 0; i--) {
				Map<String, Object> p = a.pays.get(i);
				out.add(map("Mode", p.get("Mode"), "Amount", p.get("Amount"), "Date", p.get("Date")));
				legacy.append(legacy.length() == 0 ? "" : "#").append(p.get("Amount") + " " + CUR).append('@').append(p.get("Mode")).append('@')
						.append(p.get("Date")).append('@').append("Ref " + p.get("Ref"));
			}
			return env(1, legacy.toString(), out);
		}
		case "add_funds_icepay.php": {
			a = auth(r, r.p("amount").trim());
			BigDecimal amt;
			try { amt = new BigDecimal(r.p("amount").trim()); } catch (NumberFormatException e) { throw new Fail("Invalid amount"); }
			if (amt.signum() <= 0 || amt.compareTo(new BigDecimal("500")) > 0 || amt.scale() > 2) throw new Fail("Invalid amount");
			Pay p = new Pay();
			p.id = rnd(24, ALNUM);
			p.user = a.id;
			p.type = r.p("cardtype").trim().isEmpty() ? "VISA" : r.p("cardtype").trim().toUpperCase();
			p.amount = amt;
			pays.put(p.id, p);
			return ok("https://api.example/API-JSON/payment.php?id=" + p.id);
		}
		// ---------------- block list
		case "blocked_list.php": {
			a = auth(r, "");
			List<Object> out = new ArrayList<>();
			a.blocked.forEach((ph, n) -> out.add(map("Name", n, "Phone", ph)));
			return env(1, out.size() + " blocked", out);
		}
		case "manage_user.php": {
			a = auth(r, r.p("phone").trim() + r.p("action"));
			String act = r.p("action").trim();
			String[] phones = r.p("phone").split(","), names = r.p("name").split(",");
			int n = 0;
			for (int i = 0; i < phones.length; i++) {
				String ph = phones[i].trim(), d = digits(ph);
				if (d.isEmpty()) continue;
				if (act.equalsIgnoreCase("Block")) {
					if (a.blocked.keySet().stream().noneMatch(b -> digits(b).equals(d))) { a.blocked.put(ph, i < names.length ? names[i].trim() : ""); n++; }
				} else if (act.equalsIgnoreCase("Unblock")) {
					if (a.blocked.keySet().removeIf(b -> digits(b).equals(d))) n++;
				} else throw new Fail("Unknown action");
			}
			if (n == 0) throw new Fail(act.equalsIgnoreCase("Block") ? "Already blocked" : "Not in your block list");
			return ok((act.equalsIgnoreCase("Block") ? "Blocked " : "Unblocked ") + n + " number(s)");
		}
		// ---------------- the provider's SIP server (stubs/java/org/pjsip/Engine.java); not part of the app's contract
		case "sip_server.php": {
			String from = r.p("from").trim(), to = r.p("to").trim();
			switch (r.p("event")) {
			case "register":
				a = users.get(digits(r.p("user")));
				if (a == null || !a.pw.equals(r.p("password"))) throw new Fail("Forbidden");
				return ok("Registered");
			case "call": { // the caller's row (O-), and the callee's (I-) for a free call to an account; a call with "*" is billed
				boolean answered = r.p("answered").equals("1"), paid = to.startsWith("*");
				long secs = answered ? Long.parseLong(r.p("duration")) : 0, at = Long.parseLong(r.p("at"));
				String type = r.p("video").equals("1") ? "Video" : "Voice";
				Acct caller = users.get(digits(from)), callee = paid ? null : caller == null ? users.get(digits(to)) : user(to, caller);
				if (caller != null) {
					String dest = intl(caller, paid ? to.substring(1) : to);
					String[] t = rate(dest);
					String charge = !paid ? "FREE CALL" : money(t == null ? BigDecimal.ZERO : new BigDecimal(t[2]).multiply(BigDecimal.valueOf((secs + 59) / 60)));
					caller.calls.add(map("CallID", "" + (++seq), "at", at, "Status", answered ? "O-ANSWERED" : "O-DIALED", "CallType", type, "DestNumber", dest,
							"Duration", "" + secs, "Charge", charge));
				}
				if (callee != null && callee != caller)
					callee.calls.add(map("CallID", "" + (++seq), "at", at, "Status", answered ? "I-ANSWERED" : "I-MISSED", "CallType", type, "DestNumber",
							caller == null ? digits(from) : caller.id, "Duration", "" + secs, "Charge", "FREE CALL"));
				return ok("Call recorded");
			}
			case "message": { // chat messages carry the app's id (receipts and typing notices do not, and are not kept)
				String body = r.p("body");
				int i = body.indexOf(MSG_ID);
				if (i < 0) return ok("Not kept");
				String rest = body.substring(i + MSG_ID.length()), sender = digits(from), peer = to.matches("\\+?\\d+") ? digits(to) : to;
				int g = rest.indexOf(GROUP_NAME);
				String mid = g < 0 ? rest : rest.substring(0, g), name = g < 0 ? "" : rest.substring(g + GROUP_NAME.length());
				if (msgs.stream().noneMatch(x -> x.get("MessageID").equals(mid) && x.get("From").equals(sender)))
					msgs.add(map("MessageID", mid, "at", now(), "From", sender, "To", peer, "Name", name, "Message", body));
				return ok("Message kept");
			}
			default:
				throw new Fail("Unknown event");
			}
		}
		// ---------------- chat
		case "load_more_messages.php":
		case "load_more_group_messages.php": {
			a = auth(r, "");
			boolean grp = ep.startsWith("load_more_group");
			String peer = grp ? r.p("uniquecode").trim() : digits(r.p("phone")), mid = r.p("message_id").trim(), me = a.id;
			long before = r.p("timestamp").trim().matches("\\d{1,18}") ? Long.parseLong(r.p("timestamp").trim()) : 0;
			if (grp && (groups.get(peer) == null || !groups.get(peer).members.containsKey(me))) throw new Fail("You are not a member of this group");
			// Only messages whose sender the server knows can be answered; an upload (uploads_new.php) names the recipient only.
			List<Object> out = new ArrayList<>();
			int start = msgs.size() - 1;
			for (int i = start; i >= 0 && !mid.isEmpty(); i--)
				if (msgs.get(i).get("MessageID").equals(mid)) { // the app's oldest message is kept here: older are those before it, whatever the time
					start = i - 1;
					before = 0;
					break;
				}
			for (int i = start; i >= 0 && out.size() < 20; i--) {
				Map<String, Object> g = msgs.get(i);
				String from = (String) g.get("From"), to = (String) g.get("To");
				boolean match = !from.isEmpty() && (grp ? to.equals(peer) : (from.equals(me) && to.equals(peer)) || (from.equals(peer) && to.equals(me)));
				if (match && (before == 0 || (long) g.get("at") < before) && !g.get("MessageID").equals(mid))
					out.add(map("MessageID", g.get("MessageID"), "Date", "" + (long) g.get("at") / 1000, "Name", g.get("Name"), "Owner", from,
							"From", from, "To", to, "Message", g.get("Message"), "Status", "1"));
			}
			return env(1, out.size() + " messages", out);
		}
		case "uploads_new.php": {
			Part f = r.files.get("file");
			String to = r.p("username").trim(), uni = r.p("unicode").trim();
			if (f == null || f.data.length == 0) throw new Fail("No file");
			String fn = f.filename.substring(Math.max(f.filename.lastIndexOf('/'), f.filename.lastIndexOf('\\')) + 1);
			String name = to + SEP + uni + SEP + fn;
			if (to.isEmpty() || uni.isEmpty() || !safeName(fn) || !safeName(name)) throw new Fail("Missing recipient, id or file name");
			save("uploads", name, f.data);
			String l = fn.toLowerCase(), dur = "0";
			if (l.endsWith(".mp4") || l.endsWith(".3gp")) {
				long ms = duration(f.data, 0, f.data.length);
				dur = ms < 0 ? "0" : String.format("%d:%02d", ms / 60000, ms / 1000 % 60);
				if (l.endsWith(".mp4")) videoThumb(name + ".png");
			} else {
				BufferedImage im = image(f.data);
				if (im != null) thumb(im, name);
			}
			String kind = l.endsWith(".mp4") ? "VideoFile" : l.endsWith(".3gp") ? "AudioFile" : "ImageFile";
			msgs.add(map("MessageID", uni, "at", now(), "From", "", "To", to, "Name", "", "Message",
					kind + SEP + to + SEP + uni + SEP + fn + SEP + fileSize(f.data.length) + SEP + dur));
			return env(1, "Uploaded", List.of(map("FileSize", fileSize(f.data.length), "FileDuration", dur)));
		}
		// ---------------- groups
		case "load_groups.php": {
			a = auth(r, "");
			List<Object> out = new ArrayList<>();
			for (Group g : groups.values()) if (g.members.containsKey(a.id)) out.add(group(g, true));
			return env(1, out.size() + " groups", out);
		}
		case "public_group_create.php": {
			a = auth(r, r.p("participants").trim());
			Group g = new Group();
			g.members.put(a.id, "Admin");
			for (String p : r.p("participants").split(",")) if (!digits(p).isEmpty()) g.members.putIfAbsent(digits(p), "User");
			if (g.members.size() < 2) throw new Fail("Choose at least one participant");
			g.code = newCode("g", groups);
			g.created = now() / 1000;
			List<String> names = new ArrayList<>();
			for (String p : g.members.keySet()) {
				Acct u = users.get(p);
				if (u != a) names.add(u != null && !u.first.isEmpty() ? u.first : "+" + p);
			}
			g.name = String.join(", ", names);
			if (g.name.length() > 40) g.name = g.name.substring(0, 37) + "...";
			groups.put(g.code, g);
			return env(1, "Group created", List.of(group(g, false)));
		}
		case "public_group_update.php":
		case "public_group_info.php":
		case "public_group_info_new.php":
		case "public_group_delete.php":
		case "public_group_leave.php":
		case "public_group_participant_delete.php": {
			String code = r.p("uniquecode").trim();
			a = auth(r, code);
			Group g = groups.get(code);
			if (g == null) throw new Fail("Group not found");
			if (!g.members.containsKey(a.id)) throw new Fail("You are not a member of this group");
			boolean admin = !"User".equals(g.members.get(a.id));
			switch (ep) {
			case "public_group_update.php":
				if (r.has("participants")) {
					int n = g.members.size();
					for (String p : r.p("participants").split(",")) if (!digits(p).isEmpty()) g.members.putIfAbsent(digits(p), "User");
					if (g.members.size() == n) throw new Fail("They are already in the group");
				} else if (r.has("name")) {
					if (r.p("name").trim().isEmpty()) throw new Fail("Enter a group name");
					g.name = r.p("name");
				} else throw new Fail("Nothing to update");
				return env(1, "Group updated", List.of(group(g, false)));
			case "public_group_delete.php":
				if (!admin) throw new Fail("Only an admin can delete the group");
				groups.remove(code);
				delete(g.image);
				delete(g.image.replace("/uploads/", "/thumbnails/"));
				return ok("Group deleted");
			case "public_group_leave.php":
				g.members.remove(a.id);
				if (g.members.isEmpty()) groups.remove(code);
				else if (!g.members.containsValue("Admin")) g.members.put(g.members.keySet().iterator().next(), "Admin");
				return ok("You left the group");
			case "public_group_participant_delete.php": {
				String ph = digits(r.p("phone"));
				if (!admin) throw new Fail("Only an admin can remove participants");
				if (g.members.remove(ph) == null) throw new Fail("Not a participant");
				return ok("Participant removed");
			}
			default:
				return env(1, g.name, List.of(group(g, false)));
			}
		}
		case "public_group_image.php": {
			Group g = groups.get(r.p("uniquecode").trim());
			if (g == null) throw new Fail("Group not found");
			Part f = r.files.get("file");
			BufferedImage im = f == null ? null : image(f.data);
			if (im == null) throw new Fail("The file is not an image");
			delete(g.image);
			delete(g.image.replace("/uploads/", "/thumbnails/"));
			String name = g.code + "_" + (++seq) + ".jpg";
			g.image = save("uploads", name, f.data);
			thumb(im, name);
			return "SUCCESS=" + g.image + "\n";
		}
		// ---------------- virtual numbers
		case "did_countries.php": {
			auth(r, "");
			List<Object> out = new ArrayList<>();
			for (String d : DIDS) {
				String[] f = d.split("\\|", -1);
				out.add(map("Uniquecode", "did" + f[0], "CountryName", f[1], "MonthlyCost", f[3], "SetupCost", f[4], "TotalCost",
						new BigDecimal(f[3]).add(new BigDecimal(f[4])).toPlainString(), "ShowArea", f[5].isEmpty() ? "0" : "1"));
			}
			return env(1, out.size() + " countries", out);
		}
		case "did_areas.php": {
			auth(r, "");
			String[] f = plan(r.p("uniquecode").trim());
			if (f == null || f[5].isEmpty() || f.length > 6) throw new Fail("No areas for this country");
			List<Object> out = new ArrayList<>();
			for (String ar : f[5].split(";")) {
				String[] x = ar.split(":");
				out.add(map("Uniquecode", "did" + f[0] + "-" + x[0], "CountryName", f[1], "MonthlyCost", f[3], "SetupCost", f[4], "TotalCost",
						new BigDecimal(f[3]).add(new BigDecimal(f[4])).toPlainString(), "AreanameEN", x[1], "AreaName", x[1] + " (" + x[0] + ")"));
			}
			return env(1, out.size() + " areas", out);
		}
		case "buy_did.php": {
			a = auth(r, "");
			String[] f = plan(r.p("uniquecode").trim());
			if (f == null) throw new Fail("Unknown number offer");
			if (f.length == 6 && !f[5].isEmpty()) throw new Fail("Choose an area first");
			BigDecimal cost = new BigDecimal(f[3]).add(new BigDecimal(f[4]));
			if (a.credit.compareTo(cost) < 0)
				return env(2, "Insufficient credit: this number costs " + cost + " " + CUR + ", your balance is " + money(a.credit) + " " + CUR, List.of());
			a.credit = a.credit.subtract(cost);
			String num;
			Set<String> taken = new HashSet<>();
			for (Acct u : users.values()) for (Map<String, Object> d : u.dids) taken.add((String) d.get("DIDNumber"));
			do num = f[2] + (f.length > 6 ? f[6] : "") + rnd(f.length > 6 ? 10 - f[6].length() : 9, "0123456789").replaceFirst("^0", "5");
			while (taken.contains(num));
			a.dids.add(map("DIDCountry", f[1] + (f.length > 6 ? " - " + f[7] : ""), "DIDNumber", num, "ForwardTo", a.id, "ALpha2Code", f[0]));
			return ok("Number +" + num + " purchased successfully; calls to it reach you in the app");
		}
		case "did_history.php": {
			a = auth(r, "");
			return env(1, a.dids.size() + " numbers", a.dids);
		}
		case "did_release.php": {
			String n = r.p("did_number").trim();
			a = auth(r, n);
			if (!a.dids.removeIf(d -> d.get("DIDNumber").equals(digits(n)))) throw new Fail("You do not own this number");
			return ok("Number +" + digits(n) + " released");
		}
		case "forwarding_number.php": {
			a = auth(r, "");
			String fw = intl(a, r.p("number"));
			Map<String, Object> did = a.dids.stream().filter(d -> d.get("DIDNumber").equals(digits(r.p("did_number")))).findFirst().orElse(null);
			if (did == null) throw new Fail("You do not own this number");
			if (fw.length() < 5 || fw.length() > 15) throw new Fail("Invalid forwarding number");
			did.put("ForwardTo", fw);
			return ok("Calls to +" + did.get("DIDNumber") + " are forwarded to +" + fw);
		}
		// ---------------- conferences
		case "conference_create.php": {
			a = auth(r, "");
			Conf c = new Conf();
			c.date = r.p("startdate").trim();
			c.time = r.p("starttime").trim();
			c.tz = r.p("conf_timezone").trim();
			Instant at = start(c.date, c.time, c.tz);
			String[] ph = r.p("phone").split(","), nm = r.p("name").split(","), tt = r.p("timezone_time").split(","), tz = r.p("timezone").split(",");
			for (int i = 0; i < ph.length; i++)
				if (!digits(ph[i]).isEmpty())
					c.parts.add(map("Name", i < nm.length ? nm[i].trim() : "", "Phone", digits(ph[i]), "TimezoneTime", i < tt.length ? tt[i].trim() : "",
							"Timezone", i < tz.length ? tz[i].trim() : ""));
			if (c.parts.isEmpty()) throw new Fail("Add at least one participant");
			c.code = newCode("c", confs);
			c.owner = a.id;
			c.name = r.p("agenda").split(",")[0].trim();
			c.remind = r.p("send_reminder").trim();
			c.call = map("CallID", "" + (++seq), "at", at.toEpochMilli(), "Status", "O-DIALED", "CallType", "Conference", "DestNumber", "", "Duration", "0",
					"Charge", "0.00");
			conferenceTarget(c);
			a.calls.add(c.call);
			confs.put(c.code, c);
			return ok("Conference scheduled for " + c.date + " " + c.time);
		}
		case "conference_list.php": {
			a = auth(r, "");
			List<Object> out = new ArrayList<>();
			for (Conf c : confs.values())
				if (c.owner.equals(a.id)) out.add(map("Uniquecode", c.code, "StartDate", c.date, "StartTime", c.time, "Name", c.name, "ConfImage", c.image));
			return env(1, out.size() + " conferences", out);
		}
		case "conference_numbers.php":
			return env(1, "Participants", conf(r).parts);
		case "conference_update.php": {
			Conf c = conf(r);
			String d = r.p("startdate").trim(), t = r.p("starttime").trim(), z = r.p("conf_timezone").trim();
			Instant from = start(c.date, c.time, c.tz), to = start(d, t, z);
			long shift = Duration.between(from, to).getSeconds();
			for (Map<String, Object> p : c.parts)
				try { p.put("TimezoneTime", LOCAL.format(LocalDateTime.parse((String) p.get("TimezoneTime"), LOCAL).plusSeconds(shift))); } catch (Exception e) { }
			c.date = d;
			c.time = t;
			c.tz = z;
			if (r.has("name") && !r.p("name").trim().isEmpty()) c.name = r.p("name").trim();
			c.call.put("at", to.toEpochMilli());
			return ok("Conference updated");
		}
		case "conference_number_delete.php": {
			Conf c = conf(r);
			String ph = r.p("phone").trim();
			if (!ph.equalsIgnoreCase("All")) {
				if (!c.parts.removeIf(p -> p.get("Phone").equals(digits(ph)))) throw new Fail("Not a participant");
				if (!c.parts.isEmpty()) {
					conferenceTarget(c);
					return env(2, "Participant removed", List.of());
				}
			}
			confs.remove(c.code);
			users.get(c.owner).calls.remove(c.call);
			delete(c.image);
			delete(c.image.replace("/uploads/", "/thumbnails/"));
			return ok("Conference deleted");
		}
		case "conference_image.php": {
			Conf c = confs.get(r.p("uniquecode").trim());
			if (c == null) throw new Fail("Conference not found");
			Part f = r.files.get("file");
			BufferedImage im = f == null ? null : image(f.data);
			if (im == null) throw new Fail("The file is not an image");
			delete(c.image);
			delete(c.image.replace("/uploads/", "/thumbnails/"));
			String name = c.code + "_" + (++seq) + ".jpg";
			c.image = save("uploads", name, f.data);
			thumb(im, name);
			return env(1, "Image saved", List.of(map("Filename", c.image)));
		}
		default:
			return null;
		}
	}

	static Map<String, Object> callRow(Map<String, Object> c, boolean withId) {
		Map<String, Object> row = map("CallDate", UTC.format(Instant.ofEpochMilli((long) c.get("at"))), "Status", c.get("Status"), "CallType", c.get("CallType"),
				"DestNumber", c.get("DestNumber"), "Duration", c.get("Duration"), "Charge", c.get("Charge"));
		if (withId) row.put("CallID", c.get("CallID"));
		return row;
	}

	static void conferenceTarget(Conf c) {
		List<String> ph = new ArrayList<>();
		for (Map<String, Object> p : c.parts) ph.add((String) p.get("Phone"));
		c.call.put("DestNumber", String.join(", ", ph));
	}

	static Conf conf(Req r) {
		Acct a = auth(r, "");
		Conf c = confs.get(r.p("uniquecode").trim());
		if (c == null || !c.owner.equals(a.id)) throw new Fail("Conference not found");
		return c;
	}

	/** Start instant of a conference from its device-local date, time and zone ("+05:30", "EST", "" for GMT ...). */
	static Instant start(String date, String time, String tz) {
		LocalDateTime t;
		try { t = LocalDateTime.parse(date + " " + time, LOCAL); } catch (Exception e) { throw new Fail("Invalid date or time"); }
		String z = tz.replaceFirst("^(GMT|UTC)", "");
		Matcher o = Pattern.compile("([+-])(\\d{1,2}):?(\\d{2})?").matcher(z);
		ZoneId zone;
		if (z.isEmpty()) zone = ZoneOffset.UTC;
		else if (o.matches()) {
			int s = o.group(1).equals("-") ? -1 : 1;
			zone = ZoneOffset.ofHoursMinutes(s * Integer.parseInt(o.group(2)), s * (o.group(3) == null ? 0 : Integer.parseInt(o.group(3))));
		} else zone = TimeZone.getTimeZone(tz).toZoneId();
		return t.atZone(zone).toInstant();
	}

	/** A number offer: the DIDS row of "did<ISO>", or of "did<ISO>-<area>" with the area code and name appended. */
	static String[] plan(String code) {
		for (String d : DIDS) {
			String[] f = d.split("\\|", -1);
			if (code.equals("did" + f[0])) return f;
			for (String ar : f[5].isEmpty() ? new String[0] : f[5].split(";")) {
				String[] x = ar.split(":");
				if (code.equals("did" + f[0] + "-" + x[0])) return new String[] { f[0], f[1], f[2], f[3], f[4], f[5], x[0], x[1] };
			}
		}
		return null;
	}

	static Map<String, Object> group(Group g, boolean epoch) {
		List<Object> ps = new ArrayList<>();
		g.members.forEach((ph, role) -> {
			Acct u = users.get(ph);
			ps.add(map("ParticipantPhone", ph, "ParticipantStatus", u == null ? "" : u.status, "ParticipantImage", u == null || u.thumb.isEmpty() ? "No" : u.thumb,
					"ParticipantRole", role));
		});
		return map("GroupName", g.name, "Uniquecode", g.code, "Creationdate", epoch ? "" + g.created : UTC.format(Instant.ofEpochSecond(g.created)), "Mood", g.mood,
				"image", g.image, "Participants", ps);
	}

	// ------------------------------------------------------------------ web pages

	/** The card payment page that add_funds_icepay.php points the app's WebView at. Credit is added only here. */
	static String payment(Req r, String method) {
		Pay p = pays.get(r.p("id"));
		if (p == null) return page("Payment", "<p>Unknown payment.</p>");
		Acct a = users.get(p.user);
		if (p.done) return page("Payment", "<p>This payment is complete. Your balance is " + money(a.credit) + " " + CUR + ".</p>");
		String err = "";
		if (method.equals("POST")) {
			String card = digits(r.p("card")), cvv = r.p("cvv").trim();
			Matcher e = Pattern.compile("(\\d{1,2})\\s*/\\s*(\\d{2})").matcher(r.p("expiry").trim());
			YearMonth exp = e.matches() && Integer.parseInt(e.group(1)) >= 1 && Integer.parseInt(e.group(1)) <= 12
					? YearMonth.of(2000 + Integer.parseInt(e.group(2)), Integer.parseInt(e.group(1))) : null;
			if (card.length() < 13 || card.length() > 19 || !luhn(card) || (p.type.equals("VISA") && !card.startsWith("4"))) err = "The card number is not valid.";
			else if (exp == null || exp.isBefore(YearMonth.now(ZoneOffset.UTC))) err = "The expiry date is not valid.";
			else if (!cvv.matches("\\d{3,4}")) err = "The security code is not valid.";
			else {
				p.done = true;
				a.credit = a.credit.add(p.amount);
				a.pays.add(map("Mode", p.type + " card ending " + card.substring(card.length() - 4), "Amount", p.amount.toPlainString(), "Date",
						UTC.format(Instant.now()), "Ref", p.id.substring(0, 8)));
				return page("Payment complete", "<p>" + p.amount.toPlainString() + " " + CUR + " was added. Your balance is " + money(a.credit) + " " + CUR + ".</p>");
			}
		}
		return page("Add " + p.amount.toPlainString() + " " + CUR, (err.isEmpty() ? "" : "<p style=\"color:#b00\">" + err + "</p>")
				+ "<form method=\"post\" action=\"payment.php?id=" + p.id + "\"><p>" + p.type + " card number<br><input name=\"card\" inputmode=\"numeric\" autocomplete=\"cc-number\"></p>"
				+ "<p>Expiry (MM/YY)<br><input name=\"expiry\" size=\"5\"></p><p>Security code<br><input name=\"cvv\" size=\"4\" inputmode=\"numeric\"></p>"
				+ "<p><button type=\"submit\">Pay " + p.amount.toPlainString() + " " + CUR + "</button></p></form>");
	}

	static boolean luhn(String d) {
		int sum = 0;
		for (int i = 0; i < d.length(); i++) {
			int v = d.charAt(d.length() - 1 - i) - '0';
			if (i % 2 == 1) v = v * 2 > 9 ? v * 2 - 9 : v * 2;
			sum += v;
		}
		return sum % 10 == 0;
	}

	static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>" + title
				+ "</title></head><body style=\"font-family:sans-serif;margin:1em\"><h2>" + title + "</h2>" + body + "</body></html>";
	}

	static final String PRIVACY = page("Privacy policy", "<p>This service keeps what you give it: your phone number and the verification code sent to it, "
			+ "the profile details, status and picture you set, your privacy choice, the numbers you block, the groups and conferences you create, "
			+ "the media you send in chats, the SMS you send, your credit, payments and virtual numbers.</p>"
			+ "<p>Your address book is used only to tell you which contacts use the app; it is not stored.</p>"
			+ "<p>Other users who have your number see your status, picture and, unless you hide it in Privacy settings, when you were last online.</p>");

	static final String FAQ = page("Help and FAQ", "<h3>How do I call a friend for free?</h3><p>Open Contacts, tap a friend who uses the app and choose the free call.</p>"
			+ "<h3>How do I call any phone?</h3><p>Add credit under More, then dial the number with the country code and choose Credits.</p>"
			+ "<h3>What does a call cost?</h3><p>Check rates under More shows the price per minute for a number.</p>"
			+ "<h3>Who sees when I was last online?</h3><p>Your contacts, unless you hide it in Privacy settings.</p>");
}
