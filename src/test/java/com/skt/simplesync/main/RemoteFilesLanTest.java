/*
 * Runs MainActivity against a second copy of the app started through Lan in namespace cpns2, and
 * checks listing, download, upload, delete, streaming, device change, relay and close handling.
 * That peer is started once for the class and reports its storage root on a "PEER " line, which
 * peerRoot keeps for building expected paths. open() reaches MainActivity the way a user does,
 * through DeviceListScreenActivity. relayed() instead builds MainActivity directly with relay
 * extras. Every wait goes through until(), which polls the main looper, and most waits also need
 * ClientTCPManager's static status back at idle, so one transfer has ended before the next step.
 * close() ends whichever screens the test left open.
 */
package com.skt.simplesync.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;

import com.skt.simplesync.R;
import com.skt.simplesync.custom.FileItem;
import com.skt.simplesync.custom.HGalleryAdapter;
import com.skt.simplesync.demo.VideoViewActivity;
import com.skt.simplesync.custom.HFileListView;
import com.skt.simplesync.devicelistscreen.DeviceListScreenActivity;
import com.skt.simplesync.lan.Lan;
import com.skt.simplesync.lan.PeerHost;
import com.skt.simplesync.loginscreen.ServerLogin;
import com.skt.simplesync.util.CPNSUtil;
import com.skt.simplesync.util.LoginUserInfo;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Browsing and file transfer with the peer copy of the app in namespace cpns2, opened from the device list. */
@RunWith(RobolectricTestRunner.class)
public class RemoteFilesLanTest {
	/**
	 * Shared by all tests, so a test that stops it must start it again before finishing.
	 */
	private static Lan peer;
	/**
	 * The peer's root path as it printed it, with the SimpleSync folders below it.
	 */
	private static String peerRoot;

	/**
	 * Kept in fields so close() can end them after the test.
	 */
	private ActivityController<DeviceListScreenActivity> list;
	private ActivityController<MainActivity> main;

	@BeforeClass
	public static void startPeer() throws Exception {
		peer = new Lan("cpns2", "org.junit.runner.JUnitCore", PeerHost.class.getName());
		String l = peer.await("PEER ", 180);
		// indexOf plus 5 skips the five characters of "PEER ", leaving just the path that follows.
		peerRoot = l.substring(l.indexOf("PEER ") + 5);
	}

	@AfterClass
	public static void stopPeer() {
		peer.close();
	}

	@Test
	public void listsAndDownloadsFiles() throws Exception {
		final MainActivity m = open();
		final HFileListView remote = (HFileListView) m.findViewById(R.id.flv_remote_file);
		category(m, 3, remote, "a.txt", "b.bin"); // File
		final File a = new File(CPNSUtil.sLocalFileRootFolder, "a.txt"), b = new File(CPNSUtil.sLocalFileRootFolder, "b.bin");
		// a download that can't be saved (a folder stands at its place) fails, and the next ones run
		assertTrue(a.mkdirs());
		click(remote, names(remote).indexOf("a.txt"));
		m.findViewById(R.id.ib_transfer).performClick();
		// The failure shows as this toast, and the status must also return to idle before the next
		// transfer is started.
		until(new Callable<Boolean>() {
			public Boolean call() {
				return m.getString(R.string.not_download_other_operation).equals(ShadowToast.getTextOfLatestToast())
						&& ClientTCPManager.iCurrentStatus == ClientTCPManager.STATUS_IDLE;
			}
		});
		// Removing the folder lets the second attempt at a.txt succeed.
		assertTrue(a.delete());
		Thread.sleep(1001); // the screen drops presses less than a second apart
		if (!remote.mAdapter.mItems.get(names(remote).indexOf("a.txt")).bSelected) // a failed one stays selected
			click(remote, names(remote).indexOf("a.txt"));
		click(remote, names(remote).indexOf("b.bin"));
		m.findViewById(R.id.ib_transfer).performClick();
		until(new Callable<Boolean>() {
			public Boolean call() {
				// Lengths are compared first because the files grow during the download; the byte
				// comparison follows once they match.
				return b.length() == PeerHost.content("b.bin").length && a.length() == PeerHost.content("a.txt").length
						&& ClientTCPManager.iCurrentStatus == ClientTCPManager.STATUS_IDLE;
			}
		});
		assertArrayEquals(PeerHost.content("a.txt"), Files.readAllBytes(a.toPath()));
		assertArrayEquals(PeerHost.content("b.bin"), Files.readAllBytes(b.toPath()));
	}

