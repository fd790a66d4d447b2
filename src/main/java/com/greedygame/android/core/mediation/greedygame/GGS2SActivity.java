/*
 * Screen UiiManager opens for S2S-filled campaigns; MediatedAdActivity does the work.
 */
package com.greedygame.android.core.mediation.greedygame;

import com.greedygame.android.core.mediation.MediatedAdActivity;

public class GGS2SActivity extends MediatedAdActivity {
}
