package com.skt.simplesync.lan;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.skt.simplesync.ServerThread.CPNSServerThread;
import com.skt.simplesync.androsd.WebService;
import com.skt.simplesync.contents.HMediaScanner;
import com.skt.simplesync.util.CPNSUtil;
import com.skt.simplesync.util.LoginUserInfo;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubs.MediaProvider;

/**
 * A peer copy of the app, run by Lan in namespace cpns2 (cpns3 with -Dpeer.n=3) through JUnitCore: it writes its own
 * files, starts its web service and sets its server going as DeviceListScreenActivity.startServerThread
 * does, and then takes
 * commands on standard input: "account ID" logs in as ID and sends FIND, "close" stops the server
 * (CLOSE), "start" sets it going again. Its photo is a real JPEG, which the media store's thumbnail
 * call decodes (native graphics).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PeerHost {
	/** The peer's own files, by folder (Files, Music, Video, Photo) and name. */
	public static final String[][] FILES = { { "Files", "a.txt" }, { "Files", "b.bin" }, { "Music", "song.mp3" },
			{ "Video", "clip.mp4" }, { "Photo", "beach.jpg" } };
	/** The photo's width and height, below MediaStore's micro thumbnail size, so its thumbnail keeps them. */
	public static final int PHOTO_SIZE = 40;

	private CPNSServerThread server;

	@Test
	public void serve() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		Lan.join(c, Integer.getInteger("peer.n", 2), System.getProperty("peer.user", Lan.USER));
		MediaProvider media = MediaProvider.register();
		Uri[] tables = { MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI };
		for (int i = 0; i < FILES.length; i++) {
			File f = new File(CPNSUtil.sLocalExternalMemoryRoot + "SimpleSync/" + FILES[i][0], FILES[i][1]);
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			if (f.getName().endsWith(".jpg"))
				Bitmap.createBitmap(PHOTO_SIZE, PHOTO_SIZE, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, b);
			else
				b.write(content(f.getName()));
			write(f, b.toByteArray());
			if (i >= 2) { // as the media scanner enters them
				ContentValues v = new ContentValues();
				v.put("_display_name", f.getName());
				v.put("_data", f.getAbsolutePath());
				v.put("title", f.getName());
				v.put("duration", 61000);
				v.put("date_modified", f.lastModified() / 1000);
				v.put("_size", f.length());
				media.insert(tables[i - 2], v);
			}
		}
		Robolectric.buildService(WebService.class).create(); // as LoginManager's START_WEB_SERVICE starts it
		start(c);
		System.out.println("PEER " + CPNSUtil.sLocalExternalMemoryRoot);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String l; (l = in.readLine()) != null;) {
			if (l.startsWith("account ")) {
				LoginUserInfo.mEmailAddress = l.substring(8);
				CPNSServerThread.Init(c);
				server.broadcast_CPNS_FIND();
			} else if (l.equals("close")) {
				server.stopServer();
			} else if (l.equals("start")) {
				start(c);
			}
			System.out.println("DONE " + l);
		}
	}

	private void start(Context c) {
		CPNSServerThread.Init(c);
		server = new CPNSServerThread(c);
		HMediaScanner.mResolver = c.getContentResolver();
		HMediaScanner.mContext = c;
		server.broadcast_CPNS_FIND();
	}

	/** The bytes of the peer's file of that name: its name, then a counting pattern. */
	public static byte[] content(String name) {
		byte[] b = new byte[name.endsWith(".bin") ? 400000 : 64];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) (i < name.length() ? name.charAt(i) : i * 7);
		return b;
	}

	public static void write(File f, byte[] b) throws Exception {
		f.getParentFile().mkdirs();
		try (FileOutputStream o = new FileOutputStream(f)) {
			o.write(b);
		}
	}
}
