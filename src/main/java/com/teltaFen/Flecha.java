/*
 * Mutable holder for one shot: three position counters (numFlecha, numEntrada, numRonda), a score,
 * and an x/y position, each field with a getter and setter. Every field starts at 0.
 */
package com.teltaFen;

class Flecha {
	int numFlecha = 0;
	int numEntrada = 0;
	int numRonda = 0;
	int puntuacion = 0;
	float posX = 0;
	float posY = 0;
	
	public Flecha (int numFlecha, int numEntrada, int numRonda, int puntuacion, float posX, float posY) {
		this.numFlecha = numFlecha;
		this.numEntrada = numEntrada;
		this.numRonda = numRonda;
		this.puntuacion = puntuacion;
		this.posX = posX;
		this.posY = posY;		
	}
	
	/**
	 * Leaves the three counters at 0, so a caller that needs them must set them afterwards through
	 * the setters.
	 */
	public Flecha (int puntuacion, float posX, float posY) {
		this.puntuacion = puntuacion;
		this.posX = posX;
		this.posY = posY;
	}
	
	/**
	 * Sets only the score; the position stays at 0,0 and the counters stay at 0.
	 */
	public Flecha (int puntuacion) {
		this.puntuacion = puntuacion;
	}
	
	public float getPosX() {
		return posX;
	}
	
	public float getPosY() {
		return posY;
	}
	
	public void setPosX(float posX) {
		this.posX = posX;
	}
	
	public void setPosY(float posY) {
		this.posY = posY;
	}
	
	public int getNumFlecha() {
		return numFlecha;
	}
	
	public void setNumFlecha(int numFlecha) {
		this.numFlecha = numFlecha;
	}
	
	public int getNumEntrada() {
		return numEntrada;
	}
	
	public void setNumEntrada(int numEntrada) {
		this.numEntrada = numEntrada;
	}
	
	public int getPuntuacion() {
		return puntuacion;
	}
	public void setPuntuacion(int puntuacion) {
		this.puntuacion = puntuacion;
	}		
	
	public int getNumRonda() {
		return numRonda;
	}

	public void setNumRonda(int numRonda) {
		this.numRonda = numRonda;
	}
}
