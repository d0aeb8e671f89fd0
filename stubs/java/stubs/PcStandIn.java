/*
 * Stand-in for the PC program that the app connects to as a device of model "PC": not rebuilt. It
 * listens on the CPNS TCP port, takes the FIND (0x01) that the app sends right after connecting,
 * and answers each SYNC_COMMAND_REQ (0x500: sync session key, command 0 messages, 1 addresses,
 * 2 call list) with SYNC_COMMAND_RESP (0x501, code 0 done; 1 when no device has introduced itself
 * with FIND or the command is unknown). Each request is printed as a line on standard output.
 * Usage: PcStandIn [port]
 */
package stubs;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;

public class PcStandIn {

	public static void main(String[] args) throws IOException {
		ServerSocket ss = new ServerSocket(args.length > 0 ? Integer.parseInt(args[0]) : 8989);
		System.out.println("READY");
		while (true) {
			try (Socket s = ss.accept()) {
				DataInputStream in = new DataInputStream(s.getInputStream());
				String device = null;
				while (true) {
					ByteBuffer p = CpnsWire.read(in);
					int type = CpnsWire.type(p);
					if (type == 0x01) {
						p.getShort();
						p.getShort();
						String name = CpnsWire.str(p), model = CpnsWire.str(p);
						int mac = p.getShort() & 0xffff;
						p.position(p.position() + mac + 1); // MAC and share type
						CpnsWire.str(p);
						device = name;
						System.out.println("FIND name=" + name + " model=" + model + " user=" + CpnsWire.str(p));
					} else if (type == 0x500) {
						String syncKey = CpnsWire.str(p);
						byte code = p.get();
						int result = device != null && syncKey.length() > 0 && code >= 0 && code <= 2 ? 0 : 1;
						System.out.println("SYNC code=" + code + " from=" + device + " result=" + result);
						CpnsWire.send(s.getOutputStream(), CpnsWire.start(0x501).putInt(result));
					} else {
						System.out.println("UNHANDLED " + type);
					}
				}
			} catch (IOException e) {
				System.out.println("CLOSED");
			}
		}
	}
}
