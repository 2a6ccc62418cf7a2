/*
 * Shows keyword search results as a pull-to-refresh, load-more list of courses, news or questions,
 * chosen by the type argument. newInstance packs type, keyword and title into arguments; onCreate
 * reads the type, and onActivityCreated reads the rest, hides the search bar and hot-key pager,
 * and binds one inner adapter as the list's data source, refresh/load-more listener and click
 * listener. Searches start only from an adapter's onRefresh, and results come back through that
 * adapter's OnUpdateDataFinish, which stops the list's refresh and load-more states and redraws.
 * Adapters live in fields and are reused when the view is recreated.
 */
package com.soldenor.mlplayer;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldenor.mlplayer.business.CMGeneral;
import com.soldenor.mlplayer.business.CMQAList;
import com.soldenor.mlplayer.business.CMSearch;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TBrowserItem;
import com.soldenor.mlplayer.business.TQAItem;
import com.soldenor.mlplayer.ui.ViewPagerCustom;
import com.soldenor.mlplayer.ui.WebImageCache;
import com.soldenor.sxzh.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.maxwin.view.XListView;

public class CMSearchListFragment extends BaseFragment {

	
	private XListView mListSearch=null;
	private SearchAdapter mBrowserAdapter= null;
	private QASearchAdapter mQadapter=null;
	/**
	 * Any value other than TYPE_QA or TYPE_COURSE, including the default 0, binds the news adapter
	 * in onActivityCreated.
	 */
	private int mType=0;
	/**
	 * Keyword from the arguments; both adapters' onRefresh search with it.
	 */
	private String stredit=null;
	
	private LinearLayout mSearchLinear=null;

	public static final int TYPE_COURSE=1;
	public static final int TYPE_NEWS=2;
	public static final int TYPE_QA=3;


	
	public static CMSearchListFragment newInstance(int type, String stredit, String title) {
		
        final CMSearchListFragment f = new CMSearchListFragment();

        final Bundle bdl = new Bundle();
        // These keys must match the reads in onCreate and onActivityCreated.
        bdl.putInt("type", type);
        bdl.putString("stredit", stredit);
        bdl.putString("title", title);
        f.setArguments(bdl);

        return f;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		Bundle bdl = getArguments();
		if(bdl != null)
		{
			// Only the type is read here; keyword and title are read once the activity exists.
			mType = bdl.getInt("type");

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.ui_search, container, false);
	
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		CMGeneral general=new CMGeneral();

		if(general.IsOffline())
		{
			finish();
			Toast.makeText(getActivity(), String.format(getString(R.string.networkerr),getString(R.string.search)), Toast.LENGTH_SHORT).show();
		}
		setLeftBack();
		setRightNaviNone();

		// Hides the hot-key pager
		ViewPagerCustom hotKeyPager = (ViewPagerCustom)getView().findViewById(R.id.contentViewPagerSearch);	
		hotKeyPager.setVisibility(View.GONE);
		
		// Looked up through the activity, so this finds the first view with this id anywhere in
		// the activity's hierarchy, not just in this fragment's layout.
		mSearchLinear=(LinearLayout) getActivity().findViewById(R.id.editLayout);
		mSearchLinear.setVisibility(View.GONE);
		
		TextView emptyView=(TextView) getView().findViewById(R.id.browser_nullp);
		mListSearch=(XListView) getActivity().findViewById(R.id.listSearch);
		mListSearch.setEmptyView(emptyView);
		mListSearch.setPullLoadEnable(true);
		mListSearch.setPullRefreshEnable(true);
		mListSearch.setVisibility(View.VISIBLE);
		
		Bundle bdl = getArguments();
		stredit=new String();
		if(bdl!=null)
		{
			stredit=bdl.getString("stredit");
			String title=bdl.getString("title");
			// A null or empty title falls back to the generic search string.
			if(title!=null && !title.equals(""))
				setTitle(title);
			else
				setTitle(R.string.search);
		// This adapter setup sits inside the arguments block, so a fragment created without
		// arguments gets no adapter.
		if(mType==TYPE_QA)
	    {
				
		   // The adapter survives view recreation, so its loaded results are kept and reused.
		   if(mQadapter==null)
		   {
			   mQadapter=new QASearchAdapter(getActivity());
		   }
		   

		   mListSearch.setAdapter(mQadapter);
		   mListSearch.setXListViewListener(mQadapter);
		   mListSearch.setOnItemClickListener(mQadapter);
		   // Posted so the refresh header is shown after the list has been attached and laid out.
		   mListSearch.post(new Runnable(){

				@Override
				public void run() {

					mListSearch.showHeadViewForRefresh();
				}
			});
	     }
		else
		{
		   
		   if (mType==TYPE_COURSE)
		   {
			   if(mBrowserAdapter==null)
			   {
				   // A course adapter with a non-empty title runs a category search; see
				   // SearchAdapter.SearchCategry.
				   mBrowserAdapter=new SearchAdapter(getActivity(),"course",title);
			   }
			   
			   
			   mListSearch.setAdapter(mBrowserAdapter);
			   mListSearch.setXListViewListener(mBrowserAdapter);
			   mListSearch.setOnItemClickListener(mBrowserAdapter);
			   mListSearch.post(new Runnable(){

					@Override
					public void run() {

						mListSearch.showHeadViewForRefresh();
					}
				});
		   
		   }
		   else
		   {
			    
			   if(mBrowserAdapter==null)
			   {
				   // News always passes an empty title, so it runs a plain search.
				   mBrowserAdapter=new SearchAdapter(getActivity(),"news","");
			   }
			   
			   
			   mListSearch.setAdapter(mBrowserAdapter);
			   mListSearch.setXListViewListener(mBrowserAdapter);
			   mListSearch.setOnItemClickListener(mBrowserAdapter);
			   mListSearch.post(new Runnable(){

					@Override
					public void run() {

						mListSearch.showHeadViewForRefresh();
					}
				});
		   }
		   
		 
		}
		
		}
		

	}

	
	@Override
	public void onDestroyView() {
		if(mListSearch!=null)
		{
			// Detaching the adapter lets the list drop it; callbacks that arrive later see
			// getView() as null and skip the list.
			mListSearch.setAdapter(null);
			mListSearch=null;
		}

		super.onDestroyView();
	}
	
