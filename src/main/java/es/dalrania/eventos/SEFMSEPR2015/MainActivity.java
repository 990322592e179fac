package es.dalrania.eventos.SEFMSEPR2015;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;

/**
 * Clase principal de la aplicacion, que se encarga de arrancar
 * Cordova para que la aplicacion se cree a partir del
 * html, css y js.
 */
public class MainActivity extends CordovaActivity{
	
	// TAG para el LOG
	private static final String TAG = "SEFMSEPR2015";
	
	// Variable singleton en la que se guarda
	// la referencia a esta clase
	static private MainActivity singleton = null;
	
	// Id push del GCM
	private static String idPush = null;
	
	// Objeto Handler a traves del cual se reciben
	// mensajes de GCM que indican el IdPush
	private static Handler handlerGCM = new Handler(){
		// Only GCMIntentService sends messages here. Whether the "idPush" key is present decides
		// between registered and unregistered.
		@Override
		public void handleMessage(Message mensaje) {
			Log.i(TAG, "Mensaje recibido en el handler de GCM: " + mensaje.toString());
			try{
				if(mensaje.getData().containsKey("idPush")){
					// Se ha  registrado el dispositivo en GCM y el servidor de GCM
					// ha enviado el id push, que se guarda 
					Log.i(TAG, "Recibido el id push del servidor de GCM. Se guarda en local y env\ufffda al servidor de Infobox");
					idPush = mensaje.getData().getString("idPush");
				}else{
					// Se ha  desregistrado el dispositivo en GCM y el servidor de GCM
					Log.i(TAG, "El servidor de GCM indica que se ha desregistrado el dispositivo. Se guarda en local y env\ufffda al servidor de Infobox");
					idPush = null;
				}
				
				// Enviar el idPush al javascript    		
	    		if(getCordovaWebView().isInitialized() && idPush != null){
	    			getCordovaWebView().sendJavascript( "guardarIdPush('" + idPush + "');" );
	    		}
			}catch(Exception excepcion){
				// Failures are only logged. idPush keeps the value set above.
				Log.e(TAG, "Error al procesar el mensaje: " + excepcion.getMessage());
			}
		}
	};
	
	// Instancia del Broadcast que escucha los mensajes
	// enviados con la acción DISPLAY_MESSAGE_ACTION
	private final BroadcastReceiver handleBroadcast = new BroadcastReceiver() {                    
        @Override
        public void onReceive(Context context, Intent intent) {
        	Log.i(TAG, "Mensaje Broadcast recibido");
        }
    };
    
	/**
	 * Metodo donde se crea la vista principal de la aplicacion
	 * utilizando launchUrl como pagina de inicio.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		super.init();
		// Each new instance, for example one recreated after a rotation, replaces the previous one,
		// so getCordovaWebView always uses the appView that is shown.
		singleton = this;
        
        // init() must run first so that appView exists before the page loads.
        loadUrl(launchUrl);
	}
	
	@Override
    protected void onStart() {
         super.onStart();
         try {
        	 // Realizar las comprobaciones previas al registro en GCM
        	 Log.i(TAG, "Realizando comprobaciones GCM");
        	 // These checks throw when the device or manifest cannot use GCM. The catch below then
        	 // skips both the receiver registration and the GCM registration.
        	 GCMRegistrar.checkDevice(this);
             GCMRegistrar.checkManifest(this);


             // Registrando el Broadcast para la escucha de eventos
             registerReceiver(handleBroadcast,
                     new IntentFilter(CommonUtilities.DISPLAY_MESSAGE_ACTION));

             // Recupera el regId que ya existe en local
             // si no lo hubiera se registra contra el GCM
             String regId = GCMRegistrar.getRegistrationId(this);
             
             // Si el regId del cliente en local está vacío se
             // registra contra el GCM
             if (regId.equals("")) {
            	 // An empty id means there is no local registration. The answer arrives later
            	 // through GCMIntentService.onRegistered.
            	 Log.i(TAG, "Realizando el registro en GCM");
                 GCMRegistrar.register(this, GCMIntentService.SENDER_ID);
             } else {
                 // Ya se ha registrado este dispositivo en GCM
                 if (GCMRegistrar.isRegisteredOnServer(this)) {
                	 Log.i(TAG, "El dispositivo est\ufffd correctamente registrado en GCM");
                 } else {
                	 // Existe el id push pero el registro no se completó,
                	 // por lo tanto se vuelve a realizar el registro completo
                	 Log.w(TAG, "Existe id push en el dispositivo pero el registro no est\ufffd completado en GCM");
                     // A local id without the server flag triggers a full registration again.
                     GCMRegistrar.register(this, GCMIntentService.SENDER_ID);
                 }
             }
         } catch (Exception e) {
        	   Log.e(TAG, "Error en la conexi\ufffdn a GCM: " + e.getMessage());
         }
    }
   
    @Override
    protected void onStop() {
        // The receiver is registered in onStart, and onPause, onStop and onDestroy all unregister
        // it. Any call after the first finds nothing registered, throws IllegalArgumentException
        // and is only logged.
        try {
       	  super.onStop();
          unregisterReceiver(handleBroadcast);
        } catch (IllegalArgumentException e) {
              // No hay ninguna referencia al broadcast registrado
              Log.e(TAG, "Error al parar aplicaci\ufffdn: " + e.getMessage());
        }
    }
 
    @Override
    protected void onPause() {
        try {
       	  super.onPause();
          unregisterReceiver(handleBroadcast);
        } catch (IllegalArgumentException e) {
              // No hay ninguna referencia al broadcast registrado
              Log.e(TAG, "Error al pausar aplicaci\ufffdn: " + e.getMessage());
        }
    }
 
    @Override
    public void onDestroy() {
        try {
       	  super.onDestroy();
          unregisterReceiver(handleBroadcast);
        } catch (IllegalArgumentException e) {
              // No hay ninguna referencia al broadcast registrado
              Log.e(TAG, "Error al pausar aplicaci\ufffdn: " + e.getMessage());
        }
    }
	
    
    /**
     * Devuelve un objeto Singleton con la actividad principal
     * de la aplicación.
     */
    public static MainActivity getSingleton(){
    	return singleton;
    }
    
    /**
     * Devuelve una referencia al objeto WebView inicializado
     * por el sistema. Representa la vista principal de la aplicación
     * y la que muestra el contenido HTML.
     */
    public static CordovaWebView getCordovaWebView(){
    	// Throws if called before any MainActivity has run onCreate, because getSingleton() is
    	// still null.
    	return getSingleton().appView;
    }
    
    /**
     * Devuelve el HandlerGCM asociado con los mensajes de GCM.
     */
    public static Handler getHandlerGCM(){
		return handlerGCM;
	}
}
