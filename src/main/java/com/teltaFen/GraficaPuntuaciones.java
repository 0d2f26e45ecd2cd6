/*
 * Builds an achartengine line-chart intent of the stored scores for one shoot type. It reads the
 * rows of the "puntuaciones" table whose tipoTirada equals the Tirada id, oldest fecha first. It
 * fills one series per round plus a series of their sums, and labels each x position with an
 * acronym of the tournament name. Each call opens a readable database through DBwrapper and closes
 * it before returning.
 */
package com.teltaFen;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.chart.PointStyle;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class GraficaPuntuaciones extends AbstractChart
{
    /**
     * Both are created anew on every execute call and kept in fields, and DBread is closed at the
     * end of that call.
     */
    DBwrapper         dbWrapper;
	SQLiteDatabase    DBread;

    public Intent execute(Context context, Tirada tiradaActual, int[][] flechas) 
    {   
    	dbWrapper=new DBwrapper(context,DBwrapper.DATABASE_NAME, null);
    	DBread= dbWrapper.getReadableDatabase();

    	Resources resource = context.getResources();
    	
    	// variables genericas
		int i, j, cursorIndex;
		
		// leyendas que se mostraran
		String[] leyenda;
		String[] nombreCampeonatos;
		int[] tituloX;
		
		ArrayList<String>	temp			= new ArrayList<String>();
		int						maxY			= 0;
		
		// puntos a mostrar de cada serie
		List<int[]>x							= new ArrayList<int[]>();
		List<int[]>values					= new ArrayList<int[]>();
		
		// color y estilo de las series
		int colors[]	= new int[tiradaActual.numRondas + 1];
		PointStyle[] styles = new PointStyle[tiradaActual.numRondas + 1];
		
		// nombre de las leyendas
		leyenda			= new String[tiradaActual.numRondas];
		
		// (dato clave) Aqui leeremos los datos de los torneos de un tipo de tirada determinado.
		Cursor cursor	= DBread.query("puntuaciones", null,"tipoTirada = " + tiradaActual.id, null,null,null, "fecha ASC");

		// The row count sizes every per-tournament array. With no rows the series are empty and
		// the x range runs from 0.5 to 0.
		int numCampeonatos = cursor.getCount();
		nombreCampeonatos	= new String[numCampeonatos];
		
		// nombre de cada ronda, mas la serie del total
		for (i=0; i < tiradaActual.numRondas; i++)
		{
			leyenda[i] = resource.getString(Funciones.getResId("TVronda" + (i+1), context, R.string.class));
		}
		
		for (i=0; i < tiradaActual.numRondas; i++)	temp.add(leyenda[i]);
		temp.add(resource.getString(R.string.punt_total));
		
		// Rebuilt with the total name appended, so the legend has numRondas + 1 names, one per
		// series; for example, 3 rounds give 4 names.
		leyenda	= temp.toArray(new String[temp.size()]);
		
		tituloX					= new int[numCampeonatos];
		// Rows 0 to numRondas-1 hold each round's score, and row numRondas holds the total. Column
		// i is the i-th tournament by date.
		int puntuaciones[][] = new int[tiradaActual.numRondas + 1][numCampeonatos];
		
		i = 0;
		while(cursor.moveToNext())
		{
			puntuaciones[tiradaActual.numRondas-1][i] = 0;
			for (j=0; j < tiradaActual.numRondas; j++)
			{
				cursorIndex				= cursor.getColumnIndex(Funciones.getAttribute("puntPuntuacionRound", j));
				puntuaciones[j][i]	= cursor.getInt(cursorIndex);
				// The total row sums the rounds read so far; for example, rounds of 300 and 280
				// give 580.
				puntuaciones[tiradaActual.numRondas][i] += puntuaciones[j][i];
			}
			// maxY ends as the largest total, which becomes the top of the Y axis.
			maxY = Math.max(maxY, puntuaciones[tiradaActual.numRondas][i]);
			// Positions are 1-based, so they match the text labels added at i+1.
			tituloX[i] = i+1;
			nombreCampeonatos[i] = cursor.getString(cursor.getColumnIndex("torneo"));
			i++;
		}
		cursor.close();

		// añadimos los datos a mostrar
		for (i=0; i < puntuaciones.length; i++) 	values.add(puntuaciones[i]);
		// Every series shares the same x array.
		for (i=0; i < tiradaActual.numRondas + 1; i++)	x.add(tituloX);
	    
		// colorsAvailables and stylesAvailables must hold at least numRondas + 1 entries, or
		// arraycopy throws IndexOutOfBoundsException.
		System.arraycopy(colorsAvailables, 0, colors,	0, tiradaActual.numRondas + 1);
		System.arraycopy(stylesAvailables, 0, styles,	0, tiradaActual.numRondas + 1);
		
		// generamos el renderer con las series a mostrar [con su color y estilo asociado]
		XYMultipleSeriesRenderer renderer = buildRenderer(colors, styles);

		// Zero numeric labels means only the acronym text labels appear on the X axis.
		renderer.setXLabels(0);
		for (i=0; i < nombreCampeonatos.length; i++)
			renderer.addTextLabel(i+1, generarAcronimo(nombreCampeonatos[i]));
		
		// configuramos el renderer 
		int length = renderer.getSeriesRendererCount();
		for (i = 0; i < length; i++)
		{
			((XYSeriesRenderer) renderer.getSeriesRendererAt(i)).setFillPoints(true);
		}
		// The X range starts at 0.5, so the first point, at 1, has half a unit of margin.
		setChartSettings(renderer,resource.getString(R.string.punt_graficaDescEjeX), "",
				resource.getString(R.string.punt_graficaDescEjeY), 
				0.5,numCampeonatos, 0, maxY, Color.LTGRAY, Color.GRAY);
		renderer.setYLabels(10);
		renderer.setShowGrid(true);
		
		// obtenemos el intent a devolver y cerramos la db
		Intent intent = ChartFactory.getLineChartIntent(context, buildDataset(leyenda, x, values), 
				renderer, resource.getString(R.string.punt_graficaDesc) + " " + tiradaActual.getDesc(context));
		                
		cursor.close();
		DBread.close();
		
		return intent; 				
    }
    
    /**
     * Keeps each word that parses as an int whole and takes the first character of every other
     * non-empty word, then uppercases the result. For example, "Liga Club 18 m" gives "LC18M".
     * Digit strings outside the int range throw NumberFormatException, so only their first digit
     * is kept.
     */
    public String generarAcronimo(String nombre)
    {
    	String res			= "";
    	String palabras[] = nombre.split(" ");

    	for (int i=0; i<palabras.length; i++)
    	{
    		// espacios repetidos o nombre vacio dejan palabras vacias
    		if (palabras[i].length() == 0)
    			continue;
    		try
    		{
    			// The parsed value is discarded; the call only tests whether the word is a number.
    			Integer.valueOf(palabras[i]);
    			res += palabras[i];
    		}
    		catch (NumberFormatException nfe){
    			res += palabras[i].charAt(0); 
    		}
    	}

    	return res.toUpperCase();
    }
}
