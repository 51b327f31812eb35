/*
 * Tests of the prize entry form, run end to end against the test server. openForm opens the prize
 * list and taps a campaign link, which makes the list fetch that campaign and start
 * SubscriptionActivity; it then waits until the city spinner has been filled. The helpers type,
 * select, text, choice and fillIn drive the form's widgets. Tests then move through the input,
 * confirm and end pages with the next, modify and fix buttons and inspect what the server
 * recorded. For the upload test, the Gallery provider and the shadow content resolver serve the
 * picked photo and movie.
 */
package com.jallaVia.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.jallaVia.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import server.LocalServer;

public class SubscriptionActivityTest extends ServerTestBase {

    /** Taps the campaign's link on the prize list page and starts the form it opens; waits for the area lists. */
    private ActivityController<SubscriptionActivity> openForm(Intent listIntent, String kId) {
        // The list is built from the caller's intent, so the home-menu test can pass the intent
        // MainActivity started.
        SubscriptionListActivity list = Robolectric.buildActivity(SubscriptionListActivity.class, listIntent).setup().get();
        WebView web = list.findViewById(R.id.subscriptionWebView);
        // Calling the client's override directly stands in for a tap on the page; the list then
        // requests the campaign and starts the form.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, StringUtils.getEventUrl() + kId);
        ActivityController<SubscriptionActivity> form = Robolectric.buildActivity(SubscriptionActivity.class, nextStarted(list)).setup();
        Spinner city = form.get().findViewById(R.id.subscriptionCitySp);
        // The form is only usable once the city list has more than one item, because fillIn and
        // the photo test select positions 1 and 2.
        settle(() -> city.getCount() > 1);
        return form;
    }

    private ActivityController<SubscriptionActivity> openForm(String kId) {
        // These credentials are what the list sends with its campaign request (the list test
        // checks rnb_key).
        pref().edit().putString("rnb_id", "dev-1").putString("rnb_key", "key-1").commit();
        return openForm(new Intent(RuntimeEnvironment.getApplication(), SubscriptionListActivity.class), kId);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void select(Activity a, int id, int position) {
        ((Spinner) a.findViewById(id)).setSelection(position);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The check box or radio button showing the text. */
    private static CompoundButton choice(View v, String label) {
        // Depth-first search through child views in order; it returns the first button whose text
        // equals the label, or null when none matches, and fillIn clicks the result without
        // checking for null.
        if (v instanceof CompoundButton && label.equals(((CompoundButton) v).getText().toString())) return (CompoundButton) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            CompoundButton found = choice(((ViewGroup) v).getChildAt(i), label);
            if (found != null) return found;
        }
        return null;
    }

    private static String latestMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no dialog has been shown yet, so settle conditions can compare it
        // directly with the expected text.
        return d == null ? null : shadowOf(d).getMessage().toString();
    }

    /** Campaign 301: the fields it shows, filled in (tel left to the caller). */
    private static void fillIn(SubscriptionActivity a) {
        // Zip code and city spinner are filled here; the city position sets prefcode and citycode,
        // and town and room are combined later on.
        type(a, R.id.subscriptionZipcodeEdit, "7900001");
        select(a, R.id.subscriptionCitySp, 1);
        type(a, R.id.subscriptionTownEdit, "一番町1-1");
        type(a, R.id.subscriptionRoomEdit, "101号");
        type(a, R.id.subscriptionNameKanjiEdit, "山田花子");
        type(a, R.id.subscriptionFuriganaEdit, "ヤマダハナコ");
        type(a, R.id.subscriptionMailEdit, "hanako@example.com");
        // Sex position 2 reaches the server as "1" (see the entry check below), so positions are
        // not sent as they are.
        select(a, R.id.subscriptionSexSp, 2);
        type(a, R.id.subscriptionImpressionEdit, "毎週見ています");
        choice(a.findViewById(R.id.ssSurveyListLayout), "テレビ").performClick();
        choice(a.findViewById(R.id.customSurveyImputBase), "夜").performClick();
    }

