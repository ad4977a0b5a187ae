/*
 * Shows the database's monitoring state in a dialog and lets the user change it. The dialog covers
 * monitoring, which uses the resource monitor, and detail collection, which uses the command
 * monitor and has its own thresholds. refresh reads the four on/off flags from both monitors into
 * fields and, once the widgets exist, updates the Start/Stop labels and the indicator images. It
 * then calls readCmdMonParams, which loads the threshold values into the text fields. performApply
 * and the detail Start handler send the field values back as analysis filters, plus a row limit on
 * the command monitor. Each Start/Stop handler picks its action from its button's current label,
 * so the label that refresh writes is the state the handlers rely on.
 */
package com.sap.sdb.tools.ui.performance.sql;

import com.sap.sdb.tools.analysis.performance.model.sql.filter.IFilter;
import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.resources.ResourceImages;
import com.sap.sdb.tools.resources.performance.sql.ISqlPerformanceAnalysis;
import com.sap.sdb.tools.ui.performance.PaUiLog;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.ImageHyperlink;

/**
 * The title area carries the title and message. The dialog area holds every widget plus a private
 * Restore Defaults/Apply bar. The standard button bar holds only Close.
 */
public class MonitoringRequester extends TitleAreaDialog{
	
	protected Font labelFont;
	protected Font headingFont;
	protected Font subHeadingFont;
	
	/**
	 * Filled by refresh. The first two come from the resource monitor and the last two from the
	 * command monitor. createDialogArea reads them once to choose the initial images and texts.
	 */
	protected boolean isMonitoringRunning;
	protected boolean isMonitoringCountingRunning;
	protected boolean isDetailCollectionRunning;
	protected boolean isDetailCollectionDataOn;
	/**
	 * readCmdMonParams and performApply store this at ten times the percentage typed into
	 * mSelectivity. The selectivity key listener overwrites it with the plain candidate percentage
	 * while the user types.
	 */
	protected double selectivity;
	/**
	 * These hold the last value read from the command monitor or parsed from the fields. rows
	 * falls back to 3000 when the entry field is blank on apply.
	 */
	protected int runtime;
	protected int pages;
	protected int rows;
	
	protected Composite scrollComposite;
	
	protected Label mMonitoringStateIndicator;
	protected Label mMonitoringDataStateIndicator;
	protected Label mDetailCollectionStateIndicator;
	protected Label mDetailCollectionDataStateIndicator;
	
	/**
	 * The four threshold fields. They stay null until createDialogArea builds them, so
	 * readCmdMonParams checks each one before writing to it.
	 */
	protected Text mMaxNumberOfLines;
	protected Text mPages;
	protected Text mRuntime;
	protected Text mSelectivity;
	
	/**
	 * The two Start/Stop buttons double as state. Their handlers compare the label with "Stop", so
	 * the strings here and in refresh must match exactly.
	 */
	protected Button mMonitoringButton;
	protected Button mDetailCollectionButton;
	protected ImageHyperlink mRefreshButton;
	protected Button mApplyButton;
	protected Button mDefaultButton;
	
	/**
	 * Taken from the analysis in the constructor. The refresh link, the Start/Stop handlers and
	 * createDialogArea all pass this field to refresh.
	 */
	protected IDM_Database dmDatabase;
	protected ISqlPerformanceAnalysis mAnalysis;
		
	/**
	 * The analysis must be non-null, because its database is read at once. No widget exists yet at
	 * this point.
	 */
	public MonitoringRequester(Shell parentShell, ISqlPerformanceAnalysis analysis) {
		super(parentShell);
		PaUiLog.getLogger().trace("Entering");
		dmDatabase = analysis.getDmDatabase();
		mAnalysis = analysis;
	}

	protected Control createContents(Composite parent) {
		// The title and message are set only after super.createContents, because that call builds
		// the title area they write to.
		Control contents =  super.createContents(parent);
		setTitle("Monitoring");
		setMessage("View and change the current monitoring settings for database '" + "'");
		return contents;
	}
	
