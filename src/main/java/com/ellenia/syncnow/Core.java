/*
 * Bridges the public detector and listener interfaces to native methods, and implements the
 * listener itself so native results pass through it to the application. Factory code calls
 * createNew, which stores the context in a static field that getDeviceId later reads for
 * licensing. Native results arrive as JSON strings through the onAlarmJni and onPayloadJni methods
 * and as plain text through onDebugJni. They are turned into event objects and forwarded to
 * mListener, which the application sets through setListener; with no listener set, events are
 * dropped. release frees the native side and always returns null.
 */
package com.ellenia.syncnow;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

class Core implements AwmSyncDetector, AwmSyncDetectorListener {

    public final static int VERSION = 20140131;
    public final static String VERSION_TEXT = "4.0.2-83576";
    /**
     * These fixed sizes replace the caller's choice whenever setSnapDetectorParameters is used.
     */
    private final static int SNAP_TIMESTAMP_BITSIZE = 20;
    private final static int SNAP_CONTENT_ID_BITSIZE = 16;

    private final static String DEFAULT_DEVICE_ID = "";

    public static final String JSON_KEY_TIME_YEAR = "year";
    public static final String JSON_KEY_TIME_MONTH = "month";
    public static final String JSON_KEY_TIME_DAY = "day";
    public static final String JSON_KEY_TIME_HOUR = "hour";
    public static final String JSON_KEY_TIME_MINUTE = "minute";
    public static final String JSON_KEY_TIME_SECOND = "second";

    /**
     * Static, so each createNew call replaces the context that every Core instance uses for its
     * device id.
     */
    private static Context mAppContext = null;

    static {
        // Runs once, when the class is first loaded, before any Core is built.
        new Init();
    }

    private Core() {
        println("#{ Core.Core() ");
        println("#} Core.Core() ");
    }


    private Core(AwmSyncDetectorListener listener) {
        mListener = listener;
    }


    /**
     * Falls back to DEFAULT_DEVICE_ID when the Android id is null or reading it throws, so
     * setLicenseJni always receives a non-null string.
     */
    private String getDeviceId() {

        String deviceUDID = DEFAULT_DEVICE_ID;

        try {
            deviceUDID = Settings.Secure.getString(mAppContext
                    .getContentResolver(), Settings.Secure.ANDROID_ID);

            if (deviceUDID == null) {
                deviceUDID = DEFAULT_DEVICE_ID;
            }

        } catch (Exception e) {

        }

        return deviceUDID;
    }

    public static Core createNew(Context ctx) {

        mAppContext = ctx;
        return new Core();

    }

    /**
     * Casts to Core, so any other implementation passed in throws ClassCastException; the return
     * value is always null, for the caller to overwrite its reference.
     */
    @Override
    public AwmSyncDetector release(AwmSyncDetector detector) {
        println("#{ Core.release " + detector);
        ((Core) detector).releaseNative();
        detector = null;
        println("#} Core.release " + detector);

        return detector;

    }


    public static void exit(int status) {

        System.exit(status);
    }

    public static void exit() {

        exit(0);
    }


    static boolean VERBOSE = false;
    static String TAG = "SyncNow/Core";

    /**
     * Returns the tagged text whether or not VERBOSE is set; only with VERBOSE does it print and
     * also reach the listener's onDebug.
     */
    public String println(Object arg) {

        String messageToDisplay = (arg != null) ? arg.toString() : "<null>";
        String tag = TAG + " : ";
        String toPrint = tag + messageToDisplay;

        if (VERBOSE) {

            System.out.println(toPrint);

            if (mListener != null) {
                mListener.onDebug(toPrint);
            }
        }

        return toPrint;
    }


    @Override
    public boolean setDetectorParameters(
            AwmSyncDetector.DetectorParameters parameters) {

        // A null holder returns false without calling native code.
        return (parameters != null)
                ? setDetectorParameters(parameters.mMode,
                parameters.mNumIdentifierBits, parameters.mNumTimeStampBits,
                parameters.mTimeStampLoop)
                : false;
    }

    @Override
    public boolean setSnapDetectorParameters(
            AwmSyncDetector.SnapDetectorParameters parameters) {

        // Content-id bits go in the identifier-bits slot, so the native call receives mode, 16, 20
        // and the loop flag.
        return (parameters != null)? setDetectorParameters(
                parameters.mMode,
                SNAP_CONTENT_ID_BITSIZE,
                SNAP_TIMESTAMP_BITSIZE,
                parameters.mTimeStampLoop) : false;
    }


