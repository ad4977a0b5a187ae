/*
 * Builds a panel where the user chooses which filters an SQL performance analysis applies, sets
 * how many bottleneck candidates to fetch, and starts the analysis. A read-only combo offers
 * registry filters not yet in the analysis. A checkbox tree lists the filters the analysis already
 * holds, and checked rows can be removed. The list field availableFilters and the combo are
 * rebuilt together by fillAvailableFilters, and every path that changes the analysis's filters
 * refreshes the tree and then calls packColumns. The panel also receives add, change and refresh
 * events from the plugin's analysis event manager and broadcasts its own events after starting or
 * removing filters.
 */
package com.sap.sdb.tools.ui.performance.sql;

import com.sap.sdb.tools.analysis.performance.base.dbaccess.PaDbaDatabaseNotAvailableException;
import com.sap.sdb.tools.analysis.performance.base.dbaccess.admin.PaDbaCommandMonitorNotAvailableException;
import com.sap.sdb.tools.analysis.performance.base.dbaccess.admin.PaDbaDatabaseNotRunningException;
import com.sap.sdb.tools.analysis.performance.model.sql.PaMdlSqlDetailCollectionNotAvailableException;
import com.sap.sdb.tools.analysis.performance.model.sql.PaMdlSqlInternalException;
import com.sap.sdb.tools.analysis.performance.model.sql.PaMdlSqlNotSupportedException;
import com.sap.sdb.tools.analysis.performance.model.sql.filter.ICommandMonitorFilter;
import com.sap.sdb.tools.analysis.performance.model.sql.filter.IBaseFilterOperator;
import com.sap.sdb.tools.analysis.performance.model.sql.filter.IFilter;
import com.sap.sdb.tools.analysis.performance.model.sql.monitoring.IMonitoringState;
import com.sap.sdb.tools.resources.ResourceImages;
import com.sap.sdb.tools.resources.performance.IAnalysisEvent;
import com.sap.sdb.tools.resources.performance.IAnalysisEventListener;
import com.sap.sdb.tools.resources.performance.sql.ISqlPerformanceAnalysis;
import com.sap.sdb.tools.ui.performance.Activator;
import com.sap.sdb.tools.ui.performance.PaUiLog;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Acts as a listener in three roles: analysis events arrive through analysisEvent, and the combo
 * and tree selection callbacks keep the two widgets from both showing an active choice at once.
 */
public class AnalyseStartComposite extends Composite implements IAnalysisEventListener, ISelectionChangedListener, SelectionListener {

	/**
	 * The analysis the panel edits. Many methods dereference it without a null check, so the
	 * constructor must receive a non-null analysis.
	 */
	protected ISqlPerformanceAnalysis mAnalysis = null;
	
	protected IMonitoringState mMonitoringState;
	
	protected Font labelFont;
	
	protected Font headingFont;
	
	protected Font subHeadingFont;
	
	protected Combo availableFiltersCombo;
	
	/**
	 * Tree of filters currently in mAnalysis. Its root elements come from
	 * TableContentProvider.getElements, which returns mAnalysis.getFilters().
	 */
	protected CheckboxTreeViewer pickedFiltersTable;
	
	protected TableContentProvider pickedFiltersTableContent;
	
	protected TableLabelProvider   pickedFiltersTabelLabels;
	
	/**
	 * Entry field for the candidate count that start() passes to setMaxHitCount.
	 */
	protected Text maxLines;
	
	protected Button startButton;
	
	protected Button stopButton;
	
	/**
	 * Filters shown in the combo, in the same order as combo items 1 to n, because
	 * fillAvailableFilters adds to both in one loop. It stays null until fillAvailableFilters
	 * first runs with a non-empty array.
	 */
	protected ArrayList<IFilter> availableFilters;
	
