/*
 * Holds the settings for a JDBC session as strings and renders them in two forms: a
 * java.util.Properties object, or a single key=value string joined by ampersands. Both forms use
 * the same property names and field order, and both skip any field holding an empty string. A new
 * instance starts with sqlmode INTERNAL, read-committed isolation, and autocommit and reconnect
 * ON; every other field starts empty. Setters store their argument as given, without validation.
 * The getReadable methods map the stored sqlmode, isolation and autocommit codes to display
 * labels, and return null for any code they do not recognise.
 */
package com.sap.sdb.tools.usermanagement;

import java.util.Properties;

public class UM_SessionAttributesSQL {
    // Usermanagement Constants
    public static final String READABLE_SQLMODE_INTERNAL = "Internal";
    public static final String READABLE_SQLMODE_ORACLE = "Oracle";
    public static final String READABLE_ISOLATION_COMMITTED = "Read Committed";
    public static final String READABLE_ISOLATION_UNCOMMITTED = "Read Uncommited";
    public static final String READABLE_ISOLATION_REPEATABLE = "Repeatable Read";
    public static final String READABLE_ISOLATION_SERIALIZABLE = "Seriaziable";
    public static final String READABLE_AUTOCOMMIT_ON = "On";
    public static final String READABLE_AUTOCOMMIT_OFF = "Off";

    // JDBC Constants
    public static final String SQLMODE_INTERNAL = "INTERNAL";
    public static final String SQLMODE_ORACLE = "ORACLE";
    public static final String ISOLATION_COMMITTED = "TRANSACTION_READ_COMMITTED";
    public static final String ISOLATION_UNCOMMITTED = "TRANSACTION_READ_UNCOMMITTED";
    public static final String ISOLATION_REPEATABLE = "TRANSACTION_REPEATABLE_READ";
    public static final String ISOLATION_SERIALIZABLE = "TRANSACTION_SERIALIZABLE";
    public static final String AUTOCOMMIT_ON = "ON";
    public static final String AUTOCOMMIT_OFF = "OFF";
    public static final String RECONNECT_ON = "ON";
    public static final String RECONNECT_OFF = "OFF";
    public static final String CACHE_ALL = "ALL";
    public static final String CACHE_SELECT = "S";
    public static final String CACHE_INSERT = "I";
    public static final String CACHE_UPADTE = "U";
    public static final String CACHE_DELETE = "D";
    public static final String UNICODE_ON = "ON";
    public static final String UNICODE_OFF = "OFF";
    public static final String NO_TIME_OUT = "0";

    /**
     * Property names used as keys by getProperties and as prefixes by toString, so renaming one
     * changes both outputs.
     */
    private static String PROP_SQLMODE = "sqlmode";
    private static String PROP_CACHELIMIT = "cachelimit";
    private static String PROP_TIMEOUT = "timeout";
    private static String PROP_ISOLATION = "isolation";
    private static String PROP_AUTOCOMMIT = "autocommit";
    private static String PROP_RECONNECT = "reconnect";
    private static String PROP_TRACE = "trace";
    private static String PROP_TRACESIZE = "tracesize";
    private static String PROP_CACHE = "cache";
    private static String PROP_UNICODE = "unicode";
    private final String PROP_USE_DEFAULT_VALUE_FOR_UPDATEABLE_RS = "UseDefaultValueForUpdatableRS";

    /**
     * An empty string means "not set" and keeps the property out of both outputs. Fields must not
     * be null, because getProperties and toString call length() on every field.
     */
    private String m_SQLMode = SQLMODE_INTERNAL;
    private String m_CacheLimit = "";
    private String m_Timeout = "";
    private String m_Isolation = ISOLATION_COMMITTED;
    private String m_AutoCommit = AUTOCOMMIT_ON;
    private String m_Reconnect = RECONNECT_ON;
    private String m_Trace = "";
    private String m_TraceSize = "";
    private String m_Cache = "";
    private String m_Unicode = "";
    /**
     * Holds "true", "false" or "", and stays "" until setUseDefaultValueForUpdatableRS is called.
     */
    private String m_UseDefaultValueForUpdatableRS = "";

    public UM_SessionAttributesSQL() {
        super();
    }

