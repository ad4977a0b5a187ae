/*
 * Builds a collapsible form section that lists the entries of one structured view of a trace in a
 * five-column table and lets callers step through them. The constructor stores the trace, view ID
 * and filter provider. createContent then builds the table, and fillMessageTable fills it from the
 * view, using the filters the provider returns for that view ID. refresh swaps in a trace, refills
 * the table, reselects the entry that was selected by equality of its element, and fires a
 * synthesized selection event. Each navigation method moves the table selection and then goes
 * through refresh. createNavigationBar builds a time-navigation row whose two links call
 * goToTimestamp and historyGoToTimestamp.
 */
package com.sap.sdb.tools.core.ui.logging.base;

import com.sap.sdb.tools.analysis.trace.model.api.IStructuredTrace;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredView;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredViewFilter;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredViewListElement;
import com.sap.sdb.tools.analysis.trace.model.api.TMInternalException;
import com.sap.sdb.tools.core.ui.logging.Logger;
import com.sap.sdb.tools.core.ui.logging.LoggingUIPlugin;
import com.sap.sdb.tools.resources.ResourceImages;
import com.sap.sdb.tools.ui.forms.editors.FormPart;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Each table row carries its IStructuredViewListElement as item data, which is how a selection
 * survives a refill and how listeners reach the entry behind a row.
 */
public class BaseLogViewerLogSection extends FormPart implements IBaseNavigationProvider {

    /**
     * Created by createContent from the constructor, so every other method relies on it being set;
     * its row indexes are the entry indexes used by the navigation methods.
     */
    private Table mTable;

    /**
     * Replaced by refresh; while it is null, fillMessageTable leaves the table untouched and
     * returns null.
     */
    protected IStructuredTrace mTrace;
    protected String mStructuredViewID;
    /**
     * Optional; when null, the view is read with null filters.
     */
    protected IBaseFilterProvider mFilterProvider;

    /**
     * Bold dialog font taken from the JFace font registry, used for the navigation bar's heading
     * labels.
     */
    protected Font labelFont;

    protected Composite timeNavigation;
    protected Label currentTime;
    protected Label introText;
    protected Text inputText;
    protected Combo measurement;
    protected Combo direction;
    protected Combo history;

    protected ImageHyperlink goToButton;
    protected ImageHyperlink historyGoToButton;

    private SimpleDateFormat mDateFormatInput;
    private SimpleDateFormat mDateFormatOutput;

    public BaseLogViewerLogSection(BaseLogViewer logViewer, Composite parent, String title,
            IStructuredTrace trace, String structuredViewID,
            IBaseFilterProvider filterProvider) {
        // Title bar with a twistie, initially expanded; expand and collapse come back through
        // expansionStateChanged.
        super(logViewer, parent, title, Section.TITLE_BAR | Section.TWISTIE | Section.EXPANDED);

        mTrace = trace;
        mStructuredViewID = structuredViewID;
        mFilterProvider = filterProvider;

        if (mDateFormatInput == null) {
            mDateFormatInput = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        }

        if (mDateFormatOutput == null) {
            mDateFormatOutput = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        }

        getSection().setText(title);

        labelFont = JFaceResources.getFontRegistry().getBold(
                JFaceResources.DIALOG_FONT);

        // The body is filled before setClient, and createContent needs mTrace and
        // mStructuredViewID set above, because it fills the table at once.
        Composite body = toolkit.createComposite(getSection());
        createContent(body);
        getSection().setClient(body);
    }

    /**
     * Fixes the section to at least 400 pixels wide and both the body and the table to 155 pixels
     * high, so a long view scrolls inside the table instead of growing the form.
     */
    public void createContent(Composite parent) {
        GridData sgd = new GridData(GridData.FILL, GridData.FILL, true, false);
        sgd.minimumWidth = 400;
        getSection().setLayoutData(sgd);

        GridLayout layout = new GridLayout();

        layout.marginTop = 1;
        layout.numColumns = 1;
        layout.marginHeight = 1;
        layout.marginWidth = 1;
        parent.setLayout(layout);

        GridData pgd = new GridData(GridData.FILL, GridData.FILL, true, false);
        pgd.minimumHeight = 155;
        pgd.heightHint = 155;
        parent.setLayoutData(pgd);

        mTable =
                toolkit.createTable(parent, SWT.FULL_SELECTION
                        | SWT.V_SCROLL | SWT.H_SCROLL);

        GridData tgd = new GridData(GridData.FILL, SWT.NONE, true, false);
        tgd.minimumHeight = 155;
        tgd.heightHint = 155;
        mTable.setLayoutData(tgd);

        toolkit.paintBordersFor(parent);

        // First fill, with nothing to select; it does nothing if the constructor got a null trace.
        fillMessageTable(null);
    }

