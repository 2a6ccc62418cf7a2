/*
 * Drives the survey, exercise and exam flows end to end under Robolectric. Each test logs in
 * through the AppTestCase helpers and opens a menu or list entry. It then follows each
 * DetailActivity a click starts: open reads the next started Intent from the application shadow
 * and builds the screen from it, and back passes a finished child's result to its caller. Every
 * click that starts a screen must be matched by one open, in the same order, because each started
 * intent is read only once. Exam countdowns run on the main looper, so the tests move them by
 * idling it for a set virtual time.
 */
package com.soldenor.mlplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.soldenor.mlplayer.business.TBrowserItem;
import com.soldenor.mlplayer.business.TSurveyListItem;
import com.soldenor.mlplayer.phone.DetailActivity;
import com.soldenor.sxzh.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubserver.LearningServer;

/** Surveys, exercises and exams, from the main screen through the stand-in. */
public class SurveysTest extends AppTestCase {

	/** The next DetailActivity some screen starts, with the caller paused meanwhile. */
	private static ActivityController<DetailActivity> open(ActivityController<?> caller) throws Exception {
		// A one-element array lets the waitFor lambda keep the intent it found, since a lambda
		// cannot assign a local variable.
		final Intent[] started = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so the wait ends only when a new
		// start has been queued since the last open.
		waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		// Pausing the caller before the child is built follows the order Android uses; callers
		// pass null when they hold no controller for the screen that made the click.
		if (caller != null)
			caller.pause();
		// setup takes the activity through create, start and resume, and the started intent's
		// extras decide which fragment it shows.
		ActivityController<DetailActivity> c = Robolectric.buildActivity(DetailActivity.class, started[0]).setup();
		// Runs the main-thread work that setup posted, such as fragment transactions, so
		// fragment() finds the fragment right after this returns.
		shadowOf(Looper.getMainLooper()).idle();
		return c;
	}

	@SuppressWarnings("unchecked")
	private static <F extends Fragment> F fragment(ActivityController<DetailActivity> c) {
		// The caller's assignment target fixes F; a fragment of another type fails with
		// ClassCastException there, and null comes back if nothing sits in content.
		return (F) c.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
	}

