package com.sap.sdb.tools.ui.dbm.actiongroups;

import com.sap.sdb.tools.ui.dbm.DBMUIMessages;
import com.sap.sdb.tools.ui.dbm.actions.TextViewerAction;

import java.util.ResourceBundle;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.texteditor.FindReplaceAction;

/**
 * Action group that adds text Viewer related actions (Cut, Copy, Paste, Select All)
 * to a context menu. In addition viewer actions for the global menu bar and status
 * line are added (Cut, Copy, Paste, Select All).
 * <p>
 */
public class TextViewerActionGroup extends BaseActionGroup {
    private ITextViewer viewer;
    private IWorkbenchPart part;
    private TextViewerAction cutAction;
    private TextViewerAction copyAction;
    private TextViewerAction pasteAction;
    private TextViewerAction selectAllAction;
    private FindReplaceAction findReplaceAction;
    
    /**
     * Constructs a new text viewer action group.
     * 
     * @param part	the current workbench part
     * @param viewer the text viewer this action group is related to
     */
    public TextViewerActionGroup(IWorkbenchPart part, ITextViewer viewer) {
        // The part's site serves as shell provider. A null part or null viewer throws
        // NullPointerException here.
        super(part.getSite(), viewer.getSelectionProvider());
        
        this.viewer = viewer;
        this.part = part;

        // Must run after viewer and part are assigned, since every action is built from them.
        makeActions();
    }
    
    /*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.actions.ActionGroup#fillContextMenu(org.eclipse.jface.action.IMenuManager)
	 */
	public void fillContextMenu(IMenuManager menu) {
	    // standard text operations
	    menu.add(cutAction);
	    menu.add(copyAction);
	    menu.add(pasteAction);
	    menu.add(new Separator());
	    menu.add(selectAllAction);
	    
	    // find/replace commands
	    menu.add(new Separator("FIND")); //$NON-NLS-1$
	    menu.add(findReplaceAction);
	    
	    // standard additions groups
		menu.add(new Separator("additions"));
		menu.add(new Separator("additions-end")); //$NON-NLS-1$
        
		// The base class entries come last, after the additions group.
		super.fillContextMenu(menu);
    }
    
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.actions.ActionGroup#updateActionBars()
	 */
    public void updateActionBars() {
        // Each action re-evaluates its state against the viewer before the base class refreshes
        // the action bars.
        cutAction.update();
        copyAction.update();
        pasteAction.update();
        selectAllAction.update();
        findReplaceAction.update();
        
        super.updateActionBars();
    }
    
    /*
     * (non-Javadoc)
     * @see com.sap.sdb.tools.ui.dbm.actiongroups.BaseActionGroup#getGlobalActions()
     */
    public IAction[] getGlobalActions() {
        // Every action built here is global, and each carries its matching ActionFactory id.
        return new IAction[] { cutAction, copyAction, pasteAction, selectAllAction, findReplaceAction };
    }
    
    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.actions.ActionGroup#dispose()
     */
    public void dispose() {
        // References are dropped without disposing the actions. After this call, updateActionBars
        // throws NullPointerException, so the group must not be used again.
        this.viewer = null;
        this.part = null;
        this.cutAction = null;
        this.copyAction = null;
        this.pasteAction = null;
        this.selectAllAction = null;
        this.findReplaceAction = null;
        super.dispose();
    }
    
    /**
	 * Creates the actions for this action group
	 */
	private void makeActions() {
        // standard JFace text operations
        // Cut
        cutAction = new TextViewerAction(viewer, ITextOperationTarget.CUT);
        cutAction.setId(ActionFactory.CUT.getId());
        // Labels are fixed English text. Only Find/Replace takes its text from the message bundle.
        cutAction.setText("Cut");
        cutAction.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().
          getImageDescriptor(ISharedImages.IMG_TOOL_CUT));
        // The definition ids bind each action to the standard workbench edit command and its key
        // binding.
        cutAction.setActionDefinitionId("org.eclipse.ui.edit.cut");
        // Copy
        copyAction = new TextViewerAction(viewer, ITextOperationTarget.COPY);
        copyAction.setId(ActionFactory.COPY.getId());
        copyAction.setText("Copy");
        copyAction.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().
          getImageDescriptor(ISharedImages.IMG_TOOL_COPY));
        copyAction.setActionDefinitionId("org.eclipse.ui.edit.copy");
        // Paste
        pasteAction = new TextViewerAction(viewer, ITextOperationTarget.PASTE);
        pasteAction.setId(ActionFactory.PASTE.getId());
        pasteAction.setText("Paste");
        pasteAction.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().
          getImageDescriptor(ISharedImages.IMG_TOOL_PASTE));
        pasteAction.setActionDefinitionId("org.eclipse.ui.edit.paste");
        // Select All
        selectAllAction = new TextViewerAction(viewer, ITextOperationTarget.SELECT_ALL);
        selectAllAction.setId(ActionFactory.SELECT_ALL.getId());
        selectAllAction.setText("Select All");
        // Select All has no image, unlike the other three text actions.
        selectAllAction.setActionDefinitionId("org.eclipse.ui.edit.selectAll");
        // Find/Replace
        ResourceBundle bundle = DBMUIMessages.getBundle();
        // FindReplaceAction reads its texts from bundle keys with this prefix, for example
        // "FindReplaceAction.label". It works on the part rather than directly on the viewer.
        findReplaceAction = new FindReplaceAction(bundle, "FindReplaceAction.", part); //$NON-NLS-1$
        findReplaceAction.setId(ActionFactory.FIND.getId());
    }
}
