// Stand-in for the university career portal's answers: computed from seed.txt and from what the app
// did in this run (collections, subscriptions, bookings, deliveries, uploaded avatars).
package portal;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

final class Portal {

	private final LocalDate today = LocalDate.now();

	/** Records by kind: the seed's, and sc, dy, sq, yy (collections, subscriptions, deliveries, bookings) made in this run. */
	private final Map<String, List<Map<String, String>>> rows = new HashMap<>();

	private final Map<String, byte[]> photos = new HashMap<>();

	/** numbers collection ids and avatar versions */
	private int serial;

	Portal(Path seed) throws IOException {
		Map<String, String[]> heads = new HashMap<>();
		for (String line : Files.readAllLines(seed, UTF_8)) {
			if (line.isBlank() || line.startsWith("#"))
				continue;
			String[] v = line.split("\\|", -1);
			if (v[0].startsWith("@")) {
				heads.put(v[0].substring(1), v);
				continue;
			}
			String[] head = heads.get(v[0]);
			Map<String, String> r = new LinkedHashMap<>();
			for (int i = 1; i < head.length; i++)
				r.put(head[i], v[i].startsWith("today") ? today.plusDays(v[i].length() > 5 ? Integer.parseInt(v[i].substring(5)) : 0).toString() : v[i]);
			rows(v[0]).add(r);
		}
		for (Map<String, String> job : rows("job")) {
			job.put("id", job.get("zpxxid"));
			find("unit", "dwdm", job.get("dwdm")).forEach(job::putIfAbsent);
		}
		rows("job").sort(Comparator.comparing((Map<String, String> j) -> j.get("fbsj")).reversed());
		rows("meeting").sort(Comparator.comparing((Map<String, String> m) -> m.get("rq") + m.get("kssj")));
	}

	List<Map<String, String>> rows(String kind) {
		return rows.computeIfAbsent(kind, k -> new ArrayList<>());
	}

	Map<String, String> find(String kind, String field, String value) {
		for (Map<String, String> r : rows(kind))
			if (r.get(field).equals(value))
				return r;
		return null;
	}

	private List<Map<String, String>> where(String kind, String field, String value) {
		List<Map<String, String>> l = new ArrayList<>();
		for (Map<String, String> r : rows(kind))
			if (r.get(field).equals(value))
				l.add(r);
		return l;
	}