    /**
     * Lays out a grid of twelve columns: eleven controls, then a separator spanning all twelve,
     * which therefore wraps onto its own row below them. The controls stay reachable through
     * protected fields.
     */
    public void createNavigationBar(Composite parent) {
        timeNavigation = toolkit.createComposite(parent, SWT.NONE);

        GridData gd = new GridData(GridData.FILL, SWT.NONE, true, false);
        gd.minimumWidth = 300;
        gd.grabExcessHorizontalSpace = true;
        timeNavigation.setLayoutData(gd);

        GridLayout layoutComposite = new GridLayout();
        layoutComposite.numColumns = 12;
        layoutComposite.marginTop = 1;
        layoutComposite.marginHeight = 0;
        timeNavigation.setLayout(layoutComposite);

        GridData labelGridData = new GridData();
        labelGridData.verticalAlignment = SWT.CENTER;
        Label currentTimeHeading =
                toolkit.createLabel(timeNavigation, "Current time: ");
        currentTimeHeading.setLayoutData(labelGridData);
        currentTimeHeading.setFont(labelFont);

        labelGridData = new GridData();
        labelGridData.minimumWidth = 175;
        labelGridData.widthHint = 175;
        labelGridData.verticalAlignment = SWT.CENTER;
        // The label joins the literal now with LoggingUIPlugin's external timestamp for it.
        currentTime =
                toolkit.createLabel(timeNavigation, "now ("
                        + LoggingUIPlugin
                                .computeExternalTimestamp("now")
                        + ")");
        currentTime.setLayoutData(labelGridData);

        labelGridData = new GridData();
        labelGridData.verticalAlignment = SWT.CENTER;
        introText = toolkit.createLabel(timeNavigation, "Go ");
        introText.setLayoutData(labelGridData);
        introText.setFont(labelFont);

        GridData textGridData = new GridData();
        textGridData.minimumWidth = 30;
        textGridData.widthHint = 30;
        textGridData.verticalAlignment = SWT.CENTER;
        inputText = new Text(timeNavigation, SWT.SINGLE | SWT.BORDER);
        // Default amount; with the first entry of both combos selected, it matches the links'
        // tooltip text.
        inputText.setText("30");
        inputText.setLayoutData(textGridData);
        // Accept digits and editing/navigation keys only, up to five characters
        inputText.addKeyListener(new KeyListener() {

            @Override
            public void keyPressed(KeyEvent e) {
                // The length is that of the text before the key takes effect, so a fifth digit is
                // still accepted. Example: with 1234 a 5 is allowed, while with 12345 only
                // backspace, delete, Home, End and the arrow keys pass.
                if (e.widget instanceof Text && ((Text)e.widget).getText().length() < 5) {
                    if (e.character != '0' && e.character != '1'
                            && e.character != '2' && e.character != '3'
                            && e.character != '4' && e.character != '5'
                            && e.character != '6' && e.character != '7'
                            && e.character != '8' && e.character != '9'
                            && e.character != '\b'
                            && e.character != SWT.DEL
                            && e.keyCode != SWT.END
                            && e.keyCode != SWT.HOME
                            && e.character != SWT.KEYPAD_0
                            && e.character != SWT.KEYPAD_1
                            && e.character != SWT.KEYPAD_2
                            && e.character != SWT.KEYPAD_3
                            && e.character != SWT.KEYPAD_4
                            && e.character != SWT.KEYPAD_5
                            && e.character != SWT.KEYPAD_6
                            && e.character != SWT.KEYPAD_7
                            && e.character != SWT.KEYPAD_8
                            && e.character != SWT.KEYPAD_9
                            && e.keyCode != SWT.ARROW_DOWN
                            && e.keyCode != SWT.ARROW_LEFT
                            && e.keyCode != SWT.ARROW_RIGHT
                            && e.keyCode != SWT.ARROW_UP)
                        e.doit = false;
                    else
                        e.doit = true;
                }
                else {
                    // At the limit, only editing and caret keys get through, so the value can be
                    // shortened but not lengthened.
                    if (e.character != '\b'
                            && e.character != SWT.DEL
                            && e.keyCode != SWT.END
                            && e.keyCode != SWT.HOME
                            && e.keyCode != SWT.ARROW_DOWN
                            && e.keyCode != SWT.ARROW_LEFT
                            && e.keyCode != SWT.ARROW_RIGHT
                            && e.keyCode != SWT.ARROW_UP) {
                        e.doit = false;
                    }
                    else {
                        e.doit = true;
                    }
                }
            }

            @Override
            public void keyReleased(KeyEvent e) {
            }
        });

        // Read-only, so only these five units can be chosen; index 0, Minutes, starts selected.
        measurement = new Combo(timeNavigation, SWT.DROP_DOWN | SWT.READ_ONLY);
        measurement.add("Minutes");
        measurement.add("Days");
        measurement.add("Weeks");
        measurement.add("Months");
        measurement.add("Years");
        measurement.select(0);

        direction = new Combo(timeNavigation, SWT.DROP_DOWN | SWT.READ_ONLY);
        direction.add("backward");
        direction.add("forward");
        direction.select(0);

        // Both links act on activation only; entering and leaving are ignored.
        goToButton = toolkit.createImageHyperlink(timeNavigation, SWT.NONE);
        goToButton.setBackground(timeNavigation.getBackground());
        // This image is reused for the history link below.
        Image firstImage = ResourceImages.getImage("obj16/refresh");
        firstImage.setBackground(timeNavigation.getBackground());
        goToButton.setImage(firstImage);
        goToButton.setToolTipText("Go 30 minutes backward");
        goToButton.addHyperlinkListener(new IHyperlinkListener() {
            @Override
            public void linkEntered(HyperlinkEvent e) {
            }

            @Override
            public void linkExited(HyperlinkEvent e) {
            }

            @Override
            public void linkActivated(HyperlinkEvent e) {
                goToTimestamp();
            }
        });

        // empty space
        labelGridData = new GridData();
        labelGridData.minimumWidth = 10;
        labelGridData.widthHint = 10;
        labelGridData.verticalAlignment = SWT.CENTER;
        Label space = toolkit.createLabel(timeNavigation, "");
        space.setLayoutData(labelGridData);

        labelGridData = new GridData();
        labelGridData.verticalAlignment = SWT.CENTER;
        Label historyLabel = toolkit.createLabel(timeNavigation, "History");
        historyLabel.setLayoutData(labelGridData);
        historyLabel.setFont(labelFont);

        labelGridData = new GridData();
        labelGridData.minimumWidth = 100;
        labelGridData.widthHint = 100;
        // Starts with the single entry now, selected.
        history = new Combo(timeNavigation, SWT.DROP_DOWN | SWT.READ_ONLY);
        history.setLayoutData(labelGridData);
        history.add("now");
        history.select(0);

        historyGoToButton =
                toolkit.createImageHyperlink(timeNavigation, SWT.NONE);
        historyGoToButton.setBackground(timeNavigation.getBackground());
        historyGoToButton.setImage(firstImage);
        historyGoToButton.setToolTipText("Go 30 minutes backward");
        historyGoToButton.addHyperlinkListener(new IHyperlinkListener() {
            @Override
            public void linkEntered(HyperlinkEvent e) {
            }

            @Override
            public void linkExited(HyperlinkEvent e) {
            }

            @Override
            public void linkActivated(HyperlinkEvent e) {
                historyGoToTimestamp();
            }
        });

        Label separator1 =
                toolkit.createSeparator(timeNavigation, SWT.HORIZONTAL);
        GridData sepData = new GridData(GridData.FILL, SWT.NONE, true, false);
        sepData.horizontalSpan = 12;
        separator1.setLayoutData(sepData);
    }

