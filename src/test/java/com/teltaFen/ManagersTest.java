/*
 * Covers the two management screens reached from the Entrenamiento tab's menu: the score list for
 * one shoot type and the shoot type list. Rows are written straight into the app database
 * (entrenamientos for trainings, tiradas for shoot types, puntuaciones for tournament scores)
 * through one lazily opened DBwrapper that is closed after each test. The screen is then opened
 * with open() and driven by menu items, checkboxes and dialogs. Results are checked both on the
 * list rows and by counting database rows, so each test shows that what the screen shows and what
 * it stores agree.
 */
package com.teltaFen;

import static com.teltaFen.Preferencias.TipoTirada.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.teltaFen.Preferencias.Distancia;
import com.teltaFen.Preferencias.TipoDiana;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ManagersTest {
	/**
	 * Opened on first use by db() and shared by the helpers of one test; closeDb closes it.
	 */
	private DBwrapper dbw;

	SQLiteDatabase db() {
		if (dbw == null) dbw = new DBwrapper(RuntimeEnvironment.getApplication(), "teltaFen.db", null);
		return dbw.getWritableDatabase();
	}

	@After
	public void closeDb() { if (dbw != null) dbw.close(); }

	/**
	 * Runs every task queued on the main looper, so adapter and dialog updates land before the
	 * checks.
	 */
	static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

	/**
	 * Matches by item id rather than position; an id that isn't listed leaves the selection
	 * unchanged.
	 */
	static void select(Spinner sp, long itemId) {
		for (int i = 0; i < sp.getCount(); i++)
			if (sp.getItemIdAtPosition(i) == itemId) sp.setSelection(i);
		idle();
	}

	/** A two-round training row, with the columns ActivityEntrenamientoTanteo's save fills. */
	long training(int tipo, int r1, int r2) {
		ContentValues v = new ContentValues();
		// Round 1 stores 3 nines, 2 tens and 1 X and round 2 stores 4, 1 and 0; the score list
		// sums them to 7, 3 and 1.
		int[][] cols = {{r1, 3, 2, 1}, {r2, 4, 1, 0}};
		String[] names = {"entrePuntuacionRound", "entreNum9Round", "entreNum10Round", "entreNumXRound"};
		for (int i = 0; i < 2; i++)
			for (int c = 0; c < 4; c++) v.put(Funciones.getAttribute(names[c], i), cols[i][c]);
		v.put("tipoTirada", tipo);
		v.put("fecha", System.currentTimeMillis());
		v.put("tipoVista", 1);
		v.put("finalizada", 1);
		v.put("ordenDists", 0);
		return db().insert("entrenamientos", null, v);
	}

	long count(String table, String where) { return DatabaseUtils.queryNumEntries(db(), table, where); }

	/** The Entrenamiento tab on the given shoot type, then the screen its menu item starts. */
	static <T extends Activity> T open(int tipoId, int menuId, Class<T> cls) {
		ActivityEntrenamiento entre = Robolectric.buildActivity(ActivityEntrenamiento.class).setup().get();
		select((Spinner) entre.findViewById(R.id.entre_SpinnerTirada), tipoId);
		// The tab only fires the intent, so its target class is checked and the activity built
		// from it.
		shadowOf(entre).clickMenuItem(menuId);
		Intent next = shadowOf(entre).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		T act = Robolectric.buildActivity(cls, next).setup().get();
		idle();
		return act;
	}

	static ScoreManager scoreManager(int tipoId) { return open(tipoId, R.id.entre_manageScores, ScoreManager.class); }

	static String text(View v, int id) { return ((TextView) v.findViewById(id)).getText().toString(); }

	/**
	 * Builds a fresh row from the adapter, so it works for any position whether or not the list
	 * has laid it out.
	 */
	static View row(ListView list, int pos) { return list.getAdapter().getView(pos, null, list); }

	static CheckBox cb(ListView list, int pos) {
		// Unlike row(), reads the checkbox from the laid-out child, so clicks reach the view the
		// list really shows.
		return (CheckBox) list.getChildAt(pos).findViewById(R.id.listPunt_scoManCheckBox);
	}

	static String alert() { return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString(); }

	// ---------- ScoreManager ----------

	@Test
	public void scoreListShowsTrainingsOfSelectedShootType() {
		training(T_2x50.getId(), 280, 290);
		ScoreManager sm = scoreManager(T_2x50.getId());
		ListView list = sm.getListView();
		assertEquals(1, list.getCount());
		View r = row(list, 0);
		// Date and time text: ten digits and slashes, then hh:mm:ss.
		assertTrue(text(r, R.id.listPunt_scoManFecha).matches("[\\d/]{10} \\d\\d:\\d\\d:\\d\\d"));
		// 280 + 290 = 570 from the two rounds.
		assertEquals("280 + 290 = 570", text(r, R.id.listPunt_scoManPunts));
		assertEquals("9s: 7", text(r, R.id.listPunt_scoManNum9));
		assertEquals("10s: 3", text(r, R.id.listPunt_scoManNum10));
		assertEquals("Xs: 1", text(r, R.id.listPunt_scoManNumX));

		select((Spinner) sm.findViewById(R.id.scoMan_spinnerModalidad), T_2x70.getId());
		assertEquals(1, list.getCount());
		// A type without trainings shows a single "No results" row, hence a count of 1.
		assertEquals("No results", ((TextView) row(list, 0)).getText().toString());
	}

	@Test
	public void deleteSelectedSelectAllSelectNone() {
		int t = T_2x60.getId();
		training(t, 300, 300);
		long b = training(t, 310, 310);
		training(t, 320, 320);
		ScoreManager sm = scoreManager(t);
		ListView list = sm.getListView();
		// Checks the middle training, b.
		cb(list, 1).performClick();
		shadowOf(sm).clickMenuItem(R.id.scoMan_deleteSelected);
		idle();
		assertEquals(2, list.getCount());
		assertEquals(0, count("entrenamientos", "_id=" + b));
		// The third training moves up to row 1.
		assertEquals("320 + 320 = 640", text(list.getChildAt(1), R.id.listPunt_scoManPunts));

		shadowOf(sm).clickMenuItem(R.id.scoMan_selectAll);
		assertTrue(cb(list, 0).isChecked() && cb(list, 1).isChecked());
		shadowOf(sm).clickMenuItem(R.id.scoMan_selectNone);
		assertFalse(cb(list, 0).isChecked() || cb(list, 1).isChecked());
		// Deleting with nothing checked removes nothing: both remaining rows stay.
		shadowOf(sm).clickMenuItem(R.id.scoMan_deleteSelected);
		assertEquals(2, count("entrenamientos", "tipoTirada=" + t));
	}

	@Test
	public void moveSelectedScoresToAnotherShootType() {
		long a = training(T_2x50.getId(), 250, 260);
		training(T_2x50.getId(), 270, 280);
		ScoreManager sm = scoreManager(T_2x50.getId());
		ListView list = sm.getListView();

		shadowOf(sm).clickMenuItem(R.id.punt_mover);
		// Moving with nothing checked is refused with an alert.
		assertEquals("Select at least one score", alert());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		// Row 0 is training a; after the move only 270 + 280 is left in the 2x50 list.
		cb(list, 0).performClick();
		shadowOf(sm).clickMenuItem(R.id.punt_mover);
		Dialog move = ShadowDialog.getLatestDialog();
		select((Spinner) move.findViewById(R.id.dialogMoverPunt_spinner), T_2x70.getId());
		move.findViewById(R.id.dialogMoverPunt_botonOk).performClick();
		idle();
		assertEquals("Scores moved", alert());
		assertEquals(1, count("entrenamientos", "_id=" + a + " AND tipoTirada=" + T_2x70.getId()));
		assertEquals(1, list.getCount());
		assertEquals("270 + 280 = 550", text(list.getChildAt(0), R.id.listPunt_scoManPunts));
	}

	/** Offered: same rounds, same arrows per round (ends x arrows) and X on the same rounds. */
	@Test
	public void moveDialogOffersOnlyCompatibleShootTypes() {
		tirada(100, 4, 9, TipoDiana.D10ANILLOS, TipoDiana.D6ANILLOS); // 36 arrows, X, X: compatible
		tirada(101, 3, 12, TipoDiana.D10ANILLOS, TipoDiana.D_TRAD);   // round 2 without X
		training(T_2x50.getId(), 250, 260);
		ScoreManager sm = scoreManager(T_2x50.getId());
		shadowOf(sm).clickMenuItem(R.id.scoMan_selectAll);
		shadowOf(sm).clickMenuItem(R.id.punt_mover);
		Spinner to = (Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.dialogMoverPunt_spinner);
		Set<Long> offered = new HashSet<Long>();
		for (int i = 0; i < to.getCount(); i++) offered.add(to.getItemIdAtPosition(i));
		// Not 30-50 traditional (no X), the 2x18 types (30 arrows) nor the four-round types.
		assertEquals(new HashSet<Long>(Arrays.asList((long) T_2x60.getId(), (long) T_2x70.getId(), 100L)), offered);

		long trad = training(T_30_50_TRAD.getId(), 200, 210); // no shoot type to move to
		sm = scoreManager(T_30_50_TRAD.getId());
		shadowOf(sm).clickMenuItem(R.id.scoMan_selectAll);
		shadowOf(sm).clickMenuItem(R.id.punt_mover);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogMoverPunt_botonOk).performClick();
		idle();
		// A training with no compatible type to move to stays where it is, and the alert reports
		// it.
		assertEquals("Some scores could not be moved", alert());
		assertEquals(1, count("entrenamientos", "_id=" + trad + " AND tipoTirada=" + T_30_50_TRAD.getId()));
	}

	void tirada(int id, int flechas, int entradas, TipoDiana d1, TipoDiana d2) {
		// A custom shoot type with an explicit id and two rounds at 30 m; callers vary only its
		// arrows, ends and targets.
		ContentValues v = new ContentValues();
		v.put("_id", id);
		v.put("IDdescripcion", "");
		v.put("descripcion", "custom " + id);
		v.put("numFlechasPorEntrada", flechas);
		v.put("numEntradasPorRonda", entradas);
		v.put("numRondas", 2);
		v.put("distRonda1", Distancia.DIST_30m.id);
		v.put("distRonda2", Distancia.DIST_30m.id);
		v.put("dianaRonda1", d1.getId());
		v.put("dianaRonda2", d2.getId());
		v.put("cronoTipoTirada", 1);
		db().insert("tiradas", null, v);
	}

	// ---------- ActivityTiradaManager ----------

	static ListView tiradaList(ActivityTiradaManager tm) { return (ListView) tm.findViewById(R.id.tiradaMan_lvTiradas); }

	/**
	 * Throws rather than returning -1, so a missing type fails with its id.
	 */
	static int position(ListView lv, int tiradaId) {
		for (int i = 0; i < lv.getCount(); i++)
			if (((Tirada) lv.getItemAtPosition(i)).id == tiradaId) return i;
		throw new AssertionError("shoot type " + tiradaId + " not listed");
	}

	/**
	 * A row counts as selected when its background is a dark grey colour.
	 */
	static boolean highlighted(View row) {
		return row.getBackground() instanceof ColorDrawable
				&& ((ColorDrawable) row.getBackground()).getColor() == Color.DKGRAY;
	}

	@Test
	public void tiradaListShowsRoundsAndTapTogglesSelection() {
		ActivityTiradaManager tm = open(0, R.id.entre_adminTiradas, ActivityTiradaManager.class);
		ListView lv = tiradaList(tm);
		// A new database lists one row per built-in shoot type.
		assertEquals(values().length, lv.getCount());
		View r = row(lv, position(lv, T_90_70_50_30.getId()));
		assertEquals("90m-70m-50m-30m", text(r, R.id.tiradaMan_list_descTirada));
		assertEquals("Round 1: 90m", text(r, R.id.tiradaMan_list_tvRonda1));
		assertEquals("Round 4: 30m", text(r, R.id.tiradaMan_list_tvRonda4));
		assertEquals("10 rings", text(r, R.id.tiradaMan_list_descDianaR1));
		assertEquals("5 rings with X", text(r, R.id.tiradaMan_list_descDianaR4));
		r = row(lv, position(lv, T_2x50.getId()));
		assertEquals("Round 2: 50m", text(r, R.id.tiradaMan_list_tvRonda2));
		// Rows of unused rounds are hidden: 2x50 has no round 3.
		assertEquals(View.GONE, r.findViewById(R.id.tiradaMan_list_rowRonda3).getVisibility());

		// Tapping row 1 highlights only it; a second tap clears it.
		shadowOf(lv).performItemClick(1);
		idle();
		assertTrue(highlighted(lv.getChildAt(1)));
		assertFalse(highlighted(lv.getChildAt(0)));
		shadowOf(lv).performItemClick(1);
		idle();
		assertFalse(highlighted(lv.getChildAt(1)));
	}

	@Test
	public void newTiradaIsSavedListedAndOfferedInSpinners() {
		ActivityTiradaManager tm = open(0, R.id.entre_adminTiradas, ActivityTiradaManager.class);
		ListView lv = tiradaList(tm);
		shadowOf(tm).clickMenuItem(R.id.tiradaMan_nuevaTirada);
		Dialog d = ShadowDialog.getLatestDialog();
		idle();
		// The orientation is held at portrait while the new-type dialog is open.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, tm.getRequestedOrientation()); // locked while open
		int[] spinners = {R.id.tiradaMan_spinnerNumRondas, R.id.tiradaMan_spinnerNumEntradasPorRonda,
				R.id.tiradaMan_spinnerNumFlechasPorEntrada, R.id.tiradaMan_spinnerCronometro,
				R.id.tiradaMan_spinnerDistRonda1, R.id.tiradaMan_spinnerDistRonda2,
				R.id.tiradaMan_spinnerDistRonda3, R.id.tiradaMan_spinnerDianaRonda3};
		// Positions 2, 9 and 2 are saved as 3 rounds, 10 ends and 3 arrows, as the count below
		// checks; round 3 is at 20 m on the traditional target.
		int[] positions = {2, 9, 2, 3, Distancia.DIST_40m.ordinal(), Distancia.DIST_30m.ordinal(),
				Distancia.DIST_20m.ordinal(), TipoDiana.D_TRAD.ordinal()};
		for (int i = 0; i < spinners.length; i++) ((Spinner) d.findViewById(spinners[i])).setSelection(positions[i]);
		idle();
		ViewGroup tabla = (ViewGroup) d.findViewById(R.id.tiradaMan_tablaDianasCustom);
		// With three rounds the third target row shows and the fourth stays hidden.
		assertEquals(View.VISIBLE, tabla.getChildAt(2).getVisibility());
		assertEquals(View.GONE, tabla.getChildAt(3).getVisibility());

		View save = d.findViewById(R.id.tiradaMan_BguardarConfiguracionTirada);
		// Saving without a name sets an error on the name field and writes no row.
		save.performClick();
		EditText name = (EditText) d.findViewById(R.id.tiradaMan_descTiradaCustom);
		assertEquals("Enter a name", name.getError().toString());
		assertEquals(values().length, count("tiradas", null));

		name.setText("Club");
		save.performClick();
		idle();
		assertEquals("Shoot type saved", alert());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, tm.getRequestedOrientation()); // unlocked again
		assertEquals(1, count("tiradas", "descripcion='Club' AND numRondas=3 AND numEntradasPorRonda=10 AND "
				+ "numFlechasPorEntrada=3 AND cronoTipoTirada=5 AND dianaRonda3=" + TipoDiana.D_TRAD.getId()));
		// The new type is added at the end of the list.
		assertEquals(values().length + 1, lv.getCount());
		View r = row(lv, lv.getCount() - 1);
		assertEquals("Club", text(r, R.id.tiradaMan_list_descTirada));
		assertEquals("Round 1: 40m", text(r, R.id.tiradaMan_list_tvRonda1));
		assertEquals("Round 3: 20m", text(r, R.id.tiradaMan_list_tvRonda3));
		assertEquals("Traditional", text(r, R.id.tiradaMan_list_descDianaR3));
		assertEquals(View.GONE, r.findViewById(R.id.tiradaMan_list_rowRonda4).getVisibility());

		Spinner entre = (Spinner) Robolectric.buildActivity(ActivityEntrenamiento.class).setup().get()
				.findViewById(R.id.entre_SpinnerTirada);
		// A new Entrenamiento tab lists the same types, the custom one last with its distances.
		assertEquals(lv.getCount(), entre.getCount());
		r = entre.getAdapter().getView(entre.getCount() - 1, null, entre);
		assertEquals("Club", text(r, R.id.tiradaSpinner_descTirada));
		assertEquals("30m", text(r, R.id.tiradaSpinner_distRonda2));
		assertEquals("20m", text(r, R.id.tiradaSpinner_distRonda3));
	}

	@Test
	public void deleteSelectedTiradasWithTheirScoresAndSelectAllNone() {
		int t2x50 = T_2x50.getId();
		training(t2x50, 0, 0);
		training(T_2x60.getId(), 0, 0);
		ContentValues punt = new ContentValues();
		punt.put("torneo", "Open");
		punt.put("tipoTirada", t2x50);
		// A tournament score of 2x50, which deleting the type must also remove.
		db().insert("puntuaciones", null, punt);
		ActivityTiradaManager tm = open(0, R.id.entre_adminTiradas, ActivityTiradaManager.class);
		ListView lv = tiradaList(tm);

		// Choosing delete with a row selected asks first; the positive button confirms.
		shadowOf(lv).performItemClick(position(lv, t2x50));
		shadowOf(tm).clickMenuItem(R.id.tiradaMan_deleteSelected);
		assertEquals("Delete the selected shoot types together with their training and tournament scores?", alert());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(values().length - 1, lv.getCount());
		assertEquals(0, count("tiradas", "_id=" + t2x50));
		assertEquals(0, count("entrenamientos", "tipoTirada=" + t2x50));
		assertEquals(0, count("puntuaciones", "tipoTirada=" + t2x50));
		// Trainings of other types are kept.
		assertEquals(1, count("entrenamientos", "tipoTirada=" + T_2x60.getId()));

		shadowOf(tm).clickMenuItem(R.id.tiradaMan_selectAll);
		// row() builds fresh views, so the highlight must come from the selection state, not only
		// from the views on screen.
		for (int i = 0; i < lv.getCount(); i++) assertTrue(highlighted(row(lv, i)));
		shadowOf(tm).clickMenuItem(R.id.tiradaMan_selectNone);
		for (int i = 0; i < lv.getCount(); i++) assertFalse(highlighted(row(lv, i)));
	}
}
