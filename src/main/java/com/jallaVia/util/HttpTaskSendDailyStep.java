/*
 * Reports daily step totals to a server at most once per successful calendar day and reacts to the
 * result code the server returns. doInBackground reads the login ids from preferences and skips
 * the work if today is already marked sent. Otherwise it sums the last seven full days from the
 * database held in mDb and posts them as JSON through HttpManager. On the UI thread, onPostExecute
 * parses "result". On "1" it records today as sent, trims old step logs and, if asked, starts
 * sendDetail; on "-2", "-3" or "-4" it drops the stored user name and offers a login or turning
 * the step sensor off.
 */
package com.jallaVia.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.jallaVia.bean.DailyStepInfo;
import com.jallaVia.bean.StepInfo;
import com.jallaVia.main.Globals;
import com.jallaVia.main.SpAppPref;
import com.jallaVia.main.WebPointActivity;
import com.jallaVia.service.StepSensorService;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpTaskSendDailyStep extends AsyncTask<String, Void, String> {
	private String text;
	private Context mContext;
	/**
	 * Held weakly so a pending task does not keep a closed Activity alive.
	 */
	private WeakReference<Activity> parentActivityRef;
	
	/**
	 * Result codes meaning the stored login is no longer valid; all three clear pointUserName in
	 * onPostExecute.
	 */
	private static final String NOT_LOGGED_IN = "-2";
	private static final String OTHER_DEVICE_LOGGED_IN = "-3";
	private static final String USER_DELETED = "-4";
	
	private EnpDb mDb;
	
	public HttpTaskSendDailyStep(Context context, Activity activity){
		this.mContext = context;
		parentActivityRef = new WeakReference<Activity>(activity);
	}
	
	@Override
	protected String doInBackground(String... tgtUrls) {
		SharedPreferences pref = SpAppPref.getPref(parentActivityRef.get());

		String unid = pref.getString("rnb_id", "");
		String pointUserName = pref.getString("pointUserName", "");

		// onPostExecute handles this built-in reply like a server "-2", so a missing login leads
		// to the same dialog.
		if ("".equals(unid) || "".equals(pointUserName))
			return "{\"result\":\"-2\"}";//not logged in
		
		String todayDate_today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
		String todayDate_check = pref.getString("sp.sports.step.send", "");

		// onPostExecute writes "sp.sports.step.send" only after a "1" reply, so a failed or
		// rejected send is retried on the next run the same day.
		if(todayDate_today.equals(todayDate_check)){
			return null;
		}

		List<DailyStepInfo> dailyStepArray = new ArrayList<DailyStepInfo>();
		
		Calendar now = Calendar.getInstance();
		
		// データチェック
		// 前日から遡って7日分の歩数を送る
        
		Globals.getGlobals().getModel().initDB();
		mDb = Globals.getGlobals().getModel().mDb;
		
		// Starts at yesterday; each pass reads the date and then steps back one day, so a run on
		// day D covers D-1 through D-7, and Calendar handles month and year rollover.
		now.add(Calendar.DATE, -1); // YESTERDAY
		for(int i=0; i<7; i++){
            int year = now.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, hence the +1 before both the query and the key format.
            int month = now.get(Calendar.MONTH)+1;
            int day = now.get(Calendar.DAY_OF_MONTH);
            now.add(Calendar.DATE, -1);

            // Queries that day's span from 00:00:00 to 23:59:59.
            long step = mDb.sumTotalStepSpan(year, month, day, 0, 0, 0, year, month, day, 23, 59, 59);
			
			// Keys are zero-padded by "%04d%02d%02d"; for example, year 1, month 2, day 3 becomes
			// "00010203".
			dailyStepArray.add(new DailyStepInfo(String.format(Locale.US,"%04d%02d%02d", year, month, day), step));
		}
		
	
		String jsonPostData = createJsonFromDailyStep(unid, pointUserName, dailyStepArray);

		HttpManager httpManager = new HttpManager();
		String responceBody = "";
		// A failed request or an unreadable body falls through to null, which onPostExecute
		// ignores.
		try {
			responceBody = httpManager.doPostJson("https://app-server.example/app/SpAppMng/api/pedometer/add_daily_step.php", jsonPostData, "UTF-8");
			return responceBody;
		} catch (IOException e) {
		}
		
		return null;
	}

	@Override
	protected void onPostExecute(String response) {
		if (response != null){
			String result = "";
			String isNeedDetail = null;
			int detailLogDays = 0;

			try {
				// A parse failure, a "1" reply without isNeedDetail, or a missing detailLogDays
				// when isNeedDetail is "1" all land in the catch and force result to "-1". Then
				// nothing is recorded and the send is retried on a later run.
				JSONObject root = new JSONObject(response);
				result = root.getString("result");
				
				if("1".equals(result)){
					isNeedDetail = root.getString("isNeedDetail");
					if("1".equals(isNeedDetail)){
						detailLogDays = root.getInt("detailLogDays");
					}
				}
			} catch (JSONException e) {
				result = "-1";
				e.printStackTrace();
			}

			if("1".equals(result)) {
				// Uses the Globals context rather than the weakly held Activity, which may be gone
				// by now.
				SharedPreferences.Editor edit = SpAppPref.getPref(Globals.getGlobals()).edit();				
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
				String todayDate = format.format(new Date());				
				edit.putString("sp.sports.step.send", todayDate);				

				Calendar now = Calendar.getInstance();
				now.add(Calendar.DATE, -7);
				
				// Once the server has accepted the totals, passes the date seven days back to
				// deleteSmartStepLog.
				mDb.deleteSmartStepLog(now.get(Calendar.YEAR), now.get(Calendar.MONTH)+1, now.get(Calendar.DAY_OF_MONTH));
				
				// The sent date is applied only after the delete call, so if deleteSmartStepLog
				// throws, today is not recorded.
				edit.apply();
				
				if("1".equals(isNeedDetail)){
					sendDetail(detailLogDays);
				}
			
			}else if(OTHER_DEVICE_LOGGED_IN.equals(result) || NOT_LOGGED_IN.equals(result) || USER_DELETED.equals(result)){
				// With pointUserName removed, doInBackground returns the built-in "-2" until the
				// user logs in again. This removal happens even when no Activity is left to show
				// the dialog.
				SharedPreferences.Editor editor = SpAppPref.getPref(mContext).edit();
				editor.remove("pointUserName");
				editor.apply();

				Activity activity = parentActivityRef.get();
				if(activity != null){
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					if(OTHER_DEVICE_LOGGED_IN.equals(result)){
						builder.setMessage("他の端末でログインしたため、歩数計が無効になっています。\n歩数計機能を使用する場合は、この端末でログインし直してください。");
					}else{
						builder.setMessage("歩数計機能を使用する場合は、ポイントユーザーでログインしてください。");
					}
					builder.setPositiveButton("ログインはこちら", new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int id) {
							Activity activity = parentActivityRef.get();
							if(activity != null){
								// Opens the point web page with the stored rnb_id appended as the
								// uuid query parameter.
								Intent intent = new Intent(mContext, WebPointActivity.class);
								intent.putExtra("url", "https://app-server.example/app/SpAppMng/web/point/mypage.php?uuid=" + SpAppPref.getPref(mContext).getString("rnb_id", ""));
								activity.startActivity(intent);
							}
						}
					});
					builder.setNegativeButton("キャンセル", new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int id) {
							SharedPreferences.Editor editor = SpAppPref.getPref(Globals.getGlobals()).edit();
							// Declining the login turns the step feature off in preferences and
							// stops StepSensorService.
							editor.putBoolean("sp.stepsensor.user.available", false);
							editor.apply();

							Intent stepServiceintent = new Intent(Globals.getGlobals(), StepSensorService.class);
							Globals.getGlobals().stopService(stepServiceintent);
						}

					});
					AlertDialog dialog = builder.create();
					dialog.setCanceledOnTouchOutside(false);//ダイアログ外のタップでは閉じない
					dialog.show();
				}
			}
		}
		
		return;
	}
	
	/**
	 * Produces {"uuid":...,"user_name":...,"daily_steps":{date:count,...}}, where a repeated date
	 * keeps its last count. Returns "" if JSONObject throws, and doPostJson then sends no body.
	 */
	public static String createJsonFromDailyStep(String uuid, String name, List<DailyStepInfo> stepArray){
		String jsonString = "";

		try {
			JSONObject root = new JSONObject();
			
			JSONObject dailySteps = new JSONObject();
			for(DailyStepInfo step: stepArray){
				dailySteps.put(step.date, step.count);
			}
			
			root.put("uuid", uuid);
			root.put("user_name", name);
			root.put("daily_steps", dailySteps);
			
			jsonString = root.toString();

		
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jsonString;
	}
	
	/**
	 * Same envelope as createJsonFromDailyStep, but daily_steps maps each StepInfo timestamp, as a
	 * string, to its step count.
	 */
	public static String createDetailJsonFromDailyStep(String uuid, String name, ArrayList<StepInfo> stepArray){
		String jsonString = "";

		try {
			JSONObject root = new JSONObject();
			
			JSONObject dailySteps = new JSONObject();
			for(StepInfo step: stepArray){
				dailySteps.put(String.valueOf(step.timestamp), step.stepcount);
			}
			
			root.put("uuid", uuid);
			root.put("user_name", name);
			root.put("daily_steps", dailySteps);
			
			jsonString = root.toString();

		
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jsonString;
	}
	
	/**
	 * Sends fine-grained step records when the server asks for them, on THREAD_POOL_EXECUTOR so
	 * the task does not queue behind other AsyncTasks on the default serial executor.
	 * detailLogDays counts back from today; for example, 3 passes the date three days ago with
	 * time 0:00:00 to getTodayStep.
	 */
	private void sendDetail(final int detailLogDays){
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... param) {
				 Calendar calendar = Calendar.getInstance();
				 calendar.add(Calendar.DATE, -detailLogDays);
				 
				 int year = calendar.get(Calendar.YEAR);
				 int month = calendar.get(Calendar.MONTH) + 1;
				 int day = calendar.get(Calendar.DAY_OF_MONTH);
				 
				 ArrayList<StepInfo> detailStepArray = mDb.getTodayStep(year, month, day, 0,0,0);

				SharedPreferences pref = SpAppPref.getPref(parentActivityRef.get());

				String jsonPostData = createDetailJsonFromDailyStep(pref.getString("rnb_id", ""), pref.getString("pointUserName", ""), detailStepArray);

				HttpManager httpManager = new HttpManager();

				String responceBody = null;

				try {
					// A failure is swallowed and not retried, and the empty onPostExecute below
					// ignores the response.
					responceBody = httpManager.doPostJson("https://app-server.example/app/SpAppMng/api/pedometer/detail_step_log.php", jsonPostData, "UTF-8");
				} catch (IOException e) {				
				}

				return responceBody;
			}
			@Override
			protected void onPostExecute(String result) {
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
