package com.zenvabex.sdkinteractivity;

/* 
 * "Reader" interface
 * To be fired when any of the detected methods are fired  
 */
public interface AMReaderInterface {
	
	
	/* 
	 * When an image watermark is fired
	 */
	public void imageWatermarkDetected();
	
	/* 
	 * When an audio watermark is fired
	 */
	public void audioWatermarkDetected();
	
	/* 
	 * When a barcode is fired
	 */
	public void barcodeDetected(String cpmID);

	/* 
	 * When a QR is fired
	 */
	public void qrDetected(String cpmID);
	
}
