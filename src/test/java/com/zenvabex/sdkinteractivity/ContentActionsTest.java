package com.zenvabex.sdkinteractivity;

import static com.minotia.logout_.AppHarness.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.minotia.logout_.AppHarness;
import com.zenvabex.sdkinteractivity.audio.AMAudioManager;
import com.zenvabex.sdkinteractivity.contents.AMLocationContentActivity;
import com.zenvabex.sdkinteractivity.contents.AMMapsContentActivity;
import com.zenvabex.sdkinteractivity.contents.AMWebViewActivity;
import com.zenvabex.sdkinteractivity.util.AMInfoAccess;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** J54: each content's action from the overlay, and each access annotated. */
@RunWith(RobolectricTestRunner.class)
public class ContentActionsTest {

	/**
	 * The page served by the local stub server, expected both as the URL row's target and inside
	 * the share text.
	 */
	private static final String PAGE = "http://127.0.0.1:8100/contenido/paginas/programa.html";
	private Activity activity;
	private ShadowActivity screen;

	/** The servers and the app's process, without its screens: a caller's activity hosts the reader. */
	@Rule
	public AppHarness app = new AppHarness();

	@Before
	public void setUp() {
		activity = app.start(Activity.class, new Intent());
		screen = shadowOf(activity);
	}

	@Test
	public void eachContentOfTheOverlayActsAndItsAccessIsAnnotated() {
		RelativeLayout container = new RelativeLayout(activity);
		activity.setContentView(container);
		Resolved caller = new Resolved(null);
		AMAudioManager reader = new AMAudioManager(activity, container, caller, caller);
		reader.startAudio();
		reader.getText2c("todo");
		waitFor("the service", () -> caller.service != null);
		reader.paintServiceControl(caller.service);
		// The access is annotated asynchronously after the control is painted; every later content
		// access must carry this same id.
		waitFor("the access annotated", () -> AMInfoAccess.getIdAccess() != null);
		ListView list = (ListView) activity.findViewById(R.id.listView);

		tap(list, 0);
		assertStarted(AMWebViewActivity.class, "url", PAGE);
		tap(list, 1);
		Intent video = next().intent;
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals("video/*", video.getType());
		tap(list, 2);
		// The call and calendar rows ask for confirmation first; only after the positive button is
		// pressed and the main looper idled is their screen started.
		confirm();
		ShadowActivity.IntentForResult call = next();
		assertEquals(Uri.parse("tel:600000000"), call.intent.getData());
		// The call is started for result with request code 2; the mail below uses 4.
		assertEquals(2, call.requestCode);
		tap(list, 3);
		ShadowActivity.IntentForResult mailForResult = next();
		Intent mail = mailForResult.intent;
		assertEquals(4, mailForResult.requestCode);
		assertEquals("text/html", mail.getType());
		assertArrayEquals(new String[] {"contacto@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		tap(list, 4);
		confirm();
		Intent calendar = next().intent;
		assertEquals(Intent.ACTION_EDIT, calendar.getAction());
		assertEquals("LogOut: capítulo 3", calendar.getStringExtra("title"));
		tap(list, 5);
		assertEquals(40.4168, assertStarted(AMLocationContentActivity.class, "title", "El estudio").getDoubleExtra("lat", 0), 0);
		tap(list, 6);
		assertStarted(AMMapsContentActivity.class, "map", "cine");
		tap(list, 7);
		// The share row starts nothing at once, so the test polls until its screen appears; the
		// chooser carries the actual share intent in EXTRA_INTENT.
		waitFor("the image to share", () -> screen.peekNextStartedActivity() != null);
		Intent share = next().intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/*", share.getType());
		assertEquals("Comparte LogOut " + PAGE, share.getStringExtra(Intent.EXTRA_TEXT));
		tap(list, 8);
		// Row 8 starts no screen, though its access still counts toward the ten.
		assertNull(screen.getNextStartedActivity());

		// Offline, a web content opens nothing; its access is still annotated
		ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the device look offline.
		shadowOf(network).setActiveNetworkInfo(null);
		tap(list, 9);
		assertNull(screen.getNextStartedActivity());
		waitFor("ten content accesses", () -> app.servers.portal.contentAccesses().size() == 10);
		List<String> contents = new ArrayList<String>();
		for (String[] access : app.servers.portal.contentAccesses()) {
			assertEquals(AMInfoAccess.getIdAccess(), access[0]);
			contents.add(access[1]);
		}
		// Accesses reach the portal asynchronously in any order, so the content ids are sorted
		// before comparison; 3001 appears twice.
		contents.sort(null);
		assertEquals("[3001, 3001, 3002, 3003, 3004, 3005, 3006, 3007, 3008, 3011]", contents.toString());
	}

	private static void tap(ListView list, int position) {
		// Each row is built afresh with no convertView, and the click goes to its
		// linearLayoutBottom view rather than to the list item.
		list.getAdapter().getView(position, null, list).findViewById(R.id.linearLayoutBottom).performClick();
	}

	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The screen started last, with its request code (-1 for none); the record of started screens is emptied. */
	private ShadowActivity.IntentForResult next() {
		// Keeps the last entry of the for-result record, where a plain start has request code -1.
		ShadowActivity.IntentForResult last = null;
		for (ShadowActivity.IntentForResult started; (started = screen.getNextStartedActivityForResult()) != null; ) {
			last = started;
		}
		// The plain record is drained too, so screens started by this tap cannot show up in the
		// next one's assertions.
		while (screen.getNextStartedActivity() != null) {
		}
		return last;
	}

	private Intent assertStarted(Class<?> screenClass, String extra, String value) {
		Intent intent = next().intent;
		assertEquals(screenClass.getName(), intent.getComponent().getClassName());
		assertEquals(value, intent.getStringExtra(extra));
		return intent;
	}


}
