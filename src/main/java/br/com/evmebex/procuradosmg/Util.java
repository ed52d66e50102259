/*
 * Shared settings: web-service base URL, overridable by system property, and ad switch.
 */
package br.com.evmebex.procuradosmg;

public class Util {
    public static final String urlWS = System.getProperty("procuradosmg.urlWS", "https://ws.example/ws-appmg2/restful-procuradosmg");
    public static final Boolean exibeAnuncio = true;
}
