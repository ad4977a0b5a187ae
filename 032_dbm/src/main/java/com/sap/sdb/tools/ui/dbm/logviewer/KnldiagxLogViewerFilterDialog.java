/*
 * Modal dialog that lets a user narrow the events a log viewer shows by severity, by component and
 * by a "time from" choice. The constructor takes the trace from the viewer. JFace's dialog setup
 * then builds the client area and the widgets; the component rows and time choices come from the
 * filters defined in the trace's structured view metadata, and the viewer's current filters are
 * then copied back into the check marks and the combo. On OK, getFilters writes the widget state
 * into the view's defined filter objects and passes them to the viewer; Cancel only sets a return
 * code before closing.
 */
package com.sap.sdb.tools.ui.dbm.logviewer;

import com.sap.sdb.tools.analysis.trace.model.api.IStructuredTrace;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredView;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredViewFilter;
import com.sap.sdb.tools.core.logging.LogLevel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.forms.widgets.ImageHyperlink;

public class KnldiagxLogViewerFilterDialog extends Dialog {

	protected String mEventlogMsgId;

	protected IStructuredTrace  mTrace;
	
	/**
	 * Filter objects found by the names "Severity", "Component" and "Time";
	 * restoreCurrentFilterValues sets them from the viewer's filters, and getFilters replaces them
	 * with the view's defined filters before writing values into them.
	 */
	protected IStructuredViewFilter mSeverityFilter;
	
	protected IStructuredViewFilter mComponentFilter;
	
	protected IStructuredViewFilter mTimeFilter;

	protected Composite client;
	protected Font labelFont;

	protected Composite sevComposite;
	protected Table severityTable;
	
	protected Composite compComposite;
	protected Table componentsTable;
	protected Label componentHeading;
	protected Label component;
	protected Button componentButton;
	protected String componentFilterValue;

	protected Composite timeComposite;
	protected Label timeFromHeading;
	protected Combo timeFrom;
	
	protected String threadFilterValue;

	protected IStructuredViewFilter mPluginFilter;

	protected Composite filterNavigation;
	protected ImageHyperlink nextMessage;
	protected ImageHyperlink prevMessage;
	protected Combo filterHistory;
	protected Label naviseparator;
	protected KnldiagxLogViewer mLogViewer;
	private SimpleDateFormat mDateFormatInput;
	private SimpleDateFormat mDateFormatOutput;
	

	/**
	 * Opens title-only and application-modal. The trace is read once here, and every later
	 * structured view lookup in this dialog goes through this stored reference.
	 */
	protected KnldiagxLogViewerFilterDialog(Shell parentShell,KnldiagxLogViewer viewer) {
		super(parentShell);
		setShellStyle(SWT.TITLE | SWT.APPLICATION_MODAL);
		mLogViewer=viewer;
		mTrace=mLogViewer.getTrace();
		if (mDateFormatInput == null) {
			mDateFormatInput = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");//$NON-NLS-1$
		}
		if (mDateFormatOutput == null) {
			mDateFormatOutput = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");//$NON-NLS-1$
		}
	}


	/**
	 * Builds the two-column grid that createContent fills, with a minimum size of 300 by 300. It
	 * must run first because every group is parented on client, and because the bold dialog font
	 * loaded at the end is applied to the time heading.
	 */
	public void createClientComposite(Composite parent){
		getShell().setText("Filter Event Log");

		client= new Composite(parent, SWT.NONE);
		GridLayout layoutClient1 = new GridLayout();		
		layoutClient1.numColumns = 2;
		layoutClient1.marginTop=1;
		GridData cgd = new GridData(SWT.FILL, SWT.FILL, true, true);
		cgd.minimumWidth = 300;
		cgd.minimumHeight = 300;
		cgd.heightHint=SWT.DEFAULT;
		
		client.setLayout(layoutClient1);
		client.setLayoutData(cgd);
		labelFont = JFaceResources.getFontRegistry().getBold(JFaceResources.DIALOG_FONT);
	}
	/**
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(Composite)
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		// The order matters: createContent needs client and labelFont set up by
		// createClientComposite.
		createClientComposite(parent);
		createContent ();
		return client;
	}

	/**
	 * @see Dialog#createButtonBar(Composite)
	 */
	@Override
	protected Control createButtonBar(Composite parent) {
		// JFace creates the dialog area before the button bar, so client already exists here.
		// Buttons 0 and 1 are the default OK and Cancel IDs, and both get the client background.
		Control control = super.createButtonBar(parent);
		if(control != null) {
			control.setBackground(client.getBackground());
			getButton(0).setBackground(client.getBackground());
			getButton(1).setBackground(client.getBackground());
		}

		return control;
	}


