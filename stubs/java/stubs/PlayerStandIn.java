/*
 * Stand-in for a photo frame (DPF) or Wi-Fi speaker (MP3P): a device with its own player, not
 * rebuilt. It listens on the CPNS TCP port and keeps one player state from the requests it gets:
 * CONTROL_PLAY_REQ (0x08: play, pause, resume, rewind, fast forward, seek, volume, stop, total
 * time) answered by CONTROL_PLAY_RESP (0x09) with the mode carried out, CONTROL_PLAY_QUERY (0x0A)
 * answered by CONTROL_PLAY_STATUS (0x0B), which it also reports by itself every 2 s while it
 * plays, and CONTROL_PLAYLIST_REQ (0x0C) answered by
 * CONTROL_PLAYLIST_RESP (0x0D). FILE_GETLIST_REQ (0x11) lists the files of its own media folder
 * that are of the category asked, sorted by extension as the app sorts them (GETLIST_RESP 0x12,
 * then SENDLIST_INFO 0x13). Each request is printed as a line on standard
 * output. Usage: PlayerStandIn port mediaFolder
 */
package stubs;

import com.skt.simplesync.util.FileManager;

import java.io.DataInputStream;
import java.io.File;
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
	File media;

	public static void main(String[] args) throws IOException {
		ServerSocket ss = new ServerSocket(Integer.parseInt(args[0]));
		PlayerStandIn player = new PlayerStandIn();
		player.media = new File(args[1]);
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

	synchronized void status(OutputStream out) throws IOException {
		ByteBuffer b = CpnsWire.str(CpnsWire.start(0x0B), file);
		CpnsWire.send(out, b.putInt(total).putInt(now()).put((byte) volume).put(status));
	}

	void serve(DataInputStream in, final OutputStream out) throws IOException {
		Thread reports = new Thread(new Runnable() {
			public void run() {
				try {
					while (true) {
						Thread.sleep(2000);
						if (status == PLAY)
							status(out);
					}
				} catch (Exception e) {
					// connection gone
				}
			}
		});
		reports.setDaemon(true);
		reports.start();
		try {
			serveRequests(in, out);
		} finally {
			reports.interrupt();
		}
	}

	void serveRequests(DataInputStream in, OutputStream out) throws IOException {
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
				synchronized (this) {
					CpnsWire.send(out, CpnsWire.start(0x09).putInt(rq).put(control(mode, value, path)));
				}
			} else if (type == 0x0A) {
				System.out.println("QUERY");
				status(out);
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
			} else if (type == 0x11) {
				int rq = p.getInt();
				String dir = CpnsWire.str(p);
				byte listType = p.get();
				byte kind = (byte) (listType == 2 ? 6 : listType == 1 ? 5 : listType == 4 ? 7 : 8);
				List<File> files = new ArrayList<File>();
				for (File f : media.listFiles())
					if (FileManager.getFileTypeFromExtention(f.getName()) == (kind == 8 ? FileManager.FILE_TYPE_OTHER : kind))
						files.add(f);
				System.out.println("GETLIST type=" + listType + " dir=" + dir);
				ByteBuffer b = CpnsWire.start(0x12).putInt(rq).put((byte) 0).putInt(files.size()).putInt(32768);
				CpnsWire.send(out, creds(CpnsWire.str(b, "")));
				if (files.isEmpty())
					continue; // as the app's own server: no SENDLIST_INFO for an empty list
				b = CpnsWire.start(0x13).putInt(rq).put((byte) 4).putInt(0).putInt(files.size());
				for (File f : files) {
					CpnsWire.str(CpnsWire.str(b.put(kind).putLong(f.length()).putLong(0).putLong(f.lastModified() / 1000), f.getPath()), "");
				}
				CpnsWire.send(out, creds(b));
			} else {
				System.out.println("UNHANDLED " + type);
			}
		}
	}

	static ByteBuffer creds(ByteBuffer b) {
		return CpnsWire.str(CpnsWire.str(CpnsWire.str(b, "player"), "player key"), "");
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
