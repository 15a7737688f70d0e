package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Notices (通知公告 "01"/"02", 活动报名 "03") with the sign-up, and the news (动态).
 */
class NoticeMethods {

	static void register(final StubServer s) {
		s.register("noticeList", form -> {
			List<String> categories = Arrays.asList(form.get("category").split(","));
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> n : listed(s.table("notices"), form)) {
				if (categories.contains(n.get("category"))) {
					rows.add(withSignUp(s, n, form.get("userId")));
				}
			}
			return StubServer.ok(StubServer.page(rows, form));
		});
		s.register("noticeDetail", form -> {
			Map<String, String> n = s.first("notices", "id", form.get("id"));
			if (n == null) {
				return StubServer.fail("通知不存在");
			}
			Map<String, String> row = withSignUp(s, n, form.get("userId"));
			if ("01".equals(row.get("template"))) {
				row.put("pdfdownloadurl", "{host}files/notice" + row.get("id") + ".pdf");
			}
			return StubServer.ok(Media.serve(s, row));
		});
		s.register("noticeSign", form -> {
			if (signed(s, form.get("id"), form.get("userId")) == null) {
				s.insert("noticeSigns", StubServer.row("noticeid", form.get("id"), "userid", form.get("userId"), "active", form.get("active")));
			}
			return StubServer.ok(new ArrayList<Map<String, String>>());
		});
		s.register("dynamicList", form -> {
			List<Map<String, String>> rows = StubServer.page(listed(s.table("dynamics"), form), form);
			for (Map<String, String> d : rows) {
				Media.serve(s, d);
			}
			return StubServer.ok(rows);
		});
		s.register("dynamicDetail", form -> {
			Map<String, String> d = s.first("dynamics", "id", form.get("id"));
			return d == null ? StubServer.fail("新闻不存在") : StubServer.ok(Media.serve(s, d));
		});
	}

	/** the rows of the list asked for: 两会 ones (isnpc "1") or the others, title containing title */
	private static List<Map<String, String>> listed(List<Map<String, String>> table, Map<String, String> form) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : table) {
			if (row.get("isnpc").equals(form.getOrDefault("isNPCAndCPPCC", ""))
					&& row.get("title").contains(form.getOrDefault("title", ""))) {
				rows.add(row);
			}
		}
		return rows;
	}

	/** a copy of notice; a sign-up ("03") says whether its period is over or not begun and whether user signed up */
	private static Map<String, String> withSignUp(StubServer s, Map<String, String> notice, String user) {
		Map<String, String> row = new LinkedHashMap<String, String>(notice);
		if ("03".equals(row.get("category"))) {
			String now = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
			row.put("isoverendtime", now.compareTo(row.get("endtime")) > 0 ? "1" : "0");
			row.put("isbeforebegintime", now.compareTo(row.get("begintime")) < 0 ? "1" : "0");
			row.put("registration", signed(s, row.get("id"), user) == null ? "我要报名" : "已报名");
		}
		return row;
	}

	private static Map<String, String> signed(StubServer s, String notice, String user) {
		for (Map<String, String> sign : s.find("noticeSigns", "noticeid", notice)) {
			if (sign.get("userid").equals(user)) {
				return sign;
			}
		}
		return null;
	}
}
