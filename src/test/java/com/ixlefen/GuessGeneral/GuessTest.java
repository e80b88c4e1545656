/*
 * Robolectric tests that play the game through its real views. Each test starts a fresh Guess,
 * presses Play, then taps jumble letters, answer slots and help buttons, and checks the coin and
 * level texts, the dialogs, the intents started and the notifications. Puzzel keeps its buttons in
 * static fields, so setup clears them by reflection, and onCreate refills them from preferences.
 * Helpers find views by ID or by visible letter and idle the main looper after each click. The
 * completion dialog appears only after a delay, which the tests advance with idleFor.
 */
package com.ixlefen.GuessGeneral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.IntPredicate;

import games.Leaderboard;
import store.Billing;

@RunWith(RobolectricTestRunner.class)
public class GuessTest {

	private ActivityController<Guess> controller;
	private Guess guess;

	/**
	 * Clears the puzzle that Puzzel keeps in static fields, as a new process would, and plays.
	 */
	@Before
	public void play() throws Exception {
		// Set to null directly, without the setters; onCreate then refills both from whatever the
		// preferences hold.
		for (final String name : new String[] { "buttons_Answer", "buttons_Jumble" }) {
			Field field = Puzzel.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		}
		// Every purchase fails unless a test turns paying on.
		Billing.setPaid(false);
		controller = Robolectric.buildActivity(Guess.class).setup();
		guess = controller.get();
		// Every test begins on the puzzle screen.
		click(R.id.btnPlay);
	}

	private void click(int id) {
		guess.findViewById(id).performClick();
		// Idling runs the work the click posted to the main looper before the test checks
		// anything.
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(int id) {
		return ((TextView) guess.findViewById(id)).getText().toString();
	}

	private ViewGroup row(int id) {
		return (ViewGroup) guess.findViewById(id);
	}

	private Button slot(int index) {
		return (Button) row(R.id.answerRow1).getChildAt(index);
	}

	/**
	 * Scans row 1 then row 2 and returns the first visible button whose letter passes the test;
	 * hidden or fixed letters are INVISIBLE and so are skipped, and null means no match.
	 */
	private Button jumble(IntPredicate letter) {
		for (final int id : new int[] { R.id.jumbleRow1, R.id.jumbleRow2 }) {
			for (int i = 0; i < row(id).getChildCount(); i++) {
				Button b = (Button) row(id).getChildAt(i);
				if (b.getVisibility() == View.VISIBLE && letter.test(b.getText().charAt(0))) return b;
			}
		}
		return null;
	}

	private Button notInAnswer() {
		// A visible letter that is not in the answer, or null once none is left.
		return jumble(c -> Puzzel.answerWithOutSpace.indexOf(c) < 0);
	}

	private void type(String letters) {
		for (final char c : letters.toCharArray()) {
			// A letter repeated in the answer finds its second copy, because the first copy is
			// hidden after its tap.
			jumble(l -> l == c).performClick();
		}
	}

	/**
	 * With nothing left to do, the help is disabled and a press takes no coins.
	 */
	private void assertDisabledAndFree(int help) {
		assertFalse(guess.findViewById(help).isEnabled());
		String coins = text(R.id.txtCoinsCount);
		click(help);
		assertEquals(coins, text(R.id.txtCoinsCount));
	}

	/**
	 * The newest dialog shown; the helpers below read the completion dialog through it.
	 */
	private static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	private static void tapContinue() {
		dialog().findViewById(R.id.btnpuzzlecomplete_continue).performClick();
		idle();
	}

	private static String congrats() {
		return ((TextView) dialog().findViewById(R.id.puzzle_Complete_Congats)).getText().toString();
	}

	private void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(guess.getPackageManager()).installPackage(info);
	}

