package com.sap.sdb.tools.resources;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

/**
 * Provides image constants
 *
 */
public class ResourceImages {

	/*
	 * Sample:
	 * ResourceImages.IMG_OBJ16_DB is an image that exists in the resources plugin.
	 * To use it: Image img = ResourceImages.getImage(ResourceImages.IMG_OBJ16_DB);
	 */

	/** Optional prefix of image ids; it is stripped before the ImageRegistry lookup. */
	public static final String PREFIX = "res://"; //$NON-NLS-1$
	
	/*  Concatinated Constants for image paths */
	private static final String IMAGE_PATH = "icons/full/"	 		//$NON-NLS-1$
		;
	/** concatinated constant for disabled tool images */
	private static final String IMAGE_DTOOL16 = "dtool16/"			//$NON-NLS-1$
		;
	/** concatinated constant for enabled tool images */
	private static final String IMAGE_ETOOL16 = "etool16/"			//$NON-NLS-1$
		;
	/** concatinated constant for objects images */
	private static final String IMAGE_OBJ16 = "obj16/"				//$NON-NLS-1$
		;
	/** concatinated constant for objects images of 32x32 */
	private static final String IMAGE_OBJ32 = "obj32/"				//$NON-NLS-1$
		;
	/** concatinated constant for overlay images */
	private static final String IMAGE_OVR16 = "ovr16/"				//$NON-NLS-1$
		;
	/** concatinated constant for overlay images */
	private static final String IMAGE_OVR32 = "ovr32/"				//$NON-NLS-1$
		;
	/** concatinated constant for title images */
	private static final String IMAGE_TITLE = "title/"				//$NON-NLS-1$
		;
	/** concatinated constant for the used file extsions */
	private static final String IMAGE_EXT = ".gif"					//$NON-NLS-1$
		;
	/*  end of Concatinated Constants for image paths */

	public static final String IMG_TOOL16_CUT              		= "cut_edit" 				; //$NON-NLS-1$
	public static final String IMG_TOOL16_COPY             		= "copy_edit" 				; //$NON-NLS-1$
	public static final String IMG_TOOL16_PASTE            		= "paste_edit" 				; //$NON-NLS-1$
	public static final String IMG_TOOL16_DELETE           		= "delete_edit" 			; //$NON-NLS-1$
	public static final String IMG_TOOL16_REFRESH          		= "refresh" 				; //$NON-NLS-1$
	public static final String IMG_TOOL16_PROPERTIES       		= "properties"				; //$NON-NLS-1$
	public static final String IMG_TOOL16_UP_NAV           		= "up_nav"   				; //$NON-NLS-1$
	public static final String IMG_TOOL16_COLLAPSE_ALL     		= "collapse_all"			; //$NON-NLS-1$
	public static final String IMG_TOOL16_SYNCED           		= "synced"					; //$NON-NLS-1$
	public static final String IMG_TOOL16_CONNECT          		= "connect" 				; //$NON-NLS-1$
	public static final String IMG_TOOL16_CONNECT_AS       		= "connect_as" 				; //$NON-NLS-1$
	public static final String IMG_TOOL16_DISCONNECT       		= "disconnect" 				; //$NON-NLS-1$
	public static final String IMG_TOOL16_RUN              		= "run"						; //$NON-NLS-1$
	public static final String IMG_TOOL16_STOP             		= "stop" 					; //$NON-NLS-1$
	public static final String IMG_TOOL16_SUSPEND          		= "suspend" 				; //$NON-NLS-1$
	public static final String IMG_TOOL16_ONLINE           		= "online" 					; //$NON-NLS-1$
	public static final String IMG_TOOL16_ADMIN            		= "admin" 					; //$NON-NLS-1$
	public static final String IMG_TOOL16_OFFLINE          		= "offline" 				; //$NON-NLS-1$
	public static final String IMG_TOOL16_CLEAR            		= "clear" 					; //$NON-NLS-1$
	public static final String IMG_TOOL16_REMOVE           		= "remove" 					; //$NON-NLS-1$ 
	public static final String IMG_TOOL16_REMOVE_ALL	   		= "remove_all" 				; //$NON-NLS-1$ 
	public static final String IMG_TOOL16_NEW_DATA_VOLUME	   	= "new_data_volume" 				; //$NON-NLS-1$ 
	public static final String IMG_TOOL16_NEW_LOG_VOLUME	   	= "new_log_volume" 				; //$NON-NLS-1$
	/* Navigation collapse and expand node */
	public static final String IMG_TOOL16_COLLAPSE_BUTTON 		= "collapse_button" 		; //$NON-NLS-1$
	public static final String IMG_TOOL16_EXPAND_BUTTON    		= "expand_button" 			; //$NON-NLS-1$
	
