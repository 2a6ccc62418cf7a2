/*
 * Shows the detail page for one survey, exercise or exam, chosen by the type argument (1, 2 or 3).
 * The item comes from the cache in CMGlobal's mExamExeciseUIData or, when mode is nonzero, from a
 * fetch by id whose reply arrives in OnUpdateDataFinish. updateView fills the title, an HTML
 * summary and label/value rows, and wires the main button to open the answering or result screen.
 * After the child screen returns, onResume and onFragmentResult use mback and the request codes to
 * refresh counts, remaining time and question index. They write changed items back to the shared
 * lists held in CMGlobal.
 */
package com.soldenor.mlplayer;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldenor.mlplayer.business.CMExamList;
import com.soldenor.mlplayer.business.CMExercise;
import com.soldenor.mlplayer.business.CMExerciseList;
import com.soldenor.mlplayer.business.CMGeneral;
import com.soldenor.mlplayer.business.CMSurveyList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TExamListItem;
import com.soldenor.mlplayer.business.TExerciseListItem;
import com.soldenor.mlplayer.business.TSurveyListItem;
import com.soldenor.mlplayer.ui.alertdialog.SweetAlertDialog;
import com.soldenor.sxzh.R;

import java.text.NumberFormat;

/**
 * Child screens report back through onFragmentResult, and the survey, exercise and exam lists
 * report fetch completion through OnUpdateDataFinish.
 */
public class CMSurveyMedelFragment extends BaseFragment implements BaseActivity.OnFragmentResultListener, IMCommon.IMUpdateDataListener {

	/**
	 * Its tag holds the number of children the layout had before any rows were generated. That
	 * number is the start index of the generated rows and the marker for whether they were already
	 * added.
	 */
	LinearLayout contentLayout = null;
	TextView title = null;
	TextView needText = null;
	TextView mWrongText = null;
	TextView mTagText = null;
	private Button button = null;
	/**
	 * 1 is survey, 2 is exercise and 3 is exam; any other value leaves the page without item
	 * content and without a button listener.
	 */
	private int nType = 0;
	/**
	 * Question index handed to CMExamExerciseFragment; refreshed from the item's current index
	 * when returning from an exercise or exam.
	 */
	private int nIndex = 0;
	/**
	 * Seconds handed to the exam screen when an attempt starts: the smaller of the remaining time
	 * and the full duration in seconds.
	 */
	private int time = 0;
	private String strId = "";
	/**
	 * Set just before an exercise or exam screen is opened so that the next onResume refreshes the
	 * page once; cleared by onResume and by the result callbacks.
	 */
	private boolean mback = false;
	/**
	 * Nonzero makes onActivityCreated fetch the item by id instead of relying only on the cached
	 * item.
	 */
	int mode = 0; //是否更新数据
	
	/**
	 * Only the list matching nType is created; OnUpdateDataFinish reads the fetched item at
	 * position 0 from it.
	 */
	private CMSurveyList mSurveyList = null;
	private CMExamList mExamList = null;
	private CMExerciseList mExerciseList = null;
	/**
	 * Filled lazily from the CMGlobal cache in updateView when still null, or replaced by the
	 * fetched item.
	 */
	TSurveyListItem surveyItem = null;
	TExamListItem examItem = null;
	TExerciseListItem exerItem = null;
	
	/**
	 * Request codes passed to startDialogFragmentForResult and matched in onFragmentResult.
	 */
	public final static int SURVEY_REQUEST = 1;
	public final static int EXAM_REQYEST = 3;
	public final static int WRONG_REQUEST = 4;
	
