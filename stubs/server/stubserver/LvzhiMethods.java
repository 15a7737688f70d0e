package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Duty records (履职): a member's records of a session (period code, e.g. "011"), meeting (times,
 * e.g. "02", "" all) and duty type ("01", "" all); a meeting (meettype "1") holds sub-items (rows
 * with its parentid), a meeting item ("2") lists its members per role (1-3, 4 attending), others
 * are submitted items. Feedback on a record or on the whole ("") is stored; assessment items per
 * session and meeting.
 */
class LvzhiMethods {

	static void register(final StubServer s) {
		s.register("lvzhiMyList", form -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> r : s.where("lvzhis", "userid", form.get("userId"), "parentid", "",
					"periodcode", form.get("period"))) {
				if (matches(r.get("timescode"), form.get("times")) && matches(r.get("typecode"), form.get("type"))
						&& r.get("theme").contains(form.getOrDefault("theme", ""))) {
					rows.add(r);
				}
			}
			return StubServer.ok(rows);
		});
		s.register("lvzhiDetail", form -> {
			Map<String, String> r = s.first("lvzhis", "resumptionid", form.get("resumptionId"));
			if (r == null) {
				return StubServer.fail("履职记录不存在");
			}
			Map<String, String> row = new LinkedHashMap<String, String>(r);
			row.put("cyname", s.first("users", "id", r.get("userid")).get("name"));
			for (int role = 1; role <= 4; role++) {
				List<String> names = new ArrayList<String>();
				for (Map<String, String> m : s.where("lvzhiMembers", "resumptionid", r.get("resumptionid"), "role", "" + role)) {
					names.add(m.get("name"));
				}
				row.put("meetperson" + role, String.join(",", names));
			}
			return StubServer.ok(row);
		});
		s.register("lvzhiSub", form -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> r : s.find("lvzhis", "parentid", form.get("resumptionId"))) {
				rows.add(StubServer.row("id", r.get("resumptionid"), "matheme", r.get("theme")));
			}
			return StubServer.ok(rows);
		});
		s.register("lvzhiFeedback", form -> {
			s.insert("lvzhiFeedbacks", StubServer.row("resumptionid", form.getOrDefault("resumptionId", ""), "userid",
					form.get("userId"), "content", form.get("content"),
					"fktime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
			return StubServer.ok(new ArrayList<Map<String, String>>());
		});
		s.register("lvzhiCreditList", form -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> c : s.where("lvzhiCredits", "userid", form.get("userId"), "period", form.get("period"))) {
				if (matches(c.get("times"), form.get("times"))) {
					rows.add(c);
				}
			}
			return StubServer.ok(rows);
		});
	}

	/** an empty filter takes every value */
	private static boolean matches(String value, String filter) {
		return filter == null || filter.isEmpty() || filter.equals(value);
	}
}
