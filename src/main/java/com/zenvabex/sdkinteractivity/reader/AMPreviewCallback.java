/*
 * Feeds camera preview frames to the DMS manager. Each frame is counted by the FPS counter and
 * passed on with the stored preview width and height. The frame buffer is then handed back to the
 * camera wrapper.
 */
package com.zenvabex.sdkinteractivity.reader;

import android.hardware.Camera;

import com.digimarc.dms.DMSManager;

public class AMPreviewCallback implements Camera.PreviewCallback {

  // Preview data structure.
  private class PreviewInfo {
    public Camera.Size size;
    public int format;
  };

  private PreviewInfo info;
  
  DMSManager dmsManager = DMSManager.getInstance();
  AMOpsCounter fpsCounter = new AMOpsCounter("camera FPS");
  
  public AMPreviewCallback() {
    info =  new PreviewInfo();
  }
  
  public void setPreviewData(int format, Camera.Size size) {
    info.size = size;
    info.format = format;
  
  }
  
  // Android Preview Callback interface.
  @Override
  public void onPreviewFrame(byte[] data, Camera camera) {
 
      fpsCounter.signalEvent();
      // info.size stays null until setPreviewData runs, so that call must come before the first
      // frame arrives.
      dmsManager.incomingImageBuffer(data, info.size.width, info.size.height);

      AMCameraWrapper.get().bufferUseComplete(data);
  }
}
