/*
 * Imports database landscapes from an XML file into the model of the user returned by
 * CorePlugin.getCoreUser().getUser(), as a progress-monitored operation. The root element picks
 * the format. A DBS root is read in one nested pass. Any other root takes the DBM path: it first
 * fills a landscape named "Imported Landscape" with servers, databases and logins, then builds
 * landscapes from the file's Tree section and copies logins out of that landscape. At every level
 * an object is looked up by name, the first match is reused, and a new one is added only when none
 * is found. Every loop polls the monitor and returns on cancel, which keeps whatever was already
 * added.
 */
package com.sap.sdb.tools.ui.explorer;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.core.ui.CoreUIPlugin;
import com.sap.sdb.tools.resources.base.ITree;
import com.sap.sdb.tools.ui.treeview.TreeViewContentProvider;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKeys;
import com.sap.sdb.tools.usermanagement.UM_DatabaseCommon;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Iterator;
import com.sap.sdb.tools.usermanagement.UM_Landscape;
import com.sap.sdb.tools.usermanagement.UM_Object;
import com.sap.sdb.tools.usermanagement.UM_Server;
import com.sap.sdb.tools.usermanagement.UM_UserConnected;
import com.sap.sdb.tools.usermanagement.UM_Value;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Holds the file name plus the view, tree and content provider that the DBS path needs to hand
 * Login actions to ExplorerEasyView.executeActions.
 */
public class ParseLandscapeDescFile implements IRunnableWithProgress {

	private String m_FileName = "";
	/**
	 * View whose executeActions runs the Action attribute of DBS Login elements; the DBM path
	 * never calls it.
	 */
	private ExplorerEasyView m_ExplorerEasyView = null;
	/**
	 * Tree and content provider are passed unchanged to executeActions, together with each action
	 * stack.
	 */
	ITree m_Tree = null;
	TreeViewContentProvider m_CP = null;

	private enum LandscapeDescriptionFileType {LDF_DBM, LDF_DBS_001};

	/**
	 * Only stores the arguments; the file is not opened until run, so it must still exist at that
	 * point.
	 */
	ParseLandscapeDescFile(ExplorerEasyView explorerEasyView, ITree iTree, TreeViewContentProvider cp, String fileName) {
		this.m_Tree = iTree;
		this.m_CP = cp;
		this.m_ExplorerEasyView = explorerEasyView;
		this.m_FileName = fileName;
	}

	/**
	 * Uses an indeterminate progress bar (IProgressMonitor.UNKNOWN) because the number of elements
	 * is not known before parsing. A UM_Exception is logged here and not rethrown, so the runnable
	 * context sees a normal return. done is reached after a normal finish, after a cancel (the
	 * import methods return rather than throw), and after a logged UM_Exception.
	 */
	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException,
			InterruptedException {
		monitor.setTaskName("Import Landscapes");
		monitor.beginTask("Importing landscapes...", IProgressMonitor.UNKNOWN);
		try {
			this.parseLandscapeDescriptionFile(monitor, this.m_FileName);
		} catch (UM_Exception e) {
			com.sap.sdb.tools.core.ui.Logger.getLogger().error("Import of landscapes failed",e);
		}
		monitor.done();
	}

