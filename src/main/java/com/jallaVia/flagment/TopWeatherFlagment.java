/*
 * Shows a home-screen weather card for one saved city: today's and tomorrow's forecasts, five
 * pinpoint time slots, and a row of alert labels whose level also sets the card's colours. When
 * the view is built, it makes sure a city list is cached in the application model, downloading and
 * filtering it first if needed, then fills a spinner from it. Choosing a city after the first
 * successful load saves its code under the "WEATHER" preference and calls selectedFragment. That
 * method fetches the city's forecast JSON off the main thread and writes it into the views on the
 * main thread. The hasLoaded flag and the saved "GetWeatherDate" timestamp together limit
 * refetches to one per minute.
 */
package com.jallaVia.flagment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.jallaVia.adapter.KeyValuePair;
import com.jallaVia.adapter.PairAdapter;
import com.jallaVia.main.Globals;
import com.jallaVia.main.R;
import com.jallaVia.main.SpAppPref;
import com.jallaVia.main.WebWeatherActivity;
import com.jallaVia.util.HttpManager;
import com.jallaVia.util.JSONUtils;
import com.jallaVia.util.RoundedBackgroundSpan;
import com.jallaVia.util.StringUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every view field is bound once in onCreateView, so the methods that write to them must only run
 * after that.
 */
public class TopWeatherFlagment extends Fragment {

    /**
     * Log tag used by both network tasks and the forecast parser.
     */
    final private String TAG = "TopWeather";

    /**
     * Root of the card; its background changes to match the highest alert level present in the
     * forecast.
     */
    FrameLayout homeWeather;
    /**
     * The today, pinpoint and tomorrow containers each open the detail page when tapped; the
     * warning container holds the alert label built after each fetch.
     */
    LinearLayout todayWeatherParent;
    LinearLayout warningLabelParent;
    LinearLayout pinpointWeatherParent;
    LinearLayout tomorrowWeatherParent;
    TextView todayDateText;
    TextView todayWeatherText;
    TextView todayWeatherMaxTempText;
    TextView todayWeatherMaxC;
    TextView todayWeatherMaxDiffText;
    TextView todayWeatherMinTempText;
    TextView todayWeatherMinC;
    TextView todayWeatherMinDiffText;
    TextView todayWeatherRain;
    TextView tomorrowDateText;
    TextView tomorrowWeatherText;
    TextView tomorrowWeatherMaxTempText;
    TextView tomorrowWeatherMaxC;
    TextView tomorrowWeatherMaxDiffText;
    TextView tomorrowWeatherMinTempText;
    TextView tomorrowWeatherMinC;
    TextView tomorrowWeatherMinDiffText;
    TextView tomorrowWeatherRain;
    TextView todayRain;
    TextView todayText;
    TextView tomorrowText;
    TextView tomorrowRain;
    ImageView todayWeatherIcon;
    ImageView tomorrowWeatherIcon;

    /**
     * Five pinpoint slots; slot n is filled from the JSON keys "timeN", "weatherN" and "tempN".
     */
    TextView pTime1;
    TextView pTime2;
    TextView pTime3;
    TextView pTime4;
    TextView pTime5;
    ImageView pWeather1;
    ImageView pWeather2;
    ImageView pWeather3;
    ImageView pWeather4;
    ImageView pWeather5;
    TextView pTemp1;
    TextView pTemp2;
    TextView pTemp3;
    TextView pTemp4;
    TextView pTemp5;

    /**
     * Alert-level background images; the forecast handler shows at most one of them, or neither.
     */
    ImageView alarmBg;
    ImageView spAlarmBg;

    Spinner selectWeatherAreaSpinner;

    /**
     * Starts false and becomes true only after a forecast response arrives; it gates both the
     * spinner listener and the one-minute refetch check.
     */
    private Boolean hasLoaded = false;
    /**
     * The no-argument Handler posts to the looper of the thread that constructed the fragment; it
     * delays showing the alert label.
     */
    private Handler mHandler = new Handler();
    /**
     * Replaced on every layout pass of a new alert label; holds the most recent delayed "make
     * visible" task.
     */
    private Runnable updateText;