	/**
	 * The answer to a GET or POST on the portal: a String (JSON when it starts with "{", else an
	 * HTML page), a byte[] (a PNG), or null (no such path). user is the session's user or null.
	 */
	Object answer(String path, Map<String, String> q, String user, byte[] body, String type) throws IOException {
		String[] seg = path.split("/");
		// the call is named by its last two path segments
		String key = seg.length < 2 ? "" : seg[seg.length - 2] + "/" + seg[seg.length - 1];
		Map<String, String> news = find("news", "titlepicurl", path);
		if (news != null)
			return png(Color.HSBtoRGB((news.get("title").hashCode() & 0xff) / 256f, 0.6f, 0.85f), 320, 160);
		if (path.startsWith("/xsglxt/photo/")) {
			Map<String, String> s = find("student", "tx", path.substring(7));
			return s == null ? null : photos.containsKey(s.get("username")) ? photos.get(s.get("username"))
					: png(Color.decode(s.get("color")).getRGB(), 96, 96);
		}
		if (path.contains("/jyxt/") && !path.contains("/anony/") && user == null)
			return key.endsWith("ForAPP") ? page("未登录", q, "请先登录后再查看。") : msg("未登录");
		Map<String, String> me = find("student", "username", user);
		List<Map<String, String>> l = new ArrayList<>();
		switch (key) {
		case "anony/queryNewsList":
			return ok(list(rows("news"), "title", "releasetime", "content", "titlepicurl"));
		case "anony/queryTopWebList":
			return ok(list(where("job", "top", "1"), "zwmc", "zpxxid", "zwms", "fbsj"));
		case "anony/queryTjydList":
			return ok(list(limit(where("job", "tj", "1"), q), "zwmc", "dwmc", "fbsj", "id"));
		case "anony/getZpxxListApp":
			return ok(list(limit(rows("job"), q), "zwxz", "zwmc", "dwmc", "zpxxid", "fbsj"));
		case "anony/xxfbForApp":
			for (Map<String, String> j : rows("job")) {
				boolean match = true;
				for (String f : new String[] {"zwlb", "zwxz", "xlyq", "dwxzdm", "dwhydm"})
					match &= q.getOrDefault(f, "").isEmpty() || q.get(f).equals(j.get(f));
				for (String f : new String[] {"gzdqmc", "zwmc", "dwmc"})
					match &= j.get(f).contains(q.getOrDefault(f, ""));
				if (match)
					l.add(j);
			}
			return ok(list(limit(l, q), "zwmc", "dwmc", "id", "fbsj", "zwxz"));
		case "anony/xxfbAllForApp":
			for (Map<String, String> j : rows("job"))
				if (j.get("zwmc").contains(q.getOrDefault("bt", "")))
					l.add(j);
			return ok(list(limit(l, q), "zwmc", "dwmc", "id", "fbsj", "zwxz"));
		case "anony/queryWebListByColumnId":
			return ok(list(limit(where("web", "columnId", q.get("columnId")), q), "title", "releasetime", "content"));
		case "anony/queryMsgListByToday":
			return ok(list(where("job", "fbsj", today.toString()), "zwmc", "zwms"));
		case "anony/getRlJrqzphApp":
			TreeSet<String> days = new TreeSet<>();
			for (Map<String, String> m : rows("meeting"))
				days.add(m.get("rq"));
			for (String d : days)
				l.add(Map.of("qsrq", d));
			return ok(list(l, "qsrq"));
		case "anony/getRlHdrlListApp":
			String rq = LocalDate.parse(q.getOrDefault("rq", ""), DateTimeFormatter.ofPattern("y-M-d")).toString();
			return ok(list(where("meeting", "rq", rq), "zphid", "bt", "kssj", "jssj", "cdmcqc", "fblx", "sjd", "cddm"));
		case "anony/getRlRelateDwListApp": {
			Map<String, String> m = find("meeting", "zphid", q.get("zphid"));
			return m == null ? msg("招聘会不存在") : ok(json(find("unit", "dwdm", m.get("dwdm")), "dwxx", "dwdm"));
		}
		case "anony/showZwxxForApp":
		case "anony/detailsByZpxxidForApp": {
			Map<String, String> j = find("job", "zpxxid", q.get("zpxxid"));
			return j == null ? page("职位不存在", q) : page(j.get("zwmc"), q, "单位：" + j.get("dwmc"), "职位性质：" + j.get("zwxz"),
					"学历要求：" + j.get("xlyq"), "工作地点：" + j.get("gzdqmc"), "发布时间：" + j.get("fbsj"), j.get("zwms"));
		}
		case "anony/zpxxAppDetail": {
			if (q.containsKey("dwdm")) {
				Map<String, String> u = find("unit", "dwdm", q.get("dwdm"));
				if (u == null)
					return page("单位不存在", q);
				List<String> p = new ArrayList<>(List.of(u.get("dwxx"), "招聘职位："));
				for (Map<String, String> j : where("job", "dwdm", u.get("dwdm")))
					if (j.get("fbsj").startsWith(q.getOrDefault("zpnf", "")))
						p.add(j.get("zwmc") + "（" + j.get("fbsj") + "）");
				return page(u.get("dwmc"), q, p.toArray(new String[0]));
			}
			Map<String, String> m = find("meeting", "zphid", q.get("id"));
			return m == null ? page("招聘会不存在", q) : page(m.get("bt"), q, "时间：" + m.get("rq") + " " + m.get("kssj") + "-" + m.get("jssj"),
					"地点：" + m.get("cdmcqc"), "类型：" + m.get("fblx"), find("unit", "dwdm", m.get("dwdm")).get("dwxx"));
		}
		case "v_jyxt_sysc_xsxj/getPersonalInformation":
			return ok(json(me, "xm", "xh", "yx", "zy", "tx"));
		case "v_jyxt_link_rm_lxrb/queryYxList":
			return ok(list(where("alumnus", "username", user), "xm", "bynf", "yx", "gzdw", "lxdh"));
		case "jy_jl_jbxx/jlxxTolistForApp":
			return ok(list(where("resume", "username", user), "jbxxid", "jlmc", "sfmrjl"));
		case "jy_zp_scj/queryScList":
			return ok(list(where("sc", "username", user), "id", "zpxxid", "bt", "bq", "scsj"));
		case "jy_zp_scj/saveSc": {
			Map<String, String> j = find("job", "zpxxid", q.get("zpxxid"));
			if (j == null)
				return msg("职位不存在");
			for (Map<String, String> sc : where("sc", "username", user))
				if (sc.get("zpxxid").equals(j.get("zpxxid")))
					return msg("您已收藏过该职位");
			rows("sc").add(0, row("username", user, "id", "SC" + ++serial, "zpxxid", j.get("zpxxid"), "bt", j.get("zwmc"),
					"bq", q.getOrDefault("bq", ""), "scsj", now()));
			return msg("收藏成功!");
		}
		case "jy_zp_scj/removeSc":
			for (Map<String, String> sc : where("sc", "username", user))
				if (sc.get("id").equals(q.get("scid")) || sc.get("zpxxid").equals(q.get("scid"))) {
					rows("sc").remove(sc);
					return msg("取消收藏成功!");
				}
			return msg("未找到该收藏");
		case "jy_zp_dyj/queryDyList":
			return "{\"message\":\"success\",\"dwList\":" + list(where("dy", "username", user), "dylb", "dysj", "dwdm")
					+ ",\"zwList\":" + list(where("zwdy", "username", user), "dylb", "dysj", "dwdm") + "}";
		case "jy_zp_dyj/saveDy": {
			Map<String, String> u = find("unit", "dwdm", q.get("dwdm"));
			if (u == null)
				return msg("单位不存在");
			if (mine("dy", user, "dwdm", u.get("dwdm")) != null)
				return msg("您已订阅该单位");
			rows("dy").add(0, row("username", user, "dwdm", u.get("dwdm"), "dylb", u.get("dwmc"), "dysj", now()));
			return msg("订阅成功!");
		}
		case "jy_zp_dyj/removeDy":
			return rows("dy").remove(mine("dy", user, "dwdm", q.get("dwdm"))) ? msg("取消订阅成功!") : msg("您未订阅该单位");
		case "jy_jl_zwsqb/saveAddForApp": {
			Map<String, String> j = find("job", "zpxxid", q.get("zpxxid"));
			if (j == null)
				return msg("职位不存在");
			if (mine("resume", user, "jbxxid", q.get("jbxxid")) == null)
				return msg("简历不存在");
			if (mine("sq", user, "zpxxid", j.get("zpxxid")) != null)
				return msg("您已投递过该职位");
			rows("sq").add(row("username", user, "zpxxid", j.get("zpxxid"), "jbxxid", q.get("jbxxid"), "sqsj", now()));
			return msg("投递成功");
		}
		case "jy_jl_jbxx/judgeJlByXhAndSameTimeYyForApp": {
			Map<String, String> m = find("meeting", "zphid", q.get("zphid"));
			if (m == null)
				return msg("招聘会不存在");
			if (where("resume", "username", user).isEmpty())
				return "{\"message\":\"\",\"code\":\"0\"}";
			String clash = clash(user, m);
			return clash != null ? msg(clash) : "{\"message\":\"\",\"code\":\"1\"}";
		}
		case "jy_zph_yyb/saveAddForApp": {
			Map<String, String> m = find("meeting", "zphid", q.get("zphid"));
			if (m == null)
				return msg("招聘会不存在");
			if (mine("resume", user, "jbxxid", q.get("jlid")) == null)
				return msg("简历不存在");
			String clash = clash(user, m);
			if (clash != null)
				return msg(clash);
			rows("yy").add(row("username", user, "zphid", m.get("zphid"), "rq", m.get("rq"), "sjd", m.get("sjd"), "jlid", q.get("jlid")));
			return msg("预约成功");
		}
		case "v_jyxt_sysc_xsxj/uploadPhoto": {
			String b = new String(body, ISO_8859_1);
			for (String part : b.split(Pattern.quote("--" + type.substring(type.indexOf("boundary=") + 9))))
				if (part.contains("name=\"photo\"")) {
					photos.put(user, part.substring(part.indexOf("\r\n\r\n") + 4, part.length() - 2).getBytes(ISO_8859_1));
					me.put("tx", "/photo/" + user + "-" + ++serial + ".png");
					return msg("上传成功！");
				}
			return msg("上传失败");
		}
		case "v_jyxt_zph_yyb_all/zphyyListForAPP": {
			List<String> p = new ArrayList<>();
			for (Map<String, String> yy : where("yy", "username", user)) {
				Map<String, String> m = find("meeting", "zphid", yy.get("zphid"));
				p.add(m.get("bt") + "：" + m.get("rq") + " " + m.get("kssj") + "-" + m.get("jssj") + "，" + m.get("cdmcqc")
						+ "，简历：" + find("resume", "jbxxid", yy.get("jlid")).get("jlmc"));
			}
			if (p.isEmpty())
				p.add(me.get("xm") + "，您还没有预约招聘会。");
			return page("招聘会预约", q, p.toArray(new String[0]));
		}
		case "v_jyxt_zyzxyy_mxcx/zxyyListForAPP":
			return page("职业指导预约", q, me.get("xm") + "，您还没有职业指导预约。");
		case "v_jyxt_sy_syxj/jyjcForAPP":
			return page("就业形势调查", q, me.get("xm") + "（" + me.get("xh") + "），" + me.get("yx") + " " + me.get("zy"),
					"已投递简历：" + where("sq", "username", user).size() + " 份",
					"已预约招聘会：" + where("yy", "username", user).size() + " 场",
					"已收藏职位：" + where("sc", "username", user).size() + " 个");
		default:
			return null;
		}
	}

