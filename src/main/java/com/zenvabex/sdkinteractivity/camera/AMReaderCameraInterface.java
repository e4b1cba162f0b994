package com.zenvabex.sdkinteractivity.camera;

/**
 * cpmId carries the decoded text of the barcode or QR code.
 */
public interface AMReaderCameraInterface {
	
	public void imageWatermarkDetected(); 
	public void barcodeDetected(String cpmId);
	public void qrDetected(String cpmId);

}