	/**
	 * The constructor refreshes the analysis's detail collection filters first, then builds three
	 * rows: combo and spacer, the filter tree, and the control row. It then loads the combo, packs
	 * the columns and registers for FILTER_EVENT_ADD, FILTER_EVENT_CHANGE and
	 * ANALYSIS_EVENT_REFRESH events.
	 */
	public AnalyseStartComposite(Composite parent, ISqlPerformanceAnalysis analysis, IMonitoringState monState) {
		super(parent, SWT.NULL);
		PaUiLog.getLogger().trace("Entering");
		
		mAnalysis = analysis;
		
		// refresh detail collection filters
		try {
			// If the database is not running or not available, the error is shown in a dialog and
			// logged, and construction continues with whatever filters the analysis already has.
			mAnalysis.refreshDetailCollectionFilters();
		} catch (PaDbaDatabaseNotRunningException e) {
			MessageDialog.openError(getShell(), "Error",
					"Database '"+mAnalysis.getDatabaseCommon().getFullName()+"' not running.");
			
			PaUiLog.getLogger().error("Database '"+mAnalysis.getDatabaseCommon().getFullName()+"' not running.", e);
		} catch (PaDbaDatabaseNotAvailableException e) {
			MessageDialog.openError(getShell(), "Error",
					"Database '"+mAnalysis.getDatabaseCommon().getFullName()+"' not available.");
			
			PaUiLog.getLogger().error("Database '"+mAnalysis.getDatabaseCommon().getFullName()+"' not available.", e);
		}
		
		mMonitoringState = monState;
		
		// labelFont and headingFont are both the bold dialog font, and subHeadingFont is the
		// regular dialog font. Of the three, only headingFont is applied, on the start button.
		labelFont = JFaceResources.getFontRegistry().
		getBold(JFaceResources.DIALOG_FONT);
		headingFont = JFaceResources.getFontRegistry().
		getBold(JFaceResources.DIALOG_FONT);
		subHeadingFont = JFaceResources.getFontRegistry().
		get(JFaceResources.DIALOG_FONT);
		
		Font font = parent.getFont();
		
        setFont(font);
        
        GridLayout layout = new GridLayout();
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.numColumns = 1;
        // This replaces the parent's own layout with a single column without margins, and makes
        // the parent fill and grab space in its own container.
        parent.setLayout(layout);
        GridData griddata = new GridData(GridData.FILL, GridData.FILL, true, true);
        parent.setLayoutData(griddata);
        
        layout = new GridLayout();
        layout.marginWidth = 6;
        layout.marginHeight = 6;
        layout.numColumns = 1;
        setLayout(layout);
        griddata = new GridData(GridData.FILL, GridData.FILL, true, true);
        setLayoutData(griddata);
        setBackground(parent.getBackground());
        
        Composite listBoxComposite = new Composite(this, SWT.NULL);
		layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		// With five equal columns, the combo spans three and the spacer label spans two, so the
		// combo takes three fifths of the row's width.
		layout.numColumns = 5;
		layout.makeColumnsEqualWidth = true;
		listBoxComposite.setLayout(layout);
		griddata = new GridData(GridData.FILL, GridData.FILL, true, false);
		listBoxComposite.setLayoutData(griddata);
		listBoxComposite.setBackground(getParent().getBackground());
        
		// create combo with available filters
        availableFiltersCombo = new Combo (listBoxComposite, SWT.READ_ONLY);
		layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.numColumns = 1;
		availableFiltersCombo.setLayout(layout);
		griddata = new GridData(GridData.FILL, GridData.FILL, true, false);
		griddata.horizontalSpan = 3;
		availableFiltersCombo.setLayoutData(griddata);
		availableFiltersCombo.setBackground(getBackground());
		
		// create dummy label
		Label spacing = new Label(listBoxComposite,SWT.NULL);
		griddata = new GridData(GridData.FILL, GridData.FILL, true, false);
		griddata.horizontalSpan = 2;
		spacing.setLayoutData(griddata);
		spacing.setBackground(getBackground());
		
		// Loads every registry filter, and fillAvailableFilters skips those already in the
		// analysis.
		fillAvailableFilters(mAnalysis.getFilterRegistry().getAllFilters());
		
		layout(true);
		
		// SWT.CHECK adds the check boxes that removeFilters reads through getCheckedElements.
		// SWT.SINGLE limits the selection to one row.
		pickedFiltersTable = new CheckboxTreeViewer(this, SWT.SINGLE|SWT.CHECK|SWT.H_SCROLL|SWT.V_SCROLL|SWT.BORDER|SWT.LEFT|SWT.FULL_SELECTION);
		layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.numColumns = 1;
		pickedFiltersTable.getTree().setLayout(layout);
		// The tree grabs extra vertical space but not horizontal space, so its width follows the
		// 300-pixel hint and the packed column widths.
		griddata = new GridData(GridData.FILL, GridData.FILL, false, true);
		griddata.minimumHeight = 100;
		griddata.widthHint = 300;
		griddata.heightHint = 100;
		pickedFiltersTable.getTree().setLayoutData(griddata);
		pickedFiltersTable.getTree().setBackgroundMode(SWT.INHERIT_FORCE);
		
		pickedFiltersTable.getTree().setLinesVisible(true);
		pickedFiltersTable.getTree().setHeaderVisible(true);

		 pickedFiltersTable.setLabelProvider(pickedFiltersTabelLabels = new TableLabelProvider());
		 pickedFiltersTable.setContentProvider(pickedFiltersTableContent = new TableContentProvider());
		 
		 // Column indexes 0 to 4 must match the indexes TableLabelProvider switches on, and
		 // packColumns writes directly to index 3.
		 TreeColumn checkColumn = new TreeColumn(pickedFiltersTable.getTree(), SWT.NULL, 0);
		 checkColumn.setResizable(true);
		 checkColumn.setText("     "); //$NON-NLS-1$
		 
		 TreeColumn filterColumn = new TreeColumn(pickedFiltersTable.getTree(), SWT.NULL, 1);
		 filterColumn.setResizable(true);
		 filterColumn.setText("Filter");
		 
		 TreeColumn descriptionColumn = new TreeColumn(pickedFiltersTable.getTree(), SWT.NULL, 2);
		 descriptionColumn.setResizable(true);
		 descriptionColumn.setText("Description");
		 
		 TreeColumn emptyColumn = new TreeColumn(pickedFiltersTable.getTree(), SWT.NULL, 3);
		 emptyColumn.setResizable(true);
		 emptyColumn.setText("      "); //$NON-NLS-1$
		 
		 TreeColumn commentColumn = new TreeColumn(pickedFiltersTable.getTree(), SWT.NULL, 4);
		 commentColumn.setResizable(true);
		 commentColumn.setText("Comment");
		 
		 // setInput first calls TableContentProvider.inputChanged, which stores the analysis as
		 // mContent, and then fills the tree from getElements.
		 pickedFiltersTable.setInput(mAnalysis);
		 
		 Composite maxLinesComp = new Composite(this, SWT.NULL);
		 layout = new GridLayout();
			layout.marginWidth = 2;
			layout.marginHeight = 2;
			// Nine columns hold exactly the nine widgets that follow, in order: spacer, angle
			// image, remove button, stretching spacer, "Get first " label, count field, trailing
			// label, 20-pixel spacer and start button.
			layout.numColumns = 9;
			maxLinesComp.setLayout(layout);
			griddata = new GridData(GridData.FILL, SWT.NULL, true, false);
			maxLinesComp.setLayoutData(griddata);
			maxLinesComp.setBackground(parent.getBackground());
			
			Label space1 = new Label(maxLinesComp, SWT.NULL);
			space1.setBackground(parent.getBackground());
			griddata = new GridData(SWT.BEGINNING, SWT.TOP, false, false);
			griddata.widthHint = 16;
			space1.setLayoutData(griddata);
		 
			Label angle = new Label(maxLinesComp, SWT.NULL);
			angle.setImage(ResourceImages.getImage("obj16/angle")); //$NON-NLS-1$
			angle.setBackground(parent.getBackground());
			
		Button removeFiltersButton = new Button(maxLinesComp, SWT.PUSH);
		removeFiltersButton.setText("Remove checked Filters");
		removeFiltersButton.setBackground(parent.getBackground());
		// Removal runs on release of the left mouse button, and the key listener below makes Space
		// or Enter released while the button has focus run it as well.
		removeFiltersButton.addMouseListener(new MouseListener() {
			
			public void mouseDoubleClick(MouseEvent e) {
				// do nothing
				
			}

			public void mouseDown(MouseEvent e) {
				// do nothing
				
			}

			// Only button 1 (usually the left button) triggers the action. A release of the middle
			// or right button does nothing.
			public void mouseUp(MouseEvent e) {
				if(e.button == 1) removeFilters();
				
			}
			
		});
			
		removeFiltersButton.addKeyListener( new KeyListener() {

			public void keyPressed(KeyEvent e) {
				// do nothing
				
			}

			public void keyReleased(KeyEvent e) {
				// Space, Enter and keypad Enter trigger removal when the key is released. The
				// keypad key is matched by keyCode because its character may not equal SWT.CR.
				if((e.character == ' ')||(e.character == SWT.CR)||(e.keyCode == SWT.KEYPAD_CR)) removeFilters();
				
			}
			
		});
			
			Label space = new Label(maxLinesComp, SWT.NULL);
			space.setLayoutData(new GridData(GridData.FILL, SWT.NULL, true, false));
			space.setBackground(getBackground());
		 
			 Label maxLinesLabel1 = new Label(maxLinesComp, SWT.NULL);
			 maxLinesLabel1.setText("Get first "); 
			 maxLinesLabel1.setBackground(getBackground());
			 
			 maxLines = new Text(maxLinesComp, SWT.RIGHT | SWT.BORDER);
			 // The default has leading spaces, and start() trims the text before parsing, so it
			 // reads as 300.
			 maxLines.setText("  300"); //$NON-NLS-1$
			 maxLines.setBackground(getBackground());
			 
			 maxLines.addKeyListener(new KeyListener() {
							
							// Digits always pass. Any other key is cancelled unless it is left
							// arrow, right arrow, Home, End, Delete or Backspace, so typed letters
							// and signs never reach the field.
							public void keyPressed(KeyEvent e) {
								if(Character.isDigit(e.character)== false) {
									
									// allow the cursor keys, home, end, backspace and delete
									if((e.keyCode == SWT.ARROW_LEFT)||(e.keyCode == SWT.ARROW_RIGHT)||(e.keyCode==SWT.END)||(e.keyCode==SWT.HOME)||(e.character==SWT.DEL)||(e.character==SWT.BS)) {
										
										e.doit=true;
										
									} else {
									
									// do not write Strings
									e.doit=false;
									}
									
								}
							}
							
							// Applies the same test as keyPressed to the release event.
							public void keyReleased(KeyEvent e) {
								if(Character.isDigit(e.character)== false) {
									
									// allow the cursor keys, home, end, backspace and delete
									if((e.keyCode == SWT.ARROW_LEFT)||(e.keyCode == SWT.ARROW_RIGHT)||(e.keyCode==SWT.END)||(e.keyCode==SWT.HOME)||(e.character==SWT.DEL)||(e.character==SWT.BS)) {
										
										e.doit=true;
										
									} else {
									
									// do not write Strings
									e.doit=false;
									}
									
								}
								
							}
						});
			 
			 Label maxLinesLabel2 = new Label(maxLinesComp, SWT.NULL);
			 maxLinesLabel2.setText(" Bottleneck Candidates");
			 maxLinesLabel2.setBackground(getBackground());
			 
			 space = new Label(maxLinesComp, SWT.NULL);
				griddata = new GridData();
				griddata.widthHint = 20;
				space.setLayoutData(griddata);
				space.setBackground(getBackground());
			 
			  startButton = new Button(maxLinesComp, SWT.PUSH);
			  startButton.setText("Get Bottleneck Candidates");
			  startButton.setBackground(parent.getBackground());
			  startButton.setFont(headingFont);
				startButton.addMouseListener(new MouseListener() {

					
					public void mouseDoubleClick(MouseEvent e) {
						// do nothing
						
					}

					
					public void mouseDown(MouseEvent e) {
						// do nothing
						
					}

					
					public void mouseUp(MouseEvent e) {
						// Left-button release and the key listener below both run start(), the
						// same pattern as the remove button.
						if(e.button == 1) start();
						
					}
					
				});
				
					startButton.addKeyListener(new KeyListener() {

						
						public void keyPressed(KeyEvent e) {
							// do nothing
							
						}

						
						public void keyReleased(KeyEvent e) {
							if((e.character == ' ')||(e.character == SWT.CR)||(e.keyCode == SWT.KEYPAD_CR)) start();
													
						}
						
					});
					
					griddata = new GridData();
					
					startButton.setLayoutData(griddata);
					startButton.getParent().layout();
					
					
					// Packs the columns once the tree has content, which also blanks the "OR" cell
					// of the last row.
					packColumns();
					
					layout();
					
				// add this as listener
					Activator.getDefault().getAnalysisEventManager().addListener(this, IAnalysisEvent.FILTER_EVENT_ADD | IAnalysisEvent.FILTER_EVENT_CHANGE | IAnalysisEvent.ANALYSIS_EVENT_REFRESH);
	}
	
