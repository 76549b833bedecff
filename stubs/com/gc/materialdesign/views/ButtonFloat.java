/*
 * Stand-in for the MaterialDesign library's ButtonFloat (not served by any reachable registry): a
 * platform button, whose ripple the platform theme draws; the ripple color the code sets is kept only.
 */
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class ButtonFloat extends Button {

    private int mRippleColor;

    public ButtonFloat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRippleColor(int rippleColor) {
        mRippleColor = rippleColor;
    }
}
