/*
 * Supplies vertical-ruler hover text. For the hovered line it walks the viewer's annotation model
 * and returns the text of the first annotation whose start offset falls on that line. It returns
 * null if no annotation matches or if an offset lies outside the document.
 */
package com.sap.sdb.tools.ui.editors.toolseditor;

import java.util.Iterator;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationHover;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.ISourceViewer;

/**
 * AnnotationHover shows the annotation of the line when hovering over a message indicator in the
 * vertical ruler.
 */
public class AnnotationHover implements IAnnotationHover {
    /**
     * @see org.eclipse.jface.text.source.IAnnotationHover#getHoverInfo(org.eclipse.jface.text.source.ISourceViewer,
     *      int)
     */
    public String getHoverInfo(ISourceViewer sourceViewer, int lineNumber) {
        IAnnotationModel model = sourceViewer.getAnnotationModel();
        IDocument doc = sourceViewer.getDocument();

        try {
            Iterator iter = model.getAnnotationIterator();
            while (iter.hasNext()) {
                Annotation annotation = (Annotation) iter.next();
                Position position = model.getPosition(annotation);
                // Only the start offset is mapped to a line, so an annotation spanning several
                // lines matches only on its first line; both line numbers are zero-based.
                int annotationLine = doc.getLineOfOffset(position.getOffset());

                if (annotationLine == lineNumber) {
                    return annotation.getText();
                }
            }
        } catch (BadLocationException e) {
            return null;
        }

        return null;
    }
}
