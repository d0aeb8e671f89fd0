/*
 * Drives MainActivity, opened with the my-storage flag, under Robolectric against real files
 * written under CPNSUtil.sLocalFileRootFolder and a stub media provider. Before each test, open()
 * mounts external storage, sets the static login and running flags, and creates two files plus a
 * docs folder holding a third file. It then builds the activity, and close() takes it down
 * afterwards. Tests reach the screen only through the helpers: await polls the main looper, press
 * spaces button presses past the one-second guard, and click and position find and tap rows by
 * file name.
 */
package com.skt.simplesync.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.skt.simplesync.R;
import com.skt.simplesync.custom.FileItem;
import com.skt.simplesync.custom.HFileListView;
import com.skt.simplesync.util.CPNSUtil;
import com.skt.simplesync.util.LoginUserInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.MediaProvider;

/** The main screen in stand-alone "My Storage" mode, as the device list's My Phone opens it. */
@RunWith(RobolectricTestRunner.class)
public class MyStorageTest {

	/**
	 * The stub provider's handle, kept so scanned() can insert media rows that the music, video
	 * and photo lists then read.
	 */
	private MediaProvider media;
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@Before
	public void open() throws Exception {
		// Storage must read as mounted before the folder check and the activity, or neither sees a
		// usable external root.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		media = MediaProvider.register();
		// These static flags must be in place before setup() below, which runs the activity
		// through create, start and resume in one call.
		LoginUserInfo.isUserInfoValid = true;
		MainActivity.bMainActivityIsRunning = false; // no other main screen is open
		// The folder check must succeed before sLocalFileRootFolder is used as the parent of the
		// test files.
		assertTrue(CPNSUtil.checkCPNSFolder());
		// The root ends up with three entries (notes.txt, plan.pdf and docs), which is the count
		// openFiles waits for.
		File docs = new File(CPNSUtil.sLocalFileRootFolder, "docs");
		docs.mkdirs();
		write(new File(CPNSUtil.sLocalFileRootFolder, "notes.txt"));
		write(new File(CPNSUtil.sLocalFileRootFolder, "plan.pdf"));
		write(new File(docs, "inner.txt"));
		// The extra set to true opens the stand-alone storage screen rather than a connection to a
		// peer.
		controller = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra(MainActivity.LAUNCH_MY_STORAGE_MODE, true));
		main = controller.setup().get();
	}

	@After
	public void close() {
		// Mirrors setup() in reverse, so the next test starts with no live MainActivity.
		controller.pause().stop().destroy();
	}

	/**
	 * Each file gets one byte, so it has a non-zero length.
	 */
	private static void write(File f) throws Exception {
		FileOutputStream o = new FileOutputStream(f);
		o.write("x".getBytes());
		o.close();
	}

	/** Waits for the list workers and for the waiting overlay to go, as a user would. */
	private void await(Callable<Boolean> cond) throws Exception {
		// Done means both the caller's condition and the waiting overlay being gone, so a list
		// that is already filled but still covered does not count.
		Callable<Boolean> done = () -> cond.call() && main.findViewById(R.id.rl_waiting_animation).getVisibility() != View.VISIBLE;
		// At most 200 rounds of 20 ms, roughly four seconds of real time plus the looper work.
		for (int i = 0; i < 200 && !done.call(); i++) {
			Thread.sleep(20);
			// Running the main looper's queue applies results that the list workers posted since
			// the last check.
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The condition is checked once more so that a timeout fails the test here instead of
		// later on a stale list.
		assertTrue(done.call());
	}

	private HFileListView openFiles() throws Exception {
		// Position 3 of the category list is the plain-file category, as the count of 3 (two files
		// and docs) in the next wait shows.
		click((ListView) main.findViewById(R.id.cslv_my_storage), 3);
		final HFileListView files = (HFileListView) main.findViewById(R.id.flv_my_storage_file);
		await(() -> files.mAdapter.getCount() == 3);
		return files;
	}

	/** A button press: the screen drops presses less than a second apart. */
	private void press(int id) throws Exception {
		// Each press costs just over a second of real time, so a test with several presses takes
		// several seconds longer.
		Thread.sleep(1001);
		main.findViewById(id).performClick();
	}

	private static void click(ListView list, int position) {
		// Builds a fresh row view for the position and passes the position as the item id too,
		// since this helper needs no real id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/**
	 * Returns -1 when no row has that name, and the first match when names repeat.
	 */
	private static int position(HFileListView list, String name) {
		for (int i = 0; i < list.mAdapter.mItems.size(); i++)
			if (list.mAdapter.mItems.get(i).sFileName.equals(name)) return i;
		return -1;
	}

	@Test
	public void browsesFilesAndFolders() throws Exception {
		// The search must find both root files; a -1 from position would fail the check.
		final HFileListView files = openFiles();
		assertTrue(position(files, "notes.txt") >= 0 && position(files, "plan.pdf") >= 0);
		// the shown list fills the height between the top bars and the bottom buttons, not a quarter of it
		assertTrue(files.getHeight() > main.getWindow().getDecorView().getHeight() / 3);
		// Tapping a folder row enters it, and the list shrinks to docs' single file.
		click(files, position(files, "docs"));
		await(() -> files.mAdapter.getCount() == 1);
		assertEquals("inner.txt", files.mAdapter.mItems.get(0).sFileName);
		// The folder-name button leads back up, so the root's three entries return.
		press(R.id.btn_my_storage_current_folder_name);
		await(() -> files.mAdapter.getCount() == 3);
	}

	@Test
	public void selectsAllClearsDeletesAndOpens() throws Exception {
		final HFileListView files = openFiles();
		// The expected total of 2 for three rows leaves the docs folder out of the selection
		// count.
		main.onAllItemsSelected(files);
		assertEquals(2, files.mAdapter.getTotalSelected());
		press(R.id.ib_my_storage_clear_select);
		assertEquals(0, files.mAdapter.getTotalSelected());

		click(files, position(files, "plan.pdf"));
		// Selecting one file is what brings up the delete button.
		assertEquals(View.VISIBLE, main.findViewById(R.id.ib_my_storage_delete).getVisibility());
		press(R.id.ib_my_storage_open);
		// The open button starts a view intent whose data path is the selected file's absolute
		// path.
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(new File(CPNSUtil.sLocalFileRootFolder, "plan.pdf").getAbsolutePath(), view.getData().getPath());

		press(R.id.ib_my_storage_delete);
		// Deleting asks first: the dialog is started for a result instead of the file being
		// removed at once.
		ShadowActivity.IntentForResult ask = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(DeleteDialogActivity.class.getName(), ask.intent.getComponent().getClassName());
		// The dialog is built from the captured intent and its OK pressed; its result code and
		// intent are then handed back by hand, because Robolectric does not route results between
		// separate controllers.
		DeleteDialogActivity dialog = Robolectric.buildActivity(DeleteDialogActivity.class, ask.intent).setup().get();
		dialog.findViewById(R.id.ib_ok).performClick();
		shadowOf(main).receiveResult(ask.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
		// The list drops to two rows, and the file is gone from disk too.
		await(() -> files.mAdapter.getCount() == 2);
		assertFalse(new File(CPNSUtil.sLocalFileRootFolder, "plan.pdf").exists());
	}

	@Test
	public void searchesFilesByName() throws Exception {
		openFiles();
		main.findViewById(R.id.custom_menu_search_btn).performClick();
		((EditText) main.findViewById(R.id.edittext_search_id)).setText("PLA");
		press(R.id.imagebutton_search_id);
		final HFileListView found = (HFileListView) main.findViewById(R.id.flv_my_storage_search_file);
		await(() -> found.mAdapter.getCount() == 1);
		assertEquals("plan.pdf", found.mAdapter.mItems.get(0).sFileName);
		assertEquals(View.VISIBLE, found.getVisibility());
		// a found file that no app opens is told so
		click(found, 0);
		// With this set, Robolectric makes startActivity fail for an intent no activity resolves,
		// so the screen has to take its cannot-open path.
		shadowOf(main.getApplication()).checkActivities(true);
		press(R.id.ib_my_storage_open);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(main.getString(R.string.can_not_open_file), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Writes the file, then inserts a matching row as a media scan would; date_modified is in
	 * seconds, so the file's millisecond time is divided by 1000.
	 */
	private void scanned(Uri table, File f, String title) throws Exception {
		write(f);
		ContentValues v = new ContentValues();
		v.put("_display_name", f.getName());
		v.put("_data", f.getAbsolutePath());
		v.put("title", title);
		// 61000 ms is 61 s, which the audio list shows as "01:01", as the last assertion checks.
		v.put("duration", 61000);
		v.put("date_modified", f.lastModified() / 1000);
		v.put("_size", f.length());
		media.insert(table, v);
	}

	@Test
	public void browsesMusicVideoAndPhotosFromTheMediaStore() throws Exception {
		scanned(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new File(CPNSUtil.sLocalAudioRootFolder, "song.mp3"), "Song");
		scanned(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new File(CPNSUtil.sLocalVideoRootFolder, "clip.mp4"), "Clip");
		scanned(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new File(CPNSUtil.sLocalImageRootFolder, "beach.jpg"), "Beach");
		ListView categories = (ListView) main.findViewById(R.id.cslv_my_storage);
		// Positions 0, 1 and 2 of the categories open these lists in this order; the cast to
		// AbsListView covers all three views.
		int[] lists = { R.id.flv_my_storage_audio, R.id.flv_my_storage_video, R.id.fgv_my_storage_image };
		String[] names = { "song.mp3", "clip.mp4", "beach.jpg" };
		for (int i = 0; i < 3; i++) {
			click(categories, i);
			final AbsListView list = (AbsListView) main.findViewById(lists[i]);
			// The adapter may still be null right after the tap, so the null check keeps the poll
			// from throwing.
			await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
			assertEquals(View.VISIBLE, list.getVisibility());
			assertEquals(names[i], ((FileItem) list.getAdapter().getItem(0)).sFileName);
		}
		assertEquals("01:01", ((FileItem) ((AbsListView) main.findViewById(R.id.flv_my_storage_audio)).getAdapter().getItem(0)).sDescription);
	}
}
