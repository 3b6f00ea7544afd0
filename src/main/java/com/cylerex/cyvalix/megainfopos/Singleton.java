/*
 * Holds process-wide state shared between screens: server settings that Login loads from
 * preferences, the login response and catalog arrays, order parts, a playlist and file set, and an
 * event bus. getInstance creates the single instance lazily on its first call. Its constructor
 * builds the MainThreadBus stored in the static BUS field, so getBus returns null until
 * getInstance has run once.
 */
package com.cylerex.cyvalix.megainfopos;

import com.squareup.otto.Bus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class Singleton {

	private Singleton() {
		BUS = new MainThreadBus();
	}

	public static Singleton getInstance() {
		if (instanciaUnica == null) {
			instanciaUnica = new Singleton();
		}
		return instanciaUnica;
	}

	private static Singleton instanciaUnica = null;

	public JSONArray clientes = new JSONArray();
	public JSONArray articulos = new JSONArray();
	public String idvendedor;
	
	private String servidor;

	public String SERVER_IP;
	public String SERVER_PATH;
	public int LINEAS;
	public int ARTICULOSLIMITE;

	private JSONObject listaReproduccion = new JSONObject();

	public JSONObject getListaReproduccion() {
		return listaReproduccion;
	}

	/**
	 * The login response, and after it each saved order's response, is stored in
	 * listaReproduccion, so getListaReproduccion returns the last of them.
	 */
	public void setRespuestaLogin(JSONObject value) {
		listaReproduccion = value;
	}

	/**
	 * Returns SERVER_IP, the value that setServidor stores.
	 */
	public String getServidor() {
		return SERVER_IP;
	}

	public String getPath() {
		return SERVER_PATH;
	}

	public int getLineas() {
		return LINEAS;
	}
	public int getArticulosLimite() {
		return ARTICULOSLIMITE;
	}
	public void setServidor(String dato) {
		SERVER_IP = dato;
	}

	public void setPath(String dato) {
		SERVER_PATH = dato;
	}

	public void setLineas(int dato) {
		LINEAS = dato;
	}
	
	public void setArticulosLimite(int dato) {
		ARTICULOSLIMITE = dato;
	}

	public ArrayList<String> playlist = new ArrayList<String>();
	public Set<String> fileList = new HashSet<String>();

	public ArrayList<String> getPlaylist() {
		return playlist;
	}

	public Set<String> getFileList() {
		return fileList;
	}

	public JSONObject pedidoCliente;
	public JSONArray detalle;
	public JSONObject encabezado;
	
	/**
	 * Adds one name to the set; adding a name already present leaves the set unchanged.
	 */
	public void setFileList(String value) {
		fileList.add(value);
	}

	private static MainThreadBus BUS;

	public Bus getBus() {

		return BUS;
	}

}
