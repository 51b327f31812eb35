/*
 * Lists traffic information links fetched once when the screen is created. onCreate checks the
 * network, wires the back button and calls getTrafficData. Its AsyncTask downloads the feed off
 * the main thread, then on the main thread parses it into trafficDataList, sorts it and adds one
 * row per entry. Any network or parse failure opens showServerErrorDialog, whose OK button
 * finishes the screen.
 */
package com.jallaVia.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.jallaVia.bean.TrafficInfoData;
import com.jallaVia.bean.TrafficInfoDataComparator;
import com.jallaVia.util.HttpManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 交通情報: lists the traffic information links of the TrafficInfoSend feed (extra "url", or
 * SpAppURL.TRAFFIC), in id order. A row opens its page in WebViewActivity.
 */
public class TrafficInfoActivity extends RnbBaseActivity {

	private final String TAG = "TrafficInfoActivity";
	private FirebaseAnalytics mFirebaseAnalytics;

	/**
	 * Filled only by onPostExecute and never cleared, so each getTrafficData call appends to what
	 * is already there.
	 */
	List<TrafficInfoData> trafficDataList = new ArrayList<TrafficInfoData>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_traffic_info);

		initBottomNavigation(0,false);

		// Without a network, onCreate returns before the back button and the fetch are set up, so
		// the dialog's OK is the way out.
		if(!RnbModel.checkNetwork(TrafficInfoActivity.this)){
			showServerErrorDialog();
			return;
		}

		ImageView btnHeaderBack = (ImageView) findViewById(R.id.btnHeaderBack);
		btnHeaderBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		String url = getIntent().getStringExtra("url");
		if (url == null) {
			url = SpAppURL.TRAFFIC;
		}
		getTrafficData(url);
	}

	private void getTrafficData(final String url) {
		// THREAD_POOL_EXECUTOR runs the request in parallel with other AsyncTasks instead of
		// queuing it behind them on the default serial executor.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				HttpManager httpManager = new HttpManager();
				// Stays null when doGet throws, and onPostExecute treats null as a server error.
				String response = null;
				try {
					response = httpManager.doGet(url);
				} catch (IOException e) {
					Log.e(TAG, e.getMessage(), e);
				}
				return response;
			}

			@Override
			protected void onPostExecute(String result) {
				// The user may have left while the request ran. Returning here keeps the dialog
				// and rows from being built for a finishing activity.
				if (isFinishing()) {
					return;
				}
				if (result == null) {
					showServerErrorDialog();
					return;
				}

				try {
					JSONArray jsonTrafficData = new JSONArray(result);
					for (int i = 0; i < jsonTrafficData.length(); i++) {
						JSONObject jsonObject = jsonTrafficData.getJSONObject(i);
						TrafficInfoData data = new TrafficInfoData();
						// getString returns a JSON number or string as text, so "12" parses to 12,
						// while "12.0" or "" throws NumberFormatException.
						data.setId(Integer.parseInt(jsonObject.getString("id")));
						data.setName(jsonObject.getString("name"));
						data.setUrl(jsonObject.getString("url"));
						trafficDataList.add(data);
					}
				} catch (JSONException | NumberFormatException e) {
					Log.e(TAG, e.getMessage(), e);
					showServerErrorDialog();
					return;
				}

				Collections.sort(trafficDataList, new TrafficInfoDataComparator());

				LinearLayout listLayout = (LinearLayout) findViewById(R.id.trafficListLayout);
				LayoutInflater inflater = LayoutInflater.from(TrafficInfoActivity.this);
				for (TrafficInfoData data : trafficDataList) {
					FrameLayout row = (FrameLayout) inflater.inflate(R.layout.list_arrow_item, null);
					TextView textView = (TextView) row.findViewById(R.id.list_text);
					textView.setText(data.getName());
					// The tag carries the row's data, so the click handler reads url and title
					// from the view that was clicked.
					textView.setTag(data);
					textView.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							TrafficInfoData trafficData = (TrafficInfoData) view.getTag();
							Intent intent = new Intent(TrafficInfoActivity.this, WebViewActivity.class);
							intent.putExtra("url", trafficData.getUrl());
							intent.putExtra("title", trafficData.getName());
							startActivity(intent);
						}
					});
					listLayout.addView(row);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void showServerErrorDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.alert_message_network_error);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				finish();
			}
		});
		builder.create().show();
	}

	@Override
	protected void onStart() {
		super.onStart();
		mFirebaseAnalytics.setCurrentScreen(this, "TrafficInfoActivity", null);
	}
}
