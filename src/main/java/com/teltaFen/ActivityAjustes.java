package com.teltaFen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * The screen for editing the sets and each set's sight marks and bow settings. Data lives in the
 * sets, visor and ajustes tables, and the selected set is remembered in shared preferences.
 */
public class ActivityAjustes extends Activity
{
	//PRIVATE ATTRIBUTES
	private DBwrapper dbWrapper;
	private SQLiteDatabase DBread, DBwrite;
	private Context context;
	private ArrayList<String> arrayDistancias;
	
	private Spinner [] spinners = new Spinner[6];
	private EditText [] visorAgujero = new EditText[6];
	private EditText [] visorAltura = new EditText[6];
	private EditText [] visorDeriva = new EditText[6];
	/**
	 * Field lists are null-terminated: the loops stop at the first null slot, so at least one slot
	 * must stay null. Recurvo uses 10 slots and compuesto uses 13.
	 */
	private EditText [] etAjustesRecurvo = new EditText[32];
	private EditText [] etAjustesCompuesto = new EditText[32];
	private EditText [] etAjustes = null;
	private String [] strAjustesRecurvo = new String [32];
	private String [] strAjustesCompuesto = new String [32];
	private String [] strAjustes = null;
	static int cuenta = 0;
	
	/**
	 * There is one adapter per row, each with its own copy of the distance list, so removing a
	 * distance from one row leaves the others intact.
	 */
	private ArrayAdapter<String> [] adaptersSpinners = new ArrayAdapter[6];
	private String [] itemSelecSpinner = new String [6];
	
	private Spinner spinnerModalidad = null;
	
	//campos para el filtro de modalidad
	private EditText ETfistmelle=null, ETalturaNock=null, ETtillerInf=null, ETtillerSup=null;
	private Preferencias.Division modalidadSelected = Preferencias.Division.RECURVO;
	private Preferencias.Division modalidadSelectedDialog = null;
	
	/**
	 * This flag stays false until the set spinner's first selection, which blocks salvarAjustes
	 * during startup.
	 */
	private boolean spinnersListenersExec = false;
	private Spinner spinnerSets = null;
	private Button BdelSet = null;
	private Dialog dialogAñadirSet=null;
	
	private DatosEstado statusData = null;
	
	SharedPreferences prefs = null;
	SharedPreferences.Editor editPrefs = null;
	
	
	//ID de la tabla sets para luego seleccionar un set u otro
	ArrayList<Integer> listaSetsID = new ArrayList<Integer>();
	/**
	 * -1 means no set is loaded, either at startup or after a delete.
	 */
	int idSetSelected = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		//abro la base de datos
		dbWrapper = new DBwrapper (this, DBwrapper.DATABASE_NAME,null);
		DBread = dbWrapper.getReadableDatabase();
		DBwrite = dbWrapper.getWritableDatabase();
		
		//obteno el context
		context = this;
		
		prefs = getSharedPreferences(Preferencias.PREFERENCIAS_NAME, MODE_PRIVATE);
		editPrefs = prefs.edit();
		
		// Recurvo is the starting mode until setModalidad loads a set's mode.
		etAjustes = etAjustesRecurvo;
		strAjustes = strAjustesRecurvo;
		setContentView(R.layout.ajustes);
		
		
		
		
		//cargo en el ArrayList los valores de las distancias
		arrayDistancias= new ArrayList<String>();
		for(String s: context.getResources().getStringArray(R.array.ajustes_distancias))
		{
			arrayDistancias.add(s);
		}
		
		
		//inicizlizo en el array de EditText cada uno con la etiqueta con la que se guardará en la BD
		//etiquetas para el modo recurvo
		etAjustesRecurvo[0] = (EditText)findViewById(R.id.ajustes_ETrecFistmelle);
		etAjustesRecurvo[0].setTag(Preferencias.AjustesVarios.FISTMELLE);
		etAjustesRecurvo[1] = (EditText)findViewById(R.id.ajustes_ETrecAlturaNock);
		etAjustesRecurvo[1].setTag(Preferencias.AjustesVarios.ALTURA_NOCK);
		etAjustesRecurvo[2] = (EditText)findViewById(R.id.ajustes_ETrecTillerInf);
		etAjustesRecurvo[2].setTag(Preferencias.AjustesVarios.TILLER_INF);
		etAjustesRecurvo[3] = (EditText)findViewById(R.id.ajustes_ETrecTillerSup);
		etAjustesRecurvo[3].setTag(Preferencias.AjustesVarios.TILLER_SUP);
		etAjustesRecurvo[4] = (EditText)findViewById(R.id.ajustes_ETrecNumHilos);
		etAjustesRecurvo[4].setTag(Preferencias.AjustesVarios.NUM_HILOS);
		etAjustesRecurvo[5] = (EditText)findViewById(R.id.ajustes_ETrecApertura);
		etAjustesRecurvo[5].setTag(Preferencias.AjustesVarios.APERTURA);
		etAjustesRecurvo[6] = (EditText)findViewById(R.id.ajustes_ETrecPotencia);
		etAjustesRecurvo[6].setTag(Preferencias.AjustesVarios.POTENCIA);
		etAjustesRecurvo[7] = (EditText)findViewById(R.id.ajustes_ETrecClicker);
		etAjustesRecurvo[7].setTag(Preferencias.AjustesVarios.CLICKER);
		etAjustesRecurvo[8] = (EditText)findViewById(R.id.ajustes_ETrecBotonPresion);
		etAjustesRecurvo[8].setTag(Preferencias.AjustesVarios.BOTON_PRESION);
			
