/*
 * Drives the Q&A screens from the main menu: paging and category filtering of the question list,
 * the three personal tabs, the question detail with following, likes and answers, choosing a best
 * answer, and asking a question with a category, reward, picture and expert. openQa logs in and
 * keeps the main activity in main, which the popup and menu helpers use afterwards. Screens opened
 * on top of other screens return their results through returnResult, pickFile plays the album
 * picker, and api checks server-side effects with its own login, independently of the app's
 * session.
 */
package com.soldenor.mlplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.soldenor.mlplayer.CMQAListFragment.CMQAListInnerFragment;
import com.soldenor.mlplayer.business.TContactsItem;
import com.soldenor.mlplayer.business.TQAItem;
import com.soldenor.sxzh.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Base64;

/** Q&A: lists, question detail, answers, best answer, follow, like, asking. */
public class QaTest extends AppTestCase {

	/**
	 * Set by openQa. techCategory and rightMenu click title-bar views on it, and returnResult
	 * hands results back to it.
	 */
	private CMMainUI main;

	/** The Q&A screen of the main menu, its list loaded. */
	private CMQAListFragment openQa() throws Exception {
		main = login("zhangsan", "123456");
		CMQAListFragment qa = openMenu(main, main.getString(R.string.menu_qa));
		// The first tab is ready when its adapter holds the first page of ten questions.
		waitFor(() -> page(qa, 0).mAdapter.getCount() == 10);
		return qa;
	}

	/**
	 * Tabs are found by their "position" argument, not by their index in the fragment list. The
	 * result is null when that tab's fragment has not been created yet, and every child fragment
	 * is assumed to be a CMQAListInnerFragment.
	 */
	private static CMQAListInnerFragment page(CMQAListFragment f, int position) {
		for (Object p : f.getChildFragmentManager().getFragments())
			if (((CMQAListInnerFragment) p).getArguments().getInt("position") == position)
				return (CMQAListInnerFragment) p;
		return null;
	}

	private static String question(CMQAListInnerFragment page, int i) {
		return ((TQAItem) page.mAdapter.getItem(i)).GetQuestion();
	}

	/** Taps row i of a list with a header (the XListView). */
	private static void tapRow(CMQAListInnerFragment page, int i) {
		ListView list = (ListView) page.getView().findViewById(R.id.list);
		// performItemClick takes the list position, which counts header views, but the id passed
		// is the data index i.
		list.performItemClick(null, i + list.getHeaderViewsCount(), i);
	}

	/** The row view the list's adapter makes for position i. */
	private static View row(AdapterView<?> list, int i) {
		// Only a ListView adds header offsets; for a GridView or another AdapterView the adapter
		// position equals the data index.
		int headers = list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0;
		return list.getAdapter().getView(i + headers, null, list);
	}

