/*
 * An Eclipse text editor for statement-based scripts. It adds code folding, error markers in the
 * rulers, current-line highlighting and content assist on top of the platform editor. A parsed
 * statement list given to setModel feeds the outline page and rebuilds the folding regions. To run
 * statements, a caller first calls initValidStatements, then loops over hasNextValidStatement and
 * nextValidStatement; that loop sets the current statement against which addErrorAnnotation places
 * its markers. Any later edit clears the markers near the change. The static fEditor always holds
 * the most recently constructed editor, and getTemplateStore reads its preferences through
 * getDefault.
 */
package com.sap.sdb.tools.ui.editors;

import com.sap.sdb.tools.ui.Resources;
import com.sap.sdb.tools.ui.UIPlugin;
import com.sap.sdb.tools.ui.editors.toolseditor.AbstractSyntax;
import com.sap.sdb.tools.ui.editors.toolseditor.AnnotationAccess;
import com.sap.sdb.tools.ui.editors.toolseditor.CodeScanner;
import com.sap.sdb.tools.ui.editors.toolseditor.ColorProvider;
import com.sap.sdb.tools.ui.editors.toolseditor.OutlinePage;
import com.sap.sdb.tools.ui.editors.toolseditor.ParserUtil;
import com.sap.sdb.tools.ui.editors.toolseditor.PartitionScanner;
import com.sap.sdb.tools.ui.editors.toolseditor.Statement;
import com.sap.sdb.tools.ui.editors.toolseditor.StatementParser;
import com.sap.sdb.tools.ui.editors.toolseditor.ToolsTemplateStore;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.AnnotationRulerColumn;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.jface.text.source.IAnnotationAccess;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.IOverviewRuler;
import org.eclipse.jface.text.source.ISharedTextColors;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.IVerticalRulerColumn;
import org.eclipse.jface.text.source.OverviewRuler;
import org.eclipse.jface.text.source.projection.ProjectionAnnotation;
import org.eclipse.jface.text.source.projection.ProjectionAnnotationModel;
import org.eclipse.jface.text.source.projection.ProjectionSupport;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.jface.text.templates.ContextTypeRegistry;
import org.eclipse.jface.text.templates.TemplateContextType;
import org.eclipse.jface.text.templates.persistence.TemplateStore;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.texteditor.AbstractTextEditor;
import org.eclipse.ui.texteditor.AnnotationPreference;
import org.eclipse.ui.texteditor.DefaultRangeIndicator;
import org.eclipse.ui.texteditor.SourceViewerDecorationSupport;
import org.eclipse.ui.texteditor.TextOperationAction;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

public class ToolsTextEditor extends AbstractTextEditor {
	/**
	 * Overwritten by every constructor, so with several editors open it refers to the last one
	 * created, not necessarily the active one.
	 */
	private static ToolsTextEditor fEditor;

	public static final String TOOLS_PARTITIONING = "__tools_partitioning";
	public static final int MAX_OUTLINE_DOC_LENGTH = 2000000;
	public static final int MAX_HIGHLIGHTING_DOC_LENGTH = 4000000;

	private OutlinePage fOutlinePage;
	private ProjectionSupport projectionSupport;
	private ProjectionAnnotationModel projectionAnnotationModel;
	private IAnnotationModel annotationModel;
	private PartitionScanner fPartitionScanner;
	private CodeScanner fCodeScanner;
	private ColorProvider fColorProvider;
	private AbstractSyntax syntax;
	private TemplateStore fTemplateStore;
	private ContextTypeRegistry fContextTypeRegistry;
	private StatementParser statementParser;
	/**
	 * Set only by nextValidStatement; getErrorPosition reads it, so error annotations are
	 * positioned relative to the statement fetched last.
	 */
	private Statement currentStatement;

	protected IOverviewRuler fOverviewRuler;

	/**	The annotation access */
	protected IAnnotationAccess fAnnotationAccess;
	/** The source viewer decoration support */
	protected SourceViewerDecorationSupport fSourceViewerDecorationSupport;
	/** The annotation ruler column */
	protected AnnotationRulerColumn fAnnotationRulerColumn;

	/**
	 * Created and attached to the document on the first initValidStatements call only, so a later
	 * call never adds a second listener.
	 */
	private IDocumentListener removeErrorListener;
	
