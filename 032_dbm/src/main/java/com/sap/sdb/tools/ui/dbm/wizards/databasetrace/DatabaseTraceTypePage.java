/*
 * First page of the database trace wizard. The user picks whether to edit trace options or
 * generate a trace file, and can run immediate actions on the trace: default on, all off, flush
 * and clear. The chosen type is stored on the wizard through setType, either when Next is handled
 * or on a double-click, and getNextPage maps it to the OPTIONS or GENERATE page. Each action
 * button calls the wizard's performAction, then setPage refreshes the trace state banner and marks
 * the page complete.
 */
package com.sap.sdb.tools.ui.dbm.wizards.databasetrace;

import com.sap.sdb.tools.ui.dbm.DBMUIMessages;
import com.sap.sdb.tools.ui.dbm.widgets.CharsToPixels;
import com.sap.sdb.tools.ui.dbm.widgets.StateComposite;
import com.sap.sdb.tools.ui.dbm.wizards.databasetrace.DatabaseTraceWizard.ACTION;
import com.sap.sdb.tools.ui.dbm.wizards.databasetrace.DatabaseTraceWizard.TYPE;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;

public class DatabaseTraceTypePage extends DatabaseTraceWizardPage {

  private StateComposite stateComposite;
  /**
   * Index 0 holds the OPTIONS radio and index 1 the GENERATE radio; setVisible relies on this
   * order.
   */
  private Button[] buttonType;
  private Button[] buttonAction;

  public DatabaseTraceTypePage(String pageName) {
    super(pageName,SWT.H_SCROLL | SWT.V_SCROLL);
    setTitle(DBMUIMessages.getString("DatabaseTrace.Type.Title.text"));
    setDescription(DBMUIMessages.getString("DatabaseTrace.Type.Description.text"));
  }

