/*
 * Represents one WebDAV collection (a directory on the server) and lets callers create
 * subdirectories and files in it, read its descriptor and name, and list its members either in
 * server order or sorted by display name. Each server operation builds a DAV handle from the
 * collection URL with a client borrowed from the container through getDavClient, and hands that
 * client back with putDavClient after use, mostly in finally blocks. WebDAV status codes reported
 * by the server are turned into the matching Jrs exception types, and unrecognised failures are
 * wrapped in JrsInternalException. Listings wrap each member in a JrsDirectoryEntry holding a new
 * JrsCollection or JrsFile, and the resource descriptor is cached in mDescriptor until a refresh
 * is requested.
 */
package com.sap.sdb.tools.jrs.impl;

import com.sap.sdb.tools.jrs.api.IJrsCollection;
import com.sap.sdb.tools.jrs.api.IJrsFile;
import com.sap.sdb.tools.jrs.api.IJrsResourceDescriptor;
import com.sap.sdb.tools.jrs.api.JrsAncestorLockedException;
import com.sap.sdb.tools.jrs.api.JrsAuthorizationRequiredException;
import com.sap.sdb.tools.jrs.api.JrsContainerNotFoundException;
import com.sap.sdb.tools.jrs.api.JrsInternalException;
import com.sap.sdb.tools.jrs.api.JrsMalformedURLException;
import com.sap.sdb.tools.jrs.api.JrsMissingParentException;
import com.sap.sdb.tools.jrs.api.JrsNameInUseException;
import com.sap.sdb.tools.jrs.api.JrsResourceLockedException;
import com.sap.sdb.tools.jrs.api.JrsResourceNotFoundException;
import com.sap.sdb.tools.jrs.api.JrsSystemException;
import com.sap.sdb.webdav.client.DAVCollectionHandle;
import com.sap.sdb.webdav.client.DAVFileHandle;
import com.sap.sdb.webdav.client.DAVResourceHandle;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import org.eclipse.webdav.ILocator;
import org.eclipse.webdav.internal.kernel.ClientException;
import org.eclipse.webdav.internal.kernel.DAVException;
import org.eclipse.webdav.internal.kernel.WebDAVException;

/**
 * Implements a collection of typically IJrsFile objects.<br> The interface
 * <code>IJrsCollection</code> offers following functionality to collections:
 * <ul>
 * <li>create a Directory</li>
 * <li>create a file in a directory</li>
 * <li>getName</li>
 * <li>getDescriptor</li>
 * <li>dir</li>
 * <li>dirByName</li>
 * </ul>
 */
public class JrsCollection extends JrsResource implements IJrsCollection {
	/**
	 * Cached descriptor of this collection, filled lazily by getDescriptor and getName and
	 * reloaded only when getDescriptor is called with refresh set to true.
	 */
	private JrsResourceDescriptor mDescriptor = null;

	/**
	 * Constructor. Creates a JrsCollection object.
	 * 
	 * @param container
	 *            The container the collection will belong to.
	 * @param url
	 *            The URI path to the collection.
	 * @throws JrsInternalException
	 * @throws MalformedURLException
	 */
	public JrsCollection(JrsDocumentContainer container, String url)
			throws JrsInternalException, MalformedURLException {
		// The URL is passed unchanged to the base class together with the container, which
		// supplies the DAV clients for all later requests.
		super(url, 2, container);
		JrsLog.getLogger().trace();
	}
	
