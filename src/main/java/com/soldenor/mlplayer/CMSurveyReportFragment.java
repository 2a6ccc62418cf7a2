/*
 * Shows a survey screen as a pager of tabs, where each tab is a list of surveys that are either
 * pending or finished. The outer fragment reads title, id and isTrain from its arguments and
 * builds a pager adapter whose tab titles come from a string-array resource. Each inner fragment
 * receives its tab position as its completion state and a mode of 1 when isTrain is set. It loads
 * rows through a CMSurveyList constructed with the fragment as its update listener, and redraws in
 * OnUpdateDataFinish. Tapping a pending survey opens a dialog for a result, while tapping a
 * finished one opens its analysis page.
 */
package com.soldenor.mlplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.soldenor.mlplayer.business.CMGeneral;
import com.soldenor.mlplayer.business.CMMyInfo;
import com.soldenor.mlplayer.business.CMSurveyList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TSurveyListItem;
import com.soldenor.mlplayer.ui.ViewPagerCustom;
import com.soldenor.mlplayer.ui.smarttablayout.SmartTabLayout;
import com.soldenor.sxzh.R;

import java.util.ArrayList;

import me.maxwin.view.XListView;

public class CMSurveyReportFragment extends BaseFragment {
    /**
     * Nothing in this class changes this value, so the pager always opens on the first tab.
     */
    private int                 mCurCheckPosition =0;
    private MyAdapter           mAdapter = null;
    private SmartTabLayout rbgTab = null;
    private ViewPagerCustom mViewPager=null;
    private CMMyInfo            mMyInfo ;	

    private String mId = "";
    /**
     * When true, the pager shows only the first tab, the inner fragments run in mode 1, and the
     * title bar is hidden.
     */
    private boolean isTrain = false;
    
    public static CMSurveyReportFragment newInstance(Bundle bundle) {  
    	CMSurveyReportFragment f = new CMSurveyReportFragment();  
        f.setArguments(bundle);  
        return f;  
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// The adapter is created before the arguments are read. This works because getCount and
    	// newItem read isTrain and mId only when the pager asks for pages, after onActivityCreated
    	// has set them.
    	mAdapter = new MyAdapter(getChildFragmentManager()); 
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	View v = inflater.inflate(R.layout.ui_examcenter, container, false);
        return v;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	
    	String mTitle = null;
    	if(getArguments() != null){
    		mTitle = getArguments().getString("title");
    		mId = getArguments().getString("id");
    		isTrain = getArguments().getBoolean("isTrain", false);
    	}
    	
    	if(mTitle == null || mTitle.length() == 0)
    	     setTitle(R.string.survey);
    	else	
        	setTitle(mTitle);
        // Inside CMMainUI the fragment is a top-level screen, so no back button is shown; in any
        // other host it gets one.
        if(getActivity() instanceof CMMainUI)
       		setLeftNavNone(); 
    	else
            setLeftBack();
        
        if (mMyInfo == null) {
            mMyInfo = CMMyInfo.GetInstance();
        }
        
        rbgTab=(SmartTabLayout) getView().findViewById(R.id.radiogroup);
        
        mViewPager = (ViewPagerCustom) getView().findViewById(R.id.contentViewPagerExam);
        mViewPager.setAdapter(mAdapter); 
        mViewPager.setCurrentItem(mCurCheckPosition);
        rbgTab.setViewPager(mViewPager);
        
        // There is only one page when isTrain is set or when the title array holds a single entry,
        // and then the tab strip is hidden.
        if(mAdapter.getCount() == 1)
        	rbgTab.setVisibility(View.GONE);
        
        if(isTrain){
        	getView().findViewById(R.id.titlebar).setVisibility(View.GONE);
        	
        }
    }
    	
    @Override
    public void onResume() {

        super.onResume();

    }    
    @Override
    public void onDestroyView(){
    	// The pager adapter is detached before the view goes away, and the fetch started through
    	// mMyInfo is cancelled.
    	if(mViewPager != null){
			mViewPager.setAdapter(null);
    		mViewPager = null;
    	}
        if (mMyInfo != null) {
            mMyInfo.Cancel();
        }
    	rbgTab = null;
        super.onDestroyView();
    }
    
