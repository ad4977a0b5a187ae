/*
 * Hyperlink detector that finds no hyperlinks, used by the SQL editor's source viewer
 * configuration to turn hyperlinks off.
 */
package com.sap.sdb.tools.ui.sqlstudio.editor;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;

public class NoHyperlinkDetector implements IHyperlinkDetector
{
    public IHyperlink[] detectHyperlinks(ITextViewer textViewer, IRegion region, boolean canShowMultipleHyperlinks)
    {
        // A null result means no hyperlinks were found in the region.
        return null;
    }
}
