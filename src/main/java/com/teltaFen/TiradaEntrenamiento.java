package com.teltaFen;

import com.teltaFen.Preferencias.TipoVista;

import java.io.Serializable;

/**
 * A serializable training session record: its shoot type, fecha as a long, a database id, an arrow
 * count, a round-finished flag and two view types.
 */
public class TiradaEntrenamiento implements Serializable
{
	private static final long serialVersionUID = -7372658932875721640L;

	Tirada				tipoTirada;
	long					fecha;
	int						idBDtirada;
	int						numFlechas;
	boolean				roundFinished;
	TipoVista			tipoVista;
	TipoVista			tipoVistaForLoading;
}
