/*
 * Enumerates a resource and its descendants: the parent passed to init comes first, then the
 * children that the subclass's getChildEnumeration supplies. Entering a folder pushes the current
 * enumeration onto a stack and switches to that folder's children, so the walk is depth-first
 * pre-order. init must run before iteration.
 */
package com.sap.sdb.webdav.storage;

import java.io.IOException;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Stack;

public abstract class DepthResourceEnumeration implements Enumeration {


    /**
     * Depth 0 yields only the parent. Any positive value also lists the direct children, and only
     * exactly 2 recurses into sub-folders.
     */
    private int myDepth;
    private Stack myStack = new Stack();
    private Enumeration myActualEnumeration;



    public void init(Resource parent, int depth) throws IOException {
        myParent = parent;
        myDepth = depth;

        if (depth > 0) {
            myActualEnumeration = getChildEnumeration(parent);
        } else {
            myActualEnumeration = null;
        }
    }


    public boolean hasMoreElements() {

        if (myParent != null) {
            return true;
        } else {

            // This loop throws away exhausted enumerations and resumes the suspended parent level,
            // which is what lets nextElement carry on after a subtree ends.
            while (myActualEnumeration != null) {
                if (myActualEnumeration.hasMoreElements()) {
                    return true;
                } else {
                    if (!myStack.isEmpty()) {
                        myActualEnumeration = (Enumeration) myStack.pop();
                    } else {
                        myActualEnumeration = null;
                    }
                }
            }
        }

        return false;
    }


    public Object nextElement() {

        Resource resource = null;

        if (myParent != null) {
            resource = myParent;
            myParent = null;
        } else {
            try {
                resource = (Resource) myActualEnumeration.nextElement();

                // At depth 2, descend into sub-folders as well
                if ((resource.isFolder()) && (myDepth == 2)) {
                    myStack.push(myActualEnumeration);
                    myActualEnumeration = getChildEnumeration(resource);
                }

            } catch (Exception e) {
                // This covers I/O failures from getChildEnumeration and also calls past the end,
                // where myActualEnumeration is null or exhausted.
                throw new NoSuchElementException("in class DepthResourceEnumeration.\n Reason: " + e.toString());
            }
        }
        return resource;
    }


    private Resource myParent;


    public abstract Enumeration getChildEnumeration(Resource aResource) throws IOException;

}
