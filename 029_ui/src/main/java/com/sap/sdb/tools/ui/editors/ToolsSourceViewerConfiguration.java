/*
 * Configures the source viewer of a ToolsTextEditor: it names the same partitioning that
 * ToolsDocumentProvider installs, declares two content types, colours each with its own
 * damager-repairer, and shows annotation hovers. The code scanner and colours come from the
 * editor, so the editor must have them ready before the viewer asks for the reconciler.
 */
package com.sap.sdb.tools.ui.editors;

import com.sap.sdb.tools.ui.editors.toolseditor.AnnotationHover;
import com.sap.sdb.tools.ui.editors.toolseditor.ColorProvider;
import com.sap.sdb.tools.ui.editors.toolseditor.PartitionScanner;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.source.IAnnotationHover;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;

/**
 * Highlighting and annotation hover of the tools editors.
 */
public class ToolsSourceViewerConfiguration extends SourceViewerConfiguration {

	private ToolsTextEditor editor;

	public ToolsSourceViewerConfiguration(ToolsTextEditor editor) {
		this.editor = editor;
	}

	public String getConfiguredDocumentPartitioning(ISourceViewer sourceViewer) {
		return ToolsTextEditor.TOOLS_PARTITIONING;
	}

	public String[] getConfiguredContentTypes(ISourceViewer sourceViewer) {
		// Only these two content types get a damager and repairer in getPresentationReconciler.
		return new String[] { IDocument.DEFAULT_CONTENT_TYPE, PartitionScanner.TOOLS_MULTILINE_COMMENT };
	}

	public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {
		PresentationReconciler reconciler = new PresentationReconciler();
		// Matches the partitioning under which ToolsDocumentProvider installs its partitioner, so
		// the reconciler reads those partitions.
		reconciler.setDocumentPartitioning(ToolsTextEditor.TOOLS_PARTITIONING);

		DefaultDamagerRepairer dr = new DefaultDamagerRepairer(editor.getCodeScanner());
		reconciler.setDamager(dr, IDocument.DEFAULT_CONTENT_TYPE);
		reconciler.setRepairer(dr, IDocument.DEFAULT_CONTENT_TYPE);

		// Comments need no rules: the scanner returns its default token, coloured
		// MULTI_LINE_COMMENT, for the whole partition.
		RuleBasedScanner commentScanner = new RuleBasedScanner();
		commentScanner.setDefaultReturnToken(new Token(new TextAttribute(editor.getColorProvider().getColor(ColorProvider.MULTI_LINE_COMMENT))));
		dr = new DefaultDamagerRepairer(commentScanner);
		reconciler.setDamager(dr, PartitionScanner.TOOLS_MULTILINE_COMMENT);
		reconciler.setRepairer(dr, PartitionScanner.TOOLS_MULTILINE_COMMENT);
		return reconciler;
	}

	public IAnnotationHover getAnnotationHover(ISourceViewer sourceViewer) {
		return new AnnotationHover();
	}
}
