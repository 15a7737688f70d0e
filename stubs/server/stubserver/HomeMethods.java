package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * The home tab: the banner's ads (the newest news items with a picture) and the user's unread
 * message count.
 */
class HomeMethods {

	static void register(final StubServer s) {
		s.register("homeImage", form -> {
			List<Map<String, String>> news = new ArrayList<Map<String, String>>();
			for (Map<String, String> d : s.table("dynamics")) {
				if (!d.getOrDefault("picurl", "").isEmpty()) {
					news.add(d);
				}
			}
			news.sort(Comparator.comparing((Map<String, String> d) -> d.get("publishtime")).reversed());
			List<Map<String, String>> ads = new ArrayList<Map<String, String>>();
			for (Map<String, String> d : news.subList(0, Math.min(news.size(), Integer.parseInt(form.get("number"))))) {
				Media.serve(s, d);
				ads.add(StubServer.row("id", d.get("id"), "title", d.get("title"), "picurl", d.get("picurl")));
			}
			return StubServer.ok(ads);
		});
		s.register("homeCount", form -> StubServer.ok(StubServer.row("wdcount",
				String.valueOf(s.where("messages", "sjr", form.get("sjr"), "zt", "wd").size()))));
	}
}
