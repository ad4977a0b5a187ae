/*
 * Outline entry for one statement or comment in the tools editor, holding its text, its document
 * position, the list it belongs to and its line count. Its label is the text shortened by
 * ParserUtil. Its icon is picked lazily from the syntax's statement start words.
 */
package com.sap.sdb.tools.ui.editors.toolseditor;

import com.sap.sdb.tools.ui.Resources;
import com.sap.sdb.tools.ui.editors.ToolsTextEditor;

import java.util.List;

import org.eclipse.jface.text.Position;
import org.eclipse.swt.graphics.Image;

/** 
 * Statement
 */
public class Statement {
    public String text;
    public Position position;
    /**
     * The model list the statement was created for; StatementParser passes its output list, or
     * null when it is only fetching statements.
     */
    public List parent;
    public int numberOfLines;
    public boolean isComment;

    private String iconName;

    /**
     * Create new statement
     */
    public Statement(String name, Position position, List parent, int numberOfLines) {
        this(name, position, parent, numberOfLines, false);
    }

    /**
     * Create new statement
     */
    public Statement(String text, Position position, List parent, int numberOfLines,
        boolean isComment) {
        this.text = text;
        this.position = position;
        this.parent = parent;
        this.numberOfLines = numberOfLines;
        this.isComment = isComment;
    }

    /**
     * Extract a shortened display text from the statement string
     * 
     * @param s
     * @return
     */
    private String extractStatement(String s) {
        return ParserUtil.shortenText(s, 30);
    }

    /**
     * toString
     * 
     * Return the statement identifier
     * 
     */
    @Override
    public String toString() {
        // Labels are cut to 30 characters at a word boundary. For example, "SELECT name FROM users
        // WHERE id = 1" (35 chars) becomes "SELECT name FROM users WHERE ...".
        return extractStatement(text);
    }

    public List getParent() {
        return parent;
    }

    /**
     * @return
     */
    public Image getIcon() {
        // The icon name is computed once and cached; setIconName, used by StatementParser for the
        // disabled-outline entry, bypasses the lookup.
        if (iconName == null) {
            // set icon name
            String[] startWords = ToolsTextEditor.getDefault().getSyntax().getStatementStartWords();

            for (int i = 0; i < startWords.length; i++) {
                // The text is lowercased but the start words are not, so only lowercase start
                // words can match, and the first match in array order wins.
                if (text.toLowerCase().startsWith(startWords[i])) {
                    iconName = startWords[i];

                    break;
                }
            }

            if (iconName == null) {
                iconName = "statement";
            }
        }

        return Resources.getImage("toolseditor/" + iconName);
    }

    /**
     * equals
     */
    @Override
    public boolean equals(Object arg0) {
        if (this == arg0) {
            return true;
        }
        if (!(arg0 instanceof Statement)) {
            return false;
        }
        Statement s = (Statement) arg0;
        // The parent list is not compared.
        boolean equal =
            s.text.equals(text) && s.position.equals(position) && s.numberOfLines == numberOfLines
                && s.isComment == isComment;

        return equal;
    }

    /**
     * hashCode
     */
    @Override
    public int hashCode() {
        // The position is left out because the document moves it while the statement is held.
        int h = text == null ? 0 : text.hashCode();
        h = 31 * h + numberOfLines;
        h = 31 * h + (isComment ? 1 : 0);

        return h;
    }

    /**
     * @param string
     */
    public void setIconName(String string) {
        iconName = string;
    }
}