	/**
	 * Object ids already include their folder and go straight to getImage. For example,
	 * IMG_OBJ16_ERROR is "obj16/error" and loads icons/full/obj16/error.gif. Passing them to
	 * getToolImage would prepend a second folder.
	 */
	public static final String IMG_OBJ16_ERROR             		= IMAGE_OBJ16 + "error" 	; //$NON-NLS-1$
	public static final String IMG_OBJ16_FATALERROR        		= IMAGE_OBJ16 + "fatalerror" ; //$NON-NLS-1$
	public static final String IMG_OBJ16_INFO              		= IMAGE_OBJ16 + "info" 		; //$NON-NLS-1$
	public static final String IMG_OBJ16_WARNING           		= IMAGE_OBJ16 + "warning" 	; //$NON-NLS-1$
	public static final String IMG_OBJ16_WARNING1          		= IMAGE_OBJ16 + "warning1" 	; //$NON-NLS-1$
	public static final String IMG_OBJ16_WARNING2          		= IMAGE_OBJ16 + "warning2" 	; //$NON-NLS-1$
	public static final String IMG_OBJ16_WARNING3          		= IMAGE_OBJ16 + "warning3"	; //$NON-NLS-1$
	public static final String IMG_OBJ16_OK                		= IMAGE_OBJ16 + "ok" 		; //$NON-NLS-1$
	public static final String IMG_OBJ16_ITEM              		= IMAGE_OBJ16 + "item"		; //$NON-NLS-1$
	public static final String IMG_OBJ16_COMMANDLINE       		= IMAGE_OBJ16 + "commandline" ; //$NON-NLS-1$
	public static final String IMG_OBJ16_COLUMNS           		= IMAGE_OBJ16 + "columns" 	; //$NON-NLS-1$
	public static final String IMG_OBJ16_COLUMNS_GRAY      		= IMAGE_OBJ16 + "columns_gray" ; //$NON-NLS-1$
	public static final String IMG_OBJ16_DETAIL                 = IMAGE_OBJ16 + "details" ; //$NON-NLS-1$
	public static final String IMG_OBJ16_DETAIL_GRAY            = IMAGE_OBJ16 + "details_gray" ; //$NON-NLS-1$	
	public static final String IMG_OBJ16_LANDSCAPE              = IMAGE_OBJ16 + "landscape" ; //$NON-NLS-1$
	public static final String IMG_OBJ16_FOLDER            		= IMAGE_OBJ16 + "folder" 	; //$NON-NLS-1$
	public static final String IMG_OBJ16_ADMIN_FOLDER      		= IMAGE_OBJ16 + "admin_folder" ; //$NON-NLS-1$
	public static final String IMG_OBJ16_CLOSED_FOLDER     		= IMAGE_OBJ16 + "closed_folder" ; //$NON-NLS-1$
	public static final String IMG_OBJ16_DOC_FOLDER        		= IMAGE_OBJ16 + "doc_folder" ; //$NON-NLS-1$
	public static final String IMG_OBJ16_SERVER            		= IMAGE_OBJ16 + "server" 	; //$NON-NLS-1$
	public static final String IMG_OBJ16_SERVERS           		= IMAGE_OBJ16 + "servers" 	; //$NON-NLS-1$
	public static final String IMG_OBJ16_DB                		= IMAGE_OBJ16 + "db" 		; //$NON-NLS-1$	
	public static final String IMG_OBJ16_DB_MIN                 = IMAGE_OBJ16 + "db_min" 	; //$NON-NLS-1$
	public static final String IMG_OBJ16_DB_WHITE               = IMAGE_OBJ16 + "db_white" 	; //$NON-NLS-1$
	public static final String IMG_OBJ16_FILE              		= IMAGE_OBJ16 + "file" 		; //$NON-NLS-1$
	public static final String IMG_OBJ16_FILE_BIN          		= IMAGE_OBJ16 + "file_bin" 	; //$NON-NLS-1$
	public static final String IMG_OBJ16_FILE_XML          		= IMAGE_OBJ16 + "file_xml" 	; //$NON-NLS-1$
	public static final String IMG_OBJ16_TABLE_DEF         		= IMAGE_OBJ16 + "tabledef" 	; //$NON-NLS-1$
	public static final String IMG_OBJ16_SQL_EDITOR       		= IMAGE_OBJ16 + "sqldialog" 	; //$NON-NLS-1$
	public static final String IMG_OBJ16_ACTIVITIES        		= IMAGE_OBJ16 + "activities" 	; //$NON-NLS-1$
	public static final String IMG_OBJ16_BACKUP_HISTORY    		= IMAGE_OBJ16 + "backup_history" ; //$NON-NLS-1$
	public static final String IMG_OBJ16_BACKUP_TEMPLATES  		= IMAGE_OBJ16 + "backup_templates" ; //$NON-NLS-1$
	public static final String IMG_OBJ16_BACKUP_COMPLETE   		= IMAGE_OBJ16 + "backup_complete" ; //$NON-NLS-1$
	public static final String IMG_OBJ16_BACKUP_INCREMENTAL		= IMAGE_OBJ16 + "backup_incremental" ; //$NON-NLS-1$
	public static final String IMG_OBJ16_BACKUP_LOG        		= IMAGE_OBJ16 + "backup_log" 	; //$NON-NLS-1$
	public static final String IMG_OBJ16_DEVICE_FILE 			= IMAGE_OBJ16 + "device_file" ; //$NON-NLS-1$
	public static final String IMG_OBJ16_DEVICE_TAPE 			= IMAGE_OBJ16 + "device_tape" ; //$NON-NLS-1$
	public static final String IMG_OBJ16_DEVICE_PIPE 			= IMAGE_OBJ16 + "device_pipe" ; //$NON-NLS-1$
	public static final String IMG_OBJ16_ADMINISTRATION 		= IMAGE_OBJ16 + "administration" ; //$NON-NLS-1$
	public static final String IMG_OBJ16_OVERVIEW 				= IMAGE_OBJ16 + "overview" ; //$NON-NLS-1$
	public static final String IMG_OBJ16_BACKUP 				= IMAGE_OBJ16 + "backup" ; //$NON-NLS-1$
	public static final String IMG_OBJ16_RECOVERY 				= IMAGE_OBJ16 + "recovery" ; //$NON-NLS-1$
	public static final String IMG_OBJ16_PARAMETERS 			= IMAGE_OBJ16 + "parameters" ; //$NON-NLS-1$
	public static final String IMG_OBJ16_PARAM_GEN 				= IMAGE_OBJ16 + "param_gen" ; //$NON-NLS-1$
	public static final String IMG_OBJ16_PARAM_EXT 				= IMAGE_OBJ16 + "param_ext" ; //$NON-NLS-1$
	public static final String IMG_OBJ16_PARAM_SUP 				= IMAGE_OBJ16 + "param_sup" ; //$NON-NLS-1$
	public static final String IMG_OBJ16_PARAM_ALL 				= IMAGE_OBJ16 + "param_all" ; //$NON-NLS-1$
	public static final String IMG_OBJ16_PARAM_HIS 				= IMAGE_OBJ16 + "param_his" ; //$NON-NLS-1$
	public static final String IMG_OBJ16_VOLUME_DAT				= IMAGE_OBJ16 + "volume_dat" ; //$NON-NLS-1$
	public static final String IMG_OBJ16_VOLUME_LOG 			= IMAGE_OBJ16 + "volume_log" ; //$NON-NLS-1$
	public static final String IMG_OBJ16_VOLUME_SYS 			= IMAGE_OBJ16 + "volume_sys" ; //$NON-NLS-1$	
	public static final String IMG_OBJ16_VOLUME_DAT_M		  	= IMAGE_OBJ16 + "volume_dat_m" ; //$NON-NLS-1$
	public static final String IMG_OBJ16_VOLUME_LOG_M 			= IMAGE_OBJ16 + "volume_log_m" ; //$NON-NLS-1$	
	
