/*
 * Maps raw key codes from a MIDP Canvas to logical actions (fire, cancel, arrows, zoom, hash) and
 * to digit values. Most action tests accept three forms of the same key: a negative code, a
 * numeric keypad key checked through matchesDigit, and a letter compared after a cast to char. The
 * methods keep no state, so any instance gives the same answers.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public final class KeyCodes
{
	/**
	 * Accepts keypad 5, code -5, or a code whose low 16 bits equal 'a'. The char cast keeps only
	 * those 16 bits, so 'a' plus 65536 also matches.
	 */
	public boolean isFireKey(int keyCode)
	{
		if (matchesDigit(keyCode, 5)) {
			return true;
		}
		if (keyCode == -5) {
			return true;
		}
		if ((char) keyCode == 'a') {
			return true;
		}
		return false;
	}
	
	public boolean isCancelKey(int keyCode)
	{
		if (keyCode == -8) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns 0 to 9 for Canvas.KEY_NUM0 to KEY_NUM9 and -1 for any other code. For example,
	 * KEY_NUM7 gives 7.
	 */
	public int digitValue(int code) {
		if (code == Canvas.KEY_NUM0) return 0;
		if (code == Canvas.KEY_NUM1) return 1;
		if (code == Canvas.KEY_NUM2) return 2;
		if (code == Canvas.KEY_NUM3) return 3;
		if (code == Canvas.KEY_NUM4) return 4;
		if (code == Canvas.KEY_NUM5) return 5;
		if (code == Canvas.KEY_NUM6) return 6;
		if (code == Canvas.KEY_NUM7) return 7;
		if (code == Canvas.KEY_NUM8) return 8;
		if (code != Canvas.KEY_NUM9) return -1;
		return 9;
	}
	
	public boolean isDigit(int code) {
		if (code == Canvas.KEY_NUM0) return true;
		if (code == Canvas.KEY_NUM1) return true;
		if (code == Canvas.KEY_NUM2) return true;
		if (code == Canvas.KEY_NUM3) return true;
		if (code == Canvas.KEY_NUM4) return true;
		if (code == Canvas.KEY_NUM5) return true;
		if (code == Canvas.KEY_NUM6) return true;
		if (code == Canvas.KEY_NUM7) return true;
		if (code == Canvas.KEY_NUM8) return true;
		if (code == Canvas.KEY_NUM9) return true;
		return false;
	}
	
	/**
	 * True only when code is the keypad key for that exact digit. A digit outside 0..9 always
	 * gives false.
	 */
	public boolean matchesDigit(int code, int digit)
	{
		if ((code == Canvas.KEY_NUM0) && (digit == 0)) { return true;
		}
		if ((code == Canvas.KEY_NUM1) && (digit == 1)) { return true;
		}
		if ((code == Canvas.KEY_NUM2) && (digit == 2)) { return true;
		}
		if ((code == Canvas.KEY_NUM3) && (digit == 3)) { return true;
		}
		if ((code == Canvas.KEY_NUM4) && (digit == 4)) { return true;
		}
		if ((code == Canvas.KEY_NUM5) && (digit == 5)) { return true;
		}
		if ((code == Canvas.KEY_NUM6) && (digit == 6)) { return true;
		}
		if ((code == Canvas.KEY_NUM7) && (digit == 7)) { return true;
		}
		if ((code == Canvas.KEY_NUM8) && (digit == 8)) { return true;
		}
		if ((code == Canvas.KEY_NUM9) && (digit == 9)) { return true;
		}
		return false;
	}
	
	/**
	 * The arrow tests all follow one pattern: a negative code (-1 to -4), a keypad digit (2, 8, 4,
	 * 6) and a letter (u, d, l, r).
	 */
	public boolean isUpKey(int keyCode)
	{
		if (keyCode == -1) {
			return true;
		}
		if (matchesDigit(keyCode, 2)) {
			return true;
		}
		if ((char) keyCode == 'u') {
			return true;
		}
		return false;
	}
	
	public boolean isDownKey(int keyCode)
	{
		if (keyCode == -2) {
			return true;
		}
		if (matchesDigit(keyCode, 8)) {
			return true;
		}
		if ((char) keyCode == 'd') {
			return true;
		}
		return false;
	}
	
	public boolean isLeftKey(int keyCode)
	{
		if (keyCode == -3) {
			return true;
		}
		if (matchesDigit(keyCode, 4)) {
			return true;
		}
		if ((char) keyCode == 'l') {
			return true;
		}
		return false;
	}
	
	public boolean isRightKey(int keyCode)
	{
		if (keyCode == -4) {
			return true;
		}
		if (matchesDigit(keyCode, 6)) {
			return true;
		}
		if ((char) keyCode == 'r') {
			return true;
		}
		return false;
	}
	
	public boolean isHashKey(int code) {
		if (code == Canvas.KEY_POUND) return true;
		return false;
	}
	
	public boolean isZoomInKey(int code) {
		if (matchesDigit(code, 1)) return true;
		if ((char) code == 'i') return true;
		return false;
	}
	
	/**
	 * 'r' is also accepted by isRightKey, so that key satisfies both tests.
	 */
	public boolean isZoomOutKey(int keyCode)
	{
		if (matchesDigit(keyCode, 3)) {
			return true;
		}
		if ((char) keyCode == 'r') {
			return true;
		}
		return false;
	}
}
