package com.sap.sdb.webdav.server;

import com.sap.sdb.tools.util.Assert;
import com.sap.sdb.tools.util.DateUtils;
import com.sap.sdb.tools.util.io.IOUtils;
import com.sap.sdb.tools.util.io.UTF8Data;
import com.sap.sdb.webdav.storage.FolderRequiredException;
import com.sap.sdb.webdav.storage.InvalidRangeException;
import com.sap.sdb.webdav.storage.LockConflictException;
import com.sap.sdb.webdav.storage.NestedLocksException;
import com.sap.sdb.webdav.storage.NullResourceException;
import com.sap.sdb.webdav.storage.OwnerElement;
import com.sap.sdb.webdav.storage.ParentLockedException;
import com.sap.sdb.webdav.storage.ParentVanishedException;
import com.sap.sdb.webdav.storage.Range;
import com.sap.sdb.webdav.storage.Repository;
import com.sap.sdb.webdav.storage.Resource;
import com.sap.sdb.webdav.storage.ResourceExistsException;
import com.sap.sdb.webdav.storage.ResourceLockedException;
import com.sap.sdb.webdav.storage.ResourceNameTooLongException;
import com.sap.sdb.webdav.storage.ResourceNotFoundException;
import com.sap.sdb.webdav.storage.ResourceStatus;
import com.sap.sdb.webdav.storage.Transaction;
import com.sap.sdb.webdav.storage.Version;
import com.sap.sdb.webdav.util.Property;
import com.sap.sdb.webdav.util.WebDAVPropertyNames;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;
import java.util.logging.Level;

import org.eclipse.webdav.IContext;
import org.eclipse.webdav.ILocator;
import org.eclipse.webdav.IResponse;
import org.eclipse.webdav.dom.ElementEditor;
import org.eclipse.webdav.dom.LockInfo;
import org.eclipse.webdav.dom.MalformedElementException;
import org.eclipse.webdav.dom.Owner;
import org.eclipse.webdav.dom.Prop;
import org.eclipse.webdav.dom.PropFind;
import org.eclipse.webdav.dom.PropertyUpdate;
import org.eclipse.webdav.http.client.ContentType;
import org.eclipse.webdav.internal.kernel.Status;
import org.eclipse.webdav.internal.utils.URLEncoder;
import org.w3c.dom.Document;

/**
 * WebDAV service (RFC 2518) on top of a repository, extended by the XML specific methods XPUT, XQUERY, XUPDATE and
 * DIR.
 * <p>
 * Only exclusive write locks are supported; shared locks are answered with 501.
 */
public class WebDAVService implements IXDAVService {

    // --- fields -----------------------------------------------------------

    /**
     * Repository implementation.
     */
    private Repository myRepository;
    private String myBaseURL;

    // --- constructor -----------------------------------------------------------

    /**
     * Creates the WebDAV service.
     */
    public WebDAVService(Repository repository, String baseURL) throws MalformedURLException {
        myRepository = repository;
        // The base URL is validated and normalized here; a malformed value makes construction fail
        // with MalformedURLException.
        URL url = new URL(baseURL);
        myBaseURL = url.toString();
    }

    // --- public methods ---------------------------------------------------------

    /**
     * Returns the repository.
     */
    public Repository getRepository() {
        return myRepository;
    }

    /**
     * Returns the base URL of the WebDAV service.
     */
    public String getBaseURL() {
        return myBaseURL;
    }

    /**
     * Returns the version of the repository.
     */
    public Version getRepositoryVersion() {
        return myRepository.getVersion();
    }

    /**
     * Returns true if the locator points to the root.
     */
    public boolean isRoot(ILocator myLocator) {
        try {
            // An empty relative path means the root. A locator outside the base URL is reported as
            // not being the root instead of throwing.
            return (getRelativePath(myLocator).length() == 0);
        } catch (IOException e) {
            return false;
        }
    }

    // --- IXDAVService ---------------------------------------------------------

    /**
     * (non-Javadoc)
     *
     * @see IXDAVService#baselineControl(ILocator, IContext, Document)
     */
    public IResponse baselineControl(ILocator locator, IContext context, Document body) throws IOException {
        return new ServerResponse(Status.NOT_IMPLEMENTED);
    }

    /**
     * (non-Javadoc)
     *
     * @see IXDAVService#bind(ILocator, ILocator, IContext)
     */
    public IResponse bind(ILocator source, ILocator destination, IContext context) throws IOException {
        return new ServerResponse(Status.NOT_IMPLEMENTED);
    }

    /**
     * (non-Javadoc)
     *
     * @see IXDAVService#checkin(ILocator, IContext, Document)
     */
    public IResponse checkin(ILocator locator, IContext context, Document body) throws IOException {
        return new ServerResponse(Status.NOT_IMPLEMENTED);
    }

    /**
     * (non-Javadoc)
     *
     * @see IXDAVService#checkout(ILocator, IContext, Document)
     */
    public IResponse checkout(ILocator locator, IContext context, Document body) throws IOException {
        return new ServerResponse(Status.NOT_IMPLEMENTED);
    }

    /**
     * (non-Javadoc)
     *
     * @see IXDAVService#copy(ILocator, ILocator, IContext, Document)
     */
    public IResponse copy(ILocator source, ILocator destination, IContext context, Document body) throws IOException {
        IResponse response = internalCopyAndMove(source, destination, context, false);
        return response;
    }

    /**
     * (non-Javadoc)
     *
     * @see IXDAVService#delete(ILocator, IContext)
     */
    public IResponse delete(ILocator locator, IContext context) throws IOException {
        assertNotNull("delete", locator, context);
        String path = getRelativePath(locator);

        // initialize status to internal server error
        ServerResponse response = new ServerResponse(Status.INTERNAL_SERVER_ERROR);

        // read and verify lock tokens
        Vector locks = extractLockTokens(context, response);
        if (locks == null) {
            return response;
        }

        // search for resource
        Resource root = getRoot();
        Resource resource;

        // start the transaction
        Transaction transaction = myRepository.getTransaction();
        transaction.begin();
        try {
            resource = root.searchResource(path, true);
            // Null resources cannot be deleted with DELETE; they are removed through UNLOCK.
            if (resource != null) {
                // check for null resource
                if (resource.isNullResource()) {
                    setAllowHeader(response.getContext(), resource);
                    response.setStatus(Status.METHOD_NOT_ALLOWED, "Resource is null resource");
                } else {
                    // call delete on the resource
                    try {
                        resource.delete(locks, true);
                        response.setStatus(Status.NO_CONTENT);
                    } catch (ResourceNotFoundException e) {
                        response.setStatus(Status.NOT_FOUND);
                    } catch (ResourceLockedException e) {
                        response.setStatus(Status.LOCKED);
                    } catch (ParentLockedException e) {
                        response.setStatus(Status.FORBIDDEN, "Parent is locked");
                    } catch (NestedLocksException e) {
                        // Locked descendants produce a 207 body listing each locked resource. That
                        // status is below 300, so the transaction is committed.
                        constructMultiStatusReply(response, e.getLockedStatus());
                    }
                }
            } else {
                response.setStatus(Status.NOT_FOUND);
            }
        } finally {
            // end the transaction
            endTransaction(response, transaction);
        }
        return response;
    }

