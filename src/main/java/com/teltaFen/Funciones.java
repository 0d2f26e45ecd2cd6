/*
 * Static helpers shared across the app. They cover lookups by id over arrays and enums, reading
 * numbered column-name constants from DBwrapper by reflection, alert and confirmation dialogs,
 * number parsing that flags an EditText, bitmap recoloring, SQLite reads for records and shooting
 * definitions, and SharedPreferences access. getAttribute is what lets esPlusmarca and
 * leerDatosTiradas loop over per-round columns with a zero-based index. The dialog helpers reset
 * the shared static flag dialogConfirm, and the preference helpers share one lazily created
 * SharedPreferences and editor pair.
 */
package com.teltaFen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.widget.EditText;
import android.widget.Spinner;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.channels.FileChannel;

public class Funciones {
	/*
	 * Variable publica
	 */
	public static boolean dialogConfirm = false;
	
	/* Variables privadas */
	private static SharedPreferences prefs = null;
	/**
	 * Both are created together by initPreferencias on first use, then reused by every later get
	 * and set.
	 */
	private static SharedPreferences.Editor editPrefs = null;
	
	/**
	 * Busca un valor integer dentro de un array de integers.
	 * 
	 * @param array array de integer
	 * @param integer integer a buscar
	 * @return i la funcion devuelve la posicion del integer en el array, a partir de 0, en caso de no encontrarlo devuelve -1
	 */
	public static int buscarInteger(Integer[] array, int integer) {
		int i = 0;
		
		// array[i] is unboxed for ==, so a null element throws. Example: {4, 7, 9} searched for 7
		// returns 1.
		for (i = 0; i < array.length; i++) {
			if (array[i] == integer) {
				return i;
			}
		}
		
		return -1;
		
	}


	
	/**
	 * Each element is cast, so a non-String element throws ClassCastException; null elements stay
	 * null.
	 */
	public static String[] ObjectToString(Object[] array) {		
		String[] res = new String[array.length];
		
		for (int i = 0; i < res.length; i++) {
			res[i] = (String) array[i];
		}
		
		return res;
	}
	
	
	/**
	 * i is zero-based but the constants are numbered from 1: attr "entrePuntuacionRound" with i =
	 * 0 reads the static field entrePuntuacionRound1. If the field does not exist, campoBD stays
	 * null and the get call throws NullPointerException, which neither catch handles.
	 */
	public static String getAttribute(String attr,int i) {
		Field campoBD = null;
		String nombreCampoBD = "";
		
		try {
			campoBD = DBwrapper.class.getField(attr + (i+1));			
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		
		try {
			nombreCampoBD = (String) campoBD.get(DBwrapper.class);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} 
		
		return nombreCampoBD;
	}
	
	/**
	 * Obtiene un objeto Tirada a partir de su identificador.
	 * 
	 * @param id identificador de la tirada.
	 * @return objeto de tirada.
	 */
	public static Tirada getTipoTiradaById(int id, Tirada[] tiradas) {
		// Linear search that returns the first Tirada with a matching id, or null when none
		// matches.
		for (Tirada t : tiradas)
			if (t.id == id)
				return t;
		
		return null;
	}
	
	
	/**
	 * Obtiene el tipo de diana asociado al identificador proporcionado
	 * 
	 * @param id identificador del tipo de diana.
	 * @return tipo de diana.
	 */
	public static Preferencias.TipoDiana getTipoDianaById(int id) {
		for (Preferencias.TipoDiana t : Preferencias.TipoDiana.values())
			if (t.getId() == id)
				return t;
		
		return null;
	}
	
	public static Preferencias.Distancia getDistanciaById(int id) {
		for (Preferencias.Distancia d : Preferencias.Distancia.values())
			if (d.id == id)
				return d;
		
		return null;
	}
	
	/**
	 * Works in two modes. With dialog null, it builds a non-cancelable alert whose OK button sets
	 * dialogConfirm to true, and the caller must show it. With an existing dialog, which must be
	 * an AlertDialog, it only swaps the message and returns null. Every "%a" in the text is
	 * replaced by fillWord when fillWord is given.
	 */
	public static Dialog showDialog(Context context, int stringResId, String fillWord, Dialog dialog) {
		AlertDialog.Builder builder = null;
		AlertDialog alertDialog = null;
		Dialog d = null;
		String texto = context.getResources().getString(stringResId);
		
		// Cleared first, so a caller that polls the flag sees true only after OK on this dialog.
		Funciones.dialogConfirm = false;
		
		if (fillWord != null)
			texto = texto.replace("%a", fillWord);
		
		if (dialog == null) {		
			builder = new AlertDialog.Builder(context);
		
			builder.setMessage(texto)
				   .setCancelable(false)
				   .setPositiveButton(context.getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			                dialog.cancel();
			                Funciones.dialogConfirm = true;
			           }
			    });
		
			d = builder.create();
		}
		else {
			alertDialog = (AlertDialog) dialog;
			alertDialog.setMessage(texto);
		}
		
