/*
 * Reports which editing and drag actions a resource permits, and Resource answers false to each of
 * them.
 */
package com.sap.sdb.tools.resources.base;

public interface IResourceActionExtension {
    public boolean canCut();

    public boolean canCopy();

    public boolean canPaste();

    public boolean canDelete();

    public boolean canMove();

    public boolean canRename();

    public boolean canRefresh();

    public boolean canDrag();
}
