/*
 * Stand-in for the ads service's banner view, which no package registry here serves: a plain,
 * visible placeholder banner that keeps the last request it was asked to load. No ad is fetched
 * or drawn.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Unlike this TextView, the real AdView is a ViewGroup.
 */
public class AdView extends TextView {

    private AdRequest request;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
    }

    public void loadAd(AdRequest request) {
        this.request = request;
    }
}
