package com.minotia.logout_.controllers;

import static com.minotia.logout_.AppHarness.decoder;
import static com.minotia.logout_.AppHarness.idle;
import static com.minotia.logout_.AppHarness.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.graphics.Color;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.minotia.logout_.AppHarness;
import com.minotia.logout_.InterAppTionSDK;
import com.minotia.logout_.R;
import com.minotia.logout_.apis.SQLUniqueUserManager;
import com.minotia.logout_.client.ModulesActivity;
import com.minotia.logout_.client.ShareAppDialogTwitter;
import com.minotia.logout_.modules.ModuleColeccion;

import servers.StandIns;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;


/**
 * J37-J43: the tic-tac-toe quiz, the JSON card, the timed poll, the fake video calls, the scripted
 * chat and the synchronized screen, each woken as the back office wakes it (the socket's
 * sendEvent) with its content from the stand-in back office.
 */
@RunWith(RobolectricTestRunner.class)
public class InteractiveEventsTest {

	@Rule
	public AppHarness app = new AppHarness();

	private ModulesActivity home;

	/** The home screen once the first load has fetched the events' contents. */
	private void home() throws Exception {
		home = app.home("ana@mail.example", "ana123");
		AppHarness.waitForDownloads();
	}

	/** The back office sends the event over the socket; the screen of its type opens. */
	private <T extends Activity> T wake(int eventId, Class<T> screen) throws Exception {
		if (home == null) home();
		AppHarness.waitFor("the socket", () -> !app.servers.socket.registeredUsers().isEmpty());
		assertEquals(1, app.servers.socket.sendEvent(eventId, false));
		return app.start(screen, started(home, screen));
	}

	private static String text(Object window, int id) {
		View view = window instanceof Dialog ? ((Dialog) window).findViewById(id)
				: window instanceof View ? ((View) window).findViewById(id) : ((Activity) window).findViewById(id);
		return ((TextView) view).getText().toString();
	}

	// J37 tic-tac-toe quiz (14): cells 1-9 in rows, the centre one fixed ("fijada")
	//============================================================================================

	/** The answer that each cell's question takes as right (its okAnswer: 0 the first button). */
	private static final int[] OK_ANSWER = {0, 1, 0, 1, -1, 1, 0, 1, 0};

	private static View cell(Activity triki, int n) {
		return triki.findViewById(triki.getResources().getIdentifier("trikiElement" + n, "id", triki.getPackageName()));
	}

	/** Taps a cell and answers its question right or wrong; answers the dialog that showed. */
	private static Dialog answer(Activity triki, int n, boolean right) {
		Dialog before = ShadowDialog.getLatestDialog();
		cell(triki, n).performClick();
		idle();
		Dialog question = ShadowDialog.getLatestDialog();
		assertNotSame("a question for cell " + n, before, question);
		boolean first = (OK_ANSWER[n - 1] == 0) == right;
		question.findViewById(first ? R.id.btn_yes : R.id.btn_no).performClick();
		idle();
		return question;
	}

	@Test
	public void ticTacToeWonThroughItsFixedCellOpensTheModule() throws Exception {
		TWTrikiViewController triki = wake(1010, TWTrikiViewController.class);

		Dialog none = ShadowDialog.getLatestDialog();
		cell(triki, 5).performClick(); // the fixed centre asks nothing
		idle();
		assertSame(none, ShadowDialog.getLatestDialog());

		Dialog question = answer(triki, 1, true);
		assertEquals("Pregunta 1: ¿quién presenta LogOut?", text(question, R.id.questionText));
		assertEquals("Marta", text(question, R.id.btn_yes));
		answer(triki, 3, false);
		Dialog last = ShadowDialog.getLatestDialog();
		cell(triki, 3).performClick(); // an answered cell asks again no more
		idle();
		assertSame(last, ShadowDialog.getLatestDialog());

		answer(triki, 9, true); // 1, 5, 9: a diagonal
		Dialog won = ShadowDialog.getLatestDialog();
		assertTrue(won instanceof TrikiWonScreen);
		assertEquals("30", text(won, R.id.textWonPoints));
		won.findViewById(R.id.goPoints).performClick();
		started(home, ModuleColeccion.class); // module 108
	}

