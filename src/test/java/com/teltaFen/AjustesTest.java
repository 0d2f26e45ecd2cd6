/*
 * Robolectric tests of ActivityAjustes, the settings tab, drive it only through its views and
 * check what each set keeps. Helpers build the activity, find views by resource name, add sets
 * through the add-set dialog and pick spinner items by label. Calling start again builds a new
 * activity instance, so a value that is still there afterwards was saved outside the activity
 * object. The tests expect a fresh install whose only set is "Default - (Recurve)", as the first
 * test asserts. The last test types key by key to check the field input filters.
 */
package com.teltaFen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AjustesTest {

	private static void idle() {
		// Advances the main looper clock by 100 ms, so posted and delayed work, such as spinner
		// selection callbacks, runs before the next assertion reads a view.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private static ActivityController<ActivityAjustes> start() {
		// setup() runs the activity through create, start and resume; the idle that follows lets
		// work posted during that setup settle.
		ActivityController<ActivityAjustes> c = Robolectric.buildActivity(ActivityAjustes.class).setup();
		idle();
		return c;
	}

	private static <T extends View> T v(ActivityAjustes a, String name) {
		// Looks up an id by name, so numbered rows like ajustes_spinner1 to ajustes_spinner6 can
		// be built from strings in a loop; the result is cast without a check to whatever view
		// type the caller expects.
		return a.findViewById(a.getResources().getIdentifier(name, "id", a.getPackageName()));
	}

	private static Spinner sets(ActivityAjustes a) {
		return a.findViewById(R.id.ajustes_spinnerSets);
	}

	/** Adds a set through the add-set dialog; an empty name first shows the field error. */
	private static void addSet(ActivityAjustes a, String name, int division) {
		// The first OK click with an empty name must keep the dialog open and set the field error.
		// The second click, with the name and division filled in, must close it. Division position
		// 0 shows as "(Recurve)" and position 1 as "(Compound)" in the sets spinner.
		a.findViewById(R.id.ajustes_addSet).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		EditText et = d.findViewById(R.id.ajustes_ETset);
		d.findViewById(R.id.ajustes_dialogAddSetBok).performClick();
		assertEquals("This field cannot be empty", et.getError().toString());
		et.setText(name);
		((Spinner) d.findViewById(R.id.ajustes_spinnerModalidad)).setSelection(division);
		d.findViewById(R.id.ajustes_dialogAddSetBok).performClick();
		idle();
		assertFalse(d.isShowing());
	}

	private static void select(Spinner s, String item) {
		// Selects by label rather than by index, so the test does not depend on the order of the
		// adapter's items.
		s.setSelection(((ArrayAdapter<String>) s.getAdapter()).getPosition(item));
		idle();
	}

	private static String text(ActivityAjustes a, String name) {
		return ((EditText) v(a, name)).getText().toString();
	}

	@Test
	public void setsAreListedAddedRememberedAndDeleted() {
		ActivityAjustes a = start().get();
		// Sets are added and then selected, the compound or recurve block is shown to match the
		// set, the last selected set survives a new activity instance, and deleting a set asks for
		// confirmation and then falls back to Default.
		assertEquals(1, sets(a).getCount());
		assertEquals("Default - (Recurve)", sets(a).getSelectedItem());

		addSet(a, "Indoor", 1);
		assertEquals(2, sets(a).getCount());
		assertEquals("Indoor - (Compound)", sets(a).getSelectedItem());
		assertEquals(View.VISIBLE, a.findViewById(R.id.ajustes_otrosCompuesto).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.ajustes_otrosRecurvo).getVisibility());

		// A fresh instance still opens on Indoor, so the selected set is remembered outside the
		// activity.
		a = start().get();
		assertEquals("Indoor - (Compound)", sets(a).getSelectedItem());
		a.findViewById(R.id.ajustes_delSet).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Delete the selected set and all its settings?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(1, sets(a).getCount());
		assertEquals("Default - (Recurve)", sets(a).getSelectedItem());
		assertEquals(View.VISIBLE, a.findViewById(R.id.ajustes_otrosRecurvo).getVisibility());
	}

	@Test
	public void sightMarksEnableTheRowLeaveOtherListsAndAreKeptPerSet() {
		// A sight-mark row's fields stay disabled until a distance is picked in that row. Once row
		// 1 holds 18, rows 2 to 6 no longer offer 18, so a distance can sit in only one row.
		ActivityAjustes a = start().get();
		EditText hole = v(a, "ajustes_agujero1");
		assertFalse(hole.isEnabled());
		select(v(a, "ajustes_spinner1"), "18");
		assertTrue(hole.isEnabled());
		assertTrue(v(a, "ajustes_altura1").isEnabled() && v(a, "ajustes_deriva1").isEnabled());
		for (int n = 2; n <= 6; n++)
			assertEquals(-1, ((ArrayAdapter<String>) ((Spinner) v(a, "ajustes_spinner" + n)).getAdapter()).getPosition("18"));
		hole.setText("3");
		((EditText) v(a, "ajustes_altura1")).setText("12.5");
		((EditText) v(a, "ajustes_deriva1")).setText("-2");

		addSet(a, "Field", 0); // switching set saves the marks of the one left
		// The new set starts with empty marks: the spinner shows "-" and the height field is
		// empty.
		assertEquals("-", ((Spinner) v(a, "ajustes_spinner1")).getSelectedItem());
		assertEquals("", text(a, "ajustes_altura1"));

		select(sets(a), "Default - (Recurve)");
		// Going back to Default brings back all three values of row 1, and row 2 still leaves out
		// 18.
		assertEquals("18", ((Spinner) v(a, "ajustes_spinner1")).getSelectedItem());
		assertEquals("3", text(a, "ajustes_agujero1"));
		assertEquals("12.5", text(a, "ajustes_altura1"));
		assertEquals("-2", text(a, "ajustes_deriva1"));
		assertEquals(-1, ((ArrayAdapter<String>) ((Spinner) v(a, "ajustes_spinner2")).getAdapter()).getPosition("18"));
	}

	@Test
	public void tuningValuesAreKeptPerSetAndDivision() {
		// The controller is kept so that the activity can be paused at the end of the first part.
		ActivityController<ActivityAjustes> c = start();
		ActivityAjustes a = c.get();
		((EditText) v(a, "ajustes_ETrecFistmelle")).setText("22");
		addSet(a, "Hunt", 1);
		((EditText) v(a, "ajustes_ETcompPosPolea")).setText("B");
		((EditText) v(a, "ajustes_ETcompPotencia")).setText("60");
		c.pause(); // leaving the tab saves

		// A fresh instance opens on Hunt, the last set selected, with its compound values
		// restored.
		a = start().get();
		assertEquals("B", text(a, "ajustes_ETcompPosPolea"));
		assertEquals("60", text(a, "ajustes_ETcompPotencia"));
		select(sets(a), "Default - (Recurve)");
		assertEquals(View.VISIBLE, a.findViewById(R.id.ajustes_otrosRecurvo).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.ajustes_otrosCompuesto).getVisibility());
		assertEquals("22", text(a, "ajustes_ETrecFistmelle"));
		((EditText) v(a, "ajustes_ETrecFistmelle")).setText("23");
		select(sets(a), "Hunt - (Compound)");
		select(sets(a), "Default - (Recurve)");
		assertEquals("23", text(a, "ajustes_ETrecFistmelle")); // the newest value comes back
		((EditText) v(a, "ajustes_ETrecAlturaNock")).setText("7");
		select(sets(a), "Hunt - (Compound)");
		select(sets(a), "Default - (Recurve)");
		select(sets(a), "Hunt - (Compound)"); // an unchanged value is not stored again
		// Default is left twice while alturaNock is 7: once switching to Hunt, and again at the
		// final switch. Exactly one row named alturaNock with value 7 must exist, so the second
		// save of an unchanged value adds no row.
		assertEquals(1, DatabaseUtils.queryNumEntries(new DBwrapper(a, "teltaFen.db", null).getReadableDatabase(),
				"ajustes", "nombre=? AND valor=?", new String[] {"alturaNock", "7"}));
	}

	private static String type(EditText et, String... keys) {
		// Appends one key at a time to the Editable, so the input filters judge each key against
		// the text already there; the return value is what survived.
		et.setText("");
		for (String k : keys) et.getText().append(k);
		return et.getText().toString();
	}

	@Test
	public void numberFieldsTakeMinus9999To9999AndCamPositionOneLetter() {
		ActivityAjustes a = start().get();
		// Five 9s keep four, since 99999 is over the range. A leading "-" is accepted. The keys 0,
		// 5, ".", 5 end as "0.5", so a digit right after a lone leading 0 is refused. A second "."
		// and a letter are dropped, and a hole field takes digits only.
		EditText num = v(a, "ajustes_ETrecPotencia");
		assertEquals("9999", type(num, "9", "9", "9", "9", "9"));
		assertEquals("-9999", type(num, "-", "9", "9", "9", "9", "9"));
		assertEquals("0.5", type(num, "0", "5", ".", "5"));
		assertEquals("1.5", type(num, "1", ".", "5", ".", "x"));
		assertEquals("1", type(v(a, "ajustes_agujero1"), "1", "a"));

		// The cam position field holds a single letter: "1" is refused, "b" is kept, "c" would
		// make two letters. "Ñ" counts as a letter, and "-" is refused.
		EditText cam = v(a, "ajustes_ETcompPosPolea");
		assertEquals("b", type(cam, "1", "b", "c"));
		assertEquals("Ñ", type(cam, "Ñ"));
		assertEquals("", type(cam, "-"));
	}
}
