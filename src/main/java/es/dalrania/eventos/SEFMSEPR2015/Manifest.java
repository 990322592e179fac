package es.dalrania.eventos.SEFMSEPR2015;

// Clase con los permisos que se utilizan para el servicio de mensajería en la nube de Android
public final class Manifest {
	// Clase que contiene los permisos
    public static final class permission {
        /**
         * The name is built from the app package, as GCM expects for the C2D_MESSAGE permission.
         */
        public static final String C2D_MESSAGE = "es.dalrania.eventos.SEFMSEPR2015.permission.C2D_MESSAGE";
    }
}