	protected Control createDialogArea(Composite parent){
		PaUiLog.getLogger().trace("Entering");
		try {
			// This runs before any widget exists. refresh then only fills the state fields, and
			// its widget updates are skipped because mMonitoringButton is still null. A failure
			// leaves the fields at their defaults (false and zero) and shows the error in the
			// title area.
			refresh(dmDatabase);
		} catch (DM_Exception e) {
			PaUiLog.getLogger().error("Could not refresh. Internal error occured. Refer to Event Log Viewer for details.", e);
			setErrorMessage("Could not refresh. Internal error occured. Refer to Event Log Viewer for details.");
		}
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginBottom = 10;
		gridLayout.marginTop = 10;
		gridLayout.verticalSpacing = 10;
		gridLayout.numColumns = 1;
		composite.setLayout(gridLayout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		labelFont = JFaceResources.getFontRegistry().getBold(JFaceResources.DIALOG_FONT);
		headingFont = JFaceResources.getFontRegistry().getBold(JFaceResources.DIALOG_FONT);
		subHeadingFont = JFaceResources.getFontRegistry().get(JFaceResources.DIALOG_FONT);
		
		// An image-only link. Activating it calls refresh again, which re-reads both monitors and
		// updates the indicators, button labels and threshold fields.
		mRefreshButton = new ImageHyperlink(composite, SWT.NONE);
		mRefreshButton.setImage(ResourceImages.getImage("obj16/refresh"));
		mRefreshButton.addHyperlinkListener(new IHyperlinkListener() {
			
			@Override
			public void linkExited(HyperlinkEvent e) {}
			
			@Override
			public void linkEntered(HyperlinkEvent e) {}
			
			@Override
			public void linkActivated(HyperlinkEvent e) {
				try {
					refresh(dmDatabase);
				} catch (DM_Exception e1) {
					PaUiLog.getLogger().error("Could not refresh. Internal error occured. Refer to Event Log Viewer for details.", e1);
					setErrorMessage("Could not refresh. Internal error occured. Refer to Event Log Viewer for details.");
				}
			}
		});

		Group monitoringGroup = new Group(composite, SWT.NONE);
		GridData gd_monitoringGroup = new GridData(SWT.FILL, SWT.TOP, true, false);
		monitoringGroup.setLayoutData(gd_monitoringGroup);
		GridLayout monitoringGroupLayout = new GridLayout();
		monitoringGroupLayout.numColumns = 3;
		monitoringGroup.setLayout(monitoringGroupLayout);
		monitoringGroup.setText("Monitoring");

		// The indicator rows use a three-column grid: a 16-pixel image cell, a label that fills
		// the row, then a button. The clear button below spans all three columns, so it gets a row
		// of its own.
		mMonitoringStateIndicator = new Label(monitoringGroup, SWT.NONE);
		GridData gd_mMonitoringStateIndicator = new GridData(16, SWT.DEFAULT);
		gd_mMonitoringStateIndicator.minimumWidth = 16;
		mMonitoringStateIndicator.setLayoutData(gd_mMonitoringStateIndicator);
		if (isMonitoringRunning) {
			mMonitoringStateIndicator.setImage(ResourceImages.getImage("obj16/online"));
		} else {
			mMonitoringStateIndicator.setImage(ResourceImages.getImage("obj16/offline"));
		}

		Label monitoringRunning = new Label(monitoringGroup, SWT.WRAP);
		monitoringRunning.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		if (isMonitoringRunning) {
			monitoringRunning.setText("Monitoring Running");
		} else {
			monitoringRunning.setText("Monitoring Off");
		}

		mMonitoringButton = new Button(monitoringGroup, SWT.NONE);
		
		GridData gd_button = new GridData(60, SWT.DEFAULT);
		gd_button.minimumWidth = 100;
		mMonitoringButton.setLayoutData(gd_button);
		if (isMonitoringRunning) {
			mMonitoringButton.setText("Stop");
		} else {
			mMonitoringButton.setText("Start");
		}
		// Starts or stops monitoring according to the label, then calls refresh so the label and
		// indicators match the new state. Any exception is logged and shown in the title area, and
		// the dialog stays open.
		mMonitoringButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					if (mMonitoringButton.getText().equals("Stop")) {
						mAnalysis.stopMonitoring();
					} else {
						mAnalysis.startMonitoring();
					}
					refresh(dmDatabase);
				} catch (Exception ex) {
					PaUiLog.getLogger().error("Could not stop Monitoring. Internal error occured. Refer to Event Log Viewer for details.", ex);
					setErrorMessage("Could not stop Monitoring. Internal error occured. Refer to Event Log Viewer for details.");
				}
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// Default selection, such as Enter on the focused button, runs the same action as
				// a click. The other buttons in this dialog do the same.
				widgetSelected(e);
			}
		});

		mMonitoringDataStateIndicator = new Label(monitoringGroup, SWT.NONE);
		
		GridData gd_mMonitoringDataStateIndicator = new GridData(16, SWT.DEFAULT);
		gd_mMonitoringDataStateIndicator.minimumWidth = 16;
		mMonitoringDataStateIndicator.setLayoutData(gd_mMonitoringDataStateIndicator);
		if (isMonitoringCountingRunning) {
			mMonitoringDataStateIndicator.setImage(ResourceImages.getImage("obj16/online"));
		} else {
			mMonitoringDataStateIndicator.setImage(ResourceImages.getImage("obj16/offline"));
		}
		
		Label monitoringCounting = new Label(monitoringGroup, SWT.NONE);
		monitoringCounting.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		if (isMonitoringCountingRunning) {
			monitoringCounting.setText("Counting On");
		} else {
			monitoringCounting.setText("Counting Off");
		}

		final Button clearButton = new Button(monitoringGroup, SWT.NONE);
		GridData gd_clearButton = new GridData(SWT.CENTER, SWT.CENTER, false, false, 3, 1);
		clearButton.setLayoutData(gd_clearButton);
		clearButton.setText("Initialize Monitor Tables");
		clearButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// resetMonitoring runs only if the user confirms. Cancelling does nothing.
				if (MessageDialog.openConfirm(clearButton.getShell(), "Monitoring", " All collected data will be lost. Are you sure to initialize the monitoring?")) {
					try {
						mAnalysis.resetMonitoring();
					} catch (Exception ex) {
						PaUiLog.getLogger().error("Could not reset Monitoring. Internal error occured. Refer to Event Log Viewer for details.", ex);
						setErrorMessage("Could not reset Monitoring. Internal error occured. Refer to Event Log Viewer for details.");
					}
				}
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});

		// Three columns per row here: an indented caption, an empty spacer label, and the entry
		// field. The spacer keeps each field in the third column.
		Group currentSettingsGroup = new Group(composite, SWT.NONE);
		currentSettingsGroup.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
		currentSettingsGroup.setText("Detail Collection");
		GridLayout gridLayout_2 = new GridLayout();
		gridLayout_2.numColumns = 3;
		currentSettingsGroup.setLayout(gridLayout_2);

		// A nested composite with no margins that spans the group's three columns. It gives the
		// state row its own three cells above the threshold rows.
		Composite detailComposite = new Composite(currentSettingsGroup, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.marginBottom = 0;
		layout.marginTop = 0;
		layout.verticalSpacing = 0;
		layout.numColumns = 3;
		detailComposite.setLayout(layout);
		detailComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));

		mDetailCollectionStateIndicator = new Label(detailComposite, SWT.NONE);
		mDetailCollectionStateIndicator.setLayoutData(new GridData(16, SWT.DEFAULT));
		if (isDetailCollectionRunning) {
			mDetailCollectionStateIndicator.setImage(ResourceImages.getImage("obj16/online"));
		} else {
			mDetailCollectionStateIndicator.setImage(ResourceImages.getImage("obj16/offline"));
		}

		Label detailCollectionRunning = new Label(detailComposite, SWT.NONE);
		detailCollectionRunning.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		if (isDetailCollectionRunning) {
			detailCollectionRunning.setText("Detail Collection Running");
		} else {
			detailCollectionRunning.setText("Detail Collection Off");
		}

		mDetailCollectionButton = new Button(detailComposite, SWT.NONE);
		mDetailCollectionButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
			}
		});
		GridData gd_button_2 = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
		gd_button_2.widthHint = 60;
		mDetailCollectionButton.setLayoutData(gd_button_2);
		if (isDetailCollectionRunning) {
			mDetailCollectionButton.setText("Stop");
		} else {
			mDetailCollectionButton.setText("Start");
		}
		mDetailCollectionButton.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The action follows the button label, which refresh() keeps at "Stop" while
				// detail collection runs. The Start branch starts detail collection and then
				// applies the settings fields the same way as performApply, so the row limit
				// entered replaces the one starting sets, before refresh() re-reads the state.
				try {
					if (mDetailCollectionButton.getText().equals("Stop")) {
						mAnalysis.stopDetailCollection();
					} else {
						mAnalysis.startDetailCollection();
						IFilter filterSelectivity = mAnalysis.getFilterRegistry().getFilterByID("com.sap.sdb.tools.analysis.performance.model.sql.filter.selectivity");
						IFilter filterRuntime = mAnalysis.getFilterRegistry().getFilterByID("com.sap.sdb.tools.analysis.performance.model.sql.filter.runtime");
						IFilter filterPages = mAnalysis.getFilterRegistry().getFilterByID("com.sap.sdb.tools.analysis.performance.model.sql.filter.pages");

						if (!mSelectivity.getText().trim().equals("")) {
							String selectivityStr = mSelectivity.getText();
							selectivityStr = selectivityStr.replaceAll(",", ".");
							// The percentage is stored tenfold, as in performApply. The filter
							// value passed on is the percentage itself.
							selectivity = Double.parseDouble(selectivityStr) * 10;
							filterSelectivity.setFilterValue(selectivityStr);
							mAnalysis.addFilter(filterSelectivity);
						} else {
							// A blank field removes its filter only on database version 7.7.03 or
							// later. On older versions a blank field leaves the filter as it was.
							if (dmDatabase.getVersion().equalsOrGreater("7.7.03")) {
								mAnalysis.removeFilter(filterSelectivity);
							}
						}
						if (!mRuntime.getText().trim().equals("")) {
							runtime = Integer.parseInt(mRuntime.getText());
							filterRuntime.setFilterValue(mRuntime.getText());
							mAnalysis.addFilter(filterRuntime);
						} else {
							if (dmDatabase.getVersion().equalsOrGreater("7.7.03")) {
								mAnalysis.removeFilter(filterRuntime);
							}
						}
						if (!mPages.getText().trim().equals("")) {
							pages = Integer.parseInt(mPages.getText());
							filterPages.setFilterValue(mPages.getText());
							mAnalysis.addFilter(filterPages);
						} else {
							if (dmDatabase.getVersion().equalsOrGreater("7.7.03")) {
								mAnalysis.removeFilter(filterPages);
							}
						}
						// A blank row limit falls back to 3000, the same value performDefaults
						// uses.
						if (!mMaxNumberOfLines.getText().trim().equals("")) {
							rows = Integer.parseInt(mMaxNumberOfLines.getText());
						} else {
							rows = 3000;
						}
						dmDatabase.getCommandMonitor().setRows(rows);
						
					}
					refresh(dmDatabase);
				} catch (Exception ex) {
					PaUiLog.getLogger().error("Could not stop Detail Collection. Internal error occured. Refer to Event Log Viewer for details.", ex);
					setErrorMessage("Could not stop Detail Collection. Internal error occured. Refer to Event Log Viewer for details.");
				}
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});

		Label selectivityLabel = new Label(currentSettingsGroup, SWT.NONE);
		GridData gd_selectivityLabel = new GridData();
		gd_selectivityLabel.horizontalIndent = 30;
		selectivityLabel.setLayoutData(gd_selectivityLabel);
		selectivityLabel.setText("Selectivity (%) lower or equal than");

		Label selectivityInvisibleLabel = new Label(currentSettingsGroup, SWT.NONE);

		mSelectivity = new Text(currentSettingsGroup, SWT.RIGHT | SWT.BORDER);
		mSelectivity.setLayoutData(new GridData(45, SWT.DEFAULT));
		// This initial text comes from the state fields that the first refresh set.
		// performDefaults and readCmdMonParams overwrite it at the end of createDialogArea.
		if (selectivity > 0) {
			mSelectivity.setText(String.valueOf(selectivity));
		} else {
			mSelectivity.setText("");
		}
		// Five characters is enough for "100.0", the longest value the key filter accepts.
		mSelectivity.setTextLimit(5);
		// Decides in keyPressed, before the text changes. For a digit, it builds the text the
		// keystroke would produce and vetoes the key through e.doit if that value would exceed 100
		// or put a second digit after the decimal separator.
		mSelectivity.addKeyListener(new KeyListener() {
			
			@Override
			public void keyReleased(KeyEvent e) {}
			
			@Override
			public void keyPressed(KeyEvent e) {
				// Non-digit keys: arrows, Home, End, Backspace and Delete always pass. Any other
				// non-digit is vetoed unless it is the first separator.
				if (!Character.isDigit(e.character)) {
					if (!(e.keyCode == SWT.ARROW_LEFT) && !(e.keyCode == SWT.ARROW_RIGHT) && !(e.keyCode == SWT.HOME) && !(e.keyCode == SWT.END) && !(e.character == SWT.BS) && !(e.character == SWT.DEL)) {
						// A comma or a period is accepted only while the text has neither, so the
						// field holds at most one separator. performApply later turns a comma into
						// a period.
						if ((e.character == ',' && mSelectivity.getText().indexOf(",") == -1 && mSelectivity.getText().indexOf(".") == -1) || (e.character == '.' && mSelectivity.getText().indexOf(",") == -1 && mSelectivity.getText().indexOf(".") == -1)) {
							e.doit = true;
						} else {
							e.doit = false;
						}
					} else {
						e.doit = true;
					}
				} else {
					// commaPos is the separator's index, or the text length when there is none. It
					// therefore equals the number of digits before the decimal point.
					int commaPos = mSelectivity.getText().length();
					if (mSelectivity.getText().indexOf('.') != -1) {
						commaPos = mSelectivity.getText().indexOf('.');
					}
					if (mSelectivity.getText().indexOf(',') != -1) {
						commaPos = mSelectivity.getText().indexOf(',');
					}
					// Allows one decimal digit at most. For "2.5" the separator is at 1, which is
					// less than 2, so a digit typed at caret 3 is vetoed. For "2." the separator
					// is at 1, which is not less than 1, so checking continues. With the caret
					// before the separator, "2.5" with caret 0 goes on and becomes "12.5".
					if ((commaPos < mSelectivity.getText().length() - 1) && (mSelectivity.getCaretPosition() > commaPos)) {
						e.doit = false;
					} else if (commaPos < 3) {
						String selectivityStr = mSelectivity.getText();

						// Three cases build the candidate. With no selection, the char is inserted
						// at the caret. With a partial selection, the char replaces the selected
						// range from x to y. With the whole text selected, the char replaces
						// everything.
						if (mSelectivity.getSelectionCount() == 0) {
							if (mSelectivity.getCaretPosition() == 0) {
								selectivityStr = e.character + mSelectivity.getText();
							} else {
								selectivityStr = mSelectivity.getText().substring(0,mSelectivity.getCaretPosition()) + e.character + mSelectivity.getText().substring(mSelectivity.getCaretPosition());
							}
						} else {
							if (mSelectivity.getSelectionCount() != mSelectivity.getText().length()) {
								if (mSelectivity.getSelection().x != 0) {
									selectivityStr = mSelectivity.getText().substring(0,mSelectivity.getSelection().x) + e.character + mSelectivity.getText().substring(mSelectivity.getSelection().y);
								} else {
									selectivityStr = e.character + mSelectivity.getText().substring(mSelectivity.getSelection().y);
								}
							} else {
								selectivityStr = e.character + "";
							}
						}
						selectivityStr = selectivityStr.replaceAll(",", ".");
						// The candidate is parsed into the selectivity field itself, so the field
						// holds the plain percentage, not the tenfold value, until the next read
						// or apply.
						selectivity = Double.parseDouble(selectivityStr);
						// Example: text "10" with the caret at the end and "0" typed gives
						// candidate "100", which is 100 or less, so the key passes.
						if (selectivity <= 100) {
							e.doit = true;
						} else {
							e.doit = false;
						}
					} else {
						// Three or more integer digits, for example "100". The same candidate is
						// built as in the branch above, with the caret-at-end case tested first.
						String selectivityStr = mSelectivity.getText();

						if (mSelectivity.getSelectionCount() == 0) {
							if (mSelectivity.getCaretPosition() == mSelectivity.getText().length()) {
								selectivityStr = mSelectivity.getText() + e.character;
							} else {
								selectivityStr = mSelectivity.getText().substring(0,mSelectivity.getCaretPosition()) + e.character + mSelectivity.getText().substring(mSelectivity.getCaretPosition());
							}
						} else {
							if (mSelectivity.getSelectionCount() != mSelectivity.getText().length()) {
								if (mSelectivity.getSelection().x != 0) {
									selectivityStr = mSelectivity.getText().substring(0,mSelectivity.getSelection().x) + e.character + mSelectivity.getText().substring(mSelectivity.getSelection().y);
								} else {
									selectivityStr = e.character + mSelectivity.getText().substring(mSelectivity.getSelection().y);
								}
							} else {
								selectivityStr = e.character + "";
							}
						}
						selectivityStr = selectivityStr.replaceAll(",", ".");
						selectivity = Double.parseDouble(selectivityStr);
						// Example: text "100" with "0" typed gives candidate "1000". That is over
						// 100, so the key is vetoed and the text stays "100".
						if (selectivity <= 100) {
							e.doit = true;
						} else {
							e.doit = false;
						}
					}
				}
			}
		});

		Label runtimeLabel = new Label(currentSettingsGroup, SWT.NONE);
		GridData gd_runtimeLabel = new GridData();
		gd_runtimeLabel.horizontalIndent = 30;
		runtimeLabel.setLayoutData(gd_runtimeLabel);
		runtimeLabel.setText("Runtime (ms) higher or equal than");

		Label runtimeInvisibleLabel = new Label(currentSettingsGroup, SWT.NONE);

		mRuntime = new Text(currentSettingsGroup, SWT.RIGHT | SWT.BORDER);
		mRuntime.setLayoutData(new GridData(45, SWT.DEFAULT));
		if (runtime > 0) {
			mRuntime.setText(String.valueOf(runtime));
		} else {
			mRuntime.setText("");
		}
		// Digits need no test: e.doit keeps its default and the key passes. There is no range
		// check, so the only limit is what Integer.parseInt accepts on apply.
		mRuntime.addKeyListener(new KeyListener() {

			@Override
			public void keyReleased(KeyEvent e) {}
			
			@Override
			public void keyPressed(KeyEvent e) {
				if (!Character.isDigit(e.character)) {
					if (!(e.keyCode == SWT.ARROW_LEFT) && !(e.keyCode == SWT.ARROW_RIGHT) && !(e.keyCode == SWT.HOME) && !(e.keyCode == SWT.END) && !(e.character == SWT.BS) && !(e.character == SWT.DEL)) {
						// Anything besides digits and the navigation and deletion keys is vetoed,
						// including '-', '.' and spaces.
						e.doit = false;
					} else {
						e.doit = true;
					}
				}
			}
		});
		
		Label pagesLabel = new Label(currentSettingsGroup, SWT.NONE);
		GridData gd_pagesLabel = new GridData();
		gd_pagesLabel.horizontalIndent = 30;
		pagesLabel.setLayoutData(gd_pagesLabel);
		pagesLabel.setText("Page Accesses higher or equal than");

		Label pagesInvisibleLabel = new Label(currentSettingsGroup, SWT.NONE);

		mPages = new Text(currentSettingsGroup, SWT.RIGHT | SWT.BORDER);
		mPages.setLayoutData(new GridData(45, SWT.DEFAULT));
		if (pages > 0) {
			mPages.setText(String.valueOf(pages));
		} else {
			mPages.setText("");
		}
		// Same key rules as the runtime field: digits and the editing keys only.
		mPages.addKeyListener(new KeyListener() {

			@Override
			public void keyReleased(KeyEvent e) {}
			
			@Override
			public void keyPressed(KeyEvent e) {
				if (!Character.isDigit(e.character)) {
					if (!(e.keyCode == SWT.ARROW_LEFT) && !(e.keyCode == SWT.ARROW_RIGHT) && !(e.keyCode == SWT.HOME) && !(e.keyCode == SWT.END) && !(e.character == SWT.BS) && !(e.character == SWT.DEL)) {
						e.doit = false;
					} else {
						e.doit = true;
					}
				}
			}
		});
		
		Label mMaxNumberOfLinesLabel = new Label(currentSettingsGroup, SWT.NONE);
		GridData gd_mMaxNumberOfLinesLabel = new GridData();
		gd_mMaxNumberOfLinesLabel.horizontalIndent = 30;
		mMaxNumberOfLinesLabel.setLayoutData(gd_mMaxNumberOfLinesLabel);
		mMaxNumberOfLinesLabel.setText("Maximum Number of Monitor Entries");

		Label invisibleMaxNumberOfLinesLabel = new Label(currentSettingsGroup, SWT.NONE);

		mMaxNumberOfLines = new Text(currentSettingsGroup, SWT.RIGHT | SWT.BORDER);
		mMaxNumberOfLines.setLayoutData(new GridData(45, SWT.DEFAULT));
		if (rows > 0) {
			mMaxNumberOfLines.setText(String.valueOf(rows));
		} else {
			mMaxNumberOfLines.setText("");
		}
		// Same key rules as the runtime field. A blank value later means 3000 rows on apply.
		mMaxNumberOfLines.addKeyListener(new KeyListener() {

			@Override
			public void keyReleased(KeyEvent e) {}
			
			@Override
			public void keyPressed(KeyEvent e) {
				if (!Character.isDigit(e.character)) {
					if (!(e.keyCode == SWT.ARROW_LEFT) && !(e.keyCode == SWT.ARROW_RIGHT) && !(e.keyCode == SWT.HOME) && !(e.keyCode == SWT.END) && !(e.character == SWT.BS) && !(e.character == SWT.DEL)) {
						e.doit = false;
					} else {
						e.doit = true;
					}
				}
			}
		});
		
		// A second margin-free full-width row at the bottom of the group. It shows whether the
		// command monitor is collecting data and offers its reset button.
		Composite detailDataComposite = new Composite(currentSettingsGroup, SWT.NONE);
		layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.marginBottom = 0;
		layout.marginTop = 0;
		layout.verticalSpacing = 0;
		layout.numColumns = 3;
		detailDataComposite.setLayout(layout);
		detailDataComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));

		mDetailCollectionDataStateIndicator = new Label(detailDataComposite, SWT.NONE);
		mDetailCollectionDataStateIndicator.setLayoutData(new GridData(16, SWT.DEFAULT));
		if (isDetailCollectionDataOn) {
			mDetailCollectionDataStateIndicator.setImage(ResourceImages.getImage("obj16/online"));
		} else {
			mDetailCollectionDataStateIndicator.setImage(ResourceImages.getImage("obj16/offline"));
		}

		Label detailCollectionDataOn = new Label(detailDataComposite, SWT.NONE);
		detailCollectionDataOn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		if (isDetailCollectionDataOn) {
			detailCollectionDataOn.setText("Data On");
		} else {
			detailCollectionDataOn.setText("Data Off");
		}

		final Button initializeMonitorTablesButton = new Button(detailDataComposite, SWT.NONE);
		GridData gd_initializeMonitorTablesButton = new GridData(SWT.CENTER, SWT.CENTER, false, false, 4, 1);
		initializeMonitorTablesButton.setLayoutData(gd_initializeMonitorTablesButton);
		initializeMonitorTablesButton.setText("Initialize Monitor Tables");
		initializeMonitorTablesButton.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// resetDetailCollection runs only after confirmation. Its failure is logged and
				// shown in the title area.
				if (MessageDialog.openConfirm(initializeMonitorTablesButton.getShell(), "Monitoring", " All collected data will be lost. Are you sure to initialize the monitoring?")) {
					try {
						mAnalysis.resetDetailCollection();
					} catch (Exception ex) {
						PaUiLog.getLogger().error("Could not reset Detail Collection. Internal error occured. Refer to Event Log Viewer for details.", ex);
						setErrorMessage("Could not reset Detail Collection. Internal error occured. Refer to Event Log Viewer for details.");
					}
				}
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});
		
		// The order matters. performDefaults needs the four text fields to exist and fills them
		// with defaults. readCmdMonParams then replaces each one the database reports a usable
		// value for. Selectivity, runtime and pages are blanked instead while detail collection
		// runs and no value is set, and the row limit keeps its default when the database reports
		// none.
		performDefaults();
		readCmdMonParams();
		
		// Restore Defaults and Apply sit in two equal columns inside the dialog area, aligned
		// right. They work on the fields only, apart from Apply, which writes to the analysis.
		Composite buttonBar = new Composite(composite, SWT.NONE);
		buttonBar.setFont(parent.getFont());
		layout = new GridLayout(2, true);
		buttonBar.setLayout(layout);
		GridData gd = null;
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.horizontalAlignment = SWT.RIGHT;
		buttonBar.setLayoutData(gd);

		mDefaultButton = new Button(buttonBar, SWT.PUSH);
		mDefaultButton.setText("Restore Defaults");
		mDefaultButton.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				performDefaults();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});
		mDefaultButton.setLayoutData(new GridData(SWT.FILL,	SWT.FILL, false, false));
		
		mApplyButton = new Button(buttonBar, SWT.PUSH);
		mApplyButton.setText("Apply");
		mApplyButton.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				performApply();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});

		GridData data = new GridData(SWT.FILL, SWT.FILL, false, false);
		// 61 horizontal dialog units is the standard JFace button width, converted to pixels for
		// the current dialog font.
		int widthHint = convertHorizontalDLUsToPixels(61);
		data.widthHint = widthHint;
		mApplyButton.setLayoutData(data);

		// Dialog's own createDialogArea adds one more composite to parent. That composite is what
		// this method returns.
		Control result = super.createDialogArea(parent);

		return result;
	}
	
	/**
	 * Refresh the contents.
	 */
	protected void refreshContents(IDM_Database dmDatabase, IProgressMonitor monitor) throws DM_Exception {
		// Behaves like refresh. The progress monitor is not consulted, and DM_Exception propagates
		// to the caller instead of being shown in the title area.
		PaUiLog.getLogger().trace("Entering");
		refresh(dmDatabase);
	}
	
	/**
	 * Both monitors are refreshed before their values are read, so the four flags reflect the
	 * database at this moment. A DM_Exception from either monitor stops the method before any flag
	 * or widget changes.
	 */
	protected void refresh(IDM_Database dmDatabase) throws DM_Exception {
		PaUiLog.getLogger().trace("Entering");
		dmDatabase.getResourceMonitor().refresh(false);
		dmDatabase.getCommandMonitor().refresh(false);
		isMonitoringRunning = dmDatabase.getResourceMonitor().getValue().value();
		isMonitoringCountingRunning = dmDatabase.getResourceMonitor().isCollectingData();
		isDetailCollectionRunning = dmDatabase.getCommandMonitor().getValue().value();
		isDetailCollectionDataOn = dmDatabase.getCommandMonitor().isCollectingData();
		
		// mMonitoringButton stands in for all the widgets. The monitoring and detail buttons and
		// the four indicators are all created in the same createDialogArea pass, so this single
		// null check covers the first call, which runs before any of them exist.
		if (mMonitoringButton != null) {
			if (isMonitoringRunning) {
				mMonitoringButton.setText("Stop");
				mMonitoringStateIndicator.setImage(ResourceImages.getImage("obj16/online"));
			} else {
				mMonitoringButton.setText("Start");
				mMonitoringStateIndicator.setImage(ResourceImages.getImage("obj16/offline"));
			} 
			if (isMonitoringCountingRunning) {
				mMonitoringDataStateIndicator.setImage(ResourceImages.getImage("obj16/online"));
			} else {
				mMonitoringDataStateIndicator.setImage(ResourceImages.getImage("obj16/offline"));
			} 

			if (isDetailCollectionRunning) {
				mDetailCollectionButton.setText("Stop");
				mDetailCollectionStateIndicator.setImage(ResourceImages.getImage("obj16/online"));
			} else {
				mDetailCollectionButton.setText("Start");
				mDetailCollectionStateIndicator.setImage(ResourceImages.getImage("obj16/offline"));
			} 
			if (isDetailCollectionDataOn) {
				mDetailCollectionDataStateIndicator.setImage(ResourceImages.getImage("obj16/online"));
			} else {
				mDetailCollectionDataStateIndicator.setImage(ResourceImages.getImage("obj16/offline"));
			} 
		}
		// Always re-reads the thresholds, so a Start, Stop or link refresh also resets any
		// unapplied edits in the text fields to the database's values.
		readCmdMonParams();
	}

	/**
	 * Reads the detail-collection thresholds from the command monitor into the fields and, when
	 * the text widgets exist, into them. Errors are logged and shown in the title area, not
	 * thrown, so callers carry on.
	 */
	protected void readCmdMonParams() {
		PaUiLog.getLogger().trace("Entering");
		try {
			dmDatabase.getCommandMonitor().refresh(false);
			// The stored value is ten times the percentage and is divided by 10 for display.
			// Example: 25 shows as "2.5", and 100 shows as "10.0". Zero or less counts as no
			// value.
			selectivity = dmDatabase.getCommandMonitor().getSelectivity();
			if (mSelectivity != null) {
				if (selectivity > 0) {
					mSelectivity.setText(String.valueOf(selectivity/10));
					mSelectivity.setEditable(true);
				} else {
					// With no stored value, the field is blanked only while detail collection
					// runs. Otherwise the field keeps its current text, such as the default from
					// performDefaults.
					if (isDetailCollectionRunning) {
						mSelectivity.setText("");
					}
				}
			}

			runtime = dmDatabase.getCommandMonitor().getTime();
			if (mRuntime != null) {
				// Unlike selectivity, zero counts as a set value here and shows as "0". Only a
				// negative value counts as none.
				if (runtime >= 0) {
					mRuntime.setText(String.valueOf(runtime));
					mRuntime.setEditable(true);
				} else {
					if (isDetailCollectionRunning) {
						mRuntime.setText("");
					}
				}
			}
			
			pages = dmDatabase.getCommandMonitor().getRead();
			if (mPages != null) {
				if (pages >= 0) {
					mPages.setText(String.valueOf(pages));
					mPages.setEditable(true);
				} else {
					if (isDetailCollectionRunning) {
						mPages.setText("");
					}
				}
			}
			
			// The row limit is written only when positive. For zero or less, the field keeps
			// whatever text it had.
			rows = dmDatabase.getCommandMonitor().getRows();
			if (mMaxNumberOfLines != null) {
				if (rows > 0) {
					mMaxNumberOfLines.setText(String.valueOf(rows));
					mMaxNumberOfLines.setEditable(true);
				}
			}
		} catch (DM_Exception e) {
			PaUiLog.getLogger().error("Could not retrieve detail collection parameters. Internal error occured. Refer to Event Log Viewer for details.", e);
			setErrorMessage("Could not retrieve detail collection parameters. Internal error occured. Refer to Event Log Viewer for details.");
		}
	}
	
	/**
	 * Resets the fields and the text widgets only. Nothing reaches the database or the filters
	 * until Apply or the detail Start handler runs.
	 */
	protected void performDefaults() {
		PaUiLog.getLogger().trace("Entering");
		selectivity = 100;
		runtime = 1000;
		pages = 1000;
		rows = 3000;
		
		// 100 is the tenfold form, so the field shows 100/10, which prints as "10.0" because
		// selectivity is a double.
		mSelectivity.setText(String.valueOf(selectivity/10));
		mRuntime.setText(String.valueOf(runtime));
		mPages.setText(String.valueOf(pages));
		mMaxNumberOfLines.setText(String.valueOf(rows));
	}
	
	/**
	 * Sends each non-blank threshold to the analysis as a filter whose value is the field text,
	 * then sets the command monitor's row limit. It does not call refresh, so the indicators and
	 * fields keep showing what they showed before.
	 */
	protected void performApply() {
		PaUiLog.getLogger().trace("Entering");
		try {
			// The three filters are looked up by fixed IDs in the analysis's filter registry. The
			// same IDs are used in the detail Start handler.
			IFilter filterSelectivity = mAnalysis.getFilterRegistry().getFilterByID("com.sap.sdb.tools.analysis.performance.model.sql.filter.selectivity");
			IFilter filterRuntime = mAnalysis.getFilterRegistry().getFilterByID("com.sap.sdb.tools.analysis.performance.model.sql.filter.runtime");
			IFilter filterPages = mAnalysis.getFilterRegistry().getFilterByID("com.sap.sdb.tools.analysis.performance.model.sql.filter.pages");
			
			if (!mSelectivity.getText().trim().equals("")) {
				String selectivityStr = mSelectivity.getText();
				selectivityStr = selectivityStr.replaceAll(",", ".");
				// The command monitor holds selectivity at ten times the percentage shown.
				// readCmdMonParams and performDefaults divide by 10 for display. Example: "2,5"
				// becomes "2.5", then 25.0. The filter value set is the percentage "2.5"; the
				// command monitor scales it by ten itself.
				selectivity = Double.parseDouble(selectivityStr)*10;
				filterSelectivity.setFilterValue(selectivityStr);
				mAnalysis.addFilter(filterSelectivity);
			} else {
				// As in the Start handler, a blank field removes its filter only on version 7.7.03
				// or later.
				if (dmDatabase.getVersion().equalsOrGreater("7.7.03")) {
					mAnalysis.removeFilter(filterSelectivity);
				}
			}
			if (!mRuntime.getText().trim().equals("")) {
				// The field text passes to the filter unchanged once it parses as an int. A value
				// beyond the int range throws and ends up in the catch below.
				runtime = Integer.parseInt(mRuntime.getText());
				filterRuntime.setFilterValue(mRuntime.getText());
				mAnalysis.addFilter(filterRuntime);
			} else {
				if (dmDatabase.getVersion().equalsOrGreater("7.7.03")) {
					mAnalysis.removeFilter(filterRuntime);
				}
			}
			if (!mPages.getText().trim().equals("")) {
				pages = Integer.parseInt(mPages.getText());
				filterPages.setFilterValue(mPages.getText());
				mAnalysis.addFilter(filterPages);
			} else {
				if (dmDatabase.getVersion().equalsOrGreater("7.7.03")) {
					mAnalysis.removeFilter(filterPages);
				}
			}
			// A blank row limit becomes 3000, the same as the default.
			if (!mMaxNumberOfLines.getText().trim().equals("")) {
				rows = Integer.parseInt(mMaxNumberOfLines.getText());
			} else {
				rows = 3000;
			}
			dmDatabase.getCommandMonitor().setRows(rows);
		} catch (Exception e) {
			// Any failure is caught here, including parse errors. Filters added before the failing
			// step stay added, and setRows is skipped if the failure comes earlier.
			PaUiLog.getLogger().error("Could not apply new settings to Detail Collection. Internal error occured.", e);
			setErrorMessage("Could not apply new settings to Detail Collection. Internal error occured.");
		}
	}
	
	/**
	 * Close is the only standard button and the default one. Apply lives in the dialog area.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, true);
	}
	
	/**
	 * Only traces entry. It reads and writes no field or widget.
	 */
	protected void fillData() {
		PaUiLog.getLogger().trace("Entering");
	}

	protected void buttonPressed(int buttonId) {
		PaUiLog.getLogger().trace("Entering");
		if (buttonId == IDialogConstants.CLOSE_ID) {
			// Close ends the dialog through okPressed, with the OK return code. performApply is
			// not called, so field edits made after the last Apply are not sent anywhere.
			super.okPressed();
		} else {
			super.buttonPressed(buttonId);
		}
	}
	
	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	@Override
	protected void configureShell(final Shell newShell) {
		// Sets the window title. The title area text is set separately in createContents.
		PaUiLog.getLogger().trace("Entering");
		super.configureShell(newShell);
		newShell.setText("Monitoring Settings");
	}
}