    /**
     * (non-Javadoc)
     *
     * @see IXDAVService#get(ILocator, IContext)
     */
    public IResponse get(ILocator locator, IContext context) throws IOException {
        assertNotNull("get", locator, context);

        // initialize status to internal server error
        ServerResponse response = new ServerResponse(Status.INTERNAL_SERVER_ERROR);

        RangeHeader rangeHeader = new RangeHeader();
        Resource resource = head(locator, context, response, rangeHeader);
        if (resource == null || resource.isFolder()) {
            return response;
        }

        // set content stream for download
        if (resource.isXDBResource()) {
            response.setInputStream(resource.getXMLContent());
            // XML content is streamed with an unknown length, so the size set by head() is
            // replaced with -1.
            response.getContext().setContentLength(-1);
        } else {
            // Mirrors the decision in head(). A range equal to the full size streams the whole
            // content, which matches the 200 set there. Any other range streams only [from, to+1).
            if ((!rangeHeader.isSet()) || rangeHeader.getSize() == resource.getSize()) {
                response.setInputStream(resource.getContent());
            } else {
                Range range = new Range(rangeHeader.getFromIndex(), rangeHeader.getToIndex() + 1);
                response.setInputStream(resource.getContent(range));
            }
        }

        return response;
    }

    /**
     * (non-Javadoc)
     *
     * @see IXDAVService#head(ILocator, IContext)
     */
    public IResponse head(ILocator locator, IContext context) throws IOException {
        assertNotNull("head", locator, context);

        // initialize status to internal server error
        ServerResponse response = new ServerResponse(Status.INTERNAL_SERVER_ERROR);

        RangeHeader rangeHeader = new RangeHeader();
        head(locator, context, response, rangeHeader);

        return response;
    }

    /**
     * (non-Javadoc)
     *
     * @see IXDAVService#label(ILocator, IContext, Document)
     */
    public IResponse label(ILocator locator, IContext context, Document body) throws IOException {
        return new ServerResponse(Status.NOT_IMPLEMENTED);
    }

    /**
     * (non-Javadoc)
     *
     * @see IXDAVService#lock(ILocator, IContext, Document)
     */
    public IResponse lock(ILocator locator, IContext context, Document document) throws IOException {
        assertNotNull("lock", locator, context, document);
        // initialize status to INTERNAL SERVER ERROR
        ServerResponse response = new ServerResponse(Status.INTERNAL_SERVER_ERROR);
        // read the lock depth
        int depth = getDepth(context);
        // Only Depth 0 (a single lock) and infinity (lockAll) are accepted. A missing Depth header
        // counts as infinity.
        if (depth == 1) {
            response.setStatus(new Status(400, "'Depth: 1' not allowed for LOCK"));
            return response;
        }
        // currently returned result
        Property lockProperty = null;
        // read and verify lock tokens
        Vector locks = extractLockTokens(context, response);
        if (locks == null) {
            return response;
        }
        // read the owner
        OwnerElement owner = null;
        try {
            LockInfo lockinfo = new LockInfo(document.getDocumentElement());
            if (lockinfo.isShared()) {
                response.setStatus(new Status(501, "Shared locks are not yet supported"));
                return response;
            }
            Owner w3cOwner = lockinfo.getOwner();
            if (w3cOwner != null) {
                // Only the first child node of the owner element is kept as the lock owner.
                owner = new OwnerElement(w3cOwner.getElement().getFirstChild());
            }
        } catch (MalformedElementException e) {
            throw new IOException("Malformed lockinfo body for LOCK command: " + e.toString());
        }
        String path = getRelativePath(locator);
        // search for resource
        Resource root = getRoot();
        Resource resource;
        // start the transaction
        Transaction transaction = myRepository.getTransaction();
        transaction.begin();
        try {
            resource = root.searchResource(path, true);
            if (resource != null) {
                try {
                    if (depth == 0) { // A regular lock
                        lockProperty = resource.lock(owner, locks);
                    } else { // Recursive locking
                        lockProperty = resource.lockAll(owner, locks);
                    }
                    response.setStatus(Status.OK);
                } catch (ResourceLockedException e) {
                    response.setStatus(Status.LOCKED);
                } catch (LockConflictException e) {
                    constructMultiStatusReply(response, e.getLockedStatus());
                }
            } else {
                // create a null resource and then lock that
                Resource parent = getParentFolder(path, root);
                if (parent == null) {
                    response.setStatus(Status.CONFLICT);
                } else if (parent.isFolder()) {
                    try {
                        resource = parent.reserve(getLastPart(path), owner, locks);
                        // get the lock discovery property and add it to the
                        // response
                        lockProperty = new Property(WebDAVPropertyNames.DAV_LOCK_DISCOVERY);
                        // The reserved resource fills in its lock discovery value, which becomes
                        // the body of the 201 response.
                        resource.getProperty(lockProperty);
                        response.setStatus(Status.CREATED);
                    } catch (FolderRequiredException e) {
                        response.setStatus(Status.FORBIDDEN);
                    } catch (ParentLockedException e) {
                        response.setStatus(Status.FORBIDDEN);
                    } catch (ResourceExistsException e) {
                        response.setStatus(Status.CONFLICT);
                    } catch (ParentVanishedException e) {
                        response.setStatus(Status.CONFLICT);
                    } catch (ResourceNameTooLongException e) {
                        response.setStatus(Status.REQUEST_URI_TOO_LONG);
                    }
                } else {
                    response.setStatus(Status.FORBIDDEN);
                }
            }
            // lockProperty and resource are set on both the 200 and the 201 path, so the body and
            // the Lock-Token header are built only for these two codes.
            if (response.getStatusCode() == 200 || response.getStatusCode() == 201) {
                // fill in the xml-body and add the lock token to the status
                StringBuffer body = new StringBuffer(1024);
                body.append("<?xml version=\"1.0\" encoding=\"utf-8\" ?>\r\n");
                body.append("<D:prop xmlns:D=\"DAV:\">\r\n");
                body.append("<D:lockdiscovery>\r\n");
                body.append(lockProperty.getText() + "\r\n");
                body.append("</D:lockdiscovery>\r\n");
                body.append("</D:prop>");
                UTF8Data utf8Data = new UTF8Data(body.toString());
                response.setInputStream(utf8Data.getInputStream());
                context = response.getContext();
                context.setContentLength(utf8Data.byteLength());
                context.setContentType("text/xml;charset=utf-8");
                context.setLockToken(resource.getLockToken());
            }
        } finally {
            endTransaction(response, transaction);
        }
        return response;
    }

    /**
     * (non-Javadoc)
     *
     * @see IXDAVService#merge(ILocator, IContext, Document)
     */
    public IResponse merge(ILocator locator, IContext context, Document body) throws IOException {
        return new ServerResponse(Status.NOT_IMPLEMENTED);
    }

    /**
     * (non-Javadoc)
     *
     * @see IXDAVService#mkactivity(ILocator, IContext, Document)
     */
    public IResponse mkactivity(ILocator locator, IContext context, Document body) throws IOException {
        return new ServerResponse(Status.NOT_IMPLEMENTED);
    }

