/*
 * Loads the survey with the given id through CMExercise, which reports back here twice: as update
 * listener when loading finishes and as simple result listener when submission finishes. When
 * loading ends, each question is listed with its number, and CMExamExerciseFragment.AddOptions
 * builds its options. Submit blocks until every question has a non-empty answer, then commits. A
 * successful commit returns RESULT_OK and closes the page.
 */
package com.soldenor.mlplayer;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldenor.mlplayer.business.CMExercise;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.sxzh.R;

/** Takes a survey: all its questions on one page; submitted only when every one is answered. */
public class CMSurveyFragment extends BaseFragment implements IMCommon.IMUpdateDataListener, IMCommon.IMSimpleResultListener {

	private String mId;
	private CMExercise mSurvey;
	private LinearLayout mContent;
	private Button mButton;

	public static CMSurveyFragment newInstance(String id, String title) {
		CMSurveyFragment f = new CMSurveyFragment();
		Bundle b = new Bundle();
		b.putString("id", id);
		b.putString("title", title);
		f.setArguments(b);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ui_my_survey_page, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mId = getArguments().getString("id");
		setTitle(R.string.survey);
		setLeftBack();
		setRightNaviNone();
		((TextView) getView().findViewById(R.id.title)).setText(getArguments().getString("title"));
		mContent = (LinearLayout) getView().findViewById(R.id.content);
		mButton = (Button) getView().findViewById(R.id.button);
		mButton.setText(R.string.survey_submit);
		mButton.setOnClickListener(v -> Submit());
		// This fragment serves as both listeners: OnUpdateDataFinish handles the loaded questions,
		// and OnRequestFinish handles the commit.
		mSurvey = new CMExercise(this, this);
		mSurvey.RequestSurvey(mId);
		startWait();
	}

	@Override
	public void onDestroyView() {
		// Together with the getView() checks in both callbacks, this keeps a request still running
		// from touching a destroyed view.
		mSurvey.Cancel();
		super.onDestroyView();
	}

	private void Submit() {
		// The first unanswered question stops submission, and the toast names it 1-based, so index
		// 2 is shown as question 3.
		for (int i = 0; i < mSurvey.size(); i++) {
			if (mSurvey.get(i).GetAnswer().length() == 0) {
				Toast.makeText(getActivity(), getString(R.string.survey_unanswered, i + 1), Toast.LENGTH_SHORT).show();
				return;
			}
		}
		// The button stays disabled while the commit runs, so it cannot be sent twice;
		// OnRequestFinish enables it again.
		mButton.setEnabled(false);
		startWait();
		mSurvey.CommitSurvey(mId);
	}

	@Override
	public void OnUpdateDataProgress(int nPercent) {
	}

	@Override
	public void OnUpdateDataFinish(int Result) {
		cancelWait();
		// The result may arrive after the view is gone, and then there is nothing to fill.
		if (getView() == null)
			return;
		showCallbackMsg(Result);
		// The loop runs only when Result is 0, so a failed load adds no rows.
		for (int i = 0; Result == 0 && i < mSurvey.size(); i++) {
			TextView text = new TextView(getActivity());
			text.setText((i + 1) + ". " + mSurvey.get(i).GetTitle());
			mContent.addView(text);
			CMExamExerciseFragment.AddOptions(mContent, mSurvey.get(i), true);
		}
		// On a failed load the submit button is hidden, because there are no questions to answer.
		mButton.setVisibility(Result == 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void OnRequestFinish(int Result) {
		cancelWait();
		if (getView() == null)
			return;
		// The button is enabled again whatever the result, so a failed commit can be retried.
		mButton.setEnabled(true);
		showCallbackMsg(Result);
		if (Result == 0) {
			Toast.makeText(getActivity(), R.string.survey_submitted, Toast.LENGTH_SHORT).show();
			((BaseActivity) getActivity()).setFragmentResult(Activity.RESULT_OK);
			finish();
		}
	}
}
