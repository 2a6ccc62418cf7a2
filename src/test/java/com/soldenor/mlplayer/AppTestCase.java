/*
 * Base class for the app's Robolectric tests. Each test starts a fresh server on a free port and
 * points CMSettings at it. Helpers drive the app as a user would: launch the manifest's launcher,
 * type and submit the login, then follow each activity the app starts. Robolectric records starts
 * without running them, so next pops the recorded intent, checks its class, and builds that
 * activity. waitFor runs the main looper between sleeps, so callbacks from background requests get
 * delivered while a condition is polled.
 */
package com.soldenor.mlplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.soldenor.mlplayer.business.CMSettings;
import com.soldenor.mlplayer.business.TBrowserItem;
import com.soldenor.mlplayer.phone.DetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.LearningServer;

/**
 * Starts the app as Android does (its Application, then the launcher), with the learning server
 * stand-in on a free port for each test, and walks the screens as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	/**
	 * Set before each test and stopped after it; subclasses use it to stop the server, replace its
	 * actions, and read its records.
	 */
	protected LearningServer server;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system choose a free port, so tests do not clash on a fixed one.
		server = LearningServer.start(0, new File("stubs/server/data"));
		CMSettings.GetInstance().SetServer(server.url());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until cond holds (background requests finish meanwhile). */
	protected static void waitFor(Callable<Boolean> cond) throws Exception {
		// Polls 400 times with 25 ms sleeps, about 10 seconds in all. The looper is run before
		// each check so that results posted from background threads are handled first.
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.call())
				return;
			Thread.sleep(25);
		}
		fail("timed out");
	}

	/** The launcher activity the manifest names, started with its launch intent. */
	protected static Activity launch() throws Exception {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The launcher class comes from the manifest's launch intent rather than being named here.
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Types the account into the launcher and logs in. */
	protected static Activity submitLogin(String name, String password) throws Exception {
		Activity login = launch();
		((TextView) login.findViewById(com.soldenor.sxzh.R.id.login_name)).setText(name);
		((TextView) login.findViewById(com.soldenor.sxzh.R.id.login_password)).setText(password);
		login.findViewById(com.soldenor.sxzh.R.id.login_button).performClick();
		return login;
	}

	/** Logs in through the launcher and gives the main screen it opens, once it shows a screen. */
	protected static CMMainUI login(String name, String password) throws Exception {
		submitLogin(name, password);
		CMMainUI main = next(CMMainUI.class);
		// The main screen attaches its first fragment after startup, so this waits until there is
		// one.
		waitFor(() -> main.getCurrentFragment() != null);
		return main;
	}

	/** Waits for the next activity some screen starts, then starts it. */
	protected static <T extends Activity> T next(Class<T> cls) throws Exception {
		final Intent[] started = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so every start is consumed once;
		// later null checks depend on that.
		waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(cls.getName(), started[0].getComponent().getClassName());
		// setup drives the new activity through create, start and resume.
		return Robolectric.buildActivity(cls, started[0]).setup().get();
	}

	/** The fragment a screen pushed, in the DetailActivity that hosts it on a phone. */
	@SuppressWarnings("unchecked")
	protected static <F extends BaseFragment> F detail(Class<F> cls) throws Exception {
		DetailActivity host = next(DetailActivity.class);
		// Runs pending work so the pushed fragment is attached before it is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		return (F) host.getSupportFragmentManager().findFragmentById(android.R.id.content);
	}

	/** Opens the main screen's menu entry with this title and gives the fragment it shows. */
	@SuppressWarnings("unchecked")
	protected static <F extends BaseFragment> F openMenu(CMMainUI main, String title) throws Exception {
		ListView menu = (ListView) main.findViewById(com.soldenor.sxzh.R.id.menu_list);
		for (int i = 0; i < menu.getCount(); i++) {
			// Entries are matched by the item's toString.
			if (menu.getItemAtPosition(i).toString().equals(title)) {
				menu.performItemClick(null, i, i);
				shadowOf(Looper.getMainLooper()).idle();
				BaseFragment f = main.getCurrentFragment();
				assertNotNull(f);
				return (F) f;
			}
		}
		throw new AssertionError("no menu entry " + title);
	}

	/** The list of a CMBrowserNewFragment's current tab, once it holds n items. */
	protected static ListView list(BaseFragment f, int n) throws Exception {
		ViewPager pager = (ViewPager) f.getView().findViewById(com.soldenor.sxzh.R.id.contentViewPagerCourse);
		// The tag FragmentPagerAdapter gives its page fragments, "android:switcher:" + pager id +
		// ":" + position; with pager id 7 and page 1 it is "android:switcher:7:1".
		String tag = "android:switcher:" + pager.getId() + ":" + pager.getCurrentItem();
		ListView[] list = new ListView[1];
		// Waits until the current page's list holds exactly n titled items, not merely at least n.
		waitFor(() -> (list[0] = (ListView) f.getChildFragmentManager().findFragmentByTag(tag).getView()
				.findViewById(com.soldenor.sxzh.R.id.list)) != null && titles(list[0]).size() == n);
		return list[0];
	}

	protected static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		// Header and footer rows are not TBrowserItem, so they are left out of the titles.
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemAtPosition(i) instanceof TBrowserItem)
				titles.add(((TBrowserItem) list.getItemAtPosition(i)).GetTitle());
		return titles;
	}

	protected static String toast() {
		// Text of the most recent toast, or null if none has been shown.
		return ShadowToast.getTextOfLatestToast();
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
