/*
 * Tests the account flows from start to finish through the launcher and the screens: login success
 * and failure, menu navigation, password change and forced first-login change, SMS recovery,
 * update download, and the support dial. Each test gets a fresh local server from AppTestCase, and
 * these tests sometimes stop that server to force network failures. Activity starts are read from
 * Robolectric's queue, so each start is seen once and a null result means nothing further was
 * started.
 */
package com.soldenor.mlplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.soldenor.sxzh.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

/** Log in, passwords, update, and service and support. */
public class AccountTest extends AppTestCase {

	/**
	 * Fills a field in a fragment's view, which is enough to trigger that screen's text-change
	 * checks.
	 */
	private static void type(BaseFragment f, int id, String text) {
		((EditText) f.getView().findViewById(id)).setText(text);
	}

	@Test
	public void loginOpensMainScreenAndWrongPasswordStays() throws Exception {
		// A wrong password shows a failure toast, keeps the login screen open, and starts nothing.
		Activity login = submitLogin("zhangsan", "wrong");
		waitFor(() -> login.getString(R.string.login_failed).equals(toast()));
		assertFalse(login.isFinishing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		((EditText) login.findViewById(R.id.login_password)).setText("123456");
		login.findViewById(R.id.login_button).performClick();
		// The same screen with the right password opens the main screen and finishes the login
		// activity.
		CMMainUI main = next(CMMainUI.class);
		assertTrue(login.isFinishing());
		waitFor(() -> main.getCurrentFragment() instanceof CMBrowserNewFragment);
	}

	@Test
	public void menuOpensOverTheCurrentScreenAndSwitchesScreens() throws Exception {
		CMMainUI main = login("zhangsan", "123456");
		View popup = main.getCurrentFragment().getView().findViewById(R.id.popup_layout);
		// Made visible here so the test can check that opening the menu hides it.
		popup.setVisibility(View.VISIBLE);
		main.findViewById(R.id.menubutton).performClick();
		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer);
		assertTrue(drawer.isDrawerOpen(Gravity.START));
		assertEquals(View.GONE, popup.getVisibility());
		// Picking an entry switches the fragment and closes the drawer.
		assertTrue(openMenu(main, main.getString(R.string.menu_mycenter)) instanceof CMMyCenterNewFragment);
		assertFalse(drawer.isDrawerOpen(Gravity.START));

		// The chat/group switch replaces the previous title, and a plain title replaces the switch.
		openMenu(main, main.getString(R.string.menu_qa));
		openMenu(main, main.getString(R.string.menu_interaction));
		// While the switch group is visible the title text is empty; the next screen's plain title
		// then hides the group.
		assertEquals("", text(main.getWindow().getDecorView(), R.id.titletext));
		assertEquals(View.VISIBLE, main.findViewById(R.id.radiogroupmessage).getVisibility());
		BaseFragment position = openMenu(main, main.getString(R.string.menu_position));
		assertEquals(View.GONE, main.findViewById(R.id.radiogroupmessage).getVisibility());
		assertEquals(main.getString(R.string.menu_position), text(main.getWindow().getDecorView(), R.id.titletext));
		assertEquals(Arrays.asList("Java 编程入门"), titles(list(position, 1)));
	}

	@Test
	public void passwordChangeFromTheMenuKeepsTheMainScreen() throws Exception {
		CMMainUI main = login("zhangsan", "123456");
		// The password screen opens in its own DetailActivity, so the main screen stays underneath
		// and unfinished.
		openMenu(main, main.getString(R.string.menupwdchange));
		CMResetPasswordFragment reset = detail(CMResetPasswordFragment.class);
		type(reset, R.id.EditOldPassword, "123456");
		type(reset, R.id.EditNewPassword, "abc13579x");
		type(reset, R.id.EditCfmPassword, "abc13579x");
		reset.getView().findViewById(R.id.BtnOk).performClick();
		// A successful change finishes the hosting activity and shows the success toast.
		waitFor(() -> reset.getActivity().isFinishing());
		assertEquals(reset.getString(R.string.pwdchangesuccess), toast());
		assertFalse(main.isFinishing());
		assertTrue(main.getCurrentFragment() instanceof CMBrowserNewFragment);
	}

	@Test
	public void loginSaysWhenNetworkOrServerIsMissing() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// A null active network makes the app report it is offline before any request is sent.
		shadowOf(cm).setActiveNetworkInfo(null);
		Activity login = submitLogin("zhangsan", "123456");
		waitFor(() -> login.getString(R.string.netdisconnect).equals(toast()));

		// The network is back but the server is down, so the login request itself fails with the
		// network error toast, and no screen opens.
		shadowOf(cm).setActiveNetworkInfo(network);
		server.stop();
		login.findViewById(R.id.login_button).performClick();
		waitFor(() -> login.getString(R.string.networkerr).equals(toast()));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void firstLoginForcesPasswordChange() throws Exception {
		// This account's first login goes straight to the reset screen, and by then the
		// first-login flag has already been cleared.
		login("lisi", "123456");
		CMResetPasswordFragment reset = detail(CMResetPasswordFragment.class);
		assertFalse(CMGlobal.getInstance().mLoginUIData.mIsFristLogin);
		Button ok = (Button) reset.getView().findViewById(R.id.BtnOk);

		// The rules the button follows before anything is sent.
		assertEquals(reset.getString(R.string.nooldpassword), ok.getText().toString());
		type(reset, R.id.EditOldPassword, "654321");
		type(reset, R.id.EditNewPassword, "abc1234x");
		// The first new password breaks the app's rule and the second one passes, so the button
		// text moves on to the mismatch message.
		assertEquals(reset.getString(R.string.changepwd_tis_rule), ok.getText().toString());
		type(reset, R.id.EditNewPassword, "abc13579x");
		type(reset, R.id.EditCfmPassword, "abc13579y");
		assertEquals(reset.getString(R.string.passworddiff), ok.getText().toString());
		type(reset, R.id.EditCfmPassword, "abc13579x");
		assertTrue(ok.isEnabled());

		// Every check passes locally, but the server rejects the old password, so the screen stays
		// with an error toast.
		ok.performClick();
		waitFor(() -> reset.getString(R.string.oldPasswordError).equals(toast()));
		type(reset, R.id.EditOldPassword, "123456");
		ok.performClick();
		waitFor(() -> reset.getActivity().isFinishing());
		assertEquals(reset.getString(R.string.pwdchangesuccess), toast());
		// Logging in again with the new password shows that the server stored it.
		login("lisi", "abc13579x");
	}

