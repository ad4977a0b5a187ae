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
import org.eclipse.webdav.internal.kernel.WebDAVPropertyNames;
import org.eclipse.webdav.internal.utils.URLEncoder;
import org.w3c.dom.Document;

public class WebDAVService implements IXDAVService {
    /* The repository containing the files */
    private Repository myRepository;

    /* The base URL for this service */
    private String myBaseURL;

    /**
     * Creates the service.
     * @param theRepository repository
     * @param theBaseURL the base URL for this service
     */
    public WebDAVService(Repository theRepository,
                         String theBaseURL) throws MalformedURLException {
        myRepository = theRepository;

        // Building a URL rejects a malformed base with MalformedURLException. The normalized form
        // is kept for all later prefix checks.
        URL aURL = new URL(theBaseURL);

        myBaseURL = aURL.toString();
    }

    /**
     * Returns the base URL for this service.
     * @return the base URL for this service.
     */
    public String getBaseURL() {
        return myBaseURL;
    }

    /**
     * Returns the repository's version information.
     * @return repository version.
     */
    public Version getRepositoryVersion() {
        return myRepository.getVersion();
    }

    // IXDAVService implementation
    public IResponse baselineControl(ILocator aLocator, IContext aContext,
                                     Document aDocument) throws IOException {
        // The versioning methods, bind, trace and the other stubs answer 501 without reading their
        // arguments.
        ServerResponse aResp = new ServerResponse(Status.NOT_IMPLEMENTED);

        return aResp;
    }

    public IResponse bind(ILocator aSegment, ILocator aBinding,
                          IContext aContext) throws IOException {
        ServerResponse aResp = new ServerResponse(Status.NOT_IMPLEMENTED);

        return aResp;
    }

    public IResponse checkin(ILocator aLocator, IContext aContext,
                             Document aDocument) throws IOException {
        ServerResponse aResp = new ServerResponse(Status.NOT_IMPLEMENTED);

        return aResp;
    }

    public IResponse checkout(ILocator aLocator, IContext aContext,
                              Document aDocument) throws IOException {
        ServerResponse aResp = new ServerResponse(Status.NOT_IMPLEMENTED);

        return aResp;
    }

    public IResponse copy(ILocator source, ILocator dest, IContext context, 
        Document requestBody) throws IOException {
        IResponse aResponse 
            = internalCopyAndMove(source, dest, context, false);

        return aResponse;
    }
    
    public IResponse delete(ILocator locator, IContext context)
                         throws IOException {
        assertNotNull("delete", locator, context);

        String aPathString = getRelativePath(locator);
        // Starting at 500 means an exception escaping the try block leaves a status of 300 or
        // above, so endTransaction rolls back. The other transactional methods start at 500 for
        // the same reason.
        ServerResponse aResponse =
            new ServerResponse(Status.INTERNAL_SERVER_ERROR);

        // Extract the LockToken header when there is one
        Vector aLockTokenVector
            = extractLockTokens(context, aResponse);

        if (aLockTokenVector == null) {
            return aResponse;
        }

        Resource parent = getRoot();
        Resource aResource;
        Transaction aTransaction = myRepository.getTransaction();

        aTransaction.begin();
        try {
            aResource = getResource(parent, aPathString, true);
            if (aResource != null) {
                // A null resource, left by LOCK on a missing name, cannot be deleted with DELETE
                // and answers 405 with its Allow list. UNLOCK removes it instead.
                if (!aResource.isNullResource()) {
                    try {
                        aResource.delete(aLockTokenVector, true);
                        aResponse.setStatus(Status.NO_CONTENT);
                    } catch (ResourceNotFoundException e) {
                        aResponse.setStatus(Status.NOT_FOUND);
                    } catch (ResourceLockedException e) {
                        aResponse.setStatus(Status.LOCKED);
                    } catch (ParentLockedException e) {
                        aResponse.setStatus(Status.FORBIDDEN,
                                            "Parent is locked");
                    } catch (NestedLocksException e) {
                        // Locks below the resource are reported per path in a multistatus body.
                        // Because 207 is below 300, the transaction commits.
                        constructMultiStatusReply(aResponse, e.getLockedStatus());
                    }
                } else {
                    // Method not allowed, set allow header
                    setAllowHeader(aResponse.getContext(), aResource);
                    aResponse.setStatus(Status.METHOD_NOT_ALLOWED,
                                        "Resource is null resource");
                }
            } else {
                aResponse.setStatus(Status.NOT_FOUND);
            }
        } finally {
            endTransaction(aResponse, aTransaction);
        }

        return aResponse;
    }

    public IResponse get(ILocator locator, IContext context) throws IOException {
        assertNotNull("get", locator, context);

        ServerResponse aResponse =
            new ServerResponse(Status.INTERNAL_SERVER_ERROR);
        RangeHeader aRange = new RangeHeader();
        Resource aResource = head(locator, context, aResponse, aRange);

        // Folders get only the headers set by head and no body.
        if (aResource != null) {
            if (!aResource.isFolder()) {
                // XML resources are served from their XML content with unknown length (-1). This
                // ignores any Range header, although head may already have set 206.
                if (aResource.isXDBResource()) {
                    aResponse.setInputStream(aResource.getXMLContent());
                    aResponse.getContext().setContentLength(-1);
                } else if (aRange.isSet()
                           && (aRange.getSize() != aResource.getSize())) {
                    // As in head, the end is exclusive. "bytes=10-19" reads Range(10, 20), which
                    // is 10 bytes.
                    Range aRangeObject = new Range(aRange.getFromIndex(),
                                                   aRange.getToIndex() + 1);
                    aResponse.setInputStream(aResource.getContent(aRangeObject));
                } else {
                    aResponse.setInputStream(aResource.getContent());
                }
            }
        }

        return aResponse;
    }

    public IResponse head(ILocator locator, IContext context) throws IOException {
        assertNotNull("head", locator, context);

        ServerResponse aResponse =
            new ServerResponse(Status.INTERNAL_SERVER_ERROR);
        RangeHeader aRange = new RangeHeader();

        head(locator, context, aResponse, aRange);

        return aResponse;
    }

    public IResponse label(ILocator aLocator, IContext aContext,
                           Document aDocument) throws IOException {
        ServerResponse aResp = new ServerResponse(Status.NOT_IMPLEMENTED);

        return aResp;
    }

