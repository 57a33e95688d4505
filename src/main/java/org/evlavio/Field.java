package org.evlavio;

import java.lang.reflect.Method;

/**<p>
 * One setter of a {@link FormBean}, with the name and type of the
 * property that it sets.</p>
 */
class Field {
	private final Method setter;

	Field(Method setter) {
		this.setter = setter;
	}

	/** The property name: <code>setUserName</code> sets <code>userName</code>. */
	public String getName() {
		// The name is taken to start with "set" plus at least one character, as getAllFields
		// ensures.
		String name = setter.getName().substring(3);
		return Character.toLowerCase(name.charAt(0)) + name.substring(1);
	}

	/** <code>"file"</code> for a {@link FileProperty} property, else <code>"string"</code>. */
	public String getType() {
		Class<?> type = setter.getParameterTypes()[0];
		// An array setter is judged by its element type, so FileProperty[] is also "file".
		return (isArray() ? type.getComponentType() : type) == FileProperty.class ? "file" : "string";
	}

	public Method getSetter() {
		return setter;
	}

	public boolean isArray() {
		return setter.getParameterTypes()[0].isArray();
	}
}
