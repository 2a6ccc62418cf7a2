/*
 * Gives every fragment of the app one set of title-bar, navigation-button, loading, empty-state,
 * pop-up list and search-slide helpers. Each title-bar or pop-up method first checks whether the
 * host activity is a CMMainUI. If it is, the call is forwarded to the activity cast as
 * BaseActivity. If not, the method finds the view by id inside this fragment's own layout and
 * caches it in a field. The caches are filled lazily, cleared in onDestroyView, and need getView()
 * to be non-null.
 */
package com.soldenor.mlplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.soldenor.mlplayer.ui.alertdialog.SweetAlertDialog;
import com.soldenor.mlplayer.utils.LogUtils;
import com.soldenor.sxzh.R;

import java.util.List;

/**
 * Base class for the app's fragments; because it extends DialogFragment, a fragment can be shown
 * either as a dialog or embedded in a screen.
 */
public class BaseFragment extends DialogFragment {

    /**
     * Callback that goSearchAnim runs once its slide-up animation has ended.
     */
    public interface OnSearchClick {
        void searchClick();
    }

    /**
     * Closes this screen: when CMGlobal reports IsPad it pops the fragment back stack, otherwise
     * it finishes the whole host activity.
     */
    public void finish() {
        if (CMGlobal.getInstance().IsPad()) {
            getFragmentManager().popBackStack();
        }

        else
            getActivity().finish();
    }

