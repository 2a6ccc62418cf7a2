/*
 * Exercises the personal center opened from the main menu: the profile rows, the title row that
 * opens two server pages, a refresh that picks up a head photo changed directly through the
 * server's API, and choosing, cropping and uploading a new head photo. open logs in, keeps the
 * main activity in main and waits for the profile, and every test then reads rows only after
 * waitUpdated, because the profile arrives asynchronously. The refresh and photo tests use main
 * for the title-bar button and as the activity that receives picker and crop results.
 */
package com.soldenor.mlplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldenor.mlplayer.business.CMMyInfo;
import com.soldenor.sxzh.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** My center: profile, refresh, head photo, the title's pages. */
public class MyCenterTest extends AppTestCase {

	/**
	 * Set by open. Later steps use it for the title bar's refresh button and as the ShadowActivity
	 * that answers started-for-result intents.
	 */
	private CMMainUI main;

	/** My center of the main menu, its profile fetched from the server. */
	private CMMyCenterNewFragment open(String user) throws Exception {
		main = login(user, "123456");
		CMMyCenterNewFragment f = openMenu(main, main.getString(R.string.menu_mycenter));
		waitUpdated(f);
		return f;
	}

	private static void waitUpdated(CMMyCenterNewFragment f) throws Exception {
		// Both conditions are needed: the CMMyInfo singleton must report its data fetched and the
		// fragment must have hidden its progress bar, so that rows read the redrawn screen and not
		// the previous profile.
		waitFor(() -> CMMyInfo.GetInstance().isFetched() && f.progressbar.getVisibility() == View.GONE);
	}

	private static String[] rows(CMMyCenterNewFragment f) {
		ListView list = (ListView) f.getView().findViewById(R.id.list);
		String[] values = new String[list.getCount()];
		for (int i = 0; i < values.length; i++)
			values[i] = text(list.getAdapter().getView(i, null, list), R.id.value);
		return values;
	}

	/** Waits until the screen asked for the image at url (it lands in the image cache). */
	private static void waitImageLoaded(String url) throws Exception {
		// The disk cache maps the URL to a file, and that file exists only after the image loader
		// has downloaded and stored the image.
		waitFor(() -> ImageLoader.getInstance().getDiskCache().get(url).exists());
	}

	@Test
	public void profileShowsTheAccountAndTitleRowOpensItsPages() throws Exception {
		CMMyCenterNewFragment f = open("zhangsan");
		assertArrayEquals(new String[] {"张三", "男", "讲师", "学习之星", "120"}, rows(f));

		ListView list = (ListView) f.getView().findViewById(R.id.list);
		// Position 3 is the fourth profile row. The view argument is null because the list's
		// item-click listener is expected to use only the position.
		list.performItemClick(null, 3, 3);
		CMWmlMycenterFragment pages = detail(CMWmlMycenterFragment.class);
		assertTrue(pages.getArguments().getString("detail").startsWith(server.url() + "page/mycenter/detail?sid="));
		assertTrue(pages.getArguments().getString("rank").startsWith(server.url() + "page/mycenter/rank?sid="));
	}

	@Test
	public void emptyPositionShowsWorkname() throws Exception {
		CMMyCenterNewFragment f = open("lisi");
		// Index 2 is the third row; for this account it holds the workname string resource instead
		// of a value from the server.
		assertEquals(f.getString(R.string.workname), rows(f)[2]);
	}

	@Test
	public void refreshShowsThePhotoUploadedElsewhere() throws Exception {
		CMMyCenterNewFragment f = open("zhangsan");
		// The head image is empty before the change, so the later equality check proves that the
		// refresh really fetched a new value.
		assertEquals("", CMMyInfo.GetInstance().GetHeadimage());
		// The same account changes its photo from another device.
		HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "api/login").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write("name=zhangsan&password=123456".getBytes("UTF-8"));
		String sid = new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8")).getString("sid");
		c = (HttpURLConnection) new URL(server.url() + "api/uploadhead").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(("sid=" + sid + "&photo=AQID").getBytes("UTF-8"));
		// A result of 0 means the server accepted the upload, and it is checked before the refresh
		// so that a failure here is reported as the cause.
		assertEquals(0, new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8")).getInt("result"));

		main.findViewById(R.id.rightbutton).performClick();
		waitUpdated(f);
		String url = server.url() + "files/head_zhangsan_1.jpg";
		assertEquals(url, CMMyInfo.GetInstance().GetHeadimage());
		waitImageLoaded(url);
	}

	@Test
	public void headPhotoFromAlbumIsCroppedAndUploaded() throws Exception {
		CMMyCenterNewFragment f = open("zhangsan");
		f.getView().findViewById(R.id.headimage).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button_album).performClick();
		File picked = File.createTempFile("album", ".jpg");
		ShadowActivity host = shadowOf(main);
		// The first started-for-result intent is the album picker, and it is answered with
		// RESULT_OK and the temp file's Uri, as a gallery would return it.
		host.receiveResult(host.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picked)));

		// The crop screen gets the picked picture and writes its result where it is asked to.
		Intent crop = host.getNextStartedActivityForResult().intent;
		assertEquals(Uri.fromFile(picked), crop.getData());
		// The crop intent names its output file in EXTRA_OUTPUT. The test writes five bytes there
		// and replies with no data, so the app has to read the cropped picture from that file.
		File cropped = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		byte[] photo = {1, 2, 3, 4, 5};
		FileOutputStream out = new FileOutputStream(cropped);
		out.write(photo);
		out.close();
		host.receiveResult(crop, Activity.RESULT_OK, null);

		waitFor(() -> f.getString(R.string.uploadheadsuccess).equals(toast()));
		// The upload dialog's view has to be hidden again once the success toast has appeared.
		assertEquals(View.GONE, f.getView().findViewById(R.id.dialog_view).getVisibility());
		waitUpdated(f);
		// The server has to hold exactly the five written bytes, and the temporary cropped file
		// must be deleted after the upload.
		assertArrayEquals(photo, server.file("head_zhangsan_1.jpg"));
		assertEquals(server.url() + "files/head_zhangsan_1.jpg", CMMyInfo.GetInstance().GetHeadimage());
		assertFalse(cropped.exists());
		waitImageLoaded(CMMyInfo.GetInstance().GetHeadimage());
	}
}
