/*
 * Lists saved training scores from the "entrenamientos" table for one chosen tirada type, and lets
 * the user tick rows and then delete them or move them to another compatible type. onCreate opens
 * the database and loads the tiradas. Whenever the spinner changes the type, its listener rebuilds
 * alPuntuaciones through getPuntuaciones. AdapterPuntuaciones draws that list and keeps one
 * checked flag per row in checkBoxesStatus, at the same positions as alPuntuaciones. After any
 * reload, notifyDataChanged must follow so the flag arrays match the new list length. Checked
 * flags survive rotation through onRetainNonConfigurationInstance and DatosEstado.
 */
package com.teltaFen;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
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
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.Spinner;
import android.widget.TextView;

import com.teltaFen.Preferencias.DIALOGS;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Locale;

public class ScoreManager extends ListActivity {
	// Atributos.
	Cursor cursor = null;
	/**
	 * Rows for tiradaSelected, ordered by fecha ascending; position i here is also
	 * checkBoxesStatus[i] and checkBoxes[i] in the adapter.
	 */
	ArrayList<Puntuacion> alPuntuaciones = new ArrayList<Puntuacion>();
	AdapterPuntuaciones adapterPuntuaciones = null;
	Hashtable<Integer, Boolean> checkBoxesStatusScreenRotated = null;
	/**
	 * Flags handed over from the instance before rotation; held until the spinner listener applies
	 * them, then cleared so later type changes start with nothing ticked.
	 */
	DatosEstado datosEstado = null;
	// BBDD.
	private DBwrapper dbWrapper;
	private SQLiteDatabase DBread;
	private SQLiteDatabase DBwrite;
	// Tiradas.
	private Tirada[] tiradas;
	/**
	 * Type whose scores are listed; the move dialog also compares every other tirada against it.
	 */
	private Tirada tiradaSelected;
	// Spinners.
	Spinner spinnerMoverA = null;
	
	// Listeners.
	OnItemSelectedListener listSpinnerTirada = new OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
			// The selected spinner row's tag is read as an Integer and resolved against tiradas,
			// so the chosen type does not depend on the spinner position.
			tiradaSelected = Funciones.getTipoTiradaById((Integer) view.getTag(), tiradas);
			getPuntuaciones();
			// Reloading changes the row count, so the flag arrays are rebuilt here, all false.
			adapterPuntuaciones.notifyDataChanged();
			// Restauramos el estado de los checkboxes tras la rotacion.
			if (datosEstado != null) {
				adapterPuntuaciones.checkBoxesStatus = datosEstado.checkBoxesStatus;
				adapterPuntuaciones.notifyDataSetChanged();
				datosEstado = null;
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {}		
	};
	
    /* Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Se abre/crea el BBDD.
        dbWrapper = new DBwrapper(this, DBwrapper.DATABASE_NAME, null);
        DBread = dbWrapper.getReadableDatabase();
        DBwrite = dbWrapper.getWritableDatabase();
        
        setContentView(R.layout.score_manager);
        // Cargamos las tiradas de la BBDD.
        tiradas = Funciones.leerDatosTiradas(DBread);
        // The "tirada" extra, default 0, is used as an index both here and for the spinner
        // selection below, so it must match the adapter's order.
        tiradaSelected = tiradas[getIntent().getIntExtra("tirada", 0)];
        // Spinners.
		Spinner spinnerTirada = (Spinner) findViewById(R.id.scoMan_spinnerModalidad);
	    AdapterTirada adapter = new AdapterTirada(this, tiradas);
	    spinnerTirada.setAdapter(adapter);
	    spinnerTirada.setOnItemSelectedListener(listSpinnerTirada);
	    spinnerTirada.setSelection(getIntent().getIntExtra("tirada", 0));
	    // Mostramos las puntuaciones.
	    getPuntuaciones();
        adapterPuntuaciones = new AdapterPuntuaciones(this, R.layout.score_manager_row_list);
        setListAdapter(adapterPuntuaciones);
        // Restauramos el estado de los checkboxes tras la rotacion.
    	datosEstado = (DatosEstado) getLastNonConfigurationInstance();
    	if (datosEstado != null) {
    		adapterPuntuaciones.checkBoxesStatus = datosEstado.checkBoxesStatus;
    		adapterPuntuaciones.notifyDataSetChanged();
    	}        
    }

    @Override
	protected void onPause() {
		super.onPause();
    	cursor.close();
    	dbWrapper.close();
	}

    @Override
	protected void onResume() {
		super.onResume();
        // onPause closed the helper, so both handles are fetched again before the activity is
        // used.
        DBread = dbWrapper.getReadableDatabase();
        DBwrite = dbWrapper.getWritableDatabase();
	}

    @Override
	public Object onRetainNonConfigurationInstance(){
		DatosEstado datos = new DatosEstado();
		// Only the flags are kept; the new instance reloads the rows themselves from the database.
		datos.checkBoxesStatus = adapterPuntuaciones.checkBoxesStatus;
		return datos;
	}
	
	/**
	 * Stops at the first ticked row; an empty flag array gives false.
	 */
	public boolean isAtLeastOnCBselected() {
		boolean atLeastOne = false;
		for (int iCb=0; iCb<adapterPuntuaciones.checkBoxesStatus.length && !atLeastOne; iCb++) {
			if (adapterPuntuaciones.checkBoxesStatus[iCb]) atLeastOne = true; 
		}
		return atLeastOne;
	}
    
