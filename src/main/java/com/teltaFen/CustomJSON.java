/*
 * Holds integer values under string keys in two parallel lists and converts them to and from
 * compact JSON object text; the parsing constructor reads the format that toString writes.
 */
package com.teltaFen;

import java.util.ArrayList;

public class CustomJSON {
	ArrayList<String> keys = new ArrayList<String>();
	ArrayList<Integer> values = new ArrayList<Integer>();
	
	public CustomJSON () {}
	
	/**
	 * Expects quoted keys, integer values and no space after commas: {"a":1,"b":2} yields key "a"
	 * with 1, then "b" with 2. A value that is not an integer throws NumberFormatException.
	 */
	public CustomJSON (String jsonObj) {
		int ini = 1, pos;
		boolean fin = false;
		
		jsonObj = jsonObj.substring(1, jsonObj.length()-1); // Quitar las llaves
		while (!fin){
			pos = jsonObj.indexOf(':', ini);
			keys.add(jsonObj.substring(ini, pos-1));
			ini = pos+1;
			pos = jsonObj.indexOf(',', ini);
			if (pos == -1) {
				pos = jsonObj.length();
				fin = true;
			}
			values.add(new Integer(jsonObj.substring(ini, pos)));
			// Skips the comma and the next key's opening quote.
			ini = pos + 2;
		}
	}
	
	public void put(String key, int value) {
		keys.add(key);
		values.add(Integer.valueOf(value));
	}
	
	public String toString() {
		String s = "{";
		
		for (int i = 0; i < keys.size(); i++) {
			s += '"' + keys.get(i) + '"' + ":" + values.get(i);
			if (i+1 < keys.size()) s += ",";
		}
		s += "}";
		return s;
	}
}
