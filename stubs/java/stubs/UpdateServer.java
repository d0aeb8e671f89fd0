/*
 * Stand-in for the update server, update.example and update-dev.example: serves /apk/version.xml,
 * which ServerLogin.updateCheck reads (<url>, <code>, <name>), from a file: stubs/version.xml, whose
 * <code> is the app's own versionCode (no newer version). A test may point it at another file.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class UpdateServer implements HttpHandler {
	public static Path versionFile = Paths.get("stubs/version.xml");

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		StandIns.reply(exchange, Files.readAllBytes(versionFile));
	}
}
