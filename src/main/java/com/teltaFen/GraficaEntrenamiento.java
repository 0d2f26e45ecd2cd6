/*
 * Builds an achartengine line-chart intent from the stored trainings of one shooting type. Rows of
 * entrenamientos for tirada.id are read in date order into a matrix with one row per round plus a
 * final totals row. Each column is one training, plotted at x = 1..n and labeled with its
 * formatted date. The largest total sets the Y range. The inherited buildRenderer,
 * setChartSettings and buildDataset helpers then assemble the renderer and dataset.
 */
package com.teltaFen;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.achartengine.ChartFactory;
import org.achartengine.chart.PointStyle;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class GraficaEntrenamiento extends AbstractChart {
		
	/**
	 * Both are reassigned on every execute call, and the connection is closed before it returns.
	 */
	DBwrapper dbWrapper = null;
	SQLiteDatabase DBread = null;
	
	
	/**
	 * Builds the line chart intent with the training scores of the given shooting type.
	 * @return the chart intent
	 */
	public Intent execute(Context context, Tirada tirada, int[][] flechas) {
	    dbWrapper = new DBwrapper(context, DBwrapper.DATABASE_NAME, null);	
	    DBread = dbWrapper.getReadableDatabase();
	
		Resources r = context.getResources();
		int maxY = 0, puntosTotal = 0;
    	List<int[]> x = new ArrayList<int[]>();
    	List<int[]> values = new ArrayList<int[]>();
    	int numRondas = tirada.numRondas;
		int [] colors = new int[numRondas + 1];
		PointStyle[] styles = new PointStyle[numRondas + 1];
		ArrayList<String> temp = new ArrayList<String>();
		Locale locale = context.getResources().getConfiguration().locale;
		SimpleDateFormat formatter = null;
		
	
	    // Only the US country gets year-first dates; every other locale uses day/month/year.
	    if (locale.getCountry().equals(Locale.US.getCountry()))
	    	formatter = new SimpleDateFormat("yy/MM/dd");
	    else
	    	formatter = new SimpleDateFormat("d/M/yy");
	    
	    
		Date date = null;
    	int i = 0, j = 0;
        Cursor c = DBread.query("entrenamientos", null, "tipoTirada = "+tirada.id, null, null, null, "fecha ASC");
        int numTiradas = c.getCount();
    	int[][] puntuaciones = null;
    	String[] fechasEntrenamientos = new String[numTiradas];
    	
    	// Rows 0..numRondas-1 hold round scores and row numRondas holds totals. For example, 2
    	// rounds and 3 trainings give a 3 × 3 matrix.
    	puntuaciones = new int[numRondas + 1][numTiradas];
    	
    	// The rondas array must have at least numRondas entries, one legend per round series.
    	String[] leyenda = r.getStringArray(R.array.rondas);

		for (i = 0; i < numRondas; i++)
    		temp.add(leyenda[i]);
		
		temp.add(r.getString(R.string.punt_total));
		
		String[] titulosSeries = temp.toArray(new String[temp.size()]);

		int[] tituloX = new int[numTiradas];
		
		// i counts cursor rows and also fixes each training's column and x position.
		for (i = 0; c.moveToNext(); i++) {
			puntosTotal = 0;
   		
			for (j = 0; j < numRondas; j++) {
				puntuaciones[j][i] = c.getInt(c.getColumnIndex(Funciones.getAttribute("entrePuntuacionRound", j)));
      			puntosTotal += puntuaciones[j][i];
      		}
		
      		puntuaciones[numRondas][i] = puntosTotal;
      		maxY = Math.max(maxY, puntosTotal);
      		tituloX[i] = i + 1;

       		// fecha is read as milliseconds since the epoch.
       		date = new Date(c.getLong(c.getColumnIndex("fecha")));
      	 	fechasEntrenamientos[i] = formatter.format(date);
		}
    	   		
		// Every series shares the same x array, so all points line up per training.
		for (i = 0; i < numRondas + 1; i++) {
			values.add(puntuaciones[i]);
			x.add(tituloX);
		}
		
    			
		// The inherited arrays must hold at least numRondas + 1 entries, or arraycopy throws.
		System.arraycopy(colorsAvailables, 0, colors, 0, numRondas + 1);
		System.arraycopy(stylesAvailables, 0, styles, 0, numRondas + 1);
		    
		XYMultipleSeriesRenderer renderer = buildRenderer(colors, styles);
	    
	    // Numeric x labels are hidden so the date text labels at x = 1..n replace them.
	    renderer.setXLabels(0);	    
		
	    for (i = 0; i < fechasEntrenamientos.length; i++)
	    	renderer.addTextLabel(i + 1, fechasEntrenamientos[i]);
	    
	    
		int length = renderer.getSeriesRendererCount();
	  
		for (i = 0; i < length; i++) {
			((XYSeriesRenderer) renderer.getSeriesRendererAt(i)).setFillPoints(true);
		}
	  
		// The x range starts at 0.5 so the first point at x = 1 sits off the edge, and the y range
		// runs from 0 to the largest total.
		setChartSettings(renderer, r.getString(R.string.entre_graficaDescEjeX), 
				"", r.getString(R.string.entre_graficaDescEjeY), 0.5, 
				numTiradas, 0, maxY, Color.LTGRAY, Color.GRAY);
		renderer.setYLabels(10);
		renderer.setShowGrid(true);
		
		Intent intent = ChartFactory.getLineChartIntent(context, buildDataset(titulosSeries, x, values), renderer, r.getString(R.string.entre_graficaDesc)+" "+tirada.getDesc(context));

		// Closed only after the dataset has been copied into the intent.
		c.close();
		DBread.close();
		
		return intent;
	}
}