	public static final String IMG_OBJ16_TREE_HEADER       		= IMAGE_OBJ16 + "tree_header" ; //$NON-NLS-1$
	public static final String IMG_OBJ16_PENDING   				= IMAGE_OBJ16 + "pending" ; //$NON-NLS-1$	
	public static final String IMG_OBJ16_MANAGEMENT   			= IMAGE_OBJ16 + "management" ; //$NON-NLS-1$		
	
	public static final String IMG_OBJ16_ON        				= IMAGE_OBJ16 + "on" 		; //$NON-NLS-1$
	public static final String IMG_OBJ16_OFF       				= IMAGE_OBJ16 + "off" 		; //$NON-NLS-1$
	public static final String IMG_OBJ16_OFFLINE 				= IMAGE_OBJ16 + "offline" ; //$NON-NLS-1$
	public static final String IMG_OBJ16_ADMIN 					= IMAGE_OBJ16 + "admin" ; //$NON-NLS-1$
	public static final String IMG_OBJ16_ONLINE	 				= IMAGE_OBJ16 + "online" ; //$NON-NLS-1$
	public static final String IMG_OBJ16_KEY       				= IMAGE_OBJ16 + "key" 		; //$NON-NLS-1$
	public static final String IMG_OBJ16_KEY_LINK  				= IMAGE_OBJ16 + "key_link" 	; //$NON-NLS-1$
	public static final String IMG_OBJ16_DB_IMPORT 				= IMAGE_OBJ16 + "db_import"	; //$NON-NLS-1$
	public static final String IMG_OBJ16_DB_EXPORT 				= IMAGE_OBJ16 + "db_export"	; //$NON-NLS-1$
	public static final String IMG_OBJ16_DB_TRANSPORT 			= IMAGE_OBJ16 + "db_transport" ; //$NON-NLS-1$
	public static final String IMG_OBJ16_ACTION	 				= IMAGE_OBJ16 + "action" ; //$NON-NLS-1$
	public static final String IMG_OBJ16_CANCELED 				= IMAGE_OBJ16 + "canceled" ; //$NON-NLS-1$
	public static final String IMG_OBJ16_USER 					= IMAGE_OBJ16 + "user" ;//$NON-NLS-1$
	public static final String IMG_OBJ16_REPLACED 				= IMAGE_OBJ16 + "replaced" ;//$NON-NLS-1$
	public static final String IMG_OBJ16_SKIPPED 				= IMAGE_OBJ16 + "skipped" ;//$NON-NLS-1$
	public static final String IMG_OBJ16_NOT_NEEDED 			= IMAGE_OBJ16 + "not_needed" ;//$NON-NLS-1$

