/*
 * Collects string constants intended as help context identifiers for the database manager wizards
 * and their pages, grouped as one wizard constant followed by its page constants. Every constant
 * is initialized to PREFIX, so as the code stands they all hold the same one-character string "."
 * and compare equal, and any lookup keyed by them resolves to the same context.
 */
package com.sap.sdb.tools.ui.dbm;

public class DBMUIHelpContextIds {
	/**
	 * The $NON-NLS-1$ markers tell Eclipse's string externalization tooling that the literal is
	 * not user-visible text to be translated.
	 */
	public static final String PREFIX = "." ; //$NON-NLS-1$
	/**
	 * Each id reuses PREFIX directly instead of appending a suffix, so changing PREFIX changes
	 * every constant below at once.
	 */
	public static final String DATABASE_STATE_WIZARD = PREFIX; //$NON-NLS-1$
	
	public static final String LOG_SETTINGS_WIZARD = PREFIX; //$NON-NLS-1$
	public static final String LOG_SETTINGS_WIZARD_TYPE_PAGE = PREFIX; //$NON-NLS-1$
	public static final String LOG_SETTINGS_WIZARD_MODE_INFO_PAGE = PREFIX; //$NON-NLS-1$
	public static final String LOG_SETTINGS_WIZARD_MODE_VOLUMES_PAGE = PREFIX; //$NON-NLS-1$
	
	public static final String CHECK_DATABASE_WIZARD = PREFIX; //$NON-NLS-1$
	public static final String CHECK_DATABASE_WIZARD_TYPE_PAGE = PREFIX; //$NON-NLS-1$
	
	public static final String AUTO_LOG_BACKUP_WIZARD = PREFIX; //$NON-NLS-1$
	public static final String AUTO_LOG_BACKUP_WIZARD_NO_HISTORY_PAGE = PREFIX; //$NON-NLS-1$
	public static final String AUTO_LOG_BACKUP_WIZARD_OPTIONS_PAGE = PREFIX; //$NON-NLS-1$
	
	public static final String DATABASE_ANALYZER_WIZARD = PREFIX; //$NON-NLS-1$
	public static final String DATABASE_ANALYZER_WIZARD_OPTIONS_PAGE = PREFIX; //$NON-NLS-1$
	
	public static final String DATABASE_TRACE_WIZARD = PREFIX; //$NON-NLS-1$
	public static final String DATABASE_TRACE_WIZARD_TYPE_PAGE = PREFIX; //$NON-NLS-1$
	public static final String DATABASE_TRACE_WIZARD_OPTIONS_PAGE = PREFIX; //$NON-NLS-1$
	public static final String DATABASE_TRACE_WIZARD_GENERATE_PAGE = PREFIX; //$NON-NLS-1$
	
	public static final String DATA_AREA_EXTENSION_WIZARD = PREFIX; //$NON-NLS-1$
	public static final String DATA_AREA_EXTENSION_WIZARD_OPTIONS_PAGE = PREFIX; //$NON-NLS-1$
	
	public static final String AUTO_STATISTICS_UPDATE_WIZARD = PREFIX; //$NON-NLS-1$
	public static final String AUTO_STATISTICS_UPDATE_OPTIONS_PAGE = PREFIX; //$NON-NLS-1$
	
	public static final String BACKUP_TEMPLATE_WIZARD = PREFIX; //$NON-NLS-1$
	public static final String BACKUP_TEMPLATE_WIZARD_PROPERTIES_PAGE = PREFIX; //$NON-NLS-1$
	
	public static final String VOLUME_WIZARD = PREFIX; //$NON-NLS-1$
	public static final String VOLUME_WIZARD_PROPERTIES_PAGE = PREFIX; //$NON-NLS-1$
	
	public static final String DATA_AREA_FULL_WIZARD = PREFIX; //$NON-NLS-1$
	public static final String DATA_AREA_FULL_WIZARD_MESSAGE_PAGE = PREFIX; //$NON-NLS-1$
	
	public static final String LOG_AREA_FULL_WIZARD = PREFIX; //$NON-NLS-1$
	public static final String LOG_AREA_FULL_WIZARD_MESSAGE_PAGE = PREFIX; //$NON-NLS-1$	
}
