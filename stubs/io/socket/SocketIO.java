// Stand-in for the old socket.io Java client's SocketIO (io.socket), written from this project's
// caller (audio/TWSocketEngine); only the members it uses. It hands on to the served socket.io
// client com.github.nkzawa:socket.io-client (socket.io 1.x protocol).
package io.socket;

import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Manager;
import com.github.nkzawa.socketio.client.Socket;
import com.github.nkzawa.socketio.parser.Packet;
import com.github.nkzawa.socketio.parser.Parser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URISyntaxException;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.SSLContext;

/**
 * A connection to a socket.io server at a URL. Each connect (and reconnect) opens a new
 * connection that does not reconnect by itself; the callback hears onConnect, then the server's
 * events, then one onError or onDisconnect when the attempt fails or the connection ends.
 */
public class SocketIO {

	private final String url;
	private IOCallback callback;
	private Socket socket;
	private Emitter.Listener packetListener;

	public SocketIO(String url) {
		this.url = url;
	}

	public static void setDefaultSSLSocketFactory(SSLContext sslContext) {
		IO.setDefaultSSLContext(sslContext);
	}

	public boolean isConnected() {
		Socket current = socket;
		return current != null && current.connected();
	}

	/** Sends an event with its arguments (JSONObject, JSONArray, String, numbers...); sent once connected. */
	public void emit(String event, Object... args) {
		Socket current = socket;
		if (current != null) {
			current.emit(event, args);
		}
	}

	/** Drops the current connection, if any, and opens a new one that reports to the callback. */
	public synchronized void connect(final IOCallback callback) {
		close();
		this.callback = callback;
		IO.Options options = new IO.Options();
		options.forceNew = true;
		options.reconnection = false;
		final Socket opened;
		try {
			opened = IO.socket(url, options);
		} catch (URISyntaxException e) {
			callback.onError(new SocketIOException("Malformed socket.io URL " + url, e));
			return;
		}
		final AtomicBoolean ended = new AtomicBoolean(false);
		opened.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				callback.onConnect();
			}
		});
		opened.on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				if (ended.compareAndSet(false, true)) {
					callback.onDisconnect();
				}
			}
		});
		Emitter.Listener error = new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				if (ended.compareAndSet(false, true)) {
					Object cause = args.length > 0 ? args[0] : null;
					callback.onError(new SocketIOException("socket.io connection to " + url + " failed: " + cause,
							cause instanceof Throwable ? (Throwable) cause : null));
				}
			}
		};
		opened.on(Socket.EVENT_CONNECT_ERROR, error);
		opened.on(Socket.EVENT_CONNECT_TIMEOUT, error);
		opened.on(Socket.EVENT_ERROR, error);
		// Every event packet of the main namespace, whatever its name, goes to the callback.
		packetListener = new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				Packet<?> packet = (Packet<?>) args[0];
				if ((packet.type == Parser.EVENT || packet.type == Parser.BINARY_EVENT) && "/".equals(packet.nsp)
						&& packet.data instanceof JSONArray) {
					dispatch(callback, (JSONArray) packet.data);
				}
			}
		};
		opened.io().on(Manager.EVENT_PACKET, packetListener);
		socket = opened;
		opened.connect();
	}

	/** Opens the connection again for the last callback given to connect. */
	public synchronized void reconnect() {
		if (callback != null) {
			connect(callback);
		}
	}

	private void close() {
		if (socket != null) {
			socket.off();
			socket.io().off(Manager.EVENT_PACKET, packetListener);
			socket.close();
			socket = null;
		}
	}

	/** A "message" event goes to onMessage (JSON or text); any other to on(event, null, args). */
	private static void dispatch(IOCallback callback, JSONArray data) {
		String event = data.optString(0);
		Object[] args = new Object[Math.max(0, data.length() - 1)];
		for (int i = 0; i < args.length; i++) {
			args[i] = data.opt(i + 1);
		}
		if ("message".equals(event) && args.length > 0 && args[0] instanceof JSONObject) {
			callback.onMessage((JSONObject) args[0], null);
		} else if ("message".equals(event) && args.length > 0) {
			callback.onMessage(String.valueOf(args[0]), null);
		} else {
			callback.on(event, null, args);
		}
	}
}
