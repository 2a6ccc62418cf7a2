package com.soldenor.mlplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.soldenor.mlplayer.business.CMBrowser;
import com.soldenor.mlplayer.business.CMComment;
import com.soldenor.mlplayer.business.CMGeneral;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TBrowserItem;
import com.soldenor.mlplayer.business.TCoursewareItem;
import com.soldenor.mlplayer.hudong.CMInteractiveFragment;
import com.soldenor.mlplayer.phone.DetailLandActivity;
import com.soldenor.mlplayer.ui.alertdialog.SweetAlertDialog;
import com.soldenor.mlplayer.utils.FileUtils;
import com.soldenor.sxzh.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@SuppressLint("SetJavaScriptEnabled")
public class CMWmlFragment extends BaseFragment implements BaseActivity.OnFragmentResultListener,
		IMCommon.IMRatingListener, IMCommon.IMUpdateDataListener,
		IMCommon.IMSimpleResultListener {

	public static final String Tag = CMWmlFragment.class.getName();

	/**
	 * Type values are matched with contains() in onActivityCreated, so any type string holding
	 * "course" or "news" selects that request; TYPE_COURSE is also compared exactly against the
	 * item flag when a comment is sent.
	 */
	public static final String TYPE_COURSE = "course";
	public static final String TYPE_NEWS = "news";

	/**
	 * Upper bound on the trimmed comment length; a 501-character comment is rejected with the
	 * content_over toast, which is formatted with this number.
	 */
	private static final int COMMENT_MAX = 500;

	/**
	 * Found in the activity's view hierarchy rather than the fragment view; onDestroyView destroys
	 * it and sets it to null, so handlers that use it rely on the view still being alive.
	 */
	private WebView webview = null;

	/**
	 * Current item, set either from CMGlobal's mWmlUIData or from the first CMBrowser result; the
	 * comment, menu and rating handlers dereference it, so they are only wired up by updateView
	 * once it is non-null.
	 */
	private TBrowserItem mItem = null;
	private EditText mEditComment = null;
	private LinearLayout rCommit = null;
	Button btnCommit = null;
	/**
	 * Created on first use for items whose flag is not exactly "course", then reused for later
	 * sends.
	 */
	private CMComment comment;

	/**
	 * The menu popup is built once and reused; the comment popup is rebuilt on every updateView
	 * call.
	 */
	private PopupWindow mPopMenu = null;
	private PopupWindow mPopComment = null;

	private Button buttonMore = null;
	ViewGroup titleLayout = null;

	private String sId = null;
	private String sUrl = null;

	/**
	 * Exists only on the fetch-by-id path, and OnUpdateDataFinish reads its first entry.
	 */
	CMBrowser mBrowser = null;

	String sTitle = null;
	String sType = null;
	private ProgressBar proOpenWeb = null;
	/**
	 * Filled by page script through getTotalImage; openImage searches it to find which picture was
	 * tapped.
	 */
	String[] imgUrls = null;
	
	/**
	 * Zero means the menu offset is not computed yet; the first menu tap computes it and later
	 * taps reuse it.
	 */
	private int xoff = 0;

	/**
	 * A null sUrl makes onActivityCreated fetch the item by sId and type, which is how the link
	 * handler below opens courseware and news.
	 */
	public static CMWmlFragment newInstance(String sId, String sUrl,
			String sTitle, String type) {
		CMWmlFragment f = new CMWmlFragment();
		Bundle bd = new Bundle();
		bd.putString("sId", sId);
		bd.putString("sUrl", sUrl);
		bd.putString("sTitle", sTitle);
		bd.putString("type", type);
		f.setArguments(bd);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Arguments are read once; without a bundle every field stays null.
		Bundle bd = this.getArguments();
		if (bd != null) {
			sId = this.getArguments().getString("sId");
			sUrl = this.getArguments().getString("sUrl");
			sTitle = this.getArguments().getString("sTitle");
			sType = this.getArguments().getString("type");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v;
		// The landscape detail activity gets its own layout; both layouts must hold the ids looked
		// up in onActivityCreated.
		if (getActivity() instanceof DetailLandActivity)
			v = inflater.inflate(R.layout.wmlparse_land, container, false);
		else
			v = inflater.inflate(R.layout.wmlparse, container, false);
		return v;
	}

	@SuppressLint("NewApi")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setLeftBack();

		webview = (WebView) getActivity().findViewById(R.id.webview);
		titleLayout = (ViewGroup) getView().findViewById(R.id.titlebar);

		buttonMore = (Button) getView().findViewById(R.id.wmbutton);
		proOpenWeb = (ProgressBar) getView().findViewById(R.id.progressBar);

		WebSettings webSettings = webview.getSettings();
		// Overview mode plus wide viewport fit the page to the screen width, and zoom is allowed
		// by gesture without on-screen controls.
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setSupportZoom(true);
		CMGeneral general = new CMGeneral();
		// When offline, the cached copy is preferred and the network is used only when no cache
		// entry exists.
		if (!general.IsOffline()) {
			webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		} else {
			webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
		// Exposes ImageListener to page script as "imagelistener"; only its @JavascriptInterface
		// methods can be called from JavaScript.
		webview.addJavascriptInterface(new ImageListener(), "imagelistener");

		webview.setWebViewClient(new WDWebViewClient());
		webview.setWebChromeClient(mChromeClient);
		// With a URL and an id, the item comes from global UI data and the comment UI is built;
		// with a URL and no id, the page just loads with no item and no comment controls.
		if (sUrl != null
				&& sUrl.length() != 0) {
			if (sId != null) {
				mItem = CMGlobal.getInstance().mWmlUIData.item;
				updateView();
			} else {
				setTitle(sTitle);
				loadUrl(sUrl);
			}
		} else {
			// No URL: the item is requested by id, and startWait is ended by cancelWait in
			// OnUpdateDataFinish or onPageFinished. A type matching neither value sends no request
			// but still starts the wait.
			mBrowser = new CMBrowser(this);
			if (sType.contains(CMWmlFragment.TYPE_COURSE)) {
				mBrowser.RequestCoursewareById(sId);
			} else if (sType.contains(CMWmlFragment.TYPE_NEWS)) {
				mBrowser.RequestNewsById(sId);
			}
			startWait();
		}

	}

	@SuppressLint("JavascriptInterface")
	private void initWebImageJs(WebView webView){
	       
	        webView.getSettings().setJavaScriptEnabled(true);
	        String jsStr = null;
	        try {
	            InputStream inputStream = getActivity().getAssets().open("courseware_imgloader.js");
	            jsStr = FileUtils.readStringFromInputStream(inputStream);
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        if(jsStr != null) {
	            webView.loadUrl("javascript:" + jsStr);
	        }
    }
	/**
	 * Needs mItem and sUrl; it builds the comment popup, sets up the title bar controls for local,
	 * course or other items, and then loads the page. It is called from onActivityCreated or,
	 * after a fetch, from OnUpdateDataFinish.
	 */
	private void updateView() {
		if (mItem != null) {
			popcomment();
			// Registers this fragment in the item's second and third listener slots, leaving the
			// first empty.
			mItem.SetListener(null, this, this);

			// In the landscape detail activity, tapping the title area toggles the title bar
			// between shown and gone.
			if (this.getActivity() instanceof DetailLandActivity) {
				LinearLayout titleMain = (LinearLayout) getView()
						.findViewById(R.id.titlemain);
				titleMain.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (titleLayout.getVisibility() == View.VISIBLE)
							titleLayout.setVisibility(View.GONE);
						else
							titleLayout.setVisibility(View.VISIBLE);
					}
				});
			}
			// Local courseware gets no right-hand navigation and no comment-count button, though
			// the page is still loaded below.
			if (sUrl.startsWith("file://")) { // 本地课件
				setRightNaviNone();
				buttonMore.setVisibility(View.GONE);
			} else {
				// Course-flagged items, matched case-insensitively, get the action menu on the
				// right button, and the count button opens the comment list.
				if (!mItem.GetFlag().equals("")
						&& mItem.GetFlag().equalsIgnoreCase("course")) {
					setRightNaviImg(R.drawable.top_but_more);
					int count = mItem.GetCommentcount();
					buttonMore.setText(String.valueOf(count)
							+ getString(R.string.coursecomment));
					buttonMore.setVisibility(View.VISIBLE);
					buttonMore.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							// mItem is cast to TCoursewareItem here, so course-flagged items must
							// be of that type; request code 1 is the one onFragmentResult handles.
							CMCommentFragment fragment = CMCommentFragment
									.newInstance(getArguments().getString("cTitle"),
											((TCoursewareItem) mItem).GetSetID(),
											mItem.GetFlag(), mItem.GetID(),
											mItem.GetEnablecomment());
							((BaseActivity) getActivity()).startDialogFragmentForResult(
									fragment, 1, CMWmlFragment.this);
						}
					});
					initPopMenu();
					setRightOnClick(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							if (mPopMenu != null) {
								// Places the menu against the right edge: with a width of 1080 px
								// and pop_right_width of 300 px, xoff is 1080 - 300 - 15 = 765.
								if(xoff ==0){ // align the popup menu with the right edge of the screen
									CMGlobal.getScreenSize();
									xoff = ((WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() 
											-getResources().getDimensionPixelSize(R.dimen.pop_right_width) 
											-15;
								}
								mPopMenu.showAsDropDown(titleLayout,
										xoff, 15);
							}
						}
					});

				} else {

					// Other items get a comment button that toggles the bottom comment popup over
					// the WebView.
					setRightNaviImg(R.drawable.top_button_comment);
					setRightOnClick(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (mPopComment.isShowing()) {
								mPopComment.dismiss();
							} else {
								mPopComment.showAtLocation(webview,
										Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
								mPopComment.update();
							}
						}
					});
					buttonMore.setText(
							String.valueOf(mItem.GetCommentcount())
									+ getString(R.string.coursecomment));
					buttonMore.setVisibility(View.VISIBLE);
					// This listener passes the item id in the position where the course branch
					// passes the set id.
					buttonMore.setOnClickListener(mCommentOnClickListener);
					if (!mItem.GetEnablecomment()) {
						this.setRightNaviNone();
					}
				}
			}

			// Runs after both branches may have shown the button, so disabled comments always hide
			// it.
			if (!mItem.GetEnablecomment()) {
				buttonMore.setVisibility(View.GONE);
			}

			loadUrl(sUrl);
		}
	}

	@SuppressLint("InflateParams")
	private void popcomment() {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.bot_ui_reply, null);
		mPopComment = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopComment.setOutsideTouchable(true);
		mPopComment.setFocusable(true);
		mPopComment.setBackgroundDrawable(new ColorDrawable(0));
		mPopComment.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		mPopComment.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		rCommit = (LinearLayout) view.findViewById(R.id.commitrepaly);
		mEditComment = (EditText) rCommit.findViewById(R.id.edit);
		mEditComment.setHint(getString(R.string.addcomment));
		btnCommit = (Button) rCommit.findViewById(R.id.replaycomit);
		// Send starts disabled, and the watcher enables it for any non-empty text, including text
		// made only of spaces, which the click handler rejects after trimming.
		btnCommit.setEnabled(false);
		mEditComment.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() == 0) {
					btnCommit.setEnabled(false);
				} else {
					btnCommit.setEnabled(true);
				}
			}
		});
		btnCommit.setOnClickListener(mCommentListener);

	}

	/**
	 * Hides the keyboard, then accepts only a trimmed length from 1 to COMMENT_MAX. The text is
	 * cleared only when the send call returns true; a false return shows the sendcommenting toast
	 * and keeps the text.
	 */
	private View.OnClickListener mCommentListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			CMGlobal.HideIME(getActivity(), mEditComment);
			if (mEditComment.getText().toString().trim().length() == 0) {
				Toast.makeText(getActivity(),
						getString(R.string.content_isempty), Toast.LENGTH_SHORT)
						.show();
			} else if (mEditComment.getText().toString().trim().length() > COMMENT_MAX) {
				Toast.makeText(
						getActivity(),
						getString(R.string.content_over,
								COMMENT_MAX), Toast.LENGTH_SHORT)
						.show();
			} else {
				// Unlike updateView, this flag check is case-sensitive. Non-course items send the
				// trimmed text through a shared CMComment, with this fragment as its listener;
				// course items send the untrimmed text through the item itself.
				if (!mItem.GetFlag().equals(CMWmlFragment.TYPE_COURSE)) {
					if (comment == null) {
						comment = new CMComment();
						comment.setListener(null, CMWmlFragment.this, null);
					}
					if (comment.SendComment(mItem.GetFlag(), mItem.GetID(), "",
							mEditComment.getText().toString().trim(), false)) {
						mEditComment.setText("");
					} else {
						Toast.makeText(getActivity(),
								getString(R.string.sendcommenting),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					if (mItem.SendComment(mEditComment.getText().toString(),
							false)) {
						mEditComment.setText("");
					} else {
						Toast.makeText(getActivity(),
								getString(R.string.sendcommenting),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	};

	private ListView mPopListView = null;

	private BaseAdapter mPopAdapter = null;

	@SuppressLint("InflateParams")
	private void initPopMenu() {
		if (mPopMenu == null) {
			View view = LayoutInflater.from(getActivity()).inflate(
					R.layout.pop_right, null);
			mPopListView = (ListView) view.findViewById(R.id.listview);
			mPopMenu = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			mPopMenu.setOutsideTouchable(true);
			mPopMenu.setFocusable(true);
			mPopMenu.setBackgroundDrawable(new ColorDrawable(0));
		}

		List<PopAdapterRight.PopItem> list = new ArrayList<PopAdapterRight.PopItem>();
		if (mItem.GetEnablecomment()) {
			PopAdapterRight.PopItem popComment = new PopAdapterRight.PopItem();
			popComment.titleId = R.string.courese_comment;
			popComment.iconId = R.drawable.pop_ic_comment_left;
			list.add(popComment);
		}

		PopAdapterRight.PopItem item = new PopAdapterRight.PopItem();
		item.titleId = R.string.courese_favorate;
		item.iconId = R.drawable.pop_ic_favorite_left;
		list.add(item);

		if (mItem.GetEnablerating()) {
			item = new PopAdapterRight.PopItem();
			item.titleId = R.string.like;
			item.iconId = R.drawable.pop_ic_like_left;
			if (mItem.GetIsRated()) {
				item.isSelected = true;
			} else {
				item.isSelected = false;
			}
			list.add(item);
		}

		item = new PopAdapterRight.PopItem();
		item.titleId = R.string.share;
		item.iconId = R.drawable.pop_ic_share_left_fg;
		list.add(item);

		mPopAdapter = new PopAdapterRight(getActivity(), list);
		mPopListView.setAdapter(mPopAdapter);
		mPopListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped row is dispatched by its title string id, so each title must be
				// unique within the list.
				PopAdapterRight.PopItem popItem = (PopAdapterRight.PopItem) parent.getAdapter().getItem(
						position);
				CMGlobal gl = CMGlobal.getInstance();
				switch (popItem.titleId) {
				// Share opens the interactive fragment with select mode 4, passing the item's
				// model, flag, title, description, thumbnail and id.
				case R.string.share: {
					Bundle bundle = new Bundle();
					bundle.putInt("selectmode", 4);
					bundle.putInt("model", mItem.GetModel());
					bundle.putString("flag", mItem.GetFlag());
					bundle.putString("title", mItem.GetTitle());
					bundle.putString("desc", mItem.GetDescription());
					bundle.putString("image", mItem.GetThumbs());
					bundle.putString("sid", mItem.GetID());
					CMInteractiveFragment fragment = CMInteractiveFragment
							.newInstance(1, bundle);
					((BaseActivity) getActivity()).PushFragmentToDetails(fragment);
					break;
				}
				case R.string.courese_favorate: {
					gl.FavoriteItem(getActivity(), mItem);
					break;
				}
				// Toggles the bottom comment popup, hiding the keyboard first.
				case R.string.courese_comment: {
					CMGlobal.HideIME(getActivity(), mEditComment);
					if (mPopComment.isShowing()) {
						mPopComment.dismiss();
					} else {
						mPopComment.showAtLocation(webview, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
								0);
						mPopComment.update();
					}
					break;
				}
				// The row is marked selected at once. When the item is already rated, the early
				// return skips the redraw and dismiss below, so the menu stays open. Otherwise
				// rating is requested, and OnRating reports the outcome and rebuilds the menu.
				case R.string.like: {
					popItem.isSelected = true;
					if (mItem.GetIsRated()) {
						Toast.makeText(getActivity(),
								getString(R.string.duplicaterating),
								Toast.LENGTH_SHORT).show();
						return;
					} else {
						mItem.RatingCourseinfo();
					}
				}
				default:
					break;
				}
				// Every branch but the duplicate-like return redraws the list and closes the menu.
				mPopAdapter.notifyDataSetChanged();
				mPopMenu.dismiss();
			}
		});
	}
	
	/**
	 * Opens the comment list for non-course items, passing the item id as the set id and an empty
	 * string where the course branch passes the item id.
	 */
	View.OnClickListener mCommentOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			CMCommentFragment fragment = CMCommentFragment
					.newInstance(getArguments().getString("cTitle"),
							mItem.GetID(),
							mItem.GetFlag(), "" ,
							mItem.GetEnablecomment());
			((BaseActivity) getActivity()).startDialogFragmentForResult(
					fragment, 1, CMWmlFragment.this);
		}
	};
	View.OnClickListener mCloseOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	View.OnClickListener mInvalidOnClickListerner = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Toast.makeText(getActivity(), getString(R.string.networkerr),
					Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Stops loading, detaches the WebView from its parent and destroys it before the base class
	 * tears down the view; setting the field to null marks it as gone.
	 */
	@Override
	public void onDestroyView() {
		if (webview != null) {
			webview.stopLoading();
			webview.removeAllViews();
			ViewGroup viewGroup = (ViewGroup) webview.getParent();
			if (viewGroup != null) {
				viewGroup.removeView(webview);
			}
			webview.destroy();
			webview = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Null or empty URLs are ignored.
	 */
	public void loadUrl(String surl) {
		if (surl != null && surl.length() > 0) {
			webview.loadUrl(surl);
		}
	}

	@Override
	protected void emptyRefresh() {
		loadUrl(sUrl);
		super.emptyRefresh();
	}

	@Override
	public void OnRequestFinish(int Result) {

		if (getView() != null) {
			if (mPopComment != null) {
				mPopComment.dismiss();
			}
			if (Result != 0) {
				showCallbackMsg(Result);
			} else {
				int count = mItem.GetCommentcount() + 1;
				if (count >= 1) {
					buttonMore
							.setText(String.valueOf(count)
									+ getString(R.string.coursecomment));
					buttonMore
							.setVisibility(View.VISIBLE);
				}
				mItem.SetCommentcount(count);
				mItem.Update();
				mItem.Refresh();
				if (CMGlobal.getInstance().mBrowserUIData.browser != null) {
					CMGlobal.getInstance().mBrowserUIData.browser.Update(mItem);
					CMGlobal.getInstance().mBrowserUIData.browser
							.Refresh(mItem);
				}
				Toast.makeText(
						getActivity(),
						getActivity().getText(R.string.getrepalynull)
								.toString(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void OnRating(int nNewRating, int Result) {
		if (getView() != null) {
			if (Result == 0) {
				Toast.makeText(getActivity(),
						getString(R.string.ratingsuccess), Toast.LENGTH_SHORT)
						.show();
				mItem.SetIsRated(true);
				mItem.Update();
				mItem.Refresh();
			} else if (Result == -14) {
				Toast.makeText(getActivity(),
						getString(R.string.duplicaterating), Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(getActivity(), getString(R.string.networkerr),
						Toast.LENGTH_SHORT).show();
			}
			initPopMenu();
		}
	}

	@Override
	public void OnUpdateDataProgress(int nPercent) {

	}

	@Override
	public void OnUpdateDataFinish(int Result) {
		if (getView() != null) {
			cancelWait();
			if (Result == 0 || Result == 4) {
				if (mBrowser.size() > 0) {
					mItem = mBrowser.get(0);
					sUrl = new CMGeneral().FormatUrlBySID(mItem.GetUrl());
					updateView();
				} else {
					Toast.makeText(getActivity(),
							getString(R.string.searchfail), Toast.LENGTH_SHORT)
							.show();
				}
			} else if (Result == -17) {
				mAlertDialog = new SweetAlertDialog(getActivity(), 1)
						.setContentText(
								getString(R.string.nopowercourseware))
						.setConfirmText(getString(R.string.OK))
						.setConfirmClickListener(
								new SweetAlertDialog.OnSweetClickListener() {

									@Override
									public void onClick(
											SweetAlertDialog sweetAlertDialog) {
										finish();
									}
								});
				mAlertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				});
				mAlertDialog.show();
			} else {
				this.getEmptyLayout(0).setVisibility(
						View.VISIBLE);
				Toast.makeText(getActivity(), getString(R.string.networkerr),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onFragmentResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					int count = data.getIntExtra("commentCount", 0);
					mItem.SetCommentcount(mItem.GetCommentcount() + count);
					mItem.Update();
					mItem.Refresh();
					buttonMore.setText(String.valueOf(mItem.GetCommentcount())
							+ getString(R.string.coursecomment));
					buttonMore.setVisibility(View.VISIBLE);
					if (CMGlobal.getInstance().mBrowserUIData.browser != null) {
						CMGlobal.getInstance().mBrowserUIData.browser
								.Update(mItem);
						CMGlobal.getInstance().mBrowserUIData.browser
								.Refresh(mItem);
					}
				}
			}
		}
	}

	@Override
	public boolean onBackPressed() {
		if (webview.canGoBack()) {
			webview.goBack();
			return true;
		}
		return false;
	}

	/**
	 * Handles geolocation prompts, moves full-screen custom views in place of the WebView, and
	 * drives the progress bar.
	 */
	private WebChromeClient mChromeClient = new WebChromeClient() {

		private View myView = null;
		private CustomViewCallback myCallback = null;

		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin,
				final GeolocationPermissions.Callback callback) {

			// Each path calls the callback once: a missing activity, cancel or dismiss denies, OK
			// grants, and the answer is never retained.
			Activity activity = getActivity();
			if (activity == null) {
				callback.invoke(origin, false, false);
				return;
			}
			new AlertDialog.Builder(activity)
					.setTitle(origin)
					.setMessage("Allow this page to access your location?")
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									callback.invoke(origin, true, false);
								}
							})
					.setNegativeButton(android.R.string.cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									callback.invoke(origin, false, false);
								}
							})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							callback.invoke(origin, false, false);
						}
					})
					.show();
		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {

			if (myCallback != null) {
				myCallback.onCustomViewHidden();
				myCallback = null;
				return;
			}

			ViewGroup parent = (ViewGroup) webview.getParent();
			parent.removeView(webview);
			parent.addView(view);

			myView = view;
			myCallback = callback;
			mChromeClient = this;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {

			// The bar is hidden at 100 percent, and onPageStarted shows it again for the next
			// load.
			proOpenWeb.setProgress(newProgress);
			if (newProgress == 100) {
				proOpenWeb.setVisibility(View.GONE);
			}
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onHideCustomView() {

			if (myView != null) {

				if (myCallback != null) {
					myCallback.onCustomViewHidden();
					myCallback = null;
				}

				ViewGroup parent = (ViewGroup) myView.getParent();
				parent.removeView(myView);
				parent.addView(webview);

				myView = null;
			}
		}
	};

	/**
	 * JavaScript bridge methods run on a WebView background thread, not the UI thread, so
	 * openImage posts the fragment push to the UI thread.
	 */
	public class ImageListener {
		@JavascriptInterface
		public void openImage(String src) {
			// Does nothing until getTotalImage has supplied the list. The first exact match sets
			// the start index, and a source that is not found opens at index 0.
			if (imgUrls != null) {
				int selectedIndex = 0;
				for (int i = 0; i < imgUrls.length; i++) {
					if (imgUrls[i].equals(src)) {
						selectedIndex = i;
						break;
					}
				}
				final CMQdeletImageFragement fragment = CMQdeletImageFragement
						.newInstance(imgUrls, selectedIndex);
				// Pushed from the UI thread, while the page is still shown.
				Activity activity = getActivity();
				if (activity != null)
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (getActivity() != null)
								((BaseActivity) getActivity()).PushFragmentToDetails(fragment);
						}
					});
			}
		}
		@JavascriptInterface
		public void getTotalImage(String[] srcs) {
			imgUrls = srcs;
		}
	}

	public class WDWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			
			super.onPageFinished(view, url);
			cancelWait();

			proOpenWeb.setProgress(0);
			proOpenWeb.setVisibility(View.GONE);
			initWebImageJs(view);
		}
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			webview.loadUrl("about:blank");
			getEmptyLayout(0).setVisibility(
					View.VISIBLE);
			proOpenWeb.setVisibility(View.GONE);
			proOpenWeb.setProgress(0);
			view.loadUrl("javascript:document.body.innerHTML=\"\"");
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			proOpenWeb.setVisibility(View.VISIBLE);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			boolean isDealUrl = false;
			if (url.toLowerCase(Locale.getDefault()).contains("ulp://")
					&& url.toLowerCase(Locale.getDefault()).contains(
							"gotoclass")) {
				isDealUrl = true;
				String courseId = "";
				if (!url.contains("&")) {
					courseId = url.substring(url.indexOf("=") + 1, url.length());
				} else {
					courseId = url.substring(url.indexOf("=") + 1,
							url.indexOf("&"));
				}

				CMGlobal gl = CMGlobal.getInstance();
				// The global slot for the target screen is emptied before the push; the survey,
				// exam, exercise and Q&A branches below follow the same pattern.
				gl.mBrowserUIData.item = null;

				CMCourseInfoFragment fragment = CMCourseInfoFragment
						.newInstance(-1, courseId, 1);
				((BaseActivity) getActivity()).PushFragmentToDetails(fragment);

			} else if (url.toLowerCase(Locale.getDefault()).contains("ulp://")
					&& url.toLowerCase(Locale.getDefault()).contains(
							"gotocourseware")) {
				isDealUrl = true;
				String sCWID = "";
				if (!url.contains("&")) {
					sCWID = url.substring(url.indexOf("=") + 1, url.length());
				} else {
					sCWID = url.substring(url.indexOf("=") + 1,
							url.indexOf("&"));
				}
				// Courseware and news links open a new instance of this fragment on the
				// fetch-by-id path, pushed with the pop-all variant.
				CMWmlFragment fragment = CMWmlFragment.newInstance(sCWID, null,
						null, TYPE_COURSE);
				((BaseActivity) getActivity())
						.PushFragmentToDetailsWithPopAll(fragment);
			} else if (url.toLowerCase(Locale.getDefault()).contains("ulp://")
					&& url.toLowerCase(Locale.getDefault()).contains("gotonews")) {
				isDealUrl = true;
				String sCWID = "";
				if (!url.contains("&")) {
					sCWID = url.substring(url.indexOf("=") + 1, url.length());
				} else {
					sCWID = url.substring(url.indexOf("=") + 1,
							url.indexOf("&"));
				}
				CMWmlFragment fragment = CMWmlFragment.newInstance(sCWID, null,
						null, TYPE_NEWS);
				((BaseActivity) getActivity())
						.PushFragmentToDetailsWithPopAll(fragment);
			} else if (url.toLowerCase(Locale.getDefault()).contains("ulp://")
					&& url.toLowerCase(Locale.getDefault()).contains(
							"gotosurvey")) {
				isDealUrl = true;
				String sCWID = "";
				if (!url.contains("&")) {
					sCWID = url.substring(url.indexOf("=") + 1, url.length());
				} else {
					sCWID = url.substring(url.indexOf("=") + 1,
							url.indexOf("&"));
				}
				CMGlobal gl = CMGlobal.getInstance();
				gl.mExamExeciseUIData.surveyitem = null;

				// Survey, exam and exercise all open the same fragment, with second argument 1, 3
				// and 2 respectively.
				CMSurveyMedelFragment fragment = CMSurveyMedelFragment
						.newInstance(1, 1, sCWID, null);
				((BaseActivity) getActivity())
						.PushFragmentToDetailsWithPopAll(fragment);
			} else if (url.toLowerCase(Locale.getDefault()).contains("ulp://")
					&& url.toLowerCase(Locale.getDefault()).contains("gotoexam")) {
				isDealUrl = true;
				String sCWID = "";
				if (!url.contains("&")) {
					sCWID = url.substring(url.indexOf("=") + 1, url.length());
				} else {
					sCWID = url.substring(url.indexOf("=") + 1,
							url.indexOf("&"));
				}
				CMGlobal gl = CMGlobal.getInstance();
				gl.mExamExeciseUIData.examelist = null;
				gl.mExamExeciseUIData.examitem = null;

				CMSurveyMedelFragment fragment = CMSurveyMedelFragment
						.newInstance(1, 3, sCWID, null);
				((BaseActivity) getActivity())
						.PushFragmentToDetailsWithPopAll(fragment);
			} else if (url.toLowerCase(Locale.getDefault()).contains("ulp://")
					&& url.toLowerCase(Locale.getDefault()).contains(
							"gotoexercise")) {
				isDealUrl = true;
				String sCWID = "";
				if (!url.contains("&")) {
					sCWID = url.substring(url.indexOf("=") + 1, url.length());
				} else {
					sCWID = url.substring(url.indexOf("=") + 1,
							url.indexOf("&"));
				}
				CMGlobal gl = CMGlobal.getInstance();
				gl.mExamExeciseUIData.exexiselist = null;
				gl.mExamExeciseUIData.exciseitem = null;

				CMSurveyMedelFragment fragment = CMSurveyMedelFragment
						.newInstance(1, 2, sCWID, null);
				((BaseActivity) getActivity())
						.PushFragmentToDetailsWithPopAll(fragment);
			} else if (url.toLowerCase(Locale.getDefault()).contains("ulp://")
					&& url.toLowerCase(Locale.getDefault()).contains("gotoqa")) {
				isDealUrl = true;
				String sCWID = "";
				if (!url.contains("&")) {
					sCWID = url.substring(url.indexOf("=") + 1, url.length());
				} else {
					sCWID = url.substring(url.indexOf("=") + 1,
							url.indexOf("&"));
				}
				CMGlobal gl = CMGlobal.getInstance();
				gl.mQaUIData.qaList = null;
				gl.mQaUIData.item = null;
				CMQDetailFragment fragment = CMQDetailFragment
						.newInstance(sCWID);
				((BaseActivity) getActivity())
						.PushFragmentToDetailsWithPopAll(fragment);
			} else if (url.toLowerCase(Locale.getDefault()).contains(
					"flag=course&_cwid=")
					|| url.toLowerCase(Locale.getDefault()).contains("3mv")
					|| url.toLowerCase(Locale.getDefault()).contains("mp4")) {
				// Matches a course-flag query or "3mv"/"mp4" anywhere in the lowercased URL, even
				// without the ulp scheme, and hands the raw URL to the video screen with an empty
				// title when no item is loaded.
				isDealUrl = true;
				CMGlobal gl = CMGlobal.getInstance();
				gl.mPlayUIData.item = null;

				Intent intent = new Intent();
				intent.setClass(CMWmlFragment.this.getActivity(), CMVideoUI.class);
				intent.putExtra("url", url);
				intent.putExtra("type", "video/3mv");
				intent.putExtra("title",
						mItem == null ? "" : mItem.GetTitle());
				startActivity(intent);

			}

			// False lets the WebView load the URL itself.
			return isDealUrl;
		}
	}

}