    /**
     * Sets only these three fields; reconnect keeps its ON default and the other fields stay
     * empty.
     */
    public UM_SessionAttributesSQL(String autoCommit, String sqlMode, String isolation) {
        super();
        m_AutoCommit = autoCommit;
        m_SQLMode = sqlMode;
        m_Isolation = isolation;
    };

    public String getAutocommit() {
        return m_AutoCommit;
    }

    public void setAutocommit(String autocommit) {
        this.m_AutoCommit = autocommit;
    }

    public String getCache() {
        return m_Cache;
    }

    public void setCache(String cache) {
        this.m_Cache = cache;
    }

    /**
     * Reads and writes the field behind the cachelimit property.
     */
    public String getChachLimit() {
        return m_CacheLimit;
    }

    public void setChachLimit(String chachLimit) {
        this.m_CacheLimit = chachLimit;
    }

    public String getIsolation() {
        return m_Isolation;
    }

    public void setIsolation(String isolation) {
        this.m_Isolation = isolation;
    }

    public String getReconnect() {
        return m_Reconnect;
    }

    public void setReconnect(String reconnect) {
        this.m_Reconnect = reconnect;
    }

    public String getSqlMode() {
        return m_SQLMode;
    }

    public void setSqlMode(String sqlMode) {
        this.m_SQLMode = sqlMode;
    }

    public String getTimeout() {
        return m_Timeout;
    }

    public void setTimeout(String timeout) {
        this.m_Timeout = timeout;
    }

    public String getTrace() {
        return m_Trace;
    }

    public void setTrace(String trace) {
        this.m_Trace = trace;
    }

    public String getTraceSize() {
        return m_TraceSize;
    }

    public void setTraceSize(String traceSize) {
        this.m_TraceSize = traceSize;
    }

    public String getUnicode() {
        return m_Unicode;
    }

    public void setUnicode(String unicode) {
        this.m_Unicode = unicode;
    }

    /**
     * Stored as text so it goes into both outputs like the other fields. After any call the
     * property is always emitted, even when the value is false.
     */
    public void setUseDefaultValueForUpdatableRS(boolean useDefault) {
        if (useDefault) {
            m_UseDefaultValueForUpdatableRS = "true";
        } else {
            m_UseDefaultValueForUpdatableRS = "false";
        }
    }

    public boolean getUseDefaultValueForUpdatableRS() {
        // The comparison ignores case, and an unset field ("") yields false, so a false result
        // does not show whether the flag was ever set.
        boolean useDefault = m_UseDefaultValueForUpdatableRS.equalsIgnoreCase("true") ? true : false;
        return useDefault;
    }

    public Properties getProperties() {
        // A new Properties object is built on every call, so changes the caller makes to it do not
        // reach this instance. For a default instance it holds four entries: sqlmode=INTERNAL,
        // isolation=TRANSACTION_READ_COMMITTED, autocommit=ON and reconnect=ON.
        Properties p = new Properties();
        if (m_SQLMode.length() > 0) {
            p.put(PROP_SQLMODE, m_SQLMode);
        }
        if (m_CacheLimit.length() > 0) {
            p.put(PROP_CACHELIMIT, m_CacheLimit);
        }
        if (m_Timeout.length() > 0) {
            p.put(PROP_TIMEOUT, m_Timeout);
        }
        if (m_Isolation.length() > 0) {
            p.put(PROP_ISOLATION, m_Isolation);
        }
        if (m_AutoCommit.length() > 0) {
            p.put(PROP_AUTOCOMMIT, m_AutoCommit);
        }
        if (m_Reconnect.length() > 0) {
            p.put(PROP_RECONNECT, m_Reconnect);
        }
        if (m_Trace.length() > 0) {
            p.put(PROP_TRACE, m_Trace);
        }
        if (m_TraceSize.length() > 0) {
            p.put(PROP_TRACESIZE, m_TraceSize);
        }
        if (m_Cache.length() > 0) {
            p.put(PROP_CACHE, m_Cache);
        }
        if (m_Unicode.length() > 0) {
            p.put(PROP_UNICODE, m_Unicode);
        }
        if (m_UseDefaultValueForUpdatableRS.length() > 0) {
            p.put(PROP_USE_DEFAULT_VALUE_FOR_UPDATEABLE_RS, m_UseDefaultValueForUpdatableRS);
        }
        return p;
    }

