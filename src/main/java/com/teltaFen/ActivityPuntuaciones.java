/*
 * Records competition scores per tirada in the SQLite table puntuaciones and lists the stored
 * scores for the tirada picked in a spinner. Choosing a spinner entry sets tiradaSelected, shows
 * one EditText per round through configRoundsET and redraws the stored rows with drawPuntuaciones.
 * The add button checks the rounds, inserts a row and shows result dialogs, while the options menu
 * deletes or moves the rows whose checkboxes are marked. Typed rounds, checkbox marks, the date
 * and dialog data travel in a DatosEstado across rotation and across pause and resume, and
 * drawPuntuaciones puts them back once and then drops them. The database handles are fetched again
 * in onResume because onPause closes the helper.
 */
package com.teltaFen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ActivityPuntuaciones extends Activity
{
	/**
	 * Both handles come from dbWrapper; they are fetched in onCreate and again in onResume because
	 * onPause closes the helper.
	 */
	SQLiteDatabase DBread;
	SQLiteDatabase DBwrite;
	
	Context contexto;
	
	DBwrapper dbWrapper;
	
	/**
	 * Every tirada read from the database, reread in initUI and onResume; the main spinner and the
	 * move dialog both draw from it.
	 */
	private Tirada[] tiradas;
	Spinner spinnerTirada = null;
	/**
	 * One checkbox per row listed by drawPuntuaciones, in query order, each tagged with its row's
	 * _id; delete, move and state saving walk it by index.
	 */
	ArrayList<CheckBox> checkboxes = new ArrayList<CheckBox>();
	/**
	 * Only the round EditTexts used by the selected tirada, in round order, filled by
	 * configRoundsET; index i matches round i and distancias[i].
	 */
	ArrayList<EditText> rondas     = new ArrayList<EditText>();
	
	EditText torneo         = null;
	EditText clasificacion  = null;
	/**
	 * Pending state from a rotation or a pause; drawPuntuaciones applies it once and then sets it
	 * back to null.
	 */
	DatosEstado statusData  = null;
	DatePicker datePickerFecha = null;
	boolean listenerSpinnerModalidadExecuted = false;
	
	Tirada    tiradaSelected=null;
	
	AdapterTirada adapter = null;
	
	/**
	 * Fixed pools of round views found by the generated id names punt_TVronda1.., punt_ETronda1..
	 * and punt_TVplus1..; there is one plus sign for every two rounds.
	 */
	TextView[] TVronda = new TextView[Preferencias.MAX_RONDAS];
	EditText[] ETronda = new EditText[Preferencias.MAX_RONDAS];
	TextView[] TVplus  = new TextView[Preferencias.MAX_RONDAS/2];
	SharedPreferences prefs = null;
	SharedPreferences.Editor editPrefs = null;
	
	/**************************************************/
	/************ Variables para el dialogo ***********/
	/**************************************************/
	Spinner spinnerMoverA = null;
	
	/**
	 * Round scores of the last save, keyed by readable labels, later handed to the posting dialog
	 * as a string.
	 */
	CustomJSON dialog_json = new CustomJSON();
	int dialog_resId;
	String dialog_nombreCampeonato;
	String dialog_texto;
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.puntuaciones);
        contexto = this;
        dbWrapper = new DBwrapper(this, DBwrapper.DATABASE_NAME, null);
		DBread = dbWrapper.getReadableDatabase();
		DBwrite = dbWrapper.getWritableDatabase();
		
		prefs = getSharedPreferences(Preferencias.PREFERENCIAS_NAME, MODE_PRIVATE);
		editPrefs = prefs.edit();
		
		// Non-null only when the activity is recreated and the previous instance returned a
		// DatosEstado; initUI and drawPuntuaciones restore from it.
		statusData = (DatosEstado)getLastNonConfigurationInstance();
    	
		initUI();
    }
    
    public void initUI()
    {
    	Calendar date=Calendar.getInstance();
		Button Badd = (Button)this.findViewById(R.id.punt_BaddScore);
		Button Bstats = (Button)this.findViewById(R.id.Bstats);
		torneo=(EditText)this.findViewById(R.id.ETtorneo);
		clasificacion=(EditText)this.findViewById(R.id.punt_clasificacion);
		datePickerFecha = (DatePicker)this.findViewById(R.id.punt_fecha);
		spinnerTirada = (Spinner)findViewById(R.id.entre_SpinnerTipoTirada);
		
		// Rereads tiradas on every call, since initUI runs from both onCreate and onResume.
		tiradas = Funciones.leerDatosTiradas(DBread);
		
		for (int i=0; i<Preferencias.MAX_RONDAS; i++)
		{
			// The views for round i+1 are found by building their id names, so the layout must
			// define one view per name up to MAX_RONDAS.
			ETronda[i] = (EditText)findViewById(Funciones.getResId("punt_ETronda"+(i+1), this, R.id.class));
			TVronda[i] = (TextView)findViewById(Funciones.getResId("punt_TVronda"+(i+1), this, R.id.class));
			if (i<TVplus.length)
				TVplus[i]  = (TextView)findViewById(Funciones.getResId("punt_TVplus"+(i+1), this, R.id.class));
		}
		
		// Foco por defecto
		findViewById(R.id.punt_mainLayout).requestFocus();
		
		Badd.setOnClickListener(listBotonAdd);
		Bstats.setOnClickListener(listBotonStats);
		
		adapter = new AdapterTirada(this, tiradas);
		spinnerTirada.setAdapter(adapter);
		spinnerTirada.setOnItemSelectedListener(listSpinnerTipoTirada);
		// getPreferencia picks the last saved tirada; a restored spinner position, applied after
		// it, takes precedence.
		getPreferencia(spinnerTirada);
		
		if (statusData!=null)
		{
			spinnerTirada.setSelection(statusData.idSpinnerTirada);
			clasificacion.setText(statusData.clasificacion);
			// The restored date is set without a change listener; the rounds, name and checkboxes
			// are restored later in drawPuntuaciones, once the spinner listener has built rondas.
			datePickerFecha.init(statusData.DPaño, statusData.DPmes, statusData.DPdia, null);
			dialog_json = statusData.json;
		}
		else
		{
			datePickerFecha.init(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH), null);
		}

		// With no tirada defined, every input and both buttons are disabled, because the add and
		// stats handlers both use tiradaSelected.
		if (tiradas.length==0)
		{
			Badd.setEnabled(false);
			Bstats.setEnabled(false);
			torneo.setEnabled(false);
			clasificacion.setEnabled(false);
			spinnerTirada.setEnabled(false);
			datePickerFecha.setEnabled(false);
			for (int i=0; i<Preferencias.MAX_RONDAS; i++)
			{
				TVronda[i].setEnabled(false);
				ETronda[i].setEnabled(false);
				if (i<TVplus.length)
					TVplus[i].setEnabled(false);
			}
		}
		else
		{
			Badd.setEnabled(true);
			Bstats.setEnabled(true);
			torneo.setEnabled(true);
			clasificacion.setEnabled(true);
			spinnerTirada.setEnabled(true);
			datePickerFecha.setEnabled(true);
			for (int i=0; i<Preferencias.MAX_RONDAS; i++)
			{
				TVronda[i].setEnabled(true);
				ETronda[i].setEnabled(true);
				if (i<TVplus.length)
					TVplus[i].setEnabled(true);
			}
		}
    }
    
    /*********************************************************************************************************************************/
    /***************************************************** onSelect de los Spinner *****************************************************/
    AdapterView.OnItemSelectedListener listSpinnerTipoTirada = new AdapterView.OnItemSelectedListener()
    {
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
		{
			// The selected row view's tag carries the tirada id, and getTipoTiradaById maps it to
			// the matching Tirada from tiradas.
			int idAux = (Integer)view.getTag();
			tiradaSelected = Funciones.getTipoTiradaById(idAux, tiradas);
			// Old row checkboxes are dropped before the rounds are reconfigured; drawPuntuaciones
			// then rebuilds the list for the new tirada.
			checkboxes.clear();
			configRoundsET();	
			
			// Pinto las puntuaciones
			drawPuntuaciones();
		}

		public void onNothingSelected(AdapterView<?> arg0)
		{
		}
    };
	
    /*********************************************************************************************************************************/
    /***************************************************** Botones *****************************************************/
	View.OnClickListener listBotonAdd = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			ContentValues values = new ContentValues();
			Integer puntTotal=0;
			Resources r = getResources();
			Calendar dateTimePicker = Calendar.getInstance();
	    	Calendar dateActual     = Calendar.getInstance();
	    	boolean esPlusmarca=false;

			// Only the date part is replaced; the time of day stays from the Calendar taken just
			// before dateActual, so today never counts as future and the stored fecha carries the
			// current time.
			dateTimePicker.set(datePickerFecha.getYear(), datePickerFecha.getMonth(), datePickerFecha.getDayOfMonth());
			if (dateTimePicker.after(dateActual)) // No soportamos tirar en el futuro...
			{
				datePickerFecha.init(dateActual.get(Calendar.YEAR), dateActual.get(Calendar.MONTH), dateActual.get(Calendar.DAY_OF_MONTH), null);
				Toast.makeText(ActivityPuntuaciones.this, R.string.punt_errorFecha, Toast.LENGTH_SHORT).show();
			}
			else
			{
				if (torneo.getText().length() != 0) // El EditText del campeonato no está vacío
				{
					torneo.setError(null);
					values.clear();
					values.put("torneo", torneo.getText().toString());
					values.put("tipoTirada", tiradaSelected.id);
					values.put("fecha",dateTimePicker.getTimeInMillis());
					// An empty rank is stored as 0, which drawPuntuaciones treats as no rank and
					// leaves out.
					values.put("clasificacion", (clasificacion.getText().toString().equals(""))?0:new Integer(clasificacion.getText().toString()));
					
					// Rellenar las puntuaciones de cada ronda
					dialog_json = new CustomJSON();
					// A fresh JSON is started for each save, so the posting dialog carries only
					// this save's rounds.
					for (int i=0; i<rondas.size(); i++)
					{
						Integer puntParcial = Funciones.safeStringtoInt(rondas.get(i).getText().toString(), rondas.get(i), ActivityPuntuaciones.this);
						// Si puntParcial es null, entonces salgo y no añado nada a BD
						if (puntParcial == null) return;
						
						// The upper bound is ten points per arrow: for example, 6 arrows per end
						// and 6 ends per round give 6*6*10 = 360, so 361 puts an error on that
						// field and nothing is saved.
						int maxPuntosPorRonda = tiradaSelected.numFlechasPorEntrada * tiradaSelected.numEntradasPorRonda * 10;
						if (puntParcial > maxPuntosPorRonda)
						{
							rondas.get(i).setError(r.getString(R.string.entre_puntosInvalidos));
							return;
						}
						
						puntTotal += puntParcial;
						
						// The label fills %1 with the arrows per round and %2 with the distance
						// description of round i, so distancias needs an entry for each round.
						String descRonda = getResources().getString(R.string.entre_FB_descRonda);
						descRonda = descRonda.replace("%1", 
								new Integer(tiradaSelected.numFlechasPorEntrada * 
									        tiradaSelected.numEntradasPorRonda).toString());
						descRonda = descRonda.replace("%2", tiradaSelected.distancias[i].desc);
						
						// Each key joins the localized round name TVronda(i+1) with that
						// description in parentheses, and the value is the round score.
						dialog_json.put(
								getResources().getString(Funciones.getResId("TVronda"+(i+1), ActivityPuntuaciones.this, R.string.class)) +
								" (" + descRonda + ")", puntParcial);
						
						// Each round score goes into its own column, named by getAttribute for
						// index i.
						values.put(	Funciones.getAttribute("puntPuntuacionRound", i), 
								    new Integer(rondas.get(i).getText().toString()));
					}
					
					// Escribo el puntuaje total
					dialog_json.put(getResources().getString(R.string.puntTotal), puntTotal);
					
					// Comprobar si es plusmarca
					if (Funciones.esPlusmarca(DBwrite, Preferencias.TipoPlusmarca.COMPETICION, tiradaSelected.id, puntTotal) == Preferencias.CheckPlusmarca.ES_PLUSMARCA)
						esPlusmarca = true;
					
					// Añadir los datos a puntuaciones
					if (DBwrite.insert("puntuaciones", null, values) != -1)
						showDialog(Preferencias.DIALOGS.PUNT_PUNTUACION_AÑADIDA.id);
					else
						showDialog(Preferencias.DIALOGS.PUNT_PUNTUACION_NO_AÑADIDA.id);
					
					// esPlusmarca was called before the insert, so the table it consulted did not
					// yet hold this score; the record dialog opens after the added or not-added
					// one.
					if (esPlusmarca)
						showDialog(Preferencias.DIALOGS.PUNT_PLUSMARCA.id);
					
					for (int i=0; i<rondas.size(); i++)  //limpia los campos despues de añadirlo a la base de datos
						rondas.get(i).setText(""); 
					torneo.setText("");
					clasificacion.setText("");
					
					// The form is reset to today whatever the insert returned, then the list is
					// redrawn to show the new row.
					datePickerFecha.init(dateActual.get(Calendar.YEAR), dateActual.get(Calendar.MONTH), dateActual.get(Calendar.DAY_OF_MONTH), null);
					
					//Pinta las puntuaciones
					drawPuntuaciones();
					
					// Escribo en Preferencias el spinner seleccionado
					setPreferencia(spinnerTirada);
				}
				else // El editText del campeonato está vacío
				{
					// Only the tournament name is required; the error appears on that field and
					// nothing is saved.
					torneo.setError(r.getString(R.string.noText));
				}
			}
		}
	};
	
	View.OnClickListener listBotonStats = new View.OnClickListener()
	{
		// GraficaPuntuaciones.execute builds the Intent that is started here, from the context and
		// tiradaSelected.
		public void onClick(View v)
		{
			// Pedir las puntuaciones de este tipo de tirada a la BD
			startActivity(new GraficaPuntuaciones().execute(contexto, tiradaSelected, null));
		}
	};
	
	View.OnClickListener listBotonDelete = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			// The clicked view's tag holds the _id of the row to remove; the layout is set again
			// before the redraw.
			DBwrite.delete("puntuaciones", "_id = " + v.getTag(), null); 
			setContentView(R.layout.puntuaciones);
			drawPuntuaciones();
		}
	};
	
    /*********************************************************************************************************************************/
    /***************************************************** Otras funciones *****************************************************/
	
	private void configRoundsET ()
	{
		// rondas is rebuilt from scratch, so it follows numRondas of the current tirada.
		rondas.clear();
		
		for (int i=0; i<Preferencias.MAX_RONDAS; i++)
		{
			// Rounds below numRondas are cleared and shown; the rest get GONE so they take no
			// space.
			if (i < tiradaSelected.numRondas)
			{
				ETronda[i].setText("");
				
				// Focus moves down from each round to the next one, and from the last active round
				// to the date picker.
				if ((i+1) != tiradaSelected.numRondas)
					ETronda[i].setNextFocusDownId(Funciones.getResId("punt_ETronda"+(i+2), this, R.id.class));
				else
					ETronda[i].setNextFocusDownId(datePickerFecha.getId()); // Paso al DatePicker
				
				// Añado el ET a la lista de rondas activas
				rondas.add(ETronda[i]);
				TVronda[i].setVisibility	(View.VISIBLE);
				ETronda[i].setVisibility	(View.VISIBLE);
				// Plus signs sit between pairs of rounds: odd i maps to TVplus[(i-1)/2], so i=3
				// uses TVplus[1]; for i=0, (i-1)%2 is -1 in Java, so no plus sign is touched.
				if (((i-1)%2)==0)
					TVplus[(i-1)/2].setVisibility(View.VISIBLE);
			}
			else // Si no se usa,lo deshabilito
			{
				TVronda[i].setVisibility(View.GONE);
				ETronda[i].setVisibility(View.GONE);
				if (((i-1)%2)==0)
					TVplus[(i-1)/2].setVisibility(View.GONE);
			}
		}
	}
	
	/* Pinta las puntuaciones recuperadas de la base de datos */
	private void drawPuntuaciones()
	{
		Cursor c;
		Integer i=0,puntos=Integer.valueOf(0), j=0;
		int id=0;
		// Container for the row layouts; it is emptied first, so each call fully replaces the
		// list.
		LinearLayout frameVirtual = (LinearLayout)this.findViewById(R.id.punt_layoutFrameVirtual);
		Resources r = getResources();
		TextView textViewTorneo,textViewPunt,TVfecha;
		CheckBox cb;
		TableRow.LayoutParams params = new TableRow.LayoutParams();
		LinearLayout layoutListContent;
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Date date = new Date();
		Locale locale = this.getResources().getConfiguration().locale;
		SimpleDateFormat formatter;
		
		// Borrar datos anteriores
		frameVirtual.removeAllViews();
		// checkboxes must mirror the rows on screen, so it is cleared along with the views.
		checkboxes.clear();
		
		// With no tirada selected, as after onPause, only the empty-results layout is shown and
		// statusData is kept for a later call.
		if (tiradaSelected == null)
		{
			frameVirtual.addView(inflater.inflate(R.layout.sin_resultados, null));
			return;
		}
		
		// Establecer el formato de fecha correcto.
		if (locale.getCountry().equals(Locale.US.getCountry()))
		{
			// Only the US country code gets year first; every other locale gets day/month/year.
			formatter = new SimpleDateFormat("yyyy/MM/dd");
		}
		else
		{
			formatter = new SimpleDateFormat("dd/MM/yyyy");
		}
		
		// DESC == de mayor a menor, o sea: más reciente a más antiguo
		c = DBread.query("puntuaciones",	// Table
				        null,  												// Todas las columnas
				        "tipoTirada = " + tiradaSelected.id,	//where
				        null,												// SelectionArgs
				        null,												// groupBy
				        null,												// having
				        "fecha DESC");					// orderBy
		
		// Ver si hay rows en el cursor c
		if (c.getCount() != 0) // En total hay puntuaciones para este tipo de tirada
		{
			// Por cada row (dibujarla en la UI)
			while ((c.moveToNext()))
			{
				// The total is reset for each row and built only from the round columns.
				puntos=Integer.valueOf(0);
				layoutListContent = (LinearLayout)inflater.inflate(R.layout.puntuaciones_row_list, null);
				
				textViewTorneo	= (TextView)layoutListContent.findViewById(R.id.punt_listPuntNombreTorneo);
				textViewPunt	= (TextView)layoutListContent.findViewById(R.id.punt_listPuntPuntos);
				TVfecha 		= (TextView)layoutListContent.findViewById(R.id.punt_listPuntFecha);
				cb				= (CheckBox)layoutListContent.findViewById(R.id.punt_listPuntCheckBox);
				
				// para que los id's no coincidan cambio ligeramente los id's de los textViews y del checkbox
				textViewTorneo.setId(textViewTorneo.getId()+id++);
				// id grows by three per row, so the first row adds 0, 1 and 2 to the three base
				// ids and the second row adds 3, 4 and 5.
				textViewPunt.setId(textViewPunt.getId()+id++);
				cb.setId(cb.getId()+id++);
				
				textViewTorneo.setText(c.getString(c.getColumnIndex("torneo")));
				date.setTime(c.getLong(c.getColumnIndex("fecha")));
				TVfecha.setText(formatter.format(date));
				cb.setTag(Integer.valueOf(c.getInt(c.getColumnIndex("_id")))); // Guardamos la ID del row
				checkboxes.add(cb);
				
				// Reads as many round columns as the current tirada has; each line is the
				// localized round name, a colon, the score and a newline, appended to one
				// TextView.
				for (j=0; j<tiradaSelected.numRondas; j++)
				{
					Integer punt = c.getInt(c.getColumnIndex(Funciones.getAttribute("puntPuntuacionRound", j)));
					
					// Añado las puntuaciones de cada ronda
					textViewPunt.setText(textViewPunt.getText()+r.getString(Funciones.getResId
							 (
							   "TVronda" + (j + 1), 
							   this, R.string.class
							 )
							 ) +
							 ": " + punt.toString() + "\n");
					
					// Calculo el total
					puntos += punt;
				}
				
				// El total es únicamente de las rondas
				textViewPunt.setText(textViewPunt.getText() + r.getString(R.string.punt_total) + ": " + puntos.toString() + "\n");
				
				// La clasificación, no tiene nada que ver con los puntos
				Integer clasificacion = c.getInt(c.getColumnIndex("clasificacion"));
				// A stored rank of 0, written when the field was left empty, is left out of the
				// row.
				if (clasificacion != 0)
				{
					textViewPunt.setText(textViewPunt.getText() +
										 r.getString(R.string.punt_clasificacion) + ": " + 
										 clasificacion.toString() + r.getString(R.string.punt_sufijoOrdinal));
				}
				
				frameVirtual.addView(layoutListContent);
				i++;
			}
		}
		else // En total NO hay puntuaciones para este tipo de tirada
		{
			frameVirtual.addView(inflater.inflate(R.layout.sin_resultados, null));
		}
		c.close();
		
		// Si estábamos rotando
		if (statusData != null)
		{
			// statusData is applied here, after the spinner listener has built rondas, so
			// punts[ronda] lands in the matching round field.
			torneo.setText(statusData.nombreCampeonato);
			for (int ronda=0; ronda<tiradaSelected.numRondas; ronda++)
			{
				rondas.get(ronda).setText(statusData.punts[ronda]);
			}
			// Checkbox marks are put back by row order, which matches while the query returns the
			// same rows in the same order as when they were saved.
			for (int fila=0; fila<statusData.checkboxes.length; fila++)
			{
				checkboxes.get(fila).setChecked(statusData.checkboxes[fila]);
			}
			
			// Cleared so later redraws, such as after a save or a delete, do not refill the form.
			statusData = null;
		}
	}
	
	// Intenta poner igual el spinner de la tirada a lo guardado en prefs
	public void getPreferencia(Spinner spinner)
	{
		// A missing key yields -1, the marker for nothing saved; a stored value is compared with
		// the adapter's item ids.
		long preferencia = prefs.getLong(Preferencias.PREFERENCIAS.REC_SELEC_TIPO_TIRADA.nombre, -1);
		// Si fuese -1 ignorar preferencia porque no existe realmente
		if (preferencia != -1)
		{
			// The whole list is scanned without stopping, so the last position with that id is the
			// one selected.
			for (int i=0; i<spinner.getCount(); i++)
			{
				if (spinner.getItemIdAtPosition(i) == preferencia)
					spinner.setSelection(i);
			}
		}
	}
	
	// Escribe la elección de la tirada a la memoria
	public void setPreferencia(Spinner spinner)
	{
		// Stores the selected item's id rather than its position, and getPreferencia matches on
		// that id.
		editPrefs.putLong(Preferencias.PREFERENCIAS.REC_SELEC_TIPO_TIRADA.nombre, spinner.getSelectedItemId());
		editPrefs.commit();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// What was typed is put back on resume, as after a rotation: with no tirada selected, the
		// spinner's listener restores it once it has cleared the rounds.
		statusData = (DatosEstado)onRetainNonConfigurationInstance();
		tiradaSelected = null;
		// Closes the helper; onResume fetches new handles from it before any query runs.
		dbWrapper.close();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		DBread = dbWrapper.getReadableDatabase();
		DBwrite = dbWrapper.getWritableDatabase();
		tiradas = Funciones.leerDatosTiradas(DBread);
		// The kept state fits only while the same tirada is still at its spinner position.
		if (statusData != null && (statusData.idSpinnerTirada < 0 || statusData.idSpinnerTirada >= tiradas.length
				|| tiradas[statusData.idSpinnerTirada].id != adapter.getItemId(statusData.idSpinnerTirada)))
			statusData = null;
		adapter.notifyDataSetChanged();
		initUI();
		// With tiradaSelected null from onPause, this first draw shows the empty layout and keeps
		// statusData; the spinner listener then draws again and restores the form.
		drawPuntuaciones();
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
	}
	
	@Override
	protected Dialog onCreateDialog (int id)
	{
		// The id given to showDialog is used as an index into DIALOGS.values(), so each DIALOGS id
		// must equal its position there.
		Preferencias.DIALOGS[] d = Preferencias.DIALOGS.values();
		Dialog res = null;
		String dialogMsg=null;
		
		final Resources r = getResources();
		
		switch (d[id])
		{
			case PUNT_PUNTUACION_AÑADIDA:
				// Managed dialogs are built once per id; onPrepareDialog refreshes the posting
				// data for later saves.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.dialogScoreAdded)
					   .setCancelable(false)
				       .setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener()
				       {
				           public void onClick(DialogInterface dialog, int id)
				           {
				                dialog.cancel();
				           }
				        });
				
				LayoutInflater inflater = LayoutInflater.from(this);
				LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.dialog_facebook, null);
				ImageView img = (ImageView)layout.findViewById(R.id.dialogFB_img);
				
				// Datos para publicar en Facebook, guardados en el tag
				Bundle puntYcampeonato = new Bundle();
				puntYcampeonato.putString("campeonato", torneo.getText().toString());
				puntYcampeonato.putString("clasificacion", clasificacion.getText().toString());
				puntYcampeonato.putString("punts", dialog_json.toString());
				
				// showDialog builds the dialog at once, before listBotonAdd clears the form, so
				// the tag still holds the entered name and rank.
				img.setTag(puntYcampeonato);
				
				img.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						Bundle datosTag = (Bundle)v.getTag();
						CustomJSON punts = new CustomJSON(datosTag.getString("punts")); 
						// The click posts the tag's data: it logs in through FacebookWrapper,
						// posts the rounds, name and rank, then resets dialog_json.
						FacebookWrapper fb = new FacebookWrapper((Activity)v.getContext());
						fb.login();
						fb.postChampionshipOnWall(
								punts,
								datosTag.getString("campeonato"),
								datosTag.getString("clasificacion"));
						dialog_json = new CustomJSON();
					}});
				
				builder.setView(layout);
				res = builder.create();
				break;
			case PUNT_PUNTUACION_NO_AÑADIDA:
				res = Funciones.showDialog(this, R.string.dialogScoreNOTAdded, null, null);
				break;
			case PUNT_PLUSMARCA:
				res = Funciones.showDialog(this, R.string.punt_plusmarca, null, null);
				break;
			case MOVER_PUNTUACIONES:
				// A plain Dialog with its own layout and buttons; it is removed on cancel or after
				// the result is acknowledged, so the next showing rebuilds the filtered list.
				res = new Dialog(this);
				res.setContentView(R.layout.dialog_mover_puntuaciones);
				res.setTitle(R.string.moverPuntuacionesA);
				
				spinnerMoverA = (Spinner)res.findViewById(R.id.dialogMoverPunt_spinner);
				ArrayList<Tirada> tiradasFiltered = new ArrayList<Tirada>();
				// A tirada qualifies only with the same number of rounds and the same arrows per
				// round, for example three rounds of 36 arrows each, and only if it is not the
				// current one.
				for (int i=0; i<tiradas.length; i++)
				{
					// Condiciones que deben satisfacerse. No comparo nombres.
					if (tiradaSelected.numRondas == tiradas[i].numRondas && // = números de rondas
						tiradaSelected.numFlechasPorEntrada*tiradaSelected.numEntradasPorRonda ==
						tiradas[i].numFlechasPorEntrada*tiradas[i].numEntradasPorRonda && // = total de flechas por ronda
						tiradaSelected.id != tiradas[i].id) // Dintinto tipo de tirada
					{
						boolean coincideX = true;
						// Targets are compared round by round on whether they have an X; a single
						// mismatch excludes the tirada.
						for (int ronda=0; ronda<tiradas[i].numRondas; ronda++) // Deben tener dianas con X en todas las rondas o en ninguna
						{
							if (tiradaSelected.dianas[ronda].tieneX != tiradas[i].dianas[ronda].tieneX)
								coincideX = false;
						}
						if (coincideX)
							tiradasFiltered.add(tiradas[i]);
					}
				}
				// This local adapter shadows the field, so the main spinner's adapter is
				// untouched.
				AdapterTirada adapter = new AdapterTirada(this, tiradasFiltered.toArray(new Tirada[tiradasFiltered.size()]));
				spinnerMoverA.setAdapter(adapter);
				
				Button botonAceptar = (Button)res.findViewById(R.id.dialogMoverPunt_botonOk);
				botonAceptar.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						ContentValues values = new ContentValues();
						// The target tirada's id from the filtered adapter is written into
						// tipoTirada of every checked row.
						values.put("tipoTirada", spinnerMoverA.getSelectedItemId());
						
						// With no compatible tirada to pick, nothing is moved and the move fails.
						boolean res = spinnerMoverA.getSelectedItem() != null;
						// Actualiza todas las puntuaciones seleccionadas
						for (int i=0; i<checkboxes.size(); i++)
						{
							// res turns false when a checked row updates no rows; unchecked rows
							// are skipped.
							if
							(
								checkboxes.get(i).isChecked() && spinnerMoverA.getSelectedItem() != null &&
								DBwrite.update("puntuaciones", values, "_id=" + checkboxes.get(i).getTag(), null)
								<= 0 // <-- Al menos debe haber actualizado 1 row
							)
								res = false;
						}
						
						// On OK, either result dialog also removes the move dialog.
						if (res)
							showDialog(Preferencias.DIALOGS.MOVER_PUNTUACIONES_OK.id);
						else
							showDialog(Preferencias.DIALOGS.MOVER_PUNTUACIONES_NO_OK.id);
						
						// Redibujo
						drawPuntuaciones();
					}
				});
				
				Button botonCancel = (Button)res.findViewById(R.id.dialogMoverPunt_botonCancel);
				botonCancel.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						removeDialog(Preferencias.DIALOGS.MOVER_PUNTUACIONES.id);
					}
				});
				break;
			case MOVER_PUNTUACIONES_OK:
				dialogMsg = r.getString(R.string.moverOk);
				// Sin break: el siguiente caso crea el AlertDialog con este mensaje
			case MOVER_PUNTUACIONES_NO_OK:
				// dialogMsg is still null only when the failure case was entered directly.
				if (dialogMsg == null)
					dialogMsg = r.getString(R.string.moverNoOk);
				
				AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
				builder2.setMessage(dialogMsg)
					   .setCancelable(false)
				       .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
				       {
				           public void onClick(DialogInterface dialog, int id)
				           {
				                dialog.dismiss();
				                removeDialog(Preferencias.DIALOGS.MOVER_PUNTUACIONES.id);
				           }
				        });
				res = builder2.create();
				break;
			// Shown from the menu when delete or move is chosen with no row checked.
			case SELEC_UNA_PUNTUACION:
				AlertDialog.Builder builder3 = new AlertDialog.Builder(this);
				builder3.setMessage(R.string.selecUnaPuntuacion)
					   .setCancelable(false)
				       .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
				       {
				           public void onClick(DialogInterface dialog, int id)
				           {
				                dialog.dismiss();
				           }
				        });
				res = builder3.create();
				break;
			default:
				break;
		}
		return res;
	}
	
	@Override
	public void onPrepareDialog(int id, Dialog d)
	{
		// Runs before every showing, including the first, so the tag is set again from the current
		// form and dialog_json.
		Preferencias.DIALOGS[] ds = Preferencias.DIALOGS.values();
		switch (ds[id])
		{
			case PUNT_PUNTUACION_AÑADIDA:
				ImageView img = (ImageView)d.findViewById(R.id.dialogFB_img);
				Bundle puntYcampeonato = new Bundle();
				puntYcampeonato.putString("campeonato", torneo.getText().toString());
				puntYcampeonato.putString("clasificacion", clasificacion.getText().toString());
				puntYcampeonato.putString("punts", dialog_json.toString());
				
				img.setTag(puntYcampeonato);
				
				img.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						Bundle datosTag = (Bundle)v.getTag();
						CustomJSON punts = new CustomJSON(datosTag.getString("punts")); 
						FacebookWrapper fb = new FacebookWrapper((Activity)v.getContext());
						fb.login();
						fb.postChampionshipOnWall(
								punts,
								datosTag.getString("campeonato"),
								datosTag.getString("clasificacion"));
						dialog_json = new CustomJSON();
					}});
					break;
			default:
				break;
		}
	}
	
	public class DatosEstado
	{
		public int idSpinnerTirada;
		public String[] punts = new String[Preferencias.MAX_RONDAS];
		/**
		 * Sized from the activity's checkbox list when constructed, giving one slot per listed
		 * row.
		 */
		public Boolean[] checkboxes = new Boolean[ActivityPuntuaciones.this.checkboxes.size()];
		public String nombreCampeonato;
		public String clasificacion;
		public boolean showDialog;
		public CustomJSON json = new CustomJSON();
		
		// Los DP se usan para albergar temporalmente la fecha del DP, por si tengo que rotar cuando saco el Dialog
		public int DPdia;
		public int DPmes;
		public int DPaño;
		
		/**
		 * Defaults the stored date to today; onRetainNonConfigurationInstance overwrites it with
		 * the picker's date.
		 */
		public DatosEstado()
		{
			Calendar date;
			date=Calendar.getInstance();
			this.DPdia = date.get(Calendar.DAY_OF_MONTH);
			this.DPmes = date.get(Calendar.MONTH);
			this.DPaño = date.get(Calendar.YEAR);
		}
	}
	
	/* Esta función es llamada cuando la activity va a recrearse (p. ej. al rotar);
	 * devolvemos un objeto con el estado para recuperarlo en la nueva activity.*/
	@Override
	public Object onRetainNonConfigurationInstance()
	{		
		DatosEstado data = new DatosEstado();
		
		data.idSpinnerTirada = spinnerTirada.getSelectedItemPosition();
		data.nombreCampeonato = torneo.getText().toString();
		data.clasificacion = clasificacion.getText().toString();
		// Only active rounds are copied; slots from rondas.size() onward stay null.
		for (int i=0; i<rondas.size(); i++)
		{
			data.punts[i] = rondas.get(i).getText().toString();
		}
		for (int i=0; i<checkboxes.size(); i++)
		{
			data.checkboxes[i] = checkboxes.get(i).isChecked();
		}
		
		data.DPdia = datePickerFecha.getDayOfMonth();
		data.DPmes = datePickerFecha.getMonth();
		data.DPaño = datePickerFecha.getYear();
		
		// The same CustomJSON object is shared by reference.
		data.json = dialog_json;
		
		return data;
	}
	
	/*******************************************************/
	/*********************** Menu **************************/
	/*******************************************************/
	@Override
    public boolean onCreateOptionsMenu(Menu menu)
	{
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.puntuaciones_menu, menu);
        return true;
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
	    boolean res=true;
	    
	    switch (item.getItemId())
	    {
	        case R.id.punt_deleteSelected:
	        	// Delete and move both need at least one checked row; otherwise the
	        	// SELEC_UNA_PUNTUACION notice is shown.
	        	if (!isAtLeastOnCBselected())
	        		showDialog(Preferencias.DIALOGS.SELEC_UNA_PUNTUACION.id);
	        	else
	        		deleteScores();
	            break;
	        case R.id.punt_selectAll:
	        	setCBSelected(true);
	            break;
	        case R.id.punt_selectNone:
	            setCBSelected(false);
	            break;
	        case R.id.punt_adminTiradas:
	        	// On return, onResume rereads tiradas, so changes made in that screen appear in
	        	// the spinner.
	        	Intent intent = new Intent(this, ActivityTiradaManager.class);
				startActivity(intent);
	            break;
	        case R.id.punt_mover:
	        	if (!isAtLeastOnCBselected())
	        		showDialog(Preferencias.DIALOGS.SELEC_UNA_PUNTUACION.id);
	        	else
	        		showDialog(Preferencias.DIALOGS.MOVER_PUNTUACIONES.id);
	        	break;
	        default:
	        	res = super.onOptionsItemSelected(item);
	            break;
	    }
	    return res;
	}
	
	// Función para verificar si hay alguna puntuación seleccionada
	public boolean isAtLeastOnCBselected()
	{
		boolean atLeastOne=false;
		int iCb=0;
		
		// Stops at the first checked box; an empty list returns false.
		while (iCb<checkboxes.size() && !atLeastOne)
		{
			if (checkboxes.get(iCb).isChecked())
				atLeastOne=true;
			iCb++;
		}
		
		return (atLeastOne);
	}
	
	public void setCBSelected (boolean sel)
	{
		for (int i=0; i<checkboxes.size(); i++)
		{
			checkboxes.get(i).setChecked(sel);
		}
	}
	
	// Borra las puntuaciones de la lista seleccionada (marcada por el CB)
	public void deleteScores()
	{
		for (int i=0; i<checkboxes.size(); i++) // No podemos usar "for-each" porque puede que estemos borrando
		{
			CheckBox cbTemp = checkboxes.get(i);
			if (cbTemp.isChecked())
			{
				// Each checked row is deleted by the _id stored in its tag, one statement per row.
				DBwrite.delete("puntuaciones", "_id = " + cbTemp.getTag(), null); 
				checkboxes.remove(i);
				i--; // Como hemos borrado un CB, hay que reevaluar la misma posición
			}
		}
		// The redraw rebuilds checkboxes from the table, so the removals above serve only to keep
		// the loop indexes right.
		drawPuntuaciones();
	}
}