	/**
	 * Packs the arguments read in onActivityCreated and updateView; topTitle is only used by the
	 * survey branch.
	 */
	public static CMSurveyMedelFragment newInstance(int mode,int type,String id,String topTitle){
		CMSurveyMedelFragment f = new CMSurveyMedelFragment();

		Bundle b = new Bundle();
		b.putInt("mode", mode);
		b.putInt("type", type);
        b.putString("id", id);
        b.putString("topTitle", topTitle);
        
        f.setArguments(b);

        return f;
	}
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    }
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.ui_my_survey_page, container, false);

        return v;
    }
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	    
	    
	    
	    setLeftBack();
	    
	    title = (TextView) getView().findViewById(R.id.title);
	    needText = (TextView) getView().findViewById(R.id.need_text);
	    contentLayout = (LinearLayout) getView().findViewById(R.id.content);
	    // Record the child count before any generated rows exist; updateView compares against it
	    // on every call.
	    contentLayout.setTag(Integer.valueOf(contentLayout.getChildCount()));
	    
	    button = (Button) getView().findViewById(R.id.button);

	    mode = getArguments().getInt("mode");
	    mTagText = (TextView) getView().findViewById(R.id.textTag);
	    nType = getArguments().getInt("type");
	    strId = getArguments().getString("id");

		// Draw from the cached item first, so the page has content while the fetch below is
		// pending.
		updateView();
		
	    // Each branch hands this fragment to the list as listener, so completion reaches
	    // OnUpdateDataFinish, which calls cancelWait to end the wait started here.
	    if (mode != 0) {
	            if (nType == 1) {
		    		mSurveyList = new CMSurveyList(this);
		    		mSurveyList.GetSurveyById(strId);
		        }else if(nType == 2) {
		            mExerciseList = new CMExerciseList();
		            mExerciseList.SetListener(this);
		            mExerciseList.GetExerciseById(strId);
		        }else if(nType == 3){
		            mExamList = new CMExamList();
		            mExamList.SetListener(this);
		            mExamList.GetExamById(strId);
		        }
				startWait();
	    }
	}
	
	/**
	 * Builds the page for the current nType and may run many times: after onActivityCreated, after
	 * a fetch, from onResume and after an exam result. The button starts hidden and becomes
	 * visible only once an item is found. With no item, the early return also leaves the button
	 * without a click listener.
	 */
	private void updateView(){
		button.setVisibility(View.GONE);
		// Used only by the exercise branch to read wrong and right answer counts stored for strId.
		CMExercise handler = new CMExercise();

        if (nType == 1) {
        	String topTitle = getArguments().getString("topTitle");
    		if (surveyItem == null) {
				// Cached item shared with the list page, used when no item has been set on this
				// fragment yet.
				surveyItem = CMGlobal.getInstance().mExamExeciseUIData.surveyitem; // 若调用时无传递参数
				}
    		if (topTitle!=null && topTitle.length()>0) {
    			setTitle(topTitle);
			}else {
				setTitle(R.string.survey);  
				}
    		
    		setRightNaviNone();
    		
    		// No item: keep the hidden button and stop before the rows and the click listener are
    		// set up.
    		if(surveyItem == null){
                return;
            }
    		button.setVisibility(View.VISIBLE);
    		
    		title.setText(surveyItem.GetTitle());
    		
    		// survey_detail is filled with the invite and completion counts and rendered as HTML,
    		// so the string may carry markup.
    		needText.setText(Html.fromHtml(getString(R.string.survey_detail,surveyItem.GetInvitecount(),surveyItem.GetCompletecount())));
    		
    		 TypedArray menuArray = getResources().obtainTypedArray(R.array.survey_detail);
    		 
    		 // Rows are inflated only while the child count still equals the stored count, so
    		 // repeated calls reuse the existing rows instead of adding duplicates.
    		 if (  ((Integer)contentLayout.getTag()).intValue() == contentLayout.getChildCount()  ) {
    			for (int i = 0; i < menuArray.length(); i++) {
    				
    				final View view = LayoutInflater.from(getActivity()).inflate(R.layout.li_survey_msg, contentLayout,false);
    				// Each row is tagged with the string resource id taken from the array; the
    				// switch below matches on it to pick label and value, and rows whose id has no
    				// case keep their inflated text.
    				view.setTag(Integer.valueOf(menuArray.getResourceId(i, 0)));
    				contentLayout.addView(view);
    			
    			}
			}
    		 // TypedArray must be recycled once its resource ids are read.
    		 menuArray.recycle();
    		 
    		 // Starting at the stored count skips the layout's original children, which are not
    		 // row views.
    		 for (int i = (Integer) contentLayout.getTag(); i < contentLayout.getChildCount(); i++) {
     			LinearLayout view = (LinearLayout) contentLayout.getChildAt(i);
     			int tag = (Integer) view.getTag();
     			switch (tag) {
     			case R.string.description1: {
     				((TextView) view.getChildAt(0)).setText(getString(R.string.description1));

     				String desc = surveyItem.GetDesc();
     				TextView childAt = (TextView) view.getChildAt(1);
     				// An empty or null description is shown as the justempty text.
     				if (desc == null || desc.equals("")) {
     					desc = getString(R.string.justempty);
     				}
     				childAt.setText(desc);
     				break;
     			}
     			case R.string.survey_stop_date:
     				((TextView) view.getChildAt(0)).setText(getString(R.string.survey_stop_date));
     				((TextView) view.getChildAt(1)).setText(surveyItem.GetExpiredate());
     				break;
     			default:
     				break;
     			}
     		}
    		 
    		 button.setText(getString(R.string.startsurvey));
        }else if (nType == 2) {
        	if (exerItem == null) {
				exerItem = CMGlobal.getInstance().mExamExeciseUIData.exciseitem;    //若调用时无传递参数
			}
        	
        	mWrongText = (TextView) getView().findViewById(R.id.wrongtext);
            
            setTitle(R.string.survey);
            
            if(exerItem == null){
                return;
            }
            
            button.setVisibility(View.VISIBLE);
            
            // Zero stored wrong answers hides the badge; otherwise the badge shows the count and
            // the right navigation offers the wrong-question list.
            int count = handler.GetWrongCountExcise(strId);
            if (count == 0) {
				mWrongText.setVisibility(View.GONE);
			} else {
				setRightNaviTxt(getString(R.string.wrongquestions));
				mWrongText.setVisibility(View.VISIBLE);
				mWrongText.setText(String.valueOf(count));
			}

			// The wrong-question screen opens in mode 2 only while the badge is visible; otherwise
			// a toast says there are no such questions.
			setRightOnClick(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mWrongText.isShown()) {
						mback = true;
						CMExamExerciseFragment fragment = CMExamExerciseFragment.newInstance(2,strId, exerItem.GetTitle(), nIndex,0);
						((BaseActivity) getActivity()).startDialogFragmentForResult(fragment,WRONG_REQUEST,CMSurveyMedelFragment.this);
					} else {
						Toast.makeText(getActivity(), getString(R.string.no_questioncategory), Toast.LENGTH_SHORT).show();
					}

				}
			});
            
            title.setText(exerItem.GetTitle());
            
            int nCcount = exerItem.GetCompleteCount();
            String string = String.format(getString(R.string.exam_exercise_detail),
                    nCcount,
                    exerItem.GetQuestioncount());

            double mRcount;
            String right;
            // Completed count zero skips the division and shows a fixed 0.00%.
            if (nCcount != 0) {
                // Right answers over completed questions; for example 7 right of 8 completed gives
                // 0.875, which the percent formatter with two minimum fraction digits shows as
                // 87.50% (format depends on locale).
                mRcount = ((handler.GetRightCountExcise(strId)) * 1.0) / (nCcount * 1.0);
                NumberFormat number = NumberFormat.getPercentInstance();
                number.setMinimumFractionDigits(2);
                String str = number.format(mRcount);
                right = getString(R.string.exciseright, str);
            } else {
                String str = "0.00%";
                right = getString(R.string.exciseright, str);
            }

            // The completion text and the correct rate are joined with a full-width comma before
            // HTML rendering.
            string = string + "，" + right;

            needText.setText(Html.fromHtml(string));
            
            TypedArray menuArray = getResources().obtainTypedArray(R.array.exer_detail);
   		    
            if (  ((Integer)contentLayout.getTag()).intValue() == contentLayout.getChildCount()  ) {
    			for (int i = 0; i < menuArray.length(); i++) {
    				
    				final View view = LayoutInflater.from(getActivity()).inflate(R.layout.li_survey_msg, contentLayout,false);
    				view.setTag(Integer.valueOf(menuArray.getResourceId(i, 0)));
    				contentLayout.addView(view);
    			
    			}
			}
           menuArray.recycle();
           
           for (int i = (Integer) contentLayout.getTag(); i < contentLayout.getChildCount(); i++) {
      			LinearLayout view = (LinearLayout) contentLayout.getChildAt(i);
      			switch ((Integer) view.getTag()) {
      			case R.string.description1: {
      				((TextView) view.getChildAt(0)).setText(getString(R.string.description1));
      				String desc = exerItem.GetDesc();
      				TextView childAt = (TextView) view.getChildAt(1);
      				if (desc == null || desc.length() == 0) {
      					desc = getString(R.string.justempty);
      				}
      				childAt.setText(desc);
      				break;
      			}
      			case R.string.surveycategory: {  //习题类别所属字段
      				((TextView) view.getChildAt(0)).setText(getString(R.string.surveycategory));

      				String cate = exerItem.GetCategory();
      				TextView childAt = (TextView) view.getChildAt(1);
      				if (cate == null || cate.length() == 0) {
      					cate = getString(R.string.justempty);
      				}
      				childAt.setText(cate);
      				break;
      			}
      			case R.string.publishdate:
      				((TextView) view.getChildAt(0)).setText(getString(R.string.publishdate));
      				((TextView) view.getChildAt(1)).setText(exerItem.GetPubdate());
      				break;
      			default:
      				break;
      			}
      		}
            
            // Any completed question turns the label into "start again".
            if (nCcount == 0 ) {
                button.setText(getString(R.string.startexcise));
            }else {
                button.setText(getString(R.string.startexciseagain));
            }
            
        }else if (nType == 3) {
        	if (examItem == null) {
				examItem = CMGlobal.getInstance().mExamExeciseUIData.examitem;

			}
            setTitle(R.string.survey);
            
            setRightNaviNone();

            if(examItem == null){
                return;
            }

            // A ranking link appears in the right navigation only when the item has a nonempty
            // rank URL.
            String strUrl = examItem.GetRankurl();
            if(strUrl == null || strUrl.length() == 0){
                setRightNaviNone();
            }else {
                setRightNaviTxt(getString(R.string.ranking));
                setRightOnClick(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        String strUrl = examItem.GetRankurl();

                        CMGeneral general = new CMGeneral();
                        // The rank URL goes through FormatUrlBySID before it is opened in
                        // CMWmlFragment.
                        strUrl = general.FormatUrlBySID(strUrl);

                        CMWmlFragment fragment = CMWmlFragment.newInstance(null, strUrl, getString(R.string.ranking),null);
                        ((BaseActivity)getActivity()).PushFragmentTo(fragment,null,0);

                    }
                });
            }
            
            title.setText(examItem.GetTitle());
            
            button.setVisibility(View.VISIBLE);
            
            // The score arrives as a string; -1 is treated below as a paper not yet marked,
            // matching the value set when an attempt starts.
            float testScores = Float.parseFloat(examItem.GetTestscores());     //成绩
            // Branches are tested in order, and the first match wins. With pass mark 60, score 45
            // and attempt 1 of 3, the first branch shows a start or continue button plus the
            // not-passed tag, because an attempt exists. A score matching no branch leaves the
            // button text and state as set earlier.
            if (testScores >= 0 && testScores < examItem.GetPassmark() && examItem.GetCurrNumber() < examItem.GetTotalNumber()) {
                SpannableStringBuilder oneStyle;
                // Remaining time below the full duration in seconds means an attempt is in
                // progress, so the label is continue instead of start.
                if (examItem.GetRemainTime() < examItem.GetDuration() * 60) {
                    oneStyle = new SpannableStringBuilder(getString(R.string.continueexam) + " ");    //继续考试链接
                }else{
                    oneStyle = new SpannableStringBuilder(getString(R.string.startexam) + " ");   //开始考试链接
                }

                button.setText(oneStyle);
                button.setEnabled(true);
                if (examItem.GetCurrNumber() > 0) {
                    mTagText.setTextColor(getResources().getColor(R.color.state_error));
                    mTagText.setText(getString(R.string.train_applied_nopass1));
                }
            }else if(testScores == -1){
                button.setEnabled(false);
                button.setText(getString(R.string.exam_disable_view)); 
                button.setVisibility(View.GONE);
                mTagText.setTextColor(getResources().getColor(R.color.text_important));
                mTagText.setText(getString(R.string.exam_disable_marking));
            }else if (testScores >= examItem.GetPassmark()) {    //大于等于最低分
                mTagText.setTextColor(getResources().getColor(R.color.state_success));
                mTagText.setText(getString(R.string.exam_disable_pass));
                if (examItem.GetViewAnswer()) {
                    button.setEnabled(true);
                    button.setText(getString(R.string.checkexam));
                }else{
                	button.setEnabled(false);
                	button.setText(getString(R.string.exam_disable_view));  //考试已通过，无法查看答案
                	button.setVisibility(View.GONE);
                }
            }else if(examItem.GetCurrNumber() == examItem.GetTotalNumber()){                                        //已达到总的考试次数
                if (testScores < examItem.GetPassmark()) {
                    mTagText.setTextColor(getResources().getColor(R.color.state_error));
                    mTagText.setText(getString(R.string.train_applied_nopass1));
                }
                if (examItem.GetViewAnswer()) {      //是否查看答案的选项
                    button.setEnabled(true);
                    button.setText(getString(R.string.checkexam));
                }else {
                    button.setEnabled(false);
                    button.setText(getString(R.string.exam_disable_view));
                    button.setVisibility(View.GONE);
                }
            }
            
            // For example, a duration of 30 gives 1800 seconds; a remaining time of 1200 passes
            // 1200, while 2000 passes 1800.
            if (examItem.GetRemainTime() < examItem.GetDuration() * 60) {
            	time = examItem.GetRemainTime();
			}else {
				time = examItem.GetDuration() * 60;
			}
            
            String string;
            // After at least one attempt the summary shows the score (*** while unmarked) and the
            // completion time, with examjustnow when the time is empty.
            if (examItem.GetCurrNumber() > 0) {
                if (examItem.GetCompletetime().equals("")) {
                    string = "，" + getString(R.string.exam_examlist_detail3, getString(R.string.examjustnow));
                }else {
                    string = "，" + getString(R.string.exam_examlist_detail3, examItem.GetCompletetime());
                }
                if (testScores == -1) {
                    string = getString(R.string.exam_examlist_detail2, "***") + string;
                }else{
                    string = getString(R.string.exam_examlist_detail2, String.valueOf(testScores)) + string;
                }
            }else {
                // Not yet attempted: the required count and the completed count, which is required
                // minus uncompleted; for example 10 required and 4 uncompleted shows 6.
                string = getString(R.string.exam_examlist_detail1, examItem.GetRequirecount(), examItem.GetRequirecount() - examItem.GetUncompletecount());     // 未考试 
            }
            needText.setText(Html.fromHtml(string));                   
            needText.setVisibility(View.VISIBLE);
            
            String category = examItem.GetCategory();
            if(category == null || category.length() == 0){
                category = getString(R.string.justempty);                     //考试 所属类别字段
            }
            
            TypedArray menuArray = getResources().obtainTypedArray(R.array.exam_detail);
		    
            if (  ((Integer)contentLayout.getTag()).intValue() == contentLayout.getChildCount()  ) {
    			for (int i = 0; i < menuArray.length(); i++) {
    				
    				final View view = LayoutInflater.from(getActivity()).inflate(R.layout.li_survey_msg, contentLayout,false);
    				view.setTag(Integer.valueOf(menuArray.getResourceId(i, 0)));
    				contentLayout.addView(view);
    			
    			}
			}
           menuArray.recycle();
            
           for (int i = (Integer) contentLayout.getTag(); i < contentLayout.getChildCount(); i++) {
      			LinearLayout view = (LinearLayout) contentLayout.getChildAt(i);
      			switch ((Integer) view.getTag()) {
      			case R.string.description1: {
      				((TextView) view.getChildAt(0)).setText(getString(R.string.description1));
      				String desc = examItem.GetDesc();
      				TextView childAt = (TextView) view.getChildAt(1);
      				if (desc == null || desc.length() == 0) {
      					desc = getString(R.string.justempty);
      				}
      				childAt.setText(desc);
      				break;
      			}
      			
      			case R.string.survey_start_date:
      				((TextView) view.getChildAt(0)).setText(getString(R.string.survey_start_date));
      				((TextView) view.getChildAt(1)).setText(examItem.GetTimes());  //开始日期，考试则是开始时间
      				break;
      			case R.string.titletotal:
      				((TextView) view.getChildAt(0)).setText(getString(R.string.titletotal));
      				((TextView) view.getChildAt(1)).setText(""+examItem.GetQuestioncount());
      				break;
      			case R.string.publishdate:
      				((TextView) view.getChildAt(0)).setText(getString(R.string.publishdate));
      				((TextView) view.getChildAt(1)).setText(examItem.GetPubdate());
      				break;
      			case R.string.timelong1:
      				int duration = examItem.GetDuration();                   //考试时长 即考试答卷时长
      				((TextView) view.getChildAt(0)).setText(getString(R.string.timelong1));
      				((TextView) view.getChildAt(1)).setText(duration == -1 ? getString(R.string.maxtime) : duration + getString(R.string.time_m));
      				break;
      			case R.string.totalcredit:
      				((TextView) view.getChildAt(0)).setText(getString(R.string.totalcredit));
      				((TextView) view.getChildAt(1)).setText(""+examItem.GetFullmark());
      				break;
      			case R.string.passcredit:
      				((TextView) view.getChildAt(0)).setText(getString(R.string.passcredit));
      				((TextView) view.getChildAt(1)).setText(String.valueOf(examItem.GetPassmark()));
      				break;
      			default:
      				break;
      			}
      		}
        }
        // Replaced on every pass through updateView, so the click always reads the current fields.
        button.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
				if (nType == 1) {
					// A completed survey opens its analysis page after FormatUrlBySID. Otherwise
					// the survey screen opens for a result under SURVEY_REQUEST.
					if (surveyItem != null && surveyItem.GetIscomplete()) {
						CMGeneral general = new CMGeneral();
						CMWmlMycenterFragment fragment = CMWmlMycenterFragment.newInstance("", general.FormatUrlBySID(surveyItem.GetAnalyze()),
								getString(R.string.survey_result));

						((BaseActivity) getActivity()).PushFragmentToDetailsWithPopAll(fragment);
					} else {
						CMSurveyFragment fragment = CMSurveyFragment.newInstance(strId, surveyItem.GetTitle());
						((BaseActivity) getActivity()).startDialogFragmentForResult(fragment, SURVEY_REQUEST,CMSurveyMedelFragment.this);
					}
                }else if (nType == 2) {
                	mback = true;
                	// Exercise screen in mode 1; mback makes onResume refresh the counts when the
                	// user comes back.
                	CMExamExerciseFragment fragment = CMExamExerciseFragment.newInstance(1,strId, exerItem.GetTitle(), nIndex,0);
					((BaseActivity) getActivity()).PushFragmentToDetails(fragment);
				}else if (nType == 3){
					float testScores = Float.parseFloat(examItem.GetTestscores());
					// Same condition as the display branch: while an attempt can be taken, mode 4
					// starts it with the computed time, provided the device is online. Every other
					// case opens mode 5 with time -1 to view answers.
					if (testScores >= 0 && testScores < examItem.GetPassmark() && examItem.GetCurrNumber() < examItem.GetTotalNumber()) {
                        
                        CMGeneral general = new CMGeneral();
                        if(general.IsOffline()){
                            Toast.makeText(getActivity(), getString(R.string.networkerr), Toast.LENGTH_SHORT).show();
                            
                        }else{
                        	mback = true;
                            CMExamExerciseFragment fragment = CMExamExerciseFragment.newInstance(4,strId, examItem.GetTitle(), nIndex, time);
                            ((BaseActivity)getActivity()).startDialogFragmentForResult(fragment, EXAM_REQYEST,CMSurveyMedelFragment.this);
                            
                        }
                    }else {
                    	mback = true;
                        CMExamExerciseFragment fragment = CMExamExerciseFragment.newInstance(5,strId, examItem.GetTitle(), nIndex, -1);
                        ((BaseActivity)getActivity()).PushFragmentToDetailsWithPopAll(fragment);
                    }
				}
			}
        });
        
	}
	
	/**
	 * Refreshes once after returning from an exercise or exam screen, as flagged by mback.
	 */
	@Override
	public void onResume() {
	    super.onResume();
	    if (mback && nType ==2) {                //习题刷新 
		    CMGlobal gl = CMGlobal.getInstance();
            mback = false;
            int nQuestioncount = exerItem.GetQuestioncount();
            CMExerciseList mExecise = gl.mExamExeciseUIData.exexiselist;
            if (mExecise == null ) {
				mExecise = new CMExerciseList();
			}
            // The shared list reloads the item's progress, or a new list is used when none is
            // cached; the current index is then taken from the refreshed item.
            mExecise.Refresh(exerItem);
            nIndex = exerItem.GetCurIndex();
            
            CMExercise handlerp = new CMExercise();
           int mWrongCount = handlerp.GetWrongCountExcise(strId);
           // Unlike updateView, a zero count here also clears the right navigation.
           if (mWrongCount == 0) {
				setRightNaviNone();
                mWrongText.setVisibility(View.GONE);
			}else {
				setRightNaviTxt(getString(R.string.wrongquestions));
				mWrongText.setVisibility(View.VISIBLE);
				mWrongText.setText(String.valueOf(mWrongCount));
			}
        	
        	 int nCcount = exerItem.GetCompleteCount();
             if (nCcount > 0) {
 				button.setText(getString(R.string.startexciseagain));
 			}else {
 				button.setText(getString(R.string.startexcise));
 			}
        	
            String string = String.format(getString(R.string.exam_exercise_detail),
                    nCcount,
                    nQuestioncount);

            double mRcount;
            String right;
            if (nCcount != 0) {
                mRcount = ((handlerp.GetRightCountExcise(strId)) * 1.0) / (nCcount * 1.0);
                NumberFormat number = NumberFormat.getPercentInstance();
                number.setMinimumFractionDigits(2);
                String str = number.format(mRcount);
                right = getString(R.string.exciseright, str);
            } else {
                String str = "0.00%";
                right = getString(R.string.exciseright, str);
            }

            string = string + "，" + right;
            needText.setText(Html.fromHtml(string));
        }
        // For an exam, progress saved in the shared UI data is copied into the item. With no
        // finished attempt, both the question count and the remaining time are copied and the
        // shared list is updated; otherwise only the index is copied. updateView then redraws.
        if (nType == 3 && mback == true) {
        	mback = false;
        	
        	CMGlobal gl = CMGlobal.getInstance();
            // All updates go to the shared list.
            CMExamList mExam = gl.mExamExeciseUIData.examelist;

            if (examItem.GetCurrNumber() ==0) {
            	button.setText(getString(R.string.continueexam));
            	int count = gl.mExamExeciseUIData.examcount;
        		int nTime = gl.mExamExeciseUIData.examduration;
            	examItem.SetCurrIndex(count);
            	examItem.SetRemainTime(nTime);
            	mExam.Update(examItem);
            	nIndex = examItem.GetCurrIndex();
                time = examItem.GetRemainTime();
			}else {
				int count = gl.mExamExeciseUIData.examcount;
				examItem.SetCurrIndex(count);
				nIndex = examItem.GetCurrIndex();
			}
        	updateView();
        	
        }
	}
	
	@Override
    public void onDestroyView() {
        super.onDestroyView();
    }
	
	/**
	 * SURVEY_REQUEST with OK passes OK to the activity and closes this page. EXAM_REQYEST with OK
	 * counts a new attempt and resets the item before refetching. RESULT_DOREFRESH is passed on to
	 * the activity and closes the page.
	 */
	@Override
	public void onFragmentResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == BaseActivity.RESULT_OK) {
			if (requestCode == SURVEY_REQUEST) {
				((BaseActivity)getActivity()).setFragmentResult(BaseActivity.RESULT_OK);
				finish();
			} else if (requestCode == EXAM_REQYEST){
				mback = false;
				CMGlobal gl = CMGlobal.getInstance();
                CMExamList mExam = gl.mExamExeciseUIData.examelist;
                // A new attempt resets the score to -1, the remaining time to the full duration,
                // and the index to 0. It raises both the user completion count and the current
                // attempt number by one before storing the item in the shared list.
                int count = examItem.GetUsercompletecount();
                examItem.SetUsercompletecount(count + 1);
                examItem.SetTestscores("-1");                 //开始新考试成绩为 -1
                examItem.SetRemainTime(examItem.GetDuration() * 60); //初始时间
                examItem.SetCurrIndex(0);
                nIndex = 0;
                examItem.SetCurrNumber(examItem.GetCurrNumber() + 1);
                mExam.Update(examItem);
                
                if (examItem.GetCurrNumber() > 0) {
                    if (examItem.GetViewAnswer()) {
                        button.setVisibility(View.VISIBLE);
                        button.setText(getString(R.string.checkexam));
                    }else {
                        button.setVisibility(View.GONE);
                    }
                }

                String string;
                // This summary starts with the comma and has no score part.
                if (examItem.GetCurrNumber() > 0) {
                    if (examItem.GetCompletetime().equals("")) {
                        string = "，" + getString(R.string.exam_examlist_detail3, getString(R.string.examjustnow));
                    }else {
                        string = "，" + getString(R.string.exam_examlist_detail3, examItem.GetCompletetime());
                    }
                }else {
                    string = getString(R.string.exam_examlist_detail1, examItem.GetRequirecount(), examItem.GetRequirecount() - examItem.GetUncompletecount());
                }
                needText.setText(Html.fromHtml(string));
                
                needText.setVisibility(View.VISIBLE);
                
                // A fresh list with this fragment as listener is created so the fetch reply
                // redraws the page; the wait starts only when GetExamById returns true.
                mExamList = new CMExamList();
    			mExamList.SetListener(this);
    			updateView();
                if (mExamList.GetExamById(strId)) {
    				startWait();
    			}

			}
		}else if(resultCode == CMExamExerciseFragment.RESULT_DOREFRESH){
			((BaseActivity)getActivity()).setResult(CMExamExerciseFragment.RESULT_DOREFRESH);
			finish();
		}
		
		// Tested outside the result-code branches, so the wrong-question badge refreshes however
		// the wrong-question screen was closed.
		if (requestCode == WRONG_REQUEST) {
			mback = false;
			CMExercise exercise =new CMExercise();
			int count = exercise.GetWrongCountExcise(strId);
			if (count == 0) {
				mWrongText.setVisibility(View.GONE);
				setRightNaviNone();
			}else{
				mWrongText.setVisibility(View.VISIBLE);
				mWrongText.setText(String.valueOf(count));
			}
		}
	}
	/**
	 * Progress reports are ignored; only completion matters.
	 */
	@Override
    public void OnUpdateDataProgress(int nPercent) {

    }

    /**
     * Ends the wait started for the fetch, then returns if the view is gone. On success (Result 0)
     * the first fetched item replaces the local and cached item and the page is redrawn. Result
     * -17 shows a no-permission dialog whose confirm and cancel both close the page.
     * showCallbackMsg receives every result, successful or not.
     */
    @Override
    public void OnUpdateDataFinish(int Result) {
        cancelWait();

        if(getView() == null){
            return;
        }

        if (Result == 0) {
            if (nType == 1 ) {
            	surveyItem = mSurveyList.get(0);
            	CMGlobal.getInstance().mExamExeciseUIData.surveyitem = surveyItem;
            }else if (nType == 2) {
            	exerItem = mExerciseList.get(0);
            	CMGlobal.getInstance().mExamExeciseUIData.exciseitem = exerItem; //UIData中存所有的列表对象，每次获取单个对象进行更新
            	// The exercise list is cached too, so onResume can refresh the item through it.
            	CMGlobal.getInstance().mExamExeciseUIData.exexiselist = mExerciseList;
            	
			}else if (nType == 3) {
				examItem = mExamList.get(0);   
				CMGlobal.getInstance().mExamExeciseUIData.examitem = examItem;
				// The fetched exam list is cached only when no shared list exists yet; the update
				// below goes to whichever list is cached.
				if (CMGlobal.getInstance().mExamExeciseUIData.examelist == null) {
					CMGlobal.getInstance().mExamExeciseUIData.examelist = mExamList;
				}
			
			 Intent intent = new Intent();
				float testScores = Float.parseFloat(examItem.GetTestscores());
				// ispass stays -1 when no attempt exists, otherwise 1 for a pass and 0 for a fail;
				// for example, score 72 with pass mark 60 gives 1. It goes back to the activity as
				// an OK result.
				int isPass = -1;
				if (examItem.GetCurrNumber() > 0){//如果大于0的时候 
					isPass = testScores >= examItem.GetPassmark() ? 1 : 0;
					}
				intent.putExtra("ispass", isPass);
				((BaseActivity) getActivity()).setResult(BaseActivity.RESULT_OK,
						intent);
				CMGlobal.getInstance().mExamExeciseUIData.examelist.Update(examItem);
				}
        	updateView();
		}else if (Result == -17) { // 无权限
			if (nType == 1) {
				mAlertDialog = new SweetAlertDialog(getActivity(),1)
				.setTitleText(getString(R.string.nopowersurvey))
				.setContentText(null)
                .setConfirmText(getString(R.string.OK))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        finish();
                    }
                });
			}else {
				// Exam and exercise share this dialog and differ only in the title string.
				mAlertDialog = new SweetAlertDialog(getActivity(),1)
				.setTitleText(getString(nType == 3 ? R.string.nopowerexam : R.string.nopowerexercise))
				.setContentText(null)
				.setConfirmText(getString(R.string.OK))
				.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						finish();
					}
				});
			}
            mAlertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                
                @Override
                public void onCancel(DialogInterface dialog) {
                	finish();
                }
            });
            mAlertDialog.show();
		}
        showCallbackMsg(Result);

    }
}
