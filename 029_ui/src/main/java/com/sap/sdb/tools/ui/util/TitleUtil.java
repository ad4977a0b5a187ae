/*
 * Builds editor window titles from an argument array ordered title, server, database, login, path.
 * If the title equals the current work-item title preference, a fixed layout is used; any other
 * string is a pattern whose placeholders are filled in.
 */
package com.sap.sdb.tools.ui.util;

import java.util.regex.Matcher;

import com.sap.sdb.tools.ui.UIPlugin;

public class TitleUtil {
	/**
	 * Constant order matches argument order in getTitle: the constant at ordinal i is replaced by
	 * args[i], so reordering constants changes which argument fills which code.
	 */
	public enum REPLACEMENT {
		TITLE("%T", "Title of editor"),
		SERVER("%S", "Name of servernode"),
		DATABASE("%D", "Name of database"),
		LOGIN("%L", "Used login name"),
		PATH("%P", "Path in tree");
		
		private String replacement;
		private String description;
		
		REPLACEMENT(String replacement, String description) {
			this.replacement = replacement;
			this.description = description;
		}
		
		public String getReplacement() {
			return replacement;
		}
		
		public String getDescription() {
			return description;
		}
	}
	
	private TitleUtil() {
	}

	/**
	 * Build a title from the given pattern and arguments.
	 * 
	 * @param title
	 * @param args
	 * @return
	 */
	public static String getTitle(String title, String[] args) {
		
		// Fixed layout is server:database:login - title, skipping null or empty parts; args needs
		// at least four entries. Example: {"Ed","host","DB","USR"} gives "host:DB:USR - Ed".
		if (title.equals(UIPlugin.getAppearancePreferences().getCurrentWorkItemTitle()))
		{
			StringBuffer s = new StringBuffer();
			if ((args[1] != null) && (args[1].length() > 0)) {
				s.append(args[1]);
			}
			if ((args[2] != null) && (args[2].length() > 0)) {
				if (s.length() > 0) {
					s.append(':');
				}
				s.append(args[2]);
			}
			if ((args[3] != null) && (args[3].length() > 0)) {
				if (s.length() > 0) {
					s.append(':');
				}
				s.append(args[3]);
			}
			if ((args[0] != null) && (args[0].length() > 0)) {
				if (s.length() > 0) {
					s.append(" - ");
				}
				s.append(args[0]);
			}
			if (s.length() == 0) {
				s.append("NO TITLE!");
			}
			return s.toString();
		}
		else
		{
			// replace the placeholders of the pattern with the arguments
			String result = title;
			REPLACEMENT[] values = REPLACEMENT.values();
			for (int i = 0; i < values.length; i++) {
				// A short args array or a null entry leaves that placeholder in the text;
				// quoteReplacement keeps $ and \ in arguments literal. Example: "%S/%D" with
				// {"Ed","srv","db"} gives "srv/db".
				if (args.length > i) {
					if (args[i] != null) {
						result = result.replaceAll(values[i].replacement, Matcher.quoteReplacement(args[i]));
					}
				}
			}
			return result;
		}
		
	}
}