	/**
	 * Parser configuration, syntax and I/O errors all end in this method. Each is logged with the
	 * file name, shown in an error dialog, and not rethrown. Only a UM_Exception raised while
	 * building model objects leaves this method.
	 */
	private void parseLandscapeDescriptionFile(IProgressMonitor monitor, String fileName) throws UM_Exception {
		try {
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities or DTDs from the imported file
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder builder = documentBuilderFactory.newDocumentBuilder();
			// parse builds the whole DOM before any model object is touched, so a syntax error
			// anywhere in the file stops the import before anything is added.
			Document document = builder.parse(new File(fileName));
			// getDocumentElement returns the root element, even when a comment or processing
			// instruction comes before it.
			Node rootNode = document.getDocumentElement();
			// Only the exact name DBS selects the DBS format. Every other root, and a null root,
			// goes to parseDBM. Both DBM import methods add "Imported Landscape" if it is missing
			// before they check that the root is DBM.
			if (rootNode != null && rootNode.getNodeName().equals("DBS")) {
				this.parseDBS(monitor, rootNode); 
			} else {
				this.parseDBM(monitor, rootNode); 
			}
		}	catch (SAXParseException  e) {
        // SAXParseException has to be caught before its superclass SAXException. It alone carries
        // a line number and system id, which go into the logged detail text but not into the
        // dialog.
        String errorInfoMessage = "Parsing \"" + fileName + "\" failed, line " + e.getLineNumber()+ ", uri "+ e.getSystemId();
        errorInfoMessage += "\n"+e.getMessage();
        com.sap.sdb.tools.core.ui.Logger.getLogger().error("Parsing \"" + fileName + "\" failed",e, errorInfoMessage);
        CoreUIPlugin.showErrorMessage("Parsing \"" + fileName + "\" failed");
    } catch (SAXException  e) {
        // Other SAX errors, and in the handlers below parser configuration and I/O errors such as
        // a missing file, log only the exception message, with no position.
        String errorInfoMessage = "Parsing \"" + fileName + "\" failed";
        errorInfoMessage += "\n"+e.getMessage();
        com.sap.sdb.tools.core.ui.Logger.getLogger().error("Parsing \"" + fileName + "\" failed",e, errorInfoMessage);
        CoreUIPlugin.showErrorMessage("Parsing \"" + fileName + "\" failed");
    } catch (ParserConfigurationException  e) {
        String errorInfoMessage = "Parsing \"" + fileName + "\" failed";
        errorInfoMessage += "\n"+e.getMessage();
        com.sap.sdb.tools.core.ui.Logger.getLogger().error("Parsing \"" + fileName + "\" failed",e, errorInfoMessage);
        CoreUIPlugin.showErrorMessage("Parsing \"" + fileName + "\" failed");
    } catch (IOException  e) {
        String errorInfoMessage = "Parsing \"" + fileName + "\" failed";
        errorInfoMessage += "\n"+e.getMessage();
        com.sap.sdb.tools.core.ui.Logger.getLogger().error("Parsing \"" + fileName + "\" failed",e, errorInfoMessage);
        CoreUIPlugin.showErrorMessage("Parsing \"" + fileName + "\" failed");
    }
	}

	/**
	 * The order matters. importDBMServers fills "Imported Landscape" with logins, and
	 * importDBMLandscapes copies logins out of it. Swapping the two calls would leave the tree
	 * landscapes of a first import without logins.
	 */
	private void parseDBM(IProgressMonitor monitor, Node rootNode) throws UM_Exception {
		// Import of DBM server nodes
		monitor.subTask("Import of servers...");
		this.importDBMServers(monitor, rootNode);
		// Import of DBM tree nodes
		monitor.subTask("Import of landscapes...");
		this.importDBMLandscapes(monitor, rootNode);
	}

	/**
	 * A DBS file nests landscapes, servers, databases and logins in one tree, so a single pass
	 * imports everything.
	 */
	private void parseDBS(IProgressMonitor monitor, Node rootNode) throws UM_Exception {
		// Import of DBS landscape node
		monitor.subTask("Import of landscapes...");
		this.importDBSLandscape(monitor, rootNode);
	}

