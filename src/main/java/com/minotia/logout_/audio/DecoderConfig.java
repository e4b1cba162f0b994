/*
 * Holds the identifier and time-stamp bit counts and a license string, set together by the
 * constructor; the fields stay public and writable.
 */
package com.minotia.logout_.audio;

public class DecoderConfig {
    public int numIdentifierBits;
    public int numTimeStampBits;
    public String license;

    public DecoderConfig(int numIdentifierBits, int numTimeStampBits, String license) {
        this.numIdentifierBits = numIdentifierBits;
        this.numTimeStampBits = numTimeStampBits;
        this.license = license;
    }
}
