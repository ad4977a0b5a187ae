/*
 * Editor input that carries the SQL text for an execute editor together with its SQL session and
 * user-management database. It can also record the repository file or workspace file the text came
 * from. Both constructors start from a caller-supplied buffer and no file. setRepositoryFile and
 * setFile later replace the buffer with file content and remember the source. A set repository
 * file also decides equality and renames the resource. getPersistable returns null, so the
 * workbench cannot save and restore this input.
 */
package com.sap.sdb.tools.ui.sqlstudio.editor;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.jrs.api.JrsAuthorizationRequiredException;
import com.sap.sdb.tools.jrs.api.JrsInternalException;
import com.sap.sdb.tools.jrs.api.JrsMalformedURLException;
import com.sap.sdb.tools.jrs.api.JrsResourceNotFoundException;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.catalog.ICatalogObject;
import com.sap.sdb.tools.resources.repository.IRepositoryFile;
import com.sap.sdb.tools.resources.usermanagement.IDatabaseCommon;
import com.sap.sdb.tools.ui.database.editors.DatabaseEditorInput;
import com.sap.sdb.tools.ui.sqlstudio.Resources;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioLog;
import com.sap.sdb.tools.usermanagement.UM_DatabaseCommon;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPersistableElement;

public class SQLExecuteEditorInput extends DatabaseEditorInput {

	// maximum size of SQL definition stored in memory
	public static int MAX_BUFFER_STORED_SQL = 10000;

	private IRepositoryFile m_repository_file;

	private IFile m_file;

	private String m_buffer;

	private UM_SessionSQL m_session;

	private UM_DatabaseCommon m_database;

	/**
	 * Constructor for SQLExecuteEditorInput <br>
	 * 
	 * @param session
	 *            the SQL session
	 * @param resource
	 *            the catalog object
	 * @param buffer
	 *            string buffer containing SQL definition
	 */
	public SQLExecuteEditorInput(UM_SessionSQL session, ICatalogObject resource,
			String buffer) {
		// The superclass gets the catalog object's database, while m_database keeps its
		// user-management counterpart, which titles and the tooltip use.
		super(null, resource.getDatabase(), resource);

		m_database = resource.getUMDatabase();
		m_buffer = buffer;
		m_file = null;
		m_repository_file = null;
		m_session = session;

	}
	/**
	 * Variant for callers that already hold both database views and a resource that is not a
	 * catalog object.
	 */
	public SQLExecuteEditorInput(UM_SessionSQL session, UM_DatabaseCommon dataBase, IDatabaseCommon databaseCommon,
			IResource resource, String buffer){
		super(null, databaseCommon, resource);
		m_database = dataBase;
		m_buffer = buffer;
		m_file = null;
		m_repository_file = null;
		m_session = session;
	}

	public UM_DatabaseCommon getDatabase() {
		return m_database;
	}

	public void setDatabase(UM_DatabaseCommon database) {
		this.m_database = database;
	}

	public String getBuffer() {
		return m_buffer;
	}

	public void setBuffer(String newBuffer) {
		m_buffer = newBuffer;
	}

	public boolean exists() {

		// Always true, so the input counts as existing even when no file backs it.
		return true;
	}

	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	public IPersistableElement getPersistable() {

		return null;
	}

	// Tool tip of the editor title: database host and database name.
	public String getToolTipText() {
		try {
			if (m_database != null) {
				// Host label H and database name D give "H:D"; a null database or any exception
				// falls back to the resource label.
				return CorePlugin.getHostLabel((m_database.getNodeName()))
						+ ":" + m_database.getName(); //$NON-NLS-1$
			}
		} catch (Exception ex) {
			CorePlugin.logConsoleError(Resources.getString("ErrorText_3")); //$NON-NLS-1$
			SQLStudioLog.getLogger().error(Resources.getString("ErrorText_3"), //$NON-NLS-1$
					ex);
		}
		return getResource().getLabel();
	}

