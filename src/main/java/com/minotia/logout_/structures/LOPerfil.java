/*
 * Reads a profile's id, image, name, description and hashtag from one JSON object at construction,
 * exposes them through getters only, and offers a comparator that sorts profiles by name.
 */
package com.minotia.logout_.structures;

import com.minotia.logout_.ApplicationUtils;

import java.util.Comparator;

import org.json.JSONObject;

public class LOPerfil {
	
	private int id;
	private String imagen;
	private String nombre;
	private String descripcion;
	private String hashtag;

	/**
	 * Missing keys give empty strings from optString, and the id text goes through
	 * ApplicationUtils.stringToInt.
	 */
	public LOPerfil(JSONObject perfilJson) {
		super();
		this.id = ApplicationUtils.stringToInt(perfilJson.optString("id"));
		this.imagen = perfilJson.optString("img");
		this.nombre = perfilJson.optString("nombre");
		this.descripcion = perfilJson.optString("descrip");
		this.hashtag = perfilJson.optString("hashtag");
	}

	public int getId() {
		return id;
	}

	public String getImagen() {
		return imagen;
	}

	public String getNombre() {
		return nombre;
	}

	public String getDescripcion() {
		return descripcion;
	}

	/**
	 * Returns the value read from the "hashtag" key.
	 */
	public String getTwitter() {
		return hashtag;
	}
	
	public static class PerfilComparatorNombre implements Comparator<LOPerfil>{
		@Override
		public int compare(LOPerfil p1, LOPerfil p2)
		{
			// Lowercases both names, so "ana" sorts before "Bea" whatever their case.
			return ( p1.nombre.toLowerCase().compareTo(p2.nombre.toLowerCase()) );
		}
	}

}
