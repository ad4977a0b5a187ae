package com.sap.sdb.tools.resources.repository.impl;

import com.sap.sdb.tools.jrs.api.IJrsContainerDescriptor;
import com.sap.sdb.tools.jrs.api.IJrsPropertyName;
import com.sap.sdb.tools.jrs.api.IJrsResource;
import com.sap.sdb.tools.jrs.api.JrsAuthorizationRequiredException;
import com.sap.sdb.tools.jrs.api.JrsInternalException;
import com.sap.sdb.tools.jrs.api.JrsMalformedURLException;
import com.sap.sdb.tools.jrs.api.JrsMultiStatusException;
import com.sap.sdb.tools.jrs.api.JrsRepositoryFactory;
import com.sap.sdb.tools.jrs.api.JrsResourceLockedException;
import com.sap.sdb.tools.jrs.api.JrsResourceNotFoundException;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.base.Resource;
import com.sap.sdb.webdav.client.Lock;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.webdav.dom.QualifiedName;
import org.eclipse.webdav.internal.kernel.DAVException;

/**
 * Generell implementation of the IResource interface for the repository. It is the base class for all
 * repository-specific implementations of the IResource interface. Provides common functionality that is used by
 * subclasses.
 */
public class RepositoryResource extends Resource implements IPropertySource {

	/** Name of the category which describes the details of a resource. */
	private static final String CATEGORY_DETAILS = "Details";

	/** ID of the name detail. */
	public static final int DETAIL_ID_NAME = 0;

	/** ID of the size detail. */
	public static final int DETAIL_ID_SIZE = 1;

	/** ID of the type detail. */
	public static final int DETAIL_ID_TYPE = 2;

	/** ID of the date detail. */
	public static final int DETAIL_ID_DATE = 3;
	
	/** ID of the physical location detail. */
	public static final int DETAIL_ID_PHYSICAL_LOCATION = 4;
	
	/** Name of the name detail. */
	public static final String DETAIL_NAME = "Name";

	/** Name of the size detail. */
	public static final String DETAIL_SIZE = "Size";

	/** Name of the type detail. */
	public static final String DETAIL_TYPE = "Type";

	/** Name of the date detail. */
	public static final String DETAIL_DATE = "Modified";

	/** Name of the location detail. */
	public static final String DETAIL_LOCATION = "Location";
	
	/** Name of the physical location detail. */
	public static final String DETAIL_PHYSICAL_LOCATION = "Physical Location";

	/** Header to be shown for the details. Use empty string for details that are not present. */
	public static final String[] DETAIL_HEADER = { ">" + DETAIL_SIZE, DETAIL_TYPE, //$NON-NLS-1$
			DETAIL_DATE };
	
	/** Header to be shown for the details. Use empty string for details that are not present. */
	public static final String[] DETAIL_HEADER_LOCAL = { ">" + DETAIL_SIZE, DETAIL_TYPE, //$NON-NLS-1$
			DETAIL_DATE, DETAIL_PHYSICAL_LOCATION };

	/** The resource the instance of this class represents. */
	private IJrsResource mResource;

	/** The repository base path. */
	protected String mRepositoryBasePath;

	/** Describes the different details that are available for each resource. */
	protected static IPropertyDescriptor[] propertyDescriptors = new IPropertyDescriptor[4];

	/**
	 * Same details as propertyDescriptors plus the physical location in slot 4. Each array's size
	 * must match the number of slots filled in the static block.
	 */
	protected static IPropertyDescriptor[] propertyDescriptorsLocal = new IPropertyDescriptor[5];
	