	public boolean equals(Object arg0) {
		if (arg0 instanceof SQLExecuteEditorInput) {
			SQLExecuteEditorInput input = (SQLExecuteEditorInput) arg0;
			// When the other input has a repository file, the two are equal only if their
			// repository files are equal; otherwise the superclass comparison decides.
			if (input.m_repository_file != null)
				return input.m_repository_file.equals(m_repository_file);
			else
				return super.equals(arg0);
		}
		return super.equals(arg0);
	}

	/**
	 * Returns the repository file
	 *
	 * @return The repository file
	 */
	public IRepositoryFile getRepositoryFile() {
		return m_repository_file;
	}

	/**
	 * Sets a repository file
	 *
	 * @param repository_file
	 *            The repository file
	 * @param readContent
	 *            Flag indicating whether we should read content from the file
	 *            or not
	 * @throws JrsResourceNotFoundException
	 *             If the resource was not found
	 * @throws JrsInternalException
	 *             Indicates a problem in the JRS implementation
	 * @throws IOException
	 *             Indicates a problem during reading a file
	 */
	public void setRepositoryFile(IRepositoryFile repository_file,
			boolean readContent) throws JrsResourceNotFoundException,
			JrsInternalException, IOException {
		InputStream response = null;
		InputStreamReader rdr = null;

		// Assigned even when null, which clears the link but leaves the buffer and resource name
		// untouched.
		m_repository_file = repository_file;
		if (m_repository_file != null) {
			if (readContent) {
				try {
					response = m_repository_file.getContent();
					// Content is decoded as UTF-8 and appended one character at a time until read
					// returns a negative value. m_buffer is assigned only at that point, so a
					// failure while reading keeps the previous buffer.
					rdr = new InputStreamReader(response, "utf-8"); //$NON-NLS-1$

					StringBuffer buf = new StringBuffer();
					char[] content = new char[MAX_BUFFER_STORED_SQL];
					readLoop: for (;;) {
						int i = 0;
						for (i = 0; i < content.length; i++) {
							int ci;

							ci = rdr.read();
							if (ci < 0) {
								m_buffer = buf.toString();
								break readLoop;
							}
							char c = (char) ci;
							buf.append(c);
						}
					}
				} catch (JrsMalformedURLException e) {
					// URL and authorisation failures are rethrown as JrsInternalException carrying
					// only the message.
					throw new JrsInternalException(e.getMessage());
				} catch (JrsAuthorizationRequiredException e) {
					throw new JrsInternalException(e.getMessage());
				} finally {
					// Close failures are swallowed so they cannot replace an exception from the
					// read.
					try {
						if (response != null) {
							response.close();
						}
						if (rdr != null) {
							rdr.close();
						}
					} catch (Exception ex) {

					}
				}
			}
			// The resource takes the repository file's name whether or not content was read.
			getResource().setName(m_repository_file.getName());

		}
	}

	/**
	 * Reads at most MAX_BUFFER_STORED_SQL bytes, stopping when the array is full or the stream
	 * ends; for a 12000-byte file only the first 10000 bytes are kept.
	 */
	public void setFile(IFile file) throws Exception {
		InputStream is = file.getContents();
		byte[] content = new byte[MAX_BUFFER_STORED_SQL];
		int bytesRead = 0;
		try {
			for (;;) {
				if (bytesRead == content.length) {
					break;
				}
				int l = is.read(content, bytesRead, content.length - bytesRead);
				if (l == -1) {
					break;
				}
				bytesRead += l;
			}
		} finally {
			is.close();
		}
		// One trailing zero byte is dropped, so 5 bytes ending in 0 give 4 bytes. These are
		// decoded with the platform default charset.
		if ((bytesRead > 0) && (content[bytesRead - 1] == 0)) {
			bytesRead--;
		}
		m_buffer = new String(content, 0, bytesRead);

		// Set only after a successful read, so a failing read keeps the previous file and buffer.
		m_file = file;
	}

	public IFile getFile() {
		return m_file;
	}

	public UM_SessionSQL getSQLSession() {
		return m_session;
	}

	public void setSQLSession(UM_SessionSQL m_session) {
		this.m_session = m_session;
	}

	public IResource getEditorLinkResource() {
		return getResource();
	}



}
