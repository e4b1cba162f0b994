/*
 * Keeps a Socket.IO connection open for one user, reports connection state to the TWSyncroEngine
 * delegate, and turns server events into event wake-ups on that delegate. The constructor builds
 * the client. connectToSocket attaches the callback, and on each connect the callback registers
 * the user by emitting "register" with the application id and user id. Errors and disconnects set
 * the delegate's socket confidence to false and schedule a reconnect five seconds later. Incoming
 * "sendEvent" messages are resolved to a TWEvent, either from local data by id or from the message
 * body, and are acted on only while canReceiveMessage is true, which activateSocket and
 * deactivateSocket toggle.
 */
package com.minotia.logout_.audio;

import android.text.TextUtils;
import android.util.Log;

import com.minotia.logout_.Constants;
import com.minotia.logout_.InterAppTionSDK;
import com.minotia.logout_.models.TWCampaign;
import com.minotia.logout_.models.TWEvent;

import io.socket.IOAcknowledge;
import io.socket.IOCallback;
import io.socket.SocketIO;
import io.socket.SocketIOException;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public class TWSocketEngine {

    private static final String TAG = "SOCKET";
    private TWSyncroEngine delegate;
    private String host;
    private int port;
    private String userId;

    /**
     * Gate read by the on() callback: while false, every server-triggered event is logged and
     * otherwise dropped. It starts true and the constructor sets it true again.
     */
    private boolean canReceiveMessage = true;

    /**
     * Stays null if building the client in the constructor throws, and connectToSocket then does
     * nothing.
     */
    private SocketIO socket = null;

    public TWSocketEngine(
            TWSyncroEngine delegate,
            String host,
            int port,
            String userId) {
        this.delegate = delegate;
        this.host = host;
        this.port = port;
        this.userId = userId;
        canReceiveMessage = true;
        try {
            // Installs the platform default SSL context as the library-wide socket factory before
            // the client is created. Any exception here or in the client constructor is only
            // printed, which leaves socket null.
            SocketIO.setDefaultSSLSocketFactory(SSLContext.getDefault());
            socket = new SocketIO("http://" + host + ":" + port + "/");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void connectToSocket() {
        // A callback is attached only when the socket exists and is not already connected, so a
        // second call while connected does not open another connection.
        if(socket!=null) {
            if (!socket.isConnected()) {
                socket.connect(new IOCallback() {
                    @Override
                    public void onMessage(JSONObject json, IOAcknowledge ack) {
                        try {
                            Log.d(TAG, "Server said:" + json.toString(2));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onMessage(String data, IOAcknowledge ack) {
                        Log.d(TAG, "Server said: " + data);
                    }

                    @Override
                    public void onError(SocketIOException socketIOException) {
                        Log.d(TAG, "an Error occured");
                        // The delegate is told about the loss before the retry is scheduled, so it
                        // sees false until onConnect reports true again.
                        delegate.changeSocketConfidence(false);
                        socketIOException.printStackTrace();
                        reconnectToSocket();
                    }

                    @Override
                    public void onDisconnect() {
                        Log.d(TAG, "Connection terminated.");
                        delegate.changeSocketConfidence(false);
                        reconnectToSocket();
                    }

                    @Override
                    public void onConnect() {
                        Log.d(TAG, "Connection established " + userId);
                        delegate.changeSocketConfidence(true);
                        JSONObject jsonData = new JSONObject();
                        try {
                            jsonData.put("app", String.valueOf(Constants.APPLICATION_ID));
                            jsonData.put("uid", userId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Registration is emitted on every onConnect, including those after
                        // reconnectToSocket, so the server receives the app and user id for each
                        // new connection.
                        sendMessage("register", jsonData);
                    }

                    @Override
                    public void on(String event, IOAcknowledge ack, Object... args) {
                        Log.d(TAG, "Server triggered event '" + event + "' " + canReceiveMessage);

                        if (canReceiveMessage) {
                            // The payload is the first argument's "Message" object, and its
                            // WakeUpId chooses the branch. A missing WakeUpId reads as 0 through
                            // optInt and takes the id-only case; any other value means the Content
                            // holds the whole event.
                            if (event.compareTo("sendEvent") == 0) {

                                JSONObject jsonMessage = ((JSONObject) args[0]).optJSONObject("Message");

                                int wakeUpId = jsonMessage.optInt("WakeUpId");

                                Log.d(TAG, "wakeUpId: " + wakeUpId);

                                switch (wakeUpId) {
                                    // Content holds only an event id; unknown events are requested from the server
                                    case 0:
                                        int eventId = jsonMessage.optInt("Content");
                                        final TWEvent knownEvent = delegate.getEventById(eventId);
                                        if (knownEvent != null) {
                                            if (delegate.analyzeShouldAwakeUp(knownEvent)) {
                                                delegate.analyzeAwakeUp(knownEvent);
                                            }

                                        } else {
                                            // The event is not known locally, so the server is
                                            // asked for it by id, which is sent as a string. For
                                            // example, Content 42 emits getEvent with
                                            // {"event":"42"}.
                                            JSONObject jsonData = new JSONObject();
                                            try {
                                                jsonData.put("event", String.valueOf(eventId));
                                            } catch (JSONException e) {
                                            }

                                            sendMessage("getEvent", jsonData);
                                        }
                                        break;
                                    // Content holds the full event
                                    default:

                                        final JSONObject content = jsonMessage.optJSONObject("Content");
                                        final TWEvent eventObject = TWEvent.getEventFromJSON(content);
                                        final TWCampaign campaignObject = delegate.getCampaign(eventObject.campaignRef);

                                        // Only events that have a content file, or are
                                        // micro-events, are considered. When the campaign is
                                        // known, its hashtag is added to the event before the
                                        // delegate decides whether to wake it.
                                        if (eventObject.eventContentFile != null || eventObject.fileType == Constants.FileType.kFileTypeMicroEvent) {
                                            if (campaignObject != null) {
                                                eventObject.addHasgtagWithCampaingHastag(campaignObject.hashTag);

                                            }
                                            if (delegate.analyzeShouldAwakeUp(eventObject)) {
                                                delegate.analyzeAwakeUp(eventObject);
                                            }
                                        }
                                        break;
                                }
                            } else if (event.compareTo("easyShare") == 0) {
                                JSONObject jsonMessage = ((JSONObject) args[0]).optJSONObject("Message");


                            } else if (event.compareTo("reloadJSON") == 0) {
                                // A server "reloadJSON" event restarts the SDK life cycle through
                                // the singleton instance.
                                InterAppTionSDK.getInstance(null).startCycleLife();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Emits the named event with the payload. The payload is logged through json.toString() first,
     * so it must not be null.
     */
    public void sendMessage(String message,Object json) {
        Log.d(TAG, "sent message: " + message + "\n" + json.toString());
        socket.emit(message, json);
    }

    public void socketInteraction( String interactionMethod, String userName, ArrayList< String> friendsIDs,TWEvent event)
    {

        // Recipient ids are joined into one comma-and-space separated string; for example, ids a
        // and b become "a, b".
        String recipients = TextUtils.join( ", ",friendsIDs);

        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put( "method", interactionMethod);
            jsonData.put("app", String.valueOf(Constants.APPLICATION_ID));
            jsonData.put("from", userId);
            jsonData.put("name", userName);
            jsonData.put("to", recipients);
            jsonData.put("config", event.getJson());
        } catch (JSONException e) {
        }

        // The payload carries the method, app id, sender id and name, recipients, and the event's
        // own JSON, and it is emitted under the event name "shared".
        sendMessage("shared", jsonData);
    }

    public void reconnectToSocket()
    {
        // Each call creates a new Timer that makes one reconnect attempt after 5000 ms. Both
        // onError and onDisconnect call this.
        Timer timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {

                socket.reconnect();
            }
        };
        timer.schedule(timerTask, 5000);
    }

    /**
     * Lets on() handle server events again.
     */
    public void activateSocket(){
        canReceiveMessage = true;
    }

    /**
     * Makes on() ignore server events without closing the connection.
     */
    public void deactivateSocket(){
        canReceiveMessage = false;
    }

}