	@Test
	public void startsOnMainViewAndPlayShowsThePuzzleWithAnAd() {
		assertNotNull(((BitmapDrawable) ((ImageView) guess.findViewById(R.id.imageView)).getDrawable()).getBitmap());
		// One slot per answer letter, all in row 1 for this first puzzle, and ten jumble letters
		// in each row.
		assertEquals(Puzzel.answerWithOutSpace.length(), row(R.id.answerRow1).getChildCount());
		assertEquals(10, row(R.id.jumbleRow1).getChildCount());
		assertEquals(10, row(R.id.jumbleRow2).getChildCount());
		// Default coins, and level 1 because handing out the first puzzle raised level from 0.
		assertEquals("100", text(R.id.txtCoinsCount));
		assertEquals("Level 1", text(R.id.txtPuzzleLevelCount));
		// Without premium the ad is shown and the top bar is hidden.
		assertTrue(row(R.id.ad).getChildAt(0) instanceof AdView);
		assertEquals(View.INVISIBLE, guess.findViewById(R.id.puzzleTopBar).getVisibility());

		// A second activity stays on the main view until Play, so it has no Puzzel view.
		Guess fresh = Robolectric.buildActivity(Guess.class).setup().get();
		assertNotNull(fresh.findViewById(R.id.btnPlay));
		assertNull(fresh.findViewById(R.id.puzzel));
	}

	@Test
	public void solvedPuzzleShowsCompletionAfterDelayPaysPostsScoreAndContinues() {
		String answer = Puzzel.currentPuzzleString;
		type(Puzzel.answerWithOutSpace);
		// The last letter does not open the dialog at once; 800 ms of idling lets the delayed
		// dialog appear.
		assertNull(dialog());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		assertEquals(answer, ((TextView) dialog().findViewById(R.id.answer)).getText().toString());
		// 100 plus the 10-coin reward, with the score posted as level 1.
		assertEquals("110", text(R.id.txtCoinsCount));
		assertEquals(1, Leaderboard.getScore());
		tapContinue();
		assertEquals("Level 2", text(R.id.txtPuzzleLevelCount));
		// Continue loads the next puzzle and raises the level.
		assertNotEquals(answer, Puzzel.currentPuzzleString);
	}

	@Test
	public void tappedAnswerLetterGoesBackAndAFullWrongAnswerIsRedWithoutReward() {
		Button letter = jumble(c -> c == Puzzel.answerWithOutSpace.charAt(0));
		letter.performClick();
		// A placed letter hides in the jumble, and tapping its slot shows it again and empties the
		// slot.
		assertEquals(View.INVISIBLE, letter.getVisibility());
		slot(0).performClick();
		assertEquals(View.VISIBLE, letter.getVisibility());
		assertEquals("", slot(0).getText().toString());

		// Filling every slot with letters not in the answer makes a full wrong answer: red text,
		// no dialog even after a second, and no reward.
		for (int i = 0; i < Puzzel.answerWithOutSpace.length(); i++) {
			notInAnswer().performClick();
		}
		assertEquals(Color.RED, slot(0).getCurrentTextColor());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(dialog());
		assertEquals("100", text(R.id.txtCoinsCount));
	}

	@Test
	public void revealSendsAWrongLetterBackFixesTheRightOneAndChargesOnlyWhenOneWasShown() {
		// A wrong letter in slot 0 is sent back to the jumble, the right letter is fixed there,
		// and the beep plays, for 10 coins.
		Button wrong = notInAnswer();
		wrong.performClick();
		click(R.id.btnreveal);
		String first = Puzzel.answerWithOutSpace.substring(0, 1);
		assertEquals(first, slot(0).getText().toString());
		assertEquals(View.VISIBLE, wrong.getVisibility());
		assertEquals("90", text(R.id.txtCoinsCount));
		assertEquals(ToneGenerator.TONE_PROP_BEEP, ShadowToneGenerator.getPlayedTones().get(0).type());
		// Tapping a fixed slot leaves its letter where it is.
		slot(0).performClick();
		assertEquals(first, slot(0).getText().toString());

		// One reveal per remaining slot. With this three-letter answer, three reveals cost 30,
		// which leaves 70.
		for (int i = 1; i < Puzzel.answerWithOutSpace.length(); i++) {
			click(R.id.btnreveal);
		}
		assertDisabledAndFree(R.id.btnreveal);
		// The puzzle, solved by the last reveal, pays once however often Reveal is pressed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		// 70 plus the 10 for solving gives 80.
		assertEquals("80", text(R.id.txtCoinsCount));
	}

	@Test
	public void removeTakesALetterNotInTheAnswerAndChargesOnlyWhenOneWent() {
		Button wrong = notInAnswer();
		// Remove takes the first such letter in row order, the same one that notInAnswer found,
		// for 5 coins.
		click(R.id.btnremove);
		assertEquals(View.INVISIBLE, wrong.getVisibility());
		assertEquals("95", text(R.id.txtCoinsCount));

		// Capped at 20 presses, the size of the jumble, so that the loop ends even if the button
		// stays enabled.
		for (int i = 0; i < 20 && guess.findViewById(R.id.btnremove).isEnabled(); i++) {
			click(R.id.btnremove);
		}
		assertNull(notInAnswer());
		assertDisabledAndFree(R.id.btnremove);
	}

