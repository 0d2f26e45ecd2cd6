/*
 * Robolectric tests for the tournaments tab, ActivityPuntuaciones. They cover entering a
 * tournament score, the list of stored scores under the shoot-type spinner, the menu actions, the
 * statistics chart intent and the share payload. add() fills the form and presses add. The tests
 * read results three ways: the latest alert or toast, the list rows built inside
 * punt_layoutFrameVirtual, and direct queries on the puntuaciones table through count().
 * RealManagedDialogs is installed for the whole class.
 */
package com.teltaFen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalActivity;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TorneosTest.RealManagedDialogs.class)
public class TorneosTest {

	// Robolectric's ShadowActivity runs onPrepareDialog before the dialog's content exists and
	// only on first show; Android's own showDialog creates the content first and prepares on
	// every show, which the tab's share tag relies on. This shadow hands managed dialogs back to
	// Android's code.
	@Implements(Activity.class)
	public static class RealManagedDialogs extends ShadowActivity {
		/**
		 * The activity this shadow is attached to, used as the target of the reflector calls.
		 */
		@RealObject Activity real;

		@Implementation
		protected boolean showDialog(int id, Bundle args) {
			// The @Direct method in Managed runs Activity's own implementation, bypassing this
			// shadow, so the call does not loop back here.
			return reflector(Managed.class, real).showDialog(id, args);
		}

		@Implementation
		protected void removeDialog(int id) {
			// Removal takes the same route, so dialogs created by the real showDialog are also
			// removed by the real code.
			reflector(Managed.class, real).removeDialog(id);
		}
	}

	@ForType(Activity.class)
	interface Managed {
		@Direct boolean showDialog(int id, Bundle args);
		@Direct void removeDialog(int id);
	}

