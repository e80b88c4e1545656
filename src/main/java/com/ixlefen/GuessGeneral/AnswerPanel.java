package com.ixlefen.GuessGeneral;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * The answer slots, in two rows of the puzzle screen. A jumble letter fills the next free slot;
 * a filled slot that is not fixed sends its letter back when tapped.
 */
public class AnswerPanel {

	private final Puzzel puzzel;
	private ArrayList<CharacterButton> buttons;
	private final ArrayList<Button> views = new ArrayList<Button>();

	public AnswerPanel(Puzzel puzzel) {
		this.puzzel = puzzel;
	}

	/**
	 * splitAt is the 1-based position at which the second row starts.
	 */
	public void setButtonList(ArrayList<CharacterButton> buttonList, int splitAt) {
		buttons = buttonList;
		LinearLayout row1 = (LinearLayout) puzzel.getMainPuzzleView().findViewById(R.id.answerRow1);
		LinearLayout row2 = (LinearLayout) puzzel.getMainPuzzleView().findViewById(R.id.answerRow2);
		row1.removeAllViews();
		row2.removeAllViews();
		views.clear();
		for (final CharacterButton b : buttons) {
			views.add(JumbleCharacterPanel.addButtonView(puzzel, b.getIndex() < splitAt - 1 ? row1 : row2, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onClickAnswerCharacter(b);
				}
			}));
		}
		refresh();
	}

	private void onClickAnswerCharacter(CharacterButton button) {
		if (button.isStatus_Fixed() || !button.isFilledCharacterSet()) return;
		puzzel.onClickAnswerButton(button);
		button.setFilledCharacter(CharacterButton.NONE);
		refresh();
	}

	/**
	 * Returns whether the letter found a free slot; fixedCharacter fixes the slot it fills.
	 */
	public boolean onClickJumbleCharacter(CharacterButton jumbleButton, boolean fixedCharacter) {
		for (final CharacterButton b : buttons) {
			if (!b.isFilledCharacterSet()) {
				b.setFilledCharacter(jumbleButton.getFilledCharacter());
				b.setJumbleIndex(jumbleButton.getIndex());
				if (fixedCharacter) b.markStatus_Fixed();
				refresh();
				return true;
			}
		}
		return false;
	}

	public int revealWronglyFilledCharacters(int revealCount) {
		return reveal(revealCount, true);
	}

	/**
	 * Empty slots get their right letter, so that they are correctly filled.
	 */
	public int revealCorrectlyFilledCharacters(int revealCount) {
		return reveal(revealCount, false);
	}

	/**
	 * The jumble takes back the letter standing in the slot and hands over the right one; when
	 * it has none to hand, the slot is left empty. Only a changed answer is refreshed, so that a
	 * solved one is not reported again.
	 */
	private int reveal(int revealCount, boolean wronglyFilled) {
		int revealed = 0;
		boolean changed = false;
		for (final CharacterButton b : buttons) {
			if (revealed < revealCount && !b.isFilledCharacterCorrect() && b.isFilledCharacterSet() == wronglyFilled) {
				changed = true;
				if (puzzel.onRevealWronglyFilledCharacter(b)) {
					b.setFilledCharacter(b.getExpectedCharacter());
					b.markStatus_Fixed();
					revealed++;
				} else {
					b.setFilledCharacter(CharacterButton.NONE);
				}
			}
		}
		if (changed) refresh();
		return revealed;
	}

	/**
	 * A full answer is either solved or shown in red.
	 */
	private void refresh() {
		boolean full = true;
		boolean correct = true;
		for (final CharacterButton b : buttons) {
			full &= b.isFilledCharacterSet();
			correct &= b.isFilledCharacterCorrect();
		}
		for (final CharacterButton b : buttons) {
			Button view = views.get(b.getIndex());
			view.setText(b.isFilledCharacterSet() ? String.valueOf(b.getFilledCharacter()) : "");
			view.setTextColor(full && !correct ? Color.RED : b.isStatus_Fixed() ? Color.rgb(46, 125, 50) : Color.BLACK);
		}
		if (full && correct) {
			puzzel.showPuzzleCompleteDialog();
		}
	}
}
