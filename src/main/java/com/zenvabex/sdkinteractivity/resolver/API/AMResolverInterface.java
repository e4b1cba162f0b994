/*
 * Callbacks driven by AMResolverAPI: startResolving from its constructor, then on the main thread
 * either foundService with the parsed service on code 0 or notFoundService with an error code.
 */
package com.zenvabex.sdkinteractivity.resolver.API;

import com.zenvabex.sdkinteractivity.model.AMServiceModel;
import com.zenvabex.sdkinteractivity.util.AMResolverErrorCode;
import com.zenvabex.sdkinteractivity.util.AMResolverSuccessCode;

public interface AMResolverInterface {
	
	public void startResolving();
	public void foundService(AMServiceModel service, AMResolverSuccessCode successCode);
	public void notFoundService(AMResolverErrorCode error);
	
}
