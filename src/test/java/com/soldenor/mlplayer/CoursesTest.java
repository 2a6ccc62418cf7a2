/*
 * Tests the course and news screens end to end: the category tabs and paged lists, banner refresh,
 * classification, course info with courseware and video, likes and favourites, comments and
 * replies, the image viewer, and recent content. Several tests swap a server action for a lambda
 * to return chosen data or to record calls. Popups are found through the latest popup window, and
 * a page pushed by a link is found in a DetailActivity through detail.
 */
package com.soldenor.mlplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import com.soldenor.mlplayer.phone.DetailLandActivity;
import com.soldenor.sxzh.R;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.LearningServer;


/** Courses and news: tabs and lists, classification, course info, content pages, comments, recent content. */
public class CoursesTest extends AppTestCase {

	/** The category's menu entry (the menu gets it once the tree is loaded). */
	private static CMBrowserNewFragment category(CMMainUI main, String title) throws Exception {
		ListView menu = (ListView) main.findViewById(R.id.menu_list);
		// The menu gets its entries only once the category tree has loaded, and the first entry
		// carries the course category's title, so the test waits for it.
		waitFor(() -> menu.getCount() > 0 && menu.getItemAtPosition(0).toString().equals("课程"));
		return openMenu(main, title);
	}


	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** The ids favourited from now on: the stand-in's action swapped for a recorder, as it keeps favourites private. */
	private List<String> favourites() {
		List<String> favourites = new ArrayList<String>();
		// Replaces the server's favorite action for the rest of the test: each call adds its id to
		// the list and returns result 0. Only calls made after this point are recorded.
		server.api("favorite", call -> {
			favourites.add(call.get("id"));
			return LearningServer.result(0);
		});
		return favourites;
	}

	@Test
	public void browseTabsCarouselAndPages() throws Exception {
		CMBrowserNewFragment f = category(login("zhangsan", "123456"), "课程");
		ViewPager pager = (ViewPager) f.getView().findViewById(R.id.contentViewPagerCourse);
		// The course category has two tabs.
		assertEquals(2, pager.getAdapter().getCount());
		// The first tab lists four courses below a header banner.
		ListView list = list(f, 4);
		assertEquals("Java 编程入门", text(list, R.id.headtitle));
		assertEquals(View.VISIBLE, list.findViewById(R.id.head).getVisibility());

		pager.setCurrentItem(1);
		ListView all = list(f, 10);
		assertEquals("全部", pager.getAdapter().getPageTitle(1));
		// The footer row loads the next page.
		ViewGroup footer = (ViewGroup) all.getAdapter().getView(all.getCount() - 1, null, all);
		footer.getChildAt(0).performClick();
		waitFor(() -> titles(all).size() == 12);
		assertEquals("新员工入职指南", titles(all).get(11));

		// The second banner shown, a refresh that brings one banner starts again at the first.
		pager.setCurrentItem(0);
		((ViewPager) list.findViewById(R.id.headfliper)).setCurrentItem(1);
		assertEquals("安卓应用开发", text(list, R.id.headtitle));
		JSONObject one = new JSONObject().put("id", "cr3").put("flag", "course").put("title", "高效团队建设");
		// The refresh now returns a single item, no further pages, and a single banner, so the
		// banner has to go back to its first entry.
		server.api("browse", call -> LearningServer.result(0).put("items", new JSONArray().put(one)).put("more", false)
				.put("heads", new JSONArray().put(one)));
		((XListView) list).showHeadViewForRefresh();
		waitFor(() -> text(list, R.id.headtitle).equals("高效团队建设"));
	}

	@Test
	@Config(qualifiers = "large")
	public void onAPadCourseInfoOpensInTheMainScreenAndCloses() throws Exception {
		CMMainUI main = login("zhangsan", "123456");
		CMBrowserNewFragment f = category(main, "课程");
		list(f, 4).performItemClick(null, 2, 2);
		shadowOf(Looper.getMainLooper()).idle();
		BaseFragment info = main.getCurrentFragment();
		assertTrue(info instanceof CMCourseInfoFragment);
		// Finishing the info fragment brings the category fragment back.
		info.finish();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(f, main.getCurrentFragment());
	}

	@Test
	public void classificationOpensCategoryCourses() throws Exception {
		CMMainUI main = login("zhangsan", "123456");
		CMBrowserNewFragment f = category(main, "课程");
		// The right button opens the classification popup; choosing a first-level item fills the
		// second-level list.
		main.findViewById(R.id.rightbutton).performClick();
		assertEquals(View.VISIBLE, f.getView().findViewById(R.id.popup_layout).getVisibility());
		GridView first = (GridView) f.getView().findViewById(R.id.gridview_firstClassifying);
		first.performItemClick(null, 0, 0);
		ListView second = (ListView) f.getView().findViewById(R.id.listview_second);
		View row = second.getAdapter().getView(0, null, second);
		assertEquals("编程", text(row, R.id.tv_title));
		// A second-level row opens that category's courses in a DetailActivity.
		row.findViewById(R.id.ly_classify).performClick();

		CMBrowserNewFragment cls = detail(CMBrowserNewFragment.class);
		assertEquals("[Java 编程入门, 安卓应用开发, Java 集合框架, 安卓界面布局]", titles(list(cls, 4)).toString());
	}

