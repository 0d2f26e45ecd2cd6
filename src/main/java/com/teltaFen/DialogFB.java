/*
 * Shows a plain dialog with the dialog_facebook layout and dismisses it when a view it listens to
 * is clicked.
 */
package com.teltaFen;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * Clase que muestra dialogos personalizados para facebook
 */

public class DialogFB extends Dialog implements View.OnClickListener {
	
	public DialogFB(Context context) {		
		super(context);
		setContentView(R.layout.dialog_facebook);
	}
	
	@Override
	public void onClick(View v) {
		DialogFB.this.dismiss();		
	}
}
