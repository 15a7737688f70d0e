package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The members' circle (委员圈): circles with their pictures, their posts with likes (zan, and flag
 * "1" when the asking user liked it) and the posts' comments.
 */
class ThemeMethods {

	static void register(final StubServer s) {
		s.register("themeList", form -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> t : s.table("themes")) {
				Map<String, String> row = new LinkedHashMap<String, String>(t);
				row.put("themecount", String.valueOf(s.find("themePosts", "themeid", t.get("id")).size()));
				rows.add(Media.serve(s, row));
			}
			return StubServer.ok(rows);
		});
		s.register("themeDetail", form -> {
			Map<String, String> t = s.first("themes", "id", form.get("id"));
			return t == null ? StubServer.fail("圈子不存在") : StubServer.ok(Media.serve(s, t));
		});
		s.register("themeBbs", form -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			// newest first
			for (Map<String, String> p : s.find("themePosts", "themeid", form.get("themeId"))) {
				Map<String, String> row = new LinkedHashMap<String, String>(p);
				row.put("zan", String.valueOf(s.find("themeZans", "bbsid", p.get("id")).size()));
				row.put("flag", s.where("themeZans", "bbsid", p.get("id"), "userid", form.get("userId")).isEmpty() ? "0" : "1");
				rows.add(0, row);
			}
			return StubServer.ok(rows);
		});
		s.register("themeBbsAdd", form -> {
			s.insert("themePosts", StubServer.row("themeid", form.get("themeId"), "userid", form.get("userId"),
					"name", name(s, form), "bt", form.get("bt"), "nr", form.get("nr"), "addtime", now()));
			return StubServer.ok(new ArrayList<Map<String, String>>());
		});
		s.register("themeComments", form -> StubServer.ok(s.find("themeComments", "bbsid", form.get("bbsId"))));
		s.register("themeCommentsAdd", form -> {
			s.insert("themeComments", StubServer.row("bbsid", form.get("bbsId"), "userid", form.get("userId"),
					"name", name(s, form), "nr", form.get("nr"), "addtime", now()));
			return StubServer.ok(new ArrayList<Map<String, String>>());
		});
		s.register("themeZan", form -> {
			if (!s.where("themeZans", "bbsid", form.get("bbsId"), "userid", form.get("userId")).isEmpty()) {
				return StubServer.fail("已点赞");
			}
			s.insert("themeZans", StubServer.row("bbsid", form.get("bbsId"), "userid", form.get("userId")));
			return StubServer.ok(new ArrayList<Map<String, String>>());
		});
	}

	private static String name(StubServer s, Map<String, String> form) {
		return s.first("users", "id", form.get("userId")).get("name");
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
