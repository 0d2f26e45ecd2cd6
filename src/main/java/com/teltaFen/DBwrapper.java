/*
 * Defines the app's SQLite schema as public column-name constants and CREATE strings, and
 * implements the open-helper hooks that build and migrate it. On a fresh database, onCreate
 * creates the sets table and its default row before the tables that refer to it. It then seeds the
 * calibre table from spacing tables built in code for two makers. It fills the flechas table from
 * tab-separated raw resources, which readField parses byte by byte, and fills tiradas from
 * TipoTirada constants. onUpgrade switches on the stored version with fall-through cases, so a
 * database at version N runs every later step in order up to the current schema. The CREATE
 * strings and every query here are built from the name constants, and no migration renames a
 * column, so changing a constant only affects databases created afterwards.
 */
package com.teltaFen;

import static com.teltaFen.Preferencias.Distancia.DIST_18m;
import static com.teltaFen.Preferencias.Distancia.DIST_30m;
import static com.teltaFen.Preferencias.Distancia.DIST_40m;
import static com.teltaFen.Preferencias.Distancia.DIST_50m;
import static com.teltaFen.Preferencias.Distancia.DIST_60m;
import static com.teltaFen.Preferencias.Distancia.DIST_70m;
import static com.teltaFen.Preferencias.Distancia.DIST_90m;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.teltaFen.Preferencias.AjustesVarios;
import com.teltaFen.Preferencias.CronoTipoTirada;
import com.teltaFen.Preferencias.Division;
import com.teltaFen.Preferencias.FabricanteFlecha;
import com.teltaFen.Preferencias.TipoDiana;
import com.teltaFen.Preferencias.TipoTirada;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * SQLiteOpenHelper subclass. The framework calls onCreate when the file has no schema yet and
 * onUpgrade when its stored version is below DATABASE_VERSION. It wraps each call in its own
 * transaction and records the new version only if the call returns normally.
 */
public class DBwrapper extends SQLiteOpenHelper {
	// Database constants
	public static final String DATABASE_NAME = "teltaFen.db";
	/**
	 * The framework stores this number in the database file. Raising it makes the next open call
	 * onUpgrade with the old number, so each bump needs a matching case, placed before default, in
	 * onUpgrade's switch.
	 */
	public static final int DATABASE_VERSION = 21;
	/**
	 * Refers to names declared further down through the class name. That yields their text only
	 * because they are compile-time constants; a computed value there would still be null when
	 * this string is built. setID refers to sets rows, and the ON DELETE CASCADE clause only acts
	 * when SQLite foreign-key enforcement is on for the connection.
	 */
	private static final String AJUSTES_TABLE_CREATE = "CREATE TABLE "
			+ DBwrapper.AJUSTES_TABLE_NAME + " (" + DBwrapper.ajustesNombre + " TEXT,"
			+ DBwrapper.ajustesValor + " TEXT," + DBwrapper.ajustesModalidad + " INTEGER,"
			+ DBwrapper.ajustesFecha + " INTEGER," + DBwrapper.ajustesSet
			+ " INTEGER REFERENCES sets(_id) ON DELETE CASCADE);";
	/** Ajustes table name */
	public static final String AJUSTES_TABLE_NAME = "ajustes";
	/** Ajustes table name fecha column */
	public static final String ajustesFecha = "fecha";
	/** Ajustes table name modalidad column */
	public static final String ajustesModalidad = "modalidad";
	/** Ajustes table name nombre (key) column */
	public static final String ajustesNombre = "nombre";
	/** Ajustes table name set_id column */
	public static final String ajustesSet = "setID";
	/** Ajustes table name valor (for the key) column */
	public static final String ajustesValor = "valor";

	/** Ajustes table row id column - DB primary key */
	public static final String ajustes_ID = "_id";
	// TABLES CREATION strings
	private static final String CALIBRE_TABLE_CREATE = "CREATE TABLE "
			+ DBwrapper.CALIBRE_TABLE_NAME + " (" + DBwrapper.calibre_ID
			+ " INTEGER PRIMARY KEY," + DBwrapper.calibreLongitudFlecha + " INTEGER,"
			+ DBwrapper.calibrePotenciaMin + " INTEGER," + DBwrapper.calibrePotenciaMax
			+ " INTEGER," + DBwrapper.calibreSoftCamMin + " INTEGER," + DBwrapper.calibreSoftCamMax
			+ " INTEGER," + DBwrapper.calibreMediumCamMin + " INTEGER,"
			+ DBwrapper.calibreMediumCamMax + " INTEGER," + DBwrapper.calibreHardCamMin
			+ " INTEGER," + DBwrapper.calibreHardCamMax + " INTEGER," + DBwrapper.calibreGrupo
			+ " TEXT," + DBwrapper.calibreFabricante + " INTEGER" + ");";
	/** Calibre table name */
	public static final String CALIBRE_TABLE_NAME = "calibre";
	/** Calibre table name Fabricante column */
	public static final String calibreFabricante = "fabricante";
	/** Calibre table name Grupo column */
	public static final String calibreGrupo = "grupo";

	/**
	 * Calibre table name hardCamMax column
	 */
	public static final String calibreHardCamMax = "hardCamMax";
	/**
	 * Calibre table name hardCamMin column
	 */
	public static final String calibreHardCamMin = "hardCamMin";
	/**
	 * Calibre table name longitudFlecha column
	 */
	public static final String calibreLongitudFlecha = "longitudFlecha";
	/**
	 * Calibre table name mediumCamMax column
	 */
	public static final String calibreMediumCamMax = "mediumCamMax";
	/**
	 * Calibre table name mediumCamMin column
	 */
	public static final String calibreMediumCamMin = "mediumCamMin";
	/**
	 * Calibre table name potenciaMax column
	 */
	public static final String calibrePotenciaMax = "potenciaMax";
	/**
	 * Calibre table name potenciaMin column
	 */
	public static final String calibrePotenciaMin = "potenciaMin";
	/**
	 * Calibre table name softCamMax column
	 */
	public static final String calibreSoftCamMax = "softCamMax";
	/**
	 * Calibre table name softCamMin column
	 */
	public static final String calibreSoftCamMin = "softCamMin";

	/** Calibre table row id column - DB primary key */
	public static final String calibre_ID = "_id";
	// TABLES CREATION strings
	private static final String CONF_TABLE_CREATE = "CREATE TABLE "
			+ DBwrapper.CONF_TABLE_NAME + " (" + DBwrapper.conf_ID + " INTEGER PRIMARY KEY,"
			+ DBwrapper.confNombre + " TEXT," + DBwrapper.confValor + " INTEGER" + ");";
	/** Configuration table name */
	public static final String CONF_TABLE_NAME = "conf";
	/** Configuration table name nombre column */
	public static final String confNombre = "nombre";

	/** Configuration table name valor column */
	public static final String confValor = "valor";
	/** Conf table row id column - DB primary key */
	public static final String conf_ID = "_id";

	/**
	 * Four round slots each for puntuacion, num9, num10 and numX, all defaulting to NULL. The last
	 * three columns use the same defaults as the ALTER TABLE statements in the version 15 upgrade
	 * step, so fresh and upgraded databases end up with the same columns and the same values for
	 * old rows.
	 */
	private static final String ENTRE_TABLE_CREATE = "CREATE TABLE "
			+ DBwrapper.ENTRE_TABLE_NAME + " (" + DBwrapper.entre_ID
			+ " INTEGER PRIMARY KEY," + DBwrapper.entreTipoTirada
			+ " INTEGER," + DBwrapper.entrePuntuacionRound1
			+ " INTEGER DEFAULT NULL," + DBwrapper.entrePuntuacionRound2
			+ " INTEGER DEFAULT NULL," + DBwrapper.entrePuntuacionRound3
			+ " INTEGER DEFAULT NULL," + DBwrapper.entrePuntuacionRound4
			+ " INTEGER DEFAULT NULL," + DBwrapper.entreNum9Round1
			+ " INTEGER DEFAULT NULL," + DBwrapper.entreNum9Round2
			+ " INTEGER DEFAULT NULL," + DBwrapper.entreNum9Round3
			+ " INTEGER DEFAULT NULL," + DBwrapper.entreNum9Round4
			+ " INTEGER DEFAULT NULL," + DBwrapper.entreNum10Round1
			+ " INTEGER DEFAULT NULL," + DBwrapper.entreNum10Round2
			+ " INTEGER DEFAULT NULL," + DBwrapper.entreNum10Round3
			+ " INTEGER DEFAULT NULL," + DBwrapper.entreNum10Round4
			+ " INTEGER DEFAULT NULL," + DBwrapper.entreNumXRound1
			+ " INTEGER DEFAULT NULL," + DBwrapper.entreNumXRound2
			+ " INTEGER DEFAULT NULL," + DBwrapper.entreNumXRound3
			+ " INTEGER DEFAULT NULL," + DBwrapper.entreNumXRound4
			+ " INTEGER DEFAULT NULL," + DBwrapper.entreFecha + " INTEGER,"
			+ DBwrapper.entreTipoVista
			+ " INTEGER DEFAULT -1,"
			+ DBwrapper.entreTiradaFinalizada
			+ " INTEGER DEFAULT 1,"
			+ DBwrapper.entreOrdenDists + " INTEGER DEFAULT 0" + ");";

	/** Entrenamiento table name */
	public static final String ENTRE_TABLE_NAME = "entrenamientos";

	/** Entrenamiento table name Fecha column */
	public static final String entreFecha = "fecha";

	/** Entrenamiento table name num10Round1 column */
	public static final String entreNum10Round1 = "num10R1";

	/** Entrenamiento table name num10Round2 column */
	public static final String entreNum10Round2 = "num10R2";

	/** Entrenamiento table name num10Round3 column */
	public static final String entreNum10Round3 = "num10R3";

	/** Entrenamiento table name num10Round4 column */
	public static final String entreNum10Round4 = "num10R4";

	/** Entrenamiento table name num9Round1 column */
	public static final String entreNum9Round1 = "num9R1";

	/** Entrenamiento table name num9Round2 column */
	public static final String entreNum9Round2 = "num9R2";

	/** Entrenamiento table name num9Round3 column */
	public static final String entreNum9Round3 = "num9R3";

	/** Entrenamiento table name num9Round4 column */
	public static final String entreNum9Round4 = "num9R4";

	/** Entrenamiento table name numXRound1 column */
	public static final String entreNumXRound1 = "numXR1";

	/** Entrenamiento table name numXRound2 column */
	public static final String entreNumXRound2 = "numXR2";

	/** Entrenamiento table name numXRound3 column */
	public static final String entreNumXRound3 = "numXR3";

	/** Entrenamiento table name numXRound4 column */
	public static final String entreNumXRound4 = "numXR4";

	/** Entrenamiento table name ordenDists column */
	public static final String entreOrdenDists = "ordenDists";

	/** Entrenamiento table name puntuacionRound1 column */
	public static final String entrePuntuacionRound1 = "puntuacionR1";

