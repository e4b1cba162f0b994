/*
 * Adds to the resolver callbacks notices for the start and end of reading, each found payload id,
 * and the success or failure code of an offline-list update.
 */
package com.zenvabex.sdkinteractivity.resolver.API;

import com.zenvabex.sdkinteractivity.util.AMUpdateOfflineListResponseCode;

public interface AMExtendedResolverInterface extends AMResolverInterface {
	
	public void didStartReadingProcess();
	public void didFinishReadingProcess();
	public void didFindPayload(Long payloadID);
	public void didUpdateSuccess(AMUpdateOfflineListResponseCode code);
	public void didUpdateFailed(AMUpdateOfflineListResponseCode code);
	
}
