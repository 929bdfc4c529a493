/*
 * Starts StartActivity, waits for its update to finish, then prints the status and every home list
 * entry and renders the window to a PNG. Native graphics mode is what makes the drawing produce
 * real pixels.
 */
package com.dralatix.applicationstart;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.aan.annualmeeting2015.R;
import com.dralatix.testsupport.ConferenceServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start: runs the launcher against the stand-in server, prints what the home screen
 * shows and writes a picture of it to target/start-screen.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Rule
	public ConferenceServerRule server = new ConferenceServerRule();

	@Test
	public void start() throws Exception {
		System.out.println("Stand-in server: " + server.url());
		final StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
		final View progress = activity.findViewById(R.id.startProgress);
		ConferenceServerRule.await(() -> progress.getVisibility() == View.GONE);
		// Runs the main-thread messages still pending after the wait, so the status and list
		// reflect the finished update.
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("Status: " + ((TextView) activity.findViewById(R.id.startStatus)).getText());
		ListView home = (ListView) activity.findViewById(R.id.startList);
		System.out.println("Home list (" + home.getCount() + "):");
		for (int i = 0; i < home.getCount(); i++) {
			System.out.println("  " + home.getItemAtPosition(i));
		}

		View screen = activity.getWindow().getDecorView();
		// setup has already laid out the decor view, so its width and height are non-zero.
		// ARGB_8888 keeps full colour and alpha.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// FileOutputStream does not create folders, so the target folder must already exist.
		FileOutputStream out = new FileOutputStream("target/start-screen.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen: target/start-screen.png");
	}
}
