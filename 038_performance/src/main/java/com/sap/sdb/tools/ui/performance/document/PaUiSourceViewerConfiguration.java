/*
 * Sets up an Eclipse source viewer for the "__tools_partitioning" document partitioning.
 * Default-content text is coloured by a CodeScanner built from the plugin's colour provider and
 * syntax, and the "__tools_multiline_comment" partition is painted in a single comment colour. One
 * PresentationReconciler, created in the constructor, is filled and returned by
 * getPresentationReconciler, which also attaches a listener that uninstalls that reconciler for
 * very large documents. Hovers use AnnotationHover, and no content assistant or background
 * reconciler is supplied.
 */
package com.sap.sdb.tools.ui.performance.document;

import com.sap.sdb.tools.ui.Logger;
import com.sap.sdb.tools.ui.editors.toolseditor.AnnotationHover;
import com.sap.sdb.tools.ui.editors.toolseditor.CodeScanner;
import com.sap.sdb.tools.ui.editors.toolseditor.ColorProvider;
import com.sap.sdb.tools.ui.performance.Activator;
import com.sap.sdb.tools.ui.performance.PaUiLog;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextListener;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.TextEvent;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.reconciler.IReconciler;
import org.eclipse.jface.text.rules.BufferedRuleBasedScanner;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.source.IAnnotationHover;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;

public class PaUiSourceViewerConfiguration extends SourceViewerConfiguration {
	private PresentationReconciler reconciler;

	/**
	 * Has no rules, so every character falls to the default token and the whole partition gets one
	 * colour.
	 */
	static class SingleTokenScanner extends BufferedRuleBasedScanner {
		public SingleTokenScanner(final TextAttribute attribute) {
			PaUiLog.getLogger().trace("Entering");
			setDefaultReturnToken(new Token(attribute));
		}
	}

	// Disables syntax highlighting by uninstalling the presentation reconciler
	// once the document grows beyond 4,000,000 characters.
	class FileTooBigListener implements ITextListener {
		@Override
		public void textChanged(final TextEvent event) {
			PaUiLog.getLogger().trace("Entering");
			// JFace gives no document event for viewer-only changes, so the size check runs only
			// after real edits; for example, a length of 4,000,001 disables highlighting.
			if (event.getDocumentEvent() != null
					&& event.getDocumentEvent().getDocument().getLength() > 4000000) { // file is too big
				Logger.getLogger().info("File too big: syntax highligting disabled");
				reconciler.uninstall();
			}
		}
	}

	/**
	 * A single instance is added to the viewer each time getPresentationReconciler runs.
	 */
	private FileTooBigListener fInternalListener = new FileTooBigListener();

	public PaUiSourceViewerConfiguration() {
		PaUiLog.getLogger().trace("Entering");
		reconciler = new PresentationReconciler();
	}

	@Override
	public String getConfiguredDocumentPartitioning(final ISourceViewer sourceViewer) {
		PaUiLog.getLogger().trace("Entering");
		// The reconciler is given this name so its content types are resolved in this
		// partitioning.
		return "__tools_partitioning";
	}

	@Override
	public IAnnotationHover getAnnotationHover(final ISourceViewer sourceViewer) {
		PaUiLog.getLogger().trace("Entering");
		return new AnnotationHover();
	}

	@Override
	public IPresentationReconciler getPresentationReconciler(final ISourceViewer sourceViewer) {
		PaUiLog.getLogger().trace("Entering");
		// The listener acts on this same reconciler field, so the reconciler built here is the one
		// uninstalled.
		sourceViewer.addTextListener(fInternalListener);
		reconciler.setDocumentPartitioning(getConfiguredDocumentPartitioning(sourceViewer));
		// One DefaultDamagerRepairer serves as both damager and repairer, so changed regions are
		// rescanned with the same scanner.
		DefaultDamagerRepairer dr = new DefaultDamagerRepairer(
				new CodeScanner(Activator.getDefault().getColorProvider(), Activator.getDefault().getSyntax()));
		reconciler.setDamager(dr, IDocument.DEFAULT_CONTENT_TYPE);
		reconciler.setRepairer(dr, IDocument.DEFAULT_CONTENT_TYPE);

		dr = new DefaultDamagerRepairer(new SingleTokenScanner(new TextAttribute(
				Activator.getDefault().getColorProvider().getColor(ColorProvider.MULTI_LINE_COMMENT))));
		reconciler.setDamager(dr, "__tools_multiline_comment");
		reconciler.setRepairer(dr, "__tools_multiline_comment");
		return reconciler;
	}

	@Override
	public IReconciler getReconciler(final ISourceViewer sourceViewer) {
		PaUiLog.getLogger().trace("Entering");
		// With null returned, no background reconciling runs.
		return null;
	}

	@Override
	public IContentAssistant getContentAssistant(final ISourceViewer sourceViewer) {
		PaUiLog.getLogger().trace("Entering");
		return null;
	}
}
