/*
 * Cordova plugin that checks for, deletes, reads and writes files in the app's private files
 * directory. execute picks the branch from the action string, takes the file name from the first
 * argument and answers through callbackContext. The existence, delete and read branches resolve
 * the name with ficheroEnDirectorio, which throws for names that land outside that directory. The
 * boolean returned to Cordova is false for errors and unknown actions.
 */
package es.dalrania.phonegap.plugins.gestorficheros;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;

import android.content.Context;

public class GestorFicheros extends CordovaPlugin {

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext){
	
		// Set by every branch and returned at the end, except when a read succeeds, which returns
		// true directly.
		boolean resultado;
		
		// Comprobamos si el fichero existe
		if (action.equals("existeFichero")) {
			try {
				String nombreFichero = args.getString(0);				
				File fichero = ficheroEnDirectorio(nombreFichero);
				// A name that resolves outside the directory throws in ficheroEnDirectorio, so the
				// catch sends an error instead of false.
				boolean existe = fichero.exists();				
				callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, existe));
				resultado = true;
			} catch(Exception e) {
				e.printStackTrace();
				String mensajeError = "Error en el m\ufffdtodo existeFichero: " + e.getMessage();
				callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, mensajeError));
				callbackContext.error(mensajeError);
				resultado = false;
			}
		}
		
		// Borrar un fichero
		else if (action.equals("borrarFichero")) {
			try {
				String nombreFichero = args.getString(0);				
				File fichero = ficheroEnDirectorio(nombreFichero);
				// Deleting a file that is not there, or that cannot be deleted, is reported as an error.
				if (fichero.exists()) {
					// A failed delete() is turned into an IOException so that the catch below
					// builds the error message with the method prefix.
					if (!fichero.delete()) {
						throw new IOException("No se ha podido borrar el fichero " + nombreFichero);
					}
					callbackContext.success();
					resultado = true;
				} else {
					String mensajeError = "El fichero " + nombreFichero + " no existe";
					callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, mensajeError));
					callbackContext.error(mensajeError);
					resultado = false;
				}
			} catch(Exception e) {
				e.printStackTrace();
				String mensajeError = "Error en el m\ufffdtodo borrarFichero: " + e.getMessage();
				callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, mensajeError));
				callbackContext.error(mensajeError);
				resultado = false;
			}
		}
		
		// Leer un fichero
		else if (action.equals("leerFichero")) {
			try {
				String nombreFichero = args.getString(0);
				File fichero = ficheroEnDirectorio(nombreFichero);
				if (fichero.exists()) {

					// openFileInput takes the raw name, relative to the files directory, and
					// Android rejects names containing a path separator, so such names end in the
					// catch.
					FileInputStream fileInputStream = cordova.getActivity().openFileInput(nombreFichero);
					StringBuilder stringBuilder = new StringBuilder();
					BufferedReader reader = new BufferedReader(new InputStreamReader(fileInputStream, "UTF-8"));

					String line;
					// readLine drops line terminators and each line gets "\n" added back, so
					// "a\r\nb" is returned as "a\nb\n" and an empty file gives "".
					while ((line = reader.readLine()) != null) {
						stringBuilder.append(line).append("\n");
					}
					fileInputStream.close();

					callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, stringBuilder.toString()));
					return true;
				} else {
					String mensajeError = "El fichero " + nombreFichero + " no existe";
					callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, mensajeError));
					callbackContext.error(mensajeError);
					resultado = false;
				}

			} catch(Exception e) {
				e.printStackTrace();
				String mensajeError = "Error en el m\ufffdtodo leerFichero: " + e.getMessage();
				callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, mensajeError));
				callbackContext.error(mensajeError);
				resultado = false;
			}
		}
		
		// Guardar un fichero
		else if (action.equals("guardarFichero")) {
			try {
				String nombreFichero = args.getString(0);
				String contenidoFichero = args.getString(1);

				// MODE_PRIVATE replaces any existing content of the file.
				FileOutputStream fileOutputStream = cordova.getActivity().openFileOutput(nombreFichero, Context.MODE_PRIVATE);
				// The finally closes the stream even when write throws, and the exception still
				// reaches the outer catch.
				try {
					// getBytes uses the platform default charset, which on Android is UTF-8,
					// matching the decoder used when reading.
					fileOutputStream.write(contenidoFichero.getBytes());
				} finally {
					fileOutputStream.close();
				}

				callbackContext.success();
				resultado = true;
			} catch(Exception e) {
				e.printStackTrace();
				String mensajeError = "Error en el m\ufffdtodo guardarFichero: " + e.getMessage();
				callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, mensajeError));
				callbackContext.error(mensajeError);
				resultado = false;
			}
		}
		
		// Opcion invalida
		else {
			// Any action other than the four handled above ends here.
			callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.INVALID_ACTION));
			callbackContext.error("No existe el m\ufffdtodo invocado: " + action);
			resultado = false;
		}
		
		return resultado;
	}

	// Obtiene el fichero dentro del directorio de ficheros de la aplicacion
	private File ficheroEnDirectorio(String nombreFichero) throws IOException {
		File base = cordova.getActivity().getFilesDir().getCanonicalFile();
		// Canonical paths resolve "..", so "../x" becomes a sibling of base and fails the prefix
		// check. Requiring base plus a separator also rejects "" and "." (which resolve to base
		// itself) and directories such as "files2" that only share the prefix.
		File fichero = new File(base, nombreFichero).getCanonicalFile();
		if (!fichero.getPath().startsWith(base.getPath() + File.separator)) {
			throw new IOException("Nombre de fichero no valido: " + nombreFichero);
		}
		return fichero;
	}
}