	@Test
	public void skipAsksFirstCancelKeepsThePuzzleAndATickedBoxSkipsStraightLater() {
		String answer = Puzzel.currentPuzzleString;
		// btnupgradePV is the skip button here; its dialog confirms with RevealDialog_Btn_Reveal.
		click(R.id.btnupgradePV);
		dialog().findViewById(R.id.RevealDialog_Btn_Cancel).performClick();
		idle();
		assertEquals(answer, Puzzel.currentPuzzleString);
		assertEquals("100", text(R.id.txtCoinsCount));

		click(R.id.btnupgradePV);
		((CheckBox) dialog().findViewById(R.id.RevealDialog_CheckBox)).setChecked(true);
		dialog().findViewById(R.id.RevealDialog_Btn_Reveal).performClick();
		idle();
		assertEquals("SKIPPED", congrats());
		// A skip costs 30, so 100 becomes 70 and then 40 on the next skip, which shows no
		// question.
		assertEquals("70", text(R.id.txtCoinsCount));
		tapContinue();

		click(R.id.btnupgradePV);
		assertEquals("SKIPPED", congrats());
		assertEquals("40", text(R.id.txtCoinsCount));
	}

	@Test
	public void withoutCoinsTheStoreOpensAndOnlyAPaidPurchaseGrantsCoinsOrRemovesTheAd() {
		Guess.dontShowSkippPuzzleDialog = true;
		// Three skips without asking take 90, which leaves 10, below the 30 a skip needs, so the
		// fourth press opens the store.
		for (int i = 0; i < 3; i++) {
			click(R.id.btnupgradePV);
			tapContinue();
		}
		click(R.id.btnupgradePV);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Unpaid, buying coins leaves the balance at 10.
		assertEquals("10", text(R.id.txtCoinsCount));

		// Once paying is on, coins go from 10 to 110, and premium hides the ad and shows the top
		// bar.
		Billing.setPaid(true);
		guess.showCoinStoreDialog();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("110", text(R.id.txtCoinsCount));
		guess.showCoinStoreDialog();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertTrue(guess.premiumVersion);
		assertEquals(View.GONE, row(R.id.ad).getChildAt(0).getVisibility());
		assertEquals(View.VISIBLE, guess.findViewById(R.id.puzzleTopBar).getVisibility());
	}

	@Test
	public void backGoesFromThePuzzleToTheMainViewAndLeavesFromThere() {
		// The in-view back button returns to the main view; system back from the puzzle does the
		// same, and from the main view it finishes the activity.
		click(R.id.backButton);
		click(R.id.btnPlay);
		guess.onBackPressed();
		assertNotNull(guess.findViewById(R.id.btnPlay));
		guess.onBackPressed();
		assertTrue(guess.isFinishing());
	}

	@Test
	public void afterTheLastPuzzleOtherAppsAreListedUntilAllAreInstalled() {
		// Solving all four puzzles leads to the dialog shown after the last one, which lists both
		// uninstalled apps; tapping the first opens its store page.
		for (int i = 0; i < 4; i++) {
			type(Puzzel.answerWithOutSpace);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
			tapContinue();
		}
		LinearLayout apps = (LinearLayout) dialog().findViewById(R.id.otherGamesViewLayout);
		assertEquals(2, apps.getChildCount());
		apps.getChildAt(0).performClick();
		assertEquals("market://details?id=com.example.wordsearch", shadowOf(guess).getNextStartedActivity().getDataString());
		dialog().findViewById(R.id.lc_btn_mainmenu).performClick();

		// With both apps installed, playing again shows that dialog with its suggestions section
		// gone.
		install("com.example.wordsearch");
		install("com.example.crossword");
		click(R.id.btnPlay);
		assertEquals(View.GONE, dialog().findViewById(R.id.youMayAlsoLike).getVisibility());
	}