	/** Why the user cannot book meeting m, or null. */
	private String clash(String user, Map<String, String> m) {
		for (Map<String, String> yy : where("yy", "username", user)) {
			if (yy.get("zphid").equals(m.get("zphid")))
				return "您已预约该招聘会";
			if (yy.get("rq").equals(m.get("rq")) && yy.get("sjd").equals(m.get("sjd")))
				return "您已预约同一时间段的招聘会";
		}
		return null;
	}

	private Map<String, String> mine(String kind, String user, String field, String value) {
		for (Map<String, String> r : where(kind, "username", user))
			if (r.get(field).equals(value))
				return r;
		return null;
	}

	private static Map<String, String> row(String... kv) {
		Map<String, String> r = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			r.put(kv[i], kv[i + 1]);
		return r;
	}

	private static String now() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
	}

	private static List<Map<String, String>> limit(List<Map<String, String>> l, Map<String, String> q) {
		String n = q.getOrDefault("pgno", "");
		return n.isEmpty() ? l : l.subList(0, Math.min(l.size(), Integer.parseInt(n)));
	}

	private static String ok(String result) {
		return "{\"message\":\"success\",\"result\":" + result + "}";
	}

	private static String msg(String message) {
		return "{\"message\":" + str(message) + "}";
	}

	private static String list(List<Map<String, String>> l, String... fields) {
		StringBuilder sb = new StringBuilder("[");
		for (Map<String, String> r : l)
			sb.append(sb.length() > 1 ? "," : "").append(json(r, fields));
		return sb.append("]").toString();
	}

	private static String json(Map<String, String> r, String... fields) {
		StringBuilder sb = new StringBuilder("{");
		for (String f : fields)
			sb.append(sb.length() > 1 ? "," : "").append(str(f)).append(":").append(str(r.getOrDefault(f, "")));
		return sb.append("}").toString();
	}

	private static String str(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : s.toCharArray())
			sb.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		return sb.append('"').toString();
	}

	static String page(String title, Map<String, String> q, String... paragraphs) {
		StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + html(title)
				+ "</title></head><body style=\"max-width:" + html(q.getOrDefault("size", "")) + "px\"><h3>" + html(title) + "</h3>");
		for (String p : paragraphs)
			sb.append("<p>").append(html(p)).append("</p>");
		return sb.append("</body></html>").toString();
	}

	private static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** A w x h PNG: a solid circle of colour rgb on white. */
	private static byte[] png(int rgb, int w, int h) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, w, h);
		g.setColor(new Color(rgb));
		int d = Math.min(w, h) * 3 / 4;
		g.fillOval((w - d) / 2, (h - d) / 2, d, d);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
