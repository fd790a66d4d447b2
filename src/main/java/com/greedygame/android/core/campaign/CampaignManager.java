/*
 * Drives one ad campaign session from request to activation. prepareCampaign sends the init
 * request, and setCampaign validates the returned campaign. A valid campaign either has its assets
 * downloaded through the AssetManager or is handed to a mediator, and those callbacks end in
 * activateCampaign or deactivateCampaign. Two slots are kept, the campaign under download and the
 * active campaign; a result moves from the first to the second only when no lock is held, and
 * otherwise it is parked in the waiting fields until onUnLock brings the count back to zero. Each
 * promotion replaces the active mediator, updates signal properties and posts state callbacks to
 * listeners and JavaProxy on the main thread.
 */
package com.greedygame.android.core.campaign;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.Toast;

import com.greedygame.android.JavaProxy;
import com.greedygame.android.agent.AdOptions;
import com.greedygame.android.agent.GreedyGameImpl;
import com.greedygame.android.commons.SharedPrefHelper;
import com.greedygame.android.commons.utilities.FileUtils;
import com.greedygame.android.commons.utilities.Logger;
import com.greedygame.android.core.campaign.beacons.BeaconManager;
import com.greedygame.android.core.debugwindow.DebugWindow;
import com.greedygame.android.core.helper.SDKHelper;
import com.greedygame.android.core.imageprocess.TemplatesManager;
import com.greedygame.android.core.mediation.GGAdView;
import com.greedygame.android.core.mediation.MediatedCampaignPreparedListener;
import com.greedygame.android.core.mediation.MediationBase;
import com.greedygame.android.core.mediation.admob.AdmobClientMediator;
import com.greedygame.android.core.mediation.facebook.FacebookClientMediator;
import com.greedygame.android.core.mediation.greedygame.GGS2SMediator;
import com.greedygame.android.core.mediation.mopub.MoPubClientMediator;
import com.greedygame.android.core.network.RequestConstants;
import com.greedygame.android.core.network.VolleyMan;
import com.greedygame.android.core.network.requests.InitListener;
import com.greedygame.android.core.network.requests.InitRequest;
import com.greedygame.android.core.reporting.signals.ISignalManager;
import com.greedygame.android.core.reporting.signals.SignalData;
import com.greedygame.android.core.reporting.signals.SignalValue;
import com.greedygame.android.core.reporting.signals.SignalsManager;
import com.android.volley.VolleyError;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This is the singleton class that maintain's the state of campaign life
 * like preparing, resolving, activating
 */

