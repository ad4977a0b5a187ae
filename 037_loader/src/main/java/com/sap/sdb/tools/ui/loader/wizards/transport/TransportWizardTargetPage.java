package com.sap.sdb.tools.ui.loader.wizards.transport;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.ui.loader.LoaderUIPlugin;
import com.sap.sdb.tools.ui.loader.Resources;
import com.sap.sdb.tools.ui.loader.util.LoaderDBParameters;
import com.sap.sdb.tools.ui.loader.wizards.LoaderWizard;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;

/**
 * 
 * This class is an abstract class used for transporting tables and users.
 * It shows some essentials parts to display:
 * <p> 1) List of connections (from LoaderPreferences) as <code>CheckboxTable</code>
 * <p> 2) Fields for entering new connections manually as <code>Text</code>-fields (dependend on user-choose default value = deactived)
 *     connection will be established immediately but not registered permanently in LoaderPreferences 
 * <p> 3) Setting a proper layout 
 * <p> 4) Building right behaviour eg. setting messages if input-error
 * 
 * Depending on <code>{@link UserTransportWizard}</code> or <code>{@link TransportTableWizard}</code> it will optimaly displayed anf the content will follow.  
 *
 */
public abstract class TransportWizardTargetPage extends WizardPage
{


	// List containing all registerd databases from LoaderPreferences
    protected Vector        m_DatabaseList      = new Vector();
    

    // Viewer of all registered databases containing as checkbox table
    protected CheckboxTableViewer m_Viewer      = null;
 

    // Parameters of the last successful connection (internally buffered)
    private String          m_ConnectedHost     = null;
    private String          m_ConnectedUser     = null;
    private String          m_ConnectedDatabase = null;
    private String          m_ConnectedUserPw   = null;
    
    
	// Text fields for entering manually database parameters
    protected Text        m_textServerName      = null;
    protected Text        m_textDBName          = null;
    protected Text        m_textUserName        = null;
    protected Text        m_textPw              = null;

    
    // Helper to check if there are multiple selections
    private int           m_CheckedDatabase     = -1;

    // 1 = connected, 0 = connection failed, -1 = not checked yet
    private int m_ConnectionState = -1;
    

    // Indicates if user uses registered databases or manually entered database parameters
    protected boolean    m_bUseRegisteredDB        = true;
    
    
    // Helper for checking if the user has done all necessary steps (= entering host-, db-, user- and password 
    protected int 		  m_bDBParamsComplete      = 0;

    
    /**
     * Constructor.
     */
    protected TransportWizardTargetPage(String pageName) 
    {
        super(pageName, Resources.getString("WIZ_TRANSPORT_DESTINATION"), null); //$NON-NLS-1$
    }
    

    /**
     * Next only needs a complete page. The connection is tested later, when the wizard asks for
     * the next page.
     */
    public boolean canFlipToNextPage()
    {    
        return isPageComplete();
    }

    
    public boolean canFinish()
    {
        return isPageComplete();
    }
    
