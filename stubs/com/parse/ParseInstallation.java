// Stand-in for Parse's installation record (service shut down): one per app, its values kept in
// memory; saving sends nothing anywhere.
package com.parse;

import java.util.HashMap;
import java.util.Map;

public class ParseInstallation {
	private static final ParseInstallation actual = new ParseInstallation();
	private final Map<String, Object> valores = new HashMap<String, Object>();

	public static ParseInstallation getCurrentInstallation() {
		return actual;
	}

	public void put(String clave, Object valor) {
		// Accepts null here; Parse rejects it.
		valores.put(clave, valor);
	}

	public Object get(String clave) {
		return valores.get(clave);
	}

	public void saveInBackground() {
		// Nothing to send: the values stay in memory.
	}
}
