/*
 * Adds no behaviour to LinearLayout. Only the constructors used from code and by XML inflation are
 * defined.
 */
package com.soldenor.mlplayer.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The Q&A list's container (R.id.flingcontainer); its popups are inflated against it.
 */
public class LinearLayoutCustom extends LinearLayout {

	public LinearLayoutCustom(Context context) {
		super(context);
	}

	public LinearLayoutCustom(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
