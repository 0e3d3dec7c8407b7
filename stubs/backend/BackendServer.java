// 替身:应用 HTTP 后台的本地替代服务器(不是原后台)。用 JDK 自带的 com.sun.net.httpserver 写成,所有数据只存在内存里,
// 回答 com.hyphenate.easeui.mybean.Contacts 里的每个接口。测试里用 start(port) 启动;单独运行:
//   java -Durlroot=http://127.0.0.1:18080/cx stubs/backend/BackendServer.java
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;

/**
 * 后台替身。用户、动态、评论、点赞、关注、礼物、余额、会话、订单都在内存里。
 * 测试钩子 lastcode/approveanchor/setversion/dropvoice 经 JMX 找到正在服务的那个实例,所以 Robolectric 的各个类加载器里调用都一样。
 */
public class BackendServer {

	/** 测试钩子的接口(注册为 MBean,跨类加载器只传字符串) */
	public interface Hook {
		String lastcode(String phone);

		boolean approveanchor(String uid);

		void newversion(String version); // 不叫 setversion:JMX 会把 setXxx 当作属性而不是操作

		void dropvoice(String uid);
	}

	static final String VERSION = "1.0.0";
	static final String DEFAULTHEAD = "/Upload/head.png";
	static final int TEXTPRICE = 1; // 给主播发一条消息的钻石
	static final long ONLINETIME = 10 * 60 * 1000; // 最近10分钟内有动静算在线
	static final String[] GIFTNAME = {"玫瑰", "棒棒糖", "香吻", "巧克力", "钻戒", "跑车", "游艇", "城堡"};
	static final int[] GIFTPRICE = {1, 5, 10, 20, 99, 520, 1314, 3344};
	static final String[] TAGS = {"萌妹子", "御姐", "女神", "邻家女孩", "知性", "幽默", "温柔", "声控"};
	// 充值套餐:gid 为下标+1(商城显示下标1到6,第4档的商品号5与 Activity_shangcheng 写死的 5 一致)
	static final int[] SHOPPRICE = {6, 10, 30, 50, 100, 200, 500};
	static final int[] SHOPZUAN = {60, 100, 300, 500, 1000, 2000, 5000};
	static final int[] SHOPSONG = {6, 10, 30, 60, 150, 300, 800};
	// 经 urlgethtml 给出的页面与版本下载页
	static final String[][] PAGES = {
			{"/html/guide.html", "撩妹指南", "真诚聊天,礼貌待人,多发动态让更多人认识你。"},
			{"/html/agreement.html", "主播管理协议", "主播须上传真实照片与语音签名,遵守平台规范,收入以绿币结算,满10000可申请提现。"},
			{"/html/download.html", "下载最新版", "当前最新版本 " + VERSION + "。"}};

	static class U {
		String uid, username, password, key, qudao, nickname;
		String gender = "0", star = "", byear = "", bmonth = "", bday = "", height = "", bbs_sign = "";
		String head = DEFAULTHEAD;
		int zuanshi, meili, fengliu, lvbi, recharged;
		long lastseen, anchorseq;
		A anchor, apply; // 已通过的主播资料、待审核的申请
		Set<String> follows = new LinkedHashSet<>();
	}

	static class A {
		String tag = "", tag_id = "0", address = "", realname = "", qq = "", voiceprice = "10", videoprice = "10";
		List<String> img = new ArrayList<>(), voice = new ArrayList<>();
	}

	static class P {
		String id, uid, content, time;
		long seq;
		List<String> img;
		Set<String> likes = new LinkedHashSet<>();
		List<String[]> comments = new ArrayList<>(); // uid, content, time
	}

	static class T {
		String owner, other, content = "";
		long seq;
	}

	static class Up {
		String name, filename;
		byte[] data;
	}

	/** 一次请求:参数(查询串、表单或 multipart 的文本部分)与上传的文件 */
	static class R {
		Map<String, String> p = new HashMap<>();
		List<Up> files = new ArrayList<>();
		String base;

		String p(String k) {
			String v = p.get(k);
			return v == null ? "" : v;
		}

		boolean has(String k) {
			return p.containsKey(k);
		}

		List<Up> files(String prefix) {
			List<Up> l = new ArrayList<>();
			for (Up u : files) {
				if (u.name.startsWith(prefix)) {
					l.add(u);
				}
			}
			return l;
		}
	}

	final String ctx;
	final Map<String, U> users = new LinkedHashMap<>();
	final Map<String, String[]> codes = new HashMap<>(); // 手机号 -> {验证码, 类型}
	final Map<String, byte[]> files = new HashMap<>();
	final List<P> posts = new ArrayList<>();
	final List<T> talks = new ArrayList<>();
	final Map<String, Map<String, Integer>> intimacy = new HashMap<>(); // 主播 -> (用户 -> 花费钻石)
	final Map<String, Map<Integer, Integer>> received = new HashMap<>(); // 用户 -> (礼物 -> 数量)
	final List<Map<String, Object>> orders = new ArrayList<>(), withdrawals = new ArrayList<>(),
			reports = new ArrayList<>(), calls = new ArrayList<>();
	final Random random = new Random();
	int nextuid = 10000, nextpost = 1;
	String version = VERSION; // 后台公布的最新版本,测试钩子 setversion 可改
	long seq;

	BackendServer(String ctx) {
		this.ctx = ctx;
		files.put(DEFAULTHEAD, png(0xB0B0B0));
		files.put("/Upload/banner.png", png(0xFF6699));
		for (int i = 0; i < GIFTNAME.length; i++) {
			files.put("/Upload/gift" + (i + 1) + ".png", png(0x3366CC + i * 0x201008));
		}
	}

	// ---------------------------------------------------------------- 启动与测试钩子

