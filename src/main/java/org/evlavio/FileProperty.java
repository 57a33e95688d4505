package org.evlavio;

/**<p>
 * A file uploaded in a <i>multipart/form-data</i> request: its content
 * type, file name and bytes.</p>
 */
public class FileProperty {
	private String contentType;
	private String fileName;
	private byte[] bytes;

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public byte[] getBytes() {
		return bytes;
	}

	/**
	 * The array is stored as given, not copied.
	 */
	public void setBytes(byte[] bytes) {
		this.bytes = bytes;
	}
}
