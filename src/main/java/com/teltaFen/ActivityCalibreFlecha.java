package com.teltaFen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.teltaFen.Preferencias.DIALOGS;
import com.teltaFen.Preferencias.Division;
import com.teltaFen.Preferencias.FabricanteFlecha;
import com.teltaFen.Preferencias.TipoPolea;

public class ActivityCalibreFlecha extends Activity{
	
	// VARIABLES Y ATRIBUTOS
	private SQLiteDatabase DBread, DBwrite;
	private DBwrapper dbWrapper;

	// variables que guardan los valores de los spiners, al final utilizadas como atributos
	private Spinner spinnerTipoPolea = null;
	Spinner spinnerModalidad = null, spinnerFabricanteFlecha = null;
	
	// otros elementos importantes de la interfaz
	private TextView TVtipoPolea = null, TVpesoPunta = null;
	private EditText ETlongitud = null, ETpotencia = null, ETpesoPunta = null;
	private Division modalidadSelected = null;
	private TipoPolea poleaSelected = null;
	private CheckBox CBpalasMadera  = null, CBalturaBrazos = null, CBsueltaDedos = null;
	private FabricanteFlecha fabricanteSelected = null;
	private Dialog dialogResults = null;
	private DatosEstado datosEstado = null;
	
	// valores introducidos por el usuario
	Float pesoPunta = null, longitudFlecha, potenciaArco;
	
	
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		dbWrapper = new DBwrapper(this, DBwrapper.DATABASE_NAME, null);
		DBread = dbWrapper.getReadableDatabase();
		DBwrite = dbWrapper.getWritableDatabase();

		setContentView(R.layout.calibre_flecha);
		
		spinnerTipoPolea = (Spinner)findViewById(R.id.flecha_tipoPolea);
		spinnerTipoPolea.setOnItemSelectedListener(listSpinnerTipoPolea);
		TVtipoPolea = (TextView)findViewById(R.id.flecha_TVtipoPolea);
		
		spinnerModalidad = (Spinner)findViewById(R.id.flecha_modalidad);
		spinnerModalidad.setOnItemSelectedListener(listSpinnerModalidad);
		
		Button Bsearch = (Button)findViewById(R.id.flecha_Bsearch);
		Bsearch.setOnClickListener(listBsearch);
		
		TVpesoPunta = (TextView)findViewById(R.id.flecha_TVpesoPunta);
		ETlongitud = (EditText)findViewById(R.id.flecha_ETlongFlecha);
		ETpotencia = (EditText)findViewById(R.id.flecha_ETpotencia);
		ETpesoPunta = (EditText)findViewById(R.id.flecha_ETpesoPunta);
		CBpalasMadera = (CheckBox)findViewById(R.id.flecha_CBpalasMadera);
		CBalturaBrazos = (CheckBox)findViewById(R.id.flecha_CBalturaBrazos); 
		CBsueltaDedos = (CheckBox)findViewById(R.id.flecha_CBsueltaDedos);
		
