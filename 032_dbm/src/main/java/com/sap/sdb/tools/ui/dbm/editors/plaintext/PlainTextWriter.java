/*
 * Renders editor content as indented plain text: page and section title lines, label/value
 * properties with labels padded to a fixed column, multi-line text, form tables, and SWT tables
 * and trees laid out as fixed-width columns separated by " | ". The writer keeps one indentation
 * level that callers raise and lower around nested content with increaseIndent and decreaseIndent.
 * Every line written by the property, text, table and tree methods starts with that indentation,
 * while titles are written flush left. Table and tree output takes two passes: widths are first
 * measured over header and cell texts, then each cell is padded or cut to its column's width.
 */
package com.sap.sdb.tools.ui.dbm.editors.plaintext;

import com.sap.sdb.tools.ui.dbm.forms.FormEntry;
import com.sap.sdb.tools.ui.dbm.forms.FormTable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.Iterator;

import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

public class PlainTextWriter extends PrintWriter {

    /**
     * Spaces added or removed per indentation step and per nesting level of tree items; tree
     * column widths also grow by this amount for each level.
     */
    private int tabSize = 2;
    /**
     * Current left margin in spaces, changed only by increaseIndent and decreaseIndent; it starts
     * at zero, so top-level output is flush left.
     */
    private int indent = 0;
    /**
     * Width that writeLabel pads or cuts every label to, so values start at the same column: the
     * indent, then 24 label characters, then one space.
     */
    private int labelWidth = 24;

    public PlainTextWriter(File file, String csn) throws FileNotFoundException, UnsupportedEncodingException {
        super(file, csn);
    }

    public PlainTextWriter(File file) throws FileNotFoundException {
        super(file);
    }

    public PlainTextWriter(OutputStream out, boolean autoFlush) {
        super(out, autoFlush);
    }

    public PlainTextWriter(OutputStream out) {
        super(out);
    }

    public PlainTextWriter(String fileName, String csn) throws FileNotFoundException, UnsupportedEncodingException {
        super(fileName, csn);
    }

    public PlainTextWriter(String fileName) throws FileNotFoundException {
        super(fileName);
    }

    public PlainTextWriter(Writer out, boolean autoFlush) {
        super(out, autoFlush);
    }

    public PlainTextWriter(Writer out) {
        super(out);
    }

    public void writePageTitle(String title) {
        print("= ");
        print(title);
        println();
    }

    /**
     * An expanded section gets a "- " marker and a collapsed one gets "+ ", so the plain text
     * shows whether the section was open.
     */
    public void writeSectionTitle(String title, boolean expanded) {
        if(expanded) {
            print("- ");
        } else {
            print("+ ");
        }
        print(title);
        println();
    }

    public void writeLabel(String label) {
        writeIndent();
        // Labels longer than the width keep their first 23 characters and end with ':', so the
        // output is still exactly 24 characters; e.g. "DB Procedure Calls (External)" (29
        // characters) becomes "DB Procedure Calls (Ext:". Shorter labels are padded with spaces to
        // 24, and a label of exactly 24 characters gets neither padding nor a colon.
        if(label.length() > this.labelWidth) {
            print(label.substring(0, this.labelWidth - 1));
            print(':');
        } else {
            print(label);
            for(int i = 0; i < this.labelWidth - label.length(); ++i) {
                print(' ');
            }
        }
        print(' ');
    }

    public void writeProperty(String label, String value) {
        writeLabel(label);
        print(value);
        println();
    }

    /**
     * Each line of the text is written on its own indented line, so a multi-line value keeps the
     * current margin; an empty string writes nothing.
     */
    public void writeText(String text) {
        BufferedReader reader = new BufferedReader(new StringReader(text));
        String line = null;
        try {
            while((line = reader.readLine()) != null) {
                writeIndent();
                println(line);
            }
        } catch(IOException e) {
            // should never happen
        }
    }

    public void writeFormEntry(FormEntry entry) {
        writeProperty(entry.getLabelText(), entry.getValue());
    }

    public void writeFormTable(FormTable table) {
        Iterator<FormTable.FormTableRow> i = table.getRows().iterator();
        while(i.hasNext()) {
            writeFormTableRow(i.next());
        }
    }

