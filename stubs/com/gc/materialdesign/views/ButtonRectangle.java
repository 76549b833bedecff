/*
 * Stand-in for the MaterialDesign library's ButtonRectangle (not served by any reachable registry): a
 * platform button, whose ripple the platform theme draws; the ripple speed the code sets is kept only.
 */
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class ButtonRectangle extends Button {

    private float mRippleSpeed;

    public ButtonRectangle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRippleSpeed(float rippleSpeed) {
        mRippleSpeed = rippleSpeed;
    }
}
