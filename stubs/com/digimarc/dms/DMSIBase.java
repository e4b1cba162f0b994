// Stand-in for the proprietary Digimarc DMS SDK's DMSIBase (com.digimarc.dms),
// written from this project's callers in com.zenvabex.sdkinteractivity; only the members they use.
package com.digimarc.dms;

public interface DMSIBase {

	/** How hard the readers look: the profiles of the readers' configuration. */
	enum DMS_PROFILES {
		HIGH, MEDIUM
	}
}