    /**
     * Rebuilds every row from the view and returns the row whose element equals selectedMessage,
     * also selecting it. It returns null when there is no match, no trace or a read error. Rows
     * are removed first, and the five columns are created only on the first fill, so later refills
     * keep any widths the user dragged.
     */
    protected Item fillMessageTable(IStructuredViewListElement selectedMessage) {
        Logger.getLogger().trace();
        TableItem result = null;

        if (mTrace != null) {
            mTable.clearAll();
            mTable.removeAll();

            ArrayList<TableColumn> columns = new ArrayList<TableColumn>();
            TableLayout layout = new TableLayout();

            mTable.setLayout(layout);

            if (mTable.getColumnCount() == 0) {
                TableColumn tcType =
                        new TableColumn(mTable, SWT.LEFT);
                tcType.setText("Type");
                tcType.setResizable(true);
                tcType.setWidth(75);

                TableColumn tcDate =
                        new TableColumn(mTable, SWT.LEFT);
                tcDate.setText("Date");
                tcDate.setResizable(true);
                tcDate.setWidth(70);

                TableColumn tcTime =
                        new TableColumn(mTable, SWT.LEFT);
                tcTime.setText("Time");
                tcTime.setResizable(true);
                tcTime.setWidth(70);

                // Table Column anlegen
                TableColumn tcSource =
                        new TableColumn(mTable, SWT.LEFT);
                tcSource.setText("Source");
                tcSource.setResizable(true);
                tcSource.setWidth(100);

                // Table Column anlegen
                TableColumn tcDesc =
                        new TableColumn(mTable, SWT.LEFT);
                tcDesc.setText("Description");
                tcDesc.setResizable(true);
                tcDesc.setWidth(400);
            }

            // structured view abholen
            IStructuredView view = mTrace.getStructuredView(mStructuredViewID);

            IStructuredViewListElement[] messages;
            try {
                // Filters are fetched on every fill, so a new filter provider or changed filters
                // take effect at the next refresh.
                IStructuredViewFilter[] filters = null;
                if (mFilterProvider != null) {
                    filters = mFilterProvider.getFilters(mStructuredViewID);
                }

                messages = view.getListElements(filters);
                if (messages.length > 0) {

                    for (int i = 0; i < messages.length; i++) {
                        // Column 0 gets the severity label and icon, and columns 1 to 4 get the
                        // date, time, source and text strings exactly as the element returns them.
                        final TableItem item = new TableItem(mTable, 64);

                        // Severity codes map 1 to ERROR, 2 to WARNING, 3 to INFO, 4 to TRACE and 5
                        // to DEBUG. TRACE and DEBUG share the debug icon, and any other code shows
                        // UNKNOWN with no icon.
                        if (messages[i].getSeverity() == 1) {
                            item.setImage(0, ResourceImages.getImage("obj16/error"));
                            item.setText(0, "ERROR");
                        }
                        else
                            if (messages[i].getSeverity() == 2) {
                                item.setImage(0,
                                        ResourceImages.getImage("obj16/warning"));
                                item.setText(0, "WARNING");
                            }
                            else
                                if (messages[i].getSeverity() == 3) {
                                    item.setImage(0, ResourceImages.getImage("obj16/info"));
                                    item.setText(0, "INFO");
                                }
                                else
                                    if (messages[i].getSeverity() == 4) {
                                        item.setImage(0, ResourceImages.getImage("obj16/debug"));
                                        item.setText(0, "TRACE");
                                    }
                                    else
                                        if (messages[i].getSeverity() == 5) {
                                            item.setImage(0, ResourceImages.getImage("obj16/debug"));
                                            item.setText(0, "DEBUG");
                                        }
                                        else {
                                            item.setText(0, "UNKNOWN");
                                        }

                        item.setText(1, messages[i].getDate());
                        item.setText(2, messages[i].getTime());
                        item.setText(3, messages[i].getSource());
                        item.setText(4, messages[i].getText());

                        // refresh reads this element back to restore the selection after a refill.
                        item.setData(messages[i]);

                        // Matching uses equals, not identity, so an element from a new trace can
                        // match one from the old. If several rows match, each replaces the
                        // selection and the last one is returned.
                        if (selectedMessage != null && selectedMessage.equals(messages[i])) {
                            result = item;

                            mTable.setSelection(new TableItem[] { item });
                        }
                    }
                }
            } catch (TMInternalException e) {
                // On a read failure, the rows added so far stay, the header is not made visible,
                // and null is returned after the error is logged and shown in a dialog.
                Logger.getLogger().error("Could not retrieve Event Log entries. Internal error occured.", e);
                MessageDialog.openError(getSection().getShell(), "Error",
                        "Could not retrieve Event Log entries. Internal error occured.");
                return null;
            }
            
            mTable.setHeaderVisible(true);
            mTable.layout();

            for (int i = 0; i < columns.size(); i++) {
                TableColumn element = columns.get(i);

                element.pack();
            }
        }

        return result;
    }

