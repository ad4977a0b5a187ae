package com.sap.sdb.tools.ui.repository.util;

import com.sap.sdb.tools.jrs.api.JrsAuthorizationRequiredException;
import com.sap.sdb.tools.jrs.api.JrsInternalException;
import com.sap.sdb.tools.jrs.api.JrsMalformedURLException;
import com.sap.sdb.tools.jrs.api.JrsRepositoryFactory;
import com.sap.sdb.tools.jrs.api.JrsResourceNoCollectionException;
import com.sap.sdb.tools.jrs.api.JrsResourceNoFileException;
import com.sap.sdb.tools.jrs.api.JrsResourceNotFoundException;
import com.sap.sdb.tools.jrs.api.JrsSystemException;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.repository.impl.RepLog;
import com.sap.sdb.tools.resources.repository.impl.RepositoryCollection;
import com.sap.sdb.tools.resources.repository.impl.RepositoryFile;
import com.sap.sdb.tools.resources.repository.impl.RepositoryLocalCollection;
import com.sap.sdb.tools.resources.repository.impl.RepositoryLocalConnectRoot;
import com.sap.sdb.tools.resources.repository.impl.RepositoryLocalFile;
import com.sap.sdb.tools.resources.repository.impl.RepositoryLocalFolderContainer;
import com.sap.sdb.tools.resources.repository.impl.RepositoryLocalFolderRoot;
import com.sap.sdb.tools.resources.repository.impl.RepositoryRemoteConnectRoot;
import com.sap.sdb.tools.resources.repository.impl.RepositoryRemoteFile;
import com.sap.sdb.tools.resources.repository.impl.RepositoryResource;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * Utility class containing basic static helper methods.
 */
public class RepositoryBaseUtil
{
  public static String PROPERTY_ROOT = "Root";
  public static String PROPERTY_LAST_RESOURCE = "LastResource";
  public static String PROPERTY_LAST_LOCATION = "LastLocation";
  
  public RepositoryBaseUtil()
  {
    super();
  }
  
  /**
   * Returns the alias of a resource path. 
   * 
   * @param uri A resource path.
   * 
   * @return The alias of the resource path.
   */
  public static String getAliasFromURI(String uri)
  {
    RepLog.getLogger().trace();
    
    if( (null == uri) || (0 == uri.length())
        || (0 == uri.trim().length()) )
    {
      return "";
    }
    
    if( uri.startsWith("/Local Folders/")
      || uri.equals("/Local Folders")
      || uri.startsWith("/My Repository/")
      || uri.equals("/My Repository")
      || uri.startsWith("/MaxDB Repository/")
      || uri.equals("/MaxDB Repository")
      || uri.startsWith("/WebDAV Repository/")
      || uri.equals("/WebDAV Repository") )
    {
      String cutUri = cutLeadingPathSegment(uri);
      
      // The root name alone, e.g. "/MaxDB Repository", leaves nothing after cutting, so the alias
      // becomes "".
      if( null == cutUri )
      {
        cutUri = "/";
      }
      
      // A second "Local Folders" segment right after the root is dropped as well. For example,
      // "/Local Folders/Local Folders/x" yields alias "x".
      if( cutUri.startsWith("/Local Folders") )
      {
        cutUri = cutUri.substring("/Local Folders".length());
      }
      
      if( cutUri.startsWith("/") )
      {
        if( cutUri.substring(1).indexOf("/") != -1 )
        {
          // The index is taken in substring(1), so +1 maps it back into cutUri. For "/DB1/a",
          // index 3 gives substring(1, 4) = "DB1".
          return cutUri.substring(1, cutUri.substring(1).indexOf("/")+1);
        }
        
        return cutUri.substring(1);
      }
      
      if( cutUri.indexOf("/") != -1 )
      {
        return cutUri.substring(0, cutUri.indexOf("/"));
      }
      
      return cutUri;
    }
    
    if( uri.startsWith("/") )
    {
      if( uri.substring(1).indexOf("/") != -1 )
      {
        return uri.substring(1, uri.substring(1).indexOf("/")+1);
      }
      
      return uri.substring(1);
    }
    
    if( uri.indexOf("/") != -1 )
    {
      return uri.substring(0, uri.indexOf("/"));
    }
    
    return uri;
  }
  
