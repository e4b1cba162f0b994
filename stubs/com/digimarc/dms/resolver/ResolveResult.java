// Stand-in for the proprietary Digimarc DMS SDK's ResolveResult (com.digimarc.dms.resolver),
// written from this project's callers in com.zenvabex.sdkinteractivity; only the members they use.
package com.digimarc.dms.resolver;

/** A resolved payload and its payoff. */
public class ResolveResult {

	private final Payload payload;
	private final StandardPayoff standardPayoff;

	public ResolveResult(Payload payload, StandardPayoff standardPayoff) {
		this.payload = payload;
		this.standardPayoff = standardPayoff;
	}

	public Payload getPayload() {
		return payload;
	}

	public StandardPayoff getStandardPayoff() {
		return standardPayoff;
	}
}
