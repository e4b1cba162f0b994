// Stand-in for the proprietary Digimarc DMS SDK's DMSMessage (com.digimarc.dms),
// written from this project's callers in com.zenvabex.sdkinteractivity; only the members they use.
package com.digimarc.dms;

/** One detection: the payload that was read. */
public class DMSMessage {

	private final DMSPayload payload;

	public DMSMessage(DMSPayload payload) {
		this.payload = payload;
	}

	public DMSPayload getPayload() {
		return payload;
	}
}