    /**
     * (non-Javadoc)
     *
     * @see IXDAVService#mkcol(ILocator, IContext, Document)
     */
    public IResponse mkcol(ILocator locator, IContext context, Document properties) throws IOException {
        assertNotNull("mkcol", locator, context);
        // initialize status to internal server error
        ServerResponse response = new ServerResponse(Status.INTERNAL_SERVER_ERROR);
        // no properties should be set when the folder is created
        if (properties != null) {
            response.setStatus(new Status(501, "MKCOL with body not yet implements"));
            return response;
        }
        // read the lock tokens
        Vector locks = extractLockTokens(context, response);
        if (locks == null) {
            return response;
        }
        String path = getRelativePath(locator);
        // search for resource
        Resource resource;
        // get the root resource
        Resource root = getRoot();

        // start the transaction
        Transaction transaction = myRepository.getTransaction();
        transaction.begin();
        try {
            Resource parent = getParentFolder(path, root);
            if (parent == null) {
                response.setStatus(Status.CONFLICT);
            } else {
                if (!parent.isFolder()) {
                    response.setStatus(Status.FORBIDDEN);
                } else {
                    // extract the name of the folder which should be created
                    String name = getLastPart(path);
                    // An empty name means the request addressed the root, which always exists, so
                    // MKCOL is answered with 405.
                    if (name.length() == 0) {
                        response.getContext().setAllow(
                                "OPTIONS, GET, HEAD, DELETE, PROPFIND, PROPPATCH, LOCK");
                        response.setStatus(Status.METHOD_NOT_ALLOWED);
                    } else {
                        // See if the resource already exists
                        resource = parent.searchResource(name, true);
                        if (resource != null) {
                            // An existing null resource, created by an earlier LOCK on an unmapped
                            // URL, is turned into a folder instead of creating a new one.
                            if (resource.isNullResource()) { // turn the null
                                // resource into a folder
                                try {
                                    resource.instantiateCollection(locks);
                                    response.setStatus(Status.CREATED);
                                } catch (ResourceLockedException e) {
                                    response.setStatus(Status.LOCKED);
                                }
                            } else {
                                setAllowHeader(response.getContext(), resource);
                                response.setStatus(Status.METHOD_NOT_ALLOWED);
                            }
                        } else {
                            // create the folder
                            try {
                                parent.createFolder(name, locks);
                                response.setStatus(Status.CREATED);
                            } catch (ResourceExistsException e) {
                                response.getContext().setAllow(
                                        "OPTIONS, GET, HEAD, DELETE, PROPFIND, PROPPATCH, LOCK");
                                response.setStatus(Status.METHOD_NOT_ALLOWED);
                            } catch (ResourceNameTooLongException e) {
                                response.setStatus(Status.REQUEST_URI_TOO_LONG);
                            } catch (ParentLockedException e) {
                                response.setStatus(Status.FORBIDDEN);
                            } catch (FolderRequiredException e) {
                                response.setStatus(Status.FORBIDDEN);
                            } catch (ParentVanishedException e) {
                                response.setStatus(Status.CONFLICT);
                            }
                        }
                    }
                }
            }
        } finally {
            // end the transaction
            endTransaction(response, transaction);
        }
        return response;
    }

    /**
     * (non-Javadoc)
     *
     * @see IXDAVService#mkworkspace(ILocator, IContext, Document)
     */
    public IResponse mkworkspace(ILocator locator, IContext context, Document body) throws IOException {
        return new ServerResponse(Status.NOT_IMPLEMENTED);
    }

    /**
     * (non-Javadoc)
     *
     * @see IXDAVService#move(ILocator, ILocator, IContext, Document)
     */
    public IResponse move(ILocator source, ILocator destination, IContext context, Document body) throws IOException {
        IResponse response = internalCopyAndMove(source, destination, context, true);
        return response;
    }

    /**
     * (non-Javadoc)
     *
     * @see IXDAVService#options(ILocator, IContext)
     */
    public IResponse options(ILocator locator, IContext context) throws IOException {
        assertNotNull("options", locator, context);
        String path = getRelativePath(locator);
        // initialize status to NOT FOUND
        ServerResponse response = new ServerResponse(Status.NOT_FOUND);

        // process the options request for the whole server
        if (path.equals("*")) {
            response.setStatus(Status.OK);
            response.getContext().setDAV("1,2");
            response.getContext().setAllow(
                    "OPTIONS, GET, HEAD, DELETE, PUT, PROPFIND, PROPPATCH, MKCOL, LOCK, UNLOCK");
        } else {
            // process the options request for a specific folder or file
            boolean recycleBinOption = getRecycleBin(context);
            if (recycleBinOption) // option for deleted resources
            {
                Resource resource = getDeletedItems().searchResource(path,
                        false);
                if (resource != null) {
                    response.setStatus(Status.OK);
                    // TODO: RFC2518 didn't support description of the
                    // capabilities therefore only generic header is used
                    setAllowHeaderForDeletedItems(response.getContext(),
                            resource);
                }
            } else // option for existing resources
            {
                Resource resource = getRoot().searchResource(path,
                        false);
                if (resource != null) {
                    response.setStatus(Status.OK);
                    // TODO: RFC2518 didn't support description of the
                    // capabilities therefore only generic header is used
                    setAllowHeader(response.getContext(), resource);
                }
            }
        }

        // Microsoft Web Folder specifics: announce DAV authoring
        String userAgent = context.getUserAgent();
        if (userAgent != null) {
            // Clients whose user agent contains "Microsoft" are told to author through DAV.
            if (userAgent.indexOf("Microsoft") >= 0) {
                response.getContext().put("ms-author-via", "DAV:");
            }
        }

        return response;
    }

    /**
     * (non-Javadoc)
     *
     * @see IXDAVService#post(ILocator, IContext, InputStream)
     */
    public IResponse post(ILocator locator, IContext context, InputStream input) throws IOException {
        assertNotNull("post", locator, context, input);
        return put(locator, context, input);
    }

    /**
     * (non-Javadoc)
     *
     * @see IXDAVService#propfind(ILocator, IContext, Document)
     */
    public IResponse propfind(ILocator locator, IContext context, Document document) throws IOException {
        assertNotNull("propfind", locator, context, document);

        String path = getRelativePath(locator);
        Resource resource;
        // search resource
        resource = getRoot().searchResource(path, false);
        // initialize status to NOT_FOUND as the default error code
        ServerResponse response = new ServerResponse(Status.NOT_FOUND);
        if (resource != null) {
            String userAgent = context.getUserAgent();
            // read the depth header
            int depth = getDepth(context);
            boolean computeChildValues = true;
            // read the requested property names
            Enumeration properties = null;
            try {
                PropFind propFind = new PropFind(document.getDocumentElement());
                // allprop and propname both pass null as the name list. propname also sets
                // computeChildValues to false, so only the names are reported.
                if (propFind.isAllProp()) { // all prop == no prop specified
                    properties = null;
                } else if (propFind.isPropName()) { // only the property names
                    properties = null;
                    computeChildValues = false;
                } else {
                    Prop prop = propFind.getProp();
                    properties = prop.getPropertyNames();
                    // An empty <prop> element is treated as a malformed body and answered with
                    // 400.
                    if (!properties.hasMoreElements()) {
                        throw new MalformedElementException("<prop> has no child elements");
                    }
                }
            } catch (MalformedElementException e) {
                response.setStatus(new Status(400, e.toString()));
                return response;
            }

            // compute the multi status response
            response.setStatus(Status.MULTI_STATUS);
            PropfindStream pfString = new PropfindStream(resource, myBaseURL, properties, depth,
                    computeChildValues);
            context = response.getContext();
            context.setContentType("text/xml;charset=utf-8");
            // Microsoft Web Folders get the complete body with a content length
            // instead of a streamed response
            if (userAgent != null && userAgent.indexOf("Microsoft") >= 0) {
                byte[] contentAsBytes = IOUtils.readContentAsBytes(pfString);
                ByteArrayInputStream byteStream = new ByteArrayInputStream(contentAsBytes);
                response.setInputStream(byteStream);
                response.getContext().setContentLength(contentAsBytes.length);
            } else {
                response.setInputStream(pfString);
                response.getContext().setContentLength(-1);
            }
        }
        return response;
    }