	@Test
	public void ticTacToeLostWhenEveryCellIsTakenWithoutALine() throws Exception {
		TWTrikiViewController triki = wake(1010, TWTrikiViewController.class);
		// right in 1, 2, 6, 7 and wrong in 3, 4, 8, 9: no line, though 5 is held
		int[] right = {1, 2, 6, 7};
		int[] wrong = {3, 4, 8};
		for (int n : right) answer(triki, n, true);
		for (int n : wrong) answer(triki, n, false);
		assertTrue(ShadowDialog.getLatestDialog() instanceof TrikiDialog);
		answer(triki, 9, false);
		Dialog lost = ShadowDialog.getLatestDialog();
		assertTrue(lost instanceof TrikiLostScreen);
		assertEquals("10", text(lost, R.id.textLostPoints));
		lost.findViewById(R.id.goPoints).performClick();
		started(home, ModuleColeccion.class); // module 108
		lost.findViewById(R.id.buttonClose).performClick();
		assertTrue(triki.isFinishing());
	}

	// J39 timed quiz or poll (19): templates 1-4; the answers are the coach's stats
	//============================================================================================

	/** The answer rows that the poll shows, by their text. */
	private static ViewGroup rows(Activity poll) {
		return (ViewGroup) poll.findViewById(R.id.easyRespuestasLayout);
	}