	/**
	 * Entrenamiento table name puntuacionRound2 column
	 */
	public static final String entrePuntuacionRound2 = "puntuacionR2";
	/**
	 * Entrenamiento table name puntuacionRound3 column
	 */
	public static final String entrePuntuacionRound3 = "puntuacionR3";
	/**
	 * Entrenamiento table name puntuacionRound4 column
	 */
	public static final String entrePuntuacionRound4 = "puntuacionR4";

	/**
	 * Entrenamiento table name tiradaFinalizada column
	 */
	public static final String entreTiradaFinalizada = "finalizada";

	/** Entrenamiento table name tipoTirada column */
	public static final String entreTipoTirada = "tipoTirada";

	/** Entrenamiento table name tipoVista column */
	public static final String entreTipoVista = "tipoVista";

	/** Entrenamiento table row id column - DB primary key */
	public static final String entre_ID = "_id";

	/**
	 * Every descriptive column is TEXT because fillArrowsTable binds each field read from the
	 * resource file as a string. Only fabricante is bound as an integer, from
	 * FabricanteFlecha.getId().
	 */
	private static final String FLECHAS_TABLE_CREATE = "CREATE TABLE "
			+ DBwrapper.FLECHAS_TABLE_NAME + " (" + DBwrapper.flechas_ID
			+ " INTEGER PRIMARY KEY," + DBwrapper.flechasSize + " TEXT," + DBwrapper.flechasSpine
			+ " TEXT," + DBwrapper.flechasModelo + " TEXT," + DBwrapper.flechasPeso + " TEXT,"
			+ DBwrapper.flechasGrupo + " TEXT," + DBwrapper.flechasFabricante + " INTEGER" + ");";
	/**
	 * Flechas table name
	 */
	public static final String FLECHAS_TABLE_NAME = "flechas";

	/** Flechas table name Fabricante column */
	public static final String flechasFabricante = "fabricante";
	/** Flechas table name Grupo column */
	public static final String flechasGrupo = "grupo";
	/** Flechas table name Modelo column */
	public static final String flechasModelo = "modelo";

	/** Flechas table name Peso column */
	public static final String flechasPeso = "peso";
	/** Flechas table name Size column */
	public static final String flechasSize = "tamaño";
	/** Flechas table name Spine column */
	public static final String flechasSpine = "spine";

	/**
	 * Flechas table row id column - DB primary key
	 */
	public static final String flechas_ID = "_id";

	/**
	 * Positions default to -1 rather than NULL. idTirada is a plain INTEGER with no foreign-key
	 * clause, so deleting the row it points to leaves these rows in place.
	 */
	private static final String PUNT_FLECHAS_TABLE_CREATE = "CREATE TABLE "
			+ DBwrapper.PUNT_FLECHAS_TABLE_NAME + " (" + DBwrapper.puntFle_ID
			+ " INTEGER PRIMARY KEY," + DBwrapper.puntFleIDtirada + " INTEGER,"
			+ DBwrapper.puntFleFlechaNum + " INTEGER DEFAULT NULL," + DBwrapper.puntFlePuntuacion
			+ " INTEGER DEFAULT NULL," + DBwrapper.puntFlePosX + " REAL DEFAULT -1,"
			+ DBwrapper.puntFlePosY + " REAL DEFAULT -1" + ");";
	/**
	 * Puntuaciones Flechas table name
	 */
	public static final String PUNT_FLECHAS_TABLE_NAME = "punt_flechas";

	/** Puntuaciones Flechas table name IDtirada column */
	public static final String puntFleIDtirada = "idTirada";

	/** Puntuaciones Flechas table name FlechaNum column */
	public static final String puntFleFlechaNum = "flechaNum";
	/** Puntuaciones flechas table name Puntuacion column */
	public static final String puntFlePuntuacion = "puntuacion";

	/**
	 * Puntuaciones flechas table name PosX column
	 */
	public static final String puntFlePosX = "pos_x";

	/**
	 * Puntuaciones flechas table name PosY column
	 */
	public static final String puntFlePosY = "pos_y";

	/**
	 * Puntuaciones flechas table row id column - DB primary key
	 */
	public static final String puntFle_ID = "_id";

	/**
	 * Scores per round default to NULL, the same as the round columns of the entrenamientos table.
	 */
	private static final String PUNT_TABLE_CREATE = "CREATE TABLE "
			+ DBwrapper.PUNT_TABLE_NAME + " (" + DBwrapper.punt_ID + " INTEGER PRIMARY KEY,"
			+ DBwrapper.puntTorneo + " TEXT," + DBwrapper.puntTipoTirada
			+ " INTEGER," + DBwrapper.puntClasificacion + " INTEGER,"
			+ DBwrapper.puntPuntuacionRound1 + " INTEGER DEFAULT NULL,"
			+ DBwrapper.puntPuntuacionRound2 + " INTEGER DEFAULT NULL,"
			+ DBwrapper.puntPuntuacionRound3 + " INTEGER DEFAULT NULL,"
			+ DBwrapper.puntPuntuacionRound4 + " INTEGER DEFAULT NULL," + DBwrapper.puntFecha
			+ " INTEGER" + ");";
	/** Puntuaciones table name */
	public static final String PUNT_TABLE_NAME = "puntuaciones";

	/** Puntuaciones table name Fecha column */
	public static final String puntFecha = "fecha";

	/** Puntuaciones table name Clasificacion column */
	public static final String puntClasificacion = "clasificacion";

	/**
	 * Puntuaciones table name puntuacionRound1 column
	 */
	public static final String puntPuntuacionRound1 = "puntuacionR1";

	/**
	 * Puntuaciones table name puntuacionRound2 column
	 */
	public static final String puntPuntuacionRound2 = "puntuacionR2";

	/**
	 * Puntuaciones table name puntuacionRound3 column
	 */
	public static final String puntPuntuacionRound3 = "puntuacionR3";

	/**
	 * Puntuaciones table name puntuacionRound4 column
	 */
	public static final String puntPuntuacionRound4 = "puntuacionR4";
	/** Puntuaciones table name TipoTirada column */
	public static final String puntTipoTirada = "tipoTirada";
	/** Puntuaciones table name Torneo column */
	public static final String puntTorneo = "torneo";
	/** Puntuaciones table row id column - DB primary key */
	public static final String punt_ID = "_id";
	/** Sets table name activo column */
	public static final String setsActivo = "activo";
	/** Sets table name modalidad column */
	public static final String setsModalidad = "modalidad";

	/** Sets table name nombre column */
	public static final String setsNombre = "nombre";

	/**
	 * Must be created before visor and ajustes, whose setID columns reference sets(_id). onCreate
	 * runs it first for that reason and inserts the default set straight after.
	 */
	private static final String SETS_TABLE_CREATE = "CREATE TABLE "
			+ DBwrapper.SETS_TABLE_NAME + " (" + DBwrapper.sets_ID + " INTEGER PRIMARY KEY,"
			+ setsNombre + " TEXT," + setsModalidad + " INTEGER,"
			+ setsActivo + " INTEGER" + ");";
	/** Sets table name */
	public static final String SETS_TABLE_NAME = "sets";
	/** Sets table row id column - DB primary key */
	public static final String sets_ID = "_id";

	/**
	 * Column order matters. The version 16 upgrade copies rows with SELECT * into and out of a
	 * backup table that must list the same fifteen columns in the same order. Distance, target and
	 * timer columns default to -1, the same marker initTableTiradas writes for the rounds a type
	 * does not use.
	 */
	private static final String TIRADAS_TABLE_CREATE = "CREATE TABLE "
			+ DBwrapper.TIRADAS_TABLE_NAME + " (" + DBwrapper.tiradas_ID
			+ " INTEGER PRIMARY KEY," + DBwrapper.tiradasIDdesc + " TEXT,"
			+ DBwrapper.tiradasDesc + " TEXT," + DBwrapper.tiradasNumFlechasPorEntrada
			+ " INTEGER," + DBwrapper.tiradasNumEntradasPorRonda + " INTEGER,"
			+ DBwrapper.tiradasNumRondas + " INTEGER," + DBwrapper.tiradasDistRonda1
			+ " INTEGER DEFAULT -1," + DBwrapper.tiradasDistRonda2
			+ " INTEGER DEFAULT -1," + DBwrapper.tiradasDistRonda3
			+ " INTEGER DEFAULT -1," + DBwrapper.tiradasDistRonda4
			+ " INTEGER DEFAULT -1," + DBwrapper.tiradasDianaRonda1
			+ " INTEGER DEFAULT -1," + DBwrapper.tiradasDianaRonda2
			+ " INTEGER DEFAULT -1," + DBwrapper.tiradasDianaRonda3
			+ " INTEGER DEFAULT -1," + DBwrapper.tiradasDianaRonda4
			+ " INTEGER DEFAULT -1," + DBwrapper.tiradasCronoTipoTirada
			+ " INTEGER DEFAULT -1" + ");";
	/** Tiradas table name */
	public static final String TIRADAS_TABLE_NAME = "tiradas";
	/**
	 * onCreate and the version 20 step insert rows with this set to TipoTirada.getId(), so a row's
	 * id equals the id of the TipoTirada it was built from.
	 */
	public static final String tiradas_ID = "_id";
	/**
	 * TEXT holding a TipoTirada IDdesc. Older databases stored other values here, which upgrade
	 * steps 16 to 19 rewrite. Rows left with an empty string are skipped by step 19's matching.
	 */
	public static final String tiradasIDdesc = "IDdescripcion";
	public static final String tiradasDesc = "descripcion";
	/**
	 * Set from TipoTirada.numFlechasPorEntrada. The version 14 step reads it to choose each row's
	 * timer type: 1, 3, or anything else.
	 */
	public static final String tiradasNumFlechasPorEntrada = "numFlechasPorEntrada";
	public static final String tiradasNumEntradasPorRonda = "numEntradasPorRonda";
	public static final String tiradasNumRondas = "numRondas";
	/**
	 * The four distance columns hold Preferencias.Distancia ids, and the four target columns hold
	 * TipoDiana ids. Two-round types get -1 in rounds 3 and 4.
	 */
	public static final String tiradasDistRonda1 = "distRonda1";
	public static final String tiradasDistRonda2 = "distRonda2";
	public static final String tiradasDistRonda3 = "distRonda3";
	public static final String tiradasDistRonda4 = "distRonda4";
	public static final String tiradasDianaRonda1 = "dianaRonda1";
	public static final String tiradasDianaRonda2 = "dianaRonda2";
	public static final String tiradasDianaRonda3 = "dianaRonda3";
	public static final String tiradasDianaRonda4 = "dianaRonda4";
	/**
	 * Holds a CronoTipoTirada id. The version 14 step adds it with default -1 and fills it right
	 * away.
	 */
	public static final String tiradasCronoTipoTirada = "cronoTipoTirada";
	/**
	 * Visor table name
	 */
	public static final String VISOR_TABLE_NAME = "visor";
	/** Visor table row id column - DB primary key */
	public static final String visor_ID = "_id";
	/** Visor table name Agujero column */
	public static final String visorAgujero = "agujero";
	/** Visor table name Altura column */
	public static final String visorAltura = "visorAltura";
	/** Visor table name Deriva column */
	public static final String visorDeriva = "visorDeriva";
	/** Visor table name Distancia column */
	public static final String visorDistancia = "distancia";
	/**
	 * References visorSet, visorFila and visorFecha, which are declared after this string; like
	 * the ajustes CREATE string, this works only because those are compile-time constants. setID
	 * cascades on delete from sets under the same foreign-key condition as ajustes.
	 */
	private static final String VISOR_TABLE_CREATE = "CREATE TABLE "
			+ VISOR_TABLE_NAME + " (" + visor_ID
			+ " INTEGER PRIMARY KEY," + DBwrapper.visorSet
			+ " INTEGER REFERENCES sets(_id) ON DELETE CASCADE,"
			+ DBwrapper.visorFila + " INTEGER," + visorAgujero
			+ " INTEGER," + visorDistancia + " INTEGER,"
			+ visorAltura + " INTEGER," + visorDeriva
			+ " INTEGER," + DBwrapper.visorFecha + " INTEGER" + ");";
	/** Visor table name Fecha column */
	public static final String visorFecha = "fecha";
	/** Visor table name Fila column */
	public static final String visorFila = "fila";
	/** Visor table name set_id column */
	public static final String visorSet = "setID";