    /**
     * (non-Javadoc)
     *
     * @see IXDAVService#proppatch(ILocator, IContext, Document)
     */
    public IResponse proppatch(ILocator locator, IContext context, Document document) throws IOException {
        assertNotNull("proppatch", locator, context, document);
        ServerResponse response = new ServerResponse(Status.INTERNAL_SERVER_ERROR);
        // read and verify lock tokens
        Vector locks = extractLockTokens(context, response);
        if (locks == null) {
            return response;
        }

        String path = getRelativePath(locator);
        Resource resource;
        // search for resource
        Resource root = getRoot();

        // start the transaction
        Transaction transaction = myRepository.getTransaction();
        transaction.begin();
        try {
            resource = root.searchResource(path, true);
            if (resource == null) {
                response.setStatus(Status.NOT_FOUND);
            } else if (resource.isNullResource()) {
                response.setStatus(Status.METHOD_NOT_ALLOWED);
                setAllowHeader(response.getContext(), resource);
            } else {
                try {
                    // The status is reset to 500 so that an exception thrown while parsing or
                    // setting the properties leaves a rolled-back transaction.
                    response.setStatus(Status.INTERNAL_SERVER_ERROR);
                    Vector realProperties = new Vector();
                    PropertyUpdate propertyUpdate = new PropertyUpdate(document.getDocumentElement());
                    Enumeration directives = propertyUpdate.getSetsAndRemoves();
                    if (!directives.hasMoreElements()) {
                        throw new MalformedElementException("<prop> has no child elements");
                    }
                    while (directives.hasMoreElements()) {
                        PropertyUpdate.Directive dir = (PropertyUpdate.Directive) directives
                                .nextElement();
                        Property property = new Property(dir.getProperty());
                        if (dir.isRemove()) {
                            // A null text marks the property for removal. Set and remove
                            // directives go to setProperties as one list, in document order.
                            property.setText(null);
                        } else if (!dir.isSet()) {
                            throw new IOException("Invalid directive in property update. Should be 'set' or 'remove'");
                        }
                        realProperties.add(property);
                    }
                    resource.setProperties(realProperties, locks);
                    // construct the status 207 body
                    StringBuffer body = new StringBuffer(1024);
                    body.append("<?xml version=\"1.0\" encoding=\"utf-8\" ?>\r\n");
                    body.append("<D:multistatus xmlns:D=\"DAV:\">\r\n");
                    body
                            .append("<D:response xmlns:dt='urn:uuid:c2f41010-65b3-11d1-a29f-00aa00c14882/' >\r\n");
                    body.append("<D:href>");
                    body.append(ElementEditor.encodeHref(myBaseURL + resource.getPath()));
                    body.append("</D:href>\r\n");
                    for (int i = 0; i < realProperties.size(); i++) {
                        body.append("<D:propstat>\r\n");
                        // construct element with name and namespace of the property
                        Property prop = (Property) realProperties.elementAt(i);
                        body.append("<D:prop>");
                        body.append("<N:" + prop.getLocalName() + " xmlns:N=\""
                                + prop.getQualifier() + "\" />");
                        body.append("</D:prop>\r\n");
                        // add the status per property
                        body.append("<D:status>HTTP/1.1 ");
                        // Each property's status is read after setProperties has run. The overall
                        // response is still 207 and is committed even if single properties failed.
                        body.append(prop.getStatus().getCode() + " "
                                + prop.getStatus().getMessage());
                        body.append("</D:status>\r\n");
                        body.append("</D:propstat>\r\n");
                    }
                    body.append("</D:response>");
                    body.append("</D:multistatus>");
                    UTF8Data utf8Data = new UTF8Data(body.toString());
                    response.setInputStream(utf8Data.getInputStream());
                    response.getContext().setContentLength(utf8Data.byteLength());
                    response.getContext().setContentType("text/xml;charset=utf-8");
                    response.setStatus(Status.MULTI_STATUS);
                } catch (MalformedElementException e) {
                    response.setStatus(new Status(400, e.toString()));
                } catch (ResourceLockedException e) {
                    response.setStatus(Status.LOCKED);
                }
            }
        } finally {
            endTransaction(response, transaction);
        }
        return response;
    }

    /**
     * (non-Javadoc)
     *
     * @see IXDAVService#put(ILocator, IContext, InputStream)
     */
    public IResponse put(ILocator locator, IContext context, InputStream input) throws IOException {
        assertNotNull("put", locator, context, input);

        // initialize status to internal server error
        ServerResponse response = new ServerResponse(Status.INTERNAL_SERVER_ERROR);
        String contentType = context.getContentType();
        // A missing Content-Type defaults to application/octet-stream. Any other value must parse
        // as a media type or the request is answered with 400.
        if (contentType == null) // default content type
        {
            contentType = "application/octet-stream";
        }
        try {
            // validate the content type
            new ContentType(contentType);
        } catch (IllegalArgumentException e) {
            response.setStatus(new Status(400, "Bad content type: " + e.toString()));
            return response;
        }
        // read and verify lock tokens
        Vector locks = extractLockTokens(context, response);
        if (locks == null) {
            return response;
        }
        // get the resource path
        String path = getRelativePath(locator);
        // search for resource
        Resource resource;
        // get the root resource
        Resource root = getRoot();

        // start the transaction
        Transaction transaction = myRepository.getTransaction();
        transaction.begin();
        try {
            Resource parent = getParentFolder(path, root);
            if (parent == null) {
                response.setStatus(Status.CONFLICT);
                // These returns still pass through the finally block, so the transaction is ended
                // and, with a status of 300 or more, rolled back.
                return response;
            }
            if (!parent.isFolder()) {
                response.setStatus(Status.FORBIDDEN);
                return response;
            }

            String filename = getLastPart(path);
            resource = null;
            // The loop repeats only while no resource is known. A ResourceExistsException from
            // createFile leaves resource null, so the name is looked up again and the existing
            // resource is handled by one of the branches below. Every other branch sets resource
            // and ends the loop.
            while (resource == null) {
                resource = parent.searchResource(filename, true);
                long contentLength = context.getContentLength();
                // With chunked transfer encoding the Content-Length header is not meaningful, so
                // -1 is passed to mark the length as unknown.
                if ((context.getTransferEncoding() != null)
                        && (context.getTransferEncoding().equalsIgnoreCase("chunked"))) {
                    contentLength = -1;
                }
                if (resource == null) {
                    try {
                        resource = parent.createFile(filename, input, contentType,
                                contentLength, locks);
                        response.setStatus(Status.CREATED);
                    } catch (ParentLockedException e) {
                        response.setStatus(Status.FORBIDDEN);
                        return response;
                    } catch (ResourceNameTooLongException e) {
                        response.setStatus(Status.REQUEST_URI_TOO_LONG);
                        return response;
                    } catch (ResourceExistsException e) {
                        // created in the meantime, search again
                    } catch (FolderRequiredException e) {
                        response.setStatus(Status.FORBIDDEN);
                        return response;
                    } catch (ParentVanishedException e) {
                        response.setStatus(Status.CONFLICT);
                        return response;
                    }
                } else if (resource.isFolder()) {
                    setAllowHeader(response.getContext(), resource);
                    response.setStatus(Status.METHOD_NOT_ALLOWED);
                } else if (resource.isNullResource()) {
                    try {
                        resource.instantiateFile(input, contentType, contentLength, locks);
                        response.setStatus(Status.CREATED);
                    } catch (ResourceLockedException e) {
                        response.setStatus(Status.LOCKED);
                    }
                } else if (resource.isFile()) {
                    try {
                        resource.overwriteContent(input, contentType, contentLength,
                                locks);
                        response.setStatus(Status.NO_CONTENT);
                    } catch (ResourceLockedException e) {
                        response.setStatus(Status.LOCKED);
                    }
                } else if (resource.isXDBResource()) // it's a XML resource
                {
                    try {
                        resource.overwriteXMLContent(input, contentType, contentLength);
                        response.setStatus(Status.NO_CONTENT);
                    } catch (ResourceLockedException e) {
                        response.setStatus(Status.LOCKED);
                    }
                }
            }
        } finally {
            // end the transaction
            endTransaction(response, transaction);
        }

        return response;
    }

    /**
     * (non-Javadoc)
     *
     * @see IXDAVService#report(ILocator, IContext, Document)
     */
    public IResponse report(ILocator locator, IContext context, Document body) throws IOException {
        return new ServerResponse(Status.NOT_IMPLEMENTED);
    }

