package com.teltaFen;

import android.app.Dialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TabHost;

import com.teltaFen.Preferencias.DIALOGS;

import java.io.File;
import java.io.FilenameFilter;

public class TabWidget extends TabActivity 
{
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	
	    // As a TabActivity, the layout needs a TabHost with id android:id/tabhost.
	    setContentView(R.layout.main);
	    
	    Resources res = getResources(); // resource object to get the tab titles
	    TabHost tabHost = getTabHost(); // the tab host
	    TabHost.TabSpec spec; // reusable TabSpec for each tab
	    
	    // Each tab launches its own Activity
	    spec = tabHost.newTabSpec("ajustes").setIndicator(res.getText(R.string.tabTitulo_ajustes))
	    			  .setContent(new Intent().setClass(this, ActivityAjustes.class));
	    // Tabs are added in this order, which fixes their indices; index 2 is "entrenamiento".
	    tabHost.addTab(spec);
	    
	    spec = tabHost.newTabSpec("puntuaciones").setIndicator(res.getText(R.string.tabTitulo_torneos))
				  .setContent(new Intent().setClass(this, ActivityPuntuaciones.class));
	    tabHost.addTab(spec);

	    spec = tabHost.newTabSpec("entrenamiento").setIndicator(res.getText(R.string.tabTitulo_entrenamiento))
				  .setContent(new Intent().setClass(this, ActivityEntrenamiento.class));
	    tabHost.addTab(spec);
	    
	    spec = tabHost.newTabSpec("cronometro").setIndicator(res.getText(R.string.tabTitulo_cronometro))
	    			  .setContent(new Intent().setClass(this, ActivityCronometro.class));
	    tabHost.addTab(spec);
	    
	    spec = tabHost.newTabSpec("calibreFlecha").setIndicator(res.getText(R.string.tabTitulo_calibreFlecha))
	    			  .setContent(new Intent().setClass(this, ActivityCalibreFlecha.class));
	    tabHost.addTab(spec);	    
	    
	    // The training tab is the one selected by default.
	    tabHost.setCurrentTab(2);
		tabHost.setCurrentTabByTag(getIntent().toString());    
	    
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = true;
		switch (item.getItemId()) {
			case R.id.main_exportar:
				if (new DataManager(this).exportDatabase(this))
					showDialog(DIALOGS.MAIN_FILE_MAN_EXPORT_CONF.id);
				else
					showDialog(DIALOGS.MAIN_FILE_MAN_EXPORT_ERROR.id);
				break;
			case R.id.main_importar:
				// Built again on every show, so the list holds the backups present now.
				removeDialog(DIALOGS.MAIN_FILE_MAN.id);
				showDialog(DIALOGS.MAIN_FILE_MAN.id);
				break;
			default:
				retVal = super.onOptionsItemSelected(item);
		}
		return retVal;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		DIALOGS[] d = DIALOGS.values();
		Dialog res = null;

		switch (d[id]) {
			case MAIN_FILE_MAN:
				res = new Dialog(this);
				res.setContentView(R.layout.main_file_man);
				res.setTitle(R.string.main_selectFile);

				final DataManager dataManager = new DataManager(this);
				// Only the backups are listed: the folder holds the PDF exports too.
				String[] backups = dataManager.dstZipDir.list(new FilenameFilter() {
					public boolean accept(File dir, String name) {
						return name.endsWith(".anb");
					}
				});
				final ListView lv = (ListView)res.findViewById(R.id.main_fileMan_lv);
				lv.setAdapter(new ArrayAdapter<String>(this, R.layout.main_file_man_row, R.id.main_fileMan_fileName,
						backups != null ? backups : new String[0]));

				Button bOk = (Button)res.findViewById(R.id.main_fileMan_bOk);
				bOk.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						int pos = lv.getCheckedItemPosition();
						dismissDialog(DIALOGS.MAIN_FILE_MAN.id);
						if (pos == ListView.INVALID_POSITION) return;
						// The current tab's activity closes its database on pause: pausing it leaves
						// no database open while the file is replaced.
						getLocalActivityManager().dispatchPause(false);
						if (dataManager.importDatabase(TabWidget.this, new File(dataManager.dstZipDir, (String)lv.getItemAtPosition(pos)))) {
							// Preferences are kept in memory: this mode reads the restored file again.
							getSharedPreferences(Preferencias.PREFERENCIAS_NAME, MODE_MULTI_PROCESS);
							showDialog(DIALOGS.MAIN_FILE_MAN_IMPORT_CONF.id);
						}
						else
							showDialog(DIALOGS.MAIN_FILE_MAN_IMPORT_ERROR.id);
					}
				});
				break;
			case MAIN_FILE_MAN_EXPORT_ERROR:
				res = Funciones.showDialog(this, R.string.main_exportError, null, null);
				break;
			case MAIN_FILE_MAN_EXPORT_CONF:
				res = Funciones.showDialog(this, R.string.main_exportOk, null, null);
				break;
			case MAIN_FILE_MAN_IMPORT_ERROR:
				res = Funciones.showDialog(this, R.string.main_importError, null, null);
				// No break: the next case adds the restart on OK
			case MAIN_FILE_MAN_IMPORT_CONF:
				if (res == null)
					res = Funciones.showDialog(this, R.string.main_importOk, null, null);
				// The tabs read the database when they are created: a new launcher shows the
				// restored data. Only the OK button cancels this dialog.
				res.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						startActivity(new Intent(TabWidget.this, TabWidget.class));
						finish();
					}
				});
				break;
			default:
				break;
		}
		return res;
	}

}
