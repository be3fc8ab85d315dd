package de.valnetia.util.LimitedDocument;

/**
 * TextDocument mit begrenzter Länge.<br>
 * Begrenzt Texteingaben in einem JTextArea oder JTextField
 */
public class LengthLimitedDocument extends LimitedStyledDocument {

	public LengthLimitedDocument(int min, int max) {
		super(new LengthLimiter(min, max));
	}

	public void setMinMax(int min, int max) {
		setDocumentLimiter(new LengthLimiter(min, max));
	}

}
