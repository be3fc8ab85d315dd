/*
 * Base for pluggable edit rules; each handler returns true to let the document apply the edit
 * itself.
 */
package de.valnetia.util.LimitedDocument;

import javax.swing.text.AttributeSet;

public abstract class DocumentLimiter {
	protected LimitedStyledDocument doc;
	abstract boolean handleInsertString(int offs, String str, AttributeSet a);
	abstract boolean handleRemove(int offs, int len);
}
