/*
 * Shows a screen of links to social and streaming accounts. onCreate builds the layout and, only
 * when RnbModel.checkNetwork passes, calls getSnsData. getSnsData adds a fixed home-page row,
 * fetches a JSON array in the background and, on the UI thread, sorts the entries and adds one
 * tappable row per entry into the section matching its type. Most rows open through openSns, which
 * tries the entry's app URL and falls back to its web URL via startActivitySafely. The TYPE_RADIKO
 * row instead uses getRadiko to launch an installed player or open a web page, and a failed
 * network check shows a dialog that closes the screen.
 */
package com.jallaVia.main;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.jallaVia.bean.SnsData;
import com.jallaVia.bean.SnsDataComparator;
import com.jallaVia.util.HttpManager;
import com.jallaVia.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SnsActivity extends RnbBaseActivity {

	private final boolean DEBUG = false;
	private final String TAG = "SnsActivity";
	/**
	 * Set in onCreate before the network check, so onStart can still report the screen when
	 * onCreate returns early.
	 */
	private FirebaseAnalytics mFirebaseAnalytics;

  /**
   * Codes matched against each JSON entry's "type" string to pick the section its row goes into;
   * an entry whose type matches none of them adds no row.
   */
  final String TYPE_FACEBOOK = "1";
  final String TYPE_TWITTER = "2";
  final String TYPE_LINE = "3";
  final String TYPE_YOUTUBE = "4";
  final String TYPE_RADIKO = "5";
  final String TYPE_HULU = "7";
  final String TYPE_INSTAGRAM = "8";
  final String TYPE_TIKTOK = "9";

  /**
   * Filled and sorted by the background fetch's onPostExecute; most rows keep one of its entries
   * as their tag.
   */
  List<SnsData> snsDataList = new ArrayList<SnsData>();

  /**
   * Written by getRadiko when the player package is found, and read right after in the same click
   * handler to build the launch intent.
   */
  String radikoPackageName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		// requestWindowFeature has to run before setContentView, because Android rejects window
		// features once the content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_sns);

		initBottomNavigation(0,false);

		// The layout and bottom navigation are already set, so the error dialog shows over them.
		// Returning here skips the back button wiring and the fetch, so no request is made
		// offline.
		if(!RnbModel.checkNetwork(SnsActivity.this)){
			showServerErrorDialog();
			return;
		}

		ImageView btnHeaderBack = (ImageView) findViewById(R.id.btnHeaderBack);
		btnHeaderBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		getSnsData();
	}

	private void getSnsData() {
    // Every section except the home-page one starts hidden and becomes visible only when at least
    // one fetched entry of its type adds a row.
    LinearLayout dispHpLayout = findViewById(R.id.hpLayout);
    LinearLayout dispFacebookLayout = findViewById(R.id.facebookLayout);
    LinearLayout dispTwitterLayout = findViewById(R.id.twitterLayout);
    LinearLayout dispLineLayout = findViewById(R.id.lineLayout);
    LinearLayout dispYoutubeLayout = findViewById(R.id.youtubeLayout);
    LinearLayout dispRadikoLayout = findViewById(R.id.radikoLayout);
    LinearLayout dispHuluLayout = findViewById(R.id.huluLayout);
    LinearLayout dispInstagramLayout = findViewById(R.id.instagramLayout);
    LinearLayout dispTiktokLayout = findViewById(R.id.tiktokLayout);

    dispFacebookLayout.setVisibility(View.GONE);
    dispTwitterLayout.setVisibility(View.GONE);
    dispLineLayout.setVisibility(View.GONE);
    dispYoutubeLayout.setVisibility(View.GONE);
    dispRadikoLayout.setVisibility(View.GONE);
    dispHuluLayout.setVisibility(View.GONE);
    dispInstagramLayout.setVisibility(View.GONE);
    dispTiktokLayout.setVisibility(View.GONE);

    // The home-page row is added before the fetch and regardless of its result, so it is the only
    // row shown when the request or parsing fails. Its tag carries the URL that the click handler
    // passes to WebViewActivity as the "url" extra.
    FrameLayout dtl = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.list_arrow_item, null);
    TextView tv = (TextView) dtl.findViewById(R.id.list_text);
    tv.setText("サンプル局公式ホームページ");
    String url_ = "https://www.broadcaster.example/?utm_campaign=app_hp&utm_source=app_right&utm_medium=app";
    tv.setTag(url_);
    tv.setOnClickListener(new View.OnClickListener() {

    @Override

      public void onClick(View arg0) {
        Intent intent = new Intent(SnsActivity.this, WebViewActivity.class);
        String _url = (String) arg0.getTag();
        intent.putExtra("url", _url);
        startActivity(intent);
      }
    });
    dispHpLayout.addView(dtl);

    // doInBackground runs the GET off the UI thread, and onPostExecute runs on the UI thread,
    // which is why it may add views. executeOnExecutor with THREAD_POOL_EXECUTOR lets this task
    // run alongside other AsyncTasks instead of queueing behind them.
    new AsyncTask<Void, Void, String>() {
      @Override
      protected String doInBackground(Void... params) {
        HttpManager httpManager = new HttpManager();
        String response = null;
        try{
          String url = "https://ap.broadcaster.example/app/SpAppMng/json2/SnsSend.php";
          response = httpManager.doGet(url);
        } catch (IOException e) {
          // A failed request leaves response null, which onPostExecute treats as nothing to show.
          Log.e(TAG, e.getMessage(), e);
        }
        return response;
      }

      @Override
      protected void onPostExecute(String result) {

        if(result == null) {
          return;
        }

        // Each element must have id, type, name and url; appurl is optional and defaults to an
        // empty string, which openSns reads as no app link. A JSONException at any element returns
        // before sorting or display, so entries already added stay in snsDataList but no rows
        // appear.
        try {
          JSONArray jsonSnsData = new JSONArray(result);
          SnsData data;
          for (int i = 0; i < jsonSnsData.length(); i++) {
            JSONObject jsonObject;
            jsonObject = jsonSnsData.getJSONObject(i);

            data = new SnsData();
            data.setId(Integer.parseInt(jsonObject.getString("id")));
            data.setType(jsonObject.getString("type"));
            data.setName(jsonObject.getString("name"));
            data.setUrl(jsonObject.getString("url"));
            data.setAppurl(jsonObject.optString("appurl",""));

            snsDataList.add(data);
          }
        } catch (JSONException e) {
          return;
        }

        // Rows are appended in list order, so sorting with SnsDataComparator first fixes the row
        // order within each section. For example, sorted types "1", "4", "1" give the
        // TYPE_FACEBOOK section two rows in that order and the TYPE_YOUTUBE section one, while the
        // other sections stay hidden.
        Collections.sort(snsDataList, new SnsDataComparator());

        for (int i = 0; i < snsDataList.size(); i++) {
          LayoutInflater inflater = LayoutInflater.from(SnsActivity.this);

          if (TYPE_FACEBOOK.equals(snsDataList.get(i).getType())) {

            FrameLayout facebookTextLayout = (FrameLayout) inflater.inflate(R.layout.list_arrow_item, null);
            TextView textView = (TextView) facebookTextLayout.findViewById(R.id.list_text);
            textView.setText(snsDataList.get(i).getName());
            // The tag holds the whole entry, so the click handler can recover both its app URL and
            // its web URL through openSns.
            textView.setTag(snsDataList.get(i));
            textView.setOnClickListener(new View.OnClickListener() {
              public void onClick(View view) {
                SnsData sns_data = (SnsData) view.getTag();
                openSns(sns_data);
              }
            });
            dispFacebookLayout.addView(facebookTextLayout);
            dispFacebookLayout.setVisibility(View.VISIBLE);

          } else if (TYPE_TWITTER.equals(snsDataList.get(i).getType())) {

            FrameLayout twitterTextLayout = (FrameLayout) inflater.inflate(R.layout.list_arrow_item, null);
            TextView textView = (TextView) twitterTextLayout.findViewById(R.id.list_text);
            textView.setText(snsDataList.get(i).getName());
            textView.setTag(snsDataList.get(i));
            textView.setOnClickListener(new View.OnClickListener() {
              public void onClick(View view) {
                SnsData sns_data = (SnsData) view.getTag();
                openSns(sns_data);
              }
            });
            dispTwitterLayout.addView(twitterTextLayout);
            dispTwitterLayout.setVisibility(View.VISIBLE);

          } else if (TYPE_LINE.equals(snsDataList.get(i).getType())) {

            FrameLayout lineTextLayout = (FrameLayout) inflater.inflate(R.layout.list_arrow_item, null);
            TextView textView = (TextView) lineTextLayout.findViewById(R.id.list_text);
            textView.setText(snsDataList.get(i).getName());
            textView.setTag(snsDataList.get(i));
            textView.setOnClickListener(new View.OnClickListener() {
              public void onClick(View view) {
                SnsData sns_data = (SnsData) view.getTag();
                openSns(sns_data);
              }
            });
            dispLineLayout.addView(lineTextLayout);
            dispLineLayout.setVisibility(View.VISIBLE);

          } else if (TYPE_YOUTUBE.equals(snsDataList.get(i).getType())) {

            FrameLayout youtubeTextLayout = (FrameLayout) inflater.inflate(R.layout.list_arrow_item, null);
            TextView textView = (TextView) youtubeTextLayout.findViewById(R.id.list_text);
            textView.setText(snsDataList.get(i).getName());
            textView.setTag(snsDataList.get(i));
            textView.setOnClickListener(new View.OnClickListener() {
              public void onClick(View view) {
                SnsData sns_data = (SnsData) view.getTag();
                openSns(sns_data);
              }
            });
            dispYoutubeLayout.addView(youtubeTextLayout);
            dispYoutubeLayout.setVisibility(View.VISIBLE);

          } else if (TYPE_RADIKO.equals(snsDataList.get(i).getType())) {

            FrameLayout radikoTextLayout = (FrameLayout) inflater.inflate(R.layout.list_arrow_item, null);
            TextView textView = (TextView) radikoTextLayout.findViewById(R.id.list_text);
            textView.setText(snsDataList.get(i).getName());
            // Unlike the other types, this row's click does not go through openSns. getRadiko
            // decides between launching the installed player and opening a fixed mobile page in
            // WebViewActivity.
            textView.setTag(snsDataList.get(i).getUrl());
            textView.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View arg0) {
                if (getRadiko()) {
                  Intent intent = getPackageManager().getLaunchIntentForPackage(radikoPackageName);
                  startActivity(intent);
                } else {
                  Intent intent = new Intent(SnsActivity.this, WebViewActivity.class);
                  String _url = "https://radiko.jp/mobile";
                  intent.putExtra("url", _url);
                  startActivity(intent);
                }
              }
            });
            dispRadikoLayout.addView(radikoTextLayout);
            dispRadikoLayout.setVisibility(View.VISIBLE);

          } else if (TYPE_HULU.equals(snsDataList.get(i).getType())) {

            FrameLayout huluTextLayout = (FrameLayout) inflater.inflate(R.layout.list_arrow_item, null);
            TextView textView = (TextView) huluTextLayout.findViewById(R.id.list_text);
            textView.setText(snsDataList.get(i).getName());
            textView.setTag(snsDataList.get(i));
            textView.setOnClickListener(new View.OnClickListener() {
              public void onClick(View view) {
                SnsData sns_data = (SnsData) view.getTag();
                openSns(sns_data);
              }
            });
            dispHuluLayout.addView(huluTextLayout);
            dispHuluLayout.setVisibility(View.VISIBLE);

          } else if (TYPE_INSTAGRAM.equals(snsDataList.get(i).getType())) {

            FrameLayout instaTextLayout = (FrameLayout) inflater.inflate(R.layout.list_arrow_item, null);
            TextView textView = (TextView) instaTextLayout.findViewById(R.id.list_text);
            textView.setText(snsDataList.get(i).getName());
            textView.setTag(snsDataList.get(i));
            textView.setOnClickListener(new View.OnClickListener() {
              public void onClick(View view) {
                SnsData sns_data = (SnsData) view.getTag();
                openSns(sns_data);
              }
            });
            dispInstagramLayout.addView(instaTextLayout);
            dispInstagramLayout.setVisibility(View.VISIBLE);

          } else if (TYPE_TIKTOK.equals(snsDataList.get(i).getType())) {

            FrameLayout tiktokTextLayout = (FrameLayout) inflater.inflate(R.layout.list_arrow_item, null);
            TextView textView = (TextView) tiktokTextLayout.findViewById(R.id.list_text);
            textView.setText(snsDataList.get(i).getName());
            textView.setTag(snsDataList.get(i));
            textView.setOnClickListener(new View.OnClickListener() {
              public void onClick(View view) {
                SnsData sns_data = (SnsData) view.getTag();
                openSns(sns_data);
              }
            });
            dispTiktokLayout.addView(tiktokTextLayout);
            dispTiktokLayout.setVisibility(View.VISIBLE);

          }

        }
      }

    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

  }

  /**
   * Tries the entry's app URL first as an ACTION_VIEW intent and falls back to its web URL only if
   * that attempt did not start an activity. With an empty appurl the app attempt is skipped and
   * the web URL opens directly. If neither intent can be handled, both failures are only logged.
   */
  private void openSns(SnsData data) {
    boolean opened = false;
    final String appUrl = data.getAppurl();
    // app起動
    if (!"".equals(appUrl)) {
      Log.i(TAG, "appurl:" + appUrl);
      final Intent appIntent = new Intent();
      appIntent.setAction(Intent.ACTION_VIEW);
      appIntent.setData(Uri.parse(appUrl));
      // appが起動できれば対応完了
      opened = startActivitySafely(appIntent);
    }

    if(!opened){
      final String webUrl = data.getUrl();
      Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
      startActivitySafely(webIntent);
    }
  }

  /**
   * Returns true once startActivity returns without throwing. Only ActivityNotFoundException is
   * caught and turned into false, so other exceptions still reach the caller.
   */
  private boolean startActivitySafely(Intent intent) {
    try {
      startActivity(intent);
      return true;
    } catch (ActivityNotFoundException e) {
      // app起動不可
      Log.i(TAG, "fail to Open");
    }
    return false;
  }

  /**
   * Scans the installed applications for the exact player package name and returns true on the
   * first match, also storing that name in radikoPackageName for the caller's launch intent. Blank
   * package names are skipped before the comparison.
   */
  private boolean getRadiko() {

    boolean result = false;
    final List<ApplicationInfo> installedApps = getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
    for (ApplicationInfo app: installedApps) {
      Log.d("appli-packageName", app.packageName);

      //NullPointer対処
      if (StringUtils.isEmptyTrm(app.packageName)) {
        //null/空文字だったらなにもしない
        continue;
      }

      //"jp.radiko.Player"というパッケージ名があれば処理
      if ("jp.radiko.Player".equals(app.packageName)) {
        radikoPackageName = app.packageName;
        result = true;
        break;
      }
    }
    return result;
  }

	/**
	 * Its only button finishes the activity, so a start without network ends with this screen
	 * closed.
	 */
	private void showServerErrorDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.alert_message_network_error);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				finish();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Consumes the menu key's down event so it does nothing on this screen; up events and all
	 * other keys go through normal dispatch.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_MENU:
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reports this screen by name on every start, including returns from the web pages or apps
		// opened from its rows.
		mFirebaseAnalytics.setCurrentScreen(this, "SnsActivity", null);
	}

}
