/*
 * Top resource of a tree, bound to its ITree through initialize.
 */
package com.sap.sdb.tools.resources.base;

import org.eclipse.core.runtime.IAdaptable;

public interface IRoot extends IResource, IAdaptable {
    public void initialize(ITree tree);

    @Override
    public ITree getTree();
}
