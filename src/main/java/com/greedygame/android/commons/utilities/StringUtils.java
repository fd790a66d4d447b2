package com.greedygame.android.commons.utilities;

public class StringUtils {

    /**
     * The last segment of the object's package name, e.g. "agent".
     */
    public static String getLastPackageName(Object object) {
        String packageName = object.getClass().getPackage().getName();
        return packageName.substring(packageName.lastIndexOf('.') + 1);
    }
}
