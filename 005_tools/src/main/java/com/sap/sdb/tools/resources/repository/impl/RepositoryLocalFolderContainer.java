/*
 * Models one local folder container as a node in the repository tree. The container's alias serves
 * as both name and alias, and its root collection backs the node. The node supplies its icon,
 * category, detail columns and property descriptors. Children come in two ways: getChildren
 * streams the entries of the container's root collection to a deferred element collector, and
 * loadChildren brings the cached child list in line with a fresh listing of mCollection.
 * Repository exceptions are logged with the node path rather than thrown, except in
 * getRootCollection, which rewraps two of them.
 */
package com.sap.sdb.tools.resources.repository.impl;

import com.sap.sdb.tools.jrs.api.IJrsCollection;
import com.sap.sdb.tools.jrs.api.IJrsContainerDescriptor;
import com.sap.sdb.tools.jrs.api.IJrsDirectoryEntry;
import com.sap.sdb.tools.jrs.api.IJrsPropertyName;
import com.sap.sdb.tools.jrs.api.JrsAuthorizationRequiredException;
import com.sap.sdb.tools.jrs.api.JrsContainerCreationFailedException;
import com.sap.sdb.tools.jrs.api.JrsInternalException;
import com.sap.sdb.tools.jrs.api.JrsMalformedURLException;
import com.sap.sdb.tools.jrs.api.JrsResourceNotFoundException;
import com.sap.sdb.tools.jrs.api.JrsSystemException;
import com.sap.sdb.tools.jrs.impl.JrsDirectoryEntry;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.repository.IRepositoryLocalFolderContainer;
import com.sap.sdb.tools.resources.repository.RepositoryResourceFactory;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.IActionFilter;
import org.eclipse.ui.progress.IElementCollector;
import org.eclipse.ui.views.properties.IPropertyDescriptor;

