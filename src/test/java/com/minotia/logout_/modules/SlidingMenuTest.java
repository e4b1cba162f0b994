/*
 * Checks the sliding menu of the home screen: the push switch, help tutorial, contact mail, terms
 * and FAQ pages, and the profile picture. Each test opens the menu with menu(), taps an entry with
 * app.click and checks started intents, alert messages, toasts, the user record kept by the back
 * office and the stored picture file. The picture tests first register gallery and camera apps
 * with galleryAndCamera, then hand results back through receiveResult, as the chooser would.
 */
package com.minotia.logout_.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.View;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.minotia.logout_.AppHarness;
import com.minotia.logout_.ApplicationUtils;
import com.minotia.logout_.InterAppTionSDK;
import com.minotia.logout_.R;
import com.minotia.logout_.client.ModulesActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** J14-J18: the sliding menu's push switch, help, contact, terms and FAQ, and profile picture. */
@RunWith(RobolectricTestRunner.class)
public class SlidingMenuTest {

	/**
	 * A new harness per test gives each test fresh servers and a fresh user record.
	 */
	@Rule
	public AppHarness app = new AppHarness();

	/** Ana's home screen with its sliding menu open. */
	private ModulesActivity menu() {
		ModulesActivity home = app.home("ana@mail.example", "ana123");
		app.click(home, R.id.navigationConfig);
		// The later checks assume the menu is open, so this is asserted here.
		assertTrue(home.getSlidingMenu().isMenuShowing());
		return home;
	}

	private static String alert() {
		// Reads the message of the latest alert dialog, which the offline cases show.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void j14PushGoesOffAndOnAgain() {
		ModulesActivity home = menu();
		ToggleButton push = (ToggleButton) home.findViewById(R.id.slidingSwitchButton);
		// Push starts on for this user.
		assertTrue(push.isChecked());
		push.performClick();
		assertFalse(push.isChecked());
		// The switch change is sent in the background, so the test polls the back office's user
		// "1".
		AppHarness.waitFor("push off", () -> !app.servers.backOffice.user("1").push);
		push.performClick();
		assertTrue(push.isChecked());
		AppHarness.waitFor("push on", () -> app.servers.backOffice.user("1").push);
	}

	@Test
	public void j14OfflineTheSwitchStaysAndSaysWhy() {
		ModulesActivity home = menu();
		app.setOnline(false);
		ToggleButton push = (ToggleButton) home.findViewById(R.id.slidingSwitchButton);
		push.performClick();
		// Offline, the switch stays on, an alert gives the reason, and the back office still has
		// push on.
		assertTrue(push.isChecked());
		assertEquals(home.getString(R.string.error_conexion_preferences), alert());
		assertTrue(app.servers.backOffice.user("1").push);
	}

	@Test
	public void j15HelpShowsTheTutorialPages() {
		ModulesActivity home = menu();
		app.click(home, R.id.slidingAyuda);
		Intent help = AppHarness.started(home, LateralMenuTutorial.class);
		assertEquals("Ayuda", help.getStringExtra("moduleName"));
		LateralMenuTutorial tutorial = (LateralMenuTutorial) app.start(help);
		assertEquals("Ayuda", ((TextView) tutorial.findViewById(R.id.navigationModuleText)).getText().toString());
		ViewPager pages = (ViewPager) tutorial.findViewById(R.id.pager);
		// The help tutorial has four pages, and the pager can go to the last one.
		assertEquals(4, pages.getAdapter().getCount());
		pages.setCurrentItem(3);
		AppHarness.idle();
		assertEquals(3, pages.getCurrentItem());

		// Recreated by the system, the pages show their pictures again.
		tutorial = app.controller(tutorial).recreate().get();
		AppHarness.idle();
		pages = (ViewPager) tutorial.findViewById(R.id.pager);
		// The ViewPager creates its page views only on measure and layout, so without these steps
		// it would have no children to check.
		pages.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		pages.layout(0, 0, 1080, 1920);
		assertTrue(pages.getChildCount() > 0);
		for (int i = 0; i < pages.getChildCount(); i++) {
			assertNotNull(((ImageView) pages.getChildAt(i).findViewById(R.id.touchImageTuto)).getDrawable());
		}

		// Help from the tutorial's own menu opens no second tutorial; "Saltar" leaves it
		app.click(tutorial, R.id.navigationConfig);
		app.click(tutorial, R.id.slidingAyuda);
		// In the tutorial, help only closes the menu and starts nothing.
		assertFalse(tutorial.getSlidingMenu().isMenuShowing());
		assertNull(shadowOf(tutorial).getNextStartedActivity());
		// The skip button finishes the tutorial.
		app.clickText(tutorial, tutorial.getString(R.string.tutorial_skip));
		assertTrue(tutorial.isFinishing());
	}

