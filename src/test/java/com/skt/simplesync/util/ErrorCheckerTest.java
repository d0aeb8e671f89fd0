/*
 * Checks ErrorChecker's two records on one initialized instance: the saved PID goes from null to
 * "4242" and back to null after deletePID. A path passed to startWriteFile names the file that
 * deleteTrashFile then removes from disk. It also pins the English text of the already-running
 * message the splash screen shows.
 */
package com.skt.simplesync.util;

import static org.junit.Assert.*;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.skt.simplesync.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The splash screen's single-instance record and the half-written file marker, kept in SimpleDB. */
@RunWith(RobolectricTestRunner.class)
public class ErrorCheckerTest {

	@Test
	public void recordsPidAndDeletesHalfWrittenFile() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		ErrorChecker.initialize(c);
		assertNull(ErrorChecker.getSavedPID());
		ErrorChecker.setCurrentPID("4242");
		assertEquals("4242", ErrorChecker.getSavedPID());
		ErrorChecker.deletePID();
		assertNull(ErrorChecker.getSavedPID());

		File f = new File(c.getFilesDir(), "part.mp3");
		assertTrue(f.createNewFile());
		ErrorChecker.startWriteFile(f.getPath());
		ErrorChecker.deleteTrashFile();
		assertFalse(f.exists());

		assertEquals("SimpleSync is already running.", c.getString(R.string.simple_sync_is_already_running));
	}
}
