package com.teltaFen;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.TabHost;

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
	
}
