/*
 * Collects the sampling settings for an update-statistics run on one MaxDB table and, optionally,
 * the columns to include. createDialogArea calls removeColumn on a clone of the table for LOB
 * columns and builds three radio buttons for all rows, a row count and a percentage. It preselects
 * one of them from the table's stored sample percent or sample rows and, when columns are shown,
 * fills a ColumnContainer with the clone. Radio listeners keep the two flags and the editable
 * state of the text fields in step, while modify listeners parse the typed numbers into int
 * fields. okPressed captures the selected column names before closing so the getters can be read
 * afterwards.
 */
package com.sap.sdb.tools.ui.sqlstudio.dialogs;

import com.sap.sdb.tools.ui.sqlstudio.Resources;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBColumn;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBTable;
import com.sap.sdb.tools.ui.sqlstudio.editor.tabledefeditor.ColumnContainer;

import java.util.Vector;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog for UpdateStat values for a sdb table.  
 */
public class UpdateStatDialog extends Dialog
{

  /**
   * Stays null unless showColumns was true; internalGetSelectedColumnNames relies on that to
   * return null.
   */
  private ColumnContainer m_columnContainer;
  private Color m_alterColor;
  private Color m_tableBKGColor;
  private boolean m_identifierUpperCase;
  private boolean m_showColumns;
  
  
  private MaxDBTable m_table;
  private String[] m_selectedColumnNames;

  private Button m_sampleRows;
  private Button m_sampleAllRows;
  private Button m_samplePercent;
  
  private Text m_txtSampleRows;
  private ModifyListener m_txtSampleRowsModifyListener;
  
  private Text m_txtSamplePercent;
  private ModifyListener m_txtSamplePercentModifyListener;
  
  /**
   * Hold the last number that parsed in each text field, whichever radio is chosen; callers must
   * check the flags to know which value applies.
   */
  private int m_sampleValueRows =0;
  private int m_sampleValuePercent = 0;
  /**
   * The two flags encode three modes: all rows sets only m_IsSampleAllRows, row count sets only
   * m_IsSampleRows, and both false means percent.
   */
  private boolean m_IsSampleRows = true;
  private boolean m_IsSampleAllRows = false;

  
  public UpdateStatDialog(Shell parentShell, MaxDBTable table, Color tableBKGColor, Color alterColor, boolean identifierUpperCase, boolean showColumns)
  {
    super(parentShell);
    this.m_table = table;
    this.m_alterColor = alterColor;
    this.m_tableBKGColor = tableBKGColor;
    this.m_identifierUpperCase = identifierUpperCase;
    this.m_showColumns = showColumns;
  }

  @Override
  protected void configureShell(Shell shell)
  {
    super.configureShell(shell);
    shell.setText("Sample Values for Update Statistics");
  }
  
