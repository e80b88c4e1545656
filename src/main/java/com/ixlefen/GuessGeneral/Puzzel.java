/*
 * Runs one word-guessing puzzle on screen. It decodes a puzzle record into an answer and image
 * names, builds the answer slots and a 20-tile letter jumble, and hands both lists to the answer
 * and jumble panels, which report clicks back through this view. Puzzle progress lives in static
 * fields, so an unfinished puzzle can be saved as text through the button getters and setters and
 * then resumed by loadPuzzle. Hint actions spend coins through the host activity and refresh the
 * counters; finishing or skipping a puzzle shows a result dialog, clears the static state and
 * loads the next puzzle. initPanel must run before any puzzle is loaded, because it creates the
 * panels and finds the buttons that setData updates.
 */
package com.ixlefen.GuessGeneral;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * The context must be the Guess activity, because nearly every method casts getContext() to Guess
 * to reach views, coins, sounds and puzzle data.
 */
public class Puzzel extends View {

	private AnswerPanel answerPanel;
	private JumbleCharacterPanel jumbleCharacterPanel;
	/**
	 * Answer of the current puzzle in upper case, spaces kept; set to "" by
	 * clearCurrentPuzzleData.
	 */
	public static String currentPuzzleString;
	/**
	 * Image part of the decoded puzzle record; getImage decodes it again, splitting on commas when
	 * it holds several names.
	 */
	public static String currentPuzzleImageString;
	/**
	 * Answer with all whitespace removed; its length is the letter count shown in share text.
	 */
	public static String answerWithOutSpace;
	/**
	 * Split position from getProcessedAnswer that is passed to the answer panel; it is 11 unless
	 * the answer's words allow another split.
	 */
	public static Integer splitAt;
	private ImageButton btnRemove;
	private ImageButton btnReveal;
	private ImageButton btnSkip;
	private TextView coinsCount;
	private TextView levelCount;
	private TextView txtTopBar;
	/**
	 * Static so they outlive this view; null means no puzzle is in progress, which makes
	 * loadPuzzle fetch a new one.
	 */
	private static ArrayList<CharacterButton> buttons_Answer;
	private static ArrayList<CharacterButton> buttons_Jumble;
	/**
	 * Set only when the skip dialog's reveal button is pressed; the dismiss listener reads it to
	 * decide whether to skip.
	 */
	private boolean dialog_skipped_selected;
	/**
	 * One of these is picked at random as the headline for a solved puzzle.
	 */
	private String[] congratsArray = new String[] { "FABULOUS!", "GREAT!", "WONDERFUL!", "AWESOME!", "FANTASTIC!" };
	private AdView adView;

	public Puzzel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Rebuilds the answer list from text made by getButtons_Answer. Records are split on
	 * "<BUTTON>", and empty pieces, such as the one before the first marker, are skipped. Each
	 * record is split on "<DATA>", fields 1 to 5 go to CharacterButton and field 0 is ignored.
	 * Null or empty input leaves the current list as it is rather than clearing it.
	 */
	public static void setButtons_Answer(String buttonData) {
		if (buttonData != null && buttonData.length() != 0) {
			buttons_Answer = new ArrayList<CharacterButton>();
			final String[] buttonStrings = buttonData.split("<BUTTON>");
			for (final String buttonString : buttonStrings) {
				if (buttonString.length() == 0) continue;
				final String[] data = buttonString.split("<DATA>");
				buttons_Answer.add(new CharacterButton(data[1], data[2], data[3], data[4], data[5]));
			}
		}
	}

	/**
	 * Same parsing as setButtons_Answer, applied to the jumble list.
	 */
	public static void setButtons_Jumble(String buttonData) {
		if (buttonData != null && buttonData.length() != 0) {
			buttons_Jumble = new ArrayList<CharacterButton>();
			final String[] buttonStrings = buttonData.split("<BUTTON>");
			for (final String buttonString : buttonStrings) {
				if (buttonString.length() == 0) continue;
				final String[] data = buttonString.split("<DATA>");
				buttons_Jumble.add(new CharacterButton(data[1], data[2], data[3], data[4], data[5]));
			}
		}
	}

	/**
	 * Serialises the answer list by putting "<BUTTON>" before each button's own string, the format
	 * setButtons_Answer reads; returns "" when no puzzle is loaded.
	 */
	public static String getButtons_Answer() {
		if (buttons_Answer == null) {
			return "";
		}
		final StringBuilder builder = new StringBuilder();
		for (final CharacterButton b : buttons_Answer) {
			builder.append("<BUTTON>");
			builder.append(b.getButtonString());
		}
		return builder.toString();
	}

	/**
	 * Jumble-list counterpart of getButtons_Answer, with the same format and the same empty
	 * result.
	 */
	public static String getButtons_Jumble() {
		if (buttons_Jumble == null) {
			return "";
		}
		final StringBuilder builder = new StringBuilder();
		for (final CharacterButton b : buttons_Jumble) {
			builder.append("<BUTTON>");
			builder.append(b.getButtonString());
		}
		return builder.toString();
	}

