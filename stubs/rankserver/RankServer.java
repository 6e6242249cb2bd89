/* Stand-in for the game's global rank server, which can't be had: a small in-memory HTTP server on
 * loopback that keeps each player's best score per game and answers GlobalRank's requests
 * (top10, findme, submit) from what was submitted, one entry a line: position, name, score. */
package rankserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RankServer
{
	private final Map<String, Map<String, Integer>> best = new HashMap<>();
	private final HttpServer server;

	public RankServer(int port) throws IOException
	{
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop()
	{
		server.stop(0);
	}

	public static void main(String[] args) throws IOException
	{
		new RankServer(Integer.parseInt(args[0]));
	}

	private synchronized void handle(HttpExchange exchange) throws IOException
	{
		Map<String, String> query = new HashMap<>();
		for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		Map<String, Integer> scores = best.computeIfAbsent(query.get("game"), game -> new HashMap<>());
		List<Map.Entry<String, Integer>> ranking = new ArrayList<>(scores.entrySet());
		ranking.sort(Map.Entry.<String, Integer>comparingByValue().reversed().thenComparing(Map.Entry.comparingByKey()));
		int from = 0, count = 10;
		switch (exchange.getRequestURI().getPath()) {
		case "/submit":
			scores.merge(query.get("name"), Integer.valueOf(query.get("score")), Math::max);
			count = 0;
			break;
		case "/findme":
			// the player's place, or where the score would stand, near the middle of ten
			int place = 0;
			while (place < ranking.size() && !ranking.get(place).getKey().equals(query.get("name"))) {
				place++;
			}
			if (place == ranking.size()) {
				place = 0;
				while (place < ranking.size() && ranking.get(place).getValue() > Integer.parseInt(query.get("score"))) {
					place++;
				}
			}
			from = Math.max(0, Math.min(place - 4, ranking.size() - 10));
			break;
		case "/top10":
			break;
		default:
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		StringBuilder body = new StringBuilder();
		for (int i = from; i < Math.min(from + count, ranking.size()); i++) {
			body.append(i + 1).append('\t').append(ranking.get(i).getKey()).append('\t').append(ranking.get(i).getValue()).append('\n');
		}
		byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
