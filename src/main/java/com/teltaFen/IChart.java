package com.teltaFen;

import android.content.Context;
import android.content.Intent;

/**
 * Each chart is built from the selected shoot type and arrow data.
 */
public interface IChart 
	{

	/*
	 * Build the chart
	 * 
	 * @return the intent that shows the chart
	 */
	public Intent execute(Context context, Tirada tiradaActual, int[][] flechas);

	}