		return d;
	}

	/**
	 * The same listener handles both buttons, so it must tell OK from Cancel by the button
	 * argument; this method clears dialogConfirm but never sets it.
	 */
	public static Dialog showConfirmation(Context context, int stringResId, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = null;
		Dialog d = null;
		
		Funciones.dialogConfirm = false;
		
		
		builder = new AlertDialog.Builder(context);
	
		
		builder.setMessage(context.getResources().getString(stringResId))
		.setCancelable(false)
		.setPositiveButton(context.getResources().getString(android.R.string.ok), listener)
		.setNegativeButton(context.getResources().getString(android.R.string.cancel), listener);
		
		d = builder.create();
		
		return d;
	}

	/**
	 * Returns null and shows the noInteger error on et when s does not parse. A null s also ends
	 * in NumberFormatException, so it gets the same result.
	 */
	public static Integer safeStringtoInt(String s,EditText et, Context context) {
		Integer integer = null;
		
		try {
			integer = new Integer(s);
		}
		catch (NumberFormatException e) {
			et.setError(context.getResources().getString(R.string.noInteger));
		}
	
		return integer;
	}

	public static Float safeStringtoFloat(String s,EditText et, Context context) {
		Float valor = null;
		
		try {
			valor = new Float(s);
		}
		catch (NumberFormatException e) {
			et.setError(context.getResources().getString(R.string.noInteger));
		}

		return valor;
	}
	
	
	/**
	 * Reads the static int field named nombreRecurso from class c. For example, passing a
	 * generated R inner class turns a resource name into its id. It returns -1 on any failure.
	 */
	public static int getResId(String nombreRecurso, Context context, Class c) {
	
	    int id;
	    try {
	        Field idField = c.getField(nombreRecurso);
	        id = idField.getInt(idField);
	    } catch (Exception e) {
	    	e.printStackTrace();
	        id = -1;
	    }
	    
	    return id;
	}
	
	/**
	 * True whenever Integer parsing succeeds, so the result follows Integer's rules for signs and
	 * range.
	 */
	public static boolean isIntegerUnsigned(String toVerify) {
		boolean valido 	 = false;
		
		try {
			new Integer (toVerify);
			valido = true;
		}
		catch (NumberFormatException e)  {}

		return valido;
	}
	
	/**
	 * The char is parsed as a one-character string, so '7' passes while '-' or 'a' fail.
	 */
	public static boolean isIntegerUnsigned(char digito) {
		boolean valido = false;
		
		try {
			new Integer(Integer.parseInt(new Character(digito).toString()));
			valido = true;
		}
		catch (NumberFormatException e)  {}

		return valido;
	}

	/**
	 * d must be a BitmapDrawable. The bitmap is copied into a mutable ARGB_8888 bitmap, so the
	 * input stays unchanged, and every pixel that match accepts is replaced by newColor, alpha
	 * included.
	 */
	public static Drawable changeDrawableColor(Drawable d, int newColor) {  
		Bitmap mutableBitmap = ((BitmapDrawable)d).getBitmap().copy(Bitmap.Config.ARGB_8888, true);
		int width = mutableBitmap.getWidth();
		int height = mutableBitmap.getHeight();
		int pixel = 0;
		
		for (int x = 0; x < width; x++)
			for (int y = 0; y < height; y++) {
				pixel = mutableBitmap.getPixel(x, y);
				if (match(pixel))
					mutableBitmap.setPixel(x, y, newColor);
			}
	
		
		BitmapDrawable newD = new BitmapDrawable(mutableBitmap); 
		return newD;
	}
	
	/**
	 * Each channel must lie strictly within 160 of (0, 235, 0), and alpha is ignored. Example:
	 * (100, 200, 50) matches because the differences are 100, 35 and 50, while a red of 160 fails.
	 */
	private static boolean match(int pixel) {
		final int OBJECTIVECOLORRED = 0;
		final int OBJECTIVECOLORGREEN = 235;
		final int OBJECTIVECOLORBLUE = 0;
		final int EPSILON = 160;
		
		return ((Math.abs(android.graphics.Color.red(pixel) - OBJECTIVECOLORRED) < EPSILON) &&
				(Math.abs(android.graphics.Color.green(pixel) - OBJECTIVECOLORGREEN) < EPSILON) &&
				(Math.abs(android.graphics.Color.blue(pixel) - OBJECTIVECOLORBLUE) < EPSILON));
	}
	
	/**
	 * For every stored row of the same tipoTirada, sums the per-round scores over MAX_RONDAS
	 * columns. Any row whose total is at least valor gives NO_ES_PLUSMARCA, so a tie is not a
	 * record. No rows gives TABLA_VACIA, and otherwise the result is ES_PLUSMARCA. Example: valor
	 * 300 with totals 280 and 300 returns NO_ES_PLUSMARCA at the second row.
	 */
	public static Preferencias.CheckPlusmarca esPlusmarca(SQLiteDatabase db, Preferencias.TipoPlusmarca tipoPlusmarca, int idTirada, int valor) {
		String tabla = null;
		String campoPuntuacion = null;
		String campoTipoTirada = null;
		Cursor c = null;
		int i = 0, puntuacion = 0;
		
		switch(tipoPlusmarca) {			
			case ENTRENAMIENTO:
				tabla = "entrenamientos";
				campoPuntuacion = "entrePuntuacionRound";
				campoTipoTirada = "tipoTirada";
				break;
			case COMPETICION:
				tabla = "puntuaciones";
				campoPuntuacion = "puntPuntuacionRound";
				campoTipoTirada = "tipoTirada";
				break;
		}
		
		c = db.query(tabla, null, campoTipoTirada+" = "+new Integer(idTirada).toString(), null, null, null, null);
		
		if (c.getCount() != 0) {
			while (c.moveToNext()) {
				for (i = 0; i < Preferencias.MAX_RONDAS; i++) 
					puntuacion += c.getInt(c.getColumnIndex(Funciones.getAttribute(campoPuntuacion, i)));
				
				if (puntuacion >= valor) {
					c.close();
					return Preferencias.CheckPlusmarca.NO_ES_PLUSMARCA;
				}
				
				// The total accumulates across the inner loop, so it must be reset before the next
				// row.
				puntuacion = 0;
			}

			c.close();
			return Preferencias.CheckPlusmarca.ES_PLUSMARCA;		
		}
		
		c.close();
		return Preferencias.CheckPlusmarca.TABLA_VACIA;
	}
	
	/**
	 * Builds a key by concatenating the three selected positions, so positions 1, 0, 2 give "102".
	 * It then returns the index of the CATEGORIAS row that contains that key.
	 */
	public static int getTipoTirada(Spinner clase, Spinner division, Spinner disciplina) {
		int i = 0, j = 0;
		boolean encontrado = false;
		String id = null;
		
		id = 
				new Integer(clase.getSelectedItemPosition()).toString() + 
				new Integer(division.getSelectedItemPosition()).toString() + 
				new Integer(disciplina.getSelectedItemPosition()).toString();
		
		for (i = 0; i < Preferencias.CATEGORIAS.length && !encontrado; i++)
			for (j = 0; j < Preferencias.CATEGORIAS[i].length && !encontrado; j++)
				if (Preferencias.CATEGORIAS[i][j].equals(id))
					encontrado = true;
		
		// After a match the outer i++ still runs once before the condition stops the loop, hence
		// the minus one. When nothing matches, the result is CATEGORIAS.length - 1.
		return i - 1;
	}
	
	public static Tirada[] leerDatosTiradas(SQLiteDatabase db) {
		Cursor c = null;
		Tirada tmp = null;
		Tirada[] tiradas = null;
		int i = 0, j = 0, idDiana = -1;
		int idDistancia = -1;
		
		c = db.query("tiradas", null, null, null, null, null, null);
		
		// Sized from the row count, so every row fills exactly one slot through i.
		tiradas = new Tirada[c.getCount()];
		
		while (c.moveToNext()) {
			tmp = new Tirada();
			tmp.id=c.getInt(c.getColumnIndex("_id"));

			// Ids of 100 or more mark rows as custom.
			if (tmp.id >= 100)
				tmp.custom = true;
			
			tmp.setIDdesc(c.getString(c.getColumnIndex("IDdescripcion")));
			tmp.setDesc(c.getString(c.getColumnIndex("descripcion")));
			
			for (j = 0; j < Preferencias.MAX_RONDAS; j++) {
				idDiana = c.getInt(c.getColumnIndex(Funciones.getAttribute("tiradasDianaRonda", j)));

				// A negative stored id means no target for that round and is kept as null, as are
				// the distances below.
				if (idDiana >= 0)
					tmp.dianas[j] = Funciones.getTipoDianaById(idDiana);
				else 
					tmp.dianas[j] = null;
			}

			for (j = 0; j < Preferencias.MAX_RONDAS; j++) {
				idDistancia = c.getInt(c.getColumnIndex(Funciones.getAttribute("tiradasDistRonda", j)));

				if (idDistancia >= 0)
					tmp.distancias[j] = Funciones.getDistanciaById(idDistancia);
				else
					tmp.distancias[j] = null;
			}
			
			tmp.numEntradasPorRonda = c.getInt(c.getColumnIndex("numEntradasPorRonda"));
			tmp.numFlechasPorEntrada = c.getInt(c.getColumnIndex("numFlechasPorEntrada"));
			tmp.numRondas = c.getInt(c.getColumnIndex("numRondas"));			
			// The stored integer is used as an ordinal into CronoTipoTirada.values(), so it must
			// be in range.
			tmp.cronoTipoTirada = Preferencias.CronoTipoTirada.values()[c.getInt(c.getColumnIndex("cronoTipoTirada"))];
			
			tiradas[i++] = tmp;

		}
		
		c.close();
		return tiradas;
	}

	/**
	 * Concatenates the decimal forms and adds offset: {3, 12} with offset 1000 gives "312", which
	 * becomes 1312. An empty array or a too-long result makes parseInt throw
	 * NumberFormatException.
	 */
	public static int generateViewID(Integer[] subIds, int offset) {
		String tmp = "";
		
		for (int i=0; i < subIds.length; i++)
			tmp += new Integer(subIds[i]).toString();
		
		return Integer.parseInt(tmp) + offset;
	}

	public static float getRelativeSize(int predefinedSize, Activity context) {
	    final float GALAXY_NEXUS_SCREEN_AREA = 921600;
	    
	    Display display = context.getWindowManager().getDefaultDisplay();
	    int area = display.getWidth() * display.getHeight();
	    
	    // The int area divided by the float constant gives a float ratio. Example: an area of
	    // 460800 halves a predefined size of 20 to 10.
	    return (area / GALAXY_NEXUS_SCREEN_AREA) * predefinedSize;
	}
	
	/**
	 * Runs its body only while either static is null, so the first caller's context decides the
	 * preferences file, and later contexts are ignored.
	 */
	private static void initPreferencias(Context context) {
		if (prefs == null || editPrefs == null) {
			prefs = context.getSharedPreferences(Preferencias.PREFERENCIAS_NAME, Context.MODE_PRIVATE);
			editPrefs = prefs.edit();
		}
	}
	
	public static int getPreferencia(Context context, Preferencias.PREFERENCIAS pref) {
		initPreferencias(context);
		// -1 when the preference has never been set.
		return prefs.getInt(pref.nombre, -1);
	}

	public static void setPreferencia(Context context, Preferencias.PREFERENCIAS pref, int value) {
		initPreferencias(context);
		
		editPrefs.putInt(pref.nombre, value);
		// commit writes synchronously before returning.
		editPrefs.commit();
	}

	public static void copyFile(FileInputStream fromFile, FileOutputStream toFile) throws IOException {
	    FileChannel fromChannel = null;
	    FileChannel toChannel = null;
	    
	    try {
	        fromChannel = fromFile.getChannel();
	        toChannel = toFile.getChannel();
	        // Copies the whole source, starting at position 0, in a single transferTo call.
	        fromChannel.transferTo(0, fromChannel.size(), toChannel);
	    } finally {
	        // The nested finally closes the target channel even when closing the source throws.
	        try {
	            if (fromChannel != null) {
	                fromChannel.close();
	            }
	        } finally {
	            if (toChannel != null) {
	                toChannel.close();
	            }
	        }
	    }
	}
	
	/**
	 * Removes the training row by _id and its rows in punt_flechas by idTirada, using a writable
	 * connection that it opens and closes itself.
	 */
	public static void deletePuntuacion(Context context, int id) {
		DBwrapper dbWrapper = new DBwrapper(context, DBwrapper.DATABASE_NAME, null);
		SQLiteDatabase DBwrite = dbWrapper.getWritableDatabase();
		
		DBwrite.delete("entrenamientos", "_id = "+id, null);
		DBwrite.delete("punt_flechas", "idTirada = "+id, null);
		
		DBwrite.close();		
	}
}
