/*
 * Tells whether each context menu entry is hidden, and Resource hides only Cut.
 */
package com.sap.sdb.tools.resources.base;

public interface IResourceContextMenuExtension {
    public boolean hideCut();

    public boolean hideCopy();

    public boolean hidePaste();

    public boolean hideDelete();

    public boolean hideRefresh();
}
