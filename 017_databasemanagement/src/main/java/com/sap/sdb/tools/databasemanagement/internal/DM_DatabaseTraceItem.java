package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_DatabaseTraceItem;
import com.sap.sdb.tools.databasemanagement.internal.values.DM_BooleanValue;
import com.sap.sdb.tools.databasemanagement.values.IDM_BooleanValue;

/**
 * Object representing a trace item of a database instance
 */
public class DM_DatabaseTraceItem extends DM_DatabaseObject implements IDM_DatabaseTraceItem
{
    /** prefix for trace names */
    private static final String PREFIX_TRACE = "TRACE";         //$NON-NLS-1$
    
    /** prefix for check names */
    private static final String PREFIX_CHECK = "CHECK";         //$NON-NLS-1$
    
    /** starting literal for disposition */
    private static final String[] DESC_START = {
        "Defines whether tracing of ",                          //$NON-NLS-1$
        "Defines which level of tracing for ",                  //$NON-NLS-1$
        "Defines which level of tracing of ",                   //$NON-NLS-1$
        "Defines whether checking of ",                         //$NON-NLS-1$
        "Defines which level of checking for ",                 //$NON-NLS-1$
        "Defines whether "                                      //$NON-NLS-1$
    };
    
    /** ending literal for disposition */
    private static final String[] DESC_END = {
        " is switched on",                                      //$NON-NLS-1$
        " is switched on (YES/NO)"                              //$NON-NLS-1$
    };
    
    
    
    
    
    ///////////////////////////////////////////////////////////////////////////////////
    
    /** the name */
    private String name;
    
    /** the type (trace or check) */
    private int type;
    
    /** the state value of the trace */
    private IDM_BooleanValue state;
    
    /** the trace level */
    private String level;
    
    /** the description */
    private String description;
    
    /** the VTRACE id */
    private String vtraceId;
    
    
    
    
    
    ///////////////////////////////////////////////////////////////////////////////////
    
    /**
     * Create a new trace item with the specified values
     *
     * @param   database database object
     * @param   name name
     * @param   state state (ON or OFF)
     * @param   level level
     * @param   description description
     */
    public DM_DatabaseTraceItem(IDM_Database database, String name, String state, String level, String description)
    {
        this(database, name, state, level, description, null);
    }



    /**
     * Create a new trace item with the specified values
     *
     * @param   database database object
     * @param   name name
     * @param   state state (ON or OFF)
     * @param   level level
     * @param   description description
     * @param   vtraceId vtraceId
     */
    public DM_DatabaseTraceItem(IDM_Database database, String name, String state, String level, String description, String vtraceId)
    {
        super(database);
        // The state object must exist before setState below, which writes into it rather than
        // replacing it.
        this.state = new DM_BooleanValue();
        
        this.name = name;
        // Name must not be null. Any name without the TRACE or CHECK prefix is classed as a trace
        // (0).
        this.type = analyzeName(name);
        setState(state);
        setLevel(level);
        // Description must not be null, because analyzeDescription reads its length.
        this.description = analyzeDescription(description);
        this.vtraceId = vtraceId;
    }





    /**
     * Get the name
     * 
     * @return  name
     */
    public String getName()
    {
        return name;
    }



    /**
     * Get the type (trace or check)
     *
     * @return  see {@linkplain IDM_DatabaseTraceItem} for possible values
     */
    public int getType()
    {
        return type;
    }





    /**
     * Get the state
     * 
     * @return  state
     * @see     com.sap.sdb.tools.databasemanagement.values.IDM_BooleanValue
     */
    public IDM_BooleanValue getState()
    {
        return state;
    }
    
    
    /**
     * Set the state
     * 
     * @param   state state
     * @see     com.sap.sdb.tools.databasemanagement.values.IDM_BooleanValue
     */
    public void setState(String state)
    {
        this.state.setValue(state);
    }



    /**
     * Set the boolean state according to state 
     * 
     * @param   state
     */
    public void setState(int state)
    {
        this.state.setValue(state);
    }





    /**
     * Get the level
     * 
     * @return  level
     */
    public String getLevel()
    {
        return level;
    }
    
    
    
    /**
     * Set the level ("-" is stored as null)
     * 
     * @param   level level
     */
    public void setLevel(String level)
    {
        // A level of "-" is stored as null, so getLevel returns null when there is no level.
        if ( level != null && level.equals("-") )                       //$NON-NLS-1$
            level = null;
            
        this.level = level;
    }





    /**
     * Get the description
     * 
     * @return description
     */
    public String getDescription()
    {
        return description;
    }



    
    /**
     * Get the VTRACE identifier
     *
     * @return  VTRACE identifier
     */
    public String getVTraceId()
    {
        return vtraceId;
    }

    





    ///////////////////////////////////////////////////////////////////////////////////
    
    /**
     * Extract type section from the specified name
     * 
     * @param   name name
     * @return  0 for trace, 1 for check
     */
    private int analyzeName(String name)
    {
        if ( name.startsWith(PREFIX_TRACE) )
            return 0;

        if ( name.startsWith(PREFIX_CHECK) )
            return 1;
        
        // Names with neither prefix fall back to the trace type, the same as TRACE.
        return 0;
    }



    /**
     * Extract main part of the met description
     * 
     * @param   description defined description
     * @return  extracted description without trace specific part
     */
    private String analyzeDescription(String description)
    {
        // An empty description is returned as is, so charAt below is never called on an empty
        // string.
        if ( description.length() == 0 )
            return description;
            
        // Only the first matching prefix is cut. "Defines whether " must stay after the longer
        // prefixes it starts, or those would only lose their first two words.
        int p1 = 0;
        int p2 = description.length();
        
        //
        //  description starts with...
        //
        for ( int i=0; i < DESC_START.length; i++ )
            if ( description.startsWith(DESC_START[i]) )
            {
                p1 = DESC_START[i].length();
                break;
            }
        
        //
        //  description ends with...
        //
        for ( int i=0; i < DESC_END.length; i++ )
            if ( description.endsWith(DESC_END[i]) )
            {
                // The suffix length is taken from the end, so the text between prefix and suffix
                // is kept intact.
                p2 = description.length() - DESC_END[i].length();
                break;
            }
        
        
        // The text between prefix and suffix must have at least one char, or charAt or substring
        // throws StringIndexOutOfBoundsException. Example: "Defines whether tracing of index is
        // switched on" gives p1 = 27, cuts " is switched on" and returns "Index".
        char c = Character.toUpperCase(description.charAt(p1++));
        return c + description.substring(p1, p2);
    }
}