	/**
	 * Kept so that onCreate, initTableAjustes and fillArrowsTable can read string and raw
	 * resources. All three need it to be non-null.
	 */
	Context context = null;

	/**
	 * Constructor. The database is opened with the given name; the cursor
	 * factory is ignored
	 */
	public DBwrapper(Context context, String name,
			SQLiteDatabase.CursorFactory factory) {
		// Whatever factory the caller passes is dropped and null is sent up instead, so cursors
		// come from the framework's default factory.
		super(context, name, null, DATABASE_VERSION);
		this.context = context;
	}

	/**
	 * This methods is invoked by the system to create the database tables
	 * 
	 * @param db
	 *            the database to update to the current version
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Debug-level log of the schema version being created.
		Log.v("AN_DBversion", new Integer(DATABASE_VERSION).toString());

		// sets comes first, because the visor and ajustes CREATE statements that follow reference
		// it.
		db.execSQL(SETS_TABLE_CREATE);
		// Inserts the default set with modalidad 0 and activo 1, using the localized
		// ajustes_default text. That text is pasted between single quotes, so it must not contain
		// a single quote. initTableAjustes later finds this row by that same text.
		db.execSQL("INSERT INTO " + SETS_TABLE_NAME + "(" + setsNombre + ", "
				+ setsModalidad + ", " + setsActivo + ") VALUES " + "('"
				+ context.getResources().getString(R.string.ajustes_default)
				+ "', " + 0 + ",1)");
		// The remaining tables have no order constraint among themselves. All of them must exist
		// before the seeding calls below.
		db.execSQL(VISOR_TABLE_CREATE);
		db.execSQL(AJUSTES_TABLE_CREATE);
		db.execSQL(PUNT_TABLE_CREATE);
		db.execSQL(ENTRE_TABLE_CREATE);
		db.execSQL(CALIBRE_TABLE_CREATE);
		db.execSQL(FLECHAS_TABLE_CREATE);
		db.execSQL(CONF_TABLE_CREATE);
		db.execSQL(TIRADAS_TABLE_CREATE);
		db.execSQL(PUNT_FLECHAS_TABLE_CREATE);

		// Both calibre builders only insert, so they assume an empty calibre table. The version 13
		// step deletes all calibre rows before calling them again.
		fillSelectTableEaston(db);
		fillSelectTableBeman(db);
		// Reads each maker's raw resource file. Each call adds rows to flechas, so calling it
		// twice for the same maker would duplicate that maker's rows.
		fillArrowsTable(db, FabricanteFlecha.EASTON);
		fillArrowsTable(db, FabricanteFlecha.BEMAN);
		// Fills tiradas last. The tiradas table has no foreign keys, so this placement is not
		// required by the schema.
		initTableTiradas(db);
	}

	/**
	 * This methods is invoked by the system when an update is required
	 * 
	 * @param db
	 *            the database to update
	 * @param oldVersion
	 *            the current version
	 * @param newVersion
	 *            the requested version
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A single ContentValues is shared across all fall-through cases. Each step clears it
		// after use so that leftover keys do not reach the next update or insert.
		ContentValues values = new ContentValues();
		Log.e("uprading", "from " + new Integer(oldVersion) + " to "
				+ new Integer(newVersion).toString());
		// No case ends with break: starting at oldVersion, control falls through every later case
		// down to default. A version-14 database, for example, runs steps 14, 15, 16, 17, 18, 19
		// and 20. Versions below 12 go straight to default and are left unchanged.
		switch (oldVersion) {
		// Empties flechas and reloads both makers. Control then falls into case 13, which drops
		// and recreates the table and loads it again, so the end state is one copy of each maker's
		// rows.
		case 12:
			// C- Se cambia la tabla de las flechas entero
			db.delete(FLECHAS_TABLE_NAME, null, null);
			fillArrowsTable(db, FabricanteFlecha.EASTON);
			fillArrowsTable(db, FabricanteFlecha.BEMAN);

		// Rows named 'longitudCable' get the field name of LONG_CABLE_BUSS. Rows already carrying
		// the new name are untouched.
		case 13:
			// H- El ajuste longitudCable se renombra a CABLE BUSS. Ademas se
			// rellena de nuevo la tabla de calibre y se crea la tabla de
			// flechas desde cero
			values.put(ajustesNombre,
					AjustesVarios.LONG_CABLE_BUSS.getNombreCampo());
			db.update(AJUSTES_TABLE_NAME, values, ajustesNombre
					+ "='longitudCable'", null);
			// Deletes the whole calibre table before the builders run, because they only insert.
			db.delete(CALIBRE_TABLE_NAME, null, null);
			fillSelectTableEaston(db);
			fillSelectTableBeman(db);

			// Dropping and re-running FLECHAS_TABLE_CREATE gives the table the current column set,
			// not just new rows.
			db.execSQL("DROP TABLE " + FLECHAS_TABLE_NAME);
			db.execSQL(FLECHAS_TABLE_CREATE);
			fillArrowsTable(db, FabricanteFlecha.EASTON);
			fillArrowsTable(db, FabricanteFlecha.BEMAN);

		// Adds the timer column with default -1, so every existing row starts at -1 and the
		// updates below can tell which rows are still unassigned.
		case 14:
			// H- Hay que transformar la tabla de tiradas para incluir el
			// cronometro
			db.execSQL("ALTER TABLE " + TIRADAS_TABLE_NAME
					+ " ADD COLUMN " + tiradasCronoTipoTirada + " INTEGER DEFAULT -1");
			// The T_70_60_50_30 row is set to six arrows per end first. That way it is not caught
			// by the 1- or 3-arrow updates and lands in the final catch-all.
			values.put(tiradasNumFlechasPorEntrada, 6);
			db.update(TIRADAS_TABLE_NAME, values, tiradas_ID + "="
					+ TipoTirada.T_70_60_50_30.getId(), null);
			values.clear();
			// Rows with one arrow per end get the one-arrow match timer.
			values.put(tiradasCronoTipoTirada,
					CronoTipoTirada.T_IND_1_FLECHA_MATCH.id);
			db.update(TIRADAS_TABLE_NAME, values, tiradasNumFlechasPorEntrada
					+ "=1", null);
			values.clear();
			// Rows with three arrows per end get the three-arrow timer.
			values.put(tiradasCronoTipoTirada,
					CronoTipoTirada.T_IND_3_FLECHAS.id);
			db.update(TIRADAS_TABLE_NAME, values, tiradasNumFlechasPorEntrada
					+ "=3", null);
			values.clear();
			values.put(tiradasCronoTipoTirada,
					CronoTipoTirada.T_IND_6_FLECHAS.id);
			// Catch-all: any row still at -1 gets the six-arrow timer. It must run after the two
			// specific updates, or it would overwrite them.
			db.update(TIRADAS_TABLE_NAME, values, tiradasCronoTipoTirada
					+ "=-1", null);
			values.clear();

		case 15:
			// H- Hay que borrar la tabla de entrenamiento flechas y reorganizar
			// la de entrenamientos
			// C- Se borra la antigua entrenamientoFlechas y se crea una
			// reorganizada punt_flechas. Ademas se cambia la tabla de
			// entrenamientos anyadiendo las columnas tipoVista, finalizada y
			// ordenDists para cada entrenamiento
			db.execSQL("DROP TABLE entrenamientoFlechas");
			// Creates the punt_flechas table. The DROP just before it expects entrenamientoFlechas
			// to exist, because DROP TABLE without IF EXISTS throws on a missing table.
			db.execSQL(PUNT_FLECHAS_TABLE_CREATE);
			// Each ALTER fills existing rows with the column default: tipoVista -1, finalizada 1,
			// ordenDists 0. These match ENTRE_TABLE_CREATE for new databases.
			db.execSQL("ALTER TABLE " + ENTRE_TABLE_NAME
					+ " ADD COLUMN " + entreTipoVista + " INTEGER DEFAULT -1");
			db.execSQL("ALTER TABLE " + ENTRE_TABLE_NAME
					+ " ADD COLUMN " + entreTiradaFinalizada + " INTEGER DEFAULT 1");
			db.execSQL("ALTER TABLE " + ENTRE_TABLE_NAME
					+ " ADD COLUMN " + entreOrdenDists + " INTEGER DEFAULT 0");

		// Rebuilds tiradas under the current CREATE string by copying all rows to a temporary
		// backup, dropping the table, recreating it and copying the rows back.
		case 16:
			// This transaction is nested inside the one the framework opens around onUpgrade.
			// Under SQLiteDatabase's nesting rules, ending it without being marked successful
			// rolls back the outer transaction too. A failure caught here therefore still undoes
			// the whole upgrade, including the version number.
			db.beginTransaction();
			try {
				// Se reconstruye la tabla de tiradas a traves de una tabla
				// temporal
				String CREATE_TABLE_TEMPORAL = "CREATE TEMPORARY TABLE "
						+ TIRADAS_TABLE_NAME
						+ "_backup"
						+ " ("
						+ tiradas_ID
						+ " INTEGER PRIMARY KEY,"
						+ tiradasIDdesc
						+ " TEXT DEFAULT -1,"
						+ tiradasDesc
						+ " TEXT,"
						+ tiradasNumFlechasPorEntrada
						+ " INTEGER,"
						+ tiradasNumEntradasPorRonda
						+ " INTEGER,"
						+ tiradasNumRondas
						+ " INTEGER,"
						+ tiradasDistRonda1
						+ " INTEGER DEFAULT -1,"
						+ tiradasDistRonda2
						+ " INTEGER DEFAULT -1,"
						+ tiradasDistRonda3
						+ " INTEGER DEFAULT -1,"
						+ tiradasDistRonda4
						+ " INTEGER DEFAULT -1,"
						+ tiradasDianaRonda1
						+ " INTEGER DEFAULT -1,"
						+ tiradasDianaRonda2
						+ " INTEGER DEFAULT -1,"
						+ tiradasDianaRonda3
						+ " INTEGER DEFAULT -1,"
						+ tiradasDianaRonda4
						+ " INTEGER DEFAULT -1,"
						+ tiradasCronoTipoTirada
						+ " INTEGER DEFAULT -1"
						+ ");";
				// The temporary table only lives for this connection. It is dropped explicitly
				// below once the copy back is done.
				db.execSQL(CREATE_TABLE_TEMPORAL);
				// SELECT * copies by position, so this only works while the live table and the
				// backup list the same columns in the same order.
				db.execSQL("INSERT INTO " + TIRADAS_TABLE_NAME
						+ "_backup" + " SELECT * FROM "
						+ TIRADAS_TABLE_NAME);
				// Dropping and recreating lets TIRADAS_TABLE_CREATE define the table afresh,
				// defaults included, instead of keeping whatever older ALTER statements left.
				db.execSQL("DROP TABLE " + TIRADAS_TABLE_NAME);
				db.execSQL(TIRADAS_TABLE_CREATE);
				// The reverse copy, again by position, into the freshly created table.
				db.execSQL("INSERT INTO " + TIRADAS_TABLE_NAME
						+ " SELECT " + " * " + " FROM "
						+ TIRADAS_TABLE_NAME + "_backup;");
				db.execSQL("DROP TABLE " + TIRADAS_TABLE_NAME
						+ "_backup;");
				// Reached only if every statement above succeeded. An exception skips it, and the
				// finally block ends the transaction without success.
				db.setTransactionSuccessful();
			} catch (Exception e) {
				// The error is only printed, and the migration carries on with the IDdesc rewrite
				// below, which then works on whatever tiradas table exists.
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}

			// El IDdescripcion antiguo (id de recurso, consecutivo a partir de
			// tipoTirada_2x60) se cambia por el IDdesc de cada TipoTirada
			TipoTirada[] tipoTiradaValues = TipoTirada.values();
			// Old values were resource ids assumed to be consecutive, starting at tipoTirada_2x60
			// and following TipoTirada's declaration order. The constant at index pos therefore
			// replaces tipoTirada_2x60 + pos. For example, pos 2 replaces tipoTirada_2x60 + 2.
			int valorAntiguo;
			valorAntiguo = R.string.tipoTirada_2x60;
			for (int pos = 0; pos < tipoTiradaValues.length; pos++, valorAntiguo++) {
				values.put(tiradasIDdesc, tipoTiradaValues[pos].IDdesc);
				// The integer literal is compared against a TEXT-affinity column. SQLite applies
				// text affinity to the literal, so rows storing the id as text still match.
				db.update(TIRADAS_TABLE_NAME, values, tiradasIDdesc + "="
						+ new Integer(valorAntiguo).toString(), null);
				values.clear();
			}
			// Las tiradas que quedan con IDdescripcion -1 pasan a vacio
			values.put(tiradasIDdesc, "");
			// Turns the -1 marker into an empty string, which step 19 later skips.
			db.update(TIRADAS_TABLE_NAME, values, tiradasIDdesc + "=-1", null);
			values.clear();
		// Repeats the -1 to empty-string rewrite for databases that start at version 17 and so
		// skip step 16's copy.
		case 17:
			values.put(tiradasIDdesc, "");
			db.update(TIRADAS_TABLE_NAME, values, tiradasIDdesc + "=-1", null);
			values.clear();
		// Maps each old description key at index i to the IDdesc of the TipoTirada constant at
		// index i. TipoTirada must therefore have at least as many constants as this array has
		// entries, eight, or valores[i] throws. The first entry is a bare numeric string, not a
		// key name.
		case 18:
			String[] mappingTablaPuntuacion = { "2131230744", // Antigua
																// descripcion
					"tipoTirada_2x50", "tipoTirada_2x60", "tipoTirada_2x70",
					"tipoTirada_2x18recurvo", "tipoTirada_2x18compuesto",
					"tipoTirada_90_70_50_30", "tipoTirada_70_60_50_30" };
			TipoTirada[] valores = TipoTirada.values();
			// Cada IDdescripcion antiguo se transforma al IDdesc del
			// TipoTirada de la misma posicion
			for (int i = mappingTablaPuntuacion.length - 1; i >= 0; i--) {
				values.put(tiradasIDdesc, valores[i].IDdesc.toString());
				db.update(TIRADAS_TABLE_NAME, values, tiradasIDdesc + "='"
						+ mappingTablaPuntuacion[i].toString() + "'", null);
				values.clear();
			}
			values.clear();

		// Each update below assigns one TipoTirada's IDdesc to rows whose distance and target ids
		// match that type's pattern. Rows whose IDdescripcion is empty (or NULL, since NULL != ''
		// is not true in SQL) are left alone.
		case 19:
			// Se asigna el IDdescripcion de cada tirada existente segun sus
			// distancias y dianas
			values.put(tiradasIDdesc, TipoTirada.T_2x50.IDdesc.toString());
			// Two-round patterns check only rounds 1 and 2, so whatever rounds 3 and 4 hold does
			// not affect the match.
			db.update(TIRADAS_TABLE_NAME, values, tiradasIDdesc + "!=''"
					+ " AND " + tiradasDistRonda1 + "="
					+ new Integer(DIST_50m.id).toString() + " AND "
					+ tiradasDistRonda2 + "="
					+ new Integer(DIST_50m.id).toString() + " AND "
					+ tiradasDianaRonda1 + "="
					+ new Integer(TipoDiana.D6ANILLOS.getId()).toString() + " AND "
					+ tiradasDianaRonda2 + "="
					+ new Integer(TipoDiana.D6ANILLOS.getId()).toString(), null);
			values.clear();
			values.put(tiradasIDdesc, TipoTirada.T_2x60.IDdesc.toString());
			db.update(TIRADAS_TABLE_NAME, values, tiradasIDdesc + "!=''"
					+ " AND " + tiradasDistRonda1 + "="
					+ new Integer(DIST_60m.id).toString() + " AND "
					+ tiradasDistRonda2 + "="
					+ new Integer(DIST_60m.id).toString() + " AND "
					+ tiradasDianaRonda1 + "="
					+ new Integer(TipoDiana.D10ANILLOS.getId()).toString() + " AND "
					+ tiradasDianaRonda2 + "="
					+ new Integer(TipoDiana.D10ANILLOS.getId()).toString(), null);
			values.clear();
			values.put(tiradasIDdesc, TipoTirada.T_2x70.IDdesc.toString());
			db.update(TIRADAS_TABLE_NAME, values, tiradasIDdesc + "!=''"
					+ " AND " + tiradasDistRonda1 + "="
					+ new Integer(DIST_70m.id).toString() + " AND "
					+ tiradasDistRonda2 + "="
					+ new Integer(DIST_70m.id).toString() + " AND "
					+ tiradasDianaRonda1 + "="
					+ new Integer(TipoDiana.D10ANILLOS.getId()).toString() + " AND "
					+ tiradasDianaRonda2 + "="
					+ new Integer(TipoDiana.D10ANILLOS.getId()).toString(), null);
			values.clear();
			values.put(tiradasIDdesc, TipoTirada.T_2x18_RECURVO.IDdesc.toString());
			// The two 18 m patterns share distances and are told apart only by the target ids,
			// D5ANILLOS_SINX_RECURVO versus D5ANILLOS_SINX_COMPUESTO.
			db.update(TIRADAS_TABLE_NAME, values, tiradasIDdesc + "!=''"
					+ " AND " + tiradasDistRonda1 + "="
					+ new Integer(DIST_18m.id).toString() + " AND "
					+ tiradasDistRonda2 + "="
					+ new Integer(DIST_18m.id).toString() + " AND "
					+ tiradasDianaRonda1 + "="
					+ new Integer(TipoDiana.D5ANILLOS_SINX_RECURVO.getId()).toString() + " AND "
					+ tiradasDianaRonda2 + "="
					+ new Integer(TipoDiana.D5ANILLOS_SINX_RECURVO.getId()).toString(), null);
			values.clear();
			values.put(tiradasIDdesc, TipoTirada.T_2x18_COMPUESTO.IDdesc.toString());
			db.update(TIRADAS_TABLE_NAME, values, tiradasIDdesc + "!=''"
					+ " AND " + tiradasDistRonda1 + "="
					+ new Integer(DIST_18m.id).toString() + " AND "
					+ tiradasDistRonda2 + "="
					+ new Integer(DIST_18m.id).toString() + " AND "
					+ tiradasDianaRonda1 + "="
					+ new Integer(TipoDiana.D5ANILLOS_SINX_COMPUESTO.getId()).toString() + " AND "
					+ tiradasDianaRonda2 + "="
					+ new Integer(TipoDiana.D5ANILLOS_SINX_COMPUESTO.getId()).toString(), null);
			values.clear();
			values.put(tiradasIDdesc, TipoTirada.T_90_70_50_30.IDdesc.toString());
			// Four-round patterns check all four distances and targets, and expect D5ANILLOS_CONX
			// in round 4 with D10ANILLOS in rounds 1 to 3.
			db.update(TIRADAS_TABLE_NAME, values, tiradasIDdesc + "!=''"
					+ " AND " + tiradasDistRonda1 + "="
					+ new Integer(DIST_90m.id).toString() + " AND "
					+ tiradasDistRonda2 + "="
					+ new Integer(DIST_70m.id).toString() + " AND "
					+ tiradasDistRonda3 + "="
					+ new Integer(DIST_50m.id).toString() + " AND "
					+ tiradasDistRonda4 + "="
					+ new Integer(DIST_30m.id).toString() + " AND "
					+ tiradasDianaRonda1 + "="
					+ new Integer(TipoDiana.D10ANILLOS.getId()).toString() + " AND "
					+ tiradasDianaRonda2 + "="
					+ new Integer(TipoDiana.D10ANILLOS.getId()).toString() + " AND "
					+ tiradasDianaRonda3 + "="
					+ new Integer(TipoDiana.D10ANILLOS.getId()).toString() + " AND "
					+ tiradasDianaRonda4 + "="
					+ new Integer(TipoDiana.D5ANILLOS_CONX.getId()).toString(), null);
			values.clear();
			values.put(tiradasIDdesc, TipoTirada.T_70_60_50_30.IDdesc.toString());
			db.update(TIRADAS_TABLE_NAME, values, tiradasIDdesc + "!=''"
					+ " AND " + tiradasDistRonda1 + "="
					+ new Integer(DIST_70m.id).toString() + " AND "
					+ tiradasDistRonda2 + "="
					+ new Integer(DIST_60m.id).toString() + " AND "
					+ tiradasDistRonda3 + "="
					+ new Integer(DIST_50m.id).toString() + " AND "
					+ tiradasDistRonda4 + "="
					+ new Integer(DIST_30m.id).toString() + " AND "
					+ tiradasDianaRonda1 + "="
					+ new Integer(TipoDiana.D10ANILLOS.getId()).toString() + " AND "
					+ tiradasDianaRonda2 + "="
					+ new Integer(TipoDiana.D10ANILLOS.getId()).toString() + " AND "
					+ tiradasDianaRonda3 + "="
					+ new Integer(TipoDiana.D10ANILLOS.getId()).toString() + " AND "
					+ tiradasDianaRonda4 + "="
					+ new Integer(TipoDiana.D5ANILLOS_CONX.getId()).toString(), null);
			values.clear();
			values.put(tiradasIDdesc, TipoTirada.T_60_50_40_30.IDdesc.toString());
			db.update(TIRADAS_TABLE_NAME, values, tiradasIDdesc + "!=''"
					+ " AND " + tiradasDistRonda1 + "="
					+ new Integer(DIST_60m.id).toString() + " AND "
					+ tiradasDistRonda2 + "="
					+ new Integer(DIST_50m.id).toString() + " AND "
					+ tiradasDistRonda3 + "="
					+ new Integer(DIST_40m.id).toString() + " AND "
					+ tiradasDistRonda4 + "="
					+ new Integer(DIST_30m.id).toString() + " AND "
					+ tiradasDianaRonda1 + "="
					+ new Integer(TipoDiana.D10ANILLOS.getId()).toString() + " AND "
					+ tiradasDianaRonda2 + "="
					+ new Integer(TipoDiana.D10ANILLOS.getId()).toString() + " AND "
					+ tiradasDianaRonda3 + "="
					+ new Integer(TipoDiana.D10ANILLOS.getId()).toString() + " AND "
					+ tiradasDianaRonda4 + "="
					+ new Integer(TipoDiana.D5ANILLOS_CONX.getId()).toString(), null);
			values.clear();
		// Inserts the two traditional types with explicit ids, matching the rows initTableTiradas
		// creates on fresh databases. If a row with the same id already exists,
		// SQLiteDatabase.insert reports the conflict and returns -1 instead of throwing.
		case 20:
			// Se insertan las tiradas tradicionales
			values.put(tiradas_ID, TipoTirada.T_2x18_TRAD.getId());
			values.put(tiradasIDdesc, TipoTirada.T_2x18_TRAD.IDdesc);
			values.put(tiradasNumRondas, TipoTirada.T_2x18_TRAD.numRondas);
			values.put(tiradasDistRonda1, TipoTirada.T_2x18_TRAD.getDists()[0].id);
			values.put(tiradasDistRonda2, TipoTirada.T_2x18_TRAD.getDists()[1].id);
			// Unused rounds get -1 explicitly, the same value as the column default.
			values.put(tiradasDistRonda3, -1);
			values.put(tiradasDistRonda4, -1);
			values.put(tiradasDianaRonda1, TipoTirada.T_2x18_TRAD.getDiana(0).getId());
			values.put(tiradasDianaRonda2, TipoTirada.T_2x18_TRAD.getDiana(1).getId());
			values.put(tiradasDianaRonda3, -1);
			values.put(tiradasDianaRonda4, -1);
			values.put(tiradasNumFlechasPorEntrada, TipoTirada.T_2x18_TRAD.numFlechasPorEntrada);
			values.put(tiradasNumEntradasPorRonda, TipoTirada.T_2x18_TRAD.numEntradasPorRonda);
			values.put(tiradasNumRondas, TipoTirada.T_2x18_TRAD.numRondas);
			values.put(tiradasCronoTipoTirada, TipoTirada.T_2x18_TRAD.cronoTipoTirada.id);
			db.insert(TIRADAS_TABLE_NAME, null, values);
			// values is reused without clearing. Every key set for the first insert is overwritten
			// here, so no value carries over from T_2x18_TRAD.
			values.put(tiradas_ID, TipoTirada.T_30_50_TRAD.getId());
			values.put(tiradasIDdesc, TipoTirada.T_30_50_TRAD.IDdesc);
			values.put(tiradasNumRondas, TipoTirada.T_30_50_TRAD.numRondas);
			values.put(tiradasDistRonda1, TipoTirada.T_30_50_TRAD.getDists()[0].id);
			values.put(tiradasDistRonda2, TipoTirada.T_30_50_TRAD.getDists()[1].id);
			values.put(tiradasDistRonda3, -1);
			values.put(tiradasDistRonda4, -1);
			values.put(tiradasDianaRonda1, TipoTirada.T_30_50_TRAD.getDiana(0).getId());
			values.put(tiradasDianaRonda2, TipoTirada.T_30_50_TRAD.getDiana(1).getId());
			values.put(tiradasDianaRonda3, -1);
			values.put(tiradasDianaRonda4, -1);
			values.put(tiradasNumFlechasPorEntrada, TipoTirada.T_30_50_TRAD.numFlechasPorEntrada);
			values.put(tiradasNumEntradasPorRonda, TipoTirada.T_30_50_TRAD.numEntradasPorRonda);
			values.put(tiradasNumRondas, TipoTirada.T_30_50_TRAD.numRondas);
			values.put(tiradasCronoTipoTirada, TipoTirada.T_30_50_TRAD.cronoTipoTirada.id);
			db.insert(TIRADAS_TABLE_NAME, null, values);
			
		// Reached after the last fall-through step or straight away for unknown old versions.
		// Nothing is done here.
		default:
			break;
		}
	}
	
	/**
	 * Inserts one tiradas row per listed TipoTirada, with the row id, IDdesc, round count,
	 * per-round distance and target ids, arrow counts and timer id all taken from the constant.
	 * Two-round types write -1 in rounds 3 and 4. Called from onCreate only, so it assumes no row
	 * with any of these ids exists yet.
	 */
	public void initTableTiradas(SQLiteDatabase db) {
		ContentValues values = new ContentValues();
		
		values.put(tiradas_ID, TipoTirada.T_2x18_RECURVO.getId());
		values.put(tiradasIDdesc, TipoTirada.T_2x18_RECURVO.IDdesc);
		values.put(tiradasNumRondas, TipoTirada.T_2x18_RECURVO.numRondas);
		values.put(tiradasDistRonda1, TipoTirada.T_2x18_RECURVO.getDists()[0].id);
		values.put(tiradasDistRonda2, TipoTirada.T_2x18_RECURVO.getDists()[1].id);
		values.put(tiradasDistRonda3, -1);
		values.put(tiradasDistRonda4, -1);
		values.put(tiradasDianaRonda1, TipoTirada.T_2x18_RECURVO.getDiana(0).getId());
		values.put(tiradasDianaRonda2, TipoTirada.T_2x18_RECURVO.getDiana(1).getId());
		values.put(tiradasDianaRonda3, -1);
		values.put(tiradasDianaRonda4, -1);
		values.put(tiradasNumFlechasPorEntrada, TipoTirada.T_2x18_RECURVO.numFlechasPorEntrada);
		values.put(tiradasNumEntradasPorRonda, TipoTirada.T_2x18_RECURVO.numEntradasPorRonda);
		values.put(tiradasNumRondas, TipoTirada.T_2x18_RECURVO.numRondas);
		values.put(tiradasCronoTipoTirada, TipoTirada.T_2x18_RECURVO.cronoTipoTirada.id);
		// Same column set for every row. A new ContentValues or an overwrite of every key keeps
		// values from leaking between rows.
		db.insert(TIRADAS_TABLE_NAME, null, values);

		// Reuses values from the recurve row. Each key is written again, so the inserted row is
		// purely T_2x18_COMPUESTO.
		values.put(tiradas_ID, TipoTirada.T_2x18_COMPUESTO.getId());
		values.put(tiradasIDdesc, TipoTirada.T_2x18_COMPUESTO.IDdesc);
		values.put(tiradasNumRondas, TipoTirada.T_2x18_COMPUESTO.numRondas);
		values.put(tiradasDistRonda1, TipoTirada.T_2x18_COMPUESTO.getDists()[0].id);
		values.put(tiradasDistRonda2, TipoTirada.T_2x18_COMPUESTO.getDists()[1].id);
		values.put(tiradasDistRonda3, -1);
		values.put(tiradasDistRonda4, -1);
		values.put(tiradasDianaRonda1, TipoTirada.T_2x18_COMPUESTO.getDiana(0).getId());
		values.put(tiradasDianaRonda2, TipoTirada.T_2x18_COMPUESTO.getDiana(1).getId());
		values.put(tiradasDianaRonda3, -1);
		values.put(tiradasDianaRonda4, -1);
		values.put(tiradasNumFlechasPorEntrada, TipoTirada.T_2x18_COMPUESTO.numFlechasPorEntrada);
		values.put(tiradasNumEntradasPorRonda, TipoTirada.T_2x18_COMPUESTO.numEntradasPorRonda);
		values.put(tiradasNumRondas, TipoTirada.T_2x18_COMPUESTO.numRondas);
		values.put(tiradasCronoTipoTirada, TipoTirada.T_2x18_COMPUESTO.cronoTipoTirada.id);
		db.insert(TIRADAS_TABLE_NAME, null, values);

		ContentValues valuesT2x50 = new ContentValues();
		valuesT2x50.put(tiradas_ID, TipoTirada.T_2x50.getId());
		valuesT2x50.put(tiradasIDdesc, TipoTirada.T_2x50.IDdesc);
		valuesT2x50.put(tiradasNumRondas, TipoTirada.T_2x50.numRondas);
		valuesT2x50.put(tiradasDistRonda1, TipoTirada.T_2x50.getDists()[0].id);
		valuesT2x50.put(tiradasDistRonda2, TipoTirada.T_2x50.getDists()[1].id);
		valuesT2x50.put(tiradasDistRonda3, -1);
		valuesT2x50.put(tiradasDistRonda4, -1);
		valuesT2x50.put(tiradasDianaRonda1, TipoTirada.T_2x50.getDiana(0).getId());
		valuesT2x50.put(tiradasDianaRonda2, TipoTirada.T_2x50.getDiana(1).getId());
		valuesT2x50.put(tiradasDianaRonda3, -1);
		valuesT2x50.put(tiradasDianaRonda4, -1);
		valuesT2x50.put(tiradasNumFlechasPorEntrada, TipoTirada.T_2x50.numFlechasPorEntrada);
		valuesT2x50.put(tiradasNumEntradasPorRonda, TipoTirada.T_2x50.numEntradasPorRonda);
		valuesT2x50.put(tiradasNumRondas, TipoTirada.T_2x50.numRondas);
		valuesT2x50.put(tiradasCronoTipoTirada, TipoTirada.T_2x50.cronoTipoTirada.id);
		db.insert(TIRADAS_TABLE_NAME, null, valuesT2x50);

		ContentValues valuesT2x60 = new ContentValues();
		valuesT2x60.put(tiradas_ID, TipoTirada.T_2x60.getId());
		valuesT2x60.put(tiradasIDdesc, TipoTirada.T_2x60.IDdesc);
		valuesT2x60.put(tiradasNumRondas, TipoTirada.T_2x60.numRondas);
		valuesT2x60.put(tiradasDistRonda1, TipoTirada.T_2x60.getDists()[0].id);
		valuesT2x60.put(tiradasDistRonda2, TipoTirada.T_2x60.getDists()[1].id);
		valuesT2x60.put(tiradasDistRonda3, -1);
		valuesT2x60.put(tiradasDistRonda4, -1);
		valuesT2x60.put(tiradasDianaRonda1, TipoTirada.T_2x60.getDiana(0).getId());
		valuesT2x60.put(tiradasDianaRonda2, TipoTirada.T_2x60.getDiana(1).getId());
		valuesT2x60.put(tiradasDianaRonda3, -1);
		valuesT2x60.put(tiradasDianaRonda4, -1);
		valuesT2x60.put(tiradasNumFlechasPorEntrada, TipoTirada.T_2x60.numFlechasPorEntrada);
		valuesT2x60.put(tiradasNumEntradasPorRonda, TipoTirada.T_2x60.numEntradasPorRonda);
		valuesT2x60.put(tiradasNumRondas, TipoTirada.T_2x60.numRondas);
		valuesT2x60.put(tiradasCronoTipoTirada, TipoTirada.T_2x60.cronoTipoTirada.id);
		db.insert(TIRADAS_TABLE_NAME, null, valuesT2x60);

		ContentValues valuesT2x70 = new ContentValues();
		valuesT2x70.put(tiradas_ID, TipoTirada.T_2x70.getId());
		valuesT2x70.put(tiradasIDdesc, TipoTirada.T_2x70.IDdesc);
		valuesT2x70.put(tiradasNumRondas, TipoTirada.T_2x70.numRondas);
		valuesT2x70.put(tiradasDistRonda1, TipoTirada.T_2x70.getDists()[0].id);
		valuesT2x70.put(tiradasDistRonda2, TipoTirada.T_2x70.getDists()[1].id);
		valuesT2x70.put(tiradasDistRonda3, -1);
		valuesT2x70.put(tiradasDistRonda4, -1);
		valuesT2x70.put(tiradasDianaRonda1, TipoTirada.T_2x70.getDiana(0).getId());
		valuesT2x70.put(tiradasDianaRonda2, TipoTirada.T_2x70.getDiana(1).getId());
		valuesT2x70.put(tiradasDianaRonda3, -1);
		valuesT2x70.put(tiradasDianaRonda4, -1);
		valuesT2x70.put(tiradasNumFlechasPorEntrada, TipoTirada.T_2x70.numFlechasPorEntrada);
		valuesT2x70.put(tiradasNumEntradasPorRonda, TipoTirada.T_2x70.numEntradasPorRonda);
		valuesT2x70.put(tiradasNumRondas, TipoTirada.T_2x70.numRondas);
		valuesT2x70.put(tiradasCronoTipoTirada, TipoTirada.T_2x70.cronoTipoTirada.id);
		db.insert(TIRADAS_TABLE_NAME, null, valuesT2x70);

		ContentValues values60_50_40_30 = new ContentValues();
		values60_50_40_30.put(tiradas_ID, TipoTirada.T_60_50_40_30.getId());
		values60_50_40_30.put(tiradasIDdesc, TipoTirada.T_60_50_40_30.IDdesc);
		values60_50_40_30.put(tiradasNumRondas, TipoTirada.T_60_50_40_30.numRondas);
		values60_50_40_30.put(tiradasDistRonda1, TipoTirada.T_60_50_40_30.getDists()[0].id);
		values60_50_40_30.put(tiradasDistRonda2, TipoTirada.T_60_50_40_30.getDists()[1].id);
		// Four-round types read indexes 0 to 3 of getDists() and getDiana(), so their constants
		// must define four rounds.
		values60_50_40_30.put(tiradasDistRonda3, TipoTirada.T_60_50_40_30.getDists()[2].id);
		values60_50_40_30.put(tiradasDistRonda4, TipoTirada.T_60_50_40_30.getDists()[3].id);
		values60_50_40_30.put(tiradasDianaRonda1, TipoTirada.T_60_50_40_30.getDiana(0).getId());
		values60_50_40_30.put(tiradasDianaRonda2, TipoTirada.T_60_50_40_30.getDiana(1).getId());
		values60_50_40_30.put(tiradasDianaRonda3, TipoTirada.T_60_50_40_30.getDiana(2).getId());
		values60_50_40_30.put(tiradasDianaRonda4, TipoTirada.T_60_50_40_30.getDiana(3).getId());
		values60_50_40_30.put(tiradasNumFlechasPorEntrada, TipoTirada.T_60_50_40_30.numFlechasPorEntrada);
		values60_50_40_30.put(tiradasNumEntradasPorRonda, TipoTirada.T_60_50_40_30.numEntradasPorRonda);
		values60_50_40_30.put(tiradasNumRondas, TipoTirada.T_60_50_40_30.numRondas);
		values60_50_40_30.put(tiradasCronoTipoTirada, TipoTirada.T_60_50_40_30.cronoTipoTirada.id);
		db.insert(TIRADAS_TABLE_NAME, null, values60_50_40_30);

		ContentValues values70_60_50_30 = new ContentValues();
		values70_60_50_30.put(tiradas_ID, TipoTirada.T_70_60_50_30.getId());
		values70_60_50_30.put(tiradasIDdesc, TipoTirada.T_70_60_50_30.IDdesc);
		values70_60_50_30.put(tiradasNumRondas, TipoTirada.T_70_60_50_30.numRondas);
		values70_60_50_30.put(tiradasDistRonda1, TipoTirada.T_70_60_50_30.getDists()[0].id);
		values70_60_50_30.put(tiradasDistRonda2, TipoTirada.T_70_60_50_30.getDists()[1].id);
		values70_60_50_30.put(tiradasDistRonda3, TipoTirada.T_70_60_50_30.getDists()[2].id);
		values70_60_50_30.put(tiradasDistRonda4, TipoTirada.T_70_60_50_30.getDists()[3].id);
		values70_60_50_30.put(tiradasDianaRonda1, TipoTirada.T_70_60_50_30.getDiana(0).getId());
		values70_60_50_30.put(tiradasDianaRonda2, TipoTirada.T_70_60_50_30.getDiana(1).getId());
		values70_60_50_30.put(tiradasDianaRonda3, TipoTirada.T_70_60_50_30.getDiana(2).getId());
		values70_60_50_30.put(tiradasDianaRonda4, TipoTirada.T_70_60_50_30.getDiana(3).getId());
		values70_60_50_30.put(tiradasNumFlechasPorEntrada, TipoTirada.T_70_60_50_30.numFlechasPorEntrada);
		values70_60_50_30.put(tiradasNumEntradasPorRonda, TipoTirada.T_70_60_50_30.numEntradasPorRonda);
		values70_60_50_30.put(tiradasNumRondas, TipoTirada.T_70_60_50_30.numRondas);
		values70_60_50_30.put(tiradasCronoTipoTirada, TipoTirada.T_70_60_50_30.cronoTipoTirada.id);
		db.insert(TIRADAS_TABLE_NAME, null, values70_60_50_30);

		ContentValues values90_70_50_30 = new ContentValues();
		values90_70_50_30.put(tiradas_ID, TipoTirada.T_90_70_50_30.getId());
		values90_70_50_30.put(tiradasIDdesc, TipoTirada.T_90_70_50_30.IDdesc);
		values90_70_50_30.put(tiradasNumRondas, TipoTirada.T_90_70_50_30.numRondas);
		values90_70_50_30.put(tiradasDistRonda1, TipoTirada.T_90_70_50_30.getDists()[0].id);
		values90_70_50_30.put(tiradasDistRonda2, TipoTirada.T_90_70_50_30.getDists()[1].id);
		values90_70_50_30.put(tiradasDistRonda3, TipoTirada.T_90_70_50_30.getDists()[2].id);
		values90_70_50_30.put(tiradasDistRonda4, TipoTirada.T_90_70_50_30.getDists()[3].id);
		values90_70_50_30.put(tiradasDianaRonda1, TipoTirada.T_90_70_50_30.getDiana(0).getId());
		values90_70_50_30.put(tiradasDianaRonda2, TipoTirada.T_90_70_50_30.getDiana(1).getId());
		values90_70_50_30.put(tiradasDianaRonda3, TipoTirada.T_90_70_50_30.getDiana(2).getId());
		values90_70_50_30.put(tiradasDianaRonda4, TipoTirada.T_90_70_50_30.getDiana(3).getId());
		values90_70_50_30.put(tiradasNumFlechasPorEntrada, TipoTirada.T_90_70_50_30.numFlechasPorEntrada);
		values90_70_50_30.put(tiradasNumEntradasPorRonda, TipoTirada.T_90_70_50_30.numEntradasPorRonda);
		values90_70_50_30.put(tiradasNumRondas, TipoTirada.T_90_70_50_30.numRondas);
		values90_70_50_30.put(tiradasCronoTipoTirada, TipoTirada.T_90_70_50_30.cronoTipoTirada.id);
		db.insert(TIRADAS_TABLE_NAME, null, values90_70_50_30);
		
		// lastValues serves both traditional types. The second insert overwrites every key before
		// inserting.
		ContentValues lastValues = new ContentValues();
		
		lastValues.put(tiradas_ID, TipoTirada.T_2x18_TRAD.getId());
		lastValues.put(tiradasIDdesc, TipoTirada.T_2x18_TRAD.IDdesc);
		lastValues.put(tiradasNumRondas, TipoTirada.T_2x18_TRAD.numRondas);
		lastValues.put(tiradasDistRonda1, TipoTirada.T_2x18_TRAD.getDists()[0].id);
		lastValues.put(tiradasDistRonda2, TipoTirada.T_2x18_TRAD.getDists()[1].id);
		lastValues.put(tiradasDistRonda3, -1);
		lastValues.put(tiradasDistRonda4, -1);
		lastValues.put(tiradasDianaRonda1, TipoTirada.T_2x18_TRAD.getDiana(0).getId());
		lastValues.put(tiradasDianaRonda2, TipoTirada.T_2x18_TRAD.getDiana(1).getId());
		lastValues.put(tiradasDianaRonda3, -1);
		lastValues.put(tiradasDianaRonda4, -1);
		lastValues.put(tiradasNumFlechasPorEntrada, TipoTirada.T_2x18_TRAD.numFlechasPorEntrada);
		lastValues.put(tiradasNumEntradasPorRonda, TipoTirada.T_2x18_TRAD.numEntradasPorRonda);
		lastValues.put(tiradasNumRondas, TipoTirada.T_2x18_TRAD.numRondas);
		lastValues.put(tiradasCronoTipoTirada, TipoTirada.T_2x18_TRAD.cronoTipoTirada.id);
		db.insert(TIRADAS_TABLE_NAME, null, lastValues);
		
		lastValues.put(tiradas_ID, TipoTirada.T_30_50_TRAD.getId());
		lastValues.put(tiradasIDdesc, TipoTirada.T_30_50_TRAD.IDdesc);
		lastValues.put(tiradasNumRondas, TipoTirada.T_30_50_TRAD.numRondas);
		lastValues.put(tiradasDistRonda1, TipoTirada.T_30_50_TRAD.getDists()[0].id);
		lastValues.put(tiradasDistRonda2, TipoTirada.T_30_50_TRAD.getDists()[1].id);
		lastValues.put(tiradasDistRonda3, -1);
		lastValues.put(tiradasDistRonda4, -1);
		lastValues.put(tiradasDianaRonda1, TipoTirada.T_30_50_TRAD.getDiana(0).getId());
		lastValues.put(tiradasDianaRonda2, TipoTirada.T_30_50_TRAD.getDiana(1).getId());
		lastValues.put(tiradasDianaRonda3, -1);
		lastValues.put(tiradasDianaRonda4, -1);
		lastValues.put(tiradasNumFlechasPorEntrada, TipoTirada.T_30_50_TRAD.numFlechasPorEntrada);
		lastValues.put(tiradasNumEntradasPorRonda, TipoTirada.T_30_50_TRAD.numEntradasPorRonda);
		lastValues.put(tiradasNumRondas, TipoTirada.T_30_50_TRAD.numRondas);
		lastValues.put(tiradasCronoTipoTirada, TipoTirada.T_30_50_TRAD.cronoTipoTirada.id);
		db.insert(TIRADAS_TABLE_NAME, null, lastValues);
	}
	