  /**
   * Returns the resource path without its alias.
   * 
   * @param uri A resource path.
   * 
   * @return The resource path without its alias.
   */
  public static String getPathFromURI(String uri)
  {
    RepLog.getLogger().trace();
    
    // The uri must not be null.
    if( uri.startsWith("/Local Folders/")
        || uri.equals("/Local Folders")
        || uri.startsWith("/My Repository/")
        || uri.equals("/My Repository")
        || uri.startsWith("/MaxDB Repository/")
        || uri.equals("/MaxDB Repository")
        || uri.startsWith("/WebDAV Repository/")
        || uri.equals("/WebDAV Repository") )
    {
      String cutUri = cutLeadingPathSegment(uri);
      if( null == cutUri )
      {
        cutUri = "/";
      }
      String alias = getAliasFromURI(cutUri);
      // The alias and its separator are skipped. "/MaxDB Repository/DB1/a/b" cuts to "/DB1/a/b",
      // and skipping 4 characters gives "/a/b".
      return cutUri.substring(alias.length()+1, cutUri.length());
    }
    
    String alias = getAliasFromURI(uri);
    // A leading slash in the result appears only when the uri had one: "/DB1/a" gives "/a", but
    // "DB1/a" gives "a".
    return uri.substring(alias.length()+1, uri.length());
  }
  
  /**
   * Splits a resource filename into name and extension. 
   * 
   * @param name A resource filename.
   * 
   * @return A String array containing the name of the resource in element 0
   *         and the extension of the resource in element 1. If the filename
   *         does not contain an extension the extension will be the
   *         empty String.
   */
  public static String[] splitResourceName(String name)
  {
    if( null == name )
    {
      return null;
    }
    
    if( name.indexOf(".") == -1 )
    {
      return new String[]{name, ""};
    }
    
    // The last dot splits the name and the extension keeps it. "a.tar.gz" gives {"a.tar", ".gz"},
    // and ".profile" gives {"", ".profile"}.
    return new String[]{name.substring(0, name.lastIndexOf(".")),
                        name.substring(name.lastIndexOf("."))};
  }
  
  /**
   * Returns whether the passed alias exists.
   * 
   * @param alias An alias name.
   * 
   * @return <code>true</code> if the alias exists otherwise <code>false</code>.
   */
  public static boolean existsAlias(String alias)
  {
    RepLog.getLogger().trace();
    
    if( (null == alias) || (0 == alias.length())
        || (0 == alias.trim().length()) )
    {
      return false;
    }
    
    try
    {
      // The three built-in root aliases are accepted without asking JRS.
      if( alias.equals("Local Folders")
          || alias.equals("MaxDB Repository")
          || alias.equals("WebDAV Repository") )
      {
        return true;
      }
      
      return JrsRepositoryFactory.getInstance().existsAlias(alias);
    }
    catch(JrsInternalException e)
    {
      // A JRS failure is logged and reported as a missing alias rather than thrown.
      RepLog.getLogger().error("Checking alias '"+alias+"' with JRS failed. "
                               +"("+e.getMessage()+")", e);
    }
    
    return false;
  }
  
  /**
   * Returns whether the passed resource uri is valid.
   * 
   * @param url A resource uri.
   * 
   * @return <code>true</code> if the resource uri is valid otherwise
   *         <code>false</code>.
   */
  public static boolean checkResourceUri(String url)
  {
    RepLog.getLogger().trace();
    
    if( (null == url) || (0 == url.length())
        || (0 == url.trim().length()) )
    {
      return false;
    }
    
    try
    {
      // Spaces are replaced so they do not fail the URI syntax check
      String url_escaped_ws = url.replace(' ', '_');
    	
      new URI(url_escaped_ws);
      
      if( -1 == url.indexOf("//") )
      {
        return true;
      }
      
      return false;
    }
    catch(URISyntaxException e)
    {
      RepLog.getLogger().error("Checking resource uri failed. "
                               +"("+e.getMessage()+")", e);
    }
    
    return false;
  }
  
