/*
 * A styled Swing document that consults its attached DocumentLimiter before each insert or remove.
 * The edit goes ahead unchanged when no limiter is set or the limiter returns true; false means
 * the limiter has already applied whatever part of the edit it allows.
 */
package de.valnetia.util.LimitedDocument;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;

/**
 * TextDocument mit begrenzter Länge.<br>
 * Begrenzt Texteingaben in einem JTextArea oder JTextField
 */
public class LimitedStyledDocument extends DefaultStyledDocument {

	protected DocumentLimiter lim;

	public LimitedStyledDocument() {
		super();
	}

	public LimitedStyledDocument(DocumentLimiter lim) {
		super();
		setDocumentLimiter(lim);
	}

	/**
	 * The limiter must not be null, because its doc field is set here so its handlers can edit
	 * this document.
	 */
	public void setDocumentLimiter(DocumentLimiter lim) {
		this.lim = lim;
		lim.doc = this;
	}

	/**
	 * Text einfügen
	 **/
	public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
		if (lim == null || lim.handleInsertString(offs, str, a)) {
			super.insertString(offs, str, a);
		}
	}

	/**
	 * Text löschen
	 **/
	public void remove(int offs, int len) throws BadLocationException {
		if (lim == null || lim.handleRemove(offs, len)) {
			super.remove(offs, len);
		}
	}

}
