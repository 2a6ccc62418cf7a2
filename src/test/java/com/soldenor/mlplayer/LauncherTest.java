/*
 * Checks that the application object and the launcher activity come up as the platform would start
 * them, then reads every text on the login screen in layout order and asserts the exact list. The
 * same texts are written to a file, and only when Robolectric runs with native graphics is the
 * screen also measured, laid out and drawn into a PNG; collectTexts supplies the ordered list that
 * both the assertion and the text file use.
 */
package com.soldenor.mlplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/** The app starts as Android starts it: its Application, then the manifest's launcher. */
public class LauncherTest extends AppTestCase {

	@Test
	public void launcherShowsLoginScreen() throws Exception {
		assertTrue(RuntimeEnvironment.getApplication() instanceof CMMPlayer);
		Activity launcher = launch();
		assertTrue(launcher instanceof CMLoginUI);

		View root = launcher.findViewById(android.R.id.content);
		List<String> texts = new ArrayList<String>();
		collectTexts(root, texts);
		// The comparison is on ArrayList.toString, so the order of the views, the ", " separators
		// and the brackets all have to match; an extra or reordered view fails the test.
		assertEquals("[移动学习, 用户名, 密码, 登录, 找回密码]", texts.toString());

		// What the start command prints: the screen's texts, and a picture of it where Robolectric
		// draws for real (start.sh asks for its native graphics where the machine has them).
		new File("target").mkdirs();
		PrintWriter out = new PrintWriter("target/launcher.txt", "UTF-8");
		for (String t : texts)
			out.println(t);
		out.close();
		// Outside native graphics mode, drawing does not produce real pixels, so the test stops
		// once the text file is written.
		if (!"NATIVE".equals(System.getProperty("robolectric.graphicsMode")))
			return;
		// Both sizes are EXACTLY 480 by 800 so that the measured root, its layout bounds and the
		// bitmap all agree, and measure has to run before layout, which has to run before draw.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		FileOutputStream png = new FileOutputStream("target/launcher.png");
		picture.compress(Bitmap.CompressFormat.PNG, 100, png);
		png.close();
	}

	/** Texts, or hints of empty fields, in layout order. */
	private static void collectTexts(View v, List<String> texts) {
		// TextView is tested before ViewGroup, so EditText and Button, which are TextView
		// subclasses, count as leaves and their children are never searched.
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			// An empty field gives its hint instead, and String.valueOf turns a missing hint into
			// the text "null" rather than throwing.
			texts.add(t.getText().length() > 0 ? t.getText().toString() : String.valueOf(t.getHint()));
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collectTexts(((ViewGroup) v).getChildAt(i), texts);
		}
	}
}