	// initialize propertyDescriptors
	static {
		// IDs are boxed as Integer because getPropertyValue casts the id back to Integer.
		// Always-incompatible keeps these details from showing when several elements are selected
		// in the properties view.
		PropertyDescriptor pd = new PropertyDescriptor(new Integer(DETAIL_ID_NAME), DETAIL_NAME);
		pd.setAlwaysIncompatible(true);
		pd.setCategory(CATEGORY_DETAILS);
		propertyDescriptors[0] = pd;

		pd = new PropertyDescriptor(new Integer(DETAIL_ID_SIZE), DETAIL_SIZE);
		pd.setAlwaysIncompatible(true);
		pd.setCategory(CATEGORY_DETAILS);
		propertyDescriptors[1] = pd;

		pd = new PropertyDescriptor(new Integer(DETAIL_ID_TYPE), DETAIL_TYPE);
		pd.setAlwaysIncompatible(true);
		pd.setCategory(CATEGORY_DETAILS);
		propertyDescriptors[2] = pd;

		pd = new PropertyDescriptor(new Integer(DETAIL_ID_DATE), DETAIL_DATE);
		pd.setAlwaysIncompatible(true);
		pd.setCategory(CATEGORY_DETAILS);
		propertyDescriptors[3] = pd;
		
		// Independent descriptor instances for the local set. Indexes 0 to 3 mirror
		// propertyDescriptors, and index 4 adds the physical location.
		PropertyDescriptor pdLocal = new PropertyDescriptor(new Integer(DETAIL_ID_NAME), DETAIL_NAME);
		pdLocal.setAlwaysIncompatible(true);
		pdLocal.setCategory(CATEGORY_DETAILS);
		propertyDescriptorsLocal[0] = pdLocal;

		pdLocal = new PropertyDescriptor(new Integer(DETAIL_ID_SIZE), DETAIL_SIZE);
		pdLocal.setAlwaysIncompatible(true);
		pdLocal.setCategory(CATEGORY_DETAILS);
		propertyDescriptorsLocal[1] = pdLocal;

		pdLocal = new PropertyDescriptor(new Integer(DETAIL_ID_TYPE), DETAIL_TYPE);
		pdLocal.setAlwaysIncompatible(true);
		pdLocal.setCategory(CATEGORY_DETAILS);
		propertyDescriptorsLocal[2] = pdLocal;

		pdLocal = new PropertyDescriptor(new Integer(DETAIL_ID_DATE), DETAIL_DATE);
		pdLocal.setAlwaysIncompatible(true);
		pdLocal.setCategory(CATEGORY_DETAILS);
		propertyDescriptorsLocal[3] = pdLocal;
		
		pdLocal = new PropertyDescriptor(new Integer(DETAIL_ID_PHYSICAL_LOCATION), DETAIL_PHYSICAL_LOCATION);
		pdLocal.setAlwaysIncompatible(true);
		pdLocal.setCategory(CATEGORY_DETAILS);
		propertyDescriptorsLocal[4] = pdLocal;
	}

	/**
	 * Creates a new instance of RepositoryResource.
	 * 
	 * @param name
	 *            The name of the resource.
	 * @param resource
	 *            The JRS resource that should be represented by this instance.
	 * @param repbasepath
	 *            The base path to the repository.
	 * @throws JrsResourceNotFoundException
	 *             If the resource cannot be found within the repository.
	 * @throws JrsInternalException
	 *             If an unexpected error occurs.
	 */
	public RepositoryResource(String name, IJrsResource resource, String repbasepath) throws JrsResourceNotFoundException,
			JrsInternalException {
		// Only stores the arguments; nothing is fetched from the repository here.
		super(name);

		mResource = resource;
		mRepositoryBasePath = repbasepath;
	}

	/**
	 * @see com.sap.sdb.tools.resources.base.Resource#getIcon()
	 */
	@Override
	public String getIcon() {
		RepLog.getLogger().trace();
		return "res://obj16/folder"; //$NON-NLS-1$
	}

	/**
	 * @see com.sap.sdb.tools.resources.base.Resource#getNamespace()
	 */
	@Override
	public String getNamespace() {
		RepLog.getLogger().trace();
		return "com.sap.sdb.tools.resources.repository"; //$NON-NLS-1$
	}

	/**
	 * Returns the repository base path.
	 * 
	 * @return The repository base path.
	 */
	public String getRepositoryBasePath() {
		RepLog.getLogger().trace();
		return mRepositoryBasePath;
	}

