/*
 * Callback contract through which Core hands detection results, debug text and alarms to the
 * application.
 */
package com.ellenia.syncnow;

public interface AwmSyncDetectorListener {

    /**
     * Core maps JSON integers to these enums by ordinal, so reordering any of them changes what
     * incoming numbers mean.
     */
    public static enum PayloadType {
        TYPE_IDENTIFIED,
        TYPE_NOT_IDENTIFIED,
        TYPE_MARKED_BUT_NOT_IDENTIFIED
    }

    public static enum AlarmEventCode {
        INFO_NOTHING,
        INFO_CONFIDENCE_VALUE,
        ERROR_INIT_PROCESS,
        ERROR_DURING_PROCESS,
        ERROR_SDK_GENERAL,
        ERROR_LICENSE,
        ERROR_CONFIGURATION_PROCESS,
        WARNING_FLUSH_QUEUE
    }

    public static enum AlarmEventType {
        TYPE_INFO,
        TYPE_WARNING,
        TYPE_ERROR
    }

    /**
     * Fields keep these defaults whenever Core's JSON parser finds a key missing or unreadable.
     */
    public static class PayloadEvent {

        public final static long VALUE_NOT_DEFINED = -1;

        public PayloadType payloadType = PayloadType.TYPE_NOT_IDENTIFIED;

        public long contentID = 0;
        public double timeStamp = 0;
        public float confidence = 0.0f;

        public int referenceTime = 0;
        public int offset = 0;
    }

    /**
     * Defaults to an INFO_NOTHING info alarm with a null message when the JSON carries no usable
     * values.
     */
    public static class AlarmEvent {

        public AlarmEventType type = AlarmEventType.TYPE_INFO;
        public AlarmEventCode code = AlarmEventCode.INFO_NOTHING;
        public String message = null;
    }

    public void onPayload(PayloadEvent watermarkData);

    public void onDebug(String message);

    public void onAlarm(AlarmEvent alarm);
}
