/*
 * Constants and lookup tables shared across the app: preference keys, dialog ids, round layouts
 * with their target faces and distances, a shooting-timer state machine, target geometry and other
 * fixed lists. Several enum constants also carry mutable state that lives for the whole process.
 * TipoTirada.setOrdenDists reverses a round's arrays in place, and the ordering flag persists on
 * the constant. CronoEstado keeps per-state durations and pause flags that its static setters
 * write. The timer links its states by integer ids that index values(). setShotTime and
 * setPreambleTime must run before setUIState prints a duration, or it shows the initial -1 rounded
 * to 0.
 */
package com.teltaFen;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Only holds nested types and static values; nothing in the shown code creates an instance.
 */
public class Preferencias {
	// Preferencias globales
	final static String PREFERENCIAS_NAME = "preferencias";
	
	final static int CODE_ACTIVATE_BT = 1; // Código para hacer startActivityForResult() cuando se solicita al
											// usuario la activación del bluetooth.
	
	public static enum DIALOGS { AJUSTES_SET_AÑADIDO (0), AJUSTES_SET_BORRADO (1), PUNT_PUNTUACION_AÑADIDA (2), PUNT_PUNTUACION_NO_AÑADIDA (3),
						  PUNT_PLUSMARCA (4), CALIBRE_RESULTS (5), ENTRE_FIN_RONDA (6), ENTRE_RESUMEN_TIRADA (7), ENTRE_ERROR_PUNTUACION (8),
						  ENTRE_TIRADA_GUARDADA (9), ENTRE_TIRADA_NO_GUARDADA (10), ENTRE_FILTRO_FLECHAS (11),
						  ENTRE_PLUSMARCA (12), ENTRE_CONFIRMACION_SALVADO (13), ENTRE_CONFIRMACION_SALVADO_DIF_TIPOVISTA (14),
						  ENTRE_ERROR_NO_SET_SELECTED (15), ENTRE_ERROR_NO_ARROW_IN_SET (16), ENTRE_CRONOMETRO (17),
						  ENTRE_PROGRESS_DIALOG_INIT_UI (18), ENTRE_PROGRESS_DIALOG_SAVE_SCORE (19), ENTRE_PROGRESS_DIALOG_LOAD_SCORE (20),
						  TIRADA_MAN_AÑADIR_TIRADA (21), TIRADA_MAN_TIRADA_AÑADIDA (22), CRONO_INICIO_TIRADA (23), ENTRE_AYUDA_CRONO (24),
						  MAIN_FILE_MAN (25), MAIN_FILE_MAN_EXPORT_ERROR (26), MAIN_FILE_MAN_EXPORT_CONF (27), MAIN_FILE_MAN_IMPORT_ERROR (28),
						  MAIN_FILE_MAN_IMPORT_CONF (29), MAIN_FILE_MAN_DEST_EXISTS (30), MOVER_PUNTUACIONES (31), MOVER_PUNTUACIONES_OK (32),
						  MOVER_PUNTUACIONES_NO_OK (33), SELEC_UNA_PUNTUACION (34), CARGAR_TIRADA (35), ENTRE_AYUDA_CARGAR_TIRADA (36),
						  ENTRE_DIALOG_SELEC_TIPOVISTA (37), ENTRE_CONFIRMACION_SALVADO_DIF_TIPOVISTA2 (38), ENTRE_CONFIRMACION_PDF (39),
						  ENTRE_ERROR_PDF (40), ENTRE_PROGRESS_DIALOG_PDF (41), ENTRE_NO_ARROWS_ERROR (42);
		
		/**
		 * Ids run 0 to 42 in declaration order, so here id equals ordinal(). Inserting a constant
		 * anywhere but the end breaks that match.
		 */
		int id;
		
		DIALOGS(int id) {
			this.id = id;
		}
	};
	
	public static enum FILTER_TYPE { CHAR, INTEGER };
	
	public enum TipoPlusmarca { ENTRENAMIENTO, COMPETICION };
	
	// ** Ajustes **
	final static String NUM_RONDAS = "numRondas";
	final static String NUM_ENTRADAS_POR_RONDA = "numEntradasPorRonda";// Nº de entradas por ronda
	final static String NUM_FLECHAS_POR_ENTRADA = "numFlechasPorEntrada";
	/**
	 * Unlike the keys above these limits are not final, so any class in the package can change
	 * them while the app runs.
	 */
	static int MAX_FLECHAS = 6;
	static int MAX_ENTRADAS = 12;
	static int MAX_RONDAS = 4;
	
	final static int NUM_DISTANCIAS = 6;
	
	/**
	 * Each constant pairs a numeric id (0 to 9, in order) with the string in nombre. Both are
	 * fixed at construction.
	 */
	public enum PREFERENCIAS { INFO_STARTUP (0, "info_startup"),
						ENTRE_LEYENDA (1, "entre_leyenda"),
						INFO_CHANGELOG (2, "info_changelog"),
						REC_SELEC_AJUSTES_SET (3, "rec_seleccion_ajustes_set"),
						REC_SELEC_TIPO_TIRADA (4, "rec_seleccion_tipo_tirada"),
						REC_SELEC_MODALIDAD (5, "rec_seleccion_modalidad"),
						REC_SELEC_ENTRE_VISTA (6, "rec_seleccion_entre_vista"),
						REC_SELEC_CRONO_TIPO_TIRADA (7, "rec_seleccion_crono_tipo_tirada"),
						ENTRE_AYUDA_CRONO (8, "dialog_ayuda_crono"),
						ENTRE_AYUDA_CARGAR_TIRADA (9, "dialog_ayuda_cargar_tirada");
		
		int id;
		String nombre;
		
		private PREFERENCIAS(int id, String nombre) {
			this.id = id;
			this.nombre = nombre;
		}
	};
	// – Tipos de tirada –
	// ---------------------------------------------------------------------------------------------------
	
