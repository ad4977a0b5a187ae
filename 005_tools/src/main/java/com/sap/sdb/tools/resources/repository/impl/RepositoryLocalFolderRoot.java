/*
 * Provides the top tree node named "Local Folders", which holds the repository base path that it
 * hands to every child created through RepositoryResourceFactory. The node supplies a fixed icon,
 * namespace, category and detail headers, and every detail value is empty. Both listing paths read
 * the container's root collection: fetchDeferredChildren streams entries to a collector through
 * getChildren, and loadChildren adds entries to the node itself. Collections become local
 * collections aliased "Local Folders", and files are built with createFile. When container is
 * null, both paths only remove the current children and add the same array back.
 */
package com.sap.sdb.tools.resources.repository.impl;

import com.sap.sdb.tools.jrs.api.IJrsContainerDescriptor;
import com.sap.sdb.tools.jrs.api.JrsAuthorizationRequiredException;
import com.sap.sdb.tools.jrs.api.JrsContainerCreationFailedException;
import com.sap.sdb.tools.jrs.api.JrsInternalException;
import com.sap.sdb.tools.jrs.api.JrsMalformedURLException;
import com.sap.sdb.tools.jrs.api.JrsResourceNotFoundException;
import com.sap.sdb.tools.jrs.api.JrsSystemException;
import com.sap.sdb.tools.jrs.impl.JrsDirectoryEntry;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.base.IResourceDetailsValues;
import com.sap.sdb.tools.resources.base.Resource;
import com.sap.sdb.tools.resources.repository.IRepositoryLocalFolderRoot;
import com.sap.sdb.tools.resources.repository.RepositoryResourceFactory;

import java.util.Enumeration;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.progress.IElementCollector;

public class RepositoryLocalFolderRoot extends Resource 
                                       implements IRepositoryLocalFolderRoot, 
                                                  IResourceDetailsValues {

  /**
   * Descriptor read by loadChildren, getChildren and getDescriptor; when it is null, both listing
   * methods fall back to re-adding the existing children.
   */
  private IJrsContainerDescriptor container;
  /**
   * Base path passed to every collection and file child created by this node.
   */
  private String mRepositoryBasePath;

  /**
   * constructor
   */  
  public RepositoryLocalFolderRoot(String repbasepath) {
    super("Local Folders");
    mRepositoryBasePath = repbasepath;
  }

  @Override
  public String getIcon() {
    RepLog.getLogger().trace();
    return "res://obj16/folder";
  }
  
  @Override
  public String getNamespace() {
    RepLog.getLogger().trace();
    return "com.sap.sdb.tools.resources.repository";
  }
  
  public int getCategory() {
    // Same category value as RepositoryLocalFolderContainer.
    return 1300;
  }  
  
  public String getRepositoryBasePath() {
    RepLog.getLogger().trace();
    return mRepositoryBasePath;
  }
  
  public boolean canRefresh() {
    RepLog.getLogger().trace();
    return true;
  }  
  
  /**
   * Returning true makes children arrive through fetchDeferredChildren.
   */
  public boolean isDeferredChildren() {
    RepLog.getLogger().trace();
    return true;
  }  
  
  @Override
  public void fetchDeferredChildren(IElementCollector collector, IProgressMonitor monitor) {
    RepLog.getLogger().trace();
    getChildren(collector, monitor);
  }
  
  public void loadChildren() {
    RepLog.getLogger().trace();
    JrsDirectoryEntry entry;
    Enumeration entries;
    if (container != null) {
      try {
        // loadChildren lists with dirByName(false), while getChildren below uses dir(). Entries
        // are added to this node without first removing existing children.
        entries = container.getRootCollection().dirByName(false);
        while (entries.hasMoreElements()) {
          entry = (JrsDirectoryEntry)entries.nextElement();
          if (entry.isCollection()) {
            addChild(RepositoryResourceFactory.createLocalCollection("Local Folders",entry.getCollectionHandle(),mRepositoryBasePath));
          } else {
            // Files are built with createFile, not with createLocalFile as in
            // RepositoryLocalFolderContainer.
            addChild(RepositoryResourceFactory.createFile(entry.getFileHandle(),mRepositoryBasePath));
          }
        }
      } catch (JrsContainerCreationFailedException e) {
        RepLog.getLogger().error("Could not retrieve children for '"+this.getPath()+"'.", e);
      } catch (JrsResourceNotFoundException e) {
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
    } else {
      // With no container, the current children are snapshotted, removed and added back from the
      // snapshot.
      IResource[] resources = getChildren();
      removeAllChildren();
      this.addChildren(resources);
    }    
  }
  
  public String[] getDetailsHeaders() {
    RepLog.getLogger().trace();
    return new String[]{">Size", "Type", "Date Modified"};
  }
  
  public String getDetailsValue(int columnIndex) {
    RepLog.getLogger().trace();    
    // Every column index, including 0 and out-of-range values, yields an empty string.
    if (columnIndex == 1) {
      return "";
    } else if (columnIndex == 2) {
      return "";
    } else if (columnIndex == 3) {
      return "";
    }
    return "";
  }
  
  public IJrsContainerDescriptor getDescriptor() {
    RepLog.getLogger().trace();
    return container;
  }
  
  /**
   * Called only from fetchDeferredChildren. done() is called after a complete listing and after
   * each caught repository exception, but not on the null-container path, which instead re-adds
   * the existing children.
   */
  private void getChildren(IElementCollector collector, IProgressMonitor monitor) {
    RepLog.getLogger().trace();
    JrsDirectoryEntry entry;
    Enumeration entries;
    if (container != null) {
      try {
        entries = container.getRootCollection().dir();
        while (entries.hasMoreElements()) {
          entry = (JrsDirectoryEntry)entries.nextElement();
          if (entry.isCollection()) {
            // Collections are aliased "Local Folders" and files come from createFile, matching
            // loadChildren.
            collector.add(RepositoryResourceFactory.createLocalCollection("Local Folders",entry.getCollectionHandle(),mRepositoryBasePath),monitor);
          } else {
            collector.add(RepositoryResourceFactory.createFile(entry.getFileHandle(),mRepositoryBasePath),monitor);
          }
        }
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
    } else {
      IResource[] elements = getChildren();
      removeAllChildren();
      this.addChildren(elements);
    }    
  }  

}
