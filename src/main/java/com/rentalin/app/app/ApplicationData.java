/*
 * Sets up process-wide services when the app starts: a background handler thread, the xUtils
 * library, crash reporting, the local database, an event bus and the ffmpeg path. It then asks the
 * server for the latest firmware description and downloads that firmware. The database manager,
 * the ffmpeg and package paths and the instance are static, so other code reads them after
 * onCreate has run. Before that, getInstance returns null and dbManager is unset.
 */
package com.rentalin.app.app;

import android.app.Application;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.fenverio.video.ftrsdk.fBroad;
import com.rentalin.app.network.DownloadListener;
import com.rentalin.app.network.DownloadManager;
import com.rentalin.app.network.HttpClintT;
import com.rentalin.app.network.bean.DownloadInfo;
import com.xsj.crasheye.Crasheye;

import java.io.File;

import org.xutils.DbManager;
import org.xutils.x;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ApplicationData extends Application {
    private fBroad m_broad = new fBroad();
    private Handler m_handler;
    /**
     * Created here but only started in onCreate, which must happen before its looper is taken.
     */
    private HandlerThread m_ServerHandlerThread = new HandlerThread("Server");
    public static DbManager dbManager;
    private static ApplicationData instance;
    public static String FFMPEGPATH;
    public static String package_path;
    public AndroidBus mBus;


    /**
     * Shared settings for x.getDb; the database file lives in its own folder under the app's data
     * directory.
     */
    static DbManager.DaoConfig daoConfig = new DbManager.DaoConfig()
            .setDbName("RentalinDB.db")
            .setDbDir(new File("/data/data/com.rentalin.app/RentalinDB"))
            .setDbVersion(1)
            .setDbOpenListener(new DbManager.DbOpenListener() {
                @Override
                public void onDbOpened(DbManager db) {
                    // Write-ahead logging lets reads go on while a write is in progress.
                    db.getDatabase().enableWriteAheadLogging();
                }
            })
            .setDbUpgradeListener(new DbManager.DbUpgradeListener() {

                // Fires only when setDbVersion is raised above the version stored in an existing
                // database.
                @Override
                public void onUpgrade(DbManager db, int oldVersion, int newVersion) {

                }
            });

    public static ApplicationData getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
         // HandlerThread.getLooper returns null until the thread is started, so this start must
         // stay before the Handler is built.
         m_ServerHandlerThread.start();
         m_handler = new Handler(m_ServerHandlerThread.getLooper());

        // If any step throws, the exception is printed and every later step is skipped, including
        // the firmware check.
        try {
            // Must run before x.getDb, which relies on the library being initialised.
            x.Ext.init(this);
            instance = this;
            Crasheye.init(this, "YOUR_CRASHEYE_APP_KEY");
            dbManager = x.getDb(daoConfig);
            mBus  = new AndroidBus()  ;

            // The parent of the files directory is the app's own data directory; FFMPEGPATH is
            // built from it.
            package_path=getFilesDir().getParent();
            Log.e("Package Path",package_path);
            FFMPEGPATH = package_path+"/ffmpeg";
            Log.e("ffmpeg_path",FFMPEGPATH);

            initNetWork();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public fBroad getBroad() {
        return m_broad;
    }

    private void initNetWork(){
        HttpClintT.init(getBaseContext());
        // The firmware named by the upgrade JSON is downloaded once per version; a download of the
        // same version stored by Session resumes where it stopped.
        HttpClintT.api.getUpgrade(Constants.UpdateUrl).enqueue(new Callback<DownloadInfo>() {
            @Override
            public void onResponse(Call<DownloadInfo> call, Response<DownloadInfo> response) {
                // A stored DownloadInfo is kept only when its version matches the server's, so its
                // save path and saved state carry over; otherwise the server's info replaces it
                // with a fresh save path of firmware.bin in the files directory.
                Session session = new Session(ApplicationData.this);
                DownloadInfo info = session.getDownInfo(DownloadInfo.class);
                if (info == null || info.getVersion() != response.body().getVersion()) {
                    info = response.body();
                    info.setSavePath(new File(getFilesDir(), "firmware.bin").getPath());
                }
                // The listener only logs the outcome; progress, start and stop events are ignored.
                new DownloadManager(info, session, new DownloadListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onProgress(long progress, long max) {
                    }

                    @Override
                    public void onStop() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        Log.i("DownloadManager", "firmware downloaded: " + file);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("DownloadManager", "firmware download failed", e);
                    }
                }).startDownload();
            }

            @Override
            public void onFailure(Call<DownloadInfo> call, Throwable t) {
                Log.e("DownloadManager", "upgrade check failed", t);
            }
        });
    }
}