	public static enum TipoVista {	DIANA (0),
							TABLA (1);
		
		/**
		 * Static, so it is one value for the enum rather than a field on each constant.
		 */
		static String desc = "tipoVista";
		int id;
		
		TipoVista(int id) {
			this.id = id;
		}
		
		public int getId() {return id;}
		/**
		 * Enum constants are process-wide singletons, so changing the id here affects every later
		 * lookup, including getTipoVistaById.
		 */
		public void setId(int id) {this.id = id;}
		
		/**
		 * Linear search over the current ids. It returns null when nothing matches, so for example
		 * id 2 gives null and callers must handle that.
		 */
		public static TipoVista getTipoVistaById(int id) {
			TipoVista res = null;
			
			for (TipoVista tv : TipoVista.values()){
				if (tv.id == id){
					res = tv;
					break;
				}
			}
			return res;
		}
	}
	
	// Listado de posibles distancias de tiro.
	// El campo "distancia" es el valor en metros.
	public enum Distancia {
		/**
		 * Ids are not in declaration order: DIST_20m has id 7 although its ordinal is 1. Code that
		 * stores or restores a distance must go through id, not ordinal().
		 */
		DIST_18m(0, 18, "18m"), DIST_20m (7, 20, "20m"), DIST_30m(1, 30, "30m"), DIST_40m(2, 40, "40m"), DIST_50m(3, 50, "50m"),
		DIST_60m(4, 60, "60m"), DIST_70m(5, 70, "70m"), DIST_90m(6, 90, "90m");
		
		int distancia;
		int id;
		String desc;
		
		Distancia(int id, int distancia, String desc) {
			this.distancia = distancia;
			this.id = id;
			this.desc = desc;
		}
	}
	
	public enum PurchaseState {
	    PURCHASED,
	    CANCELED,
	    REFUNDED;
	    
	    /**
	     * Overloads the built-in valueOf(String) with an ordinal lookup: 0 gives PURCHASED, 1
	     * gives CANCELED, 2 gives REFUNDED. Any index outside 0..2, such as -1 or 3, falls back to
	     * CANCELED instead of throwing.
	     */
	    public static PurchaseState valueOf(int index) {
			PurchaseState[] values = PurchaseState.values();
			return (index >= 0 && index < values.length) ? values[index] : CANCELED;
	    }
	 }
	
	public enum Division { RECURVO (0),
					COMPUESTO (1);
		
		static String desc = "division";
		private int id;
		
		Division(int id) {
			this.id = id;
		}
		
		public int getId() {return id;}
	}
	
	public enum Clase { SENIOR (0),
				 JUNIOR (1),
				 VETERANO (2);
		
		static String desc = "clase";
		private int id;
		
		Clase(int id) {
			this.id = id;
		}
		
		public int getId() {return id;}
	}
	
	public static enum OrdenDistancias { DIRECTO (0),
								  INVERSO (1);
		
		static String desc = "ordenDists";
		int id;
		
		OrdenDistancias(int id) {
			this.id = id;
		}
		
		public int getId() {return id;}
	}
	
	
	// Información sobre los distintos tipos de tirada disponibles.
	// Por defecto, todos usan el orden directo de las distancias.
	
	public enum TipoTirada { T_2x50 (0,
							  new TipoDiana[]{TipoDiana.D6ANILLOS,
							  					TipoDiana.D6ANILLOS},
							  new Distancia[]{Distancia.DIST_50m,
							  					Distancia.DIST_50m},
							  2, 12, 3, "tipoTirada_2x50",
							  CronoTipoTirada.T_IND_3_FLECHAS),
					  								
	  					  T_2x60 (1,
	  							  new TipoDiana[]{TipoDiana.D10ANILLOS,
						  								TipoDiana.D10ANILLOS},
						  		  new Distancia[]{Distancia.DIST_60m,
	  							  					Distancia.DIST_60m},
	  							  2, 6, 6, "tipoTirada_2x60",
	  							  CronoTipoTirada.T_IND_6_FLECHAS),

					  	 T_2x70 (2,
					  			 new TipoDiana[]{TipoDiana.D10ANILLOS,
						  								TipoDiana.D10ANILLOS},
						  		 new Distancia[]{Distancia.DIST_70m,
	  							  					Distancia.DIST_70m},
								  2, 6, 6, "tipoTirada_2x70",
								  CronoTipoTirada.T_IND_6_FLECHAS),
							  
						 T_2x18_RECURVO (3, // Indoor recurvo
						 				 new TipoDiana[]{TipoDiana.D5ANILLOS_SINX_RECURVO,
						 					 								TipoDiana.D5ANILLOS_SINX_RECURVO},
						 				 new Distancia[]{Distancia.DIST_18m,
						 				 					Distancia.DIST_18m},
						 				 2, 10, 3, "tipoTirada_2x18recurvo",
						 				 CronoTipoTirada.T_IND_3_FLECHAS),
						 	  
						 T_2x18_COMPUESTO (4, // Indoor compuesto
						 				   new TipoDiana[]{TipoDiana.D5ANILLOS_SINX_COMPUESTO,
						 					   								TipoDiana.D5ANILLOS_SINX_COMPUESTO},
						 				   	 new Distancia[]{Distancia.DIST_18m,
							 					 					Distancia.DIST_18m},
						 				   2, 10, 3, "tipoTirada_2x18compuesto" ,
						 				   CronoTipoTirada.T_IND_3_FLECHAS),
						 	  
						 /**
						  * The first three distances use the 10-ring face and only the last, 30 m
						  * round, uses the 5-ring face with X.
						  */
						 T_90_70_50_30 (5,
						 				new TipoDiana[]{TipoDiana.D10ANILLOS,
						 								TipoDiana.D10ANILLOS,
						 								TipoDiana.D10ANILLOS,
						 								TipoDiana.D5ANILLOS_CONX},
						 				 new Distancia[]{Distancia.DIST_90m,
						 								Distancia.DIST_70m,
						 								Distancia.DIST_50m,
						 								Distancia.DIST_30m},
						 				 4, 6, 6, "tipoTirada_90_70_50_30",
						 				 CronoTipoTirada.T_IND_6_FLECHAS),
						 	  
