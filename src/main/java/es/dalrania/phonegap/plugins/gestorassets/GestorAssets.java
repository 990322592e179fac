package es.dalrania.phonegap.plugins.gestorassets;

import android.content.res.AssetManager;

import es.dalrania.eventos.SEFMSEPR2015.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;

/**
 * Cordova plugin with three actions: "existe", "getFicheros" and "copiar". Every outcome is
 * answered through the callback context.
 */
public class GestorAssets extends CordovaPlugin {

	// Ruta donde se copian los recursos
	private static final String RUTA_SDCARD = "/mnt/sdcard/evento_movil/";
	
    /**
     * Esta función se ejecuta cuando JavaScript envía una llamada
     * al plugin nativo. 
     *
     * @param action            Nombre del respectivo método: getFicheros,
     * 							existe o copiar.
     * @param args              Array de argumentos desde JavaScript. La entrada 
     * 							del json para getFicheros = ["rutaRelativaAssets"]
     * @param callbackContext   Objeto para pasar de vuelta a JavaScript
     * @return                  Returns un boolean que indicará si el evento 
     * 							se ejecuto correctamente o no
     *
     */
 
    @Override
    public boolean execute(final String action, final JSONArray args, final CallbackContext callbackContext){
    	// Stays true only when the action exists and finished without an exception.
    	boolean resultado = true;
 
        if (action.equals("existe")) {
        	try{
        		String urlRelativaAssets = args.getString(0);
        		boolean existe = existe(urlRelativaAssets);
           		callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, existe));
        	}catch(Exception excepcion){
        		excepcion.printStackTrace();
        		String mensajeError = "Error en el m\ufffdtodo existe: " + excepcion.getMessage();
        		callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, mensajeError));
        		callbackContext.error(mensajeError);
        		resultado = false;
        	}
        } else if (action.equals("getFicheros")) {
       		try{
       			String urlRelativaAssets = args.getString(0);
           		List<String> ficheros = getFicheros(urlRelativaAssets, true);
           		if(ficheros.isEmpty()){
           			// Se devuelve una lista vacía
           			callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, new JSONArray()));
           		}else{
           			// Devolver la lista recuperada
               		callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, new JSONArray(ficheros)));
           		}
        	}catch(Exception excepcion){
        		excepcion.printStackTrace();
        		String mensajeError = "Error en el m\ufffdtodo getFicheros: " + excepcion.getMessage();
        		callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, mensajeError));
        		callbackContext.error(mensajeError);
        		resultado = false;
        	}
        } else if (action.equals("copiar")) {
        	try{
        		String urlRelativaAssets = args.getString(0);
        		// Boolean.valueOf gives true only for "true" in any letter case. Any other text
        		// means no overwrite. A missing second argument throws and is reported as an
        		// error.
        		boolean sobreescribir = Boolean.valueOf(args.getString(1));
           		copiar(urlRelativaAssets, sobreescribir);
           		callbackContext.success();
        	}catch(Exception excepcion){
        		excepcion.printStackTrace();
        		String mensajeError = "Error en el m\ufffdtodo copiar: " + excepcion.getMessage();
        		callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, mensajeError));
        		callbackContext.error(mensajeError);
        		resultado = false;
        	}
        } else {
        	// Métodos no soportados
      		callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.INVALID_ACTION));
            callbackContext.error("No existe el m\ufffdtodo invocado: " + action);
            resultado = false;
        }

        return resultado;
    }
    
    /**
     * Método que verifica si existe el fichero especificado
     * dentro del directorio de assets
     */
    private boolean existe(String urlRelativaAssets){
        AssetManager assetManager = MainActivity.getSingleton().getAssets();
        boolean existe = false;
        try{
        	// Being able to open the path is the existence test. Any IOException, such as a
        	// missing path, yields false.
        	InputStream inputStream=assetManager.open(urlRelativaAssets);
        	existe = true;
        	inputStream.close();
        }catch(IOException e){
        	// No se encontró
        }
        return existe;
    }
    
    /**
     * Retorna una lista con todos los recursos situados
     * en la ruta indicada respecto a la carpeta "assets"
     */
    private List<String> getFicheros(String urlRelativaAssets, boolean recursivo) throws IOException{
    	List<String> ficheros = new ArrayList<String>();
    	
		// Lista de ficheros en el directorio de assets
        AssetManager assetManager = MainActivity.getSingleton().getAssets();
        // Names come back relative to urlRelativaAssets. A path with no entries gives an empty
        // array, so the result is an empty list.
        String ficherosTemp[] = assetManager.list(urlRelativaAssets);
        
        String fichero;
        for(int i=0; i< ficherosTemp.length; i++){
        	fichero = urlRelativaAssets + "/" + ficherosTemp[i];
        	// A path with no entries of its own is a file, whatever dots its names hold. For example,
        	// "www/css" + "/" + "base.css" is added, while "www/css" + "/" + "img" is recursed
        	// into.
        	if(assetManager.list(fichero).length == 0){
        		// Si es un fichero simplemente se añade a la lista
        		ficheros.add(fichero);
        	}else{
        		// Se trata de un directorio y se llama a este mismo método
        		ficheros.addAll(getFicheros(fichero, recursivo));
        	}
        }
        return ficheros;
    }
    
    /**
     * Crea una copia del recurso situado en la ruta indicada (relativa al dir assets)
     * dentro del directorio "mnt/sdcard/evento_movil/$nombreEvento$/$nombreFichero$".
     * En caso de ya exista se sobreescribe el fichero si se especifica ese parámetro.
     * @throws IOException
     */
    private void copiar(String urlRelativaAssets, boolean sobreescribir) throws IOException{
    	// Ruta absoluta al fichero en mnt/sdcard/...
    	int posicionUltimaBarra = urlRelativaAssets.lastIndexOf('/');
    	// Example: "www/eventos/feria/plano.pdf" gives dirEvento "feria" and nombreFichero
    	// "plano.pdf", so the target is /mnt/sdcard/evento_movil/feria/plano.pdf. With one slash,
    	// "feria/plano.pdf" still gives "feria". With no slash, substring(0, -1) throws and
    	// execute reports it.
    	int posicionPenultimaBarra = urlRelativaAssets.substring(0, posicionUltimaBarra).lastIndexOf('/');
    	String dirEvento = urlRelativaAssets.substring(posicionPenultimaBarra + 1, posicionUltimaBarra);
    	String nombreFichero = urlRelativaAssets.substring(posicionUltimaBarra + 1);
    	File dirDestino = new File(RUTA_SDCARD + dirEvento);
    	// Crear la ruta si no existe
		if(!dirDestino.exists()){
			// If the directory cannot be created, the FileOutputStream below fails and execute
			// reports the error.
			dirDestino.mkdirs();
		}
		// Concatenating a File uses its path, so this is RUTA_SDCARD + dirEvento + "/" +
		// nombreFichero.
		File ficheroDestino = new File(dirDestino + "/" + nombreFichero);
    	
    	// Si ya existía el fichero y no se especificó sobreescribirlo se ignora la orden
    	if(!ficheroDestino.exists() || sobreescribir){
	         // Copiar el fichero
	         AssetManager assetManager = MainActivity.getSingleton().getAssets();
	         InputStream inputStream = assetManager.open(urlRelativaAssets);
	         OutputStream outputStream = new FileOutputStream(ficheroDestino.getAbsolutePath());
	         // Copies in 1024-byte chunks until read returns -1 at end of stream. An existing file
	         // is truncated first.
	         byte[] buf = new byte[1024];
	         int len;
	         try{
	        	 while ((len = inputStream.read(buf)) > 0){
	        		 outputStream.write(buf, 0, len);
	        	 }
	         }finally{
	        	 inputStream.close();
	        	 outputStream.close();
	         }
    	}
    }
}