	// The tab starts on the first shoot type, 2x50m: two rounds of 12 ends x 3 arrows (max 360 each).
	private ActivityPuntuaciones start() {
		ActivityPuntuaciones a = Robolectric.buildActivity(ActivityPuntuaciones.class).setup().get();
		// Idle so work posted during setup has run before the test looks at the list.
		idle();
		return a;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static EditText et(ActivityPuntuaciones a, int id) {
		return (EditText) a.findViewById(id);
	}

	/**
	 * Only two rounds are filled, which suits the two-round shoot types these tests use. The idle
	 * lets dialogs and list updates settle before the caller checks them.
	 */
	private static void add(ActivityPuntuaciones a, String name, String ranking, String r1, String r2) {
		et(a, R.id.ETtorneo).setText(name);
		et(a, R.id.punt_clasificacion).setText(ranking);
		et(a, R.id.punt_ETronda1).setText(r1);
		et(a, R.id.punt_ETronda2).setText(r2);
		a.findViewById(R.id.punt_BaddScore).performClick();
		idle();
	}

	private static LinearLayout list(ActivityPuntuaciones a) {
		return (LinearLayout) a.findViewById(R.id.punt_layoutFrameVirtual);
	}

	private static String rowText(ActivityPuntuaciones a, int row) {
		// Each list row is a LinearLayout whose first child holds the text views and whose second
		// child is the checkbox.
		LinearLayout texts = (LinearLayout) ((LinearLayout) list(a).getChildAt(row)).getChildAt(0);
		String s = "";
		// Each of the first three texts is followed by "|", so a row reads like
		// "Open|2024/01/02|Round 1: ...|".
		for (int i = 0; i < 3; i++)
			s += ((TextView) texts.getChildAt(i)).getText() + "|"; // name, date, points
		return s;
	}

	private static CheckBox check(ActivityPuntuaciones a, int row) {
		return (CheckBox) ((LinearLayout) list(a).getChildAt(row)).getChildAt(1);
	}

	private static int count(ActivityPuntuaciones a, String where) {
		// A null where counts every row of the table.
		Cursor c = new DBwrapper(a, "teltaFen.db", null).getReadableDatabase().query("puntuaciones", null, where, null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void addScoreStoresItListsItAndFlagsARecord() {
		ActivityPuntuaciones a = start();
		// 2x50m has two rounds, so the third round field is hidden.
		assertEquals(View.GONE, a.findViewById(R.id.punt_ETronda3).getVisibility());
		add(a, "Trofeo 18 Indoor", "3", "300", "290");

		assertEquals("Score added", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// A stored score clears the form's name and round fields.
		assertEquals("", et(a, R.id.ETtorneo).getText().toString());
		assertEquals("", et(a, R.id.punt_ETronda1).getText().toString());
		String today = new java.text.SimpleDateFormat("yyyy/MM/dd").format(new java.util.Date());
		// The points text lists each round, the total 300 + 290 = 590, and the ranking followed by
		// º.
		assertEquals("Trofeo 18 Indoor|" + today + "|Round 1: 300\nRound 2: 290\nTotal: 590\nRanking: 3º|", rowText(a, 0));
		assertEquals(1, count(a, "tipoTirada = 0 AND puntuacionR1 = 300 AND puntuacionR2 = 290 AND clasificacion = 3"));

		// A higher total than every stored one is a record; no ranking hides the ranking line.
		add(a, "Liga", "", "300", "291");
		assertEquals("New record for this shoot type!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// 591 beats 590; Liga is listed first and its text stops after the total line.
		assertTrue(rowText(a, 0).endsWith("Total: 591\n|"));

		// Field errors: empty name, a round that is not a number.
		add(a, "", "", "1", "1");
		assertEquals("This field cannot be empty", et(a, R.id.ETtorneo).getError().toString());
		add(a, "X", "", "1", "");
		assertEquals("Enter a number", et(a, R.id.punt_ETronda2).getError().toString());
		// Neither refused entry was stored; only the first two remain.
		assertEquals(2, count(a, null));
	}

	@Test
	public void typedScoreDateAndChecksStayWhenTheTabIsLeft() {
		ActivityController<ActivityPuntuaciones> c = Robolectric.buildActivity(ActivityPuntuaciones.class).setup();
		ActivityPuntuaciones a = c.get();
		idle();
		add(a, "Liga", "", "100", "100");
		check(a, 0).setChecked(true);
		et(a, R.id.ETtorneo).setText("Open");
		et(a, R.id.punt_ETronda1).setText("250");
		DatePicker dp = (DatePicker) a.findViewById(R.id.punt_fecha);
		// DatePicker months count from 0, so 4 here is May.
		dp.updateDate(2020, 4, 3);
		// Pausing and resuming keeps the typed fields, the date and the row's check.
		c.pause().resume();
		idle();
		assertEquals("Open 250 2020-4-3", et(a, R.id.ETtorneo).getText() + " " + et(a, R.id.punt_ETronda1).getText()
				+ " " + dp.getYear() + "-" + dp.getMonth() + "-" + dp.getDayOfMonth());
		assertTrue(check(a, 0).isChecked());
	}

	@Test
	public void listFollowsTheSpinnerNewestFirst() {
		ActivityPuntuaciones a = start();
		add(a, "Older", "", "100", "100");
		DatePicker dp = (DatePicker) a.findViewById(R.id.punt_fecha);
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -5);
		dp.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		// The newer date sorts first, so the entry dated five days back lands below one added
		// before it.
		add(a, "Five days ago", "", "100", "100");
		assertTrue(rowText(a, 0).startsWith("Older|"));
		assertTrue(rowText(a, 1).startsWith("Five days ago|"));

		Spinner s = (Spinner) a.findViewById(R.id.entre_SpinnerTipoTirada);
		// Position 5 is a shoot type with no stored scores and at least four rounds. So the list
		// holds a single "No results" text and the round 4 field is visible.
		s.setSelection(5);
		idle();
		assertEquals(1, list(a).getChildCount());
		assertEquals("No results", ((TextView) list(a).getChildAt(0)).getText().toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.punt_ETronda4).getVisibility());

		s.setSelection(0);
		idle();
		// Back on 2x50m, both entries return.
		assertEquals(2, list(a).getChildCount());
	}

	@Test
	public void menuDeletesSelectsMovesAndManagesShootTypes() {
		ActivityPuntuaciones a = start();
		add(a, "A", "", "100", "100");
		add(a, "B", "", "200", "200");

		shadowOf(a).clickMenuItem(R.id.punt_deleteSelected);
		// Deleting with nothing checked only shows this message.
		assertEquals("Select at least one score", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		shadowOf(a).clickMenuItem(R.id.punt_selectAll);
		assertTrue(check(a, 0).isChecked() && check(a, 1).isChecked());
		shadowOf(a).clickMenuItem(R.id.punt_selectNone);
		assertFalse(check(a, 0).isChecked() || check(a, 1).isChecked());

		check(a, 0).setChecked(true); // B, the newest
		// Only checked rows go, so B leaves both the list and the table.
		shadowOf(a).clickMenuItem(R.id.punt_deleteSelected);
		assertEquals(1, list(a).getChildCount());
		assertEquals(0, count(a, "torneo = 'B'"));

		// Move: only 2x60 and 2x70 share 2 rounds of 36 arrows and X targets with 2x50.
		check(a, 0).setChecked(true);
		shadowOf(a).clickMenuItem(R.id.punt_mover);
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		Spinner to = (Spinner) d.findViewById(R.id.dialogMoverPunt_spinner);
		// Two targets with ids 1 and 2; pressing OK moves the score to the first, id 1.
		assertEquals(2, to.getCount());
		assertEquals(1, to.getItemIdAtPosition(0));
		assertEquals(2, to.getItemIdAtPosition(1));
		d.findViewById(R.id.dialogMoverPunt_botonOk).performClick();
		idle();
		assertEquals("Scores moved", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(1, count(a, "torneo = 'A' AND tipoTirada = 1"));
		// A has left this shoot type, so the list now shows No results.
		assertEquals("No results", ((TextView) list(a).getChildAt(0)).getText().toString());

		shadowOf(a).clickMenuItem(R.id.punt_adminTiradas);
		// The menu item starts ActivityTiradaManager.
		assertEquals(ActivityTiradaManager.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		a = start(); // 30m-50m traditional has no shoot type to move to
		((Spinner) a.findViewById(R.id.entre_SpinnerTipoTirada)).setSelection(9);
		idle();
		add(a, "T", "", "100", "100");
		check(a, 0).setChecked(true);
		shadowOf(a).clickMenuItem(R.id.punt_mover);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogMoverPunt_botonOk).performClick();
		idle();
		// With no compatible type, the move reports failure and the score keeps tipoTirada 9.
		assertEquals("Some scores could not be moved", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(1, count(a, "torneo = 'T' AND tipoTirada = 9"));
	}

	@Test
	public void statsChartHasASeriesPerRoundAndTotalLabelledByAcronym() {
		ActivityPuntuaciones a = start();
		add(a, "Trofeo 18 Indoor", "", "300", "290");
		add(a, "Liga", "", "310", "305");
		a.findViewById(R.id.Bstats).performClick();
		Intent chart = shadowOf(a).getNextStartedActivity();
		assertEquals(GraphicalActivity.class.getName(), chart.getComponent().getClassName());

		XYMultipleSeriesDataset ds = (XYMultipleSeriesDataset) chart.getSerializableExtra(ChartFactory.DATASET);
		XYMultipleSeriesRenderer rd = (XYMultipleSeriesRenderer) chart.getSerializableExtra(ChartFactory.RENDERER);
		// One series per round plus a Total series.
		assertEquals(3, ds.getSeriesCount());
		assertEquals("Round 1", ds.getSeriesAt(0).getTitle());
		assertEquals("Total", ds.getSeriesAt(2).getTitle());
		assertEquals(2, ds.getSeriesAt(2).getItemCount());
		// Points follow the order of adding: Trofeo 18 Indoor first with a total of 590, and Liga
		// second with a round 2 of 305.
		assertEquals(590, (int) ds.getSeriesAt(2).getY(0));
		assertEquals(305, (int) ds.getSeriesAt(1).getY(1));
		// X labels start at 1 and hold each tournament name's acronym.
		assertEquals("T18I", rd.getXTextLabel(1));
		assertEquals("L", rd.getXTextLabel(2));
		// The chart title names the tab and the shoot type.
		assertEquals("Tournaments: 2x50m", chart.getStringExtra(ChartFactory.TITLE));
	}

	@Test
	public void shareHandsTournamentRankingAndRoundsToFacebook() {
		ActivityPuntuaciones a = start();
		add(a, "Open", "2", "100", "100");
		// Tapping the image in the score-added dialog posts the share. Here it shows up as exactly
		// one log entry tagged Facebook.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialogFB_img).performClick();

		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Facebook");
		assertEquals(1, logs.size());
		String post = logs.get(0).msg;
		assertTrue(post, post.contains("description=Finished 2 in the tournament Open"));
		// Each round label carries its arrow count and distance: 36 arrows at 50m, which is 12
		// ends of 3.
		assertTrue(post, post.contains("properties={\"Round 1 (36 arrows at 50m)\":100,\"Round 2 (36 arrows at 50m)\":100,\"Total\":200}"));
	}

	@Test
	public void roundLimitIsArrowsTimesTen() {
		ActivityPuntuaciones a = start();
		// 36 arrows x 10 = 360 per round, so 361 gets a field error and nothing is stored.
		add(a, "Over", "", "361", "100");
		assertEquals("More points than the round allows", et(a, R.id.punt_ETronda1).getError().toString());
		assertEquals(0, count(a, null));
		// Exactly 360 in both rounds is accepted.
		add(a, "Max", "", "360", "360");
		assertEquals(1, count(a, "torneo = 'Max'"));
	}

	@Test
	public void futureDateIsRefusedAndResetToToday() {
		ActivityPuntuaciones a = start();
		DatePicker dp = (DatePicker) a.findViewById(R.id.punt_fecha);
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, 1);
		dp.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		add(a, "Tomorrow", "", "100", "100");
		// A future date is refused with a toast, nothing is stored, and the picker goes back to
		// today.
		assertEquals("The date cannot be in the future", ShadowToast.getTextOfLatestToast());
		assertEquals(0, count(a, null));
		assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), dp.getDayOfMonth());
		add(a, "Today", "", "100", "100");
		assertEquals(1, count(a, "torneo = 'Today'"));
	}

	@Test
	public void sharedScoresRoundTripThroughTheDialogTag() {
		ActivityPuntuaciones a = start();
		add(a, "First", "", "100", "100");
		add(a, "Bad", "", "100", "999");          // refused after round 1 was read
		add(a, "Second", "", "90", "80");           // below 200: no record dialog on top
		// The image view's tag is a Bundle holding the last stored score's name and rounds, not
		// the refused entry's.
		Bundle tag = (Bundle) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialogFB_img).getTag();
		assertEquals("Second", tag.getString("campeonato"));
		String punts = tag.getString("punts");
		assertEquals("{\"Round 1 (36 arrows at 50m)\":90,\"Round 2 (36 arrows at 50m)\":80,\"Total\":170}", punts);
		// Parsing punts with CustomJSON and printing it again gives the identical string, keys in
		// the same order.
		assertEquals(punts, new CustomJSON(punts).toString());
	}
}
