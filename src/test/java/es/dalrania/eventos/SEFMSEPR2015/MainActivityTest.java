package es.dalrania.eventos.SEFMSEPR2015;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.apache.cordova.PluginManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import es.dalrania.phonegap.plugins.gestorassets.GestorAssets;
import es.dalrania.phonegap.plugins.gestorficheros.GestorFicheros;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	// Trabajo 1: la pagina de config.xml se carga y el PluginManager crea los dos plugins
	@Test
	public void arrancaConLaPaginaYLosPluginsDeConfigXml() {
		Robolectric.buildActivity(MainActivity.class).setup();
		WebView vista = (WebView) MainActivity.getCordovaWebView().getView();
		assertEquals("file:///android_asset/www/index.html", shadowOf(vista).getLastLoadedUrl());
		PluginManager plugins = MainActivity.getCordovaWebView().getPluginManager();
		assertTrue(plugins.getPlugin("GestorAssets") instanceof GestorAssets);
		assertTrue(plugins.getPlugin("GestorFicheros") instanceof GestorFicheros);
	}
}
