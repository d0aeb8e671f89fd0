/*
 * Stand-in for the relay server that the presence (PM) server hands out for devices behind
 * another network: not rebuilt. A client opens with ISERVER_RELAYSERVER_CONNECT (0x10B: user id,
 * own session key, target session key); the stand-in connects to the target device, answers
 * ISERVER_RELAYSERVER_CONNECT_RESP (0x10C, ack 0, or 1 when the target can't be reached) and from
 * then on passes the bytes both ways. The target is the device that the request's target session
 * key names, out of the devices given on the command line as the presence server would have
 * registered them, each as key=host:port; an unknown key is answered with ack 1.
 * Usage: RelayStandIn port key=host:port...
 */
package stubs;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class RelayStandIn {

	public static void main(String[] args) throws IOException {
		ServerSocket ss = new ServerSocket(Integer.parseInt(args[0]));
		Map<String, String> devices = new HashMap<String, String>();
		for (int i = 1; i < args.length; i++)
			devices.put(args[i].substring(0, args[i].lastIndexOf('=')), args[i].substring(args[i].lastIndexOf('=') + 1));
		System.out.println("READY");
		while (true) {
			final Socket s = ss.accept();
			try {
				ByteBuffer p = CpnsWire.read(new DataInputStream(s.getInputStream()));
				if (CpnsWire.type(p) != 0x10B) {
					s.close();
					continue;
				}
				int rq = p.getInt();
				String user = CpnsWire.str(p), key1 = CpnsWire.str(p), key2 = CpnsWire.str(p);
				String address = devices.get(key2);
				Socket target = null;
				try {
					if (address != null)
						target = new Socket(address.substring(0, address.indexOf(':')), Integer.parseInt(address.substring(address.indexOf(':') + 1)));
				} catch (IOException e) {
					// answered below with ack 1
				}
				System.out.println("CONNECT user=" + user + " key=" + key2 + " target=" + (target != null));
				ByteBuffer b = CpnsWire.str(CpnsWire.start(0x10C).putInt(rq), user).putInt(0).put((byte) (target != null ? 0 : 1));
				CpnsWire.send(s.getOutputStream(), CpnsWire.str(CpnsWire.str(CpnsWire.str(b, ""), key1), key2));
				if (target == null) {
					s.close();
					continue;
				}
				pipe(s, target);
				pipe(target, s);
			} catch (IOException e) {
				s.close();
			}
		}
	}

	static void pipe(final Socket from, final Socket to) {
		new Thread(new Runnable() {
			public void run() {
				byte[] buf = new byte[65536];
				try {
					InputStream in = from.getInputStream();
					OutputStream out = to.getOutputStream();
					for (int n; (n = in.read(buf)) > 0;)
						out.write(buf, 0, n);
				} catch (IOException e) {
					// either side closed
				}
				try {
					from.close();
					to.close();
				} catch (IOException e) {
				}
			}
		}).start();
	}
}