    /**
     * Set in onAttach, so the click listeners can log only once the fragment is attached.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public TopWeatherFlagment() {

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // The analytics instance is taken from the attach context so it is ready before any view
        // is clicked.
        mFirebaseAnalytics =  FirebaseAnalytics.getInstance(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each view field below is looked up from this inflated layout before any listener or
        // network task can touch it.
        View view = inflater.inflate(R.layout.fragment_top_weather, null);

        homeWeather = view.findViewById(R.id.homeWeather);
        todayWeatherParent = view.findViewById(R.id.todayWeatherParent);
        pinpointWeatherParent = view.findViewById(R.id.pinpointWeatherParent);
        tomorrowWeatherParent = view.findViewById(R.id.tomorrowWeatherParent);
        warningLabelParent = view.findViewById(R.id.warningLabelParent);

        todayDateText = view.findViewById(R.id.todayDateText);
        todayWeatherText = view.findViewById(R.id.todayWeatherText);
        todayWeatherMaxTempText = view.findViewById(R.id.todayWeatherMaxTempText);
        todayWeatherMaxC = view.findViewById(R.id.todayWeatherMaxC);
        todayWeatherMaxDiffText = view.findViewById(R.id.todayWeatherMaxDiffText);
        todayWeatherMinTempText = view.findViewById(R.id.todayWeatherMinTempText);
        todayWeatherMinC = view.findViewById(R.id.todayWeatherMinC);
        todayWeatherMinDiffText = view.findViewById(R.id.todayWeatherMinDiffText);
        todayWeatherRain = view.findViewById(R.id.todayWeatherRain);
        tomorrowDateText = view.findViewById(R.id.tomorrowDateText);
        tomorrowWeatherText = view.findViewById(R.id.tomorrowWeatherText);
        tomorrowWeatherMaxTempText = view.findViewById(R.id.tomorrowWeatherMaxTempText);
        tomorrowWeatherMaxC = view.findViewById(R.id.tomorrowWeatherMaxC);
        tomorrowWeatherMaxDiffText = view.findViewById(R.id.tomorrowWeatherMaxDiffText);
        tomorrowWeatherMinTempText = view.findViewById(R.id.tomorrowWeatherMinTempText);
        tomorrowWeatherMinC = view.findViewById(R.id.tomorrowWeatherMinC);
        tomorrowWeatherMinDiffText = view.findViewById(R.id.tomorrowWeatherMinDiffText);
        tomorrowWeatherRain = view.findViewById(R.id.tomorrowWeatherRain);
        todayText = view.findViewById(R.id.todayText);
        todayRain = view.findViewById(R.id.todayRain);
        tomorrowText = view.findViewById(R.id.tomorrowText);
        tomorrowRain = view.findViewById(R.id.tomorrowRain);
        todayWeatherIcon = view.findViewById(R.id.todayWeatherIcon);
        tomorrowWeatherIcon = view.findViewById(R.id.tomorrowWeatherIcon);

        pTime1 = view.findViewById(R.id.pTime1);
        pTime2 = view.findViewById(R.id.pTime2);
        pTime3 = view.findViewById(R.id.pTime3);
        pTime4 = view.findViewById(R.id.pTime4);
        pTime5 = view.findViewById(R.id.pTime5);
        pWeather1 = view.findViewById(R.id.pWeather1);
        pWeather2 = view.findViewById(R.id.pWeather2);
        pWeather3 = view.findViewById(R.id.pWeather3);
        pWeather4 = view.findViewById(R.id.pWeather4);
        pWeather5 = view.findViewById(R.id.pWeather5);
        pTemp1 = view.findViewById(R.id.pTemp1);
        pTemp2 = view.findViewById(R.id.pTemp2);
        pTemp3 = view.findViewById(R.id.pTemp3);
        pTemp4 = view.findViewById(R.id.pTemp4);
        pTemp5 = view.findViewById(R.id.pTemp5);

        alarmBg = view.findViewById(R.id.alarmBgImage);
        spAlarmBg = view.findViewById(R.id.spAlarmBgImage);

        selectWeatherAreaSpinner = view.findViewById(R.id.fragmentWeatherArea);

        // Today, pinpoint and the bottom link all open the detail page with isToday "1"; only the
        // tomorrow row passes "0".
        todayWeatherParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WebWeatherActivity.class);
                // The city code is read from preferences at tap time, so the page follows the
                // latest spinner choice; if none is saved, the fixed default code is used.
                intent.putExtra("url", "https://ap.broadcaster.example/app/SpAppMng/web/weather_detail.php?citycode=" + SpAppPref.getPref(getActivity()).getString("WEATHER", "3820100"));
                intent.putExtra("isToday", "1");
                intent.putExtra("title", "天気詳細");
                // The analytics event is logged before the activity starts, and every
                // detail-opening tap uses the same event name.
                mFirebaseAnalytics.logEvent("rnb_top_weather", new Bundle());
                startActivity(intent);
            }
        });
        pinpointWeatherParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WebWeatherActivity.class);
                intent.putExtra("url", "https://ap.broadcaster.example/app/SpAppMng/web/weather_detail.php?citycode=" + SpAppPref.getPref(getActivity()).getString("WEATHER", "3820100"));
                intent.putExtra("isToday", "1");
                intent.putExtra("title", "天気詳細");
                mFirebaseAnalytics.logEvent("rnb_top_weather", new Bundle());
                startActivity(intent);
            }
        });
        tomorrowWeatherParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WebWeatherActivity.class);
                intent.putExtra("url", "https://ap.broadcaster.example/app/SpAppMng/web/weather_detail.php?citycode=" + SpAppPref.getPref(getActivity()).getString("WEATHER", "3820100"));
                intent.putExtra("isToday", "0");
                intent.putExtra("title", "天気詳細");
                mFirebaseAnalytics.logEvent("rnb_top_weather", new Bundle());
                startActivity(intent);
            }
        });
        view.findViewById(R.id.homeWeatherBottomLink).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WebWeatherActivity.class);
                intent.putExtra("url", "https://ap.broadcaster.example/app/SpAppMng/web/weather_detail.php?citycode=" + SpAppPref.getPref(getActivity()).getString("WEATHER", "3820100"));
                intent.putExtra("isToday", "1");
                intent.putExtra("title", "天気詳細");
                mFirebaseAnalytics.logEvent("rnb_top_weather", new Bundle());
                startActivity(intent);
            }
        });

        // Runs last, after the spinner field is bound, because both of its branches end up
        // configuring that spinner.
        checkCityList();

        return view;
    }

    /**
     * The city list lives in the application-wide model, so it is downloaded at most once while it
     * stays cached; an empty or null list triggers a download that builds the spinner when it
     * finishes.
     */
    private void checkCityList() {
        ArrayList list = ((Globals)getActivity().getApplicationContext()).getModel().getWeatherCityList();
        if(list != null && list.size() != 0){
            createAddrAreaSpinner();
        } else {
            loadCityData();
        }
    }

