// Stand-in for the old socket.io Java client's SocketIOException (io.socket), written from this project's caller (audio/TWSocketEngine); only the members it uses.
package io.socket;

/** Why a socket.io connection failed or broke. */
public class SocketIOException extends Exception {

	private static final long serialVersionUID = 1L;

	public SocketIOException(String message, Throwable cause) {
		super(message, cause);
	}
}
