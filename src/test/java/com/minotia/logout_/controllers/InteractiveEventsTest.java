package com.minotia.logout_.controllers;

import static com.minotia.logout_.AppHarness.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.minotia.logout_.AppHarness;
import com.minotia.logout_.R;
import com.minotia.logout_.client.ModulesActivity;
import com.minotia.logout_.modules.ModuleColeccion;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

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

	/** The back office sends the event over the socket; the screen of its type opens. */
	private <T extends Activity> T wake(int eventId, Class<T> screen) throws Exception {
		if (home == null) home = app.home("ana@mail.example", "ana123");
		AppHarness.waitFor("the socket", () -> !app.servers.socket.registeredUsers().isEmpty());
		assertEquals(1, app.servers.socket.sendEvent(eventId, false));
		return app.start(screen, started(screen));
	}

	private Intent started(Class<? extends Activity> screen) {
		Intent[] found = new Intent[1];
		AppHarness.waitFor(screen.getSimpleName(), () -> {
			for (Intent i; found[0] == null && (i = shadowOf(home).getNextStartedActivity()) != null; ) {
				if (i.getComponent().getClassName().equals(screen.getName())) found[0] = i;
			}
			return found[0] != null;
		});
		return found[0];
	}

	private static String text(Object window, int id) {
		View view = window instanceof Dialog ? ((Dialog) window).findViewById(id) : ((Activity) window).findViewById(id);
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
		started(ModuleColeccion.class); // module 108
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
		lost.findViewById(R.id.buttonClose).performClick();
		assertTrue(triki.isFinishing());
	}
}