    public IResponse lock(ILocator locator, IContext context,
                          Document requestBody) throws IOException {
        assertNotNull("lock", locator, context, requestBody);

        ServerResponse aResponse =
            new ServerResponse(Status.INTERNAL_SERVER_ERROR);
        // Depth: 1 is not allowed for LOCK
        int depth = getDepth(context);

        // Depth 1 is refused for LOCK. Depth 0 locks only the resource, and infinity, encoded as
        // 2, locks it together with everything below it.
        if (depth == 1) {
            aResponse.setStatus(
                new Status(400,
                           "'Depth: 1' not allowed for LOCK"));
            return aResponse;
        }

        Property aLockDiscovery = null;
        OwnerElement anOwnerElement = null;
        Vector aLockTokenVector = extractLockTokens(context, aResponse);

        if (aLockTokenVector == null) {
            return aResponse;
        }

        // Extract the owner element from the lockinfo body
        try {
            LockInfo aLockInfo =
                new LockInfo(requestBody.getDocumentElement());

            // Only exclusive locks are handled. A shared lock request is answered with 501 before
            // any transaction starts.
            if (aLockInfo.isShared()) {
                aResponse.setStatus(
                    new Status(501,
                               "Shared locks are not yet supported"));
                return aResponse;
            }

            Owner anOwner = aLockInfo.getOwner();

            if (anOwner != null) {
                // Only the first child node of the owner element is kept. Without an owner element
                // the lock is taken with a null owner.
                anOwnerElement =
                    new OwnerElement(anOwner.getElement().getFirstChild());
            }
        } catch (MalformedElementException e) {
            throw new IOException("Malformed lockinfo body for LOCK command: "
                                  + e.toString());
        }

        String aPathString = getRelativePath(locator);
        Resource parent = getRoot();
        Resource aResource;
        Transaction aTransaction = myRepository.getTransaction();

        aTransaction.begin();
        try {
            aResource = getResource(parent, aPathString, true);
            if (aResource != null) {
                // Resource exists
                try {
                    if (depth == 0) {
                        // lock returns the lock discovery of this resource only. lockAll also
                        // covers its descendants, and a conflict below it is reported through
                        // LockConflictException as a multistatus.
                        aLockDiscovery = aResource.lock(anOwnerElement,
                                                    aLockTokenVector);
                    } else {
                        aLockDiscovery = aResource.lockAll(anOwnerElement,
                                                       aLockTokenVector);
                    }
                    aResponse.setStatus(Status.OK);
                } catch (ResourceLockedException e) {
                    aResponse.setStatus(Status.LOCKED);
                } catch (LockConflictException e) {
                    constructMultiStatusReply(aResponse, e.getLockedStatus());
                }
            } else {
                // Resource doesn't exist. Lock null resource.
                parent = getParentFolder(aPathString, parent);
                if (parent != null) {
                    if (parent.isFolder()) {
                        String aNameString = getLastPart(aPathString);

                        // A missing resource inside an existing folder is reserved as a null
                        // resource under the new lock. The lock discovery property is then read
                        // from it so that it can be returned in the reply.
                        aResource = parent.reserve(aNameString, anOwnerElement,
                                               aLockTokenVector);
                        aLockDiscovery =
                            new Property(WebDAVPropertyNames.DAV_LOCK_DISCOVERY);
                        aResource.getProperty(aLockDiscovery);
                        aResponse.setStatus(Status.CREATED);
                    } else {
                        // The path's parent exists but is not a folder, so nothing can be reserved
                        // beneath it.
                        aResponse.setStatus(Status.FORBIDDEN);
                    }
                } else {
                    // The parent path does not exist, so this is a conflict.
                    aResponse.setStatus(Status.CONFLICT);
                }
            }

            // aLockDiscovery and aResource are non-null only on these two success paths. The
            // lockdiscovery body and the Lock-Token header are built only then.
            if ((aResponse.getStatusCode() == 200)
                || (aResponse.getStatusCode() == 201)) {
                StringBuffer aRes = new StringBuffer(1024);

                aRes.append("<?xml version=\"1.0\" encoding=\"utf-8\" ?>\r\n");
                aRes.append("<prop xmlns=\"DAV:\">\r\n");
                aRes.append("<lockdiscovery>\r\n");
                aRes.append(aLockDiscovery.getText() + "\r\n");
                aRes.append("</lockdiscovery>\r\n");
                aRes.append("</prop>");

                UTF8Data aResponseBody = new UTF8Data(aRes.toString());

                aResponse.setInputStream(aResponseBody.getInputStream());
                context = aResponse.getContext();
                // Content-Length is the UTF-8 byte count, not the character count of the buffer.
                context.setContentLength(aResponseBody.byteLength());
                context.setContentType("text/xml;charset=utf-8");
                // The Lock-Token header comes from the resource just locked or reserved.
                context.setLockToken(aResource.getLockToken());
            }
        } finally {
            endTransaction(aResponse, aTransaction);
        }
        
        return aResponse;
    }
    
    public IResponse merge(ILocator aLocator, IContext aContext,
                           Document aDocument) throws IOException {
        ServerResponse aResp = new ServerResponse(Status.NOT_IMPLEMENTED);

        return aResp;
    }

    public IResponse mkactivity(ILocator aLocator, IContext aContext,
                                Document aDocument) throws IOException {
        ServerResponse aResp = new ServerResponse(Status.NOT_IMPLEMENTED);

        return aResp;
    }

    public IResponse mkcol(ILocator locator, IContext context,
                           Document requestBody) throws IOException {
        assertNotNull("mkcol", locator, context);

        ServerResponse aResponse =
            new ServerResponse(Status.INTERNAL_SERVER_ERROR);

        // Any request body makes MKCOL fail with 501 before lock tokens are parsed or a
        // transaction begins.
        if (requestBody != null) {
            // 501 for MKCOL with body
            aResponse.setStatus(
                new Status(501,
                           "MKCOL with body not yet implements"));
            return aResponse;
        }

        // Extract the LockToken header when there is one
        Vector aLockTokenVector = extractLockTokens(context, aResponse);

        if (aLockTokenVector == null) {
            return aResponse;
        }

        String aPathString = getRelativePath(locator);
        Resource parent = getRoot();
        Resource aResource;
        Transaction aTransaction = myRepository.getTransaction();

        aTransaction.begin();
        try {
            parent = getParentFolder(aPathString, parent);
            if (parent == null) {
                aResponse.setStatus(Status.CONFLICT);
            } else if (!parent.isFolder()) {
                aResponse.setStatus(Status.FORBIDDEN);
            } else {
                String aNameString = getLastPart(aPathString);

                // An empty last part means the path names the root, which cannot be created. The
                // Allow list is fixed here because no resource object is at hand.
                if (aNameString.length() == 0) {
                    aResponse.getContext().setAllow(
                        "OPTIONS, GET, HEAD, DELETE, PROPFIND, PROPPATCH, "
                        + "LOCK");
                    aResponse.setStatus(Status.METHOD_NOT_ALLOWED);
                } else {
                    // The search is for update because the found null resource may be turned into
                    // a collection here.
                    aResource = parent.searchResource(aNameString, true);
                    if (aResource != null) {
                        // A null resource left by an earlier LOCK is turned into a collection. Any
                        // other existing resource gives 405.
                        if (aResource.isNullResource()) {
                            try {
                                aResource.instantiateCollection(aLockTokenVector);
                                aResponse.setStatus(Status.CREATED);
                            } catch (ResourceLockedException e) {
                                aResponse.setStatus(Status.LOCKED);
                            }
                        } else {
                            // MKCOL action not allowed in currently
                            // existing resource
                            setAllowHeader(aResponse.getContext(), aResource);
                            aResponse.setStatus(Status.METHOD_NOT_ALLOWED);
                        }
                    } else {
                        try {
                            // Each repository failure maps to its own status. A name that appeared
                            // since the search gets 405 with the standard Allow list.
                            parent.createFolder(aNameString, aLockTokenVector);
                            aResponse.setStatus(Status.CREATED);
                        } catch (ResourceExistsException e) {
                            aResponse.getContext().setAllow(
                                "OPTIONS, GET, HEAD, DELETE, PROPFIND, "
                                + "PROPPATCH, LOCK");
                            aResponse.setStatus(Status.METHOD_NOT_ALLOWED);
                        } catch (ResourceNameTooLongException e) {
                            aResponse.setStatus(Status.REQUEST_URI_TOO_LONG);
                        } catch (ParentLockedException e) {
                            aResponse.setStatus(Status.FORBIDDEN);
                        } catch (FolderRequiredException e) {
                            aResponse.setStatus(Status.FORBIDDEN);
                        } catch (ParentVanishedException e) {
                            aResponse.setStatus(Status.CONFLICT);
                        }
                    }
                }
            }
        } finally {
            endTransaction(aResponse, aTransaction);
        }
        
        return aResponse;
    }

    public IResponse mkworkspace(ILocator aLocator, IContext aContext,
                                 Document aDocument) throws IOException {
        ServerResponse aResp = new ServerResponse(Status.NOT_IMPLEMENTED);

        return aResp;
    }

    public IResponse move(ILocator source, ILocator dest, IContext context, 
        Document requestBody) throws IOException {
        IResponse aResponse 
            = internalCopyAndMove(source, dest, context, true);

        return aResponse;
    }

    public IResponse options(ILocator locator, IContext context)
                          throws IOException {
        assertNotNull("options", locator, context);

        String aPathString = getRelativePath(locator);
        ServerResponse aResponse = new ServerResponse(Status.NOT_FOUND);

        // The path "*" asks about the server as a whole, so the reply lists every supported method
        // without looking up a resource.
        if (aPathString.equals("*")) {
            aResponse.setStatus(Status.OK);
            aResponse.getContext().setDAV("1,2");
            aResponse.getContext().setAllow(
                "OPTIONS, GET, HEAD, DELETE, PUT, PROPFIND, PROPPATCH, "
                + "MKCOL, LOCK, UNLOCK");
        } else {
            // With the recycle-bin option the path is resolved under the deleted items, not the
            // root, and a reduced Allow list is sent.
            boolean aRecycleBinOption = getRecycleBin(context);
            Resource aResource;

            if (aRecycleBinOption) {
                // Handle the request in the recycle bin
                aResource = getResource(getDeletedItems(),
                                        aPathString, false);
                if (aResource != null) {
                    aResponse.setStatus(Status.OK);
                    setAllowHeaderForDeletedItems(aResponse.getContext(),
                                                  aResource);
                }
            } else {
                // Proceed as normal
                aResource = getResource(getRoot(), aPathString, false);
                if (aResource != null) {
                    aResponse.setStatus(Status.OK);
                    setAllowHeader(aResponse.getContext(), aResource);
                }
            }
        }

        String aUserAgentString = context.getUserAgent();

        // Clients whose User-Agent contains "Microsoft" also get the ms-author-via header. This
        // applies whatever status the lookup produced.
        if ((aUserAgentString != null) 
            && (aUserAgentString.indexOf("Microsoft") >= 0)) {
            aResponse.getContext().put("ms-author-via", "DAV:");
        }

        return aResponse;
    }