	/** 在 127.0.0.1:port 启动后立即返回;该端口已有服务(本 JVM 其他类加载器或其他进程)时直接返回 */
	public static synchronized void start(int port) {
		try {
			MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
			ObjectName name = new ObjectName("backend:port=" + port);
			if (mbs.isRegistered(name)) {
				return;
			}
			BackendServer b = new BackendServer(URI.create(urlroot()).getPath());
			HttpServer[] server = new HttpServer[1];
			// 在守护线程里建服务器,它的分发线程随之是守护线程,测试结束时不拖住 JVM
			Thread t = new Thread(() -> {
				try {
					server[0] = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
					server[0].createContext(b.ctx.isEmpty() ? "/" : b.ctx, b::handle);
					server[0].setExecutor(Executors.newCachedThreadPool(r -> {
						Thread th = new Thread(r);
						th.setDaemon(true);
						return th;
					}));
					server[0].start();
				} catch (BindException e) {
					System.out.println("后台替身: 端口 " + port + " 已被占用,沿用已有服务");
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			});
			t.setDaemon(true);
			t.start();
			t.join();
			if (server[0] != null) {
				mbs.registerMBean(new StandardMBean(b.new Hooks(), Hook.class), name);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static void main(String[] args) throws Exception {
		start(URI.create(urlroot()).getPort());
		System.out.println("后台替身已启动: " + urlroot());
		Thread.currentThread().join();
	}

	/** 最近一次发给该手机号的短信验证码(测试读不到真短信) */
	public static String lastcode(String phone) {
		return (String) hook("lastcode", phone);
	}

	/** 管理员审核通过该用户的主播申请;没有待审核的申请时返回 false */
	public static boolean approveanchor(String uid) {
		return (Boolean) hook("approveanchor", uid);
	}

	/** 后台公布的最新版本(测试用它让启动页看到新版本;测试完改回 "1.0.0") */
	public static void setversion(String version) {
		hook("newversion", version);
	}

	/** 主播的语音签名被后台删掉(语音数组为空) */
	public static void dropvoice(String uid) {
		hook("dropvoice", uid);
	}

	static Object hook(String op, String arg) {
		try {
			return ManagementFactory.getPlatformMBeanServer().invoke(
					new ObjectName("backend:port=" + URI.create(urlroot()).getPort()), op,
					new Object[]{arg}, new String[]{String.class.getName()});
		} catch (Exception e) {
			throw new IllegalStateException("后台替身未在 urlroot 的端口上启动", e);
		}
	}

	static String urlroot() {
		return System.getProperty("urlroot", "http://127.0.0.1:18080/cx");
	}

	class Hooks implements Hook {
		public String lastcode(String phone) {
			synchronized (BackendServer.this) {
				String[] c = codes.get(phone);
				return c == null ? null : c[0];
			}
		}

		public boolean approveanchor(String uid) {
			synchronized (BackendServer.this) {
				U u = users.get(uid);
				if (u == null || u.apply == null) {
					return false;
				}
				u.anchor = u.apply;
				u.apply = null;
				u.anchorseq = ++seq;
				return true;
			}
		}

		public void newversion(String v) {
			synchronized (BackendServer.this) {
				version = v;
			}
		}

		public void dropvoice(String uid) {
			synchronized (BackendServer.this) {
				users.get(uid).anchor.voice.clear();
			}
		}
	}

	// ---------------------------------------------------------------- HTTP

	void handle(HttpExchange ex) throws IOException {
		int code = 200;
		Object out;
		String path = ex.getRequestURI().getPath().substring(ctx.length());
		try {
			R r = parse(ex);
			r.base = "http://" + ex.getRequestHeaders().getFirst("Host") + ctx;
			synchronized (this) {
				out = route(path, r);
			}
			if (out == null) {
				code = 404;
				out = fail("接口不存在");
			}
		} catch (Exception e) {
			e.printStackTrace();
			code = 500;
			out = fail("服务器错误");
		}
		String type = "application/json; charset=utf-8";
		byte[] b;
		if (out instanceof byte[]) {
			b = (byte[]) out;
			type = mime(path);
		} else if (out instanceof String) {
			String s = (String) out;
			b = s.getBytes(StandardCharsets.UTF_8);
			type = s.startsWith("<?xml") ? "text/xml; charset=utf-8" : s.startsWith("<!DOCTYPE") ? "text/html; charset=utf-8" : "text/plain; charset=utf-8";
		} else {
			b = json(out).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(b);
		}
	}

	/** 查询串、x-www-form-urlencoded 表单和 multipart/form-data 都收,值按 UTF-8 */
	static R parse(HttpExchange ex) throws IOException {
		R r = new R();
		form(ex.getRequestURI().getRawQuery(), r);
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
		if (type != null && type.startsWith("multipart/") && m.find()) {
			multipart(body, m.group(1), r);
		} else if (body.length > 0) {
			form(new String(body, StandardCharsets.UTF_8), r);
		}
		return r;
	}

	static void form(String s, R r) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
			r.p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	static void multipart(byte[] b, String boundary, R r) {
		byte[] d = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int i = indexof(b, d, 0);
		while (i >= 0 && i + d.length + 1 < b.length && !(b[i + d.length] == '-' && b[i + d.length + 1] == '-')) {
			int hs = i + d.length + 2, he = indexof(b, crlf2, hs);
			int next = he < 0 ? -1 : indexof(b, d, he + 4);
			if (next < 0) {
				return;
			}
			String headers = new String(b, hs, he - hs, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(b, he + 4, next - 2); // 去掉分隔线前的回车换行
			String name = attr(headers, "name"), filename = attr(headers, "filename");
			if (filename == null) {
				r.p.put(name, new String(data, StandardCharsets.UTF_8));
			} else {
				Up u = new Up();
				u.name = name;
				u.filename = filename;
				u.data = data;
				r.files.add(u);
			}
			i = next;
		}
	}

	static String attr(String headers, String k) {
		Matcher m = Pattern.compile("[; ]" + k + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	static int indexof(byte[] b, byte[] x, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= b.length - x.length; i++) {
			for (int j = 0; j < x.length; j++) {
				if (b[i + j] != x[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	static String mime(String path) {
		String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
		switch (ext) {
			case "png": return "image/png";
			case "jpg": case "jpeg": return "image/jpeg";
			case "mp3": return "audio/mpeg";
			case "amr": return "audio/amr";
			case "3gp": return "audio/3gpp";
			default: return "application/octet-stream";
		}
	}

	/** 极简 JSON:Map 为对象,集合为数组,其余一律写成字符串(应用全用 getString 读) */
	static String json(Object o) {
		StringBuilder b = new StringBuilder();
		if (o instanceof Map) {
			b.append('{');
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				b.append(b.length() > 1 ? "," : "").append(json(e.getKey())).append(':').append(json(e.getValue()));
			}
			return b.append('}').toString();
		}
		if (o instanceof Collection) {
			b.append('[');
			for (Object x : (Collection<?>) o) {
				b.append(b.length() > 1 ? "," : "").append(json(x));
			}
			return b.append(']').toString();
		}
		b.append('"');
		for (char c : String.valueOf(o).toCharArray()) {
			if (c == '"' || c == '\\') {
				b.append('\\').append(c);
			} else if (c < 0x20) {
				b.append(String.format("\\u%04x", (int) c));
			} else {
				b.append(c);
			}
		}
		return b.append('"').toString();
	}

	static Map<String, Object> m(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	static Map<String, Object> ok(Object... kv) {
		Map<String, Object> m = m("status", "1", "msg", "");
		m.putAll(m(kv));
		return m;
	}

	static Map<String, Object> fail(String msg) {
		return m("status", "0", "msg", msg);
	}

	/** 单色 64x64 PNG(礼物图、默认头像、横幅) */
	static byte[] png(int rgb) {
		ByteArrayOutputStream raw = new ByteArrayOutputStream(), z = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
		for (int y = 0; y < 64; y++) {
			raw.write(0);
			for (int x = 0; x < 64; x++) {
				raw.write(rgb >> 16);
				raw.write(rgb >> 8);
				raw.write(rgb);
			}
		}
		try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
			d.write(raw.toByteArray());
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(64).putInt(64).put((byte) 8).put((byte) 2).array());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(StandardCharsets.ISO_8859_1));
		crc.update(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
		out.writeBytes(type.getBytes(StandardCharsets.ISO_8859_1));
		out.writeBytes(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}

	// ---------------------------------------------------------------- 接口

	// 这些接口的 uid 总是请求者本人,顺带记为在线
	static final Set<String> HEARTBEAT = Set.of("/home/app/index", "/home/app/userinfo", "/home/app/gettalk",
			"/home/app/square", "/home/app/recharge", "/home/app/lvbi", "/home/app/complete");

	Object route(String path, R r) {
		if (HEARTBEAT.contains(path) && users.containsKey(r.p("uid"))) {
			users.get(r.p("uid")).lastseen = now();
		}
		switch (path) {
			case "/home/user/vcode": return vcode(r);
			case "/home/user/register": return register(r);
			case "/home/user/login": return login(r);
			case "/home/user/repassword": return repassword(r);
			case "/home/user/editpassword": return editpassword(r);
			case "/home/user/version": return ok("version", m("version", version, "href", r.base + PAGES[2][0]));
			case "/home/app/index": return index(r);
			case "/home/app/userinfo": return userinfo(r);
			case "/home/app/userhead": return userhead(r);
			case "/home/app/weibo": return r.has("content") ? addweibo(r) : weibo(r);
			case "/home/app/comment": return r.has("content") ? addcomment(r) : comment(r);
			case "/home/app/like": return like(r);
			case "/home/app/weibodel": return weibodel(r);
			case "/home/app/square": return square(r);
			case "/home/app/auth": return auth(r);
			case "/home/app/anchor": return r.has("name") ? editanchor(r) : anchor(r);
			case "/home/app/anchorweibo": return anchorweibo(r);
			case "/home/app/anchorinfo": return anchorinfo(r);
			case "/home/app/anchorlist": return anchorlist(r);
			case "/home/app/follow": return follow(r, true);
			case "/home/app/unfollow": return follow(r, false);
			case "/home/app/tag": return tag();
			case "/home/app/complete": return complete(r);
			case "/home/app/huanxin": return huanxin(r);
			case "/home/app/giftlist": return giftlist();
			case "/home/app/sendgoods": return sendgoods(r);
			case "/home/app/goods": return goods(r);
			case "/home/app/rank": return rank(r);
			case "/home/app/gettalk": return gettalk(r);
			case "/home/app/addtalk": return addtalk(r);
			case "/home/app/deltalk": return deltalk(r);
			case "/home/app/updatetalk": return updatetalk(r);
			case "/home/app/textcost": return textcost(r);
			case "/home/app/prechat": return prechat(r, false);
			case "/home/app/chat": return prechat(r, true);
			case "/home/app/uptime": return uptime(r);
			case "/home/app/isonline": return isonline(r);
			case "/home/app/recharge": return recharge(r);
			case "/home/app/paycord": return paycord(r);
			case "/home/app/paynotify": return paynotify(r);
			case "/home/app/lvbi": return lvbi(r);
			case "/home/app/withdrawals": return withdrawals(r);
			case "/home/app/report": return report(r);
			case "/home/app/html": return ok("res", List.of(m("href", r.base + PAGES[0][0], "title", PAGES[0][1]),
					m("href", r.base + PAGES[1][0], "title", PAGES[1][1])));
		}
		for (String[] page : PAGES) {
			if (page[0].equals(path)) {
				return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + page[1] + "</title></head><body><h3>"
						+ page[1] + "</h3><p>" + page[2] + "</p></body></html>";
			}
		}
		return files.get(path);
	}

	// -------- 账号

	/** 验证码,XML 应答;type 0 注册,1 找回密码 */
	Object vcode(R r) {
		String phone = r.p("username"), msg = "ok";
		if (!phone.matches("1\\d{10}")) {
			msg = "手机号不正确";
		} else if (r.p("type").equals("0") && byname(phone) != null) {
			msg = "该手机号已注册";
		} else if (r.p("type").equals("1") && byname(phone) == null) {
			msg = "该手机号未注册";
		} else {
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(phone, new String[]{code, r.p("type")});
			System.out.println("后台替身: 发给 " + phone + " 的验证码 " + code);
		}
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><returnsms><message>" + msg + "</message></returnsms>";
	}

	boolean checkcode(String phone, String type, String code) {
		String[] c = codes.get(phone);
		if (c != null && c[1].equals(type) && c[0].equals(code)) {
			codes.remove(phone);
			return true;
		}
		return false;
	}

	Object register(R r) {
		String phone = r.p("username");
		if (byname(phone) != null) {
			return fail("该手机号已注册");
		}
		if (r.p("password").length() < 6) {
			return fail("密码最低6位");
		}
		if (!checkcode(phone, "0", r.p("vcode"))) {
			return fail("验证码错误");
		}
		U u = new U();
		u.uid = String.valueOf(nextuid++);
		u.username = phone;
		u.password = r.p("password");
		u.qudao = r.p("qudao");
		u.nickname = "用户" + u.uid;
		u.key = Long.toHexString(random.nextLong() | Long.MIN_VALUE);
		users.put(u.uid, u);
		return ok("uid", u.uid);
	}

	/** 登录:返回 uid、是否主播、头像和聊天密码 key */
	Object login(R r) {
		U u = byname(r.p("username"));
		if (u == null) {
			return fail("用户不存在");
		}
		if (!u.password.equals(r.p("password"))) {
			return fail("密码错误");
		}
		u.lastseen = now();
		return ok("uid", u.uid, "anchor", u.anchor == null ? "0" : "1", "head", List.of(u.head), "key", u.key);
	}

	Object repassword(R r) {
		U u = byname(r.p("username"));
		if (u == null) {
			return fail("该手机号未注册");
		}
		if (r.p("password").length() < 6) {
			return fail("密码最低6位");
		}
		if (!checkcode(u.username, "1", r.p("vcode"))) {
			return fail("验证码错误");
		}
		u.password = r.p("password");
		return ok();
	}

	Object editpassword(R r) {
		U u = users.get(r.p("uid"));
		if (u == null) {
			return fail("用户不存在");
		}
		if (!u.password.equals(r.p("old_password"))) {
			return fail("原密码错误");
		}
		if (!r.p("new_password").equals(r.p("confirm_password"))) {
			return fail("两次新密码不一致");
		}
		if (r.p("new_password").length() < 6 || r.p("new_password").length() > 16) {
			return fail("新密码长度为6到16位");
		}
		u.password = r.p("new_password");
		return ok();
	}

	// -------- 资料

	Object userinfo(R r) {
		U u = users.get(r.p("uid"));
		if (u == null) {
			return fail("用户不存在");
		}
		if (!r.has("nickname")) {
			return ok("anchor", u.anchor == null ? "0" : "1", "userinfo", info(u));
		}
		if (r.p("nickname").isEmpty()) {
			return fail("昵称不能为空");
		}
		u.nickname = r.p("nickname");
		u.gender = r.p("gender").equals("1") ? "1" : "0";
		u.byear = r.p("byear");
		u.bmonth = r.p("bmonth");
		u.bday = r.p("bday");
		u.star = r.p("star");
		u.height = r.p("height");
		u.bbs_sign = r.p("bbs_sign");
		return ok();
	}

	Object userhead(R r) {
		U u = users.get(r.p("uid"));
		if (u == null) {
			return fail("用户不存在");
		}
		if (r.files.isEmpty() || r.files.get(0).data.length == 0) {
			return fail("没有收到图片");
		}
		u.head = save(r.files.get(0));
		return ok("head", List.of(u.head));
	}

	/** 资料完善:设过生日并换过头像 */
	Object complete(R r) {
		U u = users.get(r.p("uid"));
		if (u == null) {
			return fail("用户不存在");
		}
		return ok("res", !u.byear.isEmpty() && !u.head.equals(DEFAULTHEAD) ? "1" : "0");
	}

	Object huanxin(R r) {
		U u = byname(r.p("username"));
		if (u == null) {
			return fail("用户不存在");
		}
		return ok("res", m("uid", u.uid, "nickname", u.nickname, "head", List.of(u.head)));
	}

	// -------- 动态

	Object weibo(R r) {
		U u = users.get(r.p("uid"));
		if (u == null) {
			return fail("用户不存在");
		}
		List<P> all = postsof(u.uid);
		List<Object> rows = new ArrayList<>();
		for (P p : page(all, r.p("page"), 10)) {
			rows.add(post(p));
		}
		return ok("num", all.size(), "userinfo", info(u), "weibo", rows);
	}

	Object addweibo(R r) {
		if (!users.containsKey(r.p("uid"))) {
			return fail("用户不存在");
		}
		if (r.p("content").trim().isEmpty()) {
			return fail("内容不能为空");
		}
		P p = new P();
		p.id = String.valueOf(nextpost++);
		p.uid = r.p("uid");
		p.content = r.p("content");
		p.time = String.valueOf(now() / 1000);
		p.seq = ++seq;
		p.img = new ArrayList<>();
		for (Up f : r.files) {
			p.img.add(save(f));
		}
		posts.add(p);
		return ok("weibo_id", p.id);
	}

	Object comment(R r) {
		P p = post(r.p("weibo_id"));
		if (p == null) {
			return fail("动态不存在");
		}
		List<Object> rows = new ArrayList<>();
		for (String[] c : p.comments) {
			U u = users.get(c[0]);
			rows.add(m("uid", c[0], "content", c[1], "created_time", c[2], "nickname", u.nickname, "head", List.of(u.head)));
		}
		return ok("comment", rows);
	}

	Object addcomment(R r) {
		P p = post(r.p("weibo_id"));
		if (p == null) {
			return fail("动态不存在");
		}
		if (!users.containsKey(r.p("created_userid"))) {
			return fail("用户不存在");
		}
		if (r.p("content").trim().isEmpty()) {
			return fail("评论不能为空");
		}
		p.comments.add(new String[]{r.p("created_userid"), r.p("content"), String.valueOf(now() / 1000)});
		return ok();
	}

	Object like(R r) {
		P p = post(r.p("weibo_id"));
		if (p == null) {
			return fail("动态不存在");
		}
		if (!users.containsKey(r.p("created_userid"))) {
			return fail("用户不存在");
		}
		if (!p.likes.add(r.p("created_userid"))) {
			return fail("您已经赞过了");
		}
		return ok();
	}

	Object weibodel(R r) {
		P p = post(r.p("weiboid"));
		if (p == null) {
			return fail("动态不存在");
		}
		posts.remove(p);
		return ok();
	}

	/** 广场:hot 全部动态按赞和评论数排,guanzhu 只看我关注的人,都是新的在前 */
	Object square(R r) {
		U u = users.get(r.p("uid"));
		if (u == null) {
			return fail("用户不存在");
		}
		List<P> all = new ArrayList<>();
		for (P p : posts) {
			if (!r.p("mode").equals("guanzhu") || u.follows.contains(p.uid)) {
				all.add(p);
			}
		}
		Comparator<P> c = Comparator.comparingLong(p -> -p.seq);
		if (r.p("mode").equals("hot")) {
			c = Comparator.<P>comparingInt(p -> -(p.likes.size() + p.comments.size())).thenComparing(c);
		}
		all.sort(c);
		List<Object> rows = new ArrayList<>();
		for (P p : page(all, r.p("page"), 10)) {
			U a = users.get(p.uid);
			Map<String, Object> row = post(p);
			row.putAll(m("head", List.of(a.head), "gender", a.gender, "viplevel", viplevel(a), "meili", a.meili,
					"lv", lv(a), "nickname", a.nickname, "anchor", m("anchor", a.anchor == null ? "0" : "1")));
			rows.add(row);
		}
		return ok("num", all.size(), "weibo", rows);
	}

	// -------- 主播

	/** 主播认证申请:语音签名、生活照、标签、城市、姓名、QQ;由管理员(测试钩子 approveanchor)审核通过 */
	Object auth(R r) {
		U u = users.get(r.p("uid"));
		if (u == null) {
			return fail("用户不存在");
		}
		if (u.anchor != null) {
			return fail("您已经是主播了");
		}
		if (r.files("voice").isEmpty()) {
			return fail("没有语音签名");
		}
		if (r.files("img").isEmpty()) {
			return fail("请上传生活照");
		}
		A a = new A();
		a.voice.add(save(r.files("voice").get(0)));
		for (Up f : r.files("img")) {
			a.img.add(save(f));
		}
		a.tag = r.p("tag");
		a.tag_id = tagid(a.tag);
		a.address = r.p("address");
		a.realname = r.p("realname");
		a.qq = r.p("qq");
		u.apply = a;
		return ok();
	}

	Object anchor(R r) {
		U u = users.get(r.p("uid"));
		if (u == null || u.anchor == null) {
			return fail(u != null && u.apply != null ? "主播认证审核中" : "您还不是主播");
		}
		A a = u.anchor;
		return ok("anchor", m("realname", a.realname, "address", a.address, "qq", a.qq, "voiceprice", a.voiceprice,
				"videoprice", a.videoprice, "tag", a.tag, "tag_id", a.tag_id, "voice", a.voice, "img", a.img));
	}

	/** 主播管理:name 指明改哪一项 */
	Object editanchor(R r) {
		U u = users.get(r.p("uid"));
		if (u == null || u.anchor == null) {
			return fail("您还不是主播");
		}
		A a = u.anchor;
		switch (r.p("name")) {
			case "voice":
				if (r.files("voice").isEmpty()) {
					return fail("没有收到语音");
				}
				a.voice = new ArrayList<>(List.of(save(r.files("voice").get(0))));
				break;
			case "img":
				if (r.files("img").isEmpty()) {
					return fail("请至少选择一张图片");
				}
				a.img = new ArrayList<>();
				for (Up f : r.files("img")) {
					a.img.add(save(f));
				}
				break;
			case "tag":
				a.tag = r.p("tag");
				a.tag_id = tagid(a.tag);
				break;
			case "address":
				a.address = r.p("address");
				break;
			case "realname":
				a.realname = r.p("realname");
				break;
			case "qq":
				a.qq = r.p("qq");
				break;
			case "voicep":
			case "videop":
				String k = r.p("name").equals("voicep") ? "voiceprice" : "videoprice";
				if (!r.p(k).matches("[1-9]\\d{0,5}")) {
					return fail("价格不正确");
				}
				if (k.equals("voiceprice")) {
					a.voiceprice = r.p(k);
				} else {
					a.videoprice = r.p(k);
				}
				break;
			default:
				return fail("未知的修改项");
		}
		return ok();
	}

	/** 主播首页:在线主播在前,再按成为主播的先后(新的在前);横幅是前三位主播的照片加一张充值横幅 */
	Object index(R r) {
		List<U> all = anchors();
		List<Object> banner = new ArrayList<>();
		for (U a : all.subList(0, Math.min(3, all.size()))) {
			banner.add(m("img", a.anchor.img.get(0), "type", "anchor", "href", a.uid));
		}
		banner.add(m("img", "/Upload/banner.png", "type", "recharge", "href", "recharge"));
		List<Object> rows = new ArrayList<>();
		for (U a : page(all, r.p("page"), 16)) {
			rows.add(m("uid", a.uid, "nickname", a.nickname, "gender", a.gender, "star", a.star, "age", age(a), "img", a.anchor.img));
		}
		return ok("num", all.size(), "banner", banner, "anchor", rows);
	}

	/** 主播主页:type=weibo 资料与动态,type=fans 按亲密度排的粉丝 */
	Object anchorweibo(R r) {
		U a = users.get(r.p("anchoruid"));
		String online = a != null && online(a) ? "online" : "offline";
		if (a == null || a.anchor == null) {
			return m("status", "0", "isonline", online, "msg", "该用户不是主播");
		}
		if (r.p("type").equals("fans")) {
			List<Map.Entry<String, Integer>> all = fans(a.uid);
			List<Object> rows = new ArrayList<>();
			int place = (num(r.p("page"), 1) - 1) * 10;
			for (Map.Entry<String, Integer> e : page(all, r.p("page"), 10)) {
				U f = users.get(e.getKey());
				rows.add(m("uid", f.uid, "head", List.of(f.head), "nickname", f.nickname, "intimacy", e.getValue(), "place", ++place));
			}
			return ok("isonline", online, "num", all.size(), "fans", rows);
		}
		List<P> all = postsof(a.uid);
		List<Object> rows = new ArrayList<>();
		for (P p : page(all, r.p("page"), 10)) {
			rows.add(post(p));
		}
		U me = users.get(r.p("useruid"));
		return ok("isonline", online, "num", all.size(), "att_num", fans(a), "guanzhu", me != null && me.follows.contains(a.uid) ? "1" : "0",
				"userinfo", info(a), "anchor", m("img", a.anchor.img, "voiceprice", a.anchor.voiceprice, "voice", a.anchor.voice),
				"username", m("username", a.username), "weibo", rows);
	}

	/** 主播详情:资料、关注数、最近4条动态、收到的礼物(礼物名 -> 数量) */
	Object anchorinfo(R r) {
		U a = users.get(r.p("anchoruid"));
		if (a == null) {
			return fail("用户不存在");
		}
		List<Object> weibo = new ArrayList<>();
		for (P p : postsof(a.uid).subList(0, Math.min(4, postsof(a.uid).size()))) {
			weibo.add(m("weibo_id", p.id, "content", p.content, "img", p.img));
		}
		Map<String, Object> goods = new LinkedHashMap<>();
		received.getOrDefault(a.uid, Map.of()).forEach((gid, n) -> goods.put(GIFTNAME[gid - 1], n));
		A an = a.anchor == null ? new A() : a.anchor;
		return ok("userinfo", info(a), "anchor", m("address", an.address, "tag", an.tag), "attention", fans(a),
				"weibo", weibo, "goods", goods);
	}

	/** 我关注的主播,每页15个;angel 是该主播亲密度第一的粉丝 */
	Object anchorlist(R r) {
		U u = users.get(r.p("uid"));
		if (u == null) {
			return fail("用户不存在");
		}
		List<U> all = new ArrayList<>();
		for (String id : u.follows) {
			if (users.get(id).anchor != null) {
				all.add(users.get(id));
			}
		}
		List<Object> rows = new ArrayList<>();
		for (U a : page(all, r.p("page"), 15)) {
			List<Map.Entry<String, Integer>> f = fans(a.uid);
			rows.add(m("uid", a.uid, "head", List.of(a.head), "nickname", a.nickname, "gender", a.gender, "age", age(a),
					"star", a.star, "meili", a.meili, "fans", fans(a), "angel", f.isEmpty() ? "" : users.get(f.get(0).getKey()).nickname));
		}
		return ok("num", all.size(), "anchor", rows);
	}

	Object follow(R r, boolean on) {
		U u = users.get(r.p("uid"));
		if (u == null || !users.containsKey(r.p("touid"))) {
			return fail("用户不存在");
		}
		if (on && u.uid.equals(r.p("touid"))) {
			return fail("不能关注自己");
		}
		if (on ? !u.follows.add(r.p("touid")) : !u.follows.remove(r.p("touid"))) {
			return fail(on ? "已经关注过了" : "还没有关注");
		}
		return ok();
	}

	Object tag() {
		List<Object> rows = new ArrayList<>();
		for (int i = 0; i < TAGS.length; i++) {
			int used = 0;
			for (U a : anchors()) {
				used += a.anchor.tag.equals(TAGS[i]) ? 1 : 0;
			}
			rows.add(m("tag_id", i + 1, "ifhot", i < 3 ? "1" : "0", "name", TAGS[i], "used_count", used));
		}
		return ok("tag", rows);
	}

	// -------- 礼物与排行

	Object giftlist() {
		List<Object> rows = new ArrayList<>();
		for (int i = 0; i < GIFTNAME.length; i++) {
			rows.add(m("gid", i + 1, "gname", GIFTNAME[i], "price", GIFTPRICE[i], "jpg", List.of("/Upload/gift" + (i + 1) + ".png")));
		}
		return ok("gift", rows);
	}

	/** 送礼:扣送礼人的钻石,记给主播 */
	Object sendgoods(R r) {
		U u = users.get(r.p("useruid")), a = users.get(r.p("anchoruid"));
		int gid = num(r.p("goods"), 0), n = num(r.p("num"), 0);
		if (u == null || a == null) {
			return fail("用户不存在");
		}
		if (gid < 1 || gid > GIFTNAME.length) {
			return fail("请选择礼物");
		}
		if (n < 1) {
			return fail("请输入正确的数量");
		}
		if (u.zuanshi < GIFTPRICE[gid - 1] * n) {
			return fail("钻石余额不足");
		}
		spend(u, a, GIFTPRICE[gid - 1] * n);
		received.computeIfAbsent(a.uid, k -> new LinkedHashMap<>()).merge(gid, n, Integer::sum);
		return ok();
	}

	/** 收到的礼物,按礼物合计;没有时按应用的写法回失败(它在失败时显示"暂无礼物") */
	Object goods(R r) {
		Map<Integer, Integer> g = received.get(r.p("uid"));
		if (g == null) {
			return fail("暂无礼物");
		}
		List<Object> rows = new ArrayList<>();
		g.forEach((gid, n) -> rows.add(m("gid", gid, "gname", GIFTNAME[gid - 1], "jpg", List.of("/Upload/gift" + gid + ".png"), "num", n)));
		return ok("goods", rows);
	}

	/** 排行:c 财富(钻石余额) m 魅力(收到的) f 风流(送出的),每页20 */
	Object rank(R r) {
		String k = r.p("name").equals("m") ? "meili" : r.p("name").equals("f") ? "fengliu" : "zuanshi";
		List<U> all = new ArrayList<>();
		for (U u : users.values()) {
			if (value(u, k) > 0) {
				all.add(u);
			}
		}
		all.sort(Comparator.comparingInt(u -> -value(u, k)));
		List<U> pg = page(all, r.p("page"), 20);
		if (pg.isEmpty() && num(r.p("page"), 1) > 1) {
			return fail("已经是最后一页");
		}
		List<Object> rows = new ArrayList<>();
		int place = (num(r.p("page"), 1) - 1) * 20;
		for (U u : pg) {
			rows.add(m("uid", u.uid, "nickname", u.nickname, "anchor", u.anchor == null ? "0" : "1", "head", List.of(u.head),
					"place", ++place, k, value(u, k)));
		}
		return ok("num", all.size(), "result", rows);
	}

	// -------- 会话与计费

	/** 私信列表:最近联系的在前,每页10 */
	Object gettalk(R r) {
		List<T> all = new ArrayList<>();
		for (T t : talks) {
			if (t.owner.equals(r.p("uid"))) {
				all.add(t);
			}
		}
		all.sort(Comparator.comparingLong(t -> -t.seq));
		List<Object> rows = new ArrayList<>();
		for (T t : page(all, r.p("page"), 10)) {
			U o = users.get(t.other);
			rows.add(m("uid", o.uid, "username", o.username, "nickname", o.nickname, "anchor", o.anchor == null ? "0" : "1",
					"head", List.of(o.head), "voiceprice", o.anchor == null ? "0" : o.anchor.voiceprice, "content", t.content));
		}
		return ok("num", all.size(), "user", rows);
	}

	Object addtalk(R r) {
		if (!users.containsKey(r.p("uid")) || !users.containsKey(r.p("touid"))) {
			return fail("用户不存在");
		}
		talk(r.p("uid"), r.p("touid"), null);
		talk(r.p("touid"), r.p("uid"), null);
		return ok();
	}

	Object deltalk(R r) {
		for (Iterator<T> it = talks.iterator(); it.hasNext(); ) {
			T t = it.next();
			if (t.owner.equals(r.p("uid")) && t.other.equals(r.p("touid"))) {
				it.remove();
				return ok();
			}
		}
		return fail("会话不存在");
	}

	/** 聊天发出一条消息后:双方列表里这条会话记下最后一句并排到最前 */
	Object updatetalk(R r) {
		U t = to(r);
		if (!users.containsKey(r.p("uid")) || t == null) {
			return fail("用户不存在");
		}
		talk(r.p("uid"), t.uid, r.p("content"));
		talk(t.uid, r.p("uid"), r.p("content"));
		return ok();
	}

	/** 按条计费:发给主播每条扣 TEXTPRICE 钻石,发给其他人不收 */
	Object textcost(R r) {
		U u = users.get(r.p("uid")), t = to(r);
		if (u == null) {
			return fail("用户不存在");
		}
		if (t == null || t.anchor == null || t == u) {
			return ok();
		}
		if (u.zuanshi < TEXTPRICE) {
			return fail("钻石余额不足,请充值");
		}
		spend(u, t, TEXTPRICE);
		return ok();
	}

	/** prechat:余额够一分钟才可通话;chat:通话中每分钟扣一次 */
	Object prechat(R r, boolean charge) {
		U u = users.get(r.p("uid")), a = users.get(r.p("anchoruid"));
		if (u == null || a == null) {
			return fail("用户不存在");
		}
		if (a.anchor == null) {
			return fail("对方不是主播");
		}
		int price = num(a.anchor.voiceprice, 0);
		if (u.zuanshi < price) {
			return fail("钻石余额不足,请充值");
		}
		if (charge) {
			spend(u, a, price);
		}
		return ok();
	}

	Object uptime(R r) {
		if (!users.containsKey(r.p("uid"))) {
			return fail("用户不存在");
		}
		calls.add(m("uid", r.p("uid"), "touid", r.p("touid"), "time", r.p("time")));
		return ok();
	}

	Object isonline(R r) {
		U u = byname(r.p("username"));
		if (u == null) {
			return m("status", "0", "isonline", "offline", "msg", "用户不存在");
		}
		return ok("isonline", online(u) ? "online" : "offline");
	}

	// -------- 充值与收入

	/** 商城:余额、会员等级和套餐;sc 为 1 表示还没充过值(首充有赠送)。直接加钻石的写法不受理 */
	Object recharge(R r) {
		U u = users.get(r.p("uid"));
		if (u == null) {
			return fail("用户不存在");
		}
		if (r.has("zuanshi")) {
			return fail("请通过支付平台充值");
		}
		List<Object> shop = new ArrayList<>();
		for (int i = 0; i < SHOPPRICE.length; i++) {
			shop.add(m("gid", i + 1, "name", SHOPZUAN[i] + "钻石", "price", SHOPPRICE[i], "song", SHOPSONG[i], "zuanshi", SHOPZUAN[i]));
		}
		return ok("sc", u.recharged == 0 ? "1" : "0", "info", m("viplevel", viplevel(u), "zuanshi", u.zuanshi), "shop", shop);
	}

	/** 支付前记一笔待付订单:parmessend0 为 "uid+套餐gid" */
	Object paycord(R r) {
		String[] s = r.p("parmessend0").split("[+ ]");
		if (s.length < 2 || !users.containsKey(s[0])) {
			return fail("订单信息不正确");
		}
		orders.add(m("uid", s[0], "gid", s[1], "pointpay", r.p("pointpay"), "time", r.p("parmessend1"), "type", r.p("type"), "cporderid", ""));
		return ok();
	}

	/**
	 * 支付平台的到账通知:appuserid、waresid、cporderid、result(0 为已支付),可平铺也可放在 transdata 的 JSON 里。
	 * 找到该用户这个套餐最早一笔未付订单,记为已付并加钻石(首充另加赠送)。应答 SUCCESS 或 FAILURE。
	 */
	Object paynotify(R r) {
		Matcher m = Pattern.compile("\"(\\w+)\"\\s*:\\s*\"?([^\",}]*)").matcher(r.p("transdata"));
		while (m.find()) {
			r.p.putIfAbsent(m.group(1), m.group(2));
		}
		U u = users.get(r.p("appuserid"));
		int gid = num(r.p("waresid"), 0);
		if (u == null || !r.p("result").equals("0") || gid < 1 || gid > SHOPPRICE.length || r.p("cporderid").isEmpty()) {
			return "FAILURE";
		}
		for (Map<String, Object> o : orders) {
			if (o.get("cporderid").equals(r.p("cporderid"))) {
				return "SUCCESS"; // 重复通知
			}
		}
		for (Map<String, Object> o : orders) {
			if (o.get("uid").equals(u.uid) && o.get("gid").equals(String.valueOf(gid)) && o.get("cporderid").equals("")) {
				o.put("cporderid", r.p("cporderid"));
				u.zuanshi += SHOPZUAN[gid - 1] + (u.recharged == 0 ? SHOPSONG[gid - 1] : 0);
				u.recharged += SHOPPRICE[gid - 1];
				return "SUCCESS";
			}
		}
		return "FAILURE";
	}

	Object lvbi(R r) {
		U u = users.get(r.p("uid"));
		if (u == null) {
			return fail("用户不存在");
		}
		return ok("lvbi", m("lvbi", u.lvbi));
	}

	/** 提现申请:从绿币里扣下,记一笔待处理 */
	Object withdrawals(R r) {
		U u = users.get(r.p("uid"));
		int n = num(r.p("lvbi"), 0);
		if (u == null) {
			return fail("用户不存在");
		}
		if (r.p("account_bank").isEmpty() || r.p("account_name").isEmpty()) {
			return fail("请填写账号和姓名");
		}
		if (n < 1 || n > u.lvbi) {
			return fail("绿币余额不足");
		}
		u.lvbi -= n;
		withdrawals.add(m("uid", u.uid, "lvbi", n, "bank_name", r.p("bank_name"), "account_bank", r.p("account_bank"), "account_name", r.p("account_name")));
		return ok();
	}

	Object report(R r) {
		if (!users.containsKey(r.p("uid")) || !users.containsKey(r.p("touid"))) {
			return fail("用户不存在");
		}
		if (r.p("reason").isEmpty()) {
			return fail("请选择举报原因");
		}
		reports.add(m("uid", r.p("uid"), "touid", r.p("touid"), "reason", r.p("reason")));
		return ok();
	}

	// ---------------------------------------------------------------- 内部

	/** 钻石从 u 流向 a:u 余额减、风流值加,a 魅力与绿币收入加,记亲密度 */
	void spend(U u, U a, int n) {
		u.zuanshi -= n;
		u.fengliu += n;
		a.meili += n;
		a.lvbi += n;
		intimacy.computeIfAbsent(a.uid, k -> new HashMap<>()).merge(u.uid, n, Integer::sum);
	}

	void talk(String owner, String other, String content) {
		T t = null;
		for (T x : talks) {
			if (x.owner.equals(owner) && x.other.equals(other)) {
				t = x;
			}
		}
		if (t == null) {
			t = new T();
			t.owner = owner;
			t.other = other;
			talks.add(t);
		}
		t.seq = ++seq;
		if (content != null) {
			t.content = content;
		}
	}

	Map<String, Object> info(U u) {
		return m("uid", u.uid, "nickname", u.nickname, "zuanshi", u.zuanshi, "meili", u.meili, "lv", lv(u), "fengliu", u.fengliu,
				"fans", fans(u), "head", List.of(u.head), "gender", u.gender, "star", u.star, "age", age(u),
				"vip", u.recharged > 0 ? "1" : "0", "viplevel", viplevel(u), "height", u.height, "bbs_sign", u.bbs_sign,
				"byear", u.byear, "bmonth", u.bmonth, "bday", u.bday);
	}

	Map<String, Object> post(P p) {
		return m("weibo_id", p.id, "content", p.content, "like_count", p.likes.size(), "comments", p.comments.size(),
				"created_time", p.time, "is_official", "0", "is_hot", "0", "is_recommend", "0", "is_top", "0",
				"created_userid", p.uid, "img", p.img);
	}

	P post(String id) {
		for (P p : posts) {
			if (p.id.equals(id)) {
				return p;
			}
		}
		return null;
	}

	/** 某人的动态,新的在前 */
	List<P> postsof(String uid) {
		List<P> l = new ArrayList<>();
		for (P p : posts) {
			if (p.uid.equals(uid)) {
				l.add(0, p);
			}
		}
		return l;
	}

	List<U> anchors() {
		List<U> l = new ArrayList<>();
		for (U u : users.values()) {
			if (u.anchor != null) {
				l.add(u);
			}
		}
		l.sort(Comparator.<U>comparingInt(u -> online(u) ? 0 : 1).thenComparingLong(u -> -u.anchorseq));
		return l;
	}

	/** 主播的粉丝按亲密度(在他身上花的钻石)排 */
	List<Map.Entry<String, Integer>> fans(String uid) {
		List<Map.Entry<String, Integer>> l = new ArrayList<>(intimacy.getOrDefault(uid, Map.of()).entrySet());
		l.sort(Comparator.comparingInt(e -> -e.getValue()));
		return l;
	}

	/** 关注他的人数 */
	int fans(U a) {
		int n = 0;
		for (U u : users.values()) {
			n += u.follows.contains(a.uid) ? 1 : 0;
		}
		return n;
	}

	/** 聊天页传来的对方:touid,认不出时按 tousername(聊天账号)找 */
	U to(R r) {
		return users.containsKey(r.p("touid")) ? users.get(r.p("touid")) : byname(r.p("tousername"));
	}

	U byname(String username) {
		for (U u : users.values()) {
			if (u.username.equals(username)) {
				return u;
			}
		}
		return null;
	}

	String save(Up f) {
		String ext = f.filename.contains(".") ? f.filename.substring(f.filename.lastIndexOf('.') + 1) : "jpg";
		String path = "/Upload/" + UUID.randomUUID().toString().replace("-", "") + "." + ext;
		files.put(path, f.data);
		return path;
	}

	static String tagid(String name) {
		return String.valueOf(Arrays.asList(TAGS).indexOf(name) + 1);
	}

	static int value(U u, String k) {
		return k.equals("meili") ? u.meili : k.equals("fengliu") ? u.fengliu : u.zuanshi;
	}

	static String lv(U u) {
		return "Lv" + (1 + (u.fengliu + u.meili) / 1000);
	}

	static String viplevel(U u) {
		return u.recharged > 0 ? "VIP1" : "VIP0";
	}

	static String age(U u) {
		return u.byear.matches("\\d{4}") ? String.valueOf(LocalDate.now().getYear() - Integer.parseInt(u.byear)) : "0";
	}

	static boolean online(U u) {
		return u.lastseen > 0 && now() - u.lastseen < ONLINETIME;
	}

	static long now() {
		return System.currentTimeMillis();
	}

	static int num(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	static <X> List<X> page(List<X> all, String page, int size) {
		int from = Math.max(num(page, 1) - 1, 0) * size;
		return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + size));
	}
}
