package org.evlavio;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.fileupload.util.Streams;

/**
 * <p>Internal class used by
 * {@link org.evlavio.EvlaVio EvlaVio} to provide
 * typesafe form bean support for <i>multipart/form-data</i> encoded,
 * HTTP POST submitted requests.</p>
 */
class MultipartEvlaVio<B extends FormBean>  {
	
	
	/**
	 * <p>Maximum size of the POST request allowed for a Multi-part 
	 * form submission.  EvlaVio returns an error if this
	 * limit is exceeded.
	 */
	private final long maxSize;
		

	
	 public MultipartEvlaVio(
						 Class<B> beanClass, 
						 long maxSize) {
		this.maxSize = maxSize;
	}
	
	public void initBean(HttpServletRequest request, B formBean)
				throws EvlaVioException {
		
		// Streaming API: each part is read once, in arrival order, and never buffered to disk, so
		// every part must be consumed before the next hasNext().
		ServletFileUpload    upload = new ServletFileUpload();
		// Exceeding this total request size surfaces as a FileUploadException during iteration,
		// wrapped below.
		upload.setSizeMax(maxSize);
		
		/* This is used to set String array values with possibly multiple 
		 * request parameters with the same name.
		 */
		Map<String, List<String>> stringValueMap = new HashMap<String, List<String>>();
		
		/* See above.
		 */
		Map<String, List<FileProperty>> fileValueMap = new HashMap<String, List<FileProperty>>();

		// Parse the request using the byte stream API
		try {
			FileItemIterator iter = upload.getItemIterator(request);
			while (iter.hasNext()) {
				FileItemStream item = iter.next();
			    // Each handler reads its part fully here, because advancing the iterator
			    // invalidates the previous part's stream.
			    if (item.isFormField()) {
			    	stringField(formBean, item, stringValueMap);
			    } else {
			    	fileField(formBean, item, fileValueMap);
			    }
			}
		}catch (FileUploadException e) {
			throw new EvlaVioException(e);
		}catch (IOException e) {
			throw new EvlaVioException(e);
		}
		
		/* Now set the collected string and file values on the
		 * matching properties of the form bean.
		 */
		setStringArrays(formBean, stringValueMap);
		// Strings are set before files, so for a name held in both maps the file setter runs last.
		setFileArrays(formBean, fileValueMap);
	}
	
	
	private void stringField(
			B bean, 
			FileItemStream item,
			Map<String, List<String>> map) throws EvlaVioException {
		
		String fieldName = item.getFieldName();
		String fieldValue;
		try {
			InputStream is =  item.openStream();
			// Always decoded as UTF-8, whatever charset the request declares.
			fieldValue = Streams.asString(is, "UTF-8");
			is.close();
		}catch (IOException e) {
			throw new EvlaVioException(
				"IOException reading fieldName=" + 
					item.getFieldName(), e);
		}
		
		// No value read for this field: ignore it.
		if(fieldValue == null)
			return;
		
		// Parts naming no field are dropped silently; a name matched by several fields is
		// collected once.
		boolean collected = false;
		for(Field f : bean.getAllFields() ){
			
			/* You get this behavior because you tried to set a
			 * file property with a string type.
			 */
 			if(f.getName().equals(fieldName)) {
				if( f.getType().equals("file") ) {
					throw new EvlaVioException(
				   "Attempt to set FilePropery " + f.getSetter().getName() +
							" with a String value=" + fieldValue);
				}
				if(collected)
					continue;
				collected = true;

 				// Values are kept in submission order, e.g. a=1, a=2 gives [1, 2].
 				List<String> valueList = map.get(fieldName);
 				if(valueList == null) {
 					valueList = new ArrayList<String>();
 					map.put(fieldName, valueList);
 				}

 				valueList.add(fieldValue);
 			}
		}
	}
	
	private void fileField(
			B bean,
			FileItemStream item,
			Map<String, List<FileProperty>> map) throws EvlaVioException {
		
		FileProperty fileProp = new FileProperty();
		fileProp.setContentType(item.getContentType());
		fileProp.setFileName(item.getName());
		try(InputStream is=item.openStream();
				ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
			// The whole file is held in memory; only maxSize bounds it.
			Streams.copy(is, baos, true); 
			fileProp.setBytes(baos.toByteArray());
		}catch (IOException e) {
			throw new EvlaVioException(
				"IOException reading data for file=" + item.getName(), e);
		}
		
		/* fileProp is set with filename, content type and byte value.
		 * Now set the appropriate array. And just quietly ignore it
		 * if they didn't want it.
		 */
		String fieldName = item.getFieldName();
		boolean collected = false;
		
		for(Field f : bean.getAllFields() ){
			
 			if(f.getName().equals(fieldName)) {
 				if( ! f.getType().equals("file") ) {
 					throw new EvlaVioException(
 				   "Attempt to set non-file field " +f.getSetter().getName()+
 						" with a file value (filename="+item.getName() + ")");
 				}
 				if(collected)
 					continue;
 				collected = true;
 				
 				List<FileProperty> valueList = map.get(fieldName);
 				if(valueList == null) {
 					valueList = new ArrayList<FileProperty>();
 					map.put(fieldName, valueList);
 				}

 				valueList.add(fileProp);
 			}
		}
	}
	
	private void setStringArrays(B bean, Map<String, List<String>> stringValueMap) 
				throws EvlaVioException {
		
		for(Field f : bean.getAllFields() ){
			List<String> list = stringValueMap.get(f.getName());
			if(list == null)
				continue;
			
			// Lists exist only after one add, so the array is never empty and array[0] is always
			// valid.
			String[] array = new String[list.size()];
			array = list.toArray(array);
			
			Method setter = f.getSetter();
			if( f.isArray()) {	
			
				/* Pass the whole array as the single setter argument.
				 */
				try {
					// Wrapping in Object[] passes the array as one argument instead of spreading
					// it as varargs.
					setter.invoke(bean, new Object[] {array});
				}catch(Exception e) {
					throw new EvlaVioException(
					"Error setting " + f.getName() + " property with array of " +
							"strings (length=" + array.length +")", e);
				}
			}else {
				
				/* Single-valued property: use the first submitted value.
				 */
				try {
					// Extra submitted values are discarded; only the first reaches the setter.
					setter.invoke(bean, new Object[] {array[0]});
				}catch(Exception e) {
					throw new EvlaVioException(
						"Error setting " + f.getName() + " property with string " +
								"(value=" + array[0]+ ")", e);
				}
			}
		}
	}
	
	private void setFileArrays(B bean, Map<String, List<FileProperty>> fileValueMap) 
				throws EvlaVioException {
		
		for(Field f : bean.getAllFields() ){
			List<FileProperty> list = fileValueMap.get(f.getName());
			if(list == null)
				continue;
			
			FileProperty[] array = new FileProperty[list.size()];
			array = list.toArray(array);
			Method setter = f.getSetter();
			if( f.isArray()) {	
			
				/* Pass the whole array as the single setter argument.
				 */
				try {
					setter.invoke(bean, new Object[] {array});
				}catch(Exception e) {
					throw new EvlaVioException(
					"Error setting " + f.getName() + " property with array of " +
							"FileProperties (length=" + array.length +")", e);
				}
			}else {
				
				/* Single-valued property: use the first submitted file.
				 */
				try {
					// Extra files for a single-valued property are discarded; only the first is
					// set.
					setter.invoke(bean, new Object[] {array[0]});
				}catch(Exception e) {
					throw new EvlaVioException(
						"Error setting " + f.getName() + " property with file " +
								"(filename=" + array[0].getFileName() + ")", e);
				}
			}
		}
	}
}