	/**
	 * Undoes the event-manager registration made at the end of the constructor before the widget
	 * tree is disposed, so events stop reaching this panel.
	 */
	public void dispose() {
		PaUiLog.getLogger().trace("Entering");
		
		Activator.getDefault().getAnalysisEventManager().removeListener(this);
		
		super.dispose();
	}
	
	/**
	 * Repeats the unregistration when the object is collected, in case dispose was never called.
	 */
	protected void finalize() throws Throwable {
		PaUiLog.getLogger().trace("Entering");
		
		Activator.getDefault().getAnalysisEventManager().removeListener(this);

		super.finalize();
	}

	/**
	 * Rebuilds the combo and availableFilters from the given array. Item 0 is a prompt, followed
	 * by each filter the analysis does not already hold, in sorted order. For filters A, B and C
	 * with B already picked, the combo reads prompt, A, C and the list holds A and C.
	 */
	protected void fillAvailableFilters(IFilter[] filters) {
		PaUiLog.getLogger().trace("Entering");
		
		// A null or empty array leaves both the combo and the list untouched.
		if((filters != null)&&(filters.length > 0)) {
			
			// filters[0] serves as the Comparator, so IFilter must also implement Comparator. The
			// caller's array is sorted in place.
			Arrays.sort(filters, filters[0]);
			
			// On the first call the list is created. On later calls the old entries are cleared
			// from both the list and the combo, so nothing is duplicated.
			if(availableFilters == null) {
				
				availableFilters = new ArrayList<IFilter>();
				
			} else {
				
				availableFilters.clear();
				availableFiltersCombo.removeAll();
			}
			
			// The prompt always occupies index 0, so the j-th added filter lands at combo index j.
			availableFiltersCombo.add("<Choose Filter from list to add to the analysis>",0);
			availableFiltersCombo.setItem(0, "<Choose Filter from list to add to the analysis>");
			int j=1;
			
			for(int i=0;i<filters.length;i++) {
				try {
					// getFilterByID returning null means the analysis does not yet hold this
					// filter, so it is offered for adding.
					if(mAnalysis.getFilterByID(filters[i].getFilterID()) == null) {
						availableFiltersCombo.add(filters[i].getFilterName(),j);
						availableFiltersCombo.setItem(j, filters[i].getFilterName());
						// Stores the filter object under its name as key, so getData(name) on the
						// combo returns it. Two filters with the same name would share one key.
						availableFiltersCombo.setData(filters[i].getFilterName(), filters[i]);
						availableFilters.add(filters[i]);
						j++;
					}
				} catch (PaMdlSqlInternalException e) {
					PaUiLog.getLogger().error(e.getMessage(), e);
					// On an internal error the method returns mid-loop, leaving the combo partly
					// filled and with no item selected.
					return;
				}
			}
			
			availableFiltersCombo.select(0);
			
		}
		
	}

	
	/**
	 * Routes outside listeners to the combo, not to this composite, so they hear filter picks from
	 * the list.
	 */
	public void addSelectionListener(SelectionListener listener) {
		PaUiLog.getLogger().trace("Entering");
		
		availableFiltersCombo.addSelectionListener(listener);
	}

	
	/**
	 * Routes outside listeners to the filter tree's selection changes.
	 */
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		PaUiLog.getLogger().trace("Entering");
		
