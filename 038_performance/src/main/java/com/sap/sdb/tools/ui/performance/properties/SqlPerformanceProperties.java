/*
 * Builds and drives a properties page that shows and switches two database monitors: the resource
 * monitor under the heading Monitoring and the command monitor under Detail Collection. refresh
 * reads each monitor's running and data-collecting flags into the boolean fields and repaints the
 * indicator images, labels and Start/Stop captions. It then calls readCmdMonParams, which copies
 * the command monitor's selectivity, time, read and rows limits into the numeric fields and text
 * boxes. fillContainer creates all widgets, fills them with performDefaults and then overwrites
 * them with database values. performApply and the detail Start handler parse the boxes back into
 * the same fields and push them to the command monitor, sending selectivity as ten times the
 * entered percentage.
 */
package com.sap.sdb.tools.ui.performance.properties;

import com.sap.sdb.tools.analysis.performance.model.sql.monitoring.IMonitoringState;
import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.resources.ResourceImages;
import com.sap.sdb.tools.ui.dbm.properties.BaseDatabasePage;
import com.sap.sdb.tools.ui.performance.PaUiLog;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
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
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.ImageHyperlink;

/**
 * The preference page for SQL performance.
 * 
 */
public class SqlPerformanceProperties extends BaseDatabasePage implements IWorkbenchPreferencePage {

	protected Font labelFont;
	protected Font headingFont;
	protected Font subHeadingFont;

	/**
	 * Running state of the resource monitor as last read by refresh. It chooses the Start or Stop
	 * caption, the indicator image and the label text, both when the widgets are built and when
	 * they are repainted.
	 */
	protected boolean isMonitoringRunning;
	/**
	 * Whether the resource monitor reports that it is collecting data, shown as Counting On or
	 * Counting Off.
	 */
	protected boolean isMonitoringCountingRunning;

	/**
	 * Running state of the command monitor. Besides driving the Detail Collection widgets, it
	 * tells readCmdMonParams whether to blank a text box whose database value fails its check.
	 */
	protected boolean isDetailCollectionRunning;
	/**
	 * Whether the command monitor reports that it is collecting data, shown as Data On or Data
	 * Off.
	 */
	protected boolean isDetailCollectionDataOn;
	
	/**
	 * Holds selectivity on two scales. performApply and the detail Start handler store ten times
	 * the entered percentage, and readCmdMonParams stores the monitor's value and shows a tenth of
	 * it. The selectivity key listener overwrites it with the unscaled candidate percentage
	 * whenever it checks a typed digit.
	 */
	protected double selectivity;
	/**
	 * Runtime limit in milliseconds, as entered or as read from the command monitor's time value.
	 * Integer.MAX_VALUE is sent instead when the box is empty on version 7.7.03 or later.
	 */
	protected int runtime;
	/**
	 * Page-access limit, sent to and read from the command monitor as its read value.
	 */
	protected int pages;
	/**
	 * Maximum number of monitor entries; 3000 is used whenever the box is left empty.
	 */
	protected int rows;
	
	// Components that need to exposed for refreshContents and performDefaults, performApply
	
	protected ScrolledComposite scrollComposite;
	/**
	 * State image for the resource monitor: the online image while running, the offline image
	 * otherwise.
	 */
	protected Label mMonitoringStateIndicator;
	protected Label mMonitoringDataStateIndicator;
	protected Label mDetailCollectionStateIndicator;
	protected Label mDetailCollectionDataStateIndicator;
	/**
	 * Status texts next to the indicators; refresh rewrites them together with the images.
	 */
	protected Label monitoringRunning;
	protected Label monitoringCounting;
	protected Label detailCollectionRunning;
	protected Label detailCollectionDataOn;
	/**
	 * Text boxes for the four command monitor limits. Key listeners filter what can be typed, and
	 * performApply and the detail Start handler read them.
	 */
	protected Text mMaxNumberOfLines;
	protected Text mPages;
	protected Text mRuntime;
	protected Text mSelectivity;
	/**
	 * The caption doubles as state. The click handlers stop the monitor when it reads Stop and
	 * start it otherwise, so refresh must keep it in step with the running flag.
	 */
	protected Button mMonitoringButton;
	protected Button mDetailCollectionButton;
	/**
	 * Link that re-reads both monitors through refresh.
	 */
	protected ImageHyperlink mRefreshButton;
	
	protected IMonitoringState monitoringState;
	
	/**
	 * Creates new instance of the SqlPerformanceProperties class.
	 */
	public SqlPerformanceProperties() {
		super();

		PaUiLog.getLogger().trace("Entering");
	}
	
	/**
	 * Creates the contents of the properties page.
	 * 
	 * @param parent The parent composite.
	 * @return The created control.
	 * @see BaseDatabasePage#createContents(Composite)
	 */
	@Override
	protected Control createContents(Composite parent) {
		PaUiLog.getLogger().trace("Entering");

		// Delegates the whole page construction to BaseDatabasePage; the only added step is the
		// trace entry.
		return super.createContents(parent);
	}
	