  /**
   * Returns whether the passed server url is valid.
   * 
   * @param url A server url.
   * 
   * @return <code>true</code> if the server url is valid otherwise
   *         <code>false</code>.
   */
  public static boolean checkServerUrl(String url)
  {
    RepLog.getLogger().trace();
    
    if( (null == url) || (0 == url.length())
        || (0 == url.trim().length()) )
    {
      return false;
    }
    
    try
    {
      new URL(url);
      
      if( (url.startsWith("http://") || url.startsWith("https://"))
          && (url.length() > 7) )
      {
        return true;
      }
      
      return false;
    }
    catch(MalformedURLException e)
    {
      RepLog.getLogger().error("Checking of server url '"+url+"' failed. "
                               +"("+e.getMessage()+")", e);
    }
    
    return false;
  }
    
  /**
   * Returns whether a resource name or part of a resource path is valid.
   * A name is valid if it does not contain the characters <, >, #, ", {, }, |,
   * \, ^, [, ], /, :, *, ? or `.
   * 
   * @param name Resource name.
   * 
   * @return <code>true</code> if the name is valid otherwise
   *         <code>false</code>.
   */
  public static boolean checkResourceName(String name)
  {
    RepLog.getLogger().trace();
    
    // Blank names are rejected, but names that merely start or end with spaces are allowed.
    if( (null == name) || (0 == name.length()) || (0 == name.trim().length()) )
    {
      return false;
    }
    
    if( (name.indexOf("<") != -1) ||(name.indexOf(">") != -1) ||
        (name.indexOf("#") != -1) || (name.indexOf("\"") != -1) ||
        (name.indexOf("{") != -1) || (name.indexOf("}") != -1) ||
        (name.indexOf("|") != -1) || (name.indexOf("\\") != -1) ||
        (name.indexOf("^") != -1) || (name.indexOf("[") != -1) ||
        (name.indexOf("]") != -1) || (name.indexOf("`") != -1) ||
        (name.indexOf("/") != -1) || (name.indexOf(":") != -1) ||
        (name.indexOf("*") != -1) || (name.indexOf("?") != -1) )
    {
      return false;
    }
    
    return true;
  }
  
  /**
   * Returns the path to a resource without its rightmost
   * resource segment.
   * 
   * @param path The path to the resource, beginning with a slash (/).
   * 
   * @return The path without its rightmost resource segment,
   *         or <code>"/"</code> if the path is <code>"/"</code>.
   */
  public static String cutPath(String path)
  {
    RepLog.getLogger().trace();
    
    String newPath = "";
    
    // Nothing to cut
    if( path.equals("/") )
    {
      return path;
    }
    
    if( path.startsWith("/") )
    {
      if( path.length() > 1 )
      {
        if( path.endsWith("/") )
        {
          // A trailing slash is ignored when searching for the parent separator. "/a/b/" gives
          // "/a" and "/a/b/c" gives "/a/b".
          newPath = path.substring(0,
                        (path.substring(0, path.length()-1).lastIndexOf("/")));
        }
        else
        {
          newPath = path.substring(0, path.lastIndexOf("/"));
        }
      }
    }
    else if( path.length() > 0 )
    {
      if( path.endsWith("/") )
      {
        newPath = path.substring(0,
                        (path.substring(0, path.length()-1).lastIndexOf("/")));
      }
      else
      {
        newPath = path.substring(0, path.lastIndexOf("/"));
      }
    }
    
    // Cutting the only segment, as in "/a", leaves "", which is reported as the root "/". The path
    // must not be null.
    if( newPath.equals("") )
    {
      return "/";
    }
    
    return newPath;
  }
  
