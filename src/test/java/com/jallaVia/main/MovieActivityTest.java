/*
 * Robolectric tests for the video and photo posting screen, reusing the form and picker helpers
 * and the Gallery provider from MessageActivityTest. The posting tests seed media metadata or EXIF
 * location for the picked file, open MovieActivity from the send menu, and fill the form. They
 * then send through consent, next and fix. The checks compare the stored post and upload with what
 * was set up, including how a location and a picked shooting date turn into the text that is sent.
 * The other tests cover the camera permission path and the network error dialog.
 */
package com.jallaVia.main;

import static com.jallaVia.main.MessageActivityTest.openFromSendMenu;
import static com.jallaVia.main.MessageActivityTest.pick;
import static com.jallaVia.main.MessageActivityTest.select;
import static com.jallaVia.main.MessageActivityTest.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import server.LocalServer;

public class MovieActivityTest extends ServerTestBase {

	private static MovieActivity loaded(MovieActivity a) {
		// Three programme entries and more than one city entry must be present before positions
		// are chosen.
		settle(() -> ((Spinner) a.findViewById(R.id.movieProgramSp)).getCount() == 3
				&& ((Spinner) a.findViewById(R.id.takeCitySp)).getCount() > 1);
		return a;
	}

	/**
	 * Depth-first search of the view tree that returns the first view of the wanted class, or null
	 * when there is none; a view that is no ViewGroup ends the loop at once.
	 */
	private static <V extends View> V find(View v, Class<V> cls) {
		if (cls.isInstance(v))
			return cls.cast(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			V found = find(((ViewGroup) v).getChildAt(i), cls);
			if (found != null)
				return found;
		}
		return null;
	}