	/**
	 * Refreshes the page by retrieving current SQL performance state for the
	 * selected database.
	 * 
	 * @param dmDatabase
	 *            The selected database.
	 * @param monitor
	 *            The progress monitor.
	 * @exception DM_Exception
	 *                A database error occured (or missing access rights).
	 */
	protected void refreshContents(IDM_Database dmDatabase, IProgressMonitor monitor) throws DM_Exception {
		PaUiLog.getLogger().trace("Entering");

		// Ignores the progress monitor and reruns the same refresh used by the Refresh link and
		// the Start/Stop handlers. A DM_Exception from it reaches the caller.
		refresh(dmDatabase);
	}

	
	// Support methods for initial creation and update on refresh

    protected void refresh(IDM_Database dmDatabase) throws DM_Exception {
        // Reloads both monitors, copies their flags into the four boolean fields and, once the
        // widgets exist, repaints them. A DM_Exception from the monitor calls below propagates
        // before any widget is touched.
        PaUiLog.getLogger().trace("Entering");

        // Both monitors are refreshed before any getter runs, so all four flags are read after the
        // same refresh pass.
        dmDatabase.getResourceMonitor().refresh(false);
        dmDatabase.getCommandMonitor().refresh(false);

        // The running flag comes from getValue().value() and the collecting flag separately from
        // isCollectingData. The page therefore shows the two independently, for example Monitoring
        // Running with Counting Off.
        isMonitoringRunning = dmDatabase.getResourceMonitor().getValue().value();
        isMonitoringCountingRunning = dmDatabase.getResourceMonitor().isCollectingData();

        isDetailCollectionRunning = dmDatabase.getCommandMonitor().getValue().value();
        isDetailCollectionDataOn = dmDatabase.getCommandMonitor().isCollectingData();

        // The widgets exist only after fillContainer has run. Before that, refresh updates the
        // fields alone, and fillContainer reads those fields when it builds the widgets. Checking
        // mMonitoringButton alone is enough, since fillContainer creates every widget used below
        // in the same pass.
        if (mMonitoringButton != null) {
            if (isMonitoringRunning) {
                // The click handlers compare against this exact caption, so Stop and Start here
                // carry the monitor state.
                mMonitoringButton.setText("Stop");
                mMonitoringStateIndicator.setImage(ResourceImages.getImage("obj16/online"));
                monitoringRunning.setText("Monitoring Running");
            } else {
                mMonitoringButton.setText("Start");
                mMonitoringStateIndicator.setImage(ResourceImages.getImage("obj16/offline"));
                monitoringRunning.setText("Monitoring Off");
            }
            if (isMonitoringCountingRunning) {
                mMonitoringDataStateIndicator.setImage(ResourceImages.getImage("obj16/online"));
                monitoringCounting.setText("Counting On");
            } else {
                mMonitoringDataStateIndicator.setImage(ResourceImages.getImage("obj16/offline"));
                monitoringCounting.setText("Counting Off");
            }
    
            if (isDetailCollectionRunning) {
                mDetailCollectionButton.setText("Stop");
                mDetailCollectionStateIndicator.setImage(ResourceImages.getImage("obj16/online"));
                detailCollectionRunning.setText("Detail Collection Running");
            } else {
                mDetailCollectionButton.setText("Start");
                mDetailCollectionStateIndicator.setImage(ResourceImages.getImage("obj16/offline"));
                detailCollectionRunning.setText("Detail Collection Off");
            }
            if (isDetailCollectionDataOn) {
                mDetailCollectionDataStateIndicator.setImage(ResourceImages.getImage("obj16/online"));
                detailCollectionDataOn.setText("Data On");
            } else {
                mDetailCollectionDataStateIndicator.setImage(ResourceImages.getImage("obj16/offline"));
                detailCollectionDataOn.setText("Data Off");
            }
        }
        // Runs after the flags are set, because readCmdMonParams decides whether to blank boxes
        // from isDetailCollectionRunning.
        readCmdMonParams();
	}
    
