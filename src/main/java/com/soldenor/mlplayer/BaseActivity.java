/*
 * Base activity for screens that share a title bar, fragment navigation and a popup list. The
 * title bar setters look up their view by id on first use, cache it in a field, and return quietly
 * if the layout has no such view. Navigation branches on CMGlobal.IsPad(). On a pad, fragments are
 * placed into this activity with a back stack entry. On a phone, the fragment object is parked in
 * CMGlobal.mDetailFragment and a detail or dialog activity is started with its hashCode in the
 * "hash" extra. Results travel through shared fields and onBackStackChanged on a pad, and through
 * setResult and onActivityResult on a phone.
 */
package com.soldenor.mlplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentManager.OnBackStackChangedListener;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.Animator.AnimatorListener;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.umeng.analytics.MobclickAgent;
import com.soldenor.mlplayer.BaseFragment.OnSearchClick;
import com.soldenor.mlplayer.phone.DetailActivity;
import com.soldenor.mlplayer.phone.DetailLandActivity;
import com.soldenor.mlplayer.phone.DialogActivity;
import com.soldenor.mlplayer.ui.RoundImageView;
import com.soldenor.mlplayer.utils.LogUtils;
import com.soldenor.sxzh.R;

import java.util.List;

/**
 * Implements the back stack listener so it can register itself while a pad dialog is open and
 * deliver the stored result once that dialog leaves.
 */
public class BaseActivity extends FragmentActivity implements OnBackStackChangedListener {

	/**
	 * Title bar views stay null until the first setter that needs them finds them in the current
	 * layout.
	 */
	private TextView mTitleView = null;
	private Button mLeftNav = null;
	private Button mRightNav = null;
	private Button mRightNav2 = null;
	private ListDialog mPopCenter = null;
	private RoundImageView leftImage;
	private RadioGroup titleGroup;
	private LinearLayout mTitleBar;
	private TextView view_line;
	@Override
	public void setTitle(CharSequence title) {
		// Found once and reused; calling this before setContentView finds nothing and leaves
		// mTitleView null, so a later call looks again.
		if(mTitleView == null){
			View v = findViewById(R.id.titletext);
			if(v == null)return;
			mTitleView = (TextView)v;
		}
		mTitleView.setText(title);
		// Only hides the group if it was already cached by setGroupTitle or setRadioGroupListener,
		// so showing plain text switches the bar back from group mode.
		if(titleGroup!=null){
			titleGroup.setVisibility(View.GONE);
		}
	}
	
	public void setTitleClick(OnClickListener onClickListener){
		if(mTitleBar == null){
			View v = findViewById(R.id.titlebar);
			if(v == null)return;
			mTitleBar = (LinearLayout)v;
		}
		mTitleBar.setOnClickListener(onClickListener);
	}
	
	public void setTitleSelected(Boolean select){
		if(mTitleView != null){
			mTitleView.setSelected(select);
		}
	}
	
	public void setGroupTitle(){
		// Must run before the group is shown, since setTitle hides a cached group; reversing the
		// two steps would leave the group hidden.
		setTitle("");
		if(titleGroup == null){
			View v = findViewById(R.id.radiogroupmessage);
			if(v == null)return;
			titleGroup = (RadioGroup)v;
		}
		
		titleGroup.setVisibility(View.VISIBLE);
	}
	
	public void setRadioGroupListener(OnCheckedChangeListener changeListener){
		if(titleGroup == null){
			View v = findViewById(R.id.radiogroupmessage);
			if(v == null)return;
			titleGroup = (RadioGroup)v;
		}
		titleGroup.setOnCheckedChangeListener(changeListener);
	}
	/*
	 * 如果有 RadioGroup 需要手动设置 choice 状态的话 调用该方法
	 */
	public void setRadioGroupDisable(){
		if(titleGroup != null){
			// The focusability is saved and restored so the programmatic click on the first button
			// does not move focus; the click checks that button and fires any change listener.
			int old = titleGroup.getDescendantFocusability();
			titleGroup.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			titleGroup.getChildAt(0).performClick();
			titleGroup.setDescendantFocusability(old);
		}
	}
	/*
	 * 如果默认热按钮不是第一个 RadioGroup 需要手动设置 choice 状态的话 调用该方法
	 */
	public void setRadioGroupIndex(int index){
		// An index past the last child is ignored, e.g. with three buttons, index 3 does nothing.
		if(titleGroup != null&&index<titleGroup.getChildCount()){
			int old = titleGroup.getDescendantFocusability();
			titleGroup.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			titleGroup.getChildAt(index).performClick();
			titleGroup.setDescendantFocusability(old);
		}
	}
	
