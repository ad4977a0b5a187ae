/*
 * Base for the editor's language definitions: subclasses must supply keywords, while predicates,
 * types, statement start words and templates default to empty and the context type defaults to
 * "Tools Editor".
 */
package com.sap.sdb.tools.ui.editors.toolseditor;

import java.util.ArrayList;

public abstract class AbstractSyntax {
    public abstract String[] getKeywords();
 
    public String[] getPredicates() {
        return new String[0];
    }
 
    public String[] getTypes() {
        return new String[0];
    }
    
    public String[] getStatementStartWords() {
    	return new String[0];
    }
    
    public String getContextType() {
        return "Tools Editor";
    }
    
    /** 
     * @return list of String arrays in the form 
     * { name, description, template }
     * 
     */
    public ArrayList getTemplates() {
        return new ArrayList(0);
    }
}