	// creation of contents
    public void fillContainer(Composite parent) {
        // Builds the page into parent: a vertically scrolled area holding a refresh link, a
        // Monitoring group and a Detail Collection group. It then loads defaults and database
        // values into the boxes. performDefaults writes to the text boxes without null checks, so
        // it can only run once this method has created them.
        PaUiLog.getLogger().trace("Entering");

        GridLayout layout = new GridLayout();
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        parent.setLayout(layout);

        GridData gd = null;
        // The parent fills and grabs space in both directions; the 100 by 100 hints only set its
        // preferred size.
        gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        gd.widthHint = 100;
        gd.heightHint = 100;
        parent.setLayoutData(gd);

        labelFont = JFaceResources.getFontRegistry().getBold(JFaceResources.DIALOG_FONT);
        headingFont = JFaceResources.getFontRegistry().getBold(JFaceResources.DIALOG_FONT);
        subHeadingFont = JFaceResources.getFontRegistry().get(JFaceResources.DIALOG_FONT);

        // Only vertical scrolling is enabled. Horizontally, setExpandHorizontal below stretches
        // the content to the available width.
        scrollComposite = new ScrolledComposite(parent, SWT.V_SCROLL);
        layout = new GridLayout();
        layout.verticalSpacing = 3;
        scrollComposite.setLayout(layout);

        GridData scgd = null;
        scgd = new GridData(SWT.FILL, SWT.FILL, true, true);
        // Small size hints keep the scrolled area's preferred size low so it takes its size from
        // the parent. The content size is given to it by setMinSize at the end.
        scgd.widthHint = 10;
        scgd.heightHint = 10;
        scrollComposite.setLayoutData(scgd);

        scrollComposite.setExpandHorizontal(true);
        scrollComposite.setExpandVertical(true);

        // Every group below is a child of this one inner composite, which is the scrolled area's
        // content.
        Composite composite = new Composite(scrollComposite, SWT.NONE);
        scrollComposite.setContent(composite);

        composite.setFont(parent.getFont());
        layout = new GridLayout(1, false);
        composite.setLayout(layout);
        gd = null;
        gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        gd.widthHint = 100;
        gd.heightHint = 400;
        composite.setLayoutData(gd);

        {	

            mRefreshButton = new ImageHyperlink(composite, SWT.NONE);
            mRefreshButton.setImage(ResourceImages.getImage("obj16/refresh"));
            // Activating the link re-reads both monitors. A failure is logged and shown as the
            // page error message instead of escaping the listener.
            mRefreshButton.addHyperlinkListener(new IHyperlinkListener() {

				@Override
				public void linkActivated(HyperlinkEvent e) {
					try {
						refresh(dmDatabase);
					} catch (DM_Exception ex) {
						String errorMsg = "Could not refresh. Internal error occured. Refer to Event Log Viewer for details.";
						PaUiLog.getLogger().error(errorMsg, ex);
						setErrorMessage(errorMsg);
					}
				}

				@Override
				public void linkEntered(HyperlinkEvent e) {
					// do nothing
				}

				@Override
				public void linkExited(HyperlinkEvent e) {
					// do nothing
				}
            	
            });
        }

        {
            // Monitoring group with three columns. The first row holds the running indicator, its
            // text and the Start/Stop button, and the second holds the counting indicator and its
            // text. The clear button spans all three columns and therefore takes a row of its own.
            Group monitoringGroup = new Group(composite, SWT.NONE);
            GridData gd_monitoringGroup = new GridData(SWT.FILL, SWT.TOP, true, false);
            monitoringGroup.setLayoutData(gd_monitoringGroup);
            GridLayout monitoringLayout = new GridLayout();
            monitoringLayout.numColumns = 3;
            monitoringGroup.setLayout(monitoringLayout);
            monitoringGroup.setText("Monitoring");

            mMonitoringStateIndicator = new Label(monitoringGroup, SWT.NONE);
            // A fixed 16-pixel column fits the obj16 state images.
            GridData gd_mMonitoringStateIndicator = new GridData(16, SWT.DEFAULT);
            gd_mMonitoringStateIndicator.minimumWidth = 16;
            mMonitoringStateIndicator.setLayoutData(gd_mMonitoringStateIndicator);
            // The initial image, text and caption come from the flags as they stand when the
            // widgets are built; refresh repaints them later.
            if (isMonitoringRunning) {
                mMonitoringStateIndicator.setImage(ResourceImages.getImage("obj16/online"));
            } else {
                mMonitoringStateIndicator.setImage(ResourceImages.getImage("obj16/offline"));
            }

            monitoringRunning = new Label(monitoringGroup, SWT.WRAP);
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
            mMonitoringButton.addSelectionListener(new SelectionListener() {

                @Override
                public void widgetDefaultSelected(SelectionEvent event) {
                    // A default selection is handled like a normal click.
                    widgetSelected(event);
                }

                @Override
                public void widgetSelected(SelectionEvent event) {
                    // The caption decides the action: Stop stops the resource monitor, anything
                    // else starts it. The following refresh rereads the state and flips the
                    // caption, so repeated clicks alternate.
                    try {
                        if (mMonitoringButton.getText().equals("Stop")) {
                            dmDatabase.getResourceMonitor().stop();
                        } else {
                            dmDatabase.getResourceMonitor().start();
                        }
                        refresh(dmDatabase);
                    } catch (DM_Exception ex) {
                        String errorMsg = "Could not stop Monitoring. Internal error occured. Refer to Event Log Viewer for details.";
                        PaUiLog.getLogger().error(errorMsg, ex);
                        setErrorMessage(errorMsg);
                    }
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

            monitoringCounting = new Label(monitoringGroup, SWT.NONE);
            monitoringCounting.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            if (isMonitoringCountingRunning) {
                monitoringCounting.setText("Counting On");
            } else {
                monitoringCounting.setText("Counting Off");
            }

            Button clearButton = new Button(monitoringGroup, SWT.NONE);
            GridData gd_clearButton = new GridData(SWT.CENTER, SWT.CENTER, false, false, 3, 1);
            clearButton.setLayoutData(gd_clearButton);
            clearButton.setText("Initialize Monitor Tables");
            clearButton.addSelectionListener(new SelectionListener() {

                @Override
                public void widgetDefaultSelected(SelectionEvent e) {
                    widgetSelected(e);
                }

                @Override
                public void widgetSelected(SelectionEvent e) {
                    // Resetting discards collected data, so it runs only after the user confirms.
                    // No refresh follows, so the indicators keep their previous state.
                    if (MessageDialog.openConfirm(clearButton.getShell(), "Monitoring",
                            " All collected data will be lost. Are you sure to initialize the monitoring?")) {
                        try {
                            dmDatabase.getResourceMonitor().reset();
                        } catch (DM_Exception ex) {
                            String errorMsg = "Could not reset Monitoring. Internal error occured. Refer to Event Log Viewer for details.";
                            PaUiLog.getLogger().error(errorMsg, ex);
                            setErrorMessage(errorMsg);
                        }
                    }
                }

            });

        }

        {
            Group detailGroup = new Group(composite, SWT.NONE);
            // The detail group has three columns, so each limit row is a label, an empty spacer
            // label and a text box.
            detailGroup.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
            detailGroup.setText("Detail Collection");
            GridLayout detailLayout = new GridLayout();
            detailLayout.numColumns = 3;
            detailGroup.setLayout(detailLayout);

            {
                // Nested composite spanning all three group columns, so the state line gets its
                // own three-column layout with no margins or spacing.
                Composite detailComposite = new Composite(detailGroup, SWT.NONE);
                layout = new GridLayout();
                layout.marginWidth = 0;
                layout.marginHeight = 0;
                layout.marginBottom = 0;
                layout.marginTop = 0;
                layout.verticalSpacing = 0;
                layout.numColumns = 3;

                detailComposite.setLayout(layout);
                detailComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));

                /*
                 * Top line with: On / Off | [Detail Collection Running / Off ]
                 * | Start / Stop Button
                 */
                mDetailCollectionStateIndicator = new Label(detailComposite, SWT.NONE);
                mDetailCollectionStateIndicator.setLayoutData(new GridData(16, SWT.DEFAULT));
                if (isDetailCollectionRunning) {
                    mDetailCollectionStateIndicator.setImage(ResourceImages.getImage("obj16/online"));
                } else {
                    mDetailCollectionStateIndicator.setImage(ResourceImages.getImage("obj16/offline"));
                }

                detailCollectionRunning = new Label(detailComposite, SWT.NONE);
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
                    public void widgetDefaultSelected(SelectionEvent event) {
                        widgetSelected(event);
                    }

                    @Override
                    public void widgetSelected(SelectionEvent event) {
                        try {
                            // Stop only stops the command monitor. Start first starts it and then
                            // pushes the four limits from the text boxes the same way performApply
                            // does.
                            if (mDetailCollectionButton.getText().equals("Stop")) {
                                dmDatabase.getCommandMonitor().stop();
                            } else {
                                dmDatabase.getCommandMonitor().start();
                                // A comma is accepted as decimal separator, and the percentage is
                                // scaled by ten and truncated: 5,5 becomes 5.5, then 55.0, and is
                                // sent as 55. An empty box sends 0 only on database version 7.7.03
                                // or later; on older versions nothing is sent.
                                if (!mSelectivity.getText().trim().equals("")) {
                                    String selectivityStr = mSelectivity.getText();
                                    selectivityStr = selectivityStr.replaceAll(",", ".");
                                    selectivity = Double.parseDouble(selectivityStr) * 10;
                                    dmDatabase.getCommandMonitor().setSelectivity((int) selectivity);
                                } else if (dmDatabase.getVersion().equalsOrGreater("7.7.03")) {
                                    dmDatabase.getCommandMonitor().setSelectivity(0);
                                }
                                // An empty runtime or pages box sends Integer.MAX_VALUE on version
                                // 7.7.03 or later and nothing on older versions.
                                if (!mRuntime.getText().trim().equals("")) {
                                    runtime = Integer.parseInt(mRuntime.getText());
                                    dmDatabase.getCommandMonitor().setTime(runtime);
                                } else if (dmDatabase.getVersion().equalsOrGreater("7.7.03")) {
                                    dmDatabase.getCommandMonitor().setTime(Integer.MAX_VALUE);
                                }
                                if (!mPages.getText().trim().equals("")) {
                                    pages = Integer.parseInt(mPages.getText());
                                    dmDatabase.getCommandMonitor().setRead(pages);
                                } else if (dmDatabase.getVersion().equalsOrGreater("7.7.03")) {
                                    dmDatabase.getCommandMonitor().setRead(Integer.MAX_VALUE);
                                }
                                // Rows are always sent, falling back to 3000 when the box is
                                // empty.
                                if (!mMaxNumberOfLines.getText().trim().equals("")) {
                                    rows = Integer.parseInt(mMaxNumberOfLines.getText());
                                } else {
                                    rows = 3000;
                                }
                                dmDatabase.getCommandMonitor().setRows(rows);
                            }
                            // refresh ends in readCmdMonParams, so the boxes are rewritten with
                            // what the monitor now reports.
                            refresh(dmDatabase);
                        } catch (DM_Exception ex) {
                            String errorMsg = "Could not stop Detail Collection. Internal error occured. Refer to Event Log Viewer for details.";
                            PaUiLog.getLogger().error(errorMsg, ex);
                            setErrorMessage(errorMsg);
                        }
                    }

                });

            }

            /*
             * Spacer line with Text: Selectivity Text Field
             */

            Label selectivityLabel = new Label(detailGroup, SWT.NONE);
            GridData gd_selectivityLabel = new GridData();
            // The 30-pixel indent sets the limit labels off beneath the state line.
            gd_selectivityLabel.horizontalIndent = 30;
            selectivityLabel.setLayoutData(gd_selectivityLabel);
            selectivityLabel.setText("Selectivity (%) lower or equal than");
            // Empty label filling the middle column so the text box lands in the third.
            Label selectivitySpacerLabel = new Label(detailGroup, SWT.NONE);

            mSelectivity = new Text(detailGroup, SWT.RIGHT | SWT.BORDER);
            GridData gd_selectivity = new GridData(45, SWT.DEFAULT);
            mSelectivity.setLayoutData(gd_selectivity);
            // Shown only when positive. Before fillContainer returns, performDefaults and
            // readCmdMonParams write this box again.
            if (selectivity > 0) {
                mSelectivity.setText(String.valueOf(selectivity));
            } else {
                mSelectivity.setText("");
            }

            // Five characters hold the longest entry the listener lets through, such as 100.0 or
            // 99,9.
            mSelectivity.setTextLimit(5);
            mSelectivity.addKeyListener(new KeyListener() {

                @Override
                public void keyReleased(KeyEvent event) {
                }

                @Override
                public void keyPressed(KeyEvent event) {
                    // For non-digit keys, navigation, Backspace and Delete always pass. A comma or
                    // period passes only while the text contains neither separator, so at most one
                    // can be typed. Every other character is rejected by clearing doit.
                    if (!Character.isDigit(event.character)) {
                        if ((event.keyCode == SWT.ARROW_LEFT)
                                || (event.keyCode == SWT.ARROW_RIGHT)
                                || (event.keyCode == SWT.END)
                                || (event.keyCode == SWT.HOME)
                                || (event.character == SWT.BS)
                                || (event.character == SWT.DEL)
                                || ((event.character == ',') && ((mSelectivity.getText().indexOf(",") == -1) && (mSelectivity
                                        .getText().indexOf(".") == -1)))
                                || ((event.character == '.') && ((mSelectivity.getText().indexOf(",") == -1) && (mSelectivity
                                        .getText().indexOf(".") == -1)))) {
                            event.doit = true;
                        } else {
                            event.doit = false;
                        }
                    } else {
                        // only one digit is allowed after the decimal
                        // separator
                        int commaPos = mSelectivity.getText().length();
                        // commaPos is the separator's index, or the text length when there is
                        // none; a comma wins if both are present.
                        if (mSelectivity.getText().indexOf('.') != -1) {
                            commaPos = mSelectivity.getText().indexOf('.');
                        }
                        if (mSelectivity.getText().indexOf(',') != -1) {
                            commaPos = mSelectivity.getText().indexOf(',');
                        }

                        // With at least one character already after the separator and the caret
                        // past it, the digit would add a second decimal. For 12.5 with the caret
                        // at the end, commaPos is 2 and the length 4, so the key is rejected.
                        // Digits typed before the separator still go through the range check.
                        if ((commaPos < mSelectivity.getText().length() - 1)
                                && (mSelectivity.getCaretPosition() > commaPos)) {
                            event.doit = false;
                        } else {
                            // build the resulting text and accept the digit
                            // only if the value does not exceed 100
                            String selectivityStr = mSelectivity.getText();
                            // Both branches build the text as it would read after the key: the
                            // digit is inserted at the caret, or replaces the selection from x to
                            // y. They differ only in how the no-selection case is spelled out.
                            if ((commaPos < 3)) {
                                if (mSelectivity.getSelectionCount() == 0) {
                                    if (mSelectivity.getCaretPosition() == 0) {
                                        selectivityStr = event.character + mSelectivity.getText();
                                    } else {
                                        selectivityStr = mSelectivity.getText().substring(0,
                                                mSelectivity.getCaretPosition())
                                                + event.character
                                                + mSelectivity.getText().substring(mSelectivity.getCaretPosition());
                                    }

                                } else {
                                    if (mSelectivity.getSelectionCount() != mSelectivity.getText().length()) {
                                        if (mSelectivity.getSelection().x != 0) {
                                            selectivityStr = mSelectivity.getText().substring(0,
                                                    mSelectivity.getSelection().x)
                                                    + event.character
                                                    + mSelectivity.getText().substring(mSelectivity.getSelection().y);
                                        } else {
                                            selectivityStr = event.character
                                                    + mSelectivity.getText()
                                                            .substring(mSelectivity.getSelection().y);
                                        }
                                    } else {
                                        // The whole text is selected, so the key replaces
                                        // everything and the candidate is the digit alone.
                                        selectivityStr = event.character + "";
                                    }
                                }
                                // Commas become periods so Double.parseDouble can read the
                                // candidate; the parsed value is stored in the selectivity field
                                // whether or not the key is then accepted.
                                selectivityStr = selectivityStr.replaceAll(",", ".");
                                selectivity = Double.parseDouble(selectivityStr);
                                // Only candidates up to 100 pass: typing 0 after 10 gives 100 and
                                // is accepted, and another 0 gives 1000 and is rejected.
                                if (selectivity <= 100) {
                                    event.doit = true;
                                } else {
                                    event.doit = false;
                                }
                            } else {
                                // Reached when the separator sits at index 3 or later, or when
                                // there is no separator and the text has three or more characters.
                                if (mSelectivity.getSelectionCount() == 0) {
                                    if (mSelectivity.getCaretPosition() == mSelectivity.getText().length()) {
                                        selectivityStr = mSelectivity.getText() + event.character;
                                    } else {
                                        selectivityStr = mSelectivity.getText().substring(0,
                                                mSelectivity.getCaretPosition())
                                                + event.character
                                                + mSelectivity.getText().substring(mSelectivity.getCaretPosition());
                                    }
                                } else {
                                    if (mSelectivity.getSelectionCount() != mSelectivity.getText().length()) {
                                        if (mSelectivity.getSelection().x != 0) {
                                            selectivityStr = mSelectivity.getText().substring(0,
                                                    mSelectivity.getSelection().x)
                                                    + event.character
                                                    + mSelectivity.getText().substring(mSelectivity.getSelection().y);
                                        } else {
                                            selectivityStr = event.character
                                                    + mSelectivity.getText()
                                                            .substring(mSelectivity.getSelection().y);
                                        }
                                    } else {
                                        selectivityStr = event.character + "";
                                    }
                                }
                                // Same parse and 100 limit as in the branch above.
                                selectivityStr = selectivityStr.replaceAll(",", ".");
                                selectivity = Double.parseDouble(selectivityStr);
                                if (selectivity <= 100) {
                                    event.doit = true;
                                } else {
                                    event.doit = false;
                                }
                            }
                        }
                    }
                }
            });

            /*
             * Spacer line with Text: Runtime Text Field
             */
            Label runtimeLabel = new Label(detailGroup, SWT.NONE);
            GridData gd_runtimeLabel = new GridData();
            gd_runtimeLabel.horizontalIndent = 30;
            runtimeLabel.setLayoutData(gd_runtimeLabel);
            runtimeLabel.setText("Runtime (ms) higher or equal than");
            Label runtimeSpacerLabel = new Label(detailGroup, SWT.NONE);

            mRuntime = new Text(detailGroup, SWT.RIGHT | SWT.BORDER);
            GridData gd_runtime = new GridData(45, SWT.DEFAULT);
            mRuntime.setLayoutData(gd_runtime);
            if (runtime > 0) {
                mRuntime.setText(String.valueOf(runtime));
            } else {
                mRuntime.setText("");
            }

            mRuntime.addKeyListener(new KeyListener() {

                @Override
                public void keyReleased(KeyEvent event) {
                }

                @Override
                public void keyPressed(KeyEvent event) {
                    // Digits are never filtered here. Among other keys only navigation, Backspace
                    // and Delete pass, so the box takes whole non-negative numbers with no range
                    // check.
                    if (!Character.isDigit(event.character)) {
                        if ((event.keyCode == SWT.ARROW_LEFT) || (event.keyCode == SWT.ARROW_RIGHT)
                                || (event.keyCode == SWT.END) || (event.keyCode == SWT.HOME) || (event.character == SWT.BS)
                                || (event.character == SWT.DEL)) {
                            event.doit = true;
                        } else {

                            event.doit = false;
                        }
                    }
                }
            });

            /*
             * Spacer line with Text: Page Accesses Text Field
             */

            Label pagesLabel = new Label(detailGroup, SWT.NONE);
            GridData gd_pagesLabel = new GridData();
            gd_pagesLabel.horizontalIndent = 30;
            pagesLabel.setLayoutData(gd_pagesLabel);
            pagesLabel.setText("Page Accesses higher or equal than");
            Label pagesSpacerLabel = new Label(detailGroup, SWT.NONE);

            mPages = new Text(detailGroup, SWT.RIGHT | SWT.BORDER);
            GridData gd_pages = new GridData(45, SWT.DEFAULT);
            mPages.setLayoutData(gd_pages);
            // Shown only when positive, like the runtime box.
            if (pages > 0) {
                mPages.setText(String.valueOf(pages));
            } else {
                mPages.setText("");
            }

            mPages.addKeyListener(new KeyListener() {

                @Override
                public void keyReleased(KeyEvent event) {
                }

                @Override
                public void keyPressed(KeyEvent event) {
                    // Same key filter as the runtime box.
                    if (!Character.isDigit(event.character)) {
                        if ((event.keyCode == SWT.ARROW_LEFT) || (event.keyCode == SWT.ARROW_RIGHT)
                                || (event.keyCode == SWT.END) || (event.keyCode == SWT.HOME) || (event.character == SWT.BS)
                                || (event.character == SWT.DEL)) {
                            event.doit = true;
                        } else {
                            event.doit = false;
                        }
                    }
                }
            });

            /*
             * Spacer line with Text: Max Number of Lines Text Field
             */
            Label maxNumberOfLinesLabel = new Label(detailGroup, SWT.NONE);
            GridData gd_maxNumberOfLinesLabel = new GridData();
            gd_maxNumberOfLinesLabel.horizontalIndent = 30;
            maxNumberOfLinesLabel.setLayoutData(gd_maxNumberOfLinesLabel);
            maxNumberOfLinesLabel.setText("Maximum Number of Monitor Entries");
            Label maxNumberOfLinesSpacerLabel = new Label(detailGroup, SWT.NONE);

            mMaxNumberOfLines = new Text(detailGroup, SWT.RIGHT | SWT.BORDER);
            GridData gd_maxNumberOfLines = new GridData(45, SWT.DEFAULT);
            mMaxNumberOfLines.setLayoutData(gd_maxNumberOfLines);
            // Shown only when positive.
            if (rows > 0) {
                mMaxNumberOfLines.setText(String.valueOf(rows));
            } else {
                mMaxNumberOfLines.setText("");
            }

            mMaxNumberOfLines.addKeyListener(new KeyListener() {

                @Override
                public void keyReleased(KeyEvent event) {
                }

                @Override
                public void keyPressed(KeyEvent event) {
                    // Same key filter as the runtime box.
                    if (!Character.isDigit(event.character)) {
                        if ((event.keyCode == SWT.ARROW_LEFT) || (event.keyCode == SWT.ARROW_RIGHT)
                                || (event.keyCode == SWT.END) || (event.keyCode == SWT.HOME) || (event.character == SWT.BS)
                                || (event.character == SWT.DEL)) {
                            event.doit = true;
                        } else {
                            event.doit = false;
                        }
                    }
                }
            });

            {
                // Second nested composite, spanning the three group columns, for the command
                // monitor's data state and its reset button.
                Composite dataComposite = new Composite(detailGroup, SWT.NONE);
                layout = new GridLayout();
                layout.marginWidth = 0;
                layout.marginHeight = 0;
                layout.marginBottom = 0;
                layout.marginTop = 0;
                layout.verticalSpacing = 0;
                layout.numColumns = 3;

                dataComposite.setLayout(layout);
                dataComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));

