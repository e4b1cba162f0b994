package com.zenvabex.sdkinteractivity;

import static com.minotia.logout_.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.digimarc.dms.Detections;
import com.minotia.logout_.AppHarness;
import com.zenvabex.sdkinteractivity.audio.AMAudioService;
import com.zenvabex.sdkinteractivity.camera.audio.AMCameraAudioManager;
import com.zenvabex.sdkinteractivity.contents.AMWebViewActivity;
import com.zenvabex.sdkinteractivity.example.AudioScreenExample;
import com.zenvabex.sdkinteractivity.reader.AMCameraWrapper;
import com.zenvabex.sdkinteractivity.reader.AMSurfaceView;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

/** J55 the camera reader in a caller's container; J57 the reader screens, through an app's screen built on AMAudio. */
@RunWith(RobolectricTestRunner.class)
public class ReaderScreensTest {

	private static final String PAGE = "http://127.0.0.1:8100/contenido/paginas/programa.html";

	@Rule
	public AppHarness app = new AppHarness();

	@Test
	public void cameraReaderFeedsItsFramesAndOpensAQrCodesPage() {
		Activity activity = app.start(Activity.class, new Intent());
		RelativeLayout container = new RelativeLayout(activity);
		activity.setContentView(container);
		Resolved caller = new Resolved(null);
		AMCameraAudioManager reader = new AMCameraAudioManager(activity, container, caller, caller, caller);
		// A device without a camera: the caller is told
		assertFalse(reader.checkDeviceHasCamera());
		assertTrue(caller.cameraFailed);
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		assertTrue(reader.checkDeviceHasCamera());

		AMSurfaceView preview = new AMSurfaceView(activity, null);
		container.addView(preview, 0);
		reader.setSurfaceView(preview);
		reader.startCameraAudio();
		preview.surfaceCreated(preview.getHolder()); // as Android calls it once the preview has its surface
		Camera camera = ReflectionHelpers.getField(AMCameraWrapper.get(), "camera");
		shadowOf(camera).invokePreviewCallback(new byte[460800]);
		shadowOf(camera).invokePreviewCallback(new byte[460800]);
		assertEquals(2, Detections.imageFrames());
		waitFor("the microphone's audio in the decoder", () -> Detections.audioBytes() > 0);

		Detections.qrCode(PAGE);
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(AMWebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(PAGE, page.getStringExtra("url"));
		// A QR code that holds no web address, read after the reader's pause of 2.5 s, opens nothing
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		Detections.qrCode("tel:600000000");
		assertNull(shadowOf(activity).getNextStartedActivity());
		reader.closeCameraAudio();
	}

	@Test
	public void appScreenOnAMAudioShowsTheServiceAndGoesBackToListening() {
		AudioScreenExample screen = app.start(AudioScreenExample.class, new Intent());
		waitFor("the microphone's audio in the decoder", () -> Detections.audioBytes() > 0);
		Detections.audio("16570002");
		waitFor("the service", () -> screen.service != null);
		View overlay = screen.findViewById(R.id.linearPainter);
		// The handshake was refused: paintService showed nothing; the overlay begins behind the licence check
		assertEquals(View.GONE, overlay.getVisibility());
		screen.paintServiceControl(screen.service);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		ListView list = (ListView) screen.findViewById(R.id.listView);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Vídeo del capítulo", ((TextView) row.findViewById(R.id.midText)).getText().toString());
		// Back leaves the service for listening; back again leaves the screen
		screen.onBackPressed();
		assertEquals(View.GONE, overlay.getVisibility());
		assertFalse(screen.isFinishing());
		screen.onBackPressed();
		assertTrue(screen.isFinishing());

		// An app whose manifest lacks the capture service: the screen is told audio failed
		shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
				new ComponentName(RuntimeEnvironment.getApplication(), AMAudioService.class));
		assertTrue(app.start(AudioScreenExample.class, new Intent()).audioFailed);
	}
}
