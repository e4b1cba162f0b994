/*
 * Callback contract that reports which content was selected and when the content list was
 * dismissed.
 */
package com.zenvabex.sdkinteractivity.painter.API;

import com.zenvabex.sdkinteractivity.model.contents.factory.AMContentModel;

public interface AMContentCameraPainterInterface {

	public abstract void didSelectedContent(AMContentModel content );

	public abstract void contentsDismissed();
	
		
}