public class RepositoryLocalFolderContainer extends RepositoryGenerellCollection 
                                            implements IRepositoryLocalFolderContainer, IActionFilter {

  /**
   * Descriptor wrapped by this node; getRootCollection, getChildren and getDescriptor all read it.
   */
  private IJrsContainerDescriptor container;

  public RepositoryLocalFolderContainer(IJrsContainerDescriptor container, String repbasepath) 
    throws JrsInternalException, JrsResourceNotFoundException, JrsContainerCreationFailedException, 
            JrsSystemException, JrsMalformedURLException, JrsAuthorizationRequiredException {
    // The alias is passed twice, as both name and alias. container.getRootCollection() can throw
    // any of the declared exceptions, so a failure there aborts construction before the field is
    // set.
    super(container.getAlias(), container.getAlias(), container.getRootCollection(), repbasepath);    
    this.container = container;
  }
  
  @Override
  public String getIcon() {
    RepLog.getLogger().trace();
    return "res://obj16/folder";
  }
  
  @Override
  public int getCategory() {
    // Same category value as RepositoryLocalFolderRoot; RepositoryMaxDBRepository returns 1100
    // instead.
    return 1300;
  }
  
  @Override
  public String[] getDetailsHeaders() {
    RepLog.getLogger().trace();
    return DETAIL_HEADER_LOCAL;
  }
  
  @Override
  public String getDetailsValue(int columnIndex) {
    RepLog.getLogger().trace();
    try {
      switch (columnIndex) {
        case 0:
          return getName();
        case 1:
          Hashtable properties = getProperties();
          IJrsPropertyName propName;
          Enumeration propNames = properties.keys();
          
          // Linear scan over the property keys for qualifier "DAV:" with local part
          // "getcontentlength"; the matching value is cast to String, and no match yields "".
          while (propNames.hasMoreElements()) {
            propName = (IJrsPropertyName) propNames.nextElement();
            if ((propName.getQualifier().equals("DAV:")) 
                  && (propName.getLocalPart().equals("getcontentlength"))) {
              return (String) properties.get(propName);
            }
          }
          return "";
        case 2:
          return "Directory";
        case 3:
          try {
            return mCollection.getDescriptor(false).getLastModified().toString();
          } catch (JrsResourceNotFoundException e) {
            // A missing resource is not treated as an error here: break leaves the switch, so
            // column 3 shows "" instead of the error text.
            break;
          }
        case 4:
          if (getContainerDescriptor().getBaseUrl().startsWith("file://file")) {
            String physicalLocation = getContainerDescriptor().getRootPath();
            physicalLocation += mCollection.getInternalResourceURL().substring(
                                    getContainerDescriptor().getRootCollection().getInternalResourceURL().length()-1);
            return physicalLocation;
          } else {
            return getPath();
          }
      }
      
    } catch (JrsSystemException e) {
      RepLog.getLogger().error("Retrieving of general Properties for '"+this.getPath()+"' failed. ("+e.getMessage()+")", e);
      return "Error retrieving Property";
    } catch (JrsInternalException e) {
      RepLog.getLogger().error("Retrieving of general Properties for '"+this.getPath()+"' failed. ("+e.getMessage()+")", e);
      return "Error retrieving Property";
    } catch (JrsMalformedURLException e) {
      RepLog.getLogger().error("Retrieving of general Properties for '"+this.getPath()+"' failed. ("+e.getMessage()+")", e);
      return "Error retrieving Property";
    } catch (JrsResourceNotFoundException e) {
      RepLog.getLogger().error("Retrieving of general Properties for '"+this.getPath()+"' failed. ("+e.getMessage()+")", e);
      return "Error retrieving Property";
    } catch (JrsAuthorizationRequiredException e) {
      RepLog.getLogger().error("Retrieving of general Properties for '"+this.getPath()+"' failed. ("+e.getMessage()+")", e);
      return "Error retrieving Property";
    } catch (JrsContainerCreationFailedException e) {
      RepLog.getLogger().error("Retrieving of general Properties for '"+this.getPath()+"' failed. ("+e.getMessage()+")", e);
      return "Error retrieving Property";
    }
    
    // Reached for an unknown column index or when column 3's descriptor lookup is not found.
    return "";
  }
  
  @Override
  public IPropertyDescriptor[] getPropertyDescriptors() {
    return propertyDescriptorsLocal;
  }  
  
  public IJrsContainerDescriptor getDescriptor() {
    RepLog.getLogger().trace();
    return container;
  }
  
  @Override
  public void fetchDeferredChildren(IElementCollector collector, IProgressMonitor monitor) {
    RepLog.getLogger().trace();
    getChildren(collector, monitor);
    getWorkspace().broadcastResourceEvent(this, 8);
  }
  
  /**
   * Container-creation and authorization failures are logged and rethrown as JrsInternalException
   * built from their message only, so callers see just the three declared exception types.
   */
  public IJrsCollection getRootCollection() throws JrsInternalException, JrsSystemException, JrsMalformedURLException {
    RepLog.getLogger().trace();
    try {
      return container.getRootCollection();
    } catch (JrsContainerCreationFailedException e) {
      RepLog.getLogger().error("Could not get root collection for '"+this.getPath()+"'.", e);
      throw new JrsInternalException(e.getMessage());
    } catch (JrsAuthorizationRequiredException e) {
      RepLog.getLogger().error("Could not get root collection for '"+this.getPath()+"'.", e);
      throw new JrsInternalException(e.getMessage());
    }    
  }

  /**
   * When container is null the method returns without adding anything and without calling done()
   * on the collector.
   */
  public void getChildren(IElementCollector collector, IProgressMonitor monitor) {
    RepLog.getLogger().trace();
    JrsDirectoryEntry entry;
    Enumeration entries;
    
    if (container != null) {
      try {
        // Lists the container's root collection with dirByName(true), whereas loadChildren lists
        // mCollection with mSortDescending. Each entry is cast to the JrsDirectoryEntry
        // implementation class.
        entries = container.getRootCollection().dirByName(true);
        while (entries.hasMoreElements()) {
          entry = (JrsDirectoryEntry)entries.nextElement();
          if (entry.isCollection()) {
            // Collections become local collections under the container's alias, and files become
            // local files. Each one goes straight to the collector with the monitor.
            collector.add(RepositoryResourceFactory.createLocalCollection(container.getAlias(),entry.getCollectionHandle(),mRepositoryBasePath),monitor);
          } else {
            collector.add(RepositoryResourceFactory.createLocalFile(entry.getFileHandle(),mRepositoryBasePath),monitor);
          }
        }
        // Each catch below also calls done(), so the collector is finished after a full listing
        // and after any caught repository failure.
        collector.done(); 
      } catch (JrsContainerCreationFailedException e) {
        RepLog.getLogger().error("Could not retrieve children for '"+this.getPath()+"'.", e);
        collector.done();
      } catch (JrsResourceNotFoundException e) {
        RepLog.getLogger().error("Could not retrieve children for '"+this.getPath()+"'.", e);
        collector.done();
      } catch (JrsInternalException e) {
        RepLog.getLogger().error("Could not retrieve children for '"+this.getPath()+"'.", e);
        collector.done();
      } catch (JrsSystemException e) {
        RepLog.getLogger().error("Could not retrieve children for '"+this.getPath()+"'.", e);
        collector.done();
      } catch (JrsMalformedURLException e) {
        RepLog.getLogger().error("Could not retrieve children for '"+this.getPath()+"'.", e);
        collector.done();
      } catch (JrsAuthorizationRequiredException e) {
        RepLog.getLogger().error("Could not retrieve children for '"+this.getPath()+"'.", e);
        collector.done();
      }
    }    
  }
  
  @Override
  public void loadChildren() {
    RepLog.getLogger().trace();
    // Nothing is reconciled when no backing collection is set.
    if (mCollection != null) {
      try {
        // The enumeration is copied into a vector because the listing is walked several times:
        // once to add entries, then once per existing child to look it up.
        Enumeration entries = mCollection.dirByName(mSortDescending);
        Vector vector = new Vector();
        while (entries.hasMoreElements()) {
          vector.add(entries.nextElement());
        }
        Iterator iter = vector.iterator();
        IJrsDirectoryEntry entry;
        while (iter.hasNext()) {
          entry = (IJrsDirectoryEntry) iter.next();
          if (entry.isCollection()) {
            // A collection entry is added only if no RepositoryLocalCollection of that name
            // exists; a same-named child of another class is deleted first. Example: a cached
            // RepositoryLocalFile "a" meets a collection entry "a", so the file is deleted and a
            // local collection is added.
            if (!(getChild(entry.getCollectionHandle().getName()) instanceof RepositoryLocalCollection)) {
              if (getChild(entry.getCollectionHandle().getName()) != null) getChild(entry.getCollectionHandle().getName()).delete();
              addChild(RepositoryResourceFactory.createLocalCollection(mAlias,entry.getCollectionHandle(),mRepositoryBasePath));
            }
          } else if (!(getChild(entry.getFileHandle().getName()) instanceof RepositoryLocalFile)) {
            if (getChild(entry.getFileHandle().getName()) != null) getChild(entry.getFileHandle().getName()).delete();
            addChild(RepositoryResourceFactory.createLocalFile(entry.getFileHandle(),mRepositoryBasePath));
          }
        }
        // Remove children that no longer exist and replace those whose kind changed
        IResource[] resources = getChildren();
        Iterator it;
        IResource resource;
        Vector resourcesToDelete = new Vector();
        // Only RepositoryLocalCollection and RepositoryLocalFile children are checked; other child
        // types are left untouched. The first listing entry with a matching name decides each
        // child's fate.
        for (int i = 0; i < resources.length; i++) {
          resource = resources[i];
          if (resource instanceof RepositoryLocalCollection) {
            iter = vector.iterator();
            boolean found = false;
            while (iter.hasNext()) {
              entry = (IJrsDirectoryEntry) iter.next();
              if (entry.isCollection()) {
                if (entry.getCollectionHandle().getName().equals(resource.getName())) {
                  found = true;
                  break;
                }
              } else if (entry.getFileHandle().getName().equals(resource.getName())) {
                found = true;
                resource.delete();
                addChild(RepositoryResourceFactory.createLocalFile(entry.getFileHandle(),mRepositoryBasePath));
                break;
              }
            }
            if (!found) {
              resourcesToDelete.add(resource);
            }
          } else if (resource instanceof RepositoryLocalFile) {
            iter = vector.iterator();
            boolean found = false;
            while (iter.hasNext()) {
              entry = (IJrsDirectoryEntry) iter.next();
              // A local file whose name now belongs to a collection entry is deleted and replaced
              // by a local collection under mAlias.
              if (entry.isCollection()) {
                if (entry.getCollectionHandle().getName().equals(resource.getName())) {
                  found = true;
                  resource.delete();
                  addChild(RepositoryResourceFactory.createLocalCollection(mAlias,entry.getCollectionHandle(),mRepositoryBasePath));
                  break;
                }
              } else if (entry.getFileHandle().getName().equals(resource.getName())) {
                found = true;
                break;
              }
            }
            if (!found) {
              resourcesToDelete.add(resource);
            }
          }
        }
        // Unmatched children are deleted only after the scan over the resources array has
        // finished.
        it = resourcesToDelete.iterator();
        while (it.hasNext()) {
          ((IResource) it.next()).delete();
        }
      } catch (JrsResourceNotFoundException e) {
        // On a repository failure the error is logged, and the children keep whatever changes were
        // made before the exception.
        RepLog.getLogger().error("Could not retrieve children for '"+this.getPath()+"'.", e);
      } catch (JrsInternalException e) {
        RepLog.getLogger().error("Could not retrieve children for '"+this.getPath()+"'.", e);
      } catch (JrsSystemException e) {
        RepLog.getLogger().error("Could not retrieve children for '"+this.getPath()+"'.", e);
      } catch (JrsMalformedURLException e) {
        RepLog.getLogger().error("Could not retrieve children for '"+this.getPath()+"'.", e);
      } catch (JrsAuthorizationRequiredException e) {
        RepLog.getLogger().error("Could not retrieve children for '"+this.getPath()+"'.", e);
      }
    }    
  }  

  @Override
  public boolean testAttribute(Object target, String name, String value) {
    RepLog.getLogger().trace();
    // Only this one attribute name is recognised. It is true for every folder whose alias is not
    // "Local User Folder", and the target and value arguments are not consulted.
    if (name.equals("com.sap.sdb.tools.ui.repository.ResourceIsDefaultLocalFolder")) {
      if (this.mAlias.equals("Local User Folder")) {
        return false;
      } else {
        return true;
      }
    } else {
      return false;
    }
  }

}