		//etiquetas para el modo compuesto
		etAjustesCompuesto[0] = (EditText)findViewById(R.id.ajustes_ETcompPotencia);
		etAjustesCompuesto[0].setTag(Preferencias.AjustesVarios.POTENCIA);
		etAjustesCompuesto[1] = (EditText)findViewById(R.id.ajustes_ETcompTillerInf);
		etAjustesCompuesto[1].setTag(Preferencias.AjustesVarios.TILLER_INF);
		etAjustesCompuesto[2] = (EditText)findViewById(R.id.ajustes_ETcompTillerSup);
		etAjustesCompuesto[2].setTag(Preferencias.AjustesVarios.TILLER_SUP);
		etAjustesCompuesto[3] = (EditText)findViewById(R.id.ajustes_ETcompApertura);
		etAjustesCompuesto[3].setTag(Preferencias.AjustesVarios.APERTURA);
		etAjustesCompuesto[4] = (EditText)findViewById(R.id.ajustes_ETcompAxisToAxis);
		etAjustesCompuesto[4].setTag(Preferencias.AjustesVarios.AXIS_TO_AXIS);
		etAjustesCompuesto[5] = (EditText)findViewById(R.id.ajustes_ETcompPosPolea);
		etAjustesCompuesto[5].setTag(Preferencias.AjustesVarios.CAM_POS);
		etAjustesCompuesto[6] = (EditText)findViewById(R.id.ajustes_ETcompFistmelle);
		etAjustesCompuesto[6].setTag(Preferencias.AjustesVarios.FISTMELLE_COMP);
		etAjustesCompuesto[7] = (EditText)findViewById(R.id.ajustes_ETcompReposaflechasAltura);
		etAjustesCompuesto[7].setTag(Preferencias.AjustesVarios.REPOSA_ALTURA);
		etAjustesCompuesto[8] = (EditText)findViewById(R.id.ajustes_ETcompReposaflechasDeriva);
		etAjustesCompuesto[8].setTag(Preferencias.AjustesVarios.REPOSA_DERIVA);
		etAjustesCompuesto[9] = (EditText)findViewById(R.id.ajustes_ETcompLongitudCableBuss);
		etAjustesCompuesto[9].setTag(Preferencias.AjustesVarios.LONG_CABLE_BUSS);
		etAjustesCompuesto[10] = (EditText)findViewById(R.id.ajustes_ETcompLongitudCableControl);
		etAjustesCompuesto[10].setTag(Preferencias.AjustesVarios.LONG_CABLE_CONTROL);
		etAjustesCompuesto[11] = (EditText)findViewById(R.id.ajustes_ETcompLongitudCuerda);
		etAjustesCompuesto[11].setTag(Preferencias.AjustesVarios.LONG_CUERDA);
		etAjustesCompuesto[12] = (EditText)findViewById(R.id.ajustes_ETcompDistNockPeep);
		etAjustesCompuesto[12].setTag(Preferencias.AjustesVarios.DIST_NOCK_PEEP);
		
		
		
		
		//filtros para los EditText
		InputFilter[] filtroInt = new InputFilter[1];
		filtroInt[0]=new InputFilterMinMax(-9999f,9999f); 
		
		InputFilter[] filtroChar = new InputFilter[1];
		filtroChar[0]=new InputFilterMinMax('a','z','A','Z');
		
		//para cada editText le incluyo su filtro
		int i=0;
		// This walks the fields until it reaches the first unassigned slot.
		while(etAjustesRecurvo[i]!= null)
		{
			etAjustesRecurvo[i].setFilters(filtroInt);
			i++;
		}
		i=0;
		while(etAjustesCompuesto[i]!= null)
		{
			// Index 5 is the CAM_POS field, the only one that takes a letter, so it gets the char
			// filter. Moving that field to another index would give it the numeric filter.
			if(i == 5)
			{
				etAjustesCompuesto[i].setFilters(filtroChar);
			}else 
			{
				etAjustesCompuesto[i].setFilters(filtroInt);
			}
			i++;
		}
		
		
		//inicializo el spinner de los sets y el boton de eliminar el set
		spinnerSets = (Spinner)findViewById(R.id.ajustes_spinnerSets);
		spinnerSets.setOnItemSelectedListener(listenerSpinnerSet);
		Button BaddSet = (Button)findViewById(R.id.ajustes_addSet);
		BaddSet.setOnClickListener(listenerBotonAñadirSet);
		BdelSet = (Button)findViewById(R.id.ajustes_delSet);
		BdelSet.setOnClickListener(listenerBotonBorrarSet);
		
		//pinto los set existentes
		drawSpinnerSets();
		
		//dibujo los valores guardados en la BD en el visor (esto tambien hace que ponga o quite enable a los visores y añade el adapter)
		drawVisorValues();
		
