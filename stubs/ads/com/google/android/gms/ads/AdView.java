/*
 * Stand-in for the AdView of Google's ads SDK, which no registry here serves. It loads no ad: a
 * request puts a plain placeholder in the view, so that a run can see the ad was asked for.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
        TextView anuncio = new TextView(getContext());
        anuncio.setText("Anúncio");
        addView(anuncio);
    }
}