  /**
   * Returns the path to a resource without its leftmost
   * resource segment.
   * 
   * @param path The path to the resource, beginning with a slash (/).
   * 
   * @return The path without its leftmost resource segment,
   *         or <code>null</code> if the path is empty or <code>"/"</code>.
   */
  public static String cutLeadingPathSegment(String path)
  {
    RepLog.getLogger().trace();
    
    String newPath = "";
    
    // Nothing to cut
    if( (null == path) || path.equals("") || path.equals("/") )
    {
      return null;
    }
    
    if( path.startsWith("/") )
    {
      if( path.length() > 1 )
      {
        if( path.substring(1).indexOf("/") != -1 )
        {
          // The result keeps the separator in front of the remaining segments. "/a/b/c" gives
          // "/b/c".
          newPath = path.substring(path.substring(1).indexOf("/")+1);
        }
        else
        {
          newPath = "";
        }
      }
    }
    else if( path.length() > 0 )
    {
      if( path.indexOf("/") != -1 )
      {
        newPath = path.substring(path.indexOf("/"));
      }
      else
      {
        newPath = "";
      }
    }
    
    // A single segment, with or without a trailing slash, as in "/a" or "/a/", has nothing left
    // and yields null.
    if( newPath.equals("") || newPath.equals("/") )
    {
      return null;
    }
    
    return newPath;
  }
  
  /**
   * Returns the rightmost part of a path which corresponds
   * to the name of the rightmost resource in the path.
   * 
   * @param path A path.
   * 
   * @return The name of the rightmost resource of the path.
   */
  public static String getRightmostResource(String path)
  {
    RepLog.getLogger().trace();
    
    // Both "/" and "\" count as separators, but "\" is used only when the path has no "/" at all.
    // "/x\y" therefore gives "x\y".
    if( path.startsWith("/")
        || path.startsWith("\\") )
    {
      if( path.length() > 1 )
      {
        if( path.endsWith("/")
            || path.endsWith("\\") )
        {
          if (path.substring(0, path.length()-1).lastIndexOf("/") != -1)
          {
            // The substring starts from the full path, so a trailing separator stays in the
            // result. "/a/b/" gives "b/".
            return path.substring(path.substring(0, path.length()-1).lastIndexOf("/")+1);
          }
          else if (path.substring(0, path.length()-1).lastIndexOf("\\") != -1)
          {
            return path.substring(path.substring(0, path.length()-1).lastIndexOf("\\")+1);
          }
        }
        else
        {
          if(path.lastIndexOf("/") != -1)
          {
            return path.substring(path.lastIndexOf("/")+1);
          }
          else if (path.lastIndexOf("\\") != -1)
          {
            return path.substring(path.lastIndexOf("\\")+1);
          }
        }
      }
    }
    else if( path.length() > 0 )
    {
      if( path.endsWith("/")
          || path.endsWith("\\") )
      {
        if (path.substring(0, path.length()-1).lastIndexOf("/") != -1)
        {
          return path.substring(path.substring(0, path.length()-1).lastIndexOf("/")+1);
        }
        else if (path.substring(0, path.length()-1).lastIndexOf("\\") != -1)
        {
          return path.substring(path.substring(0, path.length()-1).lastIndexOf("\\")+1);
        }
      }
      else
      {
        if (path.lastIndexOf("/") != -1)
        {
          return path.substring(path.lastIndexOf("/")+1);
        }
        else if (path.lastIndexOf("\\") != -1)
        {
          return path.substring(path.lastIndexOf("\\")+1);
        }
      }
    }
    
    // Paths without separators, and "/" itself, are returned unchanged. The path must not be null.
    return path;
  }
  
