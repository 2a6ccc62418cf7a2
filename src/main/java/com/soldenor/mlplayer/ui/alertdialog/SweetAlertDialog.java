/*
 * Builds an alert's view in code from values the chained setters store beforehand. Each setter
 * only records a field and returns the dialog, so all of them must run before the dialog is first
 * created. onCreate then reads the fields once and stacks them vertically: an optional picture,
 * the title, the text, an optional extra view, and a row of buttons. Confirm runs its listener and
 * then dismisses the dialog if it is still showing. Cancel goes through Dialog.cancel, so a
 * registered OnCancelListener fires.
 */
package com.soldenor.mlplayer.ui.alertdialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldenor.mlplayer.ui.WebImageCache;
import com.soldenor.sxzh.R;

/**
 * A simple alert: an optional picture, a title, a text, an optional extra view, and confirm and
 * cancel buttons. The confirm button calls its listener and closes the dialog; the cancel button
 * cancels it, so an OnCancelListener hears of it. The cancel button shows only once it has text.
 */
public class SweetAlertDialog extends Dialog {

	/** Shows the picture set by setCustomImageUrl above the title. */
	public static final int CUSTOM_IMAGE_TYPE = 4;

	public interface OnSweetClickListener {
		void onClick(SweetAlertDialog sweetAlertDialog);
	}

	/**
	 * Fixed at construction; only CUSTOM_IMAGE_TYPE changes the layout, by adding the picture.
	 */
	private final int mAlertType;
	private CharSequence mTitleText;
	private CharSequence mContentText;
	private CharSequence mConfirmText;
	private CharSequence mCancelText;
	private String mImageUrl;
	private int mImageDefRes;
	private View mExtraView;
	private OnSweetClickListener mConfirmClickListener;

	public SweetAlertDialog(Context context, int alertType) {
		super(context);
		mAlertType = alertType;
		// The back key cancels the dialog, but a touch outside it does not.
		setCancelable(true);
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature has to be requested before setContentView, which runs at the end of
		// this method.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Context c = getContext();
		int pad = dp(16);

		LinearLayout root = new LinearLayout(c);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER_HORIZONTAL);
		root.setPadding(pad, pad, pad, pad);
		root.setBackgroundColor(Color.WHITE);
		root.setMinimumWidth(dp(280));

		if (mAlertType == CUSTOM_IMAGE_TYPE) {
			ImageView image = new ImageView(c);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			root.addView(image, new LinearLayout.LayoutParams(dp(72), dp(72)));
			// Shows defResId from setCustomImageUrl until the url loads; both fields stay at null
			// and 0 if that setter was never called.
			WebImageCache.getInstance().loadBitmap(image, mImageUrl, mImageDefRes);
		}
		// TextUtils.isEmpty is true for both null and "", so either value leaves out the title
		// view entirely; the text below follows the same rule.
		if (!TextUtils.isEmpty(mTitleText)) {
			TextView title = text(c, mTitleText, 18, R.color.text_dark);
			root.addView(title, wrap(dp(8)));
		}
		if (!TextUtils.isEmpty(mContentText)) {
			TextView content = text(c, mContentText, 15, R.color.text_light);
			root.addView(content, wrap(dp(8)));
		}
		// The extra view is added as given, spanning the full width with a top margin of 8dp.
		if (mExtraView != null) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.topMargin = dp(8);
			root.addView(mExtraView, lp);
		}

		LinearLayout buttons = new LinearLayout(c);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		buttons.setGravity(Gravity.CENTER);
		// The check is for null only, so setCancelText("") still shows a cancel button, just with
		// no label.
		if (mCancelText != null) {
			Button cancel = new Button(c);
			cancel.setText(mCancelText);
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cancel();
				}
			});
			// Width 0 with weight 1 makes the buttons share the row evenly: two buttons get half
			// each, and a lone confirm button fills the row.
			buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		Button confirm = new Button(c);
		// Without setConfirmText, the button shows the platform's own OK string.
		confirm.setText(mConfirmText != null ? mConfirmText : c.getString(android.R.string.ok));
		confirm.setTextColor(c.getResources().getColor(R.color.theme_normal));
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mConfirmClickListener != null) {
					mConfirmClickListener.onClick(SweetAlertDialog.this);
				}
				// The listener may already have dismissed the dialog itself, so dismiss runs only
				// if it is still showing.
				if (isShowing()) {
					dismiss();
				}
			}
		});
		buttons.addView(confirm, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons, wrap(dp(16)));

		setContentView(root);
		// Clearing the window background leaves only the white root visible, with no default
		// dialog frame around it.
		if (getWindow() != null) {
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
	}

	public SweetAlertDialog setTitleText(CharSequence text) {
		mTitleText = text;
		return this;
	}

	public SweetAlertDialog setContentText(CharSequence text) {
		mContentText = text;
		return this;
	}

	public SweetAlertDialog setConfirmText(CharSequence text) {
		mConfirmText = text;
		return this;
	}

	public SweetAlertDialog setCancelText(CharSequence text) {
		mCancelText = text;
		return this;
	}

	/** The picture of a CUSTOM_IMAGE_TYPE dialog: url, with defResId until it loads or if it fails. */
	public SweetAlertDialog setCustomImageUrl(String url, int defResId) {
		mImageUrl = url;
		mImageDefRes = defResId;
		return this;
	}

	/** Adds a view (an input field, say) below the text. */
	public SweetAlertDialog addView(View view) {
		mExtraView = view;
		return this;
	}

	public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
		mConfirmClickListener = listener;
		return this;
	}

	private TextView text(Context c, CharSequence s, int sp, int colorRes) {
		TextView tv = new TextView(c);
		tv.setText(s);
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
		tv.setTextColor(c.getResources().getColor(colorRes));
		return tv;
	}

	private LinearLayout.LayoutParams wrap(int topMargin) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.topMargin = topMargin;
		return lp;
	}

	/**
	 * Converts dp to pixels, truncating any fraction: 16dp at density 1.5 gives 24px, and at
	 * density 1.33 gives 21.28, which becomes 21.
	 */
	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getContext().getResources().getDisplayMetrics());
	}
}