	/** The title's category popup opened: its row of the third top category. */
	private View techCategory() {
		main.findViewById(R.id.titletext).performClick();
		// The category popup is the application's latest PopupWindow. It must list four top
		// categories, and index 2, the third, is returned.
		ListView categories = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.pop_listview);
		assertEquals(4, categories.getAdapter().getCount());
		return row(categories, 2);
	}

	/** Opens the title bar's menu and picks the entry with that title. */
	private void rightMenu(String entry) {
		main.findViewById(R.id.rightbutton).performClick();
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.listview);
		// The title resource of each PopItem is resolved and compared to the entry text, and every
		// matching row is clicked.
		for (int i = 0; i < menu.getCount(); i++)
			if (main.getString(((PopAdapterRight.PopItem) menu.getItemAtPosition(i)).titleId).equals(entry))
				menu.performItemClick(null, i, i);
	}

	/** Picks a picture from the album through the screen's picture dialog. */
	private static void pickPicture(BaseFragment f) throws Exception {
		// The Base64 bytes are handed to pickFile as the content of the chosen file. The visible
		// picture view afterwards shows that the screen accepted and displayed the picture.
		pickFile(f, Base64.getDecoder().decode(
				"iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR4nGNwa9qCFTEMLQkAA3NfAQ/ZfWEAAAAASUVORK5CYII="));
		assertEquals(View.VISIBLE, f.getView().findViewById(R.id.picture_image).getVisibility());
	}

	/** Picks a file with this content from the album through the screen's picture dialog. */
	private static void pickFile(BaseFragment f, byte[] content) throws Exception {
		f.getView().findViewById(R.id.takepicture).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button_album).performClick();
		// The picked file has to exist on disk for the Uri returned to the screen, and
		// deleteOnExit removes it when the JVM ends.
		File png = File.createTempFile("pic", ".png");
		png.deleteOnExit();
		FileOutputStream out = new FileOutputStream(png);
		out.write(content);
		out.close();
		ShadowActivity host = shadowOf(f.getActivity());
		// The activity hosting the fragment is the one whose started-for-result intent, the album
		// picker, gets RESULT_OK with the file Uri.
		host.receiveResult(host.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(png)));
	}

	/** Hands the result a finished pushed screen set back to the screen that opened it. */
	private static void returnResult(Activity opener, Activity host) {
		ShadowActivity from = shadowOf(opener);
		// The opener's next started-for-result intent supplies the request code, and the finished
		// host's result code and intent are passed with it to the opener's onActivityResult.
		from.callOnActivityResult(from.getNextStartedActivityForResult().requestCode, shadowOf(host).getResultCode(),
				shadowOf(host).getResultIntent());
	}

	/** Asks the server directly, logged in as user. */
	private JSONObject api(String user, String action, String... params) throws Exception {
		// A null user sends an empty sid. Any other user first calls api with a null user to log
		// in and reuses the returned sid, so api("zhangsan", "qa_list", "flag", "myattention")
		// posts "sid=<sid>&flag=myattention".
		String sid = user == null ? "" : api(null, "login", "name", user, "password", "123456").getString("sid");
		StringBuilder body = new StringBuilder("sid=" + sid);
		// params alternate name and value, so an odd count throws at params[i + 1]. Only the
		// values are URL-encoded.
		for (int i = 0; i < params.length; i += 2)
			body.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "api/" + action).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(body.toString().getBytes("UTF-8"));
		return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
	}

	@Test
	public void listPagesFiltersByCategoryAndOpensAPicture() throws Exception {
		CMQAListFragment qa = openQa();
		CMQAListInnerFragment all = page(qa, 0);
		assertEquals("客户端登录后课程列表为空怎么办？", question(all, 0));
		// Loading more brings the list from ten to twelve questions, and hasMore is then false
		// because the server has no further page.
		all.mAdapter.onLoadMore();
		waitFor(() -> all.mAdapter.getCount() == 12);
		assertFalse(all.mAdapter.hasMore());

		// The title opens the category popup: a top category holds its children's questions.
		View tech = techCategory();
		assertEquals("技术问题", text(tech, R.id.tv_title));
		tech.findViewById(R.id.ly_classify).performClick();
		// Picking the top category narrows the list to four questions and puts the category name
		// in the title.
		waitFor(() -> all.mAdapter.getCount() == 4);
		assertEquals("技术问题", ((TextView) main.findViewById(R.id.titletext)).getText().toString());
		row((AdapterView<?>) tech.findViewById(R.id.gv_classify), 0).performClick();
		// The first child category in the popup's grid narrows the list further, to two questions.
		waitFor(() -> all.mAdapter.getCount() == 2);
		assertEquals("手机上怎样下载课件离线学习？", question(all, 1));
		// A row hidden for a position past the list shows again for a question.
		ListView rows = (ListView) all.getView().findViewById(R.id.list);
		// With two questions, position 2 is past the data, and the adapter returns a hidden row.
		// Passing that row as convertView for position 0 must make it visible again, otherwise
		// recycled rows would stay blank.
		View hidden = all.mAdapter.getView(2, null, rows);
		assertEquals(View.GONE, hidden.getVisibility());
		assertEquals(View.VISIBLE, all.mAdapter.getView(0, hidden, rows).getVisibility());

		row((ListView) all.getView().findViewById(R.id.list), 0).findViewById(R.id.qaimage).performClick();
		CMQdeletImageFragement picture = detail(CMQdeletImageFragement.class);
		String url = ((TQAItem) all.mAdapter.getItem(0)).GetPic_url();
		assertEquals(url, picture.getArguments().getString("url"));
		// The server's stored file is looked up by the last path segment of the picture URL.
		assertNotNull(server.file(url.substring(url.lastIndexOf('/') + 1)));
	}

	@Test
	public void myQuestionsAnswersAndAttentionTabs() throws Exception {
		openQa();
		rightMenu(main.getString(R.string.myqadetail));
		CMQAListFragment mine = detail(CMQAListFragment.class);
		String[][] tabs = { { "如何安排每周的课程学习时间？", "新员工入职培训有哪些内容？" }, { "考试前应该怎样复习？" },
				{ "考试前应该怎样复习？", "课程视频可以倍速播放吗？" } };
		for (int t = 0; t < 3; t++) {
			((android.support.v4.view.ViewPager) mine.getView().findViewById(R.id.contentViewPagerQA)).setCurrentItem(t);
			CMQAListInnerFragment page = page(mine, t);
			int n = tabs[t].length;
			// n is copied into a local variable so that the lambda can capture it, because t
			// changes as the loop runs.
			waitFor(() -> page.mAdapter.getCount() == n);
			for (int i = 0; i < n; i++)
				assertEquals(tabs[t][i], question(page, i));
		}
	}

	@Test
	public void readAnswerWithPictureFollowAndLike() throws Exception {
		CMQAListInnerFragment all = page(openQa(), 0);
		tapRow(all, 0);
		CMQDetailFragment q = detail(CMQDetailFragment.class);
		View v = q.getView();
		ListView answers = (ListView) v.findViewById(R.id.list);
		waitFor(() -> answers.getAdapter().getCount() == 1);
		assertEquals("检查网络后下拉刷新列表。", text(row(answers, 0), R.id.title));

		v.findViewById(R.id.but).performClick();
		// Following is checked on the server: the account's attention list must reach three
		// questions.
		waitFor(() -> api("zhangsan", "qa_list", "flag", "myattention").getJSONArray("items").length() == 3);
		// The view count label is the qapv string followed by a space and the count, here 2.
		assertEquals(q.getString(R.string.qapv) + " 2", text(v, R.id.detail_pv));
		assertEquals(q.getString(R.string.qa_attention_checked), text(v, R.id.but));

		row(answers, 0).findViewById(R.id.pv).performClick();
		// Tapping the answer's pv view must raise that answer's PV to 1 in the adapter's item.
		waitFor(() -> ((com.soldenor.mlplayer.business.TAnswerItem) answers.getAdapter().getItem(0)).GetPV() == 1);

		// A picture of the thumbnail's size is the thumbnail, and stays drawable.
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(150, 150, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
		pickFile(q, png.toByteArray());
		ImageView picture = (ImageView) v.findViewById(R.id.picture_image);
		// The bitmap shown for this picture must not have been recycled.
		assertFalse(((BitmapDrawable) picture.getDrawable()).getBitmap().isRecycled());

		// A second pick replaces the picture before the answer is sent, so the new answer row must
		// show an image.
		pickPicture(q);
		((EditText) v.findViewById(R.id.edit)).setText("重新登录一次就好了。");
		v.findViewById(R.id.commit).performClick();
		// The new answer is appended as the second row, and it carries the logged-in user's
		// display name.
		waitFor(() -> answers.getAdapter().getCount() == 2);
		View mine = row(answers, 1);
		assertEquals("重新登录一次就好了。", text(mine, R.id.title));
		assertEquals("张三", text(mine, R.id.name));
		assertEquals(View.VISIBLE, mine.findViewById(R.id.qaimage).getVisibility());
	}

	@Test
	public void askerPicksTheBestAnswerAndItsAuthorGetsTheReward() throws Exception {
		CMQAListInnerFragment all = page(openQa(), 0);
		tapRow(all, 1);
		CMQDetailFragment q = detail(CMQDetailFragment.class);
		ListView answers = (ListView) q.getView().findViewById(R.id.list);
		waitFor(() -> answers.getAdapter().getCount() == 2);
		// No best-answer block is shown before the choice, while the asker sees the best-answer
		// button on the first answer.
		assertEquals(View.GONE, q.getView().findViewById(R.id.rightanswer).getVisibility());
		View first = row(answers, 0);
		assertEquals(View.VISIBLE, first.findViewById(R.id.qadebest).getVisibility());
		first.findViewById(R.id.qadebest).performClick();
		waitFor(() -> q.getView().findViewById(R.id.rightanswer).getVisibility() == View.VISIBLE);
		assertEquals("王五", text(q.getView().findViewById(R.id.rightanswer), R.id.name));
		// After the choice, the chosen answer moves to the best-answer block, only one answer is
		// left in the list, its button is hidden, and the question in the list becomes resolved.
		assertEquals(1, answers.getAdapter().getCount());
		assertEquals(View.GONE, row(answers, 0).findViewById(R.id.qadebest).getVisibility());
		assertTrue(((TQAItem) all.mAdapter.getItem(1)).GetIsresolved());
		// A fresh login of the answer's author returns the account, whose value must then be 100.
		assertEquals(100, api(null, "login", "name", "wangwu", "password", "123456").getJSONObject("account").getInt("value"));
	}

	@Test
	public void askWithCategoryRewardPictureAndExpert() throws Exception {
		CMQAListFragment qa = openQa();
		// A category is applied before asking, so that the final steps can show the list reset to
		// all questions and then filterable again.
		techCategory().findViewById(R.id.ly_classify).performClick();
		waitFor(() -> page(qa, 0).mAdapter.getCount() == 4);
		rightMenu(main.getString(R.string.qaask));
		CMQAAskFragment ask = detail(CMQAAskFragment.class);
		View v = ask.getView();

		v.findViewById(R.id.buttonquestion).performClick();
		ListView categories = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.pop_listview);
		View study = row(categories, 0);
		// The first child of the first top category fills the category button with its name.
		row((AdapterView<?>) study.findViewById(R.id.gv_classify), 0).performClick();
		assertEquals("课程学习", text(v, R.id.buttonquestion));

		v.findViewById(R.id.rightbutton).performClick();
		// Sending with no content is refused with the content_isempty toast.
		assertEquals(ask.getString(R.string.content_isempty), toast());

		v.findViewById(R.id.reward).performClick();
		// The main looper is idled so that the reward dialog is shown before
		// ShadowDialog.getLatestDialog is read.
		shadowOf(Looper.getMainLooper()).idle();
		android.widget.GridView grid = (android.widget.GridView) ShadowDialog.getLatestDialog().findViewById(R.id.qagridview);
		// The second grid cell sets the reward text to the reward string formatted with "10分".
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		assertEquals(ask.getString(R.string.reward, "10分"), text(v, R.id.reward));

		pickPicture(ask);
		v.findViewById(R.id.expert).performClick();
		CMContactsFragment contacts = detail(CMContactsFragment.class);
		((EditText) contacts.getView().findViewById(R.id.edit)).setText("王五");
		ListView people = (ListView) contacts.getView().findViewById(R.id.listSearch);
		// The search results exist once the count exceeds the header and footer rows. The first
		// data row is the contact that is checked and picked.
		waitFor(() -> people.getCount() > people.getHeaderViewsCount() + people.getFooterViewsCount());
		TContactsItem wangwu = (TContactsItem) people.getItemAtPosition(people.getHeaderViewsCount());
		assertEquals("wangwu", wangwu.GetUserName());
		people.performItemClick(null, people.getHeaderViewsCount(), 0);
		returnResult(ask.getActivity(), contacts.getActivity());
		// Returning the picked contact puts an "@" mention of its name at the start of the
		// question text.
		assertTrue(((EditText) v.findViewById(R.id.edit)).getText().toString().startsWith("@王五"));

		((EditText) v.findViewById(R.id.edit)).append("会议室投影仪怎么连接？");
		// Sent without a network first, then again: the picture goes with the second try.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is saved so that it can be restored after the offline attempt.
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network, sending must show the netdisconnect toast and leave the ask
		// screen open.
		shadowOf(cm).setActiveNetworkInfo(null);
		v.findViewById(R.id.rightbutton).performClick();
		waitFor(() -> ask.getString(R.string.netdisconnect).equals(toast()));
		shadowOf(cm).setActiveNetworkInfo(network);
		v.findViewById(R.id.rightbutton).performClick();
		// A finishing ask activity shows that the send succeeded, and returnResult then lets the
		// main screen refresh its list.
		waitFor(() -> ask.getActivity().isFinishing());
		returnResult(main, ask.getActivity());
		CMQAListInnerFragment all = page(qa, 0);
		waitFor(() -> question(all, 0).endsWith("会议室投影仪怎么连接？"));
		TQAItem item = (TQAItem) all.mAdapter.getItem(0);
		assertEquals("课程学习", item.GetQcategorytitle());
		// The reward of 10 and a thumbnail URL show that the second attempt sent both the reward
		// and the picture.
		assertEquals(10, item.GetValue());
		assertFalse(item.GetThumburl().isEmpty());
		// The "id" flag asks the server for that single question, so the chosen expert can be read
		// from its "experts" array.
		JSONObject asked = api("zhangsan", "qa_list", "flag", "id", "id", item.GetID()).getJSONArray("items").getJSONObject(0);
		assertEquals("wangwu", asked.getJSONArray("experts").getString(0));
		assertEquals(40, api(null, "login", "name", "zhangsan", "password", "123456").getJSONObject("account").getInt("value"));

		// The list went back to all questions; its category picked again filters it again.
		techCategory().findViewById(R.id.ly_classify).performClick();
		// Picking the same category again must filter the list back to four questions.
		waitFor(() -> all.mAdapter.getCount() == 4);
	}
}
