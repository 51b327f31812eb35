/*
 * Serves as the application object: it keeps a static reference to itself, a private preferences
 * file, an AppModel and a launched flag that other screens read. On each process start it
 * schedules the periodic badge worker when the saved setting allows it. The start and stop methods
 * let settings turn that worker on and off through a shared tag. Public mutable fields hold push
 * and user profile values, and SettingGlobalsInit resets them. The class also supplies the
 * WorkManager configuration as its Configuration.Provider.
 */
package com.jallaVia.main;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;
import androidx.work.Configuration;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.common.util.concurrent.ListenableFuture;
import com.jallaVia.service.OshiraseBadgeWorker;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * 環境設定
 */
public class Globals extends Application implements Configuration.Provider {
    /**
     * This is null until onCreate runs, so getGlobals returns null before the application object
     * is created.
     */
    private static Globals globals;
    private static SharedPreferences data;

    private AppModel mModel;

    /**
     * The flag is false in every new process. DialogMessagingActivity reads it to choose between
     * the dialog screen and the splash screen.
     */
    private boolean launched_App = false;

    public AppModel getModel() {
        return mModel;
    }

    /**
     * The same tag is used to enqueue, look up and cancel the badge worker, so all three must stay
     * consistent.
     */
    private final String myWorkTag = "osiraseTag";

    /**
     * アプリ起動時に一度だけ起動されます
     */
    @Override
    public void onCreate () {
        super.onCreate();
        globals = this;
        data = getSharedPreferences ("DataSave", Context.MODE_PRIVATE);

        // AppModel生成
        this.mModel = new AppModel(this);

        // アイコンバッジサービスのチェック
        boolean useBadge = SpAppPref.getPref(this).getBoolean("ICON_BADGE_STATUS", true);

        WorkManager workManager =  WorkManager.getInstance(this);

        // The tag check skips work that already exists; KEEP also leaves an existing unique
        // request with the same name untouched.
        if (useBadge && !this.isWorkerEnqueued(workManager)) {
            // Fifteen minutes is the shortest interval WorkManager allows for periodic work.
            long repeatInterval = 15L;

            PeriodicWorkRequest workRequest = new PeriodicWorkRequest.Builder(OshiraseBadgeWorker.class, repeatInterval, TimeUnit.MINUTES)
                    .addTag(myWorkTag)
                    .build();

            workManager.enqueueUniquePeriodicWork(getString(R.string.worker_name_badge), ExistingPeriodicWorkPolicy.KEEP, workRequest);
        }

    }

    /**
     * future.get() blocks the calling thread, which is the main thread when called from onCreate.
     * Any state other than CANCELLED counts as enqueued, while an empty list or an exception
     * yields false.
     */
    private boolean isWorkerEnqueued(WorkManager workManager) {
        ListenableFuture<List<WorkInfo>> future = workManager.getWorkInfosByTag(myWorkTag);

        try {
            for (WorkInfo workInfo : future.get()) {
                // 稼働状態判定
                if (workInfo.getState() != WorkInfo.State.CANCELLED) {
                    return true;
                }
            }
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }

        return false;
    }

    public void stopOshiraseWorker(){
        WorkManager workManager =  WorkManager.getInstance(this);
        // Cancelling by tag stops every request with that tag, and cancel then removes the badge
        // notification that is already showing.
        workManager.cancelAllWorkByTag(myWorkTag);

        NotificationManagerCompat manager                = NotificationManagerCompat.from(this);
        manager.cancel(AppModel.BADGE_NOTIFICATION_ID);
    }

    /**
     * This matches the scheduling in onCreate but skips the ICON_BADGE_STATUS check.
     */
    public void startOshiraseWorker(){
        WorkManager workManager =  WorkManager.getInstance(this);

        if (!this.isWorkerEnqueued(workManager)) {
            long repeatInterval = 15L;

            PeriodicWorkRequest workRequest = new PeriodicWorkRequest.Builder(OshiraseBadgeWorker.class, repeatInterval, TimeUnit.MINUTES)
                    .addTag(myWorkTag)
                    .build();

            workManager.enqueueUniquePeriodicWork(getString(R.string.worker_name_badge), ExistingPeriodicWorkPolicy.KEEP, workRequest);
        }
    }

    /**
     * All strings are reset to empty except pushStatus, which is set to "1", and both first-time
     * flags are set to true.
     */
    public void SettingGlobalsInit(){
        // トークン
        token = "";
        pushStatus = "1";
        pushStartTime = "";
        pushEndTime = "";
        pushCityCode = "";
        weatherCityCode = "";

        constellationCode = "";

        // ログインユーザー情報
        name = "";
        nicname = "";
        addrZipCode = "";
        addrPrefCode = "";
        addrPrefName = "";
        addrCityCode = "";
        addrCityName = "";
        addrCity = "";
        addrTown = "";
        addrRoom = "";
        mail = "";
        sex = "";
        yearofbirth = "";

        savedVersion = "";

        // 起動フラグ
        isFirstStart = true;

        // AR起動フラグ
        isFirstAR = true;
    }

    //AR起動フラグ
    public boolean isFirstAR;

    //アプリ起動直後か否か
    public boolean isFirstStart;

    // トークン文字列
    public String token;

    //星座コード
    public String constellationCode;

    public String pushCityCode;

    public String weatherCityCode;

    public String pushStatus;
    public String pushStartTime;
    public String pushEndTime;

    //ログインユーザ
    public String name;

    public String nicname;
    public String addrZipCode;
    public String addrPrefCode;
    public String addrPrefName;
    public String addrCityCode;
    public String addrCityName;
    public String addrCity;
    public String addrTown;
    public String addrRoom;
    public String mail;
    public String sex;
    public String yearofbirth;

    //保存されたバージョン
    public String savedVersion;

    //Global関数
    public static Globals getGlobals () {return globals;}
    /**
     * This returns the "DataSave" file opened in onCreate, which is separate from the SpAppPref
     * preferences, and it is null before onCreate runs.
     */
    static SharedPreferences getSharedPreferences () {return data;}

    /**
     * The parameter is a boxed Boolean, so passing null throws a NullPointerException when it is
     * unboxed into the field.
     */
    public void setLaunchedApp(Boolean launched){
        this.launched_App = launched;
    }
    public Boolean getLaunched_App(){
        return this.launched_App;
    }

    @Override
    public Configuration getWorkManagerConfiguration() {
        // WorkManager reads this configuration when it initializes on demand; it only lowers
        // logging to the INFO level.
        return new Configuration.Builder()
                .setMinimumLoggingLevel(Log.INFO)
                .build();
    }
}