    /**
     * Cell values follow the padded label on the same line, joined by " | " without being padded
     * to a common width.
     */
    public void writeFormTableRow(FormTable.FormTableRow row) {
        writeLabel(row.getLabelText());
        String[] values = row.getValues();
        for(int i = 0; i < values.length; ++i) {
            if(i > 0) {
                print(" | ");
            }
            print(values[i]);
        }
        println();
    }

    /**
     * Only table and tree viewers are handled; any other StructuredViewer produces no output.
     */
    public void writeStructuredViewer(StructuredViewer viewer) {
        if(viewer instanceof TableViewer) {
            writeTableViewer((TableViewer) viewer);
        } else if(viewer instanceof TreeViewer) {
            writeTreeViewer((TreeViewer) viewer);
        }
    }

    public void writeTableViewer(TableViewer viewer) {
        // Widths come from the header texts and all cell texts, so the header text counts toward
        // the widths even when the header row is not shown.
        int[] widths = getTableColumnsWidths(viewer);
        TableColumn[] columns = viewer.getTable().getColumns();
        if(viewer.getTable().getHeaderVisible() && columns.length > 0) {
            writeIndent();
            for(int iColumn = 0; iColumn < columns.length; ++iColumn) {
                if(iColumn > 0) {
                    print(" | ");
                }
                writeValue(columns[iColumn].getText(), widths[iColumn]);
            }
            println();
        }
        TableItem[] items = viewer.getTable().getItems();
        for(int iItem = 0; iItem < items.length; ++iItem) {
            writeIndent();
            // With columns, each cell is padded or cut to its column width so the separators line
            // up; without columns, the item's own text is printed unpadded.
            if(columns.length > 0) {
                for(int iColumn = 0; iColumn < columns.length; ++iColumn) {
                    if(iColumn > 0) {
                        print(" | ");
                    }
                    writeValue(items[iItem].getText(iColumn), widths[iColumn]);
                }
            } else {
                print(items[iItem].getText());
            }
            println();
        }
    }

    public void writeTreeViewer(TreeViewer viewer) {
        writeTree(viewer.getTree());
    }

    public void writeTextViewer(TextViewer viewer) {
        writeText(viewer.getTextWidget().getText());
    }

    public void writeTree(Tree tree) {
        // The widths array always has at least one slot, even for a tree without columns, and a
        // single slot makes writeTreeViewerItems print item text unpadded.
        int[] widths = getTreeColumnsWidths(tree);
        TreeColumn[] columns = tree.getColumns();
        if(tree.getHeaderVisible() && columns.length > 0) {
            writeIndent();
            for(int iWidth = 0; iWidth < columns.length; ++iWidth) {
                // The first header cell and its separator are left out when its width is zero,
                // meaning neither its header nor any shown item's first cell has text; the item
                // rows skip that column the same way.
                if(iWidth == 0) {
                    if(widths[iWidth] > 0) {
                        writeValue(columns[iWidth].getText(), widths[iWidth]);
                        if(iWidth < widths.length - 1) {
                            print(" | ");
                        }
                    }
                } else {
                    writeValue(columns[iWidth].getText(), widths[iWidth]);
                    if(iWidth < widths.length - 1) {
                        print(" | ");
                    }
                }
            }
            println();
        }
        TreeItem[] items = tree.getItems();
        // Rows start at nesting level zero; deeper levels are written recursively, and only below
        // expanded items.
        writeTreeViewerItems(items, widths, 0);
    }

    public void increaseIndent() {
        this.indent += this.tabSize;
    }

    public void decreaseIndent() {
        // Must be paired with increaseIndent; if the indent drops below zero, writeIndent prints
        // no spaces.
        this.indent -= this.tabSize;
    }

    private void writeIndent() {
        for(int i = 0; i < this.indent; ++i) {
            print(' ');
        }
    }

    /**
     * Writes exactly width characters: longer values are cut and shorter ones padded; e.g. "Total"
     * at width 8 becomes "Total" followed by three spaces.
     */
    private void writeValue(String value, int width) {
        if(value.length() > width) {
            print(value.substring(0, width));
        } else {
            print(value);
            for(int i = 0; i < width - value.length(); ++i) {
                print(' ');
            }
        }
    }

