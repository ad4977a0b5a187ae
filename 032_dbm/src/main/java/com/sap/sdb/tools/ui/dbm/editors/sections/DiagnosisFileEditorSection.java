/*
 * Shows a diagnosis file in a read-only, fixed-font text viewer and loads it in chunks of MAX_READ
 * through a DiagnosisFileDocument, with Read More and Read All buttons plus a counter and progress
 * bar above the text. createContent builds the widgets, wires the listeners and action group, and
 * starts the first read. Progress events from the document drive the button states and the
 * progress display. Before each extra read the viewer's scroll position and selection are saved,
 * and they are restored when a type 4 progress event arrives, so loading more text does not move
 * the user's view.
 */
package com.sap.sdb.tools.ui.dbm.editors.sections;

import com.sap.sdb.tools.core.events.IEvent;
import com.sap.sdb.tools.ui.dbm.actiongroups.BaseActionGroup;
import com.sap.sdb.tools.ui.dbm.actiongroups.IBaseActionGroupContributor;
import com.sap.sdb.tools.ui.dbm.actiongroups.TextViewerActionGroup;
import com.sap.sdb.tools.ui.dbm.documents.DiagnosisFileDocument;
import com.sap.sdb.tools.ui.forms.editors.FormEditor;
import com.sap.sdb.tools.ui.progress.IProgressEventListener;
import com.sap.sdb.tools.ui.progress.ProgressEvent;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.ITextListener;
import org.eclipse.jface.text.TextEvent;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.ui.actions.ActionContext;

public class DiagnosisFileEditorSection extends DiagnosisFileSection implements IBaseActionGroupContributor 
{
	/**
	 * Chunk size passed to the document on the first load, on each refresh and on Read More; Read
	 * All passes -1 instead.
	 */
	private final static int MAX_READ = 100;
	
	private DiagnosisFileDocument	document;
	
	private Button					buttonReadMore;
	private Button					buttonReadAll;
	private Composite				progressContainer;
	private ProgressBar				progressBar;
	private Label					labelInfo;
	
	private TextViewer				viewer;
	private TextViewerActionGroup	actionGroup;
	
	/**
	 * Selection (offset in x, length in y) saved just before a Read More or Read All; it is
	 * restored on a type 4 progress event, and null means there is nothing to restore.
	 */
	private Point					lastSelectionRange;
	/**
	 * Top visible line saved with lastSelectionRange; -1 means there is nothing to restore, which
	 * is why the restore step only runs for values of 0 or more.
	 */
	private int						lastTopIndex;
	
	public DiagnosisFileEditorSection(FormEditor editor, Composite parent) 
	{
		super(editor, parent, "Diagnosis File", 4096);
	}

	public void createContent(Composite parent) 
	{
		GridLayout layout;
		
		layout = new GridLayout( );
		layout.marginWidth = 1;
		layout.marginHeight = 1;
		
		parent.setLayout( layout );
		
		getSection( ).setText( getDiagnosisFile( ).getName( ) );
		
		// The document must exist before createProgress and initListeners, because initListeners
		// registers on its progress event manager.
		this.document = new DiagnosisFileDocument( editor, getDMDiagnosisFile( ) );
		
		// Creating the progress row before the viewer places the buttons and progress bar above
		// the text in the single-column grid.
		createProgress( parent );
		
		this.viewer = new TextViewer( parent, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL );
		this.viewer.getTextWidget( ).setEditable( false );
		this.viewer.getTextWidget( ).setFont( JFaceResources.getFont( JFaceResources.TEXT_FONT ) );
		
		GridData gd = new GridData( SWT.FILL, SWT.FILL, true, true );
		
		// Small size hints keep the viewer's preferred size from growing with the loaded text;
		// FILL with grab still lets it take the free space.
		gd.widthHint = 50;
		gd.heightHint = 50;
		
		this.viewer.getTextWidget( ).setLayoutData( gd );
		
		// The order matters: makeActions creates actionGroup, which fillActionBars and the context
		// menu listener both dereference below. The text and selection handlers registered first
		// check actionGroup for null because it does not exist yet.
		initListeners( );
		makeActions( );
		initContextMenu( );
		
		this.actionGroup.fillActionBars( editor.getEditorSite( ).getActionBars( ) );
		
		// Sets the first action context from the viewer's current selection, since no selection
		// event has fired yet.
		updateActionBars( this.viewer.getSelection( ) );
		
		// Starts the first load of MAX_READ; the document is not attached to the viewer here but
		// in the first doRefresh.
		this.document.refresh( MAX_READ );
	}
	
