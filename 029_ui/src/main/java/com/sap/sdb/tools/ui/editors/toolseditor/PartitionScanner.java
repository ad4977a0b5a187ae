package com.sap.sdb.tools.ui.editors.toolseditor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.RuleBasedPartitionScanner;
import org.eclipse.jface.text.rules.Token;

/**
 *
 * This scanner recognizes the different partition types
 *
 */
public class PartitionScanner extends RuleBasedPartitionScanner {

	/** The content type of multi-line comments. */	
	public final static String TOOLS_MULTILINE_COMMENT = "__tools_multiline_comment";

	/** The legal content types of the tools partitions */	
	public final static String[] TOOLS_PARTITION_TYPES = new String[] {
		TOOLS_MULTILINE_COMMENT,
	};
	
	public PartitionScanner() {
                                                                        
        IToken multiComment = new Token(TOOLS_MULTILINE_COMMENT);

        List rules = new ArrayList();

    	// No escape character is used, and the final true lets an unterminated comment run to the
    	// end of the document.
    	rules.add(new MultiLineRule("/*", "*/", multiComment, (char) 0, true));
        
                
		
        IPredicateRule[] result = new IPredicateRule[rules.size()];
        rules.toArray(result);
        setPredicateRules(result);
        
	}
}