    @Override
    public AwmSyncDetector.SdkDetectorType setLicense(String licenseFileName) {

        AwmSyncDetector.SdkDetectorType type = AwmSyncDetector.SdkDetectorType.DETECTOR_TYPE_ERROR;
        if (licenseFileName == null)
            type = AwmSyncDetector.SdkDetectorType.DETECTOR_TYPE_ERROR;
        else {
            // The native result is an ordinal of SdkDetectorType: for example 2 selects
            // DETECTOR_TYPE_SNAP, while 3 or -1 throws inside the try, is logged, and leaves
            // DETECTOR_TYPE_ERROR.
            int code = setLicenseJni(licenseFileName, getDeviceId());
            try {
                type = AwmSyncDetector.SdkDetectorType.values()[code];
            } catch (Exception e) {
                Log.e("## Core:setLicense()", " Except: " + e.getMessage());
                e.printStackTrace();
            }
        }
        return type;
    }


    /**
     * Each key is read in its own try, so a missing or malformed field keeps its PayloadEvent
     * default while the rest still parse; only a string that is not a JSON object yields null.
     */
    public static PayloadEvent convertPayloadJSONtoObject(String jsonDatas) {

        PayloadEvent payloadEventObj = new PayloadEvent();

        try {

            JSONObject myjson = new JSONObject(jsonDatas);
            int vInt;

            try {
                vInt = myjson.getInt("payloadType");
                // An out-of-range ordinal throws, is swallowed, and leaves TYPE_NOT_IDENTIFIED.
                payloadEventObj.payloadType = AwmSyncDetectorListener.PayloadType
                        .values()[vInt];
            } catch (Exception e) {
            }

            try {
                payloadEventObj.contentID = myjson.getLong("contentID");
            } catch (Exception e) {
            }

            try {
                payloadEventObj.timeStamp = myjson.getDouble("timeStamp");
            } catch (Exception e) {
            }

            try {
                payloadEventObj.confidence = (float) myjson
                        .getDouble("confidence");
            } catch (Exception e) {
            }

            try {
                payloadEventObj.referenceTime = myjson.getInt("referenceTime");
            } catch (Exception e) {
            }

            try {
                payloadEventObj.offset = myjson.getInt("offset");
            } catch (Exception e) {
            }

        } catch (JSONException e) {
            System.out.println("error: json: " + e);
            e.printStackTrace();
            payloadEventObj = null;
        }

        return payloadEventObj;
    }

    /**
     * Same field-by-field parsing as the payload converter, but any exception while building the
     * JSON object yields null.
     */
    public static AlarmEvent convertAlarmJSONtoObject(String jsonDatas) {

        AlarmEvent alarmEventObj = new AlarmEvent();

        try {

            JSONObject myjson = new JSONObject(jsonDatas);

            int vInt;

            try {
                vInt = myjson.getInt("type");
                // Negative values are skipped explicitly; values past the last constant throw and
                // are swallowed, so the default stays in both cases.
                if (vInt >= 0)
                    alarmEventObj.type = AwmSyncDetectorListener.AlarmEventType
                            .values()[vInt];
            } catch (Exception e) {
            }

            try {
                vInt = myjson.getInt("code");
                if (vInt >= 0)
                    alarmEventObj.code = AwmSyncDetectorListener.AlarmEventCode
                            .values()[vInt];
            } catch (Exception e) {
            }

            try {
                alarmEventObj.message = myjson.getString("message");
            } catch (Exception e) {
            }

        } catch (Exception e) {
            System.out.println("error: json: " + e);
            e.printStackTrace();
            alarmEventObj = null;
        }

        return alarmEventObj;
    }


    public void onDebugJni(String message) {

        onDebug(message);

    }

    /**
     * A string that fails to parse reaches the listener as a null AlarmEvent.
     */
    public void onAlarmJni(String jsonDatas) {

        AlarmEvent alarmInfos = convertAlarmJSONtoObject(jsonDatas);
        onAlarm(alarmInfos);
    }

