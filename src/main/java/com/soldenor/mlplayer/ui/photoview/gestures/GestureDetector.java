/*
 * Declares a touch gesture detector that consumes MotionEvents, reports whether a scale or drag is
 * in progress, and forwards gestures to a listener.
 */
package com.soldenor.mlplayer.ui.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

    /**
     * 设置手势监听
     */
    void setOnGestureListener(OnGestureListener listener);

    /**
     * 是否正在缩放
     */
    boolean isScaling();

    /**
     * 是否正在拖动
     */
    boolean isDragging();

    boolean onTouchEvent(MotionEvent event);
}
