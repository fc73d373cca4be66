// Stand-in for the GIS engine's checked exception (com.galnovan, not available).
package com.galnovan;

public class JGISException extends Exception {
	private static final long serialVersionUID = 1L;

	public JGISException(String message) {
		super(message);
	}

	public JGISException(String message, Throwable cause) {
		super(message, cause);
	}
}