		pickedFiltersTable.addSelectionChangedListener(listener);
	}
	
	/**
	 * Supplies the five cells of each filter row: a remove icon, the name, the condition text, a
	 * connector, and a comment for command monitor filters.
	 */
	class TableLabelProvider implements ITableLabelProvider {

		
		public Image getColumnImage(Object element, int columnIndex) {
			PaUiLog.getLogger().trace("Entering");
			
			// Every row gets the same remove icon in the check column, and all other columns get
			// no image.
			if(columnIndex==0) {
				
				return ResourceImages.getImage("obj16/remove"); //$NON-NLS-1$
			}
			
			return null;
		}

		
		public String getColumnText(Object element, int columnIndex) {
			PaUiLog.getLogger().trace("Entering");
			
			if(columnIndex==0) {
			return "";                                                           //$NON-NLS-1$
		} else if(columnIndex==1) {
			
			if(element instanceof IFilter) {
				IFilter filter = (IFilter)element; 
				return filter.getFilterName();
			}
			
		} else if(columnIndex==2) {
			if(element instanceof IFilter) {
				IFilter filter = (IFilter)element; 
				 
				// filter with a lower and an upper value
				if(filter.getOperator()==IBaseFilterOperator.FILTER_OPERATOR_BETWEEN) {
					return filter.getLabel().trim()+" "+ filter.getFilterValue().trim()+" "+ filter.getMeasurement().trim()+" "+ filter.getLabelTo().trim() + " " + filter.getFilterValueTo().trim()+" "+ filter.getMeasurement().trim(); //$NON-NLS-1$
				} else {
					return filter.getLabel().trim()+" "+ filter.getFilterValue().trim()+" "+ filter.getMeasurement().trim(); //$NON-NLS-1$
				}
			}
		} else if(columnIndex==3) {
			if(element instanceof IFilter) {
				 
					// Every row receives the padded "OR". packColumns then blanks it on the last
					// row, so it only appears between filters.
					return "OR                     "; //$NON-NLS-1$
			}
		} else if(columnIndex==4) {
			if(element instanceof ICommandMonitorFilter) {
				
				ICommandMonitorFilter filter = (ICommandMonitorFilter)element;
					
				// take only effective_since from command monitor filter
				
				
				if(!(filter.getEffectiveSince().trim().equals(""))) { //$NON-NLS-1$
					
					return "Effective for detail collection since "+ filter.getEffectiveSince(); //$NON-NLS-1$
					
				} else {
					
					return ""; //$NON-NLS-1$
					
				}
			}
		}
			
			return ""; //$NON-NLS-1$
		}
		
		
		public void addListener(ILabelProviderListener listener) {
			PaUiLog.getLogger().trace("Entering");
			
			
		}

		
		public void dispose() {
			PaUiLog.getLogger().trace("Entering");
			
			
		}

		
		/**
		 * Returning false means property changes never update labels on their own, so callers
		 * refresh the whole viewer after a filter changes.
		 */
		public boolean isLabelProperty(Object element, String property) {
			PaUiLog.getLogger().trace("Entering");
			
			return false;
		}

		
		public void removeListener(ILabelProviderListener listener) {
			PaUiLog.getLogger().trace("Entering");
			
			
		}
		
	}
	
