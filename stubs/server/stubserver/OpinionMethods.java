package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Public-opinion reports (社情民意): the reports (all, or one member's; newest first; by title
 * keyword; paged), adding one (dated today, subject 未分类), a report's original (with its
 * reporter's name), its adoptions, its three kinds of replies (lx 1 instructions, 2 handling, 3
 * feedback), the totals per subject (ztcmc) of the reports within two dates, and the instruction
 * messages (办批信息).
 */
class OpinionMethods {

	static void register(final StubServer s) {
		s.register("opinionList", form -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			String userId = form.getOrDefault("userId", "");
			for (Map<String, String> o : s.table("opinions")) {
				if ((userId.isEmpty() || userId.equals(o.get("userid"))) && o.get("zwbt").contains(form.getOrDefault("keyword", ""))) {
					rows.add(0, o);
				}
			}
			return StubServer.ok(StubServer.page(rows, form));
		});
		s.register("opinionAdd", form -> {
			s.insert("opinions", StubServer.row("userid", form.get("userId"), "zwbt", form.get("ZWBT"), "zwnr", form.get("ZWNR"),
					"tjsj", new SimpleDateFormat("yyyy-MM-dd").format(new Date()), "ztcmc", "未分类"));
			return StubServer.ok(new ArrayList<Map<String, String>>());
		});
		s.register("opinionDetail1", form -> {
			Map<String, String> o = s.first("opinions", "id", form.get("xgjbh"));
			if (o == null) {
				return StubServer.ok(new ArrayList<Map<String, String>>());
			}
			Map<String, String> row = new LinkedHashMap<String, String>(o);
			row.put("name", s.first("users", "id", o.get("userid")).get("name"));
			return StubServer.ok(row);
		});
		s.register("opinionDetail3", form -> StubServer.ok(s.find("opinionAdoptions", "xgjbh", form.get("xgjbh"))));
		for (int lx = 1; lx <= 3; lx++) {
			String kind = String.valueOf(lx);
			s.register("opinionDetail2" + kind, form -> StubServer.ok(s.where("opinionReplies", "xgjbh", form.get("xgjbh"), "lx", kind)));
		}
		s.register("opinionStatistic", form -> {
			Map<String, Integer> totals = new LinkedHashMap<String, Integer>();
			for (Map<String, String> o : s.table("opinions")) {
				String date = o.get("tjsj").substring(0, 10);
				if (date.compareTo(form.get("startTime")) >= 0 && date.compareTo(form.get("endTime")) <= 0) {
					totals.merge(o.get("ztcmc"), 1, Integer::sum);
				}
			}
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map.Entry<String, Integer> t : totals.entrySet()) {
				rows.add(StubServer.row("ztcmc", t.getKey(), "total", String.valueOf(t.getValue())));
			}
			return StubServer.ok(rows);
		});
		s.register("opinionMessageList", form -> StubServer.ok(s.table("opinionMessages")));
		s.register("opinionMessageDetail", form -> {
			Map<String, String> m = s.first("opinionMessages", "id", form.get("id"));
			return m == null ? StubServer.fail("信息不存在") : StubServer.ok(m);
		});
	}
}
