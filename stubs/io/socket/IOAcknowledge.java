// Stand-in for the old socket.io Java client's IOAcknowledge (io.socket), written from this project's caller (audio/TWSocketEngine); only the members it uses.
package io.socket;

/** The acknowledgement a server event may ask for; the caller answers none, so none is handed over (null). */
public interface IOAcknowledge {
}
