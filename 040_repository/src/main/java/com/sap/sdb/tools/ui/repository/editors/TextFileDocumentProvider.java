/*
 * Backs text editors with repository files. createDocument reads a RepositoryFile's content stream
 * into a Document, and doSaveDocument writes the document text back with the text/plain content
 * type. Read failures are logged and shown in an error dialog, and createDocument then returns
 * null. Save failures are rethrown as a CoreException, and all but one are also logged and shown
 * first. A single read-only flag, starting as true, answers isModifiable and isReadOnly for every
 * element. setReadOnly flips both answers together.
 */
package com.sap.sdb.tools.ui.repository.editors;

import com.sap.sdb.tools.jrs.api.JrsAncestorLockedException;
import com.sap.sdb.tools.jrs.api.JrsAuthorizationRequiredException;
import com.sap.sdb.tools.jrs.api.JrsInternalException;
import com.sap.sdb.tools.jrs.api.JrsMalformedURLException;
import com.sap.sdb.tools.jrs.api.JrsMissingParentException;
import com.sap.sdb.tools.jrs.api.JrsResourceLockedException;
import com.sap.sdb.tools.jrs.api.JrsResourceNotFoundException;
import com.sap.sdb.tools.resources.repository.impl.RepLog;
import com.sap.sdb.tools.resources.repository.impl.RepositoryFile;
import com.sap.sdb.tools.ui.dialogs.ErrorMessageDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.ui.texteditor.AbstractDocumentProvider;

public class TextFileDocumentProvider extends AbstractDocumentProvider {

	/**
	 * One flag covers every element. The element arguments of isModifiable and isReadOnly are not
	 * consulted.
	 */
	private boolean mReadOnly = true;
	
	public TextFileDocumentProvider(){
		super();
		RepLog.getLogger().trace();
	}

	protected IDocument createEmptyDocument() {
		RepLog.getLogger().trace();
		return new Document();
	}
	
	/**
	 * No annotation model is created for any element.
	 */
	protected IAnnotationModel createAnnotationModel(Object element) throws CoreException{
		RepLog.getLogger().trace();
		return null;
	}

	protected IDocument createDocument(Object element) throws CoreException {
		RepLog.getLogger().trace();
		// Any element that is not a RepositoryFile skips reading and gets null.
		if(element instanceof RepositoryFile){
			RepositoryFile resource = ((RepositoryFile)element);
			
			IDocument document = createEmptyDocument();
			InputStream is = null;
			try {
				is = resource.getContent();
				// Content is read in chunks of up to 1024 bytes. For example, a 2500-byte stream
				// could arrive as reads of 1024, 1024 and 452 bytes, and a final -1 ends the loop.
				byte[] streamcontent = new byte[1024];
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				// A stream that is empty from the start returns -1 here, so the loop is skipped
				// and the document is set to an empty string.
				int bytesread = is.read(streamcontent, 0, 1024);
				while(bytesread !=-1){
					// Bytes are collected and decoded once with the platform default charset, the
					// same one getBytes uses when saving.
					buffer.write(streamcontent, 0, bytesread);
					bytesread = is.read(streamcontent, 0, 1024);
				}
				document.set(new String(buffer.toByteArray()));
				return document;
			} catch (JrsResourceNotFoundException e) {
				RepLog.getLogger().error("TextEditor: Severe error while creating document for resource '"+resource.getPath()+"'",e);
				ErrorMessageDialog.open(e);
			} catch (JrsAuthorizationRequiredException e) {
				RepLog.getLogger().error("TextEditor: Severe error while creating document for resource '"+resource.getPath()+"'",e);
				ErrorMessageDialog.open(e);
			} catch (JrsInternalException e) {
				RepLog.getLogger().error("TextEditor: Severe error while creating document for resource '"+resource.getPath()+"'",e);
				ErrorMessageDialog.open(e);
			} catch (JrsMalformedURLException e) {
				RepLog.getLogger().error("TextEditor: Severe error while creating document for resource '"+resource.getPath()+"'",e);
				ErrorMessageDialog.open(e);
			} catch (IOException e) {
				RepLog.getLogger().error("TextEditor: Severe error while creating document for resource '"+resource.getPath()+"'",e);
				ErrorMessageDialog.open(e);
			} finally {
				if(is != null){
					try {
						is.close();
					} catch (IOException e) {
						RepLog.getLogger().error("TextEditor: Error while closing content of resource '"+resource.getPath()+"'",e);
					}
				}
			}
		}
		// Reached for elements that are not RepositoryFiles and after any caught read error.
		return null;
	}
	
