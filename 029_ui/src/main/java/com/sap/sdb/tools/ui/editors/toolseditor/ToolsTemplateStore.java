/*
 * Template store whose contributed templates come from the active editor syntax.
 * loadContributedTemplates turns each {name, description, template} array from getTemplates into
 * an enabled, auto-insertable template of the syntax's context type.
 */
package com.sap.sdb.tools.ui.editors.toolseditor;

import com.sap.sdb.tools.ui.editors.ToolsTextEditor;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.templates.ContextTypeRegistry;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.persistence.TemplatePersistenceData;
import org.eclipse.jface.text.templates.persistence.TemplateStore;

public class ToolsTemplateStore extends TemplateStore {

	/**
	 * @param registry
	 * @param store
	 * @param key
	 */
	public ToolsTemplateStore(ContextTypeRegistry registry, IPreferenceStore store, String key) {
		super(registry, store, key);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.text.templates.persistence.TemplateStore#loadContributedTemplates()
	 */
	protected void loadContributedTemplates() throws IOException {
        String contextType = ToolsTextEditor.getDefault().getSyntax().getContextType();
        List templates = ToolsTextEditor.getDefault().getSyntax().getTemplates();
        int i = 0;
        
        for (Iterator iter = templates.iterator(); iter.hasNext(); i++) {
            String[] s = (String[]) iter.next();
		    // Ids are derived from list position, so the third entry gets
		    // "toolstexteditor.template-2". Reordering the syntax's templates therefore changes
		    // which id each template carries.
		    internalAdd(new TemplatePersistenceData(new Template(s[0], s[1], contextType, s[2], true), true, "toolstexteditor.template-" + Integer.toString(i)));
        }
	}
}
