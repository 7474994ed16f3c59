/*
 * A process-wide singleton that sets the game tools up at startup and then gates the start of the
 * game. autoInit resolves the launch channel, initializes the storage and HTTP helpers, registers
 * background listeners and builds the MainActivityManager from manifest meta-data. startGame and
 * showPrivacyPolicy read the main activity from that manager, so it must exist first. startGame
 * fetches the game config, shows the privacy policy, and on agreement initializes the SDK, ad,
 * purchase and login managers on the UI thread; declining exits the process.
 */
package com.velvabex.gametools;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.bytedance.hume.readapk.HumeSDK;
import com.velvabex.gametools.ad.AdManager;
import com.velvabex.gametools.config.GTConfig;
import com.velvabex.gametools.extra.ActivityMainListener;
import com.velvabex.gametools.extra.BoolCallback;
import com.velvabex.gametools.extra.MainActivityManager;
import com.velvabex.gametools.extra.MyLifecycleObserver;
import com.velvabex.gametools.extra.PrivacyPolicy;
import com.velvabex.gametools.extra.SDKManager;
import com.velvabex.gametools.iap.IAPManager;
import com.velvabex.gametools.login.LoginManager;
import com.velvabex.gametools.storage.GTStorage;
import com.velvabex.gametools.uitls.HTTPUtils;
import com.velvabex.gametools.uitls.Logger;
import com.velvabex.gametools.user.GTUser;
import com.tencent.vasdolly.helper.ChannelReaderUtil;

import java.util.Objects;
import java.util.TimerTask;

/**
 * Game tools main module, contains init method and main activity access.
 */
public final class GTCore {
    private static final String TAG = "GTCore";
    // Singltone instance, use getInstance() to get.
    private static final GTCore _instance = new GTCore();

    /**
     * Null until initMainActivityManager succeeds, and the methods below read it without a null
     * check.
     */
    private MainActivityManager MAM_Instance;
    private GTCore() {

    }
    public static GTCore getInstance() {
        return _instance;
    }

    /**
     * Package-private so only code in this package, such as the startup provider, runs it. The
     * cast throws ClassCastException if the context is not an Application.
     */
    void autoInit(Context context) {
        Logger.d(TAG, "Auto init.");
        Application application = (Application) context;
        // 在这里自动初始化所有东西
        Logger.d(TAG,"PackageName is "+application.getPackageName());

        //获取渠道名
        GTUser.LaunchChannel = ChannelReaderUtil.getChannel(context);
        // Fallback order: the channel read from the APK, then the Hume SDK, then the literal
        // "Default". At each step an empty string counts as missing.
        if(GTUser.LaunchChannel == null || GTUser.LaunchChannel.isEmpty()){
            GTUser.LaunchChannel = HumeSDK.getChannel(context);
        }
        if(GTUser.LaunchChannel == null || GTUser.LaunchChannel.isEmpty()){
            GTUser.LaunchChannel = "Default";
        }
        Logger.d(TAG,"Launch Channel is "+GTUser.LaunchChannel);

        // Init storage and HTTP utils.
        GTStorage.init(application);
        HTTPUtils.init(application);

        application.registerActivityLifecycleCallbacks(new ActivityMainListener());//切后台监听
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new MyLifecycleObserver());//切后台监听

        initMainActivityManager(application);
    }

    /**
     * Initialize main activity manager to manager your main(game) activity.<br/>
     * The main activity class name is read from the "MainActivity" meta-data in AndroidManifest.xml.
     * @param application The application to read the meta-data from.
     */
    public void initMainActivityManager(Application application) {
        // Builds the manager once, so repeated calls keep the first instance.
        if(MAM_Instance == null) {
            try {
                // GET_META_DATA is needed for metaData to be filled. A missing bundle or a missing
                // MainActivity entry throws NullPointerException, which this catch does not
                // handle.
                ApplicationInfo appInfo = application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
                MAM_Instance = new MainActivityManager(Objects.requireNonNull(appInfo.metaData.getString("MainActivity")));

            } catch (PackageManager.NameNotFoundException e) {
                // The failure is only printed. MAM_Instance stays null, so a later call can retry.
                e.printStackTrace(System.out);
            }
        }
    }

    public MainActivityManager getMainActivityManager() {
        return MAM_Instance;
    }

    public Activity getGameActivity() {
        // Throws NullPointerException if the manager was never built.
        return MAM_Instance.getMainActivity();
    }

    /**
     * Set once and never reset, so the config fetch and the privacy flow run at most once per
     * process.
     */
    private boolean gameIsStarting = false;
    public void startGame(BoolCallback callback) {
        // Later calls report true at once, even while the first start is still pending and the
        // SDKs are not yet initialized.
        if(gameIsStarting) {
            callback.onResult(true);
            return;
        }
        gameIsStarting = true;
        GTConfig.fetchGameConfig(() -> {
            new PrivacyPolicy().show(MAM_Instance.getMainActivity(), agree-> {
                if(agree) {
                    Activity gameactivity =  MAM_Instance.getMainActivity();
                    // TimerTask serves only as a Runnable here; initialization runs on the UI
                    // thread in the order SDKs, ads, purchases, login, then the callback.
                    gameactivity.runOnUiThread(new TimerTask() {
                        @Override
                        public void run() {
                            // Init all sdks.
                            SDKManager.initSdks(gameactivity);
                            AdManager.init();
                            IAPManager.init();
                            LoginManager.init(gameactivity);
                            callback.onResult(true);
                        }
                    });
                } else {
                    // Declining terminates the process instead of reporting false.
                    System.exit(0);
                }
            });
        });
    }

    /**
     * Shows only the policy, without fetching config or initializing SDKs; like startGame, it only
     * ever calls back with true.
     */
    public void showPrivacyPolicy(BoolCallback callback){
        new PrivacyPolicy().show(MAM_Instance.getMainActivity(), agree-> {
            if(agree) {
                callback.onResult(true);
            } else {
                System.exit(0);
            }
        });
    }
}