	/**
	 * Rebuilds alPuntuaciones from scratch for tiradaSelected but leaves the adapter's arrays
	 * alone, so callers follow it with notifyDataChanged.
	 */
	public void getPuntuaciones() {
		Locale locale = getResources().getConfiguration().locale;
		Calendar calendar = Calendar.getInstance();
		alPuntuaciones.clear();
		
    	SimpleDateFormat formatter;
    	// A US locale shows year first, any other country day first, both with 24-hour time.
    	if (locale.getCountry().equals(Locale.US.getCountry())) {
   			formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
   		} else {
   			formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
   		}
		// fecha is read as milliseconds via getLong, so the ascending sort is chronological.
		cursor = DBread.query("entrenamientos", null,
				"tipoTirada="+tiradaSelected.id, null, null, null, "fecha ASC");
		while (cursor.moveToNext()) {
			// The round count comes from tiradaSelected rather than the row; the query filters on
			// that same id, so they agree.
			int numRondas = tiradaSelected.numRondas;
			Puntuacion datos = new Puntuacion();
			// Arrays de 9, 10 y X.
			int [] numero9 = new int[tiradaSelected.numRondas];
			int [] numero10 = new int[tiradaSelected.numRondas];
			int [] numeroX = new int[tiradaSelected.numRondas];
			// Fecha.
			calendar.setTimeInMillis(cursor.getLong(cursor.getColumnIndex("fecha")));
			datos.setFecha(formatter.format(calendar.getTime()));
			datos.setId(cursor.getInt(cursor.getColumnIndex("_id")));
			// Tipo tirada.
			datos.setTipo(Funciones.getTipoTiradaById(
					cursor.getInt(cursor.getColumnIndex("tipoTirada")), tiradas)
					);
			String nombreCampoBD = null;
			// Sumatoria total puntuaciones, y puntuacion de cada ronda.
			int sumaPuntuaciones = 0;
			int puntuacion;
			// For each round i, the column names are built from a base name and i, giving the
			// score and the counts of 9s, 10s and Xs; for example rounds scoring 280, 275 and 290
			// give puntosRondas [280, 275, 290] and a total of 845.
			for (int i=0; i < numRondas; i++) {
				nombreCampoBD = Funciones.getAttribute("entrePuntuacionRound", i);
				puntuacion = cursor.getInt(cursor.getColumnIndex(nombreCampoBD));
				datos.getPuntosRondas().add(new Integer(puntuacion));
				sumaPuntuaciones += puntuacion;
				// Nos aprovechamos del bucle...
				// Los números de 9, 10 y X.
				nombreCampoBD = Funciones.getAttribute("entreNum9Round", i);
				numero9[i] = cursor.getInt(cursor.getColumnIndex(nombreCampoBD));
				nombreCampoBD = Funciones.getAttribute("entreNum10Round", i);
				numero10[i] = cursor.getInt(cursor.getColumnIndex(nombreCampoBD));
				nombreCampoBD = Funciones.getAttribute("entreNumXRound", i);
				numeroX[i] = cursor.getInt(cursor.getColumnIndex(nombreCampoBD));
			}
			datos.setTotalPuntos(new Integer(sumaPuntuaciones));
			datos.setNumero9(numero9); 
			datos.setNumero10(numero10);
			datos.setNumeroX(numeroX);
			alPuntuaciones.add(datos);
		}		
		cursor.close();		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.score_manager_menu, menu);    	
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res = true;
		switch (item.getItemId()) {
			case R.id.punt_mover:
				// Moving needs at least one ticked row; otherwise a prompt asks the user to pick
				// one.
				if (!isAtLeastOnCBselected()) {
					showDialog(DIALOGS.SELEC_UNA_PUNTUACION.id);
				}
				else {
					showDialog(DIALOGS.MOVER_PUNTUACIONES.id);
				}
				break;
			case R.id.scoMan_deleteSelected:
				deleteScores();
				break;
			case R.id.scoMan_selectAll:
	    		setCBSelected(true);
				break;
			case R.id.scoMan_selectNone:
	    		setCBSelected(false); 
				break;
			default:
				res = super.onOptionsItemSelected(item);
		}
		return res;
	}

	/**
	 * Only CheckBox widgets already created by getView are non-null; the flag array is set for
	 * every row either way.
	 */
	public void setCBSelected(boolean sel) {
		for (int i=0; i < alPuntuaciones.size(); i++) {
			if (adapterPuntuaciones.checkBoxes[i] != null)
				adapterPuntuaciones.checkBoxes[i].setChecked(sel);
			adapterPuntuaciones.checkBoxesStatus[i] = sel;
		}
	}
	
	@Override
    protected Dialog onCreateDialog(int id) {
		// Dialog ids index DIALOGS.values(), so each DIALOGS id must equal its position there.
		DIALOGS[] d = DIALOGS.values();		
    	Dialog res = null;
    	String dialogMsg = null;
    	Resources r = getResources();
    	switch (d[id]) {
    	  	case MOVER_PUNTUACIONES:
    	  		res = new Dialog(this);
    	  		res.setContentView(R.layout.dialog_mover_puntuaciones);
    	  		res.setTitle(R.string.moverPuntuacionesA);
    	  		spinnerMoverA = (Spinner) res.findViewById(R.id.dialogMoverPunt_spinner);
    	  		ArrayList<Tirada> tiradasFiltered = new ArrayList<Tirada>();
    	  		for (int i=0; i < tiradas.length; i++) {
    	  			// A target is compatible when it has the same number of rounds, the same
    	  			// arrows per round (for example 6×6 = 36 matches 3×12 = 36) and a different
    	  			// id, and when every round's target has X the same way.
    	  			if (tiradaSelected.numRondas == tiradas[i].numRondas &&
    	  				tiradaSelected.numFlechasPorEntrada * tiradaSelected.numEntradasPorRonda ==
    	  				tiradas[i].numFlechasPorEntrada * tiradas[i].numEntradasPorRonda &&	
    	  				tiradaSelected.id != tiradas[i].id) {
    	  				// Comprobamos ahora si tienen dianas con X.
    	  				boolean coincideX = true;
    	  				for (int ronda=0; ronda < tiradas[i].numRondas; ronda++) {
    	  					// Both dianas arrays can be indexed by the same round because the
    	  					// round counts were checked equal above.
    	  					if (tiradaSelected.dianas[ronda].tieneX != tiradas[i].dianas[ronda].tieneX) coincideX=false;
    	  				}
    	  				if (coincideX) {
    	  					tiradasFiltered.add(tiradas[i]);
    	  				}
    	  			}
    	  		}
    	  		AdapterTirada adapter = new AdapterTirada(this, tiradasFiltered.toArray(new Tirada[tiradasFiltered.size()]));
    	  		spinnerMoverA.setAdapter(adapter);
    	  		// Botones.
    	  		Button botonOk = (Button) res.findViewById(R.id.dialogMoverPunt_botonOk);
    	  		botonOk.setOnClickListener(new android.view.View.OnClickListener(){
    	  			@Override
					public void onClick(View v) {
    	  				ContentValues values = new ContentValues();
    	  				// The chosen entry's adapter item id becomes the new tipoTirada of every
    	  				// moved row.
    	  				values.put("tipoTirada", spinnerMoverA.getSelectedItemId());
    	  				// With no compatible tirada to pick, nothing is moved and the move fails.
    	  				boolean res = spinnerMoverA.getSelectedItem() != null;
    	  				for (int i=0; i < adapterPuntuaciones.checkBoxesStatus.length; i++) {
    	  					if (adapterPuntuaciones.checkBoxesStatus[i] && spinnerMoverA.getSelectedItem() != null) {
    	  						// Each ticked row is updated by its _id; a row that updates
    	  						// nothing marks the move as failed, but the other rows are still
    	  						// tried.
    	  						if (DBwrite.update(
    	  								"entrenamientos", values, "_id="+alPuntuaciones.get(i).id, null
    	  						) <= 0) {
    	  							res = false;
    	  						}
    	  					}
    	  				}
    	  				// Either result dialog, when closed, also removes the move dialog beneath
    	  				// it.
    	  				if (res) {
    	  					showDialog(DIALOGS.MOVER_PUNTUACIONES_OK.id);
    	  				} else {
    	  					showDialog(DIALOGS.MOVER_PUNTUACIONES_NO_OK.id);    	  					
    	  				}
    	  				// Moved rows no longer match tiradaSelected, so they drop out of the
    	  				// reloaded list, and every flag is cleared.
    	  				getPuntuaciones();
    	  				adapterPuntuaciones.notifyDataChanged();
    	  			}
    	  		});
    	  		Button botonCancel = (Button) res.findViewById(R.id.dialogMoverPunt_botonCancel);
    	  		botonCancel.setOnClickListener(new android.view.View.OnClickListener(){
    	  			@Override
					public void onClick(View v) {
    	    	  		// removeDialog rather than dismiss, so the next showDialog calls
    	    	  		// onCreateDialog again and rebuilds the filtered list for the current
    	    	  		// tiradaSelected.
    	    	  		removeDialog(DIALOGS.MOVER_PUNTUACIONES.id);
    	  			}
    	  		});
    	  		break;
    	  	// Falls through on purpose: the OK case sets its message and shares the builder below,
    	  	// while NO_OK arrives with dialogMsg still null and uses its own text.
    	  	case MOVER_PUNTUACIONES_OK:
    	  		dialogMsg = r.getString(R.string.moverOk);
    	  	case MOVER_PUNTUACIONES_NO_OK:
    	  		if (dialogMsg == null) dialogMsg = r.getString(R.string.moverNoOk);
    	  		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	  		builder.setMessage(dialogMsg)
    	  		       .setCancelable(false)
    	  		       .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
    	  		           public void onClick(DialogInterface dialog, int id) {
    	  		                dialog.dismiss();
    	  		           	// Also discards the cached move dialog so its next opening is rebuilt.
    	  		           	removeDialog(DIALOGS.MOVER_PUNTUACIONES.id);
    	  		           }
    	  		       });
    	  		res = builder.create();
    	  		break;
    	  	case SELEC_UNA_PUNTUACION:
    	  		AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
    	  		builder2.setMessage(R.string.selecUnaPuntuacion)
    	  		       .setCancelable(false)
    	  		       .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
    	  		           public void onClick(DialogInterface dialog, int id) {
    	  		                dialog.dismiss();
    	  		           }
    	  		       });
    	  		res = builder2.create();
    	  		break;
    	  	default:
    	}
        return res;
    }

	/**
	 * Deletes each ticked row by id, then reloads; with nothing ticked only the reload happens.
	 */
	public void deleteScores() {
		for (int i=0; i < adapterPuntuaciones.checkBoxesStatus.length; i++) {
			if (adapterPuntuaciones.checkBoxesStatus[i]) {
				Funciones.deletePuntuacion(this, alPuntuaciones.get(i).id);
			}
		}
		// Actualizamos las puntuaciones.
		getPuntuaciones();
		// Actualizamos los resultados.
		adapterPuntuaciones.notifyDataChanged();		
	}

    /**
     * Draws alPuntuaciones with one view per score, or a single "no results" view when the list is
     * empty.
     */
    public class AdapterPuntuaciones extends ArrayAdapter<Puntuacion> {
    	// Atributos.
    	private LayoutInflater inflater = null;
    	private int res = 0;
    	/**
    	 * Sized from the list at construction; notifyDataChanged replaces both arrays whenever the
    	 * list is reloaded.
    	 */
    	public CheckBox [] checkBoxes = new CheckBox [alPuntuaciones.size()];
    	public boolean [] checkBoxesStatus = new boolean [alPuntuaciones.size()];
    	private Resources r = null;
    	// Constructor.
    	public AdapterPuntuaciones(Context context, int res) {
    		super(context, res);					
			r = context.getResources();
    		inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
    		this.res = res;
    	}
    	// Generar la vista manualmente, para cuando se necesite
    	// especificar mas parametros de lo normal.
    	@Override
    	public View getView(int position, View convertView, ViewGroup parent){
    		String s = "";
    		int suma9s = 0;
    		int suma10s = 0;
    		int sumaXs = 0;
    		View v;
    		// convertView is ignored, so each call inflates a fresh view.
    		if (alPuntuaciones.size() != 0) {
	     		int numRondas = alPuntuaciones.get(position).getTipo().numRondas;
	            v = inflater.inflate(res, null);
	    		// Fecha.
	    		((TextView) v.findViewById(R.id.listPunt_scoManFecha)).setText(alPuntuaciones.get(position).getFecha());
	    		// Total puntos.
	    		for (int i=0; i < numRondas; i++) {
	    			// Rounds [280, 275, 290] give the text "280 + 275 + 290 = 845".
	    			s = s + alPuntuaciones.get(position).getPuntosRondas().get(i) + (i+1 == numRondas ? " = " : " + ");     		    			 
	    		}	    		 
	    		s = s + alPuntuaciones.get(position).getTotalPuntos(); 
	    		((TextView) v.findViewById(R.id.listPunt_scoManPunts)).setText(s);
	    		// Numero de 9s, 10s y Xs.
	    		for (int i=0; i < numRondas; i++) {
	    			suma9s += alPuntuaciones.get(position).getNumero9()[i];
	    			suma10s += alPuntuaciones.get(position).getNumero10()[i];
	    			sumaXs += alPuntuaciones.get(position).getNumeroX()[i];
	    		}
	    		((TextView) v.findViewById(R.id.listPunt_scoManNum9)).setText(r.getString(R.string.num9)+": "+
	    				(new Integer(suma9s).toString()));
	    		((TextView) v.findViewById(R.id.listPunt_scoManNum10)).setText(r.getString(R.string.num10)+": "+
	    				(new Integer(suma10s).toString()));
	    		((TextView) v.findViewById(R.id.listPunt_scoManNumX)).setText(r.getString(R.string.numX)+": "+
	    				(new Integer(sumaXs).toString()));
	    		// Checkboxes.
	    		CheckBox cb = (CheckBox) v.findViewById(R.id.listPunt_scoManCheckBox);
	    		// The listener writes the flag for the position stored in the tag, so a ticked
	    		// state stays in checkBoxesStatus even after the view is discarded.
	    		cb.setOnCheckedChangeListener(new OnCheckedChangeListener(){
	    			@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	    				adapterPuntuaciones.
	    					checkBoxesStatus[((Integer) buttonView.getTag()).intValue()] = isChecked;
	    			}
	    		});
	    		// The tag is set before setChecked, because setChecked can fire the listener,
	    		// which reads it.
	    		cb.setTag(position);
	    		// Keeps the latest CheckBox for each position so setCBSelected can update the
	    		// visible rows.
	    		checkBoxes[position] = cb;
	    		cb.setChecked(checkBoxesStatus[position]);
    		} else {
	            v = inflater.inflate(R.layout.sin_resultados, null);
    		}
    		return v;
    	}
    	// Devolver la cantidad de elementos.
    	@Override
    	public int getCount() {
    		// An empty list still reports one row, so the placeholder view is shown.
    		return alPuntuaciones.size() == 0 ? 1 : alPuntuaciones.size();    		
    	}
    	// Devolver clase dato.
    	@Override
    	public Puntuacion getItem(int position) {
    		// The placeholder row gets a blank Puntuacion instead of an index into an empty list.
    		return alPuntuaciones.size() == 0 ? new Puntuacion() : alPuntuaciones.get(position);
    	}
    	// Devolver la id.
    	@Override
    	public long getItemId(int position) {
    		return alPuntuaciones.size() == 0 ? 0 : alPuntuaciones.get(position).id;
    	}
    	// Notificar que hay cambios.
    	public void notifyDataChanged() {
    		// Fresh arrays start all false, so every reload clears the selection unless flags are
    		// reapplied afterwards.
    		checkBoxesStatus = new boolean [alPuntuaciones.size()];
    		checkBoxes = new CheckBox [alPuntuaciones.size()];
    		notifyDataSetChanged();
    	}
    }
    
    /**
     * Carries the checked flags from one activity instance to the next across a configuration
     * change.
     */
    class DatosEstado	{
    	boolean [] checkBoxesStatus;
    }
    
}
