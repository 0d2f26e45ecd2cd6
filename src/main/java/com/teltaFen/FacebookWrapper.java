/*
 * Posts archery results to the user's Facebook feed through the Facebook SDK's feed dialog. The
 * constructor keeps the hosting Activity and builds the Facebook session object and an async
 * runner from one app id. The training and championship posting methods each build a localized
 * description from string resources and hand it to postOnWall. postOnWall packs the description
 * and the score JSON into a Bundle and opens the dialog, whose result goes to an mDialogListener.
 */
package com.teltaFen;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

public class FacebookWrapper {

	private static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
	private Facebook facebook = null;
    private AsyncFacebookRunner asyncRunner = null;

	private Activity contexto = null;

	
	/**
	 * The Activity must not be null: postOnWall uses it to show the dialog, and the posting
	 * methods use it to read their string resources.
	 */
	public FacebookWrapper (Activity contexto) {
		this.contexto = contexto; 
		facebook = new Facebook(APP_ID);
        asyncRunner = new AsyncFacebookRunner(facebook);
	}
	
	public boolean login() {
		return true;
	}

	/**
	 * The description comes unchanged from one string resource, with no placeholders filled in.
	 */
	public void postTrainingOnWall(CustomJSON punt) {
		String descripcion = null;
		
		descripcion = contexto.getResources().getString(R.string.entre_publicacionEntreFB);
		
		this.postOnWall(punt, descripcion);
	}

	public void postChampionshipOnWall(CustomJSON punt, String campeonato, String clasificacion) {
		String descripcion = null;
		
		// clasificacion must not be null, since equals is called on it. An empty string selects
		// the template with only %campeonato%, and any other value selects the template that also
		// has %clasificacion%.
		if (clasificacion.equals("")) {
			descripcion = contexto.getResources().getString(R.string.entre_publicacionCampFB);
			descripcion = descripcion.replace("%campeonato%", campeonato);
		}
		else {
			descripcion = contexto.getResources().getString(R.string.entre_publicacionCampClasificacionFB);
			// replace substitutes every occurrence of each placeholder, so a template may repeat
			// it.
			descripcion = descripcion.replace("%campeonato%", campeonato);
			descripcion = descripcion.replace("%clasificacion%", clasificacion);
		}
		
		this.postOnWall(punt, descripcion);
	}

	
	public void postOnWall(CustomJSON punt, String descripcion) {
		    Bundle params = new Bundle();
		    params.putString("link", "http://app-site.example");
		    params.putString("name", "Archer Notepad");
		    params.putString("description", descripcion);
		    // punt must not be null; its toString output is sent as the post's properties.
		    params.putString("properties", punt.toString());
		    params.putString("picture", "http://app-site.example/varios/icono.png");
		    
		    // The dialog runs on the stored Activity, and a fresh listener is created for each
		    // post.
		    facebook.dialog(this.contexto, "feed", params, new mDialogListener());
		
	}
	
	class LoginDialogListener implements Facebook.DialogListener {
        public void onComplete(Bundle values) {}
        
        public void onFacebookError(FacebookError error) {}
        
		public void onError(DialogError e) {}

		public void onCancel() {}
    }
	
	public class mDialogListener implements Facebook.DialogListener {
	
		public void onComplete(Bundle values) {
			String postId = values.getString("post_id");
		}
	
		public void onFacebookError(FacebookError e) {}
	
		public void onError(DialogError e) {}

		public void onCancel() {
		}
	}

	
}
