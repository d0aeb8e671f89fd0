/*
 * Stand-in for the presence (PM) server that loginscreen/PMServer reaches at the <cpnsIp> and
 * <cpnsPort> of the member stand-in's login reply: raw TCP, CPNS frames (16-byte header "CPNS",
 * version 1 0, total length at 6, type at 10; strings are a short byte length and UTF-16LE bytes).
 * It keeps the devices that sent a service request, per account, and answers
 * 0x0101 SERVICE_REQ with 0x0102, 0x0103 DEVICE_AVAILABLE_NOTICE with 0x0107 and the account's
 * other devices, and 0x0109 RELAYSERVER_INFO_REQ with 0x010A (the relay server's address, result 1
 * when the target key is none of the account's devices).
 */
package stubs;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PresenceServer {
	public static final int PORT = 8900;
	/** the relay server handed out in 0x010A: where a relay stand-in (RelayStandIn) listens */
	public static String relayIP = "127.0.0.1";
	public static int relayPort = 8901;
	/** devices by account (user id), each by its MAC */
	static final Map<String, Map<String, Device>> accounts = new ConcurrentHashMap<>();
	private static int serial = 0;

	static class Device {
		short type1, type2;
		String name, model, publicIP, privateIP, key;
		byte[] mac;
		int port;
		byte share;
	}

	static void start() throws IOException {
		ServerSocket server = new ServerSocket(PORT, 50, InetAddress.getLoopbackAddress());
		Thread accept = new Thread(() -> {
			while (true) {
				try {
					Socket s = server.accept();
					new Thread(() -> serve(s)).start();
				} catch (IOException e) {
					return;
				}
			}
		});
		accept.setDaemon(true);
		accept.start();
	}

	/** Answers frames on one connection until the device closes it. */
	private static void serve(Socket s) {
		try (s) {
			DataInputStream in = new DataInputStream(s.getInputStream());
			byte[] head = new byte[16];
			while (true) {
				in.readFully(head);
				ByteBuffer h = ByteBuffer.wrap(head);
				byte[] body = new byte[h.getInt(6) - 16];
				in.readFully(body);
				ByteBuffer b = ByteBuffer.wrap(body);
				ByteBuffer out = ByteBuffer.allocate(10000).put("CPNS".getBytes()).put((byte) 1).put((byte) 0).putInt(0);
				switch (h.getShort(10)) {
				case 0x0101: {
					Device d = new Device();
					d.type1 = b.getShort();
					d.type2 = b.getShort();
					d.name = str(b);
					d.model = str(b);
					d.mac = bytes(b);
					d.privateIP = str(b);
					d.port = b.getInt();
					d.share = b.get();
					b.get(); // request code
					String user = str(b);
					d.key = str(b);
					d.publicIP = s.getInetAddress().getHostAddress();
					accounts.computeIfAbsent(user, u -> new ConcurrentHashMap<>()).put(Arrays.toString(d.mac), d);
					out.putShort((short) 0x0102).putInt(0).putInt(0);
					put(put(put(put(put(out, d.name), d.model), d.mac), d.privateIP), d.key).putInt(d.port).put(d.share).put((byte) 0);
					break;
				}
				case 0x0103: {
					byte[] mac = bytes(b);
					List<Device> peers = new ArrayList<>();
					for (Device d : accounts.getOrDefault(str(b), Map.of()).values())
						if (!Arrays.equals(d.mac, mac))
							peers.add(d);
					out.putShort((short) 0x0107).putInt(0).putInt(0).put((byte) 0).put((byte) 0);
					out.putInt(++serial).putInt(peers.size());
					for (Device d : peers) {
						out.putShort(d.type1).putShort(d.type2);
						put(put(put(put(put(out, d.name), d.model), d.mac), d.publicIP), d.privateIP).putInt(d.port).put(d.share);
						put(out, d.key);
					}
					break;
				}
				case 0x0109: {
					b.getInt();
					String user = str(b), own = str(b), target = str(b);
					boolean known = false;
					for (Device d : accounts.getOrDefault(user, Map.of()).values())
						known |= d.key.equals(target);
					out.putShort((short) 0x010A).putInt(0).putInt(0);
					put(out, relayIP).putInt(relayPort).put((byte) (known ? 0 : 1));
					put(put(put(out, user), own), target);
					break;
				}
				default:
					return;
				}
				out.putInt(6, out.position());
				s.getOutputStream().write(out.array(), 0, out.position());
			}
		} catch (IOException e) {
			// the device closed the connection
		}
	}

	private static byte[] bytes(ByteBuffer b) {
		byte[] field = new byte[b.getShort()];
		b.get(field);
		return field;
	}

	private static String str(ByteBuffer b) {
		return new String(bytes(b), StandardCharsets.UTF_16LE).replace("\0", "");
	}

	private static ByteBuffer put(ByteBuffer out, byte[] field) {
		return out.putShort((short) field.length).put(field);
	}

	private static ByteBuffer put(ByteBuffer out, String field) {
		return put(out, field.getBytes(StandardCharsets.UTF_16LE));
	}
}