	public static final String IMG_OBJ16_NAVIGATE_BACK			= IMAGE_OBJ16 + "navigate_back" ; //$NON-NLS-1$
	public static final String IMG_OBJ16_NAVIGATE_FORWARD 		= IMAGE_OBJ16 + "navigate_forward" ; //$NON-NLS-1$
	public static final String IMG_OBJ16_NAVIGATE_UP_FOLDER 	= IMAGE_OBJ16 + "navigate_up_folder" ; //$NON-NLS-1$
	public static final String IMG_OBJ16_NAVIGATE_HOME 			= IMAGE_OBJ16 + "navigate_home" ; //$NON-NLS-1$
	public static final String IMG_OBJ16_ANGLE					= IMAGE_OBJ16 + "angle" ; //$NON-NLS-1$
	public static final String IMG_OBJ16_FILTER					= IMAGE_OBJ16 + "filter" ; //$NON-NLS-1$
	/* Navigation collapse and expand node */
	public static final String IMG_OBJ16_COLLAPSE_BUTTON 		= IMAGE_OBJ16 + "collapse_button" ; //$NON-NLS-1$
	public static final String IMG_OBJ16_EXPAND_BUTTON			= IMAGE_OBJ16 + "expand_button" ; //$NON-NLS-1$
	/* More and less text controls, label text control */
	public static final String IMG_OBJ16_LABEL_DEBUG			= IMAGE_OBJ16 + "debug" ; //$NON-NLS-1$
	
	/**
	 * Same file name as IMG_TOOL16_REFRESH, but the folder differs, so the two have separate
	 * registry keys and files.
	 */
	public static final String IMG_OBJ16_REFRESH			    = IMAGE_OBJ16 + "refresh" ; //$NON-NLS-1$
	public static final String IMG_OBJ16_REFRESH_GRAY			= IMAGE_OBJ16 + "refresh_gray" ; //$NON-NLS-1$
	public static final String IMG_OBJ16_REMOVE			        = IMAGE_OBJ16 + "remove" ; //$NON-NLS-1$
	/* Navigation row labels */
	public static final String IMG_OBJ16_NAVI_BEG_OF_FILE 	= IMAGE_OBJ16 + "bof" ; //$NON-NLS-1$
	public static final String IMG_OBJ16_NAVI_BEG_OF_FILE_GREY = IMAGE_OBJ16 + "bof_grey" ; //$NON-NLS-1$
	public static final String IMG_OBJ16_NAVI_UP  				= IMAGE_OBJ16 + "up" ; //$NON-NLS-1$
	public static final String IMG_OBJ16_NAVI_UP_GREY   		= IMAGE_OBJ16 + "up_grey" ; //$NON-NLS-1$	
	public static final String IMG_OBJ16_NAVI_DOWN	   			= IMAGE_OBJ16 + "down" ; //$NON-NLS-1$
	public static final String IMG_OBJ16_NAVI_DOWN_GREY   		= IMAGE_OBJ16 + "down_grey" ; //$NON-NLS-1$
	public static final String IMG_OBJ16_NAVI_EOF  				= IMAGE_OBJ16 + "eof" ; //$NON-NLS-1$
	public static final String IMG_OBJ16_NAVI_EOF_GREY   		= IMAGE_OBJ16 + "eof_grey" ; //$NON-NLS-1$
	public static final String IMG_OBJ16_NAVI_FIRST				= IMAGE_OBJ16 + "first" ; //$NON-NLS-1$
	public static final String IMG_OBJ16_NAVI_FIRST_GREY		= IMAGE_OBJ16 + "first_grey" ; //$NON-NLS-1$
	public static final String IMG_OBJ16_NAVI_PREV	 			= IMAGE_OBJ16 + "prev" ; //$NON-NLS-1$
	public static final String IMG_OBJ16_NAVI_PREV_GREY			= IMAGE_OBJ16 + "prev_grey" ; //$NON-NLS-1$			
	public static final String IMG_OBJ16_NAVI_NEXT				= IMAGE_OBJ16 + "next" ; //$NON-NLS-1$
	public static final String IMG_OBJ16_NAVI_NEXT_GREY			= IMAGE_OBJ16 + "next_grey" ; //$NON-NLS-1$
	public static final String IMG_OBJ16_NAVI_LAST				= IMAGE_OBJ16 + "last" ; //$NON-NLS-1$
	public static final String IMG_OBJ16_NAVI_LAST_GREY			= IMAGE_OBJ16 + "last_grey" ; //$NON-NLS-1$
	
