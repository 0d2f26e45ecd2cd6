/*
 * Runs a training score sheet for arrow scores in one of two views: a target (Diana) where each
 * touch adds a hit, or a table where one EditText per arrow is typed into and a CustomTextWatcher
 * recomputes entrada sums, running subtotals, 9/10/X counts and the grand total. Scores are
 * prepared by prepareScores and then saved to the SQLite tables entrenamientos and punt_flechas,
 * or exported to PDF, on worker threads that report progress and results to
 * customProgDialogHandler on the UI thread. A saved tirada can be reopened: ThDumpArrows reads its
 * arrows on a background thread and posts each one to loadScoreHandler, which fills the target or
 * the table. A whistle-driven countdown runs inside a dialog and steps through
 * Preferencias.CronoEstado states via PlayerSilbato and CuentaAtras. Rotation is survived by
 * handing a DatosEstado snapshot through onRetainNonConfigurationInstance.
 */
package com.teltaFen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ActivityEntrenamientoTanteo extends Activity {

	// Variables auxiliares
	private final int NUM_FLECHAS_POR_FILA=3;
	/**
	 * The one enabled table cell typing is expected in; CustomTextWatcher enables the cell after
	 * it once this one holds text, and resetETpuntuaciones points it back at the first cell.
	 */
	EditText currentET=null;
	TextView totalSuma=null;
	TextView total=null;
	TextView tvRondaActual=null, TVnumSigFlecha=null, TVnumEntrada=null, TVnumRonda=null;
	TextView TVdescTirada=null;
	String dialog_puntuacion;
	String dialog_ronda;
	/**
	 * Current chronometer state; the menu hides the start item while it is PREAMB or SHOT, and
	 * PlayerSilbato and CuentaAtras read its loops, timeMillis and semaphore image.
	 */
	Preferencias.CronoEstado estadoActual;
	Spinner spinnerRondas=null;
	/**
	 * Snapshot handed over from the instance a rotation destroyed; null on a fresh start, so every
	 * restore path checks it first.
	 */
	DatosEstado statusData;
	private DBwrapper dbWrapper;
	/**
	 * Both handles are closed in onPause and reopened in onResume when found closed.
	 */
	private SQLiteDatabase DBread, DBwrite;

	private boolean DEBUG_MODE=false;	// En modo depuracion cada toque en la diana completa una ronda entera

	ListView listaArrowSets=null;
	/**
	 * dianaZoom is initialised with the same tirada and receives initZoom with the touch
	 * coordinates on down and move, and stopZoom on up.
	 */
	Diana diana=null, dianaZoom=null;
	Dialog dialogSets=null ;
	Resources res=null;

	/// Definiciones de variables para la UI *****
	TextView[] TVrondas=null;
	/**
	 * Per-round counters of 9s, 10s and Xs in the table view, indexed by ronda;
	 * prepareAddScoreTabla parses their text back to integers.
	 */
	TextView[] TVnum9=null, TVnum10=null, TVnumX=null;
	TextView TVnum9Total=null, TVnum10Total=null, TVnumXTotal;
	TextView[] TVflechasRonda=null;
	/**
	 * Table cells indexed [ronda][entrada][flecha]; only allocated in the table view by
	 * initTipoTirada.
	 */
	EditText[][][] flechas=null;
	/**
	 * Per-entrada sum and running subtotal within its round; the last subtotal of each round is
	 * that round's score.
	 */
	TextView[][] sumas=null, subtotales=null;
	/**
	 * Spinner position picked in the arrow filter dialog; a value equal to numRondas is the extra
	 * all-rounds entry.
	 */
	int rondaSelected=0;
	// ********************************
	private Dialog dialogResumen=null;

	// Variables usadas para la serializacion de datos (guardado en BD y exportado a PDF)
	private Integer[] num9=null, num10=null, numX=null;
	/**
	 * Arrows prepared by prepareScores for saving or PDF export; saveScoreToBD skips any null
	 * entry.
	 */
	private Flecha[] puntFlechas=null;
	/**
	 * Score of each round in round order, written to the per-round columns of entrenamientos.
	 */
	private Integer[] puntRondas=null;

	private ImageView imgBotonFB=null;

	LinearLayout mainLayout=null;
	/**
	 * Round definition (rounds, entradas per round, arrows per entrada, distances, view type) that
	 * sizes every array and loop here.
	 */
	Tirada tirada=null;

	// Cronometro
	final int INTERVALO_ACTUALIZACION_TIMER=500;	// en milisegundos
	/**
	 * Preamble length handed to CronoEstado before each start: 10000 ms is 10 s.
	 */
	final int TIEMPO_PREAMBULO=10000;	// en milisegundos
	/**
	 * Whistle player; play() resets its loop count so the completion listener can replay it
	 * estadoActual.loops times.
	 */
	PlayerSilbato mp=null;
	Button bCronoStop=null;
	TextView tvCronometro=null;
	LinearLayout layerCrono=null;
	ImageView imgSemaforo=null;
	CustomProgressDialog progDialogSaveScore=null;	// Dialogo para al salvar una tirada de la tablilla
	CustomProgressDialog progDialogLoadScore=null;	// Dialogo para al cargar una tirada totalmente
	ProgressDialog progDialogInitUIload=null;	// Dialogo para la carga de la UI de la tablilla
	/**
	 * Saved tirada being continued; only set when tiradaLoaded is true, and its idBDtirada is
	 * replaced after each save so the next save deletes the right rows.
	 */
	TiradaEntrenamiento tiradaEntre=null;
	boolean tiradaLoaded=false;	// Determina si estamos continuando con una tirada anterior o no
	/**
	 * Set by the save thread from the insert results; true only when every insert returned a row
	 * id.
	 */
	boolean scoreSaved=false;
	int idTiradaGuardada=-1;	// row of a new tirada's last save, which the next save replaces

	Button bAddScoreTablilla;
	private Button navPrev, navNext;	// Botones para desplazarse entre rondas despues de cargar la tirada
	/**
	 * Warning sound played once per CuentaAtras when its countdown reaches 30 s.
	 */
	MediaPlayer mp30Secs = null;
	/**
	 * Kept after the export so the confirmation and error dialogs can read its FILE and ERROR
	 * fields.
	 */
	ExportToPDF PDFexporter = null;

	/**
	 * State carried across a configuration change: for the target view the arrows, filter, status
	 * bundle and shot counters; for the table view etFlechas, the parsed values of the filled
	 * cells in fill order.
	 */
	private class DatosEstado {
		ArrayList<Flecha> flechas;
		boolean tiradaActiva;
		/**
		 * Two arrays as passed to setArrowFilter: [0] selects arrow positions within an entrada,
		 * [1] selects rounds.
		 */
		boolean[][] arrowFilter;
		/**
		 * Copied from Funciones.dialogConfirm; listenerDiana shows the record dialog again only
		 * when this is false or there is no snapshot.
		 */
		boolean dialogPlusmarcaCerrado;
		Bundle statusDiana;
		int numFlecha;
		int numEntrada;
		int numRonda;
		int[] etFlechas;
	}
	
	/*
	 * Handler para hacer operaciones durante el dibujado del ProgressDialog y asi vaya avanzado: guardado de la puntuacion y exportado a PDF
	 */
	private Handler customProgDialogHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	// Created on the UI thread, so this runs there; worker threads send arg1 as a DIALOGS
        	// id. For the save dialog arg2 is the count of arrows written so far, and
        	// setProgressValue closes the dialog when it reaches the max set in onPrepareDialog.
        	if(msg.arg1 == Preferencias.DIALOGS.ENTRE_PROGRESS_DIALOG_SAVE_SCORE.id)
        		progDialogSaveScore.setProgressValue(msg.arg2);
        	else if(msg.arg1 == Preferencias.DIALOGS.ENTRE_TIRADA_NO_GUARDADA.id) {
        		showDialog(Preferencias.DIALOGS.ENTRE_TIRADA_NO_GUARDADA.id);
        	}
        	else if(msg.arg1 == Preferencias.DIALOGS.ENTRE_TIRADA_GUARDADA.id)
        		showDialog(Preferencias.DIALOGS.ENTRE_TIRADA_GUARDADA.id);
        	else if(msg.arg1 == Preferencias.DIALOGS.ENTRE_CONFIRMACION_PDF.id) {	// Finalizada exportacion de tirada a PDF
        		// The spinner is removed rather than dismissed, so onCreateDialog builds a fresh
        		// one for the next export before the result dialog opens.
        		removeDialog(Preferencias.DIALOGS.ENTRE_PROGRESS_DIALOG_PDF.id);
        		showDialog(Preferencias.DIALOGS.ENTRE_CONFIRMACION_PDF.id);
        	}
        	else if(msg.arg1 == Preferencias.DIALOGS.ENTRE_ERROR_PDF.id) {	// Finalizada exportacion de tirada a PDF con error
        		removeDialog(Preferencias.DIALOGS.ENTRE_PROGRESS_DIALOG_PDF.id);
        		showDialog(Preferencias.DIALOGS.ENTRE_ERROR_PDF.id);
        	}
        }
	};
	
	/**
	 * Receives ThDumpArrows messages on the UI thread: what 1 carries one arrow's slot (i ronda, j
	 * entrada, k flecha), its position and points; what 2 marks the end of the load.
	 */
	private Handler loadScoreHandler = new Handler() {
		@Override
        public void handleMessage(Message msg) {
			if(msg.what == 1) {
				int i, j, k, puntos;
				float pos_x, pos_y;
				i = ((Bundle)msg.obj).getInt("i");
				j = ((Bundle)msg.obj).getInt("j");
				k = ((Bundle)msg.obj).getInt("k");
				pos_x = ((Bundle)msg.obj).getFloat("x_pos");
				pos_y = ((Bundle)msg.obj).getFloat("y_pos");
				puntos = ((Bundle)msg.obj).getInt("puntos");

				// Flecha takes the indices in k, j, i order. In the table a stored 11 is written
				// as '.', the mark the watcher reads as X (puntos 11 sets '.', puntos 7 sets '7');
				// each setText fires CustomTextWatcher, which recomputes totals and, since slots
				// arrive in fill order from the current cell, enables and advances to the next
				// one.
				if(tiradaEntre.tipoVistaForLoading == Preferencias.TipoVista.DIANA)
					diana.addFlecha(new Flecha(k, j, i, puntos, pos_x, pos_y));
				else
					flechas[i][j][k].setText((puntos==11)?".":Integer.valueOf(puntos).toString());
			}
			else if(msg.what == 2) {	// Carga de la tirada finalizada
				// Only the target needs this final step; the table totals were already kept
				// current by the watcher on each setText.
				if(tiradaEntre.tipoVistaForLoading == Preferencias.TipoVista.DIANA) {
					drawInfoTables(diana.isTiradaActiva());
					// statusData is non-null only when the activity was recreated by a rotation;
					// then the round being browsed and any dispersion filter are put back.
					if(statusData != null) {
						final Bundle dianaStatus = statusData.statusDiana;
						// For a finished tirada the round index is the one browsed with the nav
						// buttons, so it is restored before initNavTable reads it.
						if(tiradaEntre.roundFinished) {
							diana.numRondaActual = statusData.numRonda;
						}
						if(dianaStatus.getBoolean(Diana.STATUS.drawDispersionCircles.getNombre())) {	// Hay un filtro de flechas
							diana.setArrowFilter(statusData.arrowFilter[0], statusData.arrowFilter[1]);
							diana.drawDispersionCircles(true);
						}
						if(tiradaEntre.roundFinished)
							initNavTable();
					}
				}				

			}
		}
	};
	
	/*
	 * Lee de la BD las flechas de la tirada cargada y las envia una a una al handler de carga
	 */
	public class ThDumpArrows extends Thread {
		/**
		 * Rows are mapped to slots in cursor order, nested ronda, entrada, flecha; with 6 entradas
		 * of 3 arrows, row 20 lands on i=1, j=0, k=2 (20 = 18 + 0 + 2). The loops stop when the
		 * cursor runs out or every slot is filled, and the what 2 message is always sent so the UI
		 * finishes the load.
		 */
		public void run() {
			Cursor c=DBread.query("punt_flechas",
					null,
					"idTirada = " + tiradaEntre.idBDtirada,
					null, null, null, null);
			// numFlechas is the row count, which can exceed the number of slots filled below.
			tiradaEntre.numFlechas = c.getCount();
			boolean end;
			if (! c.moveToFirst())	// El cursor apunta, de inicio, en la posicion -1
				end = true;
			else
				end = false;
			
			for(int i=0; i<tirada.numRondas && !end; i++) {
				for(int j=0; j<tirada.numEntradasPorRonda && !end; j++) {
					for(int k=0; k<tirada.numFlechasPorEntrada && !end; k++) {
						Message msg = new Message();
						Bundle datos = new Bundle();
						datos.putInt("i", i);
						datos.putInt("j", j);
						datos.putInt("k", k);
						datos.putFloat("x_pos", c.getFloat(c.getColumnIndex("pos_x")));
						datos.putFloat("y_pos", c.getFloat(c.getColumnIndex("pos_y")));
						datos.putInt("puntos", c.getInt(c.getColumnIndex("puntuacion")));
						
						msg.what=1;	// Flecha cargada
						msg.obj = datos;
						loadScoreHandler.sendMessage(msg);
						
						// Setting end here stops all three loop conditions as soon as no row is
						// left.
						if(! c.moveToNext())
							end = true;
						else
							end = false;
					}
				}
			}
			
			// Aviso de fin de carga para pintar las tablas de info y el estado de la diana
			Message msg = new Message();
			msg.what=2;
			loadScoreHandler.sendMessage(msg);
			c.close();
		}
	}	
	

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Inicializamos la BD
		dbWrapper = new DBwrapper(this, DBwrapper.DATABASE_NAME, null);
		DBread = dbWrapper.getWritableDatabase();
		DBwrite = dbWrapper.getWritableDatabase();
        
        res = getResources();

        // Non-null only after a configuration change, when onRetainNonConfigurationInstance
        // returned the DatosEstado snapshot.
        statusData = (DatosEstado)getLastNonConfigurationInstance();

        estadoActual = Preferencias.CronoEstado.INIT;
		
		Bundle datos = getIntent().getExtras();
		// The launching intent must carry these extras. For a loaded tirada the round definition
		// comes from the saved record and the view shown is tipoVistaForLoading, which may differ
		// from the view it was saved in.
		tiradaLoaded = datos.getBoolean("tiradaLoaded");
		if(tiradaLoaded) {
			tiradaEntre = (TiradaEntrenamiento)datos.getSerializable(TiradaEntrenamiento.class.getName());
			tirada = tiradaEntre.tipoTirada;
			tirada.tipoVista = tiradaEntre.tipoVistaForLoading;
		}
		else
			tirada = (Tirada)datos.getSerializable(Tirada.class.getName());
		// The target view sets its layout here, before initTipoTirada; the table view sets its
		// layout inside initTipoTirada.
		switch(tirada.tipoVista) {
			case DIANA:
				setContentView(R.layout.entrenamiento_diana);
				diana = (Diana)findViewById(R.id.entre_diana);
				diana.initDiana(tirada);
				diana.setOnTouchListener(listenerDiana);
				diana.setVisibility(View.VISIBLE);
				diana.setActivity(this);
				dianaZoom = (Diana)findViewById(R.id.entre_dianaZoom);
				dianaZoom.initDiana(tirada);
				dianaZoom.setActivity(this);
				initTipoTirada();
				// Valores por defecto para el color de las flechas en el botoncito
				setTVArrowColor();
				// A loaded tirada is repainted from the database instead of from statusData, which
				// is why the restore block below requires it not to be loaded.
				if(tiradaLoaded)
					dumpTiradaToDiana();
				if((statusData != null) && (! tiradaLoaded)) {	// Restauramos el estado previo a la rotacion
					final Bundle dianaStatus = statusData.statusDiana;
					diana.setFlechas(statusData.flechas);
					diana.setStatus(statusData.statusDiana);
					diana.setNumFlechaActual(statusData.numFlecha);
					diana.setNumEntradaActual(statusData.numEntrada);
					diana.setNumRondaActual(statusData.numRonda);
					drawInfoTables(diana.isTiradaActiva());
					if(dianaStatus.getBoolean(Diana.STATUS.drawDispersionCircles.getNombre())) {
						diana.setArrowFilter(statusData.arrowFilter[0], statusData.arrowFilter[1]);
						diana.drawDispersionCircles(true);
					}
				}
				break;
			case TABLA:
				// Reopening in the table a tirada saved from the target asks first; the negative
				// button of that dialog finishes the activity.
				if(tiradaLoaded)
					if((tiradaEntre.tipoVista == Preferencias.TipoVista.DIANA) && (tiradaEntre.tipoVistaForLoading == Preferencias.TipoVista.TABLA)) {
						showDialog(Preferencias.DIALOGS.ENTRE_CONFIRMACION_SALVADO_DIF_TIPOVISTA2.id);
					}
				initTipoTirada();
				// After a rotation a loaded tirada is not read from the database again.
				if((statusData == null) && tiradaLoaded)
					dumpTiradaToViews();
				break;
			default:
				break;
		}

        // Control para volcar pantalla de ayuda
        if(Funciones.getPreferencia(this, Preferencias.PREFERENCIAS.ENTRE_AYUDA_CRONO) != 1)
        	showDialog(Preferencias.DIALOGS.ENTRE_AYUDA_CRONO.id);
        // The flag is written right after the check, so each help dialog appears only on the first
        // visit.
        Funciones.setPreferencia(this, Preferencias.PREFERENCIAS.ENTRE_AYUDA_CRONO, 1);
        
        if(Funciones.getPreferencia(this, Preferencias.PREFERENCIAS.ENTRE_AYUDA_CARGAR_TIRADA) != 1)
        	showDialog(Preferencias.DIALOGS.ENTRE_AYUDA_CARGAR_TIRADA.id);
        Funciones.setPreferencia(this, Preferencias.PREFERENCIAS.ENTRE_AYUDA_CARGAR_TIRADA, 1);
        
        // Both players are prepared once per activity instance and released in onDestroy.
        initMediaPlayer();
    }

    /*
     * Declaramos las estructuras que almacenaran las puntuaciones de cada flecha y dibujamos la tablilla (modo Tablilla) o preparamos la UI de la Diana
     */
	public void initTipoTirada() {
		// Inicializacion de los contadores de 9, 10 y X por ronda
		num9 = new Integer[tirada.numRondas];
		num10 = new Integer[tirada.numRondas];
		numX = new Integer[tirada.numRondas];

		// The round counters are allocated for both views because saveScoreToBD writes them for
		// either; the cell arrays must exist before initTablillaUI fills them.
		switch(tirada.tipoVista) {
			case TABLA:

				// Inicializacion de los puntariles
				flechas = new EditText[tirada.numRondas][tirada.numEntradasPorRonda][tirada.numFlechasPorEntrada];
				sumas = new TextView[tirada.numRondas][tirada.numEntradasPorRonda];
				subtotales = new TextView[tirada.numRondas][tirada.numEntradasPorRonda];

				setContentView(R.layout.entrenamiento_tablilla);
				initTablillaUI();
				break;
			case DIANA:
				initDianaUI();
				break;
		}
	}
	
	/**
	 * The flags are set before the thread starts so the arrows it posts belong to a loaded tirada;
	 * a finished round leaves the target inactive, so touches only clear dispersion circles.
	 */
	public void dumpTiradaToDiana() {
		diana.tiradaLoaded = true;
		diana.tiradaActiva = ! tiradaEntre.roundFinished;

		ThDumpArrows thDumpToViews = new ThDumpArrows();
		thDumpToViews.start();
	}

	/**
	 * Same loader for the table view; cells are filled in slot order through loadScoreHandler.
	 */
	public void dumpTiradaToViews() {
		ThDumpArrows thDumpToViews = new ThDumpArrows();
		thDumpToViews.start();
	}

	/**
	 * Transposes the table into one row per arrow position within an entrada and one column per
	 * entrada across all rounds, column = ronda * numEntradasPorRonda + entrada. For 2 rounds of 6
	 * entradas of 3 arrows the result is int[3][12], and cell [1][4][2] lands at row 2, column 10;
	 * empty cells count as 0.
	 */
	public int[][] serializarFlechas() {
		int numFlechasTotales = tirada.numEntradasPorRonda * tirada.numRondas;
		int [][] flechasSerializadas = new int[tirada.numFlechasPorEntrada][numFlechasTotales];

		int fila = 0, col = 0;

		// Procedemos a serializar de Ronda-Entrada-Flecha a rondas por numero de flechas	
		for(int i=0; i<tirada.numFlechasPorEntrada; i++) {
			col = 0;
			for(int j=0; j<tirada.numRondas; j++)
				for(int k=0; k<tirada.numEntradasPorRonda; k++) {
					String valorET = flechas[j][k][i].getText().toString();
					valorET = valorET.equals("")?"0":valorET;
					flechasSerializadas[fila][col] = (new Integer(valorET)).intValue();
					col++;
				}
			fila++;
		}

		return flechasSerializadas;
	}
	
	/**
	 * Shows the 1-based round number; prev is off on round 0 and next is off on the last round or
	 * when there is only one. While dispersion circles are drawn all navigation stays off, and a
	 * touch on the finished target clears them and calls this again.
	 */
	public void initNavTable() {
		tvRondaActual.setText(res.getString(R.string.entre_rondaActual) + ": " + Integer.valueOf(diana.numRondaActual+1).toString());
		tvRondaActual.setEnabled(true);
		if(diana.numRondaActual == 0)	// Estamos en la primera ronda
			navPrev.setEnabled(false);
		else
			navPrev.setEnabled(true);
		if(tiradaEntre.tipoTirada.numRondas == 1)
			navNext.setEnabled(false);
		else if((diana.numRondaActual + 1) == tiradaEntre.tipoTirada.numRondas)
			navNext.setEnabled(false);
		else
			navNext.setEnabled(true);
		
		if(diana.getStatus().getBoolean(Diana.STATUS.drawDispersionCircles.getNombre())) {
			tvRondaActual.setEnabled(false);
			navPrev.setEnabled(false);
			navNext.setEnabled(false);
		}		
	}

	// ***********************************
	// ** Inicializacion de la UI de la version DIANA (carga todos los elementos de pantalla de una vez)
	// ***********************************
	public void initDianaUI() {
		// Finds views by generated ids, hides rows past the round count and arrow slots past
		// numFlechasPorEntrada, and keeps references used later by drawInfoTables.
		TableRow.LayoutParams params = new TableRow.LayoutParams();
		TextView tvTemp=null;
		
		TVrondas = new TextView[tirada.numRondas];
		TVflechasRonda = new TextView[tirada.numFlechasPorEntrada];
		
		TableLayout tablaRondas = (TableLayout)findViewById(R.id.entre_tablaRondas);

		TableLayout tableInfoEntrada = (TableLayout)findViewById(R.id.entre_tableInfoEntrada);
		TableLayout tableEstado = (TableLayout)findViewById(R.id.entre_tableEstado);
		LinearLayout tableNavButtons = (LinearLayout)findViewById(R.id.entre_tableNav);
		navPrev = (Button)findViewById(R.id.entre_navPrev);
		navNext = (Button)findViewById(R.id.entre_navNext);
		tvRondaActual =(TextView)findViewById(R.id.entre_tvRondaActual);
		// A finished loaded tirada is only browsed, so the entry and status tables give way to the
		// round navigation bar.
		if(tiradaLoaded && tiradaEntre.roundFinished) {
			tableInfoEntrada.setVisibility(View.GONE);
			tableEstado.setVisibility(View.GONE);
			tableNavButtons.setVisibility(View.VISIBLE);
			navPrev.setOnClickListener(listenerBotonNav);
			navNext.setOnClickListener(listenerBotonNav);
			initNavTable();
		}
		else {
			tableInfoEntrada.setVisibility(View.VISIBLE);
			tableEstado.setVisibility(View.VISIBLE);
			tableNavButtons.setVisibility(View.GONE);
		}

		int i;
		// Rows are tagged rowRonda plus a number; starting at numRondas + 1 hides every tagged row
		// after the last round up to getChildCount() - 1, e.g. 2 rounds in a table of 5 children
		// hides rowRonda3 and rowRonda4.
		for(i=tirada.numRondas+1; i<tablaRondas.getChildCount(); i++) {
			TableRow rowRonda = (TableRow)tablaRondas.findViewWithTag("rowRonda"+i);
			rowRonda.setVisibility(View.GONE);
		}
		TableRow row=null;
		// The last visible round row gets 4 px margins on every side.
		row = (TableRow)tablaRondas.findViewWithTag("rowRonda"+tirada.numRondas);
		// Margenes de la ultima fila visible
		params.leftMargin = 4;
		params.topMargin = 4;
		params.rightMargin = 4;
		params.bottomMargin = 4;
		row.setLayoutParams(params);

		for(i=0; i<tirada.numRondas; i++) {
			int resID = Funciones.getResId("entre_TVpuntRonda"+(i+1), this, R.id.class);
			TVrondas[i] = (TextView)findViewById(resID);
		}

		TVnumSigFlecha = (TextView)findViewById(R.id.entre_numSigFlecha);
		TVnumEntrada = (TextView)findViewById(R.id.entre_numEntrada);
		TVnumRonda = (TextView)findViewById(R.id.entre_numRonda);

		// TVflechasRonda keeps only the first numFlechasPorEntrada slots; for the rest both the
		// value view and its label view are hidden, e.g. with 3 arrows, slots 4 up to MAX_FLECHAS.
		for(i=0; i<Preferencias.MAX_FLECHAS; i++) {
			int resID = Funciones.getResId("entre_puntFlecha"+(i+1), this, R.id.class);
			tvTemp = (TextView)findViewById(resID);
			if(i >= tirada.numFlechasPorEntrada) {
				tvTemp.setVisibility(View.GONE);
				resID = Funciones.getResId("entre_TVpuntFlecha"+(i+1), this, R.id.class);
				findViewById(resID).setVisibility(View.GONE);
			}
			else
				TVflechasRonda[i] = tvTemp;
		}
	}

	// ***********************************
	// ** Inicializacion de la UI de la version Tablilla (carga todos los elementos de pantalla de una vez)
	// ***********************************
	public void initTablillaUI() {
		// Builds the whole sheet in code: one inflated block per round, one row per entrada, one
		// EditText per arrow, chaining focus through them and disabling every cell but the first.
		SharedPreferences prefs = getSharedPreferences(Preferencias.PREFERENCIAS_NAME, MODE_PRIVATE);

		LayoutInflater inflater = this.getLayoutInflater();

		TVnum9 = new TextView[tirada.numRondas];
		TVnum10 = new TextView[tirada.numRondas];
		TVnumX = new TextView[tirada.numRondas];

		LinearLayout rondaParent=null, entradaParent=null;
		TableRow etFlechaParent=null, layoutEntrada=null;
		EditText etPuntuacion=null;
		TextView num9, num10, numX, suma, subtotal;
		// Arrow cells get ids 1000, 1001, ... in ronda, entrada, flecha order, so each cell can
		// name the next one as its focus-down target.
		int etFlechaId = 1000;
		boolean apaisado=false;
		int correctorLocationViewsRondas=0, correctorLocationViewsFlechas=0;
		mainLayout=null;

		// Chequeo rotacion para cargar uno u otro layout
		int apiVersion=0, rotacion=0;
		// Build.VERSION.SDK is the API level as a string; a parse failure leaves 0 and falls back
		// to getOrientation, since getRotation exists from API 8.
		try {
			apiVersion = Integer.parseInt(Build.VERSION.SDK);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		if(apiVersion >= 8)
			rotacion = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getRotation();
		else
			rotacion = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getOrientation();

		// Surface rotation values 1 and 3 mean the display is turned 90 or 270 degrees, treated
		// here as landscape.
		if((rotacion == 1) || (rotacion == 3))
			apaisado = true;
		// In landscape the rounds go into their own container; in portrait they go into mainLayout
		// itself, before its last child.
		if(apaisado) {
			mainLayout = (LinearLayout)findViewById(R.id.entre_mainLayout);
			rondaParent = (LinearLayout)mainLayout.findViewById(R.id.entre_layoutRondas);
		}
		else {
			mainLayout = (LinearLayout)findViewById(R.id.entre_mainLayout);
			rondaParent = mainLayout;
		}

		// Colorear la leyenda de la tablilla
		TextView leyenda = (TextView)mainLayout.findViewById(R.id.entre_leyendaTablilla);
		int pos;
		// The legend text must contain '0' and '.' in quotes; pos+1 is the character between the
		// quotes, which is coloured green.
		Spannable textoLeyenda = (Spannable)leyenda.getText();
		pos = textoLeyenda.toString().indexOf("'0'");
		textoLeyenda.setSpan(new ForegroundColorSpan(Color.GREEN), pos+1, pos+2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		pos = textoLeyenda.toString().indexOf("'.'");
		textoLeyenda.setSpan(new ForegroundColorSpan(Color.GREEN), pos+1, pos+2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

		// Recorremos cada una de las rondas componentes del tipo de tirada
		for(int ronda=0; ronda<tirada.numRondas; ronda++) {
			// Each round block is titled with its TVronda string resource followed by the round's
			// distance description.
			FrameLayout layoutRonda = (FrameLayout)inflater.inflate(R.layout.entrenamiento_tablilla_ronda, null);
			TextView descripcionRonda = (TextView)layoutRonda.findViewById(R.id.entre_tituloRonda);
			descripcionRonda.setText(getResources().getString(Funciones.getResId("TVronda"+(ronda+1), this, R.string.class)) + " - " + tirada.distancias[ronda].desc);
			if(apaisado)
				layoutRonda.setLayoutParams(new LinearLayout.LayoutParams(300, LayoutParams.WRAP_CONTENT, (float)1/2));
			else {
				layoutRonda.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, (float)1/2));
				correctorLocationViewsRondas=1;
			}

			entradaParent = (LinearLayout)layoutRonda.findViewById(R.id.entre_tablaRonda);
			TableLayout tableEntradaParent = (TableLayout)entradaParent;
			tableEntradaParent.setShrinkAllColumns(true);

			// The 9/10/X views come from the same layout for every round, so they get distinct ids
			// 4000, 5000 and 6000 plus ronda+1, e.g. round 0's 9 counter becomes 4001.
			num9 = (TextView)layoutRonda.findViewById(R.id.entre_TVnum9);
			num9.setId((ronda+1)+4000);
			TVnum9[ronda] = num9;
			num10 = (TextView)layoutRonda.findViewById(R.id.entre_TVnum10);
			num10.setId((ronda+1)+5000);
			TVnum10[ronda] = num10;
			numX = (TextView)layoutRonda.findViewById(R.id.entre_TVnumX);
			numX.setId((ronda+1)+6000);
			TVnumX[ronda] = numX;

			// Recorremos cada una de las entradas de cada ronda
			for(int entrada=0; entrada<tirada.numEntradasPorRonda; entrada++) {
				layoutEntrada = (TableRow)inflater.inflate(R.layout.entrenamiento_tablilla_entrada, null);

				// Sum and subtotal ids come from Funciones.generateViewID over the two indices
				// with bases 2000 and 3000.
				suma = (TextView)layoutEntrada.findViewById(R.id.entre_TVentradaSuma);
				suma.setId(Funciones.generateViewID(new Integer[] {ronda, entrada}, 2000));
				sumas[ronda][entrada] = suma;
				subtotal = (TextView)layoutEntrada.findViewById(R.id.entre_TVentradaSubtotal);
				subtotal.setId(Funciones.generateViewID(new Integer[] {ronda, entrada}, 3000));
				subtotales[ronda][entrada] = subtotal;

				etFlechaParent=layoutEntrada;
				// Reccorremos cada una de las flechas de cada rando
				for(int flecha=0; flecha < tirada.numFlechasPorEntrada; flecha++) {
					// The previous cell points its focus-down at the id this new cell is about to
					// receive, linking all cells in fill order.
					if(etPuntuacion != null)	// Nunca nos cargamos el primero, (ronda=0; entrada=0; flecha=0)
						etPuntuacion.setNextFocusDownId(etFlechaId);
					// Insertamos en la entrada, antes de los TV de suma y subtotal, los EditTexts
					etPuntuacion = (EditText)inflater.inflate(R.layout.entrenamiento_tablilla_flecha, null);
					// Corregimos el anchura del EditText
					TableRow.LayoutParams etLayoutParams = new TableRow.LayoutParams(80, LayoutParams.WRAP_CONTENT);
					etPuntuacion.setLayoutParams(etLayoutParams);
	
					// Damos valores a los arrays memorizadores de informacion y generamos diversos listeners
					flechas[ronda][entrada][flecha] = etPuntuacion;
					flechas[ronda][entrada][flecha].setId(Integer.valueOf(etFlechaId));
					// The watcher id is the three indices concatenated, e.g. ronda 1, entrada 4,
					// flecha 2 gives "142".
					String id = Integer.valueOf(ronda).toString()+Integer.valueOf(entrada).toString()+Integer.valueOf(flecha).toString();
					flechas[ronda][entrada][flecha].addTextChangedListener(new CustomTextWatcher(flechas[ronda][entrada][flecha], id));
					flechas[ronda][entrada][flecha].setHint("0");
					// Only the first cell starts enabled; CustomTextWatcher enables each following
					// cell once the one before it has text.
					if((ronda == 0) && (entrada==0) && (flecha == 0)) {
						currentET = flechas[ronda][entrada][flecha];
					}
					else
						flechas[ronda][entrada][flecha].setEnabled(false);

					if(flecha < NUM_FLECHAS_POR_FILA)	// Las tres primeras flechas van en la fila de la suma y el subtotal, por delante de ellos
						correctorLocationViewsFlechas = 2;
					else correctorLocationViewsFlechas=0;	// El resto se añaden al final de su propia fila
					// Index childCount-2 puts the cell before the sum and subtotal views; with a
					// corrector of 0 it is appended. With 5 arrows, cells 0 to 2 go before the sum
					// and subtotal and cells 3 and 4 start a new row.
					etFlechaParent.addView(etPuntuacion, etFlechaParent.getChildCount()-correctorLocationViewsFlechas);

					// Si es la primera fila, corregimos la longuitud de la tablilla si hay menos de 3 EditText
					if(flecha < NUM_FLECHAS_POR_FILA)
						if(flecha+1 == tirada.numFlechasPorEntrada) {
							// With fewer than three arrows per entrada the first row is padded
							// with weighted empty TextViews before the sum, e.g. 2 arrows adds one
							// spacer at i=2, so the sum and subtotal columns line up with full
							// rows.
							for(int i=tirada.numFlechasPorEntrada; i<NUM_FLECHAS_POR_FILA; i++) {
								TableRow.LayoutParams tvLayoutParams = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
								tvLayoutParams.weight = (float)1/6;
								TextView tmp = new TextView(this);
								tmp.setLayoutParams(tvLayoutParams);
								etFlechaParent.addView(tmp, etFlechaParent.getChildCount()-correctorLocationViewsFlechas);
							}
						}
					// En las filas adicionales completamos con TVs vacios el hueco de la suma y el subtotal
					if(((flecha + 1) % NUM_FLECHAS_POR_FILA == 0) && (flecha >= NUM_FLECHAS_POR_FILA))
						for(int i=(flecha % NUM_FLECHAS_POR_FILA) + 1; i<5; i++) {
							// On a full extra row, e.g. flecha 5, i runs from (5 % 3) + 1 = 3 to
							// 4, adding two blank views under the first row's sum and subtotal
							// columns.
							TextView tmp = new TextView(this);
							etFlechaParent.addView(tmp, etFlechaParent.getChildCount());
						}

					// Si llega al final de fila metemos la fila en la tabla de la ronda y empezamos una nueva
					if(((flecha + 1) % NUM_FLECHAS_POR_FILA == 0)) {
						// Each finished row goes before the last child of the round table, which
						// stays at the bottom; a fresh TableRow then takes the next three cells.
						entradaParent.addView(etFlechaParent, entradaParent.getChildCount()-1);
						etFlechaParent = new TableRow(this);
					}
					etFlechaId++;
				}
				// Comprueba si queda una fila incompleta por insertar
				if((tirada.numFlechasPorEntrada % NUM_FLECHAS_POR_FILA) == 0)	// Ya se han insertado
					;	// NO hacemos nada
				else	// No se han insertado
					entradaParent.addView(etFlechaParent, entradaParent.getChildCount()-1);
			}

			// Portrait inserts each round before mainLayout's last child, keeping that child below
			// all rounds; landscape appends.
			rondaParent.addView(layoutRonda, rondaParent.getChildCount()-correctorLocationViewsRondas);
		}

		totalSuma = (TextView)mainLayout.findViewById(R.id.TVtotalSuma);
		TVnum9Total = (TextView)mainLayout.findViewById(R.id.entre_TVNum9Total);
		TVnum10Total = (TextView)mainLayout.findViewById(R.id.entre_TVNum10Total);
		TVnumXTotal = (TextView)mainLayout.findViewById(R.id.entre_TVNumXTotal);
		
		bAddScoreTablilla = (Button)findViewById(R.id.entre_BaddScore);
		bAddScoreTablilla.setOnClickListener(listBaddScore);

		imgBotonFB = (ImageView)findViewById(R.id.entre_imgBotonFB);
		imgBotonFB.setOnClickListener(listBFB);

		// Cargamos el tooltip con la ayuda de la tablilla
		if(prefs.getInt(Preferencias.PREFERENCIAS.ENTRE_LEYENDA.nombre, 0) < 2) {
			// The legend dialog shows while the stored counter is below 2, and 2 is written here,
			// so it appears once.
			SharedPreferences.Editor editPrefs = prefs.edit();
			editPrefs.putInt(Preferencias.PREFERENCIAS.ENTRE_LEYENDA.nombre, 2);
			editPrefs.commit();			
			showDialogLeyendaTablilla();
		}
	}

	/**
	 * Clears every cell, zeroes sums and subtotals, disables all cells and reopens only the first;
	 * each setText fires the cell's watcher, so currentET is set after the loop.
	 */
	public void resetETpuntuaciones() {
		String strTotal="";

		// Borramos las puntuaciones y, por tanto, las sumas y subtotales
		for(int i=0; i<tirada.numRondas; i++) {
			for(int j=0; j<tirada.numEntradasPorRonda; j++) {
				for(int k=0; k<tirada.numFlechasPorEntrada; k++) {
					flechas[i][j][k].setText("");
					sumas[i][j].setText("0");
					subtotales[i][j].setText("0");
					flechas[i][j][k].setEnabled(false);
				}
			}
		}

		// One 0 per round joined by plus signs, e.g. 2 rounds give "0 + 0 = 0".
		for(int i=0; i<tirada.numRondas; i++) {
			strTotal += "0" + ((i+1==tirada.numRondas)?"":" + ");
		}
		strTotal += " = " + 0;

		flechas[0][0][0].setEnabled(true);
		flechas[0][0][0].requestFocus();
		currentET = flechas[0][0][0];

		totalSuma.setText(strTotal);
	}

	private void drawInfoTables(boolean tiradaActiva) {	// Solo usado en modo Diana
		Integer puntFlecha = 0;

		for(int i=0; i<tirada.numRondas; i++)
			TVrondas[i].setText((new Integer(diana.getPuntuacionRonda(i))).toString());

		// rectificado holds right after an entrada completes: the arrow counter is back at 0 while
		// the entrada counter has moved on. Then the finished entrada is shown and its number is
		// not incremented, e.g. entrada counter 1 and arrow counter 0 show entrada 1 and read
		// arrows from entrada 0.
		final boolean rectificado = ((diana.getNumFlechaActual() == 0) && (diana.getNumEntradaActual() != 0));
		// Once the tirada is no longer active all three counters show '-'.
		TVnumSigFlecha.setText(tiradaActiva?new Integer(diana.getNumFlechaActual()+1).toString():"-");
		TVnumEntrada.setText(tiradaActiva?(new Integer(diana.getNumEntradaActual()+((rectificado)?0:1)).toString()):"-");
		TVnumRonda.setText(tiradaActiva?(new Integer(diana.getNumRondaActual()+1).toString()):"-");

		String valorFlecha;
		for(int i=0; i < tirada.numFlechasPorEntrada; i++) {
			puntFlecha = (new Integer(diana.getPuntuacionFlecha(diana.getNumRondaActual(), diana.getNumEntradaActual()-((rectificado)?1:0), i)));

			// 11 is the stored value for an X and shows as X; any other non-zero value shows as
			// its number.
			switch(puntFlecha) {
			case 0:
				// A 0 in a slot not yet shot shows as "-". A 0 in a slot already shot is a miss
				// and shows as "M". Every slot of a completed entrada has been shot.
				if(!rectificado && i >= diana.getNumFlechaActual())	// Relleno
					valorFlecha = "-";
				else
					valorFlecha="M";
				break;
			case 11:
				valorFlecha="X";
				break;
			default:
				valorFlecha = puntFlecha.toString();
				break;
			}
			TVflechasRonda[i].setText(valorFlecha);
		}
	}

	/**
	 * Puts round scores to 0 and the next arrow, entrada and round labels to 1, matching a freshly
	 * reset target; callers redraw with drawInfoTables afterwards.
	 */
	public void resetTablasInfo() {
		for(int i=0; i<TVrondas.length; i++)
			TVrondas[i].setText("0");

		TVnumSigFlecha.setText("1");
		TVnumEntrada.setText("1");
		TVnumRonda.setText("1");
	}

	/*
	 * Prepara los datos de las puntuaciones para la BD o el PDF (Diana y Tablilla)
	 */
	public void prepareScores() {
		// Must run before saveScoreToBD or the PDF export, which read the puntRondas, puntFlechas
		// and 9/10/X arrays it fills.
		switch(tirada.tipoVista) {
		case DIANA:
			prepareAddScoreDiana();
			break;
		case TABLA:
			prepareAddScoreTabla();
			break;
		}
	}
	
	/**
	 * Shows the progress dialog, prepares the arrays on the UI thread, then inserts on a worker
	 * thread whose results come back as messages to customProgDialogHandler; with no arrow shot
	 * only the error dialog opens.
	 */
	public void saveScore() {
		if(getNumFlechasTiradas() == 0)	{	// No hay flechas para guardar
			showDialog(Preferencias.DIALOGS.ENTRE_NO_ARROWS_ERROR.id);
		}
		else {
			showDialog(Preferencias.DIALOGS.ENTRE_PROGRESS_DIALOG_SAVE_SCORE.id);
			prepareScores();
	
			// El guardado en la BD se hace en un hilo aparte
			Thread thSaveScore = new Thread() {
				public void run() {
					saveScoreToBD();
				}
			};
			thSaveScore.start();
		}
	}
	
	
	public void saveScoreToBD() {	// Usado tanto en Diana como en Tablilla; llamado desde saveScore
		// Salvado la BD de forma resumida: ya saca los Subtotales, sumas, 9, 10s y Xs
		ContentValues valuesPorRondas =  new ContentValues();
		ContentValues valuesPorFlecha =  new ContentValues();
		// Saving replaces rather than updates: rows of the loaded tirada, or of this session's
		// last save, are deleted first and the new row id is kept for the next save. This flag
		// stays true only if the tirada row and every arrow row are inserted.
		boolean scoreAdded = true;

		// Limpiamos la BD de las puntuaciones que hubiera previamente de la tirada que ahora queremos sobreescribir
		if(tiradaLoaded)
			Funciones.deletePuntuacion(this, tiradaEntre.idBDtirada);
		else if(idTiradaGuardada != -1)
			Funciones.deletePuntuacion(this, idTiradaGuardada);

		// Carga de los valores generales de la tirada (valuesPorRonda)
		for(int i=0; i<tirada.numRondas; i++) {
			// Column names are built per round by Funciones.getAttribute from a prefix and the
			// round index, one set of score, 9, 10 and X columns per round.
			String nombreCampoBD;
			nombreCampoBD = Funciones.getAttribute("entrePuntuacionRound", i);
			valuesPorRondas.put(nombreCampoBD, puntRondas[i]);
			nombreCampoBD = Funciones.getAttribute("entreNum9Round", i);
			valuesPorRondas.put(nombreCampoBD, num9[i]);
			nombreCampoBD = Funciones.getAttribute("entreNum10Round", i);
			valuesPorRondas.put(nombreCampoBD, num10[i]);
			nombreCampoBD = Funciones.getAttribute("entreNumXRound", i);
			valuesPorRondas.put(nombreCampoBD, numX[i]);
		}

		// A loaded tirada keeps its original date and is stored with the view it was continued in;
		// a new one is stamped with the current time.
		valuesPorRondas.put("tipoTirada", Integer.valueOf(tirada.id));
		if(tiradaLoaded) {
			valuesPorRondas.put("fecha", Long.valueOf(tiradaEntre.fecha));
			valuesPorRondas.put("tipoVista", tiradaEntre.tipoVistaForLoading.id);	// Usamos el nuevo tipoVista sobre el que ha estado puntuando
		}
		else {
			valuesPorRondas.put("fecha", Long.valueOf(System.currentTimeMillis()));
			valuesPorRondas.put("tipoVista", tirada.tipoVista.id);
		}
		// finalizada is 1 when every table cell is filled or the target is no longer active.
		valuesPorRondas.put("finalizada", isRoundFinished()?1:0);
		valuesPorRondas.put("ordenDists", tirada.ordenDists.id);

		// SQLiteDatabase.insert returns the new row id, or -1 on failure, which marks the whole
		// save as failed.
		long idTiradaBD = DBwrite.insert("entrenamientos", null, valuesPorRondas);
		if(idTiradaBD == -1)
			scoreAdded = false;
		else if(tiradaLoaded)	// the next save overwrites this row
			tiradaEntre.idBDtirada = (int)idTiradaBD;
		else
			idTiradaGuardada = (int)idTiradaBD;

		// flechaNum is the position in puntFlechas; each stored arrow also sends progress i+1, so
		// 36 arrows send 1 to 36 and the dialog closes itself at 36.
		for(int i=0; i<puntFlechas.length; i++) {
			if(puntFlechas[i] != null) {	// A veces ocurre que la tirada viene de un DIANA-->TABLA, y el array puntFlechas es mas grande de lo que tiene que
				valuesPorFlecha.put("puntuacion", puntFlechas[i].getPuntuacion());
				valuesPorFlecha.put("pos_x", puntFlechas[i].getPosX());
				valuesPorFlecha.put("pos_y", puntFlechas[i].getPosY());
				valuesPorFlecha.put("idTirada", idTiradaBD);
				valuesPorFlecha.put("flechaNum", i);
	
				long idFilaFlecha = DBwrite.insert("punt_flechas", null, valuesPorFlecha);
				if(idFilaFlecha == -1)
					scoreAdded = false;
				
				Message msg = new Message();
				msg.arg1 = Preferencias.DIALOGS.ENTRE_PROGRESS_DIALOG_SAVE_SCORE.id;
				msg.arg2 = i+1;
				customProgDialogHandler.sendMessage(msg);
			}
		}
		// This last message decides which result dialog the UI thread opens.
		Message msg = new Message();
		if(scoreAdded) {
			msg.arg1 = Preferencias.DIALOGS.ENTRE_TIRADA_GUARDADA.id;
			scoreSaved = true;
		}
		else {
			msg.arg1 = Preferencias.DIALOGS.ENTRE_TIRADA_NO_GUARDADA.id;
			scoreSaved = false;
		}
		customProgDialogHandler.sendMessage(msg);
	}

	/*
	 * Prepara estructuras de datos y metainformacion de las flechas del Diana para poder ser insertadas posteriormente en la puntuacion
	 */
	private void prepareAddScoreDiana() {
		// toArray fills the array sized to the arrow count, so puntFlechas holds the target's
		// arrows in list order.
		puntRondas = new Integer[tirada.numRondas];
		puntFlechas = new Flecha[getNumFlechasTiradas()];
		puntFlechas = diana.getFlechas().toArray(puntFlechas);
		for(int i=0; i<tirada.numRondas; i++) {
			puntRondas[i] = diana.getPuntuacionRonda(i);
			num9[i] = diana.getNum9(i);
			num10[i] = diana.getNum10(i);
			numX[i] = diana.getNumX(i);
		}
	}

	/*
	 * Prepara estructuras de datos de las flechas de la tablilla
	 */
	private void prepareAddScoreTabla() {
		// A round's score is its last subtotal. Cells are read in slot order; one that does not
		// parse is 0 when empty and 11 (an X) otherwise, so '.' becomes 11. Only the first
		// getNumFlechasTiradas cells are kept, e.g. 7 filled cells give 7 Flecha objects even
		// though later empty cells are still read.
		int puntFlecha, iFlecha=0;
		puntRondas = new Integer[tirada.numRondas];
		puntFlechas = new Flecha[getNumFlechasTiradas()];

		for(int i=0; i<tirada.numRondas; i++) {
			puntRondas[i] = new Integer(subtotales[i][tirada.numEntradasPorRonda-1].getText().toString());
			num9[i] = new Integer(TVnum9[i].getText().toString());
			num10[i] = new Integer(TVnum10[i].getText().toString());
			numX[i] = new Integer(TVnumX[i].getText().toString());
			for(int j=0; j<tirada.numEntradasPorRonda; j++)
				for(int k=0; k<tirada.numFlechasPorEntrada; k++) {
					try {
						puntFlecha = new Integer(flechas[i][j][k].getText().toString());
					}
					catch(NumberFormatException e) {
						if(flechas[i][j][k].getText().toString().equals(""))
							puntFlecha = 0;
						else
							puntFlecha = 11;	// Una X ('.')
					}
					if(iFlecha<puntFlechas.length)
						puntFlechas[iFlecha++] = new Flecha(puntFlecha);	// Hay veces que puntFlechas tiene menos huecos que casillas (cuando la puntuacion pasa de DIANA a TABLA)
				}
		}
	}

	/**
	 * Fills the end-of-tirada summary from the target's arrow list, reusing the dialog the
	 * framework passes back. Arrows are taken in blocks of numFlechasPorEntrada, one table row per
	 * block; a round's 9/10/X line and the totals are written when the next block belongs to
	 * another round or the list ends.
	 */
	private Dialog showDialogResumen(Dialog dialog) {
		dialogResumen=null;
		Integer puntFlecha;
		int suma=0, subtotal=0, total=0, 
				totalNum9=0, totalNum10=0, totalNumX=0,
				num9, num10, numX,	// Para calcular los durante la carga de la rondilla
				numEntrada=0, numRonda;
		String valorFlecha;
		LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		TableLayout rondas[] = new TableLayout[tirada.numRondas];
		TableRow.LayoutParams params = new TableRow.LayoutParams();
		ArrayList<Flecha> flechas = diana.getFlechas();
		int resID;

		if(dialog == null)
			dialogResumen = new Dialog(this);	// El resumen muestra siempre todas las flechas, no solo las filtradas
		else
			dialogResumen = dialog;
		dialogResumen.setContentView(R.layout.entrenamiento_resumen);
		dialogResumen.setTitle(R.string.entre_dialogFinTirada);
		dialogResumen.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				dialogResumen = null;
			}
			
		});

		imgBotonFB = (ImageView)dialogResumen.findViewById(R.id.entre_imgBotonFB);
		imgBotonFB.setOnClickListener(listBFB);

		LinearLayout layoutResumen = (LinearLayout)dialogResumen.findViewById(R.id.entre_resumenBase);
		Button bAddScore = (Button)dialogResumen.findViewById(R.id.entre_BaddScore);
		bAddScore.setOnClickListener(listBaddScoreTablaResults);

		// Atachado del listener al icono para exportar a PDF
		ImageView imgExportToPDF = (ImageView)dialogResumen.findViewById(R.id.entre_imgExportToPDF);
		imgExportToPDF.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exportToPDF();
			}
		});

		Button bClose = (Button)dialogResumen.findViewById(R.id.entre_Bclose);
		bClose.setOnClickListener(listBclose);

		// Round tables beyond numRondas up to MAX_RONDAS are hidden; visible ones get their title
		// spanning 5 columns and the arrow heading spanning one column per arrow.
		for(int i=1; i<=Preferencias.MAX_RONDAS; i++) {
			resID = Funciones.getResId("entre_resumenRonda"+i, this, R.id.class);
			if(i <= tirada.numRondas) {
				rondas[i-1] = (TableLayout)dialogResumen.findViewById(resID);
				resID = Funciones.getResId("entre_tituloRonda"+i, this, R.id.class);
				params = new TableRow.LayoutParams();
				params.span=5;
				layoutResumen.findViewById(resID).setLayoutParams(params);
				resID = Funciones.getResId("entre_dialogResumenTituloArrows"+i, this, R.id.class);
				params = new TableRow.LayoutParams();
				params.span=tirada.numFlechasPorEntrada;
				layoutResumen.findViewById(resID).setLayoutParams(params);
			}
			else
				layoutResumen.findViewById(resID).setVisibility(View.GONE);
		}

		TableRow entrada;
		int j=0;
		while(j<flechas.size()) {
			entrada = (TableRow)inflater.inflate(R.layout.entrenamiento_resumen_entrada, null); 
			// The row layout has MAX_FLECHAS point cells; the unused ones are removed so each row
			// has exactly numFlechasPorEntrada cells plus sum and subtotal.
			for(int i=tirada.numFlechasPorEntrada+1; i<=Preferencias.MAX_FLECHAS; i++) {	// Eliminamos las flechas que no se usen
				resID = Funciones.getResId("entre_resumenPuntos"+i, this, R.id.class);
				entrada.removeView(entrada.findViewById(resID));
			}
			numRonda = flechas.get(j).getNumRonda();
			for(int i=1; i<=tirada.numFlechasPorEntrada; i++) {
				puntFlecha = new Integer(flechas.get(j).getPuntuacion());
				// An X is stored as 11 but adds 10, e.g. 10, X, 0 shows '10', 'X', 'M' with sum
				// 20.
				suma += (puntFlecha==11)?10:puntFlecha;
				resID = Funciones.getResId("entre_resumenPuntos"+i, this, R.id.class);
				switch(puntFlecha) {
				case 0:
					valorFlecha="M";
					break;
				case 11:
					valorFlecha="X";
					break;
				default:
					valorFlecha = puntFlecha.toString();
					break;
				}
				((TextView)entrada.findViewById(resID)).setText(valorFlecha);
				j++;
			}
			((TextView)entrada.findViewById(R.id.entre_resumenSuma)).setText((new Integer(suma)).toString());
			subtotal += suma;
			suma=0;
			((TextView)entrada.findViewById(R.id.entre_resumenSubtotal)).setText((new Integer(subtotal)).toString());
			rondas[numRonda].addView(entrada, numEntrada+2);	// EL 2 tiene que ver con la alineación de los elementos de la layout
			// A following arrow in the same round continues this round's table; otherwise the
			// round is closed and its subtotal added to the total, e.g. rows of 28 and 27 give
			// subtotal 55.
			if((j!=flechas.size()) && (numRonda == flechas.get(j).getNumRonda()))
				numEntrada++;
			else {
				num9 = diana.getNum9(numRonda);
				num10 = diana.getNum10(numRonda);
				numX = diana.getNumX(numRonda);
				resID = Funciones.getResId("entre_TVdialogResumenNum9_"+(numRonda+1), this, R.id.class);
				((TextView)layoutResumen.findViewById(resID)).setText(new Integer(num9).toString());
				resID = Funciones.getResId("entre_TVdialogResumenNum10_"+(numRonda+1), this, R.id.class);
				((TextView)layoutResumen.findViewById(resID)).setText(new Integer(num10).toString());
				resID = Funciones.getResId("entre_TVdialogResumenNumX_"+(numRonda+1), this, R.id.class);
				((TextView)layoutResumen.findViewById(resID)).setText(new Integer(numX).toString());
				params = new TableRow.LayoutParams();
				params.span = tirada.numFlechasPorEntrada+2;	// El +2 corresponde a las columnas de la suma y el subtotal
				params.bottomMargin = 10;
				resID = Funciones.getResId("entre_dialogResumen109X_"+(numRonda+1), this, R.id.class);
				layoutResumen.findViewById(resID).setLayoutParams(params);

				// Calculos de los sumatorios totales
				totalNum9 += num9;
				totalNum10 += num10;
				totalNumX += numX;
				total += subtotal;
				// Reseteo
				subtotal=0;
				numEntrada = 0;
			}
		}

		((TextView)layoutResumen.findViewById(R.id.entre_TVpuntuacionTotal)).setText((new Integer(total)).toString());
		((TextView)layoutResumen.findViewById(R.id.entre_totalNumX)).setText((new Integer(totalNumX)).toString());
		((TextView)layoutResumen.findViewById(R.id.entre_totalNum10)).setText((new Integer(totalNum10)).toString());
		((TextView)layoutResumen.findViewById(R.id.entre_totalNum9)).setText((new Integer(totalNum9)).toString());

		return dialogResumen;
	}

	/*
	 * Tinta el icono situado a la derecha arriba con el color de las flechas dadas por defecto
	 */
	private void setTVArrowColor() {
		// Tints one dot per arrow position with the target's colour for that position.
		ImageView punto=null;
		for(int i=0; i<tirada.numFlechasPorEntrada;i++) {
			int resID = Funciones.getResId("entre_imgPunto"+(i+1), this, R.id.class);
			punto = (ImageView)findViewById(resID);			
			punto.setImageDrawable(Funciones.changeDrawableColor(punto.getDrawable(), diana.getArrowColor(i)));
		}
	}

	/**
	 * In the table view finished means no cell is empty; in the target view it means the target is
	 * no longer active.
	 */
	private boolean isRoundFinished() {
		boolean finRonda=false;
		if(tirada.tipoVista != Preferencias.TipoVista.DIANA) {
			for(int i=0; i<tirada.numRondas; i++)
				for(int j=0; j<tirada.numEntradasPorRonda; j++)
					for(int k=0; k<tirada.numFlechasPorEntrada; k++)
						if(flechas[i][j][k].getText().toString().equals(""))
							return finRonda;
			finRonda=true;
		}
		else if(! diana.isTiradaActiva()) {
			finRonda=true;
		}

		return finRonda;
	}




	/**
	 * A one-off explanation of the table's marks; OK only cancels it.
	 */
	public void showDialogLeyendaTablilla() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.entre_leyendaTabla)
		.setCancelable(false)
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.entre_menu, menu);

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Visibility is set in three passes and later ones win: first by view, then by chronometer
		// state, then, in the target view, by whether a finished loaded tirada is only being
		// browsed, which hides saving, timing, undo and restart.
		super.onPrepareOptionsMenu(menu);

		MenuItem itemUndo = menu.findItem(R.id.entre_undo);
		MenuItem itemVisualizarSetsFlechas = menu.findItem(R.id.entre_visualizarSetdeFlechas);
		MenuItem itemRestartRound = menu.findItem(R.id.entre_reiniciar);	
		MenuItem itemCronoStart = menu.findItem(R.id.entre_cronoStart);
		MenuItem itemDebugMode = menu.findItem(R.id.entre_debug);
		MenuItem itemAddScore = menu.findItem(R.id.entre_addScore);

		switch(tirada.tipoVista) {
		case DIANA:
			itemUndo.setVisible(true);
			itemVisualizarSetsFlechas.setVisible(true);
			itemRestartRound.setVisible(true);
			if(diana.getNumFlechas() > 0) {	// Si hay flechas entonces podemos deshacer
				itemUndo.setVisible(true);
			}
			else
				itemUndo.setVisible(false);

			if(diana.isTiradaActiva())
				itemCronoStart.setVisible(true);
			else
				itemCronoStart.setVisible(false);
			break;
		case TABLA:
			itemUndo.setVisible(false);
			itemVisualizarSetsFlechas.setVisible(false);
			itemRestartRound.setVisible(true);
			break;
		}
		switch(estadoActual) {
		case INIT:
			itemCronoStart.setVisible(true);
			break;
		case PREAMB: 
			itemCronoStart.setVisible(false);
			break;
		case SHOT:
			itemCronoStart.setVisible(false);
			break;
		case STOP:
			itemCronoStart.setVisible(true);
			break;
		}

		if(tirada.tipoVista == Preferencias.TipoVista.DIANA)
			if(tiradaLoaded && tiradaEntre.roundFinished) {
				itemAddScore.setVisible(false);
				itemCronoStart.setVisible(false);
				itemUndo.setVisible(false);
				itemRestartRound.setVisible(false);
				itemVisualizarSetsFlechas.setVisible(true);
			}
			else {
				itemAddScore.setVisible(true);
				itemCronoStart.setVisible(true);
				itemUndo.setVisible(diana.getNumFlechas() > 0);
				itemRestartRound.setVisible(true);
				itemVisualizarSetsFlechas.setVisible(true);
			}

		// The debug item is hidden when the running package name equals this literal, so it shows
		// only under another package name.
		if(getPackageName().equals("com.teltaFen"))
			itemDebugMode.setVisible(false);
			
		return(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean iReturn = true;

		switch(item.getItemId()) {
			case R.id.entre_cronoStart:
				showDialog(Preferencias.DIALOGS.ENTRE_CRONOMETRO.id);
				break;
			case R.id.entre_manageScores: {
					Intent intent = new Intent(this, com.teltaFen.ScoreManager.class);
					Tirada[] tiradas = Funciones.leerDatosTiradas(DBread);
					for(int i=0; i<tiradas.length; i++)
						if(tiradas[i].id == tirada.id)
							intent.putExtra("tirada", i);	// ScoreManager reads the position in leerDatosTiradas order
					startActivity(intent);
				}
				break;
			case R.id.entre_viewStats:
				// GraficaEntrenamiento.execute returns the Intent that is started, built for this
				// tirada type.
				GraficaEntrenamiento grafica = new GraficaEntrenamiento();
				startActivity(grafica.execute(this, tirada, null));
				break;
			case R.id.entre_undo:
				// Undo removes the target's last hit and redraws the counters to match.
				diana.delLastHit();
				drawInfoTables(diana.isTiradaActiva());
				break;
			case R.id.entre_reiniciar:
				idTiradaGuardada = -1;	// a restarted tirada is saved as a new one
				if(tirada.tipoVista == Preferencias.TipoVista.DIANA) {
					diana.resetDiana();
					resetTablasInfo();
					drawInfoTables(diana.isTiradaActiva());
				}
				else
					resetETpuntuaciones();
				break;
			case R.id.entre_nuevaTirada:
				finish();
				break;
			case R.id.entre_visualizarSetdeFlechas:
				showDialog(Preferencias.DIALOGS.ENTRE_FILTRO_FLECHAS.id);
				// Navigation is turned off while the filter dialog is in use; a later touch on a
				// finished loaded target clears the circles and initNavTable decides again.
				tvRondaActual.setEnabled(false);
				navPrev.setEnabled(false);
				navNext.setEnabled(false);
				break;
			case R.id.entre_addScore:
				saveScore();
				break;
			case R.id.entre_exportToPDF:
				exportToPDF();
				break;
			case R.id.entre_debug:
				switch(tirada.tipoVista) {
				case DIANA:
					diana.debug();
					break;
				case TABLA:
					for(int i=0; i<tirada.numRondas; i++) {
						for(int j=0; j<tirada.numEntradasPorRonda; j++) {
							for(int k=0; k<tirada.numFlechasPorEntrada; k++) {
								flechas[i][j][k].setText((new Integer((int)((Math.random()>0.5?0.5:Math.random())*10) + 5)).toString());
							}
						}
					}
					break;
				}
				DEBUG_MODE=!DEBUG_MODE;
				break;
			default:
				iReturn = super.onOptionsItemSelected(item);
				break;
		}

		return(iReturn);
	}
	
	/**
	 * Builds a fresh TiradaEntrenamiento for the exporter on a worker thread, where the local
	 * tiradaEntre shadows the field and prepareScores also runs. A failed export deletes whatever
	 * file was started, and either result goes to customProgDialogHandler, which removes the
	 * spinner.
	 */
	public void exportToPDF() {
		if(getNumFlechasTiradas() == 0)	// No hay flechas para exportar
			showDialog(Preferencias.DIALOGS.ENTRE_NO_ARROWS_ERROR.id);
		else {
			showDialog(Preferencias.DIALOGS.ENTRE_PROGRESS_DIALOG_PDF.id);
			Thread thExportToPDF = new Thread() {
				public void run() {
					Message msg = new Message();
					TiradaEntrenamiento tiradaEntre = new TiradaEntrenamiento();
					tiradaEntre.tipoTirada = tirada;
					tiradaEntre.fecha = System.currentTimeMillis();
					tiradaEntre.roundFinished = isRoundFinished();
					tiradaEntre.numFlechas = getNumFlechasTiradas();
					prepareScores();
					PDFexporter = new ExportToPDF(tiradaEntre, getApplicationContext(), false, puntFlechas);
					if(PDFexporter.export())
						msg.arg1 = Preferencias.DIALOGS.ENTRE_CONFIRMACION_PDF.id;
					else {
						File file = new File(PDFexporter.FILE);
						file.delete();
						
						msg.arg1 = Preferencias.DIALOGS.ENTRE_ERROR_PDF.id;
					}
					customProgDialogHandler.sendMessage(msg);
				}
			};
			thExportToPDF.start();		
		}
	}

	/**
	 * Sets the 10 s preamble and the shot time from the round's chronometer setting (120 seconds
	 * gives 120000 ms), shows the INIT light, moves to the next state and shows its seconds, then
	 * blows the whistle, whose completion listener starts the countdown.
	 */
	public void cronoStartTirada() {
		Preferencias.CronoEstado.setPreambleTime(TIEMPO_PREAMBULO);
		Preferencias.CronoEstado.setShotTime(tirada.cronoTipoTirada.segundos*1000);
		estadoActual = Preferencias.CronoEstado.INIT;
		bCronoStop.setEnabled(true);
		imgSemaforo.setImageResource(estadoActual.semaforo);
		estadoActual = estadoActual.getNextState();
		tvCronometro.setText(Integer.toString((int)((estadoActual.timeMillis)/1000)));
		mp.play();
	}

	/**
	 * Enters STOP, which shows the start item again in the menu, and cancels the running
	 * countdown.
	 */
	public void cronoStopTirada() {
		estadoActual=Preferencias.CronoEstado.STOP;
		bCronoStop.setEnabled(false);
		timer.cancel();
	}

	/**
	 * Target view: the target's own count. Table view: counts enabled, non-empty cells in fill
	 * order and stops at the first that is not, e.g. cells 9, 10, '.', then an empty one give 3.
	 */
	public int getNumFlechasTiradas() {
		int res=0;
		boolean end;
		if(tirada.tipoVista == Preferencias.TipoVista.DIANA)
			res=diana.getNumFlechas();
		else {
			end=false;
			for(int i=0; (i<tirada.numRondas) && (!end); i++)
				for(int j=0; (j<tirada.numEntradasPorRonda) && (!end); j++)
					for(int k=0; (k<tirada.numFlechasPorEntrada) && (!end); k++)
						if(flechas[i][j][k].isEnabled() && (!flechas[i][j][k].getText().toString().equals("")))
							res++;
						else
							end=true;
		}
		return res; 
	}

	/**
	 * Dialogs are looked up by ordinal, so each DIALOGS id must equal its position in values().
	 * The framework caches what is built here until removeDialog, and onPrepareDialog refreshes
	 * the ones whose content changes.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialogRes = new Dialog(this);
		Preferencias.DIALOGS[] d = Preferencias.DIALOGS.values();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		switch(d[id]) {
		case ENTRE_FIN_RONDA:
			dialogRes = Funciones.showDialog(this, R.string.entre_dialogFinRonda, (new Integer(diana.getNumRondaActual())).toString(), null);
			break;
		case ENTRE_RESUMEN_TIRADA:
			// Built on first show with no dialog to reuse; onPrepareDialog refills it on later
			// shows.
			dialogRes = showDialogResumen(null);
			break;
		case ENTRE_ERROR_PUNTUACION:
			dialogRes = Funciones.showDialog(this, R.string.entre_errorMasDe10, dialog_puntuacion, null);
			break;
		case ENTRE_TIRADA_GUARDADA:
			dialogRes = Funciones.showDialog(this, R.string.dialogScoreAdded, null, null);
			break;
		case ENTRE_TIRADA_NO_GUARDADA:
			dialogRes = Funciones.showDialog(this, R.string.dialogScoreNOTAdded, null, null);
			break;
		case ENTRE_FILTRO_FLECHAS:
			// The arrow filter: a multi-choice list of arrow positions from cardinal_flechas cut
			// to numFlechasPorEntrada, with a footer holding select-all, OK and the round spinner.
			dialogSets = new Dialog(this);
			dialogSets.setContentView(R.layout.dispersion_dialog_arrow_set);
			this.listaArrowSets = (ListView)dialogSets.findViewById(R.id.dispersion_spinnerArrowsSets);
			final String[] cardinalFlechasSrc = res.getStringArray(R.array.cardinal_flechas);
			String[] cardinalFlechasDst = new String[tirada.numFlechasPorEntrada];
			System.arraycopy(cardinalFlechasSrc, 0, cardinalFlechasDst, 0, tirada.numFlechasPorEntrada);
			
			// Para crear el Footer de la lista multiseleccion que alberga el CB
			final LinearLayout listFooter;
			LayoutInflater inflater = this.getLayoutInflater();
			listFooter = (LinearLayout)inflater.inflate(R.layout.dispersion_dialog_arrow_set_footer, null);
			listaArrowSets.addFooterView(listFooter);
						
			ArrayAdapter<String> adapterList = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, cardinalFlechasDst);
			listaArrowSets.setAdapter(adapterList);
			listaArrowSets.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);

			// Seteado de las ellecciones previas, si se diera el caso
			boolean[] filtroFlechas = diana.getFiltroFlechas();
			// Earlier choices are checked again from the target's current filter.
			for(int i=0; i<filtroFlechas.length; i++)
				listaArrowSets.setItemChecked(i, filtroFlechas[i]);
            
            CheckBox CBselectAll = (CheckBox)listFooter.findViewById(R.id.dispersion_CBselectAll);
            CBselectAll.setOnCheckedChangeListener(listenerCBselectAll);
			
			Button Bok = (Button)listFooter.findViewById(R.id.dispersion_botonOk);
			Bok.setOnClickListener(listenerBok);
			
			// Configuramos el Spinner de las rondas
			spinnerRondas = (Spinner)listFooter.findViewById(R.id.entre_dialogSpinnerRondas);
			final String[] rondasSrc = res.getStringArray(R.array.rondas);
			// One entry per round plus a last all-rounds entry at index numRondas, e.g. 3 rounds
			// give positions 0 to 2 and 3 for all.
			String[] rondasDst = new String[tirada.numRondas+1];
			System.arraycopy(rondasSrc, 0, rondasDst, 0, tirada.numRondas);
			rondasDst[rondasDst.length-1] = this.getResources().getString(R.string.todasRondas);	// La ultima postion es el ALL
			
			ArrayAdapter<String> adapterSpinner = new ArrayAdapter<String>(this, 	android.R.layout.simple_spinner_item, rondasDst);
			adapterSpinner.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerRondas.setAdapter(adapterSpinner);

			dialogSets.setTitle(R.string.dispersion_arrowFilter);
			dialogRes = dialogSets;
			break;
		case ENTRE_PLUSMARCA:
			dialogRes = Funciones.showDialog(this, R.string.entre_plusmarca, null, null);
			break;
		case ENTRE_CONFIRMACION_SALVADO:
			dialogRes = Funciones.showConfirmation(this, R.string.entre_dialogAddScore, listenerDialogConfirm);
			break;
		case ENTRE_CONFIRMACION_SALVADO_DIF_TIPOVISTA:
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if(which == DialogInterface.BUTTON_POSITIVE) {
						saveScore();
					}
					else if(which == DialogInterface.BUTTON_NEGATIVE)
						dialog.cancel();
				}
			};
			dialogRes = Funciones.showConfirmation(this, R.string.entre_dialogConfirmDifTipoVista, listener);
			break;
		case ENTRE_ERROR_NO_SET_SELECTED:
			dialogRes = Funciones.showDialog(this, R.string.entre_dialogNoArrowSetSelect, null, null);
			break;
		case ENTRE_ERROR_NO_ARROW_IN_SET:
			dialogRes = Funciones.showDialog(this, R.string.entre_dialogNoSetWithArrows, null, null);
			break;
		case ENTRE_CRONOMETRO:
			// Not cancelable, so the countdown dialog closes only through Stop or when CuentaAtras
			// reaches a stop state.
			dialogRes.setCancelable(false);
			dialogRes.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogRes.setContentView(R.layout.entre_dialog_crono);
			dialogRes.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

			tvCronometro = (TextView)dialogRes.findViewById(R.id.entre_tvCronometro);
			imgSemaforo = (ImageView)dialogRes.findViewById(R.id.entre_semaforo);
			bCronoStop = (Button)dialogRes.findViewById(R.id.entre_bCronoStop);
			bCronoStop.setOnClickListener(listenerBstopTirada);
			
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);	// Evita que la pantalla se apague mientras corre el cronometro
			break;
		case ENTRE_PROGRESS_DIALOG_INIT_UI:
			progDialogInitUIload = new ProgressDialog(this);
			progDialogInitUIload.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progDialogInitUIload.setIndeterminate(true);
			progDialogInitUIload.setTitle(R.string.cargando);
			progDialogInitUIload.setCancelable(false);
			dialogRes = progDialogInitUIload;
			break;
		case ENTRE_PROGRESS_DIALOG_SAVE_SCORE:
			progDialogSaveScore = new CustomProgressDialog(this);
			progDialogSaveScore.setIndeterminate(false);
			progDialogSaveScore.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progDialogSaveScore.setTitle(R.string.cargando);
			progDialogSaveScore.setCancelable(false);
			dialogRes = progDialogSaveScore;
			break;
		case ENTRE_AYUDA_CRONO:
			dialogRes.setContentView(R.layout.entre_dialog_ayuda_crono);
			dialogRes.setTitle(R.string.crono_controlTiempo);
			Button bCerrar = (Button)dialogRes.findViewById(R.id.entre_bDialogAyudaCronoCerrar);
			bCerrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					 removeDialog(Preferencias.DIALOGS.ENTRE_AYUDA_CRONO.id);
				}
			});
			break;
		case ENTRE_AYUDA_CARGAR_TIRADA:
			dialogRes.setContentView(R.layout.entre_dialog_ayuda_cargar_tirada);
			dialogRes.setTitle(R.string.entre_cargarTirada);
			TextView tv = (TextView)dialogRes.findViewById(R.id.entre_dialogAyudaCargarTirada_tv1);
			// Both help texts embed the label of another string resource into their format.
			tv.setText(res.getString(R.string.entre_dialogAyudaCargarTirada1, res.getText(R.string.BaddScore)));
			tv = (TextView)dialogRes.findViewById(R.id.entre_dialogAyudaCargarTirada_tv2);
			tv.setText(res.getString(R.string.entre_dialogAyudaCargarTirada2, res.getText(R.string.entre_cargarTirada)));
			tv = (TextView)dialogRes.findViewById(R.id.entre_dialogAyudaCargarTirada_tv3);
			// Colours 'A)' and 'B)' green and bolds and underlines the five characters before '1:'
			// and '2:' plus the digit; the text must contain all four markers.
			Spannable texto = new SpannableString(res.getString(R.string.entre_dialogAyudaCargarTirada3, res.getText(R.string.entre_cargarTirada)));
			int pos;
			pos = texto.toString().indexOf("A)");
			texto.setSpan(new ForegroundColorSpan(Color.GREEN), pos, pos+2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			pos = texto.toString().indexOf("B)");
			texto.setSpan(new ForegroundColorSpan(Color.GREEN), pos, pos+2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			pos = texto.toString().indexOf("1:");
			texto.setSpan(new StyleSpan(Typeface.BOLD), pos-5, pos+1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			texto.setSpan(new UnderlineSpan(), pos-5, pos+1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			pos = texto.toString().indexOf("2:");
			texto.setSpan(new StyleSpan(Typeface.BOLD), pos-5, pos+1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			texto.setSpan(new UnderlineSpan(), pos-5, pos+1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			tv.setText(texto);
			bCerrar = (Button)dialogRes.findViewById(R.id.entre_bDialogAyudaCargarTiradaCerrar);
			bCerrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removeDialog(Preferencias.DIALOGS.ENTRE_AYUDA_CARGAR_TIRADA.id);
				}
			});
			break;
		case ENTRE_CONFIRMACION_SALVADO_DIF_TIPOVISTA2:
			// Positive stays in the table view; negative closes the activity.
			listener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if(which == DialogInterface.BUTTON_POSITIVE) {
						dialog.cancel();
					}
					else if(which == DialogInterface.BUTTON_NEGATIVE)
						finish();
				}
			};
			dialogRes = Funciones.showConfirmation(this, R.string.entre_dialogConfirmDifTipoVista2, listener);
			break;
		case ENTRE_CONFIRMACION_PDF:
			// Shows the path of the exported file; the neutral button opens it with whatever app
			// views application/pdf.
			builder.setMessage(res.getString(R.string.entre_dialogConfirmPDF, PDFexporter.FILE));
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					removeDialog(Preferencias.DIALOGS.ENTRE_CONFIRMACION_PDF.id);
				}
			});
			builder.setNeutralButton(R.string.entre_viewPDF, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int id) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					File file = new File(PDFexporter.FILE);
					intent.setDataAndType(Uri.fromFile(file), "application/pdf");
					startActivity(intent);
				}
			});
			dialogRes = builder.create();
			break;
		case ENTRE_ERROR_PDF:
			// ERROR is read from the exporter kept in PDFexporter by the last export.
			builder.setMessage(res.getString(R.string.entre_dialogErrorPDF, PDFexporter.ERROR));
			builder.setTitle(android.R.string.dialog_alert_title);
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					removeDialog(Preferencias.DIALOGS.ENTRE_ERROR_PDF.id);
				}
			});
			dialogRes = builder.create();
			break;
		case ENTRE_PROGRESS_DIALOG_PDF:
			ProgressDialog progDialogExportToPDF = new ProgressDialog(this);
			progDialogExportToPDF.setIndeterminate(true);
			progDialogExportToPDF.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progDialogExportToPDF.setTitle(R.string.cargando);
			progDialogExportToPDF.setCancelable(false);
			dialogRes = progDialogExportToPDF;
			break;
		case ENTRE_NO_ARROWS_ERROR:
			builder.setMessage(res.getString(R.string.entre_noArrows));
			builder.setTitle(android.R.string.dialog_alert_title);
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					removeDialog(Preferencias.DIALOGS.ENTRE_NO_ARROWS_ERROR.id);
				}
			});
			dialogRes = builder.create();
			break;
		default:
			dialogRes = null;
			break;
		}

		return dialogRes;
	}

	// Se ejecuta antes de que se muestre cualquier dialogo
	@Override
	protected void onPrepareDialog(int id, Dialog d) {
		// Runs each time a cached dialog is shown: refreshes texts and the summary, locks rotation
		// and starts the sequence for the chronometer, and resets the save dialog's progress with
		// its max set to the arrow count saveScoreToBD reports against.
		final Preferencias.DIALOGS[] ds = Preferencias.DIALOGS.values();

		switch(ds[id]) {
			case ENTRE_FIN_RONDA:
				Funciones.showDialog(this, R.string.entre_dialogFinRonda, (new Integer(diana.getNumRondaActual())).toString(), d);
				break;
			case ENTRE_RESUMEN_TIRADA:
				showDialogResumen(d);
				break;
			case ENTRE_ERROR_PUNTUACION:
				Funciones.showDialog(this, R.string.entre_errorMasDe10, dialog_puntuacion, d);
				break;
			case ENTRE_TIRADA_NO_GUARDADA:
				Funciones.showDialog(this, R.string.dialogScoreNOTAdded, dialog_puntuacion, d);
				break;
			case ENTRE_CRONOMETRO:
				// Rotation stays locked while the chronometer runs; enableRotation undoes it on
				// Stop or at the end of the sequence.
				disableRotation();
				cronoStartTirada();
				break;
			case ENTRE_PROGRESS_DIALOG_SAVE_SCORE:
				progDialogSaveScore.setProgressValue(0);
				progDialogSaveScore.setMax(getNumFlechasTiradas());
				break;
		}
	}
	
	/**
	 * Usado para preservar el estado de puntuaciones en cartera en los procesos de rotacion de pantalla, en los que se vuelve a crear la UI
	 */
	public Object onRetainNonConfigurationInstance() {	// Llamado por el framework al ir a destruir la Activity
		DatosEstado data = new DatosEstado();
		switch(tirada.tipoVista) {
		case DIANA:
			data.tiradaActiva = diana.isTiradaActiva();
			data.flechas = diana.getFlechas();
			data.arrowFilter = diana.getArrowFilter();
			data.statusDiana = diana.getStatus();
			data.numFlecha = diana.getNumFlechaActual();
			data.numEntrada = diana.getNumEntradaActual();
			data.numRonda = diana.numRondaActual;
			// Carries Funciones.dialogConfirm over to the new instance.
			data.dialogPlusmarcaCerrado = Funciones.dialogConfirm;
			break;
		case TABLA:
			int numFlechasTiradas, k, puntuacionFlecha;
			int flechaNum=0;
			// Table view: values of the filled cells in fill order; '.' and any other non-number
			// become 0.
			numFlechasTiradas = getNumFlechasTiradas();
			data.etFlechas = new int[numFlechasTiradas];
			for(int i=0; (i<tirada.numRondas) && (flechaNum < numFlechasTiradas); i++)
				for(int j=0; (j<tirada.numEntradasPorRonda)  && (flechaNum < numFlechasTiradas); j++)
					for(k=0; (k<tirada.numFlechasPorEntrada) && (flechaNum < numFlechasTiradas); k++) {
						try {
							puntuacionFlecha = (new Integer(flechas[i][j][k].getText().toString())).intValue();
						}
						catch(NumberFormatException e) {
							puntuacionFlecha = 0;
						}
						data.etFlechas[flechaNum++] = puntuacionFlecha;
					}
			break;
		}
		return data;
	}

	/**
	 * Both sounds come from raw resources through android.resource URIs and are prepared
	 * synchronously; a failure is only printed.
	 */
	public void initMediaPlayer() {
		mp = new PlayerSilbato();
		try {
			mp.setDataSource(this, Uri.parse("android.resource://" + this.getPackageName() + "/" + R.raw.silbato));
			mp.prepare();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
        mp30Secs = new MediaPlayer();
		try {
			mp30Secs.setDataSource(this, Uri.parse("android.resource://" + this.getPackageName() + "/" + R.raw.aviso_30secs));
			mp30Secs.prepare();
			mp30Secs.setLooping(false);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Called from onDestroy; stops and frees both players.
	 */
	public void releaseMediaPlayer() {
		mp.stop();
		mp.release();
		mp30Secs.stop();
		mp30Secs.release();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * Database handles are closed on pause and reopened in onResume.
	 */
	protected void onPause() {
		super.onPause();
		DBread.close();
		DBwrite.close();
	}
	
	protected void onResume() {
		super.onResume();
		// A handle closed in onPause is reopened; DBread comes back from getReadableDatabase.
		if((DBread == null) || ((DBread!=null) && (! DBread.isOpen())))
			DBread = dbWrapper.getReadableDatabase();
		if((DBwrite == null) || ((DBwrite!=null) && (! DBwrite.isOpen())))
			DBwrite = dbWrapper.getWritableDatabase();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		releaseMediaPlayer();
	}

	public void enableRotation() {
		// -1 is SCREEN_ORIENTATION_UNSPECIFIED, letting the device choose again.
		setRequestedOrientation(-1);
	}

	public void disableRotation() {
		// Locks the current orientation: configuration 2 (landscape) requests
		// SCREEN_ORIENTATION_LANDSCAPE (0), 1 (portrait) requests SCREEN_ORIENTATION_PORTRAIT (1),
		// anything else NOSENSOR (5).
		if(getResources().getConfiguration().orientation == 2)
			setRequestedOrientation(0);
		else if(getResources().getConfiguration().orientation == 1)
			setRequestedOrientation(1);
		else
			setRequestedOrientation(5);
	}
	
	// **************************************************
	// LISTENERS
	// **************************************************
	private class CustomTextWatcher implements TextWatcher {
        /**
         * One watcher per table cell: onTextChanged checks the typed character and sets flags,
         * afterTextChanged applies the correction and rebuilds every sum, subtotal, 9/10/X counter
         * and the grand total from all cells.
         */
        private EditText mET;
        private String id;
        /**
         * Set in onTextChanged, acted on in afterTextChanged where the Editable may be changed,
         * and cleared at its end.
         */
        private boolean deleteLastChar=false, clearText=false;

        public CustomTextWatcher(EditText e, String id) {
            mET = e;
            this.id = id;
        }
        public void beforeTextChanged(CharSequence s, int start, int count, int after){}
        public void onTextChanged (CharSequence s, int start, int before, int count) {
        	// start is where the new text begins and can equal the length on a deletion, hence the
        	// guard. A '.' is kept only as the sole character, a digit is dropped after a '.', a
        	// value above 10 opens the error dialog and clears the cell, and anything else is
        	// removed; e.g. typing 1 then 1 gives 11 and is cleared, and '.' after 9 leaves 9.
        	if(start < s.length()) {	// Control para evitar una excepcion en el 'charAt'
	        	Character car = s.charAt(start);
	        	if(car.equals('.')) {
	        		if(s.length() > 1)	// Se pega un punto despues de una cifra
	        			deleteLastChar=true;
	        	}
	        	else if(Funciones.isIntegerUnsigned(car)) {
	        		if(s.toString().contains(".")) {	// El usuario pone una cifra despues de una 'X'
	        			deleteLastChar=true;
	        		}
	        		else if((new Integer(s.toString())).intValue() > 10) {
	        			dialog_puntuacion = s.toString();  // Tambien se usa en el dialogo de tirada no guardada
	        			showDialog(Preferencias.DIALOGS.ENTRE_ERROR_PUNTUACION.id);
	        			clearText=true;
	        		}
	        	}
	        	else
	        		deleteLastChar=true;	// Caracter no valido
        	}
        }

        public void afterTextChanged(Editable s) {
        	boolean activateNextET = false;
        	String strTotal="", texto;
        	int sumaTotal=0, valorSumaActual;	// valorSumaActual es el contenedor de la suma de una entrada
        	int num9=0, num10=0, numX=0, num9Total=0, num10Total=0, numXTotal=0;
        	Integer puntosTemp;

        	texto = s.toString();
        	// deleteLastChar drops the last character of the text; edits to s here would re-enter
        	// this watcher, so it is detached around them.
        	mET.removeTextChangedListener(this);	// Para que no entre en el bucle de aftertextchanged de forma indefinida
        	if(deleteLastChar) {
        		s.clear();
        		s.append(texto.subSequence(0, texto.length()-1));
        	}
        	if(clearText)
        		s.clear();
        	mET.addTextChangedListener(this);


        	// Totals are rebuilt from scratch over every cell in fill order. When the cell being
        	// typed in is the current one and now holds text, the next cell is enabled and becomes
        	// current; editing an earlier cell never advances.
        	for(int i=0; i<tirada.numRondas; i++) {
        		for(int j=0; j<tirada.numEntradasPorRonda; j++) {
        			valorSumaActual=0;
        			for(int k=0; k<tirada.numFlechasPorEntrada; k++) {
        				texto = flechas[i][j][k].getText().toString();
        				if(activateNextET) {
        					flechas[i][j][k].setEnabled(true);
        					currentET = flechas[i][j][k];
        					activateNextET = false;
        				}
        				if((mET == currentET) && (mET == flechas[i][j][k]))
        					if(s.length() != 0)
        						activateNextET = true;

        				if(! texto.equals("")) {
        					// '.' counts as 11 for the X tally and then adds 10, e.g. an entrada
        					// of 9, 10, '.' sums to 29 with one 9, one 10 and one X.
        					texto = texto.equals(".")?"11":texto;
        					puntosTemp = Funciones.safeStringtoInt(texto, flechas[i][j][k], ActivityEntrenamientoTanteo.this);
        					// A value Funciones.safeStringtoInt rejects ends the rebuild, leaving
        					// the later totals as they were.
        					if(puntosTemp == null)
        						return;
        					else {
		    					switch(puntosTemp) {
		    					case 9:
		    						num9++;
		    						break;
		    					case 10:
		    						num10++;
		    						break;
		    					case 11:
		    						numX++;
		    						puntosTemp = 10;
		    						break;
		    					}
		    					valorSumaActual += puntosTemp;
        					}
        				}
        			}
        			// E.g. entrada sums 27 then 29 give subtotals 27 and 56.
        			sumas[i][j].setText((new Integer(valorSumaActual)).toString());
        			subtotales[i][j].setText((new Integer((j==0?0:(new Integer(subtotales[i][j-1].getText().toString())).intValue())+valorSumaActual)).toString());	// Se suma al subtotal de la entrada anterior el valor de la suma de esta entrada
        		}
        		// Calculo y rellenado de marcadores de 9, 10 y X
        		ActivityEntrenamientoTanteo.this.num9[i] = num9;
        		ActivityEntrenamientoTanteo.this.num10[i] = num10;
        		ActivityEntrenamientoTanteo.this.numX[i] = numX;
        		TVnum9[i].setText(new Integer(num9).toString());
        		TVnum10[i].setText(new Integer(num10).toString());
        		TVnumX[i].setText(new Integer(numX).toString());

        		// Each round's counts add into the sheet totals and are then reset for the next
        		// round.
        		num9Total += num9;
        		num10Total += num10;
        		numXTotal += numX;
        		num9=0; num10=0; numX=0;
        	}

        	TVnum9Total.setText(new Integer(num9Total).toString());
        	TVnum10Total.setText(new Integer(num10Total).toString());
        	TVnumXTotal.setText(new Integer(numXTotal).toString());

        	// The total line lists each round's last subtotal, e.g. 310 and 298 show "310 + 298 =
        	// 608".
        	for(int i=0; i<tirada.numRondas; i++) {
        		strTotal += subtotales[i][tirada.numEntradasPorRonda-1].getText() + ((i+1==tirada.numRondas)?"":" + ");
        		sumaTotal += (new Integer(subtotales[i][tirada.numEntradasPorRonda-1].getText().toString())).intValue();
        	}
        	strTotal += " = " + (new Integer(sumaTotal)).toString();
        	totalSuma.setText(strTotal);
        	deleteLastChar = false;
        	clearText=false;
        }
    }

	// ** Listener del boton de cerrar el dialogo resumen
	View.OnClickListener listBclose = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Closes the summary; its dismiss listener also clears the field.
			dialogResumen.cancel();
			dialogResumen = null;
		}
	};
	
	View.OnKeyListener listETflechas = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Returning false leaves every key to the default handling.
			return(false);
		}
	};
	
	View.OnClickListener listBFB = new View.OnClickListener() {
		public void onClick(View v) {
			// Builds a map from round title with description to round score, plus a total entry,
			// then hands it to the wrapper's login and postTrainingOnWall; the table branch takes
			// each round's score from its last subtotal.
			int puntTotal=0, puntParcial=0;
			String descRonda;
			CustomJSON punt = new CustomJSON();
			switch(tirada.tipoVista) {
			case DIANA:
				for(int i=0; i<tirada.numRondas; i++) {
					descRonda = getResources().getString(R.string.entre_FB_descRonda);
					// %1 is the arrows per round (entradas times arrows, e.g. 6 by 6 gives 36) and
					// %2 the round's distance.
					descRonda = descRonda.replace("%1", (new Integer(tirada.numFlechasPorEntrada*tirada.numEntradasPorRonda)).toString());
					descRonda = descRonda.replace("%2", tirada.distancias[i].desc);
					punt.put(getResources().getString(Funciones.getResId("TVronda"+(i+1), ActivityEntrenamientoTanteo.this, R.string.class)) + " (" + descRonda + ")", diana.getPuntuacionRonda(i));
				}
				punt.put(getResources().getString(R.string.puntTotal), diana.getPuntuacionTotal());
				break;
			case TABLA:
				for(int i=0; i<tirada.numRondas; i++) {
					descRonda = getResources().getString(R.string.entre_FB_descRonda);
					descRonda = descRonda.replace("%1", (new Integer(tirada.numFlechasPorEntrada*tirada.numEntradasPorRonda)).toString());
					descRonda = descRonda.replace("%2", tirada.distancias[i].desc);
					puntParcial = (new Integer(subtotales[i][tirada.numEntradasPorRonda-1].getText().toString())).intValue();
					puntTotal += puntParcial;
					punt.put(getResources().getString(Funciones.getResId("TVronda"+(i+1), ActivityEntrenamientoTanteo.this, R.string.class)) + " (" + descRonda + ")", puntParcial);
				}
				punt.put(getResources().getString(R.string.puntTotal), puntTotal);
				break;
			}
			FacebookWrapper fb = new FacebookWrapper(ActivityEntrenamientoTanteo.this);
			fb.login();
			fb.postTrainingOnWall(punt);
		}
	};
	
	View.OnClickListener listBaddScore = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Control para avisar que se intenta salvar el progreso de una tirada en un tipoVista diferente al origen en el cual se creo, cuando se esta en un DIANA-TABLA
			if(tiradaLoaded && (tiradaEntre.tipoVista == Preferencias.TipoVista.DIANA) && (tiradaEntre.tipoVistaForLoading == Preferencias.TipoVista.TABLA))
				showDialog(Preferencias.DIALOGS.ENTRE_CONFIRMACION_SALVADO_DIF_TIPOVISTA.id);
			else
				saveScore();
		}
	};
	
	/**
	 * The summary's save button saves without the view-change check listBaddScore makes.
	 */
	View.OnClickListener listBaddScoreTablaResults = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			saveScore();
		}
	};
	
    // **** Listener del CheckBox de filtro de flechas
	CompoundButton.OnCheckedChangeListener listenerCBselectAll = new CheckBox.OnCheckedChangeListener() { 
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Checks or unchecks every row; getCount includes the footer row.
			for(int i=0; i<listaArrowSets.getCount();i++)
				listaArrowSets.setItemChecked(i, isChecked);
		}
	};
	// ** Fin listener del CheckBox de filtro de flechas

	// ** Listeners del boton del dialog de filtro de flechas sets
	View.OnClickListener listenerBok = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The filter is applied only when some arrow position is checked and one checked
			// position passes the arrow count check; otherwise an error dialog opens over the
			// still open filter. Spinner position numRondas enables every round, any other only
			// that round.
			boolean[] arrowSetsChecked = new boolean[tirada.numFlechasPorEntrada];
			boolean[] filtroRondas = new boolean[tirada.numRondas];
			boolean anySetSelected=false, selectedSetHaveArrows=false;
			
			rondaSelected = spinnerRondas.getSelectedItemPosition();
			for(int i=0; i<listaArrowSets.getCount()-1; i++) {	// El Count-1 es porque la lista tiene ademas el footer (CB SeleccionarTodos)
				arrowSetsChecked[i] = listaArrowSets.isItemChecked(i);
				// A picked set passes the check only if it has more than one arrow in the selected ronda.
				if(arrowSetsChecked[i] && diana.getNumFlechas(i,rondaSelected) > 1)
					selectedSetHaveArrows = true;
				if(arrowSetsChecked[i])
					anySetSelected = true;
			}
			// Configuramos la seleccion de las rondas, para todas o solo de la seleccionada
			if(rondaSelected == tirada.numRondas) {
				for(int i=0;i<filtroRondas.length;i++)
					filtroRondas[i] = true;
			}
			else
				filtroRondas[rondaSelected]=true;
			
			if(! anySetSelected)
				showDialog(Preferencias.DIALOGS.ENTRE_ERROR_NO_SET_SELECTED.id);
			else if(! selectedSetHaveArrows)
				showDialog(Preferencias.DIALOGS.ENTRE_ERROR_NO_ARROW_IN_SET.id);
			else {
				dialogSets.dismiss();
				diana.setArrowFilter(arrowSetsChecked, filtroRondas);
				diana.drawDispersionCircles(true);
				Toast.makeText(ActivityEntrenamientoTanteo.this, getResources().getString(R.string.entre_toastTapOnDiana), Toast.LENGTH_LONG).show();
			}
		}
	};
	// ** Fin listeners del boton del dialog de filtro de flechas sets

	// ***********************************************
	// Listeners de DIANA
	// ***********************************************
	View.OnTouchListener listenerDiana = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Shadows the field with the touched view. Down and move feed the zoom; up adds the
			// hit (a whole round of hits in debug mode), refreshes the counters, stops the zoom
			// and copies the round index to it, then shows end-of-round and, once the target is
			// inactive, the summary and possibly the record dialog.
			Diana diana = (Diana)v;
			
			if(diana.isTiradaActiva()) {
				switch(event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					dianaZoom.initZoom((int)event.getX(), (int)event.getY());
				    break;
				case MotionEvent.ACTION_UP:
					if(DEBUG_MODE) {
						for(int i=0; i<tirada.numEntradasPorRonda * tirada.numFlechasPorEntrada; i++)
							diana.addHit(event.getX(), event.getY());			
					}else {
						diana.addHit(event.getX(), event.getY());
					}
					drawInfoTables(diana.isTiradaActiva());
					dianaZoom.stopZoom();
					dianaZoom.numRondaActual = diana.numRondaActual;

					if(diana.finDeRonda())
						showDialog(Preferencias.DIALOGS.ENTRE_FIN_RONDA.id);
					if(! diana.isTiradaActiva()) {
						showDialog(Preferencias.DIALOGS.ENTRE_RESUMEN_TIRADA.id);
						// Funciones.esPlusmarca is asked about this total for this tirada type; a
						// snapshot whose record dialog was already closed skips it.
						if((Funciones.esPlusmarca(DBwrite, Preferencias.TipoPlusmarca.ENTRENAMIENTO, tirada.id, diana.getPuntuacionTotal()) == Preferencias.CheckPlusmarca.ES_PLUSMARCA) && 
							((statusData == null) || ((statusData != null) && (! statusData.dialogPlusmarcaCerrado))))
							showDialog(Preferencias.DIALOGS.ENTRE_PLUSMARCA.id);
					}
					break;
				case MotionEvent.ACTION_MOVE:
					dianaZoom.initZoom((int)event.getX(), (int)event.getY());
					break;
				}
			}
			else {	// Con la tirada terminada, un toque quita los circulos de dispersion
				diana.drawDispersionCircles(false);
				if(tiradaLoaded && tiradaEntre.roundFinished)
					initNavTable();
			}
			
			// Always consumes the touch so the target keeps receiving the move and up events that
			// follow.
			return(true);
		}
	};

	DialogInterface.OnClickListener listenerDialogConfirm = new DialogInterface.OnClickListener() {
		// Positive saves through saveScore; negative just cancels.
		public void onClick(DialogInterface dialog, int which) {
			int[] puntuaciones = new int[tirada.numRondas];
			switch (which){
			case DialogInterface.BUTTON_POSITIVE:
				if(tirada.tipoVista == Preferencias.TipoVista.DIANA)
					for(int i=0; i<tirada.numRondas; i++)
						puntuaciones[i] = diana.getPuntuacionRonda(0);
				saveScore();
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				dialog.cancel();
				break;
			}
		}
	};
	
	View.OnClickListener listenerBotonNav = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Prev and next step diana.numRondaActual and repaint; reaching an end disables that
			// button and re-enables the other, e.g. with 3 rounds, next from round 1 reaches 2 and
			// turns itself off.
			if(v == navPrev) {
				diana.numRondaActual--;
				diana.invalidate();
				navNext.setEnabled(true);
				if(diana.numRondaActual == 0)
					navPrev.setEnabled(false);
			}
			else {
				diana.numRondaActual++;
				diana.invalidate();
				navPrev.setEnabled(true);
				if(diana.numRondaActual == tiradaEntre.tipoTirada.numRondas - 1)
					navNext.setEnabled(false);
			}
			tvRondaActual.setText(res.getString(R.string.entre_rondaActual)+ ": " + Integer.valueOf(diana.numRondaActual+1).toString());
		}
	};
	// ***********************************************
	// Fin de los Listeners de DIANA
	
	// ***********************************************
	// Listeners del cronometro
	// ***********************************************
	View.OnClickListener listenerBstopTirada = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Stops the countdown, blows the whistle for STOP, unlocks rotation, discards the
			// dialog and lets the screen sleep again.
			cronoStopTirada();
			mp.play();
			enableRotation();
			removeDialog(Preferencias.DIALOGS.ENTRE_CRONOMETRO.id);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	};
	// ***********************************************
	// Fin de los Listeners del cronometro
	// ***********************************************

	// ***********************************
	// Clases internas
	// ***********************************
	/*
	 * Reproduce el silbato tantas veces como indique el estado actual y, si procede, lanza despues el timer
	 */
	class PlayerSilbato extends MediaPlayer {
		/**
		 * numLoopsExecuted counts plays finished in the current call; timeMillis is the state's
		 * time when the state chains the whistle to a countdown, else -1.
		 */
		int numLoopsExecuted;
		long timeMillis=-1;
		
		public PlayerSilbato() {
			super();
			// Each completion replays until estadoActual.loops plays are done; then, if the state
			// chains a timer, Stop is enabled and a CuentaAtras for the current state starts, e.g.
			// loops 2 plays twice and then starts counting.
			setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					numLoopsExecuted++;
			        if(numLoopsExecuted < estadoActual.loops)
			        	start();
			        else {
			        	if(timeMillis != -1)
			        		if(numLoopsExecuted == estadoActual.loops) {
					        	bCronoStop.setEnabled(true);
					        	timer = new CuentaAtras();
								timer.start();
			        		}
			        }
				}
			});
		}
		
		/**
		 * Reads estadoActual at call time, so callers change the state first; mp is this same
		 * player.
		 */
		public void play() {
			numLoopsExecuted = 0;
			timeMillis = estadoActual.encadenarSilbatoConTimer?estadoActual.timeMillis:-1;
			bCronoStop.setEnabled(false);
			mp.start();
		}
	}
	
	/**
	 * The running countdown; replaced for each timed state and cancelled by cronoStopTirada.
	 */
	CuentaAtras timer=null;
	class CuentaAtras extends CountDownTimer {
		boolean aviso30secsPlayed = false;
		
		public CuentaAtras() {
			// Lasts the current state's timeMillis, ticking every 500 ms, and shows that state's
			// semaphore image when created.
			super(estadoActual.timeMillis, INTERVALO_ACTUALIZACION_TIMER);
			imgSemaforo.setImageResource(estadoActual.semaforo);
		}
		
		public void onFinish() {
			tvCronometro.setText("0");
			// Moves to the next state. If its whistle does not start the next countdown, this
			// does, unless it is a stop state, which ends the sequence and closes the dialog; the
			// whistle plays in every case.
			estadoActual = estadoActual.getNextState();
			if(!estadoActual.encadenarSilbatoConTimer) {	// Si el silbato no lanza el siguiente timer, se lanza aqui
				bCronoStop.setEnabled(false);
				if(! estadoActual.stop) {
					timer = new CuentaAtras();
					timer.start();
				}
				else {
					enableRotation();
					imgSemaforo.setImageResource(estadoActual.semaforo);
					removeDialog(Preferencias.DIALOGS.ENTRE_CRONOMETRO.id);
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			}
			mp.play();
		}
		public void onTick(long millisUntilFinished) {
			// Displayed seconds are millis/1000 + 1 while the warning uses the ceiling; 29500 ms
			// shows 30 and ceil gives 30, so the orange light and warning sound fire once.
			Integer timeInSecs = (int)Math.ceil(((double)millisUntilFinished/1000));
			
			tvCronometro.setText((new Integer((int)(millisUntilFinished/1000)+1)).toString());
			if(timeInSecs.intValue() == 30)
				if(! aviso30secsPlayed) {
					imgSemaforo.setImageResource(R.drawable.semaforo_naranja);
					mp30Secs.start();
					aviso30secsPlayed=true;
				}
		}
	}
	// ***********************************
	// Fin de las clases internas
	// ***********************************
	
    // *******************************************
	// Clase derivada de ProgressDialog para actualizar el progreso con un metodo personalizado
	// *******************************************
	class CustomProgressDialog extends ProgressDialog {
		public CustomProgressDialog(Context context) {
			super(context);
		}
		
		/**
		 * Closes itself when the value reaches getMax(), which onPrepareDialog sets to the arrow
		 * count, so the last progress message from saveScoreToBD closes it.
		 */
		public void setProgressValue(int value) {
			super.setProgress(value);
			if(value == this.getMax())
				dismiss();
		}
	}
	// *******************************************
};
