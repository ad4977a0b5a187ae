/*
 * Builds the Explain view's content: a page book that switches between a blank instruction label
 * and a sash form holding the execution plan tree and a detail table. setExplainer feeds the
 * explainer's root node to the tree viewer and then sizes the columns. setFocus shows one of the
 * two pages depending on whether an explainer is set. The orientation fields decide whether the
 * detail table is hidden or placed beside or below the tree. Both start as single, which keeps the
 * tree maximized.
 */
package com.sap.sdb.tools.tuning.ui.content;

import com.sap.sdb.tools.tuning.processors.ExecutionPlanTreeNode;
import com.sap.sdb.tools.tuning.processors.Explainer;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.part.PageBook;

public class ExplainContent {

    // TODO: Use an enum like "org.eclipse.pde.internal.ui.wizards.imports.ImportOrientationEnum"
    private static final int CONTENT_ORIENTATION_VERTICAL = 0;
    private static final int CONTENT_ORIENTATION_HORIZONTAL = 1;
    private static final int CONTENT_ORIENTATION_SINGLE = 2;
    private static final int CONTENT_ORIENTATION_AUTOMATIC = 3;

    // Page indices to control top-level page display
    private static final int BLANK_CONTENT = 0;
    private static final int FILLED_CONTENT = 1;

    private Composite m_parentComposite;
    private PageBook m_pageBook;
    private SashForm m_sashForm;

    /**
     * m_orientation is the requested mode, which may be automatic. m_currentOrientation is the
     * mode actually applied, and setOrientation compares against it to skip repeated relayouts.
     */
    private int m_orientation = CONTENT_ORIENTATION_SINGLE;
    private int m_currentOrientation = CONTENT_ORIENTATION_SINGLE;

    private Label m_blankLabel;

    private Explainer m_explainer;

    private TreeViewer m_executionPlanViewer;
    private DetailViewer m_detailViewer;

    /**
     * Not callable from outside, so instances are always built through the constructor that takes
     * a parent composite.
     */
    private ExplainContent() {
        super();
    }

    public ExplainContent(Composite parent) {
        m_parentComposite = parent;

        // Create a pagebook
        m_pageBook = new PageBook(parent, SWT.NULL);
        m_pageBook.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // Create sash form (execution plan viewer, detail pane)
        m_sashForm = new SashForm(m_pageBook, SWT.NULL);
        // A second listener of the same kind goes on the detail table, so key releases in either
        // child reach handleKeyEvent.
        m_sashForm.addKeyListener(createKeyListener());
        m_sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // Create execution plan viewer
        Tree ececutionPlanTree = new Tree(m_sashForm, SWT.SINGLE | SWT.FULL_SELECTION);
        ececutionPlanTree.setHeaderVisible(true);
        ececutionPlanTree.setLinesVisible(true);
        ececutionPlanTree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // Creates one column per label in ExecutionPlanTreeNode.TREE_COLUMN_LABELS. The label
        // provider's columnIndex refers to these positions.
        for (int i = 0; i < ExecutionPlanTreeNode.TREE_COLUMN_LABELS.length; i++) {
            TreeColumn treeColumn = new TreeColumn(ececutionPlanTree, SWT.NONE);
            treeColumn.setText(ExecutionPlanTreeNode.TREE_COLUMN_LABELS[i]);
        }
        m_executionPlanViewer = new TreeViewer(ececutionPlanTree);
        // Hash lookup speeds up the mapping from elements to tree items, and JFace requires it to
        // be enabled before setInput.
        m_executionPlanViewer.setUseHashlookup(true);
        // ALL_LEVELS expands the whole plan as soon as an input is set.
        m_executionPlanViewer.setAutoExpandLevel(TreeViewer.ALL_LEVELS);
        m_executionPlanViewer.setContentProvider(new ExecutionPlanContentProvider());
        m_executionPlanViewer.setLabelProvider(new ExecutionPlanLabelProvider());
        // A plain Object serves as the input until setExplainer supplies a root node.
        m_executionPlanViewer.setInput(new Object());

        // Create detail viewer
        m_detailViewer = new DetailViewer(m_sashForm);
        m_detailViewer.getControl().addKeyListener(createKeyListener());

        // Create blank label
        m_blankLabel = new Label(m_pageBook, SWT.LEFT | SWT.TOP | SWT.WRAP);
        m_blankLabel
            .setText("To view the execution plan of a statement, select it in a connected SQL editor and choose the 'Explain SQL' context menu option.");

        // Set up default state
        setShowDetails(false);
        showPage(BLANK_CONTENT);
    }

