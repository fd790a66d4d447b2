/*
 * Starts as the MoPub ad screen; MediatedAdActivity supplies all its behaviour.
 */
package com.greedygame.android.core.mediation.mopub;

import com.greedygame.android.core.mediation.MediatedAdActivity;

public class GGMoPubActivity extends MediatedAdActivity {
}