                mDetailCollectionDataStateIndicator = new Label(dataComposite, SWT.NONE);
                mDetailCollectionDataStateIndicator.setLayoutData(new GridData(16, SWT.DEFAULT));
                if (isDetailCollectionDataOn) {
                    mDetailCollectionDataStateIndicator.setImage(ResourceImages.getImage("obj16/online"));
                } else {
                    mDetailCollectionDataStateIndicator.setImage(ResourceImages.getImage("obj16/offline"));
                }

                detailCollectionDataOn = new Label(dataComposite, SWT.NONE);
                detailCollectionDataOn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
                if (isDetailCollectionDataOn) {
                    detailCollectionDataOn.setText("Data On");
                } else {
                    detailCollectionDataOn.setText("Data Off");
                }

                Button initializeMonitorTablesButton = new Button(dataComposite, SWT.NONE);
                // GridLayout limits the span of 4 to the composite's three columns, so the button
                // takes a row of its own.
                GridData gd_initializeMonitorTablesButton = new GridData(SWT.CENTER, SWT.CENTER, false, false, 4, 1);
                initializeMonitorTablesButton.setLayoutData(gd_initializeMonitorTablesButton);
                initializeMonitorTablesButton.setText("Initialize Monitor Tables");
                initializeMonitorTablesButton.addSelectionListener(new SelectionListener() {

                    @Override
                    public void widgetDefaultSelected(SelectionEvent e) {
                        widgetSelected(e);
                    }

                    @Override
                    public void widgetSelected(SelectionEvent e) {
                        // Same confirm-then-reset as in the Monitoring group, but for the command
                        // monitor; no refresh follows.
                        if (MessageDialog
                                .openConfirm(initializeMonitorTablesButton.getShell(), "Monitoring",
                                        " All collected data will be lost. Are you sure to initialize the monitoring?")) {
                            try {
                                dmDatabase.getCommandMonitor().reset();
                            } catch (DM_Exception ex) {
                                String errorMsg = "Could not reset Detail Collection. Internal error occured. Refer to Event Log Viewer for details.";
                                PaUiLog.getLogger().error(errorMsg, ex);
                                setErrorMessage(errorMsg);
                            }
                        }
                    }

                });

            }

            

        }

        // set default values
        performDefaults();
        // read command monitoring parameters's serving command monitor feature
        // (time, read, rows, selectivity)
        readCmdMonParams();

        // minimum size must be updated after all contents have been added
        scrollComposite.setMinSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        // Setting the content again and laying out all descendants lets the scrolled area use the
        // new minimum size.
        scrollComposite.setContent(composite);
        scrollComposite.layout(true, true);
    }
	
	/**
	 * Update selectivity, runtime, pages and rows with current values from the
	 * database.
	 */
	protected void readCmdMonParams() {
		// Reads the command monitor's limits into the four numeric fields and shows them in any
		// boxes that exist. A value that fails its check leaves the box unchanged, unless detail
		// collection is running, in which case the box is cleared. Errors are logged and set as
		// the page error message instead of being thrown, so refresh and fillContainer carry on.
		PaUiLog.getLogger().trace("Entering");

		try {
			// The monitor is refreshed here as well, because fillContainer calls this method
			// without going through refresh.
			dmDatabase.getCommandMonitor().refresh(false);
			selectivity = dmDatabase.getCommandMonitor().getSelectivity();
			if (mSelectivity != null) {
				if (selectivity > 0) {
					// The monitor holds ten times the percentage, so a stored 55 is shown as 5.5.
					mSelectivity.setText(String.valueOf(selectivity / 10));
					mSelectivity.setEditable(true);
				} else if (isDetailCollectionRunning) {
					mSelectivity.setText("");
				}
			}

			runtime = dmDatabase.getCommandMonitor().getTime();
			if (mRuntime != null) {
				// Zero is a valid runtime or pages value and is shown, while selectivity must be
				// positive. A negative reading clears the box only while detail collection is
				// running.
				if (runtime >= 0) {
					mRuntime.setText(String.valueOf(runtime));
					mRuntime.setEditable(true);
				} else if (isDetailCollectionRunning) {
					mRuntime.setText("");
				}
			}

			pages = dmDatabase.getCommandMonitor().getRead();
			if (mPages != null) {
				if (pages >= 0) {
					mPages.setText(String.valueOf(pages));
					mPages.setEditable(true);
				} else if (isDetailCollectionRunning) {
					mPages.setText("");
				}
			}

			rows = dmDatabase.getCommandMonitor().getRows();
			if (mMaxNumberOfLines != null) {
				// Rows are shown only when positive; unlike the other boxes, this one is never
				// cleared.
				if (rows > 0) {
					mMaxNumberOfLines.setText(String.valueOf(rows));
					mMaxNumberOfLines.setEditable(true);
				}
			}
		} catch (DM_Exception e) {
			String errorMsg = "Could not retrieve detail collection parameters. Internal error occured. Refer to Event Log Viewer for details.";
			PaUiLog.getLogger().error(errorMsg, e);
			setErrorMessage(errorMsg);
		}

	}
	
	@Override
	protected void performDefaults() {
		// Resets the fields and boxes to fixed values without contacting the database, then lets
		// the base page run its own reset. It writes to the text boxes unguarded, so fillContainer
		// must already have created them.
		PaUiLog.getLogger().trace("Entering");

		// selectivity is set on the monitor's scale of ten times the percentage, so 100.0 is shown
		// as 10.0 below. Runtime, pages and rows are shown as they are.
		selectivity = 100.0;
		runtime = 1000;
		pages = 1000;
		rows = 3000;

		mSelectivity.setText(String.valueOf(selectivity / 10));
		mRuntime.setText(String.valueOf(runtime));
		mPages.setText(String.valueOf(pages));
		mMaxNumberOfLines.setText(String.valueOf(rows));

		super.performDefaults();
	}
	
	/**
	 * Applies the new SQL performance settings for the selected database.
	 * 
	 * @see BaseDatabasePage#performApply()
	 */
	@Override
	protected void performApply() {
		// Parses the four boxes and writes them to the command monitor in the order selectivity,
		// time, read, rows, whatever the monitor's running state. It then calls the base page's
		// apply. A DM_Exception stops the remaining writes and becomes the page error message.
		PaUiLog.getLogger().trace("Entering");

		try {
			if (!mSelectivity.getText().trim().equals("")) {
				String selectivityStr = mSelectivity.getText();
				selectivityStr = selectivityStr.replaceAll(",", ".");
				// As in the Start handler, commas become periods and the percentage is scaled by
				// ten and truncated, so 0,5 gives 5.0 and is sent as 5.
				selectivity = Double.parseDouble(selectivityStr) * 10;
				dmDatabase.getCommandMonitor().setSelectivity(
						(int) selectivity);
			} else if (dmDatabase.getVersion().equalsOrGreater("7.7.03")) {
				dmDatabase.getCommandMonitor().setSelectivity(0);
			}
			if (!mRuntime.getText().trim().equals("")) {
				runtime = Integer.parseInt(mRuntime.getText());
				dmDatabase.getCommandMonitor().setTime(runtime);
			} else if (dmDatabase.getVersion().equalsOrGreater("7.7.03")) {
				// An empty runtime or pages box sends Integer.MAX_VALUE on 7.7.03 or later; older
				// versions get no call for that limit.
				dmDatabase.getCommandMonitor().setTime(Integer.MAX_VALUE);
			}

			if (!mPages.getText().trim().equals("")) {
				pages = Integer.parseInt(mPages.getText());
				dmDatabase.getCommandMonitor().setRead(pages);
			} else if (dmDatabase.getVersion().equalsOrGreater("7.7.03")) {
				dmDatabase.getCommandMonitor().setRead(Integer.MAX_VALUE);
			}
			if (!mMaxNumberOfLines.getText().trim().equals("")) {
				rows = Integer.parseInt(mMaxNumberOfLines.getText());
			} else {
				// Rows fall back to 3000, the same value performDefaults uses.
				rows = 3000;
			}
			dmDatabase.getCommandMonitor().setRows(rows);
		} catch (DM_Exception e) {
			String errorMsg = "Could not apply new settings to Detail Collection. Internal error occured.";
			PaUiLog.getLogger().error(errorMsg, e);
			setErrorMessage(errorMsg);
		}
		// Runs after the monitor writes, including after a failure caught above.
		super.performApply();
	}
	

}
