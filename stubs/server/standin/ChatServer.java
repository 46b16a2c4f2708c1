/*
 * Stand-in for the app's chat host: an Openfire-style XMPP server with the Fastpath workgroup
 * plug-in and a multi-user chat service, speaking what Smack 3.2.1 sends for the app's online
 * service (MoreActivity, ChatRoomActivity). Plain TCP on 127.0.0.1 (no TLS offered), SASL ANONYMOUS
 * login, resource bind and session; workgroup presence, join-queue / depart-queue and queue-status
 * messages (service@workgroup.<domain>); rooms at conference.<domain> with presence, groupchat relay
 * and the Fastpath room invitation. One agent is seated: a queued user gets a queue status or two,
 * then the agent opens a room, sits in it and invites the user. The agent speaks through agentSay /
 * agentLeave, or, when run by main, through the console.
 */
package standin;

import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;

import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ChatServer {
	/** The seated agent's nickname in its rooms; the app shows it after "示例金融客服". */
	public static final String AGENT = "小夏";
	private static final String WG = "http://jabber.org/protocol/workgroup", MUC_USER = "http://jabber.org/protocol/muc#user";
	private static ChatServer instance;
	private static boolean log;

	private final ServerSocket server = new ServerSocket();
	private final Thread acceptor = new Thread(this::accept, "chat-standin");
	private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "chat-standin-queue");
		t.setDaemon(true);
		return t;
	});
	private final AtomicInteger ids = new AtomicInteger();
	// state below is guarded by this
	private final List<Conn> conns = new ArrayList<>();
	private final List<Conn> queue = new ArrayList<>();
	private final Map<String, Room> rooms = new HashMap<>();
	private final Deque<Room> agentRooms = new ArrayDeque<>(); // rooms the agent sits in; the last is the current one
	private final BlockingQueue<String> userMessages = new LinkedBlockingQueue<>();
	private volatile boolean available = true;
	private volatile long routeDelay = 2000;
	private volatile Map<String, String> lastJoinForm = Collections.emptyMap();

	/** Starts the server on 127.0.0.1:port, or returns the one already running in this class loader. */
	public static synchronized ChatServer start(int port) {
		if (instance == null) {
			try {
				instance = new ChatServer(port);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return instance;
	}

	private ChatServer(int port) throws IOException {
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public void stop() {
		synchronized (ChatServer.class) {
			if (instance == this) instance = null;
		}
		close(server);
		synchronized (this) {
			for (Conn c : conns) close(c.socket);
		}
		timer.shutdownNow();
	}

	/** While unavailable the workgroup answers presence with "unavailable" and refuses to queue. */
	public void setAvailable(boolean available) {
		this.available = available;
	}

	/** Time from joining the queue to the agent's invitation (2 s unless set). */
	public void setRouteDelay(long millis) {
		routeDelay = millis;
	}

	/** The agent says text in its current room; false when it sits in none. */
	public synchronized boolean agentSay(String text) {
		Room r = agentRooms.peekLast();
		if (r != null) say(r, AGENT, text, "a" + ids.incrementAndGet());
		return r != null;
	}

	/** The agent leaves its current room; false when it sits in none. */
	public synchronized boolean agentLeave() {
		Room r = agentRooms.peekLast();
		if (r != null) leave(r, AGENT);
		return r != null;
	}

	/** Takes the next line a user said in a room, waiting up to millis; null on time-out. */
	public String awaitUserMessage(long millis) throws InterruptedException {
		return userMessages.poll(millis, TimeUnit.MILLISECONDS);
	}

	/** The form fields (var to value) of the last join-queue request. */
	public Map<String, String> lastJoinForm() {
		return lastJoinForm;
	}

	public synchronized int queueSize() {
		return queue.size();
	}

	private void accept() {
		try {
			while (true) {
				Conn c = new Conn(server.accept());
				synchronized (this) {
					conns.add(c);
				}
				Thread t = new Thread(c, "chat-standin-conn");
				t.setDaemon(true);
				t.start();
			}
		} catch (IOException e) {
			// closed by stop()
		}
	}

	private synchronized void handle(Conn c, El s) {
		String to = s.attr("to"), type = s.attr("type");
		String bare = to == null ? "" : to.replaceFirst("/.*", ""), host = bare.replaceFirst(".*@", "");
		if (s.name.equals("iq")) {
			iq(c, s, bare, host, type);
		} else if (s.name.equals("presence")) {
			if (to == null) { // broadcast presence: only going off line matters here
				if ("unavailable".equals(type)) leaveAll(c);
			} else if (host.startsWith("workgroup.")) {
				if (type == null) c.send("<presence from=\"" + esc(bare) + "\" to=\"" + esc(c.jid) + "\""
						+ (available ? "" : " type=\"unavailable\"") + "/>");
			} else if (host.startsWith("conference.") && to.length() > bare.length() + 1) {
				String nick = to.substring(bare.length() + 1);
				Room r = rooms.get(bare);
				if (!"unavailable".equals(type)) join(c, bare, nick);
				else if (r != null && r.occupants.get(nick) == c) leave(r, nick);
			}
		} else if (s.name.equals("message") && "groupchat".equals(type)) {
			Room r = rooms.get(bare);
			String nick = r == null ? null : r.nickOf(c);
			El body = s.child("body");
			if (nick != null && body != null) {
				say(r, nick, body.text, s.attr("id"));
				userMessages.add(body.text);
			}
		}
	}

	private void iq(Conn c, El iq, String to, String host, String type) {
		if (!"get".equals(type) && !"set".equals(type)) return; // results and errors need no answer
		El q = iq.kids.isEmpty() ? new El("") : iq.kids.get(0);
		String ns = String.valueOf(q.attr("xmlns"));
		boolean wg = host.startsWith("workgroup.");
		if (q.name.equals("bind")) {
			El res = q.child("resource");
			c.jid = Integer.toHexString(ThreadLocalRandom.current().nextInt()) + "@" + c.domain + "/"
					+ (res != null && !res.text.isEmpty() ? res.text : "r" + ids.incrementAndGet());
			reply(c, iq, "result", "<bind xmlns=\"urn:ietf:params:xml:ns:xmpp-bind\"><jid>" + esc(c.jid) + "</jid></bind>");
		} else if (q.name.equals("session")) {
			reply(c, iq, "result", "");
		} else if (wg && q.name.equals("join-queue")) {
			joinQueue(c, iq, to, q);
		} else if (wg && q.name.equals("depart-queue")) {
			queue.remove(c);
			reply(c, iq, "result", "");
		} else if (ns.equals("jabber:iq:roster") || ns.startsWith("http://jabber.org/protocol/disco#")) {
			reply(c, iq, "result", "<query xmlns=\"" + ns + "\"/>");
		} else {
			reply(c, iq, "error", error("cancel", "feature-not-implemented", 501));
		}
	}

	private void joinQueue(Conn c, El iq, String wg, El q) {
		if (!available) {
			reply(c, iq, "error", error("cancel", "service-unavailable", 503));
			return;
		}
		Map<String, String> form = new LinkedHashMap<>();
		El x = q.child("x");
		for (El f : x == null ? new ArrayList<El>() : x.kids) {
			El v = f.child("value");
			form.put(f.attr("var"), v == null ? "" : v.text);
		}
		lastJoinForm = form;
		if (!queue.contains(c)) queue.add(c);
		reply(c, iq, "result", "");
		long at = System.currentTimeMillis() + routeDelay;
		queueStatus(c, wg, at);
		timer.schedule(() -> queueStatus(c, wg, at), routeDelay / 2, TimeUnit.MILLISECONDS);
		timer.schedule(() -> route(c, wg), routeDelay, TimeUnit.MILLISECONDS);
	}

	private synchronized void queueStatus(Conn c, String wg, long at) {
		int position = queue.indexOf(c);
		long time = Math.max(1, (at - System.currentTimeMillis() + 999) / 1000);
		if (position >= 0) c.send("<message from=\"" + esc(wg) + "\" to=\"" + esc(c.jid) + "\" id=\"q" + ids.incrementAndGet()
				+ "\"><queue-status xmlns=\"" + WG + "\"><position>" + position + "</position><time>" + time
				+ "</time></queue-status></message>");
	}

	// The agent takes the user: it opens a room, sits in it and has it invite the user. As Openfire's
	// MUC relays a Fastpath invitation, the workgroup and session elements come before the invite.
	private synchronized void route(Conn c, String wg) {
		if (!queue.remove(c)) return;
		String session = "fp" + ids.incrementAndGet();
		Room r = new Room(session + "@conference." + c.domain);
		rooms.put(r.jid, r);
		r.occupants.put(AGENT, null);
		agentRooms.add(r);
		c.send("<message id=\"i" + ids.incrementAndGet() + "\" to=\"" + esc(c.jid) + "\" from=\"" + r.jid + "\"><workgroup xmlns=\""
				+ WG + "\" jid=\"" + esc(wg) + "\"/><session xmlns=\"http://jivesoftware.com/protocol/workgroup\" id=\"" + session
				+ "\"/><x xmlns=\"" + MUC_USER + "\"><invite from=\"" + esc(wg)
				+ "\"><reason>Please join me for a chat.</reason></invite></x></message>");
	}

	private void join(Conn c, String jid, String nick) {
		Room r = rooms.computeIfAbsent(jid, Room::new);
		if (r.occupants.containsKey(nick)) {
			if (r.occupants.get(nick) != c) c.send("<presence from=\"" + esc(jid + "/" + nick) + "\" to=\"" + esc(c.jid)
					+ "\" type=\"error\">" + error("cancel", "conflict", 409) + "</presence>");
			return;
		}
		r.occupants.forEach((other, o) -> c.send(occupant(r, other, o == null, c, null, "")));
		r.occupants.put(nick, c);
		c.send(occupant(r, nick, false, c, null, "<status code=\"110\"/>"));
		for (Conn o : r.occupants.values()) if (o != null && o != c) o.send(occupant(r, nick, false, o, null, ""));
	}

	private void leave(Room r, String nick) {
		Conn c = r.occupants.remove(nick);
		if (c != null) c.send(occupant(r, nick, false, c, "unavailable", "<status code=\"110\"/>"));
		else agentRooms.remove(r);
		for (Conn o : r.occupants.values()) if (o != null) o.send(occupant(r, nick, c == null, o, "unavailable", ""));
		if (r.occupants.values().stream().allMatch(Objects::isNull)) { // no user left: the chat is over
			rooms.remove(r.jid);
			agentRooms.remove(r);
		}
	}

	private void leaveAll(Conn c) {
		queue.remove(c);
		for (Room r : new ArrayList<>(rooms.values())) {
			String nick = r.nickOf(c);
			if (nick != null) leave(r, nick);
		}
	}

	private synchronized void gone(Conn c) {
		leaveAll(c);
		conns.remove(c);
		close(c.socket);
	}

	private void say(Room r, String nick, String text, String id) {
		for (Conn o : r.occupants.values()) if (o != null) o.send("<message from=\"" + esc(r.jid + "/" + nick) + "\" to=\""
				+ esc(o.jid) + "\" type=\"groupchat\" id=\"" + esc(id) + "\"><body>" + esc(text) + "</body></message>");
	}

	// An occupant's presence as sent to one occupant; the agent sits as owner and moderator.
	private static String occupant(Room r, String nick, boolean agent, Conn to, String type, String status) {
		String role = type != null ? "none" : agent ? "moderator" : "participant";
		return "<presence from=\"" + esc(r.jid + "/" + nick) + "\" to=\"" + esc(to.jid) + "\"" + (type == null ? "" : " type=\"" + type + "\"")
				+ "><x xmlns=\"" + MUC_USER + "\"><item affiliation=\"" + (agent ? "owner" : "none") + "\" role=\"" + role + "\"/>"
				+ status + "</x></presence>";
	}

	private static void reply(Conn c, El iq, String type, String inner) {
		String from = iq.attr("to");
		c.send("<iq type=\"" + type + "\" id=\"" + esc(iq.attr("id")) + "\"" + (from == null ? "" : " from=\"" + esc(from) + "\"")
				+ (c.jid == null ? "" : " to=\"" + esc(c.jid) + "\"") + ">" + inner + "</iq>");
	}

	// With the legacy code, as Openfire sends it.
	private static String error(String type, String condition, int code) {
		return "<error code=\"" + code + "\" type=\"" + type + "\"><" + condition + " xmlns=\"urn:ietf:params:xml:ns:xmpp-stanzas\"/></error>";
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void close(Closeable c) {
		try {
			c.close();
		} catch (IOException e) {
			// already gone
		}
	}

	private static void log(String s) {
		if (log) System.out.println(s);
	}

	/** One client stream: reads stanzas, answers the stream and SASL steps, hands stanzas on. */
	private class Conn implements Runnable {
		final Socket socket;
		final Writer out;
		String domain = "127.0.0.1", jid;

		Conn(Socket socket) throws IOException {
			this.socket = socket;
			out = new OutputStreamWriter(socket.getOutputStream(), UTF_8);
		}

		public void run() {
			try {
				Reader in = new InputStreamReader(socket.getInputStream(), UTF_8);
				XmlPullParser p = new MXParser();
				p.setInput(in);
				boolean authed = false;
				for (int t = p.next(); t != XmlPullParser.END_DOCUMENT && t != XmlPullParser.END_TAG; t = p.next()) {
					if (t != XmlPullParser.START_TAG) continue; // whitespace keep-alives
					if (p.getName().equals("stream:stream")) {
						openStream(p.getAttributeValue(null, "to"), authed);
						continue;
					}
					El s = El.read(p);
					log("<< " + (jid == null ? "" : jid + " ") + s);
					if (s.name.equals("auth")) { // SASL ANONYMOUS; on success the client opens a new stream
						send("<success xmlns=\"urn:ietf:params:xml:ns:xmpp-sasl\"/>");
						authed = true;
						p = new MXParser();
						p.setInput(in);
					} else {
						handle(this, s);
					}
				}
			} catch (Exception e) {
				if (!socket.isClosed()) log("!! " + e);
			} finally {
				gone(this);
			}
		}

		void openStream(String to, boolean authed) {
			if (to != null) domain = to;
			send("<?xml version='1.0' encoding='UTF-8'?><stream:stream xmlns:stream=\"http://etherx.jabber.org/streams\""
					+ " xmlns=\"jabber:client\" from=\"" + esc(domain) + "\" id=\"st" + ids.incrementAndGet() + "\" version=\"1.0\"><stream:features>"
					+ (authed ? "<bind xmlns=\"urn:ietf:params:xml:ns:xmpp-bind\"/><session xmlns=\"urn:ietf:params:xml:ns:xmpp-session\"/>"
							: "<mechanisms xmlns=\"urn:ietf:params:xml:ns:xmpp-sasl\"><mechanism>ANONYMOUS</mechanism></mechanisms>")
					+ "</stream:features>");
		}

		void send(String xml) {
			synchronized (out) {
				try {
					out.write(xml);
					out.flush();
					log(">> " + (jid == null ? "" : jid + " ") + xml);
				} catch (IOException e) {
					close(socket); // the reader sees it and cleans up
				}
			}
		}
	}

	private static final class Room {
		final String jid;
		final Map<String, Conn> occupants = new LinkedHashMap<>(); // nick to connection; the agent has none

		Room(String jid) {
			this.jid = jid;
		}

		String nickOf(Conn c) {
			for (Map.Entry<String, Conn> e : occupants.entrySet()) if (e.getValue() == c) return e.getKey();
			return null;
		}
	}

	/** A stanza read into a small tree; names keep their prefix (namespaces are not processed). */
	private static final class El {
		final String name;
		final Map<String, String> attrs = new LinkedHashMap<>();
		final List<El> kids = new ArrayList<>();
		String text = "";

		El(String name) {
			this.name = name;
		}

		String attr(String key) {
			return attrs.get(key);
		}

		El child(String name) {
			for (El k : kids) if (k.name.equals(name)) return k;
			return null;
		}

		static El read(XmlPullParser p) throws Exception {
			El e = new El(p.getName());
			for (int i = 0; i < p.getAttributeCount(); i++) e.attrs.put(p.getAttributeName(i), p.getAttributeValue(i));
			StringBuilder text = new StringBuilder();
			for (int t = p.next(); t != XmlPullParser.END_TAG; t = p.next()) {
				if (t == XmlPullParser.START_TAG) e.kids.add(read(p));
				else if (t == XmlPullParser.TEXT) text.append(p.getText());
				else if (t == XmlPullParser.END_DOCUMENT) throw new IOException("stream ended inside <" + e.name + ">");
			}
			e.text = text.toString();
			return e;
		}

		public String toString() {
			StringBuilder b = new StringBuilder("<").append(name);
			attrs.forEach((k, v) -> b.append(' ').append(k).append("=\"").append(esc(v)).append('"'));
			if (kids.isEmpty() && text.isEmpty()) return b.append("/>").toString();
			b.append('>').append(esc(text));
			for (El k : kids) b.append(k);
			return b.append("</").append(name).append('>').toString();
		}
	}

	/** Runs on 127.0.0.1 at the port given (15222 by default); console lines are said by the agent. */
	public static void main(String[] args) throws Exception {
		System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
		log = true;
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 15222;
		ChatServer s = start(port);
		System.out.println("chat stand-in on 127.0.0.1:" + port + ", workgroup service@workgroup.127.0.0.1, agent " + AGENT
				+ "; type a line to say it, /leave to leave the room, /off or /on to close or open the workgroup");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, UTF_8));
		for (String line; (line = in.readLine()) != null;) {
			if (line.equals("/leave")) {
				if (!s.agentLeave()) System.out.println("(the agent sits in no room)");
			} else if (line.equals("/off") || line.equals("/on")) {
				s.setAvailable(line.equals("/on"));
			} else if (!line.isEmpty() && !s.agentSay(line)) {
				System.out.println("(the agent sits in no room)");
			}
		}
		s.acceptor.join(); // console closed: keep serving
	}
}
