/*
 * Checks that the main TabWidget offers five tabs with their English labels and opens on the
 * training tab. It also checks that the training tab's shoot-type spinner lists one entry per
 * TipoTirada value. Finally, the 90-70-50-30 row must show its description and its first and
 * fourth distances.
 */
package com.teltaFen;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowTabHost;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void tabWidgetStartsOnTrainingAndListsShootTypes() {
		TabWidget main = Robolectric.buildActivity(TabWidget.class).setup().get();
		ShadowTabHost host = Shadows.shadowOf(main.getTabHost());
		// titles and tags are parallel arrays: titles[i] is the label expected on the tab tagged
		// tags[i].
		String[] titles = {"Settings", "Tournaments", "Training", "Timer", "Spine"};
		String[] tags = {"ajustes", "puntuaciones", "entrenamiento", "cronometro", "calibreFlecha"};
		for (int i = 0; i < tags.length; i++)
			assertEquals(titles[i], Shadows.shadowOf(host.getSpecByTag(tags[i])).getIndicatorLabel());
		assertEquals("entrenamiento", main.getTabHost().getCurrentTabTag());

		Intent tab = Shadows.shadowOf(host.getCurrentTabSpec()).getContentAsIntent();
		ActivityEntrenamiento entre = Robolectric.buildActivity(ActivityEntrenamiento.class, tab).setup().get();
		Spinner spinner = (Spinner) entre.findViewById(R.id.entre_SpinnerTirada);
		assertEquals(Preferencias.TipoTirada.values().length, spinner.getCount());

		for (int i = 0; i < spinner.getCount(); i++) {
			// The row is found by id, not position, so reordering the spinner does not break the
			// check.
			if (((Tirada) spinner.getItemAtPosition(i)).id != Preferencias.TipoTirada.T_90_70_50_30.getId())
				continue;
			// The row is built with no view to recycle, the same path the spinner uses to render
			// an item.
			View row = spinner.getAdapter().getView(i, null, spinner);
			assertEquals("90m-70m-50m-30m", ((TextView) row.findViewById(R.id.tiradaSpinner_descTirada)).getText().toString());
			assertEquals("90m", ((TextView) row.findViewById(R.id.tiradaSpinner_distRonda1)).getText().toString());
			assertEquals("30m", ((TextView) row.findViewById(R.id.tiradaSpinner_distRonda4)).getText().toString());
			return;
		}
		// Reached when no spinner item carries the 90-70-50-30 id.
		throw new AssertionError("90-70-50-30 not listed");
	}
}
