/*
 * Whitespace test for JFace rule scanners that defers to Character.isWhitespace, so tabs, line
 * breaks and form feeds all count.
 */
package com.sap.sdb.tools.ui.editors.toolseditor;

import org.eclipse.jface.text.rules.IWhitespaceDetector;

public class WhitespaceDetector implements IWhitespaceDetector {
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.text.rules.IWhitespaceDetector#isWhitespace(char)
	 */
	public boolean isWhitespace(char character) {
		return Character.isWhitespace(character);
	}
	
}
