/*
 * Acts as the single entry point that a game uses to start the ad SDK and forward display,
 * refresh, listener and crash requests to the components of a GreedyConfiguration. init()
 * validates the ad options, device API level, Play Services and manifest-declared activities, and
 * only then builds the configuration and asks its SDKHelper to prepare. The SDKHelper reports back
 * through onPrepared(), which starts campaign preparation. Every other public method checks
 * whether the configuration exists and, before init succeeds, logs an error or returns an empty or
 * false result. The activity is held weakly, and errors for the listener are posted to the main
 * thread.
 */
package com.greedygame.android.agent;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import com.greedygame.android.JavaProxy;
import com.greedygame.android.commons.DisplayHelper;
import com.greedygame.android.commons.utilities.Logger;
import com.greedygame.android.commons.utilities.StringUtils;
import com.greedygame.android.core.campaign.CampaignStateListener;
import com.greedygame.android.core.campaign.uii.web.GGWebActivity;
import com.greedygame.android.core.debugwindow.DebugWindow;
import com.greedygame.android.core.helper.SDKHelper;
import com.greedygame.android.core.helper.play.PlayHelper;
import com.greedygame.android.core.mediation.admob.GGAdMobActivity;
import com.greedygame.android.core.mediation.facebook.GGFacebookActivity;
import com.greedygame.android.core.mediation.greedygame.GGS2SActivity;
import com.greedygame.android.core.mediation.mopub.GGMoPubActivity;
import com.greedygame.android.core.network.RequestConstants;
import com.greedygame.android.core.network.VolleyMan;
import com.greedygame.android.core.reporting.signals.SignalData;
import com.greedygame.android.core.reporting.signals.SignalValue;
import com.greedygame.android.core.reporting.signals.SignalsManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/*
* This is the class which is used to communicate with the SDK.
* It is responsible for initializing the SDK's various components and pass the requests to the
* relevant class for processing.
* */
public class GreedyGameImpl implements GreedyGameProxy, SDKHelper.PreparationListener {

    @SuppressWarnings("WeakerAccess")
    public static final String EXPOSED_PREF_NAME = "GreedyGameExposed";
    private static final String TAG = "GreImpl";
    /**
     * Weak so this object does not keep the game's activity from being garbage collected; get()
     * may return null once the activity is gone, which init() checks.
     */
    private WeakReference<Activity> mActivityWeakReference;
    /**
     * Null until init() passes every check. Its null state is the "initialized" flag that all
     * other methods test, and init() uses it to choose between a first setup and a refresh.
     */
    private GreedyConfiguration mGreedyConfiguration;
    /**
     * These five flags are set only by checkManifestActivities() and stay false if the package
     * lookup fails or the activity is not declared.
     */
    private boolean isAdMobActivityManifestPresent = false;
    private boolean isMoPubActivityManifestPresent = false;
    private boolean isFacebookActivityManifestPresent = false;
    private boolean isWebActivityManifestPresent = false;
    private boolean isS2SActivityManifestPresent = false;
    /**
     * Rebuilt on every checkManifestActivities() call with the web and S2S activity names, which
     * are removed as they are found. What remains is joined into init()'s error message.
     */
    private List<String> mManifestActivitiesNotPresent;
    /**
     * Kept here so a listener set before init() can be registered with the campaign manager once
     * the configuration is created.
     */
    private CampaignStateListener mCampaignStateListener;
    /**
     * Bound to the main looper so the error callbacks posted by init() run on the UI thread
     * whatever thread called init().
     */
    private Handler mMainThreadHandler;

    private AdOptions mAdOptions;


