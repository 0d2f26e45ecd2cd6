/*
 * Runs the training start screen, with a spinner of round types read from the local database, a
 * view-type spinner and, for reversible rounds, a distance-order spinner, plus a start button that
 * opens the scoring activity with the chosen round. initMainUI runs from both onCreate and
 * onStart. Each time, it opens the database, reloads the round types and restores the spinner
 * selections, either from state retained over a configuration change or from shared preferences.
 * The options menu opens a dialog that lists saved training rounds through RoundsSavedAdapter;
 * picking one may ask for a view type before relaunching the scoring activity in loaded mode.
 * roundsCursor, DBread and tiradaLoadedSelected are shared between that dialog, the loader and the
 * lifecycle callbacks that close them.
 */
package com.teltaFen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.teltaFen.Preferencias.DIALOGS;
import com.teltaFen.Preferencias.PREFERENCIAS;

import java.text.DateFormat;
import java.util.Date;

public class ActivityEntrenamiento extends Activity {
	TabHost tabHost;
	
	private SQLiteDatabase DBread;
	private SQLiteDatabase DBwrite;
	private DBwrapper dbWrapper;
	
	/**
	 * Set by the round-type spinner listener; read by the start button and the statistics menu
	 * item.
	 */
	private Tirada tiradaSelected;
	/**
	 * All round types, reloaded from the database on each initMainUI; both the spinner and the
	 * saved-round rows resolve ids against it.
	 */
	private Tirada[] tiradas;
	TextView TVordenDists = null;

	Spinner spinnerOrdenDists;
	Spinner spinnerTipoTirada;
	Spinner spinnerTipoVista,spinnerSelecTipoVistaForLoading;
	
	Preferencias.TipoVista tipoVistaSelected = null;
	
	SharedPreferences prefs = null;
	SharedPreferences.Editor editPrefs = null;
	
	BluetoothAdapter mBluetoothAdapter = null;
	
	RoundsSavedAdapter roundsAdapter = null;
	/**
	 * Opened each time the load dialog is prepared, and closed on cancel, in iniciarTiradaCargada
	 * or in onDestroy.
	 */
	Cursor roundsCursor = null;
	/**
	 * The saved round whose row was clicked, taken from that row's tag; the view-type dialog and
	 * the loader both read it.
	 */
	TiradaEntrenamiento tiradaLoadedSelected = null;
	
	EditText flechas[][][];
	
	//entrenamiento
	public final static String EXTRA_NUM_FLECHAS_POR_ENTRADA = "numFlechasPorEntrada";
	public final static String EXTRA_FLECHAS = "flecha"; 
	
	/**
	 * Non-null only during the initMainUI call made from onCreate, and only if positions were
	 * retained.
	 */
	DatosEstado statusData;
	
	/**
	 * Turns each row of the saved-rounds cursor into a TiradaEntrenamiento stored as the row
	 * view's tag, so the click handler gets the whole round without reading the cursor again.
	 */
	private class RoundsSavedAdapter extends CursorAdapter{
		LayoutInflater inflater = null;
		
