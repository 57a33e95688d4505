package org.evlavio;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**<p>
 * Extend this class to make a form bean. Each public setter
 * <code>setXxx</code> with one parameter of type <code>String</code>,
 * <code>String[]</code>, {@link FileProperty} or <code>FileProperty[]</code>
 * sets the property <code>xxx</code> from the request parameter of that
 * name. Several setters may set the same property.</p>
 */
public abstract class FormBean {

	private static final List<Class<?>> TYPES = Arrays.<Class<?>>asList(
			String.class, String[].class, FileProperty.class, FileProperty[].class);

	/** One {@link Field} for each setter of this bean. */
	List<Field> getAllFields() {
		List<Field> fields = new ArrayList<Field>();
		// getMethods returns only public methods, inherited ones included.
		for(Method m : getClass().getMethods()) {
			// Parameter types must match TYPES exactly. Each overload becomes its own Field, so
			// one name may yield several Fields.
			if(m.getName().startsWith("set") && m.getName().length() > 3
					&& m.getParameterTypes().length == 1 && TYPES.contains(m.getParameterTypes()[0]))
				fields.add(new Field(m));
		}
		return fields;
	}
}