	@Test
	public void courseInfoCoursewareLikeFavouriteAndVideo() throws Exception {
		ListView list = list(category(login("zhangsan", "123456"), "课程"), 4);
		list.performItemClick(null, 2, 2);
		CMCourseInfoFragment info = detail(CMCourseInfoFragment.class);
		ListView cws = (ListView) info.getView().findViewById(R.id.list);
		waitFor(() -> cws.getCount() == 2);
		assertEquals("Java 编程入门", text(info.getView(), R.id.coursetitle));

		// The first courseware is a web page in DetailLandActivity, loaded with a session
		// parameter in its URL.
		cws.performItemClick(null, 0, 0);
		DetailLandActivity land = next(DetailLandActivity.class);
		WebView web = (WebView) land.findViewById(R.id.webview);
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("/page/courseware/cw1?sid="));
		View more = land.findViewById(R.id.rightbutton);
		more.performClick();
		ListView menu = (ListView) popup().getContentView().findViewById(R.id.listview);
		// The third entry of the more menu likes the page. The second like's toast is checked with
		// no wait, so it is shown right away.
		menu.performItemClick(null, 2, 2);
		waitFor(() -> "点赞成功".equals(toast()));
		more.performClick();
		menu.performItemClick(null, 2, 2);
		assertEquals("您已经赞过了", toast());
		// A page its link opened does not change what this page favourites.
		List<String> favourites = favourites();
		// A link on the page opens another courseware in its own fragment; favouriting from the
		// first page's menu must still record only that page's id.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "ulp://gotocourseware?id=cw3");
		WebView linked = (WebView) detail(CMWmlFragment.class).getView().findViewById(R.id.webview);
		waitFor(() -> shadowOf(linked).getLastLoadedUrl() != null);
		more.performClick();
		menu.performItemClick(null, 1, 1);
		waitFor(() -> "收藏成功".equals(toast()));
		assertEquals(Arrays.asList("cw1"), favourites);

		// The second courseware is a video, played in CMVideoUI with a session parameter in the
		// URI.
		cws.performItemClick(null, 1, 1);
		CMVideoUI video = next(CMVideoUI.class);
		VideoView view = (VideoView) ((ViewGroup) video.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(shadowOf(view).getVideoURIString().contains("/files/cw2.mp4?sid="));
	}

	@Test
	public void newsCommentRepliesAndRecent() throws Exception {
		CMMainUI main = login("zhangsan", "123456");
		list(category(main, "资讯"), 2).performItemClick(null, 2, 2);
		CMWmlFragment page = detail(CMWmlFragment.class);
		WebView web = (WebView) page.getView().findViewById(R.id.webview);
		waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("/page/news/nw1?sid="));

		page.getView().findViewById(R.id.rightbutton).performClick();
		TextView edit = (TextView) popup().getContentView().findViewById(R.id.edit);
		View commit = popup().getContentView().findViewById(R.id.replaycomit);
		// A comment of only spaces is refused on the device with a toast and is not sent.
		edit.setText("  ");
		commit.performClick();
		assertEquals("内容不能为空", toast());
		edit.setText("写得好");
		commit.performClick();
		waitFor(() -> "评论成功".equals(toast()));
		// After a comment, the count button shows one comment.
		assertEquals("1条评论", text(page.getView(), R.id.wmbutton));

		page.getView().findViewById(R.id.wmbutton).performClick();
		CMCommentFragment comments = detail(CMCommentFragment.class);
		ListView cl = (ListView) comments.getView().findViewById(R.id.list);
		waitFor(() -> cl.getCount() == 3);
		cl.performItemClick(null, 1, 1);
		CMCommentRepalyListFragment replies = detail(CMCommentRepalyListFragment.class);
		assertEquals("写得好", text(replies.getView(), R.id.comment));
		((TextView) replies.getView().findViewById(R.id.edit)).setText("同意");
		replies.getView().findViewById(R.id.replaycomit).performClick();
		ListView rl = (ListView) replies.getView().findViewById(R.id.list);
		waitFor(() -> rl.getCount() == 1);
		assertEquals("回复成功", toast());
		// A reply row shows the replier's name, then a colon, then the reply text.
		assertEquals("张三: 同意", text(rl.getAdapter().getView(0, null, rl), R.id.replayname));

		// The page's script opens an image from the bridge thread; the viewer is pushed from the UI thread.
		CMWmlFragment.ImageListener images = page.new ImageListener();
		String[] srcs = { server.url() + "files/news1.png" };
		images.getTotalImage(srcs);
		Thread bridge = new Thread(() -> images.openImage(srcs[0]));
		bridge.start();
		bridge.join();
		// peek leaves the queue as it is; nothing has started yet because the push waits on the
		// main looper, which detail then runs.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		assertEquals(srcs[0], detail(CMQdeletImageFragement.class).getArguments().getString("url"));

		// The news page opened earlier now appears in recent content.
		CMRecentContentFragment recent = openMenu(main, "最近浏览");
		ListView recents = (ListView) recent.getView().findViewById(R.id.list);
		waitFor(() -> titles(recents).size() == 1);
		assertEquals("公司年度学习计划发布", titles(recents).get(0));

		// A page opened by a link on this one favourites its own item.
		List<String> favourites = favourites();
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "ulp://gotocourseware?id=cw3");
		CMWmlFragment linked = detail(CMWmlFragment.class);
		WebView linkedWeb = (WebView) linked.getView().findViewById(R.id.webview);
		waitFor(() -> shadowOf(linkedWeb).getLastLoadedUrl() != null);
		linked.getView().findViewById(R.id.rightbutton).performClick();
		((ListView) popup().getContentView().findViewById(R.id.listview)).performItemClick(null, 1, 1);
		waitFor(() -> "收藏成功".equals(toast()));
		assertEquals(Arrays.asList("cw3"), favourites);
	}
}