	public boolean isModifiable(Object element){
		RepLog.getLogger().trace();
		return !mReadOnly;
	}
	
	public boolean isReadOnly(Object element){
		RepLog.getLogger().trace();
		return mReadOnly;
	}
	
	/**
	 * Changes the answer for every element at once, including documents already open.
	 */
	public void setReadOnly(boolean readOnly){
		RepLog.getLogger().trace();
		mReadOnly = readOnly;
	}

	/**
	 * The overwrite flag is not consulted. Elements that are not RepositoryFiles are not saved and
	 * raise no error.
	 */
	protected void doSaveDocument(IProgressMonitor monitor, Object element, IDocument document,boolean overwrite) throws CoreException {
		RepLog.getLogger().trace();
		if(element instanceof RepositoryFile){
			// A cancelled monitor ends the call normally without writing anything, so no
			// CoreException signals that nothing was saved.
			if(monitor.isCanceled()){
				return;
			}
			
			String content = document.get();
			
			RepositoryFile resource =(RepositoryFile) element;
			try{
				// The whole text is encoded into one byte array in memory before being passed to
				// the save.
				resource.save("text/plain", new ByteArrayInputStream(content.getBytes()));
			}catch (JrsInternalException e){
				RepLog.getLogger().error("Severe error while saving document for resource '"+resource.getPath()+"'",e);
				ErrorMessageDialog.open(e);
				// Each handled failure is wrapped in an ERROR status under this plug-in id, so the
				// editor sees the save as failed.
				throw new CoreException(new Status(Status.ERROR,"com.sap.sdb.tools.ui.repository",IStatus.ERROR,e.getMessage(),e));
			}catch(JrsMissingParentException e){
				// A missing parent is rethrown without logging or an error dialog, unlike every
				// other handled case.
				throw new CoreException(new Status(Status.ERROR,"com.sap.sdb.tools.ui.repository",IStatus.ERROR,e.getMessage(),e));
			}catch(JrsAuthorizationRequiredException e){
				RepLog.getLogger().error("Severe error while saving document for resource '"+resource.getPath()+"'",e);
				ErrorMessageDialog.open(e);
				throw new CoreException(new Status(Status.ERROR,"com.sap.sdb.tools.ui.repository",IStatus.ERROR,e.getMessage(),e));
			}catch(JrsResourceLockedException e){
				RepLog.getLogger().error("Severe error while saving document for resource '"+resource.getPath()+"'",e);
				ErrorMessageDialog.open(e);
				throw new CoreException(new Status(Status.ERROR,"com.sap.sdb.tools.ui.repository",IStatus.ERROR,e.getMessage(),e));
			}catch(JrsAncestorLockedException e){
				RepLog.getLogger().error("Severe error while saving document for resource '"+resource.getPath()+"'",e);
				ErrorMessageDialog.open(e);
				throw new CoreException(new Status(Status.ERROR,"com.sap.sdb.tools.ui.repository",IStatus.ERROR,e.getMessage(),e));
			}catch(JrsResourceNotFoundException e){
				RepLog.getLogger().error("Severe error while saving document for resource '"+resource.getPath()+"'",e);
				ErrorMessageDialog.open(e);
				throw new CoreException(new Status(Status.ERROR,"com.sap.sdb.tools.ui.repository",IStatus.ERROR,e.getMessage(),e));
			}catch(JrsMalformedURLException e){
				RepLog.getLogger().error("Severe error while saving document for resource '"+resource.getPath()+"'",e);
				ErrorMessageDialog.open(e);
				throw new CoreException(new Status(Status.ERROR,"com.sap.sdb.tools.ui.repository",IStatus.ERROR,e.getMessage(),e));
			}
		}
	}
	
	/**
	 * With no runnable context, the base provider runs document operations such as saving directly
	 * on the calling thread.
	 */
	protected IRunnableContext getOperationRunner(IProgressMonitor monitor){
		RepLog.getLogger().trace();
		return null;
	}
	
}