						 T_70_60_50_30 (6,
								new TipoDiana[]{TipoDiana.D10ANILLOS,
												TipoDiana.D10ANILLOS,
												TipoDiana.D10ANILLOS,
												TipoDiana.D5ANILLOS_CONX},
								 new Distancia[]{Distancia.DIST_70m,
												Distancia.DIST_60m,
												Distancia.DIST_50m,
												Distancia.DIST_30m},
								 4, 6, 6, "tipoTirada_70_60_50_30",
								 CronoTipoTirada.T_IND_6_FLECHAS),
						 	  
						T_60_50_40_30 (7,
								new TipoDiana[]{TipoDiana.D10ANILLOS,
												TipoDiana.D10ANILLOS,
												TipoDiana.D10ANILLOS,
												TipoDiana.D5ANILLOS_CONX},
								 new Distancia[]{Distancia.DIST_60m,
												Distancia.DIST_50m,
												Distancia.DIST_40m,
												Distancia.DIST_30m},
								 4, 6, 6, "tipoTirada_60_50_40_30",
								 CronoTipoTirada.T_IND_6_FLECHAS),
								 	  
						/**
						 * Both traditional layouts use the D_TRAD face for every round. Only the
						 * arrows per end and the timer type differ from the indoor layouts.
						 */
						T_2x18_TRAD (8,
								new TipoDiana[]{TipoDiana.D_TRAD,
												TipoDiana.D_TRAD},
								 new Distancia[]{Distancia.DIST_18m,
												Distancia.DIST_18m},
								 2, 10, 3, "tipoTirada_2x18trad",
								 CronoTipoTirada.T_IND_3_FLECHAS),
										 	  
						T_30_50_TRAD (9,
								new TipoDiana[]{TipoDiana.D_TRAD,
												TipoDiana.D_TRAD},
								 new Distancia[]{Distancia.DIST_30m,
												Distancia.DIST_50m},
								 2, 6, 6, "tipoTirada_30_50_trad",
								 CronoTipoTirada.T_IND_6_FLECHAS);
		
		static String desc = "tipoTirada";
		private int id;
		private TipoDiana[] dianas;
		/**
		 * Despite the note, after setOrdenDists(false) this array holds the reversed order until
		 * the order is set back.
		 */
		private Distancia[] dists;  // Orden directo.
		int numRondas;
		int numEntradasPorRonda;
		int numFlechasPorEntrada;
		/**
		 * Built from the string passed as the seventh constructor argument, for example
		 * "tipoTirada_2x60".
		 */
		String IDdesc;
		/**
		 * Tracks whether dists and dianas currently hold their declared order. It starts true in
		 * the constructor and only setOrdenDists flips it.
		 */
		private boolean ordenDirecto;
		CronoTipoTirada cronoTipoTirada;
		
		/**
		 * Arguments are id, one face per round, one distance per round, rounds, ends per round,
		 * arrows per end, description string and timer type. In every constant the two arrays have
		 * numRondas entries. Example: T_2x60 is 2 rounds × 6 ends × 6 arrows = 72 arrows.
		 * T_2x18_RECURVO is 2 × 10 × 3 = 60, and T_90_70_50_30 is 4 × 6 × 6 = 144.
		 */
		TipoTirada(int id, TipoDiana[] dianas, Distancia[] dists, int numRondas, int numEntradasPorRonda, int numFlechasPorEntrada,
					String IDdesc, CronoTipoTirada cronoTipoTirada) {
			
			this.id = id;
			// Arrays are kept by reference. setOrdenDists swaps their elements in place, and the
			// getters return these same arrays, so any write through them changes the layout for
			// every user of the constant.
			this.dianas = dianas;
			this.dists = dists;
			this.numRondas = numRondas;
			this.numEntradasPorRonda = numEntradasPorRonda;
			this.numFlechasPorEntrada = numFlechasPorEntrada;
			this.IDdesc = IDdesc;
			ordenDirecto = true;
	        this.cronoTipoTirada = cronoTipoTirada;
	    }
		
		public int getId() {return id;}
		public TipoDiana[] getDianas() {return dianas;}
		/**
		 * numRonda is zero-based. A value at or beyond dianas.length throws
		 * ArrayIndexOutOfBoundsException.
		 */
		public TipoDiana getDiana(int numRonda) {return dianas[numRonda];}
						
		// Invertimos el orden de las distancias (y de las dianas) sólo si no están ya en el sentido pedido.
		// true -> Orden directo
		// false -> Orden inverso
		
		public void setOrdenDists(boolean ordenDirecto) {
			
			// Exclusive-or test: the arrays are only reversed when the requested order differs
			// from the current one, so calling with false twice still reverses just once.
			if (((!ordenDirecto) && (this.ordenDirecto)) || ((ordenDirecto) && (!this.ordenDirecto))) {
				// Example for T_90_70_50_30 with false: length 4 gives i = 0 and 1. Swapping
				// positions 0↔3 and 1↔2 yields 30, 50, 70, 90 m, with the 5-ring X face moved to
				// round 0.
				for (int i = 0; i < (this.dists.length/2); i++) {  // Si el nº de distancias es impar, la dist. central queda en su sitio.
				    Distancia temp = dists[this.dists.length - 1 - i];
				    this.dists[this.dists.length - 1 - i] = this.dists[i];
				    this.dists[i] = temp;
					
				    // Faces are swapped by the same index so each distance keeps its own face.
				    // This relies on dianas having the same length as dists.
				    TipoDiana tipoDianaTemp = this.dianas[this.dianas.length - 1 - i];
					this.dianas[this.dianas.length - 1 - i] = this.dianas[i];
				    this.dianas[i] = tipoDianaTemp;
				}
				
				// Flipped only after the swap so the flag always describes the arrays. Calling
				// again with true restores the declared order.
				this.ordenDirecto = !this.ordenDirecto;
			}
		}
		
