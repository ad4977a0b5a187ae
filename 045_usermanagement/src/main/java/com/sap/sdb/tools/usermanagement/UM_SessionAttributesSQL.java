/*
 * Collects the attributes of an SQL connection as strings, starting from defaults of internal SQL
 * mode, read committed isolation, autocommit on, reconnect on and timeout "0". The same attributes
 * can be rendered two ways: getProperties fills a Properties object and toString builds a
 * key=value string joined with "&". Both leave out any attribute whose value is empty, so an empty
 * string means "not set". The readable getters turn the stored codes into display labels and
 * return null for codes they do not know.
 */
package com.sap.sdb.tools.usermanagement;

import java.util.Properties;

public class UM_SessionAttributesSQL {

    /**
     * Display labels returned by the getReadable methods for the matching codes below.
     */
    public static final String READABLE_SQLMODE_INTERNAL                  = "Internal";
    public static final String READABLE_SQLMODE_ORACLE                    = "Oracle";
    public static final String READABLE_ISOLATION_COMMITTED               = "Read Committed";
    public static final String READABLE_ISOLATION_UNCOMMITTED             = "Read Uncommited";
    public static final String READABLE_ISOLATION_REPEATABLE              = "Repeatable Read";
    public static final String READABLE_ISOLATION_SERIALIZABLE            = "Serializable";
    public static final String READABLE_AUTOCOMMIT_ON                     = "On";
    public static final String READABLE_AUTOCOMMIT_OFF                    = "Off";

    /**
     * Codes kept in the fields and emitted unchanged as property values.
     */
    public static final String SQLMODE_INTERNAL                           = "INTERNAL";
    public static final String SQLMODE_ORACLE                             = "ORACLE";
    public static final String ISOLATION_COMMITTED                        = "TRANSACTION_READ_COMMITTED";
    public static final String ISOLATION_UNCOMMITTED                      = "TRANSACTION_READ_UNCOMMITTED";
    public static final String ISOLATION_REPEATABLE                       = "TRANSACTION_REPEATABLE_READ";
    public static final String ISOLATION_SERIALIZABLE                     = "TRANSACTION_SERIALIZABLE";

    public static final String AUTOCOMMIT_ON                              = "ON";
    public static final String AUTOCOMMIT_OFF                             = "OFF";

    public static final String RECONNECT_ON                               = "ON";
    public static final String RECONNECT_OFF                              = "OFF";

    public static final String CACHE_ALL                                  = "ALL";
    public static final String CACHE_SELECT                               = "S";
    public static final String CACHE_INSERT                               = "I";
    public static final String CACHE_UPADTE                               = "U";
    public static final String CACHE_DELETE                               = "D";

    public static final String UNICODE_ON                                 = "ON";
    public static final String UNICODE_OFF                                = "OFF";

    /**
     * Default timeout; because it is not empty, a fresh instance emits timeout=0.
     */
    public static final String NO_TIME_OUT = "0";

    /**
     * Property keys shared by getProperties and toString, so both outputs always use the same
     * names.
     */
    private static String PROP_SQLMODE       = "sqlmode";
    private static String PROP_CACHELIMIT    = "cachelimit";
    private static String PROP_TIMEOUT       = "timeout";
    private static String PROP_ISOLATION     = "isolation";
    private static String PROP_AUTOCOMMIT    = "autocommit";
    private static String PROP_RECONNECT     = "reconnect";
    private static String PROP_TRACE         = "trace";
    private static String PROP_TRACESIZE     = "tracesize";
    private static String PROP_CACHE         = "cache";
    private static String PROP_UNICODE       = "unicode";
    private static String PROP_APPLICATION   = "application";
    
    private final String PROP_USE_DEFAULT_VALUE_FOR_UPDATEABLE_RS	= "UseDefaultValueForUpdatableRS";  // global JDBC property

    /**
     * Five attributes start non-empty (sqlmode, timeout, isolation, autocommit, reconnect), so a
     * fresh instance already emits those; the rest stay empty and are left out until set.
     */
    private String m_SQLMode                                              = SQLMODE_INTERNAL;
    private String m_CacheLimit                                           = "";
    private String m_Timeout                                              = NO_TIME_OUT;
    private String m_Isolation                                            = ISOLATION_COMMITTED;
    private String m_AutoCommit                                           = AUTOCOMMIT_ON;
    private String m_Reconnect                                            = RECONNECT_ON;
    private String m_Trace                                                = "";
    private String m_TraceSize                                            = "";
    private String m_Cache                                                = "";
    private String m_Unicode                                              = "";
    private String m_Application                                          = "";
    /**
     * Empty until setUseDefaultValueForUpdatableRS is called; after that it holds only "true" or
     * "false" and cannot be made empty again, so the property is emitted from then on.
     */
    private String m_UseDefaultValueForUpdatableRS                        = "";

