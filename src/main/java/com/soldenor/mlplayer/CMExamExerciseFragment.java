/*
 * One screen for exercises and exams, steered by mMode: modes 1 and 2 load through RequestExercise
 * and commit each question with CommitExercise, modes 4 and 5 load through RequestExam, and mode 4
 * hands in with CommitExam. OnUpdateDataFinish shows the first question once loading succeeds;
 * then Show draws one question, OnButton commits or moves on, and OnRequestFinish handles each
 * commit's answer. In mode 4 the one-second mTick counts mTime down and hands in at zero, while
 * onPause saves index, time and answers into CMGlobal's mExamExeciseUIData. mHandedIn keeps to one
 * hand-in at a time and stops the clock.
 */
package com.soldenor.mlplayer;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.soldenor.mlplayer.business.CMExercise;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TOption;
import com.soldenor.sxzh.R;

/**
 * Answers an exercise (mode 1) or its wrong answers (mode 2) question by question, each answer
 * scored by the server at once; takes an exam (mode 4) within time seconds and hands it in; shows
 * an exam's last answer sheet with the right answers (mode 5). index is the question to start at.
 */
public class CMExamExerciseFragment extends BaseFragment implements IMCommon.IMUpdateDataListener, IMCommon.IMSimpleResultListener {

	/** The exam can no longer be taken: the screens below are to reload. */
	public static final int RESULT_DOREFRESH = Activity.RESULT_FIRST_USER + 1;

	/**
	 * mIndex is the question shown; mTime is the seconds left in mode 4.
	 */
	private int mMode, mIndex, mTime;
	private String mId;
	/**
	 * Set when a hand-in starts and cleared only when it fails; the tick and onPause both stop at
	 * it.
	 */
	private boolean mHandedIn = false;
	private CMExercise mExercise;
	private TextView mTitle, mNeed, mTag;
	private LinearLayout mContent;
	private Button mButton;