	/**
	 * This method initializes the 'ajustes' table for the 'Default' set. For
	 * each division it inserts one row with value 0 for FISTMELLE,
	 * ALTURA_NOCK, TILLER_INF and TILLER_SUP, using
	 * AjustesVarios.X.getNombreCampo as the nombre column and saving the id
	 * of the default set too
	 * 
	 * @param db
	 *            the database to operate
	 * @see DBwrapper#AJUSTES_TABLE_CREATE
	 */
	public void initTableAjustes(SQLiteDatabase db) {
		// Looks up the default set by the same localized name onCreate inserted. The name is
		// quoted into the WHERE clause, so it must contain no single quote.
		Cursor cursor = db.query(SETS_TABLE_NAME, null, setsNombre + "='"
				+ context.getResources().getString(R.string.ajustes_default)
				+ "'", null, null, null, null);
		// Assumes the query found a row. Without one, moveToFirst returns false and the getInt
		// that follows throws.
		cursor.moveToFirst();
		// If several sets share the default name, the first row returned supplies the id.
		int idSetDefault = cursor
				.getInt(cursor.getColumnIndex(sets_ID));
		cursor.close();
		// For each Division, inserts four rows (FISTMELLE, ALTURA_NOCK, TILLER_INF, TILLER_SUP)
		// with valor stored as the text '0', modalidad set to the division id, setID set to the
		// default set and fecha left NULL. Three divisions, for example, give twelve rows.
		for (int i = 0; i < Division.values().length; i++) {
			db.execSQL("INSERT INTO " + AJUSTES_TABLE_NAME + "(" + ajustesNombre
					+ ", " + ajustesValor + ", " + ajustesModalidad + ", "
					+ ajustesSet + ") VALUES " + "('"
					+ AjustesVarios.FISTMELLE.getNombreCampo() + "', '" + 0
					+ "', " + Division.values()[i].getId() + ", " + idSetDefault
					+ ")");

			db.execSQL("INSERT INTO " + AJUSTES_TABLE_NAME + "(" + ajustesNombre
					+ ", " + ajustesValor + ", " + ajustesModalidad + ", "
					+ ajustesSet + ") VALUES " + "('"
					+ AjustesVarios.ALTURA_NOCK.getNombreCampo() + "', '" + 0
					+ "', " + Division.values()[i].getId() + ", " + idSetDefault
					+ ")");

			db.execSQL("INSERT INTO " + AJUSTES_TABLE_NAME + "(" + ajustesNombre
					+ ", " + ajustesValor + ", " + ajustesModalidad + ", "
					+ ajustesSet + ") VALUES " + "('"
					+ AjustesVarios.TILLER_INF.getNombreCampo() + "', '" + 0
					+ "', " + Division.values()[i].getId() + ", " + idSetDefault
					+ ")");

			db.execSQL("INSERT INTO " + AJUSTES_TABLE_NAME + "(" + ajustesNombre
					+ ", " + ajustesValor + ", " + ajustesModalidad + ", "
					+ ajustesSet + ") VALUES " + "('"
					+ AjustesVarios.TILLER_SUP.getNombreCampo() + "', '" + 0
					+ "', " + Division.values()[i].getId() + ", " + idSetDefault
					+ ")");
		}
	}

