package com.greedygame.android.core.campaign;

import java.io.File;

/**
 * A unit of a campaign and, once it is ready, the local file of its creative.
 */
public class Asset {

    private final UnitData mUnitData;
    private File mLocalPath;

    Asset(UnitData unitData) {
        mUnitData = unitData;
    }

    public UnitData getUnitData() {
        return mUnitData;
    }

    public File getLocalPath() {
        return mLocalPath;
    }

    public void setLocalPath(File localPath) {
        mLocalPath = localPath;
    }
}
