/*
 * Robolectric tests that save a training from the target or sheet view, read the stored rows back
 * with plain SQL, reopen the training from the Entrenamiento tab's load list, and check that
 * scoring goes on and a second save updates the same rows. open() and loadTarget() both end in
 * started(). started() builds the scoring activity from the intent the tab has just fired, so a
 * click that starts an activity must come first. Saving and loading finish asynchronously, so
 * await() and awaitSaved() poll until the confirmation dialog or the loaded text shows. rows()
 * flattens any query into one string, so a whole table can be compared with one assertEquals.
 */
package com.teltaFen;

import static com.teltaFen.Preferencias.TipoTirada.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SaveLoadTest {
	/**
	 * Column order matters because rows() joins values in this order. So "38 0 2 2 0 0 0 0 0"
	 * reads as: round 1 scores 38, round 2 scores 0, round 1 has two 9s, two 10s and no Xs, round
	 * 2 has no 9s, and tipoVista, finalizada and ordenDists are all 0.
	 */
	static final String ROW = "puntuacionR1, puntuacionR2, num9R1, num10R1, numXR1, num9R2, tipoVista, finalizada, ordenDists";

	@Before
	public void setUp() {	// fresh preferences for Funciones, and the timer's sounds
		new DianaTest().setUp();
	}

	/** The Entrenamiento tab: shoot type, view (0 target, 1 sheet), distance order, start; the target is drawn once. */
	static ActivityEntrenamientoTanteo open(Preferencias.TipoTirada tipo, int vista, int orden) {
		ActivityEntrenamiento entre = Robolectric.buildActivity(ActivityEntrenamiento.class).setup().get();
		// The shoot type is matched by its id through ManagersTest.select. The view and
		// distance-order spinners below are set by position, 0 or 1 each.
		ManagersTest.select((Spinner) entre.findViewById(R.id.entre_SpinnerTirada), tipo.getId());
		((Spinner) entre.findViewById(R.id.entre_SpinnerTipoVista)).setSelection(vista);
		((Spinner) entre.findViewById(R.id.entre_spinnerOrdenDists)).setSelection(orden);
		// The click only records the intent to start the scoring activity; started() turns that
		// intent into a running activity.
		entre.findViewById(R.id.entre_BiniciarTiradaFITA).performClick();
		return started(entre);
	}

	/**
	 * Must follow a click that started ActivityEntrenamientoTanteo, because it consumes entre's
	 * next started intent to build the activity.
	 */
	static ActivityEntrenamientoTanteo started(ActivityEntrenamiento entre) {
		ActivityEntrenamientoTanteo a = Robolectric.buildActivity(ActivityEntrenamientoTanteo.class,
				shadowOf(entre).getNextStartedActivity()).setup().get();
		ManagersTest.idle();
		// One real draw onto a bitmap of diana's own size runs before any taps or counts are
		// checked. The null check lets the same helper return activities whose diana field is
		// unset.
		if (a.diana != null)
			a.diana.draw(new Canvas(Bitmap.createBitmap(a.diana.getWidth(), a.diana.getHeight(), Bitmap.Config.ARGB_8888)));
		return a;
	}

	/** Runs the main looper until the worker thread's work shows. */
	static void await(BooleanSupplier done) throws InterruptedException {
		// At most 300 passes of idle plus a 10 ms sleep, about three seconds of sleeping, before
		// giving up.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			ManagersTest.idle();
			Thread.sleep(10);
		}
		// The condition is checked once more, so a timeout fails here as an assertion instead of
		// returning as if the work had finished.
		assertTrue(done.getAsBoolean());
	}

	static void awaitSaved(ActivityEntrenamientoTanteo a) throws InterruptedException {
		// The save counts as done once the dialog registered under ENTRE_TIRADA_GUARDADA exists
		// and is showing. Its message is then compared with dialogScoreAdded.
		await(() -> {
			Dialog d = shadowOf(a).getDialogById(Preferencias.DIALOGS.ENTRE_TIRADA_GUARDADA.id);
			return d != null && d.isShowing();
		});
		assertEquals(a.getString(R.string.dialogScoreAdded), DianaTest.message());
	}

	/** The columns of every row, values joined by spaces, rows by "|". */
	static String rows(String table, String columns) {
		// A separate DBwrapper on the same database file reads what the activities wrote. It is
		// closed together with the cursor before returning.
		DBwrapper db = new DBwrapper(RuntimeEnvironment.getApplication(), "teltaFen.db", null);
		Cursor c = db.getReadableDatabase().rawQuery("SELECT " + columns + " FROM " + table, null);
		String s = "";
		while (c.moveToNext())
			for (int i = 0; i < c.getColumnCount(); i++)
				s += c.getString(i) + (i + 1 < c.getColumnCount() ? " " : c.isLast() ? "" : "|");
		c.close();
		db.close();
		return s;
	}

	/** Entrenamiento tab menu "load training": the list, laid out. */
	static ListView loadDialog(ActivityEntrenamiento entre) {
		// The menu item opens the load dialog, and the latest dialog is taken to be that one.
		shadowOf(entre).clickMenuItem(R.id.entre_cargarTirada);
		ListView lv = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.entre_dialogCargarTirada_lv);
		// Idling lets the list lay out its rows, so callers get a view back from getChildAt(pos).
		ManagersTest.idle();
		return lv;
	}

	/** Picks a target-view training in the list and opens it in the given view. */
	static ActivityEntrenamientoTanteo loadTarget(int pos, int vista) {
		ActivityEntrenamiento entre = Robolectric.buildActivity(ActivityEntrenamiento.class).setup().get();
		ListView lv = loadDialog(entre);
		// Clicking a target-view row opens a second dialog that asks which view to open it in.
		// Sheet rows open at once, as the sheet test shows.
		lv.performItemClick(lv.getChildAt(pos), pos, lv.getItemIdAtPosition(pos));
		Dialog tipoVista = ShadowDialog.getLatestDialog();
		((Spinner) tipoVista.findViewById(R.id.entre_dialog_select_tipoVista_spinner)).setSelection(vista);
		// OK with the chosen view starts the scoring activity, which started() then builds.
		tipoVista.findViewById(R.id.entre_dialog_select_tipoVista_bOk).performClick();
		return started(entre);
	}

	@Test
	public void targetSavedThenLoadedGoesOnAndReplacesItsRows() throws Exception {
		ActivityEntrenamientoTanteo a = open(T_2x18_RECURVO, 0, 0);
		// Asking to save before any arrow is shot only shows the entre_noArrows message.
		shadowOf(a).clickMenuItem(R.id.entre_addScore);
		assertEquals(a.getString(R.string.entre_noArrows), DianaTest.message());
		DianaTest.ends(a, 2);	// 10, 9, M twice
		shadowOf(a).clickMenuItem(R.id.entre_addScore);
		// A ProgressDialog stays up while the save runs and is closed by the time the confirmation
		// shows.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());
		awaitSaved(a);
		assertFalse(progress.isShowing());
		// Two ends of 10, 9 and M give 38 in round 1, with two 9s and two 10s. The training is not
		// finished and keeps view 0 and order 0.
		assertEquals("38 0 2 2 0 0 0 0 0", rows("entrenamientos", ROW));
		// Each end stores the same three arrows with their positions, so the six rows are this
		// three-row pattern twice.
		String end = "10 0.5 0.5|9 0.640625 0.5|0 0.00625 0.00625";
		assertEquals(end + "|" + end, rows("punt_flechas", "puntuacion, pos_x, pos_y"));

		ActivityEntrenamiento entre = Robolectric.buildActivity(ActivityEntrenamiento.class).setup().get();
		View row = loadDialog(entre).getChildAt(0);
		// The list row reads as a date containing digits, then the shoot type and both round
		// scores.
		assertTrue(DianaTest.texts(row, R.id.entre_dialogCargarTirada_fecha, R.id.entre_dialogCargarTirada_tipoTirada,
				R.id.entre_dialogCargarTirada_ronda1, R.id.entre_dialogCargarTirada_ronda2)
				.matches(".*\\d.* 2x18m recurve Round 1=38 Round 2=0"));
		ImageView vista = (ImageView) row.findViewById(R.id.entre_dialogCargarTirada_rowImg);
		// A target-view training shows this thumbnail; the sheet test expects tablilla_icono
		// instead.
		assertEquals(R.drawable.diana_10anillos_thumb3, shadowOf(vista.getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, row.findViewById(R.id.entre_dialogCargarTirada_rowImg2).getVisibility());	// paused

		ActivityEntrenamientoTanteo b = loadTarget(0, 0);
		// Loading completes asynchronously, so the test waits for round 1's total to read 38
		// before checking arrows.
		await(() -> DianaTest.texts(DianaTest.root(b), R.id.entre_TVpuntRonda1).equals("38"));
		assertEquals(6, b.diana.getNumFlechas());
		// All six arrows are back, the three slots hold the last end, and the counters read 1, 2
		// and 1.
		assertEquals("10 9 M 1 2 1", DianaTest.texts(DianaTest.root(b), DianaTest.SLOTS[0], DianaTest.SLOTS[1], DianaTest.SLOTS[2],
				R.id.entre_numSigFlecha, R.id.entre_numEntrada, R.id.entre_numRonda));
		DianaTest.ends(b, 1);
		// 57 is the loaded 38 plus a new end of 10, 9 and M worth 19.
		assertEquals("57", DianaTest.texts(DianaTest.root(b), R.id.entre_TVpuntRonda1));
		shadowOf(b).clickMenuItem(R.id.entre_addScore);
		awaitSaved(b);
		// There is still one training row, now with 57 and three 9s and three 10s. So saving a
		// loaded training updates it instead of adding a second one.
		assertEquals("57 0 3 3 0 0 0 0 0", rows("entrenamientos", ROW));
		// Nine arrow rows, one per arrow of the three ends, with no leftover copies of the first
		// six.
		assertEquals(end + "|" + end + "|" + end, rows("punt_flechas", "puntuacion, pos_x, pos_y"));
		// Every arrow row points at the one training's _id.
		assertEquals(rows("entrenamientos", "_id"), rows("punt_flechas", "DISTINCT idTirada"));
	}

	@Test
	public void sheetSavedWithItsDistanceOrderThenLoadedGoesOn() throws Exception {
		ActivityEntrenamientoTanteo a = open(T_30_50_TRAD, 1, 1);	// 50 m first
		// In the sheet view, saving uses the entre_BaddScore button instead of the menu item. With
		// nothing typed it only shows entre_noArrows.
		a.findViewById(R.id.entre_BaddScore).performClick();
		assertEquals(a.getString(R.string.entre_noArrows), DianaTest.message());
		// flechas is indexed [round][end][arrow], so this is the first end of round 1.
		EditText[] end = a.flechas[0][0];
		TablillaTest.type(end[0], "10");
		TablillaTest.type(end[1], "9");
		TablillaTest.type(end[2], "0");
		a.findViewById(R.id.entre_BaddScore).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		awaitSaved(a);
		// 19 = 10 + 9 + 0, with one 9 and one 10. tipoVista 1 marks the sheet and ordenDists 1
		// marks the reversed order.
		assertEquals("19 0 1 1 0 0 1 0 1", rows("entrenamientos", ROW));
		assertEquals("10|9|0", rows("punt_flechas", "puntuacion"));

		ActivityController<ActivityEntrenamiento> tab = Robolectric.buildActivity(ActivityEntrenamiento.class).setup();
		ActivityEntrenamiento entre = tab.get();
		ListView lv = loadDialog(entre);
		tab.pause().resume(); // the open list outlives a pause
		ManagersTest.idle();
		View row = lv.getChildAt(0);
		// The row names the shoot type as 50m-30m, following the stored order rather than the
		// type's direct order.
		assertEquals("50m-30m traditional Round 1=19 Round 2=0", DianaTest.texts(row, R.id.entre_dialogCargarTirada_tipoTirada,
				R.id.entre_dialogCargarTirada_ronda1, R.id.entre_dialogCargarTirada_ronda2));
		ImageView vista = (ImageView) row.findViewById(R.id.entre_dialogCargarTirada_rowImg);
		assertEquals(R.drawable.tablilla_icono, shadowOf(vista.getDrawable()).getCreatedFromResId());
		lv.performItemClick(row, 0, lv.getItemIdAtPosition(0));	// a sheet training opens straight away
		ActivityEntrenamientoTanteo b = started(entre);
		EditText[] loaded = b.flechas[0][0];
		// Waits until the third field holds its 0 before reading all three loaded values.
		await(() -> loaded[2].getText().toString().equals("0"));
		assertEquals("10 9 0", loaded[0].getText() + " " + loaded[1].getText() + " " + loaded[2].getText());
		TablillaTest.type(loaded[3], "8");
		// 27 = 19 + 8 in round 1, while round 2 is still 0.
		assertEquals("27 + 0 = 27", b.totalSuma.getText().toString());
		b.findViewById(R.id.entre_BaddScore).performClick();
		awaitSaved(b);
		assertEquals("27 0 1 1 0 0 1 0 1", rows("entrenamientos", ROW));
		// Four arrow rows: the three loaded ones plus the 8, with no duplicates of the first
		// three.
		assertEquals("10|9|0|8", rows("punt_flechas", "puntuacion"));
	}

	@Test
	public void eachLoadedTrainingKeepsItsOwnDistanceOrder() throws Exception {
		for (int orden = 1; orden >= 0; orden--) {	// longest first, then direct
			ActivityEntrenamientoTanteo a = open(T_30_50_TRAD, 1, orden);
			TablillaTest.type(a.flechas[0][0][0], "10");
			a.findViewById(R.id.entre_BaddScore).performClick();
			awaitSaved(a);
		}
		ActivityEntrenamiento entre = Robolectric.buildActivity(ActivityEntrenamiento.class).setup().get();
		ListView lv = loadDialog(entre);
		// Position 0 turns out to hold the training saved with ordenDists 1, as the 50m
		// first-round title below shows.
		lv.performItemClick(lv.getChildAt(0), 0, lv.getItemIdAtPosition(0));
		ActivityEntrenamientoTanteo b = started(entre);
		assertEquals("Round 1 - 50m", DianaTest.texts(DianaTest.root(b), R.id.entre_tituloRonda));
		b.findViewById(R.id.entre_BaddScore).performClick();
		awaitSaved(b);
		assertEquals("0|1", rows("entrenamientos", "ordenDists"));	// the second, then the first saved again
		Spinner tipo = (Spinner) entre.findViewById(R.id.entre_SpinnerTirada);
		ManagersTest.select(tipo, T_30_50_TRAD.getId());
		// The tab's own spinner still describes T_30_50_TRAD in direct order, so the loaded
		// training's reversed order did not carry over to it.
		assertEquals("30m-50m traditional", DianaTest.texts(tipo.getSelectedView(), R.id.tiradaSpinner_descTirada));
	}

	/** Twice: the given number of ends (10, 9, M), then save and close the confirmation. */
	static void shootAndSaveTwice(ActivityEntrenamientoTanteo a, int ends) throws InterruptedException {
		// Each pass adds new ends to the same activity before saving, so the second save covers
		// every end shot so far.
		for (int save = 0; save < 2; save++) {
			DianaTest.ends(a, ends);
			shadowOf(a).clickMenuItem(R.id.entre_addScore);
			awaitSaved(a);
			// Without this dismissal the dialog would still be showing, and the next awaitSaved
			// would return at once without waiting for the second save.
			shadowOf(a).getDialogById(Preferencias.DIALOGS.ENTRE_TIRADA_GUARDADA.id).dismiss();
		}
	}

	@Test
	public void newOrLoadedTrainingSavedTwiceStaysOneRow() throws Exception {
		ActivityEntrenamientoTanteo a = open(T_2x70, 0, 0);
		shootAndSaveTwice(a, 1);
		// Two ends of three arrows were shot in all. Six rows means the second save did not keep
		// the first save's rows beside its own.
		assertEquals("6", rows("punt_flechas", "COUNT(*)"));
		DianaTest.idle(60000);
		new ManagersTest().training(T_2x70.getId(), 300, 310);	// a later training
		ActivityEntrenamientoTanteo b = loadTarget(0, 0);
		// The loaded training's six arrows must be back before more ends are shot.
		await(() -> b.diana.getNumFlechas() == 6);
		shootAndSaveTwice(b, 2);
		// Two training rows in all: the other one with 300, and the reloaded one updated to 108
		// after its two saves.
		assertEquals("300|108", rows("entrenamientos", "puntuacionR1"));
		// Eighteen arrow rows, one per arrow of the six ends shot on this training.
		assertEquals("18", rows("punt_flechas", "COUNT(*)"));
	}

	@Test
	public void finishedTargetOpensReadOnlyWithRoundBrowsingOrOnTheSheet() throws Exception {
		ActivityEntrenamientoTanteo a = open(T_2x18_RECURVO, 0, 0);
		// Twenty ends fill both rounds of 2x18 recurve, ten ends each. After that a summary dialog
		// with its own save button is among the shown dialogs.
		DianaTest.ends(a, 20);
		for (Dialog d : ShadowDialog.getShownDialogs())	// the summary's save button
			if (d.findViewById(R.id.entre_resumenBase) != null) {
				d.findViewById(R.id.entre_BaddScore).performClick();
				break;
			}
		awaitSaved(a);
		// 190 = 10 ends of 19 in each round, with ten 9s and ten 10s per round, and finalizada is
		// 1.
		assertEquals("190 190 10 10 0 10 0 1 0", rows("entrenamientos", ROW));

		ActivityEntrenamiento entre = Robolectric.buildActivity(ActivityEntrenamiento.class).setup().get();
		// A finished training's rowImg2 is INVISIBLE, compared with VISIBLE for the paused one in
		// the first test.
		assertEquals(View.INVISIBLE, loadDialog(entre).getChildAt(0).findViewById(R.id.entre_dialogCargarTirada_rowImg2).getVisibility());
		ActivityEntrenamientoTanteo b = loadTarget(0, 0);
		// 60 arrows = 2 rounds x 10 ends x 3 arrows.
		await(() -> b.diana.getNumFlechas() == 60);
		View root = DianaTest.root(b), prev = b.findViewById(R.id.entre_navPrev), next = b.findViewById(R.id.entre_navNext);
		// Read-only mode shows the round navigation table in place of the state table.
		assertEquals(View.VISIBLE, b.findViewById(R.id.entre_tableNav).getVisibility());
		assertEquals(View.GONE, b.findViewById(R.id.entre_tableEstado).getVisibility());
		// The label counts rounds from 1, while numRondaActual counts from 0.
		assertEquals("Round shown: 1", DianaTest.texts(root, R.id.entre_tvRondaActual));
		assertFalse(prev.isEnabled());
		next.performClick();
		assertEquals("Round shown: 2", DianaTest.texts(root, R.id.entre_tvRondaActual));
		assertEquals(1, b.diana.numRondaActual);
		// With two rounds, showing round 2 leaves only the previous button enabled.
		assertTrue(prev.isEnabled() && !next.isEnabled());
		prev.performClick();
		assertEquals(0, b.diana.numRondaActual);
		DianaTest.tap(b, DianaTest.C, DianaTest.C);	// read-only: no new arrow
		assertEquals(60, b.diana.getNumFlechas());
		RoboMenu menu = new RoboMenu(b);
		b.onCreateOptionsMenu(menu);
		b.onPrepareOptionsMenu(menu);
		// The save item is hidden for a finished training.
		assertFalse(menu.findItem(R.id.entre_addScore).isVisible());

		// Opening the same finished training in the sheet view raises the
		// ENTRE_CONFIRMACION_SALVADO_DIF_TIPOVISTA2 warning and fills the sheet from the stored
		// arrows.
		ActivityEntrenamientoTanteo sheet = loadTarget(0, 1);
		Dialog aviso = shadowOf(sheet).getDialogById(Preferencias.DIALOGS.ENTRE_CONFIRMACION_SALVADO_DIF_TIPOVISTA2.id);
		assertEquals(sheet.getString(R.string.entre_dialogConfirmDifTipoVista2), shadowOf((AlertDialog) aviso).getMessage().toString());
		// 190 per round gives 380 overall once the sheet has loaded.
		await(() -> sheet.totalSuma.getText().toString().equals("190 + 190 = 380"));
		// Round 2, tenth end, first arrow: the last end was loaded too.
		assertEquals("10", sheet.flechas[1][9][0].getText().toString());
		sheet.findViewById(R.id.entre_BaddScore).performClick();	// asks first: the positions would be lost
		assertEquals(sheet.getString(R.string.entre_dialogConfirmDifTipoVista), DianaTest.message());
	}

	@Test
	public void manageScoresOpensOnTheTrainingsShootType() {
		ActivityEntrenamientoTanteo a = open(T_2x70, 0, 0);
		shadowOf(a).clickMenuItem(R.id.entre_manageScores);
		ScoreManager sm = Robolectric.buildActivity(ScoreManager.class, shadowOf(a).getNextStartedActivity()).setup().get();
		// The ScoreManager spinner starts on T_2x70's id, which it can only get from the intent
		// the scoring activity started.
		assertEquals(T_2x70.getId(), ((Spinner) sm.findViewById(R.id.scoMan_spinnerModalidad)).getSelectedItemId());
	}
}