    @Override
    protected void expansionStateChanged(boolean expanded) {
        super.expansionStateChanged(expanded);
        // Lays the section out again so its body takes or gives back space when expanded or
        // collapsed.
        getSection().layout(true);
    }

    /**
     * The selected row's element is read from the old row while it still exists, because
     * fillMessageTable removes all rows. Example: with row 3 selected, its element is passed in,
     * and the rebuilt table reselects the row holding an equal element wherever it now sits. That
     * row, or null if it is gone, goes to the selection listeners.
     */
    public void refresh(IStructuredTrace trace) {
        TableItem selected = null;
        if (mTable.getSelectionIndex() >= 0) {
            selected = mTable.getItem(mTable.getSelectionIndex());
        }
        // Set before refilling so the new trace is the one read.
        this.mTrace = trace;

        if (selected == null) {
            selected = (TableItem) fillMessageTable(null);
        }
        else
            if (selected.getData() instanceof IStructuredViewListElement) {
                selected =
                        (TableItem) fillMessageTable((IStructuredViewListElement) selected
                                .getData());
            }
            else
                selected = (TableItem) fillMessageTable(null);

        // Fires even when nothing matched; listeners then see a null item.
        fireSelectionEvent(selected);
    }

    /**
     * Only listeners registered on the table, such as those added by setSelectionChangedListener,
     * receive it; the event carries the item but no index.
     */
    protected void fireSelectionEvent(Item item) {
        Event selEvent = new Event();
        selEvent.item = item;

        mTable.notifyListeners(SWT.Selection, selEvent);

    }