    public IResponse post(ILocator locator, IContext context,
                          InputStream requestBody) throws IOException {
        assertNotNull("post", locator, context, requestBody);

        // POST is handled exactly like PUT, with the same checks and status codes.
        return put(locator, context, requestBody);
    }

    public IResponse propfind(ILocator locator, IContext context,
                              Document requestBody) throws IOException {
        assertNotNull("propfind", locator, context, requestBody);

        // Initialize
        String aPathString = getRelativePath(locator);
        Resource parent = getRoot();
        // PROPFIND only reads, so it runs outside a transaction. The initial 404 remains when the
        // path does not resolve.
        Resource aResource = getResource(parent, aPathString, false);
        ServerResponse aResp = new ServerResponse(Status.NOT_FOUND);

        if (aResource != null) {
            String aUserAgentString = context.getUserAgent();
            int depth = getDepth(context);
            Enumeration aPropertyEnumeration = null;
            boolean allProp = true;

            // Initialize the PropFind object from the request body
            try {
                PropFind aPropFind = new PropFind(requestBody.getDocumentElement());

                // An allprop request leaves the enumeration null with allProp true. A propname
                // request leaves it null with allProp false. A prop request must name at least one
                // property or it gets 400.
                if (aPropFind.isAllProp()) {
                    // A <allprop> request
                    aPropertyEnumeration = null;
                } else if (aPropFind.isPropName()) {
                    // A <propname> request
                    aPropertyEnumeration = null;
                    allProp = false;
                } else {
                    // A <prop> request. Loop through the properties
                    Prop aProp = aPropFind.getProp();

                    aPropertyEnumeration = aProp.getPropertyNames();
                    if (!aPropertyEnumeration.hasMoreElements()) {
                        throw new MalformedElementException(
                            "<prop> has no child elements");
                    }
                }
            } catch (MalformedElementException e) {
                aResp.setStatus(new Status(400, e.toString()));
                return aResp;
            }

            aResp.setStatus(Status.MULTI_STATUS);

            PropfindStream aPropStream = new PropfindStream(aResource, myBaseURL,
                                                aPropertyEnumeration, depth, 
                                                allProp);

            context = aResp.getContext();
            context.setContentType("text/xml;charset=utf-8");
            // Clients whose User-Agent contains "Microsoft" get a buffered body with an exact
            // Content-Length. Everyone else gets a stream with length -1, which is sent chunked.
            if ((aUserAgentString != null) 
                && (aUserAgentString.indexOf("Microsoft") >= 0)) {
            // Microsoft clients get the content with a known length,
            // so the input stream contents are first copied to a byte array
                byte[] aByteArray = IOUtils.readContentAsBytes(aPropStream);

                ByteArrayInputStream aByteArrayInputStream
                    = new ByteArrayInputStream(aByteArray);

                aResp.setInputStream(aByteArrayInputStream);
                context.setContentLength(aByteArray.length);
             } else {
                aResp.setInputStream(aPropStream);
                context.setContentLength(-1);                                                                                // chunked               
             } 
        }

        return aResp;
    }

    public IResponse proppatch(ILocator locator, IContext context,
                               Document requestBody) throws IOException {
        assertNotNull("proppatch", locator, context, requestBody);

        ServerResponse aResponse =
            new ServerResponse(Status.INTERNAL_SERVER_ERROR);

        // Extract the LockToken header when there is one
        Vector aLocktokenVector = extractLockTokens(context, aResponse);

        if (aLocktokenVector == null) {
            return aResponse;
        }

        String aPathString = getRelativePath(locator);
        Resource parent = getRoot();
        Resource aResource;
        Transaction aTransaction = myRepository.getTransaction();

        aTransaction.begin();
        try {
            aResource = getResource(parent, aPathString, true);
            if (aResource == null) {
                aResponse.setStatus(Status.NOT_FOUND);
            } else if (aResource.isNullResource()) {
                // A null resource has no properties to patch, so the reply is 405 with the
                // restricted Allow list.
                aResponse.setStatus(Status.METHOD_NOT_ALLOWED);
                setAllowHeader(aResponse.getContext(), aResource);
            } else {
                try {
                    // The status is reset to 500 before parsing and updating. If parsing or
                    // setProperties throws, endTransaction then sees a failing code and rolls
                    // back. MULTI_STATUS is set only after the body has been built.
                    aResponse.setStatus(Status.INTERNAL_SERVER_ERROR);

                    // Initialize the PropertyUpdate object from the body
                    Vector aVector = new Vector();
                    PropertyUpdate anUpdate =
                        new PropertyUpdate(requestBody.getDocumentElement());

                    Enumeration anEnumeration = anUpdate.getSetsAndRemoves();

                    // An update with no set or remove directives is refused with 400.
                    if (!anEnumeration.hasMoreElements()) {
                        throw new MalformedElementException(
                            "<prop> has no child elements");
                    }
                    // A remove directive is passed on as a property with null text. A set
                    // directive keeps the value taken from the request element. Any other
                    // directive aborts with IOException, and since the status is still 500 the
                    // transaction rolls back.
                    while (anEnumeration.hasMoreElements()) {
                        PropertyUpdate.Directive aDirective =
                            (PropertyUpdate.Directive)anEnumeration.nextElement();

                        Property aProperty =
                            new Property(aDirective.getProperty());

                        if (aDirective.isRemove()) {
                            aProperty.setText(null);
                        } else if (aDirective.isSet()) {
                            // Nothing is needed
                        } else {
                            throw new IOException(
                                "Invalid directive in property update. "
                                + "Should be 'set' or 'remove'");
                        }
                        aVector.add(aProperty);
                    }

                    aResource.setProperties(aVector, aLocktokenVector);

                    StringBuffer aRes = new StringBuffer(1024);

                    aRes.append(
                        "<?xml version=\"1.0\" encoding=\"utf-8\" ?>\r\n");
                    aRes.append("<D:multistatus xmlns:D=\"DAV:\">\r\n");
                    aRes.append("<D:response "
                                + "xmlns:dt='urn:uuid:c2f41010-65b3-11d1-a29f-00aa00c14882/' >" + "\r\n");
                    aRes.append("<D:href>");
                    aRes.append(
                        ElementEditor.encodeHref(myBaseURL
                                                  + aResource.getPath()));
                    aRes.append("</D:href>\r\n");

                    Property aLastProperty;

                    // One propstat is written per requested property. Each carries the status that
                    // setProperties left on that property.
                    for (int n = 0; n < aVector.size(); n++) {
                        aRes.append("<D:propstat>\r\n");

                        aLastProperty = (Property)aVector.elementAt(n);
                        aRes.append("<D:prop>");
                        aRes.append(
                            "<N:" + aLastProperty.getLocalName()
                            + " xmlns:N=\""
                            + aLastProperty.getQualifier() + "\" />");
                        aRes.append("</D:prop>\r\n");
                        aRes.append("<D:status>HTTP/1.1 ");
                        aRes.append(
                            aLastProperty.getStatus().getCode()
                            + " "
                            + aLastProperty.getStatus().getMessage());
                        aRes.append("</D:status>\r\n");
                        aRes.append("</D:propstat>\r\n");
                    }
                    aRes.append("</D:response>");
                    aRes.append("</D:multistatus>");

                    UTF8Data aResponseBody = new UTF8Data(aRes.toString());

                    aResponse.setInputStream(aResponseBody.getInputStream());
                    aResponse.getContext().setContentLength(
                        aResponseBody.byteLength());
                    aResponse.getContext().setContentType(
                        "text/xml;charset=utf-8");
                    // This is set last so that only a fully built reply is committed. 207 is below
                    // 300, so the property changes are committed.
                    aResponse.setStatus(Status.MULTI_STATUS);
                } catch (MalformedElementException e) {
                    aResponse.setStatus(new Status(400,
                                                   e.toString()));
                } catch (ResourceLockedException e) {
                    aResponse.setStatus(Status.LOCKED);
                }
            }
        } finally {
            endTransaction(aResponse, aTransaction);
        }

        return aResponse;
    }

