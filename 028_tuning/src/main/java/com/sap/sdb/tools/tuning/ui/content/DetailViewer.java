/*
 * A three-column table viewer whose input starts as an empty list, shown through an array content
 * provider and a plain label provider, so each row renders as its element's toString. After the
 * viewer is configured, columns are built from two parallel arrays of headers and weight layouts.
 */
package com.sap.sdb.tools.tuning.ui.content;

import java.util.ArrayList;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLayoutData;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class DetailViewer extends TableViewer {

    private final String[] columnHeaders = { "das geraet,", "das geraet,", "und das geraet.", };

    /**
     * Needs at least as many entries as columnHeaders, because createColumns indexes both arrays
     * with the same i. The weights 60, 60 and 300 give the last column 300 of 420 parts of the
     * width.
     */
    private ColumnLayoutData[] columnLayouts = { new ColumnWeightData(60), new ColumnWeightData(60),
        new ColumnWeightData(300), };

    DetailViewer(Composite parent) {
        // createTable is static because the table must exist before the superclass constructor
        // receives it.
        super(createTable((parent)));

        setContentProvider(new ArrayContentProvider());
        setLabelProvider(new LabelProvider());
        setInput(new ArrayList());
        createColumns();
    }

    private static Table createTable(Composite parent) {
        Table table = new Table(parent, SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION | SWT.MULTI);
        return table;
    }

    private void createColumns() {
        TableLayout layout = new TableLayout();
        getTable().setLayout(layout);
        getTable().setHeaderVisible(true);

        // The columns are created in index order, and each column's layout data is added to the
        // TableLayout in that same order.
        for (int i = 0; i < columnHeaders.length; i++) {
            layout.addColumnData(columnLayouts[i]);
            TableColumn tc = new TableColumn(getTable(), SWT.NONE, i);
            tc.setResizable(columnLayouts[i].resizable);
            tc.setText(columnHeaders[i]);
        }
    }
}
