/*
 * Robolectric tests of ActivityCronometro, the shooting timer, and of its state enum CronoEstado.
 * Each test opens the tab, picks a shoot type in the start dialog, and then advances the main
 * looper clock with idle(ms) to move through whistles, preamble, shot and stop. The traffic light
 * drawable, the turn letters, the countdown text and estadoActual are checked at each step. Both
 * sound files are registered as one second long, so every whistle takes a fixed share of the
 * timeline. recreate() checks that a rotation keeps the running state. The last two tests walk the
 * enum's transitions with no activity.
 */
package com.teltaFen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.teltaFen.Preferencias.CronoEstado;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CronoTest {
	ActivityController<ActivityCronometro> ctrl;
	ActivityCronometro a;
	/**
	 * The id of the start dialog, used to look it up through the activity shadow.
	 */
	static final int INICIO = Preferencias.DIALOGS.CRONO_INICIO_TIRADA.id;

	@Before
	public void sounds() { // whistle and 30 s warning last 1 s each
		// Registers each raw sound with the shadow media player, with a duration of 1000 ms and no
		// preparation delay, so the players can load and finish on the looper clock.
		for (int id : new int[] {R.raw.silbato, R.raw.aviso_30secs})
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
					Uri.parse("android.resource://com.teltaFen/" + id)), new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	void open() { ctrl = Robolectric.buildActivity(ActivityCronometro.class).setup(); a = ctrl.get(); }
	Dialog dialog() { return ShadowDialog.getLatestDialog(); }
	<T extends View> T dv(int id) { return dialog().findViewById(id); }
	void choose(int pos) {
		ListView lv = dv(R.id.crono_lvTiposTirada);
		// Clicks the row view the adapter builds for that position, so the item listener receives
		// a real row.
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, lv.getItemIdAtPosition(pos));
	}
	void click(int id) { a.findViewById(id).performClick(); }
	void idle(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }
	String text(int id) { return ((TextView) a.findViewById(id)).getText().toString(); }
	boolean on(int id) { return a.findViewById(id).isEnabled(); }
	/**
	 * The resource id the light image was created from, compared with the R.drawable.semaforo_*
	 * ids.
	 */
	int light() { return shadowOf(((ImageView) a.findViewById(R.id.crono_ImgSemaforo)).getDrawable()).getCreatedFromResId(); }
	/** Opens the tab and starts type pos (2 = individual 3 arrows, 120 s; 0 = match, 20 s). */
	void start(int pos) { open(); choose(pos); dv(R.id.crono_lvBotonOk).performClick(); }

	@Test
	public void chooseTypeAndDoubleTurnOrderRemembersTypeCancelCloses() {
		// Nothing can be confirmed until a type is chosen. Double turn and its order only show for
		// the individual type, a new open brings back the last type, and cancelling closes the
		// tab.
		open();
		assertTrue(dialog().isShowing());
		assertFalse(dv(R.id.crono_lvBotonOk).isEnabled());
		choose(2);
		CheckBox doble = dv(R.id.crono_dobleTurno);
		assertEquals(View.VISIBLE, doble.getVisibility());
		assertEquals(View.GONE, dv(R.id.crono_spinnerNumFlechas).getVisibility());
		View row = ((ListView) dv(R.id.crono_lvTiposTirada)).getAdapter().getView(2, null, null);
		assertEquals("Shot time: 120 seconds", ((TextView) row.findViewById(R.id.crono_lvRow_tiempo)).getText().toString());
		doble.performClick();
		assertEquals(View.VISIBLE, dv(R.id.crono_radioButtons).getVisibility());
		dv(R.id.crono_abcdabcd).performClick();
		dv(R.id.crono_lvBotonOk).performClick();
		assertNull(shadowOf(a).getDialogById(INICIO)); // removed (Robolectric's removeDialog does not dismiss)
		assertEquals(CronoEstado.WARMUP_INIT, a.estadoActual);
		assertEquals("AB", text(R.id.crono_TVturno));
		// Before START the countdown shows the 10 s preamble, and the light is red.
		assertEquals("10", text(R.id.crono_tvCronometro));
		assertEquals(R.drawable.semaforo_rojo, light());
		assertTrue(on(R.id.crono_bStartEnd));

		open(); // the last type comes back selected, single turn
		assertTrue(dv(R.id.crono_lvBotonOk).isEnabled());
		// The adapter's selected item is position 2, the type chosen in the first part.
		assertEquals(2, ((ActivityCronometro.AdapterCronoTiposTirada) ((ListView) dv(R.id.crono_lvTiposTirada)).getAdapter()).getSelectedItemId());
		assertFalse(((CheckBox) dv(R.id.crono_dobleTurno)).isChecked());
		dialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
	}

	@Test
	public void endRunsWhistlesLightsCountAndDoubleTurnOrder() {
		open();
		choose(2);
		dv(R.id.crono_dobleTurno).performClick(); // ABCD-CDAB is the default order
		dv(R.id.crono_lvBotonOk).performClick();
		// Timeline from START, at t = 0: two 1 s whistles until t = 2, a 10 s preamble until t =
		// 12, one whistle until t = 13, then the 120 s shot.
		click(R.id.crono_bStartEnd);
		assertEquals(R.drawable.semaforo_naranja, light());
		assertEquals("AB", text(R.id.crono_TVturno));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
		idle(1500);
		assertEquals(1, a.mp.numLoopsExecuted);
		assertFalse(on(R.id.crono_bPauseResume));
		idle(1000); // two whistles, then rotation is given back and the preamble counts
		assertEquals(2, a.mp.numLoopsExecuted);
		assertTrue(on(R.id.crono_bPauseResume));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, a.getRequestedOrientation());
		idle(5050); // t = 7.55 s: 4.5 s of preamble left
		// At 7.55 s, 4.45 s of preamble are left, and the display shows 5, a part second counted
		// as a whole one.
		assertEquals("5", text(R.id.crono_tvCronometro));
		ActivityCronometro before = a;
		a = ctrl.recreate().get(); // rotation keeps the running count
		assertNotSame(before, a);
		assertEquals("5", text(R.id.crono_tvCronometro));
		// t = 12.55: the preamble is over and the shot whistle is playing.
		idle(5000); // shot: one whistle, then 120 s green
		assertEquals(CronoEstado.DT_SHOT_AB1, a.estadoActual);
		idle(1000);
		assertEquals(R.drawable.semaforo_verde, light());
		// t = 103.55: 90.55 s into the shot.
		idle(90000); // 30 s left: orange and the warning
		assertEquals("30", text(R.id.crono_tvCronometro));
		assertEquals(R.drawable.semaforo_naranja, light());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(a.mp30Secs).getState());
		// t = 136.55: AB's shot ended at 133, two whistles until 135, and CD is now in its orange
		// preamble.
		idle(33000); // CD follows AB: two whistles, then its preamble
		assertEquals("CD", text(R.id.crono_TVturno));
		assertEquals(R.drawable.semaforo_naranja, light());
		idle(133000); // end over: red, three whistles, START again
		assertEquals(CronoEstado.DT_STOP_AFTER_CD, a.estadoActual);
		assertEquals(R.drawable.semaforo_rojo, light());
		assertEquals(3, a.mp.numLoopsExecuted);
		assertTrue(on(R.id.crono_bStartEnd));
		click(R.id.crono_bStartEnd);
		// The next end starts with CD, following the ABCD-CDAB order.
		assertEquals("CD", text(R.id.crono_TVturno));
	}

	@Test
	public void pauseResumeFinishRestartAndNewShoot() {
		start(2);
		click(R.id.crono_bStartEnd);
		// Two whistles, preamble, one whistle, then 5.05 s into the shot.
		idle(2000 + 10000 + 1000 + 5050); // into the shot: 115 s left
		click(R.id.crono_bPauseResume);
		assertEquals("Resume", text(R.id.crono_bPauseResume));
		assertEquals(View.VISIBLE, a.findViewById(R.id.crono_filaBotonesRestart).getVisibility());
		String shown = text(R.id.crono_tvCronometro);
		// While paused the countdown must not move.
		idle(5000);
		assertEquals(shown, text(R.id.crono_tvCronometro));
		click(R.id.crono_bPauseResume);
		assertEquals("Pause", text(R.id.crono_bPauseResume));
		assertEquals(View.GONE, a.findViewById(R.id.crono_filaBotonesRestart).getVisibility());
		idle(2000);
		// After resuming, 2 s of idle take exactly 2 off the display.
		assertEquals(Integer.parseInt(shown) - 2, Integer.parseInt(text(R.id.crono_tvCronometro)));

		click(R.id.crono_bFinalizeEnd);
		assertEquals(CronoEstado.STOP, a.estadoActual);
		assertEquals(R.drawable.semaforo_rojo, light());
		// Finalize gives red and three 1 s whistles; START is enabled again after about 3 s.
		idle(3100);
		assertTrue(on(R.id.crono_bStartEnd));
		click(R.id.crono_bStartEnd);
		idle(2000 + 10000 + 1000 + 3050);
		click(R.id.crono_bPauseResume);
		a = ctrl.recreate().get(); // turned while paused
		// The activity was recreated while paused, and restart must still work from the new
		// instance.
		click(R.id.crono_bRestartEntrada); // back to the preamble of this end
		assertEquals(CronoEstado.PREAMB, a.estadoActual);
		assertEquals("10", text(R.id.crono_tvCronometro));
		assertEquals("Pause", text(R.id.crono_bPauseResume));
		// Two whistles, then 4.55 s of the 10 s preamble, leaves 5.45 s, shown as 6.
		idle(2000 + 4550);
		assertEquals("6", text(R.id.crono_tvCronometro));

		click(R.id.crono_bPauseResume);
		Dialog old = dialog();
		click(R.id.crono_bNuevaTirada);
		// A new shoot clears the state to null and shows a new start dialog, not the old one.
		assertNull(a.estadoActual);
		assertNotSame(old, dialog());
		assertTrue(shadowOf(a).getDialogById(INICIO).isShowing());
	}

	@Test
	public void matchAlternatesABForTheArrowsChosenThenStops() {
		open();
		choose(0);
		assertEquals(View.GONE, dv(R.id.crono_dobleTurno).getVisibility());
		Spinner arrows = dv(R.id.crono_spinnerNumFlechas);
		assertEquals(View.VISIBLE, arrows.getVisibility());
		arrows.setSelection(1); // 2 arrows each
		dv(R.id.crono_lvBotonOk).performClick();
		// Recreated before START: turn A and the two arrows must still hold.
		a = ctrl.recreate().get(); // turned before START: the match and its arrow count stay
		assertEquals("A", text(R.id.crono_TVturno));
		click(R.id.crono_bStartEnd);
		idle(12000); // two whistles and the preamble
		StringBuilder turns = new StringBuilder();
		// The whistles and preamble end at t = 12, and each read lands 10 s into a 20 s turn. With
		// two arrows each, the four reads must give A, B, A, B.
		for (int i = 0; i < 4; i++) {
			idle(10000);
			turns.append(text(R.id.crono_TVturno));
			idle(10000);
		}
		assertEquals("ABAB", turns.toString());
		// 3.5 s after the last turn, the stop whistles are under way and the state has moved to
		// the stop after B.
		idle(3500);
		assertEquals(CronoEstado.DM_STOP_AFTER_B, a.estadoActual);
		assertTrue(on(R.id.crono_bStartEnd));
		assertEquals(R.drawable.semaforo_rojo, light());
	}

	@Test
	public void matchShotPausedAndRestartedShowsPauseWhenItRunsAgain() {
		start(0);
		click(R.id.crono_bStartEnd);
		// Whistles and preamble take 12 s, then 5 s more reaches A's shot.
		idle(12000 + 5000);
		assertEquals(CronoEstado.DM_SHOT_A1, a.estadoActual);
		click(R.id.crono_bPauseResume);
		click(R.id.crono_bRestartEntrada);
		// Restart returns to A's preamble; 12 s of whistles and preamble plus 1.5 s puts A in its
		// shot again, with the button reading Pause, not Resume.
		idle(12000 + 1500); // A shoots again
		assertEquals(CronoEstado.DM_SHOT_A1, a.estadoActual);
		assertEquals("Pause", text(R.id.crono_bPauseResume));
	}

	@Test
	public void singleTurnStateRules() {
		for (CronoEstado e : CronoEstado.values())
			assertEquals(e.ordinal(), e.id); // ids index values()
		// With the shot and preamble times set, every state must have a positive duration, so no
		// state ends at once.
		CronoEstado.setShotTime(120000);
		CronoEstado.setPreambleTime(10000);
		for (CronoEstado e : CronoEstado.values())
			assertTrue(e.name(), e.timeMillis > 0);
		// Single turn cycles INIT, PREAMB, SHOT, STOP, PREAMB. Ending the end early from PREAMB or
		// SHOT goes to STOP, and restarting the end goes back to PREAMB.
		assertEquals(CronoEstado.PREAMB, CronoEstado.INIT.getNextState());
		assertEquals(CronoEstado.SHOT, CronoEstado.PREAMB.getNextState());
		assertEquals(CronoEstado.STOP, CronoEstado.SHOT.getNextState());
		assertEquals(CronoEstado.PREAMB, CronoEstado.STOP.getNextState());
		for (CronoEstado e : new CronoEstado[] {CronoEstado.PREAMB, CronoEstado.SHOT}) {
			assertEquals(CronoEstado.STOP, CronoEstado.values()[e.idNextEntrada]);
			assertEquals(CronoEstado.PREAMB, CronoEstado.values()[e.idRestartEnd]);
		}
	}

	@Test
	public void doubleTurnStateRules() {
		String order = "";
		CronoEstado e = CronoEstado.DT_INIT;
		// Walks ten transitions from DT_INIT, writing the turn text of each running state and "|"
		// for each stop state. Preamble and shot of AB, then of CD, then a stop, then CD before
		// AB, then a stop: the order swaps every end, and the eleventh step starts over at
		// DT_PREAMB_AB1.
		for (int i = 0; i < 10; i++) {
			e = e.getNextState();
			order += e.stop ? "|" : e.getTextTVturno(RuntimeEnvironment.getApplication());
		}
		assertEquals("ABABCDCD|CDCDABAB|", order);
		assertEquals(CronoEstado.DT_PREAMB_AB1, e.getNextState());
		assertEquals(CronoEstado.WARMUP_PREAMB_AB, CronoEstado.WARMUP_STOP_AFTER_CD.getNextState());
		// idNextEntrada skips to the next turn's preamble, or to the stop after the last turn;
		// idRestartEnd goes back to the preamble of the turn under way.
		assertEquals(CronoEstado.DT_PREAMB_CD1, CronoEstado.values()[CronoEstado.DT_SHOT_AB1.idNextEntrada]);
		assertEquals(CronoEstado.DT_PREAMB_AB2, CronoEstado.values()[CronoEstado.DT_PREAMB_CD2.idNextEntrada]);
		assertEquals(CronoEstado.DT_STOP_AFTER_AB, CronoEstado.values()[CronoEstado.DT_SHOT_AB2.idNextEntrada]);
		assertEquals(CronoEstado.DT_PREAMB_CD1, CronoEstado.values()[CronoEstado.DT_SHOT_CD1.idRestartEnd]);
		assertEquals(CronoEstado.WARMUP_PREAMB_CD, CronoEstado.values()[CronoEstado.WARMUP_SHOT_CD.idRestartEnd]);
	}
}
