/*
 * A plain stand-in for the game's online score server, which can't be had. It keeps the scores in
 * memory, on the JDK's own HTTP server. Start it with: java stubs/ScoreServer.java 8080
 *
 *   GET /scores?name=N&score=S&country=C  stores an entry and answers "ok#"; an empty name, or a
 *                                         score that is not a number, gets the one-character "0".
 *   GET /scores?list=K                    answers the best K entries, best score first, as
 *                                         list:M#name1:...#score1:...#country1:...#rank1:1#...
 */
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer
{
	record Entry(String name, long score, String country) {}

	private static final List<Entry> entries = new ArrayList<>();

	public static void main(String[] args) throws Exception
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
		server.createContext("/scores", exchange -> {
			byte[] body = answer(query(exchange.getRequestURI().getRawQuery())).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody())
			{
				out.write(body);
			}
		});
		server.start();
		System.out.println("score server on http://localhost:" + args[0] + "/scores");
	}

	private static Map<String, String> query(String raw)
	{
		Map<String, String> params = new HashMap<>();
		for (String pair : raw == null ? new String[0] : raw.split("&"))
		{
			int eq = pair.indexOf('=');
			if (eq > 0)
				params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return params;
	}

	private static synchronized String answer(Map<String, String> params)
	{
		if (params.containsKey("list"))
		{
			List<Entry> best = new ArrayList<>(entries);
			best.sort((a, b) -> Long.compare(b.score(), a.score()));
			int m = Math.max(0, Math.min(best.size(), Integer.parseInt(params.get("list"))));
			StringBuilder out = new StringBuilder("list:" + m + "#");
			for (int i = 0; i < m; i++)
				out.append("name" + (i + 1) + ":" + best.get(i).name() + "#score" + (i + 1) + ":" + best.get(i).score()
						+ "#country" + (i + 1) + ":" + best.get(i).country() + "#rank" + (i + 1) + ":" + (i + 1) + "#");
			return out.toString();
		}
		String name = params.getOrDefault("name", "");
		try
		{
			long score = Long.parseLong(params.getOrDefault("score", ""));
			if (name.isEmpty())
				return "0";
			entries.add(new Entry(name, score, params.getOrDefault("country", "")));
			return "ok#";
		}
		catch (NumberFormatException e)
		{
			return "0";
		}
	}
}
