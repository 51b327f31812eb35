/*
 * Robolectric tests for the message posting screen, run against a local server that records
 * messages, uploads and point grants. Each test builds MessageActivity either through the home
 * screen's send menu or directly, then waits until the programme and city spinners are filled. It
 * fills the form through the static helpers, then drives consent, confirm and send in that order
 * and checks the stored record and file. Gallery hands picked files to the screen through content
 * Uris, and the static helpers are also used by the movie tests. The rnb_id stored before a screen
 * is built is what reaches the server as uuid.
 */
package com.jallaVia.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.Map;

import server.LocalServer;

public class MessageActivityTest extends ServerTestBase {

	/** The device's gallery: files under DCIM, handed out as content:// Uris with name, id 0, MIME type and the file's bytes. */
	public static class Gallery extends ContentProvider {
		/**
		 * Authority under which setupContentProvider registers the provider; put builds every Uri
		 * from it, so query and getType receive exactly these Uris.
		 */
		static final String AUTHORITY = "test.gallery";

		/** Puts a file into the gallery and gives its Uri. */
		static Uri put(String name, byte[] data) throws Exception {
			// Registering on each put lets any test call it first without separate setup.
			Robolectric.setupContentProvider(Gallery.class, AUTHORITY);
			// The bytes go into a real file under the public DCIM directory, with missing folders
			// created first, so the supplier below has something to open.
			File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), name);
			f.getParentFile().mkdirs();
			Files.write(f.toPath(), data);
			Uri uri = Uri.parse("content://" + AUTHORITY + "/" + name);
			// The shadow resolver serves openInputStream for this Uri from the supplier, which
			// opens a new stream on each call, so the screen may read the file more than once; a
			// missing file surfaces as an unchecked exception.
			shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> {
				try {
					return new FileInputStream(f);
				} catch (FileNotFoundException e) {
					throw new RuntimeException(e);
				}
			});
			return uri;
		}

		static byte[] jpeg() {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// A blank 40 by 30 bitmap compressed at quality 90 gives valid JPEG bytes, which the
			// posting test compares byte for byte with the upload.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			return out.toByteArray();
		}

		@Override public boolean onCreate() { return true; }

		@Override public String getType(Uri uri) {
			// The type comes from the Uri's ending: clip.mp4 gives video/mp4, while beach.jpg or
			// any other name gives image/jpeg.
			return uri.getPath().endsWith(".mp4") ? "video/mp4" : "image/jpeg";
		}

		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Every query gets the same single row whatever the projection or selection: the last
			// path segment as display name, id 0, and the type from getType.
			MatrixCursor c = new MatrixCursor(new String[] {"_display_name", "_id", "mime_type"});
			c.addRow(new Object[] {uri.getLastPathSegment(), 0, getType(uri)});
			return c;
		}

		/**
		 * Writes are not supported; these return null or zero rows.
		 */
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/** A returning user opens the home screen's send menu and taps the given button; the screen it starts is built. */
	static <T extends Activity> T openFromSendMenu(Class<T> cls, int button) {
		// commit writes synchronously, so the flags and the device id are in place when
		// MainActivity reads them during setup.
		pref().edit().putBoolean("FIRST_SETTING", false).putBoolean("HAS_LOG_AGREEMENT", true)
				.putString("rnb_id", "device-1").commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The send button opens the menu, and only then can the second click reach the given
		// button inside it.
		main.findViewById(R.id.home_btn_send).performClick();
		main.findViewById(button).performClick();
		Intent next = nextStarted(main);
		// The build below uses cls whatever the intent names, so this check is what fails when the
		// button leads to another screen.
		assertEquals(cls.getName(), next.getComponent().getClassName());
		// Passing the menu's intent on gives the new screen any extras the home screen added.
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	/** Delivers a picked Uri to the picker that the activity launched last. */
	static void pick(Activity a, Uri uri) {
		// Takes the next recorded launch for result and answers it with RESULT_OK and the Uri as
		// data, so the click that opens a picker must come just before.
		Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void select(Activity a, int spinner, int position) {
		((Spinner) a.findViewById(spinner)).setSelection(position);
		// The condition is true at once, so settle waits on no view state here; the call only
		// gives work started by the selection its turn before the next step.
		settle(() -> true);
	}

	static String dialogText() {
		// Only the latest dialog is read, so callers check it right after the action that opened
		// it.
		return shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString();
	}

	/** The screen as the home menu starts it (no extras), for a device registered as device-1. */
	private static MessageActivity start() {
		// No extras are passed, so the screen works from stored preferences alone, which is how a
		// saved draft comes back.
		pref().edit().putString("rnb_id", "device-1").commit();
		return loaded(Robolectric.buildActivity(MessageActivity.class).setup().get());
	}

	private static MessageActivity loaded(MessageActivity a) {
		// Exactly four programme entries and more than one city entry must be present; tests
		// choose programmes by position 2 or 3 and cities by 1 or 2, and these positions exist
		// only after this wait.
		settle(() -> ((Spinner) a.findViewById(R.id.msgProgramSp)).getCount() == 4
				&& ((Spinner) a.findViewById(R.id.msgCity)).getCount() > 1);
		return a;
	}

	/** Ticks the consent, confirms, sends and waits for the end page and the points; answers the message the server stored. */
	private LocalServer.Post send(MessageActivity a) {
		// Consent must be ticked before confirm; leaving it unticked adds the checkbox error that
		// missingRequiredFieldsAreListed looks for, and the confirm page does not open.
		a.findViewById(R.id.msgCheck).performClick();
		a.findViewById(R.id.msgConfirmBtn).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.includeMessageConfirm).getVisibility());
		a.findViewById(R.id.msgFixBtn).performClick();
		// Waiting on both the completion page and a point entry of type 4 means the server has
		// stored the post and granted its point before the record is read.
		settle(() -> a.findViewById(R.id.msgCompleteLayout).getVisibility() == View.VISIBLE
				&& server.getPointHistory().stream().anyMatch(p -> p.type().equals("4")));
		assertEquals("投稿完了", ((TextView) a.findViewById(R.id.pageTitleText)).getText().toString());
		// Returns the first stored message, which relies on each test sending once.
		return server.getMessages().get(0);
	}

	@Test
	public void postsAPhotoMessageToTheProgramme() throws Exception {
		byte[] photo = Gallery.jpeg();
		Uri uri = Gallery.put("beach.jpg", photo);
		// loaded is still needed here, because the spinners only fill after setup returns.
		MessageActivity a = loaded(openFromSendMenu(MessageActivity.class, R.id.msgBtn));
		select(a, R.id.msgProgramSp, 3);           // みんなの写真館: name, mail and photo required
		type(a, R.id.msgNameEdit, "山田花子");
		type(a, R.id.msgMailEdit, "hanako@example.com");
		type(a, R.id.msgMessageEdit, "夕日の写真です");
		select(a, R.id.msgCity, 2);                 // 今治市 (the home prefecture shows the city list)
		a.findViewById(R.id.msgBtnPhotoSelect).performClick();
		// The photo button launches the picker for result, and pick answers that launch with the
		// gallery Uri.
		pick(a, uri);

		LocalServer.Post post = send(a);
		assertEquals("みんなの写真館", ((TextView) a.findViewById(R.id.confirmMsgProgramEdit)).getText().toString());
		Map<String, Object> sent = post.data();
		// Choices arrive as strings: programme position 3 is sent as programId 103, city position
		// 2 as citycode 3820200, and the stored rnb_id as uuid.
		assertEquals("103", sent.get("programId"));
		assertEquals("山田花子", sent.get("name"));
		assertEquals("hanako@example.com", sent.get("mailaddress"));
		assertEquals("夕日の写真です", sent.get("comment"));
		assertEquals("3820200", sent.get("citycode"));
		assertEquals("1", sent.get("use_pic"));
		assertEquals("device-1", sent.get("uuid"));
		LocalServer.Upload upload = server.getUploads().get(0);
		assertEquals("picture", upload.field());
		// The upload's name ends in a plus the record id, which ties the file to this post, and
		// its bytes must equal the gallery file exactly.
		assertTrue(upload.fileName().endsWith("/a" + post.id() + ".jpg"));
		assertEquals(post.id(), upload.recordId());
		assertArrayEquals(photo, upload.data());

		// A fresh screen built after sending shows the sent message and its programme in the first
		// history row.
		MessageActivity again = Robolectric.buildActivity(MessageActivity.class).setup().get();
		assertEquals(View.VISIBLE, again.findViewById(R.id.msgHistoryBtn).getVisibility());
		assertEquals("夕日の写真です", ((TextView) again.findViewById(R.id.msgHistoryMsg1)).getText().toString());
		assertEquals("みんなの写真館", ((TextView) again.findViewById(R.id.msg_historyProgram1)).getText().toString());
	}

	@Test
	public void sendsAVoiceRecording() throws Exception {
		// Both permissions are granted before the screen starts, so no permission request stands
		// between the record button and recording.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_MEDIA_AUDIO);
		MessageActivity a = start();
		select(a, R.id.msgProgramSp, 2);           // 朝のラジオ便: voice allowed; nickname and sex required
		type(a, R.id.msgNickNameEdit, "はなちゃん");
		// Sex position 2 is sent as sex 1, as checked after sending.
		select(a, R.id.msgSexSp, 2);
		type(a, R.id.msgMessageEdit, "リクエストです");
		select(a, R.id.msgCity, 1);
		a.findViewById(R.id.msgBtnAudioRecordStart).performClick();
		byte[] voice = "recorded voice".getBytes();
		Files.write(new File(a.getFilesDir(), "audio_file.wav").toPath(), voice);   // what the microphone wrote
		// The file has to exist before stop is pressed, since stop is what attaches the voice and
		// sets the note checked next.
		a.findViewById(R.id.msgBtnAudioRecordStop).performClick();
		assertEquals("音声が添付されました。", ((TextView) a.findViewById(R.id.msgPhotoNoteText)).getText().toString());

		LocalServer.Post post = send(a);
		assertEquals("102", post.data().get("programId"));
		assertEquals("1", post.data().get("sex"));
		// Voice posts also send the device model from Build.MODEL as exif1_model.
		assertEquals(android.os.Build.MODEL, post.data().get("exif1_model"));
		LocalServer.Upload upload = server.getUploads().get(0);
		assertEquals("audio", upload.field());
		// Audio follows the same a-plus-record-id naming, with a .wav ending and the field audio.
		assertTrue(upload.fileName().endsWith("/a" + post.id() + ".wav"));
		assertArrayEquals(voice, upload.data());
	}

	@Test
	public void missingRequiredFieldsAreListed() {
		MessageActivity a = start();
		select(a, R.id.msgProgramSp, 2);           // nickname and sex required
		// Only the programme is chosen, so confirm lists every missing item; age stays off the
		// list because programme position 2 does not ask for it.
		a.findViewById(R.id.msgConfirmBtn).performClick();
		String shown = dialogText();
		assertTrue(shown.contains(a.getString(R.string.nickname_error)));
		assertTrue(shown.contains(a.getString(R.string.subscription_sex_error)));
		assertFalse(shown.contains(a.getString(R.string.not_input_age_error)));
		assertTrue(shown.contains(a.getString(R.string.msg_message_error)));
		assertTrue(shown.contains(a.getString(R.string.contribution_unselected_checkbox_error)));
		// When the check fails, the confirm page stays hidden and nothing reaches the server.
		assertEquals(View.GONE, a.findViewById(R.id.includeMessageConfirm).getVisibility());
		assertTrue(server.getMessages().isEmpty());
	}

	@Test
	public void savedDraftComesBack() {
		MessageActivity a = start();
		select(a, R.id.msgProgramSp, 2);
		type(a, R.id.msgMessageEdit, "書きかけ");
		// Saving shows a dialog whose whole text is msg_save_message.
		a.findViewById(R.id.msgSaveBtn).performClick();
		assertEquals(a.getString(R.string.msg_save_message), dialogText());

		// A second screen started the same way restores both the typed text and the programme
		// position from the saved draft.
		MessageActivity next = start();
		assertEquals("書きかけ", ((EditText) next.findViewById(R.id.msgMessageEdit)).getText().toString());
		assertEquals(2, ((Spinner) next.findViewById(R.id.msgProgramSp)).getSelectedItemPosition());
	}

	@Test
	public void withoutNetworkTheErrorShowsAndBackLeavesTheScreen() {
		// With offline called before the build, the network error dialog is already up when setup
		// returns.
		offline();
		ActivityController<MessageActivity> controller = Robolectric.buildActivity(MessageActivity.class).setup();
		MessageActivity a = controller.get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.alert_message_network_error), shadowOf(dialog).getMessage().toString());
		dialog.cancel();                            // back on the dialog closes only the dialog
		controller.saveInstanceState(new Bundle());
		// Back is sent as a full down and up pair, after the dialog is cancelled and state is
		// saved; the screen must then be finishing.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
	}
}