		public Distancia[] getDists() {
			return dists;
		}
	};
	
	/**
	 * The states form four separate cycles, one per timer mode, each entered through its own INIT
	 * state. Warm-up runs 0→1→2→3→4→5 and back to 1, so AB shoots then CD. The double-turn cycle
	 * runs 6→7…→16 and back to 7, so AB, CD, a stop, then CD, AB and another stop. The single
	 * cycle runs 17→18→19→20 and back to 18. The duel cycle runs 21→22…→29 and back to 22.
	 */
	public static enum CronoEstado { // Estados del cronómetro.
							  // Los identificadores deben estar ordenados a partir del 0 y consecutivos, ya que se usan
							  // como índice en el array de values().
					WARMUP_INIT (0, true, R.string.crono_turnoAB, R.drawable.semaforo_rojo, false, -1, true, true, false, false, 1, -1, -1, -1),
					WARMUP_PREAMB_AB (1, true, R.string.crono_turnoAB, R.drawable.semaforo_naranja, true, 2, false, false, true, true, 2, 3, 1, -1),
					WARMUP_SHOT_AB (2, true, R.string.crono_turnoAB, R.drawable.semaforo_verde, true, 1, false, false, true, true, 3, 3, 1, -1),
					WARMUP_PREAMB_CD (3, true, R.string.crono_turnoCD, R.drawable.semaforo_naranja, true, 2, false, false, true, true, 4, 5, 3, -1),
					WARMUP_SHOT_CD (4, true, R.string.crono_turnoCD, R.drawable.semaforo_verde, true, 1, false, false, true, true, 5, 5, 3, -1),
					WARMUP_STOP_AFTER_CD (5, true, R.string.crono_turnoAB, R.drawable.semaforo_rojo, false, 3, true, true, false, false, 1, -1, -1, -1),
	    			
					DT_INIT (6, true, R.string.crono_turnoAB, R.drawable.semaforo_rojo, false, -1, true, true, false, false, 7, -1, -1, -1),
					DT_PREAMB_AB1 (7, true, R.string.crono_turnoAB, R.drawable.semaforo_naranja, true, 2, false, false, true, true, 8, 9, 7, -1),
					DT_SHOT_AB1 (8, true, R.string.crono_turnoAB, R.drawable.semaforo_verde, true, 1, false, false, true, true, 9, 9, 7, -1),
					DT_PREAMB_CD1 (9, true, R.string.crono_turnoCD, R.drawable.semaforo_naranja, true, 2, false, false, true, true, 10, 11, 9, -1),
					DT_SHOT_CD1 (10, true, R.string.crono_turnoCD, R.drawable.semaforo_verde, true, 1, false, false, true, true, 11, 11, 9, -1),
					DT_STOP_AFTER_CD (11, true, R.string.crono_turnoCD, R.drawable.semaforo_rojo, false, 3, true, true, false, false, 12, -1, -1, -1),
					DT_PREAMB_CD2 (12, true, R.string.crono_turnoCD, R.drawable.semaforo_naranja, true, 2, false, false, true, true, 13, 14, 12, -1),
					DT_SHOT_CD2 (13, true, R.string.crono_turnoCD, R.drawable.semaforo_verde, true, 1, false, false, true, true, 14, 14, 12, -1),
					DT_PREAMB_AB2 (14, true, R.string.crono_turnoAB, R.drawable.semaforo_naranja, true, 2, false, false, true, true, 15, 16, 14, -1),
					DT_SHOT_AB2 (15, true, R.string.crono_turnoAB, R.drawable.semaforo_verde, true, 1, false, false, true, true, 16, 16, 14, -1),
					DT_STOP_AFTER_AB (16, true, R.string.crono_turnoAB, R.drawable.semaforo_rojo, false, 3, true, true, false, false, 7, -1, -1, -1),
					
					INIT (17, false, -1, R.drawable.semaforo_rojo, false, -1, true, true, false, false, 18, -1, -1, -1),
					PREAMB (18, false, -1, R.drawable.semaforo_naranja, true, 2, false, false, true, true, 19, 20, 18, -1),
					SHOT (19, false, -1, R.drawable.semaforo_verde, true, 1, false, false, true, true, 20, 20, 18, -1),
					STOP (20, false, -1, R.drawable.semaforo_rojo, false, 3, true, true, false, false, 18, -1, -1, -1),
	    			
					DM_INIT (21, true, R.string.crono_turnoA, R.drawable.semaforo_rojo, false, -1, true, true, false, false, 22, -1, -1, -1),
					DM_PREAMB_A1 (22, true, R.string.crono_turnoA, R.drawable.semaforo_naranja, true, 2, false, false, true, true, 23, 25, 22, -1),
					DM_SHOT_A1 (23, true, R.string.crono_turnoA, R.drawable.semaforo_verde, false, 1, false, false, true, true, 24, 25, 22, 24),
					DM_SHOT_B1 (24, true, R.string.crono_turnoB, R.drawable.semaforo_verde, false, 1, false, false, true, true, 25, 25, 22, 23),
					DM_STOP_AFTER_B (25, true, R.string.crono_turnoB, R.drawable.semaforo_rojo, false, 3, true, true, false, false, 26, -1, -1, -1),
					
					DM_PREAMB_B2 (26, true, R.string.crono_turnoB, R.drawable.semaforo_naranja, true, 2, false, false, true, true, 27, 29, 26, -1),
					DM_SHOT_B2 (27, true, R.string.crono_turnoB, R.drawable.semaforo_verde, false, 1, false, false, true, true, 28, 29, 26, 28),
					DM_SHOT_A2 (28, true, R.string.crono_turnoA, R.drawable.semaforo_verde, false, 1, false, false, true, true, 29, 29, 26, 27),
					DM_STOP_AFTER_A (29, true, R.string.crono_turnoA, R.drawable.semaforo_rojo, false, 3, true, true, false, false, 22, -1, -1, -1);
		
