/*
 * Shows three program cards (TV, radio and a pick-up item) plus fixed links, and fills the cards
 * from a JSON feed fetched in the background. onCreateView wires every click listener and keeps
 * the text and image views in fields. selectedFragment later decides whether to fetch, and its
 * AsyncTask writes titles, subtitles, link fields and thumbnails on the main thread. The three
 * link fields are shared between that callback and the click listeners, and an empty link makes
 * its card ignore taps. A fetch time kept in SharedPreferences lets a re-selection within ten
 * minutes keep what is already shown.
 */
package com.jallaVia.flagment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.jallaVia.main.R;
import com.jallaVia.main.SpAppPref;
import com.jallaVia.main.WebOshiActivity;
import com.jallaVia.main.WebViewActivity;
import com.jallaVia.util.HttpManager;
import com.jallaVia.util.ImageManager;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class TopNoaFlagment extends Fragment {

    private final String TAG = "TopNoa";
    /**
     * Per-instance flag set after a successful fetch; a new fragment instance always fetches once,
     * even if the stored time is recent.
     */
    private Boolean hasLoaded = false;

    /**
     * Start empty, so the cards ignore taps until a fetch fills them; the feed can also set them
     * back to empty.
     */
    String noaLinkTv = "";
    String noaLinkRd = "";
    String noaLinkPickUp = "";

    TextView homeNoaTvTitle;
    TextView homeNoaTvDate;

    TextView homeNoaRdTitle;
    TextView homeNoaRdDate;

    TextView homeNoaPickUpTitle;
    TextView homeNoaPickUpDate;

    ImageView homeNoaTvThumb;
    ImageView homeNoaRdThumb;
    ImageView homeNoaPickUpThumb;

    FrameLayout homeNoaPickUp;

    private FirebaseAnalytics mFirebaseAnalytics;

    // firebase Analytics
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Obtain the FirebaseAnalytics instance.
        this.mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_top_noa, null);

        LinearLayout homeNoaTv = (LinearLayout) view.findViewById(R.id.homeNoaTv);
        LinearLayout homeNoaRd = (LinearLayout) view.findViewById(R.id.homeNoaRd);
        homeNoaPickUp = (FrameLayout) view.findViewById(R.id.homeNoaPickUp);

        View homeNoaTvProgram = view.findViewById(R.id.homeNoaTvProgram);
        // The program-guide buttons open fixed pages in WebViewActivity through the url extra,
        // without logging an analytics event.
        homeNoaTvProgram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), WebViewActivity.class);
                i.putExtra("url", "https://www.rnb.co.jp/tv_program/");
                startActivity(i);
            }
        });

        View homeNoaRdProgram = view.findViewById(R.id.homeNoaRdProgram);
        homeNoaRdProgram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), WebViewActivity.class);
                i.putExtra("url", "https://www.rnb.co.jp/rd_program/");
                startActivity(i);
            }
        });

        View homeNoaOshi = view.findViewById(R.id.homeNoaOshi);
        homeNoaOshi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mFirebaseAnalytics.logEvent("rnb_top_noa_oshi", new Bundle());
                Intent i = new Intent(getActivity(), WebOshiActivity.class);
                // The value stored under rnb_id is appended as the uuid query value; if none is
                // stored, the parameter is sent empty.
                i.putExtra("url", "https://ap.rnb.co.jp/app/SpAppMng/oshi/oshi.php?type=2&uuid=" + SpAppPref.getPref(getActivity()).getString("rnb_id", ""));
                startActivity(i);
            }
        });

        homeNoaTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The domain check is a plain substring test on the whole URL: links containing it
                // open in WebViewActivity, and all others go to an external viewer through
                // ACTION_VIEW.
                if (!"".equals(noaLinkTv)) {
                    mFirebaseAnalytics.logEvent("rnb_top_noa_tv", new Bundle());
                    if (noaLinkTv.contains("rnb.co.jp")) {
                        Intent i = new Intent(getActivity(), WebViewActivity.class);
                        i.putExtra("url", noaLinkTv);
                        startActivity(i);
                    } else {
                        Uri u = Uri.parse(noaLinkTv);
                        Intent i = new Intent(Intent.ACTION_VIEW, u);
                        startActivity(i);
                    }
                }
            }
        });

        homeNoaRd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!"".equals(noaLinkRd)) {
                    mFirebaseAnalytics.logEvent("rnb_top_noa_radio", new Bundle());
                    if (noaLinkRd.contains("rnb.co.jp")) {
                        Intent i = new Intent(getActivity(), WebViewActivity.class);
                        i.putExtra("url", noaLinkRd);
                        startActivity(i);
                    } else {
                        Uri u = Uri.parse(noaLinkRd);
                        Intent i = new Intent(Intent.ACTION_VIEW, u);
                        startActivity(i);
                    }
                }
            }
        });

        // Follows the same rule as the TV card; setMinimumDisp can hide this card, but each fetch
        // still fills its link.
        homeNoaPickUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!"".equals(noaLinkPickUp)) {
                    mFirebaseAnalytics.logEvent("rnb_top_noa_pickup", new Bundle());
                    if (noaLinkPickUp.contains("rnb.co.jp")) {
                        Intent i = new Intent(getActivity(), WebViewActivity.class);
                        i.putExtra("url", noaLinkPickUp);
                        startActivity(i);
                    } else {
                        Uri u = Uri.parse(noaLinkPickUp);
                        Intent i = new Intent(Intent.ACTION_VIEW, u);
                        startActivity(i);
                    }
                }

            }
        });

        // Kept in fields because onPostExecute fills them after the network call returns.
        homeNoaTvThumb = (ImageView) view.findViewById(R.id.homeNoaTvThumb);
        homeNoaRdThumb = (ImageView) view.findViewById(R.id.homeNoaRdThumb);
        homeNoaPickUpThumb = (ImageView) view.findViewById(R.id.homeNoaPickUpThumb);

        homeNoaTvTitle = (TextView) view.findViewById(R.id.homeNoaTvTitle);
        homeNoaTvDate = (TextView) view.findViewById(R.id.homeNoaTvDate);
        homeNoaRdTitle = (TextView) view.findViewById(R.id.homeNoaRdTitle);
        homeNoaRdDate = (TextView) view.findViewById(R.id.homeNoaRdDate);
        homeNoaPickUpTitle = (TextView) view.findViewById(R.id.homeNoaPickUpTitle);
        homeNoaPickUpDate = (TextView) view.findViewById(R.id.homeNoaPickUpDate);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Uses the field set in onCreateView, so it works only after the view exists.
     */
    public void setMinimumDisp() {
        homeNoaPickUp.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void selectedFragment() {
        FragmentActivity activity = getActivity();
        if(activity == null){
            return;
        }
        SharedPreferences sp = SpAppPref.getPref(activity);
        // Skips the fetch only when this instance has loaded before and the stored time is under
        // ten minutes old. Example: fetched 7 minutes ago, the cutoff is now minus 10 minutes,
        // last is after it, so the method returns; at 12 minutes, last is before the cutoff and a
        // new fetch starts.
        if(hasLoaded){
            Long lastDate = sp.getLong("GetNoaDate", 0);
            // Zero is the default when nothing has been stored, so that case always forces a
            // fetch.
            if (lastDate.longValue() != 0) {
                // 10分以内なら以前のデータを使う
                Date last = new Date(lastDate);
                Date now = new Date();
                Calendar cal = Calendar.getInstance();
                cal.setTime(now);
                cal.add(Calendar.MINUTE, -10);
                Date tenMinBefore = cal.getTime();
                if(last.after(tenMinBefore)) {
                    return;
                }
            }
        }

        // Runs on the shared thread pool executor rather than the default serial one, so it does
        // not queue behind other AsyncTasks.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                // Stays null when the request throws, which onPostExecute treats as nothing to
                // show.
                String returnBody = null;
                HttpManager hm = new HttpManager();
                try {
                    returnBody = hm.doGet("https://ap.rnb.co.jp/app/SpAppMng/json2/TopPageProgram.php");
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
                return returnBody;
            }

            @Override
            protected void onPostExecute(String body) {
                // A failed request stores no time and leaves hasLoaded unchanged, so the next
                // selection tries again.
                if(body == null){
                    return;
                }
                FragmentActivity activity = getActivity();
                // Returns before any view is touched when the fragment is no longer attached.
                if(activity == null){
                    return;
                }

                // The time is saved, into the preferences captured from selectedFragment, before
                // parsing, so a body that is not valid JSON still counts as fresh for the next ten
                // minutes.
                hasLoaded = true;
                Date now = new Date();
                SharedPreferences.Editor editor = sp.edit();
                editor.putLong("GetNoaDate", now.getTime());
                editor.apply();
                try {
                    // optString with an empty default turns a missing key into blank text and an
                    // empty link instead of an exception. The catch is therefore reached only when
                    // the body itself does not parse, and in that case no view changes.
                    JSONObject json = new JSONObject(body);
                    homeNoaTvTitle.setText(json.optString("tv_title", ""));
                    homeNoaTvDate.setText(json.optString("tv_sub", ""));
                    noaLinkTv = json.optString("tv_link_url", "");
                    String imgUrl = json.optString("tv_img_url", "");
                    // A thumbnail is requested only for a non-empty URL; otherwise the image view
                    // keeps whatever it showed before.
                    if (!"".equals(imgUrl)) {
                        new ImageManager(homeNoaTvThumb).execute(imgUrl);
                    }

                    homeNoaRdTitle.setText(json.optString("radio_title", ""));
                    homeNoaRdDate.setText(json.optString("radio_sub", ""));
                    noaLinkRd = json.optString("radio_link_url", "");
                    imgUrl = json.optString("radio_img_url", "");
                    if (!"".equals(imgUrl)) {
                        new ImageManager(homeNoaRdThumb).execute(imgUrl);
                    }

                    homeNoaPickUpTitle.setText(json.optString("pickup_title", ""));
                    homeNoaPickUpDate.setText(json.optString("pickup_sub", ""));
                    noaLinkPickUp = json.optString("pickup_link_url", "");
                    imgUrl = json.optString("pickup_img_url", "");
                    if (!"".equals(imgUrl)) {
                        new ImageManager(homeNoaPickUpThumb).execute(imgUrl);
                    }
                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