	/**
	 * Walks DBS > Landscapes > Landscape(Name) > Servers > Server(Name) > Databases >
	 * Database(DatabaseName) > Logins > Login(UserName, UserPassword, Action). Each list level
	 * follows the same pattern: skip to the first child with the wanted element name, handle it,
	 * then skip forward to the next sibling with that name. Whitespace text and other elements
	 * between entries are therefore passed over. Only the first Landscapes, Servers, Databases and
	 * Logins child found at each level is read.
	 */
	private void importDBSLandscape(IProgressMonitor monitor, Node rootNode) throws UM_Exception {
		int n = 0;
		String landscapeName = "";
		String serverName = "";
		String databaseName = "";
		String userName = "";
		String userPassword = "";
		String action = "";
		String attrName = "";
		Node currentNode = null;
		Node landscapeNode = null;
		Node serverNode = null;
		Node databaseNode = null;
		Node loginNode = null;
		Node attr = null;
		NamedNodeMap attributes = null;
		UM_UserConnected umConnectedUser = CorePlugin.getCoreUser().getUser();
		UM_Landscape umLandscape = null;
		UM_Server umServer = null;
		UM_DatabaseCommon umDatabase = null;
		UM_ConnectionKey umLogin = null;

		if (monitor.isCanceled())
			return;

		if (rootNode != null && rootNode.getNodeName().equals("DBS")) {
			// currentNode is reused below to find Servers, Databases and Logins. This works
			// because each level steps through its entries with its own variable (landscapeNode,
			// serverNode, databaseNode, loginNode) and never through currentNode.
			currentNode = rootNode.getFirstChild();
			while (currentNode != null) {
				if (currentNode.getNodeName().equals("Landscapes"))
					break;
				if (monitor.isCanceled())
					return;
				currentNode = currentNode.getNextSibling();
			}
			if (currentNode != null) {
				landscapeNode = currentNode.getFirstChild();
				while (landscapeNode != null) {
					if (landscapeNode.getNodeName().equals("Landscape"))
						break;
					if (monitor.isCanceled())
						return;
					landscapeNode = landscapeNode.getNextSibling();
				}
				// Each pass ends by skipping ahead to the next Landscape sibling or null, so the
				// loop only ever sees Landscape elements.
				while(landscapeNode != null) {
					if (monitor.isCanceled())
						return;
					if (landscapeNode.getNodeName().equals("Landscape")) {
						attributes = landscapeNode.getAttributes();
						if (attributes != null) {
							for (n = 0; n < attributes.getLength(); n++) {
								if (monitor.isCanceled())
									return;
								attr = attributes.item(n);
								attrName = attr.getNodeName();
								if (attrName.equals("Name")) {
									landscapeName = attr.getNodeValue();
									break;
								}
							}
						}
						// Create "Landscape"
            umLandscape = umConnectedUser.getLandscapes(landscapeName).getFirstLandscape();
            // The subtask text is set only when something is added, so the progress line names new
            // landscapes and not reused ones.
            if (umLandscape == null) {
							monitor.subTask("Import of landscape \""+landscapeName+"\"...");
              umLandscape = umConnectedUser.addLandscape(new UM_Value(
                      landscapeName));
            }
						currentNode = landscapeNode.getFirstChild();
						while (currentNode != null) {
							if (currentNode.getNodeName().equals("Servers"))
								break;
							if (monitor.isCanceled())
								return;
							currentNode = currentNode.getNextSibling();							
						}
						if (currentNode != null) {
							serverNode = currentNode.getFirstChild();
							while (serverNode != null) {
								if (serverNode.getNodeName().equals("Server"))
									break;
								if (monitor.isCanceled())
									return;
								serverNode = serverNode.getNextSibling();
							}
							while(serverNode != null) {
								if (monitor.isCanceled())
									return;
								if (serverNode.getNodeName().equals("Server")) {
									attributes = serverNode.getAttributes();
									if (attributes != null) {
										for (n = 0; n < attributes.getLength(); n++) {
											if (monitor.isCanceled())
												return;
											attr = attributes.item(n);
											attrName = attr.getNodeName();
											if (attrName.equals("Name")) {
												serverName = attr.getNodeValue();
												break;
											}
										}
									}
									// Create "Server"
		              umServer = umLandscape.getServers(serverName).getFirstServer();
		              // Servers are looked up and added on the current landscape object, so one
		              // server name under two Landscape elements is handled once per landscape.
		              if (umServer == null) {
										monitor.subTask("Import of server \""+serverName+"\"...");
		                umServer = umLandscape.addServer(new UM_Value(serverName));
		              }
									currentNode = serverNode.getFirstChild();
									while (currentNode != null) {
										if (currentNode.getNodeName().equals("Databases"))
											break;
										if (monitor.isCanceled())
											return;
										currentNode = currentNode.getNextSibling();
									}
									if (currentNode != null) {
										databaseNode = currentNode.getFirstChild();
										while (databaseNode != null) {
											if (databaseNode.getNodeName().equals("Database"))
												break;
											if (monitor.isCanceled())
												return;
											databaseNode = databaseNode.getNextSibling();
										}
										while(databaseNode != null) {
											if (monitor.isCanceled())
												return;
											if (databaseNode.getNodeName().equals("Database")) {
												attributes = databaseNode.getAttributes();
												if (attributes != null) {
													for (n = 0; n < attributes.getLength(); n++) {
														if (monitor.isCanceled())
															return;
														if (monitor.isCanceled())
															return;
														attr = attributes.item(n);
														attrName = attr.getNodeName();
														if (attrName.equals("DatabaseName")) {
															databaseName = attr.getNodeValue();
															break;
														}
													}
												}
												// Create "Database"
	                      umDatabase = umServer.getDatabases(databaseName).getFirstDatabase();
	                      // The DBS format names the attribute DatabaseName while the DBM format
	                      // uses Databasename; the comparisons are case-sensitive.
	                      if (umDatabase == null) {
													monitor.subTask("Import of database \""+databaseName+"\"...");
	                        umDatabase = umServer.addDatabase(new UM_Value(databaseName));
	                      }
												currentNode = databaseNode.getFirstChild();
												while (currentNode != null) {
													if (currentNode.getNodeName().equals("Logins"))
														break;
													if (monitor.isCanceled())
														return;
													currentNode = currentNode.getNextSibling();
												}
												if (currentNode != null) {
													loginNode = currentNode.getFirstChild();
													while (loginNode != null) {
														if (loginNode.getNodeName().equals("Login"))
															break;
														if (monitor.isCanceled())
															return;
														loginNode = loginNode.getNextSibling();
													}
													while(loginNode != null) {
														if (monitor.isCanceled())
															return;
														if (loginNode.getNodeName().equals("Login")) {
															// The Login fields are cleared for each element. A
															// Login without UserPassword or Action gets an empty
															// value for it and, with no Action, runs nothing.
															userName = "";
															userPassword = "";
															action = "";
															attributes = loginNode.getAttributes();
															if (attributes != null) {
																for (n = 0; n < attributes.getLength(); n++) {
																	if (monitor.isCanceled())
																		return;
																	attr = attributes.item(n);
																	attrName = attr.getNodeName();
																	if (attrName.equals("UserName"))
																		userName = attr.getNodeValue();
																	else if (attrName.equals("UserPassword"))
																		userPassword = attr.getNodeValue();
																	else if (attrName.equals("Action"))
																		action = attr.getNodeValue();
																}
															}
														}
														// Create Login
														umLogin = umDatabase.getConnectionKeys(userName).getFirstConnectionKey();
														// A login is found by UserName within the current
														// database. User name and password are set only when
														// the key is newly added, so a changed UserPassword
														// in the file leaves an existing key's password as
														// it was.
														if (umLogin == null) {
															monitor.subTask("Import of login \""+userName+"\"...");
															umLogin = umDatabase.addConnectionKey(userName);
															umLogin.setConnectionParameter(userName, userPassword);
														}
														// The action runs for every Login with a non-empty
														// Action, whether its key was just found or just
														// added.
														if (action.length() > 0) {
											      	// executeActions receives the objects at fixed
											      	// positions: landscape at index 0, server at 1,
											      	// database at 2, login at 3.
											      	UM_Object[] actionStack = new UM_Object[4];
											      	actionStack[0] = umLandscape;
											      	actionStack[1] = umServer;
											      	actionStack[2] = umDatabase;
											      	actionStack[3] = umLogin;
															this.m_ExplorerEasyView.executeActions(this.m_Tree, this.m_CP, actionStack, action);
														}
														// Advancing to the next Login happens at the end of
														// the body, so the loop test sees only Login
														// elements or null. The database, server and
														// landscape loops below advance the same way.
														loginNode = loginNode.getNextSibling();
														while(loginNode != null) {
															if (loginNode.getNodeName().equals("Login"))
																break;
															if (monitor.isCanceled())
																return;
															loginNode = loginNode.getNextSibling();
														}
													}
												}
											}
											databaseNode = databaseNode.getNextSibling();
											while(databaseNode != null) {
												if (databaseNode.getNodeName().equals("Database"))
													break;
												if (monitor.isCanceled())
													return;
												databaseNode = databaseNode.getNextSibling();
											}
										}
									}
								}
								// For example, with the children text, Server, text, Server, this
								// scan skips one text node and lands on the second Server.
								serverNode = serverNode.getNextSibling();
								while(serverNode != null) {
									if (serverNode.getNodeName().equals("Server"))
										break;
									if (monitor.isCanceled())
										return;
									serverNode = serverNode.getNextSibling();
								}						}
						}
					}
					landscapeNode = landscapeNode.getNextSibling();
					while(landscapeNode != null) {
						if (landscapeNode.getNodeName().equals("Landscape"))
							break;
						if (monitor.isCanceled())
							return;
						landscapeNode = landscapeNode.getNextSibling();
					}
				}
			}
		}
	}

