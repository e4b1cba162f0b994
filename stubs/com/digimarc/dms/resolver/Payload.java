// Stand-in for the proprietary Digimarc DMS SDK's resolver payload (com.digimarc.dms.resolver),
// written from this project's callers in com.zenvabex.sdkinteractivity; only the members they use.
package com.digimarc.dms.resolver;

/** A payload as the resolver takes it: the watermark's number in decimal text. */
public class Payload {

	private final String payloadData;

	public Payload(String payloadData) {
		this.payloadData = payloadData;
	}

	public String getPayloadDataAsString() {
		return payloadData;
	}
}
