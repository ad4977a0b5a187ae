/*
 * Shows a message page saying the data area of the wizard's database is full, and offers two
 * buttons as the only ways to act on it. The page builds the form text and a centered column of
 * buttons once. It refills the text with the database label each time the page becomes visible.
 * Each button calls into DataAreaFullWizard, which runs the matching action for the database and
 * then closes the dialog.
 */
package com.sap.sdb.tools.ui.dbm.wizards.dataareafull;

import com.sap.sdb.tools.ui.dbm.DBMUIMessages;
import com.sap.sdb.tools.ui.dbm.widgets.CharsToPixels;
import com.sap.sdb.tools.ui.dbm.widgets.FormTextExtension;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

public class DataAreaFullMessagePage extends DataAreaFullWizardPage {
    private FormTextExtension text;
    private Button buttonAddVolume;
    private Button buttonDataAreaExtension;

    public DataAreaFullMessagePage(String pageName) {
        super(pageName, SWT.H_SCROLL | SWT.V_SCROLL);
        setTitle(DBMUIMessages.getString("DataAreaFull.Message.Title.text"));
        setDescription(DBMUIMessages.getString("DataAreaFull.Message.Description.text"));
    }

    @Override
    protected void createPageContent(Composite parent) {
        // ** layout
        GridLayout layout = new GridLayout();
        parent.setLayout(layout);

        // ** help
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "."); //$NON-NLS-1$

        // ** composite
        CharsToPixels ctp = new CharsToPixels(parent);
        // The message text is 64 average characters wide, converted to pixels for the current
        // font, and it does not grab extra vertical space.
        text = new FormTextExtension(parent, SWT.NONE);
        GridData gd;
        gd = new GridData(SWT.FILL, SWT.NONE, true, false);
        gd.widthHint = ctp.convertWidth(64);
        text.setLayoutData(gd);

        Composite container = new Composite(parent, SWT.NONE);
        container.setLayout(new GridLayout());
        // The container is centered, and both buttons fill its single column, so they share the
        // width of the wider label.
        gd = new GridData(SWT.CENTER, SWT.BEGINNING, false, false);
        gd.verticalIndent = 6;
        container.setLayoutData(gd);
        buttonAddVolume = new Button(container, SWT.NONE);
        buttonAddVolume.setText(DBMUIMessages.getString("DataAreaFull.AddVolume.button"));
        gd = new GridData(SWT.FILL, SWT.NONE, true, false);
        buttonAddVolume.setLayoutData(gd);
        buttonDataAreaExtension = new Button(container, SWT.NONE);
        buttonDataAreaExtension.setText(DBMUIMessages.getString("DataAreaFull.DataAreaExtension.button"));
        gd = new GridData(SWT.FILL, SWT.NONE, true, false);
        buttonDataAreaExtension.setLayoutData(gd);

        // ** listeners
        buttonAddVolume.addSelectionListener(new SelectionAdapter() {
            // Selecting this button leaves the wizard: the wizard runs the volume action and
            // closes the dialog, so no page state is updated here.
            public void widgetSelected(SelectionEvent e) {
                getDataAreaFullWizard().performeFinishAddDataVolume();
            }
        });
        buttonDataAreaExtension.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                getDataAreaFullWizard().performeFinishDataAreaExtension();
            }
        });

        // setPage marks the page complete, and the next line makes it incomplete again; completion
        // only returns when setVisible(true) calls setPage.
        setPage();
        setPageComplete(false);
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            // The text is rebuilt on every showing, and the database label passes through toHTML
            // before it is inserted into the message.
            text.beginText();
            text.append(DBMUIMessages.getString("DataAreaFull.Message.text", DBMUIMessages.toHTML(getDataAreaFullWizard().getDMDatabase().getLabel()))); //$NON-NLS-1$
            text.finishText();
            // Hands the standard Close label from IDialogConstants to the dialog's setButtons;
            // this runs before setPage and before super.setVisible.
            getDataAreaFullWizard().getDialog().setButtons(false, false, "", IDialogConstants.CLOSE_LABEL); //$NON-NLS-1$
            setPage();
        } else {
            // Hiding the page marks it incomplete.
            setPageComplete(false);
        }
        super.setVisible(visible);
    }

    /**
     * Returning null makes this the last page, so JFace never enables Next from it.
     */
    public IWizardPage getNextPage() {
        return null;
    }

    private void setPage() {
        setErrorMessage(null);
        setPageComplete(true);
    }
}