	/**
	 * Builds the wrapper from the resource URL of a locator the server handed back, such as that
	 * of a freshly created directory or of a listed member.
	 */
	protected JrsCollection(JrsDocumentContainer container, ILocator locator)
		throws JrsInternalException, MalformedURLException {
		super(locator.getResourceURL(), 2, container);
		JrsLog.getLogger().trace();
	}
	
	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.jrs.api.IJrsResource#getInternalResourceURL()
	 */
	public String getInternalResourceURL() {
		JrsLog.getLogger().trace();
		// Answers from the locator held by the base class, so no server request is made.
		return mResourceLocator.getResourceURL();
	}


	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.jrs.api.IJrsCollection#createDirectory(java.lang.String, java.util.Collection)
	 */
	public IJrsCollection createDirectory(String name, Collection lockTokens)
			throws JrsContainerNotFoundException,
			JrsInternalException,
			JrsNameInUseException,
			JrsMissingParentException,
			JrsResourceLockedException,
			JrsAncestorLockedException,
			JrsMalformedURLException,
			JrsAuthorizationRequiredException {
			JrsLog.getLogger().trace();
		// A null name is rejected before any client is borrowed, so nothing has to be handed back
		// on this path.
		if (name == null) {
			JrsLog.getLogger().trace("Invalid parameter: name");
			throw new JrsInternalException("Invalid parameter: name");
		}
		DAVCollectionHandle collection = null;
		try {
			String resourceURL = mResourceLocator.getResourceURL();
			if (name.startsWith("/")) {
				if (resourceURL.endsWith("/")) {
					collection = new DAVCollectionHandle(mContainer
							.getDavClient(), resourceURL.substring(0,
							resourceURL.length()-1) + name);
				} else {
					collection = new DAVCollectionHandle(mContainer
							.getDavClient(), resourceURL + name);
				}
			} else {
				if (resourceURL.endsWith("/")) {
							collection = new DAVCollectionHandle(mContainer
							.getDavClient(), resourceURL + name);
						} else {
							collection = new DAVCollectionHandle(mContainer
							.getDavClient(), resourceURL + "/" + name);
					 	}
			}
			// Creates the directory on the server under the caller's lock tokens; the returned
			// wrapper takes the locator the handle reports afterwards.
			collection.mkdir(lockTokens);
			return new JrsCollection(mContainer, collection.getLocator());
		} catch (ClientException e) {
			JrsLog.getLogger().trace(
					"Client Exception: " + e.getMessage(), e);
			// In WebDAV a 405 on directory creation means something already exists at that URL,
			// hence the name-in-use mapping; 403 is reported as a locked ancestor and 409 as a
			// missing intermediate directory.
			if (e.getStatusCode() == 405) {
				throw new JrsNameInUseException(
						"Could not create directory '" + name
								+ "'. The name is already in use. Choose another one.",
						e);
			}else if (e.getStatusCode() == 403) {
				throw new JrsAncestorLockedException(
						"Could not create directory '" + name
								+ "'. An ancestor directory is locked. Provide a proper lock token to create the directory.",
						e);	
			}else if (e.getStatusCode() == 409) {
				throw new JrsMissingParentException(
						"Could not create directory '" + name
								+ "'. A parent directory is missing. Create all directories occuring in the path.",
						e);
			} else if (e instanceof WebDAVException) {
				// 423 (Locked) is only checked when the client exception is also a
				// WebDAVException; any other code ends up wrapped as an internal error.
				if (((WebDAVException) e).getStatusCode() == 423) {
					throw new JrsResourceLockedException(
							"Could not create directory '" + name
									+ "'. A parent directory is locked.", e);
				} else {
					throw new JrsInternalException(e.getMessage(), e);
				}
			} else {
				throw new JrsInternalException(e.getMessage(), e);
			}
		} catch (DAVException e) {
			JrsLog.getLogger().trace("DAV Exception: " + e.getMessage(), e);
			// Only 423 and 401 (Unauthorized) get their own exception types here; every other DAV
			// failure is wrapped in JrsInternalException with the server message.
			if (e instanceof WebDAVException) {
				if (((WebDAVException) e).getStatusCode() == 423) {
					throw new JrsResourceLockedException(
							"Could not create directory '" + name
									+ "'. A parent directory is locked.", e);
				} else if (((WebDAVException) e).getStatusCode() == 401) {
					throw new JrsAuthorizationRequiredException(
							"Authorization required for creating directory '"
									+ name + "'", e);

				} else {
					throw new JrsInternalException(e.getMessage(), e);
				}
			} else {
				throw new JrsInternalException(e.getMessage(), e);
			}
		} catch (MalformedURLException e) {
			JrsLog.getLogger().trace(
				"Malformed URL Exception: " + e.getMessage(), e);
			// A URL that cannot be parsed after joining is reported as JrsMalformedURLException,
			// keeping the original as cause.
			throw new JrsMalformedURLException(e.getMessage(), e);
		}
		finally {
			// hand the DAV client back to the container
			if (collection != null) {
				// The null check covers the case where no handle was ever built, so there is no
				// handle to take the client from.
				mContainer.putDavClient(collection.getXDAVClient());
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.jrs.api.IJrsCollection#createFile(java.lang.String, java.lang.String, java.io.InputStream, java.util.Collection)
	 */
	public IJrsFile createFile(String name, String contenttype,
			InputStream content, Collection lockTokens)
			throws JrsInternalException,
			DAVException,
			JrsResourceNotFoundException,
			JrsMissingParentException,
			JrsResourceLockedException,
			JrsAncestorLockedException,
			JrsMalformedURLException,
			JrsAuthorizationRequiredException {
		JrsLog.getLogger().trace();
		// All three arguments are checked up front, so a null name, content type or stream yields
		// JrsInternalException before any client is borrowed.
		if (name == null) {
			JrsLog.getLogger().trace("Invalid parameter: name");
			throw new JrsInternalException("Invalid parameter: name");
		}
		if (contenttype == null) {
			JrsLog.getLogger().trace("Invalid parameter: contenttype");
			throw new JrsInternalException("Invalid parameter: contenttype");
		}
		if (content == null) {
			JrsLog.getLogger().trace("Invalid parameter: content");
			throw new JrsInternalException("Invalid parameter: content");
		}
		DAVFileHandle file = null;
		try {
			String resourceURL = mResourceLocator.getResourceURL();
			// The file URL is joined the same way as in createDirectory, with exactly one slash
			// between collection URL and name.
			if (name.startsWith("/")) {
				if (resourceURL.endsWith("/")) {
					file = new DAVFileHandle(mContainer
							.getDavClient(), resourceURL.substring(0,
							resourceURL.length()-1) + name);
				} else {
					file = new DAVFileHandle(mContainer
							.getDavClient(), resourceURL + name);
				}
			} else {
				if (resourceURL.endsWith("/")) {
							file = new DAVFileHandle(mContainer
							.getDavClient(), resourceURL + name);
						} else {
							file = new DAVFileHandle(mContainer
							.getDavClient(), resourceURL + "/" + name);
					 	}
			}
			// Writes the stream with the given content type to the new URL under the caller's lock
			// tokens; the returned JrsFile wraps the handle's locator.
			file.setContent(contenttype, content, lockTokens);
			return new JrsFile(mContainer, file.getLocator());
		} catch (DAVException e) {
			JrsLog.getLogger().trace("DAV Exception: " + e.getMessage(), e);
			// WebDAV codes map as 404 to not found, 403 to locked ancestor, 401 to authorization
			// required, 409 to missing parent and 423 to locked; any other code is wrapped
			// together with the server message.
			if (e instanceof WebDAVException) {
				if (((WebDAVException) e).getStatusCode() == 404) {
					throw new JrsResourceNotFoundException("File '" + name
							+ "' does not exist.", e);
				} else if (((WebDAVException) e).getStatusCode() == 403) {
					throw new JrsAncestorLockedException(
					"Could not create file '" + name
							+ "'. An ancestor directory is locked. Provide a proper lock token to create the file.",
					e);
				} else if (((WebDAVException) e).getStatusCode() == 401) {
					throw new JrsAuthorizationRequiredException(
							"Authorization required for creating directory '"
									+ name + "'", e);
				} else if (((WebDAVException) e).getStatusCode() == 409) {
					throw new JrsMissingParentException(
							"Could not create file '" + name
									+ "'. A parent directory is missing. Create all directories occuring in the path.",
							e);
				} else if (((WebDAVException) e).getStatusCode() == 423) {
					throw new JrsResourceLockedException("Could not create file '"
							+ name + "'. A parent directory is locked.", e);
				} else {
					throw new JrsInternalException("Could not create file '"
							+ name + "'. Internal Error occured ["
							+ e.getMessage() + "]", e);
				}
			} else {
				// A DAVException that is not a WebDAVException is rethrown unchanged, which is why
				// DAVException is part of the throws clause.
				throw e;
			}
		} catch (MalformedURLException e) {
			JrsLog.getLogger().trace(
					"Malformed URL Exception: " + e.getMessage(), e);
			throw new JrsMalformedURLException(e.getMessage(), e);
		}
		finally {
			if (file != null) {
				// Hands the borrowed client back whether the write succeeded or threw.
				mContainer.putDavClient(file.getXDAVClient());
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.jrs.api.IJrsCollection#createFile(java.lang.String)
	 */
	public IJrsFile createFile(String name) throws JrsInternalException,
			JrsAncestorLockedException,
			JrsMalformedURLException {
		JrsLog.getLogger().trace();
		// Unlike the other createFile, nothing is sent to the server here: the method only forms
		// the file URL and wraps the handle's locator, so the returned JrsFile can point at a
		// resource the server does not hold yet.
		if (name == null) {
			JrsLog.getLogger().trace("Invalid parameter: name");
			throw new JrsInternalException("Invalid parameter: name");
		}
		DAVFileHandle file = null;
		try {
			String resourceURL = mResourceLocator.getResourceURL();
			// Same single-slash URL join as in the other create methods.
			if (name.startsWith("/")) {
				if (resourceURL.endsWith("/")) {
					file = new DAVFileHandle(mContainer
							.getDavClient(), resourceURL.substring(0,
							resourceURL.length()-1) + name);
				} else {
					file = new DAVFileHandle(mContainer
							.getDavClient(), resourceURL + name);
				}
			} else {
				if (resourceURL.endsWith("/")) {
							file = new DAVFileHandle(mContainer
							.getDavClient(), resourceURL + name);
						} else {
							file = new DAVFileHandle(mContainer
							.getDavClient(), resourceURL + "/" + name);
					 	}
			}
			return new JrsFile(mContainer, file.getLocator());
		} catch (MalformedURLException e) {
			JrsLog.getLogger().trace(
					"Malformed URL Exception: " + e.getMessage(), e);
			throw new JrsMalformedURLException(e.getMessage(), e);
		}
		finally {
			if (file != null) {
				mContainer.putDavClient(file.getXDAVClient());
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.jrs.api.IJrsResource#getDescriptor(boolean)
	 */
	public IJrsResourceDescriptor getDescriptor(boolean refresh)
			throws JrsInternalException,
			JrsResourceNotFoundException,
			JrsSystemException,
			JrsMalformedURLException,
			JrsAuthorizationRequiredException {
		JrsLog.getLogger().trace();
		// The descriptor is fetched on the first call or when refresh is true; otherwise the
		// cached object is returned with no request.
		if (refresh || mDescriptor == null) {
			DAVResourceHandle resource = getDavCollectionHandle();
			try {
				mDescriptor = JrsResourceDescriptor.getDescriptor(resource);
			} catch (Exception e) {
				// The client is handed back here because a failure skips the hand-back that
				// follows the try block.
				mContainer.putDavClient(resource.getXDAVClient());
				// Exceptions already of a declared Jrs type pass through unchanged; anything else,
				// runtime exceptions included, is wrapped in JrsInternalException.
				if (e instanceof JrsInternalException) {
					throw (JrsInternalException) e;
				} else if (e instanceof JrsResourceNotFoundException) {
					throw (JrsResourceNotFoundException) e;
				} else if (e instanceof JrsSystemException) {
					throw (JrsSystemException) e;
				} else if (e instanceof JrsMalformedURLException) {
					throw (JrsMalformedURLException) e;
				} else if (e instanceof JrsAuthorizationRequiredException) {
					throw (JrsAuthorizationRequiredException) e;
				} else {
					throw new JrsInternalException(e.getMessage(), e);
				}
			}
			mContainer.putDavClient(resource.getXDAVClient());
		}
		return mDescriptor;
	}

	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.jrs.api.IJrsResource#getName()
	 */
	public String getName() throws JrsInternalException, JrsSystemException,
		JrsMalformedURLException, JrsAuthorizationRequiredException {
		JrsLog.getLogger().trace();
		DAVCollectionHandle col = null;
		try {			
			// A collection handle is borrowed on every call, even when mDescriptor is already set
			// and no request goes through it.
			col = getDavCollectionHandle();		
			if (mDescriptor == null) {
				mDescriptor = JrsResourceDescriptor.getDescriptor(col);
			}
			// The name comes from the descriptor's display name, whether that descriptor was
			// cached or fetched just now.
			String displayname = mDescriptor.getDisplayname();
			mContainer.putDavClient(col.getXDAVClient());
			col=null;
			return displayname;
		} catch (JrsResourceNotFoundException e) {
			// Only a missing resource triggers the fallback; other exceptions from loading the
			// descriptor propagate to the caller.
			if(col!=null)
				mContainer.putDavClient(col.getXDAVClient());
			// fall back to the last path segment of the URL
			return getRightmostResource(col.getLocator().getResourceURL());
		}
	}

	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.jrs.api.IJrsCollection#dir()
	 */
	public Enumeration dir() throws JrsInternalException,
			JrsResourceNotFoundException,
			JrsMalformedURLException,
			JrsAuthorizationRequiredException {
		JrsLog.getLogger().trace();
		DAVResourceHandle handle = null;
		// Holds the display name of the member being processed so a 404 or 401 can name it in the
		// message; it stays empty if the failure comes before the first member is read.
		String handleDisplayName = "";
		try {
			JrsEnumeration result = new JrsEnumeration();
			handle = getDavCollectionHandle();
			// The member list is fetched first and the collection's client is handed back at once;
			// clearing handle keeps the finally block from returning it a second time.
			Enumeration members = ((DAVCollectionHandle) handle).getMembers();
			mContainer.putDavClient(handle.getXDAVClient());
			handle = null;
			while (members.hasMoreElements()) {
				handle = (DAVResourceHandle) members.nextElement();
				handleDisplayName = handle.getDisplayName();
				// Collection handles become JrsCollection entries and every other member becomes a
				// JrsFile entry, in the order the server returned them.
				if (handle instanceof DAVCollectionHandle) {					
					result.add(new JrsDirectoryEntry(new JrsCollection(
							mContainer,
							handle.getLocator())));
				} else {					
					result.add(new JrsDirectoryEntry(new JrsFile(
							mContainer,
							handle.getLocator())));
				}
				// Each member's client is handed back once its entry is built, so only a member
				// that failed midway is left for the finally block.
				mContainer.putDavClient(handle.getXDAVClient());
				handle = null;
			}
			return result;		
		} catch (DAVException e) {
			JrsLog.getLogger().trace("DAV Exception: " + e.getMessage(), e);
			if (e instanceof WebDAVException) {
				if (((WebDAVException) e).getStatusCode() == 404) {
					if (!handleDisplayName.equals("")) {
						throw new JrsResourceNotFoundException("Directory '"
								+ handleDisplayName + "' does not exist.", e);
					} else {
						throw new JrsResourceNotFoundException(
								"Directory does not exist.", e);
					}
				}
				if (((WebDAVException) e).getStatusCode() == 401) {
					if (!handleDisplayName.equals("")) {
						throw new JrsAuthorizationRequiredException(
								"Authorization required for accessing directory '"
										+ handleDisplayName + "'", e);
					} else {
						throw new JrsAuthorizationRequiredException(
								"Authorization required for accessing directory",
								e);
					}
				}
			}
			// Any other failure, including a DAVException that is not a WebDAVException, becomes a
			// generic JrsInternalException.
			throw new JrsInternalException(
					"Failed to retrieve directory entries.", e);
		} catch (MalformedURLException e) {
			JrsLog.getLogger().trace(
					"Malformed URL Exception: " + e.getMessage(), e);
			throw new JrsMalformedURLException(e.getMessage(), e);
		}
		finally {
			if (handle != null) {
				mContainer.putDavClient(handle.getXDAVClient());
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.jrs.api.IJrsCollection#dirByName(boolean)
	 */
	public Enumeration dirByName(boolean descending)
			throws JrsInternalException,
			JrsResourceNotFoundException,
			JrsSystemException,
			JrsMalformedURLException,
			JrsAuthorizationRequiredException {
		JrsLog.getLogger().trace();
		// Collections and files are sorted in separate vectors and only joined into the result
		// after all members have been read.
		Vector collections = new Vector();
		Vector files = new Vector();
		JrsEnumeration result = new JrsEnumeration();
		DAVResourceHandle handle = null;
		String handleDisplayName = "";
		try {
			handle = getDavCollectionHandle();
			Enumeration members = ((DAVCollectionHandle) handle).getMembers();
			mContainer.putDavClient(handle.getXDAVClient());
			handle = null; // avoid returning the client twice in the finally block
			while (members.hasMoreElements()) {
				// The per-member try lets a single member be skipped on a 404 without aborting the
				// whole listing.
				try {
					handle = (DAVResourceHandle) members.nextElement();
					// insertion sort by display name, case-insensitive
					if (handle instanceof DAVCollectionHandle) {
						DAVCollectionHandle col = (DAVCollectionHandle) handle;
						String colName = col.getDisplayName();
						if (collections.size() == 0) {
							collections.add(new JrsDirectoryEntry(
									new JrsCollection(mContainer, col
											.getLocator())));
						} else {
							int pos = 0;
							boolean ready = false;							
							// Ascending, the new entry goes before the first entry whose name
							// compares greater ignoring case, so equal names keep arrival order:
							// with 'a' and 'c' present, 'B' stops at 'c', lands at position 1 and
							// gives a, B, c. Descending tests less-than instead, so 'B' into c, a
							// stops at 'a' and gives c, B, a.
							while (!ready && pos < collections.size()) {
								if (!descending) {
									// Existing entries are compared by the display name from their
									// cached descriptor; for a collection, getDescriptor(false)
									// fetches it on first use, so this comparison can itself make
									// a request and throw.
									if (((JrsDirectoryEntry) collections.get(pos))
											.getCollectionHandle()
											.getDescriptor(false)
											.getDisplayname()
											.compareToIgnoreCase(colName) > 0) {
										ready = true;
									}
								} else {
									if (((JrsDirectoryEntry) collections.get(pos))
											.getCollectionHandle()
											.getDescriptor(false)
											.getDisplayname()
											.compareToIgnoreCase(colName) < 0) {
										ready = true;
									}
								}
								if (!ready) {
									pos++;
								}
							}
							// When no entry stopped the loop, pos equals the size and the entry is
							// appended at the end.
							collections.add(pos, new JrsDirectoryEntry(
									new JrsCollection(mContainer, col
											.getLocator())));
						}
					} else if (handle instanceof DAVFileHandle) {
						DAVFileHandle file = (DAVFileHandle) handle;
						String fileName = file.getDisplayName();
						if (files.size() == 0) {
							files.add(new JrsDirectoryEntry(new JrsFile(
									mContainer,
									file.getLocator())));
						} else {
							int pos = 0;
							boolean ready = false;							
							while (!ready && pos < files.size()) {
								if (!descending) {
									// Files use the same insertion rule, comparing through each
									// file handle's descriptor.
									if (((JrsDirectoryEntry) files.get(pos))
											.getFileHandle().getDescriptor(
													false).getDisplayname()
											.compareToIgnoreCase(fileName) > 0) {
										ready = true;
									}
								} else {
									if (((JrsDirectoryEntry) files.get(pos))
											.getFileHandle().getDescriptor(
													false).getDisplayname()
											.compareToIgnoreCase(fileName) < 0) {
										ready = true;
									}
								}
								if (!ready) {
									pos++;
								}
							}
							files.add(pos, new JrsDirectoryEntry(
									new JrsFile(mContainer, file.getLocator())));
						}
					}
				} catch (DAVException e) {
					JrsLog.getLogger().trace(
							"DAV Exception: " + e.getMessage(), e);
					// members that vanished meanwhile (404) are skipped
					if (!(e instanceof WebDAVException)
							|| ((WebDAVException) e).getStatusCode() != 404) {
						throw new JrsInternalException(
								"Failed to retrieve directory entries.", e);
					}
				} catch (MalformedURLException e) {
					JrsLog.getLogger().trace(
							"Malformed URL Exception: " + e.getMessage(), e);
					throw new JrsMalformedURLException(e.getMessage(), e);
				}
				finally {
					if (handle != null) {
						// Returns this member's client whether it was added, skipped or failed,
						// and clears handle so the outer finally does not return it again.
						mContainer.putDavClient(handle.getXDAVClient());
						handle = null;
					}
				}
			}
			// Ascending lists all collections before files; descending puts files first and each
			// group in reverse order, so the whole listing mirrors the ascending one apart from
			// ties.
			if (!descending) {
				Iterator iter = collections.iterator();
				while (iter.hasNext()) {
					result.add(iter.next());
				}
				iter = files.iterator();
				while (iter.hasNext()) {
					result.add(iter.next());
				}
			} else {
				Iterator iter = files.iterator();
				while (iter.hasNext()) {
					result.add(iter.next());
				}
				iter = collections.iterator();
				while (iter.hasNext()) {
					result.add(iter.next());
				}
			}
			return result;
		} catch (DAVException e) {
			JrsLog.getLogger().trace("DAV Exception: " + e.getMessage(), e);
			if (e instanceof WebDAVException) {
				if (((WebDAVException) e).getStatusCode() == 404) {
					DAVCollectionHandle dirHandle = null;
					try {
						// A second handle is borrowed only to read the directory's display name
						// for the message; if that read fails as well, a message without the name
						// is thrown.
						dirHandle = getDavCollectionHandle();
						throw new JrsResourceNotFoundException("Directory '"
								+ dirHandle.getDisplayName()
								+ "' does not exist.", e);
					} catch (DAVException ex) {
						throw new JrsResourceNotFoundException(
								"Directory does not exist.", e);
					} finally {
						if (dirHandle != null) {
							// The lookup handle's client is returned whichever exception leaves
							// this block.
							mContainer.putDavClient(dirHandle.getXDAVClient());
						}
					}
				}
				if (((WebDAVException) e).getStatusCode() == 401) {
					DAVCollectionHandle dirHandle = null;
					try {
						// As for 404, the display name is read through a fresh handle, with a
						// plain message as fallback.
						dirHandle = getDavCollectionHandle();
						throw new JrsAuthorizationRequiredException(
								"Authorization required for accessing directory '"
										+ dirHandle
												.getDisplayName() + "'", e);
					} catch (DAVException ex) {
						throw new JrsAuthorizationRequiredException(
								"Authorization required for accessing directory", e);
					} finally {
						if (dirHandle != null) {
							mContainer.putDavClient(dirHandle.getXDAVClient());
						}
					}
				}
			}
			// Any other failure of the collection itself, including one from fetching its members,
			// becomes a generic JrsInternalException.
			throw new JrsInternalException(
					"Failed to retrieve directory entries.", e);
		} finally {
			if (handle != null) {
				mContainer.putDavClient(handle.getXDAVClient());
			}
		}
	}
}
