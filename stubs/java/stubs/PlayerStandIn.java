/*
 * Stand-in for a photo frame (DPF) or Wi-Fi speaker (MP3P): a device with its own player, not
 * rebuilt. It listens on the CPNS TCP port and keeps one player state from the requests it gets:
 * CONTROL_PLAY_REQ (0x08: play, pause, resume, rewind, fast forward, seek, volume, stop, total
 * time) answered by CONTROL_PLAY_RESP (0x09) with the mode carried out, CONTROL_PLAY_QUERY (0x0A)
 * answered by CONTROL_PLAY_STATUS (0x0B) and CONTROL_PLAYLIST_REQ (0x0C) answered by
 * CONTROL_PLAYLIST_RESP (0x0D). Each request is printed as a line on standard output.
 * Usage: PlayerStandIn [port]
 */
package stubs;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class PlayerStandIn {
	static final byte STOP = 0, PLAY = 1, PAUSE = 2;

	String file = "";
	byte status = STOP;
	int volume = 50, total, position;
	long playingSince;
	final List<String> playlist = new ArrayList<String>();

	public static void main(String[] args) throws IOException {
		ServerSocket ss = new ServerSocket(args.length > 0 ? Integer.parseInt(args[0]) : 8989);
		PlayerStandIn player = new PlayerStandIn();
		System.out.println("READY");
		while (true) {
			try (Socket s = ss.accept()) {
				player.serve(new DataInputStream(s.getInputStream()), s.getOutputStream());
			} catch (IOException e) {
				System.out.println("CLOSED");
			}
		}
	}

	int now() {
		return status == PLAY ? position + (int) ((System.currentTimeMillis() - playingSince) / 1000) : position;
	}

	void serve(DataInputStream in, OutputStream out) throws IOException {
		while (true) {
			ByteBuffer p = CpnsWire.read(in);
			int type = CpnsWire.type(p);
			if (type == 0x08) {
				int rq = p.getInt();
				byte mode = p.get();
				int value = p.getInt();
				String sender = CpnsWire.str(p);
				String path = CpnsWire.str(p).replace("\0", "");
				System.out.println("PLAY mode=" + mode + " value=" + value + " path=" + path + " from=" + sender);
				byte done = control(mode, value, path);
				CpnsWire.send(out, CpnsWire.start(0x09).putInt(rq).put(done));
			} else if (type == 0x0A) {
				System.out.println("QUERY");
				ByteBuffer b = CpnsWire.str(CpnsWire.start(0x0B), file);
				CpnsWire.send(out, b.putInt(total).putInt(now()).put((byte) volume).put(status));
			} else if (type == 0x0C) {
				int rq = p.getInt();
				byte media = p.get();
				int n = p.getInt();
				playlist.clear();
				for (int i = 0; i < n; i++)
					playlist.add(CpnsWire.str(p));
				String user = CpnsWire.str(p), key1 = CpnsWire.str(p), key2 = CpnsWire.str(p);
				System.out.println("PLAYLIST media=" + media + " items=" + playlist);
				ByteBuffer b = CpnsWire.start(0x0D).putInt(rq).put((byte) (n > 0 ? 0 : 2));
				CpnsWire.send(out, CpnsWire.str(CpnsWire.str(CpnsWire.str(b, user), key1), key2));
			} else {
				System.out.println("UNHANDLED " + type);
			}
		}
	}

	/** Carries out one control request; returns the mode done, 0 when it can't be done. */
	byte control(byte mode, int value, String path) {
		int at = now();
		switch (mode) {
		case 1: // play
			if (path.length() == 0 && playlist.isEmpty())
				return 0;
			file = path.length() > 0 ? path : playlist.get(0);
			at = 0;
			status = PLAY;
			break;
		case 2: // pause
			if (status != PLAY)
				return 0;
			status = PAUSE;
			break;
		case 3: // resume
			if (status != PAUSE)
				return 0;
			status = PLAY;
			break;
		case 4: // rewind: the previous item of the playlist, or the start
		case 5: // fast forward: the next item of the playlist
			int i = playlist.indexOf(file) + (mode == 4 ? -1 : 1);
			if (i >= 0 && i < playlist.size())
				file = playlist.get(i);
			at = 0;
			break;
		case 6: // seek
			at = value;
			break;
		case 7: // volume
			volume = value;
			break;
		case 8: // stop
			status = STOP;
			at = 0;
			break;
		case 9: // total time of the current item
			total = value;
			break;
		default:
			return 0;
		}
		position = at;
		playingSince = System.currentTimeMillis();
		return mode;
	}
}
