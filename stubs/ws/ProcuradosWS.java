/*
 * Stand-in for the app's web service, which can't be had here. The JDK's HTTP server answers the
 * app's two calls, under any path prefix, from a data file of one person a line, tab-separated:
 * id, nome, idade, delito, detalhe, foto (a Base64 image), localProvavel.
 *
 *   java stubs/ws/ProcuradosWS.java PORT DATA_FILE    (port 0: a free one)
 *
 * It prints the address to give the app as -Dprocuradosmg.urlWS.
 */
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

public class ProcuradosWS {
    static final String[] CHAVES = {"id", "nome", "idade", "delito", "detalhe", "foto"};

    public static void main(String[] args) throws Exception {
        List<String[]> procurados = new ArrayList<>();
        for (String linha : Files.readAllLines(Paths.get(args[1]), StandardCharsets.UTF_8)) {
            if (!linha.isEmpty()) {
                procurados.add(linha.split("\t", -1));
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", troca -> {
            String caminho = troca.getRequestURI().getPath();
            String corpo = null;
            if (caminho.endsWith("/procuradosmg/listaProcurados")) {
                StringJoiner lista = new StringJoiner(",", "{\"procurados\":[", "]}");
                for (String[] procurado : procurados) {
                    StringJoiner objeto = new StringJoiner(",", "{", "}");
                    for (int i = 0; i < CHAVES.length; i++) {
                        objeto.add(json(CHAVES[i]) + ":" + json(procurado[i]));
                    }
                    lista.add(objeto.toString());
                }
                corpo = lista.toString();
            } else if (caminho.contains("/procuradosmg/localProvavel/")) {
                String codigo = caminho.substring(caminho.lastIndexOf('/') + 1);
                for (String[] procurado : procurados) {
                    if (procurado[0].equals(codigo)) {
                        corpo = "{\"localProvavel\":" + json(procurado[6]) + "}";
                    }
                }
            }
            byte[] bytes = corpo == null ? new byte[0] : corpo.getBytes(StandardCharsets.UTF_8);
            troca.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            troca.sendResponseHeaders(corpo == null ? 404 : 200, corpo == null ? -1 : bytes.length);
            troca.getResponseBody().write(bytes);
            troca.close();
        });
        server.start();
        System.out.println("http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** A JSON string, quotes and backslashes escaped: a field of the data file holds no control character. */
    static String json(String texto) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : texto.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }
}
