// Replaces kSOAP2's org.ksoap2.serialization.SoapObject: a named element in a namespace with
// ordered properties (child elements). Leaf properties are held as their text.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
	final String namespace;
	final String name;
	final List<String> names = new ArrayList<String>();
	final List<Object> values = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String name, Object value) {
		names.add(name);
		values.add(value);
		return this;
	}

	/** Throws IndexOutOfBoundsException when there is no property at index. */
	public Object getProperty(int index) {
		return values.get(index);
	}
}
