/*
 * Checks the outputs of a finished or partial training: the PDF sheet written to external storage,
 * the share post that is logged under its own tag, and the statistics chart started as a
 * GraphicalActivity. Scores are entered either by typing into the score-sheet fields or by tapping
 * the target through DianaTest's helpers, whose setUp is reused so preferences and sounds start
 * fresh. External storage is mounted on a temporary folder, so each exported file lands where the
 * test can read it back and delete it.
 */
package com.teltaFen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.achartengine.GraphicalActivity;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ExportTest {
	static final Preferencias.TipoTirada T = Preferencias.TipoTirada.T_2x18_RECURVO;	// 2 x 10 ends x 3, 18 m
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void setUp() {
		new DianaTest().setUp();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Points external storage at the per-test temporary folder, which the rule removes
		// afterwards.
		ShadowEnvironment.setExternalStorageDirectory(tmp.getRoot().toPath());
	}

	/** The Entrenamiento tab with the shoot type T selected. */
	static ActivityEntrenamiento tab() {
		ActivityEntrenamiento entre = Robolectric.buildActivity(ActivityEntrenamiento.class).setup().get();
		Spinner tiradas = (Spinner) entre.findViewById(R.id.entre_SpinnerTirada);
		for (int i = 0; i < tiradas.getCount(); i++)
			if (((Tirada) tiradas.getItemAtPosition(i)).id == T.getId())
				tiradas.setSelection(i);
		DianaTest.idle(0);
		return entre;
	}

	/** The tab, view "Score sheet", start. */
	static ActivityEntrenamientoTanteo sheet() {
		// Entry 1 of the view spinner is the score sheet, where arrows are typed into fields
		// instead of tapped.
		ActivityEntrenamiento entre = tab();
		((Spinner) entre.findViewById(R.id.entre_SpinnerTipoVista)).setSelection(1);
		DianaTest.idle(0);
		entre.findViewById(R.id.entre_BiniciarTiradaFITA).performClick();
		ActivityEntrenamientoTanteo a = Robolectric.buildActivity(ActivityEntrenamientoTanteo.class,
				shadowOf(entre).getNextStartedActivity()).setup().get();
		DianaTest.idle(0);
		return a;
	}

	static void type(EditText[] end, String... arrows) {
		// Appends one character at a time, like keystrokes, so "10" arrives as "1" then "0"; a "."
		// comes back as X in the sheet.
		for (int i = 0; i < arrows.length; i++)
			for (char c : arrows[i].toCharArray())
				end[i].append(String.valueOf(c));
	}

	/** Waits for the export thread's result dialog, then reads the PDF back and deletes it. */
	static String pdf(ActivityEntrenamientoTanteo a) throws Exception {
		// Polls up to 200 times at 50 ms, about 10 s, idling each pass so the dialog posted from
		// the export thread can appear; an error dialog fails the test at once.
		for (int i = 0; i < 200 && shadowOf(a).getDialogById(Preferencias.DIALOGS.ENTRE_CONFIRMACION_PDF.id) == null; i++) {
			assertNull(shadowOf(a).getDialogById(Preferencias.DIALOGS.ENTRE_ERROR_PDF.id));
			Thread.sleep(50);
			DianaTest.idle(0);
		}
		File file = new File(a.PDFexporter.FILE);
		assertEquals(a.getString(R.string.entre_dialogConfirmPDF, file.getPath()), DianaTest.message());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "TeltaFen"), file.getParentFile());
		assertTrue(file.getName(), file.getName().matches("\\d{4}(_\\d\\d){2}-\\d\\d(_\\d\\d){2}\\.pdf"));
		// parse(String) reads from the start and ignores the trailing ".pdf", giving the time
		// stamp the sheet must print.
		Date date = new SimpleDateFormat("yyyy_MM_dd-HH_mm_ss").parse(file.getName());
		PdfReader reader = new PdfReader(file.getPath());
		String text = "";
		for (int p = 1; p <= reader.getNumberOfPages(); p++)
			text += new PdfTextExtractor(reader).getTextFromPage(p) + "\n";
		reader.close();
		// The file is deleted before the date check, so it is gone even if that check fails.
		assertTrue(file.delete());
		assertTrue(text, text.contains("\n" + DateFormat.getDateTimeInstance().format(date) + " "));
		return text;
	}

	@Test
	public void menuExportWritesTheSheetAsPdf() throws Exception {
		ActivityEntrenamientoTanteo a = sheet();
		shadowOf(a).clickMenuItem(R.id.entre_exportToPDF);
		// With no arrows entered, export stops at a message.
		assertEquals(a.getString(R.string.entre_noArrows), DianaTest.message());

		// End 1: 9, X and 8 give 27; end 2: 10 and 7 give 17, a subtotal of 44.
		type(a.flechas[0][0], "9", ".", "8");
		type(a.flechas[0][1], "10", "7");
		shadowOf(a).clickMenuItem(R.id.entre_exportToPDF);
		String text = pdf(a);
		assertTrue(text, text.startsWith(a.getString(R.string.pdf_madeWithAN) + " - " + a.getString(R.string.main_web)));
		assertTrue(text, text.contains("2x18m recurve\n"));
		assertTrue(text, text.contains("Unfinished training\n"));
		assertTrue(text, text.contains("Round 1 - 18m\nEnd Arrow 1 Arrow 2 Arrow 3 Sum Subtotal\n"
				+ "1 9 X 8 27 27\n2 10 7 17 44\nTotal round = 44\n"));
		// Only rounds with arrows are printed.
		assertFalse(text, text.contains("Round 2"));

		// The neutral button of the confirmation opens the file through a PDF view intent.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		DianaTest.idle(0);
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		assertEquals(a.PDFexporter.FILE, view.getData().getPath());
	}

	@Test
	public void summaryIconsExportAndShareTheTarget() throws Exception {
		ActivityEntrenamientoTanteo a = DianaTest.start(T);
		DianaTest.ends(a, 20);	// each end 10, 9, M
		View resumen = null;
		for (android.app.Dialog d : ShadowDialog.getShownDialogs())
			if (d.findViewById(R.id.entre_resumenBase) != null)
				resumen = d.getWindow().getDecorView();
		// The summary's share icon posts round totals of 190 each and 380 overall.
		resumen.findViewById(R.id.entre_imgBotonFB).performClick();
		assertTrue(post(), post().contains("properties={\"Round 1 (30 arrows at 18m)\":190,\"Round 2 (30 arrows at 18m)\":190,\"Total\":380}"));

		resumen.findViewById(R.id.entre_imgExportToPDF).performClick();
		String text = pdf(a);
		assertFalse(text, text.contains("Unfinished"));
		// Misses print as 0: end 1 reads 10 9 0 with sum and subtotal 19, and end 10 reaches 190.
		assertTrue(text, text.contains("1 10 9 0 19 19\n"));
		assertTrue(text, text.contains("10 10 9 0 19 190\nTotal round = 190\n"));
		assertTrue(text, text.contains("Round 2 - 18m\n"));
		// Splitting on the round total gives three parts only when it appears twice.
		assertEquals(text, 3, text.split("Total round = 190").length);	// both rounds
	}

	static String post() {
		// Exactly one post must have been logged during the test.
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Facebook");
		assertEquals(1, logs.size());
		return logs.get(0).msg;
	}

	@Test
	public void sheetImageSharesRoundScoresAndTotal() {
		ActivityEntrenamientoTanteo a = sheet();
		// Round 1: ten ends of X, 10 and 9 give 10 × 29 = 290; round 2: 8 and X give 18, a total
		// of 308.
		for (EditText[] end : a.flechas[0])
			type(end, ".", "10", "9");
		type(a.flechas[1][0], "8", ".");
		a.findViewById(R.id.entre_imgBotonFB).performClick();
		String post = post();
		assertTrue(post, post.contains("feed"));
		assertTrue(post, post.contains("description=" + a.getString(R.string.entre_publicacionEntreFB)));
		// Takes the text after "properties=" (11 characters) up to " picture=", which is the JSON
		// of the scores.
		String json = post.substring(post.indexOf("properties=") + 11).split(" picture=")[0];
		assertEquals("{\"Round 1 (30 arrows at 18m)\":290,\"Round 2 (30 arrows at 18m)\":18,\"Total\":308}", json);
		assertEquals(json, new CustomJSON(json).toString());	// keys read back whole
	}

	@Test
	public void chartHasASeriesPerRoundAndTotalWithAPointPerTraining() {
		DBwrapper db = new DBwrapper(RuntimeEnvironment.getApplication(), "teltaFen.db", null);
		long day = 86400000L, march5 = 1709640000000L;	// 2024-03-05 12:00 UTC
		// Two rows of type T dated two days apart, the later-inserted one being the earlier
		// training, and one of 2x70 that the chart must leave out.
		int[][] rows = {{T.getId(), 250, 260, 2}, {T.getId(), 270, 280, 0}, {Preferencias.TipoTirada.T_2x70.getId(), 300, 300, 1}};
		for (int[] r : rows) {
			ContentValues v = new ContentValues();
			v.put("tipoTirada", r[0]);
			v.put("puntuacionR1", r[1]);
			v.put("puntuacionR2", r[2]);
			v.put("fecha", march5 + r[3] * day);
			db.getWritableDatabase().insert("entrenamientos", null, v);
		}
		db.close();

		ActivityEntrenamiento entre = tab();
		shadowOf(entre).clickMenuItem(R.id.entre_viewStats);
		// The later-inserted row is the earlier training, so 270 and 280 lead; totals are 270 +
		// 280 = 550 and 250 + 260 = 510.
		String chart = "Trainings: 2x18m recurve\n"	// by date, labelled yy/MM/dd in the US locale
				+ "Round 1: 24/03/05=270 24/03/07=250\nRound 2: 24/03/05=280 24/03/07=260\nTotal: 24/03/05=550 24/03/07=510";
		assertEquals(chart, chart(shadowOf(entre).getNextStartedActivity()));

		ActivityEntrenamientoTanteo a = sheet();	// the training screen's menu
		shadowOf(a).clickMenuItem(R.id.entre_viewStats);
		// The training screen's stats item must open the same chart.
		assertEquals(chart, chart(shadowOf(a).getNextStartedActivity()));
	}

	static String chart(Intent intent) {
		assertEquals(GraphicalActivity.class.getName(), intent.getComponent().getClassName());
		GraphicalActivity chart = Robolectric.buildActivity(GraphicalActivity.class, intent).setup().get();
		ViewGroup content = (ViewGroup) chart.findViewById(android.R.id.content);
		// Reads the first text view inside the first content child of the chart activity, the text
		// the assertions compare.
		return ((TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getText().toString();
	}
}