	/**
	 * Places three regions in the two-column client: severity at top left, component on the right
	 * spanning two rows, and time below severity. The widgets are filled from the trace metadata,
	 * and the saved filter state is applied last.
	 */
	public void createContent () {

		sevComposite= new Composite(client, SWT.NONE);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.grabExcessHorizontalSpace = true;
		sevComposite.setLayoutData(gd);
		GridLayout layoutComposite = new GridLayout();		
		layoutComposite.numColumns = 1;
		layoutComposite.marginTop=1;
		layoutComposite.marginWidth=0;
		layoutComposite.marginLeft=5;
		sevComposite.setLayout(layoutComposite);
		
		Group sevGroup=new Group(sevComposite,SWT.NONE);
		sevGroup.setText("Type");
		layoutComposite = new GridLayout();		
		layoutComposite.numColumns = 1;
		layoutComposite.marginTop=2;
		layoutComposite.marginRight=5;
		layoutComposite.marginWidth=0;
		layoutComposite.marginLeft=5;
		sevGroup.setLayout(layoutComposite);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.grabExcessHorizontalSpace = true;
		sevGroup.setLayoutData(gd);

		severityTable = new Table(sevGroup, SWT.CHECK |SWT.MULTI | SWT.BORDER);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.grabExcessHorizontalSpace = true;
		severityTable.setLayoutData(gd);
		
		// Each row's data, not its label, is the key that filtering uses. The "Information" row
		// carries "Info", so getFilters sends "Info", and restore matches level names against
		// "Info".
		TableItem errorSev=new TableItem(severityTable, SWT.NONE);
		errorSev.setText("Error");
		errorSev.setData("Error");
		TableItem warningSev=new TableItem(severityTable, SWT.NONE);
		warningSev.setText("Warning");
		warningSev.setData("Warning");
		TableItem infoSev=new TableItem(severityTable, SWT.NONE);
		infoSev.setText("Information");
		infoSev.setData("Info");
		sevGroup.layout(true);
		
		  Composite sevButtonsComp=new Composite(sevGroup,SWT.NONE);
		  layoutComposite = new GridLayout();		
		  layoutComposite.numColumns = 3;
		  layoutComposite.marginTop=2;
		  layoutComposite.marginRight=5;
		  layoutComposite.marginWidth=0;
		  layoutComposite.marginLeft=5;
		  sevButtonsComp.setLayout(layoutComposite);
		  gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		  gd.grabExcessHorizontalSpace = true;
		  sevButtonsComp.setLayoutData(gd);
		   
		  Button sevSelectAll=new Button(sevButtonsComp, SWT.PUSH);
		  sevSelectAll.setText("Select All");
		  gd = new GridData();
		  gd.widthHint = 75;
		  sevSelectAll.setLayoutData(gd);
		  // Only a mouse release triggers this handler. It changes check marks only, and nothing
		  // reaches the viewer until OK is pressed.
		  sevSelectAll.addMouseListener(new MouseListener() {

			
			public void mouseDoubleClick(MouseEvent e) {
			}

			
			public void mouseDown(MouseEvent e) {
			}

			
			public void mouseUp(MouseEvent e) {
				TableItem[] items=severityTable.getItems();
				for (int k = 0; k < items.length; k++) {
					items[k].setChecked(true);
				}
				
			}
		  });
		  
		  Button sevDeselectAll=new Button(sevButtonsComp, SWT.PUSH);
		  sevDeselectAll.setText("Deselect All");
		  gd = new GridData();
		  gd.widthHint = 75;
		  sevDeselectAll.setLayoutData(gd);
		  sevDeselectAll.addMouseListener(new MouseListener() {

			
				public void mouseDoubleClick(MouseEvent e) {
				}
	
				
				public void mouseDown(MouseEvent e) {
				}
	
				
				public void mouseUp(MouseEvent e) {
					TableItem[] items=severityTable.getItems();
					for (int k = 0; k < items.length; k++) {
						items[k].setChecked(false);
					}
				}
		  });
		  
		compComposite= new Composite(client, SWT.NONE);
		GridData cgd = new GridData(SWT.FILL, SWT.FILL, true, true);
		cgd.grabExcessHorizontalSpace = true;
		// Spanning two rows lets the component list run beside both the severity group and the
		// time group.
		cgd.verticalSpan=2;
		compComposite.setLayoutData(cgd);
		GridLayout layoutCompComposite = new GridLayout();		
		layoutCompComposite.numColumns = 1;
		layoutCompComposite.marginTop=1;
		layoutCompComposite.marginWidth=0;
		layoutCompComposite.marginLeft=5;
		compComposite.setLayout(layoutCompComposite);
		
		Group compGroup=new Group(compComposite,SWT.NONE);
		compGroup.setText("Component");
		layoutComposite = new GridLayout();		
		layoutComposite.numColumns = 1;
		layoutComposite.marginTop=2;
		layoutComposite.marginRight=5;
		layoutComposite.marginWidth=0;
		layoutComposite.marginLeft=5;
		compGroup.setLayout(layoutComposite);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.grabExcessHorizontalSpace = true;
		compGroup.setLayoutData(gd);
		
		componentsTable= new Table(compGroup, SWT.CHECK |SWT.MULTI | SWT.BORDER);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.grabExcessHorizontalSpace = true;
		componentsTable.setLayoutData(gd);
		// When the view, its metadata or a "Component" filter is missing, the array is empty and
		// the table has no rows.
		String[] components=getComponents();
		for (int i = 0; i < components.length; i++) {
			TableItem component=new TableItem(componentsTable,SWT.NONE);
			component.setText(components[i]);
			component.setData(components[i]);
		}
		compGroup.layout(true);
		
		  Composite compButtonsComp=new Composite(compGroup,SWT.NONE);
		  layoutComposite = new GridLayout();		
		  layoutComposite.numColumns = 3;
		  layoutComposite.marginTop=2;
		  layoutComposite.marginRight=5;
		  layoutComposite.marginWidth=0;
		  layoutComposite.marginLeft=5;
		  compButtonsComp.setLayout(layoutComposite);
		  gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		  gd.grabExcessHorizontalSpace = true;
		  compButtonsComp.setLayoutData(gd);
		   
		  Button compSelectAll=new Button(compButtonsComp, SWT.PUSH);
		  compSelectAll.setText("Select All");
		  gd = new GridData();
		  gd.widthHint = 75;
		  compSelectAll.setLayoutData(gd);
		  compSelectAll.addMouseListener(new MouseListener() {

			
			public void mouseDoubleClick(MouseEvent e) {
			}

			
			public void mouseDown(MouseEvent e) {
			}

			
			public void mouseUp(MouseEvent e) {
				TableItem[] items=componentsTable.getItems();
				for (int k = 0; k < items.length; k++) {
					items[k].setChecked(true);
				}
				
			}
		  });
		  
		  Button compDeselectAll=new Button(compButtonsComp, SWT.PUSH);
		  compDeselectAll.setText("Deselect All");
		  gd = new GridData();
		  gd.widthHint = 75;
		  compDeselectAll.setLayoutData(gd);
		  compDeselectAll.addMouseListener(new MouseListener() {

			
				public void mouseDoubleClick(MouseEvent e) {
				}
	
				
				public void mouseDown(MouseEvent e) {
				}
	
				
				public void mouseUp(MouseEvent e) {
					TableItem[] items=componentsTable.getItems();
					for (int k = 0; k < items.length; k++) {
						items[k].setChecked(false);
					}
				}
		  });
		  
		timeComposite= new Composite(client, SWT.NONE);
		GridData tgd = new GridData(SWT.FILL, SWT.FILL, true, true);
		tgd.grabExcessHorizontalSpace = true;
		timeComposite.setLayoutData(tgd);
		GridLayout layoutPluginComposite = new GridLayout();		
		layoutPluginComposite.numColumns = 2;
		layoutPluginComposite.marginTop=0;
		layoutPluginComposite.marginHeight=0;
		timeComposite.setLayout(layoutPluginComposite);
		
		Group timeGroup=new Group(timeComposite,SWT.NONE);
		timeGroup.setText("Time");
		layoutComposite = new GridLayout();		
		layoutComposite.numColumns = 1;
		layoutComposite.marginTop=2;
		layoutComposite.marginRight=5;
		layoutComposite.marginWidth=0;
		layoutComposite.marginLeft=5;
		timeGroup.setLayout(layoutComposite);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.grabExcessHorizontalSpace = true;
		timeGroup.setLayoutData(gd);
		
		timeFromHeading = new Label(timeGroup, SWT.NONE);
		timeFromHeading.setText("Time From");
		GridData timeGD = new GridData(); 
		timeFromHeading.setLayoutData(timeGD);
		timeFromHeading.setFont(labelFont);

		 // Read-only, so the only possible values are those added by fillTimeFromDefaultList.
		 // select(0) does nothing if that method added no entries.
		 timeFrom = new Combo(timeGroup,SWT.DROP_DOWN | SWT.READ_ONLY);
		 GridData cGD = new GridData(SWT.FILL, SWT.FILL, true, true);
		 timeFrom.setLayoutData(cGD);
		 fillTimeFromDefaultList();
		 timeFrom.select(0);
		 
		 // Must come after every table and the combo are filled, because it checks existing rows
		 // and selects existing combo entries.
		 restoreCurrentFilterValues();
	}

