package org.evlavio;

import java.lang.reflect.Method;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**<p>
 * Creates form beans of type <code>B</code> filled from HTTP requests,
 * plain or <i>multipart/form-data</i> encoded.</p>
 */
public class EvlaVio<B extends FormBean> {

	private final Class<B> beanClass;

	/** Maximum size of a multipart request. */
	private final long maxSize;

	public EvlaVio(Class<B> beanClass, long maxSize) {
		this.beanClass = beanClass;
		this.maxSize = maxSize;
	}

	/**<p>
	 * Returns a new form bean with its properties set from the request.
	 * An array property gets every submitted value, any other the first.
	 * A property that is not submitted is set to <code>null</code> unless
	 * its setter is {@link Optional}.</p>
	 */
	public B create(HttpServletRequest request) throws EvlaVioException {
		B bean;
		try {
			bean = beanClass.getConstructor().newInstance();
		}catch(Exception e) {
			throw new EvlaVioException("Cannot create form bean " + beanClass.getName(), e);
		}
		// A multipart body is filled entirely by MultipartEvlaVio; the loop below reads only plain
		// request parameters.
		if(ServletFileUpload.isMultipartContent(request)) {
			new MultipartEvlaVio<B>(beanClass, maxSize).initBean(request, bean);
			return bean;
		}
		for(Field f : bean.getAllFields()) {
			String[] values = request.getParameterValues(f.getName());
			Method setter = f.getSetter();
			// A missing parameter leaves the default of an @Optional setter untouched; any other
			// setter is called with null.
			if(values == null && setter.isAnnotationPresent(Optional.class))
				continue;
			try {
				// Wrapping in Object[] makes a String[] one argument instead of being spread over
				// invoke's varargs.
				setter.invoke(bean, new Object[] {values == null || f.isArray() ? values : values[0]});
			}catch(Exception e) {
				throw new EvlaVioException("Error setting " + f.getName() + " property", e);
			}
		}
		return bean;
	}
}