		//obtengo el nombre del set en caso de haber habido un cambio de estado del hilo
		statusData = (DatosEstado)getLastNonConfigurationInstance();
		
	}
	
	/**
	 * The baseline is reset to "" for every slot of the current mode, including slots that have no
	 * field.
	 */
	public void initStrAjustes()
	{
		int i;
		for(i=0;i<strAjustes.length;i++)
		{
			strAjustes[i]="";
		}
	}
	
	
	//dibuja en el spinner todos los SETS que hay existentes en la BD
	private void drawSpinnerSets()
	{
		//creo la lista de los sets
		ArrayList<String> listaSets = new ArrayList<String>();
		
		String nombreModalidad=null;
		Spinner spinnerSets = (Spinner)findViewById(R.id.ajustes_spinnerSets);
		listaSetsID.clear();
		
		//obtengo todos los sets de la BD
		Cursor cursor = DBread.query("sets", null, null, null,null,null,null);
		
		//si hay por lo menos un SET existente
		if(cursor.getCount() > 0)
		{
			BdelSet.setEnabled(true);
			spinnerSets.setEnabled(true);
		}else
		{
			BdelSet.setEnabled(false);
			spinnerSets.setEnabled(false);
		}
		
		//me recoro el cursor obteniendo el nombre y la modalidad de todos los SETS
		while(cursor.moveToNext())
		{
			// Sets store the add-set dialog's spinner position as modalidad, so these id
			// comparisons only line up while the modalidades array order matches the Division ids.
			if(cursor.getInt(cursor.getColumnIndex("modalidad"))== Preferencias.Division.RECURVO.getId())
			{
				nombreModalidad=getResources().getStringArray(R.array.modalidades)[0];
			}else if(cursor.getInt(cursor.getColumnIndex("modalidad"))== Preferencias.Division.COMPUESTO.getId())
			{
				nombreModalidad=getResources().getStringArray(R.array.modalidades)[1];
			}
			listaSets.add(cursor.getString(cursor.getColumnIndex("nombre")) +" - ("+nombreModalidad+")");
			listaSetsID.add(cursor.getInt(cursor.getColumnIndex("_id")));
		}
		
		//añado los sets al SPINNER
		ArrayAdapter<String> spinnerSetsAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,listaSets);
		spinnerSetsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerSets.setAdapter(spinnerSetsAdapter);
		
		cursor.close();
		//obtengo la preferencia y pongo por defecto el ultimo set que fue seleccionado
		getPreferencia(spinnerSets);
			
		
	}
	
	
	
	
	
	
	
	/**
	 * This selects the spinner entry whose item id equals the stored value. Nothing changes when
	 * no value has been saved yet.
	 */
	public void getPreferencia(Spinner s)
	{
		// The stored value is a spinner position, with -1 meaning nothing saved yet, and it is
		// compared against item ids that are positions as well.
		long preferencia = prefs.getLong(Preferencias.PREFERENCIAS.REC_SELEC_AJUSTES_SET.nombre, -1l);
		if(preferencia != -1l)
		{
			for(int i=0;i<s.getCount();i++)
			{
				if(s.getItemIdAtPosition(i) == preferencia)
				{
					s.setSelection(i);
				}
			}
			
		}
	}
	
	public void setPreferencia(Spinner s)
	{
		// With an ArrayAdapter the selected item id equals its position, so this stores a spinner
		// position, not a sets._id.
		editPrefs.putLong(Preferencias.PREFERENCIAS.REC_SELEC_AJUSTES_SET.nombre,s.getSelectedItemId());
		editPrefs.commit();
	}
	
	
	//dibuja todos los valores del VISOR guardados en la BD para todos los SET que hay existentes
	public void drawVisorValues()
	{
		Spinner spinnerSets = (Spinner)findViewById(R.id.ajustes_spinnerSets);
		InputFilter[] filtroInt = new InputFilter[1];
		filtroInt[0]=new InputFilterMinMax(-9999f,9999f); 
		int idVisorDistancia;
		int idVisorAgujero;
		int idVisorAltura;
		int idVisorDeriva;
		int contadorIdDistancia=0;
		Resources r;
		for(int i=0;i<6;i++)
		{
			r = getResources();
			spinners[i] =(Spinner)findViewById(r.getIdentifier("ajustes_spinner"+(i+1),"id",getPackageName()));
			visorAgujero[i]=(EditText)findViewById(r.getIdentifier("ajustes_agujero"+(i+1),"id",getPackageName()));
			visorAltura[i]=(EditText)findViewById(r.getIdentifier("ajustes_altura"+(i+1),"id",getPackageName()));
			visorDeriva[i]=(EditText)findViewById(r.getIdentifier("ajustes_deriva"+(i+1),"id",getPackageName()));
			//solo si hay sets le añado el adaptador en la fila
			if(haySets())
			{
				//creo el nuevo adaptador para añadir al spinner
				adaptersSpinners[i] = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,new ArrayList<String>(arrayDistancias));
				adaptersSpinners[i].setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				
				//añado el adaptar al spinner
				spinners[i].setAdapter(adaptersSpinners[i]);
				
				spinners[i].setOnItemSelectedListener(listSpinnerDistancias);
				
				// Each row starts as if the default first entry were selected. When the stored
				// distance is set below, the listener sees a change from the default, enables the
				// fields and removes that distance from the other rows.
				itemSelecSpinner[i]=r.getStringArray(R.array.ajustes_distancias)[0];
				
				//por defecto le pongo los visores a vacios para luego coger lo que haya en la base de datos
				visorAgujero[i].setText("");
				visorAgujero[i].setEnabled(false);
				visorAgujero[i].setFilters(filtroInt);
				
				visorAltura[i].setText("");
				visorAltura[i].setEnabled(false);
				visorAltura[i].setFilters(filtroInt);
				
				visorDeriva[i].setText("");
				visorDeriva[i].setEnabled(false);
				visorDeriva[i].setFilters(filtroInt);
				//=======================================================================
				//realizo la consulta y me recoro todos los campos (excluyendo el primero de seleccionar distancia, que estará vacio y enabled a false)
				Cursor cursor = DBread.query("visor", null,"fila = "+i+" AND setID = "+String.valueOf(listaSetsID.get(new Long(spinnerSets.getSelectedItemId()).intValue())), null, null, null, "fecha DESC");
				if(cursor.moveToFirst())
				{
					idVisorDistancia = cursor.getColumnIndex("distancia");
					idVisorAgujero = cursor.getColumnIndex("agujero");
					idVisorAltura = cursor.getColumnIndex("visorAltura");
					idVisorDeriva = cursor.getColumnIndex("visorDeriva");
					// indexOf gives -1 when the stored distance is not in the current distance
					// array.
					spinners[i].setSelection(arrayDistancias.indexOf(cursor.getString(idVisorDistancia)));
					visorAgujero[i].setText(cursor.getString(idVisorAgujero));
					visorAltura[i].setText(cursor.getString(idVisorAltura));
					visorDeriva[i].setText(cursor.getString(idVisorDeriva));
					contadorIdDistancia++;
				}else
				{
					//inicializo los spinners a la distancia vacia y los pongo a enable TRUE
					spinners[i].setEnabled(true);
					spinners[i].setSelection(0);
				}
				
				cursor.close();
			}else
			{
				spinners[i].setEnabled(false);
				spinners[i].setSelection(0);
				visorAgujero[i].setEnabled(false);
				visorAgujero[i].setText("");
				visorAltura[i].setEnabled(false);
				visorAltura[i].setText("");
				visorDeriva[i].setEnabled(false);
				visorDeriva[i].setText("");
			}
			
		}
		
	}
	
	public void drawAjustesVarios()
	{
		int indice;
		
		//obtengo todos los valores para la modalidad seleccionada y pongo los valores en los campos correspondientes
		// max(fecha) makes each group's valor come from its newest row.
		Cursor cursor = DBread.query("ajustes", new String[]{"nombre","valor","max(fecha)"},"modalidad="+modalidadSelected.getId() + " AND setID="+idSetSelected,null,"nombre,modalidad",null,null);
		
		//reseteo todos los editText y vuelvo a pintar
		resetETAjustesVarios();
		
		// Every stored nombre must match the tag of a field in the current mode, because the index
		// found here is used directly on both arrays.
		while(cursor.moveToNext())
		{
			String nombreCampo = cursor.getString(cursor.getColumnIndex("nombre"));
			// getETajuste returns -1 when no field of the current mode has this tag.
			indice = getETajuste(nombreCampo);
			
			String valorCampo=cursor.getString(cursor.getColumnIndex("valor"));
			// The loaded value is kept as the baseline that salvarAjustes compares against.
			strAjustes[indice]=valorCampo;
			etAjustes[indice].setText(valorCampo);
		}
		cursor.close();
	}
	
	/**
	 * This clears fields up to the first null slot of the current mode.
	 */
	private void resetETAjustesVarios()
	{
		int i=0;
		while(etAjustes[i] !=null)
		{
			etAjustes[i].setText("");
			i++;
		}
	}
	
	public int getETajuste(String nombreCampo)
	{
		int i=0;
		while(etAjustes[i] != null)
		{
			Preferencias.AjustesVarios t = (Preferencias.AjustesVarios)etAjustes[i].getTag();
			if(t.getNombreCampo().equals(nombreCampo))
			{
				return i;
			}
			
			i++;
		}
		// -1 means no field of the current mode carries this name.
		return -1;
	}
	
	
	
	
	
	/**********************************************************************************************************
	 * 
	 * 
	 * 
	 * 
	 * 
	 * 
	 * 
	 * 
	 * 
	 * 
	 * 
	 * 
	 * 
	 * 
	 * 
	 * 
	 * 
	 * 
	 * 
	 * 
	 * 
	 * 
	 * LISTENERS PARA LOS CLICK e INTERACCIONES CON LOS SPINNERS
	 * 
	 * 
	 * 
	 * 
	 * 
	 * 
	 * 
	 * 
	 * 
	 * 
	 * 
	 * 
	 * 
	 * 
	 * 
	 * 
	 **********************************************************************************************************/
	
	AdapterView.OnItemSelectedListener listSpinnerDistancias = new AdapterView.OnItemSelectedListener() 
	{
	    // The six distance spinners share the distance list so that each distance can be picked in
	    // at most one row. Picking one removes it from the other five adapters and returns the
	    // row's previous pick to them.
	    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) 
	    {
	    		int i=0;
	    		String resSelecDefecto = context.getResources().getStringArray(R.array.ajustes_distancias)[0];
	    		int numSpinner = numSpinnerById(parent.getId());
	    		
    			// Nothing runs unless this row's selection differs from the one recorded in
    			// itemSelecSpinner. This also absorbs the callback fired by the setSelection calls
    			// below.
    			if(spinners[numSpinner].getItemAtPosition(pos) != itemSelecSpinner[numSpinner])
    			{
    				while(i<6)
        			{
    					adaptersSpinners[numSpinner].sort(new comparador());
    					if(i != numSpinner)
    					{
    						//si el nuevo seleccionador no es el defecto hay que borrar su valor
    						//ademas no se borra si su valor está en blanco
    						if(!((String)spinners[numSpinner].getSelectedItem()).equals(resSelecDefecto))
    						{
    							
    							String itemSelected=(String)spinners[i].getSelectedItem();
    							// Removing and sorting shifts positions, so the other row's
    							// selection is saved as a string and restored by value afterwards.
    							adaptersSpinners[i].remove(adaptersSpinners[numSpinner].getItem(pos));
    							adaptersSpinners[i].sort(new comparador());
    							spinners[i].setSelection(adaptersSpinners[i].getPosition(itemSelected));
    							
    						}
    						
    						//siempre se añade la seleccion anterior
    						if(!itemSelecSpinner[numSpinner].equals(resSelecDefecto))
    						{
    							String itemSelected=(String)spinners[i].getSelectedItem();
    							// The distance this row held before is handed back to the other
    							// rows, except when it was the default first entry, which every
    							// adapter already holds.
    							adaptersSpinners[i].add(itemSelecSpinner[numSpinner]);
    							adaptersSpinners[i].sort(new comparador());
    							spinners[i].setSelection(adaptersSpinners[i].getPosition(itemSelected));
    						}
    						adaptersSpinners[i].sort(new comparador());
    					}
    					//solo me interesa hacer algo cuando se ha hecho un enable
    					else
    					{
    						// In this branch i equals numSpinner, so this is the row's own
    						// adapter. Going from the default entry to a real distance enables the
    						// three fields, and going back disables them.
    						if(itemSelecSpinner[numSpinner].equals(resSelecDefecto) && !adaptersSpinners[i].getItem(pos).equals(resSelecDefecto))
        					{
        						visorAgujero[numSpinner].setEnabled(true);
        						visorAgujero[numSpinner].setFocusable(true);
        						visorAgujero[numSpinner].setFocusableInTouchMode(true);
        						
        						visorAltura[numSpinner].setEnabled(true);
        						visorAltura[numSpinner].setFocusable(true);
        						visorAltura[numSpinner].setFocusableInTouchMode(true);
        						
        						visorDeriva[numSpinner].setEnabled(true);
        						visorDeriva[numSpinner].setFocusable(true);
        						visorDeriva[numSpinner].setFocusableInTouchMode(true);
        					}else if(!itemSelecSpinner[numSpinner].equals(resSelecDefecto) && adaptersSpinners[i].getItem(pos).equals(resSelecDefecto))
    						{
    							visorAgujero[numSpinner].setEnabled(false);
    							visorAgujero[numSpinner].setFocusable(false);
        						visorAgujero[numSpinner].setFocusableInTouchMode(false);
            					
        						visorAltura[numSpinner].setEnabled(false);
        						visorAltura[numSpinner].setFocusable(false);
        						visorAltura[numSpinner].setFocusableInTouchMode(false);
            					
            					visorDeriva[numSpinner].setEnabled(false);
            					visorDeriva[numSpinner].setFocusable(false);
            					visorDeriva[numSpinner].setFocusableInTouchMode(false);
    						}
    					}
    					adaptersSpinners[i].sort(new comparador());
    					i++;
        			}
    				// The new pick is recorded only after all six adapters are updated, so the
    				// loop above still sees the previous value.
    				itemSelecSpinner[numSpinner]=adaptersSpinners[numSpinner].getItem(pos);
    			}
	    	
	    }
	
	    public void onNothingSelected(AdapterView<?> parent) 
	    {      
	    	      
	    }
	    
	    // Entries that are not integers sort before everything else, which keeps a non-numeric
	    // first entry at position 0. Integers sort numerically, so "5" comes before "10", which a
	    // plain string sort would not do.
	    private class comparador implements Comparator<String> 
	    {
	    	public int compare(String object1, String object2) 
	    	{
	    		Integer obj1;
	    		Integer obj2;
	    		int cont=-1;
	    		try
	    		{
	    			// When object1 fails to parse, -1 is returned even if object2 is also
	    			// non-numeric.
	    			obj1 = new Integer(object1);
	    		}catch(Exception e)
	    		{
	    			return cont;
	    		}
	    		try
	    		{
	    			obj2 = new Integer(object2);
	    		}catch(Exception e)
	    		{
	    			return 1;
	    		}
	    		
	    		//si es mayor o igual
	    		if(obj1.intValue() >= obj2.intValue())
	    		{
	    			cont=1;
	    			
	    			//si son iguales
	    			if( obj1.intValue() == obj2.intValue())
	    			{
	    				cont = 0;
	    			}
	    		}
	    		
	    		return cont;
	    	}
	    }
	};
	
	View.OnClickListener listenerBotonAñadirSet= new View.OnClickListener() 
	{
		public void onClick(View v)
		{
			showDialog(Preferencias.DIALOGS.AJUSTES_SET_AÑADIDO.id);
		}
	};
	
	View.OnClickListener listenerBotonBorrarSet= new View.OnClickListener() 
	{
		public void onClick(View v)
		{
			showDialog(Preferencias.DIALOGS.AJUSTES_SET_BORRADO.id);
		}
	};
	
	AdapterView.OnItemSelectedListener listenerSpinnerSet= new AdapterView.OnItemSelectedListener() 
	{
	    // Changing set saves the old set's visor and fields before idSetSelected and the mode's
	    // field arrays are switched. Reversing the order would write the old values under the new
	    // set.
	    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) 
	    {
	    		//si hemos cambiado de elemento entonces ejecuto el codigo
	    		if(listaSetsID.get(pos) != idSetSelected)
	    		{
	    			//solo salva el visor si hubo una seleccion previa
	    			//y solo salvo si hubo una seleccion para no salvar en el onCreate cuando el idSetSelected = valor por defecto (-1)
		    		if(idSetSelected != -1)
		    		{
		    			// idSetSelected is -1 on the first selection after onCreate and after
		    			// deleteSet, so nothing is saved for a set that was never loaded or no
		    			// longer exists.
		    			salvarVisor();
		    			salvarAjustes();
		    		}
	    			
					//me paso el id del SET para obtener su modalidad
					idSetSelected = listaSetsID.get(pos);
					
					//obtengo la modalidad y pongo el valor correspondiente al enum
					setModalidad(idSetSelected);
					
					//dibujo de nuevo el visor
					drawVisorValues();
	    		}
	    		setPreferencia(spinnerSets);
	    		
	    		//cambio el valor de spinnersListenersExec, para saber cuando se ha entrado en el listener del onCreate a la primera, y saber
	    		//posteriormente a que se ha seleccionado otra opcion y producir el salvado en el cambio de la modalidad
	    		if(!spinnersListenersExec)
	    		{
	    			// salvarAjustes writes nothing until this flag is set, so the first selection
	    			// made during onCreate cannot save empty fields.
	    			spinnersListenersExec = true;
	    		}
	    }
	
	    public void onNothingSelected(AdapterView<?> parent) 
	    {      
	    	      
	    }
	
	};
	View.OnClickListener listBañadirDialog= new View.OnClickListener() 
	{
		public void onClick(View v)
		{
			EditText ETnombreSet = ((EditText)dialogAñadirSet.findViewById(R.id.ajustes_ETset));
			ContentValues values = new ContentValues();
			Spinner spinnerModalidad = ((Spinner)dialogAñadirSet.findViewById(R.id.ajustes_spinnerModalidad));
			
			//si está en blanco pongo un mensaje de error para que rellene
			if(ETnombreSet.getText().toString().equals(""))
			{
				ETnombreSet.setError(getResources().getText(R.string.noText));
			}else
			{
				//obtengo la modalidad seleccionada
				int idModalidad=spinnerModalidad.getSelectedItemPosition();
				
				//inserto el dato en la base de datos
				values.put("nombre", ETnombreSet.getText().toString());
				// The spinner position is stored as the modalidad value, which setModalidad and
				// drawSpinnerSets later compare against Division ids.
				values.put("modalidad",idModalidad);
				DBwrite.insert("sets", null, values);
				
				//refresco el spinner para añadirlo
				drawSpinnerSets();
				// This selects the last entry, where the new set is expected to appear. That fires
				// listenerSpinnerSet, which saves the previous set and loads the new one.
				spinnerSets.setSelection(listaSetsID.size()-1, true);
				
				dialogAñadirSet.cancel();
			}
			
		}
	};
	
	View.OnClickListener listBcancelarDialog= new View.OnClickListener() 
	{
		public void onClick(View v)
		{
			dialogAñadirSet.cancel();
		}
	};
	
	DialogInterface.OnCancelListener dialogAñadirSetCancelListener = new DialogInterface.OnCancelListener()
	{
		  public void onCancel(DialogInterface dialog)
		  {
			  
			  // OK also closes the dialog through cancel(), so both buttons reach this listener
			  // and unlock rotation.
			  enableRotation();
		      
		      
		  }
	};
	DialogInterface.OnShowListener dialogAñadirSetShowListener = new DialogInterface.OnShowListener()
	{
		  public void onShow(DialogInterface dialog)
		  {
			  
			  // Rotation is locked while the add-set dialog is open.
			  // onRetainNonConfigurationInstance keeps the typed name for the case where the
			  // activity is recreated anyway.
			  disableRotation();
		      
		  }
	};
	
	//salva en la base de datos el visor
	private void salvarVisor()
	{
		ContentValues values = new ContentValues();
		String distancia;
		String vAgujero;
		String vAltura;
		String vDeriva;
		
		//si no hay sets seleccionados entonces no guardo nada y salgo de la funcion
		if(!haySets())
		{
			return;
		}
		
		for(int i=0;i<6;i++)
		{
			distancia = spinners[i].getSelectedItem().toString();
			vAgujero = visorAgujero[i].getText().toString();
			vAltura = visorAltura[i].getText().toString();
			vDeriva = visorDeriva[i].getText().toString();
		
			//si la fila no está seleccionada entonces no almacenará nada 
			//(Considero que si la distancia es vacio es que el usuario no quiere guardar nada)
			if(!(distancia.equals(getResources().getStringArray(R.array.ajustes_distancias)[0])) && visorAltura[i].isEnabled())
			{
				// A row is saved only when its distance is not the default entry and its fields
				// are enabled.
				values.clear();
				values.put("fila", i);
				values.put("setID", idSetSelected);
				values.put("distancia", distancia);
				values.put("agujero", vAgujero);
				values.put("visorAltura", vAltura);
				values.put("visorDeriva", vDeriva);
				values.put("fecha",System.currentTimeMillis());
				
				// haCambiadoVisor returns -1 when no row exists (insert), 1 when a value differs
				// (update) and 0 when nothing changed (no write).
				switch(haCambiadoVisor(i, distancia, vAgujero, vAltura, vDeriva))
				{
					//no hay que guardar el cambio
					case 0:
						break;
					//hay que crear un nuevo registro
					case -1:
						DBwrite.insert("visor", null, values);
						break;
					//hay que actualizar el registro existente
					case 1:
						// The update rewrites every row for this fila and set, including fecha.
						DBwrite.update("visor", values, "fila="+i+" AND setID = "+idSetSelected, null);
						break;
					default: break;
				}
			}
		}
	}
	
	public void salvarAjustes()
	{
		ContentValues values = new ContentValues();
		Preferencias.AjustesVarios t = null;
		
		//si no hay sets seleccionados entonces no guardo nada y salgo de la funcion
		if(!haySets())
		{
			return;
		}
		
		int i=0;
		// Rows in ajustes are only ever inserted and stamped with fecha, so every saved change
		// adds a new row.
		while(etAjustes[i] != null && spinnersListenersExec)
		{
			//si no han cambiado no los meto en la base de datos
			if(strAjustes[i]==null || etAjustes[i].getText().toString().equals(strAjustes[i]))
			{
				// A field whose text equals the snapshot taken when the set was loaded is skipped.
				// Because initStrAjustes fills the snapshot with "", empty untouched fields are
				// skipped as well.
				i++;
				continue;
			}
			
			t = (Preferencias.AjustesVarios)etAjustes[i].getTag();
			
			values.clear();
			values.put("valor",etAjustes[i].getText().toString());
			values.put("nombre",t.getNombreCampo());
			values.put("modalidad", modalidadSelected.getId());
			values.put("setID", idSetSelected);
			values.put("fecha",System.currentTimeMillis());
			
			DBwrite.insert("ajustes", null, values);
			
			i++;
		}
		
		
	}
	
	@Override
	protected void onPause() {
		// Both saves need the open database, so they run before the close. onResume reopens both
		// handles.
		super.onPause();
		
		//salvo el visor
		salvarVisor();
		
		//salvo los valores del resto de controles
		salvarAjustes();
		
		//cierros la base de datos
		dbWrapper.close();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The handles are fetched again because onPause closed the wrapper.
		DBread = dbWrapper.getReadableDatabase();
		DBwrite = dbWrapper.getWritableDatabase();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		
	}


	//cuando el registro ya existe mira si ha habido cambio de sus valores
	//-1 == no existe el registro - 1 == ha habido cambio -0 == nada ha cambiado
	private int haCambiadoVisor (int fila,String distancia,String ajustesAgujero,String ajustesAltura,String ajustesDeriva)
	{
		// Only the newest row by fecha is compared with what is on screen.
		Cursor cursor = DBread.query("visor", null,"fila = "+fila+" AND setID = "+idSetSelected, null, null, null, "fecha DESC");
		String agujero2;
		String altura2Visor;
		String deriva2Visor;
		String distancia2;
		
		//si tiene algun valor entonces es que ya existe la fila
		if(cursor.moveToFirst())
		{
			agujero2 = cursor.getString(cursor.getColumnIndex("agujero"));
			altura2Visor = cursor.getString(cursor.getColumnIndex("visorAltura"));
			deriva2Visor = cursor.getString(cursor.getColumnIndex("visorDeriva"));
			distancia2 = cursor.getString(cursor.getColumnIndex("distancia"));
			
			//si ha habido un cambio de algun valor en el registro
			if(!(agujero2.equals(ajustesAgujero)) || !(altura2Visor.equals(ajustesAltura)) || !(deriva2Visor.equals(ajustesDeriva)) || !(distancia2.equals(distancia)))
			{
				cursor.close();
				return 1;
			}else 
			{
				cursor.close();
				return 0;
			}
		}else
		{
			cursor.close();
			return -1;
		}
		
	}
	
	private void deleteSet()
	{
		int posSelecItem;
		int idSet;
		Spinner spinnerSets = (Spinner)((Activity)context).findViewById(R.id.ajustes_spinnerSets);
		// The position is found by matching the display string, and it also indexes the parallel
		// listaSetsID.
		posSelecItem = ((ArrayAdapter<String>)spinnerSets.getAdapter()).getPosition((String) spinnerSets.getSelectedItem());
		idSet = listaSetsID.get(posSelecItem);
		// Child rows in ajustes and visor are removed by setID along with the set itself.
		DBwrite.delete("sets", "_id = "+idSet, null);
		DBwrite.delete("ajustes", "setID = "+idSet, null);
		DBwrite.delete("visor", "setID = "+idSet, null);
		listaSetsID.remove(posSelecItem);
		// Resetting to -1 makes the next set selection skip saving, so the deleted set's rows are
		// not written back.
		idSetSelected = -1;
		
		//si no quedan sets oculto los ajustes y deshabilito el spinner
		if(!haySets())
		{
			spinnerSets.setEnabled(false);
			findViewById(R.id.ajustes_otrosRecurvo).setVisibility(View.GONE);
			findViewById(R.id.ajustes_otrosCompuesto).setVisibility(View.GONE);
			
			//reseteo todos los spinners y los deshabilito,con todos los valores para ajustes_rec y ajustes_comp
			
			drawVisorValues();
		}
		
		//RESETEO el spinner de los juegos de tiro
		drawSpinnerSets();
	}
	
	/**
	 * True when at least one set exists. Each call runs a fresh count query.
	 */
	public boolean haySets()
	{
		Cursor cursor = DBread.query("sets", null,null, null,null,null,null);
		int numSets = cursor.getCount();
		cursor.close();
		return numSets > 0;
	}
	
	//activa la rotación
	public void enableRotation()
	{
		// Orientation goes back to following the system.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);	
	}
	
	//desactiva la rotación y mantiene la orientación actual
	public void disableRotation()
	{
		// This locks the orientation the screen has now. When it is neither landscape nor
		// portrait, it falls back to ignoring the sensor.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		else
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		else
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		}
	}
	
	//indica el número de la fila de spinners según su id
	private int numSpinnerById(int id)
	{
		int i;
		for(i=0;i< spinners.length;i++)
		{
			if(spinners[i].getId() == id)
			{
				return i;
			}
		}
		// -1 means none of the six row spinners has this id.
		return -1;
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// The typed set name is kept only while the add-set dialog is showing. onCreate reads it
		// back into statusData, and onPrepareDialog restores it.
		DatosEstado data = new DatosEstado();
		
	      //Salvo el estado del editTextt
	      if(dialogAñadirSet != null && dialogAñadirSet.isShowing())
	      {
		      data.nombreSet = ((EditText)dialogAñadirSet.findViewById(R.id.ajustes_ETset)).getText().toString();
	      }
	      
	      return data;
	}
	
	//diferentes dialogs
	protected Dialog onCreateDialog(int id)
	{
		 // The dialog id is used as an ordinal here too, so the same id-equals-position rule
		 // applies as in onCreateDialog.
		 Preferencias.DIALOGS [] ds = Preferencias.DIALOGS.values();
		 Dialog res=null;
		 
		 // The dialog id is used as an index into DIALOGS.values(), so each constant's id has to
		 // equal its ordinal position or the wrong case runs.
		 switch(ds[id])
		 {
		 	case AJUSTES_SET_AÑADIDO: 
		 		//creo al di dialog
		 		dialogAñadirSet = new Dialog(this);
		 		
		 		//cargo el layout
		 		dialogAñadirSet.setContentView(R.layout.ajustes_dialog_add_set);
		 		
		 		//seleccionamos el titulo
		 		dialogAñadirSet.setTitle(R.string.ajustes_dropDownAddSetTitle);
		 		
		 		//seleccionar los botones
		 		dialogAñadirSet.findViewById(R.id.ajustes_dialogAddSetBok).setOnClickListener(listBañadirDialog);
		 		dialogAñadirSet.findViewById(R.id.ajustes_dialogAddSetBcancelar).setOnClickListener(listBcancelarDialog);
		 		
		 		//cuando se cancele habilito la rotación
		 		dialogAñadirSet.setOnCancelListener(dialogAñadirSetCancelListener);
		 		
		 		dialogAñadirSet.setOnShowListener(dialogAñadirSetShowListener);
		 		
		 		//selecciono el dialogAddSet
		 		res = dialogAñadirSet;
		 	break;
		 	case AJUSTES_SET_BORRADO:
		 		res=new AlertDialog.Builder(this)
				  .setMessage(context.getResources().getString(R.string.ajustes_dialogConfirmacion))
				  .setCancelable(false)
				  .setPositiveButton(context.getResources().getString(android.R.string.yes), new DialogInterface.OnClickListener() 
				  {
					  public void onClick(DialogInterface dialog, int id)
					  {
						  deleteSet();
					  }
				  })
				  .setNegativeButton(context.getResources().getString(android.R.string.no), new DialogInterface.OnClickListener()
				  {
				        public void onClick(DialogInterface dialog, int id)
				        {
				        	 dialog.cancel();
				        }
				  }).create();
		 	break;
		 	default:break;
		 }
		 return res;
	}
	 
	 public void onPrepareDialog(int id, Dialog d)
	 {
		 // When a retained name exists, it is put back in place of the usual reset of the name and
		 // mode.
		 Preferencias.DIALOGS [] ds = Preferencias.DIALOGS.values();
		 
		 switch(ds[id])
		 {
		 	case AJUSTES_SET_AÑADIDO: 
		 		//reseteo los campos del ventana dialog añadir sets
		 		if(statusData != null)
		 		{
		 			((EditText)dialogAñadirSet.findViewById(R.id.ajustes_ETset)).setText(statusData.nombreSet);
		 			// Put back once: the next opening starts empty again.
		 			statusData = null;
		 		}else
		 		{
		 			((EditText)dialogAñadirSet.findViewById(R.id.ajustes_ETset)).setText("");
			 		((Spinner)dialogAñadirSet.findViewById(R.id.ajustes_spinnerModalidad)).setSelection(0);
		 		}
		 		
	 		break;
		 	default:break;
		 }
	 }
	 
	 public void setModalidad(int idSet)
	 {
		//obtengo la modalidad y pongo el valor correspondiente al enum
		Cursor c = DBread.query("sets", null, "_id = "+idSet, null, null, null, null);
		// This assumes idSet exists in sets. Reading a column after moveToFirst on an empty cursor
		// throws.
		c.moveToFirst();
		final int modalidad = c.getInt(c.getColumnIndex("modalidad"));
		c.close();
		
		// This swaps etAjustes and strAjustes to the mode's arrays, so it must run after any save
		// of the previous set.
		if(modalidad==Preferencias.Division.RECURVO.getId())
		{
			modalidadSelected = Preferencias.Division.RECURVO;
			
			//hago visible los tiros del recurvo y oculto los de compuesto
			findViewById(R.id.ajustes_otrosRecurvo).setVisibility(View.VISIBLE);
			findViewById(R.id.ajustes_otrosCompuesto).setVisibility(View.GONE);	
			
			//obtengo los campos para recurvo
			etAjustes = etAjustesRecurvo;
			strAjustes=strAjustesRecurvo;
		}else if(modalidad==Preferencias.Division.COMPUESTO.getId())
		{
			modalidadSelected = Preferencias.Division.COMPUESTO;
			
			//pongo el linear del recurvo a gone
			findViewById(R.id.ajustes_otrosRecurvo).setVisibility(View.GONE);
			findViewById(R.id.ajustes_otrosCompuesto).setVisibility(View.VISIBLE);
			
			//obtengo los campos para compuesto
			etAjustes = etAjustesCompuesto;
			strAjustes=strAjustesCompuesto;
		}
		
		//inicio el array de String strAjustes a cadena vacia "" en cada indice
		initStrAjustes();
		
		// The fresh "" baseline is set first, then overwritten by the values loaded here.
		drawAjustesVarios();
	 }
	 
	 
	 
	 
	 
	/**
	 * An input filter in the android.text.InputFilter contract, where null keeps the typed text
	 * and "" drops it. One constructor builds a numeric range filter and the other a filter for
	 * two character ranges.
	 */
	public class InputFilterMinMax implements InputFilter //aqui enviamos el valor maximo y minimo que podrá contener el campo
	{
		private float min,max;
		private char cMin,cMax;
		private char cMin2,cMax2;
		private Preferencias.FILTER_TYPE type;
		
		public InputFilterMinMax(float min, float max) 
		{
				this.min = min;
				this.max = max;//aqui extraemos el valor maximo y minimos
				this.type = Preferencias.FILTER_TYPE.INTEGER;
		}
		
		public InputFilterMinMax(char min,char max,char min2,char max2) 
		{
			this.cMin = min;
			this.cMax = max;//aqui extraemos el valor maximo y minimos
			this.cMin2 = min2;
			this.cMax2 = max2;
			this.type = Preferencias.FILTER_TYPE.CHAR;
	    }
		
		
	    /**
	     * The bounds may be given in either order, so (a, z) and (z, a) accept the same range.
	     */
	    private boolean isInRange(char a, char b,char c)
	    {
	    	boolean res;
	        if (b > a) 
	        {
	            if (c >= a && c <= b) 
	            {
		                res = true;
		        }else
	        	{
	        		res=false;
	        	}
	        }else
	        {
	        	if(c >= b && c <= a) 
	        	{
			      res = true;
			        
		        }else
		        {
		        	res=false;
		        }
	        }
	
	        return res;
	    }
	    
	    //para poder recibir mayor o menor 
	    private boolean isInRange(float a, float b,float c)
	    {
	    	boolean res;
	        if (b > a) 
	        {
	            if (c >= a && c <= b) 
	            {
		                res = true;
		        }else
	        	{
	        		res=false;
	        	}
	        }else
	        {
	        	if(c >= b && c <= a) 
	        	{
			      res = true;
			        
		        }else
		        {
		        	res=false;
		        }
	        }
	
	        return res;
	    }
		
		/**
		 * The constructor used picks the mode: float bounds give number checking and char bounds
		 * give single-letter checking.
		 */
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) 
		{
			CharSequence res=null;
			
			if(type == Preferencias.FILTER_TYPE.INTEGER)
			{
				//procesa el integer
				res = processInt(source,start,end,dest);
			}else
			{
				//procesa el char
				res = processChar(source,start,end,dest);
			}
			
			return res;
		}
		
		/**
		 * The candidate value is built by appending the typed text to the current text. With
		 * bounds of -9999 and 9999, "12" plus "3" gives 123 and is kept, while "9999" plus "9"
		 * gives 99999 and is dropped.
		 */
		private CharSequence processInt(CharSequence source,int start, int end, Spanned dest)
		{
			float valor=-1f;
			CharSequence res="";
			
			//si es el primero y me meten el guión entonces lo dejo meter  -----------------------------------
			if(dest.toString().length() == 0  && source.toString().equals("-"))
			{
				// A lone "-" cannot be parsed, so it is let through here when the field is empty
				// to allow negative numbers to be typed.
				return null;
			}
			//permitimos los números decimales solamente si es 0
			if(dest.toString().equals("0") && !source.toString().equals("."))
			{
				// After a single "0" only "." may follow, so "05" cannot be typed but "0.5" can.
				return "";
			}else if(dest.toString().length()>6)
			{
				//no puede haber más de 6 digitos
				return "";
			}
			//--------------------------------------------------------------------------------------------
			
			try 
			{
				//obtengo el valor del numero y comparo con el maximo y minimo
				valor = Float.parseFloat(dest.toString()+source.toString());
				// Text that does not parse, such as "1.2.", falls through to res and is rejected.
				if(isInRange(min, max, valor)) 
				{ 
					return null;
				}
			}catch (NumberFormatException nfe)
			{
				
			}
			
			return res;
		}
		
		/**
		 * This accepts a single letter only: once the field has one character every further input
		 * is dropped.
		 */
		private CharSequence processChar(CharSequence source,int start, int end, Spanned dest)
		{
			CharSequence res="";
			char input;
			//solo puede tener un caracter
			if(dest.toString().length()>0)
			{
				// An empty source (a deletion) returns "", which still removes the text.
				return "";
			}
			
			//si no entro ningún caracter
			if(source.toString().length() <= 0)
			{
				return res;
			}
			//obtengo el caracter que me ha llegado y lo compruebo a ver si está entr a-z y A-Z
			input=source.toString().charAt(0);
			// Ñ and ñ are outside both ranges, so they are allowed explicitly.
			if(isInRange(cMin, cMax, input) || isInRange(cMin2, cMax2, input) || source.toString().equals("Ñ") || source.toString().equals("ñ"))
			{
				res = null;
			}
			
			return res;
		}
		
	}
	
	/**
	 * This is the state carried across a configuration change. nombreSet holds the text of the
	 * add-set dialog when it was showing, otherwise it stays null.
	 */
	public class DatosEstado
	 {
		 public String nombreSet;
	 }
	
	
	
}