	/**
	 * Binds question search results from a CMQAList and opens question details on click.
	 */
	class QASearchAdapter extends BaseAdapter implements IMCommon.IMUpdateDataListener,AdapterView.OnItemClickListener,XListView.IXListViewListener{

		/**
		 * Null until the first SearchData; getCount treats null as an empty list.
		 */
		private CMQAList mContenthandler=null;
		private String mStringKey="";
		LayoutInflater mInflater=null;

		public QASearchAdapter(Context c)
		{

			mInflater=LayoutInflater.from(c);


		}
		
		/**
		 * Creates the data source once and reuses it for later searches; results arrive later
		 * through OnUpdateDataFinish, so the immediate notifyDataSetChanged only reflects current
		 * contents.
		 */
		public void SearchData(String sKey)
		{
			mStringKey=sKey;
			if(mContenthandler==null)
			{
				mContenthandler=new CMQAList();
				mContenthandler.SetListener(this, null, null);
			}
			mContenthandler.Search("all", "", sKey);
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {

			return mContenthandler==null ? 0 : mContenthandler.size();
		}

		@Override
		public Object getItem(int position) {

			return mContenthandler.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Reuses the question list's holder, so the ids here must match the li_qalist layout.
			CMQAListFragment.ViewHolder holder;

			if(convertView==null)
			{
				convertView = mInflater.inflate(R.layout.li_qalist,parent,false);
				holder = new CMQAListFragment.ViewHolder();

				holder.leftimage=(ImageView) convertView.findViewById(R.id.leftimage);
				holder.qaimage=(ImageView) convertView.findViewById(R.id.qaimage);
				holder.name=(TextView) convertView.findViewById(R.id.name);
				holder.question=(TextView) convertView.findViewById(R.id.question);
				holder.pv=(TextView) convertView.findViewById(R.id.pv);
				holder.answer=(TextView) convertView.findViewById(R.id.answer);
				holder.value=(TextView) convertView.findViewById(R.id.value);
				holder.pubdate=(TextView) convertView.findViewById(R.id.pubdate);
				holder.resolve=(TextView)convertView.findViewById(R.id.resolve);
				holder.view=convertView.findViewById(R.id.vsolve);
				
				holder.category=(TextView)convertView.findViewById(R.id.qacategorytext);
				

				convertView.setTag(holder);
			}
			else
			{
				holder=(CMQAListFragment.ViewHolder) convertView.getTag();
			}


			final TQAItem item = (TQAItem) getItem(position);

			holder.category.setText(item.GetQcategorytitle());
			
			// Rows without a thumbnail hide the image so it takes no space.
			if (item.GetThumburl()!=null && !item.GetThumburl().equals("")) {
				holder.qaimage.setVisibility(View.VISIBLE);
				WebImageCache.getInstance().loadBitmap(holder.qaimage, item.GetThumburl(), 0);
			}
			else {
				holder.qaimage.setVisibility(View.GONE);
			}

			// Replaced on every bind because rows are recycled and item is captured per position;
			// the tap opens the full picture URL, not the thumbnail.
			holder.qaimage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					BaseFragment fragment=CMQdeletImageFragement.newInstance(item.GetPic_url());
					((BaseActivity)getActivity()).PushFragmentToDetails(fragment);
					
				}
			});

