/*
 * Keeps a document's length between a minimum and a maximum by trimming any edit that would cross
 * a bound and applying the trimmed edit itself.
 */
package de.valnetia.util.LimitedDocument;

import javax.swing.text.AttributeSet;

/**
 * DocumentLimiter mit minimaler und maximaler Länge
 */
public class LengthLimiter extends DocumentLimiter {
	
	int min;
	int max;
	
	public LengthLimiter(int min, int max) {
		this.min = min;
		this.max = max;
	}

	boolean handleInsertString(int offs, String str, AttributeSet a) {
		int newLength = str.length() + doc.getLength();
		if (newLength>max) {
			try {
				// The limiter is detached so the nested insert and remove reach the document
				// directly; e.g. max 5, length 3, inserting "abcd" at 3 gives an excess of 2,
				// removed from offset 5, so "ab" remains.
				doc.lim = null;
				doc.insertString(offs, str, a);
				doc.remove(offs + str.length() - (newLength - max), newLength - max);
				doc.lim = this;
				return false;
			} catch (Exception ex) {
			}
		}
		return true;
	}
	
	boolean handleRemove(int offs, int len) {
		if (doc.getLength() - len < min) {
			try {
				doc.lim = null;
				// Removes only down to the minimum; e.g. min 2, length 5, removing 4 deletes just
				// 3 characters from offs.
				doc.remove(offs, doc.getLength() - min);
				doc.lim = this;
			} catch (Exception ex) {
			}
			return false;
		}
		return true;
	}

}
