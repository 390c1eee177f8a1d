// Stand-in for the Password Pro server's file download, which can't be had here; not the real server.
// HTTPS on 127.0.0.1:7272 with the self-signed key of passwordpro.p12 (CN=passwordpro, no subject alternative names).
// GET /restapi/json/v1/resources/{resourceId}/accounts/{accountId}/downloadfile?AUTHTOKEN=t
// answers the bytes of FOLDER/{resourceId}/{accountId}; 401 for another token, 404 for a file it doesn't hold.
// Start from the project folder: java stubs/passwordpro/PasswordProServer.java FOLDER AUTHTOKEN
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PasswordProServer {
	private static final Pattern DOWNLOAD = Pattern.compile("/restapi/json/v1/resources/([^/]+)/accounts/([^/]+)/downloadfile");

	public static void main(String[] args) throws Exception {
		Path folder = Paths.get(args[0]);
		String sAuthToken = args[1];
		char[] password = "passwordpro".toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream("stubs/passwordpro/passwordpro.p12")) {
			ks.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 7272), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(context));
		server.createContext("/restapi/json/v1/resources/", exchange -> {
			Matcher matcher = DOWNLOAD.matcher(exchange.getRequestURI().getPath());
			Path file = matcher.matches() ? folder.resolve(matcher.group(1)).resolve(matcher.group(2)) : null;
			if (!("AUTHTOKEN=" + sAuthToken).equals(exchange.getRequestURI().getQuery())) {
				send(exchange, 401, "invalid AUTHTOKEN".getBytes());
			} else if (file == null || !Files.isRegularFile(file)) {
				send(exchange, 404, "no such file".getBytes());
			} else {
				send(exchange, 200, Files.readAllBytes(file));
			}
		});
		server.start();
		System.out.println("Password Pro stand-in on https://127.0.0.1:7272 serving " + folder.toAbsolutePath());
	}

	private static void send(HttpExchange exchange, int iStatus, byte[] body) throws java.io.IOException {
		exchange.sendResponseHeaders(iStatus, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
