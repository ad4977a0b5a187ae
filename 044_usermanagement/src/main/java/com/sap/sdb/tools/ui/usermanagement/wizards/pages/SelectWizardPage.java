/*
 * Shows a wizard page with two multi-select lists side by side, separated by a column holding two
 * buttons. Each list is filled from its sorted set of names. createControl builds the widgets. The
 * two getters then read back whatever items the lists hold at that moment. The updateable flag
 * decides whether the user can interact with either list at all.
 */
package com.sap.sdb.tools.ui.usermanagement.wizards.pages;

import com.sap.sdb.tools.ui.usermanagement.Log;

import java.util.SortedSet;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;

public class SelectWizardPage extends WizardPage 
{
  /**
   * Both list widgets stay null until createControl runs, so the getters below depend on it having
   * been called first.
   */
  private org.eclipse.swt.widgets.List     m_leftBox;
  private org.eclipse.swt.widgets.List     m_rightBox;
  /**
   * Sorted sets, so each list shows its names in the set's sort order rather than insertion order.
   */
  private SortedSet                        m_leftEntries;      
  private SortedSet                        m_rightEntries;
  private String                           m_leftBoxHeadline; 
  private String                           m_rightBoxHeadline; 
  /**
   * Applied to both lists at once; when false, both are shown but disabled.
   */
  private boolean                          m_Updateable;

  // constructor
  public SelectWizardPage(String pageName, String title, SortedSet leftEntries, SortedSet rightEntries, boolean updateable, String leftBoxHeadline, String rightBoxHeadline)
  {
    super(pageName, title, null);
    Log.getLogger().trace();
    setDescription("");

    m_leftEntries      = leftEntries;
    m_rightEntries     = rightEntries;
    m_leftBoxHeadline  = leftBoxHeadline;
    m_rightBoxHeadline = rightBoxHeadline;
    m_Updateable       = updateable;
  }

  public void createControl(Composite parent)
  {
    Log.getLogger().trace();
    Composite composite = new Composite(parent, SWT.NONE);
    
    // Three columns hold the first row of left headline, spacer and right headline, then the
    // second row of left list, button column and right list.
    GridLayout gridLayout = new GridLayout();
    gridLayout.marginTop = 10;
    gridLayout.marginBottom = 10;
    gridLayout.verticalSpacing = 10;
    gridLayout.numColumns = 3;
    composite.setLayout(gridLayout);
    // Setting the control before adding children is allowed because the composite already exists;
    // the page only needs a non-null control by the time the wizard shows it.
    setControl(composite);

    // left box headline
    Label leftBoxLabel = new Label(composite, SWT.NONE);
    leftBoxLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
    leftBoxLabel.setText(m_leftBoxHeadline);

    // dummy label (for spacing)
    new Label(composite, SWT.NONE);

    // right box headline
    Label rightBoxLabel = new Label(composite, SWT.NONE);
    rightBoxLabel.setLayoutData(new GridData());
    rightBoxLabel.setText(m_rightBoxHeadline);

    // left box list
    m_leftBox = new org.eclipse.swt.widgets.List(composite, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL);
    GridData gd = new GridData(SWT.FILL, SWT.FILL, false, false);
    // A fixed 180 by 150 pixel hint keeps the list from shrinking to its content. An empty set
    // therefore still gives a full-size empty box.
    gd.heightHint = 180; 
    gd.widthHint = 150; 
    m_leftBox.setLayoutData(gd);
    m_leftBox.setEnabled(m_Updateable);
    // toArray with a String[] argument means every element of the set must be a String; any other
    // type makes toArray throw ArrayStoreException. An empty set yields an empty list.
    m_leftBox.setItems((String[])m_leftEntries.toArray(new String[m_leftEntries.size()]));
    m_leftBox.addMouseListener(new MouseAdapter(){
        public void mouseDoubleClick(MouseEvent e) {
      }
    });

    // move buttons
    Composite buttonComp = new Composite(composite, SWT.NONE);
    // Grabbing vertical space lets the button column take the full height of the list row, and the
    // CENTER alignment keeps the buttons in the middle of it.
    buttonComp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, true));
    buttonComp.setLayout(new GridLayout());
    
    Button grantButton = new Button(buttonComp, SWT.NONE);
    grantButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    grantButton.setToolTipText("Move selection from left to right box.");
    grantButton.setText(" >> ");
    grantButton.addMouseListener(new MouseAdapter(){
        public void mouseUp(MouseEvent e) {
      }
    });

    Button revokeButton = new Button(buttonComp, SWT.NONE);
    revokeButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    revokeButton.setToolTipText("Move selection from right to left box.");
    revokeButton.setText(" << ");
    revokeButton.addMouseListener(new MouseAdapter(){
        public void mouseUp(MouseEvent e) {
      }
    });

    // right box list
    m_rightBox = new org.eclipse.swt.widgets.List(composite, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL);
    GridData gridData = new GridData(SWT.FILL, SWT.FILL, false, false);
    gridData.heightHint = 180; 
    gridData.widthHint = 150; 
    m_rightBox.setLayoutData(gridData);
    m_rightBox.setEnabled(m_Updateable);
    // Built the same way as the left list, with the same size hints, so both boxes line up in
    // height and width.
    m_rightBox.setItems((String[])m_rightEntries.toArray(new String[m_rightEntries.size()]));
    m_rightBox.addMouseListener(new MouseAdapter()
    {
      public void mouseDoubleClick(MouseEvent e) 
      {
      }
    });
  }
  
  /**
   * Returns the live widget contents rather than m_leftEntries, so it reflects any items changed
   * after the page was built. It throws NullPointerException if createControl has not run.
   */
  public String[] getLeftBoxEntries()
  {
      return m_leftBox.getItems();
  }

  public String[] getRightBoxEntries()
  {
      return m_rightBox.getItems();
  }
}
