/*
 * Hosts the top-level screens in R.id.content and a drawer menu of MenuEntry objects, each making
 * its fragment only when chosen. The fixed entries are added in onCreate; when CMCategory finishes
 * updating, one entry per category is put in front in the category's order, and the first entry is
 * shown if nothing is shown yet. Opening the drawer and pressing back both go to the current
 * fragment first.
 */
package com.soldenor.mlplayer;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.soldenor.mlplayer.business.CMCategory;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.hudong.CMInteractiveFragment;
import com.soldenor.sxzh.R;

import java.util.ArrayList;

/**
 * The main screen: the title bar the top-level fragments use, the content area, and a menu that
 * reaches every top-level screen: the top items of the course category tree first, then the fixed
 * screens.
 */
public class CMMainUI extends BaseActivity implements IMCommon.IMUpdateDataListener {

	/** Started and stopped by the course pages when shake is enabled in the settings. */
	public interface ShakeListener {
		void start();

		void stop();
	}

	public static ShakeListener mShakeListerner = null;

	/**
	 * A menu row: the ArrayAdapter shows it by toString, and create returns the screen to show, or
	 * null when the entry has handled the choice itself.
	 */
	private abstract class MenuEntry {
		final String title;

		MenuEntry(String title) {
			this.title = title;
		}

		abstract BaseFragment create();

		@Override
		public String toString() {
			return title;
		}
	}

	private final ArrayList<MenuEntry> mMenu = new ArrayList<MenuEntry>();
	private ArrayAdapter<MenuEntry> mMenuAdapter = null;
	private DrawerLayout mDrawer = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_main);
		mDrawer = (DrawerLayout) findViewById(R.id.drawer);
		mDrawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
			@Override
			public void onDrawerOpened(View drawerView) {
				BaseFragment current = getCurrentFragment();
				if (current != null)
					current.onOpenLeftMenu();
			}
		});
		findViewById(R.id.menubutton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens without animation.
				mDrawer.openDrawer(Gravity.START, false);
			}
		});

		mMenu.add(new MenuEntry(getString(R.string.menu_position)) {
			BaseFragment create() {
				return CMBrowserNewFragment.newInstance(CMBrowserNewFragment.POSTS_COURSES, title);
			}
		});
		mMenu.add(new MenuEntry(getString(R.string.menu_qa)) {
			BaseFragment create() {
				return CMQAListFragment.newInstance(CMQAListFragment.TYPE_ALL, null, title);
			}
		});
		mMenu.add(new MenuEntry(getString(R.string.menu_interaction)) {
			BaseFragment create() {
				return CMInteractiveFragment.newInstance(0, null);
			}
		});
		mMenu.add(new MenuEntry(getString(R.string.menu_survey)) {
			BaseFragment create() {
				return CMSurveyReportFragment.newInstance(new Bundle());
			}
		});
		mMenu.add(new MenuEntry(getString(R.string.menu_mycenter)) {
			BaseFragment create() {
				return CMMyCenterNewFragment.newInstance();
			}
		});
		mMenu.add(new MenuEntry(getString(R.string.menu_recent)) {
			BaseFragment create() {
				return CMRecentContentFragment.newInstance(title);
			}
		});
		mMenu.add(new MenuEntry(getString(R.string.search)) {
			BaseFragment create() {
				return CMSearchNewFragment.newInstance("course");
			}
		});
		mMenu.add(new MenuEntry(getString(R.string.servicesupport)) {
			BaseFragment create() {
				return CMServiceAndSupportFragment.newInstance();
			}
		});
		mMenu.add(new MenuEntry(getString(R.string.menupwdchange)) {
			// Returning null makes ShowMenuEntry keep the current screen and only close the
			// drawer.
			BaseFragment create() {
				// Pushed as the first login does, so that its finish() closes only itself.
				PushFragmentToDetails(CMResetPasswordFragment.newInstance());
				return null;
			}
		});

		ListView menu = (ListView) findViewById(R.id.menu_list);
		mMenuAdapter = new ArrayAdapter<MenuEntry>(this, android.R.layout.simple_list_item_1, mMenu);
		menu.setAdapter(mMenuAdapter);
		menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ShowMenuEntry(position);
			}
		});
		CMCategory.GetInstance().SetListener(this, null);
		CMCategory.GetInstance().Update();
	}

	@Override
	public void OnUpdateDataProgress(int nPercent) {
	}

	@Override
	public void OnUpdateDataFinish(int Result) {
		// Runs whatever the result, with whatever categories are loaded.
		CMCategory category = CMCategory.GetInstance();
		// Walks backwards and inserts at 0, so categories A then B end up as A, B ahead of the
		// fixed entries; each entry keeps its own index and type.
		for (int i = category.size() - 1; i >= 0; i--) {
			final int index = i;
			final String type = category.get(i).GetType();
			mMenu.add(0, new MenuEntry(category.get(i).GetTitle()) {
				BaseFragment create() {
					return CMBrowserNewFragment.newInstance(index, type);
				}
			});
		}
		mMenuAdapter.notifyDataSetChanged();
		// Only when the content area is empty, as after the first load; the first entry is the
		// first category, or the first fixed entry when there are none.
		if (getCurrentFragment() == null)
			ShowMenuEntry(0);
	}

	private void ShowMenuEntry(int position) {
		BaseFragment fragment = mMenu.get(position).create();
		if (fragment != null) {
			// Runs only when a new screen is actually made, just before it replaces the content.
			PopFragments();
			getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
		}
		// The drawer closes whether or not a new screen was made.
		mDrawer.closeDrawer(Gravity.START, false);
	}

	public BaseFragment getCurrentFragment() {
		return (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.content);
	}

	@Override
	public void onBackPressed() {
		BaseFragment current = getCurrentFragment();
		// The current fragment handles back when its onBackPressed returns true; only otherwise
		// does the activity's default run.
		if (current == null || !current.onBackPressed())
			super.onBackPressed();
	}
}