    private class MyAdapter extends FragmentPagerAdapter
    {
    	private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
    	private ArrayList<String> titles = null;
    	public MyAdapter(FragmentManager fm)
    	{
    		super(fm);

    		// The number of entries in this array sets how many tabs exist when not in training
    		// mode, and each entry becomes a tab title.
    		TypedArray menuArray=getResources().obtainTypedArray(R.array.tab_survey_title);
    		int count=menuArray.length();
    		titles = new ArrayList<String>();
            for(int i=0;i<count;i++) {
            	titles.add(menuArray.getString(i));
            }

            menuArray.recycle();
    	}

    	private Fragment newItem(int position) {
    		// The tab position doubles as the inner fragment's isCompleted value. For example, a
    		// non-training tab 1 gets isCompleted 1 (finished) and mode 0, while a training page 0
    		// gets isCompleted 0 and mode 1.
    		Fragment fg = isTrain ? CMSurveyReportInnerFragment.newInstance(CMSurveyReportFragment.this, titles.get(position), mId, position, 1) :  CMSurveyReportInnerFragment.newInstance(CMSurveyReportFragment.this, titles.get(position), mId, position, 0);
			return fg;
    	}
    	
    	@Override
    	public Fragment getItem(int position) {
    		Fragment f;
    		// Created pages are cached by position, so each tab keeps one fragment instance.
    		if(mFragments.size() > position){
    			f = mFragments.get(position) ;
    			if(f != null)
    				return f;
    		}
    		// The list is padded with nulls so that set() can address the position. For example, a
    		// first request for position 1 on an empty list adds two nulls and then fills index 1.
    		while(mFragments.size() <= position)
    			mFragments.add(null);
    		
    		f = newItem(position);
    		mFragments.set(position, f);
    		
    		return f;
    	}

    	@Override
    	public int getCount()
    	{
			return isTrain ? 1 : titles.size();
    	}
    	
    	@Override
    	public CharSequence getPageTitle(int position)
    	{
    		return titles.get(position);
    	}
    }
    
    

   	static class ViewFirstLoading
   	{
   		ProgressBar pbar;
   		TextView txt;
   	}

	public static class ViewHolder {
		TextView detail;
		ImageView imgView;
		TextView title;
	}
   	
	/**
	 * Lists the surveys for one tab, which is either pending or finished. It reloads after a
	 * survey is answered and when the tab is selected.
	 */
	public static class CMSurveyReportInnerFragment extends PageFragment implements IMCommon.IMUpdateDataListener,AdapterView.OnItemClickListener,BaseActivity.OnFragmentResultListener{

		private final int SURVEY_UNDO = 0;
		private final int SURVEY_FINISH = 1;
		View titlelayout;
		XListView mlistView = null;
		SurveyListAdapter mAdapter = null;
		CMSurveyList mSurveyList = new CMSurveyList(this);
		
		private int mode = 0;
		
		/**
		 * This is 0 (SURVEY_UNDO) or 1 (SURVEY_FINISH), and it chooses both which list StartLoad
		 * fetches and how each row is rendered.
		 */
		private int isCompleted = 0;
		String mTitle = null;
		/**
		 * Holds the data index of the pending survey last tapped, or -1 when none is awaiting a
		 * result.
		 */
		int choiseIndex = -1;
		String mId = "";
		public CMSurveyReportInnerFragment(){}
		public CMSurveyReportInnerFragment(BaseFragment parent){
			super(parent);
		}
    	public static CMSurveyReportInnerFragment newInstance(BaseFragment fragment, String title,String surveyId,int isCompleted,int mode) {  
    		CMSurveyReportInnerFragment f = new CMSurveyReportInnerFragment(fragment);  
            
            Bundle bundle = new Bundle();  
            bundle.putString("title", title);
            bundle.putString("surveyId", surveyId);
            bundle.putInt("isCompleted", isCompleted);
            bundle.putInt("mode", mode);
            f.setArguments(bundle);  
            return f;  
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
        	View v = inflater.inflate(R.layout.ui_list, container, false);
            return v;
        }
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
        	super.onActivityCreated(savedInstanceState);

