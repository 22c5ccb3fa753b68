package org.gc.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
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
import org.robolectric.shadows.ShadowDialog;

/**
 * The host's part of the README's start command: runs the launcher named by -Dlauncher under
 * Robolectric with the stand-in server up, follows the activities it opens, then prints the texts
 * of the first screen and writes a PNG of its window to target/. -Dpress presses views by id on the
 * way; a dialog left open is printed and written too.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartDriver {

	@Test
	public void start() throws Exception {
		Device.setUp();
		Class<? extends Activity> launcher = Class.forName(System.getProperty("launcher", "org.gc.ar.chb.Main")).asSubclass(Activity.class);
		Activity activity = follow(Robolectric.buildActivity(launcher).setup().get());
		Device.sense(new float[] { 0, 0, 9.8f }, new float[] { 0, 30, -30 });
		Device.run(3000);
		// -Dpress: the ids of the views to press, one after the other, on the screen in front
		for (String name : System.getProperty("press", "").split(",")) {
			if (!name.isEmpty()) {
				System.out.println("press: " + name);
				activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName())).performClick();
				activity = follow(activity);
			}
		}

		System.out.println("== " + activity.getClass().getName());
		View root = activity.getWindow().getDecorView();
		printTexts(root);
		if (activity instanceof ArActivity) {
			for (MarkerA marker : ArActivity.getCtx().state.jLayer.markers) {
				System.out.println("marker: " + marker.mTitle + " | " + marker.mText);
			}
		}
		String name = launcher.getSimpleName() + "-" + activity.getClass().getSimpleName();
		write(root, name);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== dialog");
			printTexts(dialog.getWindow().getDecorView());
			write(dialog.getWindow().getDecorView(), name + "-dialog");
		}
		ArActivity.isDrawing = false;
	}

	/** A screen that opens another one at once shows that one. */
	private static Activity follow(Activity activity) throws Exception {
		Device.run(1000);
		Intent next;
		while ((next = shadowOf(activity).getNextStartedActivity()) != null && next.getComponent() != null) {
			Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			activity = Robolectric.buildActivity(screen, next).setup().get();
			Device.run(1000);
		}
		return activity;
	}

	/** A PNG of the window to target/. */
	private static void write(View root, String name) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target", name + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + png.getAbsolutePath());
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
