/*
 * Describes a shoot type: its rounds, its ends per round, its arrows per end, a distance and a
 * target for each round, and the order of the distances. generateId hashes these settings into an
 * int. setOrdenDists reverses the per-round arrays in place. copia clones those arrays, so a copy
 * can be reordered without touching the original.
 */
package com.teltaFen;

import android.content.Context;

import com.teltaFen.Preferencias.CronoTipoTirada;
import com.teltaFen.Preferencias.Distancia;
import com.teltaFen.Preferencias.OrdenDistancias;
import com.teltaFen.Preferencias.TipoDiana;
import com.teltaFen.Preferencias.TipoVista;

import java.io.Serializable;

public class Tirada implements Serializable, Cloneable
{
	private static final long serialVersionUID	= 4932239887042799349L;
	static final String			nombreObjeto	= "tirada";

	int												id;
	int												numEntradasPorRonda;
	int												numFlechasPorEntrada;
	int					 							numRondas;
	TipoVista			 							tipoVista;
	boolean		 	 								loadedFromDBToView;
	boolean				 							custom;
	String						 				IDdesc;
	private String						 				desc;
	boolean				 		 					cronometro;	
	CronoTipoTirada	 	 					cronoTipoTirada;
	OrdenDistancias							ordenDists								= OrdenDistancias.DIRECTO;
	Distancia										distancias[]							= null;
	TipoDiana										dianas[]									= null;
	
	public Tirada()
	{
		// Both arrays are sized to MAX_RONDAS; isReversable and setOrdenDists use only the first
		// numRondas slots.
		distancias		= new Distancia[Preferencias.MAX_RONDAS];
		dianas				= new TipoDiana[Preferencias.MAX_RONDAS];
	}
	
	/**
	 * True when any round after the first has a distance that differs from round 0. For example,
	 * 70, 70, 50 gives true, while all 70, or a single round, gives false.
	 */
	public boolean isReversable()
	{
		int distPrimeraRonda	= distancias[0].distancia;
		boolean reversable= false;
		
		for (int i=1; i<numRondas; i++)
		{
			if (distPrimeraRonda != distancias[i].distancia)
			{
				reversable= true;
			}
		}
		
		return reversable;
	}
	
	/**
	 * Concatenates the digits of every distance slot, the arrows per end, the ends per round, the
	 * round count, every target id and the order id, then returns the String hashCode. It expects
	 * every slot of both arrays to be set.
	 */
	public int generateId()
	{
		String tmp	= "";
		int x;

		for (x=0; x<distancias.length;x++)	tmp	+= new Integer(distancias[x].distancia).toString();
		tmp					+= new Integer(numFlechasPorEntrada).toString();
		tmp					+= new Integer(numEntradasPorRonda).toString();
		tmp					+= new Integer(numRondas).toString();
		for (x=0; x<dianas.length;x++)	tmp	+= new Integer(dianas[x].getId()).toString();
		tmp					+= new Integer(ordenDists.getId()).toString();
		
		return tmp.hashCode();
	}
	
	/**
	 * When the order changes, this swaps the first numRondas distances and targets end to end.
	 * Four rounds swap 0↔3 and 1↔2; with three rounds the middle one stays. Setting the current
	 * order does nothing.
	 */
	public void setOrdenDists(OrdenDistancias orden)
	{	
		if (ordenDists != orden)
		{
			for (int i=0; i<numRondas/2; i++)
			{
				// primero intercambiamos las distancias
				Distancia temp							= distancias[numRondas-1-i];
									distancias[numRondas-1-i]	= distancias[i];
									distancias[i]							= temp;
				// ahora intercambiamos las dianas segun ordenemos de una forma o de otra
				TipoDiana tipoDianaTemp			= dianas[numRondas-1-i];
				dianas[numRondas-1-i] 			= dianas[i];
				dianas[i]										= tipoDianaTemp;
			}
			ordenDists	= orden;
		}	
	}
	
	/**
	 * Starts from the string resource named by IDdesc, or from desc when IDdesc is empty. It then
	 * replaces each "%n" with the desc of distancias[n-1], stopping at the first null slot.
	 */
	public String getDesc(Context contexto)
	{
		String res= "";
		if (!IDdesc.equals(""))
		{
			res= contexto.getResources().getString(Funciones.getResId(IDdesc, contexto, R.string.class));
		}
		else
		{
			res = desc;
		}

		for (int i=0; i<distancias.length && distancias[i] != null; i++)
		{
			res	= res.replace("%" + (i+1), distancias[i].desc);
		}
		
		return res;
	}

	/** A copy with its own distance and target arrays, so that its order can change alone. */
	public Tirada copia()
	{
		try
		{
			// super.clone copies the fields shallowly; the arrays are cloned after it, while the
			// Distancia and TipoDiana elements stay shared.
			Tirada copia				= (Tirada)super.clone();
			copia.distancias	= distancias.clone();
			copia.dianas			= dianas.clone();
			return copia;
		}
		catch (CloneNotSupportedException e)
		{
			throw new AssertionError(e);
		}
	}

	public void setIDdesc(String res) 
	{
		IDdesc= res;
	}

	public void setDesc(String desc) 
	{
		this.desc	= desc;
	}

}
