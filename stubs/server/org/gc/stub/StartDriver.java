package org.gc.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.gc.ar.activity.ArActivity;
import org.gc.ar.drawer.MarkerA;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part of the README's start command: runs the launcher named by -Dlauncher under
 * Robolectric with the stand-in server up, follows the activities it opens, then prints the texts
 * of the first screen and writes a PNG of its window to target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartDriver {

	@Test
	public void start() throws Exception {
		Device.setUp();
		Class<? extends Activity> launcher = Class.forName(System.getProperty("launcher", "org.gc.ar.chb.Main")).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher).setup().get();
		Device.run(1000);
		// a launcher that opens another screen at once shows that one
		Intent next;
		while ((next = shadowOf(activity).getNextStartedActivity()) != null && next.getComponent() != null) {
			Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			activity = Robolectric.buildActivity(screen, next).setup().get();
			Device.run(1000);
		}
		Device.sense(new float[] { 0, 0, 9.8f }, new float[] { 0, 30, -30 });
		Device.run(3000);

		System.out.println("== " + activity.getClass().getName());
		View root = activity.getWindow().getDecorView();
		printTexts(root);
		if (activity instanceof ArActivity) {
			for (MarkerA marker : ArActivity.getCtx().state.jLayer.markers) {
				System.out.println("marker: " + marker.mTitle + " | " + marker.mText);
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target", launcher.getSimpleName() + "-" + activity.getClass().getSimpleName() + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + png.getAbsolutePath());
		ArActivity.isDrawing = false;
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("text: " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