public class CampaignManager implements
        MediatedCampaignPreparedListener,
        AssetManager.SessionCacheListener,
        CampaignLockListener {
    /**
     * Directory name under the SDK storage base path that holds downloaded units.
     * clearIfCampaignUpdate lists this directory, and getCampaignUnderDownloadBasePath builds the
     * AssetManager base path from it.
     */
    public static final String UNITS_PATH_PREFIX = "greedygame";
    public static final String UNITS_PATH_SUFFIX = "units";

    private static final String TAG = "CmpMngr";

    private Context mContext;
    private SDKHelper mSDKHelper;
    private AssetManager mAssetManager;
    private ISignalManager mSignalManager;
    private TemplatesManager mTemplatesManager;
    /**
     * Handler on the main looper, created in init. Every state callback is posted through it, so
     * listeners run on the UI thread whichever thread finished the download or the mediation.
     */
    private Handler mMainThreadHandler;
    /**
     * Told through pathSupplied each time getPath serves a known unit. impressionViaHtml also
     * forwards to it.
     */
    private CampaignImpressionListener mCampaignImpressionListener;
    /**
     * Listeners are held weakly, so a component that has been garbage collected simply drops out.
     * The copy-on-write list lets the posted runnables iterate while add and remove run on other
     * threads.
     */
    private List<WeakReference<CampaignStateListener>> mStateListenerList = new CopyOnWriteArrayList<>();
    /**
     * Filled from the BeaconManager in init. activateBeacons tells it whether the newly active
     * campaign carries beacons.
     */
    private BeaconListener mBeaconListener = null;
    /**
     * Notified at the start of each prepareCampaign call that actually sends a request, before the
     * request is submitted.
     */
    private RefreshManager.SdkOnPreparedListener onSdkPreparedListener;
    /**
     * Supplies the ad unit ids that are sent in the init request and that filter campaign assets.
     * It also holds the per-partner enable flags checked in setCampaign.
     */
    private AdOptions mAdOptions;

    //Variables related with Campaign
    private CampaignState mUnderDownloadState = CampaignState.NOT_AVAILABLE;
    /**
     * Copy of the state taken whenever a campaign is promoted to active; getActiveState reports
     * it.
     */
    private CampaignState mActiveState = CampaignState.NOT_AVAILABLE;
    private Campaign mCampaignUnderDownload; //Campaign from this request is the valid one
    private Campaign mActiveCampaign; //Active Campaign that is properly downloaded and ready to give
    /**
     * Session id of the active campaign. On an unavailable result it keeps the previous id when
     * the new campaign has none.
     */
    private String mSessionId;

    /**
     * Cleared by setCampaign and set after any asset download failure, whether or not that failure
     * belonged to the current session.
     */
    private volatile boolean isUnAvailableSignalSent = false;

    //Values to handle Click and Impression accross the two campaigns
    //in runtime when request under process
    private ConcurrentHashMap<String, Long> mUnitShownMap = new ConcurrentHashMap<>();

    /**
     * Since this object will be passed to the ads module, we cant destroy the previous
     * campaign instantly, so if the ads module requests for a lock before requesting for
     * showing ad, when the lock is open, we can destroy it safely
     */
    private Campaign mWaitingCampaign;
    /**
     * State of a result parked while a lock is held, either AVAILABLE or NOT_AVAILABLE, or null
     * when nothing is waiting. onUnLock uses it to choose between replaying activateCampaign and
     * deactivateCampaign.
     */
    private CampaignState mWaitingState;
    /**
     * Error text of a parked NOT_AVAILABLE result; onUnLock passes it back to deactivateCampaign
     * together with mWaitingSignalDatas.
     */
    private String mWaitingError;
    private List<SignalData> mWaitingSignalDatas;
    /**
     * Number of outstanding locks from onLock and onUnLock; zero means the active campaign may be
     * replaced. For example, two onLock calls followed by one onUnLock leave 1, so a parked result
     * is released only by the second onUnLock.
     */
    private volatile int mLockCounter = 0;

    /**
     * Mediator of the active campaign. getMediatedAdView reads its view, and its ad is destroyed
     * when another campaign is promoted in either dispatch method.
     */
    private MediationBase mActiveMediationBase;
    /**
     * Mediator created for the campaign under download. setCampaign resets it to null, and it
     * moves into the active slot on promotion, whether that promotion is available or unavailable.
     */
    private MediationBase mUnderDownloadMediationBase;

    /**
     * Holder idiom: the nested class is initialized on the first getInstance call, so the JVM
     * creates the single instance lazily and exactly once.
     */
    private static class SingleTonHelper {
        private static final CampaignManager INSTANCE = new CampaignManager();
    }

    public static CampaignManager getInstance() {
        return SingleTonHelper.INSTANCE;
    }

    /**
     * Private, so only the holder creates the instance. Every field that needs dependencies is
     * filled later by init.
     */
    private CampaignManager() {

    }

    /**
     * Collects the dependencies for init. build only logs when the context, helper, Volley wrapper
     * or options are missing and then carries on; the beacon and signal managers are not checked.
     */
    public static class Builder {
        private Context mContext;
        private BeaconManager mBeaconManager;
        private SDKHelper mSDKHelper;
        private VolleyMan mVolleyMan;
        private ISignalManager mSignalsManager;
        private AdOptions mAdOptions;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder sdkHelper(SDKHelper sdkHelper) {
            this.mSDKHelper = sdkHelper;
            return this;
        }

        public Builder beaconManager(BeaconManager beaconManager) {
            this.mBeaconManager = beaconManager;
            return this;
        }

        public Builder volleyMan(VolleyMan volleyMan) {
            this.mVolleyMan = volleyMan;
            return this;
        }

        public Builder signalManager(ISignalManager signalManager) {
            this.mSignalsManager = signalManager;
            return this;
        }

        public Builder adOptions(AdOptions adOptions) {
            mAdOptions = adOptions;
            return this;
        }

        /**
         * Returns the shared singleton rather than a new object. Each build therefore re-runs init
         * and overwrites the dependencies of the one instance.
         */
        public CampaignManager build() {
            if (mContext == null || mSDKHelper == null || mVolleyMan == null || mAdOptions == null) {
                Logger.d(TAG, "[ERROR] Need all the objects to create the CampaignManager");
            }
            CampaignManager campaignManager = CampaignManager.getInstance();
            campaignManager.init(this);
            return campaignManager;
        }
    }

    /**
     * Copies the builder's dependencies onto this instance and creates the AssetManager and the
     * main-thread handler. It must run before prepareCampaign, setCampaign or any callback,
     * because they use these fields. The BeaconManager is stored as the BeaconListener.
     */
    public void init(Builder builder) {
        mContext = builder.mContext;
        mSDKHelper = builder.mSDKHelper;
        mBeaconListener = builder.mBeaconManager;
        mSignalManager = builder.mSignalsManager;
        mAdOptions = builder.mAdOptions;
        mAssetManager = new AssetManager.Builder()
                .assetPath(getCampaignUnderDownloadBasePath())
                .build();
        mMainThreadHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * The templates manager set here is passed into each mediator created after this call.
     */
    public void setTemplatesManager(TemplatesManager templatesManager) {
        mTemplatesManager = templatesManager;
    }


    /*
        Listeners that can give the updates regarding the Asset Manager
     */
    @Override
    public void assetCount(String sessionId, int count, int averageTime) {

    }

    /**
     * Called by the AssetManager when the download started by setupGGNormalAds finishes, since
     * that method registers this instance as the cache listener.
     */
    @Override
    public void onAssetsCacheSuccess(String sessionId) {

        Logger.d(TAG, "Download of campaign success: with sessionID" + sessionId);
        // Accepts the callback only for the current session: both ids non-empty and equal, or both
        // empty, with the state still DOWNLOADING. A late success for an earlier session, for
        // example id A while B is current, is logged and ignored, so it cannot activate the wrong
        // campaign.
        if (((!TextUtils.isEmpty(sessionId) && !TextUtils.isEmpty(mCampaignUnderDownload.getSessionId())
                && mCampaignUnderDownload.getSessionId().equals(sessionId)) ||
                (TextUtils.isEmpty(mCampaignUnderDownload.getSessionId()) && TextUtils.isEmpty(sessionId))) &&
                mUnderDownloadState.equals(CampaignState.DOWNLOADING)
                ) {
            // Points each asset at its cached local file so getPath can serve it. Assets without a
            // creative URL keep their existing local path.
            for (Asset asset : mCampaignUnderDownload.getAssetsList()) {
                URL creativeUrl = asset.getUnitData().getCreativeUrl();
                if (creativeUrl != null) {
                    String localPathIfCreativeUrlCached = mAssetManager.getCachedPath(creativeUrl.toString()).toString();
                    if (!localPathIfCreativeUrlCached.isEmpty()) {
                        asset.setLocalPath(mAssetManager.getCachedPath(creativeUrl.toString()));
                    }
                }

            }
            // Promotes now, or parks the result as AVAILABLE when a lock is held.
            activateCampaign();
        } else {
            Logger.d(TAG, "DownloadSuccess returned for an earlier campaign session id. Campaign Available check not performed.");
        }

    }

    @Override
    public void onAssetsCacheFailed(String sessionId, String failedUrl, @NonNull String error) {
        // The signal list carries an error entry in both branches, using a fixed message when the
        // reported error is empty.
        List<SignalData> signalDataList = new ArrayList<>();
        if (!TextUtils.isEmpty(error)) {
            SignalData signalData = new SignalData("error", SignalValue.create(error));
            signalDataList.add(signalData);
            Logger.d(TAG, "[ERROR] VolleyError while downloading the campaign " + error);
        } else {
            SignalData signalData = new SignalData("error", SignalValue.create("Not able to download with null error"));
            signalDataList.add(signalData);
            Logger.d(TAG, "[ERROR] VolleyError while downloading the campaign with null error");
        }
        // Looks up the unit whose creative URL failed; unitId stays empty when no asset matches
        // the failed URL.
        String unitId = "";
        for (Asset asset : mCampaignUnderDownload.getAssetsList()) {
            if (failedUrl.equals(asset.getUnitData().getCreativeUrl().toString())) {
                unitId = asset.getUnitData().getId();
                break;
            }
        }

        SignalData signalData = new SignalData("unit_id", SignalValue.create(unitId));
        signalDataList.add(signalData);
        // Only a failure in the current session while FOUND or DOWNLOADING ends it as unavailable.
        // Unlike the success path, an empty session id never matches here.
        if ((!TextUtils.isEmpty(sessionId) && !TextUtils.isEmpty(mCampaignUnderDownload.getSessionId())
                && mCampaignUnderDownload.getSessionId().equals(sessionId)) &&
                (mUnderDownloadState.equals(CampaignState.FOUND) || mUnderDownloadState.equals(CampaignState.DOWNLOADING))
                ) {
            Logger.d(TAG, "DownloadError in the same campaign session. So moving on with campaign unavailable.");
            deactivateCampaign(error, signalDataList);
        } else {
            Logger.d(TAG, "DownloadError from a different campaign session. So not giving unavailable callback.");
        }
        isUnAvailableSignalSent = true;
    }

    /**
     * Starts a new campaign session by sending the init request,
     * unless a campaign is already being prepared.
     */
    public synchronized void prepareCampaign() {

        // Returns early while a request or download is still running, so only one campaign is
        // prepared at a time. From AVAILABLE or NOT_AVAILABLE, a new session starts.
        if (mUnderDownloadState == CampaignState.INITIALIZED || mUnderDownloadState == CampaignState.FOUND ||
                mUnderDownloadState == CampaignState.DOWNLOADING) {
            return;
        }
        if (onSdkPreparedListener != null) {
            onSdkPreparedListener.onPrepared();
        }

        // Both outcomes go through setCampaign. The error path builds a Campaign from an empty
        // string and also sends a CAMPAIGN_ERROR signal that carries the Volley message.
        InitRequest initRequest = new InitRequest(new InitListener() {
            @Override
            public void onSuccess(String result) {
                Logger.d(TAG, "Init success");
                Campaign campaign = new Campaign(result);
                setCampaign(campaign);
            }

            @Override
            public void onError(VolleyError error) {
                Logger.d(TAG, "[ERROR] Init request failed");
                setCampaign(new Campaign(""));
                String errorMessage = "Init request failed with volley error : " + error.getMessage();
                SignalData signalData = new SignalData("error", SignalValue.create(errorMessage));
                SignalsManager.getInstance().onSignal(
                        RequestConstants.Signals.CAMPAIGN_ERROR, signalData);
            }
        });
        // The request carries the configured ad unit ids; the same list later filters the returned
        // assets in validateUnitsThatAreUsed.
        initRequest.addAdUnitList(mAdOptions.getAdUnitList());
        // The state is set before submit, so a second prepareCampaign that arrives during the
        // request returns early.
        mUnderDownloadState = CampaignState.INITIALIZED;
        initRequest.submit();
    }

    /**
     * Marks the campaign under download as FOUND, records the found timestamp and posts onFound.
     * It is reached from setupGGNormalAds before the download starts and from a mediator through
     * onMediatedCampaignFound.
     */
    private synchronized void dispatchCampaignFound() {
        mUnderDownloadState = CampaignState.FOUND;
        DebugWindow.log("Campaign Found: " + mCampaignUnderDownload.getId());
        mSignalManager.addProperty(SignalsManager.Property.CAMPAIGN_FOUND_TIMESTAMP, SignalValue.create(System.currentTimeMillis()));
        if (mStateListenerList != null) {
            Logger.i(TAG, "Campaign " + mCampaignUnderDownload.getId() + " found.");
            // The toast appears only when Logger.DEBUG is on and the debug helper package is
            // installed.
            if (isDebugWindowEnabled()) {
                Toast.makeText(mContext, "Campaign " + mCampaignUnderDownload.getId() + " found", Toast.LENGTH_SHORT).show();
            }
            mMainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Iterates over a snapshot of the list and skips references whose listener has
                    // already been collected.
                    for (WeakReference<CampaignStateListener> listener : new ArrayList<>(mStateListenerList)) {
                        if (listener.get() != null)
                            listener.get().onFound();
                    }
                    // UnsatisfiedLinkError comes from a native method with no loaded library.
                    // Catching it keeps a missing bridge from crashing the main thread after the
                    // listeners above have run.
                    try {
                        JavaProxy.onFound();
                    } catch (UnsatisfiedLinkError e) {
                        Logger.d(TAG, "[ERROR] onFound method not available.");
                    }
                }
            });

        }
    }

    /**
     * Campaign NOT available scenarios.
     */
    private void deactivateCampaign(@NonNull String error, List<SignalData> signalData) {
        // A campaign already NOT_AVAILABLE is not reported again. Once a session has ended as
        // unavailable, a further failure for it stops here.
        if (mUnderDownloadState != CampaignState.NOT_AVAILABLE) {
            // While a lock is held, the first result is parked and later ones are dropped. Without
            // a lock it is dispatched at once.
            if (!canReleasePreviousCampaign() && mWaitingCampaign == null) {
                Logger.d(TAG, "Waiting updated");
                mWaitingCampaign = mCampaignUnderDownload;
                mWaitingState = CampaignState.NOT_AVAILABLE;
                mWaitingError = error;
                mWaitingSignalDatas = signalData;
            } else if (canReleasePreviousCampaign()) {
                // Promotes the campaign, then hands its beacons to the beacon listener and clears
                // any parked result.
                dispatchCampaignNotAvailable(error, signalData);
                activateBeacons();
                refreshWaitingStates();
            }
        }

    }

    /**
     * Make the downloaded campaign info as the active campaign.
     * <p>
     * a. If the previous campaign is locked, wait until the lock is released
     * b. Otherwise change the campaign state to campaign available
     * c. Notify the component listeners
     */
    private synchronized void activateCampaign() {
        // A second success for a campaign that has already been promoted does nothing.
        if (mUnderDownloadState == CampaignState.AVAILABLE) {
            Logger.d(TAG, "Campaign already active.");
        } else {
            // While a lock is held the result is parked. Unlike deactivateCampaign, a later
            // AVAILABLE overwrites any earlier parked result.
            if (!canReleasePreviousCampaign()) {
                Logger.d(TAG, "Waiting updated");
                mWaitingCampaign = mCampaignUnderDownload;
                mWaitingState = CampaignState.AVAILABLE;
            } else {
                // Order matters: dispatchCampaignAvailable makes the campaign active before
                // activateBeacons reads getActiveCampaign.
                dispatchCampaignAvailable();
                activateBeacons();
                refreshWaitingStates();
            }
        }
    }

    /**
     * Clears the parked result, so a later onUnLock does not replay it.
     */
    private void refreshWaitingStates() {
        mWaitingCampaign = null;
        mWaitingState = null;
        mWaitingError = null;
        mWaitingSignalDatas = null;
        Logger.d(TAG, "Wait released");
    }

    /**
     * Makes the campaign under download the active one with state NOT_AVAILABLE
     * and notifies the listeners.
     */
    private synchronized void dispatchCampaignNotAvailable(@NonNull String reason, List<SignalData> signalData) {
        // A null reason is replaced as well, because TextUtils.isEmpty treats null as empty.
        if (TextUtils.isEmpty(reason)) {
            reason = "Unknown Campaign error";
        }
        // The failed campaign still becomes the active one, so the getters and activateBeacons see
        // its data. Its mediator, null for a campaign that was never mediated, takes the active
        // slot after the old one is destroyed.
        mActiveCampaign = mCampaignUnderDownload;
        destroyMediationBase(mActiveMediationBase);
        mActiveMediationBase = mUnderDownloadMediationBase;
        // The previous session id is kept when the failed campaign has none.
        if (!TextUtils.isEmpty(mActiveCampaign.getSessionId())) {
            mSessionId = mActiveCampaign.getSessionId();
        }
        mSignalManager.addProperty(SignalsManager.Property.SESSION_ID, SignalValue.create(mActiveCampaign.getSessionId()));
        mSignalManager.addProperty(SignalsManager.Property.CAMPAIGN_ID, SignalValue.create(mActiveCampaign.getId()));
        // Both state fields move to NOT_AVAILABLE, so hasCampaign returns false and getPath
        // returns empty paths until a later campaign becomes AVAILABLE.
        mUnderDownloadState = CampaignState.NOT_AVAILABLE;
        mActiveState = mUnderDownloadState;
        if (isDebugWindowEnabled()) {
            Toast.makeText(mContext, "No Campaign available or not able to make a campaign.", Toast.LENGTH_SHORT).show();
        }
        // The reason is appended to the caller's own list, so the list passed in is changed. With
        // no list, the signal carries only the reason.
        if (signalData != null) {
            signalData.add(new SignalData("reason", SignalValue.create(reason)));
            mSignalManager.onSignal(RequestConstants.Signals.CAMPAIGN_UNAVAILABLE, signalData.toArray(new SignalData[signalData.size()]));
        } else {
            SignalData reasonData = new SignalData("reason", SignalValue.create(reason));
            mSignalManager.onSignal(RequestConstants.Signals.CAMPAIGN_UNAVAILABLE, reasonData);
        }
        if (mStateListenerList != null) {
            Logger.i(TAG, "No Campaign available at the moment.");
            DebugWindow.log("Campaign Unavailable");
            mMainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (WeakReference<CampaignStateListener> listener : new ArrayList<>(mStateListenerList)) {
                        if (listener.get() != null)
                            listener.get().onUnavailable();
                    }
                    try {
                        JavaProxy.onUnavailable();
                    } catch (UnsatisfiedLinkError e) {
                        Logger.d(TAG, "[ERROR] onUnavailable method not available.");
                    }

                }
            });
        }


    }

    /**
     * Make the Campaign Active immediately updating this to all the components.
     */
    private synchronized void dispatchCampaignAvailable() {
        // The downloaded campaign and its mediator replace the active ones, and the old mediator's
        // ad is destroyed. The new mediator is null for a basic campaign.
        mActiveCampaign = mCampaignUnderDownload;
        mSessionId = mActiveCampaign.getSessionId();
        destroyMediationBase(mActiveMediationBase);
        mActiveMediationBase = mUnderDownloadMediationBase;

        // Persists the new session id and campaign id in the preferences named by
        // GreedyGameImpl.EXPOSED_PREF_NAME, under the keys shown.
        SharedPrefHelper prefHelper = new SharedPrefHelper(mContext, GreedyGameImpl.EXPOSED_PREF_NAME);
        prefHelper.add("random", mSessionId);
        prefHelper.add("campaign_id", mActiveCampaign.getId());
        // Signal properties, including the available timestamp, are updated before the
        // CAMPAIGN_AVAILABLE signal is sent.
        mSignalManager.addProperty(SignalsManager.Property.SESSION_ID, SignalValue.create(mActiveCampaign.getSessionId()));
        mSignalManager.addProperty(SignalsManager.Property.CAMPAIGN_ID, SignalValue.create(mActiveCampaign.getId()));
        mUnderDownloadState = CampaignState.AVAILABLE;
        mActiveState = mUnderDownloadState;
        DebugWindow.log("Campaign Available");
        Logger.i(TAG, "Campaign " + getActiveCampaignId() + " active.");
        mSignalManager.addProperty(SignalsManager.Property.CAMPAIGN_AVAILABLE_TIMESTAMP, SignalValue.create(System.currentTimeMillis()));
        mSignalManager.onSignal(RequestConstants.Signals.CAMPAIGN_AVAILABLE);
        if (isDebugWindowEnabled()) {
            Toast.makeText(mContext, mActiveCampaign.getId() + " active. " +
                    mActiveCampaign.getFloatCount() + "F" + mActiveCampaign.getNativeCount() + "N", Toast.LENGTH_SHORT).show();
        }
        if (mStateListenerList != null) {
            // Listeners receive the id read when the runnable runs on the main thread, which is
            // the active campaign id at that moment.
            mMainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (WeakReference<CampaignStateListener> listener : new ArrayList<>(mStateListenerList)) {
                        if (listener.get() != null)
                            listener.get().onAvailable(getActiveCampaignId());
                    }
                    try {
                        JavaProxy.onAvailable(getActiveCampaignId());
                    } catch (UnsatisfiedLinkError e) {
                        Logger.d(TAG, "[ERROR] onAvailable method not available.");
                    }
                }
            });
        }
    }

    /**
     * Zero outstanding locks means the active campaign may be replaced right away instead of
     * parking the new result.
     */
    private boolean canReleasePreviousCampaign() {
        return mLockCounter == 0;
    }

    @Override
    public void onLock() {
        // Each onLock must be matched by an onUnLock, otherwise every later result stays parked.
        mLockCounter++;
        Logger.d(TAG, "Lock taken: " + mLockCounter);
    }

    @Override
    public void onUnLock() {
        mLockCounter--;
        Logger.d(TAG, "Lock released: " + mLockCounter);
        // On the last release, a parked result is replayed. AVAILABLE re-runs activateCampaign,
        // and NOT_AVAILABLE re-runs deactivateCampaign with the stored error and data. With
        // nothing parked, mWaitingState is null and nothing happens.
        if (canReleasePreviousCampaign()) {
            if (mWaitingState == CampaignState.AVAILABLE) {
                activateCampaign();
            } else if (mWaitingState == CampaignState.NOT_AVAILABLE) {
                deactivateCampaign(mWaitingError, mWaitingSignalDatas);
            }
        }
    }

    /**
     * Accepts null, since the active mediator is null before the first promotion and after a basic
     * campaign.
     */
    private static void destroyMediationBase(MediationBase mediationBase) {
        if (mediationBase != null) {
            mediationBase.destroyAd();
        }
    }

    /**
     * Called with the campaign built from the init response.
     * <p>
     * Validates the campaign and starts the download or the mediation
     * for its partner, or dispatches unavailable.
     */
    public synchronized void setCampaign(@NonNull Campaign campaignObj) {
        // Each new campaign replaces the one under download and clears the shown times.
        // getUnitShownTime therefore returns 0 for every unit until getPath serves it again.
        mCampaignUnderDownload = campaignObj;
        isUnAvailableSignalSent = false;
        mUnitShownMap.clear();
        // Only a mediated campaign sets a new mediator; a basic one must not take over the last one.
        mUnderDownloadMediationBase = null;
        // Signal properties switch to the new session at once, before validation, and the active
        // campaign's session id is recorded as the previous one.
        mSignalManager.addProperty(SignalsManager.Property.SESSION_ID, SignalValue.create(mCampaignUnderDownload.getSessionId()));
        mSignalManager.addProperty(SignalsManager.Property.CAMPAIGN_ID, SignalValue.create(mCampaignUnderDownload.getId()));
        if (mActiveCampaign != null) {
            mSignalManager.addProperty(SignalsManager.Property.PREVIOUS_SESSION_ID, SignalValue.create(mActiveCampaign.getSessionId()));
        }

        // A campaign without an id is rejected at once and never reaches download or mediation.
        if (TextUtils.isEmpty(mCampaignUnderDownload.getId())) {
            Logger.d(TAG, "[ERROR] " +
                    "Campaign received with no campaign id. Dispatching unavailable and activating beacons");
            SignalData campaignIdAbsent =
                    new SignalData(
                            "error",
                            SignalValue.create("Campaign format invalid or Campaign id not available in request"));
            List<SignalData> signalDataList = new ArrayList<>();
            signalDataList.add(campaignIdAbsent);
            deactivateCampaign("campaign id invalid", signalDataList);
        } else {

            /*
             *Process the campaign assets which are the part of given AdUnit Ids
             */
            mCampaignUnderDownload.setAssetsList(validateUnitsThatAreUsed(campaignObj));

            Logger.d(TAG, "Total number of units to be processed: " + mCampaignUnderDownload.getAssetsList().size());

            // Continues only when some asset matches a configured ad unit and
            // Campaign.areAllAssetsValid accepts them. For example, a campaign with units u1 and
            // u2 when the options list only u3 ends here with an empty list.
            if (mCampaignUnderDownload.getAssetsList().size() != 0 && mCampaignUnderDownload.areAllAssetsValid()) {

                // Branches are tested in order. BASIC downloads its assets directly. A missing
                // config or fill type, or an INVALID fill type, is rejected. S2S uses the
                // server-side mediator for any partner. SDK fill picks the client mediator for the
                // named partner when its mediation config is valid and the partner is enabled.
                // Anything else is rejected.
                if (mCampaignUnderDownload.getPartnerConfig() != null && mCampaignUnderDownload.getPartnerConfig()
                        .getPartnerName() == RequestConstants.MediationPartner.BASIC) {
                    setupGGNormalAds();
                } else if (mCampaignUnderDownload.getPartnerConfig() == null || mCampaignUnderDownload.getPartnerConfig().getFillType() == null || mCampaignUnderDownload.getPartnerConfig().getFillType() == RequestConstants.AdFillType.INVALID) {
                    Logger.d(TAG, "[ERROR] Campaign received with no partner json or partner name " +
                            "Dispatching unavailable and activating beacons");
                    SignalData partnerAbsent =
                            new SignalData(
                                    "error",
                                    SignalValue.create("Campaign partner or type was empty"));
                    List<SignalData> signalDataList = new ArrayList<>();
                    signalDataList.add(partnerAbsent);
                    deactivateCampaign("partner config invalid", signalDataList);

                } else if (mCampaignUnderDownload.getPartnerConfig().getFillType() == RequestConstants.AdFillType.S2S) {
                    Logger.d(TAG, "Selected Fill type: s2s");
                    setupGGS2SAds();

                } else if (mCampaignUnderDownload.getPartnerConfig().isMediationConfigValid() &&
                        mCampaignUnderDownload.getPartnerConfig().getPartnerName() == RequestConstants.MediationPartner.ADMOB &&
                        mCampaignUnderDownload.getPartnerConfig().getFillType() == RequestConstants.AdFillType.SDK) {
                    Logger.d(TAG, "Selected Mediation : admob adtype : sdk");
                    // A partner disabled in AdOptions ends the session as unavailable with no
                    // extra signal data.
                    if (mAdOptions.isAdmobEnabled) {
                        setupAdmobClientSideAds();
                    } else {
                        Logger.d(TAG, "[ERROR] Admob not enabled for Monetization");
                        deactivateCampaign("Partner not enabled for Monetization", null);
                    }

                } else if (mCampaignUnderDownload.getPartnerConfig().isMediationConfigValid() &&
                        mCampaignUnderDownload.getPartnerConfig().getPartnerName() == RequestConstants.MediationPartner.FACEBOOK &&
                        mCampaignUnderDownload.getPartnerConfig().getFillType() == RequestConstants.AdFillType.SDK) {
                    Logger.d(TAG, "Selected Mediation : facebook adtype : sdk");
                    if (mAdOptions.isFacebookEnabled) {
                        setupFacebookClientSideAds();
                    } else {
                        Logger.d(TAG, "[ERROR] Facebook not enabled for Monetization");
                        deactivateCampaign("Partner not enabled for Monetization", null);
                    }
                } else if (mCampaignUnderDownload.getPartnerConfig().isMediationConfigValid() &&
                        mCampaignUnderDownload.getPartnerConfig().getPartnerName() == RequestConstants.MediationPartner.MOPUB &&
                        mCampaignUnderDownload.getPartnerConfig().getFillType() == RequestConstants.AdFillType.SDK) {
                    Logger.d(TAG, "Selected Mediation : mopub adtype : sdk");
                    if (mAdOptions.isMopubEnabled) {
                        setupMoPubClientSideAds();
                    } else {
                        Logger.d(TAG, "[ERROR] MoPub not enabled for Monetization");
                        deactivateCampaign("Partner not enabled for Monetization", null);
                    }
                } else {
                    // Reached when no branch above matched, for example SDK fill with a mediation
                    // config that is not valid. The signal reuses the missing-id error text.
                    Logger.d(TAG, "[ERROR] No valid partner or fill type received so proceeding with unavailable");
                    SignalData campaignIdAbsent =
                            new SignalData(
                                    "error",
                                    SignalValue.create("Campaign format invalid or Campaign id not available in request"));
                    List<SignalData> signalDataList = new ArrayList<>();
                    signalDataList.add(campaignIdAbsent);
                    deactivateCampaign("partner or fill type invalid", signalDataList);

                }
            } else {
                preparingAssetNotValidSignal();
            }
        }
    }


    /*
    * Select assets based on the ad unit ids which are the part of our AdOptions
    * */
    private List<Asset> validateUnitsThatAreUsed(Campaign campaign) {
        // Keeps the assets whose unit id appears in the AdOptions unit list, in campaign order.
        // For example, assets a, b, c with options c, a yield a, c. Repeated ids in the options do
        // not duplicate any asset.
        List<Asset> assetList =
                new ArrayList<>();
        for (Asset asset : campaign.getAssetsList()) {
            boolean validUnit = false;
            for (String id : mAdOptions.getAdUnitList()) {
                if (id.equals(asset.getUnitData().getId()))
                    validUnit = true;
            }
            if (validUnit) {
                assetList.add(asset);
            }
        }
        return assetList;
    }

    /**
     * Remove the beacons if any available, start the campagn one's.
     */
    private void activateBeacons() {
        // A missing or empty beacon array makes the listener drop its beacons; otherwise the
        // active campaign's array is handed over.
        if (getActiveCampaign().getBeaconArray() == null || getActiveCampaign().getBeaconArray().length() == 0) {
            Logger.d(TAG, "No beacons found in campaign. Not activating beacons. Removing ");
            if (mBeaconListener != null) {
                mBeaconListener.onBeaconNotAvailable();
            }
        } else {
            if (mBeaconListener != null) {
                mBeaconListener.onBeaconAvailable(mActiveCampaign.getBeaconArray());
            }
        }
    }

    /**
     * Returns null when no campaign has been promoted or the active one has no asset for the id.
     */
    public Asset getAsset(String id) {
        Asset asset = null;
        if (mActiveCampaign != null) {
            asset = mActiveCampaign.getAssetFor(id);
        }
        return asset;
    }

    public AssetManager getAssetManager() {
        return mAssetManager;
    }

    /**
     * Relative base path given to the AssetManager in init.
     */
    private String getCampaignUnderDownloadBasePath() {
        return UNITS_PATH_PREFIX + File.separator;
    }

    /**
     * There are chances that campaigns with same base_id
     * comes again and again from the server
     * In that case, we should clear the downloaded ones
     * <p>
     * This is done in parallel thread and running background
     */
    private synchronized void clearIfCampaignUpdate() {
        // Reads the units directory under the SDK storage base path.
        File basePath = mSDKHelper.getStorageBasePath();
        File unitsPath = new File(basePath, UNITS_PATH_PREFIX);

        FilenameFilter filenameFilter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // Matches entries that start with the new campaign's base id but are not its own
                // id, ignoring case. For example, with base b1 and id b1_v2, an entry b1_v1 is
                // deleted and b1_v2 is kept.
                return name.startsWith(mCampaignUnderDownload.getBaseId()) && !name.equalsIgnoreCase(mCampaignUnderDownload.getId());
            }
        };
        // listFiles returns null when the directory does not exist, hence the null check before
        // deleting.
        final File foundFiles[] = unitsPath.listFiles(filenameFilter);
        if (foundFiles != null && foundFiles.length > 0) {
            Logger.d(TAG, "Found updated campaign, deleting");
            // Deletion runs on a new thread, so the caller, which holds this object's monitor, is
            // not blocked by file I/O.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (File file : foundFiles) {
                        FileUtils.delete(file);
                    }
                }
            }).start();
        }
    }

    /**
     * APIs to get about the Active campaign
     */
    public String getActiveCampaignId() {
        // Empty string, not null, before the first promotion.
        return mActiveCampaign != null ? mActiveCampaign.getId() : "";
    }

    public Campaign getActiveCampaign() {
        return mActiveCampaign;
    }

    public Campaign getCampaignUnderDownload() {
        return mCampaignUnderDownload;
    }

    /**
     * Returns the local path of the given unit in the active campaign
     */
    public String getPath(String unitId) {
        Logger.d(TAG, "Get Path: " + unitId);
        String path = "";
        // Returns an empty string unless the newest state is AVAILABLE and the unit id is
        // non-empty. The active campaign's assets are searched.
        if (mUnderDownloadState == CampaignState.AVAILABLE && !TextUtils.isEmpty(unitId)) {
            boolean validUnit = false;
            for (Asset asset : mActiveCampaign.getAssetsList()) {
                if (unitId.equals(asset.getUnitData().getId())) {
                    validUnit = true;
                    if (asset.getLocalPath() != null) {
                        path = asset.getLocalPath().toString();
                    }
                    break;
                }
            }
            // An unknown unit returns empty without recording a show or notifying the listener.
            if (!validUnit) {
                Logger.d(TAG, "Unit not available in this campaign");
                return "";
            }
            // A known unit counts as shown even when its path is empty because nothing was cached
            // for it. The listener is told, and the time is stored for getUnitShownTime.
            if (mCampaignImpressionListener != null) {
                mCampaignImpressionListener.pathSupplied(unitId);
            }
            mUnitShownMap.put(unitId, System.currentTimeMillis());
            Logger.d(TAG, "Returning Path for the unitId: " + unitId + " - " + path);
        }
        return path;
    }

    /**
     * Returns true if atleast one asset is available in a campaign.
     * Returns false if all the assets are unavailable.
     */
    private boolean atleastOneAvailable(List<Asset> assets) {
        // Stops at the first asset whose creative URL is in the asset cache. Assets without a URL
        // are skipped, and an empty list gives false.
        boolean isAvailable = false;
        for (Asset asset : assets) {
            if (asset.getUnitData().getCreativeUrl() != null) {
                if (mAssetManager.isCached(asset.getUnitData().getCreativeUrl().toString())) {
                    isAvailable = true;
                    break;
                }
            }
        }
        return isAvailable;
    }

    /**
     * Returns 0 for an empty id or for a unit that getPath has not served since the last
     * setCampaign.
     */
    public long getUnitShownTime(String unitId) {
        long unitShownTimeStamp = 0;
        if (!TextUtils.isEmpty(unitId)) {
            Long shownTimeStamp = mUnitShownMap.get(unitId);
            if (shownTimeStamp != null) {
                unitShownTimeStamp = shownTimeStamp;
            }
        }
        return unitShownTimeStamp;
    }


    public String getSessionId() {
        return mSessionId;
    }


    /**
     * Compares by identity, so a listener already wrapped in the list is not added a second time.
     */
    public synchronized void addStateChangeListener(CampaignStateListener listener) {
        if (listener != null && mStateListenerList != null) {

            boolean isAlreadyPresent = false;

            for (int i = 0; i < mStateListenerList.size(); i++) {
                if (listener == mStateListenerList.get(i).get()) {
                    isAlreadyPresent = true;
                    break;
                }
            }

            if (!isAlreadyPresent) {
                WeakReference<CampaignStateListener> callback =
                        new WeakReference<>(listener);
                mStateListenerList.add(callback);
            }

        }
    }

    /**
     * Matches by identity against the referent of each weak reference.
     */
    public synchronized void removeStateChangeListener(CampaignStateListener listener) {

        if (listener != null && mStateListenerList != null) {
            for (int i = 0; i < mStateListenerList.size(); i++) {
                if (mStateListenerList.get(i).get() == listener) {
                    mStateListenerList.remove(i);
                }
            }
        }
    }

    /**
     * A null listener is ignored and leaves the current one in place; removeCampaignPathListener
     * clears it.
     */
    void setCampaignPathListener(CampaignImpressionListener campaignImpressionListener) {
        if (campaignImpressionListener != null) {
            this.mCampaignImpressionListener = campaignImpressionListener;
        }
    }

    void removeCampaignPathListener() {
        mCampaignImpressionListener = null;
    }

    void setSdkOnPreparedListener(RefreshManager.SdkOnPreparedListener listener) {
        this.onSdkPreparedListener = listener;
    }

    void removeSdkPreparedListener() {
        onSdkPreparedListener = null;
    }

    /**
     * True only while the newest campaign's state is AVAILABLE. A new basic session moving to
     * FOUND makes it false even though an active campaign remains.
     */
    public boolean hasCampaign() {
        return mUnderDownloadState == CampaignState.AVAILABLE;
    }

    public void impressionViaHtml() {
        if (mCampaignImpressionListener != null) {
            mCampaignImpressionListener.sendRequestFromHtml();
        }
    }

    /**
     * Downloads the assets of a normal GreedyGame campaign
     */
    private void setupGGNormalAds() {
        // Found is dispatched before downloading. Files of earlier versions are then cleared, and
        // the state moves to DOWNLOADING, which onAssetsCacheSuccess requires.
        dispatchCampaignFound();
        clearIfCampaignUpdate();
        List<Asset> assetList = mCampaignUnderDownload.getAssetsList();
        mUnderDownloadState = CampaignState.DOWNLOADING;
        // Re-checks the assets and also requires a creative URL on each, since the loop below
        // calls toString on it.
        if (assetList.size() > 0 && mCampaignUnderDownload.areAllAssetsValid() && mCampaignUnderDownload.allAssetsHaveCreativeUrl()) {
            List<String> listOfUrlsForAutoCache = new ArrayList<>();
            for (Asset asset : mCampaignUnderDownload.getAssetsList()) {
                String unitId = asset.getUnitData().getId();
                // Only uncached URLs are requested; when all of them are cached, the list passed
                // on is empty.
                if (mAssetManager.isCached(asset.getUnitData().getCreativeUrl().toString())) {
                    Logger.d(TAG, "Unit " + unitId + " already downloaded");
                } else {
                    URL creativeUrl = asset.getUnitData().getCreativeUrl();
                    Logger.d(TAG, "Downloading the unitId: " + unitId);
                    listOfUrlsForAutoCache.add(creativeUrl.toString());
                }
            }
            // Files go under a folder named by campaign id, which is what clearIfCampaignUpdate
            // later matches against base ids.
            String downloadPath = mCampaignUnderDownload.getId() + File.separator;
            mAssetManager.downloadAssets(listOfUrlsForAutoCache, downloadPath, mCampaignUnderDownload.getSessionId(), this);
        } else {
            preparingAssetNotValidSignal();
        }
    }

    /**
     * A non-empty list means validation failed, and Campaign.getFailedAsset is reported as
     * unit_id. An empty list means no asset matched the configured units.
     */
    private void preparingAssetNotValidSignal() {
        Logger.d(TAG, "Campaign has no assets, sending Campaign Unavailable.");
        List<Asset> assetList = mCampaignUnderDownload.getAssetsList();
        List<SignalData> signalDataList = new ArrayList<>();
        if (assetList.size() > 0) {
            SignalData assetsNotValidData =
                    new SignalData("error", SignalValue.create("Assets not valid"));
            SignalData unitId = new SignalData("unit_id", SignalValue.create(mCampaignUnderDownload.getFailedAsset()));
            signalDataList.add(assetsNotValidData);
            signalDataList.add(unitId);
        } else {
            SignalData emptyAssetList =
                    new SignalData("error", SignalValue.create("No Assets available inside the campaign"));
            signalDataList.add(emptyAssetList);
        }
        deactivateCampaign("assets invalid", signalDataList);
    }

    /**
     * Start the process of setting up client side admob mediation
     */
    private void setupAdmobClientSideAds() {
        // Each setup method stores its mediator in the under-download slot, initializes it and
        // requests an ad. Results return through the MediatedCampaignPreparedListener methods of
        // this class.
        mUnderDownloadMediationBase = new AdmobClientMediator(
                mContext, mTemplatesManager, mCampaignUnderDownload.getPartnerConfig(), this);
        mUnderDownloadMediationBase.initializeMediation();
        mUnderDownloadMediationBase.loadAd();
    }

    /**
     * Start the process of setting up client side mopub mediation
     */
    private void setupMoPubClientSideAds() {
        mUnderDownloadMediationBase = new MoPubClientMediator(
                mContext, mTemplatesManager, mCampaignUnderDownload.getPartnerConfig(), this);
        mUnderDownloadMediationBase.initializeMediation();
        mUnderDownloadMediationBase.loadAd();
    }

    /**
     * Start the process of setting up client side facebook mediation
     */
    private void setupFacebookClientSideAds() {
        mUnderDownloadMediationBase = new FacebookClientMediator(
                mContext, mTemplatesManager, mCampaignUnderDownload.getPartnerConfig(), this);
        mUnderDownloadMediationBase.initializeMediation();
        mUnderDownloadMediationBase.loadAd();
    }

    /**
     * Start the process of setting up gg side server side (s2s) mediation
     */
    private void setupGGS2SAds() {
        // Chosen for any partner name whose fill type is S2S, before the per-partner SDK checks
        // run.
        mUnderDownloadMediationBase = new GGS2SMediator(
                mContext, mTemplatesManager, mCampaignUnderDownload.getPartnerConfig(), this);
        mUnderDownloadMediationBase.initializeMediation();
        mUnderDownloadMediationBase.loadAd();
    }

    /*
        Callbacks from the mediation partners
     */
    @Override
    public void onMediatedCampaignFound() {
        // The mediator found an ad, so the same FOUND handling as a basic campaign runs, without
        // any download.
        dispatchCampaignFound();
    }

    @Override
    public void onMediatedCampaignUnavailable(String error) {
        // No signal data is passed, so the unavailable signal carries only the reason.
        deactivateCampaign(error, null);
    }

    @Override
    public void onMediatedCampaignAvailable(List<Asset> alteredAssetList) {
        // The mediator's asset list replaces the filtered one before promotion, so getPath serves
        // the mediator's assets.
        mCampaignUnderDownload.setAssetsList(alteredAssetList);
        activateCampaign();
    }

    @Override
    public void onMediatedCampaignProgress(int averageWaitingTime) {

    }

    public GGAdView getMediatedAdView() {
        // Null when no mediator is active, for example before any promotion or after a basic
        // campaign.
        return mActiveMediationBase != null ? mActiveMediationBase.getAdView() : null;
    }

    public RequestConstants.MediationPartner getActivePartner() {
        // INVALID when no campaign is active or the active one has no partner config.
        return mActiveCampaign != null && mActiveCampaign.getPartnerConfig() != null
               ? mActiveCampaign.getPartnerConfig().getPartnerName() : RequestConstants.MediationPartner.INVALID;
    }

    public RequestConstants.AdFillType getActiveAdFillType() {
        return mActiveCampaign != null && mActiveCampaign.getPartnerConfig() != null
               ? mActiveCampaign.getPartnerConfig().getFillType() : RequestConstants.AdFillType.INVALID;
    }

    public String getActivePartnerDetails() {
        String details = "";
        if (mActiveCampaign != null && mActiveCampaign.getPartnerConfig() != null) {
            // Formats the result as partner:fillType. For example, a partner P with SDK fill gives
            // "P:SDK". It stays empty without an active campaign or partner config.
            details = details + mActiveCampaign.getPartnerConfig().getPartnerName().toString();
            details = details + ":";
            details = details + mActiveCampaign.getPartnerConfig().getFillType().toString();
            if (details.equals(":")) {
                details = "";
            }
        }
        return details;
    }

    /**
     * Ordered as a successful basic session passes through them; a session ends in either
     * AVAILABLE or NOT_AVAILABLE.
     */
    public enum CampaignState {
        INITIALIZED,
        FOUND,
        DOWNLOADING,
        AVAILABLE,
        NOT_AVAILABLE
    }

    public CampaignState getActiveState() {
        return mActiveState;
    }

    //Checks if we are in debug mode or not
    private boolean isDebugWindowEnabled() {
        // Toasts in this class appear only when debug logging is on and the helper package is
        // installed on the device.
        return mContext != null && Logger.DEBUG && isDebugPackageAvailable(mContext);
    }

    //checks if the debug app is available or not
    private boolean isDebugPackageAvailable(Context context) {
        boolean debugAppAvl = false;
        PackageManager manager = context.getPackageManager();
        // getPackageInfo throws NameNotFoundException when the package is not installed, which
        // maps to false.
        try {
            manager.getPackageInfo("com.greedygame.androididfinder", 0);
            debugAppAvl = true;
        } catch (PackageManager.NameNotFoundException e) {
            debugAppAvl = false;
        }
        return debugAppAvl;
    }

}