	/**
	 * Each run takes one second off: with 90 left the first tick shows 01:29, and with 1 left it
	 * hands in instead of showing 00:00.
	 */
	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			// Stops for good once the view is gone or a hand-in is under way, so no tick outlives
			// the screen.
			if (getView() == null || mHandedIn)
				return;
			if (--mTime <= 0) {
				HandIn();
				return;
			}
			ShowNeed();
			getView().postDelayed(this, 1000);
		}
	};

	public static CMExamExerciseFragment newInstance(int mode, String id, String title, int index, int time) {
		CMExamExerciseFragment f = new CMExamExerciseFragment();
		Bundle b = new Bundle();
		b.putInt("mode", mode);
		b.putString("id", id);
		b.putString("title", title);
		b.putInt("index", index);
		b.putInt("time", time);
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
		Bundle b = getArguments();
		mMode = b.getInt("mode");
		mId = b.getString("id");
		mIndex = b.getInt("index");
		mTime = b.getInt("time");
		setTitle(b.getString("title", ""));
		setLeftBack();
		mTitle = (TextView) getView().findViewById(R.id.title);
		mNeed = (TextView) getView().findViewById(R.id.need_text);
		mTag = (TextView) getView().findViewById(R.id.textTag);
		mContent = (LinearLayout) getView().findViewById(R.id.content);
		mButton = (Button) getView().findViewById(R.id.button);
		mButton.setOnClickListener(v -> OnButton());
		setRightNaviNone();
		// Only mode 4 gets the hand-in button; modes 4 and 5 get the previous button, which does
		// nothing on the first question.
		if (mMode == 4) {
			setRightNaviTxt(getString(R.string.exam_handin));
			setRightOnClick(v -> HandIn());
		}
		if (mMode >= 4) {
			setRight2NaviTxt(getString(R.string.exam_prev));
			setRight2OnClick(v -> {
				if (mIndex > 0)
					Show(mIndex - 1);
			});
		}
		mExercise = new CMExercise(this, this);
		// Modes 1 and 2 load the exercise, true asking for the wrong answers; every other mode
		// loads the exam, true asking for the answer sheet.
		if (mMode <= 2)
			mExercise.RequestExercise(mId, mMode == 2);
		else
			mExercise.RequestExam(mId, mMode == 5);
		startWait();
	}

	@Override
	public void onPause() {
		super.onPause();
		// An exam left without handing it in goes on later from here, with the time left and the
		// answers chosen.
		if (mMode == 4 && !mHandedIn) {
			CMGlobal.getInstance().mExamExeciseUIData.examcount = mIndex;
			CMGlobal.getInstance().mExamExeciseUIData.examduration = mTime;
			CMGlobal.getInstance().mExamExeciseUIData.examanswers = mExercise.Answers();
		}
	}

	@Override
	public void onDestroyView() {
		mExercise.Cancel();
		super.onDestroyView();
	}

	@Override
	public void OnUpdateDataProgress(int nPercent) {
	}

	@Override
	public void OnUpdateDataFinish(int Result) {
		cancelWait();
		if (getView() == null)
			return;
		// In mode 4 this result closes the screen with RESULT_DOREFRESH before any message is
		// shown.
		if (Result == -17 && mMode == 4) {
			((BaseActivity) getActivity()).setFragmentResult(RESULT_DOREFRESH);
			finish();
			return;
		}
		showCallbackMsg(Result);
		// A failed load shows only its message; no question is drawn.
		if (Result != 0)
			return;
		if (mMode == 4)
			mExercise.SetAnswers(CMGlobal.getInstance().mExamExeciseUIData.examanswers);
		// Mode 2 always starts at the first question; the others start at index when it is in
		// range, so index 7 with 5 questions starts at 0.
		Show(mMode != 2 && mIndex < mExercise.size() ? mIndex : 0);
		// The clock starts only with time left; an exam with time 0 has no countdown and no
		// remaining-time text.
		if (mMode == 4 && mTime > 0)
			getView().postDelayed(mTick, 1000);
	}

	private void Show(int index) {
		mIndex = index;
		CMExercise.TQuestion q = mExercise.get(index);
		boolean last = index == mExercise.size() - 1;
		// A question counts as scored always in mode 5 and in modes 1 and 2 once answered; scored
		// questions have their options disabled.
		boolean scored = mMode == 5 || (mMode <= 2 && q.IsAnswered());
		mTitle.setText(q.GetTitle());
		ShowNeed();
		mContent.removeAllViews();
		AddOptions(mContent, q, !scored && mMode != 5);
		// The tag is empty until scored, shows the right answer in mode 5, and otherwise says
		// right or wrong, with the right answer when wrong.
		mTag.setText(!scored ? "" : mMode == 5 ? getString(R.string.exam_rightanswer, RightAnswer(q))
				: q.IsRight() ? getString(R.string.exam_right) : getString(R.string.exam_wrong, RightAnswer(q)));
		// Mode 4 shows next, or hand in on the last question; an unscored exercise question shows
		// OK to commit it; the rest show next, or finish on the last.
		int text = mMode == 4 ? (last ? R.string.exam_handin : R.string.exam_next)
				: mMode <= 2 && !scored ? R.string.OK : last ? R.string.exam_finish : R.string.exam_next;
		mButton.setText(text);
		mButton.setVisibility(View.VISIBLE);
	}

	private void ShowNeed() {
		String s = getString(R.string.exam_progress, mIndex + 1, mExercise.size());
		if (mMode == 4 && mTime > 0)
			s += "  " + getString(R.string.exam_remain, String.format("%02d:%02d", mTime / 60, mTime % 60));
		mNeed.setText(s);
	}

	private void OnButton() {
		CMExercise.TQuestion q = mExercise.get(mIndex);
		boolean last = mIndex == mExercise.size() - 1;
		// An unanswered exercise question is committed, unless nothing is chosen; the button stays
		// disabled until OnRequestFinish, so it cannot be committed twice.
		if (mMode <= 2 && !q.IsAnswered()) {
			if (q.GetAnswer().length() == 0) {
				Toast.makeText(getActivity(), R.string.exam_choose, Toast.LENGTH_SHORT).show();
			} else {
				mButton.setEnabled(false);
				mExercise.CommitExercise(mId, q, mIndex, mMode == 2);
			}
		} else if (!last) {
			Show(mIndex + 1);
		} else if (mMode == 4) {
			HandIn();
		} else {
			finish();
		}
	}

	/**
	 * Reached from the button, the top bar and the clock; a second call while one is running is
	 * ignored.
	 */
	private void HandIn() {
		if (mHandedIn)
			return;
		mHandedIn = true;
		startWait();
		mExercise.CommitExam(mId);
	}

	@Override
	public void OnRequestFinish(int Result) {
		cancelWait();
		if (getView() == null)
			return;
		// Re-enabled after every answer, since OnButton disabled it for the commit.
		mButton.setEnabled(true);
		// Outside mode 4 the answer is a question's commit; on success the same question is
		// redrawn to show its score.
		if (mMode != 4) {
			showCallbackMsg(Result);
			if (Result == 0)
				Show(mIndex);
		} else if (Result == 0) {
			// The next attempt starts afresh.
			CMGlobal.ExamExeciseUIData ui = CMGlobal.getInstance().mExamExeciseUIData;
			// Clears what onPause stored, so the next load restores no answers.
			ui.examcount = ui.examduration = 0;
			ui.examanswers = null;
			Toast.makeText(getActivity(), getString(R.string.exam_score, mExercise.GetScore()), Toast.LENGTH_SHORT).show();
			((BaseActivity) getActivity()).setFragmentResult(Activity.RESULT_OK);
			finish();
		} else if (Result == -17) {
			((BaseActivity) getActivity()).setFragmentResult(RESULT_DOREFRESH);
			finish();
		} else {
			// After a failed hand-in the flag is cleared so it can be tried again.
			mHandedIn = false;
			showCallbackMsg(Result);
			// The clock stopped at the hand-in: it runs on while time is left.
			if (mTime > 0) {
				getView().removeCallbacks(mTick);
				getView().postDelayed(mTick, 1000);
			}
		}
	}

	/**
	 * Letters of the right options in order: options 0 and 2 right gives "AC".
	 */
	private static String RightAnswer(CMExercise.TQuestion q) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < q.GetOptions().size(); i++)
			if (q.GetOptions().get(i).GetOptionItemRightAnswer())
				s.append((char) ('A' + i));
		return s.toString();
	}

	/** The question's options as radio buttons (one to choose) or check boxes (several). */
	static void AddOptions(LinearLayout parent, CMExercise.TQuestion q, boolean enabled) {
		// All options share one RadioGroup so that radio buttons exclude each other; each gets a
		// generated id, which the group needs to track the checked one.
		RadioGroup group = new RadioGroup(parent.getContext());
		for (int i = 0; i < q.GetOptions().size(); i++) {
			final TOption o = q.GetOptions().get(i);
			CompoundButton b = q.GetType() == CMExercise.MULTIPLE ? new CheckBox(parent.getContext()) : new RadioButton(parent.getContext());
			b.setId(View.generateViewId());
			b.setText((char) ('A' + i) + ". " + o.GetText());
			b.setChecked(o.GetCheck());
			b.setEnabled(enabled);
			// Every change is written back to the option, so the chosen answer and the saved
			// answers read what the user picked.
			b.setOnCheckedChangeListener((v, checked) -> o.SetCheck(checked));
			group.addView(b);
		}
		parent.addView(group);
	}
}
