/*
 * Carries the game's choices into the SDK. A Builder collects ad unit ids, the three partner flags
 * and the engine name and version, and build() hands them to an AdOptions with public flag fields
 * and getters. The flags default to false, and the engine name and version stay null unless
 * gameEngine is called.
 */
package com.greedygame.android.agent;

import java.util.ArrayList;
import java.util.List;

/**
 * What the game asks of the SDK: its ad units, its engine and the mediation partners it enables.
 */
public class AdOptions {

    public boolean isAdmobEnabled;
    public boolean isFacebookEnabled;
    public boolean isMopubEnabled;
    private String mGameEngine;
    private String mEngineVersion;
    /**
     * This is the Builder's own list, not a copy, so units added through the same Builder after
     * build() also appear here.
     */
    private List<String> mAdUnitList;

    private AdOptions(Builder builder) {
        isAdmobEnabled = builder.isAdmobEnabled;
        isFacebookEnabled = builder.isFacebookEnabled;
        isMopubEnabled = builder.isMopubEnabled;
        mGameEngine = builder.mGameEngine;
        mEngineVersion = builder.mEngineVersion;
        mAdUnitList = builder.mAdUnitList;
    }

    public String getGameEngine() {
        return mGameEngine;
    }

    public String getEngineVersion() {
        return mEngineVersion;
    }

    public List<String> getAdUnitList() {
        return mAdUnitList;
    }

    public static class Builder {
        private boolean isAdmobEnabled;
        private boolean isFacebookEnabled;
        private boolean isMopubEnabled;
        private String mGameEngine;
        private String mEngineVersion;
        /**
         * Starts empty. addUnitId appends in call order and keeps duplicates.
         */
        private List<String> mAdUnitList = new ArrayList<>();

        public Builder addUnitId(String unitId) {
            mAdUnitList.add(unitId);
            return this;
        }

        public Builder enableAdmob(boolean enabled) {
            this.isAdmobEnabled = enabled;
            return this;
        }

        public Builder enableFacebook(boolean enabled) {
            this.isFacebookEnabled = enabled;
            return this;
        }

        public Builder enableMopub(boolean enabled) {
            this.isMopubEnabled = enabled;
            return this;
        }

        /**
         * Sets the name and version together; either one may be null.
         */
        public Builder gameEngine(String gameEngine, String engineVersion) {
            this.mGameEngine = gameEngine;
            this.mEngineVersion = engineVersion;
            return this;
        }

        public AdOptions build() {
            return new AdOptions(this);
        }
    }
}