  /**
   * Returns the leftmost part of a path which corresponds
   * to the name of the leftmost resource in the path.
   * 
   * @param path A path.
   * 
   * @return The name of the leftmost resource of the path.
   */
  public static String getLeftmostResource(String path)
  {
    RepLog.getLogger().trace();
    
    if( (null == path) || path.equals("") || path.equals("/") )
    {
      return null;
    }
    
    if( path.startsWith("/") )
    {
      if( path.length() > 1 )
      {
        if( path.substring(1).indexOf("/") != -1 )
        {
          // "/a/b" and "a/b" both give "a".
          return path.substring(1, path.substring(1).indexOf("/")+1);
        }
        else
        {
          return path.substring(1);
        }
      }
    }
    else if( path.length() > 0 )
    {
      if( path.indexOf("/") != -1 )
      {
        return path.substring(0, path.indexOf("/"));
      }
      else
      {
        return path;
      }
    }
    
    return path;
  }
  
  /**
   * Builds the path to a resource given its path up to the resources
   * container and its name.
   * 
   * @param path The resource path up to the resources container.
   * @param filename The resource name.
   * 
   * @return The resource path including the resource name.
   */
  public static String buildResourceUri(String path, String filename)
  {
    RepLog.getLogger().trace();
    
    // When one part is missing, the other is returned as given, without adding a leading slash.
    if( (null == path) || path.equals("") )
    {
      return filename;
    }
    
    if( (null == filename) || filename.equals("") )
    {
      return path;
    }
    
    // From here on the result always starts with "/" and has exactly one "/" at the join. ("a",
    // "b"), ("/a/", "/b") and ("/a", "/b") all give "/a/b".
    if( !path.startsWith("/") )
    {
      path = "/"+path;
    }
    
    if( path.endsWith("/") )
    {
      if( filename.startsWith("/") )
      {
        return path + filename.substring(1);
      }
      
      return path + filename;
    }
    
    if( filename.startsWith("/") )
    {
      return path + filename;
    }
    
    return path + "/" + filename;
  }
  
  public static String clipPath(String source, String clipString, boolean leadingSlash)
  {
	  // source param has path to be clipped.
	  // clipString param has clip (can also be just a part of source)
	  // leadingSlash has indicator whether result should be prefixed with a slash
	  
	  RepLog.getLogger().trace();
	  
	  // A null clipString or an empty source leaves source unchanged.
	  if( (null == source) || (source.length() < 1) ||  (null == clipString) )
	  {
	      return source; // nothing to clip (in a sensible way), just return source
	  }
	    
	  // The match is on characters, not path segments. Clip "/a" therefore also matches source
	  // "/ab/c".
	  if (! source.startsWith(clipString) ) 
	   {
	      return source; // clipString not part of source, nothing to clip.
	    }
	  
	  // When the clip covers the whole source, only the root remains, in the form chosen by
	  // leadingSlash.
	  if (source.length() == clipString.length() )
	   {
	    // source is equal to clipString: the whole source is clipped,
	    // the result is "/" or "" depending on leadingSlash.
	    if (leadingSlash)
	    {
	      return "/";
	    }
	    else
	    {
	      return "";
	    }    
	   }
	  
	  if (source.length() < clipString.length())
	  {
		  // source cannot be clipped at all, silently ignore
		  if (leadingSlash)
		  {
			return "/";
		  }
		  else
		  {
			return "";
		  }
	  }
	  
	   // remove trailing slashes (from source and clipString).
	   
	   String newSource;
	   // Trailing slashes are dropped from both strings so the cut lands on a separator. Source
	   // "/base/rep/x/" with clip "/base/rep/" becomes "/base/rep/x" and "/base/rep", giving "/x"
	   // with leadingSlash or "x" without.
	   if( source.endsWith("/") ) {
	     newSource =  source.substring(0,source.length()-1);
	   }
	   else {
	     newSource =  source;
	   }
	   
	   String newClipString;
	   if( clipString.endsWith("/") ) {
	       newClipString =  clipString.substring(0,clipString.length()-1);
	    }
	    else {
	       newClipString =  clipString;
	    }	   

	    
	    if (leadingSlash)
	    {
	       return newSource.substring(newClipString.length());
	    }
	    else
	    {
	       // The extra +1 skips the separator that follows the clip, so the result has no leading
	       // slash.
	       return newSource.substring(Math.min(newClipString.length()+1, newSource.length()));
	    }
  }
  
