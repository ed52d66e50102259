/*
 * Holds the app's custom C2D_MESSAGE permission name as a constant.
 */
package br.com.evmebex.procuradosmg;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE= "br.com.evmebex.procuradosmg.permission.C2D_MESSAGE";
    }
}