    @Test
    public void entryFromHomeMenuIsStoredWithTheValuesTyped() {
        pref().edit().putString("rnb_id", "dev-1").putString("rnb_key", "key-1").commit();
        // The home screen starts activities of its own as it comes up; those are drained before
        // the menu tap so nextStarted returns the list.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        while (shadowOf(main).getNextStartedActivity() != null) ; // its own start-up requests
        main.findViewById(R.id.subscriptionBtn).performClick();
        SubscriptionActivity a = openForm(nextStarted(main), "301").get();
        assertEquals("秋の特産品プレゼント", text(a, R.id.subscriptionDisp));
        // Campaign 301 hides the photo section and shows the phone field.
        assertEquals(View.GONE, a.findViewById(R.id.photoLayoutParent).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.subscriptionPhone).getVisibility());
        // The prize thumbnail is shown only after a background load, so the test waits for it.
        settle(() -> a.findViewById(R.id.prize_cms_thumb_layout).getVisibility() == View.VISIBLE);

        fillIn(a);
        type(a, R.id.subscriptionPhoneEdit, "089-000-0000");
        // Present position 2 is shown on confirm as 今治タオルセット and sent as present "2".
        select(a, R.id.subscriptionPresentSp, 2);
        ((CompoundButton) a.findViewById(R.id.ssSaveUserCheck)).setChecked(true);
        a.findViewById(R.id.subscription_next).performClick();
        assertEquals("応募内容確認", text(a, R.id.pageTitleText));
        // The confirm address is prefecture plus city from the spinner, then the town, a newline
        // and the room; the server instead gets town and room joined with no separator
        // ("一番町1-1101号").
        assertEquals("愛媛県松山市一番町1-1\n101号", text(a, R.id.ssConfirmAddr));
        assertEquals("今治タオルセット", text(a, R.id.ssConfirmPresent));

