/*
 * Holds one stored score: its id, its date as a string, its shoot type, the per-round points, the
 * total, and three int arrays named numero9, numero10 and numeroX. The total is set on its own and
 * is never computed from puntosRondas. Every setter and the constructor store the given list or
 * array reference as it is.
 */
package com.teltaFen;

import java.util.ArrayList;

public class Puntuacion 
{
	int								id;
	String						fecha;
	int								totalPuntos;
	Tirada						tirada;
	/**
	 * A Puntuacion built with the no-argument constructor starts with an empty list and null
	 * arrays.
	 */
	ArrayList<Integer>	puntosRondas 	= new ArrayList<Integer>();
	int[]							numero9			=	null;
	int[]							numero10		=	null;
	int[]							numeroX			=	null;
	
	public Puntuacion() 
	{
	}
	
	/**
	 * The caller's list and arrays are stored without copying, so later changes made through the
	 * caller's references show up here.
	 */
	public Puntuacion(int id, Tirada tipoTirada, String fecha, ArrayList<Integer> puntosRondas, int totalPuntos, int numeroNueves[], int numeroDiez[], int numeroX[])
	{
		this.id           	= id;
		this.tirada     		= tipoTirada;
		this.fecha          = fecha;
		this.puntosRondas  	= puntosRondas;
		this.totalPuntos   	= totalPuntos;
		this.numero9				= numeroNueves;
		this.numero10				= numeroDiez;
		this.numeroX				= numeroX;
	}
	
	public int					getId() 					{return		this.id;}
	public String				getFecha() 				{return		this.fecha;}
	public int					getTotalPuntos() 	{return		this.totalPuntos;}
	public Tirada				getTipo() 				{return		this.tirada;}
	public ArrayList<Integer>	getPuntosRondas() {return		this.puntosRondas;}	
	
	public void	setId				(int							id) {this.id 					= id;}
	public void	setFecha		(String						fecha){this.fecha 				= fecha;}
	public void	setTotalPuntos(int							puntos){this.totalPuntos 	= puntos;}
	public void	setTipo			(Tirada						tipo) {this.tirada 				= tipo;}
	public void	setPuntosRondas	(ArrayList<Integer>	puntos){this.puntosRondas	= puntos;}

	public int[] getNumero9() {
		return numero9;
	}

	public int[] getNumero10() {
		return numero10;
	}

	public int[] getNumeroX() {
		return numeroX;
	}

	public void setNumero9(int[] numero9) {
		this.numero9 = numero9;
	}

	public void setNumero10(int[] numero10) {
		this.numero10 = numero10;
	}

	public void setNumeroX(int[] numeroX) {
		this.numeroX = numeroX;
	}

}