  public static String clipPath(IResource resource)
  {
	// resource is what we want clipped (overloading has more details).

	  RepLog.getLogger().trace();
	  
	  // Without a resource, the root "/" is returned.
	  if ( resource == null) {
		  return "/";
	  }
	  
	  String clipString = "";
	  
	  // The first matching type supplies the base path. The order of these tests matters only
	  // where one of these types extends another.
	  if (resource instanceof RepositoryRemoteConnectRoot) {
		  clipString = ((RepositoryRemoteConnectRoot)resource).getRepositoryBasePath();
	  }
	  else if (resource instanceof RepositoryLocalConnectRoot) {
		  clipString = ((RepositoryLocalConnectRoot)resource).getRepositoryBasePath();
	  }
	  else if (resource instanceof RepositoryLocalFolderRoot) {
		  clipString = ((RepositoryLocalFolderRoot)resource).getRepositoryBasePath();
	  }
      else if (resource instanceof RepositoryLocalFolderContainer) {
		  clipString = ((RepositoryLocalFolderContainer)resource).getRepositoryBasePath();
	  }
	  else if (resource instanceof RepositoryLocalCollection) {
		  clipString = ((RepositoryLocalCollection)resource).getRepositoryBasePath();
	  }
	  else if (resource instanceof RepositoryResource) {
		  clipString = ((RepositoryResource)resource).getRepositoryBasePath();
	  }
	  else {
		  // The base path (clipString) cannot be determined for other
		  // resources, return the complete path instead.
		  return resource.getPath();
	  }
	  
	  // Unlike the String overload, there is no prefix check here. The base path is expected to be
	  // the start of getPath(), and the result keeps its leading separator. Path "/base/DB1/x"
	  // with base "/base/" gives "/DB1/x".
	  String source = resource.getPath();
	  
	  if (source.length() == clipString.length())
	   {
	    // source is equal to clipString: the whole source is clipped.
	    return "/"; 
	   }
	  
	  if (source.length() < clipString.length())
	  {
		  // source cannot be clipped at all, silently ignore
          return "/";
	  }
	  
	   // remove trailing slashes (from source and clipString).
	   
	   String newSource;
	   if( source.endsWith("/") ) {
	     newSource =  source.substring(0,source.length()-1);
	   }
	   else {
	     newSource =  source;
	   }
	   
	   String newClipString;
	   if( clipString.endsWith("/") ) {
	       newClipString =  clipString.substring(0,clipString.length()-1);
	    }
	    else {
	       newClipString =  clipString;
	    }	   

	    
	   return newSource.substring(newClipString.length());
  }
  
  
  /**
   * Returns a new uri for a given uri and a new name for that uri.
   * 
   * @param url A resource uri.
   * @param name A resource name.
   * 
   * @return The new uri.
   */
  public static String rename(String url, String name)
  {
    RepLog.getLogger().trace();
    
    String oldUrl = url;
    
    // A trailing slash is ignored, so "/a/b/c" and "/a/b/c/" renamed to "d" both become "/a/b/d".
    // The url must contain a "/".
    if( oldUrl.endsWith("/") )
    {
      oldUrl = oldUrl.substring(0, (oldUrl.substring(0, oldUrl.length()-1).lastIndexOf("/")));
    }
    else
    {
      oldUrl = oldUrl.substring(0, oldUrl.lastIndexOf("/"));
    }
    
    return RepositoryBaseUtil.buildResourceUri(oldUrl, name);
  }
  
