package com.teltaFen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.teltaFen.Preferencias.CronoEstado;
import com.teltaFen.Preferencias.CronoTipoTirada;
import com.teltaFen.Preferencias.DIALOGS;
import com.teltaFen.Preferencias.PREFERENCIAS;

import java.io.IOException;

public class ActivityCronometro extends Activity{

	ListView listaTiradas = null;
	TextView tvCronometro = null;
	TextView tvTurno = null;
	ImageView semaforo = null;
	Button bStartEnd;
	Button bPauseResume;
	Button bFinalizeEnd;
	Button bLvOk;
	Button bRestartEntrada;
	Button bNuevaTirada;
	/**
	 * Tick interval of the countdown, in milliseconds.
	 */
	final int INTERVALO_ACTUALIZACION_TIMER = 100; //En mili segundos. Intervalo de actualizacion del cronometro.
	final int TIEMPO_PREAMBULO = 10000; // En milisegundos
	CuentaAtras timer;
	CronoEstado estadoActual;
	long timeCronoActual = 0;
	TableRow filaBotonesRestart = null;
	Handler handler = new Handler();
	PlayerSilbato mp = null;
	RadioGroup radioButtons = null; //Boton de dos opciones: ABCDCDAB / ABCDABCD
	RadioButton rbABCDCDAB = null;
	RadioButton rbABCDABCD = null;
	CheckBox cbDobleTurno = null;
	CronoTipoTirada tiradaSelected;
	SharedPreferences prefs = null;
	SharedPreferences.Editor editPrefs = null;
	Dialog dialogInicio = null;
	boolean dobleTurno; //Indica si se esta en una tirada de Doble Turno
	MediaPlayer mp30Secs = null; //Audio que suena cuando quedan 30 segundos
	TextView tvNumArrows = null; //Texto: Numero de flechas
	Spinner spinnerNumArrows = null; //Spinner: A elegir el numero de flechas por tanda.
	/**
	 * 1-based; reset to 1 at the start of a match, on a restart and after the last arrow.
	 */
	int match_currentArrow; //Numero de flecha
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.crono_main);	    
	    
	    //Preferencias
	    prefs = getSharedPreferences(Preferencias.PREFERENCIAS_NAME, MODE_PRIVATE);
	    editPrefs = prefs.edit();
	    
	    //GESTIONAR LA ROTACION
	    //Al girarse el dispositivo, Android destruye y recrea el Activity
	    //El estadoActual del cronometro se recupera con getLastNonConfigurationInstance()
	    
	    // *** Obtenemos las referencias de los elementos de la UI
	    tvCronometro = (TextView)findViewById(R.id.crono_tvCronometro);
	    tvTurno = (TextView)findViewById(R.id.crono_TVturno);
	    semaforo = (ImageView)findViewById(R.id.crono_ImgSemaforo);
	    bStartEnd = (Button)findViewById(R.id.crono_bStartEnd);
	    bPauseResume = (Button)findViewById(R.id.crono_bPauseResume);
	    bFinalizeEnd = (Button)findViewById(R.id.crono_bFinalizeEnd);
	    bRestartEntrada = (Button)findViewById(R.id.crono_bRestartEntrada);
	    bNuevaTirada = (Button)findViewById(R.id.crono_bNuevaTirada);
	    // *** Añadimos los listeners a los botones
	    bStartEnd.setOnClickListener(listenerBoton);
	    bNuevaTirada.setOnClickListener(listenerBoton);
	    bPauseResume.setOnClickListener(listenerBoton);
	    bFinalizeEnd.setOnClickListener(listenerBoton);
	    bRestartEntrada.setOnClickListener(listenerBoton);
	    bNuevaTirada.setOnClickListener(listenerBoton);
	    
	     
	    
	    // getLastNonConfigurationInstance() returns null on a first launch and the DatosEstado
	    // from onRetainNonConfigurationInstance() after a rotation; the views must already be
	    // looked up because the restore below calls setUIState with them.
	    DatosEstado statusData = (DatosEstado)getLastNonConfigurationInstance();
	    filaBotonesRestart = (TableRow)findViewById(R.id.crono_filaBotonesRestart);
	    
	    setUIelementsSize(); //Siempre despues de haber cargado los elementos con FindViewById()

	    //Mantener la pantalla encendida
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    
	    if(statusData == null){ //La primera vez que se ejecuta el onCreate
	    	showDialog(DIALOGS.CRONO_INICIO_TIRADA.id);
	    	CronoEstado.clearPausedStates();
	    } else { //No es la primera vez que se ejecuta el onCreate
	    	estadoActual = statusData.cronoEstado;
	    	timeCronoActual = statusData.timeCronoActual;
	    	tiradaSelected = statusData.tiradaSelected;
	    	match_currentArrow = statusData.match_currentArrow;
	    	spinnerNumArrows = statusData.spinnerNumArrows;
	    	if(estadoActual != null){ //Estamos en medio de una tirada
		    	if (!estadoActual.stop && !estadoActual.paused){//Se estaba contando, el cronometro estaba andando
		    		// onDestroy cancelled the previous timer, so a running countdown is restarted
		    		// here from the remaining milliseconds saved in timeCronoActual.
		    		cronoResume();
		    	}
		    	else // a timer that is not counting, for the buttons that cancel it
		    		timer = new CuentaAtras(timeCronoActual);
		    	// Milliseconds are rounded up to whole seconds, e.g. 12300 ms shows 13, so the
		    	// display reaches 0 only when the time is up.
		    	tvCronometro.setText((Integer.valueOf((int)Math.ceil((double)timeCronoActual/1000))).toString());
		    	estadoActual.setUIState(this,tvTurno,tvCronometro,semaforo,bStartEnd,bPauseResume,bFinalizeEnd,filaBotonesRestart,timeCronoActual);
		    	
	    	}
	    }
	    
	    initMediaPlayer();
	}
	
	
	private void setUIelementsSize(){
		boolean apaisado = false; //Por defecto
		final float CONTADOR_LANDSCAPE = 400;
		final float PUNTO_LANDSCAPE = 240;
		final float TURNO_LANDSCAPE = 190;
		final float CONTADOR_PORTRAIT = 410;
		final float PUNTO_PORTRAIT = 270;
		final float TURNO_PORTRAIT = 220;
		//Resolucion de pantalla a la que estan referidos los tamanos de letras anteriores
		final float GALAXY_NEXUS_WIDTH = 720;
		final float GALAXY_NEXUS_HEIGHT = 1280;
		
		//Resolucion de la pantalla en tiempo de ejecucion
		//No es 100% preciso porque parte de la pantalla la puede ocupar la barra de notificaciones, etc
		//Pero bueno, da una aproximacion valida para calcular los ratios.
		Display display = getWindowManager().getDefaultDisplay(); 
		int width = display.getWidth();
		int rotacion = 0;
		
		//getRotation() es de API8, en versiones anteriores hay que usar la deprecated getOrientation().
		//Hay que comprobar el SDK.
		int apiVersion = 0;
		try{
			apiVersion = Integer.parseInt(Build.VERSION.SDK); //API disponible en el dispositivo
		} catch(Exception e){
			e.printStackTrace();
		}
		  		
		// If the SDK string cannot be parsed, apiVersion stays 0 and the older getOrientation() is
		// used.
		if (apiVersion >= 8)
			rotacion = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getRotation();
		else
			rotacion = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getOrientation();
		
		if (rotacion == Surface.ROTATION_0 ||
				rotacion == Surface.ROTATION_180 )
			apaisado = false;
		else if(rotacion == Surface.ROTATION_90 ||
				rotacion == Surface.ROTATION_270 )
			apaisado = true;
		
		//Calcular size
		
		if (apaisado){
			// Text sizes are scaled by the screen width against a 1280 px landscape reference,
			// e.g. a width of 640 gives 0.5 and a counter text of 200 px.
			float relAspect = (float)width/GALAXY_NEXUS_HEIGHT; 
			tvCronometro.setTextSize(TypedValue.COMPLEX_UNIT_PX, relAspect*CONTADOR_LANDSCAPE);
			tvTurno.setTextSize(TypedValue.COMPLEX_UNIT_PX, relAspect*TURNO_LANDSCAPE);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int)(relAspect*PUNTO_LANDSCAPE), (int)(relAspect*PUNTO_LANDSCAPE)); 
			// This margin is in raw pixels and is not scaled by relAspect.
			layoutParams.topMargin=40; //Los margenes superior e inferior de la barra turno y el cronometro no son simetricos.
			semaforo.setLayoutParams(layoutParams);
		} else {
			// In portrait the reference width is 720, e.g. a width of 480 gives 0.667 and a
			// counter text of about 273 px.
			float relAspect = (float)width/GALAXY_NEXUS_WIDTH;
			tvCronometro.setTextSize(TypedValue.COMPLEX_UNIT_PX, relAspect*CONTADOR_PORTRAIT);
			tvTurno.setTextSize(TypedValue.COMPLEX_UNIT_PX, relAspect*TURNO_PORTRAIT);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int)(relAspect*PUNTO_PORTRAIT), (int)(relAspect*PUNTO_PORTRAIT));
			semaforo.setLayoutParams(layoutParams);
		}
	}

	
	@Override
	protected void onStart() {
	    super.onStart();
	    // The activity is about to become visible.
	}

	@Override
	protected void onStop() {
	    super.onStop();
	 // The activity is no longer visible (it is now "stopped")
	}

	@Override
	protected void onPause() {
	    super.onPause();
	 // Another activity is taking focus (this activity is about to be "paused") 
	}

	@Override
	protected void onResume() {
	    super.onResume();
	 // The activity has become visible (it is now "resumed").
	}

	@Override
	protected void onDestroy() {
	    super.onDestroy();
	 // The activity is about to be destroyed.
	    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    releaseMediaPlayer();
	    if(timer!=null)
	    	timer.cancel();
	}
	
	
	//Cargar el audio del silbato (inicializar) 
	public void initMediaPlayer(){
		mp = new PlayerSilbato();
		try
		{
			mp.setDataSource(this, Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.silbato));
			mp.prepare();
		}
		catch (IllegalArgumentException e)
		{
		    e.printStackTrace();
		}
		catch (SecurityException e)
		{
		    e.printStackTrace();
		}
		catch (IllegalStateException e)
		{
		    e.printStackTrace();
		}
		catch (IOException e)
		{
		    e.printStackTrace();
		}
		
		mp30Secs = new MediaPlayer();
		try
		{
			mp30Secs.setDataSource(this, Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.aviso_30secs));
			mp30Secs.prepare();
			mp30Secs.setLooping(false);
		}
		catch (IllegalArgumentException e)
		{
		    e.printStackTrace();
		}
		catch (SecurityException e)
		{
		    e.printStackTrace();
		}
		catch (IllegalStateException e)
		{
		    e.printStackTrace();
		}
		catch (IOException e)
		{
		    e.printStackTrace();
		}
		
	}
	
	//Liberar el audio de memoria
	public void releaseMediaPlayer(){
		mp.stop();
		mp.release();
		mp30Secs.stop();
		mp30Secs.release();
	}
	
	public void enableRotation(){
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }
	
	//Bloquear rotacion del dispositivo
	public void disableRotation(){
 			// Locks the current orientation so the device cannot rotate while the timer runs.
 			if (getResources().getConfiguration().orientation == 2) //Configuration.ORIENTATION_LANDSCAPE == 2
 				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
 			else if (getResources().getConfiguration().orientation == 1) //Configuration.ORIENTATION_PORTRAIT = 1
 				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
 			else
 				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
 			 
    }
	

	@Override
	protected Dialog onCreateDialog(int id) {
		DIALOGS[] arrayDialogs = DIALOGS.values();
		Dialog res = new Dialog(this);
		// The dialog id is used as an index into DIALOGS.values(), so every id must equal its
		// ordinal; any other id yields an empty Dialog.
		switch(arrayDialogs[id]){
			case CRONO_INICIO_TIRADA:
				res.setContentView(R.layout.crono_dialog_inicio);
		        res.setTitle(R.string.crono_dialogTiposTiradasTitulo);
		        res.getWindow().setLayout(
		        		WindowManager.LayoutParams.FILL_PARENT,
						WindowManager.LayoutParams.WRAP_CONTENT);
		        res.setOnCancelListener(listenerCancelDialog);
		        AdapterCronoTiposTirada adapterTiradas = new AdapterCronoTiposTirada(this,R.layout.crono_tiradas_row);
		        listaTiradas = (ListView)res.findViewById(R.id.crono_lvTiposTirada);
		        cbDobleTurno = (CheckBox)res.findViewById(R.id.crono_dobleTurno); 
		        cbDobleTurno.setOnCheckedChangeListener(listenerCBdobleTurno);
		        radioButtons = (RadioGroup)res.findViewById(R.id.crono_radioButtons);
		        rbABCDCDAB = (RadioButton)res.findViewById(R.id.crono_abcdcdab);
		        rbABCDABCD = (RadioButton)res.findViewById(R.id.crono_abcdabcd);
		        tvNumArrows = (TextView)res.findViewById(R.id.crono_tvNumFlechas);
		        spinnerNumArrows = (Spinner)res.findViewById(R.id.crono_spinnerNumFlechas);
		        bLvOk = (Button)res.findViewById(R.id.crono_lvBotonOk);
		        bLvOk.setOnClickListener(listenerLvBotonOk);
		        // OK stays disabled until a shot type is selected; getPreferencia() can enable it
		        // by reselecting the saved type.
		        bLvOk.setEnabled(false);
		        listaTiradas.setAdapter(adapterTiradas);
		        listaTiradas.setOnItemClickListener(listenerLVitem);
		        // Must run after the adapter, the checkbox, the radio buttons and the spinner are
		        // assigned, because selectLVitem() uses all of them.
		        getPreferencia(listaTiradas);
		        dialogInicio = res;
		        break;
		    default:
		        break;
		}
		return res;
    }
	
	
	//Este metodo salva el estado del cronometro antes de destruir el Activity en caso de giro de la pantalla
	@Override
    public Object onRetainNonConfigurationInstance() {
	    // Carries the state constant, the remaining milliseconds and the chosen shot type, with
	    // its match arrow count, over to the recreated activity.
	    DatosEstado data = new DatosEstado();
	    data.cronoEstado = estadoActual;
	    data.timeCronoActual = timeCronoActual;
	    data.tiradaSelected = tiradaSelected;
	    data.match_currentArrow = match_currentArrow;
	    data.spinnerNumArrows = spinnerNumArrows;
	    return data;
	}
	
	public class DatosEstado{
			public CronoEstado cronoEstado;
			public long timeCronoActual;
			public CronoTipoTirada tiradaSelected;
			public int match_currentArrow;
			public Spinner spinnerNumArrows;
	}

	public void getPreferencia(ListView listView){
		//Obtiene el ID
		long preferencia = prefs.getLong(PREFERENCIAS.REC_SELEC_CRONO_TIPO_TIRADA.nombre, -1L);
		
		//Busca en la listView y lo selecciona.
		if(preferencia!=-1L)
			for (int i=0; i<listView.getCount(); i++){
				if(listView.getItemIdAtPosition(i)==preferencia)
					selectLVitem(i);
			}
	}
	
	public void setPreferencia(ListView listView){
		//Obtener la ID seleccionada
		//(Hay que hacerle un cast)
		AdapterCronoTiposTirada adapter = (AdapterCronoTiposTirada)listaTiradas.getAdapter();
		
		//Guardar el ID como preferencia
        editPrefs.putLong(PREFERENCIAS.REC_SELEC_CRONO_TIPO_TIRADA.nombre, adapter.getSelectedItemId());
        editPrefs.commit();
	}
	
	// ****** LISTENERS **********************************************************
	
	OnItemClickListener listenerLVitem = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id){
			selectLVitem(position);
		}
	};
	
	public void selectLVitem(int pos){
		AdapterCronoTiposTirada adapter = (AdapterCronoTiposTirada)listaTiradas.getAdapter();
		adapter.setSelected(pos);
        listaTiradas.setSelection(pos);
        // The position equals the enum ordinal only because the adapter lists
        // CronoTipoTirada.values() in order.
        tiradaSelected = CronoTipoTirada.values()[pos];
        // Unchecking fires listenerCBdobleTurno, which also hides the ABCDCDAB / ABCDABCD choice,
        // so each new selection starts as a single turn.
        cbDobleTurno.setChecked(false); //Por defecto
        rbABCDCDAB.setChecked(true); //Por defecto (si se ve)
        dobleTurno = false; //Por defecto
        
        if (tiradaSelected == CronoTipoTirada.T_IND_1_FLECHA_MATCH){
        	tvNumArrows.setVisibility(View.VISIBLE);
        	spinnerNumArrows.setVisibility(View.VISIBLE);
        } else {
        	tvNumArrows.setVisibility(View.GONE);
        	spinnerNumArrows.setVisibility(View.GONE);
        }
        	
        
        if (tiradaSelected.canBe2Turns)
        	cbDobleTurno.setVisibility(View.VISIBLE);
        else{
        	cbDobleTurno.setVisibility(View.GONE);
        	radioButtons.setVisibility(View.GONE);
        }
        
        bLvOk.setEnabled(true);
	}
	
	OnClickListener listenerLvBotonOk = new OnClickListener() {
		@Override
		public void onClick(View view){
			// removeDialog rather than dismiss, so that the next showDialog() rebuilds the dialog
			// and its view references.
			removeDialog(DIALOGS.CRONO_INICIO_TIRADA.id);
	        
			setPreferencia(listaTiradas);
	        
	        //Iniciar el estado del cronometro
			timeCronoActual = 0;
			// The starting state follows from the choices: match goes to DM_INIT, double turn goes
			// to DT_INIT or WARMUP_INIT depending on the radio button, and anything else goes to
			// INIT.
			if (tiradaSelected == CronoTipoTirada.T_IND_1_FLECHA_MATCH){
				match_currentArrow = 1;
				estadoActual = CronoEstado.DM_INIT;
			}
			else if(dobleTurno){
				if(rbABCDCDAB.isChecked())
					estadoActual = CronoEstado.DT_INIT;
				else if(rbABCDABCD.isChecked())
					estadoActual = CronoEstado.WARMUP_INIT;
			}
			else
				estadoActual = CronoEstado.INIT;
			
	        // Seconds are converted to milliseconds, e.g. 120 s gives 120000 ms. This must run
	        // before new CuentaAtras(), which reads estadoActual.timeMillis.
	        CronoEstado.setShotTime(tiradaSelected.segundos * 1000);
			CronoEstado.setPreambleTime(TIEMPO_PREAMBULO);
			estadoActual.setUIState(ActivityCronometro.this,tvTurno,tvCronometro,semaforo,bStartEnd,bPauseResume,bFinalizeEnd,filaBotonesRestart,timeCronoActual);
			// The timer is only created here; it is started later, after START and the whistle.
			timer = new CuentaAtras();
	     }
    };
    
   
    OnCancelListener listenerCancelDialog = new OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			// Cancelling the start dialog leaves no shot type selected, so the activity closes.
			finish();
		}    	
    };
	
	OnClickListener listenerBoton = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == bStartEnd.getId())
				cronoStartEntrada();
			else if(v.getId() == bPauseResume.getId()){
				bStartEnd.setEnabled(false);
				bPauseResume.setEnabled(true);
				bFinalizeEnd.setEnabled(true);
				//El tag del boton indica si muestra "pausa" o "reanudar"
				if(((Integer)bPauseResume.getTag()).intValue() == R.string.crono_pause)
					cronoPause();
				else
					cronoResume();
			}
			else if(v.getId() == bFinalizeEnd.getId())
				cronoFinalizeEnd();
			else if(v.getId() == bRestartEntrada.getId())
				cronoRestartEntrada();
			else if(v.getId() == bNuevaTirada.getId())
				cronoNuevaTirada();
		}
    };
    
    //Listener de la casilla de doble turno: muestra u oculta la seleccion ABCDCDAB / ABCDABCD
    CompoundButton.OnCheckedChangeListener listenerCBdobleTurno = new CompoundButton.OnCheckedChangeListener(){

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			dobleTurno = isChecked;
			radioButtons.setVisibility((isChecked?View.VISIBLE:View.GONE));
		}
    };
    

	// ****** FIN LISTENERS **********************************************************
	
    // Clases para el manejo de los cronometros.

	//CLASE QUE IMPLEMENTA EL CONTADOR. INCLUYE LA GESTION DE UI PREVIA Y POSTERIOR
	class CuentaAtras extends CountDownTimer{
		boolean aviso30secsPlayed = false;
		
		public CuentaAtras(){
			// Starts from the full time of the current state and resets timeCronoActual to it;
			// only the semaphore is updated here, the rest of the UI is set by the caller.
			super(estadoActual.timeMillis,INTERVALO_ACTUALIZACION_TIMER);
			timeCronoActual = estadoActual.timeMillis;
			estadoActual.setUIState(ActivityCronometro.this,null,null,semaforo,null,null,null,null,timeCronoActual);
		}
		
		/**
		 * Used to resume after a pause or rotation with the remaining milliseconds, e.g. 45200 ms
		 * shows 46 on the first tick.
		 */
		public CuentaAtras(long timeMillis){
			super(timeMillis,INTERVALO_ACTUALIZACION_TIMER);
			timeCronoActual = timeMillis;
			estadoActual.setUIState(ActivityCronometro.this,null,null,semaforo,null,null,null,null,timeCronoActual);
		}

		@Override
		public void onFinish() {
			
			// Order matters: the state transition comes first, then either the next timer is
			// chained here or the whistle completion listener starts it after the last loop.
			tvCronometro.setText("0");
			
			//Realizar la transicion de estado definida por la tirada
			if (tiradaSelected == CronoTipoTirada.T_IND_1_FLECHA_MATCH){
				Log.e("estadoActual",estadoActual.toString());
				Log.e("match_currentArrow",(Integer.valueOf(match_currentArrow)).toString());
				// In match mode the shooting states alternate between opponents until the arrow
				// count chosen in the spinner is reached; e.g. with 3 arrows, arrows 1 and 2 go to
				// getNextOpponent() and arrow 3 goes to getNextState() and resets the counter to
				// 1.
				if (estadoActual == CronoEstado.DM_SHOT_B1 || estadoActual == CronoEstado.DM_SHOT_A2){
					if (Integer.valueOf(spinnerNumArrows.getSelectedItem().toString()).intValue() == match_currentArrow){
						//Si es la ultima flecha, pasamos al siguiente estado directamente
						match_currentArrow = 1;
						estadoActual = estadoActual.getNextState();
					} else {
						match_currentArrow++;
						estadoActual = estadoActual.getNextOpponent();
					}
				}
				else
					estadoActual = estadoActual.getNextState();
			} else {	
				estadoActual = estadoActual.getNextState();
			}
			
			//Si aplica, encadenamos un nuevo timer automaticamente despues del bucle de silbatos
			//Si no, paramos el timer y damos tiempo al arbitro para pulsar START	
			if (!estadoActual.encadenarSilbatoConTimer){
				estadoActual.setUIState(ActivityCronometro.this,tvTurno,tvCronometro,semaforo,null,null,null,null,timeCronoActual);
				
				if(!estadoActual.stop){
					timer = new CuentaAtras();
					timer.start();
				}
			}
			
			mp.play();
			aviso30secsPlayed = false;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// The display shows the value stored on the previous tick before timeCronoActual is
			// updated, so pause and rotation resume from what was last shown.
			Integer timeInSecs = (int)Math.ceil((double)timeCronoActual/1000);
			tvCronometro.setText(timeInSecs.toString());
			// The flag makes the 30-second warning play once per timer even though several 100 ms
			// ticks round up to 30.
			if (timeInSecs == 30 && !aviso30secsPlayed){
				semaforo.setImageResource(R.drawable.semaforo_naranja);
				mp30Secs.start();
				aviso30secsPlayed = true;
			}
				
			timeCronoActual = millisUntilFinished;
		}
		
	}
	
	//Audio al terminar el timer
	class PlayerSilbato extends MediaPlayer{
		int numLoopsExecuted;
		
		public PlayerSilbato(){
			super();
			setOnCompletionListener(new OnCompletionListener(){
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Repeats the whistle until estadoActual.loops is reached; it reads
					// estadoActual when playback completes, so the state must be changed before
					// play() is called.
					numLoopsExecuted++;
					enableRotation();
					if (numLoopsExecuted < estadoActual.loops){
						PlayerSilbato.this.start();
					}
					else if (numLoopsExecuted == estadoActual.loops){
						estadoActual.setUIState(ActivityCronometro.this,tvTurno,null,null,bStartEnd,bPauseResume,bFinalizeEnd,null,timeCronoActual);
						if (estadoActual.encadenarSilbatoConTimer){
							timer = new CuentaAtras();
							timer.start();
						}
					}
				}
			});
		}
		
		/**
		 * The counter is reset on every call so each state gets its full number of loops; the
		 * buttons stay disabled and rotation stays locked while the whistle plays.
		 */
		public void play(){
			numLoopsExecuted = 0;
			bStartEnd.setEnabled(false);
			bPauseResume.setEnabled(false);
			bFinalizeEnd.setEnabled(false);
			disableRotation();
			mp.start();
		}
	}
	
	
	// **************************
	public class AdapterCronoTiposTirada extends ArrayAdapter<CronoTipoTirada>{

		private LayoutInflater inflater = null;
		private int res = 0;
		private Resources r = null;
		private CronoTipoTirada[] tiradas = null;
		private boolean[] selection = null;
		private int lvSelectedItemId = -1;
		
		public AdapterCronoTiposTirada(Context context, int resourceId) {
			super(context, resourceId);
			r = context.getResources();
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			tiradas = CronoTipoTirada.values();
			selection = new boolean[tiradas.length]; //Por defecto todos son FALSE
			res = resourceId;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, so the green markers always match the current
			// selection.
			View v = inflater.inflate(res, null);			
			if (selection[position]){
				((TextView)v.findViewById(R.id.crono_selectionMarkerIzq)).setBackgroundColor(Color.GREEN);
				((TextView)v.findViewById(R.id.crono_selectionMarkerDer)).setBackgroundColor(Color.GREEN);
			}else{
				((TextView)v.findViewById(R.id.crono_selectionMarkerIzq)).setBackgroundColor(Color.TRANSPARENT);
				((TextView)v.findViewById(R.id.crono_selectionMarkerDer)).setBackgroundColor(Color.TRANSPARENT);
			}
			((TextView)v.findViewById(R.id.crono_lvRow_nombre)).setText(r.getString(tiradas[position].nombre));
			((TextView)v.findViewById(R.id.crono_lvRow_desc)).setText(r.getString(tiradas[position].desc));
			((TextView)v.findViewById(R.id.crono_lvRow_tiempo)).setText(r.getString(R.string.crono_tiempoTiro) + ": " + new Integer(tiradas[position].segundos) + " " + r.getString(R.string.crono_segundos));
			v.setTag(Integer.valueOf(tiradas[position].id));
			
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
			return tiradas[position].id;
		}
		
		/**
		 * Exactly one entry stays selected. lvSelectedItemId holds the shot type id, and stays -1
		 * until the first selection.
		 */
		public void setSelected(int pos){
			for (int i=0; i<selection.length;i++)
				if (i==pos)
					selection[i] = true;
				else
					selection[i] = false;
			lvSelectedItemId = tiradas[pos].id;
			notifyDataSetChanged();
		}
		
		public int getSelectedItemId(){
			return lvSelectedItemId;
		}
	}
	//****************************

	
	public void cronoResumeCountDown(){
		timer = new CuentaAtras(timeCronoActual);
		timer.start();
	}
	
	public void cronoStartEntrada(){
		
		//Rotation
		disableRotation();
		
		//Estado interno y del UI
		estadoActual = estadoActual.getNextState(); //Pasar a Estado, Activos Botones Pause y Fin.
														//Pero el UI no se pondra en marcha hasta que 
														//Termine el pitido
		estadoActual.setUIState(this,tvTurno,null,semaforo,bStartEnd,bPauseResume,bFinalizeEnd,filaBotonesRestart,timeCronoActual);
		
		//Silbato
		mp.play();
	}
	
	
	/**
	 * Cancelling loses the CountDownTimer; cronoResume() builds a new one from timeCronoActual,
	 * the value of the last tick.
	 */
	public void cronoPause(){
		//Timer
		timer.cancel(); //Lo paramos 
		//cronoResume creara un nuevo timer a partir del valor de timeCronoActual.
		
		estadoActual.paused = true; //Marcamos el estado para poder resumirlo despues.

		//Botones
		estadoActual.setUIState(this,null,null,null,bStartEnd,bPauseResume,bFinalizeEnd,filaBotonesRestart,timeCronoActual);
		
	}
	
	
	public void cronoResume(){
		cronoResumeCountDown();

		estadoActual.paused = false; //El estado deja de estar pausado
		
		//Estado interno y del UI
		estadoActual.setUIState(this,null,null,null,bStartEnd,bPauseResume,bFinalizeEnd,filaBotonesRestart,timeCronoActual);
	}
	
	//Volver a empezar entrada
	public void cronoRestartEntrada(){
		// The paused flag lives on the CronoEstado constants themselves and outlives a single
		// shot, so it is cleared before changing state.
		CronoEstado.clearPausedStates(); //Por si habia algun estado pausado reanudandolo.
		// idRestartEnd is used as an ordinal into CronoEstado.values().
		estadoActual = CronoEstado.values()[estadoActual.idRestartEnd]; //Cambiar el estado al que corresponda
		estadoActual.setUIState(this,tvTurno,tvCronometro,semaforo,bStartEnd,bPauseResume,bFinalizeEnd,filaBotonesRestart,timeCronoActual);
		
		if (tiradaSelected == CronoTipoTirada.T_IND_1_FLECHA_MATCH)
			match_currentArrow = 1;
		
		// Cancelling first keeps two timers from ticking at once and both writing timeCronoActual.
		timer.cancel(); //Siempre finalizar antes el timer en marcha
		
		// States that do not chain with the whistle start counting at once, while the whistle
		// plays; the rest are started by the completion listener.
		if (!estadoActual.encadenarSilbatoConTimer){
			timer = new CuentaAtras();
			timer.start();
		}
		
		mp.play();
	}
	
	public void cronoNuevaTirada(){
		CronoEstado.clearPausedStates(); //Por si habia algun estado pausado reanudandolo.
		timer.cancel(); //Siempre finalizar antes el timer en marcha
		// With a null state, a rotation while the dialog is showing restores no shot in progress.
		estadoActual = null;
		showDialog(DIALOGS.CRONO_INICIO_TIRADA.id);
	}
	
	
	public void cronoFinalizeEnd(){
		CronoEstado.clearPausedStates(); //Por si habia algun estado pausado reanudandolo.
		timer.cancel();
		// idNextEntrada is used as an ordinal into CronoEstado.values().
		estadoActual = CronoEstado.values()[estadoActual.idNextEntrada]; //Cambiar el estado al que corresponda
		estadoActual.setUIState(this,tvTurno,tvCronometro,semaforo,bStartEnd,bPauseResume,bFinalizeEnd,filaBotonesRestart,timeCronoActual);
		
		// The timer is only created here, not started; stop states get no timer.
		if (!estadoActual.stop && !estadoActual.encadenarSilbatoConTimer)
			timer = new CuentaAtras();
		
		mp.play();
	}
	
	
}
