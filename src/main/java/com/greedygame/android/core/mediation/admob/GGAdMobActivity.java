/*
 * Starts as the AdMob ad screen; MediatedAdActivity supplies all its behaviour.
 */
package com.greedygame.android.core.mediation.admob;

import com.greedygame.android.core.mediation.MediatedAdActivity;

public class GGAdMobActivity extends MediatedAdActivity {
}
