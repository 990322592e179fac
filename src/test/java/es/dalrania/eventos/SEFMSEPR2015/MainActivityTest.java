/*
 * Starts MainActivity under Robolectric and checks its startup. The checks cover the page and
 * plugins loaded from config.xml and whether a GCM registration is requested, given the state in
 * GCMRegistrar's preferences. They also check that a missing C2D_MESSAGE permission stops the
 * registration, and how long the receiver for CommonUtilities.displayMessage stays active.
 * Requests to Google's services are read one at a time through ServidorGCM.siguientePeticion,
 * where null means none is pending. Receiver deliveries are counted from log lines once the main
 * looper has been drained.
 */
package es.dalrania.eventos.SEFMSEPR2015;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.webkit.WebView;

import com.google.android.gcm.GCMRegistrar;

import org.apache.cordova.PluginManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import es.dalrania.phonegap.plugins.gestorassets.GestorAssets;
import es.dalrania.phonegap.plugins.gestorficheros.GestorFicheros;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private final Context aplicacion = RuntimeEnvironment.getApplication();

	// La pagina de config.xml se carga y el PluginManager crea los dos plugins
	@Test
	public void arrancaConLaPaginaYLosPluginsDeConfigXml() {
		Robolectric.buildActivity(MainActivity.class).setup();
		WebView vista = (WebView) MainActivity.getCordovaWebView().getView();
		assertEquals("file:///android_asset/www/index.html", shadowOf(vista).getLastLoadedUrl());
		PluginManager plugins = MainActivity.getCordovaWebView().getPluginManager();
		assertTrue(plugins.getPlugin("GestorAssets") instanceof GestorAssets);
		assertTrue(plugins.getPlugin("GestorFicheros") instanceof GestorFicheros);
	}

	// Se pide el registro sin id guardado, o con id pero sin registro en el servidor
	@Test
	public void alArrancarSePideElRegistroSoloSiNoEstaCompleto() {
		Robolectric.buildActivity(MainActivity.class).setup();
		// With empty preferences, startup sends exactly one REGISTER request, carrying
		// GCMIntentService.SENDER_ID as its sender.
		Intent peticion = ServidorGCM.siguientePeticion();
		assertEquals("com.google.android.c2dm.intent.REGISTER", peticion.getAction());
		assertEquals(GCMIntentService.SENDER_ID, peticion.getStringExtra("sender"));
		assertNull(ServidorGCM.siguientePeticion());

		// With id-2 stored and the server flag true, registration is complete and a new start
		// sends nothing.
		ServidorGCM.entregar(ServidorGCM.registro("id-2"));
		GCMRegistrar.setRegisteredOnServer(aplicacion, true);
		Robolectric.buildActivity(MainActivity.class).setup();
		assertNull(ServidorGCM.siguientePeticion());

		// With an id stored but the flag reset to false, startup asks for registration again.
		GCMRegistrar.setRegisteredOnServer(aplicacion, false);
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals("com.google.android.c2dm.intent.REGISTER", ServidorGCM.siguientePeticion().getAction());
	}

	// Si el manifiesto no declara el permiso C2D_MESSAGE no se registra nada
	@Test
	public void sinPermisoC2DMessageNoSeRegistraNada() throws Exception {
		// Clearing the declared permissions and reinstalling the package removes C2D_MESSAGE,
		// which GCMRegistrar.checkManifest looks up.
		PackageInfo paquete = aplicacion.getPackageManager().getPackageInfo(aplicacion.getPackageName(), PackageManager.GET_PERMISSIONS);
		paquete.permissions = null;
		shadowOf(aplicacion.getPackageManager()).installPackage(paquete);
		Robolectric.buildActivity(MainActivity.class).setup();
		assertNull(ServidorGCM.siguientePeticion());
		// No receiver was registered, so the broadcast is delivered to nobody and the count stays
		// at zero.
		CommonUtilities.displayMessage(aplicacion, "hola");
		assertEquals(0, mensajesRecibidos());
	}

	// El receptor registrado en onStart recibe DISPLAY_MESSAGE hasta onPause
	@Test
	public void elReceptorRecibeLosMensajesHastaOnPause() {
		ActivityController<MainActivity> actividad = Robolectric.buildActivity(MainActivity.class).setup();
		CommonUtilities.displayMessage(aplicacion, "hola");
		// The count covers every delivery so far in the test, so it stays at 1 after pause because
		// "adios" is not received.
		assertEquals(1, mensajesRecibidos());
		actividad.pause();
		CommonUtilities.displayMessage(aplicacion, "adios");
		assertEquals(1, mensajesRecibidos());
		// Las bajas repetidas del receptor solo se anotan
		actividad.stop().destroy();
	}

	private static long mensajesRecibidos() {
		// Idling the main looper delivers pending broadcasts before the log lines are counted;
		// without it, the count could miss the last message.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowLog.getLogsForTag("SEFMSEPR2015").stream()
				.filter(log -> log.msg.equals("Mensaje Broadcast recibido")).count();
	}
}