		/**
		 * Per-state duration in milliseconds, starting at -1. Between them setShotTime and
		 * setPreambleTime assign it on each of the 30 states.
		 */
		long timeMillis = -1;
		int id;
		boolean dobleTurno;  // Indica si este estado es de los que tienen TextView de turnoAB/CD.
		/**
		 * Resource id of the turn label, or -1 where there is none. getTextTVturno turns -1 into
		 * an empty string.
		 */
		int textoTVturno;  // Id del texto del TextView del turno (sólo para estados en los que dobleTurno = true).
		/**
		 * Resource id of the light icon. setUIState can override it with the orange icon near the
		 * end of a long state.
		 */
		int semaforo;  // Id del icono del semáforo.
		boolean encadenarSilbatoConTimer;
		int loops;
		boolean stop;
		boolean bStartEnabled;  // Indica si está habilitado (true) o no (false) el botón de inicio del cronómetro.
		boolean bPauseEnabled;  // Indica si está habilitado (true) o no (false) el botón de pausa del cronómetro.
		boolean bFinalizeEnabled;  // Indica si está habilitado (true) o no (false) el botón de finalizar del cronómetro.
		/**
		 * Index into values() used by getNextState. Since ids equal ordinals, this jumps straight
		 * to the target constant.
		 */
		int idNextEstado; // Siguiente estado en el que se entrará después del actual.
		/**
		 * Id of the state that closes the current pair's turn. For example, both WARMUP_PREAMB_AB
		 * and WARMUP_SHOT_AB hold 3. It is -1 in INIT and stop states.
		 */
		int idNextEntrada;
		/**
		 * Id of the preamble that opens the current turn. For example, WARMUP_SHOT_AB holds 1. It
		 * is -1 where no turn is running.
		 */
		int idRestartEnd;
		/**
		 * Mutable flag on a singleton, so a pause set on one screen is seen everywhere until
		 * clearPausedStates resets it.
		 */
		boolean paused;
		/**
		 * Only the four DM_SHOT_ states hold a real id here. They point at each other in pairs:
		 * A1↔B1 and B2↔A2.
		 */
		int idNextOpponent;  // Estado al que se pasa en un duelo al dar el turno al otro arquero.
		
		/**
		 * The three booleans after stop set, in order, whether the start, pause and finalize
		 * buttons are enabled. The last four ints are the transition ids described on the fields.
		 */
		CronoEstado(int id, boolean dobleTurno, int textoTVturno, int semaforo,
					boolean encadenarSilbatoConTimer, int loops, boolean stop,
					boolean bStartEnabled, boolean bPauseEnabled, boolean bFinalizeEnabled,
					int idNextEstado, int idNextEntrada, int idRestartEnd, int idNextOpponent) {
			
			this.id = id;
			this.dobleTurno = dobleTurno;
			this.textoTVturno = textoTVturno;
			this.semaforo = semaforo;
			this.encadenarSilbatoConTimer = encadenarSilbatoConTimer;
			this.loops = loops;
			this.stop = stop;
			this.bStartEnabled = bStartEnabled;
			this.bPauseEnabled = bPauseEnabled;
			this.bFinalizeEnabled = bFinalizeEnabled;
			this.idNextEstado = idNextEstado;
			this.idNextEntrada = idNextEntrada;
			this.idRestartEnd = idRestartEnd;
			this.paused = false;
			this.idNextOpponent = idNextOpponent;
		}
		
		public CronoEstado getNextState() {
			// Safe for every state because each idNextEstado is a valid id.
			return CronoEstado.values()[this.idNextEstado];
		}
		
		public CronoEstado getNextOpponent() {
			// On any state whose idNextOpponent is -1, this indexes values()[-1] and throws
			// ArrayIndexOutOfBoundsException. Only call it from the duel shot states.
			return CronoEstado.values()[this.idNextOpponent];
		}
		
		public String getTextTVturno(Context context) {
			// Needs a Context to resolve the string resource. It returns "" for the four
			// single-mode states, which hold -1.
			return ((this.textoTVturno != -1) ? context.getResources().getString(this.textoTVturno) : "");
		}
		
		/**
		 * Writes the same duration into every shooting (green) state of all four cycles. The value
		 * is in milliseconds, like timeMillis.
		 */
		public static void setShotTime(long shotTime) {
			WARMUP_SHOT_AB.timeMillis = shotTime;
			WARMUP_SHOT_CD.timeMillis = shotTime;
			DT_SHOT_AB1.timeMillis = shotTime;
			DT_SHOT_CD1.timeMillis = shotTime;
			DT_SHOT_CD2.timeMillis = shotTime;
			DT_SHOT_AB2.timeMillis = shotTime;
			SHOT.timeMillis = shotTime;
			DM_SHOT_A1.timeMillis = shotTime;
			DM_SHOT_B1.timeMillis = shotTime;
			DM_SHOT_B2.timeMillis = shotTime;
			DM_SHOT_A2.timeMillis = shotTime;
		}
		
