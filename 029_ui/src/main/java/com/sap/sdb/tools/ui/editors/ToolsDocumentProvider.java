/*
 * Supplies the tools editors with documents that start empty and carry a partitioner under
 * ToolsTextEditor.TOOLS_PARTITIONING, plus an empty annotation model; documents are modifiable and
 * never read-only, and saving writes nothing here.
 */
package com.sap.sdb.tools.ui.editors;

import com.sap.sdb.tools.ui.editors.toolseditor.PartitionScanner;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.text.source.AnnotationModel;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.ui.texteditor.AbstractDocumentProvider;

/**
 * Provides empty documents partitioned into comments and code; subclasses fill and save them.
 */
public class ToolsDocumentProvider extends AbstractDocumentProvider {

	protected IDocument createDocument(Object element) throws CoreException {
		Document document = new Document();
		IDocumentPartitioner partitioner = new FastPartitioner(new PartitionScanner(), PartitionScanner.TOOLS_PARTITION_TYPES);
		// The partitioner is registered under the named partitioning that the source viewer
		// configuration asks for, not the default one, and connect makes it partition the document
		// and follow its changes.
		document.setDocumentPartitioner(ToolsTextEditor.TOOLS_PARTITIONING, partitioner);
		partitioner.connect(document);
		return document;
	}

	protected IAnnotationModel createAnnotationModel(Object element) throws CoreException {
		// the editor marks erroneous statements in it
		return new AnnotationModel();
	}

	protected void doSaveDocument(IProgressMonitor monitor, Object element, IDocument document, boolean overwrite) throws CoreException {
	}

	protected IRunnableContext getOperationRunner(IProgressMonitor monitor) {
		return null;
	}

	/**
	 * Editing is allowed for every element, whatever it is.
	 */
	public boolean isModifiable(Object element) {
		return true;
	}

	public boolean isReadOnly(Object element) {
		return false;
	}
}
