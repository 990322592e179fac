/*
 * Stand-in for Google's GCM client library (com.google.android.gcm), which no registry serves.
 * Turns what GCM delivers to the app's service (REGISTRATION and RECEIVE intents, sent here by
 * whoever plays GCM) into the callbacks the app overrides. It does not retry on its own.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.util.Arrays;

public abstract class GCMBaseIntentService extends IntentService {

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService-" + Arrays.toString(senderIds));
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected void onDeletedMessages(Context context, int total) {
	}

	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		if ("com.google.android.c2dm.intent.REGISTRATION".equals(intent.getAction())) {
			String idRegistro = intent.getStringExtra("registration_id");
			String error = intent.getStringExtra("error");
			if (idRegistro != null) {
				GCMRegistrar.setRegistrationId(context, idRegistro);
				onRegistered(context, idRegistro);
			} else if (intent.getStringExtra("unregistered") != null) {
				String anterior = GCMRegistrar.getRegistrationId(context);
				GCMRegistrar.setRegistrationId(context, "");
				onUnregistered(context, anterior);
			} else if ("SERVICE_NOT_AVAILABLE".equals(error)) {
				onRecoverableError(context, error);
			} else if (error != null) {
				onError(context, error);
			}
		} else if ("com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
			if ("deleted_messages".equals(intent.getStringExtra("message_type"))) {
				onDeletedMessages(context, intent.getIntExtra("total_deleted", 0));
			} else {
				onMessage(context, intent);
			}
		}
	}
}