		/**
		 * Covers every INIT, preamble and stop state, so each one waits the same length of time.
		 */
		public static void setPreambleTime(long preambTime) {
			WARMUP_INIT.timeMillis = preambTime;
			WARMUP_PREAMB_AB.timeMillis = preambTime;
			WARMUP_PREAMB_CD.timeMillis = preambTime;
			WARMUP_STOP_AFTER_CD.timeMillis = preambTime;
			DT_INIT.timeMillis = preambTime;
			DT_PREAMB_AB1.timeMillis = preambTime;
			DT_PREAMB_CD1.timeMillis = preambTime;
			DT_STOP_AFTER_CD.timeMillis = preambTime;
			DT_PREAMB_CD2.timeMillis = preambTime;
			DT_PREAMB_AB2.timeMillis = preambTime;
			DT_STOP_AFTER_AB.timeMillis = preambTime;
			INIT.timeMillis = preambTime;
			PREAMB.timeMillis = preambTime;
			STOP.timeMillis = preambTime;
			DM_INIT.timeMillis = preambTime;
			DM_PREAMB_A1.timeMillis = preambTime;
			DM_STOP_AFTER_B.timeMillis = preambTime;
			DM_PREAMB_B2.timeMillis = preambTime;
			DM_STOP_AFTER_A.timeMillis = preambTime;
		}
		
		/**
		 * Every view argument may be null and is then skipped, so one method serves screens that
		 * show only part of the timer. timeActual is the time remaining in milliseconds.
		 */
		public void setUIState(Context context, TextView tvTurno, TextView tvCrono, ImageView semaforo, Button bStartEnd, Button bPauseEnd, Button bFinalizeEnd,
							   TableRow filaBotonesRestart, long timeActual) {
			
			if (tvTurno != null) {
				if (this.dobleTurno) {
					tvTurno.setVisibility(View.VISIBLE);
					tvTurno.setText(this.getTextTVturno(context));
				}
				else {
					tvTurno.setVisibility(View.GONE);
					// The text is still set while hidden, so the view holds the right label if it
					// is shown later.
					tvTurno.setText(this.getTextTVturno(context));
				}
			}
			
	    	if (semaforo != null) {
	    		// Switches to the orange light once the remaining time, rounded up to whole
	    		// seconds, reaches 30 or less, but only in states lasting over 30 s. Example: a
	    		// 240000 ms shot with 29500 ms left gives ceil(29.5) = 30 and shows orange. A
	    		// state of 20000 ms keeps its own icon throughout.
	    		if ((int)Math.ceil(timeActual/1000.0) <= 30 && this.timeMillis > 30000) {
	    			semaforo.setImageResource(R.drawable.semaforo_naranja);
	    		}
	    		else {
	    			semaforo.setImageResource(this.semaforo);
	    		}
	    	}
	    	
	    	if (bStartEnd != null)
	    		bStartEnd.setEnabled(this.bStartEnabled);

	    	if (bPauseEnd != null) 
	    		bPauseEnd.setEnabled(this.bPauseEnabled);
	    	
	    	if (bFinalizeEnd != null)
	    		bFinalizeEnd.setEnabled(this.bFinalizeEnabled);
	    	
	    	if (this.paused) {
	    		if (filaBotonesRestart != null) {
	    			filaBotonesRestart.setVisibility(View.VISIBLE);
	    		}
	    		
	    		if (bPauseEnd != null) {
	    			bPauseEnd.setText(R.string.crono_resume);
	    			// The tag takes the same resource id as the label, so the button's current
	    			// mode can be read back from its tag.
	    			bPauseEnd.setTag(R.string.crono_resume);
	    		}
	    	}
	    	else {
	    		if (filaBotonesRestart != null) {
	    			filaBotonesRestart.setVisibility(View.GONE);
	    		}
	    		
	    		if (bPauseEnd != null) {
	    			bPauseEnd.setText(R.string.crono_pause);
	    			bPauseEnd.setTag(R.string.crono_pause);
	    		}
	    	}
	    	
	    	// Shows the state's full duration, not timeActual, rounded up to seconds. For example,
	    	// 240000 gives "240" and 1500 gives "2". While paused the counter text is left as it
	    	// was.
	    	if (!(this.paused) && tvCrono != null) {
	    		tvCrono.setText((Integer.valueOf((int) Math.ceil(this.timeMillis/1000f))).toString());
	    	}
		}
		
		/**
		 * Resets the flag on each of the 30 constants. A new constant added to the enum must also
		 * be added here, or it can stay paused from an earlier run.
		 */
		public static void clearPausedStates() {
			WARMUP_INIT.paused = false;
			WARMUP_PREAMB_AB.paused = false;
			WARMUP_SHOT_AB.paused = false;
			WARMUP_PREAMB_CD.paused = false;
			WARMUP_SHOT_CD.paused = false;
			WARMUP_STOP_AFTER_CD.paused = false;
			DT_INIT.paused = false;
			DT_PREAMB_AB1.paused = false;
			DT_SHOT_AB1.paused = false;
			DT_PREAMB_CD1.paused = false;
			DT_SHOT_CD1.paused = false;
			DT_STOP_AFTER_CD.paused = false;
			DT_PREAMB_CD2.paused = false;
			DT_SHOT_CD2.paused = false;
			DT_PREAMB_AB2.paused = false;
			DT_SHOT_AB2.paused = false;
			DT_STOP_AFTER_AB.paused = false;
			INIT.paused = false;
			PREAMB.paused = false;
			SHOT.paused = false;
			STOP.paused = false;
			DM_INIT.paused = false;
			DM_PREAMB_A1.paused = false;
			DM_SHOT_A1.paused = false;
			DM_SHOT_B1.paused = false;
			DM_STOP_AFTER_B.paused = false;
			DM_PREAMB_B2.paused = false;
			DM_SHOT_B2.paused = false;
			DM_SHOT_A2.paused = false;
			DM_STOP_AFTER_A.paused = false;
		}
	};
	
