/*
 * Robolectric tests of the training screens, run against the server whose url the base class
 * gives. Each test starts with open(), which logs in as zhangsan, opens the training menu entry
 * and waits until the browser's CMMyTrainListFragment has a loaded first page. The row helpers
 * then read that list's data adapter. Tests act through clicks and use waitFor for answers that
 * arrive asynchronously, shown as row texts or toasts. applyAs and get reach the server over HTTP
 * as other accounts, which changes what the app's next request sees.
 */
package com.soldenor.mlplayer.train;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.soldenor.mlplayer.AppTestCase;
import com.soldenor.mlplayer.CMBrowserNewFragment;
import com.soldenor.mlplayer.CMMainUI;
import com.soldenor.mlplayer.CMSurveyReportFragment;
import com.soldenor.mlplayer.business.TBrowserItem;
import com.soldenor.mlplayer.business.TTrainApplyItem;
import com.soldenor.sxzh.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.net.URL;

/** Training: my trainings, their content and surveys, applying, sign-in. */
public class TrainingTest extends AppTestCase {

	/**
	 * Set by open(). main is needed again when the sign-in test hands an activity result back to
	 * it.
	 */
	private CMMainUI main;
	private CMBrowserNewFragment browser;

	/** The training page of the main menu's training category, its first list loaded. */
	private CMMyTrainListFragment open() throws Exception {
		main = login("zhangsan", "123456");
		waitFor(() -> main.getCurrentFragment() != null); // the category entries are in the menu
		browser = openMenu(main, "培训");
		// A one-slot array, since the lambda below can only capture an effectively final local but
		// must hand the found fragment out.
		CMMyTrainListFragment[] page = new CMMyTrainListFragment[1];
		waitFor(() -> {
			for (Fragment f : browser.getChildFragmentManager().getFragments())
				if (f instanceof CMMyTrainListFragment)
					page[0] = (CMMyTrainListFragment) f;
			// The fragment is added and its list filled asynchronously, so waiting only for the
			// fragment would let a test read an empty list.
			return page[0] != null && rows(page[0]).getCount() > 0;
		});
		return page[0];
	}

	private static ListView list(Fragment f) {
		return (ListView) f.getView().findViewById(R.id.list);
	}

	private static ListAdapter rows(Fragment f) {
		// The cast holds only while the list has a header or footer view, since ListView wraps its
		// adapter only then. The wrapped adapter counts data rows alone, so index 0 is the first
		// training.
		return ((HeaderViewListAdapter) list(f).getAdapter()).getWrappedAdapter();
	}

	private static View row(Fragment f, int i) {
		// A null convertView makes the adapter build a new row from its current item on each call,
		// so later reads see updated data without the list laying itself out again.
		return rows(f).getView(i, null, list(f));
	}

	private static String line(Fragment f, int i, int id) {
		return text(row(f, i), id);
	}

	@Test
	public void myTrainingsShowTheirDetailsAndOpenContentAndSurveys() throws Exception {
		CMMyTrainListFragment page = open();
		assertEquals(2, rows(page).getCount());
		assertEquals("新员工入职培训", line(page, 0, R.id.train_title));
		assertEquals("讲师：王老师", line(page, 0, R.id.train_line1));
		assertEquals("时间：2030-05-10 09:00", line(page, 0, R.id.train_line2));
		assertEquals("地点：总部三楼培训室", line(page, 0, R.id.train_line3));
		assertEquals("公司制度、企业文化与岗位基础。", line(page, 0, R.id.train_desc));
		assertEquals("管理能力培训", line(page, 1, R.id.train_title));

		// ListView positions count header views, unlike the indexes given to row() and line().
		list(page).performItemClick(null, 1, 1);
		CMTrainDetailFragment detail = detail(CMTrainDetailFragment.class);
		ViewPager pager = (ViewPager) detail.getView().findViewById(R.id.contentViewPagerExam);
		waitFor(() -> pager.getAdapter() != null);
		assertEquals(2, pager.getAdapter().getCount());
		Fragment content = detail.getChildFragmentManager().getFragments().get(0);
		waitFor(() -> rows(content).getCount() == 2);
		assertEquals("新员工入职指南", ((TBrowserItem) rows(content).getItem(0)).GetTitle());

		pager.setCurrentItem(1);
		// Runs the main looper's queued work so the page change and its fragment transactions
		// finish before page 1's fragment is taken.
		shadowOf(Looper.getMainLooper()).idle();
		CMSurveyReportFragment surveys = (CMSurveyReportFragment) pager.getAdapter().instantiateItem(pager, 1);
		Fragment surveyList = surveys.getChildFragmentManager().getFragments().get(0);
		waitFor(() -> rows(surveyList).getCount() > 0);
	}