    // TODO: This is an awfully dangerous hack. This behavior should be implemented in the INode. FIX REFACTOR ME!!!
    void packColumns(Tree tree) {
        Object data = tree.getData();
        if (data != null && data instanceof ExecutionPlanTreeNode) {
            ExecutionPlanTreeNode root = (ExecutionPlanTreeNode) data;
            ExecutionPlanTreeNode[] children = root.getChildren();
            if (children.length > 0 && !children[0].hasError()) {
                final int columnCount = tree.getColumnCount();
                for (int i = 0; i < columnCount; i++) {
                    TreeColumn treeColumn = tree.getColumn(i);
                    treeColumn.pack();
                }
                // Packing first and then overwriting column 0 gives the other columns their
                // content width while the first column gets a fixed 300.
                tree.getColumn(0).setWidth(300);
            } else {
                TreeColumn treeColumn = tree.getColumn(0);
                treeColumn.pack();
                final int columnCount = tree.getColumnCount();
                for (int i = 1; i < columnCount; i++) {
                    treeColumn = tree.getColumn(i);
                    treeColumn.setWidth(0);
                }
            }
        }
    }

    public void setFocus() {
        if (m_explainer != null) {
            showPage(FILLED_CONTENT);
            m_sashForm.setFocus();
        } else {
            showPage(BLANK_CONTENT);
        }
    }

    public void setExplainer(Explainer explainer) {
        m_explainer = explainer;
        // A null explainer resets the input to a plain Object, which clears the plan. packColumns
        // then leaves the widths as they were, because that input is not a node.
        Object root = (m_explainer != null ? m_explainer.getRoot() : new Object());
        m_executionPlanViewer.setInput(root);
        packColumns(m_executionPlanViewer.getTree());
    }

    /**
     * Applies m_orientation directly unless it is automatic. In the automatic case the parent's
     * shape decides: an 800x600 parent gives horizontal and a 400x600 parent gives vertical. A
     * zero width or height, as before the first layout, changes nothing.
     */
    private void computeOrientation() {
        if (m_orientation != CONTENT_ORIENTATION_AUTOMATIC) {
            setOrientation(m_orientation);
        } else {
            if (m_orientation != CONTENT_ORIENTATION_SINGLE) {
                Point size = m_parentComposite.getSize();
                if (size.x != 0 && size.y != 0) {
                    if (size.x > size.y) {
                        setOrientation(CONTENT_ORIENTATION_HORIZONTAL);
                    } else {
                        setOrientation(CONTENT_ORIENTATION_VERTICAL);
                    }
                }
            }
        }
    }

    /**
     * Does nothing when the orientation is unchanged. Switching to single hides the detail table.
     * Leaving single first shows the table again and then sets the sash direction.
     */
    private void setOrientation(int orientation) {
        if (m_currentOrientation != orientation) {
            if (m_detailViewer != null && !m_detailViewer.getControl().isDisposed() && m_sashForm != null
                && !m_sashForm.isDisposed()) {
                if (orientation == CONTENT_ORIENTATION_SINGLE) {
                    setShowDetails(false);
                } else {
                    if (m_currentOrientation == CONTENT_ORIENTATION_SINGLE) {
                        setShowDetails(true);
                    }
                    boolean horizontal = orientation == CONTENT_ORIENTATION_HORIZONTAL;
                    m_sashForm.setOrientation(horizontal ? SWT.HORIZONTAL : SWT.VERTICAL);
                }
                m_sashForm.layout();
            }
            // Recorded even when the widgets are missing or disposed, so a later call with the
            // same value is skipped.
            m_currentOrientation = orientation;
        }
    }

    /**
     * Works through the sash form's maximized control: null shows both children, while the tree
     * control alone hides the detail table.
     */
    private void setShowDetails(boolean show) {
        if (show) {
            m_sashForm.setMaximizedControl(null);
        } else {
            m_sashForm.setMaximizedControl(m_executionPlanViewer.getControl());
        }
    }

    private KeyListener createKeyListener() {
        KeyListener keyListener = new KeyAdapter() {
            public void keyReleased(KeyEvent event) {
                handleKeyEvent(event);
            }
        };
        return keyListener;
    }

    private void handleKeyEvent(KeyEvent event) {
        // Reacts only to F5 pressed with no modifier keys held.
        if (event.stateMask == 0 && event.keyCode == SWT.F5) {
            // TODO: Implement F5 key handling
        }
    }

    /**
     * Any value other than BLANK_CONTENT shows the sash form.
     */
    private void showPage(int page) {
        if (page == BLANK_CONTENT) {
            m_pageBook.showPage(m_blankLabel);
        } else {
            m_pageBook.showPage(m_sashForm);
        }
    }

}
