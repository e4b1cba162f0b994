/*
 * Robolectric tests of the home screen that opens after login. Each test gets a ModulesActivity
 * through the AppHarness rule, either by launching the login screen and tapping the anonymous
 * button or through app.home with an account. The tests then click tiles, bottom buttons and
 * action-bar icons, and check the intents that were started, the dialogs and toasts shown, the
 * static flags in ActionBarUtils and InterAppTionSDK, and the back office's counters. Asynchronous
 * work such as the splash, the carousel turns, the sync and the socket is awaited by polling with
 * waitFor rather than by fixed sleeps.
 */
package com.minotia.logout_.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.minotia.logout_.AppHarness;
import com.minotia.logout_.ApplicationUtils;
import com.minotia.logout_.InterAppTionSDK;
import com.minotia.logout_.R;
import com.minotia.logout_.controllers.LOVideoStreaming;
import com.minotia.logout_.controllers.TWHtmlViewController;
import com.minotia.logout_.models.TWModule;
import com.minotia.logout_.modules.EventsContainer;
import com.minotia.logout_.modules.ModuleNews;
import com.minotia.logout_.modules.ModulePerfiles;
import com.minotia.logout_.modules.ModuleWiki;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J9-J13: the home screen, its bottom buttons, the sync screen, the update prompt and the action bar. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * Every test goes through this rule to launch screens, click, wait and read the servers'
	 * counters and catalogue.
	 */
	@Rule
	public AppHarness app = new AppHarness();

	/**
	 * Finds a module's tile index by a linear search over home.modules, whose order is the order
	 * of the grid's children and of carouselViews. With the order asserted in j9, module 106 gives
	 * index 5. A missing module fails the test with a message naming the id, instead of returning
	 * a bad index that would fail later and less clearly.
	 */
	private static int tile(ModulesActivity home, int moduleId) {
		for (int i = 0; i < home.modules.size(); i++) {
			if (home.modules.get(i)._id == moduleId) return i;
		}
		throw new AssertionError("no tile of module " + moduleId);
	}

	@Test
	public void j9TheTilesComeInOrderAndSizeAfterTheSplashAndTheirCarouselsTurn() {
		// The anonymous path reaches home without credentials, unlike the other tests, which sign
		// in through app.home.
		LoginMain login = app.launch();
		app.click(login, R.id.anonymousButton);
		final ModulesActivity home = app.openHome(login);
		// The splash is checked before any wait, because only then does the following wait prove
		// that it actually goes from visible to gone.
		assertEquals(View.VISIBLE, home.findViewById(R.id.splashScreen).getVisibility());
		app.waitFor("the splash", () -> home.findViewById(R.id.splashScreen).getVisibility() == View.GONE);

		// by position; Premium's condition (tag "premium") is not met
		List<Integer> ids = new ArrayList<>();
		for (TWModule module : home.modules) ids.add(module._id);
		// The list has twelve ids, the same count the grid's children must match next, so each
		// tile is a view for one module.
		assertEquals(Arrays.asList(101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 113), ids);
		GridLayout grid = (GridLayout) home.findViewById(R.id.gridLayout);
		assertEquals(12, grid.getChildCount());
		// the easy-share tiles span 8 x 4 cells, the others 4 x 2 (a cell less the margins)
		int small = grid.getChildAt(0).getLayoutParams().width;
		assertTrue(small > 0);
		for (int i = 0; i < ids.size(); i++) {
			GridLayout.LayoutParams cell = (GridLayout.LayoutParams) grid.getChildAt(i).getLayoutParams();
			boolean big = ids.get(i) == 106 || ids.get(i) == 109;
			// Worked example: if small is 100, tiles 106 and 109 are 2*100+8 = 208 wide and 100
			// high, and the others are 100 wide and (100+8)/2-8 = 46 high in integer division.
			assertEquals(big ? 2 * small + 8 : small, cell.width);
			assertEquals(big ? small : (small + 8) / 2 - 8, cell.height);
		}
		// Child 5 is module 106 by the id order asserted above.
		assertEquals("Comparte", ((TextView) grid.getChildAt(5).findViewById(R.id.destacadosText)).getText().toString());

		// every 5 s each carousel goes on a page (Comparte: its icon and two events)
		final ViewPager share = home.carouselViews.get(tile(home, 106));
		assertEquals(3, share.getAdapter().getCount());
		// The test only requires the current page to leave page 0; the exact interval is not
		// measured.
		AppHarness.waitFor("a turn of the carousels", () -> share.getCurrentItem() > 0);
	}

	@Test
	public void j9ATapOnEachKindOfCarouselPage() {
		ModulesActivity home = app.home("ana@mail.example", "ana123");
		// The one-argument tapTile taps the icon page, while the three-argument form below picks a
		// carousel page by index.
		app.tapTile(home, 111); // the module's icon: its screen
		Intent news = AppHarness.started(home, ModuleNews.class);
		assertEquals("Noticias", news.getStringExtra("moduleName"));
		app.tapTile(home, 106, 1); // an event of the carousel: the event's screen
		AppHarness.started(home, TWHtmlViewController.class);
		// The event the tapped page opens is read from the SDK's static dispatch slot, not from
		// the intent.
		assertEquals(1004, InterAppTionSDK.getEventToDispatch()._id);
		app.tapTile(home, 113); // a "VideoKey:" module: its stream
		AppHarness.started(home, LOVideoStreaming.class);
		assertTrue(InterAppTionSDK.getEventToDispatch().eventContentFile.fileTag.endsWith("contenido/streaming.mp4"));
		// Only the tap on module 111's icon counts as a view of that module, so exactly one is
		// expected.
		assertEquals(1, app.servers.backOffice.counter("json_visualizado_modulo", "111"));
	}

	@Test
	public void j9AnEmptyContentFolderStillGivesItsCarouselPage() throws Exception {
		ModulesActivity home = app.home("ana@mail.example", "ana123");
		// Downloads must finish first, otherwise a running download could refill the folder after
		// it is deleted.
		AppHarness.waitForDownloads();
		ViewPager share = home.carouselViews.get(tile(home, 106));
		File folder = new File(home.modules.get(tile(home, 106)).carruselInfo.carruselItems.get(0).file.getFolderContentForFile());
		ApplicationUtils.deleteDirectory(folder);
		assertTrue(folder.mkdirs()); // as an interrupted download leaves it
		// The adapter must still build page 0 for an empty content folder rather than fail.
		assertNotNull(share.getAdapter().instantiateItem(share, 0));
	}

	@Test
	public void j10TheFourBottomButtonsOpenTheAbstractModules() {
		ModulesActivity home = app.home("ana@mail.example", "ana123");
		// clickText finds buttons by their visible label, so a change to these strings breaks the
		// test.
		app.clickText(home, "Wiki");
		assertEquals("Wiki", AppHarness.started(home, ModuleWiki.class).getStringExtra("moduleName"));
		app.clickText(home, "Llamadas");
		// The calls button is told apart from the messages button by its fatherId, because both
		// start EventsContainer.
		assertEquals(202, AppHarness.started(home, EventsContainer.class).getIntExtra("fatherId", 0));
		app.clickText(home, "Mensajes");
		assertEquals("Mensajes", AppHarness.started(home, EventsContainer.class).getStringExtra("moduleName"));
		app.clickText(home, "Contactos");
		Intent contacts = AppHarness.started(home, ModulePerfiles.class);
		assertEquals("Contactos", contacts.getStringExtra("moduleName"));
		assertEquals(204, contacts.getIntExtra("moduleId", 0));
	}

	@Test
	public void j11TheSyncButtonOpensTheWaitingScreenWhichTheSyncRefreshes() {
		ModulesActivity home = app.home("ana@mail.example", "ana123");
		home.findViewById(R.id.synchronizedImageView).performClick();
		// app.start turns the started intent into a running WaitingActivity so that its views can
		// be read.
		WaitingActivity waiting = (WaitingActivity) app.start(AppHarness.started(home, WaitingActivity.class));
		// Before any sync the sync image is hidden.
		assertEquals(View.INVISIBLE, waiting.findViewById(R.id.syncImg).getVisibility());
		// The SDK must keep this exact instance as its waiting screen, because the sync below
		// refreshes this instance rather than opening a new one.
		assertSame(waiting, InterAppTionSDK.getWaitingActivity());

		// the decoder hears the first chapter, then its clock: synchronized
		AppHarness.decoder().didFindPayload(16566101L);
		AppHarness.decoder().didFindPayload(16566514L);
		AppHarness.waitFor("the synchronized state", () -> ActionBarUtils.mSynchronized);
		assertEquals(View.VISIBLE, waiting.findViewById(R.id.syncImg).getVisibility());
		// the open waiting screen is refreshed, no second one is opened
		assertEquals(null, shadowOf(waiting).peekNextStartedActivity());
		assertEquals(1, InterAppTionSDK.getInstance(waiting).getCurrentCampaign()._id);
	}

	@Test
	public void j12ANewerVersionAsksForTheUpdateAndWillNotBeDismissed() throws Exception {
		// The catalogue is edited before home loads so that the update check reads the new values.
		// Each edit replaces exact text, so it depends on the catalogue's formatting.
		app.editCatalogue("json_eventos2.json", "\"nuAndroid\": \"0\"", "\"nuAndroid\": \"1\"");
		app.editCatalogue("json_eventos2.json", "\"rvAndroid\": \"1.1\"", "\"rvAndroid\": \"1.2\"");
		ModulesActivity home = app.home("ana@mail.example", "ana123");
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Para continuar necesita actualizar la app", shadowOf(prompt).getMessage().toString());
		// Back must leave the prompt showing, so the user cannot skip the update.
		prompt.onBackPressed();
		assertTrue(prompt.isShowing());
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the work posted by the button run before the started activity is read.
		AppHarness.idle();
		Intent store = shadowOf(home).getNextStartedActivity();
		assertEquals("market://details?id=com.minotia.logout_", store.getDataString());
		// After sending the user to the store, home finishes.
		assertTrue(home.isFinishing());
	}

	@Test
	public void j13TheActionBarShowsItsIconsAndSponsorAndSharesTheApp() {
		final ModulesActivity home = app.home("ana@mail.example", "ana123");
		// The socket icon is set asynchronously, so the flag is awaited before the icons are read.
		AppHarness.waitFor("the socket", () -> ActionBarUtils.mSocketState);
		// Icons are compared by the resource id their drawable was created from, through
		// resource() below.
		assertEquals(R.drawable.navigation_socket_on, resource((ImageView) home.findViewById(R.id.confidenceSocketImage)));
		assertEquals(R.drawable.navigation_confidence_off, resource((ImageView) home.findViewById(R.id.confidenceAudioImage)));
		assertEquals(R.drawable.bottombar_sync_off, resource((ImageView) home.findViewById(R.id.synchronizedImageView)));
		assertNotNull(((ImageView) home.findViewById(R.id.patroImage)).getDrawable());

		app.click(home, R.id.navigationShareImage);
		Dialog share = ShadowDialog.getLatestDialog();
		assertSame(home.getShareAppDialog(), share);
		share.findViewById(R.id.shareEmailImage).performClick();
		// The mail goes through a chooser started for result, and the mail intent itself is
		// wrapped in its EXTRA_INTENT.
		Intent chooser = shadowOf(home).getNextStartedActivityForResult().intent;
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("contenido/paginas/programa.html"));
		// Returning RESULT_OK for the chooser is what makes the screen show the thanks toast.
		shadowOf(home).receiveResult(chooser, Activity.RESULT_OK, null);
		assertEquals(home.getString(R.string.share_app_thanks), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void j13SharingWithAnAppThatIsNotThereSaysSo() {
		ModulesActivity home = app.home("ana@mail.example", "ana123");
		// With checkActivities(true), Robolectric's startActivity throws ActivityNotFoundException
		// when nothing resolves the intent, which drives the app's not-installed path.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		app.click(home, R.id.navigationShareImage);
		ShadowDialog.getLatestDialog().findViewById(R.id.shareWhatsappImage).performClick();
		assertEquals("WhatsApp no está instalado", ShadowToast.getTextOfLatestToast());
		// The share dialog is closed even though the share failed.
		assertFalse(home.getShareAppDialog().isShowing());
	}

	private static int resource(ImageView view) {
		// Reads, through the drawable's shadow, the resource id the drawable was created from.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}
}