	/**
	 * Builds the Easton calibre rows. Each index i picks one draw-weight bracket, with plain,
	 * soft-, medium- and hard-cam limits taken from the same position in every list. Each index j
	 * picks an arrow length. The first loop writes "T" groups over a sliding window of lengths,
	 * and the second writes "0" groups for the shortest lengths and lightest brackets.
	 */
	public void fillSelectTableEaston(SQLiteDatabase db) {
        ArrayList<Integer> longitudes = new ArrayList<Integer>(10);
        ArrayList<Integer> potMin = new ArrayList<Integer>(11);
        ArrayList<Integer> potMax = new ArrayList<Integer>(11);
        ArrayList<Integer> potSoftCamMin = new ArrayList<Integer>(11);
        ArrayList<Integer> potSoftCamMax = new ArrayList<Integer>(11);
        ArrayList<Integer> potMediumCamMin = new ArrayList<Integer>(11);
        ArrayList<Integer> potMediumCamMax = new ArrayList<Integer>(11);
        ArrayList<Integer> potHardCamMin = new ArrayList<Integer>(11);
        ArrayList<Integer> potHardCamMax = new ArrayList<Integer>(11);
        ArrayList<String> letras = new ArrayList<String>();
        // Inclusive bounds of the length window for the current weight bracket. tIni drops by one
        // per bracket, and tFin grows up to 9.
        int tIni = 4, tFin = 6;

        // Ten lengths, 23 to 32, indexed 0 to 9. The window bounds and the second loop are written
        // against these positions.
        longitudes.add(23);
        longitudes.add(24);
        longitudes.add(25);
        longitudes.add(26);
        longitudes.add(27);
        longitudes.add(28);
        longitudes.add(29);
        longitudes.add(30);
        longitudes.add(31);
        longitudes.add(32);

        // Eleven brackets. Every weight list must keep this length, because they are all read with
        // the same index i.
        potMin.add(17);
        potMin.add(24);
        potMin.add(30);
        potMin.add(36);
        potMin.add(41);
        potMin.add(46);
        potMin.add(51);
        potMin.add(56);
        potMin.add(61);
        potMin.add(66);
        potMin.add(71);

        potMax.add(23);
        potMax.add(29);
        potMax.add(35);
        potMax.add(40);
        potMax.add(45);
        potMax.add(50);
        potMax.add(55);
        potMax.add(60);
        potMax.add(65);
        potMax.add(70);
        potMax.add(76);

        potSoftCamMin.add(29);
        potSoftCamMin.add(35);
        potSoftCamMin.add(40);
        potSoftCamMin.add(45);
        potSoftCamMin.add(50);
        potSoftCamMin.add(55);
        potSoftCamMin.add(60);
        potSoftCamMin.add(65);
        potSoftCamMin.add(70);
        potSoftCamMin.add(76);
        potSoftCamMin.add(82);

        potSoftCamMax.add(35);
        potSoftCamMax.add(40);
        potSoftCamMax.add(45);
        potSoftCamMax.add(50);
        potSoftCamMax.add(55);
        potSoftCamMax.add(60);
        potSoftCamMax.add(65);
        potSoftCamMax.add(70);
        potSoftCamMax.add(76);
        potSoftCamMax.add(82);
        potSoftCamMax.add(88);

        // A -1 here is stored as is in the column for brackets where this cam type has no entry:
        // the first bracket for medium cam, the first two for hard cam.
        potMediumCamMin.add(-1);
        potMediumCamMin.add(29);
        potMediumCamMin.add(35);
        potMediumCamMin.add(40);
        potMediumCamMin.add(45);
        potMediumCamMin.add(50);
        potMediumCamMin.add(55);
        potMediumCamMin.add(60);
        potMediumCamMin.add(65);
        potMediumCamMin.add(70);
        potMediumCamMin.add(76);

        potMediumCamMax.add(-1);
        potMediumCamMax.add(35);
        potMediumCamMax.add(40);
        potMediumCamMax.add(45);
        potMediumCamMax.add(50);
        potMediumCamMax.add(55);
        potMediumCamMax.add(60);
        potMediumCamMax.add(65);
        potMediumCamMax.add(70);
        potMediumCamMax.add(76);
        potMediumCamMax.add(82);

        potHardCamMin.add(-1);
        potHardCamMin.add(-1);
        potHardCamMin.add(29);
        potHardCamMin.add(35);
        potHardCamMin.add(40);
        potHardCamMin.add(45);
        potHardCamMin.add(50);
        potHardCamMin.add(55);
        potHardCamMin.add(60);
        potHardCamMin.add(65);
        potHardCamMin.add(70);

        potHardCamMax.add(-1);
        potHardCamMax.add(-1);
        potHardCamMax.add(35);
        potHardCamMax.add(40);
        potHardCamMax.add(45);
        potHardCamMax.add(50);
        potHardCamMax.add(55);
        potHardCamMax.add(60);
        potHardCamMax.add(65);
        potHardCamMax.add(70);
        potHardCamMax.add(76);

        ContentValues values = new ContentValues();
        // Runs once per weight bracket. The rows written depend only on i and the window bounds
        // left over from the previous pass.
        for (int i = 0; i < potMin.size(); i++) {
            values.clear();
            String nombreGrupo = "";
            // Esto es pq entre T13 y T">30" hay un salto
            int rectificacion = 0;
            // Only lengths inside the window produce a row. The group number grows by one per step
            // in length and per step in weight.
            for (int j = 0; j < longitudes.size(); j++) {
                if (j >= tIni && j <= tFin) {
                    // The raw number j - tIni + 1 first reaches 14 at bracket 8. From then on,
                    // rectificacion stays 1 for the rest of that bracket, so raw 13 and raw 14
                    // both give T13, and raw 15 gives T14.
                    if (j - tIni + 1 == 14) {
                        rectificacion = 1;
                    }
                    // Raw number is j - tIni + 1, which equals j + i - 3. Length 27 (j 4) is T1 in
                    // bracket 0 and T2 in bracket 1. In bracket 8 (tIni -4), lengths 31 and 32
                    // both come out as T13.
                    nombreGrupo = "T" + (j - tIni + 1 - rectificacion);
                    values.put(calibreLongitudFlecha, longitudes.get(j));
                    values.put(calibrePotenciaMin, potMin.get(i));
                    values.put(calibrePotenciaMax, potMax.get(i));
                    values.put(calibreSoftCamMin, potSoftCamMin.get(i));
                    values.put(calibreSoftCamMax, potSoftCamMax.get(i));
                    values.put(calibreMediumCamMin, potMediumCamMin.get(i));
                    values.put(calibreMediumCamMax, potMediumCamMax.get(i));
                    values.put(calibreHardCamMin, potHardCamMin.get(i));
                    values.put(calibreHardCamMax, potHardCamMax.get(i));
                    values.put(calibreGrupo, nombreGrupo);
                    values.put(calibreFabricante, FabricanteFlecha.EASTON.getId());
                    db.insert(CALIBRE_TABLE_NAME, null, values);
                }
            }
            // Moves the window one length shorter for the next, heavier bracket. tIni goes
            // negative, which the j >= tIni test treats as "from the first length".
            tIni--;
            // Extends the upper bound by one per bracket until it reaches 9, the last length
            // index. It goes 6, 7, 8, 9 and then stays there.
            if (tFin < 9)
                tFin++;

            // After bracket 9, the upper bound drops to 8, so the last bracket, index 10, has no
            // row for length 32.
            if (i == 9)
                tFin--;
        }
        // Only i from 0 to 3 writes anything, because the inner bound 4 - i is zero or negative
        // from i 4 on. potMin.get(i) is never reached beyond index 3.
        for (int i = 0; i < longitudes.size(); i++) {
            values.clear();
            String nombreGrupo = "";
            // Bracket i covers lengths 0 to 3 - i, so bracket 0 gets four rows (23 to 26), bracket
            // 1 three, bracket 2 two and bracket 3 one.
            for (int j = 0; j < 4 - i; j++) {
                // The group number i + j repeats across brackets. For example, "01" is length 24
                // in bracket 0 and length 23 in bracket 1.
                nombreGrupo = "0" + (i + j);
                values.put(calibreLongitudFlecha, longitudes.get(j));
                values.put(calibrePotenciaMin, potMin.get(i));
                values.put(calibrePotenciaMax, potMax.get(i));
                values.put(calibreSoftCamMin, potSoftCamMin.get(i));
                values.put(calibreSoftCamMax, potSoftCamMax.get(i));
                values.put(calibreMediumCamMin, potMediumCamMin.get(i));
                values.put(calibreMediumCamMax, potMediumCamMax.get(i));
                values.put(calibreHardCamMin, potHardCamMin.get(i));
                values.put(calibreHardCamMax, potHardCamMax.get(i));
                values.put(calibreGrupo, nombreGrupo);
                values.put(calibreFabricante, FabricanteFlecha.EASTON.getId());
                db.insert(CALIBRE_TABLE_NAME, null, values);
            }
        }
	}