	public static final String IMG_OBJ16_ADD   			        = IMAGE_OBJ16 + "add" ; //$NON-NLS-1$
	public static final String IMG_OBJ16_CHANGED			    = IMAGE_OBJ16 + "changed" ; //$NON-NLS-1$
	public static final String IMG_OBJ16_SAVE				    = IMAGE_OBJ16 + "save" ; //$NON-NLS-1$
	public static final String IMG_OBJ16_COPY			        = IMAGE_OBJ16 + "copy_edit" ; //$NON-NLS-1$

	/* Repository */
	public static final String IMG_OBJ16_REP_REPOSITORY			= IMAGE_OBJ16 + "rep_repository" ; //$NON-NLS-1$
	public static final String IMG_OBJ16_REP_MYOBJECTS			= IMAGE_OBJ16 + "rep_myobjects" ; //$NON-NLS-1$
	public static final String IMG_OBJ16_REP_SHARED				= IMAGE_OBJ16 + "rep_shared" ; //$NON-NLS-1$
	public static final String IMG_OBJ16_REP_REMOTE				= IMAGE_OBJ16 + "rep_remote" ; //$NON-NLS-1$
	public static final String IMG_OBJ16_REP_GO	   				= IMAGE_OBJ16 + "rep_go" ; //$NON-NLS-1$
	public static final String IMG_OBJ16_REP_GO_DISABLED   		= IMAGE_OBJ16 + "rep_go_disabled" ; //$NON-NLS-1$
	public static final String IMG_OBJ16_REP_FOLDER_UP   		= IMAGE_OBJ16 + "rep_folder_up" ; //$NON-NLS-1$
	public static final String IMG_OBJ16_REP_NEW_FOLDER 		= IMAGE_OBJ16 + "rep_newfolder" ; //$NON-NLS-1$
	public static final String IMG_OBJ16_REP_RENAME				= IMAGE_OBJ16 + "rep_rename" ; //$NON-NLS-1$
	public static final String IMG_OBJ16_REP_DELETE				= IMAGE_OBJ16 + "rep_delete" ; //$NON-NLS-1$
	public static final String IMG_OBJ16_REP_LOCK				= IMAGE_OBJ16 + "rep_lock" ; //$NON-NLS-1$
	public static final String IMG_OBJ16_REP_LOCK_DECORATOR		= IMAGE_OBJ16 + "rep_lock_decorator" ; //$NON-NLS-1$
	public static final String IMG_OBJ16_REP_ERROR_DECORATOR	= IMAGE_OBJ16 + "rep_error_decorator" ; //$NON-NLS-1$
	public static final String IMG_OBJ16_REP_EXPAND 			= IMAGE_OBJ16 + "rep_expand_all" ;  //$NON-NLS-1$
	public static final String IMG_OBJ16_REP_COLLAPSE			= IMAGE_OBJ16 + "rep_collapse_all" ; //$NON-NLS-1$

	
	/**
	 * Overlay ids also carry their folder, so they can be passed as they are to the overlay
	 * arguments of getOverlayImage.
	 */
	public static final String IMG_OVR16_OFFLINE				= IMAGE_OVR16 + "offline" ; //$NON-NLS-1$
	public static final String IMG_OVR16_ADMIN	 				= IMAGE_OVR16 + "admin" ; //$NON-NLS-1$
	public static final String IMG_OVR16_ONLINE	 				= IMAGE_OVR16 + "online" ; //$NON-NLS-1$
	public static final String IMG_OVR16_STOP                   = IMAGE_OVR16 + "stop" ; //$NON-NLS-1$
	public static final String IMG_OVR16_SUSPEND                = IMAGE_OVR16 + "suspend" ; //$NON-NLS-1$
	public static final String IMG_OVR16_RUN                    = IMAGE_OVR16 + "run" ; //$NON-NLS-1$
	public static final String IMG_OVR16_ERROR                  = IMAGE_OVR16 + "error" ; //$NON-NLS-1$
	public static final String IMG_OVR16_INFO                   = IMAGE_OVR16 + "info" ; //$NON-NLS-1$
	public static final String IMG_OVR16_WARNING                = IMAGE_OVR16 + "warning" ; //$NON-NLS-1$
	public static final String IMG_OVR16_WARNING1               = IMAGE_OVR16 + "warning1" ; //$NON-NLS-1$
	public static final String IMG_OVR16_WARNING2               = IMAGE_OVR16 + "warning2" ; //$NON-NLS-1$
	public static final String IMG_OVR16_WARNING3               = IMAGE_OVR16 + "warning3" ; //$NON-NLS-1$
	public static final String IMG_OVR16_OK                     = IMAGE_OVR16 + "ok" ; //$NON-NLS-1$
	public static final String IMG_OVR16_EDIT                   = IMAGE_OVR16 + "edit" ; //$NON-NLS-1$
	public static final String IMG_OVR16_LOCKED                 = IMAGE_OVR16 + "locked" ; //$NON-NLS-1$

