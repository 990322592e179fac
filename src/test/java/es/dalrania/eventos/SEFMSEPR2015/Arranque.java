package es.dalrania.eventos.SEFMSEPR2015;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Arranque de la aplicacion bajo Robolectric, como la arranca Android (no forma parte de las pruebas):
 * mvn test -Dtest=Arranque -DidPush=ID [-Dtitulo=TITULO]
 * Despues hace de servidor de GCM: responde al registro con el id dado y, si hay titulo, envia un mensaje.
 */
@RunWith(RobolectricTestRunner.class)
public class Arranque {

	@Test
	public void arrancar() {
		Context aplicacion = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(MainActivity.class).setup();
		WebView vista = (WebView) MainActivity.getCordovaWebView().getView();
		System.out.println("Pagina cargada: " + shadowOf(vista).getLastLoadedUrl());
		Intent peticion = ServidorGCM.siguientePeticion();
		System.out.println("Peticion a GCM: " + peticion.getAction() + " sender=" + peticion.getStringExtra("sender"));
		Pagina.abrirPuente();

		ServidorGCM.entregar(ServidorGCM.registro(System.getProperty("idPush", "")));
		System.out.println("Javascript para la pagina: " + Pagina.recogerMensajes());

		String titulo = System.getProperty("titulo");
		if (titulo != null) {
			ServidorGCM.entregar(new Intent(ServidorGCM.MENSAJE).putExtra("titulo", titulo));
			NotificationManager notificaciones = aplicacion.getSystemService(NotificationManager.class);
			Notification notificacion = shadowOf(notificaciones).getAllNotifications().get(0);
			System.out.println("Notificacion: " + notificacion.extras.getCharSequence(Notification.EXTRA_TITLE)
					+ " - " + notificacion.extras.getCharSequence(Notification.EXTRA_TEXT));
		}
	}
}
