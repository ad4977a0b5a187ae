/*
 * Drop validation and handling which, unlike IResourceDropTarget, also receive an operation code.
 */
package com.sap.sdb.tools.resources.base;

public interface IResourceDropTargetExt {
    public boolean validateDrop(int operation,
            IResource[] resources);

    public boolean performDrop(int operation,
            IResource[] resources);
}