	/**
	 * Reads DBM > Configuration > Servers > Server(Name) > Databases > Database(Databasename,
	 * Username, Password). Every server is filed directly under the landscape "Imported
	 * Landscape". A DBM Database element carries exactly one login, so the database and its login
	 * are created together.
	 */
	private void importDBMServers(IProgressMonitor monitor, Node rootNode) throws UM_Exception {
		int counter = 1;
		String lsNodeName = "";
		String lsDatabaseName = "";
		String lsUserName = "";
		String lsUserPassword = "";
		String attrName = "";
		Node currentNode = null;
		Node serverNode = null;
		Node databaseNode = null;
		UM_UserConnected connectedUser = CorePlugin.getCoreUser().getUser();
		// The landscape is found by this fixed name. importDBMLandscapes and importLandscapeChilds
		// look it up again under the same name, and that is how they reach what this method adds.
		UM_Landscape importedLandscape = connectedUser.getLandscapes("Imported Landscape").getFirstLandscape();
		UM_Server umServer = null;
		UM_DatabaseCommon umDatabase = null;
		UM_ConnectionKey umLogin = null;

		if (monitor.isCanceled())
			return;
		// Create landscape "Imported Landscape"
    if (importedLandscape == null) {
    	monitor.subTask("Adding landscape \"Imported Landscapes\"...");
      importedLandscape = connectedUser.addLandscape(new UM_Value(
              "Imported Landscape"));
    }
		if (rootNode != null && rootNode.getNodeName().equals("DBM")) {
			currentNode = rootNode.getFirstChild();
			while (currentNode != null) {
				if (currentNode.getNodeName().equals("Configuration"))
					break;
				if (monitor.isCanceled())
					return;
				currentNode = currentNode.getNextSibling();
			}
			if (currentNode != null) {
				currentNode = currentNode.getFirstChild();
				while (currentNode != null) {
					if (currentNode.getNodeName().equals("Servers"))
						break;
					if (monitor.isCanceled())
						return;
					currentNode = currentNode.getNextSibling();
				}
				if (currentNode != null) {
					serverNode = currentNode.getFirstChild();
					while (serverNode != null) {
						if (serverNode.getNodeName().equals("Server"))
							break;
						if (monitor.isCanceled())
							return;
						serverNode = serverNode.getNextSibling();
					}
					// serverNode steps through every sibling, not only Server elements, and the
					// check below filters them. counter counts each step, so with whitespace text
					// between servers the first server's databases show (1) and the second's show
					// (3).
					while (serverNode != null) {
						if (monitor.isCanceled())
							return;
						if (serverNode.getNodeName().equals("Server")) {
							NamedNodeMap attributes = serverNode.getAttributes();
							if (attributes != null) {
								for (int n = 0; n < attributes.getLength(); n++) {
									if (monitor.isCanceled())
										return;
									if (monitor.isCanceled())
										return;
									Node attr = attributes.item(n);
									attrName = attr.getNodeName();
									if (attrName.equals("Name")) {
										lsNodeName = attr.getNodeValue();
										break;
									}
								}
							}
							if (monitor.isCanceled())
								return;
							// Create "Server"
              umServer = importedLandscape.getServers(lsNodeName).getFirstServer();
              if (umServer == null) {
								monitor.subTask("Import of server \""+lsNodeName+"\"...");
                // The plain name string is passed here, while the DBS path wraps names in
                // UM_Value.
                umServer = importedLandscape.addServer(lsNodeName);
              }
							currentNode = serverNode.getFirstChild();
							while (currentNode != null) {
								if (currentNode.getNodeName().equals("Databases"))
									break;
								if (monitor.isCanceled())
									return;
								currentNode = currentNode.getNextSibling();
							}
							if (currentNode != null) {
								databaseNode = currentNode.getFirstChild();
								while (databaseNode != null) {
									if (databaseNode.getNodeName().equals("Database"))
										break;
									if (monitor.isCanceled())
										return;
									databaseNode = databaseNode.getNextSibling();
								}
								while (databaseNode != null) {
									if (monitor.isCanceled())
										return;
									if (databaseNode.getNodeName().equals("Database")) {
										attributes = databaseNode.getAttributes();
										if (attributes != null) {
											for (int n = 0; n < attributes.getLength(); n++) {
												if (monitor.isCanceled())
													return;
												Node attr = attributes.item(n);
												attrName = attr.getNodeName();
												// All three attributes are read in one pass with no
												// early stop.
												if (attrName.equals("Databasename"))
													lsDatabaseName = attr.getNodeValue();
												else if (attrName.equals("Username"))
													lsUserName = attr.getNodeValue();
												else if (attrName.equals("Password"))
													lsUserPassword = attr.getNodeValue();
											}
										}
										if (monitor.isCanceled())
											return;
										// Create "Database"
                    umDatabase = umServer.getDatabases(lsDatabaseName).getFirstDatabase();
                    if (umDatabase == null) {
											monitor.subTask("Import of database \""+lsDatabaseName+"\" ("+counter+") ...");
                      umDatabase = umServer.addDatabase(lsDatabaseName);
                    }
										// Create Login
                    umLogin = umDatabase.getConnectionKeys(lsUserName).getFirstConnectionKey();
                    // The key is named after Username and gets Username and Password as connection
                    // parameters only when it is new; an existing key keeps its stored values.
                    if (umLogin == null) {
											monitor.subTask("Import of login \""+lsUserName+"\"...");
											umLogin = umDatabase.addConnectionKey(lsUserName);
                      umLogin.setConnectionParameter(lsUserName, lsUserPassword);
                    }												
										// Clearing after each Database means a following element
										// that lacks an attribute gets an empty value instead of
										// the previous one. umServer already holds the current
										// server, so clearing lsNodeName does not change where
										// later databases of this server go.
										lsNodeName = "";
										lsDatabaseName = "";
										lsUserName = "";
										lsUserPassword = "";
									}
									databaseNode = databaseNode.getNextSibling();
								}
							}
						}
						serverNode = serverNode.getNextSibling();
						counter++;
					}
				}
			}
		}	
	}
	