    /**
     * Sets the title text and hides the title radio group, so the title bar shows either text or
     * the group, never both.
     */
    public void setTitle(final CharSequence text)
    {
        if(getActivity() instanceof CMMainUI)
            ((BaseActivity)getActivity()).setTitle(text);
        else
        {
            // Lazy lookup shared by the title methods: the first call finds titletext in the
            // fragment view and caches it; if the layout has no such id the call silently does
            // nothing.
            if(mTitleView ==null)
            {
                View view = getView().findViewById(R.id.titletext);
                if(view==null)
                    return ;

                mTitleView = (TextView)view;
            }
            mTitleView.setText(text);
            // Only a group already cached by setGroupTitle or setRadioGroupListener is hidden;
            // setTitle does not look it up itself.
            if(titleGroup != null)
            {
                titleGroup.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only marks a title view that has already been cached; before any title lookup the call does
     * nothing.
     */
    public void setTitleSelected(Boolean select)
    {
        if(getActivity() instanceof CMMainUI)
            ((BaseActivity)getActivity()).setTitleSelected(select);
        else
        {
            if (mTitleView != null)
                mTitleView.setSelected(select);
        }
    }
    /**
     * Returns the titlebar view found in onActivityCreated, or null before that call or when the
     * layout has no titlebar.
     */
    public View getTitleView()
    {
        if(mTitle!=null)
        {
            return mTitle;
        }
        return null ;
    }

    /**
     * Shows the radiogroupmessage group in place of the plain title; setTitle hides it again.
     */
    public void setGroupTitle()
    {
        if(getActivity() instanceof CMMainUI)
            ((BaseActivity)getActivity()).setGroupTitle();
        else
        {
            if(titleGroup==null)
            {
                View view = getView().findViewById(R.id.radiogroupmessage);
                if(view==null)
                    return ;

                titleGroup = (RadioGroup)view;

            }
            titleGroup.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Looks up and caches the radio group in the same way as setGroupTitle, so the listener can be
     * attached before the group is shown.
     */
    public void setRadioGroupListener(RadioGroup.OnCheckedChangeListener changeListener)
    {
        if(getActivity() instanceof CMMainUI)
            ((BaseActivity)getActivity()).setRadioGroupListener(changeListener);
        else
        {
            if(titleGroup==null)
            {
                View view = getView().findViewById(R.id.radiogroupmessage);
                if(view==null)
                    return ;

                titleGroup = (RadioGroup)view;

            }
            titleGroup.setOnCheckedChangeListener(changeListener);
        }
    }

    /**
     * Checks the first radio button by clicking it in code, which also fires the group's
     * OnCheckedChangeListener. Descendant focus is blocked only during the click, and the previous
     * focusability value is put back afterwards.
     */
    public void setRadioGroupDisable()
    {
        if(getActivity() instanceof CMMainUI)
            ((BaseActivity)getActivity()).setRadioGroupDisable();
        else
        {
            // Unlike setGroupTitle, this does not look the group up, so it acts only after one of
            // the lookup methods has run.
            if(titleGroup!=null)
            {
                int value = titleGroup.getDescendantFocusability();
                titleGroup.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                titleGroup.getChildAt(0).performClick();
                titleGroup.setDescendantFocusability(value);
            }
        }
    }

    /**
     * Checks the button at index with the same focus-blocking click as setRadioGroupDisable. An
     * index equal to or above the child count is ignored; for example, with 3 buttons, index 3
     * does nothing.
     */
    public void setRadioGroupIndex(int index)
    {
        if(getActivity() instanceof CMMainUI)
            ((BaseActivity)getActivity()).setRadioGroupIndex(index);
        else
        {
            if(titleGroup!=null)
            {
                if (index<titleGroup.getChildCount()) {
                    int value = titleGroup.getDescendantFocusability();
                    titleGroup.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                    titleGroup.getChildAt(index).performClick();
                    titleGroup.setDescendantFocusability(value);
                }
            }
        }
    }

    /**
     * Resolves the string resource through the activity and goes through the CharSequence
     * overload, so the same delegation rules apply.
     */
    public void setTitle(final int id) {
        setTitle(getActivity().getString(id));
    }

    /**
     * Puts an icon beside the title, looking up titletext lazily like setTitle.
     */
    public void setTitleDrawable(final int resId)
    {
        if(getActivity() instanceof CMMainUI)
            ((BaseActivity)getActivity()).setTitleDrawable(resId);
        else
        {
            if(mTitleView ==null)
            {
                View view = getView().findViewById(R.id.titletext);
                if(view==null)
                    return ;

                mTitleView = (TextView)view;
            }
            // The drawable goes on the right of the title text. A resId of 0 removes it.
            mTitleView.setCompoundDrawablesWithIntrinsicBounds(0,0,resId,0);
            // The drawable padding is given in pixels, not dp.
            mTitleView.setCompoundDrawablePadding(5);
        }
    }

    /**
     * Makes the title clickable, for example to open the centre pop-up list with showPopCenter.
     */
    public void setTitleOnclickListener(final View.OnClickListener clickListener)
    {
        if(getActivity() instanceof CMMainUI)
            ((BaseActivity)getActivity()).setTitleOnclickListener(clickListener);
        else
        {
            if(mTitleView ==null)
            {
                View view = getView().findViewById(R.id.titletext);
                if(view==null)
                    return ;

                mTitleView = (TextView)view;
            }
            mTitleView.setOnClickListener(clickListener);
        }
    }

    /**
     * Turns the left button into a back button whose click runs finish(), which pops the back
     * stack or closes the activity.
     */
    public void setLeftBack() {
        if(getActivity() instanceof CMMainUI)
            ((BaseActivity)getActivity()).setLeftBack();
        else
        {
            setLeftNaviImg(R.drawable.top_button_back);
            setLeftOnClick(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /**
     * Hides the left button as INVISIBLE, so it keeps its space in the bar, and disables it so it
     * cannot take clicks.
     */
    public void setLeftNavNone() {
        if(getActivity() instanceof CMMainUI)
            ((BaseActivity)getActivity()).setLeftNavNone();
        else
        {
            if(mLeftNav ==null)
            {
                View view = getView().findViewById(R.id.leftbutton);
                if(view==null)
                    return ;

                mLeftNav = (Button)view;
            }
            mLeftNav.setVisibility(View.INVISIBLE);
            mLeftNav.setEnabled(false);
        }
    }

    /**
     * Text mode: sets the label and the left text background, then shows and enables the button
     * again after any setLeftNavNone.
     */
    public void setLeftNaviTxt(final CharSequence text) {
        if(getActivity() instanceof CMMainUI)
            ((BaseActivity)getActivity()).setLeftNaviTxt(text);
        else
        {
            if(mLeftNav ==null)
            {
                View view = getView().findViewById(R.id.leftbutton);
                if(view==null)
                    return ;

                mLeftNav = (Button)view;
            }
            mLeftNav.setText(text);
            mLeftNav.setBackgroundResource(R.drawable.top_button_text_left);
            mLeftNav.setVisibility(View.VISIBLE);
            mLeftNav.setEnabled(true);
        }
    }


    /**
     * Image mode: the resource replaces the whole button background, and the button is shown and
     * enabled.
     */
    public void setLeftNaviImg(final int resid) {
        if(getActivity() instanceof CMMainUI)
            ((BaseActivity)getActivity()).setLeftNaviImg(resid);
        else
        {
            if(mLeftNav ==null)
            {
                View view = getView().findViewById(R.id.leftbutton);
                if(view==null)
                    return ;

                mLeftNav = (Button)view;
            }
            mLeftNav.setBackgroundResource(resid);
            mLeftNav.setVisibility(View.VISIBLE);
            mLeftNav.setEnabled(true);
        }
    }

    /**
     * Only sets the click handler; visibility and enabled state are left to the other left-button
     * methods.
     */
    public void setLeftOnClick(final View.OnClickListener onClickListener) {
        if(getActivity() instanceof CMMainUI)
            ((BaseActivity)getActivity()).setLeftOnClick(onClickListener);
        else
        {
            if(mLeftNav ==null)
            {
                View view = getView().findViewById(R.id.leftbutton);
                if(view==null)
                    return ;

                mLeftNav = (Button)view;
            }
            mLeftNav.setOnClickListener(onClickListener);
        }
    }

    /**
     * Same as setLeftNavNone for the right button; INVISIBLE keeps its space in the bar.
     */
    public void setRightNaviNone() {

        if(getActivity() instanceof CMMainUI)
            ((BaseActivity)getActivity()).setRightNaviNone();
        else
        {
            if(mRightNav ==null)
            {
                View view = getView().findViewById(R.id.rightbutton);
                if(view==null)
                    return ;

                mRightNav = (Button)view;
            }
            mRightNav.setVisibility(View.INVISIBLE);
            mRightNav.setEnabled(false);
        }

    }

    /**
     * Text mode for the right button: sets the label and the right text background, then shows and
     * enables it.
     */
    public void setRightNaviTxt(final CharSequence text) {
        if(getActivity() instanceof CMMainUI)
            ((BaseActivity)getActivity()).setRightNaviTxt(text);
        else
        {
            if(mRightNav ==null)
            {
                View view = getView().findViewById(R.id.rightbutton);
                if(view==null)
                    return ;

                mRightNav = (Button)view;
            }
            mRightNav.setText(text);
            mRightNav.setBackgroundResource(R.drawable.top_button_text_right);
            mRightNav.setVisibility(View.VISIBLE);
            mRightNav.setEnabled(true);
        }

    }

    /**
     * Image mode for the right button; the resource becomes the button background.
     */
    public void setRightNaviImg(final int resid) {
        if(getActivity() instanceof CMMainUI)
            ((BaseActivity)getActivity()).setRightNaviImg(resid);
        else
        {
            if(mRightNav ==null)
            {
                View view = getView().findViewById(R.id.rightbutton);
                if(view==null)
                    return ;

                mRightNav = (Button)view;
            }
            mRightNav.setBackgroundResource(resid);
            mRightNav.setVisibility(View.VISIBLE);
            mRightNav.setEnabled(true);
        }
    }

    /**
     * Attaches the right button's handler without changing its visibility.
     */
    public void setRightOnClick(final View.OnClickListener onClickListener) {
        if(getActivity() instanceof CMMainUI)
            ((BaseActivity)getActivity()).setRightOnClick(onClickListener);
        else
        {
            if(mRightNav ==null)
            {
                View view = getView().findViewById(R.id.rightbutton);
                if(view==null)
                    return ;

                mRightNav = (Button)view;
            }
            mRightNav.setOnClickListener(onClickListener);
        }
    }

    /**
     * The second right button is set GONE rather than INVISIBLE, so its space is removed from the
     * bar's layout.
     */
    public void setRight2NaviNone() {
        if(getActivity() instanceof CMMainUI)
            ((BaseActivity)getActivity()).setRight2NaviNone();
        else
        {
            if(mRightNav2 ==null)
            {
                View view = getView().findViewById(R.id.rightbutton2);
                if(view==null)
                    return ;

                mRightNav2 = (Button)view;
            }
            mRightNav2.setVisibility(View.GONE);
            mRightNav2.setEnabled(false);
        }

    }

    /**
     * Hides the view_line divider and removes its space; the view is cached as a TextView.
     */
    public void setLineGone()
    {
        if(getActivity() instanceof CMMainUI)
            ((BaseActivity)getActivity()).setLineGone();
        else
        {
            if(view_line ==null)
            {
                View view = getView().findViewById(R.id.view_line);
                if(view==null)
                    return ;

                view_line = (TextView) view;
            }
            view_line.setVisibility(View.GONE);
            view_line.setEnabled(false);
        }

    }


    /**
     * Shows the view_line divider again and enables it, reversing setLineGone.
     */
    public void setLineVisible()
    {
        if(getActivity() instanceof CMMainUI)
            ((BaseActivity)getActivity()).setLineVisible();
        else
        {
            if(view_line ==null)
            {
                View view = getView().findViewById(R.id.view_line);
                if(view==null)
                    return ;

                view_line = (TextView)view;
            }
            view_line.setVisibility(View.VISIBLE);
            view_line.setEnabled(true);
        }

    }

    /**
     * Text mode for the second right button, using the same right text background as the first
     * one.
     */
    public void setRight2NaviTxt(final CharSequence text) {
        if(getActivity() instanceof CMMainUI)
            ((BaseActivity)getActivity()).setRight2NaviTxt(text);
        else
        {
            if(mRightNav2 ==null)
            {
                View view = getView().findViewById(R.id.rightbutton2);
                if(view==null)
                    return ;

                mRightNav2 = (Button)view;
            }
            mRightNav2.setText(text);
            mRightNav2.setBackgroundResource(R.drawable.top_button_text_right);
            mRightNav2.setVisibility(View.VISIBLE);
            mRightNav2.setEnabled(true);
        }

    }

    /**
     * Image mode for the second right button.
     */
    public void setRight2NaviImg(final int resid) {
        if(getActivity() instanceof CMMainUI)
            ((BaseActivity)getActivity()).setRight2NaviImg(resid);
        else
        {
            if(mRightNav2 ==null)
            {
                View view = getView().findViewById(R.id.rightbutton2);
                if(view==null)
                    return ;

                mRightNav2 = (Button)view;
            }
            mRightNav2.setBackgroundResource(resid);
            mRightNav2.setVisibility(View.VISIBLE);
            mRightNav2.setEnabled(true);
        }
    }

    /**
     * Attaches the second right button's handler without changing its visibility.
     */
    public void setRight2OnClick(final View.OnClickListener onClickListener) {
        if(getActivity() instanceof CMMainUI)
            ((BaseActivity)getActivity()).setRight2OnClick(onClickListener);
        else
        {
            if(mRightNav2 ==null)
            {
                View view = getView().findViewById(R.id.rightbutton2);
                if(view==null)
                    return ;

                mRightNav2 = (Button)view;
            }
            mRightNav2.setOnClickListener(onClickListener);
        }
    }

    /**
     * 入口函数
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // STYLE_NO_FRAME with theme 0 keeps the default theme and draws no dialog frame when the
        // fragment is shown as a dialog.
        setStyle(DialogFragment.STYLE_NO_FRAME, 0);

        LogUtils.d("BaseActivity", "This is " + getClass().getSimpleName());


    }

    /**
     * The view caches below start out null and are filled on first use. They are set back to null
     * in onDestroyView, so a recreated view is looked up again rather than reusing stale views.
     */
    private TextView mTitleView = null;

    private Button    mLeftNav = null;

    private TextView view_line;

    private Button    mRightNav = null;

    private Button    mRightNav2 = null;

    /**
     * Loading overlay (dialog_view), shown and hidden by startWait and cancelWait.
     */
    private LinearLayout mLoading = null;

    /**
     * Pop-up list under the title; it is created only by updatePopCenter and kept across view
     * recreation.
     */
    private ListDialog mPopCenter = null;

    /**
     * Whole titlebar view; goSearchAnim uses its height as the slide distance.
     */
    View mTitle = null;

    private RadioGroup titleGroup;

    /**
     * Passes each cached button to CMGlobal.RecycleBmp, then clears every cached view before the
     * superclass destroys the view.
     */
    @Override
    public void onDestroyView() {
        CMGlobal.RecycleBmp(mLeftNav);
        CMGlobal.RecycleBmp(mRightNav);
        CMGlobal.RecycleBmp(mRightNav2);
        titleGroup = null;
        mTitleView = null;
        view_line = null;
        mLeftNav = null;
        mRightNav = null;
        mRightNav2 = null;
        super.onDestroyView();
    }

    /**
     * Runs after the fragment view exists, so getView() is usable here. The lookups give null for
     * any id the layout lacks, and later methods check for that.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mLoading = (LinearLayout)getView().findViewById(R.id.dialog_view);
        emptyLayout = (LinearLayout)getView().findViewById(R.id.emptyLayout);
        emptyText = (TextView)getView().findViewById(R.id.emptyText);
        mTitle = getView().findViewById(R.id.titlebar);
        // Inside CMMainUI the activity's own bar is used, so the fragment's titlebar is hidden to
        // avoid showing two bars.
        if(getActivity() instanceof CMMainUI) {
            if(mTitle != null)
                mTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Empty-state container and its label, found in onActivityCreated and set up by
     * getEmptyLayout.
     */
    LinearLayout emptyLayout = null;
    TextView emptyText = null;

    /**
     * Sets up the empty state. A layout of 0 gives the full-size, clickable network-error view
     * whose click runs emptyRefresh. Any other value gives a wrap-content, non-clickable view with
     * the search-failed text and a transparent background. Returns null when the layout has no
     * emptyLayout id; emptyText must exist whenever emptyLayout does.
     */
    protected LinearLayout getEmptyLayout(int layout){

        if(emptyLayout != null) {
            ViewGroup.LayoutParams params = emptyLayout.getLayoutParams();
            if(layout == 0) {

                emptyText.setText(R.string.web_interd);
                emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.but_webrefresh_fg, 0, 0);
                emptyLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        emptyRefresh();
                    }
                });

                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            } else{

                emptyText.setText(R.string.contacts_search_fail);
                emptyText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                emptyLayout.setClickable(false);
                emptyLayout.setBackgroundResource(R.color.common_bg_transparent);
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            emptyLayout.setLayoutParams(params);
        }
        return emptyLayout;
    }

    /**
     * Default refresh only hides the empty view; subclasses can override it to reload as well.
     */
    protected void emptyRefresh(){

        if(emptyLayout != null) {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Dialog field available to subclasses; nothing in this class uses it.
     */
    protected SweetAlertDialog mAlertDialog = null;

    /**
     * Subclasses can set toastStr before calling showCallbackMsg to choose the message. It is
     * cleared after every call, so a preset applies once.
     */
    protected String toastStr = null;
    /**
     * Shows a toast for a callback code. Code 2 always shows networkerr and code -1 always shows
     * netdisconnect. Codes 0, 4, -14, -17, -26 and -30 to -34 set nothing, so they show only a
     * preset toastStr. Any other code shows the preset, or networkerr if none was set. Example:
     * with toastStr "X", code 5 shows "X", code 0 also shows "X", and code 2 shows networkerr.
     */
    protected void showCallbackMsg(int code){
        switch(code) {
            case 0:
            case 4:
                break;
            case 2:
                toastStr = getString(R.string.networkerr);
                break;
            case -26:
            case -17:
            case -30:
            case -31:
            case -32:
            case -33:
            case -34:
                break;
            case -1:
                toastStr = getString(R.string.netdisconnect);
                break;
            case -14:
                break;
            default:
                if(toastStr==null)
                    toastStr = getString(R.string.networkerr);
                break;

        }

        if(toastStr!=null) {
            Toast.makeText(getActivity(), toastStr, Toast.LENGTH_SHORT).show();
        }

        toastStr = null;
    }

    /**
     * Shows the loading overlay; does nothing when the layout has no dialog_view.
     */
    public void startWait() {
        if(mLoading != null) {
            mLoading.setVisibility(View.VISIBLE);
        }
    }

    public void cancelWait() {
        if(mLoading != null) {
            mLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Pop-up window holding a single list, built from list_qacategorychoice.
     */
    @SuppressLint("InflateParams")
    private class ListDialog extends PopupWindow {
        private ListView mListView;
        private Context mContext;

        public ListDialog(Context context) {
            super(context);
            mContext = context;

            create();
        }

        /**
         * Inflates without a parent because a PopupWindow has none. Being focusable and
         * outside-touchable lets the pop-up take input and react to touches outside it, while the
         * soft keyboard stays hidden.
         */
        private void create() {
            LayoutInflater mInflater = LayoutInflater.from(mContext);
            View mView = mInflater.inflate(R.layout.list_qacategorychoice, null);

            mListView = (ListView)mView.findViewById(R.id.qalistview);
            mListView.setDivider(null);

            setContentView(mView);
            setOutsideTouchable(true);
            setFocusable(true);
            setBackgroundDrawable(new ColorDrawable(0x00000000));
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }

        /**
         * Replaces the adapter and resizes the window. Lists of 7 or more items get the fixed
         * pop_categort_height so the list scrolls; shorter lists wrap their content. For example,
         * 6 items wrap and 7 items use the fixed height.
         */
        public void setList(List<String> mList) {
            mListView.setAdapter(new PopAdapterCenter(getActivity(), mList));

            int popWidth = getResources().getDimensionPixelSize(R.dimen.pop_categort_width);
            int height;
            if(mList.size() >= 7){
                height = getResources().getDimensionPixelSize(R.dimen.pop_categort_height);
            }else {
                height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }

            setWidth(popWidth);
            setHeight(height);


        }

        public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
            mListView.setOnItemClickListener(listener);
        }
    }

    /**
     * Creates the pop-up on first use, then fills it with the given list.
     */
    public void updatePopCenter(List<String> mList) {
        if(getActivity() instanceof CMMainUI)
            ((BaseActivity)getActivity()).updatePopCenter(mList);
        else
        {
            if(mPopCenter == null)
            {
                mPopCenter = new ListDialog(getActivity());
            }
            mPopCenter.setList(mList);
        }
    }

    /**
     * In the non-CMMainUI branch mPopCenter is used directly, so updatePopCenter must have run
     * before this.
     */
    public void setPopCenterItemClickListener(AdapterView.OnItemClickListener listener) {
        if(getActivity() instanceof CMMainUI)
            ((BaseActivity)getActivity()).setPopCenterItemClickListener(listener);
        else
        {
            mPopCenter.setOnItemClickListener(listener);
        }
    }

    /**
     * Centres the pop-up horizontally under the title text. For example, a pop-up 300 px wide
     * under a 100 px title gives an x offset of -(300-100)/2 = -100, so it sticks out 100 px on
     * each side, 10 px below the title. mTitleView must already be cached by one of the title
     * methods.
     */
    public void showPopCenter() {
        if(getActivity() instanceof CMMainUI)
            ((BaseActivity)getActivity()).showPopCenter();
        else
        {
            if(mPopCenter != null) {
                int popWidth = getResources().getDimensionPixelSize(R.dimen.pop_categort_width);
                mPopCenter.showAsDropDown(mTitleView,-(popWidth-mTitleView.getWidth()) / 2,10 );
            }
        }
    }

    /**
     * Dismisses the pop-up if it exists; safe to call before updatePopCenter.
     */
    public void dismissPopCenter() {
        if(getActivity() instanceof CMMainUI)
            ((BaseActivity)getActivity()).dismissPopCenter();
        else
        {
            if(mPopCenter != null) {
                mPopCenter.dismiss();
            }
        }
    }

    /**
     * Like setPopCenterItemClickListener, this needs updatePopCenter to have created the pop-up
     * first.
     */
    public void setPopCenterOnDismissListener(PopupWindow.OnDismissListener listener) {
        if(getActivity() instanceof CMMainUI)
            ((BaseActivity)getActivity()).setPopCenterOnDismissListener(listener);
        else
        {
            mPopCenter.setOnDismissListener(listener);
        }
    }

    /**
     * Back-press hook; the default returns false and subclasses can override it.
     */
    public boolean onBackPressed() {
        return false;
    }

    public void onOpenLeftMenu(){

    }

    public void selectFirstOfList(){

    }

    /**
     * Height of the fragment view before the search slide; 0 means not yet recorded. It is
     * recorded on the first goSearchAnim and then kept.
     */
    int contentHeight = 0;

    /**
     * Slides the content up over the title bar for search mode. The view is made taller by the
     * title height and moved up by that height over 200 ms, then onSearchClick runs. For example,
     * with content 800 px and title 100 px, the view becomes 900 px tall and moves up 100 px.
     */
    public void goSearchAnim(final OnSearchClick onSearchClick){
        if(getView() != null) {
            Log.e("222222222222", getClass().getName());

            if(getActivity() instanceof CMMainUI) {
                ((BaseActivity) getActivity()).goSearchAnim(onSearchClick);
                return;
            }

            // Record the height only once, so calling this again while already expanded does not
            // take the enlarged height as the base.
            if (contentHeight == 0) {
                contentHeight = getView().getHeight();
            }
            if (mTitle != null) {
                ViewGroup.LayoutParams params = getView().getLayoutParams();
                params.height = contentHeight + mTitle.getHeight();
                getView().setLayoutParams(params);
                AnimatorSet animatorSet = new AnimatorSet();
                ObjectAnimator trans = ObjectAnimator.ofFloat(getView(), "translationY", -mTitle.getHeight());
                animatorSet.playTogether(trans);
                animatorSet.setDuration(200).start();
                animatorSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (onSearchClick != null)
                            onSearchClick.searchClick();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            }
        }
    }

    /**
     * Undoes goSearchAnim. It acts only when the view is still taller than the recorded height,
     * meaning it is expanded. It slides back to translationY 0 over 300 ms and restores
     * contentHeight only when the animation ends, so the enlarged view keeps covering the space
     * during the slide.
     */
    public void returnAnim(){
        if(getActivity() instanceof CMMainUI) {
            ((BaseActivity) getActivity()).returnAnim();
            return;
        }

        if (getView() != null && contentHeight != 0 && getView().getHeight() > contentHeight) {

            AnimatorSet animatorSet = new AnimatorSet();
            ObjectAnimator trans = ObjectAnimator.ofFloat(getView(), "translationY", 0);
            animatorSet.playTogether(trans);
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The fragment view may have been destroyed during the 300 ms animation, so it
                    // is checked again before the layout is changed.
                    if(getView() != null) {
                        ViewGroup.LayoutParams params = getView().getLayoutParams();
                        params.height = contentHeight;
                        getView().setLayoutParams(params);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animatorSet.setDuration(300).start();
        }
    }

    /**
     * Callback carrying a selected position and its GRIDITEM.
     */
    public interface OnItemSelectListener {
        void onItemSelect(int position, GRIDITEM item);
    }

    /**
     * Holder for an id, icon and title as strings; the fields are package-private and set only by
     * the constructor.
     */
    public static class GRIDITEM {
        String id;
        String icon;
        String title;
        public GRIDITEM(String id, String icon, String title) {
            this.id = id;
            this.icon = icon;
            this.title = title;
        }
    }
}