	protected void restoreCurrentFilterValues() {
		// Looks up the viewer's active filters under the knldiagx structured view key. An empty
		// result leads to the else branch, which checks everything.
		IStructuredViewFilter[] filters=mLogViewer.getFilters("com.sap.sdb.tools.analysis.trace.reader.knldiagx.KnldiagStructuredView");
		if (filters.length > 0) {
			for (int i = 0; i < filters.length; i++) {
				if (filters[i].getName().equals("Severity")) {
					mSeverityFilter=filters[i];
					String[] values=mSeverityFilter.getFilterValues();
					TableItem[] items=severityTable.getItems();
					// A single "*" means every row. This mirrors getFilters, which writes "*" when
					// all rows are checked.
					if (values.length == 1 && values[0].equals("*")) {
						for (int k = 0; k < items.length; k++) {
							items[k].setChecked(true);
						}
					} else {
						for (int j = 0; j < values.length; j++) {
							for (int k = 0; k < items.length; k++) {
								// Each non-"*" value is parsed as an integer level, turned into a
								// LogLevel name, trimmed and compared with each row's data
								// ignoring case. For example, a level whose name is "error" checks
								// the row whose data is "Error". Rows with no match stay
								// unchecked.
								if (!values[j].equals("*") && ((String) items[k].getData()).equalsIgnoreCase(LogLevel.getLogLevel(Integer.parseInt(values[j])).getName().trim())) {
									items[k].setChecked(true);
								}
							}
						}
					}
				}

				if (filters[i].getName().equals("Component")) {
					mComponentFilter=filters[i];
					String[] values=mComponentFilter.getFilterValues();
					TableItem[] items=componentsTable.getItems();
					if (values.length == 1 && values[0].equals("*")) {
						for (int k = 0; k < items.length; k++) {
							items[k].setChecked(true);
						}
					} else {
						for (int j = 0; j < values.length; j++) {
							for (int k = 0; k < items.length; k++) {
								// Components match exactly and case-sensitively on row data. A
								// value naming a component absent from the table checks nothing.
								if (!values[j].equals("*") && ((String) items[k].getData()).equals(values[j])) {
									items[k].setChecked(true);
								}
							}
						}
					}
				}
				if (filters[i].getName().equals("Time")) {
					mTimeFilter=filters[i];
					String[] values=mTimeFilter.getFilterValues();
					String[] items=timeFrom.getItems();
					// "*" selects the first time entry. Otherwise each value equal to an entry
					// selects it, so if several values match, the last match stays selected.
					if (values.length==1 && values[0].equals("*")){
						timeFrom.select(0);
					}else{
						for (int j = 0; j < values.length; j++) {
							for (int k = 0; k < items.length; k++) {
								if (!values[j].equals("*") && items[k].equals(values[j])) {
									timeFrom.select(k);
									timeFrom.setText(values[j]);
								}
							}
						}
					}
				}
				
			}
		}else{
			// With no active filters, every severity and component row starts checked, and the
			// time combo keeps the first entry selected in createContent.
			TableItem[] items=severityTable.getItems();
			for (int k = 0; k < items.length; k++) {
				items[k].setChecked(true);
			}
			items=componentsTable.getItems();
			for (int k = 0; k < items.length; k++) {
				items[k].setChecked(true);
			}
		}
	}

