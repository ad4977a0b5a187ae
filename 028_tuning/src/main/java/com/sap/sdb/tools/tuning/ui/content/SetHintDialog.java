/*
 * A JFace dialog titled Create Hint that places a two-column checkbox table and a Reset button
 * inside the standard dialog area. createDialogArea builds these widgets below the area the
 * superclass returns, then adds a separator. getSelectedTypes reads the checked rows of the
 * table's viewer as a list.
 */
package com.sap.sdb.tools.tuning.ui.content;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class SetHintDialog extends Dialog {

    private CheckboxTableViewer m_hintViewer;

    public SetHintDialog(Shell parentShell) {
        super(parentShell);
    }

    public SetHintDialog(IShellProvider parentShell) {
        super(parentShell);
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("Create Hint");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        // The superclass returns the standard dialog area composite, which uses a GridLayout, so
        // the GridData set on its children below applies.
        Composite dialogComposite = (Composite) super.createDialogArea(parent);
        Font font = dialogComposite.getFont();

        Composite composite = new Composite(dialogComposite, SWT.NONE);
        composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        composite.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_GREEN));
        composite.setLayout(new GridLayout());

        Label label = new Label(composite, SWT.NONE);
        label.setText("Access Hints");
        label.setFont(font);

        Table table = new Table(composite, SWT.CHECK | SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION | SWT.H_SCROLL
            | SWT.V_SCROLL);
        table.setLinesVisible(true);
        table.setHeaderVisible(true);

        TableLayout tableLayout = new TableLayout();
        table.setLayout(tableLayout);

        // Each column's layout data is added just before that column is created, keeping the two
        // in step. Weights 40 and 60 split the width 40:60, and both columns can be resized.
        tableLayout.addColumnData(new ColumnWeightData(40, true));
        TableColumn tc = new TableColumn(table, SWT.NONE, 0);
        tc.setText("filtersDialog.type.columnHeader ?");
        tableLayout.addColumnData(new ColumnWeightData(60, true));
        tc = new TableColumn(table, SWT.NONE, 1);
        tc.setText("filtersDialog.superTypecolumnHeader ?");

        m_hintViewer = new CheckboxTableViewer(table);
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        // Asks for a table area of about 350 by 105 pixels.
        gridData.heightHint = 105;
        gridData.widthHint = 350;
        m_hintViewer.getTable().setFont(font);
        m_hintViewer.getControl().setLayoutData(gridData);

        // Sets the composite for positioning the buttons
        Composite buttonComposite = new Composite(dialogComposite, SWT.NONE);
        buttonComposite.setFont(dialogComposite.getFont());
        GridLayout buttonLayout = new GridLayout();
        buttonLayout.marginWidth = 0;
        buttonComposite.setLayout(buttonLayout);
        buttonComposite.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_MAGENTA));
        buttonComposite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));

        // Create the reset button
        Button reset = new Button(buttonComposite, SWT.PUSH);
        reset.setText("Reset");
        // The id 1024 travels in the widget's data. The listener reads it back and passes it to
        // buttonPressed, the same entry point the dialog's standard buttons use.
        reset.setData(new Integer(1024));
        reset.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                buttonPressed(((Integer) event.widget.getData()).intValue());
            }
        });
        reset.setFont(buttonComposite.getFont());
        // Gives Reset the standard dialog button GridData and minimum width, so it sizes like the
        // dialog's other buttons.
        setButtonLayoutData(reset);

        Label separator = new Label(dialogComposite, SWT.HORIZONTAL | SWT.SEPARATOR);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 1;
        separator.setLayoutData(gd);

        return dialogComposite;
    }

    /**
     * Wraps the viewer's checked elements in a fixed-size list, which is empty when nothing is
     * checked.
     */
    protected List getSelectedTypes() {
        return Arrays.asList(m_hintViewer.getCheckedElements());
    }
}