	/**
	 * Returns, if the current resource has a lock set.
	 * 
	 * @return true: The resource has a lock, false otherwise.
	 * @throws JrsInternalException
	 *             If an unexpected error occurs.
	 * @throws DAVException
	 *             If the resource is not available.
	 * @throws JrsMalformedURLException
	 *             If the URL pointing to the resource is malformed.
	 * @throws JrsAuthorizationRequiredException
	 *             If authorization to access the repository is needed.
	 */
	public boolean isLocked() throws JrsInternalException, DAVException, JrsMalformedURLException,
			JrsAuthorizationRequiredException {
		RepLog.getLogger().trace();
		return mResource.isLocked();
	}

	/**
	 * Returns a Lock object for the current resource. If the resource is not locked, null is returned.
	 * 
	 * @return Lock: A Lock object for the current resource.
	 * @throws JrsInternalException
	 *             If an unexpected error occurs.
	 * @throws JrsMalformedURLException
	 *             If the URL pointing to the resource is malformed.
	 * @throws JrsResourceNotFoundException
	 *             If the requested resource can not be found within the repository.
	 * @throws JrsAuthorizationRequiredException
	 *             If authorization to access the repository is needed.
	 */
	public Lock getLockInfo() throws JrsInternalException, JrsMalformedURLException, JrsResourceNotFoundException,
			JrsAuthorizationRequiredException {
		RepLog.getLogger().trace();

		Collection locks = mResource.getLockInfo();

		// No lock gives null. With several locks, only the first from the collection's iterator is
		// returned.
		if (locks.isEmpty()) {
			return null;
		} else {
			return (Lock) locks.iterator().next();
		}
	}

	/**
	 * Returns a list of properties together with their corresponding values. The collection is returned as
	 * <IJrsPropertyName> to value mappings.
	 * 
	 * @return Hashtable: A list of properties together with their corresponding values.
	 * @throws JrsInternalException
	 *             If an unexpected error occurs.
	 * @throws JrsResourceNotFoundException
	 *             If the resource for which properties should be retrieved does not exist.
	 * @throws JrsMalformedURLException
	 *             If the URL pointing to the resource is malformed.
	 * @throws JrsAuthorizationRequiredException
	 *             If authorization to access the repository is needed.
	 */
	public Hashtable getProperties() throws JrsInternalException, JrsResourceNotFoundException,
			JrsMalformedURLException, JrsAuthorizationRequiredException {
		RepLog.getLogger().trace();
		Hashtable properties = mResource.getProperties();
		Hashtable retValue = new Hashtable();

		// Rekeys the table from QualifiedName to IJrsPropertyName and keeps each value. For
		// example, qualifier "DAV:" with local name "getlastmodified" becomes a property name with
		// the same two parts. Every key must be a QualifiedName or the cast fails. An empty table
		// gives an empty result.
		QualifiedName qname;
		for (Enumeration keyNames = properties.keys(); keyNames.hasMoreElements(); retValue.put(JrsRepositoryFactory
				.getInstance().createPropertyName(qname.getQualifier(), qname.getLocalName()), properties.get(qname))) {
			// The for-update clause runs after this body, so qname is always assigned before put
			// uses it.
			qname = (QualifiedName) keyNames.nextElement();
		}

		return retValue;
	}

	/**
	 * Sets a list of properties on the resource. The parameter properties must contain <IJrsPropertyName> to <String>
	 * mappings.
	 * 
	 * @param properties
	 *            Containes the list of properties that should be set.
	 * @throws JrsInternalException
	 *             If an unexpected exception occurs.
	 * @throws JrsResourceNotFoundException
	 *             If the resource for which the properties should be saved does not exis.
	 * @throws JrsMultiStatusException
	 *             If the target of the properties exist, but the server encounters a problem.
	 * @throws JrsResourceLockedException
	 *             If the resource to which properties should be saved is locked.
	 * @throws JrsMalformedURLException
	 *             If the URL pointing to the resource is malformed.
	 * @throws JrsAuthorizationRequiredException
	 *             If authorization to access the repository is needed.
	 */
	public void setProperties(Vector properties) throws JrsInternalException, JrsResourceNotFoundException,
			JrsMultiStatusException, JrsResourceLockedException, JrsMalformedURLException,
			JrsAuthorizationRequiredException {
		RepLog.getLogger().trace();
		mResource.setProperties(properties, null);
	}

