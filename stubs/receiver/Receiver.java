// Stand-in for the web page's receiver: it takes the plug-in's POST on this machine, decodes the form
// field data, prints it and keeps it. Its answer is "Error: ..." when the passcode field differs.
package receiver;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.sun.net.httpserver.HttpServer;

public class Receiver {
	public final List<String> posts = Collections.synchronizedList(new ArrayList<String>());
	final HttpServer server;

	public Receiver(int port, String passcode) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String data = "";
			for (String field : body.split("&")) {
				if (field.startsWith("data=")) {
					data = URLDecoder.decode(field.substring(5), StandardCharsets.UTF_8);
				}
			}
			System.out.println(data);
			posts.add(data);
			// The passcode is the second to last field.
			String[] fields = data.split(",");
			boolean known = fields.length > 1 && fields[fields.length - 2].equals(passcode);
			byte[] answer = (known ? "OK" : "Error: wrong passcode.").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/**
	 * Arguments: the port (80 unless given) and the passcode (abc123 unless given).
	 */
	public static void main(String[] args) throws IOException {
		new Receiver(args.length > 0 ? Integer.parseInt(args[0]) : 80, args.length > 1 ? args[1] : "abc123");
	}
}
