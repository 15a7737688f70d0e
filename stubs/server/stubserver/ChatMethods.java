package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The chat server: a message (chats) goes to a person (toid) or to everyone but the sender who
 * joined its room (chatRooms); each receiver's undelivered messages wait in chatInbox until that
 * receiver fetches them.
 */
class ChatMethods {

	static void register(final StubServer s) {
		s.register("chatJoin", form -> {
			if (s.where("chatRooms", "room", form.get("room"), "userid", form.get("userid")).isEmpty()) {
				s.table("chatRooms").add(StubServer.row("room", form.get("room"), "userid", form.get("userid")));
			}
			return StubServer.ok(new ArrayList<Map<String, String>>());
		});
		s.register("chatSend", form -> {
			String room = form.getOrDefault("room", "");
			Map<String, String> chat = s.insert("chats", StubServer.row("fromid", form.get("fromid"),
					"fromname", s.first("users", "id", form.get("fromid")).get("name"), "toid", form.getOrDefault("toid", ""),
					"room", room, "content", form.get("content"),
					"time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
			List<String> receivers = new ArrayList<String>();
			if (room.isEmpty()) {
				receivers.add(chat.get("toid"));
			}
			for (Map<String, String> r : s.find("chatRooms", "room", room)) {
				if (!r.get("userid").equals(chat.get("fromid"))) {
					receivers.add(r.get("userid"));
				}
			}
			for (String userid : receivers) {
				s.table("chatInbox").add(StubServer.row("userid", userid, "chatid", chat.get("id")));
			}
			return StubServer.ok(chat);
		});
		s.register("chatReceive", form -> {
			List<Map<String, String>> inbox = s.find("chatInbox", "userid", form.get("userid"));
			s.table("chatInbox").removeAll(inbox);
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> i : inbox) {
				rows.add(s.first("chats", "id", i.get("chatid")));
			}
			return StubServer.ok(rows);
		});
	}
}