    // create property string
    public String toString() {
        // Each non-empty field is appended as "&name=value", in the same order getProperties uses;
        // values are appended exactly as stored.
        String s = "";
        if (m_SQLMode.length() > 0) {
            s += "&" + PROP_SQLMODE + "=" + m_SQLMode;
        }
        if (m_CacheLimit.length() > 0) {
            s += "&" + PROP_CACHELIMIT + "=" + m_CacheLimit;
        }
        if (m_Timeout.length() > 0) {
            s += "&" + PROP_TIMEOUT + "=" + m_Timeout;
        }
        if (m_Isolation.length() > 0) {
            s += "&" + PROP_ISOLATION + "=" + m_Isolation;
        }
        if (m_AutoCommit.length() > 0) {
            s += "&" + PROP_AUTOCOMMIT + "=" + m_AutoCommit;
        }
        if (m_Reconnect.length() > 0) {
            s += "&" + PROP_RECONNECT + "=" + m_Reconnect;
        }
        if (m_Trace.length() > 0) {
            s += "&" + PROP_TRACE + "=" + m_Trace;
        }
        if (m_TraceSize.length() > 0) {
            s += "&" + PROP_TRACESIZE + "=" + m_TraceSize;
        }
        if (m_Cache.length() > 0) {
            s += "&" + PROP_CACHE + "=" + m_Cache;
        }
        if (m_Unicode.length() > 0) {
            s += "&" + PROP_UNICODE + "=" + m_Unicode;
        }
        if (m_UseDefaultValueForUpdatableRS.length() > 0) {
            s += "&" + PROP_USE_DEFAULT_VALUE_FOR_UPDATEABLE_RS + "=" + m_UseDefaultValueForUpdatableRS;
        }
        // remove first ampersand
        if (s.length() > 0) {
            // For a default instance the built string is
            // "&sqlmode=INTERNAL&isolation=TRANSACTION_READ_COMMITTED&autocommit=ON&reconnect=ON",
            // and dropping the first character removes the leading ampersand. When every field is
            // empty, "" is returned.
            s = s.substring(1);
        }
        return s;
    }

    /**
     * Returns autocommit in a human readable format.
     *
     * @return String autocommit - On if autocommit is ON and Off if autocommit is OFF
     */
    public String getReadableAutocommit() {
        // The comparison is exact and case-sensitive, so a stored "on" or "" yields null.
        if (m_AutoCommit.equals(AUTOCOMMIT_ON)) {
            return READABLE_AUTOCOMMIT_ON;
        }
        if (m_AutoCommit.equals(AUTOCOMMIT_OFF)) {
            return READABLE_AUTOCOMMIT_OFF;
        }
        return null;
    }

    /**
     * Returns the human readable isolation level
     *
     * @return String isolation level
     */
    public String getReadableIsolation() {
        // Only the four JDBC isolation names match, case-sensitively; any other value, including
        // "", yields null.
        if (m_Isolation.equals(ISOLATION_COMMITTED)) {
            return READABLE_ISOLATION_COMMITTED;
        }
        if (m_Isolation.equals(ISOLATION_UNCOMMITTED)) {
            return READABLE_ISOLATION_UNCOMMITTED;
        }
        if (m_Isolation.equals(ISOLATION_REPEATABLE)) {
            return READABLE_ISOLATION_REPEATABLE;
        }
        if (m_Isolation.equals(ISOLATION_SERIALIZABLE)) {
            return READABLE_ISOLATION_SERIALIZABLE;
        }
        return null;
    }

    /**
     * Returns the human readable sqlmode
     *
     * @return readable sqlmode
     */
    public String getReadableSqlMode() {
        // Only INTERNAL and ORACLE match exactly; any other stored mode yields null.
        if (m_SQLMode.equals(SQLMODE_INTERNAL)) {
            return READABLE_SQLMODE_INTERNAL;
        }
        if (m_SQLMode.equals(SQLMODE_ORACLE)) {
            return READABLE_SQLMODE_ORACLE;
        }
        return null;
    }
}