/**
 * Feeds the tree a flat list. The root elements are the analysis's filters, and no row ever
 * expands.
 */
class TableContentProvider implements ITreeContentProvider {

	protected ISqlPerformanceAnalysis mContent;
	
	public TableContentProvider() {
		PaUiLog.getLogger().trace("Entering");
		
		
	}
	
	
	public void dispose() {
		PaUiLog.getLogger().trace("Entering");
		
		
	}

	
	/**
	 * mContent starts null, so the first setInput, whose old input is null, stores the analysis.
	 * Later inputs replace it only when the old input matches what is stored.
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		
		PaUiLog.getLogger().trace("Entering");
		
		if(mContent==oldInput) {
			if((newInput != null)&&(newInput instanceof ISqlPerformanceAnalysis)) {
				mContent = (ISqlPerformanceAnalysis)newInput;
				
			}
		}
	}

	
	/**
	 * For the analysis root it returns the outer mAnalysis's filters, not mContent's. For any
	 * element other than the analysis or a filter it returns null.
	 */
	public Object[] getChildren(Object parentElement) {
		PaUiLog.getLogger().trace("Entering");
		
		if(parentElement instanceof ISqlPerformanceAnalysis) {
			
			return mAnalysis.getFilters();
		} else if(parentElement instanceof IFilter) {
			// A filter's child would be its condition text, built the same way as label column 2.
			// hasChildren returns false, so the tree never asks for it.
			IFilter filter = (IFilter)parentElement;
			 
			// filter with a lower and an upper value
			if(filter.getOperator()==IBaseFilterOperator.FILTER_OPERATOR_BETWEEN) {
				return new String[] {filter.getLabel().trim()+" "+ filter.getFilterValue().trim()+" "+ filter.getMeasurement().trim()+" "+ filter.getLabelTo().trim() + " " + filter.getFilterValueTo().trim()+" "+ filter.getMeasurement().trim()}; //$NON-NLS-1$
			} else {
				return new String[] {filter.getLabel().trim()+" "+ filter.getFilterValue().trim()+" "+ filter.getMeasurement().trim()}; //$NON-NLS-1$
			} 
			
		}
		return null;
	}

	
	public Object getParent(Object element) {
		PaUiLog.getLogger().trace("Entering");
		
		return null;
	}

	
	/**
	 * Always false, so filter rows show no expand control.
	 */
	public boolean hasChildren(Object element) {
		PaUiLog.getLogger().trace("Entering");
		
		return false;
	}

	
	/**
	 * Root elements are the children of the input, which makes mAnalysis.getFilters() the tree's
	 * rows.
	 */
	public Object[] getElements(Object inputElement) {
		PaUiLog.getLogger().trace("Entering");
		
		return getChildren(inputElement);
	}
	
}

	
	/**
	 * Add and change events both pass the event's filter to mAnalysis.addFilter. An add then also
	 * takes the filter out of the combo, while a change clears the tree selection. A refresh event
	 * reruns refresh(). Remove events do nothing here.
	 */
	public void analysisEvent(IAnalysisEvent event) {
		PaUiLog.getLogger().trace("Entering");
		
		if(event.getType() == IAnalysisEvent.FILTER_EVENT_ADD) {
		
			IFilter filterToAdd = event.getFilter();
		
			try {
				mAnalysis.addFilter(filterToAdd);
			} catch (PaMdlSqlNotSupportedException e) {
				MessageDialog.openError(getShell(), "Error", "The filter '"+filterToAdd.getFilterName()+"' is not supported by the database release of database '"+mAnalysis.getDatabaseCommon().getFullName()+"'");
				PaUiLog.getLogger().error("Could not add filter '"+filterToAdd.getFilterName()+
						"' to analysis. The filter is not supported by the database release of database '"+
						mAnalysis.getDatabaseCommon().getFullName()+"'");
				// A failed add returns before the tree refresh and packColumns, so the table and
				// combo stay as they were.
				return;
			} catch (Exception e) {
				MessageDialog.openError(getShell(), "Error",
						"Could not add filter '"+filterToAdd.getFilterName()+"'. Internal error occured. Refer to the event log viewer for details.");
				
					PaUiLog.getLogger().error(
						"Could not add filter '"+filterToAdd.getFilterName()+"' to analysis. Internal error occured.",   e);
				return;
			}
			
			// The tree is refreshed only after the model accepted the filter. The combo then drops
			// the filter by name and goes back to the prompt.
			pickedFiltersTable.refresh();
			
			// remove the filter from the list with the available filters
			availableFilters.remove(filterToAdd);
			// Removal is by displayed text, so the combo entry must carry exactly the filter's
			// name.
			availableFiltersCombo.remove(filterToAdd.getFilterName());
			availableFiltersCombo.select(0);
			
		} else if(event.getType() == IAnalysisEvent.FILTER_EVENT_CHANGE) {
			
			IFilter filterToAdd = event.getFilter();
			
			try {
				// A changed filter is handed to addFilter again, with the same error handling as
				// the add branch.
				mAnalysis.addFilter(filterToAdd);
			} catch (PaMdlSqlNotSupportedException e) {
				MessageDialog.openError(getShell(), "Error", "The filter '"+filterToAdd.getFilterName()+"' is not supported by the database release of database '"+mAnalysis.getDatabaseCommon().getFullName()+"'");
				PaUiLog.getLogger().error("Could not add filter '"+filterToAdd.getFilterName()+
						"' to analysis. The filter is not supported by the database release of database '"+
						mAnalysis.getDatabaseCommon().getFullName()+"'");
				return;
			} catch (Exception e) {
				MessageDialog.openError(getShell(), "Error",
						"Could not add filter '"+filterToAdd.getFilterName()+"'. Internal error occured. Refer to the event log viewer for details.");
				
					PaUiLog.getLogger().error(
							"Could not add filter '"+filterToAdd.getFilterName()+"' to analysis. Internal error occured.",   e);
					return;
				}
			
			// After the refresh, the tree selection is cleared.
			pickedFiltersTable.refresh();
			// clear the selection
			pickedFiltersTable.getTree().deselectAll();
		
		} else if(event.getType() == IAnalysisEvent.FILTER_EVENT_REMOVE) {
			
			// nothing to do
			
		}  
		
		else if(event.getType() == IAnalysisEvent.ANALYSIS_EVENT_REFRESH) {
		
			// Rereads or removes detail collection filters, as refresh() decides.
			refresh();
			
		}
		
		// Runs after every event that did not return early, because a viewer refresh rewrites the
		// last row's "OR" cell.
		packColumns();
		
		
		
	
	}

	
	/**
	 * Reads the candidate count, hands it to the analysis, starts it, and tells other listeners.
	 * Any exception in these steps is logged and shown in a dialog, and no event is broadcast.
	 */
	protected void start()  {
		PaUiLog.getLogger().trace("Entering");
		
		// If the field does not parse as an integer, for example when it is empty, -1 is passed as
		// the count.
		int lines = -1;
		
		try {
			
			try {
				// "  300" trims to "300" and parses to 300.
				lines = Integer.parseInt(maxLines.getText().trim());
			} catch (NumberFormatException e) {
				// keep default
		
			}
			
			// The count is set before start() is called.
			mAnalysis.setMaxHitCount(lines);
			
			mAnalysis.start();
			
			this.layout();
			
			// FILTER_EVENT_REFRESH is broadcast before ANALYSIS_EVENT_START, both with this panel
			// as source.
			Activator.getDefault().getAnalysisEventManager().broadcastEvent(IAnalysisEvent.FILTER_EVENT_REFRESH, this);
			Activator.getDefault().getAnalysisEventManager().broadcastEvent(IAnalysisEvent.ANALYSIS_EVENT_START, this);
				
		} catch (Exception e) {
			PaUiLog.getLogger().error("Could not start SQL Performance Analysis.", e);
			MessageDialog.openError(getShell(), "Error",
					"Could not start SQL Performance Analysis. Refer to the event log viewer for details.");
			
		}
		
	}
	
	/**
	 * Stops the analysis. Only if it then reports not running does the panel reset the start
	 * button text and width, update the stop button and broadcast FILTER_EVENT_REFRESH. Any
	 * exception is caught and not reported.
	 */
	protected void stop() {
		PaUiLog.getLogger().trace("Entering");
		
		try {
		
			mAnalysis.stop();
			
			// If the analysis is still running after stop(), nothing in the panel changes.
			if(!mAnalysis.isRunning()) {
				
				// reset start button and disable stop button
				startButton.setText("Start Analysis");
				GridData griddata = new GridData();
				griddata.widthHint = 130;
				griddata.minimumWidth = 130;
				startButton.setLayoutData(griddata);
				startButton.getParent().layout();
				
				stopButton.setEnabled(false);
				
				this.layout();
				
				Activator.getDefault().getAnalysisEventManager().broadcastEvent(IAnalysisEvent.FILTER_EVENT_REFRESH, this);
				
			}  
			
		} catch (Exception e) {
			
			
		}
		
		
	}
	
	/**
	 * Removes every checked filter from the analysis and returns it to the combo, then rebuilds
	 * the combo, refreshes and packs the tree, and broadcasts FILTER_EVENT_REMOVE. If nothing is
	 * checked, nothing happens.
	 */
	protected void removeFilters() {
		PaUiLog.getLogger().trace("Entering");
		
		Object[] elements = pickedFiltersTable.getCheckedElements();
		
		try {
			
			if((elements != null)&&(elements.length > 0)) {
				
				// remove the checked filters
				for(int i=0;i<elements.length;i++) {
					
					if(elements[i] instanceof IFilter) {
						
						((IFilter)elements[i]).clear();
						
						// Each checked filter is cleared before it is removed. If a removal
						// throws, the filters handled before it are already out of the analysis
						// and back in availableFilters, but the combo and tree are not rebuilt,
						// and the message is shown in a dialog.
						mAnalysis.removeFilter((IFilter)elements[i]);
						
						availableFilters.add((IFilter)elements[i]);
					}
					
				}
				
				// The list is copied to an array first, because fillAvailableFilters clears
				// availableFilters before refilling it from that array.
				IFilter[] filters = availableFilters.toArray(new IFilter[availableFilters.size()]);
				
				fillAvailableFilters(filters);
				
				pickedFiltersTable.refresh();
				
				packColumns();
				
				// The event carries filters[0], the first entry of the array that
				// fillAvailableFilters sorted in place.
				Activator.getDefault().getAnalysisEventManager().broadcastEvent(filters[0], IAnalysisEvent.FILTER_EVENT_REMOVE, this);

			}
		} catch (PaMdlSqlNotSupportedException e) {
			
			MessageDialog.openError(getShell(), "Error", e.getMessage());
			PaUiLog.getLogger().error(e.getMessage(), e);
			
		} catch (Exception e) {
			
			MessageDialog.openError(getShell(), "Error", e.getMessage());
			PaUiLog.getLogger().error(e.getMessage(), e);
			
		}
		
	}
	
	/**
	 * When detail collection runs, it rereads those filters and rebuilds the combo from the full
	 * registry. Otherwise it strips every command monitor filter out of the analysis and returns
	 * each one to the combo. The columns are packed only if no exception occurs.
	 */
	public void refresh() {
		PaUiLog.getLogger().trace("Entering");
		
		try {
		
		// refresh the detail collection filters or, if detail collection is not running, remove the command monitor filters
		if(mAnalysis.isDetailCollectionRunning()) {
			
			// refresh detail collection filters
			mAnalysis.refreshDetailCollectionFilters();
			
			fillAvailableFilters(mAnalysis.getFilterRegistry().getAllFilters());
			
			pickedFiltersTable.refresh();
			
		} else {
			
			// This walks only the tree's top-level items, which are all the filter rows because no
			// row has children.
			TreeItem[] items = pickedFiltersTable.getTree().getItems();
			
			for(int i = 0; i < items.length; i++) {
				
				if(items[i].getData() instanceof IFilter) {
				
					IFilter filter = (IFilter)items[i].getData();
				
					// Only command monitor filters are removed, and other filters stay in the
					// analysis.
					if(filter instanceof ICommandMonitorFilter) {
						
						filter.clear();
									
						mAnalysis.removeFilter(filter);
						
						availableFilters.add(filter);
						
					}
				
				}
				
			}
			
			IFilter[] filters = availableFilters.toArray(new IFilter[availableFilters.size()]);
			
			fillAvailableFilters(filters);
			
			pickedFiltersTable.refresh();
			
			// A remove event is broadcast only when some filter is available, because filters[0]
			// is needed as its filter.
			if(filters.length > 0) {
				Activator.getDefault().getAnalysisEventManager().broadcastEvent(filters[0], IAnalysisEvent.FILTER_EVENT_REMOVE, this);
			}
	
			}
		
		// This is skipped when any of the exceptions below occurs.
		packColumns();
		
		} catch (PaMdlSqlInternalException e) {
			
			PaUiLog.getLogger().error("Could not refresh SQL Performance Analysis for database '"+
					mAnalysis.getDatabaseCommon().getFullName()+
					"'. Internal error occured.",  e);
			MessageDialog.openError(getShell(), "Error",
					"Could not refresh SQL Performance Analysis. Internal error occured. Refer to Event Log Viewer for details.");
			
		} catch (PaMdlSqlNotSupportedException e) {
			
			PaUiLog.getLogger().error("Could not refresh SQL Performance Analysis for database '"+
					mAnalysis.getDatabaseCommon().getFullName()+
					"'. Internal error occured.",  e);
			MessageDialog.openError(getShell(), "Error",
					"Could not refresh SQL Performance Analysis. Internal error occured. Refer to Event Log Viewer for details.");
			
		} catch (PaMdlSqlDetailCollectionNotAvailableException e) {
			
			PaUiLog.getLogger().error("Could not refresh SQL Performance Analysis for database '"+
					mAnalysis.getDatabaseCommon().getFullName()+
					"'. Internal error occured.",  e);
			MessageDialog.openError(getShell(), "Error",
					"Could not refresh SQL Performance Analysis. Internal error occured. Refer to Event Log Viewer for details.");
			
		} catch (PaDbaDatabaseNotRunningException e) {
			
			// For the database-not-running, not-available and command-monitor-not-available cases,
			// only the message is logged, without the exception.
			PaUiLog.getLogger().error("Could not refresh SQL Performance Analysis for database '"+
					mAnalysis.getDatabaseCommon().getFullName()+
					"'. Database not running.");
			MessageDialog.openError(getShell(), "Error",
					"Could not refresh SQL Performance Analysis. Database not running.");
			
		} catch (PaDbaDatabaseNotAvailableException e) {
			
			PaUiLog.getLogger().error("Could not refresh SQL Performance Analysis for database '"+
					mAnalysis.getDatabaseCommon().getFullName()+
					"'. Connect to database failed.");
			MessageDialog.openError(getShell(), "Error",
					"Could not refresh SQL Performance Analysis. Connect to database failed.");
			
		} catch (PaDbaCommandMonitorNotAvailableException e) {
			
			PaUiLog.getLogger().error("Could not refresh SQL Performance Analysis for database '"+
					mAnalysis.getDatabaseCommon().getFullName()+
					"'. Connect to database failed.");
			MessageDialog.openError(getShell(), "Error",
					"Could not refresh SQL Performance Analysis. Connect to database failed.");
			
		}
		
	}

	
	/**
	 * When the tree selection changes, the combo goes back to its prompt, so the combo and the
	 * tree never both show a choice.
	 */
	public void selectionChanged(SelectionChangedEvent event) {
		PaUiLog.getLogger().trace("Entering");
		
		if(event.getSource() instanceof CheckboxTreeViewer) {
			
			availableFiltersCombo.select(0);
		}
		
		// Lays out the grandparent, not only this panel.
		getParent().getParent().layout(true);
	}
	
	
	public void widgetDefaultSelected(SelectionEvent e) {
		PaUiLog.getLogger().trace("Entering");
		
		widgetSelected(e); 
		
	}

	
	/**
	 * Picking from the combo clears the tree selection, the counterpart of selectionChanged.
	 */
	public void widgetSelected(SelectionEvent e) {
		PaUiLog.getLogger().trace("Entering");
		
		if(e.widget instanceof Combo) {
			pickedFiltersTable.getTree().deselectAll();
		} 
		
		getParent().getParent().layout(true);
	}
	
	/**
	 * Sizes each column to its content, sets the check column's tooltip, and blanks the "OR" cell
	 * of the last row. With three filters, rows one and two show "OR" and row three shows nothing.
	 */
	protected void packColumns() {
		PaUiLog.getLogger().trace("Entering");
		
		TreeColumn[] cols = pickedFiltersTable.getTree().getColumns();
		
		for(int i=0;i<cols.length;i++) {
			
			TreeColumn col = cols[i];
			
			// Columns are packed while the last row still shows "OR", so column 3 stays wide
			// enough for it.
			col.pack();
			
			if(i==0) {
				col.setToolTipText("Check box for filters to be deleted");
			} 
			
		}
		
		if(pickedFiltersTable.getTree().getItemCount()>0) {
			// This sets the TreeItem text directly, which the next viewer refresh overwrites, so
			// every refresh path calls packColumns again.
			pickedFiltersTable.getTree().getItem(pickedFiltersTable.getTree().getItemCount()-1).setText(3, ""); //$NON-NLS-1$
		}
				
		
	}
}
