/*
 * Shared helpers for the "me" tests, built on StubTestBase's stub server. They read a placeholder
 * PNG, copy the stub's setting into Const.Setting, run the image chooser, check the request paths
 * the stub received and confirm dialogs. pick chains three screens: the caller's start intent,
 * FileChooserActivity, and the system picker it starts. Each result is passed back in turn, so the
 * caller receives exactly what the chooser set.
 */
package com.prideza.doulaizu.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import com.prideza.doulaizu.Const;
import com.prideza.doulaizu.StubTestBase;
import com.prideza.doulaizu.hmd.FileChooserActivity;
import com.prideza.doulaizu.hmd.R;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** Helpers of the "me" tests: the image picker and the confirm dialogs. */
abstract class MeTestBase extends StubTestBase {

	/**
	 * The file is read once when the class loads, from a path relative to the working directory.
	 */
	static final byte[] PNG = read("stubs/data/images/placeholder.png");

	static byte[] read(String path) {
		try {
			return Files.readAllBytes(new File(path).toPath());
		} catch (Exception e) {
			// The failure is wrapped so the read can initialize a static field.
			throw new RuntimeException(e);
		}
	}

	void settings() throws Exception {
		// The stub's setting is rewritten by withHost as a string, then parsed into Const.Setting.
		Const.Setting = new JSONObject(server.withHost(server.setting.toString()));
	}

	/** Runs the FileChooserActivity the caller started last: the system picker answers with a file
	 *  holding bytes (null: the user cancels), and the chooser's result goes back to the caller.
	 *  Returns the image_url handed back, or null when no data came back. */
	String pick(Activity caller, String fileType, byte[] bytes) throws Exception {
		// Must run right after the click that started the chooser, because it takes the caller's
		// next started activity and checks it is FileChooserActivity with this fileType.
		Intent start = shadowOf(caller).getNextStartedActivity();
		assertEquals(FileChooserActivity.class.getName(), start.getComponent().getClassName());
		assertEquals(fileType, start.getStringExtra("fileType"));
		FileChooserActivity chooser = Robolectric.buildActivity(FileChooserActivity.class, start).setup().get();
		Intent picker = shadowOf(chooser).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		assertEquals("image/*", picker.getType());
		Intent picked = null;
		if (bytes != null) {
			// The bytes are written into a file in the chooser's cache dir, and a file Uri to it
			// stands in for the picked content.
			File f = new File(chooser.getCacheDir(), "picked.png");
			Files.write(f.toPath(), bytes);
			picked = new Intent().setData(Uri.fromFile(f));
		}
		// Null bytes answer RESULT_CANCELED with no data; otherwise RESULT_OK with the file's Uri.
		shadowOf(chooser).receiveResult(picker, bytes == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, picked);
		// The chooser finishes only after it has handled the pick, which may include the upload.
		waitFor("chooser to finish", chooser::isFinishing);
		Intent result = shadowOf(chooser).getResultIntent();
		// The chooser's own result code and intent go back to the caller as though the chooser had
		// returned.
		shadowOf(caller).receiveResult(start, shadowOf(chooser).getResultCode(), result);
		return result == null ? null : result.getStringExtra("image_url");
	}

	/** Whether the stub got a request starting with this path and query. */
	boolean called(String prefix) {
		// A prefix match, so a path checked with part of its query also matches requests that
		// carry more parameters.
		return server.calls.stream().anyMatch(c -> c.startsWith(prefix));
	}

	/** Presses OK (or the first button) of the confirm dialog shown last, checking its message. */
	static void confirm(String message) {
		Dialog d = ShadowDialog.getLatestDialog();
		// The message must match exactly, line breaks included.
		assertEquals(message, ((android.widget.TextView) d.findViewById(R.id.dialog_message)).getText().toString());
		d.findViewById(R.id.dialog_ok).performClick();
	}
}
