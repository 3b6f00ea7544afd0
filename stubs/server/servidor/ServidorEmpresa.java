/*
 * Stand-in for the company server, which can't be had here. Written from the app's calls only
 * (Api): GET /test, POST /login and POST /envios/crear, their parameters in the query string or a
 * form-encoded body, under whatever server path the app is given. Sellers, clients and articles come
 * from a JSON data file; orders, and the address of each request, are kept in memory while it runs.
 *
 * Start: mvn -B -q test-compile exec:java -Dexec.classpathScope=test
 *        -Dexec.mainClass=servidor.ServidorEmpresa -Dexec.args="8080 stubs/server/datos.json"
 */
package servidor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ServidorEmpresa {
    public final JsonObject datos;
    public final List<JsonObject> pedidos = new ArrayList<>();
    public final List<String> direcciones = new CopyOnWriteArrayList<>();
    private final HttpServer http;

    public ServidorEmpresa(String host, int puerto, String archivoDatos) throws IOException {
        datos = new JsonParser().parse(new String(Files.readAllBytes(Paths.get(archivoDatos)), StandardCharsets.UTF_8))
                .getAsJsonObject();
        http = HttpServer.create(new InetSocketAddress(host, puerto), 0);
        http.createContext("/", this::atender);
        http.start();
    }

    public int puerto() {
        return http.getAddress().getPort();
    }

    public void detener() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ServidorEmpresa servidor = new ServidorEmpresa("127.0.0.1", Integer.parseInt(args[0]),
                args.length > 1 ? args[1] : "stubs/server/datos.json");
        System.out.println("Servidor de la empresa en el puerto " + servidor.puerto());
    }

    private void atender(HttpExchange intercambio) throws IOException {
        String ruta = intercambio.getRequestURI().getPath();
        direcciones.add(intercambio.getRequestURI().toString());
        Map<String, String> parametros = parametros(intercambio.getRequestURI().getRawQuery());
        parametros.putAll(parametros(new String(intercambio.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        JsonObject respuesta;
        int estado = 200;
        if (ruta.endsWith("/test") && intercambio.getRequestMethod().equals("GET")) {
            respuesta = respuesta(true, "Conexión exitosa: " + datos.getAsJsonArray("clientes").size() + " clientes, "
                    + datos.getAsJsonArray("articulos").size() + " artículos");
        } else if (ruta.endsWith("/login") && intercambio.getRequestMethod().equals("POST")) {
            respuesta = login(parametros.get("usuario"), parametros.get("password"));
        } else if (ruta.endsWith("/envios/crear") && intercambio.getRequestMethod().equals("POST")) {
            respuesta = crearEnvio(parametros.get("idvendedor"), parametros.get("json"));
        } else {
            estado = 404;
            respuesta = respuesta(false, "No existe " + intercambio.getRequestMethod() + " " + ruta);
        }
        byte[] cuerpo = respuesta.toString().getBytes(StandardCharsets.UTF_8);
        intercambio.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        intercambio.sendResponseHeaders(estado, cuerpo.length);
        try (OutputStream salida = intercambio.getResponseBody()) {
            salida.write(cuerpo);
        }
    }

    private synchronized JsonObject login(String usuario, String password) {
        for (JsonElement elemento : datos.getAsJsonArray("vendedores")) {
            JsonObject vendedor = elemento.getAsJsonObject();
            if (vendedor.get("usuario").getAsString().equals(usuario)
                    && vendedor.get("password").getAsString().equals(password)) {
                JsonObject usuarioRespuesta = new JsonObject();
                usuarioRespuesta.add("Vendedor", vendedor.get("Vendedor"));
                usuarioRespuesta.add("nombre", vendedor.get("nombre"));
                JsonObject respuesta = respuesta(true, "Bienvenido " + vendedor.get("nombre").getAsString());
                respuesta.add("usuario", usuarioRespuesta);
                respuesta.add("clientes", datos.get("clientes"));
                respuesta.add("articulos", datos.get("articulos"));
                respuesta.addProperty("count_clientes", datos.getAsJsonArray("clientes").size());
                respuesta.addProperty("count_articulos", datos.getAsJsonArray("articulos").size());
                return respuesta;
            }
        }
        return respuesta(false, "Usuario o contraseña incorrectos");
    }

    private synchronized JsonObject crearEnvio(String idvendedor, String json) {
        if (buscar("vendedores", "Vendedor", idvendedor) == null) {
            return respuesta(false, "El vendedor " + idvendedor + " no existe");
        }
        JsonObject pedido;
        JsonArray detalle;
        try {
            pedido = new JsonParser().parse(json).getAsJsonObject();
            detalle = new JsonParser().parse(pedido.get("detalle").getAsString()).getAsJsonArray();
        } catch (RuntimeException e) {
            return respuesta(false, "El pedido no es válido");
        }
        String clicodigo = pedido.has("clicodigo") ? pedido.get("clicodigo").getAsString() : null;
        if (buscar("clientes", "clicodigo", clicodigo) == null) {
            return respuesta(false, "El cliente " + clicodigo + " no existe");
        }
        if (detalle.size() == 0) {
            return respuesta(false, "El pedido no tiene artículos");
        }
        pedido.addProperty("idvendedor", idvendedor);
        pedido.add("detalle", detalle);
        pedidos.add(pedido);
        return respuesta(true, "Pedido " + pedidos.size() + " guardado");
    }

    private JsonObject buscar(String lista, String campo, String valor) {
        for (JsonElement elemento : datos.getAsJsonArray(lista)) {
            if (elemento.getAsJsonObject().get(campo).getAsString().equals(valor)) {
                return elemento.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject respuesta(boolean resultado, String mensaje) {
        JsonObject respuesta = new JsonObject();
        respuesta.addProperty("resultado", resultado);
        respuesta.addProperty("mensaje", mensaje);
        return respuesta;
    }

    private static Map<String, String> parametros(String query) throws IOException {
        Map<String, String> parametros = new HashMap<>();
        if (query != null) {
            for (String par : query.split("&")) {
                int igual = par.indexOf('=');
                if (igual > 0) {
                    parametros.put(URLDecoder.decode(par.substring(0, igual), "UTF-8"),
                            URLDecoder.decode(par.substring(igual + 1), "UTF-8"));
                }
            }
        }
        return parametros;
    }
}