    /**
     * Fills the spinner with code/name pairs from the cached list, selects the saved city, and
     * wires the listener that saves a new choice and reloads the forecast.
     */
    private void createAddrAreaSpinner() {
        FragmentActivity activity = getActivity();
        // loadCityData can call this after the fragment has detached, so a missing activity ends
        // the method quietly.
        if (activity == null) { return; }
        final SharedPreferences sp = SpAppPref.getPref(activity);
        final PairAdapter adapter = new PairAdapter(activity, R.layout.rnb_spinner_blue);
        adapter.setDropDownViewResource(R.layout.rnb_spinner_dropdown_blue);
        ArrayList<String[]> list = ((Globals)getActivity().getApplicationContext()).getModel().getWeatherCityList();
        for(int i = 0; i < list.size(); i++){
            // Each cached entry is a two-element array: index 0 is the city code, used as the key,
            // and index 1 is its display name.
            adapter.add(new KeyValuePair(list.get(i)[0], list.get(i)[1]));
        }
        selectWeatherAreaSpinner.setAdapter(adapter);
        // Looks for the saved code (or the default) among the adapter keys; if no key matches, the
        // spinner stays at its default position.
        String city_code = sp.getString("WEATHER", "3820100");
        for(int j = 0; j < adapter.getCount(); j++){
            if(city_code.equals(adapter.getItem(j).getKey())){
                selectWeatherAreaSpinner.setSelection(j);
                break;
            }
        }
        // The listener is attached after the initial setSelection; a selection callback that
        // arrives before the first forecast has loaded returns at the hasLoaded check below.
        selectWeatherAreaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(!hasLoaded){
                    return;
                }
                // Clearing the flag before calling selectedFragment skips its one-minute check, so
                // changing the city always triggers a new fetch.
                hasLoaded = false;
                KeyValuePair code = (KeyValuePair) selectWeatherAreaSpinner.getSelectedItem();
                SharedPreferences.Editor ed = sp.edit();
                ed.putString("WEATHER", code.getKey());
                // commit writes synchronously, so selectedFragment reads the new code when it
                // builds the request.
                ed.commit();
                selectedFragment();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                //何もしない
            }
        });
    }

    /**
     * Downloads the city list in the background and, on the main thread, keeps only usable
     * entries, caches them in the model and builds the spinner.
     */
    private void loadCityData(){

        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                HttpManager hm = new HttpManager();
                String result = null;
                try{
                    result = hm.doGet("https://ap.broadcaster.example/app/SpAppMng/json2/CitySend.php");
                } catch (IOException e){
                    // A failed request is only logged; the null result makes onPostExecute return,
                    // so the spinner stays empty.
                    Log.e(TAG, e.getMessage(), e);
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result){
                if(result == null){
                    return;
                }else {
                    // The response can arrive after the fragment has detached; without an activity
                    // there is no application model to store into.
                    if (getActivity() == null) {
                        return;
                    }
                    try {
                        JSONArray rootJson = new JSONArray(result);

                        ArrayList<String[]> list = new ArrayList<String[]>();

                        int size = rootJson.length();
                        String cityCode = "";
                        String cityName = "";
                        for(int i = 0; i < size; i++){
                            JSONObject content = (JSONObject) rootJson.get(i);
                            cityCode = JSONUtils.optString(content, "citycode", "");
                            // Entries without a city code are skipped before their name is read.
                            if(cityCode.equals("")){
                                continue;
                            }
                            cityName = JSONUtils.optString(content, "cityname", "");
                            // Example: code "3820100" starts with "38" and is kept; a code with
                            // other leading characters is dropped.
                            if(!("38".equals(cityCode.substring(0, 2)))){//先頭が38の市町村コードのみ対象
                                continue;
                            }
                            // Names longer than one character lose their final character, so "ABC"
                            // is stored as "AB"; one-character names are kept as they are.
                            if (cityName.length() > 1) {
                                cityName = cityName.substring(0, cityName.length() - 1);
                            }
                            String[] valueArray = {cityCode, cityName};
                            list.add(valueArray);
                        }
                        // The filtered list is cached before the spinner is built, because
                        // createAddrAreaSpinner reads it back from the model.
                        Globals g = (Globals) getActivity().getApplicationContext();
                        g.getModel().setWeatherCityList(list);
                        createAddrAreaSpinner();
                    } catch (JSONException e){
                        //何もしない
                    }
                }
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Builds "month/day weekday" with no zero padding; Calendar.MONTH counts from 0, so March 5
     * gives "3/5 " followed by whatever StringUtils.getWeekDay returns for that day-of-week
     * number.
     */
    private String getDateString(Calendar c) {
        return String.format(Locale.US,"%d",  c.get(Calendar.MONTH) + 1) + "/" +
                String.format(Locale.US,"%d",  c.get(Calendar.DATE)) + " " +
                StringUtils.getWeekDay(c.get(Calendar.DAY_OF_WEEK));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    /**
     * Used by the special-alarm and alarm branches so text stays readable on their coloured card
     * backgrounds.
     */
    private void setTextColorWhite(){
        int white = ContextCompat.getColor(getActivity(), R.color.white);
        todayDateText.setTextColor(white);
        todayWeatherText.setTextColor(white);
        todayWeatherMaxTempText.setTextColor(white);
        todayWeatherMaxC.setTextColor(white);
        todayWeatherMaxDiffText.setTextColor(white);
        todayWeatherMinTempText.setTextColor(white);
        todayWeatherMinC.setTextColor(white);
        todayWeatherMinDiffText.setTextColor(white);
        todayWeatherRain.setTextColor(white);
        pTime1.setTextColor(white);
        pTime2.setTextColor(white);
        pTime3.setTextColor(white);
        pTime4.setTextColor(white);
        pTime5.setTextColor(white);
        pTemp1.setTextColor(white);
        pTemp2.setTextColor(white);
        pTemp3.setTextColor(white);
        pTemp4.setTextColor(white);
        pTemp5.setTextColor(white);
        tomorrowDateText.setTextColor(white);
        tomorrowWeatherText.setTextColor(white);
        tomorrowWeatherMaxTempText.setTextColor(white);
        tomorrowWeatherMaxC.setTextColor(white);
        tomorrowWeatherMaxDiffText.setTextColor(white);
        tomorrowWeatherMinTempText.setTextColor(white);
        tomorrowWeatherMinC.setTextColor(white);
        tomorrowWeatherMinDiffText.setTextColor(white);
        tomorrowWeatherRain.setTextColor(white);
        todayText.setTextColor(white);
        todayRain.setTextColor(white);
        tomorrowText.setTextColor(white);
        tomorrowRain.setTextColor(white);
    }

    /**
     * Restores the default colours: the max-temperature fields get the max-temp colour, the
     * min-temperature fields get the min-temp colour, and everything else gets the normal text
     * colour.
     */
    private void setTextColorNormal(){
        int normal = ContextCompat.getColor(getActivity(), R.color.rnb_text_color);
        int orange = ContextCompat.getColor(getActivity(), R.color.weather_text_maxtemp);
        int blue = ContextCompat.getColor(getActivity(), R.color.weather_text_mintemp);

        todayDateText.setTextColor(normal);
        todayWeatherText.setTextColor(normal);
        todayWeatherMaxTempText.setTextColor(orange);
        todayWeatherMaxC.setTextColor(orange);
        todayWeatherMaxDiffText.setTextColor(orange);
        todayWeatherMinTempText.setTextColor(blue);
        todayWeatherMinC.setTextColor(blue);
        todayWeatherMinDiffText.setTextColor(blue);
        todayWeatherRain.setTextColor(normal);
        pTime1.setTextColor(normal);
        pTime2.setTextColor(normal);
        pTime3.setTextColor(normal);
        pTime4.setTextColor(normal);
        pTime5.setTextColor(normal);
        pTemp1.setTextColor(normal);
        pTemp2.setTextColor(normal);
        pTemp3.setTextColor(normal);
        pTemp4.setTextColor(normal);
        pTemp5.setTextColor(normal);
        tomorrowDateText.setTextColor(normal);
        tomorrowWeatherText.setTextColor(normal);
        tomorrowWeatherMaxTempText.setTextColor(orange);
        tomorrowWeatherMaxC.setTextColor(orange);
        tomorrowWeatherMaxDiffText.setTextColor(orange);
        tomorrowWeatherMinTempText.setTextColor(blue);
        tomorrowWeatherMinC.setTextColor(blue);
        tomorrowWeatherMinDiffText.setTextColor(blue);
        tomorrowWeatherRain.setTextColor(normal);
        todayText.setTextColor(normal);
        todayRain.setTextColor(normal);
        tomorrowText.setTextColor(normal);
        tomorrowRain.setTextColor(normal);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Reloads the forecast for the saved city unless a fetch succeeded less than a minute ago; the
     * only call inside this class comes from the spinner listener.
     */
    public void selectedFragment(){
        final Context context = getActivity();
        // Returns before touching views or preferences when the fragment has no activity.
        if (context == null) { return; }
        final SharedPreferences sp = SpAppPref.getPref(context);
        // 前回の取得から1分以内なら再取得しない
        if(hasLoaded){
            // The throttle applies only while hasLoaded is true, so the first call and any call
            // after a city change always fetch.
            Long prefDateLong = sp.getLong("GetWeatherDate", 0);
            if(prefDateLong != 0){
                Date lastGetDate = new Date(prefDateLong);
                Date nowDate = new Date();
                Calendar calendarDate = Calendar.getInstance();
                calendarDate.setTime(nowDate);
                calendarDate.add(Calendar.MINUTE,-1);
                // Example: last fetch at 10:00:30 and now 10:01:00 gives a cutoff of 10:00:00; the
                // last fetch is after that, so the call returns and the current views stay as they
                // are.
                if(lastGetDate.after(calendarDate.getTime())){
                    return;
                }
            }
        }

        // The date labels are set from the device clock before the request, so they update even if
        // the fetch fails; adding one day gives tomorrow's date.
        Calendar today = Calendar. getInstance() ;
        todayDateText.setText(getDateString(today));
        today.add(Calendar.DATE, 1);
        tomorrowDateText.setText(getDateString(today));

        // Old alert labels are cleared up front; a new label is added only if the response arrives
        // and parses.
        warningLabelParent.removeAllViews();
        warningLabelParent.setBackground(null);
        // The city code is captured here on the main thread, so the background request uses the
        // code that was current when this call was made.
        final String weather = SpAppPref.getPref(context).getString("WEATHER", "3820100");

        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {

                HttpManager hm = new HttpManager();
                String result = null;
                try{
                    result = hm.doGet("https://ap.broadcaster.example/app/SpAppMng/api/weather/" + weather + ".json");
                } catch (IOException e){
                    // An I/O failure is logged and becomes a null result, which leaves hasLoaded
                    // and the saved timestamp unchanged.
                    Log.e(TAG, e.getMessage(), e);
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result){
                if(result == null){
                    return;
                }
                if (getActivity() == null) {
                    return;
                }

                // The flag and timestamp are recorded before parsing, so a response that fails to
                // parse still counts as a fetch for the one-minute check.
                hasLoaded = true;

                Date timeStamp = new Date();
                SharedPreferences.Editor ed = sp.edit();
                ed.putLong("GetWeatherDate", timeStamp.getTime());
                ed.apply();
                try {
                    JSONObject rootJson = new JSONObject(result);

                    // Missing keys fall back to "--" (rain uses "--%"); the bracketed diff fields
                    // read like "[+2]" when the value is "+2".
                    todayWeatherText.setText(rootJson.optString("today", "--"));
                    todayWeatherMaxTempText.setText(rootJson.optString("today_max_t","--"));
                    todayWeatherMaxDiffText.setText("[" + rootJson.optString("maxdiff","--") + "]");
                    todayWeatherMinTempText.setText(rootJson.optString("today_min_t","--"));
                    todayWeatherMinDiffText.setText("[" + rootJson.optString("mindiff","--") + "]");
                    todayWeatherRain.setText(rootJson.optString("today_pp","--%"));
                    tomorrowWeatherText.setText(rootJson.optString("tomorrow", "--"));
                    tomorrowWeatherMaxTempText.setText(rootJson.optString("tomorrow_max_t","--"));
                    tomorrowWeatherMaxDiffText.setText("[" + rootJson.optString("tomorrow_maxdiff","--") + "]");
                    tomorrowWeatherMinTempText.setText(rootJson.optString("tomorrow_min_t","--"));
                    tomorrowWeatherMinDiffText.setText("[" + rootJson.optString("tomorrow_mindiff","--") + "]");
                    tomorrowWeatherRain.setText(rootJson.optString("tomorrow_pp","--%"));

                    // Icon names are looked up as drawable resource names in this app's package;
                    // when the key is missing the image is cleared.
                    String weatherIconName = rootJson.optString("today_icon", null);
                    if(weatherIconName != null) {
                        int resIdForWeatherIcon = getResources().getIdentifier(weatherIconName, "drawable", getActivity().getPackageName());
                        todayWeatherIcon.setImageResource(resIdForWeatherIcon);
                    } else {
                        todayWeatherIcon.setImageDrawable(null);
                    }
                    weatherIconName = rootJson.optString("tomorrow_icon", null);
                    if(weatherIconName != null) {
                        int resIdForWeatherIcon = getResources().getIdentifier(weatherIconName, "drawable", getActivity().getPackageName());
                        tomorrowWeatherIcon.setImageResource(resIdForWeatherIcon);
                    } else {
                        tomorrowWeatherIcon.setImageDrawable(null);
                    }

                    // Missing pinpoint times and temperatures show "-".
                    pTime1.setText(rootJson.optString("time1", "-"));
                    pTime2.setText(rootJson.optString("time2", "-"));
                    pTime3.setText(rootJson.optString("time3", "-"));
                    pTime4.setText(rootJson.optString("time4", "-"));
                    pTime5.setText(rootJson.optString("time5", "-"));

                    weatherIconName = rootJson.optString("weather1", null);
                    if(weatherIconName != null) {
                        int resIdForWeatherIcon = getResources().getIdentifier(weatherIconName, "drawable", getActivity().getPackageName());
                        pWeather1.setImageResource(resIdForWeatherIcon);
                    } else {
                        pWeather1.setImageDrawable(null);
                    }
                    weatherIconName = rootJson.optString("weather2", null);
                    if(weatherIconName != null) {
                        int resIdForWeatherIcon = getResources().getIdentifier(weatherIconName, "drawable", getActivity().getPackageName());
                        pWeather2.setImageResource(resIdForWeatherIcon);
                    } else {
                        pWeather2.setImageDrawable(null);
                    }
                    weatherIconName = rootJson.optString("weather3", null);
                    if(weatherIconName != null) {
                        int resIdForWeatherIcon = getResources().getIdentifier(weatherIconName, "drawable", getActivity().getPackageName());
                        pWeather3.setImageResource(resIdForWeatherIcon);
                    } else {
                        pWeather3.setImageDrawable(null);
                    }
                    weatherIconName = rootJson.optString("weather4", null);
                    if(weatherIconName != null) {
                        int resIdForWeatherIcon = getResources().getIdentifier(weatherIconName, "drawable", getActivity().getPackageName());
                        pWeather4.setImageResource(resIdForWeatherIcon);
                    } else {
                        pWeather4.setImageDrawable(null);
                    }
                    weatherIconName = rootJson.optString("weather5", null);
                    if(weatherIconName != null) {
                        int resIdForWeatherIcon = getResources().getIdentifier(weatherIconName, "drawable", getActivity().getPackageName());
                        pWeather5.setImageResource(resIdForWeatherIcon);
                    } else {
                        pWeather5.setImageDrawable(null);
                    }

                    pTemp1.setText(rootJson.optString("temp1", "-"));
                    pTemp2.setText(rootJson.optString("temp2", "-"));
                    pTemp3.setText(rootJson.optString("temp3", "-"));
                    pTemp4.setText(rootJson.optString("temp4", "-"));
                    pTemp5.setText(rootJson.optString("temp5", "-"));

                    // The spoken descriptions read back the text just set on the views, so they
                    // must come after the setText calls; the date labels were set before the
                    // request.
                    String weatherSentenceToday = "本日" + todayDateText.getText().toString() + "の天気は" + todayWeatherText.getText().toString() + "、" + "最高気温は" + todayWeatherMaxTempText.getText().toString() + "度、" + "最低気温は" + todayWeatherMinTempText.getText().toString() + "度、" + "降水確率は" + todayWeatherRain.getText().toString() + "です。";
                    todayWeatherParent.setContentDescription(weatherSentenceToday);
                    String   weatherSentenceTomorrow = "明日" + tomorrowDateText.getText().toString() + "の天気は" + tomorrowWeatherText.getText().toString() + "、" + "最高気温は" + tomorrowWeatherMaxTempText.getText().toString() + "度、" + "最低気温は" + tomorrowWeatherMinTempText.getText().toString() + "度、" + "降水確率は" +  tomorrowWeatherRain.getText().toString() + "です。";
                    tomorrowWeatherParent.setContentDescription(weatherSentenceTomorrow);

                    // Each alert value is a space-separated list of label words; an empty or
                    // missing value means none at that level.
                    String spAlarm = rootJson.optString("special_alarm", "");
                    String alarm = rootJson.optString("alarm", "");
                    String warning = rootJson.optString("warning", "");

                    LayoutInflater inflater = LayoutInflater.from(getActivity());

                    String[] strArray = {};
                    String[] warningArray = {};
                    String[] alarmArray = {};

                    if (!"".equals(spAlarm)) {
                        strArray = spAlarm.split(" ");
                    }
                    if (!"".equals(alarm)) {
                        alarmArray = alarm.split(" ");
                    }
                    if (!"".equals(warning)) {
                        warningArray = warning.split(" ");
                    }

                    // The three lists are joined in fixed order (special alarms, alarms,
                    // warnings), and each word gets a rounded background span in its level's
                    // colour.
                    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                    // charPos tracks where the next word starts; each word is followed by one
                    // space. Example: "A" then "BB" gives spans 0–1 and 2–4, leaving charPos at 5.
                    int charPos = 0;
                    // Converts 13sp to pixels for the span; with a scaled density of 3.0 this
                    // gives 39.
                    float textSize = getResources().getDisplayMetrics().scaledDensity * 13;

                    // Inflated with the container as parent, so its layout params come from that
                    // container, but it is not attached here; it is added below.
                    final TextView weatherRoundTv  = (TextView) inflater.inflate(R.layout.weather_round_background_span_text, warningLabelParent, false);

                    if (strArray != null) {
                        for (String str : strArray) {
                            spannableStringBuilder.append(str);
                            spannableStringBuilder.append(" ");
                            spannableStringBuilder.setSpan(
                                    new RoundedBackgroundSpan(Color.WHITE, ContextCompat.getColor(context, R.color.weather_special_alarm_string_bg), textSize),
                                    charPos,
                                    charPos + str.length(),
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            charPos += str.length() + 1;
                        }
                    }
                    if (alarmArray != null) {
                        for (String str : alarmArray) {
                            spannableStringBuilder.append(str);
                            spannableStringBuilder.append(" ");
                            spannableStringBuilder.setSpan(
                                    new RoundedBackgroundSpan(Color.WHITE, ContextCompat.getColor(context, R.color.weather_alarm_string_bg), textSize),
                                    charPos,
                                    charPos + str.length(),
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            charPos += str.length() + 1;
                        }
                    }
                    if (warningArray != null) {
                        for (String str : warningArray) {
                            spannableStringBuilder.append(str);
                            spannableStringBuilder.append(" ");
                            spannableStringBuilder.setSpan(
                                    new RoundedBackgroundSpan(Color.WHITE, ContextCompat.getColor(context, R.color.weather_warning_string_bg), textSize),
                                    charPos,
                                    charPos + str.length(),
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            charPos += str.length() + 1;
                        }
                    }
                    // Kept invisible so its first layout can be measured and cut down to one line
                    // before it is shown.
                    weatherRoundTv.setVisibility(View.INVISIBLE);
                    weatherRoundTv.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);
                    warningLabelParent.addView(weatherRoundTv);
                    weatherRoundTv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // The listener removes itself so the truncation runs only once per
                            // label.
                            weatherRoundTv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            // 1行に収まらない場合は末尾を省略する
                            if (weatherRoundTv.getLineCount() > 1) {
                                // Cuts the text two characters before the end of the first line,
                                // keeps the final character, and appends an ellipsis. Example:
                                // line end 20 in a 30-character text gives index 18; characters
                                // 18–28 are deleted, leaving 19 characters plus "…". No cut is
                                // made when index is 2 or less.
                                int index = weatherRoundTv.getLayout().getLineEnd(0) - 2;
                                if (index > 2) {
                                    spannableStringBuilder.delete(index, spannableStringBuilder.length() -1);
                                    spannableStringBuilder.append("…");
                                }
                                weatherRoundTv.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);
                            }
                            // Shown 50 ms after the layout pass through mHandler, once the
                            // shortened text has been set.
                            updateText = new Runnable() {
                                public void run() {
                                    weatherRoundTv.setVisibility(View.VISIBLE);
                                }
                            };
                            mHandler.postDelayed(updateText, 50);
                       }
                    });

                    // Only the highest level present sets the theme: special alarm, then alarm,
                    // then warning, otherwise a plain white card; the first two use white text.
                    if (!"".equals(spAlarm)) {
                        homeWeather.setBackground(getResources().getDrawable(R.drawable.corner_radius_weather_spalarm));
                        alarmBg.setVisibility(View.GONE);
                        spAlarmBg.setVisibility(View.VISIBLE);
                        setTextColorWhite();
                        weatherRoundTv.setTextColor(Color.WHITE);
                        pTime1.setBackground(getResources().getDrawable(R.drawable.corner_radius_weather_spalarm_string));
                        pTime2.setBackground(getResources().getDrawable(R.drawable.corner_radius_weather_spalarm_string));
                        pTime3.setBackground(getResources().getDrawable(R.drawable.corner_radius_weather_spalarm_string));
                        pTime4.setBackground(getResources().getDrawable(R.drawable.corner_radius_weather_spalarm_string));
                        pTime5.setBackground(getResources().getDrawable(R.drawable.corner_radius_weather_spalarm_string));
                    } else if (!"".equals(alarm)) {
                        homeWeather.setBackground(getResources().getDrawable(R.drawable.corner_radius_weather_alarm));
                        alarmBg.setVisibility(View.VISIBLE);
                        spAlarmBg.setVisibility(View.GONE);
                        setTextColorWhite();
                        weatherRoundTv.setTextColor(Color.WHITE);
                        pTime1.setBackground(getResources().getDrawable(R.drawable.corner_radius_weather_alarm_string));
                        pTime2.setBackground(getResources().getDrawable(R.drawable.corner_radius_weather_alarm_string));
                        pTime3.setBackground(getResources().getDrawable(R.drawable.corner_radius_weather_alarm_string));
                        pTime4.setBackground(getResources().getDrawable(R.drawable.corner_radius_weather_alarm_string));
                        pTime5.setBackground(getResources().getDrawable(R.drawable.corner_radius_weather_alarm_string));
                    } else if (!"".equals(warning)) {
                        homeWeather.setBackground(getResources().getDrawable(R.drawable.corner_radius_weather_warning));
                        alarmBg.setVisibility(View.GONE);
                        spAlarmBg.setVisibility(View.GONE);
                        setTextColorNormal();
                        weatherRoundTv.setTextColor(Color.BLACK);
                        pTime1.setBackground(getResources().getDrawable(R.drawable.corner_radius_weather_warning_string));
                        pTime2.setBackground(getResources().getDrawable(R.drawable.corner_radius_weather_warning_string));
                        pTime3.setBackground(getResources().getDrawable(R.drawable.corner_radius_weather_warning_string));
                        pTime4.setBackground(getResources().getDrawable(R.drawable.corner_radius_weather_warning_string));
                        pTime5.setBackground(getResources().getDrawable(R.drawable.corner_radius_weather_warning_string));
                    }else {
                        // Without any alert, the pinpoint times reuse the warning-level string
                        // background.
                        homeWeather.setBackgroundColor(getResources().getColor(R.color.white));
                        alarmBg.setVisibility(View.GONE);
                        spAlarmBg.setVisibility(View.GONE);
                        setTextColorNormal();
                        pTime1.setBackground(getResources().getDrawable(R.drawable.corner_radius_weather_warning_string));
                        pTime2.setBackground(getResources().getDrawable(R.drawable.corner_radius_weather_warning_string));
                        pTime3.setBackground(getResources().getDrawable(R.drawable.corner_radius_weather_warning_string));
                        pTime4.setBackground(getResources().getDrawable(R.drawable.corner_radius_weather_warning_string));
                        pTime5.setBackground(getResources().getDrawable(R.drawable.corner_radius_weather_warning_string));
                    }
                } catch (Exception ignored){
                    Log.e(TAG, ignored.getMessage(), ignored);
                }
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Formats with a Japanese locale and drops one leading zero, so "03/5 \n(土)" becomes "3/5
     * \n(土)". The weekday characters 日 and 土 pick the Sunday and Saturday colours; other days are
     * black.
     */
    private void setDateText(Calendar c, TextView tv) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM/d \n(E)", Locale.JAPANESE);
        String dateStr = sdf.format(c. getTime());
        if (dateStr.startsWith("0")) {
            dateStr = dateStr.substring(1);
        }
        if(dateStr.contains("日")) {
            tv.setTextColor(ContextCompat.getColor(TopWeatherFlagment.this.getActivity(), R.color.weather_date_sun));
        } else if(dateStr.contains("土")) {
            tv.setTextColor(ContextCompat.getColor(TopWeatherFlagment.this.getActivity(), R.color.weather_date_sat));
        } else {
            tv.setTextColor(Color.BLACK);
        }
        tv.setText(dateStr);
    }

    /**
     * Only shows the tomorrow row; it does not undo the pinpoint hiding or the text sizes set by
     * setMinimumDisp.
     */
    public void setMaximumDisp() {
        tomorrowWeatherParent.setVisibility(View.VISIBLE);
    }
    /**
     * Hides the pinpoint row and sets today's temperature texts to fixed sp sizes: 26 for the
     * values, 16 for the unit labels and 10 for the diffs.
     */
    public void setMinimumDisp() {
        pinpointWeatherParent.setVisibility(View.GONE);
        todayWeatherMaxTempText.setTextSize(TypedValue.COMPLEX_UNIT_SP,26);
        todayWeatherMaxC.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
        todayWeatherMaxDiffText.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
        todayWeatherMinTempText.setTextSize(TypedValue.COMPLEX_UNIT_SP,26);
        todayWeatherMinC.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
        todayWeatherMinDiffText.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
    }
}
