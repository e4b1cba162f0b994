// Stand-in for the proprietary Digimarc DMS SDK's DMSPayload (com.digimarc.dms),
// written from this project's callers in com.zenvabex.sdkinteractivity; only the members they use.
package com.digimarc.dms;

import com.digimarc.dms.resolver.Payload;

/** A payload read: its text id (the code's text for a barcode or QR code) and the form the resolver takes. */
public class DMSPayload {

	private final String cpmId;
	private final Payload payloadForResolver;

	public DMSPayload(String cpmId, Payload payloadForResolver) {
		this.cpmId = cpmId;
		this.payloadForResolver = payloadForResolver;
	}

	public String getCpmId() {
		return cpmId;
	}

	public Payload getPayloadForResolver() {
		return payloadForResolver;
	}
}
