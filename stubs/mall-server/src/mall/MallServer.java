/*
 * Stand-in for the mall backend that the app reaches at DataUtil.URL (…/cbtx/service/), which cannot be had here.
 * A small working replacement on the JDK's HTTP server: the seed data in data/seed.json, the state in memory, and only
 * the endpoints that the app calls. Every answer is computed from the seed and the state.
 * Start: mvn -B -q test-compile exec:java -Dexec.args=8090 (then the app's URL is http://127.0.0.1:8090/cbtx/service/).
 */
package mall;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class MallServer
{
	/** One endpoint: takes the request body, returns the whole answer ({"result":…, "data":…}). */
	public interface Handler
	{
		JSONObject handle(JSONObject req) throws Exception;
	}

	public static final String SERVICE = "/cbtx/service/";
	static final Map<String, Handler> routes = new HashMap<String, Handler>();
	/** The seed data, loaded once. */
	public static JSONObject seed;
	/** sid → account */
	static final Map<String, String> sessions = new HashMap<String, String>();
	static String base;
	private static HttpServer server;

	public static void main(String[] args) throws Exception
	{
		int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
		System.out.println("mall stand-in at http://127.0.0.1:" + port + SERVICE);
	}

	/** Starts the server on 127.0.0.1 (port 0: any free one) and returns its port; a second call returns the running one. */
	public static synchronized int start(int port) throws Exception
	{
		if (server != null)
		{
			return server.getAddress().getPort();
		}
		seed = JSON.parseObject(new String(read(MallServer.class.getResourceAsStream("/mall/seed.json")), StandardCharsets.UTF_8));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		CatalogApi.register();
		MemberApi.register();
		CartApi.register();
		OrderApi.register();
		server.createContext("/", MallServer::serve);
		server.setExecutor(Executors.newFixedThreadPool(4));
		server.start();
		return server.getAddress().getPort();
	}

	static void on(String path, Handler handler)
	{
		routes.put(path.toLowerCase(), handler);
	}

	private static void serve(HttpExchange ex)
	{
		try
		{
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/img/"))
			{
				send(ex, 200, "image/png", read(MallServer.class.getResourceAsStream("/mall/placeholder.png")));
				return;
			}
			if (path.startsWith("/page/"))
			{
				String name = path.substring(6).replace(".html", "");
				String html = "<html><head><meta charset=\"utf-8\"></head><body><h3>" + seed.getJSONObject("pages").getString(name) + "</h3></body></html>";
				send(ex, 200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
				return;
			}
			Handler handler = path.startsWith(SERVICE) ? routes.get(path.substring(SERVICE.length()).toLowerCase()) : null;
			if (handler == null)
			{
				send(ex, 404, "text/plain", ("no endpoint " + path).getBytes(StandardCharsets.UTF_8));
				return;
			}
			String body = new String(read(ex.getRequestBody()), StandardCharsets.UTF_8);
			JSONObject req = body.trim().isEmpty() ? new JSONObject() : JSON.parseObject(body);
			JSONObject answer;
			synchronized (MallServer.class)
			{
				answer = handler.handle(req);
			}
			send(ex, 200, "application/json;charset=UTF-8", JSON.toJSONString(answer, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8));
		}
		catch (Throwable e)
		{
			e.printStackTrace();
			try
			{
				send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			}
			catch (Exception ignored)
			{
			}
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws Exception
	{
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	static byte[] read(InputStream in) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
		{
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	// ---- helpers for the endpoints ----

	static JSONObject ok(Object data)
	{
		JSONObject o = new JSONObject(true);
		o.put("result", 0);
		o.put("data", data);
		return o;
	}

	/** An object from key, value pairs, in order. */
	static JSONObject obj(Object... kv)
	{
		JSONObject o = new JSONObject(true);
		for (int i = 0; i < kv.length; i += 2)
		{
			o.put((String)kv[i], kv[i + 1]);
		}
		return o;
	}

	/** A sum of money as the app shows it, e.g. "12.50". */
	static String money(Object n)
	{
		return String.format("%.2f", ((Number)n).doubleValue());
	}

	/** A refused action: result 1 with the message in "data". */
	static JSONObject fail(String message)
	{
		JSONObject o = new JSONObject(true);
		o.put("result", 1);
		o.put("data", message);
		return o;
	}

	/** A member-only call without a valid sid: result 2 sends the app to login. */
	static JSONObject relogin()
	{
		JSONObject o = new JSONObject(true);
		o.put("result", 2);
		o.put("data", "请先登录");
		return o;
	}

	/** The signed-in account of the request, or null. */
	static String member(JSONObject req)
	{
		String sid = req.getString("sid");
		return sid == null ? null : sessions.get(sid);
	}

	/** An image URL served by this stand-in, for a seed image name. */
	static String img(String name)
	{
		return base + "img/" + name + ".png";
	}

	/** The "page" URL for a seed page name. */
	static String page(String name)
	{
		return base + "page/" + name + ".html";
	}

	static JSONArray list(String seedKey)
	{
		return seed.getJSONArray(seedKey);
	}

	/** The seed row of a list whose field key equals value, or null. */
	static JSONObject find(String seedKey, String key, Object value)
	{
		for (Object o : list(seedKey))
		{
			JSONObject row = (JSONObject)o;
			if (String.valueOf(row.get(key)).equals(String.valueOf(value)))
			{
				return row;
			}
		}
		return null;
	}

	static int intOf(JSONObject req, String key, int fallback)
	{
		try
		{
			return Integer.parseInt(req.getString(key).trim());
		}
		catch (Exception e)
		{
			return fallback;
		}
	}

	/**
	 * One page of rows, by the request's "pidx" (1-based) and "psize" (or the given size).
	 * Puts the page's rows under listKey and the page info {"pidx","pcnt","total"} under "_pgi" into data.
	 */
	static JSONObject paged(JSONObject data, String listKey, List<?> rows, JSONObject req, int size)
	{
		size = intOf(req, "psize", size);
		int pidx = Math.max(1, intOf(req, "pidx", 1));
		int from = Math.min(rows.size(), (pidx - 1) * size);
		data.put(listKey, new ArrayList<Object>(rows.subList(from, Math.min(rows.size(), from + size))));
		JSONObject pgi = new JSONObject(true);
		pgi.put("pidx", pidx);
		pgi.put("pcnt", Math.max(1, (rows.size() + size - 1) / size));
		pgi.put("total", rows.size());
		data.put("_pgi", pgi);
		return data;
	}
}
