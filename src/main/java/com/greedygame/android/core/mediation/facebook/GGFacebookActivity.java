/*
 * Starts as the Facebook ad screen; MediatedAdActivity supplies all its behaviour.
 */
package com.greedygame.android.core.mediation.facebook;

import com.greedygame.android.core.mediation.MediatedAdActivity;

public class GGFacebookActivity extends MediatedAdActivity {
}