    private int[] getTableColumnsWidths(TableViewer viewer) {
        int[] widths = new int[viewer.getTable().getColumnCount()];
        TableColumn[] columns = viewer.getTable().getColumns();
        for(int iColumn = 0; iColumn < columns.length; ++iColumn) {
            widths[iColumn] = 0;
        }
        // Each width ends up as the longest of the column's header text and every item's text in
        // that column.
        for(int iColumn = 0; iColumn < columns.length; ++iColumn) {
            int len = columns[iColumn].getText().length();
            if(widths[iColumn] < len) {
                widths[iColumn] = len;
            }
        }
        TableItem[] items = viewer.getTable().getItems();
        for(int iItem = 0; iItem < items.length; ++iItem) {
            for(int iColumn = 0; iColumn < columns.length; ++iColumn) {
                int len = items[iItem].getText(iColumn).length();
                if(widths[iColumn] < len) {
                    widths[iColumn] = len;
                }
            }
        }
        return widths;
    }

    private int[] getTreeColumnsWidths(Tree tree) {
        int nColumns = tree.getColumnCount();
        // With no columns the tree still gets one width slot, measured from item text index 0, so
        // the widths array is never empty.
        if(nColumns == 0) {
            nColumns = 1;
        }
        int[] widths = new int[nColumns];
        TreeColumn[] columns = tree.getColumns();
        for(int iColumn = 0; iColumn < columns.length; ++iColumn) {
            widths[iColumn] = 0;
        }
        for(int iColumn = 0; iColumn < columns.length; ++iColumn) {
            int len = columns[iColumn].getText().length();
            if(widths[iColumn] < len) {
                widths[iColumn] = len;
            }
        }
        TreeItem[] items = tree.getItems();
        getTreeColumnsWidthsForItems(items, widths, 0);
        return widths;
    }

    private void getTreeColumnsWidthsForItems(TreeItem[] items, int[] widths, int level) {
        for(int iItem = 0; iItem < items.length; ++iItem) {
            for(int iWidth = 0; iWidth < widths.length; ++iWidth) {
                // Every cell's length includes the item's nesting offset, level * tabSize, because
                // rows are shifted right by that many spaces; e.g. an item at level 2 with a
                // 6-character name needs width 10.
                int len = items[iItem].getText(iWidth).length() + level * this.tabSize;
                if(widths[iWidth] < len) {
                    widths[iWidth] = len;
                }
            }
            // Only children of expanded items are measured, matching what writeTreeViewerItems
            // prints, so collapsed subtrees never widen a column.
            if(items[iItem].getExpanded()) {
                TreeItem[] children = items[iItem].getItems();
                if(children.length > 0) {
                    getTreeColumnsWidthsForItems(children, widths, level + 1);
                }
            }
        }
    }

    private void writeTreeViewerItems(TreeItem[] items, int[] widths, int level) {
        for(int iItem = 0; iItem < items.length; ++iItem) {
            writeIndent();
            // Shifts the row right by its nesting level on top of the writer's indent; e.g. 4
            // spaces at level 2.
            for(int i = 0; i < level * this.tabSize; ++i) {
                print(' ');
            }
            if(widths.length > 1) {
                for(int iWidth = 0; iWidth < widths.length; ++iWidth) {
                    if(iWidth == 0) {
                        if(widths[iWidth] > 0) {
                            // The first column's width is reduced by the same nesting offset the
                            // row was shifted by, so the first separator stays in one column at
                            // every level. Because widths[0] already includes that offset, the
                            // result is not negative.
                            writeValue(items[iItem].getText(iWidth), widths[iWidth] - level * this.tabSize);
                            if(iWidth < widths.length - 1) {
                                print(" | ");
                            }
                        }
                    } else {
                        writeValue(items[iItem].getText(iWidth), widths[iWidth]);
                        if(iWidth < widths.length - 1) {
                            print(" | ");
                        }
                    }
                }
            } else {
                // With one width slot (a single column or none), the item's own text is printed
                // without padding.
                print(items[iItem].getText());
            }
            println();
            // Children are written after their parent's line, and only when the parent is
            // expanded, as in the width pass.
            if(items[iItem].getExpanded()) {
                TreeItem[] children = items[iItem].getItems();
                writeTreeViewerItems(children, widths, level + 1);
            }
        }
    }

}
