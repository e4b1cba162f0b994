// Stand-in for the old socket.io Java client's IOCallback (io.socket), written from this project's caller (audio/TWSocketEngine); only the members it uses.
package io.socket;

import org.json.JSONObject;

/** What a SocketIO connection reports: connection, loss, errors, "message" events and every other server event. */
public interface IOCallback {

	void onDisconnect();

	void onConnect();

	void onMessage(String data, IOAcknowledge ack);

	void onMessage(JSONObject json, IOAcknowledge ack);

	void on(String event, IOAcknowledge ack, Object... args);

	void onError(SocketIOException socketIOException);
}
