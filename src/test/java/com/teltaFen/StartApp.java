/*
 * Prints the main tab labels, every shoot type in the Entrenamiento tab's spinner with its round
 * distances, and the tab's laid-out size. It then renders the tab's decor view into a PNG at
 * target/start.png. Nothing is asserted; the output goes to standard out and the image file.
 * Native graphics mode makes the drawing produce real pixels.
 */
package com.teltaFen;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowTabHost;

/** Starts the app under Robolectric: mvn -B test -Dtest=StartApp */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		TabWidget main = Robolectric.buildActivity(TabWidget.class).setup().get();
		ShadowTabHost host = Shadows.shadowOf(main.getTabHost());
		for (String tag : new String[] {"ajustes", "puntuaciones", "entrenamiento", "cronometro", "calibreFlecha"})
			System.out.println("Tab: " + Shadows.shadowOf(host.getSpecByTag(tag)).getIndicatorLabel());

		// The current tab's content intent starts ActivityEntrenamiento the way the tab host
		// would.
		Intent tab = Shadows.shadowOf(host.getCurrentTabSpec()).getContentAsIntent();
		ActivityEntrenamiento entre = Robolectric.buildActivity(ActivityEntrenamiento.class, tab).setup().get();
		Spinner spinner = (Spinner) entre.findViewById(R.id.entre_SpinnerTirada);
		for (int i = 0; i < spinner.getCount(); i++) {
			Tirada t = (Tirada) spinner.getItemAtPosition(i);
			StringBuilder line = new StringBuilder("Shoot type: " + t.getDesc(entre) + " |");
			// numRondas bounds the loop, so distancias needs at least that many entries.
			for (int r = 0; r < t.numRondas; r++)
				line.append(' ').append(t.distancias[r].desc);
			System.out.println(line);
		}

		View root = entre.getWindow().getDecorView();
		System.out.println("size " + root.getWidth() + "x" + root.getHeight() + " spinner " + spinner.getWidth() + "x" + spinner.getHeight() + " shown " + spinner.isShown());
		// Bitmap.createBitmap throws if the width or height is 0, which is why the size is printed
		// just before.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		File out = new File("target/start.png");
		try (FileOutputStream os = new FileOutputStream(out)) {
			// PNG is lossless, so the quality argument 100 has no effect.
			shot.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		System.out.println("Screenshot: " + out.getAbsolutePath());
	}
}
