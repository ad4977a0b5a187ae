/*
 * Shows the details of one selected SQL analysis filter and lets the user edit its value, or a
 * from/to pair for a between operator, before adding or updating it. A selection from a Combo sets
 * add mode, and a selection from a CheckboxTreeViewer sets update mode. Either way the filter and
 * add fields are set and fillDetails fills and shows the widgets. Add/Update calls addToAnalysis
 * or updateAnalysis, which write the typed values into the filter and broadcast an add or change
 * event through the analysis event manager, then reset the panel with clearDetails. The composite
 * listens for filter-remove events from the constructor until dispose, and clears itself when one
 * arrives.
 */
package com.sap.sdb.tools.ui.performance.sql;

import com.sap.sdb.tools.analysis.performance.model.sql.PaMdlSqlInternalException;
import com.sap.sdb.tools.analysis.performance.model.sql.filter.IBaseFilterOperator;
import com.sap.sdb.tools.analysis.performance.model.sql.filter.IFilter;
import com.sap.sdb.tools.resources.performance.IAnalysisEvent;
import com.sap.sdb.tools.resources.performance.IAnalysisEventListener;
import com.sap.sdb.tools.ui.performance.Activator;
import com.sap.sdb.tools.ui.performance.PaUiLog;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

//$JL-I18N$
public class FilterDetailComposite extends Composite implements IAnalysisEventListener, ISelectionChangedListener, SelectionListener { 
	
	/**
	 * Fonts come from the JFace font registry, which owns them, so this class never disposes them;
	 * filterName uses the plain subheading font when nothing is selected and the bold heading font
	 * when a filter is shown.
	 */
	protected Font labelFont;
	protected Font headingFont;
	protected Font subHeadingFont;
	
	/**
	 * Three wrapping text labels stacked vertically, then the filterValueComp input row, then the
	 * buttonBar.
	 */
	protected Label filterName;
	protected Label filterDescription;
	protected Label filterSuggestion;
	/**
	 * Six-column row laid out as label, from-field, unit, then label, to-field, unit; fillDetails
	 * shows the second three only for the between operator.
	 */
	protected Composite filterValueComp;
	protected Label filterLabel1;
	protected Label filterLabel2;
	protected Label filterMeasurement1;
	protected Label filterMeasurement2;
	protected Text filterValue;
	protected Text filterValueTo;
	protected Composite buttonBar;
	protected Button defaultValueButton;
	protected Button addUpdateButton;
	protected Button cancelButton;

	/**
	 * True when the filter came from the Combo (a new filter), false when it came from the tree
	 * (an existing one); it picks the button caption and which of addToAnalysis and updateAnalysis
	 * does any work.
	 */
	protected boolean add = false;
	/**
	 * Filter currently shown; null until the first selection, and the widgets that read it stay
	 * hidden until then.
	 */
	protected IFilter filter = null;
	
	protected boolean comma = false;
	
