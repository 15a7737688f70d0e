package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Documents (文件): categories, lists, my favourites, the detail with its counters, comments,
 * recommending and collecting.
 */
class FileMethods {

	static void register(final StubServer s) {
		s.register("fileCategory", form -> StubServer.ok(s.find("fileCategories", "parentid", form.get("id"))));
		s.register("fileList", form -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> f : published(s, form)) {
				if (matches(f, "lb", form.get("lb")) && matches(f, "lx", form.get("lx"))) {
					rows.add(f);
				}
			}
			return StubServer.ok(StubServer.page(rows, form));
		});
		s.register("favoriteList", form -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> f : published(s, form)) {
				if (mine(s, "fileCollects", f.get("id"), form.get("userId")) != null) {
					rows.add(f);
				}
			}
			return StubServer.ok(StubServer.page(rows, form));
		});
		s.register("fileDetail", form -> {
			Map<String, String> f = s.first("files", "id", form.get("id"));
			if (f == null) {
				return StubServer.fail("文件不存在");
			}
			Map<String, String> row = new LinkedHashMap<String, String>(f);
			row.put("discussnumber", String.valueOf(s.find("fileComments", "fileid", f.get("id")).size()));
			row.put("recommendnumber", String.valueOf(s.find("fileRecommends", "fileid", f.get("id")).size()));
			row.put("iscollect", mine(s, "fileCollects", f.get("id"), form.get("userId")) == null ? "0" : "1");
			row.put("isrecommend", mine(s, "fileRecommends", f.get("id"), form.get("userId")) == null ? "0" : "1");
			return StubServer.ok(Media.serve(s, row));
		});
		s.register("fileCommentList", form -> StubServer.ok(s.find("fileComments", "fileid", form.get("id"))));
		s.register("fileCommentAdd", form -> {
			Map<String, String> user = s.first("users", "id", form.get("userId"));
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
			s.insert("fileComments", StubServer.row("fileid", form.get("zhengxieInfoId"), "userid", form.get("userId"),
					"name", user.get("name"), "time", time, "nr", form.get("nr")));
			return StubServer.ok(new ArrayList<Map<String, String>>());
		});
		s.register("fileRecommend", form -> mark(s, "fileRecommends", form, true));
		s.register("fileCollectAdd", form -> mark(s, "fileCollects", form, true));
		s.register("fileCollectCancel", form -> mark(s, "fileCollects", form, false));
	}

	/** published files (auditStatus) of the unit whose title holds bt */
	private static List<Map<String, String>> published(StubServer s, Map<String, String> form) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> f : s.find("files", "auditstatus", form.get("auditStatus"))) {
			if (f.get("cppccunitid").equals(form.get("cppccUnitId")) && f.get("bt").contains(form.getOrDefault("bt", ""))) {
				rows.add(f);
			}
		}
		return rows;
	}

	/** an empty filter takes every value */
	private static boolean matches(Map<String, String> row, String key, String value) {
		return value == null || value.isEmpty() || value.equals(row.get(key));
	}

	/** user's row in table (collects or recommends) for file, or null */
	private static Map<String, String> mine(StubServer s, String table, String file, String user) {
		for (Map<String, String> row : s.find(table, "fileid", file)) {
			if (row.get("userid").equals(user)) {
				return row;
			}
		}
		return null;
	}

	/** adds (once) or removes the user's row for the file */
	private static String mark(StubServer s, String table, Map<String, String> form, boolean add) {
		Map<String, String> row = mine(s, table, form.get("zhengxieInfoId"), form.get("userId"));
		if (add && row == null) {
			s.insert(table, StubServer.row("fileid", form.get("zhengxieInfoId"), "userid", form.get("userId")));
		} else if (!add && row != null) {
			s.table(table).remove(row);
		}
		return StubServer.ok(new ArrayList<Map<String, String>>());
	}
}