	private static final String CUSTOM_TEMPLATES_KEY = "com.sap.sdb.tools.ui.editors.templates.ToolsTemplatePreferencesPage";

	//Preference Store keys
	private static final String CURRENT_LINE = "currentLine";
	private static final String CURRENT_LINE_COLOR = "currentLineColor";

	/**
	 * All folding annotations from the previous updateFoldingStructure call, passed as deletions
	 * on the next call; null until the first call.
	 */
	private Annotation[] oldAnnotations;
	
	/**
	 * Removes error annotations touched by an edit or lying on the edited line.
	 */
	private class RemoveErrorListener implements IDocumentListener{

		public void documentAboutToBeChanged(DocumentEvent event) {
		}

		public void documentChanged(DocumentEvent event) {
			try{
				int editedLine = event.getDocument().getLineOfOffset(event.getOffset());
				Iterator iter = annotationModel.getAnnotationIterator();
				while(iter.hasNext()){
					Annotation annotation = (Annotation) iter.next();
					if(	annotationModel.getPosition(annotation).includes(event.getOffset() - 1) ||
						editedLine == event.getDocument().getLineOfOffset(annotationModel.getPosition(annotation).getOffset()) ){
						annotationModel.removeAnnotation(annotation);
					}
				}
			} catch ( BadLocationException e ) { e.printStackTrace(); }
		}
		
	}

	/**
	 * The syntax must be stored before any scanner or context registry is built, since
	 * getCodeScanner and getContextTypeRegistry read it lazily.
	 */
	public ToolsTextEditor( AbstractSyntax syntax ) {
		super();

		this.syntax = syntax;
		fEditor = this;
		
		setRangeIndicator(new DefaultRangeIndicator());

		// sets the document provider of this editor
		setDocumentProvider( new ToolsDocumentProvider() );
		setSourceViewerConfiguration( new ToolsSourceViewerConfiguration(this) );
		// Runs before the part control exists, so the preference defaults are in place when
		// decoration support later installs against this store.
		initializeEditor();
		statementParser = new StatementParser();
	}

	/**
	 * Initializes the initial preference store
	 */
	protected void initializeEditor() {
		// The store belongs to the plugin, so these defaults are shared by every editor instance
		// that uses it.
		IPreferenceStore store = UIPlugin.getDefault().getPreferenceStore();
		//Error annotation defaults
		store.setDefault(	"errorIndicationInOverviewRuler",
							true );
		// Comma-separated red, green, blue form, the same string format that PreferenceConverter
		// writes.
		store.setDefault(	"errorIndicationColor",
							"255,0,128");
		store.setDefault(	"errorIndication",
				true );
		
		//Current line highlight defaults
		store.setDefault(	CURRENT_LINE,
							true );

		PreferenceConverter.setDefault(	store, 
										CURRENT_LINE_COLOR,
										new RGB( 232, 242, 254 ) );
		
		setPreferenceStore(store);
	}