	/**
	 * Panels are created first because the later setData and button-state calls use them; the coin
	 * and level counters are filled from the activity right away.
	 */
	public void initPanel() {
		initAnswerPanel();
		initJumblePanel();

		RelativeLayout topBar = (RelativeLayout) ((Guess)getContext()).getMainPuzzleView().findViewById(R.id.topbar);
		txtTopBar = (TextView) ((Guess)getContext()).findViewById(R.id.puzzleTopBar);
		coinsCount = (TextView) topBar.findViewById(R.id.txtCoinsCount);
		setCoinsCountToTextView();
		levelCount = (TextView) topBar.findViewById(R.id.txtPuzzleLevelCount);
		setLevelCountToTextView();

		RelativeLayout imageLayout = (RelativeLayout) ((Guess)getContext()).getMainPuzzleView().findViewById(R.id.imageLayout);
		ImageButton btnBack = (ImageButton) imageLayout.findViewById(R.id.backButton);
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPress();
			}
		});
		ImageButton btnFaceBook = (ImageButton) imageLayout.findViewById(R.id.btnfacebook);
		btnFaceBook.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onFaceBook();
			}
		});
		ImageButton btnTwitter = (ImageButton) imageLayout.findViewById(R.id.btntwitter);
		btnTwitter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onTwitter();
			}
		});
		btnReveal = (ImageButton) imageLayout.findViewById(R.id.btnreveal);
		btnReveal.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onReveal();
			}
		});
		btnRemove = (ImageButton) imageLayout.findViewById(R.id.btnremove);
		btnRemove.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onRemove();
			}
		});
		btnSkip = (ImageButton) imageLayout.findViewById(R.id.btnupgradePV);
		btnSkip.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onSkip();
			}
		});

		// Ads are set up last, after txtTopBar is known, so the ad listener and removeAdds can
		// toggle it.
		initAd();
	}

	/**
	 * Calls removeAdds first, which destroys any banner from an earlier call and shows the top-bar
	 * text again. A new banner is made only when the activity is not the premium version, and an
	 * ad is requested only when the ad container exists in the layout.
	 */
	public void initAd() {
		removeAdds();

		if (!((Guess)getContext()).premiumVersion) {
			adView = new AdView((Guess)getContext(), AdSize.SMART_BANNER, "ca-app-pub-0000000000000000/0000000000");
			adView.setAdListener(new AdListener() {
				@Override
				public void onReceiveAd(Ad ad) {
					// An arriving ad hides the top-bar text; removeAdds makes it visible again.
					if (txtTopBar != null) {
						txtTopBar.setVisibility(View.INVISIBLE);
					}
				}

				@Override
				public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {}
				@Override
				public void onPresentScreen(Ad ad) {}
				@Override
				public void onDismissScreen(Ad ad) {}
				@Override
				public void onLeaveApplication(Ad ad) {}
			});

			RelativeLayout layout = (RelativeLayout) ((Guess)getContext()).findViewById(R.id.ad);
			if (layout != null) {
				layout.addView(adView);

				AdRequest request = new AdRequest();
				adView.loadAd(request);
			}
		}
	}

	/**
	 * Hides and destroys the banner but neither removes it from its parent nor clears the field,
	 * then shows the top-bar text.
	 */
	private void removeAdds() {
		if (adView != null) {
			adView.setVisibility(GONE);
			adView.destroy();
		}

		if (txtTopBar != null) {
			txtTopBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Only drops the current banner; initAd checks the activity's premium flag again on later
	 * calls.
	 */
	public void upgradeToPremiumVersion() {
		removeAdds();
	}

	public void setCoinsCountToTextView() {
		coinsCount.setText(((Guess)getContext()).getCoinCountString());
	}

	private void setLevelCountToTextView() {
		levelCount.setText(((Guess)getContext()).getLevelCountString());
	}

	public void onBackPress() {
		((Guess)getContext()).loadMainView();
	}

	/**
	 * Builds a hint from the answer slots, skipping hyphen slots. Slots before the first empty or
	 * wrongly filled slot give their expected letter, that first slot gives its letter too, and
	 * every slot after it becomes " _". For answer CAT with C filled correctly and A empty, the
	 * result is "CA _". A puzzle must be loaded, since buttons_Answer is iterated directly.
	 */
	public static String getAnswerHintNotification() {
		StringBuilder builder = new StringBuilder();
		boolean hintFilled = false;
		for (final CharacterButton b : buttons_Answer) {
			if (b.isExpectedCharacterSame('-')) continue;

			if (!b.isFilledCharacterSet()) {
				if (!hintFilled) {
					builder.append(b.getExpectedCharacter());
					hintFilled = true;
				} else {
					builder.append(" _");
				}
			} else if (!b.isFilledCharacterCorrect()) {
				if (!hintFilled) {
					builder.append(b.getExpectedCharacter());
					hintFilled = true;
				} else {
					builder.append(" _");
				}
			} else {
				if (!hintFilled) {
					builder.append(b.getExpectedCharacter());
				} else {
					builder.append(" _");
				}
			}
		}
		return builder.toString();
	}

	/**
	 * Shares the post text, including the possible letters, together with the current puzzle image
	 * through the activity.
	 */
	public void onFaceBook() {
		((Guess)getContext()).checkAndSharePuzzleOnFaceBook(getPostString(true), getImageBitmap());
	}

	/**
	 * This text leaves out the letter list, and the image is passed as a drawable id looked up by
	 * name.
	 */
	public void onTwitter() {
		((Guess)getContext()).sharePuzzleOnTwitter(getPostString(false), getImageResourceID(
				getContext(), decode(currentPuzzleString)));
	}

	/**
	 * Skips at once when the player chose not to see the dialog again. Otherwise the skip runs
	 * from the dismiss listener, and only if the dialog's reveal button set the flag, so cancel or
	 * back just closes the dialog.
	 */
	public void onSkip() {
		// Reset so that a choice made in an earlier dialog cannot trigger a skip.
		dialog_skipped_selected = false;
		if (Guess.dontShowSkippPuzzleDialog) {
			skip();
		} else {
			final Dialog dialog = new Dialog(getContext(), android.R.style.Theme_Holo_Light_Dialog_MinWidth);
			dialog.setContentView(R.layout.dialog_layout);
			dialog.setTitle("Reveal Answer");
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialogInterface) {
					if (dialog_skipped_selected) {
						skip();
					}
				}
			});
			final CheckBox chkBox = (CheckBox) dialog.findViewById(R.id.RevealDialog_CheckBox);
			Button btnReveal = (Button) dialog.findViewById(R.id.RevealDialog_Btn_Reveal);
			btnReveal.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The checkbox state is stored on Guess and applies to every later skip.
					Guess.dontShowSkippPuzzleDialog = chkBox.isChecked();
					Guess.dismissDialog(dialog);
					dialog_skipped_selected = true;
				}
			});
			Button btnCancel = (Button) dialog.findViewById(R.id.RevealDialog_Btn_Cancel);
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Guess.dismissDialog(dialog);
				}
			});
			dialog.show();
		}
	}

	/**
	 * Charges the skip price and shows the result dialog in skipped mode, which gives no coin
	 * reward; with too few coins the coin store opens instead.
	 */
	private void skip() {
		if (Guess.hasEnoughCoinsForSkip()) {
			((Guess)getContext()).deductCoinsSkip();
			setCoinsCountToTextView();
			showPuzzleCompleteDialogAfterDelay(true);
		} else {
			((Guess)getContext()).showCoinStoreDialog();
		}
	}

	/**
	 * The text is the fixed post string, then the dash pattern with the letter count, then
	 * optionally a "Possible letters:" line with the jumble tiles. For answer "CAT DOG" the second
	 * line is "--- --- (6 Letters)".
	 */
	private String getPostString(boolean possibleLetters) {
		StringBuilder builder = new StringBuilder();
		builder.append(getContext().getString(R.string.POST_String));
		builder.append("\n");
		builder.append(getAnswerIndicator());
		if (possibleLetters) {
			builder.append("\n");
			builder.append("Possible letters:");
			builder.append("\n");
			builder.append(getJumbleLetters());
		}
		return builder.toString();
	}

	/**
	 * The coin check comes first, but coins are deducted only when the jumble panel reports at
	 * least one revealed letter; the hint buttons are re-enabled or disabled either way.
	 */
	public void onReveal() {
		if (Guess.hasEnoughCoinsForReveal()) {
			int revealCount = jumbleCharacterPanel.reveal(1);
			if (revealCount > 0) {
				((Guess)getContext()).deductCoinsReveal();
				setCoinsCountToTextView();
				Guess.playSound_RevealLetter();
			}
			setRemoveAndRevealButtonProperty();
		} else {
			((Guess)getContext()).showCoinStoreDialog();
		}
	}

	/**
	 * Same flow as onReveal, for removing one tile.
	 */
	public void onRemove() {
		if (Guess.hasEnoughCoinsForRemove()) {
			int removeCount = jumbleCharacterPanel.remove(1);
			if (removeCount > 0) {
				((Guess)getContext()).deductCoinsRemove();
				setCoinsCountToTextView();
				Guess.playSound_RemoveLetter();
			}
			setRemoveAndRevealButtonProperty();
		} else {
			((Guess)getContext()).showCoinStoreDialog();
		}
	}

	private void initAnswerPanel() {
		answerPanel = new AnswerPanel(this);
	}

	private void initJumblePanel() {
		jumbleCharacterPanel = new JumbleCharacterPanel(this);
	}

	public RelativeLayout getMainPuzzleView() {
		return ((Guess)getContext()).getMainPuzzleView();
	}

	/**
	 * Jumble clicks go to the answer panel and answer clicks go to the jumble panel, so the two
	 * panels never call each other directly.
	 */
	public boolean onClickJumbleButton(CharacterButton button, boolean fixedCharacter) {
		return answerPanel.onClickJumbleCharacter(button, fixedCharacter);
	}

	/**
	 * Refreshes the hint buttons, because a returned tile may change what can be removed or
	 * revealed.
	 */
	public void onClickAnswerButton(CharacterButton answerButton) {
		jumbleCharacterPanel.onClickAnswerCharacter(answerButton);
		setRemoveAndRevealButtonProperty();
	}

	/**
	 * These delegations are called by the panels while a reveal is in progress.
	 */
	public int revealWronglyFilledCharacters(int revealCount) {
		return answerPanel.revealWronglyFilledCharacters(revealCount);
	}

	public boolean onRevealWronglyFilledCharacter(CharacterButton button) {
		return jumbleCharacterPanel.onRevealWronglyFilledCharacter(button);
	}

	public int revealCorrectlyFilledCharacters(int revealCount) {
		return answerPanel.revealCorrectlyFilledCharacters(revealCount);
	}

	/**
	 * Shown when the activity has no next puzzle. The back key and the main-menu button both
	 * dismiss it and return to the main view, and the key listener returns true, so every key is
	 * consumed.
	 */
	private void showLevelsCompletedDialog() {
		final Dialog d = new Dialog(getContext(), android.R.style.Theme_Holo_Light_NoActionBar_Fullscreen);
		d.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					Guess.dismissDialog(d);
					onBackPress();
				}
				return true;
			}
		});
		d.setContentView(R.layout.levelscompleted);
		Button backButton = (Button) d.findViewById(R.id.lc_btn_mainmenu);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Guess.dismissDialog(d);
				onBackPress();
			}
		});

		ArrayList<OtherApp> list = ((Guess)getContext()).getNonInstalledOtherAppList();
		HorizontalScrollView otherAppHolder = (HorizontalScrollView) d.findViewById(R.id.otherGamesView);
		LinearLayout layout = (LinearLayout) otherAppHolder.findViewById(R.id.otherGamesViewLayout);

		// With no entries, the heading, scroll view and row are all hidden rather than left as an
		// empty strip.
		if (list.isEmpty()) {
			TextView youMayAlsoLike = (TextView) d.findViewById(R.id.youMayAlsoLike);
			youMayAlsoLike.setVisibility(View.GONE);
			otherAppHolder.setVisibility(View.GONE);
			layout.setVisibility(View.GONE);
		} else {
			for (final OtherApp otherApp : list) {
				layout.addView(getOtherAppTextButton(otherApp));
			}
		}

		d.show();
	}

	/**
	 * Inflates one row with the app's icon and name; a tap opens its store page by package name.
	 */
	private RelativeLayout getOtherAppTextButton(final OtherApp otherApp) {
		RelativeLayout buttonLayout = (RelativeLayout) ((Guess)getContext()).getLayoutInflater().inflate(R.layout.otherapps_white_text, null, false);
		ImageView icon = (ImageView) buttonLayout.findViewById(R.id.textButton_image);
		TextView text = (TextView) buttonLayout.findViewById(R.id.TextButton_text);
		icon.setImageBitmap(otherApp.imageIcon);
		text.setText(otherApp.appName);
		buttonLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				openGooglePlay(otherApp.launch_PackageName);
			}
		});
		return buttonLayout;
	}

	public void openGooglePlay(String packageName) {
		((Guess)getContext()).openGooglePlay(packageName);
	}


	/**
	 * Posts the result dialog 800 ms later on a Handler tied to the calling thread's looper, in
	 * the solved (not skipped) mode.
	 */
	public void showPuzzleCompleteDialog() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				showPuzzleCompleteDialogAfterDelay(false);
			}
		}, 800);
	}

	/**
	 * Builds the full-screen result dialog. A solved puzzle gets an animated headline, a coin
	 * reward and a continue button; a skipped one shows "SKIPPED" and "The answer is", with the
	 * reward views hidden. Both the back key and continue dismiss it and load the next puzzle.
	 * Puzzle data is cleared at the very end, after the image and the answer text have been read,
	 * so those reads must stay before clearCurrentPuzzleData.
	 */
	public void showPuzzleCompleteDialogAfterDelay(boolean skipped) {
		((Guess)getContext()).checkAndPostScore();

		final int animationDuration = 1000;
		final Dialog d = new Dialog(getContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		d.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					Guess.dismissDialog(d);
					loadNextPuzzle();
				}
				return true;
			}
		});
		d.setContentView(R.layout.puzzlecompleted);

		RelativeLayout layout = (RelativeLayout) d.findViewById(R.id.puzzleComplete);

		TextView congrats = (TextView) layout.findViewById(R.id.puzzle_Complete_Congats);
		congrats.setText(getPuzzleCompleteCongratsText(skipped));
		if (!skipped) {
			ObjectAnimator animationCongrats = ObjectAnimator.ofFloat(congrats, "scaleX", 1.5f, 1.0f);
			animationCongrats.setDuration(animationDuration);
			animationCongrats.start();

			TextView youCompletedPuzzle = (TextView) layout.findViewById(R.id.puzzle_Complete_You_Solved_the_Puzzle);
			ObjectAnimator animationCompleted = ObjectAnimator.ofFloat(youCompletedPuzzle, "scaleX", 1.5f, 1.0f);
			animationCompleted.setDuration(animationDuration);
			animationCompleted.start();

			TextView youEarned = (TextView) layout.findViewById(R.id.puzzle_Complete_You_earned);
			AlphaAnimation animationYouEarned = new AlphaAnimation(0.0f, 1.0f);
			animationYouEarned.setDuration(2000);
			youEarned.startAnimation(animationYouEarned);
		} else {
			TextView youCompletedPuzzle = (TextView) layout.findViewById(R.id.puzzle_Complete_You_Solved_the_Puzzle);
			youCompletedPuzzle.setText("The answer is");
		}
		ImageView imageView = (ImageView) layout.findViewById(R.id.puzzleCompleteImageView);
		imageView.setImageBitmap(getImageBitmap());

		// Coins are added only for a solved puzzle and the counter is refreshed at once; the " x
		// 10" label is fixed text.
		if (!skipped) {
			((Guess)getContext()).addCoins_PuzzleCompleted();
			setCoinsCountToTextView();
			TextView coinsCount = (TextView) layout.findViewById(R.id.textViewPuzzleComplete_Coins);
			coinsCount.setText(" x 10");
			// The label slides in from 200 px to the right while the coin slides in from 200 px to
			// the left and spins from 180 to 720 degrees around its centre; the AnimationSet runs
			// both on the coin.
			TranslateAnimation animationCoinText = new TranslateAnimation(200, 0, 0, 0);
			animationCoinText.setDuration(animationDuration);
			coinsCount.startAnimation(animationCoinText);

			ImageView coin = (ImageView) layout.findViewById(R.id.imageViewPuzzlecomplete_Coin);
			TranslateAnimation animationCoin = new TranslateAnimation(-200, 0, 0, 0);
			animationCoin.setDuration(animationDuration);
			RotateAnimation animationCoin2 = new RotateAnimation(180, 720, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);  
			animationCoin2.setDuration(1500);
			AnimationSet set = new AnimationSet(true);
			set.addAnimation(animationCoin2);
			set.addAnimation(animationCoin);
			coin.startAnimation(set);
		} else {
			TextView youEarned = (TextView) layout.findViewById(R.id.puzzle_Complete_You_earned);
			TextView coinsCount = (TextView) layout.findViewById(R.id.textViewPuzzleComplete_Coins);
			ImageView coin = (ImageView) layout.findViewById(R.id.imageViewPuzzlecomplete_Coin);
			youEarned.setVisibility(View.INVISIBLE);
			coinsCount.setVisibility(View.INVISIBLE);
			coin.setVisibility(View.INVISIBLE);
		}

		final ImageButton btnContinue = (ImageButton) layout.findViewById(R.id.btnpuzzlecomplete_continue);
		btnContinue.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Guess.dismissDialog(d);
				loadNextPuzzle();
			}
		});
		if (!skipped) {
			// The continue button rises 150 px into place.
			TranslateAnimation animationButton = new TranslateAnimation(0, 0, 150, 0);
			animationButton.setDuration(animationDuration);
			btnContinue.startAnimation(animationButton);
		}

		TextView answerView = (TextView) layout.findViewById(R.id.answer);
		answerView.setText(currentPuzzleString);

		d.show();

		if (skipped) {
			Guess.playSound_PuzzleSkip();
		} else {
			Guess.playSound_PuzzleCorrect();
		}

		// Nulls the button lists, so a later loadPuzzle treats this puzzle as finished and fetches
		// the next one.
		clearCurrentPuzzleData();
	}

	/**
	 * Random is seeded with the current time on each call, and one of the five headlines is
	 * picked.
	 */
	private String getPuzzleCompleteCongratsText(boolean skipped) {
		String text = "";
		if (skipped) {
			text = "SKIPPED";
		} else {
			Random random = new Random(System.currentTimeMillis());
			int choice = random.nextInt(congratsArray.length);
			text = congratsArray[choice];
		}
		return text;
	}

	/**
	 * Resumes the saved puzzle when both lists exist, for example after the setButtons methods
	 * restored them; otherwise starts the next puzzle.
	 */
	public void loadPuzzle() {
		if (buttons_Answer == null || 
				buttons_Jumble == null) {
			loadNextPuzzle();
		} else {
			loadCurrentPuzzle();
		}
	}

	/**
	 * Reuses the static state as it is, with no decoding and no new shuffle, so the tile order
	 * stays as saved.
	 */
	private void loadCurrentPuzzle() {
		setData(currentPuzzleImageString, buttons_Answer, splitAt, buttons_Jumble);
	}

	/**
	 * An empty string from the activity means every puzzle is done.
	 */
	private void loadNextPuzzle() {
		String puzzle = ((Guess)getContext()).getNextPuzzle();
		if (puzzle.length() == 0) {
			Guess.playSound_All_levels_Completed();
			showLevelsCompletedDialog();
		} else {
			setData(puzzle);
			setLevelCountToTextView();
		}
	}

	/**
	 * Runs the per-character substitution over every character of the input.
	 */
	public static String decode(String decodee) {
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < decodee.length(); i++) {
			result.append(decode(decodee.charAt(i)));
		}
		return result.toString();
	}

	/**
	 * The decoded record must contain '#', with the answer before it and the image names after it;
	 * without it, splittedString[1] throws. Example: decoded "cat dog#x" gives answer "CAT DOG",
	 * image "x" and answerWithOutSpace "CATDOG" with 6 letters.
	 */
	public void setData(String answerToBeDecoded) {
		String nextPuzzle = decode(answerToBeDecoded);

		final String[] splittedString = nextPuzzle.split("#");
		currentPuzzleString = splittedString[0];
		currentPuzzleString = currentPuzzleString.toUpperCase();
		currentPuzzleImageString = splittedString[1];
		answerWithOutSpace = currentPuzzleString.replaceAll("\\s","");

		// Tiles are the answer letters padded with random letters to 20 and shuffled; the second
		// string marks which tiles belong to the answer.
		String lettersAll = getJumbledLetters_Full(answerWithOutSpace);
		String lettersAnswer = getJumbledLetters_Answer(lettersAll, answerWithOutSpace);

		// The slot string may gain a '-' or lose spaces; splitAt comes from the same call.
		Object[] result = getProcessedAnswer(currentPuzzleString);
		String lettersAnswerWithHyphen = (String)result[0];
		splitAt = (Integer)result[1];

		buttons_Answer = setAnswerCharacters(lettersAnswerWithHyphen);
		buttons_Jumble = setJumbleCharacters(lettersAll, lettersAnswer);
		setData(currentPuzzleImageString, buttons_Answer, splitAt, buttons_Jumble);
	}

	/**
	 * Shows the image and pushes both lists into the panels; used for both fresh and resumed
	 * puzzles.
	 */
	public void setData(String currentPuzzleImageString, ArrayList<CharacterButton> buttonsAnswer, int splitAt, ArrayList<CharacterButton> buttonsJumble) {
		ImageView imageView = (ImageView) ((Guess)getContext()).getMainPuzzleView().findViewById(R.id.imageView);
		imageView.setImageBitmap(getImage(currentPuzzleImageString));
		answerPanel.setButtonList(buttonsAnswer, splitAt);
		jumbleCharacterPanel.setButtonList(buttonsJumble);
		setRemoveAndRevealButtonProperty();
	}

	/**
	 * Both hint buttons follow what the jumble panel still allows.
	 */
	private void setRemoveAndRevealButtonProperty() {
		btnRemove.setEnabled(hasLettersToRemove());
		btnReveal.setEnabled(hasLetterToReveal());
	}

	private boolean hasLettersToRemove() {
		return (jumbleCharacterPanel != null && jumbleCharacterPanel.hasButtonsForRemove()); 
	}

	private boolean hasLetterToReveal() {
		return (jumbleCharacterPanel != null && jumbleCharacterPanel.hasButtonsForReveal()); 
	}

	/**
	 * Lowercases the name before getImage, unlike setData, which passes the name as stored.
	 */
	private Bitmap getImageBitmap() {
		return getImage(currentPuzzleImageString.toLowerCase());
	}

	/**
	 * Several comma-separated names are each decoded and loaded at 180 / n pixels, then laid side
	 * by side by overlay; a single name is loaded at 200 pixels. With two names, each is requested
	 * at 90 pixels, the strip is 200 by 100 and the second image is drawn at x 100.
	 */
	private Bitmap getImage(String imageResource) {
		Bitmap bmp = null;
		if (imageResource.contains(",")) {
			String[] imageResourceArray = imageResource.split(",");
			int currentIndex = 0;
			for (final String part : imageResourceArray) {
				Bitmap bmpPart = getImage(getContext(), decode(part), 180 / imageResourceArray.length);
				bmp = overlay(bmp, bmpPart, imageResourceArray.length, currentIndex++);
			}
		} else {
			bmp = getImage(getContext(), decode(imageResource), 200);
		}
		return bmp;
	}

	/**
	 * The first call passes a null bmp1 and gets bmp2 back unchanged. Later calls draw bmp1 at the
	 * origin and bmp2 at x (200 / n) * currentIndex on a new 200 by 200 / n bitmap that uses
	 * bmp1's config; whatever falls outside that canvas is clipped.
	 */
	public static Bitmap overlay(Bitmap bmp1, Bitmap bmp2, int noOFImages, int currentIndex) {
		if (bmp1 != null) {
			Bitmap bmOverlay = Bitmap.createBitmap(200, 200 / noOFImages, bmp1.getConfig());
			Canvas canvas = new Canvas(bmOverlay);
			canvas.drawBitmap(bmp1, new Matrix(), null);
			canvas.drawBitmap(bmp2, ((200 / noOFImages) * currentIndex), 0, null);
			bmp2 = bmOverlay;
		}
		return bmp2;
	}

	/**
	 * A name that is not found gives id 0, which is then handed to the decoder.
	 */
	public static Bitmap getImage(final Context context, final String imageName, int dimensions) {
		final int drawableId = getImageResourceID(context, checkAndAdjustForBeginningWithNumber(imageName));
		return decodeSampledBitmapFromResource(context.getResources(), drawableId, dimensions, dimensions);
	}

	/**
	 * Android resource names cannot start with a digit, so such names get an underscore prefix,
	 * for example "7up" becomes "_7up"; null or empty input gives "".
	 */
	public static String checkAndAdjustForBeginningWithNumber(String data) {
		if (data != null && !data.isEmpty()) {
			if (Character.isDigit(data.charAt(0))) {
				data = "_" + data;
			}
		} else {
			data = "";
		}
		return data;
	}

	/**
	 * getIdentifier returns 0 when no drawable with that lowercase name exists.
	 */
	public static int getImageResourceID(Context context, String imageFileName){
		return context.getResources().getIdentifier(imageFileName.toLowerCase(), "drawable", context.getPackageName());
	}

	/**
	 * The first pass reads only the bounds and the second decodes with the computed sample size;
	 * any exception is swallowed and null is returned.
	 */
	public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
		Bitmap bitmapToReturn= null;
		try {
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(res, resId, options);
			options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
			options.inJustDecodeBounds = false;
			bitmapToReturn = BitmapFactory.decodeResource(res, resId, options);
		}catch(Exception e){}
		return bitmapToReturn;
	}

	/**
	 * Takes the smaller rounded ratio, so neither side drops far below the request. Example: 600
	 * high, 800 wide, 200 requested gives ratios 3 and 4, so the result is 3. An image already
	 * within both bounds gets 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}

	/**
	 * Hyphen and space slots are fixed and prefilled with their own character, so the player fills
	 * only letter slots.
	 */
	private ArrayList<CharacterButton> setAnswerCharacters(final CharSequence lettersAnswerWithHyphen) {
		final ArrayList<CharacterButton> buttonsToReturn = new ArrayList<CharacterButton>();

		for (int i = 0; i < lettersAnswerWithHyphen.length(); ++i) {
			CharacterButton button = new CharacterButton();
			button.setIndex(i);
			button.setExpectedCharacter(lettersAnswerWithHyphen.charAt(i));
			if (button.isExpectedCharacterSame('-') || button.isExpectedCharacterSame(' ')) {
				button.setFilledCharacter(button.getExpectedCharacter());
				button.markStatus_Fixed();
			} else {
				button.markStatus_Shown();
			}
			buttonsToReturn.add(button);
		}
		return buttonsToReturn;
	}

	/**
	 * Both strings have the same length, because getJumbledLetters_Answer writes one character per
	 * tile; an expected ' ' marks a filler tile.
	 */
	private ArrayList<CharacterButton> setJumbleCharacters(final CharSequence lettersAll, final CharSequence lettersAnswer) {
		final ArrayList<CharacterButton> buttonsToReturn = new ArrayList<CharacterButton>();

		for (int i = 0; i < lettersAll.length(); ++i) {
			CharacterButton button = new CharacterButton();
			button.setIndex(i);
			button.setFilledCharacter(lettersAll.charAt(i));
			button.setExpectedCharacter(lettersAnswer.charAt(i));
			button.markStatus_Shown();
			buttonsToReturn.add(button);
		}
		return buttonsToReturn;
	}

	/**
	 * Returns the slot string and the split position. At length 20 the answer is unchanged with
	 * 11. With no spaces and more than 10 characters, '-' is inserted at index 9, so
	 * "ABCDEFGHIJKL" becomes "ABCDEFGHI-JKL"; up to 10 characters it stays unchanged with 11.
	 */
	private Object[] getProcessedAnswer(String answerString) {
		final Object returnValues[] = new Object[2];
		if (answerString.length() == 20) {
			returnValues[0] = answerString;
			returnValues[1] = 11;
		} else if (!answerString.contains(" ")) {
			if (answerString.length() > 10) {
				final StringBuilder builder = new StringBuilder(answerString);
				builder.insert(9, '-');
				returnValues[0] = builder.toString();
				returnValues[1] = 11;
			} else {
				returnValues[0] = answerString;
				returnValues[1] = 11;
			}
		} else {
			if (answerString.length() <= 10) {
				returnValues[0] = answerString;
				returnValues[1] = 11;
			} else {
				// Two words of at most 10 letters each are joined without the space and split
				// after the first word, so "HELLO WORLDWIDE" gives "HELLOWORLDWIDE" and 6.
				final String[] tokenArray = answerString.split(" ");

				if (tokenArray.length == 2) { 
					final String token1 = tokenArray[0];
					final String token2 = tokenArray[1];
					if (token1.length() <= 10 && // first part is within 10 characters
							token2.length() <= 10) { // second part is within 10 characters
						returnValues[0] = token1 + token2;
						returnValues[1] = token1.length() + 1;
					} else {
						final StringBuilder builder = new StringBuilder(answerString);
						builder.insert(9, '-');
						returnValues[0] = builder.toString();
						returnValues[1] = 11;
					}
				} else if (tokenArray.length == 3) {
					final String token1 = tokenArray[0];
					final String token2 = tokenArray[1];
					final String token3 = tokenArray[2];
					final StringBuilder builder = new StringBuilder(answerString);

					if (token1.length() > 10) { // first part is greater than 10 characters
						builder.insert(9, '-');
						returnValues[0] = builder.toString();
						returnValues[1] = 11;
					} else if ((token1.length() + token2.length()) < 10) {
						// first and second part are within 10 characters
						returnValues[0] = token1 + " " + token2 + token3;
						returnValues[1] = token1.length() + token2.length() + 2;
					} else if ((token2.length() + token3.length()) < 10) {
						// second and third part are within 10 characters
						returnValues[0] = token1 + token2 + " " + token3;
						returnValues[1] = token1.length() + 1;
					} else {
						// The hyphen goes in at index 9 only when the first two words together
						// exceed 9 letters; the split stays 11.
						if ((token1.length() + token2.length()) > 9) {
							builder.insert(9, '-');
						}
						returnValues[0] = builder.toString();
						returnValues[1] = 11;
					}
				} else {
					// Four or more words pass through unchanged.
					returnValues[0] = answerString;
					returnValues[1] = 11;
				}
			}
		}
		return returnValues;
	}

	/**
	 * Arrays.asList wraps the array, so shuffling the list reorders the characters before they are
	 * joined. Answers of 20 or more letters get no padding.
	 */
	private String getJumbledLetters_Full(String s) {
		String[] characters = getStringWithRandomCharacterFilled(s).split("");
		List<String> letters = Arrays.asList(characters);
		Collections.shuffle(letters);

		StringBuilder sb = new StringBuilder(20);
		for (String c : letters) {
			sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * A tile keeps its letter when that letter occurs anywhere in the answer and becomes ' '
	 * otherwise. A random filler equal to an answer letter is kept too, so answer "CAT" plus a
	 * filler 'A' yields two 'A' entries.
	 */
	private String getJumbledLetters_Answer(String lettersJumbledFull, String currentAnswer) {
		StringBuilder jumbledAnswer = new StringBuilder();
		for (int i = 0; i < lettersJumbledFull.length(); i++) {
			char c = lettersJumbledFull.charAt(i);
			if (currentAnswer.contains(String.valueOf(c))) {
				jumbledAnswer.append(c);
			} else {
				jumbledAnswer.append(' ');
			}
		}
		return jumbledAnswer.toString();
	}

	/**
	 * Appends random letters until the length is 20; longer input is returned as is.
	 */
	private String getStringWithRandomCharacterFilled(final String currentString) {
		StringBuilder builder = new StringBuilder(currentString);
		while (builder.length() < 20) {
			builder.append(getRandomCharacter());
		}
		return builder.toString();
	}

	/**
	 * Each letter or digit becomes '-' while spaces and other characters stay; the count uses
	 * answerWithOutSpace.
	 */
	private String getAnswerIndicator() {
		String answerIndicator = currentPuzzleString.replaceAll("[A-Za-z0-9]", "-");
		answerIndicator = answerIndicator + " (" + answerWithOutSpace.length() + " Letters)";
		return answerIndicator;
	}

	/**
	 * Filled letters of all jumble tiles in list order, separated by single spaces.
	 */
	private String getJumbleLetters() {
		StringBuilder builder = new StringBuilder();
		for (final CharacterButton b : buttons_Jumble) {
			if (builder.length() == 0) {
				builder.append(b.getFilledCharacter());
			} else {
				builder.append(" ");
				builder.append(b.getFilledCharacter());
			}
		}
		return builder.toString();
	}

	/**
	 * nextInt(27) gives 0 to 26; values 1 to 26 map to A to Z, and 0 falls to the default branch.
	 */
	private Character getRandomCharacter() {
		final Random rand = new Random();
		final int randomNum = rand.nextInt(27);
		Character character;
		switch (randomNum) {
		case 1: character = 'A'; break;
		case 2: character = 'B'; break;
		case 3: character = 'C'; break;
		case 4: character = 'D'; break;
		case 5: character = 'E'; break;
		case 6: character = 'F'; break;
		case 7: character = 'G'; break;
		case 8: character = 'H'; break;
		case 9: character = 'I'; break;
		case 10: character = 'J'; break;
		case 11: character = 'K'; break;
		case 12: character = 'L'; break;
		case 13: character = 'M'; break;
		case 14: character = 'N'; break;
		case 15: character = 'O'; break;
		case 16: character = 'P'; break;
		case 17: character = 'Q'; break;
		case 18: character = 'R'; break;
		case 19: character = 'S'; break;
		case 20: character = 'T'; break;
		case 21: character = 'U'; break;
		case 22: character = 'V'; break;
		case 23: character = 'W'; break;
		case 24: character = 'X'; break;
		case 25: character = 'Y'; break;
		case 26: character = 'Z'; break;
		default: character = 'S'; break;
		}
		return character;
	}

	/**
	 * Case-insensitive substitution in which each letter maps to a lowercase letter, each digit to
	 * a digit, and space and underscore to each other; every other character is returned
	 * unchanged, so decoded text has no upper-case letters.
	 */
	private static char decode(char character) { 
		switch (character) { 
		case 'A': 
		case 'a': return 'f'; 

		case 'B': 
		case 'b': return 'j';

		case 'C': 
		case 'c': return 'o'; 

		case 'D': 
		case 'd': return 'a'; 

		case 'E': 
		case 'e': return 'q'; 

		case 'F': 
		case 'f': return 'b'; 

		case 'G': 
		case 'g': return 'n'; 

		case 'H': 
		case 'h': return 's'; 

		case 'I': 
		case 'i': return 'u'; 

		case 'J': 
		case 'j': return 'm'; 

		case 'K': 
		case 'k': return 'w'; 

		case 'L': 
		case 'l': return 'v'; 

		case 'M': 
		case 'm': return 'k'; 

		case 'N': 
		case 'n': return 'x'; 

		case 'O': 
		case 'o': return 'c'; 

		case 'P': 
		case 'p': return 'l'; 

		case 'Q': 
		case 'q': return 'h'; 

		case 'R': 
		case 'r': return 'y'; 

		case 'S': 
		case 's': return 'e'; 

		case 'T': 
		case 't': return 'g'; 

		case 'U': 
		case 'u': return 't'; 

		case 'V': 
		case 'v': return 'r'; 

		case 'W': 
		case 'w': return 'd'; 

		case 'X': 
		case 'x': return 'i'; 

		case 'Y': 
		case 'y': return 'z'; 

		case 'Z': 
		case 'z': return 'p'; 

		case ' ': return '_'; 
		case '0': return '2'; 
		case '1': return '8';
		case '2': return '5'; 
		case '3': return '6'; 
		case '4': return '0'; 
		case '5': return '7';
		case '6': return '1'; 
		case '7': return '9'; 
		case '8': return '4'; 
		case '9': return '3';
		case '_': return ' ';
		default : return character; 
		} 
	} 

	/**
	 * Resets all static puzzle state; the null button lists make loadPuzzle fetch a new puzzle.
	 */
	private void clearCurrentPuzzleData() {
		currentPuzzleString = "";
		currentPuzzleImageString = "";
		answerWithOutSpace = "";
		splitAt = 0;
		buttons_Answer = null;
		buttons_Jumble = null;
	}
}
