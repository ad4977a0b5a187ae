/*
 * Copies the active editor's contents to the system clipboard as plain text. The editor is set
 * from outside through setActiveEditor; run asks it, or for a form editor its active page, to
 * write itself through a PlainTextWriter into a StringWriter, then hands the collected string to
 * setClipboard, which places it as text and releases the clipboard.
 */
package com.sap.sdb.tools.ui.dbm.actions;

import com.sap.sdb.tools.resources.ResourceImages;
import com.sap.sdb.tools.ui.dbm.Logger;
import com.sap.sdb.tools.ui.dbm.editors.plaintext.IPlainTextProvider;
import com.sap.sdb.tools.ui.dbm.editors.plaintext.PlainTextWriter;
import com.sap.sdb.tools.ui.forms.editors.FormPage;
import com.sap.sdb.tools.ui.forms.editors.FormPageEditor;

import java.io.StringWriter;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.ui.IEditorPart;

public class CopyPlainTextAction extends Action {

    /**
     * Null until setActiveEditor is called; run does nothing while it stays null.
     */
    private IEditorPart editorPart;
    private Clipboard clipboard;

    public CopyPlainTextAction() {
        super("Copy", ResourceImages.getToolImageDescriptor("copy_edit", true));
        setDisabledImageDescriptor(ResourceImages.getToolImageDescriptor("copy_edit", false));
        setToolTipText("Copy contents as plain text to clipboard");
    }

    public void setActiveEditor(IEditorPart targetEditor) {
        editorPart = targetEditor;
    }

    public void run() {
        if (editorPart != null) {
            // The clipboard is created for each copy, on the editor's display, and disposed
            // once the text has been set.
            if (clipboard == null) {
                clipboard = new Clipboard(editorPart.getSite().getShell().getDisplay());
            }
            StringWriter stringWriter = new StringWriter();
            PlainTextWriter plainTextWriter = new PlainTextWriter(stringWriter);
            // A form editor delegates to its active page; if that page, or a plain editor, is no
            // text provider, nothing is written and the writer's contents are still copied.
            if (editorPart instanceof FormPageEditor) {
                FormPage page = ((FormPageEditor) editorPart).getActivePage();
                if (page instanceof IPlainTextProvider) {
                    ((IPlainTextProvider) page).write(plainTextWriter);
                }
            } else if (editorPart instanceof IPlainTextProvider) {
                ((IPlainTextProvider) editorPart).write(plainTextWriter);
            }
            setClipboard(stringWriter.toString());
        }
    }

    /**
     * Failures while setting contents are logged, not thrown; finally disposes the clipboard and
     * clears the field so the next run creates a new one.
     */
    private void setClipboard(String text) {
        try {
            Object[] data = new Object[] { text };
            Transfer[] transferTypes = new Transfer[] { TextTransfer.getInstance() };
            clipboard.setContents(data, transferTypes);
        } catch (Exception e) {
            Logger.log(e);
        } finally {
            clipboard.dispose();
            clipboard = null;
        }
    }
}