        	Bundle bd = getArguments();
        	if(bd != null){
        		mTitle = bd.getString("title");
        		mode = bd.getInt("mode", 0);
        		mId = bd.getString("surveyId");
        		isCompleted = bd.getInt("isCompleted");
        	}

        	if(mTitle == null || mTitle.length() == 0)
        	     setTitle(R.string.survey);
        	else	
            	setTitle(mTitle);
        	
       		setLeftBack();
            // Only training mode keeps the right navigation button.
            if(mode != 1)
            	setRightNaviNone();
            
            titlelayout = getView().findViewById(R.id.titlebar);
            titlelayout.setVisibility(View.GONE);
            mlistView = (XListView) getView().findViewById(R.id.list);
            
            mAdapter = new SurveyListAdapter(getActivity());
            mlistView.setAdapter(mAdapter);
            mlistView.setOnItemClickListener(this);
            mlistView.setXListViewListener(mAdapter);
            // Only pull-to-refresh is offered, and the adapter reports hasMore as false.
            mlistView.setPullRefreshEnable(true);
            mlistView.setPullLoadEnable(false);
            
            mlistView.setEmptyView(getEmptyLayout(1));
            mlistView.post(new Runnable() {
        		@Override
        		public void run() {
        			if (mlistView != null)
                        return;
        		}
        	});
        }

        @Override
    	protected void emptyRefresh(){
        	mlistView.showHeadViewForRefresh();
    		super.emptyRefresh();
    	}

		@Override
		public void onFragmentResult(int requestCode, int resultCode,
				Intent data) {
			// Only a successful result changes anything. The answered survey is removed at once so
			// it disappears before the reload completes.
			if(resultCode == Activity.RESULT_OK){
				if(choiseIndex >= 0){
					mSurveyList.RemoveItem(choiseIndex);
					mAdapter.notifyDataSetChanged();
					choiseIndex = -1;
				}
				
				// The reload is posted to the list's queue, so it runs after this callback
				// returns. In training mode it always fetches the pending training list.
				mlistView.post(new Runnable(){

					@Override
					public void run() {
						if(mode == 1)
							getTrainList();
						else
							StartLoad(false);
					}
					
				});
				
		        cancelWait();
			}
		}
        @Override
        public void onResume() {
            super.onResume();

        }
        @Override
        public void onDestroyView(){
        	if(mlistView != null) {
        		mlistView.setAdapter(null) ;
        		mlistView = null;
        	}
        	
            super.onDestroyView();
        }

    	@Override
    	public void OnUpdateDataProgress(int nPercent)
    	{
    		
    	}

    	@Override
    	public void OnUpdateDataFinish(int Result)
    	{
            cancelWait();

    		// The view may already be destroyed when a load finishes, and in that case only the
    		// wait indicator is cleared.
    		if (getView() == null)
    			return;
    		
    		if(mlistView != null) {
                mlistView.setDividerHeight(1);
            }
            mlistView.stopLoadMore();
            mlistView.stopRefresh();

            showCallbackMsg(Result);

            mAdapter.notifyDataSetChanged();  		
    	}

    	@Override
    	public void onItemClick(AdapterView<?> parent, View view, int position,
    			long id) {
			TSurveyListItem item = (TSurveyListItem)(mlistView.getAdapter().getItem(position));
			if(item != null){
				if(isCompleted == 1){
					if(TextUtils.isEmpty(item.GetAnalyze())){
						Toast.makeText(getActivity(), R.string.no_survey_result, Toast.LENGTH_SHORT).show();
					} else {
						CMGeneral general = new CMGeneral();
						CMWmlMycenterFragment fragment = CMWmlMycenterFragment.newInstance("", general.FormatUrlBySID(item.GetAnalyze()), getString(R.string.survey_result));
						((BaseActivity)getActivity()).PushFragmentToDetailsWithPopAll(fragment);
					}
				} else {
					// The id comes from SurveyListAdapter.getItemId, which returns the data
					// position. Because of that it indexes mSurveyList directly, even when the
					// click position counts the list's header rows.
					choiseIndex = (int)id;
					// The chosen item is handed to the survey dialog through the global UI data
					// before the dialog is pushed.
					CMGlobal.getInstance().mExamExeciseUIData.surveyitem = item;
					// Request code 1 is used, with this fragment as the result listener, so the
					// answer arrives in onFragmentResult.
					CMSurveyMedelFragment fragment = CMSurveyMedelFragment.newInstance(0, 1, item.GetID(), getString(R.string.survey));
					((BaseActivity)getActivity()).startDialogFragmentForResult(fragment, 1, this);
			}
			}

    	}