	/** Taps the answer; returns its cell. */
	private static View choose(Activity poll, String answer) {
		ViewGroup rows = rows(poll);
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (text(rows.getChildAt(i), R.id.easyResponseText).equals(answer)) {
				View cell = rows.getChildAt(i).findViewById(R.id.easyResponseImage);
				cell.performClick();
				return cell;
			}
		}
		throw new AssertionError("no answer " + answer);
	}

	/** Wakes a poll and waits for its answer rows (the coach from the back office). */
	private TWEasyStaticsQueryViewController poll(int eventId, int answers) throws Exception {
		TWEasyStaticsQueryViewController poll = wake(eventId, TWEasyStaticsQueryViewController.class);
		AppHarness.waitFor("the answers", () -> rows(poll).getChildCount() == answers);
		return poll;
	}

	/** Waits for the poll's verdict, answers it with "Aceptar" and answers its text. */
	private static String verdict(Activity poll) {
		AlertDialog[] shown = new AlertDialog[1];
		AppHarness.waitFor("the verdict", () -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && !(d instanceof ProgressDialog) && d.isShowing() && (shown[0] = d) != null;
		});
		String message = shadowOf(shown[0]).getMessage().toString();
		shown[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(poll.isFinishing());
		return message;
	}

	/** Whether the user holds the tag (as an event's condition reads it). */
	private static boolean tagged(String tag) {
		SQLUniqueUserManager user = ReflectionHelpers.getStaticField(InterAppTionSDK.class, "uniqueUserManager");
		return user.meetTagCondition(new String[] {tag}, true);
	}

	@Test
	public void pollsOfTemplatesOneToThreeJudgeTheAnswerAtTheEndOfTheirTimeOrOnTheChoice() throws Exception {
		for (int n = 1; n <= 2; n++) {
			app.editCatalogue("contenido/evento_encuesta" + n + "/config.json", "\"deathTime\": 20", "\"deathTime\": 1");
		}

		TWEasyStaticsQueryViewController timed = poll(1021, 3);
		// left and back when the reveal has passed its last element, before the countdown starts
		AppHarness.waitFor("the reveal's last step", () -> (int) ReflectionHelpers.getField(timed, "elementToShow") == 4);
		app.controller(timed).pause().resume();
		AppHarness.waitFor("the counter at 0", () -> text(timed, R.id.easyCounterText).equals("0"));
		app.controller(timed).pause().resume(); // and again before that 0 ends the game
		assertEquals("¿Quién ganará el concurso?", text(timed, R.id.easyQuestion));
		assertEquals("Opps!, Lo sentimos no has selecccionado ninguna respuesta", verdict(timed));

		TWEasyStaticsQueryViewController poll = poll(1022, 3);
		// the back office's reply holds all six stats of the configuration; the coach lists 4-6
		assertEquals("Sí", text(rows(poll).getChildAt(0), R.id.easyResponseText));
		choose(poll, "No");
		choose(poll, "Sí"); // a change of mind
		assertEquals("Tu respuesta es correcta ¡Gracias por participar!", verdict(poll));
		assertTrue(tagged("voto4"));
		assertFalse(tagged("voto5"));
		// sendSelectionToServer: the chosen answer is voted for the poll's coach
		AppHarness.waitFor("the vote", () -> app.servers.backOffice.votes(2, 4) == 1);
		assertEquals(0, app.servers.backOffice.votes(2, 5));

		// deathTime 0: no countdown; the choice gives the verdict at once
		TWEasyStaticsQueryViewController noCountdown = poll(1023, 3);
		AppHarness.waitFor("the last answer", () -> rows(noCountdown).getChildAt(2).getVisibility() == View.VISIBLE);
		assertTrue(choose(noCountdown, "Sara").isSelected()); // a default cell shows the choice
		assertEquals("Tu respuesta es incorrecta ¡Gracias por participar!", verdict(noCountdown));
		assertTrue(tagged("voto3"));
		assertEquals(0, app.servers.backOffice.votes(1, 3));
	}

	@Test
	public void pollWithNeitherTheBackOfficeNorAWholeCopyCloses() throws Exception {
		// a coach that the back office doesn't know, and no copy yet
		app.editCatalogue("contenido/evento_encuesta2/config.json", "\"coachID\": 2", "\"coachID\": 99");
		TWEasyStaticsQueryViewController unknown = wake(1022, TWEasyStaticsQueryViewController.class);
		AppHarness.waitFor("the poll closed", unknown::isFinishing);
		assertEquals("No se pudo obtener la configuración de evento", ShadowToast.getTextOfLatestToast());

		String folder = InterAppTionSDK.getEventById(1021).eventContentFile.getFolderContentForFile();
		Files.write(new File(folder, "json.txt").toPath(), "{\"statsItem\": [".getBytes(StandardCharsets.UTF_8)); // a copy cut short
		StandIns.stop();
		decoder().didFindPayload(16566102L); // Capítulo 2
		hear(15); // poll 1021 (10-40 s)
		TWEasyStaticsQueryViewController poll = app.start(TWEasyStaticsQueryViewController.class, started(home, TWEasyStaticsQueryViewController.class));
		AppHarness.waitFor("the poll closed", poll::isFinishing);
		assertEquals("No se pudo obtener la configuración de evento", ShadowToast.getTextOfLatestToast());
	}

	/** The back office sends a micro event (13) of the open screen over the socket. */
	private void micro(int eventId, String what, BooleanSupplier done) throws Exception {
		assertEquals(1, app.servers.socket.sendEvent(eventId, false));
		AppHarness.waitFor(what, done);
	}

	private static boolean shown(Activity screen, int id) {
		return screen.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void pollOfTemplateFourFollowsItsMicroEvents() throws Exception {
		app.editCatalogue("contenido/evento_encuesta4/config.json", "\"deathTime\": 20", "\"deathTime\": 1");
		TWEasyStaticsQueryViewController poll = poll(1024, 3);
		assertEquals("Bienvenido al concurso. Ahora está sincronizado. Espere para recibir contenido.", ShadowToast.getTextOfLatestToast());
		assertFalse(shown(poll, R.id.easyHeader));

		micro(1025, "addHeader", () -> shown(poll, R.id.easyHeader));
		micro(1026, "addThumbnail", () -> shown(poll, R.id.easyThumbnailImage));
		micro(1027, "addAsk", () -> shown(poll, R.id.easyQuestionLayout));
		assertEquals("¿Te gustó el capítulo?", text(poll, R.id.easyQuestion));
		micro(1028, "addAnswer", () -> rows(poll).getChildAt(0).getVisibility() == View.VISIBLE);
		assertEquals(View.INVISIBLE, rows(poll).getChildAt(1).getVisibility());
		choose(poll, "Sí");

		micro(1029, "startTimer", () -> shown(poll, R.id.easyCounterLayout));
		AppHarness.waitFor("the end of the time", () -> ShadowToast.getTextOfLatestToast().startsWith("El concurso ha terminado"));
		assertTrue("no verdict before resolve", ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);

		micro(1030, "showAditionalImage:extra.png", () -> shown(poll, R.id.easyPreambulo));
		assertEquals(1, app.servers.socket.sendEvent(1032, false)); // resolve
		assertEquals("Tu respuesta es correcta ¡Gracias por participar!", verdict(poll));
	}

	// J38 JSON card (16, JSON type 1)
	//============================================================================================

	@Test
	public void jsonCardShowsItsTitleTextAndPictureFromTheBackOffice() throws Exception {
		TWJson1ViewController card = wake(1011, TWJson1ViewController.class);
		assertEquals("Marta, la presentadora", text(card, R.id.jsonTitle));
		assertEquals("Presenta LogOut desde el primer capítulo.", text(card, R.id.jsonDescription));
		assertTrue(((ImageView) card.findViewById(R.id.jsonImageView)).getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void jsonCardOfAStalledPictureServerShowsItsTextInTime() throws Exception {
		// a picture server that takes the connection and sends nothing for 20 s
		ServerSocket stalled = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		Thread server = new Thread(() -> {
			try {
				Thread.sleep(20000);
				stalled.close();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		server.setDaemon(true);
		server.start();
		app.editCatalogue("contenido/evento_ficha.json", "{base}contenido/ficha.png", "http://127.0.0.1:" + stalled.getLocalPort() + "/ficha.png");
		home();
		long start = System.currentTimeMillis();
		TWJson1ViewController card = wake(1011, TWJson1ViewController.class);
		assertTrue(System.currentTimeMillis() - start < 15000);
		assertEquals("Marta, la presentadora", text(card, R.id.jsonTitle));
		assertEquals(null, ((BitmapDrawable) ((ImageView) card.findViewById(R.id.jsonImageView)).getDrawable()).getBitmap());
	}

	@Test
	public void jsonCardOfAnotherTypeOpensNothing() throws Exception {
		app.editCatalogue("contenido/evento_ficha.json", "\"type\": 1", "\"type\": 2");
		home();
		AppHarness.waitFor("the socket", () -> !app.servers.socket.registeredUsers().isEmpty());
		app.servers.socket.sendEvent(1011, false);
		AppHarness.waitFor("the card dispatched", () -> InterAppTionSDK.getEventToDispatch() != null);
		app.servers.socket.sendEvent(1044, false); // the next event opens as usual
		List<String> opened = new ArrayList<>();
		AppHarness.waitFor("the next screen", () -> {
			for (Intent i; (i = shadowOf(home).getNextStartedActivity()) != null; ) opened.add(i.getComponent().getClassName());
			return opened.contains(LOSynchronizedEvent.class.getName());
		});
		assertFalse(opened.contains(TWJson1ViewController.class.getName()));
	}

	// J40 fake video call (23) and J42 the one ending in the Twitter question (34)
	//============================================================================================

	private static MediaPlayer ring(Activity call) {
		return ReflectionHelpers.getField(call, "mediaPlayer");
	}

	/** The call's video as the screen plays it; its end is reported as the player would. */
	private static ShadowVideoView video(Activity call) {
		assertTrue(shown(call, R.id.videoViewFacetime));
		ShadowVideoView video = shadowOf((VideoView) call.findViewById(R.id.videoViewFacetime));
		assertTrue(video.getVideoURIString().endsWith("/llamada.mp4"));
		assertTrue(new File(video.getVideoURIString()).exists());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		return video;
	}

	@Test
	public void videoCallRingsTalksAndEndsWithItsVideo() throws Exception {
		TWFacetimeViewController call = wake(1040, TWFacetimeViewController.class);
		assertEquals("Leo", text(call, R.id.callNameText));
		assertTrue(ring(call).isPlaying());
		assertTrue(shown(call, R.id.unknownImage)); // no camera: the still picture

		app.click(call, R.id.facetimeAcceptLayout); // no connecting phase: the talk at once
		assertFalse(ring(call).isPlaying());
		app.controller(call).pause().resume(); // left and back during the call: no ring
		assertFalse(ring(call).isPlaying());
		assertFalse(shown(call, R.id.facetimeAcceptLayout));
		video(call).getOnCompletionListener().onCompletion(null);
		assertTrue(call.isFinishing());

		call = wake(1040, TWFacetimeViewController.class);
		app.clickText(call, "Colgar"); // hung up while it rings
		assertTrue(call.isFinishing());
		assertFalse(shown(call, R.id.videoViewFacetime));
	}

	@Test
	public void videoCallWithAQuestionOffersTheTweetOfItsHashtag() throws Exception {
		TWInteractiveFacetimeTwitterViewController call = wake(1042, TWInteractiveFacetimeTwitterViewController.class);
		assertEquals("Marta", text(call, R.id.callNameText));
		app.click(call, R.id.facetimeAcceptLayout); // connecting until the broadcast answers
		assertTrue(shown(call, R.id.conectingLayout));
		assertFalse(ring(call).isPlaying());
		app.controller(call).pause().resume(); // left and back while connecting: no ring
		assertFalse(ring(call).isPlaying());
		micro(1033, "autorespond", () -> shown(call, R.id.videoViewFacetime));
		assertFalse(shown(call, R.id.conectingLayout));

		video(call).getOnCompletionListener().onCompletion(null);
		idle();
		View question = ((DialogFragment) call.getFragmentManager().findFragmentByTag("dialog_twitter")).getView();
		assertEquals("¿Quieres contarlo en Twitter?", text(question, R.id.dialog_twitter_texto));
		assertEquals("No", text(question, R.id.dialog_twitter_no));
		question.findViewById(R.id.dialog_twitter_si).performClick();
		idle();
		Dialog tweet = ShadowDialog.getLatestDialog();
		assertTrue(tweet instanceof ShareAppDialogTwitter);
		assertEquals("#LogOut", text(tweet, R.id.shareTwitterText));
		tweet.findViewById(R.id.shareTwitterCancel).performClick(); // not now: the question stays
		idle();
		assertFalse(tweet.isShowing());

		question.findViewById(R.id.dialog_twitter_si).performClick();
		idle();
		Dialog tweet2 = ShadowDialog.getLatestDialog();
		((TextView) tweet2.findViewById(R.id.shareTwitterText)).append(" ¡Qué llamada!");
		tweet2.findViewById(R.id.shareTwitterSend).performClick();
		// Not signed in to Twitter: its page in the dialog, which hands back the verifier.
		WebView page = (WebView) tweet2.findViewById(R.id.shareTwitterLogin);
		AppHarness.waitFor("Twitter's page", () -> page.getVisibility() == View.VISIBLE);
		assertEquals(null, app.browse(page));
		AppHarness.waitFor("the tweet", () -> "Tweet publicado correctamente".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(tweet2.isShowing());

		assertFalse(call.isFinishing());
		question.findViewById(R.id.dialog_twitter_no).performClick();
		assertTrue(call.isFinishing());
	}

	// J43 the synchronized screen (200)
	//============================================================================================

	@Test
	public void synchronizedScreenLoopsItsVideoWithoutAlertUntilClosed() throws Exception {
		LOSynchronizedEvent screen = wake(1044, LOSynchronizedEvent.class);
		assertEquals(null, ReflectionHelpers.getField(screen, "mediaPlayerAlert"));
		ShadowVideoView video = shadowOf((VideoView) screen.findViewById(R.id.backgroundVideoWaiting));
		String interapp1 = "android.resource://" + screen.getPackageName() + "/" + R.raw.interapp1;
		assertEquals(interapp1, video.getVideoURIString());
		video.getOnPreparedListener().onPrepared(null);
		video.getOnCompletionListener().onCompletion(new MediaPlayer()); // it starts again
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		assertNotNull(screen.findViewById(R.id.syncImg).getAnimation());

		app.clickText(screen, "Cerrar");
		assertTrue(screen.isFinishing());
	}

	// J41 scripted chat (25): its micro events come with the synced time of its broadcast
	//============================================================================================

	/** The audio reader hears the time stamp t seconds (5, 10, ...) of the broadcast. */
	private static void hear(int seconds) {
		decoder().didFindPayload(16566514L + seconds / 5 - 1);
	}

	/** The chat's row i, as its list shows it. */
	private static View row(LOWhatsappEvent chat, int i) {
		ListView list = (ListView) chat.findViewById(R.id.whatsappListView);
		return list.getAdapter().getView(i, null, list);
	}

	private static int rowCount(LOWhatsappEvent chat) {
		return ((ListView) chat.findViewById(R.id.whatsappListView)).getAdapter().getCount();
	}

	private static void nextRow(LOWhatsappEvent chat, int count) {
		AppHarness.waitFor("chat row " + count, () -> rowCount(chat) == count);
	}

	@Test
	public void chatPlaysItsScriptWithTheBroadcastAndAnswersTheUser() throws Exception {
		// its first message comes without a colour of its own
		app.editCatalogue("contenido/evento_chat/config.json", ",\n   \"RGBColor\": \"120,120,120\"", "");
		home();
		decoder().didFindPayload(16566102L); // Capítulo 2
		hear(240);
		LOWhatsappEvent chat = app.start(LOWhatsappEvent.class, started(home, LOWhatsappEvent.class));
		assertEquals(1, rowCount(chat));
		assertEquals("Leo se ha unido al chat", text(row(chat, 0), R.id.messageText));
		assertEquals(Color.BLACK, ((TextView) row(chat, 0).findViewById(R.id.messageText)).getCurrentTextColor());

		hear(245); // printleft:Hola, ¿ves el capítulo?:30,30,120
		nextRow(chat, 2);
		assertEquals("Hola, ¿ves el capítulo?", text(row(chat, 1), R.id.messageText));
		assertEquals(Color.rgb(30, 30, 120), ((TextView) row(chat, 1).findViewById(R.id.messageText)).getCurrentTextColor());
		hear(255); // printingtext:¡Sí! Está genial:Tú, typed in the field first
		AppHarness.waitFor("typing", () -> text(chat, R.id.whatsappEditText).length() > 0);
		nextRow(chat, 3);
		assertEquals("Tú:¡Sí! Está genial", text(row(chat, 2), R.id.messageText));
		assertEquals("", text(chat, R.id.whatsappEditText));
		hear(260); // imageleft:foto.png
		nextRow(chat, 4);
		assertNotNull(((ImageView) row(chat, 3).findViewById(R.id.messageImage)).getDrawable());
		hear(265); // printingtextleft:Mira la hora|| son las diez:Leo
		nextRow(chat, 5);
		assertEquals("Leo:Mira la hora: son las diez", text(row(chat, 4), R.id.messageText));
		hear(280); // printright:Nos vemos--
		nextRow(chat, 6);
		assertEquals("Nos vemos", text(row(chat, 5), R.id.messageText));

		app.click(chat, R.id.whatsappEnviar); // nothing typed: nothing sent
		assertEquals(6, rowCount(chat));
		app.type(chat, R.id.whatsappEditText, "¿Quién más lo ve?");
		app.click(chat, R.id.whatsappEnviar);
		assertEquals("Ana: ¿Quién más lo ve?", text(row(chat, 6), R.id.messageText));
		nextRow(chat, 8); // a reply 2.5 s later, by someone, to the user
		assertTrue(text(row(chat, 7), R.id.messageText).matches("(Ana|Carlos|Lucía|Pablo): .*Ana.*"));
		InterAppTionSDK.deactivateActiveUsers(); // no active user any more: the reply still comes
		app.type(chat, R.id.whatsappEditText, "¿Sigues ahí?");
		app.click(chat, R.id.whatsappEnviar);
		nextRow(chat, 10);

		hear(295); // close
		AppHarness.waitFor("the chat closed", chat::isFinishing);
		idle();
	}

	// A content folder without its config.json (a broken download): the screen closes at once
	//============================================================================================

	@Test
	public void screensWithoutTheirConfigCloseAtOnce() throws Exception {
		for (String folder : new String[] {"evento_triki", "evento_encuesta1", "evento_videollamada", "evento_videopregunta", "evento_chat"}) {
			assertTrue(new File(app.catalogue, "contenido/" + folder + "/config.json").delete());
		}
		assertTrue(wake(1010, TWTrikiViewController.class).isFinishing());
		assertTrue(wake(1040, TWFacetimeViewController.class).isFinishing());
		assertTrue(wake(1042, TWInteractiveFacetimeTwitterViewController.class).isFinishing());
		assertTrue(wake(1041, LOWhatsappEvent.class).isFinishing());
		TWEasyStaticsQueryViewController poll = wake(1021, TWEasyStaticsQueryViewController.class);
		assertTrue(poll.isFinishing());
		app.controller(poll).pause(); // with no layout, nothing to hide
	}
}