    /**
     * Blocks with a busy cursor until the wizard has built the database list. On any failure the
     * error is only logged and the list keeps its previous value, which is empty on first use, so
     * the viewer shows no rows.
     */
    protected void init(final LoaderWizard wizard)
    {
        try
        {
            IProgressService _progressService = PlatformUI.getWorkbench().getProgressService();
    
            _progressService.busyCursorWhile(new IRunnableWithProgress()
            {
                public void run(IProgressMonitor monitor)
                {
                    m_DatabaseList  = wizard.fillDataBaseList(0, monitor);
                    monitor.done(); 
                }
            }); 
        }
        catch (Exception e)
        {
            CorePlugin.logConsoleError("Error in TransportWizardTargetPage:init: " + e.toString());
        }   
    }
    
    
	/**
	 * An error message always makes the page incomplete, whatever the inputs, so callers clear it
	 * before refreshing the buttons.
	 */
	public boolean isPageComplete()
	{
	    boolean _bPageComplete = true;
	    
	    if (null != getErrorMessage())
	        return false;
	    
	    if (true == m_bUseRegisteredDB)
	    {
	        if (0 == m_Viewer.getCheckedElements().length)
	             _bPageComplete = false;
	    }
	    // all four parameter bits must be set
	    else if (15 != m_bDBParamsComplete)
	    {
	        _bPageComplete = false;
	    }

		return _bPageComplete;
	}
    
	
	/**
	 * Returns 1 when the target can be reached and 0 otherwise, then sets or clears the error
	 * message to match and refreshes the buttons. In registered mode with no checked row all
	 * values stay empty and the result is 0.
	 */
	protected int checkConnection()
	{
		String _host = "";
		String _user = "";
		String _dbname = "";
		String _pw = "";
		UM_SessionSQL _session = null;
		
		String _error = "";
		
		if (false == m_bUseRegisteredDB)
		{
		    _host   = m_textServerName.getText();
		    _user   = m_textUserName.getText();
		    _dbname = m_textDBName.getText();
		    _pw     = m_textPw.getText();
		}
		else
		{
		    Object[] _ObjectList = m_Viewer.getCheckedElements();
		    
		    if (0 != _ObjectList.length)
		    {
			    LoaderDBParameters _db = (LoaderDBParameters)_ObjectList[0];
			    
			    _host   = _db.ServerName;
			    _dbname = _db.DatabaseName;
			    _user   = _db.UserName;
			    _pw     = _db.Pw;
		    }
		}
		
		// First check if all fields are set
		//
		if (0 != _host.length() && 0 != _dbname.length() && 0 != _user.length() && 0 != _pw.length())
		{
			// A target equal to the last successful one counts as connected without opening a new
			// session. The comparison ignores case, including for the password. The cached fields
			// start null, so the first call always connects.
			if (_host.equalsIgnoreCase(m_ConnectedHost)
					&& _dbname.equalsIgnoreCase(m_ConnectedDatabase)
					&& _user.equalsIgnoreCase(m_ConnectedUser)
					&& _pw.equalsIgnoreCase(m_ConnectedUserPw))
			{
			    m_ConnectionState = 1;
			}
			else
			{
			    try
				{
                    _session = LoaderUIPlugin.getLoaderSession(_host, _dbname, _user, _pw);                    
                    
                    // The cache is updated only after a session was obtained, so a failed attempt
                    // is retried next time.
                    m_ConnectedHost     = _host;
                    m_ConnectedDatabase = _dbname;
                    m_ConnectedUser     = _user;
                    m_ConnectedUserPw   = _pw;

                    m_ConnectionState = 1;
				}
				catch (UM_Exception ue)
				{
				    // first try to get a substantial error message from the stored SQLException, if any,
				    // else we will use the exception's toString() method.
				    if (null != ue.getSQLException())
				        _error = ue.getSQLException().getMessage();
				    else
				        _error = ue.toString(); 
				        
				    m_ConnectionState = 0;
				}
				finally
				{					
					if (null != _session)
					{
					    // The session only tests the connection and is handed back right away.
					    _session.putConnection();
					    _session = null;
					}
				}
			}
		}
		else
	    {
			// Empty fields give state 0 with an empty error text, so the message shows just its
			// prefix.
			m_ConnectionState = 0;
        }
		
		if (0 == m_ConnectionState)
		    setErrorMessage("Connection failed with error: " + _error);
		else
		    setErrorMessage(null);
		
		getWizard().getContainer().updateButtons();
		
		return m_ConnectionState;
	}

    
    /**
     * Keeps exactly one checked row, which is also the highlighted one, and tracks its index in
     * m_CheckedDatabase (-1 for none). Table row indices are used directly as indices into
     * m_DatabaseList, so both must share one order.
     */
    protected void selectionChanged(SelectionChangedEvent e)
    {
        Object[] _ObjectList = m_Viewer.getCheckedElements();
        
        int _cnt = _ObjectList.length;
        int _idx = -1;
        
        if (0 == _cnt)      // no node checked 
        {
            if (-1 != (_idx = m_Viewer.getTable().getSelectionIndex()))
            {
                // Case 1: User checks a currently unchecked but highlighted table row
                //
                if (_idx != m_CheckedDatabase)
                {
                    m_Viewer.setChecked(m_DatabaseList.get(_idx), true);
                    m_Viewer.getTable().setSelection(_idx);
                    m_CheckedDatabase = _idx;
                }
                // Case 2: User unchecks the currently checked row - check it again
                //
                else
                {
                    m_Viewer.setChecked(m_DatabaseList.get(m_CheckedDatabase), true);
                    m_Viewer.getTable().setSelection(m_CheckedDatabase);
                }    
            }
        }
        else if (1 == _cnt) // one node checked 
        {
            // Case 3: User checks the first (or any) table row (which is unchecked)
            //
            if (-1 == m_CheckedDatabase)
            {                
	            m_Viewer.setChecked(_ObjectList[0], true);
	            
	            // The checked element's index is found by scanning the list.
	            for (int i = 0; i < m_DatabaseList.size(); i++)
	            {
	            	if (true == m_Viewer.getChecked(m_DatabaseList.get(i)))
	            	{
	            		m_CheckedDatabase = i;
	            		break;
	            	}            		
	            }
	            
	            m_Viewer.getTable().setSelection(m_CheckedDatabase);	            
	            return;
            }          
            
            // Case 4: 
            //       a. User checks a highlighted table row (which is unchecked),
            //       b. User unchecks the highlighted table row (which is checked)
            //
            if (-1 != (_idx = m_Viewer.getTable().getSelectionIndex()))
            {
                // Needs m_CheckedDatabase to be set. That holds here because Case 3 has already
                // handled -1.
                m_Viewer.setChecked(m_DatabaseList.get(m_CheckedDatabase), false);
                m_Viewer.getTable().deselect(m_CheckedDatabase);
                m_CheckedDatabase = _idx;
                m_Viewer.setChecked(m_DatabaseList.get(_idx), true);
                m_Viewer.getTable().setSelection(_idx);
            }
        }        
        else                // more than one node checked 
        {
            /*
             * Case 5: More than one table row is checked at time
             *         -> the previously checked row is unchecked, the newly
             *            checked one remains checked and highlighted
             */
            int _newlyChecked = -1;
        
            // If several other rows are checked, the last one found becomes m_CheckedDatabase.
            for (_idx = 0; _idx < m_DatabaseList.size(); _idx++)
            {
                Object _elem = m_DatabaseList.get(_idx);
                
            	if (true == m_Viewer.getChecked(_elem))
            	{
        			if (_idx == m_CheckedDatabase)
        			{
	                	m_Viewer.setChecked(_elem, false);
	                	m_Viewer.getTable().deselect(_idx);
        			}
        			else
        			{
    					m_Viewer.setChecked(_elem, true);
    					m_Viewer.getTable().setSelection(_idx);
    					_newlyChecked = _idx;
        			}
            	}
            }
            
            m_CheckedDatabase = _newlyChecked;
        }
    }
}
