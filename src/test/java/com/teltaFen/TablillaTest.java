/*
 * Robolectric tests for the score-sheet view of ActivityEntrenamientoTanteo, reached by starting a
 * 2x18 recurve shoot from the training tab with the sheet view picked. type() appends characters
 * one at a time, so each keystroke goes through the sheet's input handling. The tests then read
 * the per-end sums, running subtotals, 9/10/X counts and the round total line. flechas, sumas and
 * subtotales are indexed by round and end, and flechas adds the arrow; fields unlock in order as
 * earlier ones are filled.
 */
package com.teltaFen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TablillaTest {

	/** Training tab: pick the 2x18 recurve shoot (2 rounds, 10 ends of 3) and "Score sheet", press start. */
	private ActivityEntrenamientoTanteo openSheet() {
		ActivityEntrenamiento entre = Robolectric.buildActivity(ActivityEntrenamiento.class).setup().get();
		Spinner tiradas = (Spinner) entre.findViewById(R.id.entre_SpinnerTirada);
		for (int i = 0; i < tiradas.getCount(); i++)
			if (((Tirada) tiradas.getItemAtPosition(i)).id == Preferencias.TipoTirada.T_2x18_RECURVO.getId())
				tiradas.setSelection(i);
		Spinner vista = (Spinner) entre.findViewById(R.id.entre_SpinnerTipoVista);
		// Position 1 must be the sheet entry for the setSelection(1) below to pick it.
		assertEquals("Score sheet", vista.getItemAtPosition(1));
		vista.setSelection(1);
		// Idle so the selection reaches the activity before start is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		entre.findViewById(R.id.entre_BiniciarTiradaFITA).performClick();
		Intent intent = shadowOf(entre).getNextStartedActivity();
		ActivityEntrenamientoTanteo sheet = Robolectric.buildActivity(ActivityEntrenamientoTanteo.class, intent).setup().get();
		// Idle after setup, before the tests inspect dialogs and fields.
		shadowOf(Looper.getMainLooper()).idle();
		return sheet;
	}

	static void type(EditText et, String keys) {
		// The sheet keeps later fields disabled until earlier ones are filled, so typing into a
		// locked field fails here instead of appending anyway.
		assertTrue(et.isEnabled());
		for (char c : keys.toCharArray())
			et.append(String.valueOf(c));
	}

	private static String text(TextView tv) {
		return tv.getText().toString();
	}

	@Test
	public void scoringInOrderFillsSumsSubtotalsAndCounts() {
		ActivityEntrenamientoTanteo a = openSheet();
		EditText[][][] f = a.flechas;
		assertEquals(2, f.length);
		assertEquals(10, f[0].length);
		// Only the first field of the first end starts enabled.
		assertFalse(f[0][0][1].isEnabled());
		type(f[0][0][0], "9");
		assertTrue(f[0][0][1].isEnabled());
		assertFalse(f[0][0][2].isEnabled());
		type(f[0][0][1], "10");
		// A "." is an X and counts 10, so 9 + 10 + X gives 29.
		type(f[0][0][2], ".");
		assertEquals("29", text(a.sumas[0][0]));
		type(f[0][1][0], "8");
		type(f[0][1][1], "7");
		type(f[0][1][2], "0");
		assertEquals("15", text(a.sumas[0][1]));
		// The subtotal runs across ends: 29 + 15 = 44.
		assertEquals("44", text(a.subtotales[0][1]));
		// The next end opens at its first field only.
		assertTrue(f[0][2][0].isEnabled());
		assertFalse(f[0][2][1].isEnabled());
		// Round 1 holds one 9, one 10 and one X, and the X total across rounds is also 1.
		assertEquals("1", text(a.TVnum9[0]));
		assertEquals("1", text(a.TVnum10[0]));
		assertEquals("1", text(a.TVnumX[0]));
		assertEquals("1", text(a.TVnumXTotal));
		// Round 1 total + round 2 total = overall total.
		assertEquals("44 + 0 = 44", text(a.totalSuma));
	}

	@Test
	public void badInputIsRefusedOrDropped() {
		ActivityEntrenamientoTanteo a = openSheet();
		EditText[][][] f = a.flechas;
		// "1" is accepted, then "12" is out of range. An alert whose message starts with the value
		// appears and the field is emptied.
		type(f[0][0][0], "12");
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(error.isShowing());
		assertTrue(shadowOf(error).getMessage().toString().startsWith("12 "));
		assertEquals("", text(f[0][0][0]));
		error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(error.isShowing());
		// The same AlertDialog object is shown again for 15.
		type(f[0][0][0], "15");
		assertTrue(error.isShowing());
		assertEquals("", text(f[0][0][0]));

		// Letters are dropped; in "7b" the 7 stays.
		type(f[0][0][0], "a");
		assertEquals("", text(f[0][0][0]));
		type(f[0][0][0], "7b");
		assertEquals("7", text(f[0][0][0]));
		// After a "." the 5 is dropped, and in "9." the "." is dropped, leaving 9.
		type(f[0][0][1], ".5");
		assertEquals(".", text(f[0][0][1]));
		type(f[0][0][2], "9.");
		assertEquals("9", text(f[0][0][2]));
		// 7 + X (10) + 9 = 26.
		assertEquals("26", text(a.sumas[0][0]));
	}

	@Test
	public void legendShowsOnceAndRestartClearsTheSheet() {
		ActivityEntrenamientoTanteo a = openSheet();
		AlertDialog legend = ShadowAlertDialog.getLatestAlertDialog();
		// The legend dialog appears as soon as the sheet opens.
		assertEquals(a.getString(R.string.entre_leyendaTabla), shadowOf(legend).getMessage().toString());
		Spanned sheetLegend = (Spanned) ((TextView) a.findViewById(R.id.entre_leyendaTablilla)).getText();
		// The legend text inside the sheet carries two coloured spans.
		assertEquals(2, sheetLegend.getSpans(0, sheetLegend.length(), ForegroundColorSpan.class).length);

		EditText[][][] f = a.flechas;
		type(f[0][0][0], "9");
		type(f[0][0][1], ".");
		type(f[0][0][2], "8");
		type(f[0][1][0], "10");
		Menu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		a.onPrepareOptionsMenu(menu);
		// The restart item is visible once scores are in.
		assertTrue(menu.findItem(R.id.entre_reiniciar).isVisible());
		assertTrue(shadowOf(a).clickMenuItem(R.id.entre_reiniciar));
		for (EditText[][] ronda : f)
			for (EditText[] entrada : ronda)
				for (EditText et : entrada) {
					assertEquals("", text(et));
					// After the restart every field is empty and only the very first is enabled.
					assertEquals(et == f[0][0][0], et.isEnabled());
				}
		assertEquals("0", text(a.sumas[0][0]));
		assertEquals("0", text(a.subtotales[0][1]));
		assertEquals("0", text(a.TVnum9[0]));
		assertEquals("0", text(a.TVnumXTotal));
		assertEquals("0 + 0 = 0", text(a.totalSuma));

		openSheet();
		// A second sheet shows no new legend: the latest AlertDialog is still the first one.
		assertSame(legend, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void totalsAddRoundsWithXAsTenAndAsX() {
		ActivityEntrenamientoTanteo a = openSheet();
		EditText[][][] f = a.flechas;
		// Every arrow of round 1, ten ends of three, is an X.
		for (EditText[] entrada : f[0])
			for (EditText et : entrada)
				type(et, ".");
		// Each end sums 30, and the subtotal after ten ends is 300.
		assertEquals("30", text(a.sumas[0][9]));
		assertEquals("300", text(a.subtotales[0][9]));
		assertEquals("30", text(a.TVnumX[0]));
		// X is counted apart from 10: thirty Xs and no 10s.
		assertEquals("0", text(a.TVnum10[0]));
		type(f[1][0][0], "10");
		type(f[1][0][1], "9");
		type(f[1][0][2], ".");
		type(f[1][1][0], "7");
		// Round 2: 10 + 9 + X = 29, plus 7 = 36.
		assertEquals("36", text(a.subtotales[1][1]));
		assertEquals("1", text(a.TVnumX[1]));
		// 31 Xs = 30 in round 1 + 1 in round 2. The 10 and 9 totals hold round 2's single 10 and
		// single 9.
		assertEquals("31", text(a.TVnumXTotal));
		assertEquals("1", text(a.TVnum10Total));
		assertEquals("1", text(a.TVnum9Total));
		// 300 + 36 = 336.
		assertEquals("300 + 36 = 336", text(a.totalSuma));
	}
}
