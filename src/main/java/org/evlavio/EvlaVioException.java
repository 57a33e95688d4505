package org.evlavio;

/**<p>
 * Thrown when EvlaVio cannot create or fill a form bean from a request.</p>
 */
public class EvlaVioException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * With no message of its own, getMessage returns the cause's toString.
	 */
	public EvlaVioException(Throwable cause) {
		super(cause);
	}

	public EvlaVioException(String message, Throwable cause) {
		super(message, cause);
	}

	public EvlaVioException(String message) {
		super(message);
	}
}