		public RoundsSavedAdapter(Context context,Cursor c) {
			super(context, c);
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			TiradaEntrenamiento tirada = new TiradaEntrenamiento();
			tirada.tipoTirada = Funciones.getTipoTiradaById(cursor.getInt(cursor.getColumnIndex("tipoTirada")),tiradas).copia();
			tirada.tipoVista = Preferencias.TipoVista.getTipoVistaById(cursor.getInt(cursor.getColumnIndex("tipoVista")));
			tirada.idBDtirada = cursor.getInt(cursor.getColumnIndex("_id"));
			// The finished flag is stored as an integer, where only 1 counts as finished.
			tirada.roundFinished = cursor.getInt(cursor.getColumnIndex("finalizada")) == 1 ; //1 para true, 0 false
			tirada.fecha = cursor.getLong(cursor.getColumnIndex("fecha"));
			// The order is stored as an OrdenDistancias ordinal; a stored value outside the enum's
			// range throws ArrayIndexOutOfBoundsException.
			tirada.tipoTirada.setOrdenDists(Preferencias.OrdenDistancias.values()[cursor.getInt(cursor.getColumnIndex("ordenDists"))]);			
			
			// The row layout holds one TextView per possible round, up to MAX_RONDAS, found by
			// resource name.
			TextView[] rondas = new TextView[Preferencias.MAX_RONDAS];
			
			Date date = new Date(cursor.getLong(cursor.getColumnIndex("fecha")));
			DateFormat df = DateFormat.getDateTimeInstance(); //Locale: default para date, time format
			  
			ImageView rowImgVista = (ImageView)view.findViewById(R.id.entre_dialogCargarTirada_rowImg);
			ImageView rowImgRoundPaused = (ImageView)view.findViewById(R.id.entre_dialogCargarTirada_rowImg2);
			TextView fecha = (TextView) view.findViewById(R.id.entre_dialogCargarTirada_fecha);
			TextView tipo = (TextView) view.findViewById(R.id.entre_dialogCargarTirada_tipoTirada);
			
			fecha.setEnabled(true);
			tipo.setEnabled(true);
			
			for(int ronda = 0;ronda<Preferencias.MAX_RONDAS;ronda++){ //seteando las rondas usadas
				// The id is built from a name, so round index 0 looks up
				// entre_dialogCargarTirada_ronda1.
				rondas[ronda] = (TextView)view.findViewById(Funciones.getResId("entre_dialogCargarTirada_ronda"+(Integer.valueOf(ronda+1)).toString(),context,R.id.class));
				// Rounds past the type's numRondas are made INVISIBLE, which hides them but keeps
				// their space in the row.
				if(ronda < tirada.tipoTirada.numRondas){
					rondas[ronda].setVisibility(View.VISIBLE);
					// A null view type marks a row saved without one; its rounds, date and type
					// are shown disabled, and clicking it only shows an error.
					if(tirada.tipoVista == null)rondas[ronda].setEnabled(false);
					else rondas[ronda].setEnabled(true);
					// Shows the localized round label, then "=", then that round's score column,
					// whose name comes from Funciones.getAttribute with the round index.
					rondas[ronda].setText(context.getText(Funciones.getResId("TVronda"+(Integer.valueOf(ronda+1)).toString(),context,R.string.class))+"="+cursor.getInt(cursor.getColumnIndex(Funciones.getAttribute("entrePuntuacionRound", ronda)))); //TODO mirar a ver si tiene estas preferencias guardadas para ese userName
				}else rondas[ronda].setVisibility(View.INVISIBLE);
			}
			
			//Imagenes de vista y ronda iniciada o finalizada
			if(tirada.tipoVista != null){
				rowImgVista.setVisibility(View.VISIBLE);
				// DIANA rows show the target thumbnail; any other view type shows the table icon.
				rowImgVista.setImageResource(tirada.tipoVista == Preferencias.TipoVista.DIANA ?  R.drawable.diana_10anillos_thumb3 : R.drawable.tablilla_icono);
			}
			else{
				rowImgVista.setVisibility(View.INVISIBLE);
				fecha.setEnabled(false);
				tipo.setEnabled(false);
			}
			
			// The paused icon appears only on rounds not yet finished.
			rowImgRoundPaused.setVisibility(tirada.roundFinished ? View.INVISIBLE : View.VISIBLE);
			
			//fecha
			fecha.setText(df.format(date));
			tipo.setText(tirada.tipoTirada.getDesc(context));
			view.setTag(tirada);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// Only inflates the row; bindView fills every row, including recycled ones.
			View retView = inflater.inflate(R.layout.entrenamiento_dialog_cargar_tirada_row,parent,false); 
			return retView;
		} 
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.entrenamiento);
		
		prefs = getSharedPreferences(Preferencias.PREFERENCIAS_NAME,MODE_PRIVATE);
		editPrefs = prefs.edit();
		
		// Returns what onRetainNonConfigurationInstance gave before the screen was recreated, and
		// null on a first launch.
		statusData = (DatosEstado) this.getLastNonConfigurationInstance(); //serializa si redimensionado pantalla
		
