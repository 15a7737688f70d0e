package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The address book: contacts (category 1 government, 2 enterprise, 3 public), departments (pid
 * the parent, "0" at the top; a contact's deptid), and groups (type "1" a user's private group,
 * "2" a discussion group; userid the creator) with their members (groupUsers).
 */
class ContactsMethods {

	static void register(final StubServer s) {
		s.register("contactsAll", form -> StubServer.ok(s.table("contacts")));
		s.register("contactsInfo", form -> {
			Map<String, String> c = s.first("contacts", "id", form.get("id"));
			return c == null ? StubServer.fail("联系人不存在") : StubServer.ok(c);
		});
		s.register("contactsDept", form -> StubServer.ok(s.table("depts")));
		s.register("contactsDeptUsers", form -> StubServer.ok(s.find("contacts", "deptid", form.get("deptid"))));
		s.register("contactsGroups", form -> {
			String userid = form.get("userid");
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> g : s.find("contactGroups", "type", form.get("type"))) {
				boolean creator = g.get("userid").equals(userid);
				if (creator || !s.where("groupUsers", "groupid", g.get("id"), "userid", userid).isEmpty()) {
					rows.add(StubServer.row("id", g.get("id"), "name", g.get("name"), "type", g.get("type"),
							"userid", g.get("userid"), "role", creator ? "2" : "1"));
				}
			}
			return StubServer.ok(rows);
		});
		s.register("contactsGroupAdd", form -> {
			if (!s.where("contactGroups", "userid", form.get("userid"), "name", form.get("name")).isEmpty()) {
				return StubServer.okMessage("0");
			}
			Map<String, String> g = s.insert("contactGroups",
					StubServer.row("name", form.get("name"), "type", form.get("type"), "userid", form.get("userid")));
			if ("2".equals(g.get("type"))) {
				s.table("groupUsers").add(StubServer.row("groupid", g.get("id"), "userid", g.get("userid")));
			}
			return StubServer.okMessage(g.get("id"));
		});
		s.register("contactsGroupsDelete", form -> {
			Map<String, String> g = s.first("contactGroups", "id", form.get("id"));
			if (g == null) {
				return StubServer.fail("分组不存在");
			}
			s.table("contactGroups").remove(g);
			s.table("groupUsers").removeAll(s.find("groupUsers", "groupid", g.get("id")));
			s.table("chatRooms").removeAll(s.find("chatRooms", "room", g.get("name")));
			return StubServer.ok(new ArrayList<Map<String, String>>());
		});
		s.register("contactsGroupUsers", form -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> m : s.find("groupUsers", "groupid", form.get("groupid"))) {
				Map<String, String> c = s.first("contacts", "id", m.get("userid"));
				rows.add(StubServer.row("userid", m.get("userid"), "name", c.get("name"), "mobile", c.get("mobile")));
			}
			return StubServer.ok(rows);
		});
		s.register("contactsGroupUsersAdd", form -> {
			for (String userid : form.get("userids").split(",")) {
				if (s.where("groupUsers", "groupid", form.get("groupid"), "userid", userid).isEmpty()) {
					s.table("groupUsers").add(StubServer.row("groupid", form.get("groupid"), "userid", userid));
				}
			}
			return StubServer.ok(new ArrayList<Map<String, String>>());
		});
		s.register("contactsGroupUsersDelete", form -> {
			Map<String, String> g = s.first("contactGroups", "id", form.get("groupid"));
			for (String userid : form.get("userids").split(",")) {
				s.table("groupUsers").removeAll(s.where("groupUsers", "groupid", form.get("groupid"), "userid", userid));
				s.table("chatRooms").removeAll(s.where("chatRooms", "room", g == null ? null : g.get("name"), "userid", userid));
			}
			return StubServer.ok(new ArrayList<Map<String, String>>());
		});
	}
}
