package es.dalrania.eventos.SEFMSEPR2015;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

/**
 * Servicio que escucha los posibles eventos relacionados con
 * el Google Cloud Messaging.
 */
public class GCMIntentService extends GCMBaseIntentService{
	private static final String TAG = "GCMIntentService";
 
	// Ejecutamos el constructor padre enviando el ID del proyecto
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
 
	public GCMIntentService() {
		// The superclass only handles registrations and messages for this sender ID. MainActivity
		// registers with the same constant.
		super(SENDER_ID);
	}
 
	@Override
	protected void onRegistered(Context context, String registrationId) {
		
		// Obtenemos una referencia al handler del UI para enviarle
		// el mensaje con el id del Push
		Log.i(TAG, "Dispositivo registrado en GCM. Id: " + registrationId);
		
		// GCM ha retornado el id del Push del dispositivo
		// enviamos el id Push al Handler del UI.
		// (El id push es el identificador del dispositivo en casa del GCM)
		Handler handlerGCM = MainActivity.getHandlerGCM();
		// If there is no handler, the registration id is only logged and never reaches
		// MainActivity.
		if(handlerGCM == null){
			Log.w(TAG, "No se ha podido recuperar el handler GCM");
		}else{
			// Se envia el id Push al UI
			Message mensaje = handlerGCM.obtainMessage();
			Bundle bundle = new Bundle();
			// MainActivity's handler treats a bundle that contains "idPush" as a successful
			// registration.
			bundle.putString("idPush",registrationId);
			mensaje.setData(bundle);
			handlerGCM.sendMessage(mensaje);
		}
	}
	
	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i(TAG, "Dispositivo desregistrado de GCM. ID: " + registrationId);
		// Only a device marked as registered on the server is cleared and unregistered. Any other
		// unregister callback is just logged.
		if (GCMRegistrar.isRegisteredOnServer(context)) {
			GCMRegistrar.setRegisteredOnServer(context, false);
			GCMRegistrar.unregister(context);
			
			// El dispositivo ya se ha desregistrado, por lo que se envía
			// al handler del UI un bundle vacío, sin id Push
			Handler handlerGCM = MainActivity.getHandlerGCM();
			if(handlerGCM == null){
				Log.w(TAG, "No se ha podido recuperar el handler GCM");
			}else{
				Message mensaje = handlerGCM.obtainMessage();
				// A bundle without "idPush" makes MainActivity's handler set its stored id to
				// null.
				Bundle bundle = new Bundle();
				bundle.remove("idPush");
				mensaje.setData(bundle);
				handlerGCM.sendMessage(mensaje);
			}
			
		} else {
			Log.i(TAG, "Ignoring unregister callback");
		}
	}
	
	@Override
    protected void onMessage(Context context, Intent intent) {
		Log.i(TAG, "Mensaje GCM recibido");
		// Recuperamos aquellos parametros enviados desde el servicio REST de 
		// GCM para crear una notificación en el dispositivo
		String titulo = intent.getStringExtra("titulo");
		// A message with no "titulo" extra still raises a notification, using "Aviso" as its text.
		if(titulo == null){
			generarNotificacion(context, "Aviso");
		}else{
			generarNotificacion(context, titulo);
		}
    }
	
	@Override
    protected void onDeletedMessages(Context context, int total) {
		Log.i(TAG, "Mensajes GCM borrados");
    }
 
    @Override
    public void onError(Context context, String errorId) {
    	// Identificación breve de los errores
		Log.i(TAG, "Error GCM: " + errorId);
		// Only a few known error codes add a hint. Every code is already logged above.
		if(errorId.equals("SERVICE_NOT_AVAILABLE")){
			Log.i(TAG, "Es probable que no haya conexi\ufffdn a internet");
		}else if(errorId.equals("ACCOUNT_MISSING")){
			Log.i(TAG, "Hay que asociar el tel\ufffdfono a alguna cuenta en Google");
		}else if(errorId.equals("AUTHENTICATION_FAILED")){
		}else if(errorId.equals("INVALID_SENDER")){
			Log.i(TAG, "El SENDER_ID enviado es incorrecto");
		}else if(errorId.equals("PHONE_REGISTRATION_ERROR")){
			Log.i(TAG, "Error al registrar el tel\ufffdfono");
		}else if(errorId.equals("INVALID_PARAMETERS")){
		}
    }
 
    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
    	Log.i(TAG, "Error GCM recuperable: " + errorId);
        // The superclass's return value decides whether the GCM library retries the operation.
        return super.onRecoverableError(context, errorId);
    }
 
 
    

    /**
     * The Notification constructor and setLatestEventInfo used below are deprecated.
     */
    @SuppressWarnings("deprecation")
	private static void generarNotificacion(Context context, String mensaje) {
		int icono = R.drawable.icono_notificacion;
		long hora = System.currentTimeMillis();
 
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notificacion = new Notification(icono, mensaje, hora);
 
		String titulo = context.getString(R.string.app_name);
 
		Intent notificationIntent = new Intent(context, MainActivity.class);
		// set intent so it does not start a new activity
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
		
		notificacion.setLatestEventInfo(context, titulo, mensaje, intent);
		notificacion.defaults |= Notification.DEFAULT_VIBRATE;
		notificacion.defaults |= Notification.DEFAULT_SOUND;
		// The notification disappears once the user taps it.
		notificacion.flags |= Notification.FLAG_AUTO_CANCEL;
		
		// The id is always 0, so each new message replaces the previous notification instead of
		// adding another.
		notificationManager.notify(0, notificacion);
	}
    
 
}