	/**
	 * Builds the Beman calibre rows in the same way as the Easton builder, but with letter groups,
	 * eleven lengths, thirteen brackets and an exclusive upper bound. No soft-cam values are
	 * written, so those columns stay NULL for Beman rows.
	 */
	public void fillSelectTableBeman(SQLiteDatabase db) {
        ArrayList<Integer> longitudes = new ArrayList<Integer>(11);
        ArrayList<Integer> potMin = new ArrayList<Integer>(13);
        ArrayList<Integer> potMax = new ArrayList<Integer>(13);
        ArrayList<Integer> potMediumCamMin = new ArrayList<Integer>(13);
        ArrayList<Integer> potMediumCamMax = new ArrayList<Integer>(13);
        ArrayList<Integer> potHardCamMin = new ArrayList<Integer>(13);
        ArrayList<Integer> potHardCamMax = new ArrayList<Integer>(13);
        // Window of lengths tIni up to tFin - 1, starting at indexes 8 to 10 (31 to 33 inches).
        int tIni = 8, tFin = 11;
        ArrayList<String> letras = new ArrayList<String>();

        // Group letters by offset into the window. D and H repeat, so neighbouring lengths can
        // share a letter.
        letras.add("A");
        letras.add("B");
        letras.add("C");
        letras.add("D");
        letras.add("D");
        letras.add("E");
        letras.add("F");
        letras.add("G");
        letras.add("H");
        letras.add("H");
        letras.add("H");

        longitudes.add(23);
        longitudes.add(24);
        longitudes.add(25);
        longitudes.add(26);
        longitudes.add(27);
        longitudes.add(28);
        longitudes.add(29);
        longitudes.add(30);
        longitudes.add(31);
        longitudes.add(32);
        longitudes.add(33);

        // Thirteen brackets. Every weight list must keep this length to match the index i.
        potMin.add(22);
        potMin.add(27);
        potMin.add(32);
        potMin.add(37);
        potMin.add(42);
        potMin.add(47);
        potMin.add(52);
        potMin.add(57);
        potMin.add(62);
        potMin.add(67);
        potMin.add(73);
        potMin.add(79);
        potMin.add(85);

        potMax.add(26);
        potMax.add(31);
        potMax.add(36);
        potMax.add(41);
        potMax.add(46);
        potMax.add(51);
        potMax.add(56);
        potMax.add(61);
        potMax.add(66);
        potMax.add(72);
        potMax.add(78);
        potMax.add(84);
        potMax.add(90);

        potMediumCamMin.add(27);
        potMediumCamMin.add(32);
        potMediumCamMin.add(37);
        potMediumCamMin.add(42);
        potMediumCamMin.add(47);
        potMediumCamMin.add(52);
        potMediumCamMin.add(57);
        potMediumCamMin.add(62);
        potMediumCamMin.add(67);
        potMediumCamMin.add(73);
        potMediumCamMin.add(79);
        potMediumCamMin.add(85);
        potMediumCamMin.add(91);

        potMediumCamMax.add(31);
        potMediumCamMax.add(36);
        potMediumCamMax.add(41);
        potMediumCamMax.add(46);
        potMediumCamMax.add(51);
        potMediumCamMax.add(56);
        potMediumCamMax.add(61);
        potMediumCamMax.add(66);
        potMediumCamMax.add(72);
        potMediumCamMax.add(78);
        potMediumCamMax.add(84);
        potMediumCamMax.add(90);
        potMediumCamMax.add(96);

        potHardCamMin.add(22);
        potHardCamMin.add(27);
        potHardCamMin.add(32);
        potHardCamMin.add(37);
        potHardCamMin.add(42);
        potHardCamMin.add(47);
        potHardCamMin.add(52);
        potHardCamMin.add(57);
        potHardCamMin.add(62);
        potHardCamMin.add(67);
        potHardCamMin.add(73);
        potHardCamMin.add(79);
        potHardCamMin.add(85);

        potHardCamMax.add(26);
        potHardCamMax.add(31);
        potHardCamMax.add(36);
        potHardCamMax.add(41);
        potHardCamMax.add(46);
        potHardCamMax.add(51);
        potHardCamMax.add(56);
        potHardCamMax.add(61);
        potHardCamMax.add(66);
        potHardCamMax.add(72);
        potHardCamMax.add(78);
        potHardCamMax.add(84);
        potHardCamMax.add(90);

        ContentValues values = new ContentValues();
        // One pass per bracket. tIni starts at 8 - i, and the window keeps lengths at j >= tIni
        // and j < tFin.
        for (int i = 0; i < potMin.size(); i++) {
            values.clear();
            String nombreGrupo = "";
            for (int j = 0; j < longitudes.size(); j++) {
                // The upper bound is exclusive, unlike the Easton builder's inclusive one.
                if (j >= tIni && j < tFin) {
                    // The letter index is j - tIni. For example, bracket 0 gives A, B and C for
                    // lengths 31 to 33, and bracket 1 gives A to D for lengths 30 to 33.
                    nombreGrupo = letras.get(j - tIni);
                    values.put(calibreLongitudFlecha, longitudes.get(j));
                    values.put(calibrePotenciaMin, potMin.get(i));
                    values.put(calibrePotenciaMax, potMax.get(i));
                    values.put(calibreMediumCamMin, potMediumCamMin.get(i));
                    values.put(calibreMediumCamMax, potMediumCamMax.get(i));
                    values.put(calibreHardCamMin, potHardCamMin.get(i));
                    values.put(calibreHardCamMax, potHardCamMax.get(i));
                    values.put(calibreGrupo, nombreGrupo);
                    values.put(calibreFabricante, FabricanteFlecha.BEMAN.getId());
                    db.insert(CALIBRE_TABLE_NAME, null, values);
                }
            }
            // Shifts the window one length shorter for the next, heavier bracket, so the letter
            // for a fixed length moves up by one.
            tIni--;
            // From bracket 9 on, tFin drops by one per bracket (10, 9, 8, 7). This keeps the
            // largest letter index j - tIni at 10, the last entry of letras. In bracket 12, for
            // example, lengths 23 to 29 get letters at indexes 4 to 10.
            if (i >= 8)
                tFin--;
        }
	}

