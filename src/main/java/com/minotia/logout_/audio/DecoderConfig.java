package com.minotia.logout_.audio;

/**
 * Plain holder. The fields are public and can be changed after construction.
 */
public class DecoderConfig {
    public int contentID;
    public int timeStamp;
    public String license;

    public DecoderConfig(int contentID, int timeStamp, String license) {
        this.contentID = contentID;
        this.timeStamp = timeStamp;
        this.license = license;
    }
}