	/**
	 * Writes values into the filters defined in the view metadata, not into the viewer's current
	 * filter objects. Only filters named Severity, Component or Time are returned, in metadata
	 * order. The result is an empty array when the view or its metadata is missing.
	 */
	public IStructuredViewFilter[] getFilters(){
		ArrayList result=new ArrayList();
		IStructuredView view =mTrace.getStructuredView("com.sap.sdb.tools.analysis.trace.reader.knldiagx.KnldiagStructuredView");
		if (view != null) {
			if (view.getMetaData() != null) {
				IStructuredViewFilter[] filters=view.getMetaData().getDefinedFilters();
				for (int i = 0; i < filters.length; i++) {
					if (filters[i].getName().equals("Severity")){
						mSeverityFilter=filters[i];
						TableItem[] items=severityTable.getItems();
						ArrayList filterValues=new ArrayList();
						for (int j = 0; j < items.length; j++) {
							if (items[j].getChecked()) filterValues.add((String)items[j].getData());
						}
						// Encodes the checked rows. None checked gives the single value " ", all
						// checked gives "*", and otherwise the checked data values are listed. For
						// example, Error and Info checked out of three rows gives
						// {"Error","Info"}, and all three gives {"*"}.
						if (filterValues.size() == 0) {
							filterValues.add(" ");
							mSeverityFilter.setFilterValueEQ((String[]) filterValues.toArray(new String [filterValues.size()]));
						} else {
							if (filterValues.size() == items.length) {
								mSeverityFilter.setFilterValueEQ(new String[] { "*" });
							} else {
								mSeverityFilter.setFilterValueEQ((String[]) filterValues.toArray(new String [filterValues.size()]));
							}
						}
						result.add(mSeverityFilter);
					}
					if (filters[i].getName().equals("Component")){
						mComponentFilter=filters[i];
						TableItem[] items=componentsTable.getItems();
						ArrayList filterValues = new ArrayList();
						for (int j = 0; j < items.length; j++) {
							if (items[j].getChecked()) filterValues.add((String)items[j].getData());
						}
						// Same encoding as severity, compared against the number of component
						// rows. If the table has no rows, the empty-selection branch sends " ".
						if (filterValues.size() == 0) {
							filterValues.add(" ");
							mComponentFilter.setFilterValueEQ((String[]) filterValues.toArray(new String[filterValues.size()]));
						} else {
							if (filterValues.size() == items.length) {
								mComponentFilter.setFilterValueEQ(new String[] { "*" });
							} else {
								mComponentFilter.setFilterValueEQ((String[]) filterValues.toArray(new String[filterValues.size()]));
							}
						}
						result.add(mComponentFilter);
					}
					if (filters[i].getName().equals("Time")) {
						mTimeFilter = filters[i];
						// The selected entry's text becomes a less-than bound. This relies on an
						// entry being selected, which createContent ensures whenever the combo has
						// items.
						mTimeFilter.setFilterValueLT(timeFrom.getItem(timeFrom.getSelectionIndex()));
						result.add(mTimeFilter);
					}
				}
			}
		}
		return (IStructuredViewFilter[]) result.toArray(new IStructuredViewFilter [result.size()]);
	}