	public void setFocus( ) 
	{
		this.viewer.getTextWidget( ).setFocus( );
	}

	/**
	 * Clears the saved view position so a full refresh does not jump back to an old selection. On
	 * the first call the viewer has no document yet and only attaches the one loaded in
	 * createContent. Later calls reload it from the start with MAX_READ.
	 */
	@Override
	protected void doRefresh( ) 
	{
		this.lastSelectionRange = null;
		this.lastTopIndex = -1;
		
		if( this.viewer.getDocument( ) == null )
		{
			this.viewer.setDocument( this.document );
		}
		else
		{
			this.document.refresh( MAX_READ );
		}
		
		super.doRefresh( );
	}
	
	public BaseActionGroup getActionGroup( )
	{
		return this.actionGroup;
	}

	public TextViewer getViewer( )
	{
		return this.viewer;
	}
	
	private void initListeners( )
	{
		this.buttonReadMore.addSelectionListener( new SelectionAdapter( ) 
		{
			public void widgetSelected(SelectionEvent e) 
			{
				handleButtonReadMore( );
			}
		} );
		
		this.buttonReadAll.addSelectionListener( new SelectionAdapter( ) 
		{
			public void widgetSelected(SelectionEvent e) 
			{
				handleButtonReadAll( );
			}
		} );
		
		// Progress events from the document all go through handleProgressEvent; the second
		// argument is passed to the event manager unchanged.
		this.document.getProgressEventManager( ).addListener( new IProgressEventListener( ) 
		{
			public void handleEvent( IEvent event )
			{
				handleProgressEvent( ( ProgressEvent )event );
			}
		}, 7 );
		
		this.viewer.getSelectionProvider( ).addSelectionChangedListener( new ISelectionChangedListener( ) 
		{
			public void selectionChanged(SelectionChangedEvent event) 
			{
				handleSelectionChanged( event );
			}
		} );
		
		this.viewer.addTextListener( new ITextListener( )
		{
			public void textChanged(TextEvent event) 
			{
				handleTextChanged( event );
			}
		} );
	}
	
	protected void handleButtonReadMore( ) 
	{
		// Captures the view before reading so the type 4 progress event can put the user back at
		// the same top line and selection.
		this.lastTopIndex = this.viewer.getTopIndex( );
		this.lastSelectionRange = this.viewer.getSelectedRange( );
		
		this.document.readContinue( MAX_READ );
	}

	protected void handleButtonReadAll( ) 
	{
		this.lastTopIndex = this.viewer.getTopIndex( );
		this.lastSelectionRange = this.viewer.getSelectedRange( );
		
		// Same as Read More, but passes -1 instead of MAX_READ.
		this.document.readContinue( -1 );
	}

	/**
	 * Widget updates are posted to the section's display with asyncExec. The disposal check is
	 * repeated inside the runnable because the section can be disposed between posting and running
	 * it.
	 */
	protected void handleProgressEvent(final ProgressEvent event) 
	{
		if( getSection( ).isDisposed( ) )
			return;
		
		getSection( ).getDisplay( ).asyncExec( new Runnable( ) 
		{
			public void run( ) 
			{
				if( getSection( ).isDisposed( ) )
					return;
				
				switch( event.getType( ) )
				{
					// Type 1 disables both buttons so no second read can start while one is in
					// progress.
					case 1:
					{
						DiagnosisFileEditorSection.this.buttonReadMore.setEnabled( false );
						DiagnosisFileEditorSection.this.buttonReadAll.setEnabled( false );
						
						break;
					}
					// Type 4 re-enables the buttons only while the document is not completed, then
					// restores the saved selection and top line.
					case 4:
					{
						DiagnosisFileEditorSection.this.buttonReadMore.setEnabled( !DiagnosisFileEditorSection.this.document.isCompleted( ) );
						DiagnosisFileEditorSection.this.buttonReadAll.setEnabled( !DiagnosisFileEditorSection.this.document.isCompleted( ) );
						
						if( DiagnosisFileEditorSection.this.lastSelectionRange != null )
							DiagnosisFileEditorSection.this.viewer.setSelectedRange( DiagnosisFileEditorSection.this.lastSelectionRange.x, DiagnosisFileEditorSection.this.lastSelectionRange.y );
						
						if( DiagnosisFileEditorSection.this.lastTopIndex >= 0 )
							DiagnosisFileEditorSection.this.viewer.setTopIndex( DiagnosisFileEditorSection.this.lastTopIndex );
						
						break;
					}
				}
				
				// Runs for every event type; for example current 300 and total 1000 shows "300 /
				// 1000" and sets the bar to 300 of a maximum of 1000. The layout call resizes the
				// label when the text gets longer.
				DiagnosisFileEditorSection.this.labelInfo.setText( event.getCurrent( ) + " / " + event.getTotal( ) );
				DiagnosisFileEditorSection.this.progressBar.setMaximum( event.getTotal( ) );
				DiagnosisFileEditorSection.this.progressBar.setSelection( event.getCurrent( ) );
				DiagnosisFileEditorSection.this.progressContainer.layout( );
			}
		} );
	}