	/* Start Folder images 32x32 */
	public static final String IMG_OBJ32_DB                		= IMAGE_OBJ32 + "db" 		; //$NON-NLS-1$	
	public static final String IMG_OBJ32_VOLUME_DAT				= IMAGE_OBJ32 + "volume_dat" ; //$NON-NLS-1$
	public static final String IMG_OBJ32_VOLUME_LOG 			= IMAGE_OBJ32 + "volume_log" ; //$NON-NLS-1$
	public static final String IMG_OBJ32_VOLUME_SYS 			= IMAGE_OBJ32 + "volume_sys" ; //$NON-NLS-1$	
  	
	public static final String IMG_OVR32_OFFLINE                = IMAGE_OBJ16 + "offline" ; //$NON-NLS-1$
	public static final String IMG_OVR32_ADMIN	                = IMAGE_OBJ16 + "admin" ; //$NON-NLS-1$
	public static final String IMG_OVR32_ONLINE	                = IMAGE_OBJ16 + "online" ; //$NON-NLS-1$
	public static final String IMG_OVR32_STOP                   = IMAGE_OVR32 + "stop" ; //$NON-NLS-1$
	public static final String IMG_OVR32_SUSPEND                = IMAGE_OVR32 + "suspend" ; //$NON-NLS-1$
	public static final String IMG_OVR32_RUN                    = IMAGE_OVR32 + "run" ; //$NON-NLS-1$

   /* Title images */
	public static final String IMG_TITLE_DEFEULT			= IMAGE_TITLE + "default" ; //$NON-NLS-1$
	public static final String IMG_TITLE_NEW_FOLDER			= IMAGE_TITLE + "new_folder" ; //$NON-NLS-1$	
	
	/*
	 * Methods start now
	 */
	
	/**
	 * get not enabled or the enabled images defined by the string.
	 * @param id constant
	 * @param enabled type
	 * @return the image descriptor
	 */
	public static ImageDescriptor getToolImageDescriptor(String id, boolean enabled) {
		// Tool ids carry no folder, so the flag picks etool16/ or dtool16/. For example,
		// IMG_TOOL16_CUT with enabled false loads icons/full/dtool16/cut_edit.gif under the key
		// "dtool16/cut_edit". The two variants are cached separately.
		if (enabled) 
			return getImageDescriptor(IMAGE_ETOOL16 + id);
		return getImageDescriptor(IMAGE_DTOOL16 + id);
	}

	/**
	 * Get not enabled or the enabled images defined by the string.
	 * @param id identifer
	 * @param enabled type
	 * @return image
	 */
	public static Image getToolImage(String id, boolean enabled) {
		if (enabled) 
			return getImage(IMAGE_ETOOL16 + id);
		return getImage( IMAGE_DTOOL16 + id);
	}
	