  protected void createPageContent(Composite parent) {
    GridLayout layout = new GridLayout();
    parent.setLayout(layout);
    PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, ".");
    stateComposite = new StateComposite(parent, SWT.MULTI);
    GridData gd = new GridData(SWT.FILL, SWT.NONE, true, false);
    stateComposite.setLayoutData(gd);
    buttonType = new Button[2];
    buttonType[0] = createOption(
      parent,
      TYPE.OPTIONS,
      DBMUIMessages.getString("DatabaseTrace.Type.Options.button"),
      DBMUIMessages.getString("DatabaseTrace.Type.Options.text")
    );
    buttonType[1] = createOption(
      parent,
      TYPE.GENERATE,
      DBMUIMessages.getString("DatabaseTrace.Type.Generate.button"),
      DBMUIMessages.getString("DatabaseTrace.Type.Generate.text")
    );
    // An empty label takes a grid row as a spacer between the radios and the action buttons.
    new Label(parent,SWT.NONE);
    buttonAction = new Button[4];
    buttonAction[0] = createAction(
        parent,
        ACTION.DEFAULTON,
        DBMUIMessages.getString("DatabaseTrace.DefaultOn.button")
      );
    buttonAction[1] = createAction(
      parent,
      ACTION.ALLOFF,
      DBMUIMessages.getString("DatabaseTrace.AllOff.button")
    );
    buttonAction[2] = createAction(
      parent,
      ACTION.FLUSH,
      DBMUIMessages.getString("DatabaseTrace.Flush.button")
    );
    buttonAction[3] = createAction(
      parent,
      ACTION.CLEAR,
      DBMUIMessages.getString("DatabaseTrace.Clear.button")
    );
    // All action buttons share one width: at least 16 average characters, widened to the largest
    // preferred width. Example: if 16 characters convert to 96 pixels and the widest button wants
    // 110, all four get 110.
    CharsToPixels ctp = new CharsToPixels(parent);
    int widthHint = ctp.convertWidth(16);
    for (int i = 0; i < buttonAction.length; i++) {
      Point p = buttonAction[i].computeSize(SWT.DEFAULT, SWT.DEFAULT);
      if (widthHint < p.x) widthHint = p.x;
    }
    for (int i = 0; i < buttonAction.length; i++) {
      // The cast holds because createAction gives every action button a GridData.
      GridData data = (GridData) buttonAction[i].getLayoutData();
      data.widthHint = widthHint;
    }
  }

  public void setVisible(boolean visible) {
    if (visible) {
      setPage();
      // UNKNOWN is replaced by OPTIONS before the lookup below, so a first visit preselects the
      // Options radio.
      if (getDatabaseTraceWizard().getType() == TYPE.UNKNOWN) {
        getDatabaseTraceWizard().setType(TYPE.OPTIONS);
      }
      // The index assumes OPTIONS and GENERATE have ordinals 1 and 2, matching buttonType
      // positions 0 and 1.
      buttonType[getDatabaseTraceWizard().getType().ordinal()-1].setSelection(true);
    }
    super.setVisible(visible);
  }

  public boolean handelBackPressed() {
    return true;
  }

  /**
   * Stores the type of the first selected radio and returns true. With no radio selected it
   * returns false and leaves the wizard's type unchanged.
   */
  public boolean handelNextPressed() {
    for (int i = 0; i < buttonType.length; i++) {
      if (buttonType[i].getSelection()) {
        getDatabaseTraceWizard().setType((TYPE) buttonType[i].getData());
        return true;
      }
    }
    return false;
  }

  /**
   * Pages are looked up by the names "OPTIONS" and "GENERATE"; any other type yields no next page.
   */
  public IWizardPage getNextPage() {
    DatabaseTraceWizard wizard = getDatabaseTraceWizard();
    switch (wizard.getType()) {
      case OPTIONS:
        return wizard.getPage("OPTIONS");
      case GENERATE:
        return wizard.getPage("GENERATE");
      default:
        return null;
    }
  }

  private Button createOption(Composite parent, TYPE type, String text, String description) {
    Button button = new Button(parent, SWT.RADIO);
    button.setText(text);
    // The TYPE rides on the button, so handelNextPressed can read it back.
    button.setData(type);
    GridData gd = new GridData(SWT.NONE, SWT.NONE, false, false);
    gd.verticalIndent = 6;
    button.setLayoutData(gd);
    // A null or empty description adds no label.
    if (description != null && description.length() > 0) {
      Label label = new Label(parent, SWT.WRAP);
      label.setText(description);
      gd = new GridData(SWT.FILL, SWT.NONE, true, false);
      gd.widthHint = 404;
      gd.horizontalIndent = 16;
      label.setLayoutData(gd);
    }
    // Double-clicking a radio acts like Next: it stores the type and moves the dialog straight to
    // the matching page.
    button.addMouseListener(new MouseListener() {
      public void mouseUp(MouseEvent e) {
      }
      public void mouseDown(MouseEvent e) {
      }
      public void mouseDoubleClick(MouseEvent e) {
        if (handelNextPressed()) {
          IWizardPage page = getNextPage();
          if (page != null) {
            getDatabaseTraceWizard().getDialog().showPage(page);
          }
        }
      }
    });
    return button;
  }


  private Button createAction(Composite parent, ACTION action, String text) {
    Button button = new Button(parent, SWT.PUSH);
    button.setText(text);
    button.setData(action);
    GridData gd = new GridData(SWT.BEGINNING, SWT.NONE, false, false);
    button.setLayoutData(gd);
    button.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        Button b = (Button)e.widget;
        // The action's boolean result does not change what follows; setPage runs either way, so
        // the banner shows the state after the action.
        if (getDatabaseTraceWizard().performAction((ACTION)b.getData())) {
        }
        setPage();
      }
    });
    return button;
  }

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
    // Marks the page complete on every refresh, whichever radio is selected.
    setPageComplete(true);
  }

}
