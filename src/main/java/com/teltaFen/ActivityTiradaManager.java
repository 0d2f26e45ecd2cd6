/*
 * Lists the stored tiradas from the database, lets the user mark rows, delete the marked ones and
 * add a custom tirada through a dialog. onResume opens a readable and a writable database handle,
 * loads the tiradas array through Funciones.leerDatosTiradas and binds an AdapterTirada that reads
 * that outer array directly. Menu items show the add dialog, show the delete confirmation or
 * change the selection. After a save or a delete the array is reloaded and the adapter notified.
 * While the add dialog is showing, screen rotation is locked, and it is unlocked on cancel or
 * save.
 */
package com.teltaFen;

import static com.teltaFen.Preferencias.MAX_RONDAS;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnShowListener;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.teltaFen.Preferencias.CronoTipoTirada;
import com.teltaFen.Preferencias.DIALOGS;
import com.teltaFen.Preferencias.Distancia;
import com.teltaFen.Preferencias.TipoDiana;

import java.util.ArrayList;

/**
 * Database handles are opened in onResume and closed in onPause, so every member that touches
 * DBread or DBwrite must run between those two calls.
 */
public class ActivityTiradaManager extends Activity {

    /**
     * Created once in onCreate and reused to reopen both handles on every resume.
     */
    private DBwrapper dbWrapper;
	private SQLiteDatabase DBread;
	private SQLiteDatabase DBwrite;
    private Spinner spinnerNumRondas;
    private Spinner spinnerNumFlechasPorEntrada;
    private Spinner spinnerNumEntradasPorRonda;

    /**
     * Filled by onCreateDialog with the four per-round spinners, indices 0 to 3 standing for
     * rounds 1 to 4; the save listener reads them by that index.
     */
    private Spinner[] spinnersDianas = new Spinner[MAX_RONDAS];
    private Spinner[] spinnersDists = new Spinner[MAX_RONDAS];
  
    /**
     * Replaced as a whole after every save and delete; AdapterTirada and onPrepareOptionsMenu both
     * read this field rather than a copy.
     */
    private Tirada[] tiradas;
    
    private ListView listaTiradas;

    /**
     * Set in onCreateDialog and also used by the rounds spinner listener to reach the per-round
     * table inside the dialog.
     */
    Dialog dialogTiradaNueva = null;

    private EditText descTirada = null;
    private Button bGuardarTirada = null;
    
    private Spinner spinnerCronometro = null;
    
