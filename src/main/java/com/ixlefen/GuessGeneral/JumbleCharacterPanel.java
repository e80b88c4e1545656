package com.ixlefen.GuessGeneral;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * The 20 jumble letters, in two rows of ten. A letter is shown, hidden while it stands in the
 * answer, or fixed once it is revealed or removed for good. Its expected character is ' ' when it
 * is not in the answer.
 */
public class JumbleCharacterPanel {

	private final Puzzel puzzel;
	private ArrayList<CharacterButton> buttons;
	private final ArrayList<Button> views = new ArrayList<Button>();

	public JumbleCharacterPanel(Puzzel puzzel) {
		this.puzzel = puzzel;
	}

	static Button addButtonView(Puzzel puzzel, LinearLayout row, View.OnClickListener listener) {
		Button view = new Button(puzzel.getContext());
		view.setPadding(0, 0, 0, 0);
		view.setOnClickListener(listener);
		row.addView(view, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		return view;
	}

	public void setButtonList(ArrayList<CharacterButton> buttonList) {
		buttons = buttonList;
		LinearLayout row1 = (LinearLayout) puzzel.getMainPuzzleView().findViewById(R.id.jumbleRow1);
		LinearLayout row2 = (LinearLayout) puzzel.getMainPuzzleView().findViewById(R.id.jumbleRow2);
		row1.removeAllViews();
		row2.removeAllViews();
		views.clear();
		for (final CharacterButton b : buttons) {
			views.add(addButtonView(puzzel, b.getIndex() < 10 ? row1 : row2, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (b.isStatus_Shown() && puzzel.onClickJumbleButton(b, false)) {
						b.markStatus_Hidden();
						refresh();
					}
				}
			}));
		}
		refresh();
	}

	/**
	 * Sends the letter of a filled answer slot back to its jumble place.
	 */
	public void onClickAnswerCharacter(CharacterButton answerButton) {
		if (answerButton.isFilledCharacterSet()) {
			buttons.get(answerButton.getJumbleIndex()).markStatus_Shown();
			refresh();
		}
	}

	/**
	 * Takes back the wrong letter standing in the slot, then fixes a shown jumble letter that the
	 * slot expects; returns whether there was one.
	 */
	public boolean onRevealWronglyFilledCharacter(CharacterButton answerButton) {
		onClickAnswerCharacter(answerButton);
		for (final CharacterButton b : buttons) {
			if (b.isStatus_Shown() && b.getFilledCharacter() == answerButton.getExpectedCharacter()) {
				b.markStatus_Fixed();
				refresh();
				return true;
			}
		}
		return false;
	}

	/**
	 * Wrongly filled slots are revealed first, then empty ones; returns how many were revealed.
	 */
	public int reveal(int revealCount) {
		int revealed = puzzel.revealWronglyFilledCharacters(revealCount);
		if (revealed < revealCount) {
			revealed += puzzel.revealCorrectlyFilledCharacters(revealCount - revealed);
		}
		return revealed;
	}

	/**
	 * Removes shown letters that are not in the answer; returns how many went.
	 */
	public int remove(int removeCount) {
		int removed = 0;
		for (final CharacterButton b : buttons) {
			if (removed < removeCount && b.isStatus_Shown() && b.isExpectedCharacterSame(' ')) {
				b.markStatus_Fixed();
				removed++;
			}
		}
		refresh();
		return removed;
	}

	public boolean hasButtonsForRemove() {
		for (final CharacterButton b : buttons) {
			if (b.isStatus_Shown() && b.isExpectedCharacterSame(' ')) return true;
		}
		return false;
	}

	/**
	 * A letter is left to reveal while fewer jumble letters are fixed in the answer than it has
	 * letters.
	 */
	public boolean hasButtonsForReveal() {
		int revealed = 0;
		for (final CharacterButton b : buttons) {
			if (b.isStatus_Fixed() && !b.isExpectedCharacterSame(' ')) revealed++;
		}
		return revealed < Puzzel.answerWithOutSpace.length();
	}

	private void refresh() {
		for (final CharacterButton b : buttons) {
			Button view = views.get(b.getIndex());
			view.setText(String.valueOf(b.getFilledCharacter()));
			view.setVisibility(b.isStatus_Shown() ? View.VISIBLE : View.INVISIBLE);
		}
	}
}
