package com.tormelin.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tormelin.ServerConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the app's server (ServerConfig.REQUEST_URL and IMAGE_URL), which can't be had.
 * Runs in the test's process on a free port of 127.0.0.1 and points ServerConfig at itself.
 * <ul>
 * <li>{@code /service?actionid=N&...} answers from {@code data/N.json} (held in memory; a missing
 * file answers 404). Keys starting with "_" steer the answer and are not sent:
 * {@code "_login"} checks account and password against {@code data/users.json} and hands out a session;
 * {@code "_session"} answers 10003 (sign in first) to a request without a session it handed out;
 * {@code "_pay"} answers unpaid (10011) unless a test called {@link #setPaid};
 * {@code "_pay": {"read": M, "free": "path.f", "num": "p"}} asks it only when the request's p is more than
 * the number f at that dotted path of the user's copy of M (the free ones left to the user).
 * {@code "_default": {"p": value}} gives a request without parameter p that value ("$q" ...) before
 * "_by" chooses (the store page's ticket names no gift).
 * A user's own copy of an action starts from {@code data/<userId>/N.json} where there is one.
 * Writes are kept per signed-in user, in that user's copy of the action the next read asks:
 * {@code "_write": {"read": M, "list": "field", "item": {...}}} adds the item to that list of action M
 * (the field may be a dotted path into the answer, "$p" parts naming the request's parameter p, "k=$p"
 * parts the list's item whose k is the request's p; with {@code "key": "k"} it replaces the item of
 * the same k, so the list holds it once);
 * {@code "_remove": {"read": M, "list": "field", "key": "k", "param": "p"}} takes out the items whose
 * k is the request's p; {@code "_user": {...}} sets fields of the user's own record (login shows them);
 * {@code "_set": {"read": M, "by": "p", "fields": {...}}} sets fields of the entry of M named by the
 * request's p (a value "+n" or "-n" adds to the number there, down to 0 at least), for a signed-in user
 * and a request with p; with {@code "key": "k"} of the first object in M whose k is the request's p
 * (a comment); without "by" of M itself. A field's name may be a dotted path below the entry, as a
 * write's list is. A list of such sets sets each.
 * In an item or record, a value {@code "$p"} is the request's parameter p (a "$p" inside a text
 * likewise), {@code "$user.f"} the user's field f, {@code "$users.p.f"} the field f of the user whose
 * id is the request's p, {@code "$now:format"} the time in that format.
 * {@code "_record"} adds an item to a second list as {@code "_write"} does (a write's record).
 * {@code "_upload": {"p": "f"}} keeps a picture sent (base64) in parameter p and serves it at an
 * address of its own under {@code /img/}, which becomes the user's field f.
 * {@code "_listedBy": {"read": M, "list": "field", "key": "k", "item": {...}}} answers in that list one
 * item ("$user.f" of that user) for every user whose copy of action M lists an item whose k is the user's id.
 * {@code "_match": {"params": {"p": value}, "errMsg": text}} refuses with the text unless each parameter p
 * has its value ("$user.f" ...). {@code "_code": {"phone": "p"}} texts a new code to the phone in parameter
 * p (printed here, read by {@link #textedCode}); with {@code "code": "q"} it refuses a q other than that code.
 * {@code "_shared"} marks an action whose writes everyone reads (a book's gift records), not kept per user.
 * {@code "_only": {"list": "field", "item": {...}}} answers only the list's items whose fields are the
 * item's, filled as a written item is (a book's records, a user's plans).
 * {@code "_by": "p"} answers the entry named by the request's parameter p, steered by its own keys
 * (an entry may have its own "_by"), once the level's "_session" and "_pay" let the request through;
 * {@code "_now": {"field": "format"}} answers the time in that format (milliseconds for ""). {@code "_self": "field"} answers the user's record under that field.
 * {@code "_sign"} signs the user in for the day (its {@code getGiftNum} added to the coins), once a day;
 * {@code "_signState": {"yes": text, "no": text}} tells whether the user signed in today.
 * A {@code keyword} parameter keeps only the list items that contain it (a {@code filter} parameter,
 * a search filter's choice, likewise).
 * {@code pageindex} and {@code pagesize} parameters cut the lists of items to that page.</li>
 * <li>{@code /webbook?...} takes the web-book report (webbook.WebBookReporter) and counts it.</li>
 * <li>{@code /img/name} serves the placeholder images of {@code data/img}, {@code /file/name} the
 * files to download of {@code data/file} (a book), and those of {@code data/paid} (paid chapters) to a
 * session whose user bought them: {@code "_grant": "field"} gives the user the file its answer names there;
 * {@code /topic/name} the topic pages of {@code data/topic}.</li>
 * </ul>
 */
public class StubServer
{
	private static final File DATA = new File("stubs/server/data");
	private final HttpServer server;
	private final Map<String, JSONObject> actions = new HashMap<String, JSONObject>();
	private final Map<String, Integer> counts = new HashMap<String, Integer>();
	/** The signed-in users by the sessions handed out; a user's own copies of actions by user id. */
	private final Map<String, JSONObject> sessions = new HashMap<String, JSONObject>();
	private final Map<String, Map<String, JSONObject>> own = new HashMap<String, Map<String, JSONObject>>();
	private final Set<String> signs = new HashSet<String>();
	/** The codes texted, by phone. */
	private final Map<String, String> codes = new HashMap<String, String>();
	/** The pictures users sent, by the address that serves them. */
	private final Map<String, byte[]> uploads = new java.util.concurrent.ConcurrentHashMap<String, byte[]>();
	/** The paid files bought, as "userId/name". */
	private final Set<String> grants = new HashSet<String>();
	private JSONArray users;
	private boolean paid;

	private StubServer() throws IOException
	{
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
		ServerConfig.setServer("http://127.0.0.1:" + server.getAddress().getPort());
	}

	/** Starts a server with the data as the files give it. */
	public static StubServer start() throws IOException
	{
		return new StubServer();
	}

	public void stop()
	{
		server.stop(0);
	}

	/** How many requests an action got. */
	public synchronized int requests(int actionId)
	{
		return requests(String.valueOf(actionId));
	}

	/** How many requests an action, or another service ("webbook"), got. */
	public synchronized int requests(String name)
	{
		Integer n = counts.get(name);
		return n == null ? 0 : n;
	}

	private synchronized void count(String name)
	{
		counts.put(name, requests(name) + 1);
	}

	/** The code last texted to a phone: the text message the phone would show. */
	public synchronized String textedCode(String phone)
	{
		return codes.get(phone);
	}

	/** Lets the payment actions answer paid; only tests call this. */
	public synchronized void setPaid(boolean paid)
	{
		this.paid = paid;
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		String path = exchange.getRequestURI().getPath();
		byte[] body = null;
		String type = "application/json; charset=utf-8";
		try
		{
			if (path.startsWith("/img/") || path.startsWith("/file/") || path.startsWith("/topic/"))
			{
				String dir = path.substring(1, path.indexOf('/', 1));
				File file = paid(new File(DATA, dir + "/" + new File(path).getName()), exchange.getRequestURI().getRawQuery());
				body = uploads.containsKey(path) ? uploads.get(path) : file.isFile() ? Files.readAllBytes(file.toPath()) : null;
				type = dir.equals("img") ? "image/png" : dir.equals("topic") ? "text/html; charset=utf-8" : "application/octet-stream";
			}
			else if (path.equals("/webbook"))
			{
				count("webbook");
				body = "{\"resultState\":10000}".getBytes("UTF-8");
			}
			else if (path.equals("/service"))
			{
				Map<String, String> params = new HashMap<String, String>();
				split(exchange.getRequestURI().getRawQuery(), params);
				split(new String(readAll(exchange.getRequestBody()), "UTF-8"), params);
				JSONObject answer = answer(params);
				body = answer == null ? null : answer.toString().getBytes("UTF-8");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
			return;
		}
		if (body == null)
		{
			exchange.sendResponseHeaders(404, -1);
		}
		else
		{
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
		}
		exchange.close();
	}

	private synchronized JSONObject answer(Map<String, String> params) throws Exception
	{
		String id = params.get("actionid");
		count(id);
		JSONObject user = sessions.get(params.get("session"));
		JSONObject data = user == null ? action(id) : own(user, id, false);
		if (data == null)
		{
			return null;
		}
		if (data.has("_default"))
		{
			// Values for the parameters the request lacks.
			JSONObject defaults = fill(data.getJSONObject("_default"), params, user);
			for (Iterator<String> keys = defaults.keys(); keys.hasNext(); )
			{
				String key = keys.next();
				params.putIfAbsent(key, defaults.getString(key));
			}
		}
		while (data.has("_by") && !(data.has("_session") && user == null) && !unpaid(data, params, user))
		{
			// The entry for the value of a parameter answers, steered by its own keys: a page per
			// book, follow or unfollow by "Op". None answers 404.
			data = data.optJSONObject(String.valueOf(params.get(data.getString("_by"))));
			if (data == null)
			{
				return null;
			}
		}
		if (data.has("_login"))
		{
			return login(params.get("account"), params.get("password"));
		}
		if (data.has("_session") && user == null)
		{
			return new JSONObject().put("resultState", 10003).put("errMsg", "请先登录");
		}
		if (unpaid(data, params, user))
		{
			return new JSONObject().put("resultState", 10011).put("errMsg", "余额不足，请先充值");
		}
		String signKey = user == null ? null : user.getString("userId") + "/" + new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date());
		if (data.has("_sign"))
		{
			if (!signs.add(signKey))
			{
				return new JSONObject().put("resultState", 10001).put("errMsg", "今日已签到，明天再来吧");
			}
			user.put("changduCoin", user.getInt("changduCoin") + data.getInt("getGiftNum"));
		}
		if (data.has("_match"))
		{
			JSONObject values = fill(data.getJSONObject("_match").getJSONObject("params"), params, user);
			for (Iterator<String> keys = values.keys(); keys.hasNext(); )
			{
				String key = keys.next();
				if (!values.getString(key).equals(params.get(key)))
				{
					return new JSONObject().put("resultState", 10001).put("errMsg", data.getJSONObject("_match").getString("errMsg"));
				}
			}
		}
		if (data.has("_code"))
		{
			String phone = params.get(data.getJSONObject("_code").getString("phone"));
			if (!data.getJSONObject("_code").has("code"))
			{
				codes.put(phone, String.valueOf(100000 + new java.util.Random().nextInt(900000)));
				System.out.println("StubServer: text to " + phone + ": 验证码 " + codes.get(phone));
			}
			else if (codes.get(phone) == null || !codes.get(phone).equals(params.get(data.getJSONObject("_code").getString("code"))))
			{
				return new JSONObject().put("resultState", 10001).put("errMsg", "验证码错误");
			}
		}
		for (String name : new String[] { "_write", "_record" })
		{
			// A write, then its record in a second list; with a "key" the item of the same key is
			// taken out first, so a user is listed once.
			if (data.has(name))
			{
				JSONObject write = data.getJSONObject(name);
				JSONObject item = fill(write.getJSONObject("item"), params, user);
				JSONArray list = list(own(user, write.getString("read"), true), write.getString("list"), params);
				for (int i = list.length() - 1; write.has("key") && i >= 0; i--)
				{
					if (list.getJSONObject(i).optString(write.getString("key")).equals(item.optString(write.getString("key"))))
					{
						list.remove(i);
					}
				}
				list.put(item);
			}
		}
		if (data.has("_remove"))
		{
			JSONObject remove = data.getJSONObject("_remove");
			JSONArray list = own(user, remove.getString("read"), true).getJSONArray(remove.getString("list"));
			for (int i = list.length() - 1; i >= 0; i--)
			{
				if (list.getJSONObject(i).optString(remove.getString("key")).equals(params.get(remove.getString("param"))))
				{
					list.remove(i);
				}
			}
		}
		if (data.has("_grant"))
		{
			grants.add(user.getString("userId") + "/" + new File(data.getString(data.getString("_grant"))).getName());
		}
		if (data.has("_user"))
		{
			JSONObject fields = fill(data.getJSONObject("_user"), params, user);
			for (Iterator<String> keys = fields.keys(); keys.hasNext(); )
			{
				String key = keys.next();
				user.put(key, fields.get(key));
			}
		}
		if (data.has("_upload"))
		{
			// A picture sent is served at an address of its own (new for each), kept in the user's field.
			for (Iterator<String> keys = data.getJSONObject("_upload").keys(); keys.hasNext(); )
			{
				String key = keys.next();
				if (params.containsKey(key))
				{
					String address = "/img/user" + user.getString("userId") + "-" + uploads.size() + ".png";
					uploads.put(address, java.util.Base64.getDecoder().decode(params.get(key)));
					user.put(data.getJSONObject("_upload").getString(key), address);
				}
			}
		}
		JSONArray sets = data.optJSONArray("_set") != null ? data.getJSONArray("_set") : new JSONArray().put(data.optJSONObject("_set"));
		for (int s = 0; user != null && s < sets.length(); s++)
		{
			// Fields of the entry a set names in the user's copy of an action; one "by" a parameter
			// only for a request with it.
			JSONObject set = sets.optJSONObject(s);
			if (set == null || set.has("by") && !params.containsKey(set.getString("by")))
			{
				continue;
			}
			JSONObject root = own(user, set.getString("read"), true);
			String by = params.get(set.optString("by"));
			JSONObject entry = by == null ? root : set.has("key") ? find(root, set.getString("key"), by) : root.getJSONObject(by);
			JSONObject fields = fill(set.getJSONObject("fields"), params, user);
			for (Iterator<String> keys = fields.keys(); keys.hasNext(); )
			{
				String key = keys.next();
				String value = fields.getString(key);
				JSONObject at = holder(entry, key, params);
				String name = key.substring(key.lastIndexOf('.') + 1);
				at.put(name, value.matches("[+-]\\d+") ? (Object) Math.max(0, at.getInt(name) + Integer.parseInt(value)) : fields.get(key));
			}
		}
		JSONObject answer = new JSONObject(data.toString());
		for (Iterator<String> keys = data.keys(); keys.hasNext(); )
		{
			String key = keys.next();
			if (key.startsWith("_"))
			{
				answer.remove(key);
			}
		}
		if (data.has("_signState"))
		{
			answer.put("errMsg", data.getJSONObject("_signState").getString(signs.contains(signKey) ? "yes" : "no"));
		}
		if (data.has("_now"))
		{
			// The time of the answer: in the given format, or in milliseconds for an empty one.
			JSONObject now = data.getJSONObject("_now");
			for (Iterator<String> keys = now.keys(); keys.hasNext(); )
			{
				String key = keys.next();
				String format = now.getString(key);
				answer.put(key, format.isEmpty() ? (Object) System.currentTimeMillis()
						: new java.text.SimpleDateFormat(format).format(new java.util.Date()));
			}
		}
		if (data.has("_self"))
		{
			answer.put(data.getString("_self"), record(user));
		}
		if (data.has("_listedBy"))
		{
			// The users whose own list holds the signed-in user (the fans of the following lists).
			JSONObject listed = data.getJSONObject("_listedBy");
			JSONArray found = new JSONArray();
			for (int i = 0; i < users().length(); i++)
			{
				JSONArray list = own(users.getJSONObject(i), listed.getString("read"), false).getJSONArray(listed.getString("list"));
				for (int j = 0; j < list.length(); j++)
				{
					if (list.getJSONObject(j).optString(listed.getString("key")).equals(user.getString("userId")))
					{
						found.put(fill(listed.getJSONObject("item"), params, users.getJSONObject(i)));
					}
				}
			}
			answer.put(listed.getString("list"), found);
		}
		if (data.has("_only"))
		{
			JSONObject fields = fill(data.getJSONObject("_only").getJSONObject("item"), params, user);
			JSONArray list = list(answer, data.getJSONObject("_only").getString("list"), params);
			for (int i = list.length() - 1; i >= 0; i--)
			{
				for (Iterator<String> keys = fields.keys(); keys.hasNext(); )
				{
					String key = keys.next();
					if (!list.getJSONObject(i).optString(key).equals(fields.getString(key)))
					{
						list.remove(i);
						break;
					}
				}
			}
		}
		if (params.containsKey("keyword"))
		{
			keep(answer, params.get("keyword"));
		}
		if (params.containsKey("filter"))
		{
			keep(answer, params.get("filter"));
		}
		if (params.containsKey("pageindex"))
		{
			page(answer, Integer.parseInt(params.get("pageindex")), Integer.parseInt(params.get("pagesize")));
		}
		return answer;
	}

	/** True when "_pay" asks payment: not paid, and past the free ones left to the user where it names them. */
	private boolean unpaid(JSONObject data, Map<String, String> params, JSONObject user) throws Exception
	{
		JSONObject pay = data.optJSONObject("_pay");
		if (pay == null || user == null || paid)
		{
			return data.has("_pay") && !paid;
		}
		String free = pay.getString("free");
		return holder(own(user, pay.getString("read"), false), free, params).getInt(free.substring(free.lastIndexOf('.') + 1))
				< Integer.parseInt(params.get(pay.getString("num")));
	}

	/** The paid file of that name (data/paid) when the request's user bought it, else the file asked. */
	private synchronized File paid(File file, String query) throws Exception
	{
		Map<String, String> params = new HashMap<String, String>();
		split(query, params);
		JSONObject user = sessions.get(params.get("session"));
		return user == null || !grants.contains(user.getString("userId") + "/" + file.getName()) ? file : new File(DATA, "paid/" + file.getName());
	}

	/** The user's own copy of an action: from the user's own file, else made from the shared one on the first write; none of a "_shared" one. */
	private JSONObject own(JSONObject user, String id, boolean write) throws Exception
	{
		if (action(id) != null && action(id).has("_shared"))
		{
			return action(id);
		}
		Map<String, JSONObject> mine = own.get(user.getString("userId"));
		if (mine == null)
		{
			own.put(user.getString("userId"), mine = new HashMap<String, JSONObject>());
		}
		File start = new File(DATA, user.getString("userId") + "/" + id + ".json");
		if (!mine.containsKey(id) && start.isFile())
		{
			mine.put(id, new JSONObject(new String(Files.readAllBytes(start.toPath()), "UTF-8")));
		}
		if (write && !mine.containsKey(id))
		{
			mine.put(id, new JSONObject(action(id).toString()));
		}
		return mine.containsKey(id) ? mine.get(id) : action(id);
	}

	/** The template with "$p" taken from the request's parameters and "$user.f" from the user. */
	private JSONObject fill(JSONObject template, Map<String, String> params, JSONObject user) throws Exception
	{
		JSONObject item = new JSONObject();
		for (Iterator<String> keys = template.keys(); keys.hasNext(); )
		{
			String key = keys.next();
			Object value = template.get(key);
			String text = String.valueOf(value);
			if (text.startsWith("$user."))
			{
				value = user.opt(text.substring(6));
			}
			else if (text.startsWith("$users."))
			{
				// "$users.p.f": field f of the user whose id is the request's p.
				String[] path = text.split("\\.");
				JSONObject other = userById(params.get(path[1]));
				value = other == null ? null : other.opt(path[2]);
			}
			else if (text.startsWith("$now:"))
			{
				value = new java.text.SimpleDateFormat(text.substring(5)).format(new java.util.Date());
			}
			else if (text.startsWith("$"))
			{
				value = params.get(text.substring(1));
			}
			else if (value instanceof String && text.contains("$"))
			{
				// "$p" inside a text ("-$Num", an address naming the request's comment).
				java.util.regex.Matcher part = java.util.regex.Pattern.compile("\\$(\\w+)").matcher(text);
				StringBuffer filled = new StringBuffer();
				while (part.find())
				{
					part.appendReplacement(filled, java.util.regex.Matcher.quoteReplacement(String.valueOf(params.get(part.group(1)))));
				}
				value = part.appendTail(filled).toString();
			}
			item.put(key, value == null ? "" : value);
		}
		return item;
	}

	private static JSONObject record(JSONObject user) throws Exception
	{
		JSONObject record = new JSONObject(user.toString());
		record.remove("password");
		return record;
	}

	private JSONArray users() throws Exception
	{
		if (users == null)
		{
			users = new JSONObject(new String(Files.readAllBytes(new File(DATA, "users.json").toPath()), "UTF-8")).getJSONArray("users");
		}
		return users;
	}

	private JSONObject userById(String userId) throws Exception
	{
		for (int i = 0; i < users().length(); i++)
		{
			if (users.getJSONObject(i).getString("userId").equals(userId))
			{
				return users.getJSONObject(i);
			}
		}
		return null;
	}

	private JSONObject login(String account, String password) throws Exception
	{
		users();
		for (int i = 0; i < users.length(); i++)
		{
			JSONObject user = users.getJSONObject(i);
			if (user.getString("account").equals(account))
			{
				if (!user.getString("password").equals(password))
				{
					return new JSONObject().put("resultState", 10002).put("errMsg", "密码错误");
				}
				JSONObject session = record(user);
				session.put("sessionId", "s" + System.nanoTime()).put("loginTime", System.currentTimeMillis());
				sessions.put(session.getString("sessionId"), user);
				return new JSONObject().put("resultState", 10000).put("user", session);
			}
		}
		return new JSONObject().put("resultState", 10002).put("errMsg", "账号不存在");
	}

	private JSONObject action(String id) throws Exception
	{
		File file = new File(DATA, id + ".json");
		if (!actions.containsKey(id) && file.isFile())
		{
			actions.put(id, new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8")));
		}
		return actions.get(id);
	}

	/** Keeps, in every list of plain items under the node, the items that contain the keyword. */
	private static void keep(Object node, String keyword) throws Exception
	{
		if (node instanceof JSONObject)
		{
			JSONObject object = (JSONObject) node;
			for (Iterator<String> keys = object.keys(); keys.hasNext(); )
			{
				keep(object.get(keys.next()), keyword);
			}
		}
		else if (node instanceof JSONArray)
		{
			JSONArray array = (JSONArray) node;
			for (int i = array.length() - 1; i >= 0; i--)
			{
				keep(array.get(i), keyword);
				if (array.get(i) instanceof JSONObject && lacks(array.getJSONObject(i), keyword))
				{
					array.remove(i);
				}
			}
		}
	}

	/** The object holding the field a dotted path ends in ("a.0.f": the object at "a.0"). */
	private static JSONObject holder(JSONObject root, String path, Map<String, String> params) throws Exception
	{
		return path.contains(".") ? (JSONObject) node(root, path.substring(0, path.lastIndexOf('.')), params) : root;
	}

	/** The first object under the node, itself first, whose field k is the value. */
	private static JSONObject find(Object node, String key, String value) throws Exception
	{
		if (node instanceof JSONObject && value.equals(((JSONObject) node).optString(key)))
		{
			return (JSONObject) node;
		}
		JSONArray values = node instanceof JSONArray ? (JSONArray) node
				: node instanceof JSONObject ? ((JSONObject) node).toJSONArray(((JSONObject) node).names()) : null;
		for (int i = 0; values != null && i < values.length(); i++)
		{
			JSONObject found = find(values.get(i), key, value);
			if (found != null)
			{
				return found;
			}
		}
		return null;
	}

	private static JSONArray list(JSONObject root, String path, Map<String, String> params) throws Exception
	{
		return (JSONArray) node(root, path, params);
	}

	/**
	 * The node under a dotted path ("a.0.b"); a "$p" part is the request's parameter p, a "k=$p" part
	 * the list's item whose k is the request's p.
	 */
	private static Object node(JSONObject root, String path, Map<String, String> params) throws Exception
	{
		Object node = root;
		for (String part : path.split("\\."))
		{
			String key = part.startsWith("$") ? params.get(part.substring(1)) : part;
			if (part.contains("="))
			{
				String value = params.get(part.substring(part.indexOf("=$") + 2));
				for (int i = 0; i < ((JSONArray) node).length(); i++)
				{
					if (((JSONArray) node).getJSONObject(i).optString(part.substring(0, part.indexOf('='))).equals(value))
					{
						node = ((JSONArray) node).get(i);
						break;
					}
				}
				continue;
			}
			node = node instanceof JSONArray ? ((JSONArray) node).get(Integer.parseInt(key)) : ((JSONObject) node).get(key);
		}
		return node;
	}

	/** Cuts every list of items under the node to the page (counted from 1) of the size. */
	private static void page(Object node, int index, int size) throws Exception
	{
		if (node instanceof JSONObject)
		{
			JSONObject object = (JSONObject) node;
			for (Iterator<String> keys = object.keys(); keys.hasNext(); )
			{
				Object value = object.get(keys.next());
				if (value instanceof JSONArray && ((JSONArray) value).optJSONObject(0) != null && !((JSONArray) value).getJSONObject(0).has("dataItemList"))
				{
					JSONArray items = (JSONArray) value;
					for (int i = items.length() - 1; i >= 0; i--)
					{
						if (i < (index - 1) * size || i >= index * size)
						{
							items.remove(i);
						}
					}
				}
				else
				{
					page(value, index, size);
				}
			}
		}
		else if (node instanceof JSONArray)
		{
			for (int i = 0; i < ((JSONArray) node).length(); i++)
			{
				page(((JSONArray) node).get(i), index, size);
			}
		}
	}

	/** True for an item of plain values none of which contains the keyword. */
	private static boolean lacks(JSONObject item, String keyword) throws Exception
	{
		boolean found = false;
		for (Iterator<String> keys = item.keys(); keys.hasNext(); )
		{
			Object value = item.get(keys.next());
			if (value instanceof JSONObject || value instanceof JSONArray)
			{
				return false;
			}
			found |= String.valueOf(value).contains(keyword);
		}
		return !found;
	}

	private static void split(String query, Map<String, String> params) throws Exception
	{
		if (query == null || query.isEmpty())
		{
			return;
		}
		for (String pair : query.split("&"))
		{
			int eq = pair.indexOf('=');
			if (eq > 0)
			{
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	private static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1; )
		{
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
