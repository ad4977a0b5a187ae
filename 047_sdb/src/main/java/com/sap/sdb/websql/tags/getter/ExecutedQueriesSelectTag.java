/*
 * Builds select options from the session's query script tokens. Each token's text is its caption,
 * and its position is its value.
 */
package com.sap.sdb.websql.tags.getter;

import java.util.Vector;

/**
 * Return a &lt;select&gt; block that contains the query script tokens as options.
 */
public class ExecutedQueriesSelectTag
    extends SelectTag
{
    public ExecutedQueriesSelectTag() {
        // --
    }

    protected Vector getValues(SessionStateGetter getter) {
        Vector retval = null;
        
        Vector toktok = getter.getQueryScriptTokens();
        
        if (toktok != null) {
            // Example: three tokens give the values "0", "1" and "2". These can match the string
            // form of the current token index returned by getCurrentItemValue.
            int size = toktok.size();
            retval = new Vector(size);
            for (int i = 0; i < size; i++) {
                retval.add("" + i);
            }
        }

        // Stays null when the getter has no tokens, just as the captions do.
        return retval;
    }

    protected Vector getCaptions(SessionStateGetter getter) {
        Vector retval = getter.getQueryScriptTokens();
        
        return retval;
    }

    protected String getCurrentItemValue(SessionStateGetter getter) {
        String retval = null;
        
        if (getter.getQueryScriptCurrentTokenIndex() != null) {
            retval = getter.getQueryScriptCurrentTokenIndex().toString();
        }

        return retval;
    }
}
