/*
 * Toolbar action for an explain view that opens a hint creation dialog over the view's shell.
 */
package com.sap.sdb.tools.tuning.ui.actions;

import com.sap.sdb.tools.tuning.TuningPlugin;
import com.sap.sdb.tools.tuning.ui.content.SetHintDialog;
import com.sap.sdb.tools.tuning.ui.views.ExplainView;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;

public class SetHintAction extends Action 
{
    private ExplainView m_explainView;


    public SetHintAction( ExplainView explainView )
    {
        m_explainView = explainView;

        String  text    =   "Create Hint";
        this.setText( text );
        this.setToolTipText( text );


        // The same icon serves the normal, hover and disabled states.
        ImageDescriptor imgdesc = TuningPlugin.getImageDescriptor("icons/set_hint.gif");

        this.setHoverImageDescriptor( imgdesc );
        this.setDisabledImageDescriptor( imgdesc );
        this.setImageDescriptor( imgdesc );
    }


    public void run()
    {
        // The check stops the dialog from opening when run is called while the action is disabled.
        if( !isEnabled() )
        { return; }

        SetHintDialog dialog = new SetHintDialog( m_explainView.getSite().getShell() );
        dialog.open();
    }

}
