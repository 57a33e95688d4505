/*
 * Checks EvlaVio.create against a plain-parameter request and against multipart bodies built by
 * hand, using a Bean whose fields record which setters ran. The errors test covers submitted
 * values that don't fit their setter, a body over the size limit, and a bean class that cannot be
 * instantiated.
 */
package org.evlavio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class EvlaVioTest {

	public static class Bean extends FormBean {
		String name = "unset", note = "unset", firstTag;
		String[] tags;
		FileProperty file;
		FileProperty[] files;
		public void setName(String name) { this.name = name; }
		@Optional
		public void setNote(String note) { this.note = note; }
		public void setTags(String[] tags) { this.tags = tags; }
		/**
		 * A second setter for the same property gets only the first value, while setTags(String[])
		 * gets them all.
		 */
		public void setTags(String tag) { firstTag = tag; }
		public void setFile(FileProperty file) { this.file = file; }
		public void setFiles(FileProperty[] files) { this.files = files; }
		public void setFiles(FileProperty file) { }
	}

	/**
	 * A non-null fileName adds a filename and a text/plain Content-Type, which makes this a file
	 * part.
	 */
	private static String part(String name, String fileName, String content) {
		return "--B\r\nContent-Disposition: form-data; name=\"" + name + "\""
				+ (fileName == null ? "" : "; filename=\"" + fileName + "\"\r\nContent-Type: text/plain")
				+ "\r\n\r\n" + content + "\r\n";
	}

	private static Bean post(long maxSize, String... parts) throws EvlaVioException {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/");
		request.setContentType("multipart/form-data; boundary=B");
		// The closing boundary follows the last part, and maxSize limits this whole body.
		request.setContent((String.join("", parts) + "--B--\r\n").getBytes(StandardCharsets.UTF_8));
		return new EvlaVio<Bean>(Bean.class, maxSize).create(request);
	}

	@Test
	public void plainParameters() throws EvlaVioException {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/");
		request.addParameter("tags", "a", "b");
		Bean bean = new EvlaVio<Bean>(Bean.class, 0).create(request);
		assertArrayEquals(new String[] {"a", "b"}, bean.tags);
		assertEquals("a", bean.firstTag);
		assertEquals("unset", bean.note);
		assertNull(bean.name);
	}

	@Test
	public void multipartFieldsAndFiles() throws EvlaVioException {
		Bean bean = post(1000, part("name", null, "Bob"), part("tags", null, "a"), part("tags", null, "b"),
				part("file", "x.txt", "hello"), part("files", "1.txt", "1"), part("files", "2.txt", "2"));
		assertEquals("Bob", bean.name);
		assertArrayEquals(new String[] {"a", "b"}, bean.tags);
		assertEquals("a", bean.firstTag);
		assertEquals("x.txt", bean.file.getFileName());
		assertEquals("text/plain", bean.file.getContentType());
		assertArrayEquals("hello".getBytes(StandardCharsets.UTF_8), bean.file.getBytes());
		assertEquals(2, bean.files.length);
		assertEquals("2.txt", bean.files[1].getFileName());
	}

	@Test
	public void errors() {
		assertThrows(EvlaVioException.class, () -> post(1000, part("file", null, "text")));
		assertThrows(EvlaVioException.class, () -> post(1000, part("name", "x.txt", "hello")));
		assertThrows(EvlaVioException.class, () -> post(10, part("name", null, "Bob")));
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/");
		request.addParameter("file", "text");
		// A plain value reaches a FileProperty setter as a String, so the reflective invoke fails
		// and create wraps the error.
		assertThrows(EvlaVioException.class, () -> new EvlaVio<Bean>(Bean.class, 0).create(request));
		// FormBean is abstract, so creating it fails before any parameter is read.
		assertThrows(EvlaVioException.class, () -> new EvlaVio<FormBean>(FormBean.class, 0).create(request));
	}
}
