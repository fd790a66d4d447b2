package com.greedygame.android.core.helper;

import android.content.Context;

import com.greedygame.android.core.reporting.signals.SignalValue;
import com.greedygame.android.core.reporting.signals.SignalsManager;

import java.io.File;

/**
 * The SDK's own properties and the game's, as the campaign requests and signals need them.
 */
public class SDKHelper {

    private static final String SDK_VERSION = "1.0.0";
    /**
     * The game's string resource holding its game id.
     */
    private static final String GAME_ID_RESOURCE = "greedygame_profile";

    public static String gameEngine;
    public static String engineVersion;

    private Context mContext;

    private static class SingletonHelper {
        private static final SDKHelper INSTANCE = new SDKHelper();
    }

    public static SDKHelper getInstance() {
        return SingletonHelper.INSTANCE;
    }

    private SDKHelper() {
    }

    public void init(Context context) {
        mContext = context;
    }

    public String getSDKVersion() {
        return SDK_VERSION;
    }

    /**
     * The game id from the game's resources, or "" when the game has none.
     */
    public String getGameId() {
        int id = mContext.getResources().getIdentifier(GAME_ID_RESOURCE, "string", mContext.getPackageName());
        return id == 0 ? "" : mContext.getString(id);
    }

    public File getStorageBasePath() {
        return mContext.getFilesDir();
    }

    public void prepareSDK(PreparationListener listener) {
        SignalsManager.getInstance().addProperty(SignalsManager.Property.GAME_ID, SignalValue.create(getGameId()));
        listener.onPrepared();
    }

    public interface PreparationListener {
        void onPrepared();
    }
}
