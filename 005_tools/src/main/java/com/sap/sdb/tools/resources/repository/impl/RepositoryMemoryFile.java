package com.sap.sdb.tools.resources.repository.impl;

import com.sap.sdb.tools.jrs.api.JrsAncestorLockedException;
import com.sap.sdb.tools.jrs.api.JrsInternalException;
import com.sap.sdb.tools.jrs.api.JrsResourceLockedException;
import com.sap.sdb.tools.jrs.api.JrsResourceNotFoundException;
import com.sap.sdb.tools.resources.repository.IRepositoryMemoryFile;
import com.sap.sdb.tools.resources.repository.RepositoryResourcesPlugin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IActionFilter;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * <div>This implementation represents a file stored in memory (only for temporary files needed by editors...).</div>
 * 
 */
public class RepositoryMemoryFile extends RepositoryResource implements IRepositoryMemoryFile, IActionFilter, IEditorInput
{
	/**
	 * Stores the name of this object.
	 */
	private String mFileName;

	/**
	 * Stores default path to use for storing the file.
	 */
	private String mFileDefaultPath;

	/**
	 * Stores file content.
	 */
	private String mFileContent;

	/**
	 * Stores content-type.
	 */
	private String mFileContentType;

	/**
	 * Stores the icon to use for the file.
	 */
	private ImageDescriptor mFileIcon;



	/**
	 * <div>Creates a new object model element.</div>
	 * 
	 * @param name
	 * @param defaultpath
	 * @param content
	 * @param contenttype
	 * @param repbasepath
	 * 
	 */
	public RepositoryMemoryFile(String name, String defaultpath, String content, String contenttype, String repbasepath) throws JrsResourceNotFoundException, JrsInternalException
	{
		// The name is handed to the superclass as well as kept here. rename() later changes only
		// mFileName, not what the superclass received, so getPath() is not updated by rename.
		super(name, null, repbasepath);
		mFileName = name;
		mFileDefaultPath = defaultpath;
		mFileContent = content;
		mFileContentType = contenttype;
		// Default icon for this constructor. The other constructor stores whatever icon the caller
		// passes, including null.
		mFileIcon = RepositoryResourcesPlugin.getImageDescriptor("obj16/file");
	}

	/**
	 * <div>Creates a new object model element.</div>
	 * 
	 * @param name is the display name
	 * @param defaultpath is the default path
	 * @param content is the file content
	 * @param contenttype is the content type string
	 * @param icon is the file icon
	 * @param repbasepath is the repository base path
	 */
	public RepositoryMemoryFile(String name, String defaultpath, String content, String contenttype, ImageDescriptor icon, String repbasepath) throws JrsResourceNotFoundException, JrsInternalException
	{
		super(name, null, repbasepath);
		mFileName = name;
		mFileDefaultPath = defaultpath;
		mFileContent = content;
		mFileContentType = contenttype;
		mFileIcon = icon;
	}



	@Override
	public String getIcon()
	{
		RepLog.getLogger().trace();
		// The tree icon is a fixed resource key. mFileIcon is only returned to editors through
		// getImageDescriptor().
		return "res://obj16/file"; //$NON-NLS-1$
	}



	public int getCategory()
	{
		return 1300;
	}



	public boolean canDelete()
	{
		RepLog.getLogger().trace();
		return true;
	}



	public boolean canRefresh()
	{
		RepLog.getLogger().trace();
		return true;
	}



	@Override
	public String getNamespace()
	{
		RepLog.getLogger().trace();
		return "com.sap.sdb.tools.resources.repository"; //$NON-NLS-1$
	}



	//---------------------------- Resource implementation -----------------------------
	
	public String getDisplayName() throws JrsInternalException
	{
		RepLog.getLogger().trace();
		return mFileName;
	}

	//---------------------------- IRepositoryMemoryFile implementation -----------

	public String getFileDefaultPath()
	{
		RepLog.getLogger().trace();
		return mFileDefaultPath;
	}



	public void setFileDefaultPath(String fileDefaultPath)
	{
		RepLog.getLogger().trace();
		this.mFileDefaultPath = fileDefaultPath;
	}



	public String getContentType()
	{
		RepLog.getLogger().trace();
		return mFileContentType;
	}



	public void setContentType(String fileContentType)
	{
		RepLog.getLogger().trace();
		this.mFileContentType = fileContentType;
	}



	public ImageDescriptor getFileIcon()
	{
		RepLog.getLogger().trace();
		return mFileIcon;
	}



	public void setFileIcon(ImageDescriptor fileIcon)
	{
		RepLog.getLogger().trace();
		this.mFileIcon = fileIcon;
	}



	public InputStream getContent()
	{
		RepLog.getLogger().trace();
		// getBytes() uses the platform default charset. If the content is null, this throws
		// NullPointerException.
		return new ByteArrayInputStream(mFileContent.getBytes());
	}

	public String getContentAsString()
	{
		RepLog.getLogger().trace();
		return mFileContent; 
	}