  /*
   * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
   */
  @Override
  protected Control createDialogArea(Composite parent)
  {
    
    // all LOB Columns from table must be removed from MaxDBTable list.
    MaxDBTable table = (MaxDBTable) this.m_table.clone();
    Vector cols = table.getColumns();
    for (int i=0; i< cols.size(); i++)
    {
      MaxDBColumn col = (MaxDBColumn) cols.get(i);
      if (col.isLOB())
      {
        table.removeColumn(col);
      } 
    } 
    
    // Update Statistics container
    Composite container = new Composite(parent, SWT.NONE);
    GridData layoutData = new GridData(GridData.FILL_BOTH);
    layoutData.widthHint= 600;
    // A taller area leaves room for the column list; without it only the sample controls need
    // space.
    if (this.m_showColumns)
    {
      layoutData.heightHint= 300;
    }
    else
    {
      layoutData.heightHint = 100;
    }  
    container.setLayoutData(layoutData);
    GridLayout layout = new GridLayout();
    container.setLayout(layout);
    
    // sample composite including all samle buttons
    Composite sample = new Composite(container, SWT.NONE);
    layout = new GridLayout();
    layout.numColumns = 2;
    sample.setLayout(layout);
    sample.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    
    //all rows
    this.m_sampleAllRows = new Button(sample, SWT.RADIO);
    this.m_sampleAllRows.setText("All Rows");
    this.m_sampleAllRows.addSelectionListener(new SelectionListener()
    {
      
      public void widgetSelected(SelectionEvent e)
      {
        m_IsSampleAllRows = true;
        m_IsSampleRows = false;
        m_txtSampleRows.setEditable(false);
        m_txtSamplePercent.setEditable(false);
      }
      public void widgetDefaultSelected(SelectionEvent e)
      {
        
      }
    });
    //dummy label to fill the second grid cell
    new Label(sample, SWT.NONE);
    
    //rows
    this.m_sampleRows = new Button(sample, SWT.RADIO);
    this.m_sampleRows.setText(Resources.getString("Rows")+ ":"); //$NON-NLS-1$
    this.m_sampleRows.addSelectionListener(new SelectionListener()
    {
      public void widgetSelected(SelectionEvent e)
      {
        m_IsSampleAllRows = false;
        m_IsSampleRows = true;
        m_txtSampleRows.setEditable(true);
        m_txtSamplePercent.setEditable(false);
      }
      public void widgetDefaultSelected(SelectionEvent e)
      {
        
      }
    });
    
    this.m_txtSampleRows = new Text(sample, SWT.BORDER );
    // Up to ten characters; a ten-digit number above the int range, such as 9999999999, fails to
    // parse and the field is cleared like any other bad input.
    this.m_txtSampleRows.setTextLimit(10);
    this.m_txtSampleRows.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    m_txtSampleRowsModifyListener = new ModifyListener() 
    {
      public void modifyText(ModifyEvent e) 
      {
        // An empty field is not parsed, so m_sampleValueRows keeps its last value; deleting "12"
        // leaves 12 stored.
        if (m_txtSampleRows.getText().length() > 0)
        {  
          try
          {
            int tmp = Integer.parseInt(m_txtSampleRows.getText());
            m_sampleValueRows = tmp;
          } 
          catch (NumberFormatException ex)
          {
            // On bad input, for example typing "a" after "12", the whole field is emptied while
            // the stored value stays 12. The listener is removed around setText so clearing does
            // not fire it again, and the caret moves back one position, stopping at 0.
            Point tmpSel = m_txtSampleRows.getSelection();
            m_txtSampleRows.removeModifyListener(m_txtSampleRowsModifyListener);
            m_txtSampleRows.setText("");
            if (tmpSel.x > 0) tmpSel.x--;
            if (tmpSel.y > 0) tmpSel.y--;
            m_txtSampleRows.setSelection(tmpSel);
            m_txtSampleRows.addModifyListener(m_txtSampleRowsModifyListener);
            return;
          }
        }  
      }
    };
    this.m_txtSampleRows.addModifyListener(this.m_txtSampleRowsModifyListener);

    
    //percent
    this.m_samplePercent = new Button(sample, SWT.RADIO);
    this.m_samplePercent.setText(Resources.getString("Percent")+ ":"); //$NON-NLS-1$
    this.m_samplePercent.addSelectionListener(new SelectionListener()
    {
      public void widgetSelected(SelectionEvent e)
      {
        m_IsSampleAllRows = false;
        m_IsSampleRows = false;
        m_txtSampleRows.setEditable(false);
        m_txtSamplePercent.setEditable(true);
      }
      public void widgetDefaultSelected(SelectionEvent e)
      {
        
      }
    });
    
    this.m_txtSamplePercent = new Text(sample, SWT.BORDER );
    // Two characters cap the percentage at 99; 100 cannot be typed.
    this.m_txtSamplePercent.setTextLimit(2);
    this.m_txtSamplePercent.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    m_txtSamplePercentModifyListener = new ModifyListener() 
    {
      public void modifyText(ModifyEvent e) 
      {
        if (m_txtSamplePercent.getText().length() > 0)
        {  
          try
          {
            int tmp = Integer.parseInt(m_txtSamplePercent.getText());
              m_sampleValuePercent = tmp;
          } 
          catch (NumberFormatException ex)
          {
            // Same recovery as for the row field: the text is cleared, the listener is detached
            // during setText, and the stored percentage keeps its last good value.
            Point tmpSel = m_txtSamplePercent.getSelection();
            m_txtSamplePercent.removeModifyListener(m_txtSamplePercentModifyListener);
            m_txtSamplePercent.setText("");
            if (tmpSel.x > 0) tmpSel.x--;
            if (tmpSel.y > 0) tmpSel.y--;
            m_txtSamplePercent.setSelection(tmpSel);
            m_txtSamplePercent.addModifyListener(m_txtSamplePercentModifyListener);
            return;
          }
        }  
      }
    };
    this.m_txtSamplePercent.addModifyListener(this.m_txtSamplePercentModifyListener);
    
    // set default
    if (table.getSamplePercent() > 0)
    {
      m_txtSamplePercent.setText(Integer.toString(table.getSamplePercent()));
      m_samplePercent.setSelection(true);
      m_IsSampleAllRows = false;
      m_IsSampleRows = false;
      m_txtSampleRows.setEditable(false);
      m_txtSamplePercent.setEditable(true);
    }
    else if (table.getSampleRows() > 0)
    {
      m_txtSampleRows.setText(Integer.toString(table.getSampleRows()));
      m_sampleRows.setSelection(true);
      m_IsSampleAllRows = false;
      m_IsSampleRows = true;
      m_txtSampleRows.setEditable(true);
      m_txtSamplePercent.setEditable(false);
    }
    else
    {
      // With neither stored value positive, all rows is chosen and both text fields are read-only.
      m_sampleAllRows.setSelection(true);
      m_IsSampleAllRows = true;
      m_IsSampleRows = false;
      m_txtSampleRows.setEditable(false);
      m_txtSamplePercent.setEditable(false);
    }
    
    // Columncontainer
    if (this.m_showColumns)
    {
      this.m_columnContainer = new ColumnContainer(null, 
          container, 
          null, 
          this.m_alterColor, 
          this.m_tableBKGColor,
          true,
          false,
          this.m_identifierUpperCase,
          false);
      this.m_columnContainer.setLayoutData(new GridData(GridData.FILL_BOTH));
      this.m_columnContainer.setLayout(new FormLayout());
      this.m_columnContainer.createContainerArea();
      this.m_columnContainer.setSDBTable(table, true);
    }
    
    return container;
  }
  
  
  /*
   * @see org.eclipse.jface.dialogs.Dialog#okPressed()
   */
  @Override
  protected void okPressed()
  {
    // Read before super.okPressed, which closes the dialog and disposes the column container's
    // widgets, so the names are kept in a plain array for getSelectedColumnNames.
    this.m_selectedColumnNames = internalGetSelectedColumnNames();
    super.okPressed();
  }
  
  private String[] internalGetSelectedColumnNames()
  {
    if (this.m_columnContainer == null) return null;
    TableItem[] items = this.m_columnContainer.getSelectedRowItems();
    String[] cols = new String[items.length];
    for ( int i=0; i< items.length; i++)
    {
      // The text of cell 1 of each selected row is taken as the column name, in the order
      // getSelectedRowItems returns the rows.
      cols[i] = items[i].getText(1);
    } 
    return cols;
  }
  
  /**
   * Null when columns were not shown or the dialog was cancelled; an empty array when columns were
   * shown but none was selected.
   */
  public String[] getSelectedColumnNames()
  {
    return this.m_selectedColumnNames;
  }

  public int getSamplePercent()
  {
    return this.m_sampleValuePercent;
  }
  
  public int getSampleRows()
  {
    return this.m_sampleValueRows;
  }  

  public boolean getIsSampleRows()
  {
    return this.m_IsSampleRows;
  }

  public boolean getIsSampleAllRows()
  {
    return this.m_IsSampleAllRows;
  }

}