    /**
     * (non-Javadoc)
     *
     * @see IXDAVService#trace(ILocator, IContext)
     */
    public IResponse trace(ILocator locator, IContext context) throws IOException {
        return new ServerResponse(Status.NOT_IMPLEMENTED);
    }

    /**
     * (non-Javadoc)
     *
     * @see IXDAVService#uncheckout(ILocator, IContext)
     */
    public IResponse uncheckout(ILocator locator, IContext context) throws IOException {
        return new ServerResponse(Status.NOT_IMPLEMENTED);
    }

    /**
     * (non-Javadoc)
     *
     * @see IXDAVService#unlock(ILocator, IContext)
     */
    public IResponse unlock(ILocator locator, IContext context) throws IOException {
        assertNotNull("unlock", locator, context);
        // initialize status to internal server error
        ServerResponse response = new ServerResponse(Status.INTERNAL_SERVER_ERROR);
        // compute the lock tokens
        Vector tokens = extractLockTokens(context, response);
        if (tokens == null) {
            return response;
        }
        // The Lock-Token header is added to the If-header tokens, so ownership can be proven by
        // either header.
        String token = context.getLockToken();
        if (token != null) {
            tokens.add(token);
        }
        // get the resource path
        String path = getRelativePath(locator);
        // search for resource
        Resource resource;
        // get the root resource
        Resource root = getRoot();
        // start the transaction
        Transaction transaction = myRepository.getTransaction();
        transaction.begin();
        try {
            resource = root.searchResource(path, true);
            if (resource == null) { // resource not existing
                response.setStatus(Status.NOT_FOUND);
            } else if (resource.isNullResource()) { // null resource
                // Unlocking a null resource removes it, because it exists only through its lock.
                // If it has already gone, the request still counts as success (204).
                try {
                    resource.delete(tokens, true);
                    response.setStatus(Status.NO_CONTENT);
                } catch (ResourceNotFoundException e) {
                    response.setStatus(Status.NO_CONTENT);
                } catch (ResourceLockedException e) {
                    response.setStatus(Status.LOCKED);
                } catch (ParentLockedException e) {
                    response.setStatus(Status.FORBIDDEN);
                }
            } else if (resource.isLocked()) { // locked resource
                // Only the lock owner may unlock. Anyone else gets 405 with an Allow header that
                // omits UNLOCK.
                if (!resource.ownsLock()) {
                    setAllowHeader(response.getContext(), resource);
                    response.setStatus(Status.METHOD_NOT_ALLOWED);
                } else {
                    try {
                        token = context.getLockToken();
                        resource.unlock(token);
                        response.setStatus(Status.NO_CONTENT);
                    } catch (ResourceLockedException e) {
                        response.setStatus(Status.LOCKED);
                    }
                }
            } else {
                response.setStatus(Status.CONFLICT);
            }
        } finally {
            // end the transaction
            endTransaction(response, transaction);
        }

        return response;
    }

    /**
     * (non-Javadoc)
     *
     * @see IXDAVService#update(ILocator, IContext, Document)
     */
    public IResponse update(ILocator locator, IContext context, Document body) throws IOException {
        return new ServerResponse(Status.NOT_IMPLEMENTED);
    }

    /**
     * (non-Javadoc)
     *
     * @see IXDAVService#versionControl(ILocator, IContext, Document)
     */
    public IResponse versionControl(ILocator locator, IContext context, Document body) throws IOException {
        return new ServerResponse(Status.NOT_IMPLEMENTED);
    }

    /**
     * (non-Javadoc)
     *
     * @see IXDAVService#xput(ILocator, IContext, InputStream)
     */
    public IResponse xput(ILocator locator, IContext context, InputStream input) throws IOException {
        assertNotNull("xput", locator, context, input);

        // initialize status to internal server error
        ServerResponse response = new ServerResponse(Status.INTERNAL_SERVER_ERROR);
        String contentType = context.getContentType();
        // Any media type whose subtype is "xml", for example text/xml or application/xml, is
        // accepted.
        if (contentType == null || !new ContentType(contentType).getSubtype().equals("xml")) {
            response.setStatus(new Status(400,
                    "Content is not of type XML"));
            return response;
        }
        // get the resource path
        String path = getRelativePath(locator);
        Resource resource;
        // get the root resource
        Resource root = getRoot();
        // start the transaction
        Transaction transaction = myRepository.getTransaction();
        transaction.begin();
        try {
            Resource parent = getParentFolder(path, root);
            if (parent == null) {
                response.setStatus(Status.CONFLICT);
            } else {
                String filename = getLastPart(path);
                resource = null;
                // Same retry as in put(). If the file was created concurrently,
                // ResourceExistsException keeps resource null, so the name is searched again and
                // then overwritten.
                while (resource == null) {
                    resource = parent.searchResource(filename, true);
                    if (resource == null) {
                        try {
                            resource = parent.createXMLFile(filename, input, contentType, context
                                    .getContentLength());
                            response.setStatus(Status.CREATED);
                        } catch (ResourceExistsException e) {
                            // created in the meantime, search again
                        }
                    } else if (resource.isFolder()) {
                        setAllowHeader(response.getContext(), resource);
                        response.setStatus(Status.METHOD_NOT_ALLOWED);
                    } else {
                        resource.overwriteXMLContent(input, contentType, context.getContentLength());
                        response.setStatus(Status.NO_CONTENT);
                    }
                }
            }
        } finally {
            // end the transaction
            endTransaction(response, transaction);
        }
        return response;
    }

    /**
     * (non-Javadoc)
     *
     * @see IXDAVService#xquery(ILocator, IContext, InputStream)
     */
    public IResponse xquery(ILocator locator, IContext context, InputStream body) throws IOException {
        assertNotNull("xquery", locator, context, body);

        // The default is 409. It remains if a lookup succeeds but the query returns no answer. A
        // missing resource changes it to 404.
        ServerResponse response = new ServerResponse(Status.CONFLICT);
        String path = getRelativePath(locator);
        UTF8Data answer = null;
        // The path "*" queries the whole repository instead of one resource.
        if (path.equals("*")) { // query whole server
            answer = myRepository.xQuery(body);
        } else { // query only resource
            Resource resource = getRoot().searchResource(path, false);
            if (resource != null) {
                answer = resource.xQuery(body);
            } else {
                response.setStatus(Status.NOT_FOUND);
            }
        }
        if (answer != null) {
            response.setInputStream(answer.getInputStream());
            context = response.getContext();
            context.setContentLength(answer.byteLength());
            context.setContentType("text/plain");
            response.setStatus(Status.OK);
        }
        return response;
    }

    /**
     * (non-Javadoc)
     *
     * @see IXDAVService#xupdate(ILocator, IContext, InputStream)
     */
    public IResponse xupdate(ILocator locator, IContext context, InputStream body) throws IOException {
        assertNotNull("xupdate", locator, context, body);

        ServerResponse response = new ServerResponse(Status.INTERNAL_SERVER_ERROR);
        String path = getRelativePath(locator);
        // search for resource
        Resource resource;
        // get the root resource
        Resource root = getRoot();

        // start the transaction
        Transaction transaction = myRepository.getTransaction();
        transaction.begin();
        try {
            resource = root.searchResource(path, true);
            if (resource != null) {
                resource.xUpdate(body);
                response.setStatus(Status.OK);
            } else {
                response.setStatus(Status.NOT_FOUND);
            }
        } finally {
            // end the transaction
            endTransaction(response, transaction);
        }
        return response;
    }

