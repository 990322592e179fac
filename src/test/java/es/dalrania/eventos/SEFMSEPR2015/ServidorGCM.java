package es.dalrania.eventos.SEFMSEPR2015;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Hace de servidor de GCM: recoge las peticiones de la aplicacion y le entrega las respuestas. */
final class ServidorGCM {
	static final String REGISTRO = "com.google.android.c2dm.intent.REGISTRATION";
	static final String MENSAJE = "com.google.android.c2dm.intent.RECEIVE";

	// Siguiente peticion enviada a los servicios de Google, o null si no hay
	static Intent siguientePeticion() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
	}

	// Respuesta de GCM a una peticion de registro
	static Intent registro(String idRegistro) {
		return new Intent(REGISTRO).putExtra("registration_id", idRegistro);
	}

	// GCM entrega la respuesta al GCMIntentService de la aplicacion
	static void entregar(Intent respuesta) {
		Robolectric.buildIntentService(GCMIntentService.class, respuesta).create().handleIntent();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