	protected void handleSelectionChanged(SelectionChangedEvent event) 
	{
		updateActionBars( event.getSelection( ) );
	}

	protected void handleTextChanged(TextEvent event) 
	{
		if( this.actionGroup != null )
			this.actionGroup.updateActionBars( );
	}

	/**
	 * Does nothing until makeActions has run. Otherwise it gives the action group the new
	 * selection as its context and lets it update its enabled states.
	 */
	protected void updateActionBars( ISelection selection )
	{
		if( this.actionGroup != null )
		{
			this.actionGroup.setContext( new ActionContext( selection ) );
			this.actionGroup.updateActionBars( );
		}
	}
	
	/**
	 * Builds a three-column row: Read More, Read All, then a nested container that holds the
	 * counter label and the progress bar.
	 */
	private void createProgress( Composite parent ) 
	{
		GridLayout layout;
		
		Composite container = editor.getToolkit( ).createComposite( parent );
		
		layout = new GridLayout( );
		layout.marginWidth = 1;
		layout.marginHeight = 1;
		layout.numColumns = 3;
		
		container.setLayout( layout );
		
		this.buttonReadMore = editor.getToolkit( ).createButton( container, "Read More", SWT.NONE );
		this.buttonReadAll = editor.getToolkit( ).createButton( container, "Read All", SWT.NONE );
		
		createProgressBar( container );
		
		container.setLayoutData( new GridData( SWT.FILL, 0, true, false ) );
	}

	/**
	 * The bar starts at 0 of 100 and the label at "0 / 0" until the first progress event replaces
	 * both.
	 */
	private void createProgressBar( Composite parent ) 
	{
		GridLayout layout;
		
		this.progressContainer = editor.getToolkit( ).createComposite( parent );
		
		layout = new GridLayout( );
		layout.marginWidth = 1;
		layout.marginHeight = 1;
		layout.numColumns = 2;
		
		this.progressContainer.setLayout( layout );
		
		this.labelInfo = editor.getToolkit( ).createLabel( this.progressContainer, null );
		this.labelInfo.setText( "0 / 0" );
		
		this.progressBar = new ProgressBar( this.progressContainer, SWT.SMOOTH | SWT.HORIZONTAL );
		this.progressBar.setMaximum( 100 );
		this.progressBar.setMinimum( 0 );
		this.progressBar.setSelection( 0 );
		this.progressBar.setLayoutData( new GridData( SWT.FILL, 0, true, false ) );
		
		this.progressContainer.setLayoutData( new GridData( SWT.FILL, 0, true, false ) );
	}
	
	private void makeActions( )
	{
		this.actionGroup = new TextViewerActionGroup( editor.getSite( ).getPart( ), this.viewer );
	}

	private void initContextMenu( )
	{
		MenuManager menuMgr = new MenuManager( "#PopupMenu" );
		// Remove-all-when-shown makes the menu empty before each show, so menuAboutToShow rebuilds
		// it from the action group every time.
		menuMgr.setRemoveAllWhenShown( true );
		menuMgr.addMenuListener( new IMenuListener() 
		{
			public void menuAboutToShow(IMenuManager manager) 
			{
				DiagnosisFileEditorSection.this.actionGroup.fillContextMenu( manager );
			}
		} );
		
		Menu menu = menuMgr.createContextMenu( this.viewer.getTextWidget( ) );
		this.viewer.getTextWidget( ).setMenu( menu );
		
		// Registering with the editor site lets other plug-ins add entries to this viewer's
		// context menu.
		editor.getEditorSite( ).registerContextMenu( menuMgr, this.viewer );
	}
}
