/*
 * Drives the training score screen through Robolectric: each test opens the Entrenamiento tab,
 * picks a shoot type with the target view, starts it and builds the score activity from the intent
 * the tab fired. Arrows are scored by tapping the drawn target at fixed pixel offsets. Results are
 * read back from the slot, round and counter text views, the summary dialog and alert messages.
 * setUp clears the static preferences held by Funciones and registers the two sound resources, so
 * every test begins from a new app and the timer's media players can prepare.
 */
package com.teltaFen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DianaTest {
	// The target is 320 px: centre 160, image radius 155 px for 240 ring units
	static final float C = 160, EDGE = C + 147, NINE = C + 45;
	/**
	 * Text views of the six arrow slots of an end; shoot types with three arrows per end leave the
	 * last three showing "-", as the 2x70 check shows.
	 */
	static final int[] SLOTS = {R.id.entre_puntFlecha1, R.id.entre_puntFlecha2, R.id.entre_puntFlecha3,
			R.id.entre_puntFlecha4, R.id.entre_puntFlecha5, R.id.entre_puntFlecha6};

	@Before
	public void setUp() {
		// Funciones keeps the preferences of the first app it saw; each test has a fresh app
		ReflectionHelpers.setStaticField(Funciones.class, "prefs", null);
		ReflectionHelpers.setStaticField(Funciones.class, "editPrefs", null);
		// The shadow media player has to be told about each data source before it can use it; each
		// sound gets 500 ms of length and no preparation delay, which the timer test's waits count
		// on.
		for (int raw : new int[] {R.raw.silbato, R.raw.aviso_30secs})
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
					Uri.parse("android.resource://com.teltaFen/" + raw)), new ShadowMediaPlayer.MediaInfo(500, 0));
	}

	/** Entrenamiento tab: shoot type, view "target", start; then the target is drawn once, as on screen. */
	static ActivityEntrenamientoTanteo start(Preferencias.TipoTirada tipo) {
		ActivityEntrenamiento entre = Robolectric.buildActivity(ActivityEntrenamiento.class).setup().get();
		Spinner tiradas = (Spinner) entre.findViewById(R.id.entre_SpinnerTirada);
		// Selects the entry whose Tirada id matches the requested type; if none matches, the
		// spinner keeps its default.
		for (int i = 0; i < tiradas.getCount(); i++)
			if (((Tirada) tiradas.getItemAtPosition(i)).id == tipo.getId())
				tiradas.setSelection(i);
		((Spinner) entre.findViewById(R.id.entre_SpinnerTipoVista)).setSelection(0);
		// Lets the selection listeners run before the start button reads the choices.
		idle(0);
		entre.findViewById(R.id.entre_BiniciarTiradaFITA).performClick();
		// The tab only fires an intent here, so the score screen is built from that intent by
		// hand.
		ActivityEntrenamientoTanteo a = Robolectric.buildActivity(ActivityEntrenamientoTanteo.class,
				shadowOf(entre).getNextStartedActivity()).setup().get();
		idle(0);
		// Drawing once into an off-screen bitmap before any tap mirrors a real screen, where the
		// target is on display before it can be touched.
		a.diana.draw(new Canvas(Bitmap.createBitmap(a.diana.getWidth(), a.diana.getHeight(), Bitmap.Config.ARGB_8888)));
		return a;
	}

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static void tap(ActivityEntrenamientoTanteo a, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Down and up at the same point 50 ms apart make a tap; idling afterwards runs whatever
		// the touch posted to the main looper.
		a.diana.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		a.diana.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle(0);
	}

	static void ends(ActivityEntrenamientoTanteo a, int n) {	// 10, 9, M
		for (int i = 0; i < n; i++) {
			// The centre scores 10, or X on targets with X, 45 px right of centre scores 9, and
			// (2, 2) lies about 223 px from centre, beyond the 155 px radius, so it is a miss:
			// each end adds 19.
			tap(a, C, C);
			tap(a, NINE, C);
			tap(a, 2, 2);
		}
	}

	/** The texts of the views, joined by spaces. */
	static String texts(View root, int... ids) {
		// Each text is preceded by a space and the result trimmed, so one id gives its bare text
		// and no ids give an empty string.
		String s = "";
		for (int id : ids)
			s += " " + ((TextView) root.findViewById(id)).getText();
		return s.trim();
	}

	static View root(ActivityEntrenamientoTanteo a) {
		return a.getWindow().getDecorView();
	}

	static String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void helpDialogsOnFirstOpenOnly() {
		ActivityEntrenamientoTanteo a = start(Preferencias.TipoTirada.T_2x60);
		// A first open shows two help dialogs, the crono help first and the load-shoot help last.
		assertEquals(2, ShadowDialog.getShownDialogs().size());
		Dialog cargar = ShadowDialog.getLatestDialog();
		assertTrue(texts(cargar.getWindow().getDecorView(), R.id.entre_dialogAyudaCargarTirada_tv1).contains("Save"));
		cargar.findViewById(R.id.entre_bDialogAyudaCargarTiradaCerrar).performClick();
		ShadowDialog.getShownDialogs().get(0).findViewById(R.id.entre_bDialogAyudaCronoCerrar).performClick();
		// Robolectric's removeDialog forgets the dialog without dismissing it
		assertNull(shadowOf(a).getDialogById(Preferencias.DIALOGS.ENTRE_AYUDA_CARGAR_TIRADA.id));
		assertNull(shadowOf(a).getDialogById(Preferencias.DIALOGS.ENTRE_AYUDA_CRONO.id));

		// The shown-dialog list is not cleared by closing, so a count still at 2 means the second
		// open showed no help.
		start(Preferencias.TipoTirada.T_2x60);
		assertEquals(2, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void scoringTablesEndOfRoundSummaryAndRecord() {
		ContentValues stored = new ContentValues();	// a stored training of 300
		stored.put("tipoTirada", Preferencias.TipoTirada.T_2x18_RECURVO.getId());
		stored.put("puntuacionR1", 150);
		stored.put("puntuacionR2", 150);
		DBwrapper db = new DBwrapper(RuntimeEnvironment.getApplication(), "teltaFen.db", null);
		db.getWritableDatabase().insert("entrenamientos", null, stored);
		db.close();

		ActivityEntrenamientoTanteo a = start(Preferencias.TipoTirada.T_2x18_RECURVO);	// 2 x 10 ends x 3
		tap(a, C, C);
		// One arrow in: slot 1 holds 10, slots 2 and 3 are empty and the next arrow is 2.
		assertEquals("10 - - 2", texts(root(a), SLOTS[0], SLOTS[1], SLOTS[2], R.id.entre_numSigFlecha));
		tap(a, NINE, C);
		tap(a, 2, 2);
		// 10 + 9 + a miss (0) gives 19 for the round so far.
		assertEquals("10 9 M 19", texts(root(a), SLOTS[0], SLOTS[1], SLOTS[2], R.id.entre_TVpuntRonda1));
		tap(a, C, C);
		// The fourth tap is arrow 1 of end 2 in round 1, so the next arrow is 2.
		assertEquals("2 2 1", texts(root(a), R.id.entre_numSigFlecha, R.id.entre_numEntrada, R.id.entre_numRonda));
		// The third round's total row is hidden since this type has two rounds.
		assertEquals(View.GONE, ((View) a.findViewById(R.id.entre_TVpuntRonda3).getParent()).getVisibility());

		tap(a, NINE, C);
		tap(a, 2, 2);
		// Two taps finish end 2 and eight more ends make ten, so round 1 closes at 10 × 19 = 190
		// and play moves to round 2.
		ends(a, 8);
		assertEquals("End of round 1.", message());
		assertEquals("190 0 2", texts(root(a), R.id.entre_TVpuntRonda1, R.id.entre_TVpuntRonda2, R.id.entre_numRonda));

		// Ten more ends close round 2 and open the summary; the loop keeps the last shown dialog
		// that contains the summary base.
		ends(a, 10);
		View resumen = null;
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.findViewById(R.id.entre_resumenBase) != null)
				resumen = d.getWindow().getDecorView();
		// 2 × 190 = 380, no X since this target has none, 20 tens and 20 nines.
		assertEquals("380 0 20 20", texts(resumen, R.id.entre_TVpuntuacionTotal, R.id.entre_totalNumX, R.id.entre_totalNum10, R.id.entre_totalNum9));
		assertEquals("10 10 0", texts(resumen, R.id.entre_TVdialogResumenNum9_2, R.id.entre_TVdialogResumenNum10_2, R.id.entre_TVdialogResumenNumX_2));
		TableLayout ronda1 = (TableLayout) resumen.findViewById(R.id.entre_resumenRonda1);
		// Row 2 of the round 1 table is its first end and row 11 its tenth, whose subtotal equals
		// the round score.
		assertEquals("10 9 M 19 19", texts(ronda1.getChildAt(2), R.id.entre_resumenPuntos1, R.id.entre_resumenPuntos2,
				R.id.entre_resumenPuntos3, R.id.entre_resumenSuma, R.id.entre_resumenSubtotal));
		assertEquals("190", texts(ronda1.getChildAt(11), R.id.entre_resumenSubtotal));
		assertEquals(View.GONE, resumen.findViewById(R.id.entre_resumenRonda3).getVisibility());
		// 380 beats the stored 150 + 150 = 300, so the record message is the last alert.
		assertEquals(a.getString(R.string.entre_plusmarca), message());
	}

	@Test
	public void ringRuleWithAndWithoutX() {
		ActivityEntrenamientoTanteo a = start(Preferencias.TipoTirada.T_2x70);	// 10 rings and X, 6 arrows
		tap(a, C, C);
		tap(a, EDGE, C);
		tap(a, 2, 2);
		// On the 2x70 target the centre scores X and the edge tap 1; X counts 10, so the end holds
		// 11.
		assertEquals("X 1 M - - - 11", texts(root(a), SLOTS[0], SLOTS[1], SLOTS[2], SLOTS[3], SLOTS[4], SLOTS[5], R.id.entre_TVpuntRonda1));

		a = start(Preferencias.TipoTirada.T_2x18_RECURVO);	// 5 rings, no X, 3 arrows
		tap(a, C, C);
		tap(a, C, EDGE);
		tap(a, 2, 2);
		// The same edge distance on the five-ring recurve target scores 6, its lowest ring.
		assertEquals("10 6 M", texts(root(a), SLOTS[0], SLOTS[1], SLOTS[2]));
	}

	@Test
	public void undoRestartAndNewShoot() {
		ActivityEntrenamientoTanteo a = start(Preferencias.TipoTirada.T_2x60);
		RoboMenu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		a.onPrepareOptionsMenu(menu);
		assertFalse(menu.findItem(R.id.entre_undo).isVisible());	// nothing to undo yet

		tap(a, C, C);
		tap(a, EDGE, C);
		// Undo removes the last arrow, the 1, leaving the X counted as 10 and arrow 2 next.
		shadowOf(a).clickMenuItem(R.id.entre_undo);
		assertEquals("X - 10 2", texts(root(a), SLOTS[0], SLOTS[1], R.id.entre_TVpuntRonda1, R.id.entre_numSigFlecha));

		tap(a, EDGE, C);
		// Restart clears every arrow and sets arrow, end and round back to 1.
		shadowOf(a).clickMenuItem(R.id.entre_reiniciar);
		assertEquals(0, a.diana.getNumFlechas());
		assertEquals("- - 0 1 1 1", texts(root(a), SLOTS[0], SLOTS[1], R.id.entre_TVpuntRonda1,
				R.id.entre_numSigFlecha, R.id.entre_numEntrada, R.id.entre_numRonda));

		shadowOf(a).clickMenuItem(R.id.entre_nuevaTirada);
		// New shoot closes the score screen.
		assertTrue(a.isFinishing());
	}

	@Test
	public void arrowFilter() {
		ActivityEntrenamientoTanteo a = start(Preferencias.TipoTirada.T_2x18_RECURVO);
		for (int i = 0; i < 4; i++)	// arrow 1 hits twice, arrows 2 and 3 once
			tap(a, C + 10 * i, C);
		shadowOf(a).clickMenuItem(R.id.entre_visualizarSetdeFlechas);
		Dialog filtro = ShadowDialog.getLatestDialog();
		ListView lista = (ListView) filtro.findViewById(R.id.dispersion_spinnerArrowsSets);
		assertEquals(3 + 1, lista.getCount());	// the arrows and the footer

		filtro.findViewById(R.id.dispersion_botonOk).performClick();
		// Ok with nothing picked reports that no arrow set is selected.
		assertEquals(a.getString(R.string.entre_dialogNoArrowSetSelect), message());

		// Picking only arrow 2 for round 1 is answered with the no-set message instead of a
		// filter.
		lista.performItemClick(null, 1, 1);	// arrow 2, round 1
		filtro.findViewById(R.id.dispersion_botonOk).performClick();
		assertEquals(a.getString(R.string.entre_dialogNoSetWithArrows), message());

		// Adding arrow 1 and choosing the all-rounds entry is accepted: the dialog closes and the
		// dispersion circles are turned on.
		lista.performItemClick(null, 0, 0);
		((Spinner) filtro.findViewById(R.id.entre_dialogSpinnerRondas)).setSelection(2);	// all rounds
		filtro.findViewById(R.id.dispersion_botonOk).performClick();
		assertFalse(filtro.isShowing());
		assertTrue(a.diana.getStatus().getBoolean("drawDispersionCircles"));
		assertArrayEquals(new boolean[] {true, true, false}, a.diana.getArrowFilter()[0]);
		assertArrayEquals(new boolean[] {true, true}, a.diana.getArrowFilter()[1]);

		tap(a, C, C);	// hides the boxes and scores nothing
		assertFalse(a.diana.getStatus().getBoolean("drawDispersionCircles"));
		// The tap that hides the circles adds no arrow, so the count stays at the four from the
		// start.
		assertEquals(4, a.diana.getNumFlechas());
	}

	@Test
	public void timerFromMenu() {
		ActivityEntrenamientoTanteo a = start(Preferencias.TipoTirada.T_2x18_RECURVO);	// 120 s to shoot
		shadowOf(a).clickMenuItem(R.id.entre_cronoStart);
		View crono = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		ImageView luz = (ImageView) crono.findViewById(R.id.entre_semaforo);
		// The dialog opens on the red light with the 10 s preamble showing.
		assertEquals(R.drawable.semaforo_rojo, shadowOf(luz.getDrawable()).getCreatedFromResId());
		assertEquals("10", texts(crono, R.id.entre_tvCronometro));

		idle(1100);	// two whistles of 500 ms, then the preamble
		assertEquals(R.drawable.semaforo_naranja, shadowOf(luz.getDrawable()).getCreatedFromResId());
		idle(10500);	// one whistle, then the shot time
		assertEquals(R.drawable.semaforo_verde, shadowOf(luz.getDrawable()).getCreatedFromResId());
		// About 20 s after the green light the display reads 101.
		idle(20000);
		assertEquals("101", texts(crono, R.id.entre_tvCronometro));
		// Some 90 s into the shot time the light turns orange and the 30-second warning player has
		// moved on from prepared.
		idle(70000);
		assertEquals(R.drawable.semaforo_naranja, shadowOf(luz.getDrawable()).getCreatedFromResId());
		assertNotEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(a.mp30Secs).getState());

		// Stop removes the timer dialog from the activity's managed dialogs.
		crono.findViewById(R.id.entre_bCronoStop).performClick();
		assertNull(shadowOf(a).getDialogById(Preferencias.DIALOGS.ENTRE_CRONOMETRO.id));
		// The reading taken on stopping must be unchanged five seconds later.
		String left = texts(crono, R.id.entre_tvCronometro);
		idle(5000);
		assertEquals(left, texts(crono, R.id.entre_tvCronometro));
		assertEquals(Preferencias.CronoEstado.STOP, a.estadoActual);
	}
}
