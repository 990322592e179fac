package es.dalrania.eventos.SEFMSEPR2015;

import android.webkit.JsPromptResult;
import android.webkit.WebView;

import static org.robolectric.Shadows.shadowOf;

/**
 * Hace de cordova.js en la pagina cargada: abre el puente con Java y recoge
 * lo que la aplicacion encola para la pagina, con los mismos prompts.
 */
final class Pagina {
	private static final String ORIGEN = "file:///android_asset/www/index.html";
	private static String secreto;

	// cordova.js abre el puente en el modo ONLINE_EVENT (2)
	static void abrirPuente() {
		secreto = preguntar("", "gap_init:2");
	}

	// Mensajes pendientes para la pagina, tal como los recoge cordova.js
	static String recogerMensajes() {
		return preguntar("1", "gap_poll:" + secreto);
	}

	private static String preguntar(String mensaje, String valor) {
		WebView vista = (WebView) MainActivity.getCordovaWebView().getView();
		JsPromptResult resultado = new JsPromptResult(r -> { });
		shadowOf(vista).getWebChromeClient().onJsPrompt(vista, ORIGEN, mensaje, valor, resultado);
		return resultado.getStringResult();
	}
}
