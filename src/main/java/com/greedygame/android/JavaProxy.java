package com.greedygame.android;

/**
 * Campaign state callbacks for a game engine. The engine supplies these native methods; without
 * it the calls throw UnsatisfiedLinkError, which the callers catch.
 */
public class JavaProxy {

    public static native void onAvailable(String campaignId);

    public static native void onUnavailable();

    public static native void onFound();

    public static native void onError(String error);
}