        // Modify returns to the input page with the values kept; next then fix sends the entry.
        a.findViewById(R.id.subscription_modify).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.includeSubscriptionContribution).getVisibility());
        a.findViewById(R.id.subscription_next).performClick();
        a.findViewById(R.id.subscription_fix).performClick();
        // The end page title appears only after the send completes.
        settle(() -> "応募完了".equals(text(a, R.id.pageTitleText)));

        Map<String, Object> sent = server.getEntries().get(0).data();
        assertEquals("301", sent.get("k_id"));
        assertEquals("山田花子", sent.get("name"));
        assertEquals("7900001", sent.get("zip"));
        assertEquals("38", sent.get("prefcode"));
        assertEquals("3820100", sent.get("citycode"));
        assertEquals("一番町1-1101号", sent.get("townname"));
        assertEquals("hanako@example.com", sent.get("mailaddr"));
        assertEquals("089-000-0000", sent.get("tel"));
        assertEquals("1", sent.get("sex"));
        // The age spinner is never touched in this test, so "30" comes from its initial selection.
        assertEquals("30", sent.get("age"));
        assertEquals("2", sent.get("present"));
        assertEquals("毎週見ています", sent.get("impression"));
        // The checked box テレビ goes out as s_id "1", and the custom answer 夜 as question_id 3;
        // longValue() is used so any numeric type parsed from the JSON compares equal.
        assertEquals("1", ((List<Map<String, Object>>) sent.get("survey")).get(0).get("s_id"));
        assertEquals(3L, ((Number) ((List<Map<String, Object>>) sent.get("survey2")).get(0).get("question_id")).longValue());
        assertEquals("0", sent.get("use_pic"));
        assertEquals("dev-1", sent.get("rnb_id"));
        // An entry earns a point of type 5 for the campaign, recorded in the background.
        settle(() -> server.getPointHistory().stream().anyMatch(p -> p.type().equals("5")));
        assertEquals("301", server.getPointHistory().stream().filter(p -> p.type().equals("5")).findFirst().get().kId());
        assertEquals("山田花子", pref().getString("FULL_NAME", ""));
    }

    /** The device's gallery: describes a picked file by its name (its bytes are registered with the resolver). */
    public static class Gallery extends ContentProvider {

        @Override public boolean onCreate() { return true; }

        /**
         * Only a ".png" name counts as an image; any other name is reported as video/mp4.
         */
        @Override public String getType(Uri uri) { return uri.getLastPathSegment().endsWith(".png") ? "image/png" : "video/mp4"; }

        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            MatrixCursor row = new MatrixCursor(columns);
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++)
                values[i] = columns[i].equals(MediaStore.MediaColumns.MIME_TYPE) ? getType(uri)
                        : columns[i].equals(MediaStore.MediaColumns._ID) ? 0 : uri.getLastPathSegment();
            row.addRow(values);
            return row;
        }

        /**
         * The write operations do nothing; the form only reads from the gallery.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    @Test
    public void photoAndMovieAreSentAfterTheAdvertThenTheDrawOpens() {
        // The authority must match the "test.gallery" URIs below so the resolver reaches this
        // provider.
        Robolectric.setupContentProvider(Gallery.class, "test.gallery");
        Bitmap picture = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        byte[] movieBytes = "movie bytes".getBytes();
        Uri photo = Uri.parse("content://test.gallery/beach.png");
        Uri movie = Uri.parse("content://test.gallery/festival.mp4");
        ShadowContentResolver resolver = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
        resolver.registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(png.toByteArray()));
        resolver.registerInputStreamSupplier(movie, () -> new ByteArrayInputStream(movieBytes));
        // The shadow retriever looks up frames and metadata by data source, so the same URI is
        // wrapped here; the frame time is in microseconds (1 s).
        DataSource movieSource = DataSource.toDataSource(RuntimeEnvironment.getApplication(), movie);
        ShadowMediaMetadataRetriever.addFrame(movieSource, 1000000, picture);
        // The location is in ISO 6709 form, and the entry later carries it split into latitude
        // -33.8688 and longitude 151.2093.
        ShadowMediaMetadataRetriever.addMetadata(movieSource, MediaMetadataRetriever.METADATA_KEY_LOCATION, "-33.8688+151.2093/");

        // Campaign 305 shows the photo and movie fields.
        SubscriptionActivity a = openForm("305").get();
        a.findViewById(R.id.ssBtnPhotoSelect).performClick();
        // Each picker button starts an activity for a result; answering that intent with the URI
        // plays the user's choice.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(photo));
        a.findViewById(R.id.ssBtnMovieSelect).performClick();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(movie));
        // a photo less than twice the screen's size is shown whole
        assertEquals(400, ((BitmapDrawable) ((ImageView) a.findViewById(R.id.ssImage)).getDrawable()).getBitmap().getWidth());

        type(a, R.id.subscriptionZipcodeEdit, "7900001");
        // City position 2 is a different city from the other tests.
        select(a, R.id.subscriptionCitySp, 2);
        type(a, R.id.subscriptionTownEdit, "北日吉町1");
        type(a, R.id.subscriptionNameKanjiEdit, "写真太郎");
        type(a, R.id.ssPhotoTitleText, "夕暮れの海");
        a.findViewById(R.id.subscription_next).performClick();
        // the tie-up advert after the form must be watched to the end
        assertEquals(View.VISIBLE, a.findViewById(R.id.subscription_koukoku).getVisibility());
        // The advert page is opened with the campaign id in its url extra.
        Intent advert = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("https://app.example/app/SpAppMng/view/SubscriptionKoukoku.php?id=305", advert.getStringExtra("url"));
        // A cancelled advert sends the form back to the input page; only an OK result moves on to
        // confirm.
        shadowOf(a).receiveResult(advert, Activity.RESULT_CANCELED, null);
        assertEquals(View.VISIBLE, a.findViewById(R.id.includeSubscriptionContribution).getVisibility());
        a.findViewById(R.id.subscription_next).performClick();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        assertEquals(View.VISIBLE, a.findViewById(R.id.includeSubscriptionConfirm).getVisibility());
        while (shadowOf(a).getNextStartedActivity() != null) ; // the pickers and the advert
        a.findViewById(R.id.subscription_fix).performClick();
        // Fixing a campaign that has a draw sends the entry and then opens the draw page in
        // WebGachaActivity, finishing the form.
        Intent draw = nextStarted(a);

        assertEquals(WebGachaActivity.class.getName(), draw.getComponent().getClassName());
        assertTrue(draw.getStringExtra("url").endsWith("gacha_play.php?gacha_id=7&uuid=dev-1&user_name="));
        assertTrue(a.isFinishing());
        // The entry and both uploads are tied together by its id; the movie bytes arrive
        // unchanged, and the other upload is the picture.
        LocalServer.Post entry = server.getEntries().get(0);
        assertEquals("1", entry.data().get("use_pic"));
        assertEquals("夕暮れの海", entry.data().get("phototitle"));
        assertEquals("-33.8688", entry.data().get("movie_exif_latitude"));
        assertEquals("151.2093", entry.data().get("movie_exif_longitude"));
        List<LocalServer.Upload> uploads = server.getUploads();
        assertEquals(2, uploads.size());
        for (LocalServer.Upload u : uploads) {
            assertEquals(entry.id(), u.recordId());
            if (u.field().equals("movie")) assertArrayEquals(movieBytes, u.data());
            else assertEquals("picture", u.field());
        }
    }

    @Test
    public void requiredFieldLeftEmptyIsNamed() {
        SubscriptionActivity a = openForm("301").get();
        fillIn(a);
        a.findViewById(R.id.subscription_next).performClick();
        // Every missing required field is named in one dialog: the phone message first, then the
        // present message, separated by "\r\n". The form stays on the input page and nothing is
        // sent.
        assertEquals(a.getString(R.string.subscription_phone_error) + "\r\nご希望のプレゼントを選択してください。", latestMessage());
        assertEquals(View.VISIBLE, a.findViewById(R.id.includeSubscriptionContribution).getVisibility());
        assertTrue(server.getEntries().isEmpty());
    }

    @Test
    public void failedSendReturnsToConfirm() {
        SubscriptionActivity a = openForm("301").get();
        fillIn(a);
        type(a, R.id.subscriptionPhoneEdit, "089-000-0000");
        select(a, R.id.subscriptionPresentSp, 1);
        a.findViewById(R.id.subscription_next).performClick();
        // The server is stopped only after the confirm page is showing, so it is the send itself
        // that fails.
        server.stop();
        a.findViewById(R.id.subscription_fix).performClick();
        String message = a.getString(R.string.alert_message_sending_error);
        settle(() -> message.equals(latestMessage()));
        assertEquals(View.VISIBLE, a.findViewById(R.id.includeSubscriptionConfirm).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.includeSubscriptionEnd).getVisibility());
        assertEquals("応募内容確認", text(a, R.id.pageTitleText));
    }

    @Test
    public void backAsksBeforeLeaving() {
        SubscriptionActivity a = openForm("301").get();
        // Recorded analytics are cleared so the check below sees only events from the back press.
        FirebaseAnalytics.RECORDED.clear();
        // Only the ACTION_DOWN event is dispatched, which is enough to raise the leave dialog.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog leave = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.backhome_alert_msg_subscription), shadowOf(leave).getMessage().toString());
        leave.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(a::isFinishing);
        assertTrue(FirebaseAnalytics.RECORDED.contains("event rnb_prize_input_prev {}"));
    }

    @Test
    public void formIsKeptAcrossRecreation() {
        ActivityController<SubscriptionActivity> form = openForm("301");
        fillIn(form.get());
        type(form.get(), R.id.subscriptionPhoneEdit, "089-000-0000");
        select(form.get(), R.id.subscriptionPresentSp, 1);
        // Age position 42 is a value that differs from the default, so keeping it across
        // recreation shows it really was restored.
        select(form.get(), R.id.subscriptionAgeSp, 42);
        // recreate() destroys the activity and rebuilds it from its saved instance state.
        SubscriptionActivity a = form.recreate().get();
        assertEquals("089-000-0000", text(a, R.id.subscriptionPhoneEdit));
        assertEquals(42, ((Spinner) a.findViewById(R.id.subscriptionAgeSp)).getSelectedItemPosition());
        assertTrue(choice(a.findViewById(R.id.ssSurveyListLayout), "テレビ").isChecked());
        assertTrue(choice(a.findViewById(R.id.customSurveyImputBase), "夜").isChecked());
        // the area lists come from the saved state: the form is ready at once, without asking the server again
        a.findViewById(R.id.subscription_next).performClick();
        assertEquals("応募内容確認", text(a, R.id.pageTitleText));
        settle(() -> a.findViewById(R.id.prize_cms_thumb_layout).getVisibility() == View.VISIBLE);
        // Only the CitySend.php request made during openForm exists, which shows the recreated
        // form reused the saved area lists.
        assertEquals(1, server.getRequests().stream().filter(r -> r.path().endsWith("CitySend.php")).count());
    }
}
