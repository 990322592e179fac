/*
 * Stand-in for Google's GCM client library (com.google.android.gcm), which no registry serves.
 * Only the members the app calls. The registration id and the registered-on-server flag live in
 * the app's shared preferences; register and unregister send the requests a client sends to
 * Google's services, whose answers reach GCMBaseIntentService from whoever plays GCM.
 */
package com.google.android.gcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

public final class GCMRegistrar {
	private static final String PREFERENCIAS = "com.google.android.gcm";
	private static final String ID_REGISTRO = "regId";
	private static final String REGISTRADO_EN_SERVIDOR = "onServer";
	private static final String PAQUETE_GSF = "com.google.android.gsf";

	private GCMRegistrar() {
	}

	// GCM necesita Android 2.2 (API 8) o superior
	public static void checkDevice(Context context) {
		if (Build.VERSION.SDK_INT < 8) {
			throw new UnsupportedOperationException("GCM necesita API 8 o superior: " + Build.VERSION.SDK_INT);
		}
	}

	// La aplicacion debe declarar el permiso <paquete>.permission.C2D_MESSAGE
	public static void checkManifest(Context context) {
		String permiso = context.getPackageName() + ".permission.C2D_MESSAGE";
		try {
			context.getPackageManager().getPermissionInfo(permiso, 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("El manifiesto no declara el permiso " + permiso);
		}
	}

	public static void register(Context context, String... senderIds) {
		Intent intent = peticion(context, "com.google.android.c2dm.intent.REGISTER");
		intent.putExtra("sender", TextUtils.join(",", senderIds));
		context.startService(intent);
	}

	public static void unregister(Context context) {
		context.startService(peticion(context, "com.google.android.c2dm.intent.UNREGISTER"));
	}

	public static String getRegistrationId(Context context) {
		return preferencias(context).getString(ID_REGISTRO, "");
	}

	public static boolean isRegisteredOnServer(Context context) {
		return preferencias(context).getBoolean(REGISTRADO_EN_SERVIDOR, false);
	}

	public static void setRegisteredOnServer(Context context, boolean registrado) {
		preferencias(context).edit().putBoolean(REGISTRADO_EN_SERVIDOR, registrado).commit();
	}

	// Lo guarda GCMBaseIntentService con la respuesta de GCM ("" al desregistrar)
	static void setRegistrationId(Context context, String idRegistro) {
		preferencias(context).edit().putString(ID_REGISTRO, idRegistro).commit();
	}

	private static Intent peticion(Context context, String accion) {
		Intent intent = new Intent(accion).setPackage(PAQUETE_GSF);
		// Identifica la aplicacion ante los servicios de Google
		intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
		return intent;
	}

	private static SharedPreferences preferencias(Context context) {
		return context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
	}
}
