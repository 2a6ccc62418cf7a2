/*
 * Drives the search screens: the course key grid and typed keys with paging, highlighting and
 * recent keys, the news hot-key pager, and the Q&A search reached through the title menu.
 * searchFrom logs in, opens a main-menu category and taps its search button, after which tapHotKey
 * or type starts a search and results waits on the CMSearchListFragment that opens. rows skips
 * list positions whose item is null, so counts and indexes refer to result data only. The last
 * test checks that recent keys are shared across screens while each search and each open result
 * list keeps its own kind.
 */
package com.soldenor.mlplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.soldenor.mlplayer.business.TBrowserItem;
import com.soldenor.mlplayer.business.TQAItem;
import com.soldenor.sxzh.R;

import me.maxwin.view.XListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Search: course keys, typed and recent keys, news hot keys, Q&A search, results with more. */
public class SearchTest extends AppTestCase {

	/** The browser of a category of the main menu, its search button tapped. */
	private static <F extends BaseFragment> F searchFrom(String category, int button, Class<F> cls) throws Exception {
		CMMainUI main = login("zhangsan", "123456");
		ListView menu = (ListView) main.findViewById(R.id.menu_list);
		// Categories are opened by name, so the menu must have loaded, with its first entry being
		// the course category.
		waitFor(() -> menu.getCount() > 0 && menu.getItemAtPosition(0).toString().equals("课程"));
		openMenu(main, category);
		// The search button's id depends on the screen: rightbutton2 on the course browser and
		// rightbutton on the news browser.
		main.findViewById(button).performClick();
		return detail(cls);
	}

	/** The result list, once it holds n rows. */
	private static ListView results(CMSearchListFragment f, int n) throws Exception {
		ListView list = (ListView) f.getView().findViewById(R.id.listSearch);
		// The wait counts data rows only, so header and footer rows do not count toward n.
		waitFor(() -> rows(list).size() == n);
		return list;
	}