	/**
	 * Removes a list of properties from the resource. The parameter properties must be Strings (name of the property to
	 * be deleted). Standard properties can not be removed removed.
	 * 
	 * @param properties
	 *            The properties to be removed.
	 * @throws JrsInternalException
	 *             If an unexpected error occurs.
	 * @throws JrsResourceNotFoundException
	 *             If the resource for which the properties should be removed does not exist.
	 * @throws JrsMultiStatusException
	 *             If only some of the properties could be removed.
	 * @throws JrsResourceLockedException
	 *             If the resource for which the properties should be removed is locked by another user.
	 * @throws JrsMalformedURLException
	 *             If the URL pointing to the resource is malformed.
	 * @throws JrsAuthorizationRequiredException
	 *             If authorization to access the repository is needed.
	 */
	public void removeProperties(Vector properties) throws JrsInternalException, JrsResourceNotFoundException,
			JrsMultiStatusException, JrsResourceLockedException, JrsMalformedURLException,
			JrsAuthorizationRequiredException {
		RepLog.getLogger().trace();
		mResource.removeProperties(properties, null);
	}

	/**
	 * Sets the authentication values on this container.
	 * 
	 * @param id
	 *            The id to be used for authentication.
	 * @param pwd
	 *            The password to be used for authentication.
	 */
	public void setAuthentication(String id, String pwd) {
		RepLog.getLogger().trace();
		// Credentials go to the nearest RepositoryWebdavContainer, starting with this resource
		// itself. Only that one container is updated. If no ancestor is one, nothing happens.
		IResource parent = this;
		if (parent instanceof RepositoryWebdavContainer) {
			RepositoryWebdavContainer rwc = (RepositoryWebdavContainer) parent;
			rwc.setAuthentication(id, pwd);
		} else {

			// The loop condition ends the walk right after a container is found or the root has
			// been passed.
			while ((parent != null) && (!(parent instanceof RepositoryWebdavContainer))) {
				parent = parent.getParent();
				if (parent instanceof RepositoryWebdavContainer) {
					RepositoryWebdavContainer rwc = (RepositoryWebdavContainer) parent;
					rwc.setAuthentication(id, pwd);
				}
			}
		}
	}

	/**
	 * Returns the repository container within which the current resource is located.
	 * 
	 * @return The container within which the current resource is contained.
	 */
	public IJrsContainerDescriptor getContainerDescriptor() {
		RepLog.getLogger().trace();
		IJrsContainerDescriptor descriptor = null;
		boolean found = false;
		IResource parent = this;

		// This resource is checked first, then its ancestors upward. The first matching ancestor
		// supplies the descriptor. If none matches, null is returned.
		if (parent instanceof RepositoryWebdavContainer) {
			descriptor = ((RepositoryWebdavContainer) parent).getDescriptor();
		} else if (parent instanceof RepositoryMyObjectsContainer) {
			descriptor = ((RepositoryMyObjectsContainer) parent).getDescriptor();
		} else if (parent instanceof RepositorySharedObjectsContainer) {
			descriptor = ((RepositorySharedObjectsContainer) parent).getDescriptor();
		} else if (parent instanceof RepositoryLocalFolderContainer) {
			descriptor = ((RepositoryLocalFolderContainer) parent).getDescriptor();
		} else if (parent instanceof RepositoryWebdavContainerInValid) {
			descriptor = ((RepositoryWebdavContainerInValid) parent).getDescriptor();
		} else if (parent instanceof RepositoryMyObjectsContainerInvalid) {
			descriptor = ((RepositoryMyObjectsContainerInvalid) parent).getDescriptor();
		} else if (parent instanceof RepositorySharedObjectsContainerInValid) {
			descriptor = ((RepositorySharedObjectsContainerInValid) parent).getDescriptor();
		} else {
			// Stops at the topmost resource (getParent() returns null) or at the first match.
			while ((parent.getParent() != null) && (!found)) {
				parent = parent.getParent();

				if (parent instanceof RepositoryWebdavContainer
						|| parent instanceof RepositoryWebdavContainerInValid) {
					descriptor = ((RepositoryWebdavContainer) parent).getDescriptor();
					found = true;
				} else if (parent instanceof RepositoryMyObjectsContainer) {
					descriptor = ((RepositoryMyObjectsContainer) parent).getDescriptor();
					found = true;
				} else if (parent instanceof RepositorySharedObjectsContainer) {
					descriptor = ((RepositorySharedObjectsContainer) parent).getDescriptor();
					found = true;
				} else if (parent instanceof RepositoryLocalFolderContainer) {
					descriptor = ((RepositoryLocalFolderContainer) parent).getDescriptor();
					found = true;
				}
			}
		}
		return descriptor;
	}

