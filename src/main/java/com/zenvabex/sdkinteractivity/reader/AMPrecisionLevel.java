/*
 * The two precision levels, high and low, that the reader offers.
 */
package com.zenvabex.sdkinteractivity.reader;

public enum AMPrecisionLevel {
	AQ_HIGH_PRECISION, AQ_LOW_PRECISION;
}