    public UM_SessionAttributesSQL() {
    }

    /**
     * The other attributes keep their defaults; the three values must not be null, because
     * getProperties, toString and the readable getters call methods on them.
     */
    public UM_SessionAttributesSQL(String autoCommit, String sqlMode, String isolation) {
        m_AutoCommit = autoCommit;
        m_SQLMode = sqlMode;
        m_Isolation = isolation;
    }

    public String getAutocommit() {
        return m_AutoCommit;
    }

    /**
     * The setters store the value as given, without checking it against the constants; an empty
     * string removes the attribute from both outputs, and null is not allowed for the reason given
     * at the constructor.
     */
    public void setAutocommit(String autoCommit) {
        m_AutoCommit = autoCommit;
    }

    public String getCache() {
        return m_Cache;
    }

    public void setCache(String cache) {
        m_Cache = cache;
    }

    public String getCacheLimit() {
        return m_CacheLimit;
    }

    public void setCacheLimit(String cacheLimit) {
        m_CacheLimit = cacheLimit;
    }

    public String getIsolation() {
        return m_Isolation;
    }

    public void setIsolation(String isolation) {
        m_Isolation = isolation;
    }

    public String getReconnect() {
        return m_Reconnect;
    }

    public void setReconnect(String reconnect) {
        m_Reconnect = reconnect;
    }

    public String getSqlMode() {
        return m_SQLMode;
    }

    public void setSqlMode(String sqlMode) {
        m_SQLMode = sqlMode;
    }

    public String getTimeout() {
        return m_Timeout;
    }

    public void setTimeout(String timeout) {
        m_Timeout = timeout;
    }

    public String getTrace() {
        return m_Trace;
    }

    public void setTrace(String trace) {
        m_Trace = trace;
    }

    public String getTraceSize() {
        return m_TraceSize;
    }

    public void setTraceSize(String traceSize) {
        m_TraceSize = traceSize;
    }

    public String getUnicode() {
        return m_Unicode;
    }

    public void setUnicode(String unicode) {
        m_Unicode = unicode;
    }

    public String getApplication() {
        return m_Application;
    }

    public void setApplication(String application) {
        m_Application = application;
    }

    /**
     * Use default updatable result set property -- global property.
     * @param useDefault true to use default, false for dont' use.
     */
    public void setUseDefaultValueForUpdatableRS(boolean useDefault) {
        if( useDefault ) {
            m_UseDefaultValueForUpdatableRS = "true";
        }
        else {
            m_UseDefaultValueForUpdatableRS = "false";
        }
    }

    /**
     * Gives false both while the value is unset (empty) and when it is "false"; the comparison
     * ignores case.
     */
    public boolean getUseDefaultValueForUpdatableRS() {
        return m_UseDefaultValueForUpdatableRS.equalsIgnoreCase("true");
    }

    /**
     * With the defaults this yields sqlmode=INTERNAL, timeout=0,
     * isolation=TRANSACTION_READ_COMMITTED, autocommit=ON and reconnect=ON.
     */
    public Properties getProperties(){
        Properties p = new Properties();
        if (m_SQLMode.length() > 0){
            p.put(PROP_SQLMODE,        m_SQLMode);
        }
        if (m_CacheLimit.length() > 0){
            p.put(PROP_CACHELIMIT,     m_CacheLimit);
        }
        if (m_Timeout.length() > 0){
            p.put(PROP_TIMEOUT,        m_Timeout);
        }
        if (m_Isolation.length() > 0){
            p.put(PROP_ISOLATION,      m_Isolation);
        }
        if (m_AutoCommit.length() > 0){
            p.put(PROP_AUTOCOMMIT,     m_AutoCommit);
        }
        if (m_Reconnect.length() > 0){
            p.put(PROP_RECONNECT,      m_Reconnect);
        }
        if (m_Trace.length() > 0){
            p.put(PROP_TRACE,          m_Trace);
        }
        if (m_TraceSize.length() > 0){
            p.put(PROP_TRACESIZE,      m_TraceSize);
        }
        if (m_Cache.length() > 0){
            p.put(PROP_CACHE,          m_Cache);
        }
        if (m_Unicode.length() > 0){
            p.put(PROP_UNICODE,        m_Unicode);
        }
        if( m_Application.length() > 0 ) {
            p.put(PROP_APPLICATION, m_Application);
        }
        // JDBC global properties
        if( m_UseDefaultValueForUpdatableRS.length() > 0 ) {
        	p.put(PROP_USE_DEFAULT_VALUE_FOR_UPDATEABLE_RS, m_UseDefaultValueForUpdatableRS);
        }
        return p;
    }

