// Stand-in for the school platform's HTTP API (a server that can't be had here): a small server on
// loopback that answers every request the app makes from a data file of parents, their children,
// the children's tasks and the tasks' activities (datos.json beside this file is one). The app's
// url_* strings point at it. Sign-in checks the Basic credentials and issues a token; the other
// requests but password recovery want that token and answer only about its parent's children.
// Parameters come from the query string or from a form body.
// Password recovery sends no mail.
package plataforma;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServidorApi {

	/** The port that the url_* strings name. */
	public static final int PUERTO = 8089;

	private static final Pattern USUARIO = Pattern.compile("(.*)Country([A-Z]+)");

	private final JSONArray padres;
	private final Map<String, JSONObject> sesiones = new HashMap<String, JSONObject>();
	private final HttpServer servidor;
	/** Each request's method and URI, as a server's access log records them. */
	public final List<String> registro = new ArrayList<String>();

	/** Serves the data of the given file on localhost at PUERTO. */
	public static ServidorApi arranca(String ficheroDatos) throws IOException, JSONException {
		return new ServidorApi(new String(Files.readAllBytes(Paths.get(ficheroDatos)), StandardCharsets.UTF_8));
	}

	/** Serves the given data, a JSON object whose "padres" hold "hijos", "tareas" and "actividades". */
	public ServidorApi(String datos) throws IOException, JSONException {
		padres = new JSONObject(datos).getJSONArray("padres");
		servidor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PUERTO), 0);
		servidor.createContext("/api/", this::atiende);
		servidor.start();
	}

	public void para() {
		servidor.stop(0);
	}

	private synchronized void atiende(HttpExchange peticion) throws IOException {
		String cuerpo = null;
		int estado;
		registro.add(peticion.getRequestMethod() + " " + peticion.getRequestURI());
		try {
			Map<String, String> params = parametros(peticion.getRequestURI().getRawQuery());
			params.putAll(parametros(new String(peticion.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			String ruta = peticion.getRequestURI().getPath().substring("/api/".length());
			String autorizacion = peticion.getRequestHeaders().getFirst("Authorization");
			if (ruta.equals("login")) {
				cuerpo = login(autorizacion);
				estado = cuerpo == null ? 401 : 200;
			} else if (ruta.equals("recuperar")) {
				cuerpo = padre(params.get("Email")) == null ? null : "{}";
				estado = cuerpo == null ? 404 : 200;
			} else {
				JSONObject padre = autorizacion == null ? null : sesiones.get(autorizacion.replaceFirst("^Session ", ""));
				cuerpo = padre == null ? null : responde(ruta, padre, params);
				estado = padre == null ? 401 : cuerpo == null ? 403 : 200;
			}
		} catch (JSONException e) {
			estado = 500;
		}
		byte[] bytes = (cuerpo != null ? cuerpo : "{\"Message\":\"" + estado + "\"}").getBytes(StandardCharsets.UTF_8);
		peticion.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		peticion.sendResponseHeaders(estado, bytes.length);
		try (OutputStream out = peticion.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** A new token for "Basic base64(email + "Country" + code + ":" + password)", or null. */
	private String login(String autorizacion) throws JSONException {
		if (autorizacion == null || !autorizacion.startsWith("Basic "))
			return null;
		String credenciales;
		try {
			credenciales = new String(Base64.getDecoder().decode(autorizacion.substring(6).trim()), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return null;
		}
		int dosPuntos = credenciales.indexOf(':');
		Matcher usuario = USUARIO.matcher(dosPuntos < 0 ? "" : credenciales.substring(0, dosPuntos));
		if (!usuario.matches())
			return null;
		JSONObject padre = padre(usuario.group(1));
		if (padre == null || !padre.getString("Country").equals(usuario.group(2))
				|| !padre.getString("Password").equals(credenciales.substring(dosPuntos + 1)))
			return null;
		String token = UUID.randomUUID().toString();
		sesiones.put(token, padre);
		return new JSONObject().put("access_token", token).toString();
	}

	/** The answer to a request of the signed-in parent, or null when it asks about another one. */
	private String responde(String ruta, JSONObject padre, Map<String, String> params) throws JSONException {
		if (ruta.equals("padre") || ruta.equals("password")) {
			if (!padre.getString("Email").equals(params.get("Email")))
				return null;
			if (ruta.equals("padre"))
				return new JSONObject().put("Id", padre.getInt("Id")).toString();
			if (!padre.getString("Password").equals(params.get("ContrasenyaActual")) || params.get("ContrasenyaACambiar") == null)
				return null;
			padre.put("Password", params.get("ContrasenyaACambiar"));
			return "{}";
		}
		if (ruta.equals("hijos")) {
			if (!padre.getString("Id").equals(params.get("IdPadre")))
				return null;
			JSONArray lista = new JSONArray();
			JSONArray hijos = padre.getJSONArray("hijos");
			for (int i = 0; i < hijos.length(); i++) {
				JSONObject hijo = new JSONObject(hijos.getJSONObject(i).toString());
				JSONArray tareas = (JSONArray) hijo.remove("tareas");
				int pendientes = 0;
				for (int t = 0; t < tareas.length(); t++)
					if (tareas.getJSONObject(t).getDouble("PorcentajeRealizado") < 100)
						pendientes++;
				lista.put(hijo.put("NumeroTareasPendientes", pendientes));
			}
			return lista.toString();
		}
		JSONObject hijo = busca(padre.getJSONArray("hijos"), "Id", params.get("IdAlumno"));
		if (hijo == null)
			return null;
		if (ruta.equals("agenda")) {
			JSONArray lista = new JSONArray(hijo.getJSONArray("tareas").toString());
			for (int t = 0; t < lista.length(); t++)
				lista.getJSONObject(t).remove("actividades");
			return lista.toString();
		}
		JSONObject tarea = busca(hijo.getJSONArray("tareas"), "IdTarea", params.get("IdAlumnoTarea"));
		return ruta.equals("actividades") && tarea != null ? tarea.getJSONArray("actividades").toString() : null;
	}

	private JSONObject padre(String email) throws JSONException {
		return busca(padres, "Email", email);
	}

	private static JSONObject busca(JSONArray lista, String campo, String valor) throws JSONException {
		for (int i = 0; i < lista.length(); i++)
			if (lista.getJSONObject(i).getString(campo).equals(valor))
				return lista.getJSONObject(i);
		return null;
	}

	private static Map<String, String> parametros(String query) {
		Map<String, String> params = new HashMap<String, String>();
		if (query != null)
			for (String par : query.split("&")) {
				int igual = par.indexOf('=');
				if (igual > 0)
					params.put(par.substring(0, igual), URLDecoder.decode(par.substring(igual + 1), StandardCharsets.UTF_8));
			}
		return params;
	}
}