    /**
     * (non-Javadoc)
     *
     * @see IXDAVService#dir(ILocator, IContext)
     */
    public IResponse dir(ILocator locator, IContext context) throws IOException {
        assertNotNull("dir", locator, context);

        // initialize status to not found
        ServerResponse response = new ServerResponse(Status.NOT_FOUND);
        context = response.getContext();

        String path = getRelativePath(locator);
        // search resource
        Resource resource = getRoot().searchResource(path, false);
        if (resource != null) {
            if (!resource.isFolder()) {
                response.setStatus(Status.FORBIDDEN,
                        "Option directory=true not allowed for a collection");
                // A non-folder is handled like a missing folder from here on, except that its
                // status is 403 instead of 404.
                resource = null;
            }
        }
        if (resource != null) { // folder exists
            Enumeration children = resource.getChildren();
            StringBuffer body = new StringBuffer(1024);
            body.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n");
            body.append("<D:directory xmlns:D=\"DAV:\">\r\n");
            // One element is written per child, with the child's URL-encoded absolute URL and its
            // kind. A NoSuchElementException from the enumeration skips that entry.
            while (children.hasMoreElements()) {
                try {
                    resource = (Resource) children.nextElement();
                    body.append("<D:resource");
                    body.append(" name=\"");
                    body.append(URLEncoder.encode(myBaseURL + resource.getPath()));
                    body.append("\" type=\"");
                    body.append(resource.isFolder() ? "collection" : "resource");
                    body.append("\" />\r\n");
                } catch (NoSuchElementException e) {
                    // completely ignore this
                }
            }
            body.append("</D:directory>\r\n");
            response.setStatus(Status.OK);
            response.setInputStream(new ByteArrayInputStream(body.toString().getBytes()));
            context.setContentLength(body.length());
            context.setContentType("text/xml; charset=\"utf-8\"");
            // set the expiration date into the past to avoid caching of this information
            context.setExpires(DateUtils.toRFC1123DateString(DateUtils.getMilleniumStart()));
        }
        return response;
    }

    // --- private methods ------------------------------------------------------

    /**
     * Check if the parameter were correctly set.
     */
    private void assertNotNull(String method, ILocator locator, IContext context) {
        String msg = " is null in method '" + method + "'";
        Assert.isNotNull(locator, "ILocator" + msg);
        Assert.isNotNull(context, "IContext" + msg);
    }
    
    /**
     * Check if the parameter were correctly set.
     */
    private void assertNotNull(String method, ILocator locator, IContext context, InputStream input) {
        String msg = " is null in method '" + method + "'";
        Assert.isNotNull(locator, "ILocator" + msg);
        Assert.isNotNull(context, "IContext" + msg);
        Assert.isNotNull(input, "InputStream" + msg);
    }

    /**
     * Check if the parameter were correctly set.
     */
    private void assertNotNull(String method, ILocator locator, IContext context, Document document) {
        String msg = " is null in method '" + method + "'";
        Assert.isNotNull(locator, "ILocator" + msg);
        Assert.isNotNull(context, "IContext" + msg);
        Assert.isNotNull(document, "Document" + msg);
    }
    
    /**
     * Fills the response headers for GET and HEAD and returns the resource, or null if the request cannot be served.
     */
    private Resource head(ILocator locator, IContext context, ServerResponse response,
            RangeHeader rangeHeader) throws IOException {
        IContext responseContext = response.getContext();
        String path = getRelativePath(locator);
        // search resource
        Resource resource;
        resource = getRoot().searchResource(path, false);
        // Null resources are reported as missing for GET and HEAD, since they carry no content.
        if ((resource == null) || (resource.isNullResource())) {
            response.setStatus(Status.NOT_FOUND);
            return null;
        }
        // read the Range header
        try {
            getRangeHeader(context, resource, rangeHeader);
        } catch (RangeHeaderException e) {
            response.setStatus(Status.REQUESTED_RANGE_NOT_SATISFIABLE, e.toString());
            return null;
        } catch (NotImplementedHeaderException e) {
            response.setStatus(Status.NOT_IMPLEMENTED, e.toString());
            return null;
        }
        if (rangeHeader.isSet()) {
            try { // verify it
                Range range = new Range(rangeHeader.getFromIndex(), rangeHeader.getToIndex() + 1);
                // The parsed range is validated against the actual size before any status is set,
                // so an out-of-bounds range is answered with 416 and no body.
                range.checkLength(resource.getSize());
            } catch (InvalidRangeException e) {
                response.setStatus(Status.REQUESTED_RANGE_NOT_SATISFIABLE, e.toString());
                return null;
            }
            // a range covering the complete content is answered as a
            // complete response
            if (rangeHeader.getSize() == resource.getSize()) {
                response.setStatus(Status.OK);
            } else {
                response.setStatus(Status.PARTIAL_CONTENT);
            }
            // set the correct content length
            responseContext.setContentLength(rangeHeader.getSize());
        } else {
            response.setStatus(Status.OK);
            // set the content length to the resource size
            responseContext.setContentLength(resource.getSize());
        }
        // fill in the content type of the resource
        responseContext.setContentType(resource.getContentType());
        // fill in additional information from the resource
        responseContext.setResourceType(resource.getResourceTag());
        // the last modified value is a string but should be of type long
        String lastModified = resource.getLastModified();
        // If the stored date cannot be parsed, the raw string is sent unchanged, so Last-Modified
        // is always set.
        try {
            responseContext.setLastModified(
                    DateUtils.toRFC1123DateString(DateUtils.parseMaxDBISODate(lastModified)));
        } catch (Exception e) { // parsing failed
            myRepository.getLogger().log(Level.INFO, "Error while parsing the lastmodified date '" +
                    lastModified + "': " + e.toString(), e);
            responseContext.setLastModified(lastModified);
        }
        // set the expiration date into the past to avoid caching of this information
        responseContext.setExpires(DateUtils.toRFC1123DateString(DateUtils.getMilleniumStart()));
        // Null is returned only on error paths, after the status has been set. get() relies on
        // this to return the response unchanged.
        responseContext.setETag(resource.getETag());
        return resource;
    }

