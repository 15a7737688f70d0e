package stubserver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Proposals (提案): sessions, proposers, the proposal query and a member's own proposals, adding
 * one, its detail (original, handling units, members' feedback), the feedback form and the
 * statistics of a session. A session code is 届 * 10 + 次, e.g. 113.
 */
class ProposalMethods {

	static void register(final StubServer s) {
		s.register("proposalPeriod", form -> {
			Map<String, String> current = s.first("proposalPeriods", "current", "1");
			return period(s, current == null ? null : current.get("code"));
		});
		s.register("proposalPeriodThree", form -> period(s, form.get("periodSessionNow")));
		s.register("proposalWeiyuanId", form -> {
			Map<String, String> p = s.first("proposers", "keyid", form.get("keyId"));
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			if (p != null) {
				rows.add(StubServer.row("id", p.get("id")));
			}
			return StubServer.ok(rows);
		});
		s.register("proposalListPerson", form -> {
			String period = String.valueOf(Integer.parseInt(form.get("periodSession")) / 10);
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> p : s.find("proposers", "period", period)) {
				if (p.get("name").startsWith(form.getOrDefault("name", ""))) {
					rows.add(StubServer.row("id", p.get("id"), "name", p.get("name"), "contactaddress", p.get("contactaddress")));
				}
			}
			return StubServer.ok(rows);
		});
		s.register("proposalList", form -> StubServer.ok(StubServer.page(listed(s, form, null), form)));
		s.register("proposalListLingxian", form -> StubServer.ok(listed(s, form, "lead")));
		s.register("proposalListFuyi", form -> StubServer.ok(listed(s, form, "second")));
		// the member's proposals (lead or seconded) the units have answered
		s.register("proposalFeedbackList", form -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> p : listed(s, form, "mine")) {
				if ("已办复".equals(p.get("status"))) {
					rows.add(p);
				}
			}
			return StubServer.ok(StubServer.page(rows, form));
		});
		s.register("proposalFeedbackDetail", form -> {
			Map<String, String> f = feedback(s, form);
			return f == null ? StubServer.ok(new ArrayList<Map<String, String>>()) : StubServer.ok(f);
		});
		s.register("proposalFeedbackSubmit", form -> {
			Map<String, String> f = feedback(s, form);
			if (f == null) {
				f = s.insert("proposalFeedbacks", StubServer.row("proposalid", form.get("proposalId"), "proposerid", form.get("proposerId")));
			}
			f.put("attitudesfeedback", form.get("attitudesFeedback"));
			f.put("resultfeedback", form.get("resultFeedback"));
			f.put("feedbacktext", form.get("feedbackText"));
			return StubServer.ok(new ArrayList<Map<String, String>>());
		});
		s.register("proposalAdd", form -> {
			s.insert("proposals", StubServer.row("number", "", "summary", form.get("summary"), "text", form.get("text"),
					"periodsession", form.get("periodSession"), "category", "", "column", "", "lingxianid", form.get("lingxianId"),
					"fuyiid", form.get("fuyiId"), "basis", form.get("basis"), "zhuban", form.get("zhuban"), "status", "待立案",
					"minsheng", "", "isopen", "1", "userid", form.get("userId")));
			return StubServer.ok(new ArrayList<Map<String, String>>());
		});
		s.register("proposalDetail1", form -> {
			Map<String, String> p = s.first("proposals", "id", form.get("proposalId"));
			if (p == null) {
				return StubServer.ok(new ArrayList<Map<String, String>>());
			}
			Map<String, String> row = withNames(s, p);
			row.put("periodsession", s.first("proposalPeriods", "code", p.get("periodsession")).get("name"));
			Map<String, String> category = s.first("proposalCategories", "code", p.get("category"));
			row.put("category", category == null ? "" : category.get("name"));
			row.put("fuyiname", names(s, p.get("fuyiid")));
			row.put("zhubanname", units(s, p, "1"));
			row.put("huibanname", units(s, p, "0"));
			return StubServer.ok(row);
		});
		s.register("proposalDetail2", form -> StubServer.ok(s.find("proposalUnits", "proposalid", form.get("proposalId"))));
		s.register("proposalDetail3", form -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> f : s.find("proposalFeedbacks", "proposalid", form.get("proposalId"))) {
				Map<String, String> row = new LinkedHashMap<String, String>(f);
				row.put("proposername", s.first("proposers", "id", f.get("proposerid")).get("name"));
				rows.add(row);
			}
			return StubServer.ok(rows);
		});
		s.register("proposalStatisticDetail", form -> {
			List<Map<String, String>> all = s.find("proposals", "periodsession", form.get("periodSession"));
			int group = 0, personal = 0, seconded = 0, members = 0, nocolumn = 0;
			for (Map<String, String> p : all) {
				boolean isGroup = "1".equals(s.first("proposers", "id", p.get("lingxianid")).get("isgroup"));
				boolean hasSeconds = !p.get("fuyiid").isEmpty();
				group += isGroup ? 1 : 0;
				personal += isGroup ? 0 : 1;
				seconded += hasSeconds ? 1 : 0;
				members += !isGroup || hasSeconds ? 1 : 0;
				nocolumn += p.get("column").isEmpty() ? 1 : 0;
			}
			int total = all.size();
			return StubServer.ok(StubServer.row("totalnumber", String.valueOf(total), "proposalnocolumnnumber", String.valueOf(nocolumn),
					"leadgrouptotalnumber", String.valueOf(group), "leadgrouptotalnumberpercent", percent(group, total),
					"leadpersonaltotalnumber", String.valueOf(personal), "leadpersonaltotalnumberpercent", percent(personal, total),
					"secondpersonaltotalnumber", String.valueOf(seconded), "secondpersonaltotalnumberpercent", percent(seconded, total),
					"proposerproposaltotalnumber", String.valueOf(members), "proposerproposaltotalnumberpercent", percent(members, total)));
		});
		// one row per column, the proposals without one last
		s.register("proposalStatisticColumn", form -> {
			Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
			for (Map<String, String> p : s.find("proposals", "periodsession", form.get("periodSession"))) {
				counts.merge(p.get("column"), 1, Integer::sum);
			}
			Integer none = counts.remove("");
			counts.put("未配置栏目", none == null ? 0 : none);
			return StubServer.ok(counted(counts, "column"));
		});
		s.register("proposalStatisticType", form -> {
			Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
			for (Map<String, String> c : s.table("proposalCategories")) {
				int n = 0;
				for (Map<String, String> p : s.find("proposals", "periodsession", form.get("periodSession"))) {
					n += c.get("code").equals(p.get("category")) ? 1 : 0;
				}
				if (n > 0) {
					counts.put(c.get("name"), n);
				}
			}
			return StubServer.ok(counted(counts, "category"));
		});
	}

	/** the session's code and name with its neighbours' ("" at either end) */
	private static String period(StubServer s, String code) {
		List<Map<String, String>> periods = s.table("proposalPeriods");
		Map<String, String> row = new LinkedHashMap<String, String>();
		for (int i = 0; i < periods.size(); i++) {
			if (periods.get(i).get("code").equals(code)) {
				put(row, "periodsessionbefore", i > 0 ? periods.get(i - 1) : null);
				put(row, "periodsessionnow", periods.get(i));
				put(row, "periodsessionafter", i + 1 < periods.size() ? periods.get(i + 1) : null);
				return StubServer.ok(row);
			}
		}
		return StubServer.ok(new ArrayList<Map<String, String>>());
	}

	private static void put(Map<String, String> row, String key, Map<String, String> period) {
		row.put(key, period == null ? "" : period.get("code"));
		row.put(key + "name", period == null ? "" : period.get("name"));
	}

	/**
	 * The session's proposals matching summary, category and the lead's name; whose: null all,
	 * "lead" led by proposerId, "second" seconded by it, "mine" either.
	 */
	private static List<Map<String, String>> listed(StubServer s, Map<String, String> form, String whose) {
		String me = form.get("proposerId");
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> p : s.find("proposals", "periodsession", form.get("periodSession"))) {
			boolean lead = p.get("lingxianid").equals(me);
			boolean second = Arrays.asList(p.get("fuyiid").split(";")).contains(me);
			Map<String, String> row = withNames(s, p);
			if (row.get("summary").contains(form.getOrDefault("summary", ""))
					&& (form.getOrDefault("category", "").isEmpty() || p.get("category").equals(form.get("category")))
					&& row.get("lingxianname").contains(form.getOrDefault("name", ""))
					&& (whose == null || whose.equals("lead") && lead || whose.equals("second") && second
							|| whose.equals("mine") && (lead || second))) {
				rows.add(row);
			}
		}
		return rows;
	}

	/** a copy of proposal with its lead's name */
	private static Map<String, String> withNames(StubServer s, Map<String, String> proposal) {
		Map<String, String> row = new LinkedHashMap<String, String>(proposal);
		row.put("lingxianname", names(s, proposal.get("lingxianid")));
		return row;
	}

	/** the names of the proposers whose ids are joined by ';' */
	private static String names(StubServer s, String ids) {
		List<String> names = new ArrayList<String>();
		for (String id : ids.split(";")) {
			Map<String, String> p = s.first("proposers", "id", id);
			if (p != null) {
				names.add(p.get("name"));
			}
		}
		return String.join("、", names);
	}

	/** the proposal's main ("1") or assisting ("0") units */
	private static String units(StubServer s, Map<String, String> proposal, String main) {
		List<String> names = new ArrayList<String>();
		for (Map<String, String> u : s.find("proposalUnits", "proposalid", proposal.get("id"))) {
			if (main.equals(u.get("main"))) {
				names.add(u.get("shortname"));
			}
		}
		return String.join("、", names);
	}

	private static Map<String, String> feedback(StubServer s, Map<String, String> form) {
		for (Map<String, String> f : s.find("proposalFeedbacks", "proposalid", form.get("proposalId"))) {
			if (f.get("proposerid").equals(form.get("proposerId"))) {
				return f;
			}
		}
		return null;
	}

	/** rows of name (under key), proposalcount and proposalpercent of the sum */
	private static List<Map<String, String>> counted(Map<String, Integer> counts, String key) {
		int sum = 0;
		for (int n : counts.values()) {
			sum += n;
		}
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map.Entry<String, Integer> e : counts.entrySet()) {
			rows.add(StubServer.row(key, e.getKey(), "proposalcount", String.valueOf(e.getValue()), "proposalpercent", percent(e.getValue(), sum)));
		}
		return rows;
	}

	private static String percent(int n, int total) {
		if (total == 0) {
			return "0";
		}
		return new BigDecimal(n * 100).divide(new BigDecimal(total), 2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
	}
}