	/**
	 * Get a single images defined by the string.
	 * @param id Image definition
	 * @return image
	 */
	public static ImageDescriptor getImageDescriptor(String id) {
		
		// Unlike getImage, a null id yields null instead of an exception.
		if(id == null) 		
			return null;
		String name;
		
		if(id.startsWith(PREFIX))
			name = id.substring(PREFIX.length());
		else 
			name = id;
		
		// This registry is shared with getImage under the same key. Whichever method sees a name
		// first registers its descriptor, and the other reuses it.
		ImageDescriptor descriptor = ResourcesPlugin.getDefault().getImageRegistry().getDescriptor(name);
		if (descriptor == null) {
			// On a miss the file is icons/full/<name>.gif in this plug-in. For example, "obj16/db"
			// becomes icons/full/obj16/db.gif.
			descriptor = ResourcesPlugin.imageDescriptorFromPlugin(ResourcesPlugin.PLUGIN_ID, IMAGE_PATH + name + IMAGE_EXT );
			// An absent file is still cached, as the missing-image descriptor, so later calls
			// return it without searching the bundle again. The put runs only after a miss,
			// because ImageRegistry.put rejects an existing key.
			if (descriptor == null) descriptor = ImageDescriptor.getMissingImageDescriptor();
			// put the new image descriptor into the registry
			if (descriptor != null) ResourcesPlugin.getDefault().getImageRegistry().put(name, descriptor);
		}
		// Never null for a non-null id.
		return descriptor;
	}

	/**
	 * Get a single images defined by the string.
	 * @param id Image definition
	 * @return image
	 */
	public static Image getImage(String id) {
		
		String name;
		// id must be non-null, since startsWith throws on null.
		if(id.startsWith(PREFIX)) 
			name = id.substring(PREFIX.length());
		else 
			name = id;
		
		// ImageRegistry.get creates the image from a registered descriptor on first use. The
		// registry owns that image and disposes it, so callers must not.
		Image image = ResourcesPlugin.getDefault().getImageRegistry().get(name);
		if (image == null) {
			// Same file path and missing-image fallback as getImageDescriptor.
			ImageDescriptor descriptor = ResourcesPlugin.imageDescriptorFromPlugin(ResourcesPlugin.PLUGIN_ID, IMAGE_PATH + name + IMAGE_EXT );
			if (descriptor == null) descriptor = ImageDescriptor.getMissingImageDescriptor();
			// put the new image descriptor into the registry
			if (descriptor != null) {
				// Register first and then read back, so the caller gets the registry-owned image
				// rather than a second, unmanaged one.
				ResourcesPlugin.getDefault().getImageRegistry().put(name, descriptor);
				image = ResourcesPlugin.getDefault().getImageRegistry().get(name);
			}
		}
		
		return image;
	}
	
	/**
	 * Get a single image defined by the string with the lower right overlay defined by the string.
	 * @param idBase - Image definition for the base image
	 * @param idOverlay - Image definition for the overlay
	 * @return image
	 */
	public static Image getOverlayImage(String idBase, String idOverlay) {
		
		// The cache key joins both ids with '+', for example "obj16/db+ovr16/online". A null
		// idOverlay makes the key end in "null" and passes a null overlay descriptor.
		String id = idBase + '+' + idOverlay;
		Image image = ResourcesPlugin.getDefault().getImageRegistry().get(id);
		if (image == null) {
			// idBase must be non-null, because getImageDescriptor(null) returns null and
			// base.getImageData() below would throw. An unknown idBase gets the missing-image
			// descriptor as base.
			ImageDescriptor base = getImageDescriptor(idBase);
			ImageDescriptor overlay = getImageDescriptor(idOverlay);
			// Rows follow the order of the array overload (idTR, idBR, idBL, idTL), so this
			// overlay fills row 1, the same slot as idOverlays[1] there.
			ImageDescriptor overlays[][] = {{null}, {overlay} };
			OverlayImage overlayImage = new OverlayImage(base, overlays, new Point(base.getImageData().width,base.getImageData().height));
			ResourcesPlugin.getDefault().getImageRegistry().put(id, overlayImage);
			image = ResourcesPlugin.getDefault().getImageRegistry().get(id);
		}
		return image;
	}
	