    @Override
    public String toString(){
        // Each set attribute is appended with a leading "&"; with the defaults the result is
        // "sqlmode=INTERNAL&timeout=0&isolation=TRANSACTION_READ_COMMITTED&autocommit=ON&reconnect=ON".
        String s = "";
        if (m_SQLMode.length() > 0){
            s += "&" + PROP_SQLMODE + "=" + m_SQLMode;
        }
        if (m_CacheLimit.length() > 0){
            s += "&" + PROP_CACHELIMIT + "=" + m_CacheLimit;
        }
        if (m_Timeout.length() > 0){
            s += "&" + PROP_TIMEOUT + "=" + m_Timeout;
        }
        if (m_Isolation.length() > 0){
            s += "&" + PROP_ISOLATION + "=" + m_Isolation;
        }
        if (m_AutoCommit.length() > 0){
            s += "&" + PROP_AUTOCOMMIT + "=" + m_AutoCommit;
        }
        if (m_Reconnect.length() > 0){
            s += "&" + PROP_RECONNECT + "=" + m_Reconnect;
        }
        if (m_Trace.length() > 0){
            s += "&" + PROP_TRACE + "=" + m_Trace;
        }
        if (m_TraceSize.length() > 0){
            s += "&" + PROP_TRACESIZE + "=" + m_TraceSize;
        }
        if (m_Cache.length() > 0){
            s += "&" + PROP_CACHE + "=" + m_Cache;
        }
        if (m_Unicode.length() > 0){
            s += "&" + PROP_UNICODE + "=" + m_Unicode;
        }
        if( m_Application.length() > 0 ) {
            s += "&" + PROP_APPLICATION + "=" + m_Application;
        }
        if( m_UseDefaultValueForUpdatableRS.length() > 0 ) {
            s += "&" + PROP_USE_DEFAULT_VALUE_FOR_UPDATEABLE_RS + "=" + m_UseDefaultValueForUpdatableRS;
        }

        // Removes the leading "&" of the first pair; if no attribute is set the result stays the
        // empty string.
        if (s.length() > 0){
            s = s.substring(1);
        }
        return s;
    }

    /**
     * Exact, case-sensitive match, so "on" in lower case gives null rather than "On".
     */
    public String getReadableAutocommit() {
        if (m_AutoCommit.equals(AUTOCOMMIT_ON)) {
            return READABLE_AUTOCOMMIT_ON ;
        } else if (m_AutoCommit.equals(AUTOCOMMIT_OFF)) {
            return READABLE_AUTOCOMMIT_OFF;
        } else {
            return null;
        }
    }

    /**
     * Maps the four isolation codes to their labels; any other value, including an empty one,
     * gives null.
     */
    public String getReadableIsolation() {
        if (m_Isolation.equals(ISOLATION_COMMITTED)) {
            return READABLE_ISOLATION_COMMITTED ;
        } else if (m_Isolation.equals(ISOLATION_UNCOMMITTED)) {
            return READABLE_ISOLATION_UNCOMMITTED;
        } else if (m_Isolation.equals(ISOLATION_REPEATABLE)) {
            return READABLE_ISOLATION_REPEATABLE;
        } else if (m_Isolation.equals(ISOLATION_SERIALIZABLE)) {
            return READABLE_ISOLATION_SERIALIZABLE;
        } else {
            return null;
        }
    }

    /**
     * Only INTERNAL and ORACLE are known; any other mode gives null.
     */
    public String getReadableSqlMode() {
        if (m_SQLMode.equals(SQLMODE_INTERNAL)) {
            return READABLE_SQLMODE_INTERNAL ;
        } else if (m_SQLMode.equals(SQLMODE_ORACLE)) {
            return READABLE_SQLMODE_ORACLE;
        } else {
            return null;
        }
    }
}