	/** Each category lists the peer's file; the thumbnail of its photo arrives in place of the placeholder. */
	@Test
	public void listsMusicVideoAndPhotosOfThePeer() throws Exception {
		MainActivity m = open();
		int[] lists = { R.id.flv_remote_audio, R.id.flv_remote_video, R.id.fgv_remote_image };
		String[] names = { "song.mp3", "clip.mp4", "beach.jpg" };
		for (int i = 0; i < 3; i++) {
			click((AdapterView<?>) m.findViewById(R.id.cslv_right), i);
			final AbsListView list = (AbsListView) m.findViewById(lists[i]);
			until(new Callable<Boolean>() {
				public Boolean call() {
					return list.getAdapter() != null && list.getAdapter().getCount() == 1;
				}
			});
			assertEquals(names[i], ((FileItem) list.getAdapter().getItem(0)).sFileName);
			// Only the photo category has a thumbnail; the loop waits until the decoded bitmap's
			// width equals PHOTO_SIZE, so the peer's picture has replaced the placeholder.
			if (i == 2)
				until(new Callable<Boolean>() {
					public Boolean call() {
						// No children exist until a layout pass has run, so an empty list counts
						// as not yet.
						ImageView thumb = list.getChildCount() == 0 ? null : (ImageView) list.getChildAt(0).findViewById(R.id.iv_thumbnail);
						return thumb != null && ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth() == PeerHost.PHOTO_SIZE;
					}
				});
			m.findViewById(R.id.btn_remote_current_folder_name).performClick(); // back to the categories
		}
	}