		// comprobación de si la actividad se ha recreado, si es así recuperar el estado anterior
		datosEstado = (DatosEstado)getLastNonConfigurationInstance();
		
		
		// fabricante
		spinnerFabricanteFlecha = (Spinner)findViewById(R.id.flecha_fabricanteFlecha);
		spinnerFabricanteFlecha.setOnItemSelectedListener(listSpinnerFabricante);

	
		// recuperación del estado si la actividad se ha recreado
		if (datosEstado != null) {
			modalidadSelected = datosEstado.division;
			fabricanteSelected = datosEstado.fabricante;
			poleaSelected = datosEstado.polea;
			potenciaArco = datosEstado.potenciaArco;
			longitudFlecha = datosEstado.longitudFlecha;
			pesoPunta = datosEstado.pesoPunta;
		}
		
	}
	
	
	
	// onPause
	protected void onPause() {
		super.onPause();

		// The database is closed while paused and reopened in onResume, so DBread and DBwrite are
		// valid only between onResume and onPause.
		dbWrapper.close();
	}
	

	
	// onResume
	protected void onResume() {
		super.onResume();

		DBread = dbWrapper.getReadableDatabase();
		DBwrite = dbWrapper.getWritableDatabase();
	}
	
	
	
	// dialogos
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		DIALOGS[] tipoVentana = DIALOGS.values();
		
		// The id is used as an index into DIALOGS.values(), so each constant's id must equal its
		// ordinal or the wrong case is chosen.
		switch (tipoVentana[id]) {				
			case CALIBRE_RESULTS:
				dialog = new Dialog(this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				break;
		}
		
		return dialog;
	}
	
	/**
	 * This runs every time the dialog is shown, so the results are rebuilt from the current form
	 * values on each search.
	 */
	protected void onPrepareDialog(int id, final Dialog dialog) {

		DIALOGS[] tipoVentana = DIALOGS.values();
		
		switch (tipoVentana[id]) {
			case CALIBRE_RESULTS:
				showResults(dialog);
				break;
		}
	}


	// procedimiento que sustituye la tabla de resultados por el aviso de que la busqueda no ha tenido éxito
	public void noResults (View layoutDialog) {
		
		// The table's parent must be a FrameLayout; all of its children are replaced by the
		// no-results view.
		FrameLayout padreTablaResults = ((FrameLayout)((TableLayout) layoutDialog.findViewById(R.id.flecha_tablaResults)).getParent());
		padreTablaResults.removeAllViews();
		padreTablaResults.addView(((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.calibre_flecha_no_results, null));
	}
	
	
	
	/* 
	 * Procedimiento que rectificará los valores introducidos por el usuario en función de los datos
	 * suministrados sobre su equipaje. Según palas de madera, según la altura de los brazos o
	 * según la suelta con dedos. Solo se tendrá en cuenta el peso de la punta en compuesto.
	 */
	public float rectificar(Float potencia, Float pesoPunta) {
		// Recurve with wooden limbs lowers the weight by 2. Compound adds the tip-weight term and
		// 5 for each checked option. Any other division returns the weight unchanged.
		float res = potencia;
		
		switch (this.modalidadSelected){
			// recurvo
			case RECURVO:
				// palas de madera
				if (this.CBpalasMadera.isChecked()) res = res - 2;
				break;
				
			// compuesto
			case COMPUESTO:
				// peso de la punta
				float temp = pesoPunta - 100;
				// Each full 25 grains of tip weight above 100 adds 3 to the weight, and lighter
				// tips subtract: 150 gives floor(50/25) = 2, so +6, while 90 gives floor(-0.4) =
				// -1, so -3. pesoPunta is unboxed here, so for compound it must be non-null.
				res += 3 * Math.floor((temp) / 25);
				
				// altura de los brazos
				if (CBalturaBrazos.isChecked()) res += 5;

				// sueltad de dedos
				if (CBsueltaDedos.isChecked()) res += 5;
				break;
			default:
				break;
		}
		
		return res;
	}

	
	// cambios de configuración que pueden ser solventados
	@Override
    public Object onRetainNonConfigurationInstance() {
        // These are the values restored in onCreate. The spinners and text fields are not included
        // here.
        final DatosEstado data = new DatosEstado();
        data.fabricante = this.fabricanteSelected;
        data.division = this.modalidadSelected;
        data.polea = this.poleaSelected;
        data.potenciaArco = this.potenciaArco;
        data.longitudFlecha = this.longitudFlecha;
        data.pesoPunta = this.pesoPunta;
        return data;
    }
		
	class DatosEstado {
    	Division division;
    	TipoPolea polea;
    	FabricanteFlecha fabricante;
    	Float longitudFlecha;
    	Float potenciaArco;
    	Float pesoPunta;
	}

	
	// procedimiento que busca la flecha o flechas que mejor encajan con los datos introducidos por el usuario
	public Dialog showResults(Dialog dialog) {

		// este procedimiento trabaja obteniendo las variables del formulario y el nombre de la datatable
		// a partir de estos datos se ejecuta un query en la base de datos filtrando información sobre
		// el fabricante, la potencia y la longitud. El query puede ser diferente si es compuesto o recurvo
		
		LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		String calibreName = "calibre", puntaMin = "potenciaMin", puntaMax = "potenciaMax", grupo;
		Cursor resultCal, resultFlechas;

		dialogResults = dialog;
		// El layout del dialog es creado a partir del XML correspondiente del directorio de layouts
        View layoutDialog = vi.inflate(R.layout.calibre_flecha_dialog_results, null);
		dialogResults.setContentView(layoutDialog);

		// Se crea una referencia a la tabla que contendrá la información
        TableLayout tabla = (TableLayout)layoutDialog.findViewById(R.id.flecha_tablaResults);
        // The first two rows of the table come from the layout and are kept; only result rows are
        // removed.
        tabla.removeViews(2, tabla.getChildCount()-2);

		// Listener del botón cancelar
		Button bCerrar = (Button)dialogResults.findViewById(R.id.flecha_dialogResultsBcancel);
		bCerrar.setOnClickListener(listenerBcerrarDialogRes);

		// definición del query
		switch (modalidadSelected) {
			case RECURVO:
				// The corrected weight is stored back in potenciaArco, so it is also what gets
				// kept across a configuration change.
				potenciaArco = rectificar(potenciaArco, null);
				// Rows match when longitudFlecha lies in (L - 0.5, L + 0.5], both bounds rounded
				// to one decimal, and the bow weight falls in [max - 0.9 margin, min]. For
				// example, L = 28.3 and P = 40 give 27.8 < longitudFlecha <= 28.8 and potenciaMax
				// >= 39.1.
				resultCal = DBread.query(calibreName, null, "longitudFlecha <= " + Math.round((longitudFlecha + .5f)*10)/10f +
					" AND longitudFlecha > " + Math.round((longitudFlecha - .5f)*10)/10f +
					" AND " + puntaMin + " <= " + potenciaArco + " AND " + puntaMax + " >= " + Math.round((potenciaArco - .9f)*10)/10f +
					" AND fabricante = " + fabricanteSelected.getId(), null, null, null, null);
				break;
			case COMPUESTO:
				String campoPotenciaMin = null, campoPotenciaMax = null;
				potenciaArco = rectificar(potenciaArco, pesoPunta);
				// If poleaSelected has no match, both column names stay null and end up as the
				// text "null" in the query.
				switch (this.poleaSelected) {
					case SOFTCAM:
						campoPotenciaMin = "softCamMin";
						campoPotenciaMax = "softCamMax";
						break;
					case MEDIUMCAM:
						campoPotenciaMin = "mediumCamMin";
						campoPotenciaMax = "mediumCamMax";
						break;
					case HARDCAM:
						campoPotenciaMin = "hardCamMin";
						campoPotenciaMax = "hardCamMax";
						break;
				}
				// The same length and weight window as for recurve is used, but it is checked
				// against the min and max columns of the selected cam type.
				resultCal = DBread.query(calibreName, null, "longitudFlecha <= " + Math.round((longitudFlecha + .5f)*10)/10f +
						" AND longitudFlecha > " + Math.round((longitudFlecha - .5f)*10)/10f +
						" AND " + campoPotenciaMin + " <= " + potenciaArco + " AND " + campoPotenciaMax + " >= " + Math.round((potenciaArco - .9f)*10)/10f +
						" AND fabricante = " + fabricanteSelected.getId(), null, null, null, null);
				break;
			default:
				resultCal = null;
				break;

		}

		// si hay resultados, se intenta mostar la información
	    if (resultCal.moveToFirst()) {
	    	
	    	// se obtiene el nombre del grupo de las flechas que cumplen los criterios anteriores
	    	grupo = resultCal.getString(resultCal.getColumnIndex("grupo"));

	    	// se hace una segunda consulta para obtener la información de la o las flechas del grupo
	    	resultFlechas = DBread.query("flechas", null, "grupo = '" + grupo + "' AND fabricante = " +
	    			fabricanteSelected.getId(), null, null, null, null);
			
			// se crean las filas necesarias para mostrar todas las flechas obtenidas
	    	while(resultFlechas.moveToNext()) {
	    		TableRow filaTabla = (TableRow) vi.inflate(R.layout.calibre_flecha_row_list, null);
	    		
	    		TextView tv = (TextView) filaTabla.findViewById(R.id.flecha_TVtamaño);
	    		tv.setText(resultFlechas.getString(resultFlechas.getColumnIndex("tamaño")));
	    		
	    		tv = (TextView)filaTabla.findViewById(R.id.flecha_TVspine);
	    		tv.setText(resultFlechas.getString(resultFlechas.getColumnIndex("spine")));
	    		
	    		tv = (TextView)filaTabla.findViewById(R.id.flecha_TVmodelo);
	    		tv.setText(resultFlechas.getString(resultFlechas.getColumnIndex("modelo")));
	    		
	    		tv = (TextView)filaTabla.findViewById(R.id.flecha_TVpeso);
	    		tv.setText(resultFlechas.getString(resultFlechas.getColumnIndex("peso")));

	    		tabla.addView(filaTabla);

	    	}
	    	
	    	resultCal.close();
	    	resultFlechas.close();
        // si no hay resultados, se muestra el aviso correspondiente
        } else {
        	resultCal.close();
        	noResults(layoutDialog);
        }
	    
		return dialogResults;
		
	}



	/*
	 * ***********************************************************************************
	 * * * * LISTENERS DE LA ACTIVIDAD  * * * * * * * * * * * * * * * * * * * * * * * * *	
	 * ***********************************************************************************
	 */	
	
	// listener que escucha las pulsaciones en el spinner que seleccionará las divisiones (recurvo o compuesto)
	AdapterView.OnItemSelectedListener listSpinnerModalidad = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> adapter, View view, int position,long id) {
			// Positions follow the order of the spinner items: 0 is recurve, 1 is compound. The
			// fields that apply only to the other division are hidden.
			switch (position) {
			case 0: // Recurvo
				spinnerTipoPolea.setVisibility(View.GONE);
				TVpesoPunta.setVisibility(View.GONE);
				TVtipoPolea.setVisibility(View.GONE);
				ETpesoPunta.setVisibility(View.GONE);
				CBpalasMadera.setVisibility(View.VISIBLE);
				CBalturaBrazos.setVisibility(View.GONE);
				CBsueltaDedos.setVisibility(View.GONE);
				modalidadSelected = Division.RECURVO;
				break;
			case 1: // Compound
				spinnerTipoPolea.setVisibility(View.VISIBLE);
				TVpesoPunta.setVisibility(View.VISIBLE);
				TVtipoPolea.setVisibility(View.VISIBLE);
				ETpesoPunta.setVisibility(View.VISIBLE);
				CBpalasMadera.setVisibility(View.GONE);
				CBalturaBrazos.setVisibility(View.VISIBLE);
				CBsueltaDedos.setVisibility(View.VISIBLE);
				modalidadSelected = Division.COMPUESTO;
				break;
			}
		}

		public void onNothingSelected(AdapterView<?> parent) {}
	};
 
	
	// listener que escucha el cambio de polea (soft cam, medium cam o hard cam)
	AdapterView.OnItemSelectedListener listSpinnerTipoPolea = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			// Positions 0 to 2 map to soft, medium and hard cam in the spinner order.
			switch (pos) {
				case 0: // softcam
					poleaSelected = TipoPolea.SOFTCAM;
					break;
				case 1: // mediumcam
					poleaSelected = TipoPolea.MEDIUMCAM;
					break;
				case 2: // hardcam
					poleaSelected = TipoPolea.HARDCAM;
					break;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {}
	};
	
	
	// listener que escucha la pulsación del boton "search" 
	View.OnClickListener listBsearch = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			
			// primero se intenta convertir los datos introducidos por el usuario a un float, si falla
			// no se muestran los resultados
			longitudFlecha = Funciones.safeStringtoFloat(ETlongitud.getText().toString(), ETlongitud, ActivityCalibreFlecha.this);
			// Each failed conversion stops here, so the dialog opens only when every field needed
			// for the selected division holds a number.
			if (longitudFlecha == null) return;
			
			potenciaArco = Funciones.safeStringtoFloat(ETpotencia.getText().toString(), ETpotencia, ActivityCalibreFlecha.this);
			if (potenciaArco == null) return;
			
			// The tip weight is read only for compound, because rectificar ignores it for recurve.
			if (modalidadSelected == Division.COMPUESTO ) {
				pesoPunta = Funciones.safeStringtoFloat(ETpesoPunta.getText().toString(), ETpesoPunta, ActivityCalibreFlecha.this);
				if (pesoPunta == null) return;
			}
			
			// showDialog calls onPrepareDialog, which runs the search through showResults.
			showDialog(DIALOGS.CALIBRE_RESULTS.id);	
			
		}
	};

	
	// listener que escucha el spinner que controla el fabricante de la flecha
	AdapterView.OnItemSelectedListener listSpinnerFabricante = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> adapter, View view, int position,long id) {
			// Positions 0 and 1 map to the two manufacturers in the spinner order; any other
			// position keeps the previous selection.
			switch (position) {
				case 0: // Easton
					fabricanteSelected = FabricanteFlecha.EASTON;
					break;
				case 1: // Beman
					fabricanteSelected = FabricanteFlecha.BEMAN;
					break;
			}
		}
		public void onNothingSelected(AdapterView<?> parent) {}
	};

	
	// listener que cierra la ventana de diálogo con los resuldados de la busqueda
	View.OnClickListener listenerBcerrarDialogRes = new View.OnClickListener() {
		public void onClick(View v) {
			// cancel() closes the dialog; onCreateDialog is not called again when it is reopened,
			// but onPrepareDialog is.
			dialogResults.cancel();
		}
	};


}
