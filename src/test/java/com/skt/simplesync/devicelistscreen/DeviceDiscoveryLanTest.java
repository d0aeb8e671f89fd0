package com.skt.simplesync.devicelistscreen;

import static org.junit.Assert.assertEquals;

import android.os.Looper;
import android.widget.Gallery;

import com.skt.simplesync.R;
import com.skt.simplesync.custom.HGalleryAdapter;
import com.skt.simplesync.lan.Lan;
import com.skt.simplesync.lan.PeerHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/** Discovery over UDP between this copy of the app and the peer copy in namespace cpns2. */
@RunWith(RobolectricTestRunner.class)
public class DeviceDiscoveryLanTest {
	private ActivityController<DeviceListScreenActivity> ac;

	@After
	public void close() {
		Lan.end(ac);
	}

	@Test
	public void peerOfTheSameAccountIsListedUntilItCloses() throws Exception {
		try (Lan peer = new Lan("cpns2", "-Dpeer.user=other@example.com", "org.junit.runner.JUnitCore", PeerHost.class.getName())) {
			peer.await("PEER", 180);
			Lan.join(RuntimeEnvironment.getApplication(), 1, Lan.USER);
		Lan.onTop(RuntimeEnvironment.getApplication(), DeviceListScreenActivity.class);
			ac = Robolectric.buildActivity(DeviceListScreenActivity.class).setup();
			HGalleryAdapter list = (HGalleryAdapter) ((Gallery) ac.get().findViewById(R.id.device_list_screen_gallery)).getAdapter();

			peer.tell("account other@example.com");
			peer.await("DONE", 10);
			Thread.sleep(1500);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("a FIND of another account is ignored", 1, list.getCount());

			peer.tell("account " + Lan.USER);
			waitFor(list, 2);
			HGalleryAdapter.MyData d = list.getItem(1);
			assertEquals("Device 2", d.sTitle);
			assertEquals("10.77.0.2", d.sIPAdress);
			assertEquals(R.drawable.device_list_screen_phone_image, d.iDrawableId);

			peer.tell("close");
			waitFor(list, 1);
		}
	}

	static void waitFor(HGalleryAdapter list, int count) throws InterruptedException {
		for (int i = 0; i < 100 && list.getCount() != count; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(count, list.getCount());
	}
}