	@Test
	public void facebookShareNeedsTheAppAndCarriesTheLettersAndThePicture() {
		// Without the app, nothing starts and a toast explains why.
		click(R.id.btnfacebook);
		assertNull(shadowOf(guess).getNextStartedActivity());
		assertEquals("The Facebook app is not installed", ShadowToast.getTextOfLatestToast());

		install("com.facebook.katana");
		click(R.id.btnfacebook);
		Intent intent = shadowOf(guess).getNextStartedActivity();
		assertEquals("com.facebook.katana", intent.getPackage());
		// The text carries the list of letters, and the stream the picture stored in the media
		// store.
		assertTrue(intent.getStringExtra(Intent.EXTRA_TEXT).contains("Possible letters:"));
		assertNotNull(intent.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void twitterShareCarriesTheTextWithoutLettersAndThePicturesResource() {
		click(R.id.btntwitter);
		// The share goes through a chooser, so the share intent sits inside its EXTRA_INTENT.
		Intent intent = shadowOf(guess).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The post string plus one blank per letter, with no list of letters.
		assertEquals(guess.getString(R.string.POST_String) + "\n--- (3 Letters)", intent.getStringExtra(Intent.EXTRA_TEXT));
		// The resource URI ends in a real drawable ID, not 0.
		assertNotEquals("0", ((Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
	}

	@Test
	public void restartResumesThePuzzleWithItsPlacedLettersCoinsAndLevel() throws Exception {
		// One reveal fixes slot 0 for 10 coins, and a wrong letter fills slot 1.
		click(R.id.btnreveal);
		notInAnswer().performClick();
		String placed = slot(1).getText().toString();
		// Pausing runs onPause, which saves; play then clears Puzzel's statics, so everything
		// checked below is restored from preferences.
		controller.pause().stop().destroy();
		play();
		assertEquals("90", text(R.id.txtCoinsCount));
		assertEquals("Level 1", text(R.id.txtPuzzleLevelCount));
		assertEquals(Puzzel.answerWithOutSpace.substring(0, 1), slot(0).getText().toString());
		assertEquals(placed, slot(1).getText().toString());
	}

	@Test
	public void leavingMidPuzzlePostsItsHintThatOpensTheGame() {
		// Pausing mid-puzzle posts the hint: the answer's first letter and an underscore for each
		// remaining slot, with an intent that opens Guess.
		controller.pause();
		NotificationManager manager = (NotificationManager) guess.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals(Puzzel.answerWithOutSpace.charAt(0) + " _ _", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(Guess.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void answerLayoutsSplitIntoRowsWithFixedSeparators() {
		Puzzel puzzel = (Puzzel) guess.findViewById(R.id.puzzel);
		// Two short words: one row, the space a fixed slot.
		puzzel.setData("gqk_rcvm#odu");
		assertEquals(8, row(R.id.answerRow1).getChildCount());
		// Tapping the fixed separator does nothing, so it keeps its space.
		slot(3).performClick();
		assertEquals(" ", slot(3).getText().toString());
		// Two long words: joined, the second row starting at the second word.
		puzzel.setData("sqppc_kcvpwkxwq#odu");
		assertEquals(5, row(R.id.answerRow1).getChildCount());
		assertEquals(9, row(R.id.answerRow2).getChildCount());
		// A long word: a hyphen in the tenth slot.
		puzzel.setData("dfowqatsxbmp#odu");
		assertEquals("-", slot(9).getText().toString());
		assertEquals(3, row(R.id.answerRow2).getChildCount());
		// Three words: the first two in the first row.
		puzzel.setData("dg_dzzpq_zxq#odu");
		assertEquals(8, row(R.id.answerRow1).getChildCount());
		assertEquals(3, row(R.id.answerRow2).getChildCount());
	}

	@Test
	public void buttonStringsKeepEmptySlotsFixedSpacesAndPlacedLetters() {
		((Puzzel) guess.findViewById(R.id.puzzel)).setData("gqk_rcvm#odu");
		type(Puzzel.answerWithOutSpace.substring(0, 2));
		String hint = Puzzel.answerWithOutSpace.substring(0, 3) + " _ _ _ _ _";
		assertEquals(hint, Puzzel.getAnswerHintNotification());
		// The string written is read straight back, and the hint must be the same, so saving and
		// loading keep empty slots, fixed spaces and placed letters.
		Puzzel.setButtons_Answer(Puzzel.getButtons_Answer());
		assertEquals(hint, Puzzel.getAnswerHintNotification());
	}
}
