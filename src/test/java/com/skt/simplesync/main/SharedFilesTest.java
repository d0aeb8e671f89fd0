/*
 * Checks that files handed in through ShareRequestHandler as SEND_MULTIPLE come up preselected in
 * the local list of a MainActivity connected to a peer address. The test creates three empty
 * files, shares two of them, and builds the activity against a local port where nothing listens.
 * It then polls until the list has all three rows and checks each row's selection.
 */
package com.skt.simplesync.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.skt.simplesync.R;
import com.skt.simplesync.custom.FileItem;
import com.skt.simplesync.custom.HFileListView;
import com.skt.simplesync.util.CPNSUtil;
import com.skt.simplesync.util.LoginUserInfo;
import com.skt.simplesync.util.ShareRequestHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.MediaProvider;

/**
 * Files shared into the app (SEND_MULTIPLE, as the splash screen hands it on) are opened in their
 * category of the local list and come preselected. No peer answers here, which the local side does
 * not need.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedFilesTest {

	@Test
	public void sharedFilesComePreselected() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MediaProvider.register();
		LoginUserInfo.isUserInfoValid = true;
		MainActivity.bMainActivityIsRunning = false;
		assertTrue(CPNSUtil.checkCPNSFolder());
		File a = new File(CPNSUtil.sLocalFileRootFolder, "a.txt"), b = new File(CPNSUtil.sLocalFileRootFolder, "b.txt"), c = new File(CPNSUtil.sLocalFileRootFolder, "c.txt");
		// Zero-length files are enough; only their names and selection matter.
		for (File f : new File[] { a, b, c }) new FileOutputStream(f).close();
		// a.txt and c.txt are shared and b.txt is not, so b.txt is the one row expected
		// unselected.
		ArrayList<Uri> shared = new ArrayList<Uri>();
		shared.add(Uri.fromFile(a));
		shared.add(Uri.fromFile(c));
		// The share has to be registered before MainActivity is built, since the activity reads it
		// while building its list.
		ShareRequestHandler.initShareRequestHandler(RuntimeEnvironment.getApplication(),
				new Intent(Intent.ACTION_SEND_MULTIPLE).setType("text/plain").putParcelableArrayListExtra(Intent.EXTRA_STREAM, shared));
		int port;
		// A port taken and released at once is free but not listening, so no peer answers on it.
		try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent()
				.putExtra(MainActivity.SERVER_IP_ADDRESS, "127.0.0.1").putExtra(MainActivity.SERVER_PORT, port)
				.putExtra(MainActivity.SERVER_NAME, "PC").putExtra(MainActivity.SERVER_MODEL, "PC")).setup();
		MainActivity main = controller.get();
		HFileListView local = (HFileListView) main.findViewById(R.id.flv_local_file);
		// Up to 300 rounds of 20 ms, running the looper so the list's results get applied.
		for (int i = 0; i < 300 && local.mAdapter.getCount() < 3; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(3, local.mAdapter.getCount());
		for (FileItem f : local.mAdapter.mItems)
			assertEquals(f.sFileName, !f.sFileName.equals("b.txt"), f.bSelected);
		assertEquals(2, local.mAdapter.getTotalSelected());
		controller.pause().stop().destroy();
	}
}