	@Override
	public void setTitle(int title) {
		setTitle(getString(title));
	}
	public void setTitleDrawable(int drawble) {
		if(mTitleView == null){
			View v = findViewById(R.id.titletext);
			if(v == null)return;
			mTitleView = (TextView)v;
		}

		// The drawable goes to the right of the text with 5 pixels of padding; passing 0 as the
		// resource id clears it.
		mTitleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawble, 0);
		mTitleView.setCompoundDrawablePadding(5);
	}
	
	public void setTitleOnclickListener(OnClickListener clickListener) {
		if(mTitleView == null){
			View v = findViewById(R.id.titletext);
			if(v == null)return;
			mTitleView = (TextView)v;
		}

		mTitleView.setOnClickListener(clickListener);
	}
	
	public void setLeftBack()
	{
		// Shows the back image and makes the left button finish this activity.
		setLeftNaviImg(R.drawable.top_button_back);
		setLeftOnClick(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	public void setLeftNavNone(){
		if(mLeftNav == null){
			View v = findViewById(R.id.leftbutton);
			if(v == null)return;
			mLeftNav = (Button)v;
		}

		// INVISIBLE keeps the button's space in the bar, so the title does not shift; disabling
		// also stops clicks.
		mLeftNav.setVisibility(View.INVISIBLE);
		mLeftNav.setEnabled(false);
	}
	public void setLeftNaviTxt(CharSequence text){
		if(mLeftNav == null){
			View v = findViewById(R.id.leftbutton);
			if(v == null)return;
			mLeftNav = (Button)v;
		}

		mLeftNav.setText(text);
		// Text mode swaps in a text background, replacing any image set by setLeftNaviImg.
		mLeftNav.setBackgroundResource(R.drawable.top_button_text_left);
		mLeftNav.setVisibility(View.VISIBLE);
		mLeftNav.setEnabled(true);
	}

	public void setLeftNaviImg(int resid){
		if(mLeftNav == null){
			View v = findViewById(R.id.leftbutton);
			if(v == null)return;
			mLeftNav = (Button)v;
		}

		mLeftNav.setBackgroundResource(resid);
		mLeftNav.setVisibility(View.VISIBLE);
		mLeftNav.setEnabled(true);
	}
	public void setLeftOnClick(OnClickListener listener){
		if(mLeftNav == null){
			View v = findViewById(R.id.leftbutton);
			if(v == null)return;
			mLeftNav = (Button)v;
		}

		mLeftNav.setOnClickListener(listener);
	}
		
	public void setRightNaviNone(){
		if(mRightNav == null){
			View v = findViewById(R.id.rightbutton);
			if(v == null)return;
			mRightNav = (Button)v;
		}

		mRightNav.setVisibility(View.INVISIBLE);
		mRightNav.setEnabled(false);
	}
	public void setLeftImageAlpha(float alpha){
		if (leftImage!=null) {
			ViewHelper.setAlpha(leftImage, alpha);
		}
	}
	
	public void setRightNaviTxt(CharSequence text){
		if(mRightNav == null){
			View v = findViewById(R.id.rightbutton);
			if(v == null)return;
			mRightNav = (Button)v;
		}

		mRightNav.setText(text);
		mRightNav.setBackgroundResource(R.drawable.top_button_text_right);
		mRightNav.setVisibility(View.VISIBLE);
		mRightNav.setEnabled(true);
	}
	public void setRightNaviImg(int resid){
		if(mRightNav == null){
			View v = findViewById(R.id.rightbutton);
			if(v == null)return;
			mRightNav = (Button)v;
		}

		mRightNav.setBackgroundResource(resid);
		mRightNav.setVisibility(View.VISIBLE);
		mRightNav.setEnabled(true);
	}
	public void setRightOnClick(OnClickListener listener){
		if(mRightNav == null){
			View v = findViewById(R.id.rightbutton);
			if(v == null)return;
			mRightNav = (Button)v;
		}

		mRightNav.setOnClickListener(listener);
	}
	
	public void setRight2NaviNone(){
		if(mRightNav2 == null){
			View v = findViewById(R.id.rightbutton2);
			if(v == null)return;
			mRightNav2 = (Button)v;
		}

		// Unlike the other two buttons, the second right button uses GONE, so its space collapses.
		mRightNav2.setVisibility(View.GONE);
		mRightNav2.setEnabled(false);
	}
	
	public void setLineGone(){
		if(view_line == null){
			View v = findViewById(R.id.view_line);
			if(v == null)return;
			// The divider is cast to TextView, so the layout must declare view_line as one.
			view_line = (TextView)v;
		}
		view_line.setVisibility(View.GONE);
		view_line.setEnabled(false);
	}
	
	public void setLineVisible(){
		if(view_line == null){
			View v = findViewById(R.id.view_line);
			if(v == null)return;
			view_line = (TextView)v;
		}
		view_line.setVisibility(View.VISIBLE);
		view_line.setEnabled(true);
	}
	
	public void setRight2NaviTxt(CharSequence text){
		if(mRightNav2 == null){
			View v = findViewById(R.id.rightbutton2);
			if(v == null)return;
			mRightNav2 = (Button)v;
		}

		mRightNav2.setText(text);
		mRightNav2.setBackgroundResource(R.drawable.top_button_text_right);
		mRightNav2.setVisibility(View.VISIBLE);
		mRightNav2.setEnabled(true);
	}
	public void setRight2NaviImg(int resid){
		if(mRightNav2 == null){
			View v = findViewById(R.id.rightbutton2);
			if(v == null)return;
			mRightNav2 = (Button)v;
		}

		mRightNav2.setBackgroundResource(resid);
		mRightNav2.setVisibility(View.VISIBLE);
		mRightNav2.setEnabled(true);
	}
	public void setRight2OnClick(OnClickListener listener){
		if(mRightNav2 == null){
			View v = findViewById(R.id.rightbutton2);
			if(v == null)return;
			mRightNav2 = (Button)v;
		}

		mRightNav2.setOnClickListener(listener);
	}
	
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Turns on debug mode in the analytics library for every screen that extends this class.
		MobclickAgent.setDebugMode(true); 
		
		// Must run before a subclass calls setContentView, so subclasses call super.onCreate
		// first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Registers this activity with CMGlobal; onDestroy removes it again.
		CMGlobal.getInstance().AddCurContext(this);
		
		LogUtils.d("BaseActivity", "This is " + this.getClass().getSimpleName());
	}
	protected void onResume() {
		super.onResume();
		// Analytics session tracking needs onResume and onPause to be paired on every screen.
		MobclickAgent.onResume(this);
	}
	
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	protected void onDestroy(){
		CMGlobal.getInstance().DelCurContext(this);
		// Passes both cached nav buttons to CMGlobal.RecycleBmp before super.onDestroy; a button
		// that was never looked up is still null here.
		CMGlobal.RecycleBmp(mLeftNav);
		CMGlobal.RecycleBmp(mRightNav);
		super.onDestroy();
	}
	
	public void PopFragments(){
		FragmentManager mgr = getSupportFragmentManager();
		// The count is read once because popBackStack only queues the pop; with 3 entries, three
		// pops are queued and run later.
		int nCount = mgr.getBackStackEntryCount();
		while(nCount-- > 0 ){
			mgr.popBackStack();
		}
	}
	public void PopOneFragment(){
		FragmentManager mgr = getSupportFragmentManager();
		int nCount = mgr.getBackStackEntryCount();
		// Does nothing on an empty back stack.
		if(nCount>0){
			mgr.popBackStack();
		}
	}
	
	public void PushFragmentToDetails(BaseFragment fragment, String name){
		// Container 0 selects the main content area on a pad.
		PushFragmentTo(fragment, name, 0);
	}
	
	/**
	 * On a pad the fragment replaces container id (0: the main screen's content) inside this
	 * activity and goes on the back stack under name. On a phone id and name are not used and a
	 * separate detail activity is started.
	 */
	public synchronized void PushFragmentTo(BaseFragment fragment, String name, int id){
		if(CMGlobal.getInstance().IsPad()){
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction(); 
			// An id of 0 falls back to R.id.content.
			ft.replace(id != 0 ? id : R.id.content, fragment); 
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE); 
			ft.addToBackStack(name); 
			ft.commit(); 
		}else{
			Intent intent  = new Intent();
			
			intent.setClass(BaseActivity.this, DetailActivity.class); 
			
			// A fragment cannot be put into an Intent, so the object itself goes through the
			// shared CMGlobal field, and only its hashCode travels as an extra.
			intent.putExtra("hash", fragment.hashCode());
			
			// Holds one fragment at a time, so a second push before the new activity reads it
			// replaces the first.
			CMGlobal.getInstance().mDetailFragment = fragment;
			startActivity(intent);
		}
	}
	public synchronized void PushFragmentTo(BaseFragment fragment, String name, int id,String orientation){
		if(CMGlobal.getInstance().IsPad()){
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction(); 
			ft.replace(id != 0 ? id : R.id.content, fragment); 
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE); 
			ft.addToBackStack(name); 
			ft.commit(); 
		}else{
			Intent intent  = new Intent();
			// Any string containing "L" picks the landscape activity, e.g. "LAND"; null or
			// "PORTRAIT" picks DetailActivity. The pad branch ignores orientation.
			if (orientation!=null&&orientation.contains("L")) {
				intent.setClass(BaseActivity.this, DetailLandActivity.class);
			}else {
				intent.setClass(BaseActivity.this, DetailActivity.class); 
			}
			intent.putExtra("hash", fragment.hashCode());
			
			CMGlobal.getInstance().mDetailFragment = fragment;
			startActivity(intent);
		}
	}
	public void PushFragmentToDetails(BaseFragment fragment){
		PushFragmentToDetails(fragment, null);
	}
	public void PushFragmentToDetailsWithPopAll(BaseFragment fragment){
		// On a pad, the pops are queued before the push commit, so the new fragment ends up alone
		// on the back stack.
		PopFragments();
		PushFragmentToDetails(fragment);
	}
	
	/**
	 * Always opens a separate DialogActivity, on pads as well as phones.
	 */
	public void PushFragmentToDialogs(BaseFragment fragment){
		Intent intent  = new Intent();
		intent.setClass(BaseActivity.this, DialogActivity.class); 
		intent.putExtra("hash", fragment.hashCode());
		
		CMGlobal.getInstance().mDetailFragment = fragment;
		startActivity(intent);
	}
	
	public void ShowDialogFragment(BaseFragment fragment){
		if(CMGlobal.getInstance().IsPad()){
			FragmentManager fg = getSupportFragmentManager();
			FragmentTransaction ft = fg.beginTransaction(); 
	        // Any fragment already tagged "dialog" is removed in the same transaction, so only one
	        // stays shown.
	        Fragment prev = fg.findFragmentByTag("dialog");
	        if (prev != null) {
	            ft.remove(prev);
	        }
	        // The back stack entry lets Back close the dialog, and its removal is what
	        // onBackStackChanged detects.
	        ft.addToBackStack(null);
	        
	        fragment.show(ft, "dialog");
		}else{
			Intent intent  = new Intent();
			intent.setClass(BaseActivity.this, DetailActivity.class); 
			intent.putExtra("hash", fragment.hashCode());
			
			CMGlobal.getInstance().mDetailFragment = fragment;
			startActivity(intent);
		}
	}
	
	/**
	 * One callback shape serves both result paths: the pad back stack path and the phone activity
	 * result path.
	 */
	public interface OnFragmentResultListener{
		void onFragmentResult(int requestCode, int resultCode, Intent data);
	}

	/**
	 * Pad result state, shared by all result requests, so only one request can be pending at a
	 * time. setFragmentResult writes mFragResult and mData, and onBackStackChanged reads them.
	 */
	OnFragmentResultListener mFragListener = null;
	int mFragResult = 0;
	int mRequestCode = 0;
	Intent mData = null;
	public void startDialogFragmentForResult(BaseFragment fragment, int requestCode, OnFragmentResultListener listener){
		if(CMGlobal.getInstance().IsPad()){
			mFragListener = listener;
			// Reset so a dialog closed without setFragmentResult reports result 0 and null data.
			mFragResult = 0;
			mData = null;
			mRequestCode = requestCode;
			// Registered before the dialog is shown. The first change, which adds the dialog,
			// finds the "dialog" fragment and is ignored, and the change that removes it delivers
			// the result.
			getSupportFragmentManager().addOnBackStackChangedListener(this);
			ShowDialogFragment(fragment);
		}else{
			mFragListener = listener;
			Intent intent  = new Intent();
			intent.setClass(BaseActivity.this, DetailActivity.class); 
			intent.putExtra("hash", fragment.hashCode());
			
			CMGlobal.getInstance().mDetailFragment = fragment;
			// On a phone the result comes back through onActivityResult with the same request
			// code.
			startActivityForResult(intent, requestCode);
		}
	}
	/**
	 * Same as the method above, but on a phone an orientation containing "L" opens the landscape
	 * detail activity.
	 */
	public void startDialogFragmentForResult(BaseFragment fragment, int requestCode, OnFragmentResultListener listener,String orientation){
		if(CMGlobal.getInstance().IsPad()){
			mFragListener = listener;
			mFragResult = 0;
			mData = null;
			mRequestCode = requestCode;
			getSupportFragmentManager().addOnBackStackChangedListener(this);
			ShowDialogFragment(fragment);
		}else{
			mFragListener = listener;
			Intent intent  = new Intent();
			if (orientation!=null&&orientation.contains("L")) {
				intent.setClass(BaseActivity.this, DetailLandActivity.class);
			}else {
				intent.setClass(BaseActivity.this, DetailActivity.class); 
			}
			intent.putExtra("hash", fragment.hashCode());
			
			CMGlobal.getInstance().mDetailFragment = fragment;
			startActivityForResult(intent, requestCode);
		}
	}
	/**
	 * Same pad flow as startDialogFragmentForResult, but on a phone it opens DialogActivity for
	 * the result.
	 */
	public void startFragmentForResultToDialogs(BaseFragment fragment, int requestCode, OnFragmentResultListener listener){
		if(CMGlobal.getInstance().IsPad()){
			mFragListener = listener;
			mFragResult = 0;
			mData = null;
			mRequestCode = requestCode;
			getSupportFragmentManager().addOnBackStackChangedListener(this);
			ShowDialogFragment(fragment);
		}else{
			mFragListener = listener;
			Intent intent  = new Intent();
			intent.setClass(BaseActivity.this, DialogActivity.class); 
			intent.putExtra("hash", fragment.hashCode());
			
			CMGlobal.getInstance().mDetailFragment = fragment;
			startActivityForResult(intent, requestCode);
		}
	}
	public void setFragmentResult(int resultCode){
		if(CMGlobal.getInstance().IsPad()){
			// On a pad the code is only stored, and it is delivered when the dialog leaves the
			// back stack; this one-argument form also clears earlier data.
			mFragResult = resultCode;
			mData = null;
		}else{
			// On a phone this sets this activity's own result, which reaches the caller if this
			// activity was started for a result.
			setResult(resultCode);
		}
	}
	public void setFragmentResult(int resultCode, Intent data){
		if(CMGlobal.getInstance().IsPad()){
			mFragResult = resultCode;
			mData = data;
		}else{
			setResult(resultCode, data);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// Every result is forwarded, whatever its request code, to whichever listener was set
		// last.
		if(mFragListener != null){
			mFragListener.onFragmentResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void onBackStackChanged() {
		// Fires on every back stack change while registered. Only when no "dialog" fragment
		// remains does it deliver, e.g. (request 5, result 1, data), and unregister so later
		// changes do not deliver again.
		FragmentManager fg = getSupportFragmentManager();
		Fragment prev = fg.findFragmentByTag("dialog");
        if (prev==null) {
			if(mFragListener != null){
				mFragListener.onFragmentResult(mRequestCode, mFragResult, mData);
			}
			fg.removeOnBackStackChangedListener(this);
		}
	}
	
	/**
	 * Generic route: any intent, with its result routed to the listener through onActivityResult.
	 */
	public void startFragmentForResult(Intent intent, int requestCode, OnFragmentResultListener listener){
		mFragListener = listener;
		
		startActivityForResult(intent, requestCode);
	}
	
	public void setmFragListener(OnFragmentResultListener listener){
		mFragListener = listener;
	}
	
	//显示Popwindow
	public void updatePopCenter(List<String> list){
		// The popup is created on the first call and reused. setPopCenterItemClickListener and
		// setPopCenterOnDismissListener need it to exist, so this must be called first.
		if(mPopCenter == null){
			mPopCenter = new ListDialog(this);
		}
		mPopCenter.setList(list);
	}
	public void setPopCenterItemClickListener(OnItemClickListener listener ){
		mPopCenter.setOnItemClickListener(listener);
	}
	public void showPopCenter(){
		if(mPopCenter != null){
				// Centers the popup under the title, e.g. popup 300 px and title 200 px gives an x
				// offset of -(300-200)/2 = -50, and it sits 10 px below. It needs mTitleView to be
				// cached already.
				mPopCenter.showAsDropDown(mTitleView,
					-(getResources().getDimensionPixelSize(R.dimen.pop_categort_width) - mTitleView.getWidth())/2, 10);
		}
	}
	public void dismissPopCenter(){
		if(mPopCenter != null){
			mPopCenter.dismiss();
		}
	}
	public void setPopCenterOnDismissListener(OnDismissListener listener){
			mPopCenter.setOnDismissListener(listener);
	}
	
	//弹popwindow
	@SuppressLint("InflateParams")
	private class ListDialog extends PopupWindow{
		private ListView mListView;
		private Context mContext;
		
		public ListDialog(Context context) {
			super(context);
			mContext = context;
			create();
		}
		private void create() {
			// Inflated without a parent because a popup content view has none.
			View root = LayoutInflater.from(mContext).inflate(R.layout.list_qacategorychoice, null);
			mListView = (ListView) root.findViewById(R.id.qalistview);
			mListView.setDivider(null);
			
			setContentView(root);

			setOutsideTouchable(true);
			setFocusable(true);
			setBackgroundDrawable(new ColorDrawable(0));
			setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
		public void setList(List<String> list){
			// A new adapter is built on every call, so the list always shows exactly the strings
			// passed in.
			mListView.setAdapter(new PopAdapterCenter(BaseActivity.this,list));
			int popWidth = BaseActivity.this.getResources().getDimensionPixelSize(R.dimen.pop_categort_width);
			int popHeight;
			// Seven or more items are capped at a fixed height and scroll, while six or fewer wrap
			// to their content.
			if (list.size()>=7) {
				popHeight = BaseActivity.this.getResources().getDimensionPixelSize(R.dimen.pop_categort_height);
			}else {
				popHeight =LayoutParams.WRAP_CONTENT;
			}
			
			setWidth(popWidth);
			setHeight(popHeight);
		}
		public void setOnItemClickListener(OnItemClickListener listener){
			mListView.setOnItemClickListener(listener);
		}
	}
	
	/*
	 * 设置主页沉浸效果
	 */
	View mTitle = null;
	/**
	 * The root view's height before the search animation, measured once and kept so returnAnim can
	 * restore it; 0 means not yet measured.
	 */
	int contentHeight = 0;
	View rootView = null;
	public void goSearchAnim(final OnSearchClick onSearchClick){
		// The height is measured only on the first call, so this must run after layout; otherwise
		// getHeight returns 0.
		if (contentHeight == 0) {
			rootView = ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
			contentHeight = rootView.getHeight();
		}
		if(mTitle == null){
			mTitle = findViewById(R.id.titlebar);
		}
		LayoutParams params = ((ViewGroup) this.findViewById(android.R.id.content))
				.getChildAt(0).getLayoutParams();
		// The root grows by the title bar height while sliding up by the same amount, so the bar
		// leaves the top and the content still reaches the bottom. For example, a 1000 px root and
		// a 120 px bar give 1120 px, moved up by 120.
		params.height = contentHeight + mTitle.getHeight();

		rootView.setLayoutParams(params);
		AnimatorSet set = new AnimatorSet();
		set.playTogether(ObjectAnimator.ofFloat( rootView, "translationY", -mTitle.getHeight()));
		set.setDuration(200).start();
		set.addListener(new AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator arg0) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animator arg0) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator arg0) {
				// The search action runs only once the 200 ms slide has finished.
				if (onSearchClick!=null) {
					onSearchClick.searchClick();
				}
			}
			
			@Override
			public void onAnimationCancel(Animator arg0) {
				
			}
		});
	}
	
	public void  returnAnim() {
		// Runs only after goSearchAnim has grown the root; e.g. at 1120 px against a saved 1000 px
		// it slides back, and otherwise nothing happens.
		if (rootView!=null&&contentHeight!=0&&rootView.getHeight() > contentHeight) {
			AnimatorSet set = new AnimatorSet();
			set.playTogether(ObjectAnimator.ofFloat(rootView,"translationY",0.0f));
			set.addListener(new AnimatorListener() {
				
				@Override
				public void onAnimationStart(Animator arg0) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animator arg0) {
					
				}
				
				@Override
				public void onAnimationEnd(Animator arg0) {
					if (rootView != null) {
						LayoutParams params = rootView
								.getLayoutParams();
						// The height is restored only after the slide ends, so the content does
						// not leave a gap at the bottom while it is moving.
						params.height = contentHeight;
						rootView.setLayoutParams(params);
					}
				}
				
				@Override
				public void onAnimationCancel(Animator arg0) {
					
				}
			});
			set.setDuration(300).start();
		}
	}
}
