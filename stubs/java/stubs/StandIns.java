/*
 * Starts the stand-ins for the outside servers the app talks to, all on this machine's loopback
 * address (README, "Stand-ins"): the member server (MemberServer, http 80 and https 443), the update
 * server (UpdateServer, http 80), the store's "remove update alarm" endpoint (StoreServer, https 444
 * and 446) and the presence server (PresenceServer, tcp 8900). The host names stay as the code gives
 * them; the JVM's jdk.net.hosts.file (stubs/hosts) points them at 127.0.0.1, and the https stand-ins
 * use the certificate in stubs/stubs.p12, which the run names as its trust store.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandIns {
	public static final String KEY_FILE = "stubs/stubs.p12";
	public static final String KEY_PASSWORD = "stubpass";
	private static boolean started = false;

	/** Starts every stand-in once; later calls do nothing. */
	public static synchronized void start() throws Exception {
		if (started)
			return;
		// another run on this machine holds the ports until its JVM ends: the presence port first, then the rest
		for (int wait = 300; ; wait--) {
			try {
				PresenceServer.start();
				break;
			} catch (BindException e) {
				if (wait == 0)
					throw e;
				Thread.sleep(1000);
			}
		}
		InetAddress lo = InetAddress.getLoopbackAddress();
		HttpServer http = HttpServer.create(new InetSocketAddress(lo, 80), 0);
		http.createContext("/auth/", new MemberServer());
		http.createContext("/apk/version.xml", new UpdateServer());
		http.start();

		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(KEY_FILE)) {
			keys.load(in, KEY_PASSWORD.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, KEY_PASSWORD.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		for (int port : new int[] { 443, 444, 446 }) {
			HttpsServer https = HttpsServer.create(new InetSocketAddress(lo, port), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			if (port == 443)
				https.createContext("/auth/", new MemberServer());
			else
				https.createContext("/shop_client/scproxy.omp", new StoreServer());
			https.start();
		}
		started = true;
	}

	static void reply(HttpExchange exchange, byte[] body) throws IOException {
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws Exception {
		start();
	}
}