    public IResponse put(ILocator locator, IContext context,
                         InputStream requestBody) throws IOException {
        assertNotNull("put", locator, context, requestBody);

        ServerResponse aResponse =
            new ServerResponse(Status.INTERNAL_SERVER_ERROR);

        // Check the content type
        String aContentTypeString = context.getContentType();

        // A missing Content-Type is stored as generic binary. Any value given is only checked for
        // syntax by parsing it.
        if (aContentTypeString == null) {
            aContentTypeString = "application/octet-stream";
        }

        try {
            new ContentType(aContentTypeString);
        } catch (IllegalArgumentException e) {
            aResponse.setStatus(new Status(400,
                                            "Bad content type: "
                                            + e.toString()));
            return aResponse;
        }

        // Extract the LockToken header when there is one
        Vector aLockTokenVector = extractLockTokens(context, aResponse);

        if (aLockTokenVector == null) {
            return aResponse;
        }

        String aPathString = getRelativePath(locator);
        Resource aResource;
        Resource aParentResource = getRoot();
        Transaction aTransaction = myRepository.getTransaction();

        aTransaction.begin();
        try {
            aResource = getParentFolder(aPathString, aParentResource);
            if (aResource == null) {
                aResponse.setStatus(Status.CONFLICT);
            } else {
                if (aResource.isFolder()) {
                    String aNameString = getLastPart(aPathString);
                    Resource aFileResource = null;

                    // The following loop might, when files are deleted
                    // on another session at the very same time,
                    // end up in an infinite loop ...
                    while (aFileResource == null) {
                        // The search is for update because the found resource may be overwritten
                        // or instantiated within this transaction.
                        aFileResource = aResource.searchResource(aNameString, true);

                        long aLength = context.getContentLength();
                        if (context.getTransferEncoding() != null
                            && context.getTransferEncoding().equalsIgnoreCase("chunked")) {
                            // With chunked transfer the length is unknown, so -1 is handed to the
                            // repository in place of the Content-Length value.
                            aLength = -1;
                        }
                        if (aFileResource == null) {
                            // Create the file
                            try {
                                aFileResource = aResource.createFile(aNameString, requestBody,
                                                aContentTypeString, aLength, aLockTokenVector);
                                // Returning from inside the try still runs endTransaction, so an
                                // error status set in a catch rolls back and 201 commits.
                                aResponse.setStatus(Status.CREATED);
                            } catch (ParentLockedException e) {
                                aResponse.setStatus(Status.FORBIDDEN);
                                return aResponse;
                            } catch (ResourceNameTooLongException e) {
                                aResponse.setStatus(Status.REQUEST_URI_TOO_LONG);
                                return aResponse;
                            } catch (ResourceExistsException e) {
                                // The file has been inserted into the resource
                                // meanwhile. Loop whether the file already
                                // exists.
                            } catch (FolderRequiredException e) {
                                aResponse.setStatus(Status.FORBIDDEN);
                                return aResponse;
                            } catch (ParentVanishedException e) {
                                aResponse.setStatus(Status.CONFLICT);
                                return aResponse;
                            }
                        } else {
                            // The file exists
                            if (aFileResource.isFolder()) {
                                // Folders cannot be overwritten
                                setAllowHeader(context, aFileResource);
                                aResponse.setStatus(Status.METHOD_NOT_ALLOWED);
                            } else if (aFileResource.isNullResource()) {
                                try {
                                    aFileResource.instantiateFile(
                                        requestBody,
                                        aContentTypeString,
                                        aLength,
                                        aLockTokenVector);
                                    aResponse.setStatus(Status.CREATED);
                                } catch (ResourceLockedException e) {
                                    aResponse.setStatus(Status.LOCKED);
                                }
                            } else {
                                if (aFileResource.isFile()) {
                                    try {
                                        aFileResource.overwriteContent(
                                            requestBody,
                                            aContentTypeString,
                                            aLength,
                                            aLockTokenVector);
                                        aResponse.setStatus(Status.NO_CONTENT);
                                    } catch (ResourceLockedException e) {
                                        aResponse.setStatus(Status.LOCKED);
                                    }
                                } else if (aFileResource.isXDBResource()) {
                                    try {
                                        aFileResource.overwriteXMLContent(
                                            requestBody,
                                            aContentTypeString,
                                            aLength);
                                        aResponse.setStatus(Status.NO_CONTENT);
                                    } catch (ResourceLockedException e) {
                                        aResponse.setStatus(Status.LOCKED);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    aResponse.setStatus(Status.FORBIDDEN);
                }
            }
        } finally {
            endTransaction(aResponse, aTransaction);
        }

        return aResponse;
    }

    public IResponse report(ILocator aLocator, IContext aContext,
                            Document aDocument) throws IOException {
        ServerResponse aResp = new ServerResponse(Status.NOT_IMPLEMENTED);

        return aResp;
    }

    public IResponse trace(ILocator aLocator, IContext aContext)
                        throws IOException {
        ServerResponse aResp = new ServerResponse(Status.NOT_IMPLEMENTED);

        return aResp;
    }

    public IResponse uncheckout(ILocator aLocator, IContext aContext)
                             throws IOException {
        ServerResponse aResp = new ServerResponse(Status.NOT_IMPLEMENTED);

        return aResp;
    }

    public IResponse unlock(ILocator locator, IContext context)
                         throws IOException {
        assertNotNull("unlock", locator, context);

        ServerResponse aResponse =
            new ServerResponse(Status.INTERNAL_SERVER_ERROR);

        // Extract the lock tokens from the If header
        Vector aLockTokenVector = extractLockTokens(context, aResponse);

        if (aLockTokenVector == null) {
            return aResponse;
        }

       // Extract the LockToken header when there is one
        String aLockToken = context.getLockToken();

        // For deleting a null resource, the Lock-Token header is added to the If-header tokens, so
        // either one can unlock it.
        if (aLockToken != null) {
            aLockTokenVector.add(aLockToken);
        }

        String aPathString = getRelativePath(locator);
        Resource parent = getRoot();
        Resource aResource;
        Transaction aTransaction = myRepository.getTransaction();

        aTransaction.begin();
        try {
            aResource = getResource(parent, aPathString, true);
            if (aResource == null) {
                aResponse.setStatus(Status.NOT_FOUND);
            } else if (aResource.isNullResource()) {
                // Delete the resource
                try {
                    aResource.delete(aLockTokenVector, true);
                    aResponse.setStatus(Status.NO_CONTENT);
                } catch (ResourceNotFoundException e) {
                    // A null resource that vanished before the delete counts as successfully
                    // unlocked.
                    aResponse.setStatus(Status.NO_CONTENT);
                } catch (ResourceLockedException e) {
                    aResponse.setStatus(Status.LOCKED);
                } catch (ParentLockedException e) {
                    aResponse.setStatus(Status.FORBIDDEN);
                }
            } else if (aResource.isLocked()) {
                if (!aResource.ownsLock()) {
                    setAllowHeader(aResponse.getContext(), aResource);
                    aResponse.setStatus(Status.METHOD_NOT_ALLOWED);
                } else {
                    // Remove the lock
                    try {
                        // A locked resource is unlocked only with the token from the Lock-Token
                        // header. The If-header tokens are not used here.
                        aLockToken = context.getLockToken();
                        aResource.unlock(aLockToken);
                        aResponse.setStatus(Status.NO_CONTENT);
                    } catch (ResourceLockedException e) {
                        aResponse.setStatus(Status.LOCKED);
                    }
                }
            } else {
                // The resource exists but holds no lock, so there is nothing to unlock.
                aResponse.setStatus(Status.CONFLICT);
            }
        } finally {
            endTransaction(aResponse, aTransaction);
        }
        
        return aResponse;
    }

    public IResponse update(ILocator aLocator, IContext aContext,
                            Document aDocument) throws IOException {
        ServerResponse aResp = new ServerResponse(Status.NOT_IMPLEMENTED);

        return aResp;
    }

    public IResponse versionControl(ILocator aLocator, IContext aContext,
                                    Document aDocument) throws IOException {
        ServerResponse aResp = new ServerResponse(Status.NOT_IMPLEMENTED);

        return aResp;
    }

    /**
     * This method is a non-standard WebDAV command. The content, which
     * must be of an XML content type, is stored as XML tree.
     * @param locator the locator of the object
     * @param context the context of the call
     * @param requestBody the content of the object
     * @return server response
     * @exception IOException in case of IO problems
     */
    public IResponse xput(ILocator locator, IContext context,
                          InputStream requestBody) throws IOException {
        assertNotNull("xput", locator, context, requestBody);

        ServerResponse aResponse =
            new ServerResponse(Status.INTERNAL_SERVER_ERROR);

        // Check the content type
        String aContentTypeString = context.getContentType();
        ContentType aContentType = new ContentType(aContentTypeString);

        // Only XML content types are accepted, such as text/xml or application/xml. The check
        // compares the subtype only.
        if (!aContentType.getSubtype().equals("xml")) {
            aResponse.setStatus(new Status(400,
                                "Content is not of type XML"));
            return aResponse;
        }

        String aPathString = getRelativePath(locator);
        Resource aResource;
        Resource aParentResource = getRoot();
        Transaction aTransaction = myRepository.getTransaction();

        aTransaction.begin();
        try {
            aResource = getParentFolder(aPathString, aParentResource);
            if (aResource == null) {
                aResponse.setStatus(Status.CONFLICT);
            } else {
                String aNameString = getLastPart(aPathString);
                Resource aFileResource = null;

                // The following loop might, when files are deleted
                // on another session at the very same time,
                // end up in an infinite loop ...
                while (aFileResource == null) {
                    // This uses the same retry as put: the name is searched again when another
                    // session creates it first. No lock tokens are passed to createXMLFile or
                    // overwriteXMLContent.
                    aFileResource = aResource.searchResource(aNameString, true);
                    if (aFileResource == null) {
                        // Create the file
                        try {
                            aFileResource = aResource.createXMLFile(aNameString, requestBody,
                                                aContentTypeString, context.getContentLength());
                            aResponse.setStatus(Status.CREATED);
                        } catch (ResourceExistsException e) {
                            // The file has been inserted into the resource
                            // meanwhile. Loop whether the file already
                            // exists.
                        }
                    } else {
                        // The file exists
                        if (aFileResource.isFolder()) {
                            // Folders cannot be overwritten
                            setAllowHeader(context, aFileResource);
                            // An existing folder cannot be replaced by XML content.
                            aResponse.setStatus(Status.METHOD_NOT_ALLOWED);
                        } else {
                            // Note: no lock tokens are used
                            aFileResource.overwriteXMLContent(requestBody,
                                aContentTypeString, context.getContentLength());
                            // Any other existing resource has its XML content overwritten, and the
                            // reply is 204.
                            aResponse.setStatus(Status.NO_CONTENT);
                        }
                    }
                }
            }
        } finally {
            endTransaction(aResponse, aTransaction);
        }

        return aResponse;
    }

    /**
     * This method is also a non-standard WebDAV command. The call
     * performs an xquery on the repository or on the resource with path
     * given by locator. The xquery result is then the content and
     * is simply retrieved as plain text and not as xml.
     * @param locator the locator of the object
     * @param context the context of the call
     * @param requestBody the xquery
     * @return server response with the result of the xquery in it
     * @exception IOException in case of IO problems
     */
    public IResponse xquery(ILocator locator, IContext context,
                            InputStream requestBody) throws IOException {
        assertNotNull("xquery", locator, context, requestBody);

        ServerResponse aResponse =
            new ServerResponse(Status.CONFLICT);
        String aPathString = getRelativePath(locator);
        Resource aResource;
        UTF8Data aResult = null;

        // The path "*" runs the query over the whole repository. Otherwise it runs on the resolved
        // resource, and a missing resource gives 404.
        if (aPathString.equals("*")) {
            // Repository xQuery
            aResult = myRepository.xQuery(requestBody);
        } else {
            Resource aParentResource = getRoot();

            // Resource xQuery
            aResource = getResource(aParentResource, aPathString, false);
            if (aResource != null) {
                aResult = aResource.xQuery(requestBody);
            } else {
                aResponse.setStatus(Status.NOT_FOUND);
            }
        }

        // When the repository query returns null, the initial 409 stays. A result is always sent
        // as text/plain with its UTF-8 byte length.
        if (aResult != null) {
            aResponse.setInputStream(aResult.getInputStream());
            context = aResponse.getContext();
            context.setContentLength(aResult.byteLength());
            context.setContentType("text/plain");
            aResponse.setStatus(Status.OK);
        }

        return aResponse;
    }

    /**
     * This method is also a non-standard WebDAV command. The call
     * performs an xupdate on the stored XML tree.
     * @param locator the locator of the object
     * @param context the context of the call
     * @param requestBody the xupdate document
     * @return server response
     * @exception IOException in case of IO problems
     */
     public IResponse xupdate(ILocator locator, IContext context,
                              InputStream requestBody) throws IOException {
        assertNotNull("xupdate", locator, context, requestBody);

        ServerResponse aResponse =
            new ServerResponse(Status.INTERNAL_SERVER_ERROR);
        String aPathString = getRelativePath(locator);
        Resource aResource;
        Resource aParentResource = getRoot();
        Transaction aTransaction = myRepository.getTransaction();

        // The resource is fetched for update inside a transaction. An exception from xUpdate
        // leaves the status at 500, so the transaction rolls back.
        aTransaction.begin();
        try {
            // A missing resource gives 404, and its rollback leaves the repository unchanged.
            aResource = getResource(aParentResource, aPathString, true);
            if (aResource != null) {
                aResource.xUpdate(requestBody);
                aResponse.setStatus(Status.OK);
            } else {
                aResponse.setStatus(Status.NOT_FOUND);
            }
        } finally {
            endTransaction(aResponse, aTransaction);
        }

        return aResponse;
    }

    public IResponse dir(ILocator locator, IContext context) throws IOException {
        assertNotNull("dir", locator, context);

        ServerResponse aResponse
            = new ServerResponse(Status.NOT_FOUND);

        context = aResponse.getContext();

        String aPathString        = getRelativePath(locator);
        Resource aParentResource  = getRoot();
        Resource aResource        = getResource(aParentResource,
                                            aPathString, false);
        // A directory listing works only for a folder. Anything else gets 403, and aResource is
        // cleared so that no listing is built.
        if ((aResource != null) && !aResource.isFolder()) {
            aResponse.setStatus(Status.FORBIDDEN,
                "Option directory=true not allowed for a collection");
            aResource              = null;
        }

        if (aResource != null) {
            // The listing is built fully in memory before it is sent.
            Enumeration aChildren     = aResource.getChildren();

            StringBuffer aStringBuffer
                = new StringBuffer(1024);

            aStringBuffer.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n");
            aStringBuffer.append("<D:directory xmlns:D=\"DAV:\">\r\n");

            while (aChildren.hasMoreElements()) {
                try {
                    aResource    = (Resource)aChildren.nextElement();

                    aStringBuffer.append("<D:resource");
                    aStringBuffer.append(" name=\"");
                    // Each child is listed with its full URL, the base URL plus the child path,
                    // URL-encoded.
                    aStringBuffer.append(
                        URLEncoder.encode(myBaseURL + aResource.getPath()));
                    aStringBuffer.append("\" type=\"");
                    aStringBuffer.append(aResource.isFolder()
                        ? "collection" : "resource");
                    aStringBuffer.append("\" />\r\n");
                } catch (NoSuchElementException e) {
                    continue;
                }
            }

            aStringBuffer.append("</D:directory>\r\n");

            aResponse.setStatus(Status.OK);
            aResponse.setInputStream(
                new ByteArrayInputStream(aStringBuffer.toString().getBytes()));
            // Content-Length is set from the buffer's character count.
            context.setContentLength(aStringBuffer.length());
            context.setContentType("text/xml; charset=\"utf-8\"");
            context.setExpires(
                DateUtils.toRFC1123DateString(
                    DateUtils.getMilleniumStart()));
        }

        return aResponse;
    }

    /**
     * Makes sure that two objects are not null.
     * @param theString The string to possibly display in the error message.
     * @param obj1      The first object
     * @param obj2      The second object
     */
    private void assertNotNull(String theString,
                               ILocator obj1, IContext obj2) {
        // The method name appears in the message so that a failed assertion shows which request
        // handler received the null argument.
        String aString =
            " is null in method '" + theString + "'";

        Assert.isNotNull(obj1, "ILocator" + aString);
        Assert.isNotNull(obj2, "IContext" + aString);
    }

    /**
     * Makes sure that three objects are not null.
     * @param theString The string to possibly display in the error message.
     * @param obj1      The first object
     * @param obj2      The second object
     * @param obj3      The thrid object
     */
    private void assertNotNull(String theString,
                               ILocator obj1, IContext obj2, InputStream obj3) {
        String aString =
            " is null in method '" + theString + "'";

        Assert.isNotNull(obj1, "ILocator" + aString);
        Assert.isNotNull(obj2, "IContext" + aString);
        Assert.isNotNull(obj3, "InputStream" + aString);
    }

    /**
     * Makes sure that three objects are not null.
     * @param theString The string to possibly display in the error message.
     * @param obj1      The first object
     * @param obj2      The second object
     * @param obj3      The thrid object
     */
    private void assertNotNull(String theString,
                               ILocator obj1, IContext obj2, Document obj3) {
        String aString =
            " is null in method '" + theString + "'";

        Assert.isNotNull(obj1, "ILocator" + aString);
        Assert.isNotNull(obj2, "IContext" + aString);
        Assert.isNotNull(obj3, "Document" + aString);
    }

    /**
     * Performs a head command on this service.
     * @return resource object found by head if any.
     * @param locator Locator of the resource where to do the head.
     * @param context Context of the http session.
     * @param aResponse Response object where to place the status values.
     * @param aRange   The range header object.
     * @exception IOException If an I/O error occurs.
     */
    private Resource head(ILocator locator, IContext context,
                          ServerResponse aResponse, RangeHeader aRange)
                       throws IOException {
        IContext aResponseContext = aResponse.getContext();
        String aPathString = getRelativePath(locator);
        // The lookup is read-only, and the resource is returned to get so that the body can be
        // streamed from it.
        Resource aResource = getResource(getRoot(), aPathString, false);

        // A null resource is treated as absent and answered with 404.
        if ((aResource != null) && !aResource.isNullResource()) {
            try {
                getRangeHeader(context, aResource, aRange);
            } catch (RangeHeaderException e) {
                // Returning null tells get to send no body. The error status has already been
                // placed on the response.
                aResponse.setStatus(Status.REQUESTED_RANGE_NOT_SATISFIABLE,
                                    e.toString());
                return null;
            } catch (NotImplementedHeaderException e) {
                aResponse.setStatus(Status.NOT_IMPLEMENTED, e.toString());
                return null;
            }
            // The parsed range is validated against the real size. An end beyond the size or a
            // start past the end gives 416 instead of a body.
            if (aRange.isSet()) {
                try {
                    // Range takes an exclusive end, so the inclusive toIndex is raised by one.
                    // "bytes=0-99" becomes Range(0, 100), which is then checked against the
                    // resource size.
                    Range aRangeObject = new Range(aRange.getFromIndex(),
                                                   aRange.getToIndex() + 1);

                    aRangeObject.checkLength(aResource.getSize());
                } catch (InvalidRangeException e) {
                    aResponse.setStatus(Status.REQUESTED_RANGE_NOT_SATISFIABLE,
                                        e.toString());
                    return null;
                }
                // A range that spans the entire resource is answered as 200. Only a true subset
                // gets 206 Partial Content. Content-Length is the range size in both cases.
                if (aRange.getSize() == aResource.getSize()) {
                    aResponse.setStatus(Status.OK);
                } else {
                    aResponse.setStatus(Status.PARTIAL_CONTENT);
                }
                aResponseContext.setContentLength(aRange.getSize());
            } else {
                aResponse.setStatus(Status.OK);
                aResponseContext.setContentLength(aResource.getSize());
            }
            aResponseContext.setContentType(aResource.getContentType());
            aResponseContext.setResourceType(aResource.getResourceTag());
            String aLastModified = aResource.getLastModified();

            try {
                aResponseContext.setLastModified(
                    DateUtils.toRFC1123DateString(
                        DateUtils.parseMaxDBISODate(aLastModified)));
            } catch (Exception e) {
                myRepository.getLogger().log(Level.INFO,
                    "Error while parsing the lastmodified date '" + aLastModified
                    + "': " + e.toString(), e);
                // RFC 1123 date format is expected, but the
                // saved value is presented anyway
                aResponseContext.setLastModified(aLastModified);
            }
            aResponseContext.setExpires(
                DateUtils.toRFC1123DateString(
                    DateUtils.getMilleniumStart()));
            // The ETag comes from the resource so that clients can compare versions.
            aResponseContext.setETag(aResource.getETag());
        } else {
            aResponse.setStatus(Status.NOT_FOUND);
            aResource = null;
        }

        return aResource;
    }

    /**
     * Internal method handling a copy or move command.
     * @param source   The locator of the source resource
     * @param dest     The locator of the destination resource
     * @param context  The set of HTTP headers
     * @param isMove   Whether the command is a move command or not
     * @return the server response
     * @exception IOException In case of a problem
     */
    private IResponse internalCopyAndMove(ILocator source,
                                          ILocator dest, IContext context,
                                          boolean isMove)
                           throws IOException {
        String aMethodNameForAssertions = "COPY";

        if (isMove) {
            aMethodNameForAssertions = "MOVE";
        }
        assertNotNull(aMethodNameForAssertions, source, context);
        // The context is checked twice because this helper takes only a locator and a context. The
        // source and the destination are each checked alongside it.
        assertNotNull(aMethodNameForAssertions, dest, context);

        ServerResponse aResponse
            = new ServerResponse(Status.INTERNAL_SERVER_ERROR);
        // The copy or move adds one status per affected path to this vector. It must be empty on
        // entry so that the first entry belongs to this operation.
        Vector aStatusVector = new Vector(10);

        // Checks the lock token if there is one
        Vector aLocktokenVector
            = extractLockTokens(context, aResponse);

        if (aLocktokenVector == null) {
            return aResponse;
        }

        // The destination must lie below the base URL of this service
        if (!dest.getResourceURL().startsWith(getBaseURL() + "/")) {
            // Different servers
            aResponse.setStatus(
                new Status(501,
                           "Destination is not in the same repository "
                               + "as the source"));
            return aResponse;
        }

        String aSourcePathString = getRelativePath(source);

        // An empty source path is the root, which can be neither copied nor moved.
        if (aSourcePathString.length() == 0) {
            aResponse.setStatus(Status.FORBIDDEN,
                                "The root cannot be copied or moved");
            return aResponse;
        }

        String aDestinationPathString = getRelativePath(dest);

        // Check whether source and destination are the same,
        // or moving a resource into one of its parents
        if (aDestinationPathString.equals(aSourcePathString)) {
            // Copying or moving a resource onto itself is refused before any lookup or
            // transaction.
            aResponse.setStatus(Status.FORBIDDEN,
                                "Source and Destination URIs are the same");
            return aResponse;
        }
        String aParentOfDest = aDestinationPathString + "/";

        // This rejects a destination that is an ancestor of the source. With source "a/b" and
        // destination "a", "a/b" starts with "a/". The trailing '/' keeps destination "a" from
        // matching source "ab".
        if (aSourcePathString.startsWith(aParentOfDest)) {
            aResponse.setStatus(Status.FORBIDDEN,
                "Destination path is part of the Source path");
            return aResponse;
        }
        // Check whether it moves a resource in one of its
        // children resources
        aParentOfDest = getParentPath(aDestinationPathString) + "/";
        String aChildOfSource = aSourcePathString + "/";

        // This rejects a destination inside the source. With source "a/b" and destination
        // "a/b/c/d", the destination parent "a/b/c/" starts with "a/b/". The '/' on both sides
        // keeps source "a/b" from matching "a/bc/x".
        if (aParentOfDest.startsWith(aChildOfSource)) {
            aResponse.setStatus(Status.FORBIDDEN,
                                "Source path lies in Destination path");
            return aResponse;
        }

        Resource parent = getRoot();
        Resource aSourceResource;
        Transaction aTransaction = myRepository.getTransaction();

        aTransaction.begin();
        try {
            // The source is fetched for update only when moving, because a copy leaves it
            // unchanged.
            aSourceResource = getResource(parent, aSourcePathString, isMove);
            if (aSourceResource != null) {
                // The destination parent is resolved from the root. A missing parent gives 409 and
                // a non-folder parent gives 403.
                parent = getParentFolder(aDestinationPathString, parent);
                if (parent != null) {
                    // The parent should be a collection
                    if (parent.isFolder()) {
                        String aNameString = getLastPart(aDestinationPathString);
                        Resource aDestResource = null;
                        // The Overwrite header is passed straight to the repository. An existing
                        // destination with overwrite refused surfaces as ResourceExistsException
                        // and gets 412.
                        boolean aDoOverwriteFlag
                            = context.getOverwrite();
                        // Get the depth
                        int aDepth = getDepth(context);
                        // Check depth header
                        if (isMove
                              && aSourceResource.isFolder()
                              && (aDepth != 2)) {
                            aResponse.setStatus(Status.BAD_REQUEST,
                                                "Depth must be infinity "
                                                + "when moving a collection");
                        } else {
                            try {
                                if (isMove) {
                                    aDestResource =
                                        aSourceResource.move(parent, aNameString,
                                         aDepth, aDoOverwriteFlag, aLocktokenVector,
                                         aStatusVector);
                                } else {
                                    aDestResource =
                                        aSourceResource.copy(parent, aNameString,
                                         aDepth, aDoOverwriteFlag, aLocktokenVector,
                                         aStatusVector);
                                }
                                // aStatusVector holds the statuses reported
                                // by the operation.
                                if (aStatusVector.isEmpty()) {
                                    // An internal error
                                    aResponse.setStatus(
                                        Status.INTERNAL_SERVER_ERROR,
                                        "COPY or MOVE didn't return an status");
                                } else {
                                    ResourceStatus aResourceStatus =
                                     (ResourceStatus)aStatusVector.get(0);

                                    // When the first reported status belongs to the destination
                                    // itself, it becomes the plain response status. Otherwise
                                    // every entry is sent as a multistatus body. A null
                                    // destination always takes the first status.
                                    if ((aDestResource == null)
                                         || (aResourceStatus.getPath().equals(aDestResource.getPath()))) {
                                        aResponse.setStatus(aResourceStatus.getStatus());
                                    } else {
                                        constructMultiStatusReply(aResponse, aStatusVector);
                                    }
                                }
                            } catch (ResourceExistsException e) {
                                aResponse.setStatus(Status.PRECONDITION_FAILED);
                            } catch (ResourceLockedException e) {
                                aResponse.setStatus(Status.LOCKED);
                            } catch (ParentLockedException e) {
                                // The locked parent is reported as a one-entry multistatus naming
                                // that resource with 423. The 207 status then commits the
                                // transaction.
                                ResourceStatus aLockedStatus =
                                    new ResourceStatus(e.getResourceName(), Status.LOCKED);
                                Vector aDummyVector = new Vector();

                                aDummyVector.add(aLockedStatus);
                                constructMultiStatusReply(aResponse, aDummyVector);
                            } catch (ParentVanishedException e) {
                                aResponse.setStatus(Status.CONFLICT);
                            } catch (NestedLocksException e) {
                                constructMultiStatusReply(aResponse, e.getLockedStatus());
                            } catch (NullResourceException e) {
                                // Null resources cannot be copied or moved
                                setAllowHeader(aResponse.getContext(),
                                               aSourceResource);
                                // The Allow header describes the source, which is a null resource.
                                aResponse.setStatus(new Status(405, "Null "
                                    + "resources cannot be copied or moved"));
                            } catch (FolderRequiredException e) {
                                aResponse.setStatus(Status.CONFLICT);
                            }
                        }
                    } else {
                        // Not a collection
                        aResponse.setStatus(Status.FORBIDDEN);
                    }
                } else {
                    // Parent collection doesn't exist
                    aResponse.setStatus(Status.CONFLICT);
                }
            } else {
                // Source doesn't exist
                aResponse.setStatus(Status.NOT_FOUND);
            }
        } finally {
            endTransaction(aResponse, aTransaction);
        }

        return aResponse;
    }

    /**
     * Returns the part of the path before its last '/', or an empty
     * string when the path contains no '/'.
     * @param thePath the path
     * @return the parent path
     */
    private String getParentPath(String thePath) throws IOException {
        String aParentPath;
        // For example, "a/b/c" gives "a/b" and "c" gives "".
        int aLastPathSegment = thePath.lastIndexOf('/');

        if (aLastPathSegment == -1) {
            aParentPath = "";
        } else {
            aParentPath = thePath.substring(0, aLastPathSegment);
        }

        return aParentPath;
    }

    /**
     * Returns the relative path from the base URL given a locator.
     * @param locator   The locator of the resource for which to find
     *                  the relative path
     * @return the relative path
     * @exception IOException In case of a problem
     */
    private String getRelativePath(ILocator locator)
                            throws IOException {
        try {
            // The locator URL goes through URL.toString just as the base did in the constructor,
            // so both strings are compared in the same form.
            String aString = (new URL(locator.getResourceURL())).toString();

            if (!aString.startsWith(getBaseURL())) {
                throw new Exception("URL '" + locator.getResourceURL()
                                    + "' doesn't start with '" + getBaseURL()
                                    + "'");
            }
            // The URL equals the base URL exactly, so this is the root and the relative path is
            // empty.
            if (aString.length() == getBaseURL().length()) {
                return "";
            }
            if (aString.charAt(getBaseURL().length()) != '/') {
                throw new Exception("URL '" + locator.getResourceURL()
                                    + "'doesn't start with '" + getBaseURL()
                                    + "/'");
            } else {
                int from = getBaseURL().length()+1;
                int to   = aString.length();
                if (to>from && aString.charAt(to-1) == '/') {
                    to--;
                }
                if (from == to) return "";
                return aString.substring(from,to);
            }
        } catch (Exception e) {
            // Every failure, including a malformed URL and a foreign base, reaches callers as an
            // IOException.
            throw new IOException("Invalid locator: " + e.toString());
        }
    }

    /**
     * Searches for a resource below the parent, insofar that it exists.
     * @param theResource  The parent of the resource to search for
     * @param theRelativePath The relative path of the resource to search for,
     *                 relative to the parent
     * @param doForUpdate  Whether the resource will be updated.
     * @return the resource found below the parent, if any, otherwise null
     * @exception IOException In case of a problem
     */
    private Resource getResource(Resource theResource, String theRelativePath,
                                 boolean doForUpdate) throws IOException {
        // doForUpdate is true for every caller that changes the resource within a transaction.
        // Read-only callers pass false.
        return theResource.searchResource(theRelativePath, doForUpdate);
    }

    /**
     * Returns the parent folder of the given resource name, when called
     * with folder1/file1 then the resource folder1 is returned.
     * @param theRelativePath The name of the resource for which the parent
     *                 folder is to be found.
     * @param theParent The resource the path is relative to.
     *                 theParent itself is returned in case the path
     *                 has only one part.
     * @return the parent folder, if found, otherwise null
     * @exception IOException In case of a problem
     */
    private Resource getParentFolder(String theRelativePath,
                                           Resource theParent)
                               throws IOException {
        // A path without '/' is resolved directly in theParent. For "a/b/c", the parent path "a/b"
        // is searched under theParent, and null is returned when it does not exist.
        int aLastPathSegment = theRelativePath.lastIndexOf('/');

        if (aLastPathSegment == -1) {
            return theParent;
        }

        String aParentPath = theRelativePath.substring(0, aLastPathSegment);

        return theParent.searchResource(aParentPath, false);
    }

    /**
     * Returns the last part of the resource name, when called with
     * c:/temp/folder1/file1 then file1 is returned.
     * @param theRelativePath The name of the resource for which the last part
     *                 is to be found.
     * @return the last part of the resource name
     */
    private String getLastPart(String theRelativePath) {
        // A path with no '/' gives -1 + 1 = 0, so the whole string is returned. "a/b" gives "b"
        // and "" gives "".
        int anIndex = theRelativePath.lastIndexOf('/');

        return theRelativePath.substring(anIndex + 1);
    }

    /**
     * Returns the root.
     * @return the root.
     * @exception IOException In case of a problem
     */
    private Resource getRoot() throws IOException {
        return myRepository.getRoot();
    }

    /**
     * Returns the deleted items.
     * @return the deleted items.
     * @exception IOException In case of a problem
     */
    private Resource getDeletedItems() throws IOException {
        return myRepository.getDeletedItems();
    }

    /**
     * Returns the depth value of the request.
     * @param context HTTP context of the request
     * @return the depth of the HTTP context (0, 1, or 2 for infinity)
     * @exception IOException In case of a problem
     */
    private int getDepth(IContext context)
                  throws IOException {
        String aHeaderString   = context.getDepth();
        int aDepth;

        if (aHeaderString == null) {
            aHeaderString    = "infinity";
        }
        // Only "0", "1" and "infinity" are accepted. Infinity is encoded as 2, and an absent
        // header counts as infinity. Any other value throws IOException before a transaction is
        // begun.
        if (aHeaderString.equals("0")) {
            aDepth           = 0;
        } else if (aHeaderString.equals("1")) {
            aDepth           = 1;
        } else if (aHeaderString.equals("infinity")) {
            aDepth           = 2;
        } else {
            throw new IOException(
                "Invalid depth header: " + aHeaderString);
        }

        return aDepth;
    }

    /**
     * Returns the value of the recyclebin option specified for this request
     * @param context HTTP context of the request
     * @return whether the recyclebin option is set
     * @exception IOException In case of a problem
     */
    private boolean getRecycleBin(IContext context)
        throws IOException {

        // This only passes on the context's recycle-bin flag.
        return context.getRecycleBin();
    }

    /**
     * Returns the range header instance on the HTTP context.
     * @param context  HTTP context of the request
     * @param resource The resource for which the range is requested
     * @param range    The range header object
     * @exception RangeHeaderException when the range header was invalid
     * @exception NotImplementedHeaderException when the range header was
     *            valid but not implemented by this server
     */
    private void getRangeHeader(IContext context, Resource resource,
                                RangeHeader range) throws
          RangeHeaderException, NotImplementedHeaderException {
        String header = context.getRange();

        if (header == null) {
            // No range header
            return;
        }
        if (!header.startsWith("bytes=")) {
            throw new RangeHeaderException("Doesn't start with 'bytes='");
        }

        // The first '-' separates the two values. In "bytes=0-499" it is at index 7, giving the
        // from text "0" and the to text "499". Both indexes are inclusive.
        int idx = header.indexOf('-');

        if (idx < 0) {
            throw new RangeHeaderException("Missing '-'");
        }

        long fromIndex;

        // An index of 6 means the '-' comes right after "bytes=", which is six characters long.
        // That makes it a suffix range such as "bytes=-200". A header of exactly "bytes=-" has
        // nothing after the dash and is rejected.
        if (idx == 6) {
            // missing first value
            if (header.length() == 7) {
                throw new RangeHeaderException("Missing value");
            }
            // indicate from end of file
            fromIndex = -1;
        } else {
            String str = header.substring(6, idx);

            try {
                fromIndex = Long.parseLong(str);
            } catch (NumberFormatException e) {
                throw new RangeHeaderException("FromIndex ("
                                               + e.toString()
                                               + ") is not a number");
            }
        }
        // The check runs after the first value has been parsed. A list such as "bytes=0-9,20-29"
        // is answered as not implemented rather than as malformed.
        if (header.indexOf(',') > 0) {
            throw new NotImplementedHeaderException("Range", "Several ranges");
        }

        long toIndex;

        // The dash is the last character, so no end index was given. -1 marks "to end of resource"
        // until it is resolved below.
        if (idx == header.length() - 1) {
            // from index to end of file
            toIndex = -1;
        } else {
            String str = header.substring(idx + 1);

            try {
                toIndex = Long.parseLong(str);
            } catch (NumberFormatException e) {
                throw new RangeHeaderException("ToIndex ("
                                               + e.toString()
                                               + ") is not a number");
            }
        }
        // when only the last x bytes are requested
        if (fromIndex < 0) {
            // This converts a suffix range into absolute indexes. For a 1000-byte resource,
            // "bytes=-200" gives from = 1000 - 200 = 800 and to = 999. Since toIndex is set here,
            // the open-end check below no longer applies.
            fromIndex = resource.getSize() - toIndex;
            toIndex = resource.getSize() - 1;
        }
        // from a certain point to the end
        if (toIndex < 0) {
            // This handles an open end. For a 1000-byte resource, "bytes=500-" gives from = 500
            // and to = 999.
            toIndex = resource.getSize() - 1;
        }
        range.setFromIndex(fromIndex);
        range.setToIndex(toIndex);
    }

    /**
     * Searches for the lock tokens in the If-headers in the context.
     * @param context     HTTP context of the request
     * @param aResponse   The response object (needed for the status
     *                    in case of a bad request)
     * @return the list of lock tokens
     */
    private Vector extractLockTokens(IContext context,
                                     ServerResponse aResponse) {
        try {
            Vector aLockTokenVector = new Vector(5);
            String aHeader          = context.getIfKey();

            // This parses an If header made of bracketed groups. "(t1) (t2)" yields ["t1", "t2"],
            // and the text inside each pair of brackets is taken as it stands. No header gives an
            // empty vector.
            while ((aHeader != null) && (aHeader.length() > 0)) {
                aHeader             = aHeader.trim();
                if (aHeader.length() > 0) {
                    if (aHeader.startsWith("(")) {
                        int idx     = aHeader.indexOf(')');

                        if (idx < 0) {
                            throw new IfHeaderException("Missing closing "
                                                        + "bracket ')'");
                        }
                        aLockTokenVector.add(aHeader.substring(1, idx));
                        // Continue after the closing bracket
                        aHeader = aHeader.substring(idx + 1);
                    } else {
                        throw new IfHeaderException("Missing opening "
                                                    + "bracket '('");
                    }
                }
            }

            return aLockTokenVector;

        } catch (IfHeaderException e) {
            // On a malformed header, null is returned with 400 already set. Callers return the
            // response as soon as they see null.
            aResponse.setStatus(Status.BAD_REQUEST, e.toString());
        }

        return null;
    }

    /**
     * Sets the Allow-header in a context given a resource.
     * @param context HTTP context of the request
     * @param resource Resource needed for setting the Allow-header.
     */
    private void setAllowHeader(IContext context, Resource resource) {
        // The Allow list depends on the resource. A null resource gets only the methods that
        // create, inspect or unlock it. For a locked file whose lock is owned the list ends "…,
        // PROPPATCH, PUT, POST, LOCK, UNLOCK". Folders never list PUT or POST.
        context.setDAV("1,2");
        if (resource.isNullResource()) {
            context.setAllow("OPTIONS, PUT, MKCOL, PROPFIND, LOCK, UNLOCK");
        } else {
            context.setAllow(
                "OPTIONS, GET, HEAD, DELETE, COPY, MOVE, PROPFIND, PROPPATCH");
            if (!resource.isFolder()) {
                context.setAllow(context.getAllow() + ", PUT, POST");
            }
            context.setAllow(context.getAllow() + ", LOCK");
            if (resource.isLocked() && resource.ownsLock()) {
                context.setAllow(context.getAllow() + ", UNLOCK");
            }
        }
    }

    /**
     * Sets the Allow-header in a context for a resource in the deleted items.
     * @param context HTTP context of the request
     * @param resource Resource needed for setting the Allow-header.
     */
    private void setAllowHeaderForDeletedItems(IContext context,
                                               Resource resource) {
        // Resources in the recycle bin offer a fixed set of methods, whatever their type or lock
        // state.
        context.setDAV("1,2");
        context.setAllow(
            "OPTIONS, HEAD, DELETE, PROPFIND, MOVE");
    }

    /**
     * Constructs a multi-status reply to a LOCK, COPY, MOVE, or DELETE
     * request.
     * @param aResponse   The response object
     * @param lockStatus  The status of locks
     */
    private void constructMultiStatusReply(ServerResponse aResponse,
                                           Vector lockStatus) {
        StringBuffer aRes = new StringBuffer(1024);

        aRes.append("<?xml version=\"1.0\" encoding=\"utf-8\" ?>\r\n");
        aRes.append("<D:multistatus xmlns:D=\"DAV:\">\r\n");
        aRes.append("<D:response>\r\n");
        // All entries go into a single D:response as repeated href/status pairs. Each href is the
        // base URL plus the reported path.
        for (int i = 0; i < lockStatus.size(); i++) {
            ResourceStatus aResourceStatus
                = (ResourceStatus)lockStatus.get(i);

            aRes.append("<D:href>");
            aRes.append(ElementEditor.encodeHref(myBaseURL
                                                 + aResourceStatus.getPath()));
            aRes.append("</D:href>\r\n");
            aRes.append("<D:status>HTTP/1.1 ");
            aRes.append(aResourceStatus.getStatus().getCode()
                        + " " + aResourceStatus.getStatus().getMessage());
                aRes.append("</D:status>\r\n");
        }
        aRes.append("</D:response>\r\n");
        aRes.append("</D:multistatus>");

        UTF8Data aResponseBody = new UTF8Data(aRes.toString());

        aResponse.setInputStream(aResponseBody.getInputStream());
        IContext context = aResponse.getContext();
                // Content-Length is the UTF-8 byte length of the body.
                context.setContentLength(aResponseBody.byteLength());
        context.setContentType("text/xml;charset=utf-8");
        aResponse.setStatus(Status.MULTI_STATUS);
    }

    /**
     * Commits the transaction when the response status is below 300,
     * otherwise rolls it back.
     * @param aResponse     the response whose status decides
     * @param aTransaction  the transaction to end
     */
    private void endTransaction(ServerResponse aResponse,
                                Transaction aTransaction) {
        try {
            // The response status decides the outcome of the whole transaction: any code below 300
            // commits and anything else rolls back. That includes 207 Multi-Status, so a
            // multistatus reply commits. Every branch inside a transaction must therefore set its
            // final status before the finally block runs. An IOException from commit turns the
            // response into 500.
            if (aResponse.getStatusCode() < 300) {
                aTransaction.commit();
            } else {
                aTransaction.rollback();
            }
        } catch (IOException e) {
            aResponse.setStatus(Status.INTERNAL_SERVER_ERROR, e.toString());
        }
    }
}