	@Test
	public void smsRecoveryLetsTheNewPasswordLogIn() throws Exception {
		launch().findViewById(R.id.login_forget).performClick();
		CMSMSRetrievePasswordFragment sms = detail(CMSMSRetrievePasswordFragment.class);
		type(sms, R.id.EditUsername, "zhangsan");
		// The first number does not match the account, so the server answers with a toast and
		// sends no code.
		type(sms, R.id.EditPhoneId, "13800000009");
		sms.getView().findViewById(R.id.getauthcode).performClick();
		waitFor(() -> sms.getString(R.string.userorphonewrong).equals(toast()));

		type(sms, R.id.EditPhoneId, "13800000001");
		sms.getView().findViewById(R.id.getauthcode).performClick();
		waitFor(() -> sms.getString(R.string.checkcodesendsuccess).equals(toast()));
		// The server records the code it sent, and the test reads it back from there.
		String code = server.accounts.smsCode("zhangsan");
		// Picks a code certain to be wrong: if the real code is 000000 it types 000001, and
		// otherwise 000000.
		type(sms, R.id.EditAuthcode, code.equals("000000") ? "000001" : "000000");
		sms.getView().findViewById(R.id.BtnNext).performClick();
		waitFor(() -> sms.getString(R.string.checkcodewrong).equals(toast()));

		type(sms, R.id.EditAuthcode, code);
		sms.getView().findViewById(R.id.BtnNext).performClick();
		CMModifyPasswordFragment modify = detail(CMModifyPasswordFragment.class);
		type(modify, R.id.EditNewPassword, "abc13579x");
		type(modify, R.id.EditCfmPassword, "abc13579x");
		modify.getView().findViewById(R.id.BtnOk).performClick();
		waitFor(() -> modify.getActivity().isFinishing());
		// The modify screen finishes with result code 2.
		assertEquals(2, shadowOf(modify.getActivity()).getResultCode());
		login("zhangsan", "abc13579x");
	}

	@Test
	public void newerVersionDownloadsAndGoesToInstaller() throws Exception {
		// The server now offers a newer version, so logging in opens the update screen, with the
		// main screen started after it.
		server.accounts.publish(2);
		submitLogin("zhangsan", "123456");
		CMUpdateUI update = next(CMUpdateUI.class);
		// Taking the main screen's start off the queue leaves the installer's start as the next
		// one.
		next(CMMainUI.class);
		ProgressBar progress = (ProgressBar) update.findViewById(R.id.progress);
		update.findViewById(R.id.btn_update).performClick();
		Intent[] install = new Intent[1];
		waitFor(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The downloaded file is 262144 bytes long and the progress bar reaches 100.
		assertEquals(262144, new File(install[0].getData().getPath()).length());
		assertEquals(100, progress.getProgress());
	}

	@Test
	public void updateOpenedNotToAskDownloadsAtOnce() throws Exception {
		server.accounts.publish(2);
		submitLogin("zhangsan", "123456");
		next(CMUpdateUI.class);
		// With the extra bAsk set to false, the update screen starts downloading with no button
		// press.
		Robolectric.buildActivity(CMUpdateUI.class, new Intent(RuntimeEnvironment.getApplication(), CMUpdateUI.class)
				.putExtra("bAsk", false)).setup();
		Intent[] started = new Intent[1];
		// Keeps waiting past other starts until an ACTION_VIEW start appears.
		waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
				&& Intent.ACTION_VIEW.equals(started[0].getAction()));
	}

	@Test
	public void failedDownloadSaysSoAndInstallsNothing() throws Exception {
		server.accounts.publish(2);
		submitLogin("zhangsan", "123456");
		CMUpdateUI update = next(CMUpdateUI.class);
		// The main screen opened beneath is left unstarted: its own requests would fail too.
		assertEquals(CMMainUI.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		// Stopping the server before the tap makes the download fail; the screen stays open and no
		// installer is started.
		server.stop();
		update.findViewById(R.id.btn_update).performClick();
		waitFor(() -> update.getString(R.string.up_failure).equals(toast()));
		assertFalse(update.isFinishing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void serviceAndSupportDialsTheNumberShown() throws Exception {
		CMMainUI main = login("wangwu", "123456");
		BaseFragment f = openMenu(main, main.getString(R.string.servicesupport));
		String number = main.getString(R.string.service_phone_detail);
		assertTrue(text(f.getView(), R.id.text_phone).endsWith(number));
		f.getView().findViewById(R.id.phone).performClick();
		Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// ACTION_DIAL only opens the dialer with the number filled in; it does not place the call.
		assertEquals("tel:" + number, dial.getDataString());
	}
}