			if (item.GetIsresolved()) {
				holder.view.setVisibility(View.VISIBLE);
				holder.resolve.setVisibility(View.VISIBLE);
				holder.resolve.setText(getString(R.string.qaresolved));			
			}
			else {
				holder.view.setVisibility(View.GONE);
				holder.resolve.setVisibility(View.GONE);
			}

			// Falls back to the default user drawable for the questioner's icon.
			WebImageCache.getInstance().loadBitmap(holder.leftimage, item.GetQuestioner_icon(), R.drawable.image_defuser);
			holder.name.setText(item.GetQuestioner_fullname());
			holder.question.setText(item.GetQuestion());

			String str=getString(R.string.qapv) +" "+item.GetPV(); 
			holder.pv.setText(str);

			str=getString(R.string.answerda)+" "+item.GetAnswercount();
			holder.answer.setText(str);

			// A value of zero or less hides the value label.
			if (item.GetValue()>0)
			{
				str=String.valueOf(item.GetValue());
				holder.value.setVisibility(View.VISIBLE);
				holder.value.setText(str);
			}
			else {
				holder.value.setVisibility(View.GONE);
			}

			holder.pubdate.setText(item.GetPubdate());

			return convertView;
		}

	@Override
	public void OnUpdateDataProgress(int nPercent) {



	}

	@Override
	public void OnUpdateDataFinish(int Result) {

		// The view is gone after onDestroyView, and mListSearch is null then, so results arriving
		// late are not drawn.
		if(CMSearchListFragment.this.getView()!=null)
		{
			mListSearch.stopLoadMore();
			mListSearch.stopRefresh();
			notifyDataSetChanged();
			showCallbackMsg(Result);
		}

	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(mContenthandler!=null)
		{
			// The position counts the list's header rows, so the item is looked up through the
			// list's adapter rather than this one.
			TQAItem item = (TQAItem)mListSearch.getAdapter().getItem(position);
			if(item != null)
			{
				// Hands the result list and chosen item to the detail screen through the global
				// mQaUIData.
				CMGlobal.getInstance().mQaUIData.qaList = mContenthandler;
				CMGlobal.getInstance().mQaUIData.item = item;

				BaseFragment fragment=CMQDetailFragment.newInstance(item.GetID());

				((BaseActivity)getActivity()).PushFragmentToDetails(fragment);
			}
		}


	}
	@Override
	public void onRefresh() {
		SearchData(stredit);
		
	}
	@Override
	public void onLoadMore() {
		// RequestMore's result is not used here; new rows are drawn when OnUpdateDataFinish fires.
		if(hasMore())
		{
			if(mContenthandler.RequestMore())
			{
			}
		}
		
	}
	@Override
	public boolean hasMore() {
		
		// Requires a prior SearchData, since mContenthandler is created there.
		return !mContenthandler.IsEnd();
	}


}
	/**
	 * mKind ("course" or "news") selects the row layout and binding. mTitle selects category search
	 * over plain search.
	 */
	private class SearchAdapter  extends BaseAdapter implements IMCommon.IMUpdateDataListener,AdapterView.OnItemClickListener,XListView.IXListViewListener{

		/**
		 * Created lazily by either search method with this adapter as its listener.
		 */
		private CMSearch mSearch=null;
		/**
		 * The activity given at construction; used for string lookups and for pushing fragments
		 * from tag clicks.
		 */
		Context mContext=null;
		private String mKind="";
		/**
		 * Key highlighted in course rows; only SearchCategry sets it, so news searches leave it
		 * unchanged.
		 */
		private String mStrkey="";
		private String mTitle="";
		LayoutInflater mInflater=null;
		
		public SearchAdapter(Context c,String str,String title){

			mContext = c;
			mInflater=LayoutInflater.from(c);
			mKind=str;
			mTitle=title;
		
		}
		
		void SearchCategry(String sKey,String title)
		{
			CMGlobal gl = CMGlobal.getInstance();
			
			// Without a key or a global search flag nothing is requested and no wait indicator
			// starts.
			if(sKey == null || gl.mBrowserUIData.sFlag== null)
				return;
			
			
			mStrkey=sKey;
			
			if(mSearch == null)
			{
				mSearch = new CMSearch(this);
			}
			
				
			// Empty title means plain search; otherwise the search is narrowed to that title.
			if (title==null || title.equals(""))
				mSearch.Search(gl.mBrowserUIData.sFlag, sKey);
			else
				mSearch.CategorySearch(gl.mBrowserUIData.sFlag, sKey, title);
			// Paired with cancelWait in OnUpdateDataFinish.
			startWait();
		}
		
		void SearchData(String sKey)
		{
			CMGlobal gl = CMGlobal.getInstance();
				
			if(sKey == null || gl.mBrowserUIData.sFlag== null)
				return;
			
			if(mSearch == null)
			{
				mSearch = new CMSearch(this);
			}
				
			mSearch.Search(gl.mBrowserUIData.sFlag, sKey);
			startWait();
		}

		@Override
		public void OnUpdateDataProgress(int nPercent) {

		}

		@Override
		public void OnUpdateDataFinish(int Result) {

			// Runs before the view check, so the wait indicator is cancelled even when the view is
			// already gone.
			cancelWait();
			if(CMSearchListFragment.this.getView()!=null)
			{
				mListSearch.stopLoadMore();
				mListSearch.stopRefresh();
				notifyDataSetChanged();
				showCallbackMsg(Result);
			}
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			TBrowserItem item = (TBrowserItem)mListSearch.getAdapter().getItem(position);
			// The list's header and footer rows give no item.
			if (item != null)
				CMGlobal.getInstance().NavgateItem(mInflater.getContext(), item, -1);

		}

		
		@Override
		public int getCount() {

			// Zero until a search has created mSearch, so getItem and getView are never asked for
			// rows before that.
			return mSearch== null ? 0: mSearch.size();
		}

		@Override
		public Object getItem(int position) {
			TBrowserItem item=mSearch.get(position);
			return item;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder;
			if(convertView==null)
			{
				// The row layout depends on mKind, which is fixed for the life of this adapter. A
				// recycled convertView therefore always carries a holder filled for the same
				// layout.
				if(mKind.equals("news"))
				{	
				convertView = mInflater.inflate(R.layout.li_browser,parent, false);
				holder = new ViewHolder();
				
				holder.leftimage=(ImageView)convertView.findViewById(R.id.leftimage);
				holder.newsvc=(TextView) convertView.findViewById(R.id.newsvc);
				holder.newsintroduce=(TextView) convertView.findViewById(R.id.newsintroduce);
				holder.pubdate=(TextView) convertView.findViewById(R.id.pubdate);
				holder.newstitle=(TextView) convertView.findViewById(R.id.newstitle);
				convertView.setTag(holder);
				}
				else
				{
					convertView=mInflater.inflate(R.layout.li_new_browser,parent,false);
					holder = new ViewHolder();
					holder.view=convertView.findViewById(R.id.view);
					holder.title=(TextView) convertView.findViewById(R.id.course_title);
					holder.tag=(TextView)convertView.findViewById(R.id.courese_title_tag);
					holder.newsintroduce=(TextView) convertView.findViewById(R.id.course_text_introduce);
					holder.leftimage=(ImageView) convertView.findViewById(R.id.course_imageview);
					holder.imagelinear=(LinearLayout) convertView.findViewById(R.id.imagelinear);
					holder.comment=(TextView)convertView.findViewById(R.id.course_comment);
					holder.vc=(TextView) convertView.findViewById(R.id.course_pv);
					holder.pubdate=(TextView) convertView.findViewById(R.id.course_date);
				    convertView.setTag(holder);
				}
				
			}  
			else {
				holder= (ViewHolder) convertView.getTag();

		    }
			// News rows bind image, date, trimmed brief, title and view count; the course branch
			// below binds the other layout.
			if(mKind.equals("news"))
			{
			TBrowserItem item = mSearch.get(position);
			// An empty image string hides the image; the string is expected to be non-null.
			if(item.GetImage().equals(""))
				holder.leftimage.setVisibility(View.GONE);
			else
			{
				holder.leftimage.setVisibility(View.VISIBLE);
				WebImageCache.getInstance().loadBitmap(holder.leftimage, item.GetImage(),0);
			}
			
			holder.pubdate.setText(item.GetPubdate());
			holder.newsintroduce.setText(item.GetBrief().trim());
			holder.newstitle.setText(item.GetTitle());
			holder.newsvc.setText(String.format(mContext.getString(R.string.newspvl), String.valueOf(item.GetVC())));
			}
			else{
					
					final TBrowserItem item = (TBrowserItem) getItem(position);		
					
					// The course thumbnail falls back to the default course drawable.
					WebImageCache.getInstance().loadBitmap(holder.leftimage, item.GetThumbs(), R.drawable.image_defcoursebig);
					
					
					if (!mStrkey.equals("")) {
						if (item.GetTitle().contains(mStrkey)) {
							
							String title=item.GetTitle();
						    SpannableString spannableTitle=new SpannableString(title);
						    // Colours only the first match in the title: for title "Java basics
						    // Java" and key "Java", the span covers 0 to 4.
						    spannableTitle.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_important)), title.indexOf(mStrkey), title.indexOf(mStrkey)+mStrkey.length(),
									Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						    holder.title.setText(spannableTitle);
						    
						}
						else {
						    holder.title.setText(item.GetTitle());
					    }
					}
					else {
						holder.title.setText(item.GetTitle());
				    }
					
					// A row with a mark gets a clickable tag that opens courses for that tag;
					// without one the tag is hidden and cleared so a recycled row shows nothing
					// stale.
					if (item.GetMarkID()!=null && !item.GetMarkID().equals("")) {
						holder.tag.setVisibility(View.VISIBLE);
						holder.tag.setText(item.GetMarkTitle());
					
						holder.tag.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								
								TagCourseFragment fragment=TagCourseFragment.newInstance(item.GetMarkTitle(), item.GetMarkID());
								((BaseActivity)mContext).PushFragmentToDetails(fragment);
							}
						});
					}
					else {
						holder.tag.setVisibility(View.GONE);
						holder.tag.setText("");
					}
					
					// View and comment counts are formatted into their resource strings as text.
					holder.vc.setText(String.format(mContext.getString(R.string.courese_main_look), String.valueOf(item.GetVC())));
					holder.comment.setText(String.format(mContext.getString(R.string.courese_main_comment), String.valueOf(item.GetCommentcount())));
					holder.pubdate.setText(item.GetPubdate());
					
					// A missing or empty description hides the intro view.
					if (item.GetDescription()!=null && !item.GetDescription().equals("")) {
						holder.newsintroduce.setVisibility(View.VISIBLE);
						if (!mStrkey.equals("")) {
							if (item.GetDescription().contains(mStrkey)) {
								
								            // The key is quoted so regex characters in it match
								            // literally, and every match is coloured: for "Java
								            // basics Java" with key "Java", spans cover 0 to 4 and
								            // 12 to 16.
								            Pattern pattern=Pattern.compile(Pattern.quote(mStrkey));
								            SpannableString spannableDescription=new SpannableString(item.GetDescription());
											Matcher m=pattern.matcher(spannableDescription.toString());
											while(m.find())
											{
												spannableDescription.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_important)), m.start(), m.end(),
														Spannable.SPAN_INCLUSIVE_INCLUSIVE);
											 }  
											 holder.newsintroduce.setText(spannableDescription);
								        }
									else {
										holder.newsintroduce.setText(item.GetDescription());
										}
							}
						      else {
								holder.newsintroduce.setText(item.GetDescription());
						      }
							}
						else {
							holder.newsintroduce.setVisibility(View.GONE);
						}
				   }
			return convertView;
		}
		
		/**
		 * Holds the views of both row layouts; only the fields for the adapter's kind are filled,
		 * the rest stay null.
		 */
		private class ViewHolder
		{
			TextView newstitle=null;
			TextView vc=null;
			TextView newsvc=null;
			ImageView leftimage=null;
			TextView newsintroduce=null;
			TextView pubdate=null;
			TextView title=null;
			TextView tag=null;
			LinearLayout imagelinear=null;
			TextView comment=null;
			View view=null;
		}
		@Override
		public void onRefresh() {
			// Each list searches its own kind, whichever list searched last.
			CMGlobal.getInstance().mBrowserUIData.sFlag = mKind;
			// Question type has its own adapter, so it needs no case here.
			switch (mType) {
			case TYPE_COURSE:
				SearchCategry(stredit, mTitle);
				
				break;
			case TYPE_NEWS:
				SearchData(stredit);
				
				break;

			default:
				break;
			}
			
		}
		@Override
		public void onLoadMore() {
			// A true result from RequestMore redraws at once; otherwise new rows arrive through
			// OnUpdateDataFinish.
			if(hasMore())
			{
		
			 if(mSearch.RequestMore())
			 {
				notifyDataSetChanged();
			 }
			}
			  
		}
		@Override
		public boolean hasMore() {
			
			// Requires a prior search, since mSearch is created there.
			return !mSearch.IsEnd();
		}
		
	}
}