    /**
     * A null PayloadEvent reaches the listener when the JSON does not parse.
     */
    public void onPayloadJni(String payloadDatas) {

        PayloadEvent payloadInfos = convertPayloadJSONtoObject(payloadDatas);
        onPayload(payloadInfos);
    }


    /**
     * These three overrides only relay to mListener, and do nothing while it is null.
     */
    @Override
    public void onDebug(String arg) {

        if (mListener != null) {
            mListener.onDebug(arg);
        }

    }

    @Override
    public void onAlarm(AwmSyncDetectorListener.AlarmEvent alarm) {

        if (mListener != null) {
            mListener.onAlarm(alarm);
        }
    }

    @Override
    public void onPayload(AwmSyncDetectorListener.PayloadEvent watermark) {
        if (mListener != null) {
            mListener.onPayload(watermark);
        }

    }

    /**
     * Keys are read in order, year to second; if one is missing, the fields already read keep
     * their values and the rest stay 0, and the object is still returned. Only unparsable JSON
     * gives null.
     */
    private AwmSyncDetector.UtcAbsoluteDateAndTime convertAbsoluteTimeToObject(
            String jsonDatas) {

        AwmSyncDetector.UtcAbsoluteDateAndTime absoluteTimeObj = new AwmSyncDetector.UtcAbsoluteDateAndTime();

        try {

            JSONObject myjson = new JSONObject(jsonDatas);
            try {
                absoluteTimeObj.year = myjson.getInt(JSON_KEY_TIME_YEAR);
                absoluteTimeObj.month = myjson.getInt(JSON_KEY_TIME_MONTH);
                absoluteTimeObj.day = myjson.getInt(JSON_KEY_TIME_DAY);
                absoluteTimeObj.hour = myjson.getInt(JSON_KEY_TIME_HOUR);
                absoluteTimeObj.minute = myjson.getInt(JSON_KEY_TIME_MINUTE);
                absoluteTimeObj.second = myjson.getInt(JSON_KEY_TIME_SECOND);
            } catch (Exception e) {
                Log.e("## Core::convertAbsoluteTimetoObject() ",
                        "EXCEPT parsing keys Msg=" + e.getMessage());
                e.printStackTrace();

            }
        } catch (JSONException e) {
            Log.e("## Core::convertAbsoluteTimetoObject() ",
                    "EXCEPT Msg=" + e.getMessage());
            e.printStackTrace();
            absoluteTimeObj = null;
        }
        return absoluteTimeObj;
    }

    @Override
    public UtcAbsoluteDateAndTime translateIntoAbsoluteDateAndTime(
            double timeStamp) {

        // The native side produces a JSON object with the JSON_KEY_TIME_* keys, which the
        // converter below reads back.
        String resultJsonDatas = translateIntoAbsoluteTimeStringFormat(timeStamp);
        return convertAbsoluteTimeToObject(resultJsonDatas);
    }

    /**
     * Set only by setListener or the listener constructor; createNew leaves it null, so callbacks
     * are dropped until a listener is set.
     */
    private AwmSyncDetectorListener mListener = null;


    @Override
    public native boolean setAudioParameters(int samplerate, int channels,
                                             int format, int framesize);

    @Override
    public native boolean initialize();

    private synchronized native int releaseNative();

    /**
     * Shared by both public parameter setters, which differ only in where the bit sizes come from.
     */
    private native boolean setDetectorParameters(int mode, int identifierBits, int timeStampBits,
                                                 boolean timeStampLoop);

    @Override
    public native boolean setLogFilename(String filename);

    @Override
    public native boolean setRecorderFilename(String filename);

    public synchronized native int setLicenseJni(String licenseFileName,
                                                 String deviceId);

    @Override
    public synchronized void setListener(AwmSyncDetectorListener listener) {
        mListener = listener;
    }

    public synchronized AwmSyncDetectorListener getListener() {
        return mListener;
    }

    /**
     * Returns the text version, not the numeric VERSION constant.
     */
    @Override
    public String getVersion() {
        return Core.VERSION_TEXT;
    }

    public native String convertTimeStampToUtcStringFormat(double timeStamp);

    private native String translateIntoAbsoluteTimeStringFormat(double timeStamp);


    @Override
    public native boolean pushAudioBuffer(byte[] buffer, int bytesInBuffer);

    @Override
    public native boolean getWatermarkPresence();

    @Override
    public native boolean resetHistoricDetection();
}