    public void setFilterProvider(IBaseFilterProvider filterProvider) {
        this.mFilterProvider = filterProvider;
    }

    /**
     * Listeners get both user clicks and the synthesized events from refresh and the navigation
     * methods.
     */
    public void setSelectionChangedListener(SelectionListener listener) {
        if (mTable != null) {
            mTable.addSelectionListener(listener);
        }
    }

    public void goToTimestamp() {
    }

    public void historyGoToTimestamp() {

    }

    /**
     * Returns the selected row index, or -1 when nothing is selected.
     */
    @Override
    public int getCurrentEntry() {
        if (mTable.getSelectionIndex() >= 0) {
            return mTable.getSelectionIndex();
        }

        return -1;
    }

    /**
     * Selects row i and returns its TableItem without firing a selection event; an index outside
     * the rows makes getItem throw.
     */
    @Override
    public Object getEntry(int i) {
        mTable.select(i);

        return mTable.getItem(i);
    }

    /**
     * False when nothing is selected, so an empty table is neither first nor last.
     */
    @Override
    public boolean isFirstEntry() {
        if (mTable.getSelectionIndex() >= 0) {
            return mTable.getSelectionIndex() == 0;
        }

        return false;
    }

    /**
     * Example: with 10 rows and row 9 selected, 10 == 9 + 1 gives true.
     */
    @Override
    public boolean isLastEntry() {
        if (mTable.getSelectionIndex() >= 0) {
            return mTable.getItemCount() == mTable.getSelectionIndex() + 1;
        }

        return false;
    }

    @Override
    public boolean isSelected() {
        return mTable.getSelectionIndex() >= 0;
    }

    /**
     * Selecting before refresh makes refresh carry that row's element through the refill and
     * announce it; callers get the row through the selection event, not through the return value.
     */
    @Override
    public Item firstMessage() {
        mTable.select(0);
        refresh(mTrace);

        return null;
    }

    @Override
    public Item lastMessage() {
        // On an empty table this asks for index -1, which selects nothing, so refresh then fires a
        // null item.
        mTable.select(mTable.getItemCount() - 1);
        refresh(mTrace);

        return null;
    }

    @Override
    public Item nextMessage() {
        // With no selection, the index is -1, so this selects row 0. Example: with 5 rows and
        // nothing selected, -1 < 4 selects row 0; with row 4 selected, nothing happens and no
        // event fires.
        if (mTable.getSelectionIndex() < mTable.getItemCount() - 1) {
            mTable.select(mTable.getSelectionIndex() + 1);

            refresh(mTrace);
        }

        return null;
    }

    @Override
    public Item previousMessage() {
        // Does nothing, and fires no event, on the first row or with no selection.
        if (mTable.getSelectionIndex() > 0) {
            mTable.select(mTable.getSelectionIndex() - 1);

            refresh(mTrace);
        }

        return null;
    }
}
