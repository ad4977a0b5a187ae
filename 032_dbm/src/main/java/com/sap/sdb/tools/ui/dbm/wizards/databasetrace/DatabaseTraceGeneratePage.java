/*
 * Last page of the database trace wizard. Here the user checks which trace options go into a
 * generated trace, and whether to flush first, open the file afterwards and switch tracing off.
 * The options table is filled from the database trace's option list, with each row carrying its
 * option object. The checked rows, read back by getDMOptions, and the three check boxes form the
 * page's result. Every check change and every show runs setPage, which refreshes the trace state
 * banner and marks the page complete only while at least one option is checked.
 */
package com.sap.sdb.tools.ui.dbm.wizards.databasetrace;

import com.sap.sdb.tools.databasemanagement.IDM_DatabaseTraceOption;
import com.sap.sdb.tools.ui.dbm.DBMUIMessages;
import com.sap.sdb.tools.ui.dbm.widgets.StateComposite;

import java.util.ArrayList;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public class DatabaseTraceGeneratePage extends DatabaseTraceWizardPage {

  /**
   * Matched as a substring against each upper-cased option name in selectDefaultOptions, so any
   * name that appears in it starts checked.
   */
  private static final String DEFAULT_OPTIONS = "ABKM";

  private StateComposite stateComposite;
  private Table tableOptions;
  private Button buttonSelectAll;
  private Button buttonDeselectAll;
  private Button buttonSelectDefault;
  private Button buttonFlush;
  private Button buttonOpen;
  private Button buttonOFF;
  /**
   * Stays true until setPage first sees a checked option; while true, an empty selection disables
   * the page without showing an error message.
   */
  private boolean firstSelection = true;

  public DatabaseTraceGeneratePage(String pageName) {
    super(pageName);
    setTitle(DBMUIMessages.getString("DatabaseTrace.Generate.Title.text"));
    setDescription(DBMUIMessages.getString("DatabaseTrace.Generate.Description.text"));
  }

  /**
   * getDMOptions and the three getters below read widgets, so they can be used only after
   * createPageContent has run.
   */
  public IDM_DatabaseTraceOption[] getDMOptions() {
    return getCheckedOptions();
  }

  public boolean getFlush() {
    return buttonFlush.getSelection();
  }

  public boolean getOpen() {
    return buttonOpen.getSelection();
  }

  public boolean getOFF() {
    return buttonOFF.getSelection();
  }

  protected void createPageContent(Composite parent) {
    GridLayout layout = new GridLayout();
    parent.setLayout(layout);
    stateComposite = new StateComposite(parent, SWT.MULTI);
    GridData gd = new GridData(SWT.FILL, SWT.NONE, true, false);
    stateComposite.setLayoutData(gd);
    tableOptions = new Table(parent, SWT.CHECK | SWT.BORDER);
    IDM_DatabaseTraceOption[] dmOption = getDMDatabase().getDatabaseTrace().getOptions();
    for (int i = 0; i < dmOption.length; i++) {
      TableItem item = new TableItem(tableOptions, SWT.NONE);
      // Example: an option named "a" with description "x" shows as "   [A]   x".
      item.setText("   [" + dmOption[i].getName().toUpperCase() + "]   " + dmOption[i].getDescription());
      // The option object rides on the row, so getCheckedOptions and selectDefaultOptions can read
      // it back without matching text.
      item.setData(dmOption[i]);
    }
    // Runs only once every row exists, since it walks just the current items.
    selectDefaultOptions();
    gd = new GridData(SWT.FILL, SWT.FILL, true, true);
    tableOptions.setLayoutData(gd);
    Composite buttons = createSelectButtons(parent);
    gd = new GridData(SWT.FILL, SWT.NONE, true, false);
    buttons.setLayoutData(gd);
    buttonFlush = new Button(parent, SWT.CHECK);
    buttonFlush.setText("Flush before generate database trace.");
    buttonFlush.setSelection(true);
    gd = new GridData(SWT.FILL, SWT.NONE, true, false);
    buttonFlush.setLayoutData(gd);
    buttonOpen = new Button(parent, SWT.CHECK);
    buttonOpen.setText("Open database trace file after generation.");
    buttonOpen.setSelection(true);
    gd = new GridData(SWT.FILL, SWT.NONE, true, false);
    buttonOpen.setLayoutData(gd);
    buttonOFF = new Button(parent, SWT.CHECK);
    buttonOFF.setText("Deactivate database trace after generation.");
    buttonOFF.setSelection(false);
    gd = new GridData(SWT.FILL, SWT.NONE, true, false);
    buttonOFF.setLayoutData(gd);
    // Check and selection changes in the table revalidate the page.
    tableOptions.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        setPage();
        DatabaseTraceGeneratePage.this.handleSelectionChanged();
      }
    });
    // Starts incomplete; setVisible(true) works out the real state.
    setPageComplete(false);
  }

  public void setVisible(boolean visible) {
    if (visible) {
      setPage();
    }
    else {
      setPageComplete(false);
    }
    super.setVisible(visible);
  }

  /**
   * Returning null makes this the last page of the wizard.
   */
  public IWizardPage getNextPage() {
    return null;
  }

  protected void handleSelectionChanged() {
    setPage();
  }

  private Composite createSelectButtons(Composite parent) {
    Composite container = new Composite(parent, SWT.NONE);
    GridLayout layout = new GridLayout();
    layout.marginWidth = 0;
    layout.marginHeight = 0;
    layout.numColumns = 3;
    container.setLayout(layout);
    buttonSelectAll = new Button(container, SWT.NONE);
    buttonSelectAll.setText("Select All");
    buttonSelectAll.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        TableItem[] items = tableOptions.getItems();
        for (int i = 0; i < items.length; i++) {
          items[i].setChecked(true);
        }
        // Checking items from code fires no table selection event, so setPage is called
        // explicitly.
        setPage();
      }
    });
    buttonDeselectAll = new Button(container, SWT.NONE);
    buttonDeselectAll.setText("Deselect All");
    buttonDeselectAll.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        TableItem[] items = tableOptions.getItems();
        for (int i = 0; i < items.length; i++) {
          items[i].setChecked(false);
        }
        setPage();
      }
    });
    buttonSelectDefault = new Button(container, SWT.NONE);
    buttonSelectDefault.setText("Select Default");
    buttonSelectDefault.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        selectDefaultOptions();
        setPage();
      }
    });
    return container;
  }

  /**
   * Re-reads the trace state on every call, so the banner matches the current trace state object.
   */
  private void setPage() {
    boolean state = getDMDatabase().getDatabaseTrace().getState().getValue();
    String text;
    if (state) {
      text = DBMUIMessages.getString("DatabaseTrace.Activated.label");
    }
    else {
      text = DBMUIMessages.getString("DatabaseTrace.Deactivated.label");
    }
    stateComposite.setState(state);
    stateComposite.setText(text);
    int count = getCheckedOptions().length;
    // Example: if the defaults match no option, count is 0 and firstSelection stays true, so no
    // error shows. Once the user checks a row, count > 0 clears the flag, and a later Deselect All
    // brings up the error.
    if (count > 0 && firstSelection) {
      firstSelection = false;
    }
    if (count == 0 && !firstSelection) {
      setErrorMessage("Select at least one database trace option.");
    }
    else {
      setErrorMessage(null);
    }
    // Completeness depends only on count, not on whether an error message is shown.
    setPageComplete(count>0);
  }

  private IDM_DatabaseTraceOption[] getCheckedOptions() {
    TableItem[] children = tableOptions.getItems();
    ArrayList<IDM_DatabaseTraceOption> result = new ArrayList<IDM_DatabaseTraceOption>();
    for (int i = 0; i < children.length; i++) {
      TableItem item = children[i];
      if (item.getChecked()) {
        result.add((IDM_DatabaseTraceOption) item.getData());
      }
    }
    // Rows keep table order; with nothing checked the result is an empty array, never null.
    return result.toArray(new IDM_DatabaseTraceOption[result.size()]);
  }

  private void selectDefaultOptions() {
    TableItem[] items = tableOptions.getItems();
    for (int i = 0; i < items.length; i++) {
      IDM_DatabaseTraceOption dmOption = (IDM_DatabaseTraceOption) items[i].getData();
      // Example: a name "b" upper-cases to "B", which is found at index 1, so the row is checked.
      // Every row that is not matched is explicitly unchecked, which lets Select Default undo
      // earlier manual checks.
      if (DEFAULT_OPTIONS.indexOf(dmOption.getName().toUpperCase()) >= 0) {
        items[i].setChecked(true);
      }
      else {
        items[i].setChecked(false);
      }
    }

  }


}