	/**
	 * Returns the IResource within which the current resource is contained. (The webdav Container)
	 * 
	 * @return The IResource within which the current resource is contained.
	 */
	public RepositoryResource getWebdavContainerRootResource() {
		RepLog.getLogger().trace();
		boolean found = false;
		RepositoryResource resource = null;
		IResource parent = this;
		// Same lookup order as getContainerDescriptor, but returns the container resource itself.
		// The result is null when no ancestor matches.
		if (parent instanceof RepositoryWebdavContainer) {
			resource = (RepositoryWebdavContainer) parent;
		} else if (parent instanceof RepositoryMyObjectsContainer) {
			resource = (RepositoryMyObjectsContainer) parent;
		} else if (parent instanceof RepositorySharedObjectsContainer) {
			resource = (RepositorySharedObjectsContainer) parent;
		} else if (parent instanceof RepositoryLocalFolderContainer) {
			resource = (RepositoryLocalFolderContainer) parent;
		} else if (parent instanceof RepositoryWebdavContainerInValid) {
			resource = (RepositoryWebdavContainerInValid) parent;
		} else if (parent instanceof RepositoryMyObjectsContainerInvalid) {
			resource = (RepositoryMyObjectsContainerInvalid) parent;
		} else if (parent instanceof RepositorySharedObjectsContainerInValid) {
			resource = (RepositorySharedObjectsContainerInValid) parent;
		} else {
			while ((parent.getParent() != null) && (!found)) {
				parent = parent.getParent();

				if (parent instanceof RepositoryWebdavContainer) {
					resource = (RepositoryWebdavContainer) parent;
					found = true;
				} else if (parent instanceof RepositoryMyObjectsContainer) {
					resource = (RepositoryMyObjectsContainer) parent;
					found = true;
				} else if (parent instanceof RepositorySharedObjectsContainer) {
					resource = (RepositorySharedObjectsContainer) parent;
					found = true;
				} else if (parent instanceof RepositoryLocalFolderContainer) {
					resource = (RepositoryLocalFolderContainer) parent;
					found = true;
				} else if (parent instanceof RepositoryMyObjectsContainer) {
					resource = (RepositoryMyObjectsContainer) parent;
					found = true;
				}
			}
		}

		return resource;
	}

