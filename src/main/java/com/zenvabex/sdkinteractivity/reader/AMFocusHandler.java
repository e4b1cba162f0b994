/*
 * Handler that runs autofocus on its surface view when it gets an autofocus message. Messages with
 * any other what code are only passed on to the base Handler.
 */
package com.zenvabex.sdkinteractivity.reader;

import android.os.Handler;
import android.os.Message;

import com.zenvabex.sdkinteractivity.R;

public class AMFocusHandler extends Handler {
  private AMSurfaceView surfaceView;

  public AMFocusHandler(AMSurfaceView surfaceView) {
    this.surfaceView = surfaceView;
  }

  @Override
  public void handleMessage(Message message) {
    if (message.what == R.id.autofocus_message) {
      surfaceView.doAutoFocus();
    }
    super.handleMessage(message);
  }
}