	@Test
	public void streamsAVideoFromThePeersWebService() throws Exception {
		final MainActivity m = open();
		final HFileListView videos = (HFileListView) m.findViewById(R.id.flv_remote_video);
		category(m, 1, videos, "clip.mp4"); // Video
		click(videos, 0);
		m.findViewById(R.id.ib_remote_open).performClick();
		// Opening a remote video starts the player for a result, with the stream address in the
		// MEDIAURI extra.
		Intent in = shadowOf(m).getNextStartedActivityForResult().intent;
		String uri = in.getStringExtra(MainActivity.MEDIAURI);
		// The expected address is the peer's HTTP service followed by peerRoot and the file's
		// place under SimpleSync/Video.
		assertEquals("http://10.77.0.2:8080" + peerRoot + "SimpleSync/Video/clip.mp4", uri);
		Robolectric.buildActivity(VideoViewActivity.class, in).setup();
		HttpURLConnection c = (HttpURLConnection) new URL(uri).openConnection();
		// A 10000 ms read timeout keeps a stalled peer from blocking the test.
		c.setReadTimeout(10000);
		try (InputStream body = c.getInputStream()) {
			// The streamed body must equal the peer's file byte for byte.
			assertArrayEquals(PeerHost.content("clip.mp4"), body.readAllBytes());
		}

		// a video that the peer lists without a '.' in its name isn't streamed: the user is told
		videos.mAdapter.mItems.add(new FileItem(1, -1, "home movie", peerRoot + "SimpleSync/Video", "", 64, 0, null, false));
		// Clearing clip.mp4's selection leaves the added entry as the only one to open.
		videos.mAdapter.setAllSelected(false);
		click(videos, videos.mAdapter.mItems.size() - 1);
		Thread.sleep(1001); // the screen drops presses less than a second apart
		m.findViewById(R.id.ib_remote_open).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(m.getString(R.string.remote_player_cannot_play_convert), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void changesToAnotherOnlinePeer() throws Exception {
		// A second peer in cpns3 with peer.n=3; try-with-resources stops it even when an assertion
		// fails.
		try (Lan other = new Lan("cpns3", "-Dpeer.n=3", "org.junit.runner.JUnitCore", PeerHost.class.getName())) {
			String l = other.await("PEER ", 180);
			String otherRoot = l.substring(l.indexOf("PEER ") + 5);
			final MainActivity m = open();
			m.findViewById(R.id.ib_remote_device_icon).performClick();
			ShadowActivity.IntentForResult in = shadowOf(m).getNextStartedActivityForResult();
			ChangeDeviceScreenActivity change = Robolectric.buildActivity(ChangeDeviceScreenActivity.class, in.intent).setup().get();
			final Gallery g = (Gallery) change.findViewById(R.id.change_device_screen_gallery);
			until(new Callable<Boolean>() {
				public Boolean call() {
					// Exactly one entry, Device 3, must appear, so the device already open is not
					// offered.
					return g.getAdapter().getCount() == 1 && ((HGalleryAdapter) g.getAdapter()).getItem(0).sTitle.equals("Device 3");
				}
			});
			assertNotEquals(View.VISIBLE, change.findViewById(R.id.change_divice_screen_no_list_img).getVisibility());
			g.performItemClick(null, 0, 0);
			// The gallery tap sets the change screen's result, which is passed back to
			// MainActivity as the system would.
			shadowOf(m).receiveResult(in.intent, shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());
			final HFileListView remote = (HFileListView) m.findViewById(R.id.flv_remote_file);
			final String root = otherRoot;
			until(new Callable<Boolean>() {
				public Boolean call() {
					// The File category is tapped only after the new connection is up, the list is
					// empty and nothing is running; otherwise the tap would be ignored.
					if (ClientTCPManager.bClientTCPManagerThreadIsRunning && remote.mAdapter.mItems.isEmpty()
							&& ClientTCPManager.iCurrentStatus == ClientTCPManager.STATUS_IDLE)
						click((AdapterView<?>) m.findViewById(R.id.cslv_right), 3); // File, once connected
					// Rows whose parent path starts with the new root prove the listing came from
					// the other peer.
					return !remote.mAdapter.mItems.isEmpty() && remote.mAdapter.mItems.get(0).sParentPath.startsWith(root);
				}
			});
			assertEquals("10.77.0.3", MainActivity.sPeerServerIP);
		}
	}

	@Test
	public void cancelsADownload() throws Exception {
		final MainActivity m = open();
		final HFileListView remote = (HFileListView) m.findViewById(R.id.flv_remote_file);
		category(m, 3, remote, "a.txt", "b.bin"); // File
		click(remote, names(remote).indexOf("b.bin"));
		m.findViewById(R.id.ib_transfer).performClick();
		ShadowActivity.IntentForResult in = shadowOf(m).getNextStartedActivityForResult();
		// Raises the transfer dialog through Lan.onTop before it is built from the captured
		// intent.
		Lan.onTop(m, FileTransferDialogActivity.class);
		ActivityController<FileTransferDialogActivity> shown = Robolectric.buildActivity(FileTransferDialogActivity.class, in.intent).setup();
		FileTransferDialogActivity dialog = shown.get();
		until(new Callable<Boolean>() {
			public Boolean call() {
				// The cancel is pressed only once the download is under way.
				return ClientTCPManager.iCurrentStatus == ClientTCPManager.STATUS_DOWNLOADING;
			}
		});
		dialog.findViewById(R.id.file_transfer_dialog_cancel_button).performClick();
		shadowOf(m).receiveResult(in.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
		Lan.end(shown); // it has finished itself
		final File b = new File(CPNSUtil.sLocalFileRootFolder, "b.bin");
		until(new Callable<Boolean>() {
			public Boolean call() {
				return ClientTCPManager.iCurrentStatus == ClientTCPManager.STATUS_IDLE;
			}
		});
		Thread.sleep(2000); // what the peer would still send
		shadowOf(Looper.getMainLooper()).idle();
		// The partial file is shorter than the peer's copy, so the cancel stopped the transfer.
		assertTrue(b.length() < PeerHost.content("b.bin").length);
	}

	@Test
	public void uploadsFilesOverwritingOrSkipping() throws Exception {
		MainActivity m = open();
		for (int i = 0; i < 2; i++)
			PeerHost.write(new File(CPNSUtil.sLocalFileRootFolder, "up" + i + ".txt"), new byte[0]);
		final HFileListView local = (HFileListView) m.findViewById(R.id.flv_local_file), remote = (HFileListView) m.findViewById(R.id.flv_remote_file);
		category(m, 3, remote, "a.txt", "b.bin"); // File
		until(new Callable<Boolean>() {
			public Boolean call() {
				// Two rows, up0.txt and up1.txt, must be listed before upload() selects them.
				return local.mAdapter.mItems.size() == 2;
			}
		});
		// two files; again after changing them: the receive setting's Skip keeps the peer's
		// copies, Overwrite replaces them
		upload(m, "one", true, "one");
		upload(m, "two", false, "one");
		upload(m, "three", true, "three");
	}

	@Test
	public void deletesARemoteFileAndReportsOneThatIsGone() throws Exception {
		// Both files are written into the peer's Files folder before the screen lists it.
		final File kept = new File(peerRoot + "SimpleSync/Files/del0.txt"), gone = new File(peerRoot + "SimpleSync/Files/del1.txt");
		PeerHost.write(kept, new byte[1]);
		PeerHost.write(gone, new byte[1]);
		MainActivity m = open();
		final HFileListView remote = (HFileListView) m.findViewById(R.id.flv_remote_file);
		category(m, 3, remote, "del0.txt", "del1.txt"); // File
		// Removed after the listing, so the row is still shown and selected but the peer cannot
		// find the file.
		assertTrue(gone.delete());
		click(remote, names(remote).indexOf("del0.txt"));
		click(remote, names(remote).indexOf("del1.txt"));
		m.findViewById(R.id.ib_remote_delete).performClick();
		ShadowActivity.IntentForResult in = shadowOf(m).getNextStartedActivityForResult();
		DeleteDialogActivity confirm = Robolectric.buildActivity(DeleteDialogActivity.class, in.intent).setup().get();
		confirm.findViewById(R.id.ib_ok).performClick();
		shadowOf(m).receiveResult(in.intent, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
		until(new Callable<Boolean>() {
			public Boolean call() {
				// The kept file must be deleted on the peer and its row removed before the failure
				// toast is checked.
				return !kept.exists() && !names(remote).contains("del0.txt") && ClientTCPManager.iCurrentStatus == ClientTCPManager.STATUS_IDLE;
			}
		});
		// a plain file that is no longer there can't be deleted, which the peer tells as failed
		assertEquals(m.getString(R.string.not_delete_remote_other_operation), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void listsFilesOfAPeerReachedThroughTheRelay() throws Exception {
		// the relay's devices, by the session keys the presence server lists them with; device 3 is off
		try (Lan relay = new Lan("cpns3", "stubs.RelayStandIn", "8990", "key of device 3=10.77.0.3:8989", "key of device 2=10.77.0.2:8989")) {
			relay.await("READY", 30);
			Lan.join(RuntimeEnvironment.getApplication(), 1, Lan.USER);
			ServerLogin.sUserID = Lan.USER; // a relayed device is offered only after the server login
			MainActivity m = relayed("key of device 2");
			// The relay logs each CONNECT with the user, the key and whether it found a target;
			// true means the key was mapped.
			relay.await("CONNECT user=" + Lan.USER + " key=key of device 2 target=true", 10);
			final HFileListView remote = (HFileListView) m.findViewById(R.id.flv_remote_file);
			category(m, 3, remote, "a.txt", "b.bin"); // File, once the relay's answer ends the wait
			// The first relayed screen is ended before the second one is built.
			Lan.end(main);

			// a key the relay doesn't know: ack 1, and the relay closes the connection
			final MainActivity unknown = relayed("key of device 9");
			// The unmapped key is logged with target=false; the screen must then finish and show
			// the network-closed toast.
			relay.await("key=key of device 9 target=false", 10);
			until(new Callable<Boolean>() {
				public Boolean call() {
					return unknown.isFinishing();
				}
			});
			assertEquals(m.getString(R.string.network_closed_message), ShadowToast.getTextOfLatestToast());
		}
	}

	/** Opens the device of that session key through the relay, as DeviceListScreenActivity.runMainActivity opens a relayed device. */
	private MainActivity relayed(String key) throws Exception {
		// The address and port are the relay's, not the device's; the session key chooses which
		// device the relay connects to.
		Intent in = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("ServerIPAddress", "10.77.0.3")
				.putExtra("ServerPort", 8990).putExtra("ServerName", "Device 2").putExtra("ServerModel", "Android")
				.putExtra("ServerMACAddress", "2:0:0:0:0:2").putExtra("ServerSessionKey", key)
				.putExtra("ServerConnectType", (byte) 2);
		main = Robolectric.buildActivity(MainActivity.class, in).setup();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return ClientTCPManager.bClientTCPManagerThreadIsRunning;
			}
		});
		// One second of looper time runs the delayed posts made after the client thread starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return main.get();
	}

	@Test
	public void closesWhenThePeerCloses() throws Exception {
		final MainActivity m = open();
		peer.tell("close");
		try {
			until(new Callable<Boolean>() {
				public Boolean call() {
					return m.isFinishing();
				}
			});
			assertEquals(m.getString(R.string.network_closed_message), ShadowToast.getTextOfLatestToast());
		} finally {
			// Restarts the shared peer, and the wait for DONE start holds until it runs again for
			// later tests.
			peer.tell("start");
			peer.await("DONE start", 10);
		}
	}

	/**
	 * Worked example: text "one" writes "one0" and "one1" locally; with overwrite the peer's files
	 * become these, and with skip they keep the previous round's contents.
	 */
	void upload(MainActivity m, String text, boolean overwrite, String expected) throws Exception {
		final File[] peers = new File[2];
		final HFileListView local = (HFileListView) m.findViewById(R.id.flv_local_file);
		for (int i = 0; i < 2; i++) {
			PeerHost.write(new File(CPNSUtil.sLocalFileRootFolder, "up" + i + ".txt"), (text + i).getBytes());
			peers[i] = new File(peerRoot + "SimpleSync/Files/up" + i + ".txt");
		}
		// The receive setting is changed before the transfer is pressed, so this round uses it.
		LoginUserInfo.setbIsOverWrite(overwrite);
		// Rows still selected from a previous round are left as they are, because a click would
		// toggle them off.
		for (int i = 0; i < local.mAdapter.mItems.size(); i++)
			if (local.mAdapter.mItems.get(i).sFileName.startsWith("up") && !local.mAdapter.mItems.get(i).bSelected)
				click(local, i);
		m.findViewById(R.id.ib_transfer).performClick();
		until(new Callable<Boolean>() {
			public Boolean call() {
				// The second file appearing on the peer, together with idle status, marks the end
				// of the upload.
				return peers[1].exists() && ClientTCPManager.iCurrentStatus == ClientTCPManager.STATUS_IDLE;
			}
		});
		// The extra second also puts more than a second between this press and the next round's
		// press.
		Thread.sleep(1000);
		for (int i = 0; i < 2; i++)
			assertEquals(expected + i, new String(Files.readAllBytes(peers[i].toPath())));
	}

	/** Opens the peer as the user does: the device list finds it and a tap starts MainActivity on it. */
	MainActivity open() throws Exception {
		Lan.join(RuntimeEnvironment.getApplication(), 1, Lan.USER);
		Lan.onTop(RuntimeEnvironment.getApplication(), DeviceListScreenActivity.class);
		list = Robolectric.buildActivity(DeviceListScreenActivity.class).setup();
		final Gallery g = (Gallery) list.get().findViewById(R.id.device_list_screen_gallery);
		// A one-element array lets the anonymous Callable store the index it found, since it
		// cannot assign a local.
		final int[] at = new int[1];
		until(new Callable<Boolean>() {
			public Boolean call() {
				// The search starts at index 1, so the gallery's first entry is never chosen.
				for (at[0] = 1; at[0] < g.getAdapter().getCount(); at[0]++)
					if (((HGalleryAdapter) g.getAdapter()).getItem(at[0]).sTitle.equals("Device 2"))
						return true;
				return false;
			}
		});
		g.performItemClick(null, at[0], at[0]);
		// The device list starts MainActivity for a result; its intent carries the chosen device.
		Intent in = shadowOf(list.get()).getNextStartedActivityForResult().intent;
		main = Robolectric.buildActivity(MainActivity.class, in).setup();
		final View categories = main.get().findViewById(R.id.cslv_right);
		until(new Callable<Boolean>() {
			public Boolean call() {
				// Visible categories and a running client thread mean the connection is ready for
				// taps.
				return categories.getVisibility() == View.VISIBLE && ClientTCPManager.bClientTCPManagerThreadIsRunning;
			}
		});
		return main.get();
	}

	@After
	public void close() throws Exception {
		Lan.end(main, list);
	}

	/** Chooses a category until the remote list shows the given names and the list's request has
	 * ended (a tap during a wait is ignored). */
	static void category(final MainActivity m, final int position, final HFileListView list, final String... expected) throws Exception {
		// Counts polls so that taps are spread out rather than sent on every check.
		final int[] n = new int[1];
		until(new Callable<Boolean>() {
			public Boolean call() {
				// With n starting at 0, the category is tapped on polls 0, 20, 40 and so on while
				// the list is empty, about once every two seconds.
				if (list.mAdapter.mItems.isEmpty() && n[0]++ % 20 == 0)
					click((AdapterView<?>) m.findViewById(R.id.cslv_right), position);
				return names(list).containsAll(Arrays.asList(expected)) && ClientTCPManager.iCurrentStatus == ClientTCPManager.STATUS_IDLE;
			}
		});
	}

	/**
	 * Names are in adapter order, so indexOf gives the row position used by click.
	 */
	static List<String> names(HFileListView v) {
		List<String> names = new ArrayList<String>();
		for (FileItem f : v.mAdapter.mItems)
			names.add(f.sFileName);
		return names;
	}

	static void click(AdapterView<?> v, int position) {
		View row = v.getAdapter().getView(position, null, v);
		// Passes the adapter's own item id; idling afterwards applies the tap's immediate UI work.
		v.performItemClick(row, position, v.getAdapter().getItemId(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void until(Callable<Boolean> c) throws Exception {
		// At most 300 rounds of 100 ms, about thirty seconds, before the final assertion.
		for (int i = 0; i < 300 && !c.call(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(c.call());
	}
}