	private LocalServer.Post send(MovieActivity a) {
		// Same order as the message screen: consent, next to show the confirm page, then fix to
		// post, waiting for the completion page and a point entry of type 3.
		a.findViewById(R.id.movieCheck).performClick();
		a.findViewById(R.id.contribution_next).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.includeMovieConfirm).getVisibility());
		a.findViewById(R.id.contribution_fix).performClick();
		settle(() -> a.findViewById(R.id.movieCompleteLayout).getVisibility() == View.VISIBLE
				&& server.getPointHistory().stream().anyMatch(p -> p.type().equals("3")));
		assertEquals("投稿完了", ((TextView) a.findViewById(R.id.pageTitleText)).getText().toString());
		return server.getMovies().get(0);
	}

	@Test
	public void postsAVideoWithItsPlaceAndShootingDate() throws Exception {
		byte[] video = "video bytes".getBytes();
		Uri uri = MessageActivityTest.Gallery.put("clip.mp4", video);
		// The shadow retriever answers this Uri with an ISO 6709 style location; the sent fields
		// show it split into -33.4489 and -070.6693, with the leading zero of the longitude kept.
		ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri),
				MediaMetadataRetriever.METADATA_KEY_LOCATION, "-33.4489-070.6693/");
		// A 64 by 36 frame at time 1000000 means frame requests for this Uri get a bitmap back.
		ShadowMediaMetadataRetriever.addFrame(RuntimeEnvironment.getApplication(), uri, 1000000,
				Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888));
		MovieActivity a = loaded(openFromSendMenu(MovieActivity.class, R.id.movieBtn));
		a.findViewById(R.id.btnMovieSelect).performClick();
		pick(a, uri);
		select(a, R.id.movieProgramSp, 1);          // みんなの投稿動画: name and mail required
		type(a, R.id.nameEdit, "山田太郎");
		type(a, R.id.mailEdit, "taro@example.com");
		select(a, R.id.takeCitySp, 1);              // 松山市
		a.findViewById(R.id.takeDateEdit).performClick();
		AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// DatePicker months count from zero, so month 2 is March: the confirm page shows
		// 2024年03月07日 09時05分 and the server gets 2024-03-07 09:05:00, with seconds set to zero.
		find(picker.getWindow().getDecorView(), DatePicker.class).updateDate(2024, 2, 7);
		find(picker.getWindow().getDecorView(), TimePicker.class).setHour(9);
		find(picker.getWindow().getDecorView(), TimePicker.class).setMinute(5);
		// The positive button applies the chosen date and time, and the settle that follows lets
		// the field update before sending.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle(() -> true);

		LocalServer.Post post = send(a);
		assertEquals("2024年03月07日 09時05分", ((TextView) a.findViewById(R.id.confirmTakeDate)).getText().toString());
		Map<String, Object> sent = post.data();
		// Video posts send pg_id rather than programId: programme position 1 becomes 201, and city
		// position 1 becomes 3820100.
		assertEquals("201", sent.get("pg_id"));
		assertEquals("山田太郎", sent.get("name"));
		assertEquals("taro@example.com", sent.get("mailaddress"));
		assertEquals("3820100", sent.get("citycode"));
		assertEquals("2024-03-07 09:05:00", sent.get("shootdate"));
		assertEquals("-33.4489", sent.get("exif1_latitude"));
		assertEquals("-070.6693", sent.get("exif1_longitude"));
		LocalServer.Upload upload = server.getUploads().get(0);
		assertEquals("movie", upload.field());
		// Movies are named by the record id alone plus .mp4, without the a prefix that message
		// files carry.
		assertTrue(upload.fileName().endsWith("/" + post.id() + ".mp4"));
		assertArrayEquals(video, upload.data());
	}

	@Test
	public void postsAPhotoWithSouthWestExifAndATypedCity() throws Exception {
		File jpeg = File.createTempFile("photo", ".jpg");
		Files.write(jpeg.toPath(), MessageActivityTest.Gallery.jpeg());
		// EXIF GPS values are rationals for degrees, minutes and seconds, with a separate
		// hemisphere letter.
		ExifInterface exif = new ExifInterface(jpeg.getPath());
		exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, "33/1,30/1,0/1");
		exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "S");
		exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, "70/1,15/1,0/1");
		exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "W");
		// saveAttributes rewrites the temp file, and its bytes are then copied into the gallery.
		exif.saveAttributes();
		Uri uri = MessageActivityTest.Gallery.put("andes.jpg", Files.readAllBytes(jpeg.toPath()));
		MovieActivity a = loaded(openFromSendMenu(MovieActivity.class, R.id.photoBtn));
		assertEquals("写真を投稿する", ((TextView) a.findViewById(R.id.pageTitleText)).getText().toString());
		a.findViewById(R.id.btnPhotoSelect).performClick();
		pick(a, uri);
		select(a, R.id.movieProgramSp, 2);          // 朝のラジオ便: nickname required
		type(a, R.id.nicknameEdit, "たろう");
		// Prefecture position 12 turns the city into a typed field instead of a list; prefcode 13
		// and the typed text are what get sent.
		select(a, R.id.takePrefSp, 12);             // 東京都: the city is typed
		type(a, R.id.takeCity, "渋谷区");

		Map<String, Object> sent = send(a).data();
		assertEquals("13", sent.get("prefcode"));
		assertEquals("渋谷区", sent.get("citycode"));
		// 33° 30' south gives -(33 + 30/60) = -33.5 and 70° 15' west gives -(70 + 15/60) = -70.25,
		// since S and W make the value negative.
		assertEquals("-33.5", sent.get("exif1_latitude"));
		assertEquals("-70.25", sent.get("exif1_longitude"));
		assertEquals("picture", server.getUploads().get(0).field());
	}

	@Test
	public void grantingTheCameraStartsTheVideoCapture() {
		MovieActivity a = loaded(openFromSendMenu(MovieActivity.class, R.id.movieBtn));
		// Tapping take asks for CAMERA and nothing else; capture starts only after the grant is
		// passed back through onRequestPermissionsResult.
		a.findViewById(R.id.btnMovieTake).performClick();
		ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
		assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
		// The grant is made in the shadow app before the result is delivered, so a later
		// permission check also passes.
		shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[]{PackageManager.PERMISSION_GRANTED});
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, shadowOf(a).getNextStartedActivityForResult().intent.getAction());
	}

	@Test
	public void withoutNetworkTheErrorShowsAndOkLeavesTheScreen() {
		offline();
		// The dialog is read only after the window has gained focus.
		MovieActivity a = Robolectric.buildActivity(MovieActivity.class).setup().windowFocusChanged(true).get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.alert_message_network_error), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work posted by the OK click, and the screen is finishing
		// after that.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
	}
}