	/**
	 * Replaces the whole content with the stream read to its end. A null stream leaves the content
	 * as it was. Unlike the String overload, the content type argument is not stored. The stream
	 * is not closed here.
	 */
	public void setContent(String contenttype, InputStream content) throws IOException
	{
		RepLog.getLogger().trace();
		// set content
		if (content != null)
		{
			// The chunk buffer is reused across reads. Only the first bytesread bytes of each
			// chunk are appended, because the tail still holds older data.
			byte[] streamcontent = new byte[1024]; // 1 kB
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();

			// read ...
			int bytesread = content.read(streamcontent, 0, 1024);
			while (bytesread != -1)
			{
				// append ...
				buffer.write(streamcontent, 0, bytesread);

				// read again ...
				bytesread = content.read(streamcontent, 0, 1024);
			}

			// store content
			mFileContent = buffer.toString();
		}
	}

	public void setContent(String contenttype, String content)
	{
		RepLog.getLogger().trace();
		// set content
		mFileContent = content;
		mFileContentType = contenttype;
	}



	//---------------------------- IActionFilter implementation ------------------------

	public boolean testAttribute(Object target, String name, String value)
	{
		RepLog.getLogger().trace();
		return false;
	}

	

	//----------------- Helper methods -----------------------------

	@Override
	public String getDetailsValue(int columnIndex)
	{
		RepLog.getLogger().trace();
		// Column 1 is size, 2 is content type and 3 is date modified, which is always empty. Every
		// other index yields an empty string.
		if (columnIndex == 1)
		{
			// size
			long length = mFileContent.length();
			// Size counts characters of the content, not encoded bytes. From 1024 up it is rounded
			// up to whole KB: 1025 gives ceil(1.0009) = 2, so "2 KB", and 2048 also gives "2 KB".
			if (length < 1024)
			{
				return length + " Bytes"; //$NON-NLS-1$
			}
			else
			{
				// round to minimum value above
				length = Math.round(Math.ceil(length / 1024.0));
				return length + " KB"; //$NON-NLS-1$
			}
		}
		else if (columnIndex == 2)
		{
			// type
			return mFileContentType;
		}
		else if (columnIndex == 3)
		{
			// date modified
			return ""; //$NON-NLS-1$
		}
		else
		{
			// name/id
			return ""; //$NON-NLS-1$
		}
	}



	public boolean existsFile() throws JrsInternalException
	{
		RepLog.getLogger().trace();
		// Always false, while exists() always returns true for the editor input.
		return false;
	}



	public void deleteFile() throws JrsResourceLockedException, JrsResourceNotFoundException, JrsInternalException, JrsAncestorLockedException
	{
		RepLog.getLogger().trace();
		delete();
	}



	public void rename(String name)
	{
		RepLog.getLogger().trace();
		mFileName = name;
	}

	

	//----------------- IEditorInput implementation -----------------
	
	public ImageDescriptor getImageDescriptor()
	{
		RepLog.getLogger().trace();
		return mFileIcon;
	}



	public IPersistableElement getPersistable()
	{
		RepLog.getLogger().trace();
		// A null persistable means the workbench cannot save this editor input to restore it
		// later.
		return null;
	}



	public String getToolTipText()
	{
		RepLog.getLogger().trace();
		return getPath();
	}



	public boolean exists()
	{
		RepLog.getLogger().trace();
		return true;
	}



	/*
	 * 
	 * @see IEditorInput
	 */
	@Override
	public boolean equals(Object obj)
	{
		RepLog.getLogger().trace();
		// Two memory files are equal when their paths are equal. Name, content and type are not
		// compared.
		if (obj instanceof RepositoryMemoryFile)
		{
			RepositoryMemoryFile file = (RepositoryMemoryFile) obj;
			if (getPath().equals(file.getPath()))
			{
				return true;
			}
			return false;
		}
		if (obj instanceof IEditorInput)
		{
			try
			{
				// Other editor inputs are matched through a public no-argument
				// getRepositoryResource(). Inputs without it are logged and treated as unequal. A
				// result that is not a RepositoryResource makes the cast throw ClassCastException,
				// which is not caught here.
				Method getRepositoryResourceMethod = obj.getClass().getMethod("getRepositoryResource", (Class[]) null); //$NON-NLS-1$
				RepositoryResource resource = (RepositoryResource) getRepositoryResourceMethod.invoke(obj, (Object[]) null);
				if (resource instanceof RepositoryMemoryFile)
				{
					RepositoryMemoryFile file = (RepositoryMemoryFile) resource;
					if (file == null)
					{
						return false;
					}
					if (getPath().equals(file.getPath()))
					{
						return true;
					}
					return false;
				}
				else
				{
					return false;
				}
			}
			catch (NoSuchMethodException e)
			{
				RepLog.getLogger().error("Could not check equality for '" + getPath() + "'.", e); //$NON-NLS-1$ //$NON-NLS-2$
				return false;
			}
			catch (InvocationTargetException e)
			{
				RepLog.getLogger().error("Could not check equality for '" + getPath() + "'.", e); //$NON-NLS-1$ //$NON-NLS-2$
				return false;
			}
			catch (IllegalAccessException e)
			{
				RepLog.getLogger().error("Could not check equality for '" + getPath() + "'.", e); //$NON-NLS-1$ //$NON-NLS-2$
				return false;
			}
		}

		return false;
	}
}
