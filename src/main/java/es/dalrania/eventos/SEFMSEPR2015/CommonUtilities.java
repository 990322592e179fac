package es.dalrania.eventos.SEFMSEPR2015;

import android.content.Context;
import android.content.Intent;

/**
 * Clase que tiene unas cuantas constantes y un método
 * para mandar mensajes al broadcast.
 */
public final class CommonUtilities {
	static final String SERVER_URL = null;
	
	static final String DISPLAY_MESSAGE_ACTION =
			"es.dalrania.eventos.SEFMSEPR2015.DISPLAY_MESSAGE";
 
	static final String EXTRA_MESSAGE = "message";
 
	/**
	 * Notifies UI to display a message.
	 *
	 * @param context application's context.
	 * @param message message to be displayed.
	 */
	static void displayMessage(Context context, String message) {
		// Any receiver registered for DISPLAY_MESSAGE_ACTION gets this broadcast, with the text
		// under the EXTRA_MESSAGE key.
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		intent.putExtra(EXTRA_MESSAGE, message);
		context.sendBroadcast(intent);
	}
}
