package com.ixlefen.GuessGeneral;

/**
 * The state of one letter, in the answer or in the jumble. getButtonString writes each field
 * after "<DATA>", characters as their numbers, so that no field is empty and the five-String
 * constructor reads every one back. An answer button's jumbleIndex is the jumble place its
 * letter came from.
 */
public class CharacterButton {

	public static final char NONE = 0;
	private static final int STATUS_SHOWN = 0;
	private static final int STATUS_FIXED = 1;
	private static final int STATUS_HIDDEN = 2;
	private int index;
	private char expectedCharacter = NONE;
	private char filledCharacter = NONE;
	private int status = STATUS_SHOWN;
	private int jumbleIndex = -1;

	public CharacterButton() {
	}

	public CharacterButton(String index, String expectedCharacter, String filledCharacter, String status, String jumbleIndex) {
		this.index = Integer.parseInt(index);
		this.expectedCharacter = (char) Integer.parseInt(expectedCharacter);
		this.filledCharacter = (char) Integer.parseInt(filledCharacter);
		this.status = Integer.parseInt(status);
		this.jumbleIndex = Integer.parseInt(jumbleIndex);
	}

	public String getButtonString() {
		return "<DATA>" + index + "<DATA>" + (int) expectedCharacter + "<DATA>" + (int) filledCharacter
				+ "<DATA>" + status + "<DATA>" + jumbleIndex;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public char getExpectedCharacter() {
		return expectedCharacter;
	}

	public void setExpectedCharacter(char expectedCharacter) {
		this.expectedCharacter = expectedCharacter;
	}

	public char getFilledCharacter() {
		return filledCharacter;
	}

	public void setFilledCharacter(char filledCharacter) {
		this.filledCharacter = filledCharacter;
	}

	public int getJumbleIndex() {
		return jumbleIndex;
	}

	public void setJumbleIndex(int jumbleIndex) {
		this.jumbleIndex = jumbleIndex;
	}

	public boolean isExpectedCharacterSame(char character) {
		return expectedCharacter == character;
	}

	public boolean isFilledCharacterSet() {
		return filledCharacter != NONE;
	}

	public boolean isFilledCharacterCorrect() {
		return filledCharacter == expectedCharacter;
	}

	public boolean isStatus_Shown() {
		return status == STATUS_SHOWN;
	}

	public boolean isStatus_Fixed() {
		return status == STATUS_FIXED;
	}

	public void markStatus_Shown() {
		status = STATUS_SHOWN;
	}

	public void markStatus_Fixed() {
		status = STATUS_FIXED;
	}

	/**
	 * A jumble letter that stands in the answer, from where it can be sent back.
	 */
	public void markStatus_Hidden() {
		status = STATUS_HIDDEN;
	}
}