    /**
     * Common implementation of COPY and MOVE; moveResource selects MOVE.
     */
    private IResponse internalCopyAndMove(ILocator source, ILocator destination, IContext context,
            boolean moveResource) throws IOException {
        String method = "COPY";
        if (moveResource) {
            method = "MOVE";
        }
        assertNotNull(method, source, context);
        assertNotNull(method, destination, context);
        ServerResponse response = new ServerResponse(Status.INTERNAL_SERVER_ERROR);
        Vector status = new Vector(10);
        Vector locks = extractLockTokens(context, response);
        if (locks == null) {
            return response;
        }
        // Only move within the same repository is supported.
        if (!destination.getResourceURL().startsWith(getBaseURL() + "/")) {
            response.setStatus(new Status(501, "Destination is not in the same repository as the source"));
            return response;
        }
        // get the source path
        String sourcePath = getRelativePath(source);
        // The root has an empty relative path and cannot be the source of a COPY or MOVE.
        if (sourcePath.length() == 0) {
            response.setStatus(Status.FORBIDDEN, "The root cannot be copied or moved");
            return response;
        }
        // get the destination path
        String destinationPath = getRelativePath(destination);
        // verify that the destination path is different than the source path
        if (destinationPath.equals(sourcePath)) {
            response.setStatus(Status.FORBIDDEN, "Source and Destination URIs are the same");
            return response;
        }
        // make sure that the source path does not lie in the destination path
        String path1 = destinationPath + "/";
        if (sourcePath.startsWith(path1)) {
            response.setStatus(Status.FORBIDDEN, "Destination path is part of the Source path");
            return response;
        }
        // make sure that the destination path does not lie in the source path
        path1 = getParentPath(destinationPath) + "/";
        String path2 = sourcePath + "/";
        if (path1.startsWith(path2)) {
            response.setStatus(Status.FORBIDDEN, "Source path lies in Destination path");
            return response;
        }
        Resource resource;
        Resource root = getRoot();

        Transaction transaction = myRepository.getTransaction();
        transaction.begin();
        try {
            resource = root.searchResource(sourcePath, moveResource);
            if (resource != null) { // can the resources be found?
                // get the parent of the destination resource
                Resource destResourceParent = getParentFolder(destinationPath, root);
                // if the destination parent resource does not exist
                if (destResourceParent == null) {
                    response.setStatus(Status.CONFLICT);
                } else {
                    if (!destResourceParent.isFolder()) {
                        response.setStatus(Status.FORBIDDEN);
                    } else {
                        // get the name of the destination resource
                        String destResourceName = getLastPart(destinationPath);
                        Resource destResource = null;
                        // check overwrite flag from the header
                        boolean overwrite = context.getOverwrite();
                        int depth = getDepth(context);
                        // only depth infinity is allowed when moving a
                        // collection
                        if (moveResource && resource.isFolder() && (depth != 2)) {
                            response.setStatus(Status.BAD_REQUEST,
                                    "Depth must be infinity when moving a collection");
                        } else {
                            try {
                                // call move or copy according to the moveResource flag
                                if (moveResource) {
                                    destResource = resource.move(destResourceParent,
                                            destResourceName, depth, overwrite, locks,
                                            status);
                                } else {
                                    destResource = resource.copy(destResourceParent,
                                            destResourceName, depth, overwrite, locks,
                                            status);
                                }
                                // extract the status from the result
                                if (status.isEmpty()) {
                                    throw new IOException("COPY or MOVE didn't return an status");
                                }
                                // Only the first status entry is inspected. If it refers to the
                                // destination itself, or no destination was returned, its status
                                // becomes the plain response status. Otherwise the whole list is
                                // sent as 207.
                                ResourceStatus resStatus = (ResourceStatus) status.get(0);
                                if (destResource == null ||
                                        resStatus.getPath().equals(destResource.getPath())) {
                                    response.setStatus(resStatus.getStatus());
                                } else {
                                    constructMultiStatusReply(response, status);
                                }
                            } catch (ResourceExistsException e) {
                                response.setStatus(Status.PRECONDITION_FAILED);
                            } catch (ResourceLockedException e) {
                                response.setStatus(Status.LOCKED);
                            } catch (ParentLockedException e) {
                                // A locked parent is reported as a 207 body with a single 423
                                // entry for the resource named by the exception, not as a plain
                                // 423.
                                ResourceStatus stat = new ResourceStatus(e.getResourceName(),
                                        Status.LOCKED);
                                Vector lockStat = new Vector();
                                lockStat.add(stat);
                                constructMultiStatusReply(response, lockStat);
                            } catch (ParentVanishedException e) {
                                response.setStatus(Status.CONFLICT);
                            } catch (NestedLocksException e) {
                                constructMultiStatusReply(response, e.getLockedStatus());
                            } catch (NullResourceException e) {
                                setAllowHeader(response.getContext(), resource);
                                response.setStatus(new Status(405, "Null resources cannot be copied or moved"));
                            } catch (FolderRequiredException e) {
                                response.setStatus(Status.CONFLICT);
                            }
                        }
                    }
                }
            } else {
                response.setStatus(Status.NOT_FOUND);
            }
        } finally {
            // end the transaction
            endTransaction(response, transaction);
        }
        return response;
    }

    /**
     * Returns the parent path of a resource.
     */
    private String getParentPath(String path) throws IOException {
        // For "a/b/c" this gives "a/b". A single-segment path yields "", the root.
        int pos = path.lastIndexOf('/');
        if (pos == -1) {
            return "";
        }
        return path.substring(0, pos);
    }

    /**
     * Converts a Locator to a string path relative to the repository root. Called by every method with a 'Locator'
     * parameter.
     */
    private String getRelativePath(ILocator locator) throws IOException {
        try {
            String url = new URL(locator.getResourceURL()).toString();
            if (!url.startsWith(getBaseURL())) {
                throw new Exception("URL '" + locator.getResourceURL() + "' doesn't start with '"
                        + getBaseURL() + "'");
            }
            if (url.length() == getBaseURL().length()) {
                return ""; // Root
            }
            if (url.charAt(getBaseURL().length()) != '/') {
                throw new Exception("URL '" + locator.getResourceURL()
                        + "'doesn't start with '" + getBaseURL() + "/'");
            }
            int startPos = getBaseURL().length() + 1;
            int endPos = url.length();
            // Only one trailing slash is stripped, so a collection URL and its slash-less form map
            // to the same path.
            if ((endPos > startPos) && (url.charAt(endPos - 1) == '/')) {
                --endPos;
            }
            if (startPos == endPos) {
                return ""; // root
            }
            return url.substring(startPos, endPos);
        } catch (Exception e) {
            throw new IOException("Invalid locator: " + e.toString());
        }
    }

    /**
     * Returns the parent resource of the given resource path.
     */
    private Resource getParentFolder(String path, Resource root) throws IOException {
        // For "a/b/c" the parent "a/b" is looked up. A single-segment or empty path has the root
        // as its parent. A missing intermediate folder yields null, which callers answer with 409.
        int pos = path.lastIndexOf('/');
        if (pos == -1) {
            return root;
        }
        return root.searchResource(path.substring(0, pos), false);
    }

    /**
     * Returns the last segment of the path, i.e. the name of the resource.
     */
    private String getLastPart(String path) {
        // For "a/b/c" this gives "c"; for "c" it gives "c"; for the root path "" it gives "".
        int pos = path.lastIndexOf('/');
        return path.substring(pos + 1);
    }

    /**
     * Returns the root resource.
     */
    private Resource getRoot() throws IOException {
        return myRepository.getRoot();
    }

    /**
     * returns the recycle bin of the workspace
     */
    private Resource getDeletedItems() throws IOException {
        return myRepository.getDeletedItems();
    }

    /**
     * Reads the 'Depth' header from the IContext object and returns 0, 1 or 2 (for infinity) instead of the original
     * string. A missing header means infinity.
     */
    private int getDepth(IContext context) throws IOException {
        // Returns 0, 1 or 2, where 2 stands for infinity. A missing header means infinity. Any
        // other value, such as "2", throws an IOException.
        String depthHeader = context.getDepth();
        if (depthHeader == null) {
            depthHeader = "infinity"; // the non-specified depth == infinity
        }
        int depth;
        if (depthHeader.equals("0")) {
            depth = 0;
        } else if (depthHeader.equals("1")) {
            depth = 1;
        } else if (depthHeader.equals("infinity")) {
            depth = 2;
        } else {
            throw new IOException("Invalid depth header: " + depthHeader);
        }
        return depth;
    }

    /**
     * Reads whether the request refers to the recycle bin instead of the normal resources.
     */
    private boolean getRecycleBin(IContext context) throws IOException {
        return context.getRecycleBin();
    }

