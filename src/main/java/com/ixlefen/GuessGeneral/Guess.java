/*
 * Holds the game's lasting state, which is the coin balance, the level, the premium flag and the
 * skip-dialog flag, along with the puzzle that Puzzel keeps in static fields. onCreate reads all
 * of these from the activity's private preferences, and onPause writes the same keys back, so the
 * two key lists must stay in step. Pressing Play swaps in the puzzle layout, which is inflated
 * once and reused, and asks the Puzzel view in it to build its panels and load a puzzle. That view
 * calls back here for coins, the next puzzle, sounds, the store, sharing and the leaderboard.
 */
package com.ixlefen.GuessGeneral;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;

import games.Leaderboard;
import store.Billing;

public class Guess extends Activity {

	/**
	 * Coin amounts: the starting balance, the reward per solved puzzle, the cost of each help, and
	 * what one purchase grants. For example, 100 minus one reveal is 90, and solving the puzzle
	 * brings it back to 100.
	 */
	private static final int COINS_AT_START = 100;
	private static final int COINS_PUZZLE_COMPLETED = 10;
	private static final int COINS_REVEAL = 10;
	private static final int COINS_REMOVE = 5;
	private static final int COINS_SKIP = 30;
	private static final int COINS_BOUGHT = 100;
	private static final String FACEBOOK_PACKAGE = "com.facebook.katana";
	/**
	 * Static, so the static has-enough checks can read it without an instance; each onCreate still
	 * overwrites it from preferences.
	 */
	private static int coins;
	/**
	 * Created in onCreate, so every playSound method needs onCreate to have run first.
	 */
	private static ToneGenerator toneGenerator;
	/**
	 * Saved and restored with the other preferences; the tests set it directly so that skips go
	 * through without the confirmation dialog.
	 */
	public static boolean dontShowSkippPuzzleDialog;
	public boolean premiumVersion;
	private int level;
	private RelativeLayout mainPuzzleView;
	/**
	 * Null while the main view is shown; onBackPressed relies on this to decide between leaving
	 * and going back from the puzzle.
	 */
	private Puzzel puzzel;
	private SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Tones play on the music stream at full volume.
		toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
		preferences = getPreferences(MODE_PRIVATE);
		// On a first run the defaults give 100 coins and level 0; level only counts up as
		// getNextPuzzle hands out puzzles.
		coins = preferences.getInt("coins", COINS_AT_START);
		level = preferences.getInt("level", 0);
		premiumVersion = preferences.getBoolean("premiumVersion", false);
		dontShowSkippPuzzleDialog = preferences.getBoolean("dontShowSkippPuzzleDialog", false);
		// The saved puzzle goes into Puzzel's statics before any puzzle view exists; empty strings
		// are what a first run reads.
		Puzzel.setButtons_Answer(preferences.getString("buttons_Answer", ""));
		Puzzel.setButtons_Jumble(preferences.getString("buttons_Jumble", ""));
		Puzzel.currentPuzzleString = preferences.getString("currentPuzzleString", "");
		Puzzel.currentPuzzleImageString = preferences.getString("currentPuzzleImageString", "");
		Puzzel.answerWithOutSpace = preferences.getString("answerWithOutSpace", "");
		Puzzel.splitAt = preferences.getInt("splitAt", 0);
		loadMainView();
	}

	/**
	 * Saves the progress and, with a puzzle unsolved, leaves its hint in a notification.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Read once and used both for saving and for deciding whether to post the hint.
		String buttonsAnswer = Puzzel.getButtons_Answer();
		// Keys must match those read in onCreate; apply writes in the background without blocking
		// the pause.
		preferences.edit()
				.putInt("coins", coins)
				.putInt("level", level)
				.putBoolean("premiumVersion", premiumVersion)
				.putBoolean("dontShowSkippPuzzleDialog", dontShowSkippPuzzleDialog)
				.putString("buttons_Answer", buttonsAnswer)
				.putString("buttons_Jumble", Puzzel.getButtons_Jumble())
				.putString("currentPuzzleString", Puzzel.currentPuzzleString)
				.putString("currentPuzzleImageString", Puzzel.currentPuzzleImageString)
				.putString("answerWithOutSpace", Puzzel.answerWithOutSpace)
				.putInt("splitAt", Puzzel.splitAt)
				.apply();
		// Only a non-empty answer string posts a hint.
		if (buttonsAnswer.length() != 0) {
			NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			// The channel is created before notifying, as notifications on Android 8 and later
			// need one.
			manager.createNotificationChannel(new NotificationChannel("hint", "Hints", NotificationManager.IMPORTANCE_DEFAULT));
			// The fixed ID 1 makes each pause replace the earlier hint instead of adding another;
			// tapping it reopens this activity and clears the notification.
			manager.notify(1, new Notification.Builder(this, "hint")
					.setSmallIcon(android.R.drawable.ic_dialog_info)
					.setContentTitle(getString(R.string.app_name))
					.setContentText(Puzzel.getAnswerHintNotification())
					.setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, Guess.class), PendingIntent.FLAG_IMMUTABLE))
					.setAutoCancel(true)
					.build());
		}
	}

	/**
	 * On the puzzle screen back does what its back button does.
	 */
	@Override
	public void onBackPressed() {
		// puzzel is set only between Play and the next loadMainView.
		if (puzzel != null) {
			puzzel.onBackPress();
		} else {
			super.onBackPressed();
		}
	}

	public void loadMainView() {
		// Cleared first, so that back on the main view finishes the activity.
		puzzel = null;
		setContentView(R.layout.main);
		findViewById(R.id.btnPlay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same inflated puzzle layout is shown on every Play; initPanel and loadPuzzle
				// run again each time.
				setContentView(getMainPuzzleView());
				puzzel = (Puzzel) findViewById(R.id.puzzel);
				puzzel.initPanel();
				puzzel.loadPuzzle();
			}
		});
	}

	public RelativeLayout getMainPuzzleView() {
		// Inflated without a parent on first use; later calls return the same view.
		if (mainPuzzleView == null) {
			mainPuzzleView = (RelativeLayout) getLayoutInflater().inflate(R.layout.puzzle, null);
		}
		return mainPuzzleView;
	}

	/**
	 * The next puzzle of the list, or "" when all are done; level counts the puzzles handed out.
	 */
	public String getNextPuzzle() {
		String[] puzzles = getResources().getStringArray(R.array.puzzles);
		// level is the index of the next puzzle to hand out. With four puzzles, calls return
		// puzzles 0 to 3 and level ends at 4, after which level no longer grows and every call
		// returns "".
		if (level >= puzzles.length) {
			return "";
		}
		// Post-increment: puzzle 0 is returned and level becomes 1, which the screen shows as
		// "Level 1".
		return puzzles[level++];
	}

	public String getCoinCountString() {
		return String.valueOf(coins);
	}

	public String getLevelCountString() {
		return "Level " + level;
	}

	/**
	 * Equality is enough: exactly 30 coins allow a skip.
	 */
	public static boolean hasEnoughCoinsForSkip() {
		return coins >= COINS_SKIP;
	}

	public static boolean hasEnoughCoinsForReveal() {
		return coins >= COINS_REVEAL;
	}

	public static boolean hasEnoughCoinsForRemove() {
		return coins >= COINS_REMOVE;
	}

	/**
	 * Subtracts without checking the balance; the matching hasEnoughCoinsFor method is the check.
	 */
	public void deductCoinsSkip() {
		coins -= COINS_SKIP;
	}

	public void deductCoinsReveal() {
		coins -= COINS_REVEAL;
	}

	public void deductCoinsRemove() {
		coins -= COINS_REMOVE;
	}

	public void addCoins_PuzzleCompleted() {
		coins += COINS_PUZZLE_COMPLETED;
	}

	/**
	 * Purchases go through the billing service; only a paid one grants coins or the premium version.
	 */
	public void showCoinStoreDialog() {
		// Item 0 buys coins and item 1 the premium version; which chooses the product ID handed to
		// Billing.
		new AlertDialog.Builder(this)
				.setTitle("Coin Store")
				.setItems(new String[] { COINS_BOUGHT + " coins", "Premium version, no ads" }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A failed purchase changes neither coins nor premium and only shows a
						// toast.
						if (!Billing.purchase(which == 0 ? "coins" : "premium")) {
							Toast.makeText(Guess.this, "The purchase was not completed", Toast.LENGTH_LONG).show();
						} else if (which == 0) {
							coins += COINS_BOUGHT;
							// Updates the coin text on the puzzle screen at once; this needs
							// puzzel to be set.
							puzzel.setCoinsCountToTextView();
						} else {
							premiumVersion = true;
							puzzel.upgradeToPremiumVersion();
						}
					}
				})
				.show();
	}

	public static void dismissDialog(Dialog dialog) {
		dialog.dismiss();
	}

	/**
	 * The score posted is the level, meaning the number of puzzles handed out, so it is 1 after
	 * the first; nothing is posted when not signed in.
	 */
	public void checkAndPostScore() {
		if (Leaderboard.isSignedIn()) {
			Leaderboard.submitScore(level);
		}
	}

	private boolean isInstalled(String packageName) {
		try {
			// An absent package makes getPackageInfo throw NameNotFoundException, which becomes
			// false.
			getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public ArrayList<OtherApp> getNonInstalledOtherAppList() {
		final ArrayList<OtherApp> list = new ArrayList<OtherApp>();
		// Names and packages are parallel arrays matched by index, so packages needs at least as
		// many entries as names; every entry shares the one icon bitmap.
		String[] names = getResources().getStringArray(R.array.other_app_names);
		String[] packages = getResources().getStringArray(R.array.other_app_packages);
		Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.other_app);
		for (int i = 0; i < names.length; i++) {
			if (!isInstalled(packages[i])) {
				list.add(new OtherApp(icon, names[i], packages[i]));
			}
		}
		return list;
	}

	public void openGooglePlay(String packageName) {
		// The market scheme opens the store app's page for that package.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
	}

	private Intent getShareIntent(String text, Uri image) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// The image type makes the stream extra the picture and the text extra its caption.
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		intent.putExtra(Intent.EXTRA_STREAM, image);
		return intent;
	}

	/**
	 * The picture goes to the shared media store, where the Facebook app can read it.
	 */
	public void checkAndSharePuzzleOnFaceBook(String text, Bitmap bitmap) {
		// Checked first, so no picture is written to the media store when the share cannot start.
		if (!isInstalled(FACEBOOK_PACKAGE)) {
			Toast.makeText(this, "The Facebook app is not installed", Toast.LENGTH_LONG).show();
			return;
		}
		// The picture is saved to the shared media store, and the returned string is parsed as its
		// URI.
		String image = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "Puzzle", text);
		Intent intent = getShareIntent(text, Uri.parse(image));
		// setPackage sends the intent straight to that app, without a chooser.
		intent.setPackage(FACEBOOK_PACKAGE);
		startActivity(intent);
	}

	public void sharePuzzleOnTwitter(String text, int drawableId) {
		// An android.resource URI points at the drawable inside this app's package, so nothing is
		// written to storage.
		Uri image = Uri.parse("android.resource://" + getPackageName() + "/" + drawableId);
		startActivity(Intent.createChooser(getShareIntent(text, image), "Share on Twitter"));
	}

	private static void playTone(int tone) {
		// Every sound is a 200 ms tone on the one shared generator.
		toneGenerator.startTone(tone, 200);
	}

	public static void playSound_RevealLetter() {
		playTone(ToneGenerator.TONE_PROP_BEEP);
	}

	public static void playSound_RemoveLetter() {
		playTone(ToneGenerator.TONE_PROP_NACK);
	}

	public static void playSound_PuzzleSkip() {
		playTone(ToneGenerator.TONE_PROP_PROMPT);
	}

	public static void playSound_PuzzleCorrect() {
		playTone(ToneGenerator.TONE_PROP_ACK);
	}

	public static void playSound_All_levels_Completed() {
		playTone(ToneGenerator.TONE_PROP_BEEP2);
	}
}