    /**
     * Row clicks pass the clicked view to the adapter, which reads the tirada id from the view's
     * tag.
     */
    AdapterView.OnItemClickListener listenerLista = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			((AdapterTirada)listaTiradas.getAdapter()).toggleSelection(view);
		}
	};
	
    AdapterView.OnItemClickListener listenerListaDianas = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			((AdapterTirada)listaTiradas.getAdapter()).toggleSelection(view);
		}
	};
	
	/**
	 * Shows the first position + 1 rows of the per-round table and hides the rest, so the visible
	 * rows follow the chosen number of rounds.
	 */
	AdapterView.OnItemSelectedListener listSpinnerNumRondas = new AdapterView.OnItemSelectedListener() {
		@Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// The loop assumes this layout has at least MAX_RONDAS children, one per round, in
			// round order.
			LinearLayout tablaDianas = (LinearLayout)dialogTiradaNueva.findViewById(R.id.tiradaMan_tablaDianasCustom);

			for(int i = 0; i < MAX_RONDAS; i++) {
				// Position 1, for example, keeps children 0 and 1 visible and sets every later
				// child to GONE.
				if(i <= position) {
					tablaDianas.getChildAt(i).setVisibility(View.VISIBLE);
				} else {
					tablaDianas.getChildAt(i).setVisibility(View.GONE);
				}
			}
        }

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
    };
    
    
	/**
	 * Validates the name, builds one row for the tiradas table from the dialog's spinners, inserts
	 * it, reports the result, closes the dialog and reloads the list.
	 */
	View.OnClickListener listenerBotonGuardarTirada = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			
			// With an empty name only the field error is set and the dialog stays open, so nothing
			// is written.
			if(descTirada.getText().toString().equals("")) {//Nombre vacío
				descTirada.setError(getResources().getString(R.string.entre_errorNombreTirada));
			} else {//Correcto
				ContentValues values = new ContentValues();
				
				// Spinner positions are used as indexes into these enum arrays; this works because
				// both spinner adapters list the enum values in values() order.
				TipoDiana[] dianas = TipoDiana.values();
				Distancia[] dists = Distancia.values();
				
				//Obtener el número de filas a añadir
				int numRondas = Integer.parseInt((String) spinnerNumRondas.getSelectedItem());
				
				values.put("numFlechasPorEntrada", Integer.parseInt((String) spinnerNumFlechasPorEntrada.getSelectedItem()));
				values.put("numEntradasPorRonda", Integer.parseInt((String) spinnerNumEntradasPorRonda.getSelectedItem()));
				values.put("numRondas", numRondas);
				// getSelectedItemId goes through AdapterCronoTiposTirada.getItemId, so the stored
				// value is the crono type's id, not its list position.
				values.put("cronoTipoTirada", spinnerCronometro.getSelectedItemId());
				
				values.put("IDdescripcion", "");//Tiradas personalizadas sin ID de descripción
				values.put("descripcion", descTirada.getText().toString());
				
				//Switch con fallthrough para insertar el número entrante de filas
				switch (numRondas) {
				case 4://Si tiene 4 rondas
					values.put("dianaRonda4", dianas[spinnersDianas[3].getSelectedItemPosition()].getId());
					values.put("distRonda4", dists[spinnersDists[3].getSelectedItemPosition()].id);
				case 3:
					values.put("dianaRonda3", dianas[spinnersDianas[2].getSelectedItemPosition()].getId());
					values.put("distRonda3", dists[spinnersDists[2].getSelectedItemPosition()].id);
				case 2:
					values.put("dianaRonda2", dianas[spinnersDianas[1].getSelectedItemPosition()].getId());
					values.put("distRonda2", dists[spinnersDists[1].getSelectedItemPosition()].id);
				case 1: //Si hay 1 ronda
					values.put("dianaRonda1", dianas[spinnersDianas[0].getSelectedItemPosition()].getId());
					values.put("distRonda1", dists[spinnersDists[0].getSelectedItemPosition()].id);
					break;
				}
				
				//Si se inserta correctamente
				if(DBwrite.insert("tiradas", null, values) != -1) {
					//Mostrar mensaje de tirada insertada correctamente
					Funciones.showDialog(ActivityTiradaManager.this, R.string.tiradaMan_confTiradaGuardada, null, null).show();
				} else {
					//Mostrar mensaje de error al insertar la tirada
					Funciones.showDialog(ActivityTiradaManager.this, R.string.tiradaMan_confTiradaGuardadaError, null, null).show();
				}

				// dismissDialog keeps the managed dialog for reuse, so the next showDialog skips
				// onCreateDialog and shows the same spinners with their last selections.
				dismissDialog(DIALOGS.TIRADA_MAN_AÑADIR_TIRADA.id);
				// Dismissing does not fire the cancel listener, so the rotation lock set on show
				// has to be released here as well.
				enableRotation();

				//AÑADIR MODIFICACION A LA LISTA
				tiradas = Funciones.leerDatosTiradas(DBread);
				
				((AdapterTirada)listaTiradas.getAdapter()).notifyDataSetChanged();
				
			}
		}
	};
	
	/**
	 * Fires when the dialog is cancelled, for example with the back key, and releases the rotation
	 * lock taken on show.
	 */
	OnCancelListener dialogAñadirTiradaCancelListener = new OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			enableRotation();
		}
	};
	
	OnShowListener dialogAñadirTiradaShowListener = new OnShowListener() {
		@Override
		public void onShow(DialogInterface dialog) {
			// Locks the current orientation while the dialog is up so a rotation does not recreate
			// the activity beneath it. The cancel listener and a save undo the lock.
			disableRotation();
		}
	};
	
    
	/**
	 * Only the helper is created here; the handles themselves are opened in onResume.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tirada_manager_main);     
        
        dbWrapper = new DBwrapper(this, DBwrapper.DATABASE_NAME, null);
    }
    
	/**
	 * Each resume reopens both handles, rereads the tiradas and installs a new AdapterTirada.
	 * Because of this, the set of selected rows starts empty after every pause and resume.
	 */
	@Override
    protected void onResume() {
		super.onResume();
		//BBDD
        DBread = dbWrapper.getReadableDatabase();
        DBwrite = dbWrapper.getWritableDatabase();
		tiradas = Funciones.leerDatosTiradas(DBread);

        //Lista tiradas
		listaTiradas = (ListView) findViewById(R.id.tiradaMan_lvTiradas);
        AdapterTirada tiradasListAdapter = new AdapterTirada(this,R.layout.tirada_manager_row_list);
        listaTiradas.setAdapter(tiradasListAdapter);
        
        //Asignamos el listener para que se cambie el fondo de las tiradas
        listaTiradas.setOnItemClickListener(listenerLista);
    }
	
	/**
	 * Closes the handles opened in onResume. Any database call made while paused would use closed
	 * handles.
	 */
	@Override
    protected void onPause() {
		super.onPause();
		DBread.close();
		DBwrite.close();
	}

	/**
     * Método que se llamará para almacenar la información privada del Activity.
     * No se retiene nada.
     */
	@Override
    public Object onRetainNonConfigurationInstance() {
    	return null;
    }
	
	/**
	 * Activa el modo de rotación
	 */
	public void enableRotation() {//HABILITAMOS LA ROTACIÓN
		// UNSPECIFIED hands the orientation choice back to the system, undoing any fixed value set
		// by disableRotation.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}
	
	/**
	 * Desactiva el modo de rotación (se mantiene siempre en la orientación actual)
	 */
	public void disableRotation() {//DESHABILITAMOS LA ROTACIÓN
		// Fixes the requested orientation to the current one. When the configuration reports
		// neither landscape nor portrait, NOSENSOR is used instead.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			//Orientacion landscape
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			//Orientacion portrait
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			//Orientacion indefinida
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		}
	}
	

    /**
     * Called by the managed dialog system the first time each id is shown. The id indexes
     * DIALOGS.values(), so each DIALOGS id must equal its ordinal. Returns null for ids it does
     * not handle.
     */
    @Override
    protected Dialog onCreateDialog(int  id) {
    	Dialog res = null;
    	
    	switch (DIALOGS.values()[id]) {
			case TIRADA_MAN_AÑADIR_TIRADA:
				//Obtenemos los datos y los pasamos a un array para crear el SpinnerAdapter
				Distancia[] dists = Distancia.values();
				// Descriptions are built in enum order, so a spinner position equals the Distancia
				// ordinal that the save listener looks up.
				String[] descDists = new String[dists.length];
		        for(int i = 0; i < descDists.length; i++) {
		        	descDists[i] = dists[i].desc;
		        }
		        
				ArrayAdapter<String> distsAdapter = new ArrayAdapter<String>(this,
			            android.R.layout.simple_spinner_item, descDists);
				distsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				
				// One adapter instance is shared by the four diana spinners.
				AdapterDianas dianasAdapter = new AdapterDianas(this);

				//Cargamos el dialogo
				dialogTiradaNueva = new Dialog(this);
				dialogTiradaNueva.setContentView(R.layout.tirada_manager_add_tirada);
				dialogTiradaNueva.setTitle(R.string.tiradaMan_añadirTirada);
				
				
				//Obtenemos los Spinner 
				spinnerNumFlechasPorEntrada = (Spinner)dialogTiradaNueva.findViewById(R.id.tiradaMan_spinnerNumFlechasPorEntrada);
				spinnerNumEntradasPorRonda = (Spinner)dialogTiradaNueva.findViewById(R.id.tiradaMan_spinnerNumEntradasPorRonda);
				spinnerNumRondas =  (Spinner)dialogTiradaNueva.findViewById(R.id.tiradaMan_spinnerNumRondas);
				
				//Añadimos Listener:
				spinnerNumRondas.setOnItemSelectedListener(listSpinnerNumRondas);
				spinnerCronometro = (Spinner)dialogTiradaNueva.findViewById(R.id.tiradaMan_spinnerCronometro);
				
				//Creamos los adaptadores y los asignamos
				
				spinnersDianas[0] = (Spinner)dialogTiradaNueva.findViewById(R.id.tiradaMan_spinnerDianaRonda1);
				spinnersDianas[0].setAdapter(dianasAdapter);
				spinnersDianas[1] = (Spinner)dialogTiradaNueva.findViewById(R.id.tiradaMan_spinnerDianaRonda2);
				spinnersDianas[1].setAdapter(dianasAdapter);
				spinnersDianas[2] = (Spinner)dialogTiradaNueva.findViewById(R.id.tiradaMan_spinnerDianaRonda3);
				spinnersDianas[2].setAdapter(dianasAdapter);
				spinnersDianas[3] = (Spinner)dialogTiradaNueva.findViewById(R.id.tiradaMan_spinnerDianaRonda4);
				spinnersDianas[3].setAdapter(dianasAdapter);
				
				spinnersDists[0] = (Spinner)dialogTiradaNueva.findViewById(R.id.tiradaMan_spinnerDistRonda1);
				spinnersDists[0].setAdapter(distsAdapter);
				spinnersDists[1] = (Spinner)dialogTiradaNueva.findViewById(R.id.tiradaMan_spinnerDistRonda2);
				spinnersDists[1].setAdapter(distsAdapter);
				spinnersDists[2] = (Spinner)dialogTiradaNueva.findViewById(R.id.tiradaMan_spinnerDistRonda3);
				spinnersDists[2].setAdapter(distsAdapter);
				spinnersDists[3] = (Spinner)dialogTiradaNueva.findViewById(R.id.tiradaMan_spinnerDistRonda4);
				spinnersDists[3].setAdapter(distsAdapter);
				
				//Referenciamos al EditText descTirada y al Button bGuardarTirada
				descTirada = (EditText)dialogTiradaNueva.findViewById(R.id.tiradaMan_descTiradaCustom);
				bGuardarTirada = (Button)dialogTiradaNueva.findViewById(R.id.tiradaMan_BguardarConfiguracionTirada);
				
				//Añadimis el listener al botón
				bGuardarTirada.setOnClickListener(listenerBotonGuardarTirada);
				
				//Asignamos listeners para la rotacion de pantallas
				dialogTiradaNueva.setOnCancelListener(dialogAñadirTiradaCancelListener);
				// Registers the listener that locks orientation on show; it pairs with the cancel
				// listener and with enableRotation in the save listener.
				dialogTiradaNueva.setOnShowListener(dialogAñadirTiradaShowListener);
				
				//Creamos el adaptador para los tiempos del cronometro y lo insertamos
				AdapterCronoTiposTirada adapter = new AdapterCronoTiposTirada(this, R.layout.tirada_manager_crono_tiradas_row, R.layout.tirada_manager_crono_tiradas_row_dropdown, CronoTipoTirada.getTiradasNoUntie());
				spinnerCronometro.setAdapter(adapter);
				
				res = dialogTiradaNueva;
				
				break;
			// Builds the yes/no confirmation shown by the delete-selected menu item.
			case TIRADA_MAN_TIRADA_AÑADIDA:
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.tiradaMan_confBorrarTirada)
				       .setCancelable(false)
				       .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				           // AlertDialog buttons dismiss the dialog themselves, so this handler
				           // only deletes the selected rows through the adapter.
				           public void onClick(DialogInterface dialog, int id) {
				        	   //Eliminar de la base de datos cada tirada seleccionada en la lista
				        	   ((AdapterTirada)listaTiradas.getAdapter()).removeTiradasSelected();
				           }
				       })
				       .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				        	   dismissDialog(DIALOGS.TIRADA_MAN_TIRADA_AÑADIDA.id);
				           }
				       });
			
				res = builder.create();
				
				break;
				
			default:
				break;
		}

		return res;
    } 
	
    /**
     * Runs before the menu is shown. With no tiradas, the delete and selection items are disabled,
     * so they cannot act on an empty list.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
		if(tiradas.length == 0) { //Si no hay tiradas
			menu.findItem(R.id.tiradaMan_deleteSelected).setEnabled(false);	
        	menu.findItem(R.id.tiradaMan_selectAll).setEnabled(false);	
			menu.findItem(R.id.tiradaMan_selectNone).setEnabled(false);	
		} else { //Si hay tiradas
            menu.findItem(R.id.tiradaMan_deleteSelected).setEnabled(true);	
            menu.findItem(R.id.tiradaMan_selectAll).setEnabled(true);	
			menu.findItem(R.id.tiradaMan_selectNone).setEnabled(true);	
		}
    	
    	return super.onPrepareOptionsMenu(menu);
    }
    
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.tirada_manager_menu, menu);
        
    	return true;
    }

	/**
	 * Handled items report true; any other item falls through to the superclass result.
	 */
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;
        
        switch (item.getItemId()) {
			case R.id.tiradaMan_nuevaTirada: //Item de añadir tirada
				showDialog(DIALOGS.TIRADA_MAN_AÑADIR_TIRADA.id);
				consumed = true;
				break;
			case R.id.tiradaMan_deleteSelected: //Item de borrar seleccionadas
				showDialog(DIALOGS.TIRADA_MAN_TIRADA_AÑADIDA.id);
				consumed = true;
				break;
			case R.id.tiradaMan_selectAll: //Item de seleccionar todas
				((AdapterTirada)listaTiradas.getAdapter()).selectAll();
				consumed = true;
				break;
			case R.id.tiradaMan_selectNone: //Item de no seleccionar ninguna
				((AdapterTirada)listaTiradas.getAdapter()).selectNone();
				consumed = true;
				break;  
        }
        if(!consumed){
        	consumed = super.onOptionsItemSelected(item);	
        }
		return consumed;
    }
		
	/**
	 * Adaptador para los spinner de diana
	 *	 
	 */
	public class AdapterDianas extends BaseAdapter{
		/**
		 * Backs the four diana spinners; positions map one to one onto TipoDiana.values().
		 */
		private LayoutInflater inflater = null;
		private int res = R.layout.tirada_manager_diana_row_list;
    	/**
    	 * Kept in values() order because the save listener turns a spinner position back into a
    	 * diana with the same array order.
    	 */
    	private TipoDiana[] dianas = TipoDiana.values();

		public AdapterDianas(Context context){  
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is never reused.
			View v = inflater.inflate(res, null);
			
			//Obtenemos las referencias de las vistas utilizadas para rellenar la filas de la lista
			((ImageView) v.findViewById(R.id.tiradaMan_dianaList_imgDiana)).setImageResource(dianas[position].imgDianaThumb);
			((TextView) v.findViewById(R.id.tiradaMan_dianaList_descDiana)).setText(dianas[position].resDescDiana);
			
			//El tag de la vista almacenará una referencia al id de la diana
			v.setTag(dianas[position].getId());
			
			return v;
		}  
		@Override
		public int getCount() {
			return dianas.length;
		}
		   
		@Override
		public Object getItem(int position) {
			return dianas[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}

	/**
	 * Backs the crono spinner with a separate compact layout for the closed spinner and a fuller
	 * dropdown layout that adds the description.
	 */
	class AdapterCronoTiposTirada extends ArrayAdapter<CronoTipoTirada> { 
		  
		private LayoutInflater inflater = null;
		private int res = 0;
		private int dropDownResId = 0;
		private Resources r = null;
		private CronoTipoTirada[] tiradas = null;
		private int lvSelectedItemId = -1;
		
		public AdapterCronoTiposTirada(Context context, int resourceId, int dropDownResId, CronoTipoTirada[] tiradas){  
			super(context, resourceId, tiradas);
			r = context.getResources();
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.tiradas = tiradas;
			res = resourceId;
			this.dropDownResId = dropDownResId;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = inflater.inflate(res, null);
			
			//Obtenemos las referencias de las vistas utilizadas para rellenar la filas de la lista
			((TextView)v.findViewById(R.id.tiradaMan_lvRow_nombre)).setText(r.getString(tiradas[position].nombre));

			TextView tv = (TextView)v.findViewById(R.id.tiradaMan_lvRow_tiempo);
			// Builds a label, a colon, the seconds value and the seconds word; for example, 120
			// seconds gives the label, then ": 120 ", then the unit string.
			tv.setText(r.getString(R.string.crono_tiempoTiro) + ": " + new Integer(tiradas[position].segundos) + " " + r.getString(R.string.crono_segundos));
			
			//El tag de la vista almacenará una referencia al id de la tirada
			v.setTag(tiradas[position].id);

			return v;
		}  
		
		@Override
		public int getCount() {
			return tiradas.length;
		}
		   
		@Override
		public CronoTipoTirada getItem(int position) {
			return tiradas[position];
		}

		@Override
		public long getItemId(int position) {
			// Returns the crono type's own id, which is the value
			// spinnerCronometro.getSelectedItemId hands to the save listener.
			return tiradas[position].id;
		}
		
		public int getSelectedItemId(){
			return lvSelectedItemId;
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			// The dropdown row fills the same name and time views as getView plus a description
			// view, so the dropdown layout must contain all three ids.
			View v = inflater.inflate(dropDownResId, null);

			//Obtenemos las referencias de las vistas utilizadas para rellenar la filas de la lista
			((TextView)v.findViewById(R.id.tiradaMan_lvRow_nombre)).setText(r.getString(tiradas[position].nombre));
			((TextView)v.findViewById(R.id.tiradaMan_lvRow_desc)).setText(r.getString(tiradas[position].desc));
			((TextView)v.findViewById(R.id.tiradaMan_lvRow_tiempo)).setText(r.getString(R.string.crono_tiempoTiro) + ": " + new Integer(tiradas[position].segundos) + " " + r.getString(R.string.crono_segundos));

			return v;
		}
	}
	
	/**
	 * Adaptador para la lista de tiradas
	 *	 
	 */
	public class AdapterTirada extends BaseAdapter{
		/**
		 * Draws the list from the activity's tiradas field and keeps its own selection of tirada
		 * ids.
		 */
		private LayoutInflater inflater = null;
		private int res = 0;
		private Resources r = null;
		private boolean vacio = false;
		/**
		 * Stores tirada ids, not positions, so a selection still points at the same rows after the
		 * array is reloaded.
		 */
		private ArrayList<Integer> tiradasSelected = new ArrayList<Integer>();
		private Context context = null;

		public AdapterTirada(Context context, int resourceId){  
			this.context = context;
			r = context.getResources();
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			res = resourceId;
		}
		  
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {		
			View v;  
			
			// An empty array is drawn as a single row without a tag, matching getCount returning
			// 1; toggleSelection ignores that row because it has no tag.
			if(tiradas.length != 0) { //Si hay datos en la base de datos
				v = inflater.inflate(res, null);
			
				//Obtenemos las referencias de las vistas utilizadas para rellenar la filas de la lista
				TextView descTirada = (TextView)v.findViewById(R.id.tiradaMan_list_descTirada);
				//Establecemos el nombre de esta tirada personalizada obtenida del Resources
				descTirada.setText(tiradas[position].getDesc(context));
				
				//Rellenar las distancias de las rondas
				for(int i = 0; i < tiradas[position].distancias.length; i++) {
					//Obtener id mediante reflection
					TextView tvTmp = (TextView)v.findViewById(Funciones.getResId("tiradaMan_list_tvRonda" + (i + 1), ActivityTiradaManager.this, R.id.class));
					if(tiradas[position].distancias[i] != null) {
						// A round with distance 70, for example, reads as the round label, then ":
						// 70m". A null distance hides that round's whole row instead.
						tvTmp.setText(r.getString(Funciones.getResId("TVronda" + (i + 1), ActivityTiradaManager.this, R.string.class)) + ": "+tiradas[position].distancias[i].distancia+"m");
					} else {
						((LinearLayout)v.findViewById(Funciones.getResId("tiradaMan_list_rowRonda" + (i + 1), ActivityTiradaManager.this, R.id.class))).setVisibility(View.GONE);
					}
				}
				
				//Rellenar las dianas de las rondas
				for(int i = 0; i < tiradas[position].dianas.length; i++) {
					if(tiradas[position].dianas[i] != null) {
						//Obtener id mediante reflection
						ImageView imgTmp = (ImageView)v.findViewById(Funciones.getResId("tiradaMan_list_imgDianaR" + (i + 1), ActivityTiradaManager.this, R.id.class));
						TextView tvTmp = (TextView)v.findViewById(Funciones.getResId("tiradaMan_list_descDianaR" + (i + 1), ActivityTiradaManager.this, R.id.class));
						
						// The image and text are set only when the round also has a distance, so a
						// diana without a distance leaves its views untouched.
						if(tiradas[position].distancias[i] != null) {
							imgTmp.setImageResource(tiradas[position].dianas[i].imgDianaThumb);
							tvTmp.setText(tiradas[position].dianas[i].resDescDiana);
						}
					} else {
						break;
					}
				}
				
				// Rows are freshly inflated, so unselected rows keep the layout's default
				// background and only selected ids turn dark gray.
				if(tiradasSelected.contains(tiradas[position].id)) {
					v.setBackgroundColor(Color.DKGRAY);
				}

				//El tag de la vista almacenará una referencia al id de la tirada
				v.setTag(tiradas[position].id);
				
			} else { //Si no hay ninguna tirada
				v = inflater.inflate(R.layout.sin_resultados, null);
			}
			
			return v;
		}

		/**
		 * Adds the row's tirada id to the selection if it is absent and removes it if present,
		 * then redraws the list.
		 */
		public void toggleSelection(View v) {
			//La fila de "sin resultados" no tiene tag
			if(v.getTag() == null) {
				return;
			}
			if(tiradasSelected.contains((Integer)v.getTag())){
				// The cast makes remove take an Integer object, so it removes the id value rather
				// than the element at that index.
				tiradasSelected.remove((Integer)v.getTag());
			} else {
				tiradasSelected.add((Integer)v.getTag());
			}
			this.notifyDataSetChanged();
		}

		/**
		 * For each selected id, deletes the tiradas row and every entrenamientos and puntuaciones
		 * row whose tipoTirada matches that id. It then clears the selection, rereads the array
		 * and redraws the list.
		 */
		public void removeTiradasSelected() {
			for(int i = 0; i < tiradasSelected.size(); i++) {
				DBwrite.delete("tiradas", "_id="+tiradasSelected.get(i).toString(), null);
				DBwrite.delete("entrenamientos", "tipoTirada="+tiradasSelected.get(i).toString(), null);
				DBwrite.delete("puntuaciones", "tipoTirada="+tiradasSelected.get(i).toString(), null);	
			}
			// Clearing here keeps ids of deleted rows from staying in the selection.
			tiradasSelected.clear();
			
			tiradas = Funciones.leerDatosTiradas(DBread);
			this.notifyDataSetChanged();			
		} 
		
		public void selectAll() {
			// Clearing first keeps the list free of duplicate ids when some rows were already
			// selected.
			tiradasSelected.clear();
			for(int i = 0; i < tiradas.length; i++) {
				tiradasSelected.add(new Integer(tiradas[i].id));
			}
			this.notifyDataSetChanged();
		}
		
		public void selectNone() {
			tiradasSelected.clear();
			this.notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			//Sin tiradas se muestra una única fila de "sin resultados"
			return (tiradas.length == 0) ? 1 : tiradas.length;
		}

		@Override
		public Object getItem(int position) {
			return tiradas[position];
		}

		@Override
		public long getItemId(int position) {
			// Returns the position, not the tirada id; the tirada id is carried in each row's tag
			// instead.
			return position;
		}
		
	}
	
}