	@Test
	public void applyingChangesTheTrainingAndCancellingUndoesIt() throws Exception {
		CMMyTrainListFragment page = open();
		page.getView().findViewById(R.id.train_applylist).performClick();
		// Both checks are needed: right after the click the adapter may still hold the two old
		// training items.
		waitFor(() -> rows(page).getItem(0) instanceof TTrainApplyItem && rows(page).getCount() == 3);
		Button joined = (Button) row(page, 0).findViewById(R.id.train_action);
		assertEquals("已参加", joined.getText().toString());
		assertFalse(joined.isEnabled());
		assertFalse(row(page, 2).findViewById(R.id.train_action).isEnabled());
		assertEquals("已报名 0/2 人，截止 2099-12-31 18:00", line(page, 1, R.id.train_line3));

		row(page, 1).findViewById(R.id.train_action).performClick();
		waitFor(() -> "操作成功".equals(toast()));
		assertEquals("已报名 1/2 人，截止 2099-12-31 18:00", line(page, 1, R.id.train_line3));
		assertEquals("取消报名", text(row(page, 1), R.id.train_action));

		// The server refuses a second application, whatever an old item says.
		TTrainApplyItem again = new TTrainApplyItem();
		again.SetID("t2");
		// Starts at 1 so the wait below can't pass before the listener has reported.
		int[] result = {1};
		again.SetListener(null, r -> result[0] = r);
		again.Apply();
		waitFor(() -> result[0] == -51);

		// The row's action now cancels the application, so this click brings the count back to 0/2
		// and the label back to 报名.
		row(page, 1).findViewById(R.id.train_action).performClick();
		waitFor(() -> text(row(page, 1), R.id.train_action).equals("报名"));
		assertEquals("已报名 0/2 人，截止 2099-12-31 18:00", line(page, 1, R.id.train_line3));

		// Two others take the places meanwhile: the refused row then shows the training as it is.
		applyAs("wangwu", "t2");
		applyAs("lisi", "t2");
		// The row still shows 0/2 here, since nothing refreshed it after the two applications made
		// outside the app.
		row(page, 1).findViewById(R.id.train_action).performClick();
		waitFor(() -> "当前不能报名".equals(toast()));
		waitFor(() -> line(page, 1, R.id.train_line3).equals("已报名 2/2 人，截止 2099-12-31 18:00"));
		assertFalse(row(page, 1).findViewById(R.id.train_action).isEnabled());
	}

	/** Applies for the training as another account, straight at the server. */
	private void applyAs(String name, String id) throws Exception {
		String sid = new JSONObject(get("api/login?name=" + name + "&password=123456")).getString("sid");
		// Asserting result 0 makes a refused application fail here, rather than later as a wrong
		// count.
		assertEquals(0, new JSONObject(get("api/trainapply?sid=" + sid + "&id=" + id)).getInt("result"));
	}

	private String get(String path) throws Exception {
		return new String(new URL(server.url() + path).openStream().readAllBytes(), "UTF-8");
	}

	@Test
	public void signingInShowsTheSignInInformation() throws Exception {
		CMMyTrainListFragment page = open();
		page.getView().findViewById(R.id.train_sign).performClick();
		CMTrainSignFragment sign = detail(CMTrainSignFragment.class);
		EditText code = (EditText) sign.getView().findViewById(R.id.sign_code);
		code.setText("123");
		// Each refused code is waited for by its own toast before the next code is typed, so one
		// toast can't be taken for the other.
		sign.getView().findViewById(R.id.sign_button).performClick();
		waitFor(() -> "签到码无效".equals(toast()));
		code.setText("880002");
		sign.getView().findViewById(R.id.sign_button).performClick();
		waitFor(() -> "您不是该培训的学员".equals(toast()));

		code.setText("880001");
		sign.getView().findViewById(R.id.sign_button).performClick();
		waitFor(() -> sign.getActivity().isFinishing());
		// Robolectric doesn't deliver a finished activity's result on its own. The test takes the
		// sign activity's result code and intent and hands them to main, paired with the intent
		// main started for a result.
		ShadowActivity opener = shadowOf(main);
		opener.receiveResult(opener.getNextStartedActivityForResult().intent, shadowOf(sign.getActivity()).getResultCode(),
				shadowOf(sign.getActivity()).getResultIntent());
		CMSignInfoFragment info = detail(CMSignInfoFragment.class);
		// The sign-in information is loaded after the fragment shows, so the name is waited for
		// before the other texts are read.
		waitFor(() -> text(info.getView(), R.id.sign_name).length() > 0);
		assertEquals("新员工入职培训", text(info.getView(), R.id.sign_title));
		assertEquals("姓名：张三", text(info.getView(), R.id.sign_name));
		assertEquals("已签到 1/1 人", text(info.getView(), R.id.sign_count));
		assertEquals(View.VISIBLE, info.getView().findViewById(R.id.sign_state).getVisibility());
	}
}
