package com.zenrorio.bank.ui.view.spinkit;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Indeterminate progress bar whose drawable is tinted with one color. The color set by setColor
 * also applies to a drawable set later.
 */
public class SpinKitView extends ProgressBar {

    private int mColor = Color.WHITE;

    public SpinKitView(Context context) {
        this(context, null);
    }

    public SpinKitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }

    public void setColor(int color) {
        mColor = color;
        tint(getIndeterminateDrawable());
    }

    @Override
    public void setIndeterminateDrawable(Drawable d) {
        super.setIndeterminateDrawable(d);
        tint(d);
    }

    private void tint(Drawable d) {
        if (d != null) {
            d.setColorFilter(new PorterDuffColorFilter(mColor, PorterDuff.Mode.SRC_IN));
        }
    }
}
