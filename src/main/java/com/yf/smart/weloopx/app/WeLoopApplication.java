package com.yf.smart.weloopx.app;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.yf.gattlib.broadcast.AppPreferences;
import com.yf.lib.bus.BusProvider;
import com.yf.lib.log.Logger;
import com.yf.lib.sport.config.SportConfig;
import com.yf.smart.weloopx.app.config.AppConfig;
import com.yf.smart.weloopx.core.model.AccountManager;
import com.yf.smart.weloopx.core.model.AdManager;
import com.yf.smart.weloopx.core.model.AppInitManager;
import com.yf.smart.weloopx.core.model.DailyDataManager;
import com.yf.smart.weloopx.core.model.DeviceConnectManager;
import com.yf.smart.weloopx.core.model.EpoManager;
import com.yf.smart.weloopx.core.model.IncomingCallManager;
import com.yf.smart.weloopx.core.model.MessageManager;
import com.yf.smart.weloopx.core.model.ModelConfig;
import com.yf.smart.weloopx.core.model.SettingsManager;
import com.yf.smart.weloopx.core.model.ShareManager;
import com.yf.smart.weloopx.core.model.StatisticsManager;
import com.yf.smart.weloopx.core.model.SyncManager;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.WatchfaceManager;
import com.yf.smart.weloopx.core.model.WeatherManager;
import com.yf.smart.weloopx.core.model.cache.AccessTokenListener;
import com.yf.smart.weloopx.core.model.net.url.ApiUrls;
import com.yf.smart.weloopx.core.model.storage.db.helper.StorageUri;
import com.yf.smart.weloopx.device.setting.alarm.AlarmModel;
import com.yf.smart.weloopx.event.InvalidAccessTokenEvent;
import com.yf.smart.weloopx.module.device.cache.memory.MemoryDeviceNameCache;

/**
 * The application: sets up preferences, logging, the server address and the data managers before
 * the first screen opens.
 */
public class WeLoopApplication extends Application {

    /** This build's app ids for QQ and WeChat sign-in and sharing (their stand-ins take any). */
    public static final String qqAppId = "1105558010";
    public static final String wechatAppId = "wx0f2a8a1c3d5e7b90";
    public static final String wechatAppSecret = "3b6e1e0d2cd8cc94bc8bc2eeab61838a";

    /**
     * Set at the start of onCreate; until then getInstance returns null.
     */
    private static WeLoopApplication instance;

    public static WeLoopApplication getInstance() {
        return instance;
    }

    /**
     * Valid only once onCreate has run; before that, instance is null and this throws
     * NullPointerException.
     */
    public static Context getContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any init call below, so code those calls run already sees the instance.
        instance = this;

        AppPreferences.init(this);
        Logger.init(this, Log.DEBUG);

        // Must run before ModelConfig is configured. Before init, getBaseUrl ignores the system
        // property and returns the default URL.
        AppConfig.getInstance().init(this);
        // The authority follows the package name, e.g. package a.b gives a.b.provider, so builds
        // with different ids get different authorities.
        StorageUri.setAuthority(getPackageName() + ".provider");
        ModelConfig.getInstance().configure(this, AppConfig.getInstance().getBaseUrl());
        // Managers are initialised before the listener and attachUser below, which hand them the
        // user model.
        initManagers();

        // The per-user models follow the signed-in user.
        UserManager.getInstance().addListener(new AccessTokenListener() {
            @Override
            public void onAccessTokenChanged(String token) {
                attachUser();
            }
        });
        // Covers a user already signed in at start; the listener above handles later token
        // changes.
        attachUser();

        // A request answered with an invalid token is told to the screens through the bus.
        ApiUrls.getInstance().setTokenInvalidListener(new ApiUrls.TokenInvalidListener() {
            @Override
            public void onTokenInvalid() {
                BusProvider.getBus().post(new InvalidAccessTokenEvent());
            }
        });
    }

    private void initManagers() {
        AppInitManager.getInstance().init(this);
        UserManager.getInstance().init(this);
        AccountManager.getInstance().init(this);
        SettingsManager.getInstance().init(this);
        AdManager.getInstance().init(this);
        DailyDataManager.getInstance().init(this);
        SyncManager.getInstance().init(this);
        StatisticsManager.getInstance().init(this);
        ShareManager.getInstance().init(this);
        EpoManager.getInstance().init(this);
        IncomingCallManager.getInstance().init(this);
        MessageManager.getInstance().init(this);
        WeatherManager.getInstance().init(this);
        DeviceConnectManager.getInstance().init(this);
        WatchfaceManager.getInstance().withContext(this);
        AlarmModel.getInstance().init(this);
        // The device name cache registers itself as the shared instance.
        new MemoryDeviceNameCache();
    }

    /**
     * Points the per-user models and the sport library at the signed-in user; with no token
     * they are left as they are.
     */
    private void attachUser() {
        UserManager user = UserManager.getInstance();
        // Nothing is reset here, so the models keep whatever user they were given last until the
        // next sign-in.
        if (user.isLoggedOut()) {
            return;
        }
        SportConfig.resetCaches(this, user.getUserId(), user.getAccessToken());
        AppInitManager.getInstance().setUserModel(user);
        DailyDataManager.getInstance().setUserModel(user);
        StatisticsManager.getInstance().addListener(user);
        IncomingCallManager.getInstance().addListener(user);
        MessageManager.getInstance().setUserModel(user);
        WeatherManager.getInstance().setUserModel(user);
    }

    /**
     * Called by the splash screen once it has decided where to go. The screens it opens start the
     * background service themselves (login through MainService.stopForeground, main through
     * MainService.startDelayed).
     */
    public void onSplashFinished() {
        Logger.debug("WeLoopApplication", "onSplashFinished");
    }
}