	/**
	 * Provides the outline page and the annotation access as adapters.
	 */
	public Object getAdapter(Class required) {
		// The outline page is created lazily and shared with getOutlinePage, so both paths return
		// the same instance.
		if (IContentOutlinePage.class.equals(required)) {
			if (fOutlinePage == null) {
				fOutlinePage = new OutlinePage(getDocumentProvider(), this);
			}
			return fOutlinePage;
		}

		if (IAnnotationAccess.class.equals(required)) 
			return getAnnotationAccess();
		
		return super.getAdapter(required);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.texteditor.AbstractTextEditor#createActions()
	 */
	protected void createActions() {
		super.createActions();
		// The "ContentAssistProposal." prefix selects the label and tooltip keys in the resource
		// bundle, and the definition id binds the action to the standard content-assist key
		// binding.
		IAction action= new TextOperationAction(Resources.RESOURCE_BUNDLE, "ContentAssistProposal.", this, ISourceViewer.CONTENTASSIST_PROPOSALS);
		action.setActionDefinitionId( "org.eclipse.ui.edit.text.contentAssist.proposals" );
		setAction("ContentAssist.", action);
		// Marked state dependent so the action is re-enabled or disabled whenever the editor's
		// state changes.
		markAsStateDependentAction("ContentAssist.", true);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.texteditor.AbstractTextEditor#createPartControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createPartControl(Composite parent) {
		// The superclass calls createSourceViewer here, which builds the decoration support, so
		// the null check below normally passes.
		super.createPartControl(parent);
		if (fSourceViewerDecorationSupport != null)
			fSourceViewerDecorationSupport.install(getPreferenceStore());

		
		ProjectionViewer viewer =(ProjectionViewer)getSourceViewer();
		projectionSupport = new ProjectionSupport( viewer,
													getAnnotationAccess(),
													getSharedColors());

		// Error markers inside a collapsed fold are summarized on the folded line instead of
		// disappearing.
		projectionSupport.addSummarizableAnnotationType( "org.eclipse.ui.workbench.texteditor.error" );
		projectionSupport.install(); // folding support
		
		// Projection must be installed before this toggle turns folding on. The two models read
		// below exist only once the viewer is set up, so setModel and the annotation methods must
		// not be called before this method has run.
		viewer.doOperation( ProjectionViewer.TOGGLE ); // enable folding

		projectionAnnotationModel = viewer.getProjectionAnnotationModel();

		annotationModel = viewer.getAnnotationModel();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.texteditor.AbstractTextEditor#createSourceViewer(org.eclipse.swt.widgets.Composite, org.eclipse.jface.text.source.IVerticalRuler, int)
	 */
	protected ISourceViewer createSourceViewer(	Composite parent,
			IVerticalRuler ruler, int styles) {

		fAnnotationAccess = new AnnotationAccess();
		// The overview ruler is created before the viewer because the ProjectionViewer constructor
		// takes it. getOverviewRuler would otherwise create it lazily.
		fOverviewRuler = createOverviewRuler(getSharedColors());

		ISourceViewer viewer = new ProjectionViewer(parent, ruler, getOverviewRuler(),
										isOverviewRulerVisible(), styles );

		// ensure decoration support is configured
		getSourceViewerDecorationSupport(viewer);

		return viewer;
	}

	/**
	 * Built at most once. Later calls return the first instance even when passed a different
	 * viewer.
	 */
	protected SourceViewerDecorationSupport getSourceViewerDecorationSupport(ISourceViewer viewer) {
		if (fSourceViewerDecorationSupport == null) {
			fSourceViewerDecorationSupport= new SourceViewerDecorationSupport(viewer, getOverviewRuler(), getAnnotationAccess(), getSharedColors());
			configureSourceViewerDecorationSupport(fSourceViewerDecorationSupport);
		}
		return fSourceViewerDecorationSupport;
	}
	
	protected void configureSourceViewerDecorationSupport(SourceViewerDecorationSupport support) {
		// Links the cursor-line painter to the two keys given defaults in initializeEditor; the
		// error preference below uses the three error keys defaulted there. The final 0 is the
		// presentation layer.
		support.setCursorLinePainterPreferenceKeys(CURRENT_LINE, CURRENT_LINE_COLOR );
		support.setAnnotationPreference(
				new AnnotationPreference(
						"org.eclipse.ui.workbench.texteditor.error",
						"errorIndicationColor",
						"errorIndication",
						"errorIndicationInOverviewRuler",
						0));
	}

	protected boolean isOverviewRulerVisible() {
		return true;
	}

	protected IOverviewRuler getOverviewRuler() {
		if (fOverviewRuler == null) {
			fOverviewRuler = createOverviewRuler(getSharedColors());
		}
		return fOverviewRuler;
	}
	/**
	 * Returns the annotation ruler column for this editor.
	 *
	 * @return the annotation ruler column
	 */
	protected AnnotationRulerColumn getAnnotationRulerColumn() {
		return fAnnotationRulerColumn;
	}

	protected IOverviewRuler createOverviewRuler(ISharedTextColors sharedColors) {
		// A 12-pixel-wide ruler that shows error annotations both in its header and along its
		// length.
		IOverviewRuler ruler = new OverviewRuler(getAnnotationAccess(), 12, sharedColors);
		ruler.addHeaderAnnotationType("org.eclipse.ui.workbench.texteditor.error");
		ruler.addAnnotationType("org.eclipse.ui.workbench.texteditor.error");
		return ruler;
	}

	protected IVerticalRuler createVerticalRuler() {
		CompositeRuler ruler= createCompositeRuler();
		IPreferenceStore store= getPreferenceStore();
		if (ruler != null && store != null) {
			// Takes the first AnnotationRulerColumn among the decorators, normally the one
			// createCompositeRuler puts at index 0, and registers unknown and error types so it
			// draws them. If none is found, fAnnotationRulerColumn stays null.
			Iterator e= ruler.getDecoratorIterator();
			while (e.hasNext()) {
				IVerticalRulerColumn column= (IVerticalRulerColumn) e.next();
				if (column instanceof AnnotationRulerColumn) {
					fAnnotationRulerColumn= (AnnotationRulerColumn) column;
					fAnnotationRulerColumn.addAnnotationType(Annotation.TYPE_UNKNOWN);
					fAnnotationRulerColumn.addAnnotationType("org.eclipse.ui.workbench.texteditor.error"
							);
					break;
				}
			}
		}
		return ruler;
	}
	
	/**
	 * Factory method for creating the composite ruler with an annotation
	 * ruler column.
	 *
	 * @return the composite ruler control to use for this editor
	 */
	protected CompositeRuler createCompositeRuler() {
		CompositeRuler ruler = new CompositeRuler();
		ruler.addDecorator(0, new AnnotationRulerColumn(12, getAnnotationAccess()));
		return ruler;
	}
	
	/**
	 * Returns the annotation access for this editor.
	 *
	 * @return the annotation access.
	 */
	protected IAnnotationAccess getAnnotationAccess() {
		if (fAnnotationAccess == null) {
			fAnnotationAccess = new AnnotationAccess();
		}
		return fAnnotationAccess;
	}
	
	/**
	 * Returns the editor's shared colors.
	 *
	 * @return the editor's shared colors
	 */
	protected ISharedTextColors getSharedColors() {
		
		// Colors come from this editor's own color provider.
		ISharedTextColors sharedColors = getColorProvider();
		return sharedColors;
	}
	
	
	public void setModel(List model) {
		// The outline is refreshed only if its page already exists and the list is non-empty.
		// Folding is rebuilt in every case, so an empty list removes all folds.
		if (fOutlinePage != null && model.size()>0) {
			fOutlinePage.setModel(model);
		}
		updateFoldingStructure(model);
	}
	
	/**
	 * Replaces the folding annotations with new ones for every statement
	 * spanning more than one line.
	 * @param statements - List of Statements
	 */
	private void updateFoldingStructure(List statements) {
		// The array keeps every annotation created here, including those never added, so the next
		// call's deletion list covers all of them.
		Annotation[] annotations = new Annotation[statements.size()];
		
		//this will hold the new annotations along
		//with their corresponding positions
		HashMap newAnnotations = new HashMap();
		for ( int i = 0; i < statements.size(); i++ ) {
			ProjectionAnnotation annotation = new ProjectionAnnotation();
			Statement segment = (Statement) statements.get(i);

			// Only statements spanning more than one line get a fold. Example: statements with 1,
			// 3 and 1 lines yield a single fold, at the second statement's position.
			if ( segment.numberOfLines > 1 )
				newAnnotations.put(annotation, segment.position );

			annotations[i] = annotation;
		}

		//this will also take care of
		//deleting the old annotations
		projectionAnnotationModel.modifyAnnotations( oldAnnotations, newAnnotations, null );

		oldAnnotations = annotations;
	}
	
	/**
	 * Call hasNextValidStatement before.
	 * @return Statement.text
	 */
	public String nextValidStatement() {
		// Precondition: hasNextValidStatement returned true, and initValidStatements was called
		// before the loop.
		currentStatement = statementParser.nextValidStatement();
		return currentStatement.text;
	}
	
	public boolean hasNextValidStatement() {
		return statementParser.hasNextValidStatement();
	}
	
	public void initValidStatements() {
		initValidStatements(0, 0);
	}
	
	public void initValidStatements( int offset, int length ) {
		IDocument doc = getDocumentProvider().getDocument(getEditorInput());
		// A length of 0 means the whole document, and the offset is then ignored. Example: (10, 0)
		// parses from 0 to the document length, while (10, 40) parses only that range.
		if ( length == 0 ) statementParser.initValidStatements( doc, 0, doc.getLength() );
		else  statementParser.initValidStatements( doc, offset, length );
		if(removeErrorListener == null){
			removeErrorListener = new RemoveErrorListener();
			doc.addDocumentListener(removeErrorListener);
		}
		// Starting a new parse clears every annotation in the model, not only the error markers.
		Iterator iter = annotationModel.getAnnotationIterator();
		while(iter.hasNext()) annotationModel.removeAnnotation((Annotation)iter.next());
	}
	
	public void addErrorAnnotation( String message, Integer errorPos ) {
		// Placed relative to currentStatement, so nextValidStatement must have been called first.
		annotationModel.addAnnotation(	new Annotation( "org.eclipse.ui.workbench.texteditor.error", false, message ),
										getErrorPosition( errorPos ) );
	}
	
	public void clearErrorAnnotations(){
		Iterator iter = annotationModel.getAnnotationIterator();
		while(iter.hasNext()) annotationModel.removeAnnotation((Annotation)iter.next());
	}
		
	private Position getErrorPosition( Integer errorPos ) {
		// errorPos is treated as 1-based. Null, zero or a negative value maps to the statement's
		// first character.
		int errorPosition = 0;
				
		if ( errorPos != null && errorPos.intValue() > 0 )
			errorPosition = errorPos.intValue() - 1;
		
		// If the position falls beyond the statement text, the whole statement is marked. Example:
		// offset 100, text length 14, errorPos 20 gives index 19, which is at least 14, so the
		// result is (100, 14).
		if ( errorPosition >= currentStatement.text.length() )
			return new Position(currentStatement.position.getOffset(),
								currentStatement.position.getLength());
		
		// Otherwise the marker starts at the error character. With errorPos 10 in that statement
		// it starts at 109, and ParserUtil supplies the length from the index within the statement
		// text.
		return new Position( currentStatement.position.getOffset() + errorPosition,
							 ParserUtil.getNextWordPosition(currentStatement.text, errorPosition) );
	}
	
	public OutlinePage getOutlinePage() {
		if ( fOutlinePage == null )
			fOutlinePage = new OutlinePage(getDocumentProvider(), this);		
		return fOutlinePage;
	}
	
	public AbstractSyntax getSyntax() {
		return syntax;
	}
	
	public static ToolsTextEditor getDefault(){
		return fEditor;
	}

	public PartitionScanner getPartitionScanner() {
		if (fPartitionScanner == null) {
			fPartitionScanner = new PartitionScanner();
		}
		return fPartitionScanner;
	}
	

	public RuleBasedScanner getCodeScanner() {
		if (fCodeScanner == null) {
			// Built once with the color provider and the syntax passed to the constructor; later
			// syntax changes do not reach it.
			fCodeScanner = new CodeScanner(getColorProvider(),getSyntax());
		}
		return fCodeScanner;
	}

	public ColorProvider getColorProvider() {
		if (fColorProvider == null) {
			fColorProvider = new ColorProvider();
		}
		return fColorProvider;
	}
	
	/**
	 * Returns the template store.
	 *
	 * @return the template store
	 */
	public TemplateStore getTemplateStore() {
		if (fTemplateStore == null) {
			// Template settings are read through getDefault, which is the most recently
			// constructed editor, rather than through this instance.
			fTemplateStore = new ToolsTemplateStore(getContextTypeRegistry(),
					getDefault().getPreferenceStore(), CUSTOM_TEMPLATES_KEY);
			
			try {
				// On an IOException the trace is printed and the store is still cached and
				// returned, so loading is not retried later.
				fTemplateStore.load();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return fTemplateStore;
	}
	
	/**
	 * Returns the context type registry.
	 *
	 * @return the context type registry
	 */
	public ContextTypeRegistry getContextTypeRegistry() {
		if (fContextTypeRegistry == null) {
			fContextTypeRegistry= new ContextTypeRegistry();
			// The registry holds a single context type, whose id comes from the syntax, so the
			// templates and content assist share that one context.
			fContextTypeRegistry.addContextType(new TemplateContextType(getSyntax().getContextType()));
		}
		return fContextTypeRegistry;
	}
	
}