	/**
	 * Get a single image defined by the string.
	 * @param idBase Image definition for the base image
	 * @param idOverlays Image definition for the overlays
	 * @return image
	 */
	public static Image getOverlayImage(String idBase, String[] idOverlays) {
		
		// The key is idBase plus one '+' per entry, and a null entry adds only the '+'. For
		// example, {"ovr16/run", null} on "obj16/db" gives "obj16/db+ovr16/run+".
		StringBuffer id = new StringBuffer(idBase);
		// idOverlays must be non-null, since its length is read here. An empty array makes the key
		// equal idBase itself, the same key getImage uses for the plain image.
		for(int i=0; i < idOverlays.length; ++i) {
			id.append('+');
			if(idOverlays[i] !=null) 
				id.append(idOverlays[i]);
		}
	
		Image image = ResourcesPlugin.getDefault().getImageRegistry().get(id.toString());
		if (image == null) {
			// Same non-null requirement on idBase as in the two-id overload.
			ImageDescriptor base = getImageDescriptor(idBase);
			ImageDescriptor idTR = null;
			ImageDescriptor idBR = null;
			ImageDescriptor idBL = null;
			ImageDescriptor idTL = null;
			
			if(idOverlays != null) {
				// Only the first four entries are read; extra entries still change the key.
				if(idOverlays.length > 0) idTR = getImageDescriptor(idOverlays[0]);
				if(idOverlays.length > 1) idBR = getImageDescriptor(idOverlays[1]);
				if(idOverlays.length > 2) idBL = getImageDescriptor(idOverlays[2]);
				if(idOverlays.length > 3) idTL = getImageDescriptor(idOverlays[3]);
				
				// A slot with no entry, or with a null one, stays null.
				ImageDescriptor overlays[][] = {{idTR}, {idBR}, {idBL}, {idTL}};
				OverlayImage overlayImage = new OverlayImage(base.getImageData(), overlays, new Point(base.getImageData().width,base.getImageData().height));
				ResourcesPlugin.getDefault().getImageRegistry().put(id.toString(), overlayImage);
				image = ResourcesPlugin.getDefault().getImageRegistry().get(id.toString());
			}
		}
		
		return image;
	}

	/**
	 * Get a single image built from the given base image and the overlays defined by the strings.
	 * @param base Base image
	 * @param idOverlays - Image definitions for the overlays
	 * @return image
	 */
	public static Image getOverlayImage(Image base, String[] idOverlays) {
		
		// base must be non-null. The key starts with its hash code in decimal, for example
		// "12345+ovr16/run", so two images with equal hash codes share one cached entry.
		StringBuffer id = new StringBuffer(new Integer(base.hashCode()).toString());
		
		// idOverlays must be non-null; null entries add only the '+'.
		for(int i=0; i < idOverlays.length; ++i) {
			id.append('+');
			if(idOverlays[i] !=null) 
				id.append(idOverlays[i]);
		}
	
		Image image = ResourcesPlugin.getDefault().getImageRegistry().get(id.toString());
		if (image == null) {
			ImageDescriptor idTR = null;
			ImageDescriptor idBR = null;
			ImageDescriptor idBL = null;
			ImageDescriptor idTL = null;
			
			if(idOverlays != null) {
				
				// Same slot mapping as the String-based overload; only the first four entries are
				// read.
				if(idOverlays.length > 0) idTR = getImageDescriptor(idOverlays[0]);
				if(idOverlays.length > 1) idBR = getImageDescriptor(idOverlays[1]);
				if(idOverlays.length > 2) idBL = getImageDescriptor(idOverlays[2]);
				if(idOverlays.length > 3) idTL = getImageDescriptor(idOverlays[3]);
				
				ImageDescriptor overlays[][] = {{idTR}, {idBR}, {idBL}, {idTL}};
				OverlayImage overlayImage = new OverlayImage(base.getImageData(), overlays, new Point(base.getImageData().width,base.getImageData().height));
				ResourcesPlugin.getDefault().getImageRegistry().put(id.toString(), overlayImage);
				image = ResourcesPlugin.getDefault().getImageRegistry().get(id.toString());
			}
		}
		
		return image;
	}
	

	/**
	 * Get a title image
	 * @param idOverlay - Image definitions for the overlay
	 * @return image
	 */
	public static Image getTitleImage(String idOverlay) {
		
		// Every title image uses IMG_TITLE_DEFEULT as its base, with a key such as
		// "title/default+obj16/db". getOverlayImage(IMG_TITLE_DEFEULT, id) builds the same key, so
		// whichever runs first decides the cached image for both.
		String id = IMG_TITLE_DEFEULT + '+' + idOverlay;
		Image image = ResourcesPlugin.getDefault().getImageRegistry().get(id);
		if (image == null) {
			// A null idOverlay gives a null overlay descriptor, which TitleImage skips, drawing
			// only the base.
			ImageDescriptor base = getImageDescriptor(IMG_TITLE_DEFEULT);
			ImageDescriptor overlay = getImageDescriptor(idOverlay);
			TitleImage titleImage = new TitleImage(base, overlay);
			ResourcesPlugin.getDefault().getImageRegistry().put(id, titleImage);
			image = ResourcesPlugin.getDefault().getImageRegistry().get(id);
		}
		return image;
	}
}