	@Test
	public void j16ContactByEmail() {
		ModulesActivity home = menu();
		app.click(home, R.id.slidingContacto);
		// The contact entry starts a chooser whose EXTRA_INTENT is the send-mail intent.
		Intent chooser = shadowOf(home).getNextStartedActivity();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("contact@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("App Logout_", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The menu closes after the contact entry.
		assertFalse(home.getSlidingMenu().isMenuShowing());
	}

	@Test
	public void j16WithNoMailAppTheAppSaysSo() {
		ModulesActivity home = menu();
		// Robolectric then throws from startActivity when no activity matches, which is the case
		// here, so the app shows a toast instead.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		app.click(home, R.id.slidingContacto);
		assertEquals("No dispone de clientes de correo instalados", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void j17TermsAndFaqPages() {
		ModulesActivity home = menu();
		app.click(home, R.id.slidingCondiciones);
		// The terms page loads its fixed URL in the web view.
		LateralMenuCondiciones terms = (LateralMenuCondiciones) app.start(AppHarness.started(home, LateralMenuCondiciones.class));
		assertEquals("http://www.appmaker.example/logout_privacidad.html",
				shadowOf((WebView) terms.findViewById(R.id.webView)).getLastLoadedUrl());

		// FAQ from the terms' own menu: the terms close first
		app.click(terms, R.id.navigationConfig);
		app.click(terms, R.id.slidingFAQ);
		// FAQ from the terms' menu finishes the terms screen before starting the FAQ.
		assertTrue(terms.isFinishing());
		LateralMenuFAQ faq = (LateralMenuFAQ) app.start(AppHarness.started(terms, LateralMenuFAQ.class));
		assertEquals("http://www.appmaker.example/logout_faq.html",
				shadowOf((WebView) faq.findViewById(R.id.webView)).getLastLoadedUrl());
		// The back image finishes the FAQ screen.
		app.click(faq, R.id.navigationBackImage);
		assertTrue(faq.isFinishing());
	}

	@Test
	public void j17OfflineTheTermsSayThereIsNoConnection() {
		ModulesActivity home = menu();
		app.setOnline(false);
		app.click(home, R.id.slidingCondiciones);
		// Offline, an alert replaces the terms screen and nothing starts.
		assertEquals(home.getString(R.string.connection_error_message), alert());
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	/** The device's gallery and camera apps, as the picker finds them. */
	private static void galleryAndCamera() {
		// Registers one app for the gallery intent and one for the camera intent, so the picker
		// can find them by package name.
		for (Intent intent : new Intent[] {new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
				new Intent(MediaStore.ACTION_IMAGE_CAPTURE)}) {
			ResolveInfo app = new ResolveInfo();
			app.activityInfo = new ActivityInfo();
			app.activityInfo.packageName = intent.getAction().equals(Intent.ACTION_PICK) ? "example.gallery" : "example.camera";
			app.activityInfo.name = "Main";
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, app);
		}
	}

	private static File photo(File file) throws Exception {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A 600x400 picture lets the tests check cropping and rotation from its size.
			Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	@Test
	public void j18AProfilePictureFromTheGallery() throws Exception {
		ModulesActivity home = menu();
		galleryAndCamera();
		app.click(home, R.id.slidingUserImage);
		// The picture entry starts the chooser for a result.
		Intent chooser = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals("example.gallery", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());
		Parcelable[] others = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
		// The camera intent is offered in EXTRA_INITIAL_INTENTS, next to the gallery.
		assertEquals("example.camera", ((Intent) others[0]).getPackage());

		File picked = photo(new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png"));
		shadowOf(home).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		// The stored picture's id is kept in the preferences named after the user id, "1".
		int imageId = home.getSharedPreferences("1", 0).getInt("UserImageId", -1);
		assertTrue(new File(ApplicationUtils.getUserImagesPath(imageId)).isFile());
		Bitmap shown = ((android.graphics.drawable.BitmapDrawable) ((ImageView) home.findViewById(R.id.slidingUserImage)).getDrawable()).getBitmap();
		// Worked example: a 600x400 pick is shown as 400x400, the square of its shorter side.
		assertEquals(400, shown.getWidth());
		assertEquals(400, shown.getHeight());

		// A picked file that cannot be read leaves the picture as it is.
		app.click(home, R.id.slidingUserImage);
		chooser = shadowOf(home).getNextStartedActivityForResult().intent;
		shadowOf(home).receiveResult(chooser, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.png"))));
		// assertSame proves the shown bitmap object was not replaced.
		assertSame(shown, ((android.graphics.drawable.BitmapDrawable) ((ImageView) home.findViewById(R.id.slidingUserImage)).getDrawable()).getBitmap());

		// A photo taken turned (EXIF: rotate 90) is stored upright.
		File turned = new File(RuntimeEnvironment.getApplication().getCacheDir(), "turned.jpg");
		try (FileOutputStream out = new FileOutputStream(turned)) {
			Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		ExifInterface exif = new ExifInterface(turned.getAbsolutePath());
		// The EXIF tag marks the 600x400 JPEG as turned by 90 degrees.
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		app.click(home, R.id.slidingUserImage);
		chooser = shadowOf(home).getNextStartedActivityForResult().intent;
		shadowOf(home).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(turned)));
		BitmapFactory.Options stored = new BitmapFactory.Options();
		// Only the bounds are decoded, enough to compare the stored picture's sides.
		stored.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(ApplicationUtils.getUserImagesPath(imageId), stored);
		// Turned upright, the stored picture is taller than it is wide.
		assertTrue(stored.outWidth + "x" + stored.outHeight, stored.outHeight > stored.outWidth);
	}

	@Test
	public void j18TheCameraWritesItsPhotoAndACancelledPickChangesNothing() throws Exception {
		ModulesActivity home = menu();
		galleryAndCamera();
		app.click(home, R.id.slidingUserImage);
		Intent chooser = shadowOf(home).getNextStartedActivityForResult().intent;
		shadowOf(home).receiveResult(chooser, Activity.RESULT_CANCELED, null);
		// A cancelled pick stores no picture id; -1 is the default read when none is set.
		assertEquals(-1, home.getSharedPreferences("1", 0).getInt("UserImageId", -1));

		app.click(home, R.id.slidingUserImage);
		chooser = shadowOf(home).getNextStartedActivityForResult().intent;
		Intent camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
		// The photo is written where the camera intent's EXTRA_OUTPUT points, as a camera app
		// would.
		photo(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		// Null data means the photo must be read from that output file.
		shadowOf(home).receiveResult(chooser, Activity.RESULT_OK, null);
		assertTrue(home.getSharedPreferences("1", 0).getInt("UserImageId", -1) > 0);
		assertTrue(((ImageView) home.findViewById(R.id.slidingUserImage)).getDrawable() instanceof android.graphics.drawable.BitmapDrawable);

		// A camera app may answer with an Intent that holds no Uri: the photo is in the file.
		app.click(home, R.id.slidingUserImage);
		chooser = shadowOf(home).getNextStartedActivityForResult().intent;
		// An intent with no Uri also falls back to the output file.
		shadowOf(home).receiveResult(chooser, Activity.RESULT_OK, new Intent());
		assertTrue(((ImageView) home.findViewById(R.id.slidingUserImage)).getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
		// The picture changes leave the active user as "1".
		assertEquals(InterAppTionSDK.getCurrentActiveUser().userId, "1");
	}
}
