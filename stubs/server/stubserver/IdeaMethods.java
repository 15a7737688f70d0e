package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

/**
 * Opinion solicitation (征询意见): the topics, the members' advice on them (收集意见, stored with its
 * date and the member's mobile as contactway), and the surveys (问卷调查).
 */
class IdeaMethods {

	static void register(final StubServer s) {
		s.register("ideaList", form -> StubServer.ok(s.table("ideas")));
		s.register("ideaDetail", form -> {
			Map<String, String> i = s.first("ideas", "id", form.get("id"));
			return i == null ? StubServer.fail("征询意见不存在") : StubServer.ok(i);
		});
		s.register("ideaSurveyList", form -> {
			for (Map<String, String> survey : s.table("surveys")) {
				Media.serve(s, survey);
			}
			return StubServer.ok(s.table("surveys"));
		});
		s.register("collectAdd", form -> {
			Map<String, String> user = s.first("users", "id", form.get("userid"));
			String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			s.insert("advices", StubServer.row("adviceid", form.get("adviceId"), "userid", form.get("userid"),
					"username", form.get("username"), "orgid", form.get("orgid"), "title", form.get("title"),
					"advicecontent", form.get("adviceContent"), "applydate", date, "contactway", user.get("mobile")));
			return StubServer.ok(new ArrayList<Map<String, String>>());
		});
		s.register("ideaApplyList", form -> StubServer.ok(s.where("advices", "adviceid", form.get("adviceId"), "userid", form.get("userid"))));
		s.register("ideaApplyDetail", form -> {
			Map<String, String> a = s.first("advices", "id", form.get("id"));
			return a == null ? StubServer.fail("意见不存在") : StubServer.ok(a);
		});
	}
}