    	/**
    	 * With an empty mId, the general list is fetched; otherwise the training survey list for
    	 * mId is fetched. The boolean passed selects finished (true) or pending (false), and any
    	 * other isCompleted value loads nothing.
    	 */
    	public void StartLoad(boolean isRefresh){
    		switch(isCompleted){
    		case SURVEY_UNDO:
    			if(TextUtils.isEmpty(mId))
        			mSurveyList.GetList(false);
    			else
    				mSurveyList.GetTrainSurveyList(mId,false);
    			
    			break;
    		case SURVEY_FINISH:
    			if(TextUtils.isEmpty(mId))
					mSurveyList.GetList(true);
				else
					mSurveyList.GetTrainSurveyList(mId,true);
    			
    			break;
    		}
    	}
    	
    	private void getTrainList(){
    		mSurveyList.GetTrainSurveyList(mId,false);
    	}

   		static class ViewFirstLoading
   		{
   			ProgressBar pbar;
   			TextView txt;
   		}
    	
    	private class SurveyListAdapter extends BaseAdapter implements XListView.IXListViewListener {
    		
    		private LayoutInflater mInflater = null;
    		public SurveyListAdapter(Context context) {
    			mInflater = LayoutInflater.from(context);
    		}

    		@Override
    		public View getView(int position, View convertView, ViewGroup parent){
    			ViewHolder holder;
    			if (convertView == null) {
    		        convertView = mInflater.inflate(R.layout.li_surveylist, parent, false);
    		        holder = new ViewHolder();
    		        holder.title = (TextView)convertView.findViewById(R.id.text);
    		        holder.detail = (TextView)convertView.findViewById(R.id.detail);
    		        holder.imgView = (ImageView)convertView.findViewById(R.id.image);
    		        convertView.setTag(holder);
    		    } else{
    		        holder = (ViewHolder) convertView.getTag();
    		    }
    			
    			TSurveyListItem item = (TSurveyListItem)(getItem(position));

    			holder.title.setText(item.GetTitle());
    			// Pending rows show invite and completion counts, and finished rows show the
    			// completion time, each formatted from an HTML string resource.
    			if(isCompleted == SURVEY_UNDO)
    				holder.detail.setText(Html.fromHtml(getString(R.string.survey_detail, item.GetInvitecount(), item.GetCompletecount())));
				else
					holder.detail.setText(Html.fromHtml(getString(R.string.survey_finish_time, item.GetCompletetime())));
    			
    		    return convertView;
    		}

    		@Override
    		public boolean hasMore() {
    			return false;
    		}

    		@Override
    		public int getCount() {
    		    int nCount = mSurveyList.size();
    		    return nCount;
    		}
    	    @Override
    	    public Object getItem(int position) {
    	        return mSurveyList.get(position);
    	    }

    	    @Override
    	    public long getItemId(int position) {
    	        return position;
    	    }
    	    @Override
    	    public void onRefresh() {
    	    	// A pull-to-refresh takes the same path as the reload that follows a survey
    	    	// result.
    	    	if(mode == 1)
    	    		getTrainList();
    	    	else
        	        StartLoad(true);
    	    }
    	    @Override
    	    public void onLoadMore() {	    	

    	    }
    	}
		public static class ViewHolder {
			TextView title;
			TextView detail;
			ImageView imgView;
		}
    	@Override
    	protected void onSelected()
    	{
    		// When the tab becomes selected, the list shows its refresh header, but only once the
    		// view and adapter exist. It is posted so that it runs after the current layout pass.
    		if(getView() != null && mAdapter != null){
    			getView().post(new Runnable() {
    				@Override
    				public void run() {
    					if(mlistView != null)
    						mlistView.showHeadViewForRefresh();
    				}
    			});
    		}
    		
    	}

    }

}
