/*
 * Supplies one row view per Tirada to a list or spinner widget. getView fills each row with the
 * tirada's description and, for each round, a distance label and a target thumbnail. getCount,
 * getItem and getItemId all read the same array, so positions and ids stay in step.
 */
package com.teltaFen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AdapterTirada extends BaseAdapter {
	
	private LayoutInflater inflater = null;
	private int res = R.layout.tirada_spinner_row;
	private Tirada[] tiradas = null;
	private Context context = null;
	
	public AdapterTirada(Context _context, Tirada[] _tiradas) {
		context = _context;
		inflater =  (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		tiradas = _tiradas;
	}

	
	public View getView(int position, View convertView, ViewGroup parent) {
    	// A new row is inflated on each call and convertView is not read, so every returned view
    	// starts from the layout's own visibility state.
    	final View vi = inflater.inflate(res, null);
    	LinearLayout layoutRondas = (LinearLayout) vi.findViewById(R.id.tiradaSpinner_rondas);
    	    	
    	TextView descTirada = (TextView) vi.findViewById(R.id.tiradaSpinner_descTirada);
    	descTirada.setText(tiradas[position].getDesc(context));
    	
    	// Rellenar con las rondas
    	for (int i=0; i < tiradas[position].numRondas; i++) {
    		// Children of the rounds layout are indexed by round, so a tirada with 2 rounds shows
    		// children 0 and 1.
    		layoutRondas.getChildAt(i).setVisibility(View.VISIBLE);
    		
    		// Round views are looked up by name, and the names are numbered from 1: round index 0
    		// resolves "tiradaSpinner_distRonda1".
    		TextView distRonda = (TextView) vi.findViewById(Funciones.getResId("tiradaSpinner_distRonda" + (i+1), context, R.id.class));
    		distRonda.setText(tiradas[position].distancias[i].desc);

    		ImageView dianaRonda = (ImageView) vi.findViewById(Funciones.getResId("tiradaSpinner_dianaRonda" + (i+1), context, R.id.class));
    		dianaRonda.setImageResource(tiradas[position].dianas[i].imgDianaThumb);
    	}
    	
    	// The tag holds the same id that getItemId returns, boxed as an Integer.
    	vi.setTag(Integer.valueOf(tiradas[position].id));
    	return vi;
    }
	
	@Override
	public int getCount() {    		
		return tiradas.length;
	}
    	
	@Override
	public Object getItem(int position) {
		return tiradas[position];
	}
    	
	@Override
	public long getItemId(int position) {
		return tiradas[position].id;
	}
    
}
