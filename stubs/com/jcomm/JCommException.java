// Stand-in for the communication server's exception (com.jcomm, not available): a command could not be accepted.
package com.jcomm;

public class JCommException extends Exception {

	public JCommException(String message) {
		super(message);
	}
}
