package com.zenvabex.sdkinteractivity.camera;

/**
 * s carries the decoded text of the barcode or QR code.
 */
public interface AMReaderCameraInterface {
	
	public void imageWatermarkDetected(); 
	public void barcodeDetected(String s);
	public void qrDetected(String s);

}