	/**
	 * OK stores SWT.OK as the return code and applies the rebuilt filters to the viewer. Cancel
	 * stores SWT.CANCEL and leaves the viewer unchanged. Both paths close the dialog.
	 */
	protected void buttonPressed(int buttonId) {

		if (IDialogConstants.OK_ID == buttonId) {
			setReturnCode(SWT.OK);
			mLogViewer.setFilter(getFilters());
		} else if (IDialogConstants.CANCEL_ID == buttonId) {
			setReturnCode(SWT.CANCEL);
		}

		close();
	}

	/**
	 * Returns the possible values of the first "Component" filter for this trace, or an empty
	 * array when the view, its metadata or that filter is missing.
	 */
	protected String[] getComponents() {
		IStructuredView view = mTrace.getStructuredView("com.sap.sdb.tools.analysis.trace.reader.knldiagx.KnldiagStructuredView");
		if (view != null) {
			if (view.getMetaData() != null) {
				IStructuredViewFilter[] filters = view.getMetaData().getDefinedFilters();
				for (int i = 0; i < filters.length; i++) {
					if (filters[i].getName().equals("Component")) {
						IStructuredViewFilter componentFilter = filters[i];
						return componentFilter.getPossibleFilterValues(mTrace);
					}
				}
			}
		}
		return new String[0];
	}

	/**
	 * Fills the combo from the possible values of each "Time" filter in the view metadata,
	 * skipping the "$variable$" and " " entries. If the view or its metadata is missing, the combo
	 * stays empty.
	 */
	protected void fillTimeFromDefaultList() {
		IStructuredView view = mTrace.getStructuredView("com.sap.sdb.tools.analysis.trace.reader.knldiagx.KnldiagStructuredView");

		if (view != null) {
			if (view.getMetaData() != null) {
				IStructuredViewFilter[] filters = view.getMetaData().getDefinedFilters();
				for (int i = 0; i < filters.length; i++) {

					if (filters[i].getName().equals("Time")) {
						String[] timeValues = filters[i].getPossibleFilterValues(mTrace);
						for (int j = 0; j < timeValues.length; j++) {
							if (!timeValues[j].equals("$variable$")
									&& !timeValues[j].equals(" ")) {
								timeFrom.add(timeValues[j]);
							}
						}
						// On a read-only combo, setText only takes effect when the text equals an
						// entry. The select(0) after it leaves the first kept value selected in
						// any case.
						timeFrom.setText("now"); //$NON-NLS-1$
						timeFrom.select(0);
					}
				}
			}
		}
	}
}
