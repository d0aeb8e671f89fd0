package com.skt.simplesync.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.skt.simplesync.R;
import com.skt.simplesync.devicelistscreen.DeviceListScreenActivity;
import com.skt.simplesync.custom.HFileListView;
import com.skt.simplesync.lan.Lan;
import com.skt.simplesync.lan.PeerHost;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Jobs with devices that are other programs, through their stand-ins in namespace cpns3. */
@RunWith(RobolectricTestRunner.class)
public class DevicesLanTest {
	/**
	 * Both stay null when a test fails before open; Lan.end skips null controllers.
	 */
	private ActivityController<DeviceListScreenActivity> list;
	private ActivityController<MainActivity> main;

	@After
	public void close() throws Exception {
		// main is passed first, so it is ended before the device list it was opened from; end then
		// waits up to 10 s for the client connection thread to stop.
		Lan.end(main, list);
	}

	/**
	 * Opens the device at 10.77.0.3 as the running device list does for a tapped device of that
	 * model that the presence server listed.
	 */
	MainActivity open(String model) throws Exception {
		Lan.join(RuntimeEnvironment.getApplication(), 1, Lan.USER);
		Lan.onTop(RuntimeEnvironment.getApplication(), DeviceListScreenActivity.class);
		list = Robolectric.buildActivity(DeviceListScreenActivity.class).setup();
		Intent in = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("ServerIPAddress", "10.77.0.3")
				.putExtra("ServerPort", 0).putExtra("ServerName", "Device 3").putExtra("ServerModel", model)
				.putExtra("ServerMACAddress", "2:0:0:0:0:3").putExtra("ServerSessionKey", "key of device 3")
				.putExtra("ServerConnectType", (byte) 1);
		main = Robolectric.buildActivity(MainActivity.class, in).setup();
		// The screen is returned only after its connection thread has started; the sleep and idle
		// then let that thread's posts to the main looper run.
		RemoteFilesLanTest.until(new Callable<Boolean>() {
			public Boolean call() {
				return ClientTCPManager.bClientTCPManagerThreadIsRunning;
			}
		});
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		return main.get();
	}

	@Test
	public void playsOnAFrameAndShowsItsStatus() throws Exception {
		File media = Files.createTempDirectory("frame").toFile();
		// The frame's folder holds one song and one photo, so the assertion below shows that the
		// Music list filters out the photo.
		PeerHost.write(new File(media, "song.mp3"), new byte[4096]);
		PeerHost.write(new File(media, "photo.jpg"), new byte[4096]);
		try (Lan frame = new Lan("cpns3", "stubs.PlayerStandIn", "8989", media.getPath())) {
			frame.await("READY", 30);
			final MainActivity m = open("DPF");
			final HFileListView remote = (HFileListView) m.findViewById(R.id.flv_remote_audio);
			RemoteFilesLanTest.click((AdapterView<?>) m.findViewById(R.id.cslv_right), 0); // Music
			RemoteFilesLanTest.until(new Callable<Boolean>() {
				public Boolean call() {
					return RemoteFilesLanTest.names(remote).contains("song.mp3");
				}
			});
			assertEquals(Arrays.asList("song.mp3"), RemoteFilesLanTest.names(remote)); // its music only
			RemoteFilesLanTest.click(remote, 0);
			m.findViewById(R.id.ib_dpf_remote_play).performClick();
			frame.await("PLAY mode=1 value=0 path=song.mp3", 10);
			// An array is used because the anonymous Callable can't assign a local; once an intent
			// is found, the short-circuit keeps it instead of taking the next one.
			final ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
			RemoteFilesLanTest.until(new Callable<Boolean>() {
				public Boolean call() {
					return started[0] != null || (started[0] = shadowOf(m).getNextStartedActivityForResult()) != null;
				}
			});
			ActivityController<DPFPlayScreenActivity> play = Robolectric.buildActivity(DPFPlayScreenActivity.class, started[0].intent).setup();
			try {
				final TextView title = (TextView) play.get().findViewById(R.id.dpf_play_title_text);
				tick(new Callable<Boolean>() {
					public Boolean call() {
						return "song.mp3".equals(title.getText().toString());
					}
				});
				play.get().findViewById(R.id.ib_play_btn).performClick();
				play.get().findViewById(R.id.ib_volume_up_btn).performClick();
				// This callable never returns true, so tick runs all 80 steps (8 s) and the
				// screen's timers can send their commands.
				tick(new Callable<Boolean>() {
					public Boolean call() {
						return false;
					}
				});
				// await consumes every line it reads, including ones that don't match, so the
				// mode=2 line must arrive before the mode=7 line or this pair fails.
				frame.await("PLAY mode=2", 10);
				frame.await("PLAY mode=7 value=55", 10);
			} finally {
				// The play screen is ended even when a check fails, before close ends main and
				// list.
				Lan.end(play);
			}
		}
	}

	/** Lets the screen's timers run for up to 8 s, in step with the device's clock. */
	static void tick(Callable<Boolean> until) throws Exception {
		// 80 steps × 100 ms of sleep plus 100 ms of looper time give the 8 s, and the loop stops
		// early once until returns true.
		for (int i = 0; i < 80 && !until.call(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	/** The sync command reaches the PC, and its reply shows in MessageUpdateDialogActivity. */
	@Test
	public void pcSyncCommandReachesThePc() throws Exception {
		try (Lan pc = new Lan("cpns3", "stubs.PcStandIn")) {
			pc.await("READY", 30);
			MainActivity m = open("PC");
			pc.await("FIND name=Device 1 model=Android user=" + Lan.USER, 10);
			RemoteFilesLanTest.click((AdapterView<?>) m.findViewById(R.id.cslv_right), 4); // Message
			ListView messages = (ListView) m.findViewById(R.id.message_listview);
			ListAdapter a = messages.getAdapter();
			a.getView(2, null, messages).findViewById(R.id.message_listview_button).performClick(); // call list
			pc.await("SYNC code=2 from=Device 1 result=0", 10);
			assertEquals(m.getString(R.string.messagelist_call_update_success), ShadowToast.getTextOfLatestToast());
			// the PC's reply opens the result dialog for the call list
			final ShadowActivity sm = shadowOf(m);
			// peek leaves the intent queued, so getNextStartedActivityForResult below still
			// returns it.
			RemoteFilesLanTest.until(new Callable<Boolean>() {
				public Boolean call() {
					return sm.peekNextStartedActivityForResult() != null;
				}
			});
			MessageUpdateDialogActivity d = Robolectric.buildActivity(MessageUpdateDialogActivity.class,
					sm.getNextStartedActivityForResult().intent).setup().get();
			assertEquals(m.getString(R.string.callhistory_update_title),
					((TextView) d.findViewById(R.id.message_update_dialog_top_tranfer_message)).getText().toString());
			assertEquals(m.getString(R.string.sync_request_success),
					((TextView) d.findViewById(R.id.message_update_dialog_transfer_message)).getText().toString());
			d.findViewById(R.id.message_update_dialog_cancel_transfer_button).performClick();
		}
	}
}