    /**
     * Check the 'Range' tag from the Context object of an HTTP request. It is used by get and head methods. The
     * implemented format of the Range tag is following: <br>
     * 'bytes=fromIndex-' or 'bytes=-toIndex' or 'bytes=fromIndex-toIndex' Note: The multiple-range bytes or other
     * content ranges are not implemented.
     */
    private void getRangeHeader(IContext context, Resource resource, RangeHeader rangeHeader)
            throws RangeHeaderException, NotImplementedHeaderException {
        String range = context.getRange();
        if (range == null) {
            return; // no Range header specified
        }
        if (!range.startsWith("bytes=")) {
            throw new RangeHeaderException("Doesn't start with 'bytes='");
        }
        int minusIndex = range.indexOf('-');
        if (minusIndex < 0) {
            throw new RangeHeaderException("Missing '-'");
        }
        long fromIndex;
        long toIndex;
        // "bytes=" is six characters, so a '-' at index 6 means the suffix form "bytes=-N", and
        // fromIndex -1 marks it until the size is known. "bytes=-" with nothing after the dash is
        // rejected here.
        if (minusIndex == 6) { // bytes=-..
            if (range.length() == 7) {
                throw new RangeHeaderException("Missing value");
            }
            fromIndex = -1;
        } else {
            try {
                fromIndex = Long.parseLong(range.substring(6, minusIndex));
            } catch (NumberFormatException e) {
                throw new RangeHeaderException("FromIndex is not a number: " + e.toString());
            }
        }
        // The comma test runs after fromIndex is parsed. "bytes=0-1,5-6" yields 501, while
        // "bytes=x,0-1" already fails above with 416.
        if (range.indexOf(',') > 0) { // multiple ranges 
            throw new NotImplementedHeaderException("Range", "Several ranges");
        }
        if (minusIndex == range.length() - 1) { // bytes=..-
            toIndex = -1;
        } else {
            try {
                toIndex = Long.parseLong(range.substring(minusIndex + 1));
                // A second '-' right after the first, as in "bytes=5--3", parses as a negative
                // number and is rejected here rather than treated as open-ended.
                if (toIndex < 0) {
                    throw new RangeHeaderException("ToIndex is smaller than zero");
                }
            } catch (NumberFormatException e) {
                throw new RangeHeaderException("ToIndex is not a number: " + e.toString());
            }
        }
        // Example with a resource of 1000 bytes: "bytes=-100" becomes 900..999. "bytes=500-"
        // becomes 500..999. "bytes=0-99" stays 0..99. Indices are inclusive here; the caller
        // builds the Range with toIndex + 1 as its end.
        if (fromIndex < 0) { // bytes=-toIndex
            fromIndex = resource.getSize() - toIndex;
            toIndex = resource.getSize() - 1;
        }
        if (toIndex < 0) { // bytes=fromIndex-
            toIndex = resource.getSize() - 1;
        }
        rangeHeader.setFromIndex(fromIndex);
        rangeHeader.setToIndex(toIndex);
    }

    /**
     * Extracts the lock tokens from the if header. The grammar in RFC 2518 is:
     *
     * <pre>
     * If              = &quot;If&quot; &quot;:&quot; (1*No-tag-list | 1*Tagged-list)
     * No-tag-list     = List
     * Tagged-list     = Resource 1*List
     * Resource        = Coded-URL
     * List            = &quot;(&quot; 1*Condition &quot;)&quot;
     * Condition       = [&quot;Not&quot;] (State-token | &quot;[&quot; entity-tag &quot;]&quot;)
     * State-token     = Coded-URL
     * Coded-URL       = &quot;&lt;&quot; absoluteIRI &quot;&gt;&quot;
     * </pre>
     *
     * Only untagged lists are accepted; the content of each list is added as one token.
     */
    private Vector extractLockTokens(IContext context, ServerResponse response) {
        try {
            Vector locks = new Vector(5);
            String ifContent = context.getIfKey();
            while ((ifContent != null) && (ifContent.length() > 0)) {
                ifContent = ifContent.trim(); // strip whitespaces
                if (ifContent.length() > 0) {
                    if (ifContent.startsWith("(")) { // not-tagged-list
                        int openBrackets = ifContent.indexOf(')');
                        if (openBrackets < 0) {
                            throw new IfHeaderException("Missing closing bracket ')'");
                        }
                        // Each parenthesized list becomes one token string, including its angle
                        // brackets and any "Not" or entity tags. For example, "(<t1>) (<t2>)"
                        // yields "<t1>" and "<t2>". A missing or empty If header yields an empty
                        // vector.
                        locks.add(ifContent.substring(1, openBrackets));
                        ifContent = ifContent.substring(openBrackets + 1);
                    } else { // tagged-list
                        // Tagged lists, which start with a resource URL, are refused with 400.
                        // Only untagged lists are accepted.
                        throw new IfHeaderException("Missing opening bracket '('");
                    }
                }
            }
            return locks;
        } catch (IfHeaderException e) {
            response.setStatus(Status.BAD_REQUEST, e.toString());
            // Null means the response has already been set to 400. Every caller returns
            // immediately on null, before starting a transaction.
            return null;
        }
    }

    /**
     * Sets the 'Allow' header into the status object for a normal resource.
     */
    private void setAllowHeader(IContext context, Resource resource) {
        context.setDAV("1,2");
        // A null resource exists only as a lock reservation, so it allows the creating methods
        // (PUT, MKCOL) and locking, but not GET or DELETE.
        if (resource.isNullResource()) {
            context.setAllow("OPTIONS, PUT, MKCOL, PROPFIND, LOCK, UNLOCK");
        } else {
            context.setAllow("OPTIONS, GET, HEAD, DELETE, COPY, MOVE, PROPFIND, PROPPATCH");
            // PUT and POST are offered only for non-folders; MKCOL is never offered for an
            // existing resource.
            if (!resource.isFolder()) {
                context.setAllow(context.getAllow() + ", PUT, POST");
            }
            context.setAllow(context.getAllow() + ", LOCK");
            // UNLOCK is advertised only when the resource is locked and the lock is owned by the
            // requester.
            if ((resource.isLocked()) && (resource.ownsLock())) {
                // only the owner is allowed to unlock the resource
                context.setAllow(context.getAllow() + ", UNLOCK");
            }
        }
    }

    /**
     * Sets the 'Allow' header for a deleted items resource.
     */
    private void setAllowHeaderForDeletedItems(IContext context, Resource resource) {
        context.setDAV("1,2");
        context.setAllow("OPTIONS, HEAD, DELETE, PROPFIND, MOVE");
    }

    /**
     * When copy, move, delete or lock causes an error, this error is described in an 207 Multi-Status body.
     */
    private void constructMultiStatusReply(ServerResponse response, Vector lockStatus) {
        // Build the XML body.
        StringBuffer body = new StringBuffer(1024);
        body.append("<?xml version=\"1.0\" encoding=\"utf-8\" ?>\r\n");
        body.append("<D:multistatus xmlns:D=\"DAV:\">\r\n");
        // All entries share a single D:response element, each as an href/status pair. The response
        // status becomes 207, which commits the enclosing transaction.
        body.append("<D:response>\r\n");
        for (int i = 0; i < lockStatus.size(); i++) {
            ResourceStatus status = (ResourceStatus) lockStatus.get(i);
            body.append("<D:href>");
            body.append(ElementEditor.encodeHref(myBaseURL + status.getPath()));
            body.append("</D:href>\r\n");
            body.append("<D:status>HTTP/1.1 ");
            body.append(status.getStatus().getCode() + " " + status.getStatus().getMessage());
            body.append("</D:status>\r\n");
        }
        body.append("</D:response>\r\n");
        body.append("</D:multistatus>");
        UTF8Data utf8Data = new UTF8Data(body.toString());
        response.setInputStream(utf8Data.getInputStream());
        IContext context = response.getContext();
        context.setContentLength(utf8Data.byteLength());
        context.setContentType("text/xml;charset=utf-8");
        response.setStatus(Status.MULTI_STATUS);
    }

    /**
     * Ends the transaction and decides about the commit or rollback by looking at the status of the response.
     */
    private void endTransaction(ServerResponse response, Transaction transaction) {
        // The final response status decides the outcome: anything below 300 commits, including 207
        // Multi-Status and 206, and anything else rolls back. Every transactional method calls
        // this from a finally block. An early return, or an exception that leaves the initial 500
        // in place, therefore rolls back. A failure while committing turns the response into 500;
        // a failure while rolling back is swallowed and does not change the response.
        if (response.getStatusCode() < 300) {
            try {
                transaction.commit();
            } catch (IOException e) {
                response.setStatus(Status.INTERNAL_SERVER_ERROR, e.toString());
            }
        } else {
            transaction.rollback();
        }
    }
}