	/**
	 * Builds landscapes from DBM > Configuration > Tree. The recursion starts with an empty path,
	 * so top-level Node names are used as they are.
	 */
	private void importDBMLandscapes(IProgressMonitor monitor, Node rootNode) throws UM_Exception {
		String treePath = "";
		Node currentNode = null;

		if (monitor.isCanceled())
			return;
		UM_UserConnected umConnectedUser = CorePlugin.getCoreUser().getUser();
		// Once importDBMServers has run, this lookup finds the landscape instead of adding it.
		UM_Landscape umImportedLandscape = umConnectedUser.getLandscapes("Imported Landscape").getFirstLandscape();
		// Create landscape "Imported Landscape"
    if (umImportedLandscape == null) {
    	monitor.subTask("Adding landscape \"Imported Landscapes\"...");
      umImportedLandscape = umConnectedUser.addLandscape(new UM_Value(
              "Imported Landscape"));
    }
		if (rootNode != null && rootNode.getNodeName().equals("DBM")) {
			currentNode = rootNode.getFirstChild();
			while (currentNode != null) {
				if (currentNode.getNodeName().equals("Configuration"))
					break;
				if (monitor.isCanceled())
					return;
				currentNode = currentNode.getNextSibling();
			}
			if (currentNode != null) {
				currentNode = currentNode.getFirstChild();
				while (currentNode != null) {
					if (currentNode.getNodeName().equals("Tree"))
						break;
					if (monitor.isCanceled())
						return;
					currentNode = currentNode.getNextSibling();
				}
				if (currentNode != null) {
					currentNode = currentNode.getFirstChild();
					// The Tree's first child may be a text node; importLandscapeChilds skips
					// forward to the first Node itself.
					this.importLandscapeChilds(monitor, treePath, currentNode);
				}
			}
		}
	}
	
