/*
 * Colours text as its parent class does and holds one arbitrary object. That object is null until
 * setTag is called.
 */
package com.soldenor.mlplayer.ui;

import android.text.style.ForegroundColorSpan;

/**
 * A ForegroundColorSpan that carries a tag, such as the expert ID of an "@name" mention.
 */
public class MyForegroundColorSpan extends ForegroundColorSpan {

	private Object mTag;

	public MyForegroundColorSpan(int color) {
		super(color);
	}

	public void setTag(Object tag) {
		mTag = tag;
	}

	public Object getTag() {
		return mTag;
	}
}