	/** Hands child's result to caller as Android does when child has finished. */
	private static void back(Activity caller, Activity child) {
		// Without finish the child would carry a default result, so the handover is refused unless
		// the child has really finished.
		assertTrue(child.isFinishing());
		// receiveResult matches the child's intent to the caller's pending request and calls the
		// caller's onActivityResult with the child's code and data.
		shadowOf(caller).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	private static ListView page(CMSurveyReportFragment report, int i) throws Exception {
		// i indexes the child fragment manager's fragments in the order they were added, which the
		// tests use as tab 0 for pending and tab 1 for completed.
		Fragment page = report.getChildFragmentManager().getFragments().get(i);
		ListView list = (ListView) page.getView().findViewById(R.id.list);
		// Loading is done once the list holds at least one row besides its header and footer
		// views.
		waitFor(() -> list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		return list;
	}

	private static String surveyTitles(ListView list) {
		StringBuilder s = new StringBuilder();
		// Header and footer positions give null items and are skipped; every title ends in ';', so
		// two surveys read "A;B;".
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemAtPosition(i) != null)
				s.append(((TSurveyListItem) list.getItemAtPosition(i)).GetTitle()).append(';');
		return s.toString();
	}

	/** Clicks option o (0 = A) of the question shown in content (q-th option group). */
	private static void choose(View root, int q, int o) {
		ViewGroup content = (ViewGroup) root.findViewById(R.id.content);
		// groups starts at -1 so the first RadioGroup counts as 0; other children, such as
		// question text, are not counted. With q = 1, the second RadioGroup gets the click, and if
		// q is past the last group nothing is clicked.
		int groups = -1;
		for (int i = 0; i < content.getChildCount(); i++)
			if (content.getChildAt(i) instanceof android.widget.RadioGroup && ++groups == q)
				((ViewGroup) content.getChildAt(i)).getChildAt(o).performClick();
	}

	private static void click(View root, int id) {
		root.findViewById(id).performClick();
		// Idles so any work the click posts has run before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Logs in and opens an exercise or exam from the news category's list of them: its info screen. */
	private static ActivityController<DetailActivity> navigate(String title) throws Exception {
		CMBrowserNewFragment news = openMenu(login("zhangsan", "123456"), "资讯");
		((ViewPager) news.getView().findViewById(R.id.contentViewPagerCourse)).setCurrentItem(2);
		// Tab 2 of the news pager holds the exercise and exam list.
		ListView list = list(news, 2);
		// Every row whose TBrowserItem title matches is clicked; rows of any other type are
		// skipped.
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemAtPosition(i) instanceof TBrowserItem && title.equals(((TBrowserItem) list.getItemAtPosition(i)).GetTitle()))
				list.performItemClick(null, i, i);
		// null because the main screen was not built through a controller here.
		return open(null);
	}

	@Test
	public void surveyIsTakenFromItsTabAndThenShowsCompletedWithItsResult() throws Exception {
		CMMainUI main = login("zhangsan", "123456");
		CMSurveyReportFragment report = openMenu(main, main.getString(R.string.menu_survey));
		ListView pending = page(report, 0);
		// Both surveys are pending before the test starts.
		assertEquals("2030年度培训需求调研;新员工入职培训反馈;", surveyTitles(pending));
		// Position 1 opens the first survey, as the title check below shows, so position 0 is not
		// a survey row.
		pending.performItemClick(null, 1, 0);

		ActivityController<DetailActivity> info = open(null);
		CMSurveyMedelFragment medel = fragment(info);
		assertEquals("2030年度培训需求调研", text(medel.getView(), R.id.title));
		click(medel.getView(), R.id.button);
		ActivityController<DetailActivity> take = open(info);
		CMSurveyFragment survey = fragment(take);
		// The submit button appears only once the questions have loaded.
		waitFor(() -> survey.getView().findViewById(R.id.button).getVisibility() == View.VISIBLE);
		choose(survey.getView(), 0, 1);
		click(survey.getView(), R.id.button);
		// With only the first group answered, submitting is refused with a toast built from
		// survey_unanswered and the argument 2.
		assertEquals(survey.getString(R.string.survey_unanswered, 2), toast());
		choose(survey.getView(), 1, 0);
		choose(survey.getView(), 1, 2);
		click(survey.getView(), R.id.button);
		waitFor(() -> take.get().isFinishing());
		// Results go back in the reverse of the opening order, from survey to info and then from
		// info to main, so that main reloads its lists.
		back(info.get(), take.get());
		back(main, info.get());

		waitFor(() -> surveyTitles(pending).equals("新员工入职培训反馈;"));
		((ViewPager) report.getView().findViewById(R.id.contentViewPagerExam)).setCurrentItem(1);
		ListView done = page(report, 1);
		// startsWith allows other completed surveys to follow this one.
		waitFor(() -> surveyTitles(done).startsWith("2030年度培训需求调研;"));
		done.performItemClick(null, 1, 0);
		CMWmlMycenterFragment result = fragment(open(null));
		// The result screen gets its page address under the "rank" argument, and the page is
		// fetched straight from the server to check the tallies.
		String url = result.getArguments().getString("rank");
		assertTrue(url, url.contains("page/survey/s1"));
		String page = new String(new java.net.URL(url).openStream().readAllBytes(), "UTF-8");
		assertTrue(page, page.contains("线下面授：1人") && page.contains("专业技能：2人"));
	}

	@Test
	public void exerciseIsAnsweredThenItsWrongAnswerReviewed() throws Exception {
		ActivityController<DetailActivity> info = navigate("安全生产知识练习");
		CMSurveyMedelFragment medel = fragment(info);
		// The info screen loads its title from the server after it opens.
		waitFor(() -> "安全生产知识练习".equals(text(medel.getView(), R.id.title)));
		click(medel.getView(), R.id.button);

		ActivityController<DetailActivity> run = open(info);
		CMExamExerciseFragment ex = fragment(run);
		View v = ex.getView();
		waitFor(() -> text(v, R.id.title).equals("发现火情应首先？"));
		click(v, R.id.button);
		// Pressing the button with nothing chosen only shows a toast.
		assertEquals(ex.getString(R.string.exam_choose), toast());
		choose(v, 0, 1);
		click(v, R.id.button);
		// Option B is wrong here, and the tag names A as the right answer through exam_wrong.
		waitFor(() -> text(v, R.id.textTag).equals(ex.getString(R.string.exam_wrong, "A")));
		// After feedback the same button moves on to the next question.
		click(v, R.id.button);
		choose(v, 0, 0);
		choose(v, 0, 1);
		click(v, R.id.button);
		waitFor(() -> text(v, R.id.textTag).equals(ex.getString(R.string.exam_right)));
		// Finishing the exercise and resuming info makes info reload its counts; no result is
		// handed back.
		run.get().finish();
		info.resume();
		assertEquals("1", text(medel.getView(), R.id.wrongtext));
		// Two of three questions done with one wrong gives the 50 percent shown.
		assertTrue(text(medel.getView(), R.id.need_text).startsWith("已完成2题，共3题，正确率50"));

		// rightbutton opens the review of the wrong answers.
		click(medel.getView(), R.id.rightbutton);
		ActivityController<DetailActivity> wrong = open(info);
		View w = fragment(wrong).getView();
		// Only one question was wrong, so the review holds one question.
		waitFor(() -> text(w, R.id.need_text).equals("第1/1题"));
		assertEquals("发现火情应首先？", text(w, R.id.title));
		// A is the answer the earlier feedback named as right.
		choose(w, 0, 0);
		click(w, R.id.button);
		waitFor(() -> text(w, R.id.button).equals(medel.getString(R.string.exam_finish)));
		click(w, R.id.button);
		back(info.get(), wrong.get());
		// Once no wrong answers are left, the wrong count is hidden.
		assertEquals(View.GONE, medel.getView().findViewById(R.id.wrongtext).getVisibility());
	}

	@Test
	public void exerciseWithoutRightsSaysSoAndCloses() throws Exception {
		// exercise_info returns result code -17 for this test, and the info screen shows an alert
		// in place of the exercise.
		server.api("exercise_info", call -> LearningServer.result(-17));
		ActivityController<DetailActivity> info = navigate("安全生产知识练习");
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		// The alert's first content child holds its message as its first child.
		ViewGroup alert = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(info.get().getString(R.string.nopowerexercise), ((TextView) alert.getChildAt(0)).getText().toString());
		ShadowDialog.getLatestDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		// Cancelling the alert finishes the info screen.
		assertTrue(info.get().isFinishing());
	}

	@Test
	public void examIsHandedInWithinItsTimeAndShowsTheServersScoreAndRanking() throws Exception {
		ActivityController<DetailActivity> info = navigate("安全生产考试");
		CMSurveyMedelFragment medel = fragment(info);
		// trim ignores padding around the button label.
		waitFor(() -> medel.getString(R.string.startexam).equals(text(medel.getView(), R.id.button).trim()));

		click(medel.getView(), R.id.rightbutton);
		CMWmlFragment rank = fragment(open(info));
		String url = rank.getArguments().getString("sUrl");
		assertTrue(url, url.contains("page/rank/x1"));
		assertTrue(new String(new java.net.URL(url).openStream().readAllBytes(), "UTF-8").contains("<td>王五</td><td>70</td>"));
		// open paused info, so it is resumed before its buttons are used again.
		info.resume();

		click(medel.getView(), R.id.button);
		ActivityController<DetailActivity> take = open(info);
		View v = fragment(take).getView();
		// The countdown starts at 30:00 on question 1 of 3.
		waitFor(() -> text(v, R.id.need_text).equals("第1/3题  剩余时间 30:00"));
		choose(v, 0, 0);
		click(v, R.id.button);
		choose(v, 0, 0);
		choose(v, 0, 1);
		click(v, R.id.button);
		choose(v, 0, 1);
		// On the last question the button changes to hand in.
		assertEquals(medel.getString(R.string.exam_handin), text(v, R.id.button));
		// Idling the looper for 60 virtual seconds moves the countdown from 30:00 to 29:00.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("第3/3题  剩余时间 29:00", text(v, R.id.need_text));
		click(v, R.id.button);
		waitFor(() -> take.get().isFinishing());
		// The score in the toast is the server's 70, not one worked out on the device.
		assertEquals(medel.getString(R.string.exam_score, "70"), toast());
		back(info.get(), take.get());
		waitFor(() -> text(medel.getView(), R.id.need_text).startsWith("成绩：70.0分"));
		assertEquals(medel.getString(R.string.exam_disable_pass), text(medel.getView(), R.id.textTag));
		assertEquals(medel.getString(R.string.checkexam), text(medel.getView(), R.id.button));
	}

	/** Starts the exam from its info screen: the exam screen, once its first question shows. */
	private static ActivityController<DetailActivity> startExam(ActivityController<DetailActivity> info) throws Exception {
		CMSurveyMedelFragment medel = fragment(info);
		// The start button is shown only once the exam info has loaded.
		waitFor(() -> medel.getView().findViewById(R.id.button).getVisibility() == View.VISIBLE);
		click(medel.getView(), R.id.button);
		ActivityController<DetailActivity> take = open(info);
		View v = fragment(take).getView();
		waitFor(() -> text(v, R.id.title).equals("发现火情应首先？"));
		return take;
	}

	@Test
	public void examLeftGoesOnWithItsAnswersAndTheNextAttemptStartsAfresh() throws Exception {
		ActivityController<DetailActivity> info = navigate("安全生产考试");
		CMSurveyMedelFragment medel = fragment(info);
		ActivityController<DetailActivity> take = startExam(info);
		View v = fragment(take).getView();
		choose(v, 0, 0);
		click(v, R.id.button);
		// Five seconds pass before leaving, so the exam has time and answers on record.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// finish comes before pause, as when the user leaves, and the result then goes back to
		// info.
		take.get().finish();
		take.pause();
		back(info.get(), take.get());
		info.resume();

		// The kept answer turns the start button into continue.
		assertEquals(medel.getString(R.string.continueexam), text(medel.getView(), R.id.button).trim());
		click(medel.getView(), R.id.button);
		ActivityController<DetailActivity> again = open(info);
		View w = fragment(again).getView();
		// The continued attempt opens at question 2, since question 1 was answered.
		waitFor(() -> text(w, R.id.need_text).startsWith("第2/3题"));
		choose(w, 0, 2);
		click(w, R.id.button);
		choose(w, 0, 1);
		click(w, R.id.button);
		waitFor(() -> again.get().isFinishing());
		// The score is 40 after answering all three questions over the two sittings.
		assertEquals(medel.getString(R.string.exam_score, "40"), toast());
		back(info.get(), again.get());
		info.resume();

		waitFor(() -> text(medel.getView(), R.id.need_text).startsWith("成绩：40.0分"));
		click(medel.getView(), R.id.button);
		View n = fragment(open(info)).getView();
		waitFor(() -> text(n, R.id.need_text).startsWith("第1/3题"));
		// The first option of the first group is unchecked, so the finished attempt's answers are
		// not carried into the new one.
		assertTrue(!((android.widget.CompoundButton) ((ViewGroup) ((ViewGroup) n.findViewById(R.id.content)).getChildAt(0)).getChildAt(0)).isChecked());
	}

	@Test
	public void examRunningOutOfTimeIsHandedInAsItStands() throws Exception {
		ActivityController<DetailActivity> info = navigate("安全生产考试");
		CMSurveyMedelFragment medel = fragment(info);
		ActivityController<DetailActivity> take = startExam(info);
		View v = fragment(take).getView();
		choose(v, 0, 0);
		// 1800 virtual seconds use up the full 30:00, and the exam is handed in with only the
		// first answer.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1800));
		waitFor(() -> take.get().isFinishing());
		back(info.get(), take.get());
		waitFor(() -> text(medel.getView(), R.id.need_text).startsWith("成绩：40.0分"));
		// A score of 40 shows the not-passed tag, and the button offers a new start.
		assertEquals(medel.getString(R.string.train_applied_nopass1), text(medel.getView(), R.id.textTag));
		assertEquals(medel.getString(R.string.startexam), text(medel.getView(), R.id.button).trim());
	}
}