	/*
	 * Metodo para organizar el fill del archivo de flechas a la base de datos
	 */
	private void fillArrowsTable(SQLiteDatabase db,
			FabricanteFlecha fabricante) {

		// Loads one maker's arrow file from its raw resource into flechas. Fields are read one at
		// a time and bound to the next placeholder. An empty field, which marks the end of a line,
		// binds the maker id into the next position and runs the insert. Each line must carry
		// exactly five fields (size, spine, model, weight, group) so the id lands in the sixth
		// placeholder.
		InputStream is;
		is = this.context.getResources().openRawResource(
				fabricante.getResArrowsFile());
		String valorLeido;

		// Compiled once and reused for every line. Placeholder order must match the field order in
		// the resource files.
		SQLiteStatement sentSQL = db
				.compileStatement("INSERT INTO "
						+ FLECHAS_TABLE_NAME
						+ "("
						+ flechasSize
						+ ","
						+ flechasSpine
						+ ","
						+ flechasModelo
						+ ","
						+ flechasPeso
						+ ","
						+ flechasGrupo
						+ ","
						+ flechasFabricante
						+ ")"
						+ " VALUES "
						+ "(?,?,?,?,?,?)");

		// Next placeholder to bind, 1-based as SQLiteStatement expects. It is reset to 1 after
		// each insert.
		int posGuardado = 1;
		do {
			valorLeido = readField(is);
			// null means end of stream. A last line not ended by a newline is not inserted,
			// because its closing empty field never arrives.
			if (valorLeido == null)
				break;
			else if (valorLeido.equals("")) {
				// With five fields already bound, posGuardado is 6 here, the fabricante
				// placeholder.
				sentSQL.bindLong(posGuardado, fabricante.getId());
				sentSQL.executeInsert();
				posGuardado = 1;
			} else {
				// Bound as text whatever the content, which is why the flechas columns other than
				// fabricante are declared TEXT.
				sentSQL.bindString(posGuardado, valorLeido);
				posGuardado++;
			}
		} while (true);
		// Closed after the loop ends, which happens only at end of stream.
		sentSQL.close();
		// A failure to close the stream is printed and otherwise ignored, since all rows have
		// already been inserted.
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/*
	 * Metodo para leer un campo de datos
	 */
	private String readField(InputStream is) {
		// Fixed 255-byte buffer, so a single field must be shorter than 256 bytes or the write
		// past its end throws.
		byte[] stringFromFISout = new byte[255];
		String str;
		int posLibre = 0;

		// Declared outside the loop so the byte that ended the read is still known afterwards, to
		// pick the return value.
		int leido = 0;
		try {
			do {
				leido = is.read();

				// Stops on end of stream, tab (9) or newline (10). A carriage return is not a stop
				// byte and would be collected.
				if (leido == -1 || leido == 9 || leido == 10)
					break;

				// posLibre counts the bytes kept so far and is the length of the returned field.
				stringFromFISout[posLibre++] = (byte) leido;
			} while (true);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Copies only the filled part of the buffer. On an IOException the bytes read so far come
		// back as a field.
		byte[] temp = new byte[posLibre];
		System.arraycopy(stringFromFISout, 0, temp, 0, posLibre);
		// Decoded with the platform default charset.
		str = new String(temp);
		// A newline turns the result into the empty end-of-line marker and drops any bytes read
		// since the last tab. Lines therefore need a tab after their last field, and a carriage
		// return before the newline is dropped too. For example, "a\tb\tc\td\te\t\n" yields a, b,
		// c, d, e and then "".
		if (leido == 10)
			str = "";
		else if (leido == -1)
			str = null;
		// Returns the field text, "" at end of line, or null at end of stream. End of stream wins
		// even if bytes were read, so a final unterminated field is lost.
		return str;
	}
}