	private static List<Object> rows(ListView list) {
		List<Object> rows = new ArrayList<Object>();
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemAtPosition(i) != null)
				rows.add(list.getItemAtPosition(i));
		return rows;
	}

	private static String title(ListView list, int i) {
		return ((TBrowserItem) rows(list).get(i)).GetTitle();
	}

	private static void type(BaseFragment f, String key) {
		AutoCompleteTextView edit = (AutoCompleteTextView) f.getView().findViewById(R.id.edit);
		edit.setText(key);
		// The search starts through the editor action, as the keyboard's search key would trigger
		// it.
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	/** Taps the hot key word drawn on the first page of the hot key pager. */
	private static void tapHotKey(CMSearchFragment f, String word) throws Exception {
		View pager = f.getView().findViewById(R.id.contentViewPagerSearch);
		// The one-element array lets the lambda store the view it finds. The page tagged 0 may not
		// exist until the pager builds it, so the loop stops on null.
		TextView[] found = new TextView[1];
		waitFor(() -> {
			ViewGroup page = (ViewGroup) pager.findViewWithTag(0);
			for (int i = 0; page != null && i < page.getChildCount(); i++)
				if (((TextView) page.getChildAt(i)).getText().toString().equals(word))
					found[0] = (TextView) page.getChildAt(i);
			return found[0] != null;
		});
		found[0].performClick();
	}

	@Test
	public void courseKeyGridFindsCoursesAndOpensOne() throws Exception {
		CMSearchNewFragment f = searchFrom("课程", R.id.rightbutton2, CMSearchNewFragment.class);
		GridView grid = (GridView) f.getView().findViewById(R.id.gridview);
		// The course key grid must load eight keys before its first cell is tapped.
		waitFor(() -> grid.getCount() == 8);
		grid.getAdapter().getView(0, null, grid).performClick();

		CMSearchListFragment list = detail(CMSearchListFragment.class);
		assertEquals("Java", text(list.getView(), R.id.titletext));
		ListView found = results(list, 2);
		assertEquals("Java 编程入门", title(found, 0));
		assertEquals("Java 集合框架", title(found, 1));
		// The second result is clicked at its data index plus the header rows, and the course
		// screen receives its id.
		found.performItemClick(null, 1 + found.getHeaderViewsCount(), 1);
		assertEquals("cr8", detail(CMCourseInfoFragment.class).getArguments().getString("id"));
	}

	@Test
	public void typedKeyPagesHighlightsAndBecomesRecent() throws Exception {
		CMSearchNewFragment f = searchFrom("课程", R.id.rightbutton2, CMSearchNewFragment.class);
		// A key of only spaces is refused with the search_empty toast, and it is not kept as a
		// recent key, so the recent list later holds two keys.
		type(f, "  ");
		assertEquals(f.getString(R.string.search_empty), toast());

		type(f, "与");
		ListView found = results(detail(CMSearchListFragment.class), 10);
		// The footer loads the second page.
		((ViewGroup) found.getAdapter().getView(found.getCount() - 1, null, found)).getChildAt(0).performClick();
		waitFor(() -> rows(found).size() == 11);
		CharSequence intro = ((TextView) found.getAdapter().getView(1, null, found).findViewById(R.id.course_text_introduce)).getText();
		assertEquals("变量、类与对象、集合，一门课讲清 Java 基础。", intro.toString());
		ForegroundColorSpan[] spans = ((Spanned) intro).getSpans(0, intro.length(), ForegroundColorSpan.class);
		assertEquals(1, spans.length);
		// The key "与" is highlighted once; in "变量、类与对象…" it sits at index 4, counting 变 0, 量 1, 、
		// 2, 类 3, 与 4.
		assertEquals(4, ((Spanned) intro).getSpanStart(spans[0]));

		type(f, "沟通");
		assertEquals("职场沟通技巧", title(results(detail(CMSearchListFragment.class), 1), 0));
		// A new search screen lists the recent keys newest first: the last typed key, then the
		// first.
		CMSearchNewFragment again = searchFrom("课程", R.id.rightbutton2, CMSearchNewFragment.class);
		AutoCompleteTextView edit = (AutoCompleteTextView) again.getView().findViewById(R.id.edit);
		assertEquals("沟通", edit.getAdapter().getItem(0));
		assertEquals("与", edit.getAdapter().getItem(1));
		assertEquals(2, edit.getAdapter().getCount());
	}

	@Test
	public void newsHotKeyFindsNews() throws Exception {
		CMSearchFragment f = searchFrom("资讯", R.id.rightbutton, CMSearchFragment.class);
		tapHotKey(f, "趋势");
		ListView found = results(detail(CMSearchListFragment.class), 1);
		assertEquals("移动学习成为行业趋势", title(found, 0));
		// Row 1 is the first result, because position 0 is the header.
		assertEquals("越来越多企业用手机学习。", text(found.getAdapter().getView(1, null, found), R.id.newsintroduce));
		// The header row opens nothing.
		found.performItemClick(null, 0, 0);
		// Clicking the header row must not start any activity.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// The ninth hot key is drawn on the second page once it is shown.
		ViewPager pager = (ViewPager) f.getView().findViewById(R.id.contentViewPagerSearch);
		pager.setCurrentItem(1);
		// The ninth key is alone on the second page, so a page holds eight keys.
		waitFor(() -> ((ViewGroup) pager.findViewWithTag(1)).getChildCount() == 1);
		assertEquals("手机", ((TextView) ((ViewGroup) pager.findViewWithTag(1)).getChildAt(0)).getText().toString());
	}

	/** The search screen of the main menu's Q&A. */
	private static CMSearchFragment qaSearch(CMMainUI main) throws Exception {
		openMenu(main, main.getString(R.string.menu_qa));
		main.findViewById(R.id.rightbutton).performClick();
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.listview);
		for (int i = 0; i < menu.getCount(); i++)
			if (((PopAdapterRight.PopItem) menu.getItemAtPosition(i)).titleId == R.string.search)
				menu.performItemClick(null, i, i);
		return detail(CMSearchFragment.class);
	}

	@Test
	public void qaSearchFromQaMenuOpensQuestion() throws Exception {
		CMSearchFragment f = qaSearch(login("zhangsan", "123456"));
		tapHotKey(f, "考试");
		ListView found = results(detail(CMSearchListFragment.class), 2);
		assertEquals("考试前应该怎样复习？", ((TQAItem) rows(found).get(0)).GetQuestion());
		found.performItemClick(null, found.getHeaderViewsCount(), 0);
		assertTrue(detail(CMQDetailFragment.class) != null);
	}

	@Test
	public void recentKeysSearchTheScreensKindAndEachListKeepsItsKind() throws Exception {
		type(searchFrom("课程", R.id.rightbutton2, CMSearchNewFragment.class), "会议");
		ListView courses = results(detail(CMSearchListFragment.class), 1);
		// A second login gives a fresh main activity, which both Q&A searches below use.
		CMMainUI main = login("zhangsan", "123456");
		type(qaSearch(main), "无线");
		results(detail(CMSearchListFragment.class), 1);

		// The Q&A key became recent, and a recent key picked on the Q&A search finds questions.
		AutoCompleteTextView edit = (AutoCompleteTextView) qaSearch(main).getView().findViewById(R.id.edit);
		assertEquals("无线", edit.getAdapter().getItem(0));
		// Item 1 is the key typed on the course search, so the recent list is shared, but picking
		// it on the Q&A search must still find a question.
		edit.setText((String) edit.getAdapter().getItem(1));
		// The list's click listener is called directly with position 1 after the text has been
		// set, as a tap on the dropdown would do.
		edit.getOnItemClickListener().onItemClick(null, null, 1, 1);
		ListView questions = results(detail(CMSearchListFragment.class), 1);
		assertEquals("会议室的无线网络连接不上", ((TQAItem) rows(questions).get(0)).GetQuestion());

		// A news search since then does not change what the course results refresh to.
		type(searchFrom("资讯", R.id.rightbutton, CMSearchFragment.class), "学习之星");
		results(detail(CMSearchListFragment.class), 1);
		((XListView) courses).showHeadViewForRefresh();
		View header = ((ViewGroup) courses.getAdapter().getView(0, null, courses)).getChildAt(0);
		waitFor(() -> header.getVisibility() == View.GONE);
		assertEquals("会议组织", title(courses, 0));
	}
}
