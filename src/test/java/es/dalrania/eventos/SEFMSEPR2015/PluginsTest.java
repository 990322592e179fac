/*
 * Calls the GestorAssets and GestorFicheros plugins as the page calls them, taking them from the
 * PluginManager of a MainActivity started before each test. Each call passes an action and string
 * arguments and checks the first PluginResult the plugin sends back. ejecutar wraps the arguments
 * in a JSONArray and supplies a CallbackContext that keeps only the first result it receives.
 */
package es.dalrania.eventos.SEFMSEPR2015;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Los plugins creados por el PluginManager de la aplicacion, llamados como los llama la pagina. */
@RunWith(RobolectricTestRunner.class)
public class PluginsTest {
	/**
	 * getStatus returns the status as an int, so the expected statuses are kept as enum ordinals.
	 */
	private static final int OK = PluginResult.Status.OK.ordinal();
	private static final int ERROR = PluginResult.Status.ERROR.ordinal();
	private static final int INVALID_ACTION = PluginResult.Status.INVALID_ACTION.ordinal();

	@Before
	public void arrancar() {
		Robolectric.buildActivity(MainActivity.class).setup();
	}

	// Las acciones existe y getFicheros sobre los assets de la aplicacion
	@Test
	public void gestorAssetsConsultaLosAssets() throws Exception {
		// existe answers "true" or "false" as its message; getFicheros lists file paths under a
		// folder, including files in subfolders, and gives "[]" for a folder that does not exist.
		assertEquals("true", ejecutar("GestorAssets", "existe", "www/index.html").getMessage());
		assertEquals("false", ejecutar("GestorAssets", "existe", "www/no-existe.html").getMessage());
		assertEquals(new JSONArray(Arrays.asList("www/cordova.js", "www/index.html")).toString(), ejecutar("GestorAssets", "getFicheros", "www").getMessage());
		assertEquals("[]", ejecutar("GestorAssets", "getFicheros", "www/no-existe").getMessage());
		// Un fichero sin punto en su ruta tambien es un fichero
		assertEquals(new JSONArray(Arrays.asList("eventos/feria/LEEME")).toString(), ejecutar("GestorAssets", "getFicheros", "eventos").getMessage());
	}

	// Copiar a /mnt/sdcard/evento_movil/<carpeta>/<nombre> solo sobreescribe si se pide
	@Test
	public void gestorAssetsCopiaSinSobreescribirSalvoQueSePida() throws Exception {
		// The copy is deleted first so the first copiar has to create it; its content comes from
		// the www/index.html asset, which contains guardarIdPush.
		File copia = new File("/mnt/sdcard/evento_movil/www/index.html");
		copia.delete();
		assertEquals(OK, ejecutar("GestorAssets", "copiar", "www/index.html", "false").getStatus());
		assertTrue(Files.readString(copia.toPath()).contains("guardarIdPush"));
		// With the overwrite argument "false", an existing copy is kept, and with "true" it is
		// replaced by the asset again.
		Files.writeString(copia.toPath(), "copia anterior");
		ejecutar("GestorAssets", "copiar", "www/index.html", "false");
		assertEquals("copia anterior", Files.readString(copia.toPath()));
		ejecutar("GestorAssets", "copiar", "www/index.html", "true");
		assertTrue(Files.readString(copia.toPath()).contains("guardarIdPush"));
		// Removes the file and then its now empty www folder, so other runs start without a copy.
		copia.delete();
		copia.getParentFile().delete();
	}

	@Test
	public void gestorAssetsRespondeErrorALasLlamadasInvalidas() throws Exception {
		// A path without a folder, a call missing the overwrite argument and an unknown action are
		// each rejected, the last with INVALID_ACTION instead of ERROR.
		assertEquals(ERROR, ejecutar("GestorAssets", "copiar", "index.html", "true").getStatus());
		assertEquals(ERROR, ejecutar("GestorAssets", "copiar", "www/index.html").getStatus());
		assertEquals(INVALID_ACTION, ejecutar("GestorAssets", "borrar", "www/index.html").getStatus());
	}

	// Guardar, leer, comprobar y borrar un fichero de la aplicacion
	@Test
	public void gestorFicherosGuardaLeeYBorra() throws Exception {
		// Text saved with CRLF is read back with each line ending in "\n", including the last
		// line, as in "uno\ndos\n".
		assertEquals(OK, ejecutar("GestorFicheros", "guardarFichero", "notas.txt", "uno\r\ndos").getStatus());
		assertEquals("uno\ndos\n", ejecutar("GestorFicheros", "leerFichero", "notas.txt").getStrMessage());
		assertEquals("true", ejecutar("GestorFicheros", "existeFichero", "notas.txt").getMessage());
		assertEquals(OK, ejecutar("GestorFicheros", "borrarFichero", "notas.txt").getStatus());
		assertEquals("false", ejecutar("GestorFicheros", "existeFichero", "notas.txt").getMessage());
	}

	@Test
	public void gestorFicherosRespondeErrorALasLlamadasInvalidas() throws Exception {
		// Deleting or reading a file that does not exist gives ERROR, a path that climbs with ".."
		// is refused, and an unknown action gives INVALID_ACTION.
		PluginResult borrado = ejecutar("GestorFicheros", "borrarFichero", "notas.txt");
		assertEquals(ERROR, borrado.getStatus());
		assertEquals("El fichero notas.txt no existe", borrado.getStrMessage());
		assertEquals(ERROR, ejecutar("GestorFicheros", "leerFichero", "notas.txt").getStatus());
		assertEquals(ERROR, ejecutar("GestorFicheros", "existeFichero", "../x").getStatus());
		assertEquals(INVALID_ACTION, ejecutar("GestorFicheros", "copiarFichero", "notas.txt").getStatus());
	}

	// Primer resultado que el plugin envia a la pagina
	private static PluginResult ejecutar(String plugin, String accion, String... argumentos) throws Exception {
		// A one-element array lets the anonymous callback store the result, since it can only
		// capture effectively final locals.
		PluginResult[] resultado = new PluginResult[1];
		CallbackContext respuesta = new CallbackContext("prueba", MainActivity.getCordovaWebView()) {
			@Override
			public void sendPluginResult(PluginResult enviado) {
				// Later results from the same call are ignored, so the value seen is the first
				// reply.
				if (resultado[0] == null) {
					resultado[0] = enviado;
				}
			}
		};
		// The result is read as soon as execute returns, so it is null if the plugin has not
		// replied by then.
		MainActivity.getCordovaWebView().getPluginManager().getPlugin(plugin)
				.execute(accion, new JSONArray(Arrays.asList(argumentos)), respuesta);
		return resultado[0];
	}
}
