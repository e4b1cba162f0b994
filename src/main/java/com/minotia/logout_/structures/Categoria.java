package com.minotia.logout_.structures;

import com.minotia.logout_.ApplicationUtils;
import com.minotia.logout_.models.TWFile;

import org.json.JSONObject;

public class Categoria {
	
	public int id;
	public String nombre;
	public TWFile file;
	public int[] productos;
	
	public Categoria(JSONObject categoriaJson) {
		super();
		id = ApplicationUtils.stringToInt(categoriaJson.optString("id"));
		nombre = categoriaJson.optString("nombre");
		file = TWFile.getFileFromJson(categoriaJson.optJSONObject("file"));
		String productosString = categoriaJson.optString("productos");
		
		// Starts as an empty array so the early return still leaves productos non-null.
		productos = new int[0];
		
		// A JSON null reaches here as the text "null" from optString, and a missing key as "":
		// both mean no products.
		if(productosString == null || productosString.compareTo("null") == 0 || productosString.compareTo("") == 0){
			return;
		}
		
		// Expects comma-separated integers, e.g. "3,7" gives {3, 7}; an entry with spaces or
		// letters throws NumberFormatException out of the constructor.
		String[] prodStringArray = productosString.split(",");
		productos = new int[prodStringArray.length];
		for(int i = 0; i<prodStringArray.length; i++){
			int productoId = Integer.valueOf(prodStringArray[i]);
			productos[i] = productoId;
		}	
	}
}
