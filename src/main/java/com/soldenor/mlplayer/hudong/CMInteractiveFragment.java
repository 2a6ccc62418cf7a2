/*
 * Hosts a two-page screen whose custom ViewPager shows a chat list at position 0 and a group list
 * at position 1. A radio group in the header and the pager drive each other, and mCurCheckPosition
 * holds the shared page index between them. The pages live in an adapter that is created once per
 * fragment instance and caches them. In mode 0 the right header button opens a popup menu leading
 * to group search or group creation; other modes show a back button instead. An OK result for
 * REQUEST_CODE_TOSHARE closes this fragment.
 */
package com.soldenor.mlplayer.hudong;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMGlobal;
import com.soldenor.mlplayer.CMMainUI;
import com.soldenor.mlplayer.PopAdapterRight;
import com.soldenor.mlplayer.ui.ViewPagerCustom;
import com.soldenor.sxzh.R;

import java.util.ArrayList;

public class CMInteractiveFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener,BaseActivity.OnFragmentResultListener{

    public BaseFragment currentInnerFragment = null;

    private MyAdapter mAdapter = null;
    private ViewPagerCustom mViewPager = null;
    /**
     * Index of the shown page, 0 or 1; onDestroyView does not reset it, so a rebuilt view reopens
     * on the last page.
     */
    private int mCurCheckPosition = 0;
    private PopupWindow mPopMenu = null;
    private View title = null;

    /**
     * A caller's bundle is itself modified and used as the arguments; otherwise a fresh one is
     * made, so getArguments() is never null when onActivityCreated reads "mode".
     */
    public static CMInteractiveFragment newInstance(int mode, Bundle bd) {
        CMInteractiveFragment fragment = new CMInteractiveFragment();

        if (bd != null) {
            bd.putInt("mode", mode);
            fragment.setArguments(bd);
        }
        else {
            Bundle b = new Bundle();
            b.putInt("mode", mode);
            fragment.setArguments(b);
        }
        return fragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built once per instance with the child fragment manager, so the adapter's cached pages
        // outlive onDestroyView.
        mAdapter = new MyAdapter(getChildFragmentManager());
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.ui_interaction, container, false);
        return v;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setGroupTitle();
        /// 根据模式设置标题
        if (getArguments().getInt("mode") == 0) {
            // Mode 0 gets the add button that opens the popup menu in togglePopMenu.
            setRightNaviImg(R.drawable.top_but_interadd);
            setRightOnClick(this);
            setLeftNavNone(); /// 默认向下，不显示返回
        }
        else {
            setRightNaviNone();
            setLeftBack(); /// 非正常模式，需要显示返回
        }

        /// 非主界面，显示返回
        if (!(getActivity() instanceof CMMainUI)) {
            // Runs after the mode branch, so a host activity other than CMMainUI gets a back
            // button even in mode 0, where it was just hidden.
            setLeftBack();
        }

        // Kept as the anchor view for the popup menu.
        title = getView().findViewById(R.id.titlebar);

        mViewPager = (ViewPagerCustom) getView().findViewById(R.id.contentViewPagerQA);
        mViewPager.setOnPageChangeListener(this);
        setRadioGroupListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                View rbtn = group.findViewById(checkedId);
                // The checked button's child index doubles as the pager page index.
                int toCheck = group.indexOfChild(rbtn);
                if (toCheck ==1 && !CMChatList.getInstance().isConnected) /// 未连接时选中群组，改为点击第一项
                {
                    int old = group.getDescendantFocusability(); /// 点击期间阻止子控件获取焦点
                    group.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                    // This click re-enters the listener with index 0, which then moves the pager
                    // to page 0.
                    group.getChildAt(0).performClick();
                    group.setDescendantFocusability(old);
                    return;
                }

