/*
 * A row of flat tabs, one per header string, inside a composite that forwards selection listeners,
 * the selection index and per-tab images to a single CTabFolder. The folder and its items are
 * built in the constructor. Every method therefore relies on the folder existing until dispose,
 * which disposes it and sets it to null.
 */
package com.sap.sdb.tools.ui.dbm.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class ViewerTabBar extends Composite
{
    private CTabFolder tabFolder;

    /**
     * Constructor
     * 
     * @param parent
     * @param tabHeaders
     * @param style
     */
    public ViewerTabBar(Composite parent, String[] tabHeaders, int style)
    {
        super(parent, style);

        createContent(this, tabHeaders);
    }

    /**
     * Add selection listener
     * 
     * @param listener
     */
    public void addSelectionListener(SelectionListener listener)
    {
        tabFolder.addSelectionListener(listener);
    }

    /**
     * Remove selection listener
     * 
     * @param listener
     */
    public void removeSelectionListener(SelectionListener listener)
    {
        tabFolder.removeSelectionListener(listener);
    }

    /**
     * Return the selection index
     * 
     * @return
     */
    public int getSelectionIndex()
    {
        return tabFolder.getSelectionIndex();
    }

    /**
     * Set selection.
     */
    public void setSelection(int index)
    {
        tabFolder.setSelection(index);
    }

    /**
     * Set the image of the item
     * 
     * @param index
     * @param image
     */
    public void setImage(int index, Image image)
    {
        // getItem throws for an index outside 0 to headers-1, so callers must pass a valid tab
        // position.
        tabFolder.getItem(index).setImage(image);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.swt.widgets.Widget#dispose()
     */
    @Override
    public void dispose()
    {
        // A second call returns at once; the folder is disposed and cleared before the composite
        // disposes the rest.
        if (isDisposed())
            return;

        if (null != tabFolder)
        {
            tabFolder.dispose();
            tabFolder = null;
        }

        super.dispose();
    }

    /*
     * Create the content
     */
    private void createContent(Composite parent, String[] tabHeaders)
    {
        // parent here is this composite itself, so the layout set below belongs to the bar, not to
        // the caller's container.
        setBackground(parent.getBackground());

        // Main Layout
        GridLayout layout = new GridLayout();
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.marginBottom = 0;
        parent.setLayout(layout);

        // Tab folder
        tabFolder = new CTabFolder(parent, SWT.FLAT | SWT.BORDER);
        tabFolder.setTabHeight(22);

        // Gradient background for the selected tab.
        Display display = parent.getDisplay();
        // Vertical gradient for the selected tab: widget background blends into list background
        // over the top 25 percent, stays list background to 50 percent, and blends back to widget
        // background by 75 percent.
        tabFolder.setSelectionBackground(new Color[] { display.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND),
                display.getSystemColor(SWT.COLOR_LIST_BACKGROUND), display.getSystemColor(SWT.COLOR_LIST_BACKGROUND),
                display.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND) }, new    int[] { 25, 50, 75 }, true);

        // Tab items
        CTabItem[] tabItems = new CTabItem[tabHeaders.length];
        // One item per header in array order, so tab index i matches tabHeaders[i] for
        // getSelectionIndex, setSelection and setImage.
        for (int i = 0; i < tabItems.length; i++)
        {
            tabItems[i] = new CTabItem(tabFolder, SWT.NONE);
            tabItems[i].setText(tabHeaders[i]);
        }

        // Layout data
        GridData gd = new GridData(SWT.NONE, SWT.NONE, false, false);
        // The items get no controls, and with a zero height hint the folder asks the grid for no
        // body height beyond its tab row and trim.
        gd.heightHint = 0;
        tabFolder.setLayoutData(gd);
    }

}
