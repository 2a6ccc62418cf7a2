/*
 * Clips drawing to a circle by wrapping ImageView's onDraw in a canvas save, clip and restore.
 */
package com.soldenor.mlplayer.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that draws its picture inside the largest circle that fits the view.
 */
public class RoundImageView extends ImageView {

	/**
	 * Reused on every draw, so no Path is allocated per frame.
	 */
	private final Path mClip = new Path();

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		// Nothing is drawn before the view has a size.
		if (w == 0 || h == 0) {
			return;
		}
		mClip.reset();
		// Example: a 200 by 100 view gets a circle of radius 50 centred at (100, 50), and the
		// sides stay empty.
		mClip.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
		int save = canvas.save();
		canvas.clipPath(mClip);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