	/**
	 * Recursively turns nested Node elements into landscapes and Item elements into servers and
	 * databases. A Node's landscape name is its Name joined to the parent path with an underscore.
	 * For example, Node "A" containing Node "B" yields two separate landscapes, "A" and "A_B", so
	 * the hierarchy is flattened. Each Item's database gets copies of the logins held under the
	 * same server and database names in "Imported Landscape".
	 */
	private void importLandscapeChilds(IProgressMonitor monitor, String treePath, Node node) throws UM_Exception {
		int counter = 1;
		String attrName = "";
		String newTreePath = "";
		Node currentNode = null;
		Node childNode = null;
		UM_UserConnected umConnectedUser = CorePlugin.getCoreUser().getUser();
		UM_Server umImportedServer = null;
		UM_DatabaseCommon umImportedDatabase = null;
		UM_Landscape umLandscape = null;
		UM_Server umServer = null;
		UM_DatabaseCommon umDatabase = null;
		UM_ConnectionKeys umConnectionKeys = null;
		UM_ConnectionKey umConnectionKey = null;
		UM_ConnectionKey umNewConnectionKey = null;
		UM_Iterator umIterator = null;

		if (monitor.isCanceled())
			return;
		// Create landscape "Imported Landscape"
		UM_Landscape umImportedLandscape = umConnectedUser.getLandscapes("Imported Landscape").getFirstLandscape();
    // This lookup is repeated on every call, including each recursive one, and finds the landscape
    // once it exists.
    if (umImportedLandscape == null) {
    	monitor.subTask("Adding landscape \"Imported Landscapes\"...");
      umImportedLandscape = umConnectedUser.addLandscape(new UM_Value("Imported Landscape"));
    }
		while (node != null) {
			if (node.getNodeName().equals("Node"))
				break;
			if (monitor.isCanceled())
				return;
			node = node.getNextSibling();
		}
		currentNode = node;
		// After the first Node, currentNode steps through all siblings and the name check filters
		// them, so text between Node elements is passed over.
		while (currentNode != null) {
			if (monitor.isCanceled())
				return;
			if (currentNode.getNodeName().equals("Node")) {
				NamedNodeMap attributes = currentNode.getAttributes();
				if (attributes != null) {
					for (int n = 0; n < attributes.getLength(); n++) {
						if (monitor.isCanceled())
							return;
						Node attr = attributes.item(n);
						attrName = attr.getNodeName();
						if (attrName.equals("Name")) {
							// treePath is empty only at the Tree level, so only top-level names go
							// in without an underscore prefix.
							if (treePath.length() > 0)
								newTreePath = treePath+"_"+attr.getNodeValue();
							else
								newTreePath = attr.getNodeValue();
							break;
						}
					}
				}
				if (monitor.isCanceled())
					return;
				// Landscapes are looked up by the full flattened path on the user, not under a
				// parent. A nested Node "B" inside "A" and a top-level Node named "A_B" therefore
				// share one landscape.
				umLandscape = umConnectedUser.getLandscapes(newTreePath).getFirstLandscape();
				if (umLandscape == null) {
					monitor.subTask("Import of landscape \""+newTreePath+"\"...");
					umLandscape = umConnectedUser.addLandscape(new UM_Value(newTreePath));
				}
				childNode = currentNode.getFirstChild();
				// Child Nodes are handled before this Node's Items. Java passes the reference by
				// value, so the callee's stepping does not move childNode, and the Item scan below
				// starts from the same first child. If the recursive call returns on cancel, this
				// level stops at its own next isCanceled check.
				this.importLandscapeChilds(monitor, newTreePath, childNode);
				String itemName = "";
				String serverName = "";
				String databaseName = "";
				while (childNode != null) {
					if (childNode.getNodeName().equals("Item"))
						break;
					if (monitor.isCanceled())
						return;
					childNode = childNode.getNextSibling();
				}
				while (childNode != null) {
					if (monitor.isCanceled())
						return;
					if (childNode.getNodeName().equals("Item")) {
						attributes = childNode.getAttributes();
						if (attributes != null) {
							for (int n = 0; n < attributes.getLength(); n++) {
								if (monitor.isCanceled())
									return;
								Node attr = attributes.item(n);
								attrName = attr.getNodeName();
								if (attrName.equals("Name")) {
									itemName = attr.getNodeValue();
									// The Name is split on ':' into server and database. "HOST:DB"
									// gives server HOST and database DB. "HOST" gives an empty
									// database, and the item is skipped below. Any part after a
									// second colon is ignored.
									String[] entry = itemName.split(":");
									serverName = entry[0];
	                databaseName = entry.length > 1 ? entry[1] : "";
									break;
								}
							}
						}
						if (monitor.isCanceled())
							return;
						// An item without a database part registers nothing.
						if (databaseName.length() == 0) {
							// This continue bypasses counter++ below, so a skipped item does not
							// advance the number shown in progress text.
							childNode = childNode.getNextSibling();
							continue;
						}
	          // The server and database are created under this Node's landscape, so an Item listed
	          // under two Nodes appears in both landscapes.
	          umServer = umLandscape.getServers(serverName).getFirstServer();
	          if (umServer == null) {
							monitor.subTask("Import of server \""+serverName+"\" ("+counter+") ...");
	            umServer = umLandscape.addServer(serverName);
	          }
	          umDatabase = umServer.getDatabases(databaseName).getFirstDatabase();
	          if (umDatabase == null) {
							monitor.subTask("Import of database \""+databaseName+"\" ("+counter+") ...");
	            umDatabase = umServer.addDatabase(databaseName);
	          }
	          // Logins come from the same server and database names in "Imported Landscape". When
	          // either one is missing there, the item keeps its server and database but gets no
	          // logins copied.
	          umImportedServer = umImportedLandscape.getServers(serverName).getFirstServer();
	          if (umImportedServer != null) {
	          	umImportedDatabase = umImportedServer.getDatabases(databaseName).getFirstDatabase();
	          	if (umImportedDatabase != null) {
	          		umConnectionKeys = umImportedDatabase.getConnectionKeys();
	          		umIterator = umConnectionKeys.iterator();
	          		while(umIterator.hasNext()) {
	          			if (monitor.isCanceled())
	          				return;
	          			umConnectionKey = (UM_ConnectionKey) umIterator.next();
	          			// Each source key is matched by its basic name. A missing key is added
	          			// under that name with the source's basic user name and password, and an
	          			// existing key is left untouched.
	          			umNewConnectionKey = umDatabase.getConnectionKeys(umConnectionKey.getBasicName()).getFirstConnectionKey();
	          			if (umNewConnectionKey == null) {
										monitor.subTask("Import of login \""+umConnectionKey.getBasicName()+"\"...");
										umNewConnectionKey = umDatabase.addConnectionKey(umConnectionKey.getBasicName());
	                  umNewConnectionKey.setConnectionParameter(umConnectionKey.getBasicUserName(), umConnectionKey.getUserPassword());
	          			}
	          		}
	          	}
	          }
					}
					childNode = childNode.getNextSibling();
					// counter rises for every sibling stepped past after the first Item, text
					// nodes included, and appears in the server and database subtask text.
					counter++;
				}
			}
			// Moves on for non-Node siblings too; the Node check at the top of the loop filters
			// them.
			currentNode = currentNode.getNextSibling();
		}
	}
}
