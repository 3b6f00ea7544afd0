/*
 * Stand-in for the SlidingLayer view of the wunderlist sliding-layer library, which no registry
 * serves. Only the members that PedidoFragment calls: a FrameLayout that shows its content when
 * opened and hides it when closed. It neither slides nor draws a shadow or an offset.
 */
package com.wunderlist.slidinglayer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SlidingLayer extends FrameLayout {

    public static final int STICK_TO_RIGHT = 0;
    public static final int STICK_TO_LEFT = 1;
    public static final int STICK_TO_TOP = 2;
    public static final int STICK_TO_BOTTOM = 3;

    public SlidingLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    public boolean isOpened() {
        return getVisibility() == VISIBLE;
    }

    /**
     * Only shows the view; the library slides the layer in, with animation when smoothAnimation is
     * true.
     */
    public void openLayer(boolean smoothAnimation) {
        setVisibility(VISIBLE);
    }

    public void closeLayer(boolean smoothAnimation) {
        setVisibility(GONE);
    }

    /**
     * Ignored; the library docks the layer to that screen side.
     */
    public void setStickTo(int screenSide) {
    }

    public void setShadowSize(int shadowSize) {
    }

    public void setShadowSizeRes(int resId) {
    }

    public void setShadowDrawable(int resId) {
    }

    public void setShadowDrawable(Drawable drawable) {
    }

    public void setOffsetDistance(int offsetDistance) {
    }

    public void setPreviewOffsetDistance(int previewOffsetDistance) {
    }

    public void setChangeStateOnTap(boolean changeStateOnTap) {
    }
}
