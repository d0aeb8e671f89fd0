/*
 * Stand-in for the app store's "remove update alarm" endpoint that ServerLogin.unregisteTstroeUpdate
 * posts to (https, /shop_client/scproxy.omp). The code names fixed IP addresses for it; the system
 * property simplesync.store.ip points them at this machine. It reads the 28-byte packet (short
 * 0x4200, MDN 11 bytes and NUL, device code 4 bytes, product id 10 bytes) and answers the command
 * with result 0 for a well-formed packet, 1 otherwise.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.ByteBuffer;

public class StoreServer implements HttpHandler {
	@Override
	public void handle(HttpExchange exchange) throws IOException {
		byte[] packet = exchange.getRequestBody().readAllBytes();
		boolean ok = packet.length == 28 && ByteBuffer.wrap(packet).getShort() == 0x4200 && packet[13] == 0;
		StandIns.reply(exchange, ByteBuffer.allocate(3).putShort((short) 0x4200).put((byte) (ok ? 0 : 1)).array());
	}
}