	public static enum CronoTipoTirada {	T_IND_1_FLECHA_MATCH (0, 20, R.string.crono_tiradaInd1FlechaMatchNombre, R.string.crono_tiradaInd1FlechaMatchDesc, R.drawable.icono_arco, false, false),
									T_IND_6_FLECHAS (1, 240, R.string.crono_tiradaInd6FlechasNombre, R.string.crono_tiradaInd6FlechasDesc, R.drawable.icono_arco, true, false),
									T_IND_3_FLECHAS (2, 120, R.string.crono_tiradaInd3FlechasNombre, R.string.crono_tiradaInd3FlechasDesc, R.drawable.icono_arco, true, false),
									T_IND_1_FLECHA_UNTIE (3, 40, R.string.crono_tiradaInd1FlechaUntieNombre, R.string.crono_tiradaInd1FlechaUntieDesc, R.drawable.icono_arco, false, true),
									T_EQUIPO_3_FLECHAS_UNTIE (4, 60, R.string.crono_tiradaEquipo3FlechasUntieNombre, R.string.crono_tiradaEquipo3FlechasUntieDesc, R.drawable.icono_arco2, false, true),
									T_EQUIPO_4_FLECHAS (5, 80, R.string.crono_tiradaEquipo4FlechasNombre, R.string.crono_tiradaEquipo4FlechasDesc, R.drawable.icono_arco2, true, false),
									T_EQUIPO_6_FLECHAS (6, 120, R.string.crono_tiradaEquipo6FlechasNombre, R.string.crono_tiradaEquipo6FlechasDesc, R.drawable.icono_arco2, true, false),
									T_EQUIPO_1_FLECHA_UNTIE (7, 40, R.string.crono_tiradaEquipo1FlechasNombre, R.string.crono_tiradaEquipo1FlechasDesc, R.drawable.icono_arco2, false, true);
		
		int id;
		/**
		 * Duration of the shooting time in seconds, for example 240 for six individual arrows.
		 * Callers convert it for the millisecond setters of CronoEstado.
		 */
		int segundos;
		int nombre;
		int desc;
		int icono;
		/**
		 * Whether this type can be shot in the two-turn (AB/CD) scheme. It is false for the
		 * single-arrow match type and for each tie-break type.
		 */
		boolean canBe2Turns;
		boolean breakTie;
		
		CronoTipoTirada(int id, int segundos, int nombre, int desc, int icono, boolean canBe2Turns, boolean breakTie) {
			this.id = id;
			this.segundos = segundos;
			this.nombre = nombre;
			this.desc = desc;
			this.icono = icono;
			this.canBe2Turns = canBe2Turns;
			this.breakTie = breakTie;
		}
		
		// Obtiene un nuevo array de CronoTipoTirada que no incluye los tipos de tirada que se usan sólo
		// para desempates.
		
		public static CronoTipoTirada[] getTiradasNoUntie() {
			// Builds a new list on each call. Filtering keeps declaration order and leaves 5 of
			// the 8 types, because ids 3, 4 and 7 have breakTie set.
			ArrayList<CronoTipoTirada> temp = new ArrayList<CronoTipoTirada>();
			
			for (final CronoTipoTirada tipoTirada : CronoTipoTirada.values()) {
				if (!tipoTirada.breakTie) {
					temp.add(tipoTirada);
				}
			}

			return (temp.toArray(new CronoTipoTirada[temp.size()]));
		}
	}
	
	public static enum CronoTurno { AB (0, R.string.crono_turnoAB),
							 CD (1, R.string.crono_turnoCD);
		
		int id;
		int nombre;
		
		CronoTurno(int id, int nombre) {
	        this.id = id;
	        this.nombre = nombre;
	    }
		
		public CronoTurno getNextTurn() {
			// Toggles between the two turns, so two calls return the starting turn.
			return ((this == AB) ? CD : AB);
		}
	}
	
	// – Datos numéricos –
	// --------------------------------------------------------------------------------------------------
	
	public static enum TipoDiana {
		/**
		 * After the image, arguments are id, ring count, four ring widths (general, ring 9, ring
		 * 10, X), whether the face has an X, description string and thumbnail. anchoAnilloX is 0
		 * exactly on the three faces whose tieneX is false.
		 */
		D10ANILLOS (R.drawable.diana_10anillos, 0, 10, 24, 24, 12, 12, true, R.string.tiradaMan_descDiana10anillos, R.drawable.diana_10anillos_thumb),
		D6ANILLOS (R.drawable.diana_6anillos, 1, 6, 40, 40, 20, 20, true, R.string.tiradaMan_descDiana6anillos, R.drawable.diana_6anillos_thumb),
		D5ANILLOS_CONX (R.drawable.diana_5anillos_conx, 2, 5, 48, 48, 24, 24, true, R.string.tiradaMan_descDiana5anillosConX, R.drawable.diana_5anillos_conx_thumb),
		D5ANILLOS_SINX_RECURVO (R.drawable.diana_5anillos_sinx_recurvo, 3, 5, 48, 48, 48, 0, false, R.string.tiradaMan_descDiana5anillosSinXrecurvo, R.drawable.diana_5anillos_sinx_recurvo_thumb),
		/**
		 * The only face whose ring 9 width (72) differs from its general ring width (48).
		 */
		D5ANILLOS_SINX_COMPUESTO (R.drawable.diana_5anillos_sinx_compuesto, 4, 5, 48, 72, 24, 0, false, R.string.tiradaMan_descDiana5anillosSinXcompuesto, R.drawable.diana_5anillos_sinx_compuesto_thumb),
		D_TRAD (R.drawable.diana_tradicional, 5, 6, 48, 24, 25, 0, false, R.string.tiradaMan_descDianaTrad, R.drawable.diana_tradicional_thumb);
		
		private int imgDiana;
		private int id;
		private int numAnillos;
		private int anchoAnillo;
		int anchoAnillo9;
		private int anchoAnillo10;
		int anchoAnilloX;
		boolean tieneX;
		int resDescDiana;  // Id del texto de la descripción de la diana.
		int imgDianaThumb;
		
		TipoDiana(int imgDiana) {
			this.imgDiana = imgDiana;
		}
		
