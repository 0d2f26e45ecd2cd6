/*
 * Android view that shows an archery target face, scores each touch by ring and tracks the
 * position in the shoot: arrow within end, end within round, round. initDiana must run before the
 * view is drawn or touched, because onDraw, addHit and the scoring methods read the target types,
 * arrow counts and filters it sets; setActivity must also have been called for the distance label.
 * A touch goes through addHit, which scores it with getPuntuacionFromAnillo, stores a Flecha at
 * coordinates divided by the view's short side, and advances the counters with updateStatus;
 * delLastHit undoes one arrow. An instance built with the zoom attribute draws a magnified piece
 * of the target around a pointer set by initZoom. The arrow filters and drawDispersionCircles
 * switch the view to per-arrow-number spread boxes across selected rounds.
 */
package com.teltaFen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Hashtable;

public class Diana extends View {
	/**
	 * True while arrows can still be added; updateStatus clears it after the last arrow of the
	 * last round, and resetDiana and a step back set it again.
	 */
	public boolean tiradaActiva = false;
	/**
	 * When true, addHit records arrows without showing the score toast.
	 */
	public boolean tiradaLoaded = false;
	/**
	 * Kept in shot order; getPuntuacionFlecha relies on index = round * ends * arrows + end *
	 * arrows + arrow.
	 */
	private ArrayList<Flecha> flechas = new ArrayList<Flecha>();
	/**
	 * Zero-based position of the next arrow to be shot, updated by addFlecha and updateStatus.
	 */
	int numEntradaActual = 0;
	int numFlechaActual = 0;
	int numRondaActual = 0;
	/**
	 * Indexed by arrow number and by round number; they pick which arrows appear in dispersion
	 * mode.
	 */
	private boolean[] arrowFilterFlechas = null;
	private boolean[] arrowFilterRondas = null;
	private boolean drawDispersionCircles = false;
	/**
	 * Set from the layout's zoom attribute; changes measuring, drawing and the effect of initZoom
	 * and stopZoom.
	 */
	private boolean esDianaZoom = false;
	private boolean zoomActivo = false;
	/**
	 * Per arrow number, the extent of its filtered arrows in short-side-relative coordinates,
	 * filled by drawDispersionCircles.
	 */
	private Hashtable<Integer, Float> maxX = new Hashtable<Integer, Float>();
	private Hashtable<Integer, Float> maxY = new Hashtable<Integer, Float>();
	private Hashtable<Integer, Float> minX = new Hashtable<Integer, Float>();
	private Hashtable<Integer, Float> minY = new Hashtable<Integer, Float>();
	private Hashtable<Integer, Float> cX = new Hashtable<Integer, Float>();
	private Hashtable<Integer, Float> cY = new Hashtable<Integer, Float>();
	private Hashtable<Integer, Float> radius = new Hashtable<Integer, Float>();
	/**
	 * One tinted copy of the arrow drawable per arrow number in an end.
	 */
	private Drawable[] imgFlechas = null;
	private Preferencias.TipoDiana[] tiposDianas = null;
	/**
	 * Intrinsic width of the arrow drawable in pixels, used as the side of every arrow marker.
	 */
	private int TAMAÑO_FLECHA;
	/**
	 * Slots 0 and 1 are set to zero; slots 2 and 3 hold the zoom view's width and height, always
	 * equal after onMeasure.
	 */
	private int[] v_dimensionesZoom = new int[4];
	private int magnificadorZoom = 2;
	private int screenWidth = 0;
	private int screenHeight = 0;
	private int punteroDianaZoomX = 0;
	private int punteroDianaZoomY = 0;
	private Context context = null;
	private Activity activity = null;
	private int[] coloresFlecha;
	private boolean DEBUG_MODE = false;
	private boolean finDeRonda = false;
	private Tirada tirada = null;
	/**
	 * Saved on every draw so that scoring in addHit uses the target geometry of the latest frame.
	 */
	private int imgDianaIntrinsicWidth = 0;
	private int margenDiana = 0;
	private int layoutWidth = 0;
	private int layoutHeight = 0;
	/**
	 * Inset in pixels between the view edge and the target image on each side.
	 */
	private int MARGEN_DIANA = 5;
	private Rect imgDianaBounds = null;
	private Toast toastPuntuacion = null;
	private TextView toastTV = null;

	public Diana(Context context) {
		this(context, null);
	}

