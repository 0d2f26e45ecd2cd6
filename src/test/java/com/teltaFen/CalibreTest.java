/*
 * Robolectric tests of ActivityCalibreFlecha, the arrow chooser. open picks the division (0
 * recurve, 1 compound) and the maker position, fill enters arrow length and draw weight, and
 * search presses the button and reads the results dialog. The expected rows pin down which group
 * each weight and length falls in after corrections. rectificar is called directly to check the
 * compound weight correction, and the last test checks that the calibre and flechas tables match
 * each other.
 */
package com.teltaFen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CalibreTest {

	private ActivityCalibreFlecha open(int division, int maker) {
		// Each call builds a fresh activity. The idle after setup and after the selections lets
		// the spinner callbacks run before any field is filled.
		ActivityCalibreFlecha a = Robolectric.buildActivity(ActivityCalibreFlecha.class).setup().get();
		idle();
		((Spinner) a.findViewById(R.id.flecha_modalidad)).setSelection(division);
		((Spinner) a.findViewById(R.id.flecha_fabricanteFlecha)).setSelection(maker);
		idle();
		return a;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void fill(ActivityCalibreFlecha a, String length, String weight) {
		((EditText) a.findViewById(R.id.flecha_ETlongFlecha)).setText(length);
		((EditText) a.findViewById(R.id.flecha_ETpotencia)).setText(weight);
	}

	private static void check(ActivityCalibreFlecha a, int box) {
		((CheckBox) a.findViewById(box)).setChecked(true);
	}

	/** Clicks search; returns the shown dialog's rows as "size spine model weight". */
	private static String[] search(ActivityCalibreFlecha a) {
		a.findViewById(R.id.flecha_Bsearch).performClick();
		idle();
		Dialog d = ShadowDialog.getLatestDialog();
		TableLayout tabla = (TableLayout) d.findViewById(R.id.flecha_tablaResults);
		// The first two children of the results table are not result rows, so rows are read from
		// child index 2 onwards.
		String[] rows = new String[tabla.getChildCount() - 2];
		int[] cols = {R.id.flecha_TVtamaño, R.id.flecha_TVspine, R.id.flecha_TVmodelo, R.id.flecha_TVpeso};
		for (int r = 0; r < rows.length; r++) {
			rows[r] = "";
			for (int c : cols)
				rows[r] += ((TextView) tabla.getChildAt(r + 2).findViewById(c)).getText() + (c == cols[3] ? "" : " ");
		}
		return rows;
	}

	@Test
	public void recurveEastonWoodenLimbsLowerTheWeightByTwo() {
		// Recurve, maker 0, other options left at their defaults.
		ActivityCalibreFlecha a = open(0, 0);
		fill(a, "28", "42");
		// 42 lb at 28" is group T6
		assertArrayEquals(new String[] {"1911 605 Alloy Trail 8.8", "580 580 Carbon Line 7.4"}, search(a));
		// Cancel must close the results dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.flecha_dialogResultsBcancel).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// wooden limbs: 40 lb, group T5 (a fresh tab: Robolectric runs onPrepareDialog only the first time)
		a = open(0, 0);
		fill(a, "28", "42");
		check(a, R.id.flecha_CBpalasMadera);
		assertArrayEquals(new String[] {"1815 675 Alloy Trail 8.4", "650 650 Carbon Line 7.1",
				"CL 630 630 Carbon Line Pro 7.6"}, search(a));
	}

	@Test
	public void compoundBemanCamPointAndArmHeightChangeTheWeight() {
		// Compound with maker 1; the cam type spinner is then set to medium.
		ActivityCalibreFlecha a = open(1, 1);
		((Spinner) a.findViewById(R.id.flecha_tipoPolea)).setSelection(1); // medium cam
		idle();
		fill(a, "29", "50");
		((EditText) a.findViewById(R.id.flecha_ETpesoPunta)).setText("150");
		check(a, R.id.flecha_CBalturaBrazos);
		// 50 + 6 (point) + 5 (arm height) = 61 lb medium cam at 29": group D (50 lb alone is C)
		assertArrayEquals(new String[] {"700 700 Vector Hunt 7.5", "V700 700 Vector Target 6.7"}, search(a));
	}

	@Test
	public void badFieldShowsErrorAndNoMatchingGroupShowsNoResults() {
		// Compound, maker 0, soft cam by default.
		ActivityCalibreFlecha a = open(1, 0);
		fill(a, "28", "60");
		EditText punta = (EditText) a.findViewById(R.id.flecha_ETpesoPunta);
		// An empty point weight must set the field error and open no dialog at all, so
		// getLatestDialog stays null.
		punta.setText("");
		a.findViewById(R.id.flecha_Bsearch).performClick();
		idle();
		assertEquals("Enter a number", punta.getError().toString());
		assertNull(ShadowDialog.getLatestDialog());
		// once a number, the search runs with the default soft cam: 60 lb at 28" is T7
		punta.setText("100");
		assertArrayEquals(new String[] {"1913 540 Alloy Trail 9.1", "520 520 Carbon Line 7.7",
				"CL 500 500 Carbon Line Pro 8.2"}, search(a));

		// A 35" arrow at 30 lb falls in no group.
		a = open(0, 0);
		fill(a, "35", "30");
		a.findViewById(R.id.flecha_Bsearch).performClick();
		idle();
		Dialog d = ShadowDialog.getLatestDialog();
		assertNull(d.findViewById(R.id.flecha_tablaResults));
		// The "No results" text sits in the first child of the frame that is the first child of
		// the cancel button's parent; the dialog has no results table.
		ViewGroup frame = (ViewGroup) ((ViewGroup) d.findViewById(R.id.flecha_dialogResultsBcancel).getParent()).getChildAt(0);
		assertEquals("No results", ((TextView) frame.getChildAt(0)).getText().toString());
	}

	@Test
	public void compoundCorrectionAddsThreePerFull25GrainsOver100AndFivePerBox() {
		ActivityCalibreFlecha a = open(1, 0);
		// For a 50 lb weight: 100 grains gives 50. 124 is only 24 over, no full 25, so 50. 125
		// gives 53. 170 is 70 over, two full 25s, so 56. 90 grains, under 100, gives 47.
		assertEquals(50f, a.rectificar(50f, 100f), 0);
		assertEquals(50f, a.rectificar(50f, 124f), 0);
		assertEquals(53f, a.rectificar(50f, 125f), 0);
		assertEquals(56f, a.rectificar(50f, 170f), 0);
		assertEquals(47f, a.rectificar(50f, 90f), 0);
		check(a, R.id.flecha_CBpalasMadera); // recurve only: no effect on compound
		check(a, R.id.flecha_CBsueltaDedos);
		// Finger release adds 5: 55. Adding arm height, another 5, plus 3 for 125 grains gives 50
		// + 5 + 5 + 3 = 63.
		assertEquals(55f, a.rectificar(50f, 100f), 0);
		check(a, R.id.flecha_CBalturaBrazos);
		assertEquals(63f, a.rectificar(50f, 125f), 0);
	}

	@Test
	public void everyCalibreGroupHasArrowsAndEveryArrowAGroup() {
		android.database.sqlite.SQLiteDatabase db = new DBwrapper(
				org.robolectric.RuntimeEnvironment.getApplication(), "teltaFen.db", null).getReadableDatabase();
		// Counts rows of the first table that have no row in the second with the same grupo and
		// fabricante. Run in both directions and expecting 0 each time, it shows that every group
		// has arrows and every arrow has a group.
		String pair = "SELECT count(*) FROM %s a WHERE NOT EXISTS (SELECT 1 FROM %s b"
				+ " WHERE b.grupo = a.grupo AND b.fabricante = a.fabricante)";
		assertEquals(0, android.database.DatabaseUtils.longForQuery(db, String.format(pair, "calibre", "flechas"), null));
		assertEquals(0, android.database.DatabaseUtils.longForQuery(db, String.format(pair, "flechas", "calibre"), null));
		// flechas holds exactly two makers, the two maker positions the other tests use.
		assertEquals(2, android.database.DatabaseUtils.longForQuery(db, "SELECT count(DISTINCT fabricante) FROM flechas", null));
	}
}
