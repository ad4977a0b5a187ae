/*
 * Shows one join between two tables of the visual SQL editor and lets the user change its type and
 * compare operator. createDialogArea copies the join's source and target table names and the names
 * at its 1-based column indexes into read-only fields. It then preselects each combo from the
 * join's stored strings. okPressed writes the chosen combo texts back into the same Join object
 * before the dialog closes, so the caller sees the change after OK without reading anything from
 * the dialog.
 */
package com.sap.sdb.tools.ui.sqlstudio.dialogs;

import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBColumn;
import com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.model.Join;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class JoinDialog extends Dialog {
    /**
     * Both combos are created in createDialogArea and read in okPressed, so they are only usable
     * while the dialog is open.
     */
    private Combo       m_joinTypeCombo;        
    private Combo       m_joinOperatorCombo;    
    private Join        m_join;
    
    public JoinDialog(Shell parentShell, Join join) {
        super(parentShell);
        m_join = join;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Join");
    }

    /**
     * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);

        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 2;
        // Two columns give each row a label on the left and its value field on the right, in the
        // order the widgets are created.
        composite.setLayout(gridLayout);
        GridData controlData = new GridData(GridData.FILL_BOTH);
        composite.setLayoutData(controlData);
        
        Label l1 = new Label(composite, SWT.NONE);
        l1.setText("Left Table");
        Text t1 = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
        t1.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        t1.setText(m_join.getSource().getEscapedTableName(false));
        
        l1 = new Label(composite, SWT.NONE);
        l1.setText("Left Column");
        t1 = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
        t1.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // The join stores column indexes starting at 1, so index 3 selects the third column, found
        // at position 2 of the table's column list.
        MaxDBColumn col = m_join.getSource().getMaxDBTable().getColumns().get(m_join.getSourceColumnIndex() - 1);
        t1.setText(col.getName());

        l1 = new Label(composite, SWT.NONE);
        l1.setText("Right Table");
        t1 = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
        t1.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        t1.setText(m_join.getTarget().getEscapedTableName(false));

        l1 = new Label(composite, SWT.NONE);
        l1.setText("Right Column");
        t1 = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
        t1.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        col = m_join.getTarget().getMaxDBTable().getColumns().get(m_join.getTargetColumnIndex() - 1);
        t1.setText(col.getName());

        l1 = new Label(composite, SWT.NONE);
        l1.setText("Join Type");
        m_joinTypeCombo = new Combo(composite, SWT.READ_ONLY );
        m_joinTypeCombo.setLayoutData(new GridData(GridData.FILL_BOTH));
        m_joinTypeCombo.add("Normal");
        m_joinTypeCombo.add("Left Outer");
        m_joinTypeCombo.add("Right Outer");
        m_joinTypeCombo.add("Both Outer");
        
        // Preselects the entry whose text equals the stored type exactly; if none matches, for
        // example a differently cased value, the combo stays without a selection.
        for (int i = 0; i < m_joinTypeCombo.getItemCount(); i++) {
            if ( m_joinTypeCombo.getItem(i).toString().equals(m_join.getValueType()) ) {
                m_joinTypeCombo.select(i);
                break;
            }
        }

        l1 = new Label(composite, SWT.NONE);
        l1.setText("Join Compare Operator");
        
        m_joinOperatorCombo = new Combo(composite, SWT.READ_ONLY );
        m_joinOperatorCombo.setLayoutData(new GridData(GridData.FILL_BOTH));
        m_joinOperatorCombo.add("=");
        m_joinOperatorCombo.add("<");
        m_joinOperatorCombo.add(">");
        m_joinOperatorCombo.add("<>");
        m_joinOperatorCombo.add(">=");
        m_joinOperatorCombo.add("<=");

        for (int i = 0; i < m_joinOperatorCombo.getItemCount(); i++) {
            if ( m_joinOperatorCombo.getItem(i).toString().equals(m_join.getValueOperator()) ) {
                m_joinOperatorCombo.select(i);
                break;
            }
        }
        return composite;
    }
    
    @Override
    protected void okPressed() {
        // A combo with no selection returns index -1, and the guard then leaves the join's
        // existing value untouched. The values are read before super.okPressed because that call
        // closes the dialog and disposes the combos.
        if (m_joinOperatorCombo.getSelectionIndex() >= 0)
            m_join.setValueOperator(m_joinOperatorCombo.getItem(m_joinOperatorCombo.getSelectionIndex()));
        if (m_joinTypeCombo.getSelectionIndex() >= 0)
            m_join.setValueType(m_joinTypeCombo.getItem(m_joinTypeCombo.getSelectionIndex()));
        super.okPressed();
    }
}