	public Diana(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		// Only the zoom attribute is read; other attributes are ignored.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Diana);
		final int N = a.getIndexCount();
		for (int i = 0; i < N; ++i) {
			int attr = a.getIndex(i);
			switch (attr) {
			case R.styleable.Diana_zoom:
				if (a.getBoolean(attr, false))
					esDianaZoom = true;
				break;
			}
		}
		a.recycle();
		requestLayout();

		this.toastTV = new TextView(context);
		this.toastTV.setBackgroundColor(Color.WHITE);
		this.toastTV.setTextColor(Color.DKGRAY);
		this.toastTV.setPadding(10, 10, 10, 10);
		this.toastTV.setTextSize(25);
		// The toast is built once with a custom TextView, sits 100 pixels above the bottom, and
		// addHit only swaps its text.
		this.toastPuntuacion = new Toast(context);
		this.toastPuntuacion.setView(toastTV);
		this.toastPuntuacion.setGravity(Gravity.BOTTOM, 0, 100);
		this.toastPuntuacion.setDuration(Toast.LENGTH_SHORT);
		invalidate();
	}

	@Override
	public void debug() {
		// Turns the ring-outline overlay on or off and, while on, suppresses the score toast.
		this.DEBUG_MODE = !this.DEBUG_MODE;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int rondaSelected = 0;
		Paint pincel = new Paint();

		// Finds the first selected round; dispersion mode draws that round's target face,
		// otherwise the current round's.
		for (rondaSelected = 0; rondaSelected < arrowFilterRondas.length; rondaSelected++) {
			if (arrowFilterRondas[rondaSelected]) {
				break;
			}
		}

		Resources res = getResources();
		Drawable imgDiana = res
				.getDrawable(tiposDianas[(drawDispersionCircles ? rondaSelected
						: this.numRondaActual)].getImgDiana());
		this.imgDianaBounds = imgDiana.getBounds();
		this.imgDianaIntrinsicWidth = imgDiana.getIntrinsicWidth();
		this.margenDiana = this.MARGEN_DIANA;
		if (drawDispersionCircles) {
			// Alpha 150 of 255 dims the face in dispersion mode; normal mode draws it opaque.
			imgDiana.setAlpha(150);
		} else {
			imgDiana.setAlpha(255);
		}
		if (esDianaZoom) {
			// The face is scaled by magnificadorZoom and shifted so the pointer lands at the zoom
			// view's centre. With layout 500, margin 5, magnifier 2, zoom side 200 and pointer
			// (255, 255): left = -250 * 2 + 100 = -400, right = 490 * 2 - 500 + 100 = 580, and the
			// pointer sits at -400 + 250 * 2 = 100, the centre.
			imgDiana.setBounds(-(punteroDianaZoomX - margenDiana)
					* magnificadorZoom + v_dimensionesZoom[2] / 2,
					-(punteroDianaZoomY - margenDiana) * magnificadorZoom + v_dimensionesZoom[3]
							/ 2, (this.layoutWidth - margenDiana * 2)
							* magnificadorZoom
							- (punteroDianaZoomX - margenDiana)
							* magnificadorZoom + v_dimensionesZoom[2] / 2,
					(this.layoutHeight - margenDiana * 2)
							* magnificadorZoom
							- (punteroDianaZoomY - margenDiana)
							* magnificadorZoom + v_dimensionesZoom[3] / 2);
		} else {
			imgDiana.setBounds(margenDiana, margenDiana, layoutWidth
					- margenDiana, layoutHeight - margenDiana);
		}

		// The zoom instance draws the face only while zooming; the normal instance always does.
		if ((esDianaZoom && zoomActivo) || (!esDianaZoom)) {
			imgDiana.draw(canvas);
		}

		Paint paintTexto = new Paint();
		paintTexto.setColor(Color.WHITE);
		paintTexto.setTextSize(Funciones.getRelativeSize(30, activity));
		int distancia = tirada.distancias[numRondaActual].distancia;
		canvas.drawText(distancia + "m", layoutWidth - Funciones.getRelativeSize(80, activity), 
				Funciones.getRelativeSize(35, activity), paintTexto);
		

		for (int i = 0; i < flechas.size(); i++) {
			Flecha flecha = flechas.get(i);
			if ((drawDispersionCircles && arrowFilterFlechas[flecha
					.getNumFlecha()] && arrowFilterRondas[flecha.getNumRonda()])
					|| (!drawDispersionCircles && flecha.getNumRonda() == numRondaActual)) {
				// Stored positions are fractions of the short side, so 0.5 on a 480-pixel view
				// gives pixel 240.
				int posFlechaX = (int) (Math.min(layoutWidth, layoutHeight) * flecha
						.getPosX());
				int posFlechaY = (int) (Math.min(layoutWidth, layoutHeight) * flecha
						.getPosY());
				// The tint is chosen by list index modulo arrows per end, which equals the arrow
				// number while the list stays in shot order.
				imgFlechas[i % tirada.numFlechasPorEntrada].setBounds(
						posFlechaX - TAMAÑO_FLECHA / 2, posFlechaY
								- TAMAÑO_FLECHA / 2, posFlechaX + TAMAÑO_FLECHA
								/ 2, posFlechaY + TAMAÑO_FLECHA / 2);
				imgFlechas[i % tirada.numFlechasPorEntrada].draw(canvas);
			}
		}

		// Draws one box per arrow number around its arrows' extent, widened by half a marker on
		// every side so whole markers fit inside.
		if (drawDispersionCircles) {
			for (int i = 0; i < tirada.numFlechasPorEntrada; i++) {
				if (maxX.containsKey(i)) {
					pincel.setColor(coloresFlecha[i % tirada.numFlechasPorEntrada]);
					pincel.setStrokeWidth(2);
					pincel.setStyle(Style.STROKE);
					float izda = (minX.get(i) * Math.min(layoutWidth,
							layoutHeight))
							- (TAMAÑO_FLECHA / 2);
					float superior = (minY.get(i) * Math.min(layoutWidth,
							layoutHeight))
							- (TAMAÑO_FLECHA / 2);
					float drcha = (maxX.get(i) * Math.min(layoutWidth,
							layoutHeight))
							+ (TAMAÑO_FLECHA / 2);
					float inferior = (maxY.get(i) * Math.min(layoutWidth,
							layoutHeight))
							+ (TAMAÑO_FLECHA / 2);
					RectF rectangulo = new RectF(izda, superior, drcha,
							inferior);
					canvas.drawRect(rectangulo, pincel);
				}
			}
		}

		if (esDianaZoom && zoomActivo) {
			Paint pincel_aux = new Paint();
			pincel_aux.setColor(Color.GREEN);
			pincel_aux.setStrokeWidth(2);
			pincel_aux.setStyle(Style.STROKE);

			// Slot 2 is used for both axes because onMeasure makes the zoom view square; the box
			// marks the pointer at the centre.
			float izda = v_dimensionesZoom[2] / 2 - TAMAÑO_FLECHA / 2;
			float superior = v_dimensionesZoom[2] / 2 - TAMAÑO_FLECHA / 2;
			float drcha = v_dimensionesZoom[2] / 2 + TAMAÑO_FLECHA / 2;
			float inferior = v_dimensionesZoom[2] / 2 + TAMAÑO_FLECHA / 2;
			RectF rectangulo = new RectF(izda, superior, drcha, inferior);
			canvas.drawRect(rectangulo, pincel_aux);
		}

		// Draws the ring outlines around the face's centre, scaled by drawn width over intrinsic
		// width in density-independent units.
		if (DEBUG_MODE) {
			float[] anchoAnillos = new float[11];
			DisplayMetrics dm = new DisplayMetrics();
			int anchoAnillo = tiposDianas[this.numRondaActual]
					.getAnchoAnillo();
			int anchoAnillo10 = tiposDianas[this.numRondaActual]
					.getAnchoAnillo10();
			((Activity) context).getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
			Rect boundsDiana = imgDiana.getBounds();
			float proporcionReduccion = (float) (boundsDiana.width() / ((float) imgDiana
					.getIntrinsicWidth() / dm.density));
			anchoAnillos[0] = (anchoAnillo * 9 + anchoAnillo10 + anchoAnillo10)
					* proporcionReduccion;
			anchoAnillos[1] = (anchoAnillo * 8 + anchoAnillo10 * 2)
					* proporcionReduccion;
			anchoAnillos[2] = (anchoAnillo * 7 + anchoAnillo10 * 2)
					* proporcionReduccion;
			anchoAnillos[3] = (anchoAnillo * 6 + anchoAnillo10 * 2)
					* proporcionReduccion;
			anchoAnillos[4] = (anchoAnillo * 5 + anchoAnillo10 * 2)
					* proporcionReduccion;
			anchoAnillos[5] = (anchoAnillo * 4 + anchoAnillo10 * 2)
					* proporcionReduccion;
			anchoAnillos[6] = (anchoAnillo * 3 + anchoAnillo10 * 2)
					* proporcionReduccion;
			anchoAnillos[7] = (anchoAnillo * 2 + anchoAnillo10 * 2)
					* proporcionReduccion;
			anchoAnillos[8] = (anchoAnillo10 * 2 + anchoAnillo)
					* proporcionReduccion;
			anchoAnillos[9] = (anchoAnillo10 * 2) * proporcionReduccion;
			anchoAnillos[10] = (anchoAnillo10) * proporcionReduccion;

			pincel = new Paint();
			pincel.setColor(Color.GREEN);
			pincel.setStrokeWidth(2);
			pincel.setStyle(Style.STROKE);
			for (int i = 0; i < anchoAnillos.length; i++) {
				canvas.drawCircle(boundsDiana.centerX(),
						boundsDiana.centerY(), anchoAnillos[i], pincel);
			}

			// Fixed squares of 443 and 448 pixels, independent of layout size.
			canvas.drawRect(5, 5, 443, 443, pincel);
			pincel.setColor(Color.MAGENTA);
			canvas.drawRect(1, 1, 448, 448, pincel);
		}
	}

