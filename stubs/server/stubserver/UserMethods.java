package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Users and the system: login, my information, password reset by mobile code, app version.
 */
class UserMethods {

	private static final Random random = new Random();

	static void register(final StubServer s) {
		s.register("userLogin", form -> {
			String name = form.get("loginname");
			List<Map<String, String>> found = new ArrayList<Map<String, String>>();
			for (Map<String, String> u : s.table("users")) {
				if (u.get("loginname").equals(name) || u.get("name").equals(name)) {
					found.add(u);
				}
			}
			if (found.size() > 1) {
				return StubServer.ok(StubServer.row("returnnum", "0"));
			}
			Map<String, String> u = found.isEmpty() ? null : found.get(0);
			if (u == null || !u.get("password").equals(form.get("password"))) {
				return StubServer.ok(StubServer.row("returnnum", "1"));
			}
			return StubServer.ok(StubServer.row("returnnum", "1".equals(u.get("mustreset")) ? "2" : "3",
					"id", u.get("id"), "name", u.get("name"), "keyid", u.get("keyid"),
					"cppccunitorg", u.get("cppccunitorg"), "deptcategory", u.get("deptcategory"), "orgid", u.get("orgid")));
		});
		s.register("userInfo", form -> {
			Map<String, String> u = s.first("users", "id", form.get("userid"));
			return u == null ? StubServer.fail("用户不存在") : StubServer.ok(u);
		});
		// the change is kept, and waits for approval: audit "0" until then
		s.register("userInfoUpdate", form -> {
			Map<String, String> u = s.first("users", "id", form.get("userid"));
			if (u == null) {
				return StubServer.fail("用户不存在");
			}
			u.put("workunit", form.get("workUnit"));
			u.put("post", form.get("post"));
			u.put("mobile", form.get("mobile"));
			u.put("unittel", form.get("unitTel"));
			u.put("mailzip", form.get("mailZip"));
			u.put("mailaddress", form.get("mailaddress"));
			u.put("audit", "0");
			return StubServer.ok(new ArrayList<Map<String, String>>());
		});
		s.register("userCheckMobile", form -> {
			for (Map<String, String> u : s.table("users")) {
				if ((u.get("loginname").equals(form.get("name")) || u.get("name").equals(form.get("name")))
						&& u.get("mobile").equals(form.get("mobile"))) {
					return StubServer.ok(StubServer.row("id", u.get("id")));
				}
			}
			return StubServer.fail("用户名或手机号不正确");
		});
		// the code would go to the phone: the stand-in logs it and answers it
		s.register("userCode", form -> {
			String code = String.format("%06d", random.nextInt(1000000));
			System.out.println("stand-in server: code " + code + " for " + form.get("receiveNo"));
			s.table("codes").add(StubServer.row("mobile", form.get("receiveNo"), "code", code));
			return StubServer.ok(StubServer.row("code", code));
		});
		s.register("userPwdReset", form -> {
			Map<String, String> u = s.first("users", "id", form.get("userid"));
			if (u == null) {
				return StubServer.fail("用户不存在");
			}
			u.put("password", form.get("password"));
			u.put("mustreset", "0");
			return StubServer.ok(new ArrayList<Map<String, String>>());
		});
		// the newest version, with its package served under files/
		s.register("systemVersion", form -> {
			List<Map<String, String>> versions = s.table("versions");
			Map<String, String> v = new java.util.LinkedHashMap<String, String>(versions.get(versions.size() - 1));
			v.put("appdownloadurl", "{host}files/" + v.get("id") + ".apk");
			s.addFile(v.get("id") + ".apk", ("update package " + v.get("versionname")).getBytes("UTF-8"));
			return StubServer.ok(v);
		});
	}
}
