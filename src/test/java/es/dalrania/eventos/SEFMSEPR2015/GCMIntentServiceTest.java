/*
 * Exercises the app's GCM service under Robolectric by starting MainActivity and delivering
 * REGISTRATION and RECEIVE intents through ServidorGCM. Each test then checks the effects: the
 * static idPush field of MainActivity, the JavaScript queued for the page through Pagina, the
 * requests sent back to Google's services, the notifications posted and the log lines.
 * Registration state lives in GCMRegistrar's shared preferences, which the tests read and set
 * directly.
 */
package es.dalrania.eventos.SEFMSEPR2015;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMRegistrar;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {
	private final Context aplicacion = RuntimeEnvironment.getApplication();
	/**
	 * Shadow of the app's NotificationManager, so notifications posted by the service can be
	 * counted and inspected.
	 */
	private final ShadowNotificationManager notificaciones = shadowOf(aplicacion.getSystemService(NotificationManager.class));

	@Before
	public void arrancar() {
		Robolectric.buildActivity(MainActivity.class).setup();
		// Consumes the REGISTER request MainActivity sends on startup, so later siguientePeticion
		// calls only see requests caused by the test itself; the null checks below depend on this.
		ServidorGCM.siguientePeticion();
		// Stores the secret returned by gap_init, which every later gap_poll in recogerMensajes
		// must carry.
		Pagina.abrirPuente();
	}

	// El id de registro llega al handler de MainActivity y a la pagina
	@Test
	public void elIdDeRegistroLlegaALaPagina() throws Exception {
		// GCMBaseIntentService saves id-3 in the preferences and calls onRegistered; the test
		// checks that the value reached both the static field and the page's queue as a
		// guardarIdPush call.
		ServidorGCM.entregar(ServidorGCM.registro("id-3"));
		assertEquals("id-3", idPush());
		assertTrue(Pagina.recogerMensajes().contains("guardarIdPush('id-3');"));
	}

	// Tras recrear la actividad (por ejemplo al girar la pantalla) el id llega a la pagina visible
	@Test
	public void trasRecrearLaActividadElIdLlegaALaPaginaVisible() {
		// recreate() replaces the activity; assertSame proves the static getCordovaWebView now
		// points at the view shown by the new instance, not the destroyed one.
		MainActivity actividad = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
		// CordovaActivity muestra su WebView con el id 100
		assertSame(actividad.findViewById(100), MainActivity.getCordovaWebView().getView());
		// The bridge is opened again on the WebView that getCordovaWebView returns after
		// recreation.
		Pagina.abrirPuente();
		ServidorGCM.entregar(ServidorGCM.registro("id-3"));
		assertTrue(Pagina.recogerMensajes().contains("guardarIdPush('id-3');"));
	}

	// La baja solo se atiende si el dispositivo esta registrado en el servidor
	@Test
	public void laBajaSoloSeAtiendeConRegistroEnServidor() throws Exception {
		// With the registered-on-server flag unset, an unregister answer clears regId to "", but
		// idPush keeps id-4 and no UNREGISTER request is sent.
		ServidorGCM.entregar(ServidorGCM.registro("id-4"));
		ServidorGCM.entregar(baja());
		assertEquals("id-4", idPush());
		assertNull(ServidorGCM.siguientePeticion());

		// Once the flag is true, the same answer clears the flag, sends UNREGISTER to Google's
		// services and sets idPush to null.
		GCMRegistrar.setRegisteredOnServer(aplicacion, true);
		ServidorGCM.entregar(baja());
		assertFalse(GCMRegistrar.isRegisteredOnServer(aplicacion));
		assertEquals("com.google.android.c2dm.intent.UNREGISTER", ServidorGCM.siguientePeticion().getAction());
		assertNull(idPush());
	}

	// Cada mensaje sustituye la notificacion anterior, que abre MainActivity
	@Test
	public void cadaMensajeSustituyeLaNotificacion() {
		// A message with titulo "Charla" gives a notification titled with app_name, with the
		// titulo as its text and a content intent that opens MainActivity.
		ServidorGCM.entregar(new Intent(ServidorGCM.MENSAJE).putExtra("titulo", "Charla"));
		Notification notificacion = notificaciones.getAllNotifications().get(0);
		assertEquals(aplicacion.getString(R.string.app_name), notificacion.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Charla", texto(notificacion));
		Intent destino = shadowOf(notificacion.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), destino.getComponent().getClassName());

		// A second message without titulo still leaves a single notification, now with the text
		// "Aviso", so it replaced the first.
		ServidorGCM.entregar(new Intent(ServidorGCM.MENSAJE));
		assertEquals(1, notificaciones.size());
		assertEquals("Aviso", texto(notificaciones.getAllNotifications().get(0)));
	}

	// Los errores y los mensajes borrados solo se anotan
	@Test
	public void losErroresSoloSeAnotan() {
		// INVALID_SENDER reaches onError, SERVICE_NOT_AVAILABLE reaches onRecoverableError and
		// deleted_messages reaches onDeletedMessages; none of them stores an id, sends a request
		// or posts a notification, and regId stays at the "" default.
		ServidorGCM.entregar(new Intent(ServidorGCM.REGISTRO).putExtra("error", "INVALID_SENDER"));
		ServidorGCM.entregar(new Intent(ServidorGCM.REGISTRO).putExtra("error", "SERVICE_NOT_AVAILABLE"));
		ServidorGCM.entregar(new Intent(ServidorGCM.MENSAJE).putExtra("message_type", "deleted_messages"));
		assertTrue(anotado("Error GCM: INVALID_SENDER"));
		assertTrue(anotado("Error GCM recuperable: SERVICE_NOT_AVAILABLE"));
		assertTrue(anotado("Mensajes GCM borrados"));
		assertEquals("", GCMRegistrar.getRegistrationId(aplicacion));
		assertNull(ServidorGCM.siguientePeticion());
		assertEquals(0, notificaciones.size());
	}

	private static Intent baja() {
		// Only the presence of the unregistered extra, with no registration_id, selects the
		// unregister branch; its value is not read.
		return new Intent(ServidorGCM.REGISTRO).putExtra("unregistered", "es.dalrania.eventos.SEFMSEPR2015");
	}

	/**
	 * idPush is a static field, so get(null) reads it without an instance; setAccessible lets
	 * reflection read it whatever its access modifier.
	 */
	private static String idPush() throws Exception {
		Field campo = MainActivity.class.getDeclaredField("idPush");
		campo.setAccessible(true);
		return (String) campo.get(null);
	}

	private static String texto(Notification notificacion) {
		return notificacion.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	private static boolean anotado(String mensaje) {
		// Compares whole messages logged under the GCMIntentService tag, so a message that only
		// partly matches does not count.
		return ShadowLog.getLogsForTag("GCMIntentService").stream().anyMatch(log -> log.msg.equals(mensaje));
	}
}