	public FilterDetailComposite(Composite parent) {
		 
		super(parent, SWT.NONE);
		
		PaUiLog.getLogger().trace("Entering");
		
		labelFont = JFaceResources.getFontRegistry().getBold(JFaceResources.DIALOG_FONT);
		headingFont = JFaceResources.getFontRegistry().getBold(JFaceResources.DIALOG_FONT);
		subHeadingFont = JFaceResources.getFontRegistry().get(JFaceResources.DIALOG_FONT);
		
		Font font = parent.getFont();
		setFont(font);
		
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.numColumns = 1;
		// Besides its own layout, the constructor replaces the parent's layout and layout data
		// with a one-column grid that fills the space, so this composite occupies the parent.
		parent.setLayout(layout);
		
		GridData griddata = new GridData(SWT.FILL, SWT.FILL, true, true);
		parent.setLayoutData(griddata);
		
		layout = new GridLayout();
		layout.marginWidth = 6;
		layout.marginHeight = 6;
		layout.numColumns = 1;
		setLayout(layout);
		
		griddata = new GridData(SWT.FILL, SWT.FILL, true, true);
		setLayoutData(griddata);
		
		setBackground(parent.getBackground());
		
		filterName = new Label(this, SWT.WRAP);
		filterName.setText(""); 
		filterName.setBackground(getBackground());
		
		griddata = new GridData(SWT.FILL, 0, true, false);
		filterName.setLayoutData(griddata);
		
		filterName.setFont(subHeadingFont);
		
		filterDescription = new Label(this, SWT.WRAP);
		filterDescription.setText(""); 
		filterDescription.setBackground(getBackground());
		
		griddata = new GridData(SWT.FILL, SWT.FILL, true, false);
		filterDescription.setLayoutData(griddata);
		
		filterDescription.setFont(subHeadingFont);
		
		filterSuggestion = new Label(this, SWT.WRAP);
		filterSuggestion.setText(""); 
		filterSuggestion.setBackground(getBackground());
		
		griddata = new GridData(SWT.FILL, SWT.FILL, true, false);
		filterSuggestion.setLayoutData(griddata);
		
		filterSuggestion.setFont(subHeadingFont);
		
		filterValueComp = new Composite(this, SWT.NONE);
		
		layout = new GridLayout();
		layout.marginWidth = 2;
		layout.marginHeight = 2;
		layout.numColumns = 6;
		filterValueComp.setLayout(layout);
		
		griddata = new GridData(SWT.FILL, SWT.FILL, true, false);
		filterValueComp.setLayoutData(griddata);
		
		filterValueComp.setBackground(parent.getBackground());
		
		filterLabel1 = new Label(filterValueComp, SWT.NONE);
		filterLabel1.setText("");
		filterLabel1.setBackground(getBackground());
		
		// Right-aligned single-line field with a fixed 50-pixel width; fillDetails and
		// setDefaultValue reapply the same GridData.
		filterValue = new Text(filterValueComp, SWT.SINGLE | SWT.BORDER | SWT.RIGHT);
		filterValue.setText("");
		griddata = new GridData();
		griddata.minimumWidth = 50;
		griddata.widthHint = 50;
		filterValue.setLayoutData(griddata);
		filterValue.setBackground(getBackground());
		// Any edit, typed or set by code, enables the Add/Update button.
		filterValue.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				PaUiLog.getLogger().trace("Entering");
				if (filterValue.getText() != null) {
					addUpdateButton.setEnabled(true);
				} else {
					addUpdateButton.setEnabled(false);
				}
			}
		});
		
		filterValue.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) {
				PaUiLog.getLogger().trace("Entering");
				
				// only digits, navigation and deletion keys, and for doubles a single decimal separator
				if (!Character.isDigit(e.character)) { //$JL-NLS_CHAR$
					
					// Keys with no character, such as the arrows, reach this branch with character
					// 0 and are judged by keyCode; setting doit to false drops the key. For a
					// DOUBLE filter, typing '.' into "12" is accepted, but ',' into "12.5" is
					// rejected because a separator is already there. Data types other than INT and
					// DOUBLE leave doit untouched.
					if (filter.getFilterDataType().equals("INT")) { //$JL-SECURITY$ //$JL-EQUAL$
						if ((e.keyCode == SWT.ARROW_LEFT) || (e.keyCode == SWT.ARROW_RIGHT) || (e.keyCode == SWT.END) || (e.keyCode == SWT.HOME) || (e.character == SWT.BS) || (e.character == SWT.DEL)) { //$JL-SECURITY$ //$JL-EQUAL$ //$JL-NLS_CHAR$
							e.doit = true;
						} else {
							e.doit = false;
						}
					} else if (filter.getFilterDataType().equals("DOUBLE")) { //$JL-SECURITY$ //$JL-EQUAL$
						if ((e.keyCode == SWT.ARROW_LEFT) || (e.keyCode == SWT.ARROW_RIGHT) || (e.keyCode == SWT.END) || (e.keyCode == SWT.HOME) || (e.character == SWT.BS) || (e.character == SWT.DEL) || (e.character == ',' && filterValue.getText().indexOf(",") == -1 && filterValue.getText().indexOf(".") == -1) || (e.character == '.' && filterValue.getText().indexOf(",") == -1 && filterValue.getText().indexOf(".") == -1)) { //$JL-SECURITY$ //$JL-EQUAL$ //$JL-NLS_CHAR$
							e.doit = true;
						} else {
							e.doit = false;
						}
					}
				}
			}

			public void keyReleased(KeyEvent e) {
				PaUiLog.getLogger().trace("Entering");
			}
		});
		
		filterMeasurement1 = new Label(filterValueComp, SWT.NONE);
		filterMeasurement1.setText("");
		filterMeasurement1.setBackground(getBackground());
		
		filterLabel2 = new Label(filterValueComp, SWT.NONE); 
		filterLabel2.setText("");
		filterLabel2.setBackground(getBackground());
		
		filterValueTo = new Text(filterValueComp, SWT.SINGLE | SWT.BORDER | SWT.RIGHT);
		filterValueTo.setText("");
		griddata = new GridData();
		griddata.minimumWidth = 50;
		griddata.widthHint = 50;
		filterValueTo.setLayoutData(griddata);
		filterValueTo.setBackground(getBackground());
		// Edits in the to-field also enable Add/Update.
		filterValueTo.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				PaUiLog.getLogger().trace("Entering");
				if (filterValue.getText() != null) {
					addUpdateButton.setEnabled(true);
				} else {
					addUpdateButton.setEnabled(false);
				}
			}
		});
		
		filterValueTo.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) {
				PaUiLog.getLogger().trace("Entering");
				if (!Character.isDigit(e.character)) { //$JL-NLS_CHAR$
					// The to-field always uses the decimal rules, whatever the filter's data type,
					// and checks for an existing separator only in its own text.
					if ((e.keyCode == SWT.ARROW_LEFT) || (e.keyCode == SWT.ARROW_RIGHT) || (e.keyCode == SWT.END) || (e.keyCode == SWT.HOME) || (e.character == SWT.BS) || (e.character == SWT.DEL) || (e.character == ',' && filterValueTo.getText().indexOf(",") == -1 && filterValueTo.getText().indexOf(".") == -1) || (e.character == '.' && filterValueTo.getText().indexOf(",") == -1 && filterValueTo.getText().indexOf(".") == -1)) { //$JL-SECURITY$ //$JL-EQUAL$ //$JL-NLS_CHAR$
						e.doit = true;
					} else {
						e.doit = false;
					}
				}
			}

			public void keyReleased(KeyEvent e) {
				PaUiLog.getLogger().trace("Entering");
			}
		});
		
		filterMeasurement2 = new Label(filterValueComp, SWT.NONE);
		filterMeasurement2.setText("");
		filterMeasurement2.setBackground(getBackground());
		
		buttonBar = new Composite(this, SWT.NONE);
		
		layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 15;
		layout.numColumns = 3;
		buttonBar.setLayout(layout);
		
		// The bar fills the remaining space but sits in the bottom trailing corner, with 15 pixels
		// of vertical margin above and below the buttons.
		griddata = new GridData(SWT.FILL, SWT.FILL, true, true);
		griddata.horizontalAlignment = SWT.TRAIL;
		griddata.verticalAlignment = SWT.BOTTOM;
		buttonBar.setLayoutData(griddata);
		
		buttonBar.setBackground(parent.getBackground());
		
		defaultValueButton = new Button(buttonBar, SWT.PUSH);
		defaultValueButton.setText("Default Value");
		defaultValueButton.setBackground(parent.getBackground());
		defaultValueButton.addMouseListener(new MouseListener() {
			public void mouseDoubleClick(MouseEvent e) {
				PaUiLog.getLogger().trace("Entering");
			}

			public void mouseDown(MouseEvent e) {
				PaUiLog.getLogger().trace("Entering");
			}

			public void mouseUp(MouseEvent e) {
				PaUiLog.getLogger().trace("Entering");
				// Fires on release of the primary button only; keyboard activation is handled by
				// the key listener below.
				if(e.button == 1) setDefaultValue();
			}
		});
		defaultValueButton.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) {
				PaUiLog.getLogger().trace("Entering");
			}

			// This runs on the release of Space or Enter while the button has focus.
			public void keyReleased(KeyEvent e) {
				PaUiLog.getLogger().trace("Entering");
				if((e.character == ' ')||(e.character == SWT.CR)||(e.keyCode == SWT.KEYPAD_CR)) setDefaultValue();
			}
		});
		
		addUpdateButton = new Button(buttonBar, SWT.PUSH);
		addUpdateButton.setText("Add/Update");
		addUpdateButton.setEnabled(false);
		addUpdateButton.setBackground(parent.getBackground());
		addUpdateButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				PaUiLog.getLogger().trace("Entering");
				if (!filterValue.getText().trim().equals("")) { //$JL-SECURITY$
					if (filterValueTo == null || (filterValueTo != null && !filterValueTo.getText().trim().equals(""))) { //$JL-SECURITY$
						if (add) {
							addToAnalysis();
						} else {
							updateAnalysis();
						}
					}
				}
			}

			public void widgetSelected(SelectionEvent e) {
				PaUiLog.getLogger().trace("Entering");
				if (!filterValue.getText().trim().equals("")) { //$JL-SECURITY$
					// Needs a non-blank from-value and, for a between operator, a non-blank
					// to-value too; for example from "10" with an empty to-field does nothing. The
					// add flag then picks which method acts.
					if (filter.getOperator() != IBaseFilterOperator.FILTER_OPERATOR_BETWEEN || (filter.getOperator() == IBaseFilterOperator.FILTER_OPERATOR_BETWEEN && !filterValueTo.getText().trim().equals(""))) { //$JL-EQUAL$ //$JL-SECURITY$
						if (add) {
							addToAnalysis();
						} else {
							updateAnalysis();
						}
					}
				}
			}
		});
		// Making this the shell's default button lets Enter in the shell activate it.
		getShell().setDefaultButton(addUpdateButton);
		
		cancelButton = new Button(buttonBar, SWT.PUSH);
		cancelButton.setText("Cancel");
		cancelButton.setBackground(parent.getBackground());
		cancelButton.addMouseListener(new MouseListener() {
			public void mouseDoubleClick(MouseEvent e) {
				PaUiLog.getLogger().trace("Entering");
			}

			public void mouseDown(MouseEvent e) {
				PaUiLog.getLogger().trace("Entering");
			}

			public void mouseUp(MouseEvent e) {
				PaUiLog.getLogger().trace("Entering");
				// Unlike the default-value button, any mouse button cancels on release.
				cancel();
			}
		});
		cancelButton.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) {
				PaUiLog.getLogger().trace("Entering");
			}

			public void keyReleased(KeyEvent e) {
				PaUiLog.getLogger().trace("Entering");
				if((e.character == ' ')||(e.character == SWT.CR)||(e.keyCode == SWT.KEYPAD_CR)) cancel();
			}
		});
		
		// The filter field is still null at this point, so the panel starts with only the "No
		// filter selected" text visible.
		if (filter == null) {
			filterName.setFont(subHeadingFont);
			filterName.setText("No filter selected");
			filterDescription.setVisible(false);
			filterSuggestion.setVisible(false);
			filterLabel1.setVisible(false);
			filterLabel2.setVisible(false);
			filterMeasurement1.setVisible(false);
			filterMeasurement2.setVisible(false);
			filterValue.setVisible(false);
			filterValueTo.setVisible(false);
			defaultValueButton.setVisible(false);
			addUpdateButton.setVisible(false);
			cancelButton.setVisible(false);
		}
		
		// Relayout after the visibility changes so the grids account for the new state.
		filterValueComp.layout();
		buttonBar.layout();
		layout();
		
		filterValue.setFocus();
		
		// Subscribes only to remove events; dispose unsubscribes.
		Activator.getDefault().getAnalysisEventManager().addListener(this, IAnalysisEvent.FILTER_EVENT_REMOVE);
	}

	public void dispose() {
		PaUiLog.getLogger().trace("Entering");
		// Unregister before super.dispose so the event manager does not call back into a disposed
		// composite.
		Activator.getDefault().getAnalysisEventManager().removeListener(this);
		super.dispose();
	}
	
	/**
	 * Hides and empties every detail widget but keeps filterName visible with the placeholder
	 * text. It leaves filter and add as they were, so the key listeners still check the last
	 * filter's data type.
	 */
	protected void clearDetails() {
		
		PaUiLog.getLogger().trace("Entering");
		
		filterName.setFont(subHeadingFont);
		filterName.setText("No filter selected");
		
		filterDescription.setVisible(false);
		filterDescription.setText("");
		
		filterSuggestion.setVisible(false);
		filterSuggestion.setText("");
		
		filterLabel1.setVisible(false);
		filterLabel1.setText("");
		
		filterLabel2.setVisible(false);
		filterLabel2.setText("");
		
		filterMeasurement1.setVisible(false);
		filterMeasurement1.setText("");
		
		filterMeasurement2.setVisible(false);
		filterMeasurement2.setText("");
		
		filterValue.setVisible(false);
		filterValue.setText("");
		
		filterValueTo.setVisible(false);
		filterValueTo.setText("");
		
		defaultValueButton.setVisible(false);
		addUpdateButton.setVisible(false);
		cancelButton.setVisible(false);
	}
	
	/**
	 * Does nothing while filter is null. It starts from clearDetails so that a to-field left over
	 * from a previous between filter is hidden again.
	 */
	protected void fillDetails() {
		
		PaUiLog.getLogger().trace("Entering");
		
		if (filter != null) {
			
			clearDetails();
			
			// Disabled after clearDetails, because the empty setText calls there fire the modify
			// listener, which enables the button.
			addUpdateButton.setEnabled(false);
			
			filterName.setText(filter.getFilterName());
			filterName.setVisible(true);
			filterName.setFont(headingFont);
			
			filterDescription.setText(filter.getDescription());
			filterDescription.setVisible(true);
			
			filterSuggestion.setText(filter.getSuggestion());
			filterSuggestion.setVisible(true);
			
			filterLabel1.setText(filter.getLabel());
			filterLabel1.setVisible(true);
			
			filterValue.setVisible(true);
			
			GridData griddata = new GridData();
			griddata.minimumWidth = 50;
			griddata.widthHint = 50;
			filterValue.setLayoutData(griddata);
			if (filter.getFilterValue() != null) {
				filterValue.setText(filter.getFilterValue());
				// A stored value counts as ready to submit, so the button is enabled again.
				addUpdateButton.setEnabled(true);
			}
			
			filterMeasurement1.setText(filter.getMeasurement());
			filterMeasurement1.setVisible(true);
			
			if (filter.getOperator() == IBaseFilterOperator.FILTER_OPERATOR_BETWEEN) {
				filterLabel2.setText(filter.getLabelTo());
				filterLabel2.setVisible(true);
				
				filterValueTo.setVisible(true);
				
				griddata = new GridData();
				griddata.minimumWidth = 50;
				griddata.widthHint = 50;
				filterValueTo.setLayoutData(griddata);
				if (filter.getFilterValueTo() != null) {
					filterValueTo.setText(filter.getFilterValueTo());
				}
					
				// The to-field reuses the same measurement unit as the from-field.
				filterMeasurement2.setText(filter.getMeasurement());
				filterMeasurement2.setVisible(true);
			}
			
			// The button appears if either default is non-blank; for example defaults "" and "100"
			// still show it.
			if (filter.getDefaultValue().trim().equals("") && filter.getDefaultValueTo().trim().equals("")) {
				defaultValueButton.setVisible(false);
			} else {
				defaultValueButton.setVisible(true);
			}
			
			addUpdateButton.setVisible(true);
			// The padded caption reflects the mode chosen by the last selection.
			if (add) {
				addUpdateButton.setText("   Add  ");
			} else {
				addUpdateButton.setText(" Update ");
			}
			
			cancelButton.setVisible(true);
			
			buttonBar.layout();
			filterValueComp.layout();
			layout();
		}
	}
	
	/**
	 * Copies the trimmed defaults into the fields. setText bypasses the key filters, so a default
	 * is shown exactly as stored, and its modify event enables Add/Update.
	 */
	protected void setDefaultValue() {
		
		PaUiLog.getLogger().trace("Entering");
		
		filterValue.setText(filter.getDefaultValue().trim());
		
		GridData griddata = new GridData();
		griddata.minimumWidth = 50;
		griddata.widthHint = 50;
		filterValue.setLayoutData(griddata);
		
		if (filter.getOperator() == IBaseFilterOperator.FILTER_OPERATOR_BETWEEN) {
			filterValueTo.setText(filter.getDefaultValueTo().trim());
			griddata = new GridData();
			griddata.minimumWidth = 50;
			griddata.widthHint = 50;
			filterValueTo.setLayoutData(griddata);
		}
		
		// layout(true) discards cached sizes so the row is recomputed for the new text.
		filterValueComp.layout(true);
		
	}
	
	/**
	 * Only resets the display; the filter itself is not modified and no event is broadcast.
	 */
	protected void cancel() {
		
		PaUiLog.getLogger().trace("Entering");
		
		clearDetails();
		
		if (add) {
		}
	}
	
	/**
	 * Acts only in add mode and clears the panel in every case, on success, on failure, and when
	 * not in add mode.
	 */
	protected void addToAnalysis() {
		
		PaUiLog.getLogger().trace("Entering");
		
		if (add) {
			try {
				// A comma decimal separator is turned into a dot, so "2,5" is stored as "2.5".
				filter.setFilterValue(filterValue.getText().trim().replace(',', '.')); //$JL-NLS_CHAR$
				if (filter.getOperator() == IBaseFilterOperator.FILTER_OPERATOR_BETWEEN) {
					filter.setFilterValueTo(filterValueTo.getText().trim().replace(',', '.')); //$JL-NLS_CHAR$
				}
				// Broadcasts with this composite as the source, after both values have been set.
				Activator.getDefault().getAnalysisEventManager().broadcastEvent(filter, IAnalysisEvent.FILTER_EVENT_ADD, this);
			} catch (PaMdlSqlInternalException e) {
				// If a setter throws, the add event is not broadcast; the user sees an error
				// dialog and the exception is logged.
				MessageDialog.openError(getShell(), "Error", "Could not set filter value for filter '" + filter.getFilterName() + "'. Internal Exception occured. Refer Event Log Viewer for details.");
				PaUiLog.getLogger().error("Could not set filter value for filter '" + filter.getFilterName() + "'.", e);
			}
		}
		
		clearDetails();
	}
	
	/**
	 * Mirror of addToAnalysis for update mode, broadcasting a change event instead; it also clears
	 * the panel in every case.
	 */
	protected void updateAnalysis() {
		
		PaUiLog.getLogger().trace("Entering");
		
		if (!add) {
			try {
				filter.setFilterValue(filterValue.getText().trim().replace(',', '.')); //$JL-NLS_CHAR$
				if (filter.getOperator() == IBaseFilterOperator.FILTER_OPERATOR_BETWEEN) {
					filter.setFilterValueTo(filterValueTo.getText().trim().replace(',', '.')); //$JL-NLS_CHAR$
				}
				Activator.getDefault().getAnalysisEventManager().broadcastEvent(filter, IAnalysisEvent.FILTER_EVENT_CHANGE, this);
			} catch (PaMdlSqlInternalException e) {
				MessageDialog.openError(getShell(), "Error", "Could not set filter value for filter '" + filter.getFilterName() + "'. Internal Exception occured. Refer Event Log Viewer for details.");
				PaUiLog.getLogger().error("Could not set filter value for filter '" + filter.getFilterName() + "'.", e);
			}
		}
		
		clearDetails();
	}
	
	public void selectionChanged(SelectionChangedEvent event) {
		
		PaUiLog.getLogger().trace("Entering");
		
		// A Combo item's text is the key under which its filter object is stored with setData; an
		// item without an IFilter clears the panel.
		if (event.getSource() instanceof Combo) {
			Combo combo = (Combo) event.getSource();
			String item = combo.getItem(combo.getSelectionIndex());
			if (combo.getData(item) instanceof IFilter) {
				filter = (IFilter) combo.getData(item);
				add = true;
				fillDetails();
				if (filterValue != null) {
					filterValue.setFocus();
				}
			} else {
				clearDetails();
			}
		} else if (event.getSource() instanceof CheckboxTreeViewer) {
			// The tree provides existing filters: the first selected element is shown in update
			// mode. A selection that is not a filter leaves the panel unchanged.
			ISelection selection = event.getSelection();
			if (selection instanceof IStructuredSelection) {
				IStructuredSelection sel = (IStructuredSelection) selection;
				Object item = sel.getFirstElement();
				if (item instanceof IFilter) {
					filter = (IFilter) item;
					add = false;
					fillDetails();
					if (filterValue != null) {
						filterValue.setFocus();
					}
				}
			}
		}
		
		// Relayout from the grandparent so the parent, whose layout the constructor set, is
		// resized to fit the new wrapped text.
		getParent().getParent().layout(true); 
	}
	
	/**
	 * Default selection, such as Enter in the Combo, is handled the same way as a normal
	 * selection.
	 */
	public void widgetDefaultSelected(SelectionEvent e) {
		PaUiLog.getLogger().trace("Entering");
		widgetSelected(e);
	}

	/**
	 * Reacts only to Combo sources, with the same add-mode handling as selectionChanged; other
	 * widgets are ignored, including the relayout.
	 */
	public void widgetSelected(SelectionEvent e) {
		
		PaUiLog.getLogger().trace("Entering");
		
		if (e.widget instanceof Combo) {
			Combo combo = (Combo) e.widget;
			String item = combo.getItem(combo.getSelectionIndex());
			if (combo.getData(item) instanceof IFilter) {
				filter = (IFilter) combo.getData(item);
				add = true;
				fillDetails();
				if (filterValue != null) {
					filterValue.setFocus();
				}
			} else {
				clearDetails();
			}
			
			getParent().getParent().layout(true);
		}
	}

	/**
	 * A remove event clears the panel so a removed filter is no longer shown or editable.
	 */
	public void analysisEvent(IAnalysisEvent event) {
		
		PaUiLog.getLogger().trace("Entering");
		
		if (event.getType() == IAnalysisEvent.FILTER_EVENT_ADD) {
		} else if (event.getType() == IAnalysisEvent.FILTER_EVENT_CHANGE) {
		} else if (event.getType() == IAnalysisEvent.FILTER_EVENT_REMOVE) {
			clearDetails();
		}
	}
}
