/*
 * Stand-in support, not part of the app: the CPNS framing that the device stand-ins in this folder
 * read and write, as the app's own parser (ClientTCPManager) reads it. A packet is a 16-byte header
 * ("CPNS", version 1 0, int total length at offset 6, short type at offset 10, four zero bytes)
 * and a body; numbers are big-endian and a string is a u16 byte length and UTF-16LE bytes.
 */
package stubs;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class CpnsWire {

	/** Reads one whole packet; the returned buffer stands after the header. */
	public static ByteBuffer read(DataInputStream in) throws IOException {
		byte[] head = new byte[16];
		in.readFully(head);
		if (head[0] != 'C' || head[1] != 'P' || head[2] != 'N' || head[3] != 'S')
			throw new IOException("not a CPNS packet");
		byte[] p = new byte[ByteBuffer.wrap(head).getInt(6)];
		System.arraycopy(head, 0, p, 0, 16);
		in.readFully(p, 16, p.length - 16);
		return (ByteBuffer) ByteBuffer.wrap(p).position(16);
	}

	public static int type(ByteBuffer packet) {
		return packet.getShort(10) & 0xffff;
	}

	public static ByteBuffer start(int type) {
		ByteBuffer b = ByteBuffer.allocate(65536);
		b.put("CPNS".getBytes(StandardCharsets.US_ASCII)).put((byte) 1).put((byte) 0);
		return b.putInt(0).putShort((short) type).putInt(0);
	}

	public static void send(OutputStream out, ByteBuffer b) throws IOException {
		b.putInt(6, b.position());
		out.write(b.array(), 0, b.position());
		out.flush();
	}

	public static String str(ByteBuffer b) {
		byte[] s = new byte[b.getShort() & 0xffff];
		b.get(s);
		return new String(s, StandardCharsets.UTF_16LE);
	}

	public static ByteBuffer str(ByteBuffer b, String s) {
		byte[] bytes = s.getBytes(StandardCharsets.UTF_16LE);
		return b.putShort((short) bytes.length).put(bytes);
	}
}