  /**
   * Creates a new instance of a <code>RepositoryCollection</code>.
   * 
   * @param alias The alias name for the resource.
   * @param url The uri of the resource.
   * @param repbasepath The absolute file path of the repository base
   *                    directory.
   * 
   * @return The instance of the collection.
   * 
   * @throws JrsInternalException Reported by JRS an internal error has
   *                              occured.
   * @throws JrsResourceNotFoundException Reported by JRS the passed uri was
   *                                      not found.
   * @throws JrsResourceNoCollectionException Reported by JRS the resource
   *                                          is no collection.
   * @throws JrsSystemException Reported by JRS no resource could be created
   *                            for the passed uri.
   * @throws JrsMalformedURLException Reported by JRS the passed uri was invalid.
   * @throws JrsAuthorizationRequiredException Reported by JRS authorizing is
   *                                           required to create a resource
   *                                           for the passed uri.
   */
  public static RepositoryCollection createRepositoryCollection(String alias,
                                                                String url,
                                                                String repbasepath)
                                   throws JrsInternalException,
                                          JrsResourceNotFoundException,
                                          JrsResourceNoCollectionException,
                                          JrsSystemException,
                                          JrsMalformedURLException,
                                          JrsAuthorizationRequiredException
  {
    RepLog.getLogger().trace();
    
    RepositoryCollection newRepCol = null;

    // The url is first stripped of repbasepath (keeping a leading slash), then of its alias
    // segment. For example, url "/base/DB1/x" with repbasepath "/base" clips to "/DB1/x", and
    // getPathFromURI then yields "/x" for alias "DB1".
    newRepCol = new RepositoryCollection(alias,
                                         JrsRepositoryFactory.getInstance().getCollectionHandle(alias, 
                                                                                                RepositoryBaseUtil.getPathFromURI(RepositoryBaseUtil.clipPath(url, repbasepath,true))), 
        repbasepath);

    return newRepCol;
  }
  
  /**
   * Creates a new instance of a <code>RepositoryFile</code>.
   * 
   * @param alias The alias name for the resource.
   * @param url The uri of the resource.
   * @param repbasepath The file path of the repository base directory.
   * 
   * @return The instance of the file.
   * 
   * @throws JrsInternalException Reported by JRS an internal error has
   *                              occured.
   * @throws JrsResourceNotFoundException Reported by JRS the passed uri was
   *                                      not found.
   * @throws JrsResourceNoFileException Reported by JRS the resource is no file.
   * @throws JrsSystemException Reported by JRS no resource could be created
   *                            for the passed uri.
   * @throws JrsMalformedURLException Reported by JRS the passed uri was invalid.
   * @throws JrsAuthorizationRequiredException Reported by JRS authorizing is
   *                                           required to create a resource
   *                                           for the passed uri.
   */
  public static RepositoryFile createRepositoryFile(String alias,
                                                    String url,
                                                    String repbasepath)
                          throws JrsInternalException,
                                 JrsResourceNotFoundException,
                                 JrsResourceNoFileException,
                                 JrsSystemException,
                                 JrsMalformedURLException,
                                 JrsAuthorizationRequiredException
  {
    RepLog.getLogger().trace();
    
    RepositoryFile newRepFile = null;

    
    // Only urls starting with the exact text "/Local Folders/" produce a RepositoryLocalFile; every
    // other url, including the other root names, produces a RepositoryRemoteFile. Both branches
    // derive the path inside the alias the same way as createRepositoryCollection.
    if (url.startsWith("/Local Folders/")){
        newRepFile = new RepositoryLocalFile(JrsRepositoryFactory.getInstance()
                    .getFileHandle(alias, RepositoryBaseUtil.getPathFromURI(RepositoryBaseUtil.clipPath(url, repbasepath, true))), 
                                          repbasepath); 
    }
    else {
       newRepFile = new RepositoryRemoteFile(JrsRepositoryFactory.getInstance()
                    .getFileHandle(alias, RepositoryBaseUtil.getPathFromURI(RepositoryBaseUtil.clipPath(url, repbasepath, true))), 
                                          repbasepath); 
    }
    
    return newRepFile;
  }

}
