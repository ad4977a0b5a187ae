/*
 * Brings a tree of user management resources in line with the child objects that their UM_Object
 * currently reports. prepareRefresh walks the tree from a root resource and, for each parent,
 * matches existing child resources against refreshed child objects using equals. This fills shared
 * lists of updates, removals and additions. executeRefresh then sets updated objects, deletes
 * removed resources, and creates resources for new objects through UserManagementResourceFactory.
 * The lists are instance state, so prepareRefresh must run before executeRefresh, and a later
 * prepareRefresh discards any pending lists.
 */
package com.sap.sdb.tools.ui.usermanagement.actions;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.IUserManagementObject;
import com.sap.sdb.tools.resources.usermanagement.UserManagementResourceFactory;
import com.sap.sdb.tools.ui.actions.IResourceActionDelegate2;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Iterator;
import com.sap.sdb.tools.usermanagement.UM_Object;
import com.sap.sdb.tools.usermanagement.UM_Objects;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.ui.IWorkbenchPart;

public abstract class RefreshUserManagementObjectAction implements IResourceActionDelegate2 {
    protected IWorkbenchPart part;

    /**
     * Root passed to the most recent prepareRefresh call.
     */
    protected IResource resource;

    /**
     * Maps each existing child resource that still has an equal refreshed object to that object,
     * which executeRefresh then sets on it.
     */
    protected HashMap<IResource, UM_Object> toUpdate = new HashMap<IResource, UM_Object>();

    /**
     * Existing child resources with no equal refreshed object. executeRefresh deletes each one.
     */
    protected ArrayList<IResource> toRemove = new ArrayList<IResource>();

    /**
     * The parent that gets each new child; addObjects holds the new child at the same index.
     */
    private ArrayList<IResource> addParents = new ArrayList<IResource>();

    /**
     * Only getLists appends here, each time right after appending to addParents, which keeps the
     * two lists the same length.
     */
    private ArrayList<UM_Object> addObjects = new ArrayList<UM_Object>();

    public void prepareRefresh(IResource resource) throws UM_Exception {
        this.resource = resource;

        // All four lists are cleared so that nothing from an earlier prepare is applied a second
        // time.
        toUpdate.clear();
        toRemove.clear();
        addParents.clear();
        addObjects.clear();

        prepareRefreshRecursive(resource);
    }

    public void executeRefresh() {
        Iterator<Map.Entry<IResource, UM_Object>> updateIterator = toUpdate.entrySet().iterator();
        while (updateIterator.hasNext()) {
            Map.Entry<IResource, UM_Object> entry = updateIterator.next();
            IResource resource = entry.getKey();
            UM_Object umObject = entry.getValue();
            // The cast holds because prepareRefreshRecursive passes only IUserManagementObject
            // children to getLists.
            IUserManagementObject userManagementObject = (IUserManagementObject) resource;
            userManagementObject.setUMObject(umObject);
        }

        Iterator<IResource> removeIterator = toRemove.iterator();
        while (removeIterator.hasNext()) {
            IResource resource = removeIterator.next();
            resource.delete();
        }

        // Additions come last, after removals, and each new resource is created only at this point
        // from its UM_Object.
        for (int i = 0; i < addParents.size(); i++) {
            IResource resource = addParents.get(i);
            UM_Object umObject = addObjects.get(i);
            IResource userManagementResource = UserManagementResourceFactory.createResourceFor(umObject);
            // The factory may return null, and that object then gets no resource.
            if (userManagementResource != null) {
                resource.addChild(userManagementResource);
            }
        }
    }

    public void setActivePart(IWorkbenchPart targetPart) {
        part = targetPart;
    }

    /**
     * Compares the already existing resources with the refreshed ones. If a
     * resource is not in both lists the action triggered by the refresh is
     * chosen.
     * 
     * @param resource
     * @throws UM_Exception
     */
    private void prepareRefreshRecursive(IResource resource) throws UM_Exception {
        // Resources that are not user management objects are neither compared nor descended into.
        if (resource instanceof IUserManagementObject) {
            IUserManagementObject userManagementObject = (IUserManagementObject) resource;
            UM_Object umObject = userManagementObject.getUMObject();

            ArrayList<IResource> existing = new ArrayList<IResource>();
            IResource[] resources = resource.getChildren();
            for (int i = 0; i < resources.length; i++) {
                if (resources[i] instanceof IUserManagementObject) {
                    existing.add(resources[i]);
                }
            }

            ArrayList<UM_Object> refreshed = new ArrayList<UM_Object>();
            UM_Objects umObjects = umObject.getObjects();
            UM_Iterator umIterator = umObjects.iterator();
            while (umIterator.hasNext()) {
                UM_Object umChild = umIterator.next();
                // Only objects that the factory accepts take part, so an object it rejects is
                // never queued for adding.
                if (UserManagementResourceFactory.isValidUMObject(umChild)) {
                    refreshed.add(umChild);
                }
            }

            getLists(resource, existing, refreshed, toUpdate, toRemove);

            // The recursion uses the children captured before the comparison. It therefore also
            // visits children marked for removal, while objects queued for adding have no resource
            // yet and are not visited.
            for (int i = 0; i < resources.length; i++) {
                if (resources[i] instanceof IUserManagementObject) {
                    prepareRefreshRecursive(resources[i]);
                }
            }
        }
    }

    /**
     * Matching is a nested scan with equals, quadratic in the number of children. Example:
     * existing resources for A and B and refreshed objects B' (equal to B) and C give toUpdate {B
     * to B'}, toRemove [A], and the pair (parent, C) for adding.
     */
    private void getLists(IResource parent, 
        Collection<IResource> existing, 
        Collection<UM_Object> refreshed, 
        Map<IResource, UM_Object> toUpdate,
        Collection<IResource> toRemove) {
        Iterator<IResource> existingIterator = existing.iterator();
        while (existingIterator.hasNext()) {
            IResource resource = existingIterator.next();
            IUserManagementObject userManagementObject = (IUserManagementObject) resource;
            UM_Object umObject = userManagementObject.getUMObject();
            UM_Object umObjectMatch = null;
            Iterator<UM_Object> refreshedIterator = refreshed.iterator();
            while (refreshedIterator.hasNext()) {
                UM_Object umObjectRefreshed = refreshedIterator.next();
                if(umObjectRefreshed.equals(umObject)) {
                    umObjectMatch = umObjectRefreshed;
                    break;
                }
            }
            if (umObjectMatch != null) {
                // Stores the refreshed object that equals the resource's current one.
                toUpdate.put(resource, umObjectMatch);
            }
            else {
                toRemove.add(resource);
            }
        }
        Iterator<UM_Object> refreshedIterator = refreshed.iterator();
        while (refreshedIterator.hasNext()) {
            UM_Object umObjectRefreshed = refreshedIterator.next();
            boolean contains = false;
            Iterator<IResource> existingIterator1 = existing.iterator();
            while (existingIterator1.hasNext()) {
                IResource resource = existingIterator1.next();
                IUserManagementObject userManagementObject = (IUserManagementObject) resource;
                UM_Object umObjectExisting = userManagementObject.getUMObject();
                if (umObjectExisting.equals(umObjectRefreshed)) {
                    contains = true;
                    break;
                }
            }
            // Unlike updates and removals, additions are written to the instance fields rather
            // than to parameters.
            if (contains == false) {
                addParents.add(parent);
                addObjects.add(umObjectRefreshed);
            }
        }
    }
}