                mCurCheckPosition = toCheck;
                mViewPager.setCurrentItem(mCurCheckPosition);
            }
        });

        // The adapter must be attached before setCurrentItem, or there is no page to select.
        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(mCurCheckPosition);
        // Only for page 0 is onPageSelected called directly here, syncing the index and radio
        // group; for page 1 the code relies on the pager's own selection callback.
        if (mCurCheckPosition == 0) {
            onPageSelected(mCurCheckPosition);
        }
        setRadioGroupIndex(mCurCheckPosition);
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mViewPager!=null)
        {
            // Detaching the adapter releases the pager's pages; mAdapter itself is kept for the
            // next view.
            mViewPager.setAdapter(null);
            mViewPager = null;
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        returnAnim();
    }
    
    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Caches each page in mFragments by position, so repeated getItem calls for a position return
     * one instance.
     */
    private class MyAdapter extends FragmentPagerAdapter {

        public ArrayList<Fragment> mFragments = new ArrayList<Fragment>();

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        private Fragment newItem(int position) {
            Fragment fg = null;
            if (position == 0) {
                fg = CMChatListFragment.newInstance();
            } else {
                fg = CMGroupListFragment.newInstance();
            }
            return fg;
        }

        @Override
        public Fragment getItem(int position) {

            Fragment f = null;
            if (mFragments.size() > position) {
                f = mFragments.get(position);
                if (f != null) {
                    return f;
                }
            }
            // Pads with nulls up to the position: a first request for 1 on an empty list adds two
            // nulls, fills index 1 and leaves index 0 null until it is asked for.
            while (mFragments.size() <= position) {
                mFragments.add(null);
            }

            f = newItem(position);
            mFragments.set(position, f);
            return f;
        }

        @Override
        public int getCount() {
            // Fixed at two, matching newItem, where any position other than 0 yields the group
            // list.
            return 2;
        }
    }
    
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rightbutton:
                togglePopMenu();
                break;
            default:
                break;
        }
    }

    public void onPageScrollStateChanged(int arg0) {

    }

    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    /**
     * Keeps the index and radio group in step when the user swipes.
     */
    public void onPageSelected(int position) {
        mCurCheckPosition = position;
        setRadioGroupIndex(position);
    }

    /**
     * Horizontal popup offset in pixels, computed on the first menu open and reused after.
     */
    int xoff = 0;
    @SuppressLint("InflateParams")
    private void togglePopMenu() {
        // The popup and its list are built once and reused on later toggles.
        if (mPopMenu == null) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.pop_right, null);
            ListView listView = (ListView) view.findViewById(R.id.listview);
            mPopMenu = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mPopMenu.setOutsideTouchable(true);
            mPopMenu.setFocusable(true);
            // A background drawable is what lets an outside touch dismiss a PopupWindow on older
            // platform versions.
            mPopMenu.setBackgroundDrawable(new ColorDrawable(0));
            listView.setAdapter(new PopAdapterRight(getActivity(), R.array.pop_intera_list));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    BaseFragment fragment =null;
                    PopAdapterRight.PopItem item = (PopAdapterRight.PopItem) parent.getAdapter().getItem(position);
                    switch (item.titleId) {
                        case R.string.selectgroup:
                            fragment = CMGroupSearchFragment.newInstance();
                            ((BaseActivity)getActivity()).PushFragmentToDetails(fragment);
                            mPopMenu.dismiss();
                            break;
                        case R.string.creategroup:
                            fragment = CMGroupCreateFragment.newInstance();
                            ((BaseActivity)getActivity()).PushFragmentToDetails(fragment);
                            mPopMenu.dismiss();
                            break;
                        default:
                            break;
                    }
                    // Dismisses for every item, including ones that match no case.
                    mPopMenu.dismiss();
                }
            });
        }

        if (xoff == 0) {
            CMGlobal.getScreenSize();
            // Screen width minus popup width minus 15 px: for 1080 px and a 300 px popup, xoff is
            // 765, placing the menu near the right edge.
            xoff = CMGlobal.mWidth - getResources().getDimensionPixelSize(R.dimen.pop_right_width) - 15;
        }

        // Drops the menu below the title bar, shifted by xoff and 15 px down.
        mPopMenu.showAsDropDown(title, xoff, 15);
    }
    
    public static final int REQUEST_CODE_TOSHARE = 1;
    
    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result carrying this request code closes the screen; other results are
        // ignored.
        if (resultCode == BaseActivity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_TOSHARE) {
                /// 新开一个聊天界面以后，需要退出当前界面
                finish();
            }
        }
    }
}