	/**
	 * Returns the value for a single property.
	 * 
	 * @param columnIndex
	 *            The index of the column of which the value should be retrieved.
	 * @return The value of the given column.
	 */
	public String getDetailsValue(int columnIndex) {
		try {
			Hashtable props;
			IJrsPropertyName propName;
			Enumeration props_Names;
			// columnIndex uses the DETAIL_ID_* values. Unknown indexes give an empty string.
			switch (columnIndex) {
			case RepositoryResource.DETAIL_ID_NAME:
				return getName();

			case RepositoryResource.DETAIL_ID_SIZE:
				// Size, type and date each refetch all properties and look for the "DAV:" entry
				// with the matching local name. A missing entry gives an empty string.
				props = getProperties();
				props_Names = props.keys();

				while (props_Names.hasMoreElements()) {
					propName = (IJrsPropertyName) props_Names.nextElement();

					if (propName.getQualifier().equals("DAV:")) {
						if (propName.getLocalPart().equals("getcontentlength")) {
							return (String) props.get(propName);
						}
					}
				}

				return "";

			case RepositoryResource.DETAIL_ID_TYPE:
				props = getProperties();
				props_Names = props.keys();

				while (props_Names.hasMoreElements()) {
					propName = (IJrsPropertyName) props_Names.nextElement();

					if (propName.getQualifier().equals("DAV:")) {
						if (propName.getLocalPart().equals("getcontenttype")) {
							return (String) props.get(propName);
						}
					}
				}

				return "";

			case RepositoryResource.DETAIL_ID_DATE:
				props = getProperties();
				props_Names = props.keys();

				while (props_Names.hasMoreElements()) {
					propName = (IJrsPropertyName) props_Names.nextElement();

					if (propName.getQualifier().equals("DAV:")) {
						if (propName.getLocalPart().equals("getlastmodified")) {
							return (String) props.get(propName);
						}
					}
				}

				return "";
				
			case RepositoryResource.DETAIL_ID_PHYSICAL_LOCATION:
				String baseURL = getContainerDescriptor().getBaseUrl();	
				if (baseURL.startsWith("file://file")) {
					String result = getContainerDescriptor().getBaseUrl();
					result = result.substring("file://file/".length());					
					return result;
				} else {					
					return getPath();
				}

			default:
				return "";
			}
		} catch (JrsInternalException e) {
			RepLog.getLogger().error(
					"Retrieving of general Properties for '" + getPath() + "' failed. (" + e.getMessage() + ")", e);
			return "Error retrieving Property";
		} catch (JrsMalformedURLException e) {
			RepLog.getLogger().error(
					"Retrieving of general Properties for '" + getPath() + "' failed. (" + e.getMessage() + ")", e);
			return "Error retrieving Property";
		} catch (JrsResourceNotFoundException e) {
			RepLog.getLogger().error(
					"Retrieving of general Properties for '" + getPath() + "' failed. (" + e.getMessage() + ")", e);
			return "Error retrieving Property";
		} catch (JrsAuthorizationRequiredException e) {
			RepLog.getLogger().error(
					"Retrieving of general Properties for '" + getPath() + "' failed. (" + e.getMessage() + ")", e);
			return "Error retrieving Property";
		}
	}

	/**
	 * @see org.eclipse.ui.views.properties.IPropertySource#getEditableValue()
	 */
	public Object getEditableValue() {
		return null;
	}

	/**
	 * 
	 * @see org.eclipse.ui.views.properties.IPropertySource#getPropertyDescriptors()
	 */
	public IPropertyDescriptor[] getPropertyDescriptors() {
		return propertyDescriptors;
	}

	/**
	 * 
	 * @see org.eclipse.ui.views.properties.IPropertySource#getPropertyValue(Object)
	 */
	public Object getPropertyValue(Object id) {
		// id must be one of the Integer IDs from the static block; any other type fails the cast.
		return getDetailsValue(((Integer) id).intValue());
	}

	/**
	 * @see org.eclipse.ui.views.properties.IPropertySource#isPropertySet(Object)
	 */
	public boolean isPropertySet(Object id) {
		// No detail has a default to reset to, so none is reported as set.
		return false;
	}

	/**
	 * resetPropertyValue is not implemented
	 * 
	 * @see org.eclipse.ui.views.properties.IPropertySource#resetPropertyValue(Object)
	 */
	public void resetPropertyValue(Object id) {
	}

	/**
	 * setPropertyValue is not implemented
	 * 
	 * @see org.eclipse.ui.views.properties.IPropertySource#setPropertyValue(Object,Object)
	 */
	public void setPropertyValue(Object id, Object value) {
	}
}
