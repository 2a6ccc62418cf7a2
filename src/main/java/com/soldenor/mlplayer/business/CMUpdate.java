/*
 * Runs the download on its own thread, so Update returns at once. Progress goes out through
 * callback with message type 1 and the final code with type 2. Cancel sets a flag that the copy
 * loop checks before every read, and drops the listener.
 */
package com.soldenor.mlplayer.business;

import com.soldenor.mlplayer.CMGlobal;
import com.soldenor.mlplayer.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the package of the newer version the login reported, with progress, to GetPathName().
 * OnUpdateDataFinish gets 0 when it is there, -1 without network, 2 on any other failure.
 */
public class CMUpdate extends CMBase {

	private final WeakReference<CMUpdate> mWeakThis = new WeakReference<CMUpdate>(this);
	private volatile boolean mCancel = false;
	private Thread mThread = null;

	public CMUpdate(IMCommon.IMUpdateDataListener listener) {
		m_pListener1 = listener;
	}

	public String GetPathName() {
		return new File(FileUtils.getDownloadDir(), "update.apk").getPath();
	}

	public boolean Update() {
		// Returns false while an earlier download thread is still alive, so two downloads never
		// write the same file at once.
		if (mThread != null && mThread.isAlive())
			return false;
		// Cleared here so that an object cancelled earlier can download again.
		mCancel = false;
		mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				callback(mWeakThis, 2, Download(), 0);
			}
		});
		mThread.start();
		return true;
	}

	private int Download() {
		if (new CMGeneral().IsOffline())
			return -1;
		try {
			String url = new CMGeneral().FormatUrlBySID(CMGlobal.getInstance().GetUpdateUrl());
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return 2;
			int total = conn.getContentLength();
			File file = new File(GetPathName());
			file.getParentFile().mkdirs();
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int done = 0, percent = -1;
			// mCancel is checked before each read, so a cancel stops the copy within one 8 KB
			// buffer.
			for (int n; !mCancel && (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
				done += n;
				// Progress is sent only when the length is known and the whole percent changes.
				// Long arithmetic keeps done*100 from overflowing past about 21 MB. Example:
				// 4096000 of 8192000 bytes gives 50.
				if (total > 0 && done * 100L / total != percent) {
					percent = (int) (done * 100L / total);
					callback(mWeakThis, 1, percent, 0);
				}
			}
			out.close();
			in.close();
			// A cancelled download reports 2, the same as any other failure.
			return mCancel ? 2 : 0;
		} catch (Exception e) {
			return 2;
		}
	}

	@Override
	public void Cancel() {
		mCancel = true;
		m_pListener1 = null;
		super.Cancel();
	}
}
