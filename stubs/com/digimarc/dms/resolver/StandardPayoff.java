// Stand-in for the proprietary Digimarc DMS SDK's resolver payoff (com.digimarc.dms.resolver),
// written from this project's callers in com.zenvabex.sdkinteractivity; only the members they use.
package com.digimarc.dms.resolver;

/** What a payload resolved to: its content, a URL. */
public class StandardPayoff {

	private final String content;

	public StandardPayoff(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}
}