	/**
	 * posX and posY are in the full-size target's coordinates; the call does nothing on a non-zoom
	 * instance.
	 */
	public void initZoom(int posX, int posY) {
		if (esDianaZoom) {
			setVisibility(View.VISIBLE);
			zoomActivo = true;
			punteroDianaZoomX = posX;
			punteroDianaZoomY = posY;
			invalidate();
		}
	}

	public void stopZoom() {
		if (esDianaZoom) {
			// GONE also removes the zoom view from layout, not just from sight.
			setVisibility(View.GONE);
			zoomActivo = false;
			invalidate();
		}
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	protected void initDiana(Tirada tirada) {
		// Java fills new boolean arrays with false, so dispersion mode shows nothing until
		// setArrowFilter selects arrows and rounds. Counters and arrows are left as they were.
		this.arrowFilterFlechas = new boolean[tirada.numFlechasPorEntrada];
		this.arrowFilterRondas = new boolean[tirada.numRondas];
		this.tiradaActiva = true;
		this.tirada = tirada;

		this.tiposDianas = tirada.dianas;

		Drawable imgFlechaOri = getResources().getDrawable(R.drawable.flecha);
		TAMAÑO_FLECHA = imgFlechaOri.getIntrinsicWidth();

		coloresFlecha = new int[tirada.numFlechasPorEntrada];
		for (int i = 0; i < coloresFlecha.length; i++) {
			// Arrows 0 to 5 take the six palette entries; from arrow 6 on, the palette repeats
			// offset by 3000000 per group of six, so arrow 7 gets entry 1 plus 3000000.
			coloresFlecha[i] = (int) ((Preferencias.colores[i % 6] + i / 6
					* 3000000)
					% Math.pow(2, 32));
		}

		imgFlechas = new Drawable[tirada.numFlechasPorEntrada];
		for (int i = 0; i < imgFlechas.length; i++) {
			imgFlechas[i] = Funciones.changeDrawableColor(imgFlechaOri,
					coloresFlecha[i % tirada.numFlechasPorEntrada]);
		}
	}

	/**
	 * Used for arrows added without a touch; the counters are recomputed from the list size to
	 * point at the next arrow. With 6 arrows, 5 ends and 2 rounds, 32 arrows give arrow 2, end 0
	 * (32 / 6 = 5, 5 % 5) and round 1. tiradaActiva and finDeRonda are untouched.
	 */
	public void addFlecha(Flecha f) {
		flechas.add(f);
		this.numFlechaActual = flechas.size() % tirada.numFlechasPorEntrada;
		this.numEntradaActual = (flechas.size() / tirada.numFlechasPorEntrada)
				% tirada.numEntradasPorRonda;
		this.numRondaActual = ((flechas.size() / tirada.numFlechasPorEntrada) / tirada.numEntradasPorRonda)
				% tirada.numRondas;
	}

	protected void addHit(float posX, float posY) {
		// Scoring runs first, against the current round's target type, even when the touch then
		// records nothing.
		Integer puntuacion = getPuntuacionFromAnillo(((int) posX),
				(int) (posY));
		// In dispersion mode a touch only turns the mode off and records no arrow.
		if (drawDispersionCircles) {
			drawDispersionCircles = false;
		} else if (this.tiradaActiva) {
			// Coordinates are divided by the short side so that onDraw can rescale them to any
			// view size.
			flechas.add(new Flecha(numFlechaActual, numEntradaActual,
					numRondaActual, puntuacion, posX
							/ (float) Math.min(layoutWidth, layoutHeight), posY
							/ (float) Math.min(layoutWidth, layoutHeight)));

			updateStatus(true);

			if (!tiradaLoaded) {
				String puntuacionStr = "";
				// Switching on the Integer unboxes it; 0 shows as M (miss) and 11 as X.
				switch (puntuacion) {
				case 0:
					puntuacionStr = "M";
					break;
				case 11:
					puntuacionStr = "X";
					break;
				default:
					puntuacionStr = puntuacion.toString();
					break;
				}
				if (this.toastPuntuacion == null) {
					this.toastPuntuacion = Toast.makeText(context,
							puntuacionStr.equals("11") ? "X" : puntuacionStr,
							Toast.LENGTH_LONG);
				} else {
					this.toastTV.setText(puntuacionStr);
				}
				if (!DEBUG_MODE) {
					this.toastPuntuacion.show();
				}
			}

			// After the shoot's last arrow updateStatus has cleared tiradaActiva, so this redraw
			// runs only while arrows remain.
			if (tiradaActiva) {
				invalidate();
			}
		}
	}

	/**
	 * true advances one arrow, false steps back one. Advancing with 6 arrows, 5 ends and 2 rounds
	 * from arrow 5, end 4, round 0 gives arrow 0, end 0, round 1 with finDeRonda true; the same
	 * step in round 1 wraps the round to 0 and clears tiradaActiva without setting finDeRonda.
	 */
	public void updateStatus(boolean incDec) {
		boolean entradaIncrementada = false, rondaIncrementada = false;
		if (incDec) {
			this.finDeRonda = false;

			this.numFlechaActual = (this.numFlechaActual + 1)
					% tirada.numFlechasPorEntrada;

			if (this.numFlechaActual == 0) {
				this.numEntradaActual = (this.numEntradaActual + 1)
						% tirada.numEntradasPorRonda;
				entradaIncrementada = true;
			}

			if (this.numEntradaActual == 0 && entradaIncrementada) {
				// Tested before the round is incremented, so finDeRonda marks the end of every
				// round except the last.
				if (this.numRondaActual != tirada.numRondas - 1) {
					this.finDeRonda = true;
				}
				this.numRondaActual = (this.numRondaActual + 1) % tirada.numRondas;
				rondaIncrementada = true;
			}

			if (this.numRondaActual == 0 && rondaIncrementada) {
				this.tiradaActiva = false;
			}

		} else {
			// Stepping back, the round moves only when arrow and end are both 0, and the end moves
			// only when the arrow is 0. From arrow 0, end 0, round 1 this gives arrow 5, end 4,
			// round 0. finDeRonda is not cleared here.
			if (numEntradaActual - 1 == -1 && numFlechaActual - 1 == -1) {
				this.numRondaActual = (this.numRondaActual == 0 ? tirada.numRondas - 1
						: this.numRondaActual - 1)
						% tirada.numRondas;
			}

			if (this.numFlechaActual - 1 == -1) {
				this.numEntradaActual = (this.numEntradaActual == 0 ? tirada.numEntradasPorRonda - 1
						: this.numEntradaActual - 1)
						% tirada.numEntradasPorRonda;
			}

			this.numFlechaActual = (this.numFlechaActual == 0 ? tirada.numFlechasPorEntrada - 1
					: this.numFlechaActual - 1)
					% tirada.numFlechasPorEntrada;

			this.tiradaActiva = true;
		}
	}

	protected void delLastHit() {
		// On an empty list remove(-1) throws IndexOutOfBoundsException.
		flechas.remove(flechas.size() - 1);
		updateStatus(false);
		invalidate();
	}

	protected ArrayList<Flecha> getFlechas() {
		// Returns the live list, so a caller's changes act directly on what is drawn and scored.
		return flechas;
	}

	protected void setFlechas(ArrayList<Flecha> flechas) {
		// Stores the caller's list itself and leaves the counters unchanged; addFlecha recomputes
		// counters, this does not.
		this.flechas = flechas;
		invalidate();
	}

	protected int getNumFlechas() {
		return flechas.size();
	}

	/**
	 * Counts arrows with this arrow number in this round; passing numRonda equal to the round
	 * count counts across all rounds.
	 */
	protected int getNumFlechas(int numFlecha, int numRonda) {
		int res = 0;

		for (int i = 0; i < flechas.size(); i++) {
			if (flechas.get(i).getNumFlecha() == numFlecha) {
				if (flechas.get(i).getNumRonda() == numRonda
						|| numRonda == tirada.numRondas) {
					res++;
				}
			}
		}

		return res;
	}

	protected int getNumFlechaActual() {
		return numFlechaActual;
	}

	protected void setNumFlechaActual(int numFlechaActual) {
		this.numFlechaActual = numFlechaActual;

	}

	protected int getNumEntradaActual() {
		return numEntradaActual;
	}

	protected void setNumEntradaActual(int numEntradaActual) {
		this.numEntradaActual = numEntradaActual;

	}

	protected int getNumRondaActual() {
		return numRondaActual;
	}

	protected void setNumRondaActual(int numRondaActual) {
		this.numRondaActual = numRondaActual;

	}

	protected int getPuntuacionTotal() {
		int res = 0;

		for (int i = 0; i < flechas.size(); i++) {
			int puntuacion = flechas.get(i).getPuntuacion();
			// X is stored as 11 and scores 10; any value from 11 up counts as 10.
			res += (puntuacion < 11 ? puntuacion : 10);
		}

		return res;
	}

	protected int getPuntuacionEntrada() {
		int res = 0;

		for (int i = 0; i < flechas.size(); i++) {
			// Only the current end of the current round counts.
			if (flechas.get(i).getNumEntrada() == numEntradaActual && flechas.get(i).getNumRonda() == numRondaActual) {
				int puntuacion = flechas.get(i).getPuntuacion();
				res += (puntuacion < 11 ? puntuacion : 10);
			}
		}

		return res;
	}

	protected int getPuntuacionRonda(int numRonda) {
		int res = 0;

		for (int i = 0; i < flechas.size(); i++) {
			if (flechas.get(i).getNumRonda() == numRonda) {
				int puntuacion = flechas.get(i).getPuntuacion();
				res += (puntuacion < 11 ? puntuacion : 10);
			}
		}

		return res;
	}

	/**
	 * Counts exact stored scores, so an X (11) is not counted as a 10 here or in getNum10.
	 */
	protected int getNum9(int numRonda) {
		int res = 0;

		for (int i = 0; i < flechas.size(); i++) {
			Flecha f = flechas.get(i);
			if (f.getPuntuacion() == 9 && f.getNumRonda() == numRonda) {
				res++;
			}
		}

		return res;
	}

	protected int getNum10(int numRonda) {
		int res = 0;

		for (int i = 0; i < flechas.size(); i++) {
			Flecha f = flechas.get(i);
			if (f.getPuntuacion() == 10 && f.getNumRonda() == numRonda) {
				res++;
			}
		}

		return res;
	}

	protected int getNumX(int numRonda) {
		int res = 0;

		for (int i = 0; i < flechas.size(); i++) {
			Flecha f = flechas.get(i);
			if (f.getPuntuacion() == 11 && f.getNumRonda() == numRonda) {
				res++;
			}
		}

		return res;
	}

	protected int getPuntuacionFlecha(int numRonda, int numEntrada,
			int numFlecha) {
		int indiceFlecha = 0;
		int numFlechasPorEntrada = this.tirada.numFlechasPorEntrada;
		int numEntradasPorRonda = this.tirada.numEntradasPorRonda;
		// With 6 arrows per end and 5 ends per round, round 1, end 2, arrow 3 is index 30 + 12 + 3
		// = 45.
		indiceFlecha = numRonda * numEntradasPorRonda * numFlechasPorEntrada
				+ numEntrada * numFlechasPorEntrada + numFlecha;
		// An arrow not yet shot reports 0, the same as a miss.
		return (indiceFlecha >= this.flechas.size() ? 0 : flechas
				.get(indiceFlecha).getPuntuacion());
	}

	/**
	 * Bundle keys for the three flags saved by getStatus and restored by setStatus.
	 */
	public enum STATUS {
		drawDispersionCircles("drawDispersionCircles"), zoomActivo(
				"zoomActivo"), tiradaActiva("tiradaActiva");
		private String nombre;

		private STATUS(String nombre) {
			this.nombre = nombre;
		}

		String getNombre() {
			return this.nombre;
		}
	}

	/**
	 * Only the three flags are saved; arrows, counters and filters are not.
	 */
	public Bundle getStatus() {
		Bundle res = new Bundle();
		res.putBoolean(STATUS.drawDispersionCircles.getNombre(),
				this.drawDispersionCircles);
		res.putBoolean(STATUS.zoomActivo.getNombre(), this.zoomActivo);
		res.putBoolean(STATUS.tiradaActiva.getNombre(), this.tiradaActiva);
		return res;
	}

	public void setStatus(Bundle datos) {
		// Bundle.getBoolean returns false for a missing key, so an empty Bundle turns all three
		// flags off.
		this.drawDispersionCircles = datos
				.getBoolean(STATUS.drawDispersionCircles.getNombre());
		this.zoomActivo = datos.getBoolean(STATUS.zoomActivo.getNombre());
		this.tiradaActiva = datos.getBoolean(STATUS.tiradaActiva.getNombre());
		invalidate();
	}

	/**
	 * Clears arrows and spread data and restarts at the first arrow; filters, target types and
	 * tints stay as initDiana set them.
	 */
	protected void resetDiana() {
		this.flechas.clear();
		this.drawDispersionCircles = false;
		this.minX.clear();
		this.minY.clear();
		this.maxX.clear();
		this.maxY.clear();
		this.cX.clear();
		this.cY.clear();
		this.radius.clear();
		this.numFlechaActual = 0;
		this.numEntradaActual = 0;
		this.numRondaActual = 0;
		this.tiradaActiva = true;
		invalidate();
	}

	protected boolean[][] getArrowFilter() {
		// Row 0 is the arrow-number filter and row 1 the round filter; both are the view's own
		// arrays.
		boolean[][] res = { arrowFilterFlechas, arrowFilterRondas };
		return res;
	}

	/**
	 * Arrays are stored as given; their lengths must cover every arrow number and round number,
	 * since onDraw and drawDispersionCircles index them with those numbers.
	 */
	protected void setArrowFilter(boolean[] numFlechas, boolean[] numRondas) {
		arrowFilterFlechas = numFlechas;
		arrowFilterRondas = numRondas;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The view is square: its side is the width in portrait and the height in landscape; any
		// other orientation keeps the previous size.
		Configuration conf = getResources().getConfiguration();
		this.screenWidth = MeasureSpec.getSize(widthMeasureSpec);
		this.screenHeight = MeasureSpec.getSize(heightMeasureSpec);

		if (conf.orientation == Configuration.ORIENTATION_PORTRAIT) {
			this.layoutWidth = screenWidth;
			this.layoutHeight = screenWidth;
		} else if (conf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			this.layoutHeight = screenHeight;
			this.layoutWidth = screenHeight;
		}

		if (this.esDianaZoom) {
			// The zoom view's side is the short side over 2.5, so a 480-pixel target gives a
			// 192-pixel zoom view.
			v_dimensionesZoom[2] = v_dimensionesZoom[3] = (int) (Math.min(
					layoutWidth, layoutHeight) / 2.5);
			v_dimensionesZoom[0] = 0;
			v_dimensionesZoom[1] = 0;
			setMeasuredDimension(v_dimensionesZoom[2], v_dimensionesZoom[3]);
		} else {
			setMeasuredDimension(layoutWidth, layoutHeight);
		}
	}

	/**
	 * Recomputes the per-arrow-number extent over arrows passing both filters, so it must run
	 * after setArrowFilter to reflect a new selection.
	 */
	protected void drawDispersionCircles(boolean drawCircles) {
		if (drawCircles) {
			this.minX.clear();
			this.minY.clear();
			this.maxX.clear();
			this.maxY.clear();
			this.cX.clear();
			this.cY.clear();
			this.radius.clear();
			for (int i = 0; i < flechas.size(); i++) {
				Flecha f = flechas.get(i);
				if (arrowFilterFlechas[f.getNumFlecha()]
						&& arrowFilterRondas[f.getNumRonda()]) {
					int numFlecha = flechas.get(i).getNumFlecha();
					// The first arrow of a number seeds all four bounds; later arrows only widen
					// them.
					if (maxX.get(numFlecha) == null) {
						maxX.put(numFlecha, f.getPosX());
						minX.put(numFlecha, f.getPosX());
						maxY.put(numFlecha, f.getPosY());
						minY.put(numFlecha, f.getPosY());
					} else {
						if (maxX.get(numFlecha) < f.getPosX()) {
							maxX.put(numFlecha, f.getPosX());
						}
						if (minX.get(numFlecha) > f.getPosX()) {
							minX.put(numFlecha, f.getPosX());
						}
						if (maxY.get(numFlecha) < f.getPosY()) {
							maxY.put(numFlecha, f.getPosY());
						}
						if (minY.get(numFlecha) > f.getPosY()) {
							minY.put(numFlecha, f.getPosY());
						}
					}
				}
			}
			for (int i = 0; i < this.tirada.numFlechasPorEntrada; i++) {
				if (maxX.containsKey(i)) {
					// Half the extent plus a marker on each axis; the larger of the two becomes
					// the radius.
					float radioX = (maxX.get(i) - minX.get(i) + TAMAÑO_FLECHA) / 2f;
					float radioY = (maxY.get(i) - minY.get(i) + TAMAÑO_FLECHA) / 2f;
					cX.put(i, minX.get(i) + radioX - TAMAÑO_FLECHA / 2);
					cY.put(i, minY.get(i) + radioY - TAMAÑO_FLECHA / 2);
					radius.put(i, Math.max(radioX, radioY));
				}
			}
			drawDispersionCircles = true;
			invalidate();
		} else {
			drawDispersionCircles = false;
			invalidate();
		}
	}

	public int getArrowColor(int numFlecha) {
		// White until initDiana has built the tints.
		return (this.coloresFlecha == null ? Color.WHITE
				: this.coloresFlecha[numFlecha % tirada.numFlechasPorEntrada]);
	}

	public boolean[] getFiltroFlechas() {
		return arrowFilterFlechas;
	}

	public boolean finDeRonda() {
		// True right after the last arrow of any round but the final one, until the next advance
		// clears it.
		return this.finDeRonda;
	}

	/**
	 * Returns 0 for a miss, 1 to 10 by ring, and 11 for X.
	 */
	private int getPuntuacionFromAnillo(int posX, int posY) {
		int res = 0;
		float[] anchoAnillos = new float[11];
		DisplayMetrics dm = new DisplayMetrics();
		int anchoAnillo = tiposDianas[this.numRondaActual].getAnchoAnillo(), anchoAnillo9 = tiposDianas[this.numRondaActual].anchoAnillo9, anchoAnillo10 = tiposDianas[this.numRondaActual]
				.getAnchoAnillo10(), anchoAnilloX = tiposDianas[this.numRondaActual].anchoAnilloX;

		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(
				dm);

		float proporcionReduccion = (float) (imgDianaBounds.width() / ((float) this.imgDianaIntrinsicWidth / dm.density));
		// Each ring's radius is the sum of its own width and every ring inside it, scaled to the
		// drawn size. With widths 10 for plain rings, 10 for the 9, 5 for the 10 and 3 for X at
		// scale 1, ring index 7 (score 8) has radius 28 and index 8 has 18, so a hit 25 pixels out
		// scores 8.
		anchoAnillos[0] = (anchoAnillo * 8 + anchoAnillo9 + anchoAnillo10 + anchoAnilloX)
				* proporcionReduccion;
		anchoAnillos[1] = (anchoAnillo * 7 + anchoAnillo9 + anchoAnillo10 + anchoAnilloX)
				* proporcionReduccion;
		anchoAnillos[2] = (anchoAnillo * 6 + anchoAnillo9 + anchoAnillo10 + anchoAnilloX)
				* proporcionReduccion;
		anchoAnillos[3] = (anchoAnillo * 5 + anchoAnillo9 + anchoAnillo10 + anchoAnilloX)
				* proporcionReduccion;
		anchoAnillos[4] = (anchoAnillo * 4 + anchoAnillo9 + anchoAnillo10 + anchoAnilloX)
				* proporcionReduccion;
		anchoAnillos[5] = (anchoAnillo * 3 + anchoAnillo9 + anchoAnillo10 + anchoAnilloX)
				* proporcionReduccion;
		anchoAnillos[6] = (anchoAnillo * 2 + anchoAnillo9 + anchoAnillo10 + anchoAnilloX)
				* proporcionReduccion;
		anchoAnillos[7] = (anchoAnillo * 1 + anchoAnillo9 + anchoAnillo10 + anchoAnilloX)
				* proporcionReduccion;
		anchoAnillos[8] = (anchoAnillo9 + anchoAnillo10 + anchoAnilloX)
				* proporcionReduccion;
		anchoAnillos[9] = (anchoAnillo10 + anchoAnilloX) * proporcionReduccion;
		anchoAnillos[10] = (anchoAnilloX) * proporcionReduccion;

		// Scanning starts at the outermost ring the target has, so numAnillos 10 starts at i = 0
		// (score 1), and numAnillos 5 starts at i = 5 (score 6). The first ring that misses ends
		// the scan, because each later ring is smaller. The X ring (i = 10) is scanned only on
		// targets that have one.
		for (int i = 10 - this.tiposDianas[this.numRondaActual].getNumAnillos(); i < (this.tiposDianas[this.numRondaActual].tieneX ? 11 : 10); i++) {
			if (perteneceCircunferencia(posX, posY, anchoAnillos[i])) {
				res = (i + 1);
			} else {
				break;
			}
		}
		return res;
	}

	private boolean perteneceCircunferencia(int posX, int posY, float radio) {
		boolean pertenece = false;
		int centroX = imgDianaBounds.centerX();
		int centroY = imgDianaBounds.centerY();

		// Compares squared distances, so a point exactly on the circle counts as inside.
		if (Math.pow(posX - centroX, 2) + Math.pow(posY - centroY, 2) <= (radio * radio)) {
			pertenece = true;
		}
		return pertenece;
	}

	private void showDialog(int idMensaje, String buscar, String reemplazo) {
		String texto = getResources().getString(idMensaje);
		// Every occurrence of buscar is replaced, and only when both strings are given.
		if ((buscar != null) && (reemplazo != null)) {
			texto = texto.replace(buscar, reemplazo);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// The dialog can't be dismissed by back or an outside tap, only by its OK button.
		builder.setMessage(texto).setCancelable(false).setPositiveButton(
				context.getResources().getString(android.R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	public boolean isTiradaActiva() {
		return this.tiradaActiva;
	}
}