    /**
     * Instantiates a new Greedy game impl.
     *
     * @param activity  the activity
     * @param adOptions the ad options
     */
    public GreedyGameImpl(final Activity activity, final AdOptions adOptions) {
        this.mActivityWeakReference = new WeakReference<>(activity);
        this.mAdOptions = adOptions;
        // Handler creation is tied to Looper.getMainLooper(), so the constructor itself may be
        // called off the main thread.
        this.mMainThreadHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public Activity getActivity() {
        return mActivityWeakReference.get();
    }

    @Override
    public void onPrepared() {
        Logger.d(TAG, "SDK properties prepared");
        mGreedyConfiguration.getCampaignManager().prepareCampaign();
    }

    @Override
    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public synchronized void init() {
        Activity activity = mActivityWeakReference.get();
        if (activity == null) {
            Logger.d(TAG, "[ERROR] Activity while initializing");
        } else {


            SDKHelper.gameEngine = mAdOptions.getGameEngine();
            SDKHelper.engineVersion = mAdOptions.getEngineVersion();

            // An empty or null engine name from the options falls back to "android_native".
            if (TextUtils.isEmpty(SDKHelper.gameEngine)) {
                SDKHelper.gameEngine = "android_native";
            }
            if (mAdOptions.getAdUnitList().isEmpty()) {
                Logger.e(TAG, "GreedyGame SDK cannot be initialized without adding AdUnits");
                // The listener callback and JavaProxy.onError run later on the main thread, not
                // inside init(). The listener is removed after one error so it is not kept for a
                // failed setup.
                mMainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCampaignStateListener != null) {
                            mCampaignStateListener.onError("GreedyGame SDK cannot be initialized without adding AdUnits");
                            removeCampaignStateListener(mCampaignStateListener);
                        }
                        // An UnsatisfiedLinkError from JavaProxy.onError is caught and logged, so
                        // the listener path above is unaffected when that call cannot be linked.
                        try {
                            JavaProxy.onError("GreedyGame SDK cannot be initialized without adding AdUnits");
                        } catch (UnsatisfiedLinkError e) {
                            Logger.e(TAG, "onError method not available.\n" + e.getLocalizedMessage());
                        }
                    }
                });

            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                Logger.e(TAG, "GreedyGame SDK cannot be initialized with an android SDK version less than "
                        + Build.VERSION_CODES.JELLY_BEAN_MR1 + ". Current version is " + Build.VERSION.SDK_INT);
                mMainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCampaignStateListener != null) {
                            mCampaignStateListener.onError("GreedyGame SDK cannot be initialized with an android SDK version less than 17.");
                            removeCampaignStateListener(mCampaignStateListener);
                        }
                        try {
                            JavaProxy.onError("GreedyGame SDK cannot be initialized with an android SDK version less than 17.");
                        } catch (UnsatisfiedLinkError e) {
                            Logger.e(TAG, "onError method not available.\n" + e.getLocalizedMessage());
                        }
                    }
                });

                // The network layer is initialized with the application context first so the
                // CAMPAIGN_ERROR signal can be sent even though no configuration exists in this
                // path.
                VolleyMan.getInstance().init(activity.getApplicationContext());
                SignalData signalData = new SignalData("error", SignalValue.create("GreedyGame SDK cannot be initialized with an android SDK version less than 17."));
                SignalsManager.getInstance().onSignal(RequestConstants.Signals.CAMPAIGN_ERROR, signalData);
            } else if (mAdOptions.isAdmobEnabled && !PlayHelper.isPlayServicesAvailable(activity.getApplicationContext())) {
                Logger.e(TAG, "Admob mediation is activated but required minimum play services not available. So GreedyGame SDK will not be initialized");
                Logger.e(TAG, "Use minimum play services version supported or disable Admob");

            } else {
                // A second successful call to init() does not rebuild anything; it goes through
                // startEventRefresh(). That is possible while holding this object's lock because
                // both methods are synchronized on the same reentrant monitor.
                if (mGreedyConfiguration != null) {
                    Logger.i(TAG, "GreedyGame Already initialized. Calling startEventRefresh to refresh campaign.");
                    startEventRefresh();
                } else {

                    // Captured before the manifest checks and configuration build, so the
                    // INIT_TIMESTAMP property marks the start of initialization.
                    long initTimeStamp = System.currentTimeMillis();
                    mActivityWeakReference = new WeakReference<>(activity);
                    // Must run before the branches below because it sets the flags and the
                    // missing-activity list they read.
                    checkManifestActivities();
                    // Mediation activities are checked before the required web and S2S pair. Only
                    // the first missing one is reported, and each report uses the same
                    // signal-and-log steps.
                    if (mAdOptions.isAdmobEnabled && !isAdMobActivityManifestPresent) {
                        String errorMessage = GGAdMobActivity.class.getName() + " not declared in game Manifest";

                        VolleyMan.getInstance().init(activity.getApplicationContext());
                        SignalData signalData = new SignalData("error", SignalValue.create(errorMessage));
                        SignalsManager.getInstance().onSignal(RequestConstants.Signals.CAMPAIGN_ERROR, signalData);
                        Logger.e(TAG, errorMessage);
                    } else if (mAdOptions.isFacebookEnabled && !isFacebookActivityManifestPresent) {
                        String errorMessage = GGFacebookActivity.class.getSimpleName() + " not declared in game manifest";

                        VolleyMan.getInstance().init(activity.getApplicationContext());
                        SignalData signalData = new SignalData("error", SignalValue.create(errorMessage));
                        SignalsManager.getInstance().onSignal(RequestConstants.Signals.CAMPAIGN_ERROR, signalData);
                        Logger.e(TAG, errorMessage);
                    } else if (mAdOptions.isMopubEnabled && !isMoPubActivityManifestPresent) {
                        String errorMessage = GGMoPubActivity.class.getSimpleName() + " not declared in game manifest";

                        VolleyMan.getInstance().init(activity.getApplicationContext());
                        SignalData signalData = new SignalData("error", SignalValue.create(errorMessage));
                        SignalsManager.getInstance().onSignal(RequestConstants.Signals.CAMPAIGN_ERROR, signalData);
                        Logger.e(TAG, errorMessage);
                    } else if (isWebActivityManifestPresent && isS2SActivityManifestPresent) {
                        // If the required activities are declared, initialize the campaign
                        mGreedyConfiguration = new GreedyConfigurationFactory()
                                    .with(activity)
                                    .adOptions(mAdOptions)
                                    .create();

                        SignalsManager.getInstance().addProperty(SignalsManager.Property.INIT_TIMESTAMP,
                                SignalValue.create(initTimeStamp));

                        // Re-registers any listener stored before init(). setCampaignStateListener
                        // first removes it from the new campaign manager, so repeated registration
                        // does not add it twice.
                        setCampaignStateListener(mCampaignStateListener);

                        // Preparation completes through onPrepared() on this object, which then
                        // asks the campaign manager to prepare a campaign.
                        mGreedyConfiguration.getSDKHelper().prepareSDK(this);
                        SignalsManager.getInstance().addProperty(SignalsManager.Property.INIT_TIMESTAMP,
                                SignalValue.create(initTimeStamp));

                        setCampaignStateListener(mCampaignStateListener);
                        String GAME_ID = mGreedyConfiguration.getSDKHelper().getGameId();


                        // An empty game id only logs an error here. The configuration has already
                        // been created, so later calls treat the SDK as initialized.
                        if (TextUtils.isEmpty(GAME_ID)) {
                            Logger.e(TAG, "GreedyGame SDK cannot work without the GameId. " +
                                    "Please provide the Game id as greedygame_profile in strings.xml");

                        } else {

                            Logger.i(TAG, "Initializing GreedyGameAgent with Game id: "
                                            + GAME_ID
                                            + " with SDK Version: "
                                            + SDKHelper.getInstance().getSDKVersion()
                            );

                            if (mAdOptions.isAdmobEnabled) {
                                Logger.i(TAG, "Admob Mediation enabled");
                            } else {
                                Logger.i(TAG, "Admob Mediation not enabled");
                            }
                            if (mAdOptions.isFacebookEnabled) {
                                Logger.i(TAG, "Facebook Mediation enabled");
                            } else {
                                Logger.i(TAG, "Facebook Mediation not enabled");
                            }
                            if (mAdOptions.isMopubEnabled) {
                                Logger.i(TAG, "Mopub Mediation enabled");
                            } else {
                                Logger.i(TAG, "Mopub Mediation not enabled");
                            }
                        }
                    } else {
                        // Required activities are missing, report them
                        String errorMessage = "";
                        // Each missing name is followed by a comma before the fixed suffix. If
                        // both are missing, the message is "<web activity class>,<S2S activity
                        // class>,not declared in Game Manifest".
                        for (int i = 0; i < mManifestActivitiesNotPresent.size(); i++) {
                            errorMessage += mManifestActivitiesNotPresent.get(i) + ",";
                        }
                        errorMessage += "not declared in Game Manifest";
                        VolleyMan.getInstance().init(activity.getApplicationContext());
                        SignalData signalData = new SignalData("error", SignalValue.create(errorMessage));
                        SignalsManager.getInstance().onSignal(RequestConstants.Signals.CAMPAIGN_ERROR, signalData);
                        Logger.e(TAG, errorMessage);
                    }
                }
            }
        }
    }

    @Override
    public void showFloat(Activity activity, String unitID) {
        Logger.i(TAG, "Show Float unit: " + unitID);
        if (mGreedyConfiguration != null) {
            DebugWindow.log("Show Float: " + unitID);
            mGreedyConfiguration.getFloatUnitManager().show(activity, unitID);
        } else {
            Logger.e(TAG, "GreedyGame SDK has to be initialized before calling show float ");
        }
    }

    @Override
    public void removeFloat(String unitID) {
        Logger.i(TAG, "Remove Float unit: " + unitID);
        if (mGreedyConfiguration != null) {
            DebugWindow.log("Remove Float: " + unitID);
            mGreedyConfiguration.getFloatUnitManager().remove(unitID);
        } else {
            Logger.e(TAG, "GreedyGame SDK has to be initialized before calling remove float");
        }
    }

    @Override
    public void removeAllFloat() {
        Logger.i(TAG, "Remove All Float unit");
        if (mGreedyConfiguration != null) {
            DebugWindow.log("Remove All Float");
            mGreedyConfiguration.getFloatUnitManager().removeAll();
        } else {
            Logger.e(TAG, "GreedyGame SDK has to be initialized before calling remove all float");
        }
    }

    @Override
    public void showUII(String unitId) {
        Logger.i(TAG, "Show Uii: " + unitId);
        if (mGreedyConfiguration != null) {
            DebugWindow.log("Show UII: " + unitId);
            mGreedyConfiguration.getUiiManager().show(unitId);
        } else {
            Logger.e(TAG, "GreedyGame SDK has to be initialized before calling show UII");
        }
    }

    @Override
    public String getPath(String unitID) {
        Logger.i(TAG, "GetPath for unit: " + unitID);
        if (mGreedyConfiguration == null) {
            return "";
        }
        DebugWindow.log(unitID + " path requested");
        return mGreedyConfiguration.getCampaignManager().getPath(unitID);
    }

    @Override
    public String getSDKVersion() {
        Logger.i(TAG, "Get SDk Version");

        // Before initialization this returns an empty string rather than a version.
        return mGreedyConfiguration == null ? "" : mGreedyConfiguration.getSDKHelper().getSDKVersion();
    }

    @Override
    public boolean isCampaignAvailable() {
        // Short-circuits to false before initialization, so the campaign manager is never touched
        // while the configuration is null.
        boolean isCampaignAvailable = mGreedyConfiguration != null &&
                mGreedyConfiguration.getCampaignManager().hasCampaign();
        Logger.i(TAG, "Is campaign available: " + isCampaignAvailable);

        return isCampaignAvailable;
    }

    @Override
    public void setCampaignStateListener(CampaignStateListener campaignStateListener) {
        Logger.i(TAG, "Set Campaign state listener");
        // Removing first clears the field and detaches this same listener from the campaign
        // manager, so setting the same listener again leaves a single registration. Before
        // initialization the listener is only stored in the field.
        removeCampaignStateListener(campaignStateListener);
        this.mCampaignStateListener = campaignStateListener;
        if (mGreedyConfiguration != null) {
            mGreedyConfiguration.getCampaignManager().addStateChangeListener(campaignStateListener);
        }
    }

    @Override
    public void removeCampaignStateListener(CampaignStateListener campaignStateListener) {
        Logger.i(TAG, "Remove Campaign state listener");
        // The field is cleared whichever listener is passed, while the campaign manager is asked
        // to remove only the one given.
        this.mCampaignStateListener = null;
        if (mGreedyConfiguration != null) {
            mGreedyConfiguration.getCampaignManager().removeStateChangeListener(campaignStateListener);
        }

    }

    @Override
    public synchronized void startEventRefresh() {
        Logger.i(TAG, "Refresh initiated by event");
        if (mGreedyConfiguration == null) {
            Logger.e(TAG, "GreedyGameAgent has to be initialized before calling refresh");
        } else {
            // The refresh manager decides whether enough has happened since the last refresh; when
            // it declines, only a debug log entry is written.
            if (mGreedyConfiguration.getRefreshManager().canRefresh()) {
                long initTimeStamp = System.currentTimeMillis();
                // A refresh resets INIT_TIMESTAMP, so later signals measure from this refresh
                // rather than from the first init().
                SignalsManager.getInstance().addProperty(SignalsManager.Property.INIT_TIMESTAMP,
                        SignalValue.create(initTimeStamp));
                // Display metrics are saved again before preparing so the new campaign uses the
                // current activity's screen data.
                if (mActivityWeakReference != null)
                    DisplayHelper.saveMetrics(mActivityWeakReference.get());
                mGreedyConfiguration.getCampaignManager().prepareCampaign();
            } else {
                DebugWindow.log("Called refresh too early");
                Logger.i(TAG, "GreedyGameAgent not yet ready for refresh");
            }
        }
    }

    @Override
    public void sendCrash(Throwable throwable, boolean isFatal) {
        if (mGreedyConfiguration == null) {
            Logger.e(TAG, "GreedyGameAgent has to be initialized");
        } else if (GreedyConfiguration.getCrashReporter() == null) {
            Logger.d(TAG, "[ERROR] Logger not initialized ");
        } else if (throwable == null) {
            Logger.d(TAG, "[ERROR] Received null throwable");
        } else {
            GreedyConfiguration.getCrashReporter().crash(throwable, isFatal, StringUtils.getLastPackageName(this), null);
        }
    }

    @Override
    public void sendCrash(String message, boolean isFatal) {
        if (mGreedyConfiguration == null) {
            Logger.e(TAG, "GreedyGameAgent has to be initialized");
        } else if (GreedyConfiguration.getCrashReporter() == null) {
            Logger.d(TAG, "[ERROR] Logger not initialized ");
        } else if (TextUtils.isEmpty(message)) {
            Logger.d(TAG, "[ERROR] Received null throwable");
        } else {
            GreedyConfiguration.getCrashReporter().crash(message, isFatal, StringUtils.getLastPackageName(this), null);
        }
    }

    /**
     * Reads the activities that the app's own package declares, using the weakly held activity.
     * That reference is expected to be non-null here, since init() checked it just before.
     */
    private void checkManifestActivities() {
        mManifestActivitiesNotPresent = new ArrayList<>();
        PackageManager packageManager = mActivityWeakReference.get().getPackageManager();
        String PACKAGE_NAME = mActivityWeakReference.get().getPackageName();
        String GG_ADMOB_PATH = GGAdMobActivity.class.getName();
        String GG_FACEBOOK_PATH = GGFacebookActivity.class.getName();
        String GG_MOPUB_PATH = GGMoPubActivity.class.getName();
        String GG_S2S_PATH = GGS2SActivity.class.getName();
        String GG_WEB_PATH = GGWebActivity.class.getName();


        // Web and S2S are required whatever the options say, so they start out as missing and are
        // removed when found.
        mManifestActivitiesNotPresent.add(GG_WEB_PATH);
        mManifestActivitiesNotPresent.add(GG_S2S_PATH);


        try {
            // GET_ACTIVITIES is needed for packageInfo.activities to be filled in. Names are
            // compared with the fully qualified class names.
            PackageInfo packageInfo = packageManager.getPackageInfo(PACKAGE_NAME, PackageManager.GET_ACTIVITIES);
            ActivityInfo[] activities = packageInfo.activities;
            for (ActivityInfo info : activities) {
                // Check for web activity
                if (info.name.equals(GG_WEB_PATH)) {
                    isWebActivityManifestPresent = true;
                    mManifestActivitiesNotPresent.remove(GG_WEB_PATH);
                }
                if (info.name.equals(GG_S2S_PATH)) {
                    isS2SActivityManifestPresent = true;
                    mManifestActivitiesNotPresent.remove(GG_S2S_PATH);
                }
                // Mediation activities are looked for only when that network is enabled, so their
                // flags stay false otherwise. init() only reads them under the same enabled
                // condition.
                if (mAdOptions.isAdmobEnabled) {
                    // Check for Admob
                    if (info.name.equals(GG_ADMOB_PATH)) {
                        isAdMobActivityManifestPresent = true;

                    }
                }

                if (mAdOptions.isFacebookEnabled) {
                    // Check for Facebook
                    if (info.name.equals(GG_FACEBOOK_PATH)) {
                        isFacebookActivityManifestPresent = true;
                    }
                }
                if (mAdOptions.isMopubEnabled) {
                    // Check for Mopub
                    if (info.name.equals(GG_MOPUB_PATH)) {
                        isMoPubActivityManifestPresent = true;

                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // On lookup failure the flags keep their earlier values and both required names stay
            // in the missing list, so init() reports them as undeclared.
            Logger.e(TAG, e.getMessage());
        }

    }


}