		TipoDiana (int imgDiana, int id, int numAnillos, int anchoAnillo, int anchoAnillo9, int anchoAnillo10, int anchoAnilloX,
				   boolean tieneX, int resDescDiana, int imgTipoDianaThumb) {
			this.imgDiana = imgDiana;
			this.id = id;
			this.numAnillos = numAnillos;
			this.anchoAnillo = anchoAnillo;
			this.anchoAnillo9 = anchoAnillo9;
			this.anchoAnillo10 = anchoAnillo10;
			this.anchoAnilloX = anchoAnilloX;
			this.tieneX = tieneX;
			this.resDescDiana = resDescDiana;
			this.imgDianaThumb = imgTipoDianaThumb;
		}
		
		public int getImgDiana() {return imgDiana;}
		/**
		 * Like the other setters here, this changes the shared constant for the whole app, not a
		 * copy.
		 */
		public void setImgDiana(int imgDiana) {this.imgDiana = imgDiana;}
		public int getId() {return id;}
		public void setId(int id) {this.id = id;}
		public int getNumAnillos() {return numAnillos;}
		public void setNumAnillos(int numAnillos) {this.numAnillos = numAnillos;}
		public int getAnchoAnillo() {return anchoAnillo;}
		public void setAnchoAnillo(int anchoAnillo) {this.anchoAnillo = anchoAnillo;}
		public int getAnchoAnillo10() {return anchoAnillo10;}
		public void setAnchoAnillo10(int anchoAnillo10) {this.anchoAnillo10 = anchoAnillo10;}
	}
	
	public static enum FabricanteFlecha { EASTON (0, "Easton", R.raw.easton),
								   BEMAN (1, "Beman", R.raw.beman);

		private int id;
	    private String nombre;
	    
	    /**
	     * Each maker points at its own raw resource, which callers open through the app's
	     * Resources.
	     */
	    private int resArrowsFile;  // Id del recurso raw con los datos de las flechas de este fabricante.
		
	    FabricanteFlecha(int id, String nombre, int resArrowsFile) {
	        this.id = id;
	        this.nombre = nombre;
	        this.resArrowsFile = resArrowsFile;
	    }
	    
	    public int getId() {return id;}
	    public void setId(int id) {this.id = id;}
	    public String getNombre() {return this.nombre;}
	    public int getResArrowsFile() {
	    	return this.resArrowsFile;
	    }
	    
	    public void setNombre(String nombre) {this.nombre = nombre;}
	    public void setResArrowsFile(int resArrowsFile) {
	    	this.resArrowsFile = resArrowsFile;
	    }
	};
	
	public enum AjustesVarios {
		/**
		 * Ids run 0 to 17 in declaration order. Each nombreCampo is a distinct string used as this
		 * setting's field name.
		 */
		FISTMELLE (0, "fistmelle"), ALTURA_NOCK (1, "alturaNock"), TILLER_INF (2, "tillerInf"), TILLER_SUP (3, "tillerSup"), APERTURA (4, "apertura"),
		POTENCIA (5, "potencia"), AXIS_TO_AXIS (6, "axisToAxis"), CAM_POS (7, "posicion_cam"), FISTMELLE_COMP (8, "fistemelleComp"), REPOSA_ALTURA (9, "reposaAltura"),
		REPOSA_DERIVA (10, "reposaDeriva"), LONG_CABLE_BUSS (11, "longitudCableBuss"), CLICKER (12, "clicker"), NUM_HILOS (13, "numHilos"), BOTON_PRESION (14, "botonPresion"),
		LONG_CABLE_CONTROL (15, "longitudCableControl"), LONG_CUERDA (16, "longitudCuerda"), DIST_NOCK_PEEP (17, "distNockPeep");
		
		private int id;
		private String nombreCampo;
		
		AjustesVarios (int id, String nombreCampo) {
			this.id = id;
			this.nombreCampo = nombreCampo;
		}
		
		public int getId() {return id;}
		public String getNombreCampo() {return nombreCampo;}
		public void setId(int id) {this.id = id;}
		public void setNombreCampo(String nombreCampo) {this.nombreCampo = nombreCampo;}
	};
	
	public static enum TipoPolea {
		SOFTCAM (0), MEDIUMCAM (1), HARDCAM (2);
		
		private int id;
		
		TipoPolea(int id) {this.id = id; }
		
		/**
		 * Ids match declaration order: SOFTCAM 0, MEDIUMCAM 1, HARDCAM 2.
		 */
		public int getId() {return this.id;}
	}
	
	/**
	 * Eleven Android packed ARGB color ints taken from android.graphics.Color constants. The order
	 * of the array sets which index yields which color.
	 */
	static int colores[] =
	  	{Color.CYAN,
		Color.DKGRAY,
		Color.GREEN,
		Color.LTGRAY,
		Color.BLUE,
		Color.MAGENTA,
		Color.GRAY,
		Color.WHITE, 
	  	Color.BLACK,
	  	Color.YELLOW,
		Color.RED};
	
	/**
	 * Ten product code strings. Index 0 is the first entry and index 9 the last.
	 */
	static String[] codigosDonaciones = {"donacion_1eur", "donacion_2eur", "donacion_3eur", "donacion_4eur",
										 "donacion_5eur", "donacion_10eur", "donacion_20eur", "donacion_30eur",
										 "donacion_40eur", "donacion_50eur"};	
	
	// Identificadores de cada categoría por puntuación
	static String[][] CATEGORIAS = new String[][] { {"020","030","120","130","220","230"},
														  {"200","210"},
														  {"000","010","100","110"},
														  {"002","012","022","032","102","112","122","132","202","212","222","232","302","312","322","332"},
														  {"001","101","021","121"},
														  {"011","031","111","131","201","221"},
														  {"211","231"}
														};
	
	/**
	 * Three possible results of a record check. TABLA_VACIA is kept separate from NO_ES_PLUSMARCA
	 * so an empty table can be told apart from a score that is not a record.
	 */
	public enum CheckPlusmarca { ES_PLUSMARCA,
 		  				  NO_ES_PLUSMARCA,
 		  				  TABLA_VACIA };
}
