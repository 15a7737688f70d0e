package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * A member's messages (提醒事项 category "2", 消息 "3", 履职消息 "9"; zt "wd" unread, "yd" read),
 * today's agenda (议程) and the duty clues (履职线索).
 */
class NewsMethods {

	static void register(final StubServer s) {
		s.register("newsReminder", form -> messages(s, form, "2"));
		s.register("newsMessage", form -> messages(s, form, "3"));
		s.register("newsMessageLvzhi", form -> messages(s, form, "9"));
		s.register("newsMessageDetail", form -> {
			Map<String, String> m = s.first("messages", "id", form.get("id"));
			if (m == null) {
				return StubServer.fail("消息不存在");
			}
			m.put("zt", "yd");
			return StubServer.ok(m);
		});
		s.register("newsMessageRead", form -> {
			for (Map<String, String> m : s.where("messages", "id", form.get("mid"), "sjr", form.get("sjr"))) {
				m.put("zt", "yd");
			}
			return StubServer.ok(new ArrayList<Map<String, String>>());
		});
		s.register("newsMessageDelete", form -> {
			List<Map<String, String>> rows = s.where("messages", "id", form.get("id"), "sjr", form.get("sjr"));
			if (rows.isEmpty()) {
				return StubServer.fail("消息不存在");
			}
			s.table("messages").removeAll(rows);
			return StubServer.ok(new ArrayList<Map<String, String>>());
		});
		s.register("newsUnreadcount", form -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (String category : new String[] { "2", "3" }) {
				int count = s.where("messages", "sjr", form.get("sjr"), "category", category, "zt", "wd").size();
				rows.add(StubServer.row("wdcount", String.valueOf(count)));
			}
			return StubServer.ok(rows);
		});
		s.register("agentCurrent", form -> {
			String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			return StubServer.ok(s.find("agendas", "date", today));
		});
		s.register("lvzhiClueList", form -> StubServer.ok(StubServer.page(s.table("clues"), form)));
		s.register("lvzhiClueDetail", form -> {
			Map<String, String> c = s.first("clues", "id", form.get("id"));
			return c == null ? StubServer.fail("线索不存在") : StubServer.ok(c);
		});
	}

	/** the page of the receiver's (sjr) messages of category, newest first */
	private static String messages(StubServer s, Map<String, String> form, String category) {
		List<Map<String, String>> rows = s.where("messages", "sjr", form.get("sjr"), "category", category);
		rows.sort(Comparator.comparing((Map<String, String> m) -> m.get("fssj")).reversed());
		return StubServer.ok(StubServer.page(rows, form));
	}
}