		initMainUI();
		// Cleared after use, so later initMainUI calls, such as the one in onStart, fall back to
		// saved preferences.
		statusData = null;
	}
	
	/**
	 * Preferences hold adapter item ids, not positions, so each spinner is scanned for the item
	 * whose id matches. A stored -1 means nothing has been saved, and the first item is chosen. If
	 * the saved id matches no item, the selection is left unchanged.
	 */
	public void getPreferencia(Spinner spinnerTipoTirada,Spinner spinnerVista){
		long preferencia = prefs.getLong(PREFERENCIAS.REC_SELEC_TIPO_TIRADA.nombre, -1);
		if(preferencia !=-1){//preferencia existe
			for(int i=0;i<spinnerTipoTirada.getCount();i++){
				// There is no break, so if several items share the id the last one is selected.
				if(spinnerTipoTirada.getItemIdAtPosition(i) == preferencia)spinnerTipoTirada.setSelection(i);
			}
		}
		else { //no existe preferencia
			spinnerTipoTirada.setSelection(0);
		}
		
		//Para el spinner de SelecTIpoVista
		preferencia = prefs.getLong(PREFERENCIAS.REC_SELEC_ENTRE_VISTA.nombre, -1);
		if(preferencia !=-1){//preferencia existe
			for(int i=0;i<spinnerVista.getCount();i++){
				if(spinnerVista.getItemIdAtPosition(i) == preferencia)spinnerVista.setSelection(i);
			}
		}
		else { //no existe preferencia
			spinnerVista.setSelection(0);
		}
	}
	
	/**
	 * Saves the selected item ids, which getPreferencia matches back on the next start; commit
	 * writes synchronously.
	 */
	public void setPreferencia(Spinner spinnerTipoTirada,Spinner spinnerVista){
		editPrefs.putLong(PREFERENCIAS.REC_SELEC_TIPO_TIRADA.nombre, spinnerTipoTirada.getSelectedItemId());
		editPrefs.putLong(PREFERENCIAS.REC_SELEC_ENTRE_VISTA.nombre, spinnerVista.getSelectedItemId());
		editPrefs.commit();
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		DatosEstado data = new DatosEstado();
		data.spinnerPosTirada = spinnerTipoTirada.getSelectedItemPosition();
		data.spinnerPosVista = spinnerTipoVista.getSelectedItemPosition();
		return data;
	}

	@Override
	protected void onStart() {
		super.onStart();
		initMainUI();
	}
	
	/**
	 * Opens both database handles, loads the round types and closes both again at the end. Later
	 * database use therefore reopens the database through dbWrapper, as onPrepareDialog does.
	 */
	public void initMainUI(){
		dbWrapper = new DBwrapper(this, DBwrapper.DATABASE_NAME, null);
		DBread = this.dbWrapper.getReadableDatabase();
		DBwrite = this.dbWrapper.getWritableDatabase();
		
		tiradas = Funciones.leerDatosTiradas(DBread);
		
		spinnerTipoTirada = (Spinner)findViewById(R.id.entre_SpinnerTirada);
		
		// The spinner listener reads each round's id from the tag on the view this adapter
		// supplies.
		AdapterTirada adapter = new AdapterTirada(this,tiradas);
		spinnerTipoTirada.setAdapter(adapter);
		
		spinnerTipoTirada.setOnItemSelectedListener(listSpinnerTipoTirada);
		
		spinnerOrdenDists = (Spinner)findViewById(R.id.entre_spinnerOrdenDists);
		TVordenDists = (TextView)findViewById(R.id.entre_TVordenDists);
		
		Button bIniciarTirada = (Button)findViewById(R.id.entre_BiniciarTiradaFITA);
		bIniciarTirada.setOnClickListener(listBiniciarTirada);
		
		spinnerTipoVista = (Spinner)findViewById(R.id.entre_SpinnerTipoVista);
		
		// With no round types, the spinner and start button are disabled and no selection is
		// restored.
		if(tiradas.length == 0){ //si no hay ninguna tirada disponible...
			//Deshabilito Spinner tiradas y botones de inicio de tiradas
			spinnerTipoTirada.setEnabled(false);
			bIniciarTirada.setEnabled(false);
		}
		else{
			// Retained positions take priority over stored preferences.
			if(statusData != null){
				spinnerTipoTirada.setSelection(statusData.spinnerPosTirada);
				spinnerTipoVista.setSelection(statusData.spinnerPosVista);
			}
			else{
				//poniendo en Spinners los tipos de tiradas y el tipo de vista guardados
				//como preferencia del usuario
				
				this.getPreferencia(spinnerTipoTirada,spinnerTipoVista);
				spinnerTipoTirada.setEnabled(true);
				bIniciarTirada.setEnabled(true);			
			}
		}
		
		DBread.close();
		DBwrite.close();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The read database opened by the load dialog is released here; the dialog's list keeps
		// the rows its cursor has read.
		if(DBread!= null && DBread.isOpen())DBread.close();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The load dialog may still be showing its cursor after a pause.
		if(roundsCursor!= null && !roundsCursor.isClosed())roundsCursor.close();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog ids are DIALOGS ordinals, used here as indexes into values().
		DIALOGS[] d = DIALOGS.values();
		Dialog dialogRes = new Dialog(this);
		
		switch(d[id]){
			// Only this id builds its content here; any other id gets an empty Dialog that
			// onPrepareDialog fills.
			case ENTRE_DIALOG_SELEC_TIPOVISTA : 
				dialogRes.setTitle(R.string.entre_TVtipoVista);
				dialogRes.setContentView(R.layout.entre_dialog_select_tipo_vista);
				spinnerSelecTipoVistaForLoading = (Spinner)dialogRes.findViewById(R.id.entre_dialog_select_tipoVista_spinner);
				
				final Button bOkEntre_dialog_select_tipoVista = (Button)dialogRes.findViewById(R.id.entre_dialog_select_tipoVista_bOk);
				bOkEntre_dialog_select_tipoVista.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The spinner position is used as a TipoVista ordinal, so the spinner
						// entries must follow the enum's order.
						tiradaLoadedSelected.tipoVistaForLoading = Preferencias.TipoVista.values()[spinnerSelecTipoVistaForLoading.getSelectedItemPosition()];
						iniciarTiradaCargada();
						// Both dialogs are removed rather than dismissed, so the next showDialog
						// creates and prepares them again.
						removeDialog(DIALOGS.ENTRE_DIALOG_SELEC_TIPOVISTA.id);
						removeDialog(DIALOGS.CARGAR_TIRADA.id);
					}
				});
		}
		return dialogRes;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog d) {
		DIALOGS[] ds = DIALOGS.values();
		
		switch(ds[id]){
			case CARGAR_TIRADA:
				DBread = this.dbWrapper.getReadableDatabase();
				
				// Lists every saved round, oldest first; the cursor stays open while the adapter
				// draws rows from it.
				roundsCursor = DBread.query("entrenamientos",null,null,null,null,null,"fecha ASC");
	
				d.setTitle(R.string.entre_tiradas);
				d.setContentView(R.layout.entrenamiento_dialog_cargar_tirada);
				ListView lv = (ListView)d.findViewById(R.id.entre_dialogCargarTirada_lv);

				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,long rowId) {
						tiradaLoadedSelected = (TiradaEntrenamiento)view.getTag();
						
						if(tiradaLoadedSelected.tipoVista == null){ //la tirada guardada es de una versión anterior. No soporta tipos de vista
							AlertDialog.Builder builder = new AlertDialog.Builder(ActivityEntrenamiento.this);
							builder.setMessage(R.string.entre_errorVersionLoadTirada)
							       .setCancelable(false)
							       .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							           public void onClick(DialogInterface dialog, int id) {
							                dialog.cancel();
							           }
							       });
							AlertDialog alert = builder.create();
							alert.show();
						}
						else if(tiradaLoadedSelected.tipoVista == Preferencias.TipoVista.DIANA){ //la tirada guardada tiene vista DIANA.
							// Target-view rounds ask which view to load into; the load dialog
							// stays open until that dialog's OK removes both.
							showDialog(DIALOGS.ENTRE_DIALOG_SELEC_TIPOVISTA.id);
						}
						else{
							// Rounds saved in table view are loaded straight into table view.
							tiradaLoadedSelected.tipoVistaForLoading = Preferencias.TipoVista.TABLA;
							removeDialog(DIALOGS.CARGAR_TIRADA.id);
							iniciarTiradaCargada();
						}
					}	
				});
				d.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						// Cancelling is the exit path that does not pass through
						// iniciarTiradaCargada, so the cursor is closed here.
						roundsCursor.close();
					}
				});
				roundsAdapter = new RoundsSavedAdapter(this, roundsCursor);
				lv.setAdapter(roundsAdapter);
			break;
		}
	}
	
	/**
	 * Needs tiradaLoadedSelected with tipoVistaForLoading already chosen. It closes the cursor,
	 * then sends a loaded flag and the round, keyed by its class name, to the scoring activity.
	 */
	public void iniciarTiradaCargada(){
		roundsCursor.close();
		Intent intent = new Intent(this,ActivityEntrenamientoTanteo.class);		
		intent.putExtra("tiradaLoaded", true);
		intent.putExtra(TiradaEntrenamiento.class.getName(), tiradaLoadedSelected);
		startActivity(intent);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.entre_menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) { //Seleccionando opciones del menu
		boolean retVal = true;
		switch (item.getItemId()) {
			case R.id.entre_cargarTirada:
				showDialog(DIALOGS.CARGAR_TIRADA.id);
				break;
			case R.id.entre_manageScores:
				Intent intent = new Intent(ActivityEntrenamiento.this,ScoreManager.class);
				// Passes the spinner position, not the round's id.
				intent.putExtra("tirada", spinnerTipoTirada.getSelectedItemPosition());
				startActivity(intent);					
				break;
			case R.id.entre_viewStats:
				// GraficaEntrenamiento builds the statistics intent for the currently selected
				// round type.
				startActivity(new GraficaEntrenamiento().execute(this,tiradaSelected,null));
				break;
			case R.id.entre_adminTiradas:
				intent = new Intent(ActivityEntrenamiento.this,ActivityTiradaManager.class);
				startActivity(intent);
				break;
			default:
				retVal = super.onOptionsItemSelected(item);
		}
		return retVal;
	}
	
	//----------------------- LISTENERS -------------------------//
	View.OnClickListener listBiniciarTirada = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(ActivityEntrenamiento.this,ActivityEntrenamientoTanteo.class);
			// Only reversible round types take the distance order, read as an ordinal from the
			// spinner position.
			if(tiradaSelected.isReversable())tiradaSelected.setOrdenDists(Preferencias.OrdenDistancias.values()[spinnerOrdenDists.getSelectedItemPosition()]);
			
			// The view type is also read as an ordinal from the spinner position.
			tiradaSelected.tipoVista = Preferencias.TipoVista.values()[spinnerTipoVista.getSelectedItemPosition()];
			
			//En intex le paso: Tirada; tipoVista
			intent.putExtra(Tirada.class.getName(), tiradaSelected);
			// The selections are saved only when a round is actually started.
			setPreferencia(spinnerTipoTirada,spinnerTipoVista);
			startActivity(intent);
		}
	};
	
	View.OnClickListener listBtiradaManager = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			Intent intent = new Intent(ActivityEntrenamiento.this,ActivityTiradaManager.class);

			startActivity(intent);
			
		}};
	
	//Listener si selecciono item de Spinner de tipos de tirada disponible
	AdapterView.OnItemSelectedListener listSpinnerTipoTirada = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,long rowId) {
			// The round id comes from the tag on the selected item's view, not from rowId.
			tiradaSelected = Funciones.getTipoTiradaById((Integer)view.getTag(),tiradas);
			// Each change of round type resets the distance order to its first entry.
			spinnerOrdenDists.setSelection(0); //pongo la seleccion de orden de distancias al valor por defecto
			
			if(tiradaSelected.isReversable()){
				spinnerOrdenDists.setVisibility(View.VISIBLE);
				TVordenDists.setVisibility(View.VISIBLE);
			}
			else{ 
				// GONE also removes the space these views take in the layout.
				spinnerOrdenDists.setVisibility(View.GONE);
				TVordenDists.setVisibility(View.GONE);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {}
	};
	
	/**
	 * Holds the state passed from onRetainNonConfigurationInstance to the next onCreate.
	 */
	private class DatosEstado{
		int spinnerPosTirada,spinnerPosVista;
		Tirada tipoTirada;
		Preferencias.TipoVista tipoVista;	
	}
}
