package com.sap.sdb.tools.loader.util;

/*
 * LoaderIdentifier provides helpers to convert identifiers
 * between their quoted and unquoted forms.
 */
public class LoaderIdentifier {
	/**
	 * Sample:
	 * 
	 * "MyTa""BLe" will result in MyTa""BLe
	 * 
	 * @return remove double quotes if identifier is surrounded by double quotes
	 */
	public static String removeSurroundingDoubleQuotes(String identifier) {
		String _str = identifier;
		
		// At least two characters are needed, so a lone quote stays unchanged. Null returns null.
		// Embedded doubled quotes are not undoubled.
		if (_str != null && 
			_str.length() > 1 &&
			'"' == identifier.charAt(0) &&
			'"' == identifier.charAt(identifier.length() - 1)) {
			_str = identifier.substring(1, identifier.length() - 1);
		}

		return _str;
	}
	
	/**
	 * Converts an identifier to upper case, if the
	 * <strong>identifier</strong> is a correct identifier i.e. not 
	 * surrounded by quotes. 
	 * <p>
	 * This is done in regards to the contents of <strong>textFieldContent</strong>.
	 * If the text field is not empty, no conversion takes place when it starts
	 * with a quote; if it is empty, the identifier itself decides.
	 * 
	 * @param textFieldContent
	 * @param identifierToCheck if this identifier is quoted, no
	 * 							modification, otherwise it is converted
	 * 							to upper case.
	 * @return the uppercase identifier, or the identifier unchanged
	 */
	public static String makeUpperCase(String textFieldContent, String identifierToCheck) {
		// Upper-cases when the text field is non-empty and unquoted, or empty while the identifier
		// is unquoted. ("abc","abc") gives "ABC", and ("\"abc","abc") gives "abc". A null or empty
		// identifier is returned unchanged.
		if (identifierToCheck != null && identifierToCheck.length() > 0 && 
			( 
				(textFieldContent != null && textFieldContent.length() > 0 && textFieldContent.charAt(0) != '"') ||
				
				// In this case, the text field is EMPTY
				((textFieldContent == null || textFieldContent.length() < 1) && identifierToCheck.charAt(0) != '"')
		   )
		) {
				return identifierToCheck.toUpperCase();
		}
		else
			return identifierToCheck;
	}
	
	/**
	 * Makes an identifier surrounded by double quotes.
	 * Embedded double quotes are doubled.
	 * 
	 * MyTA"BLe   is converted to    "MyTA""BLe"
	 * 
	 * @param identifier the identifier that will be wrapped in double quotes
	 * @return a surrounded string
	 */
	public static String makeString(String identifier) {
		// A null identifier throws NullPointerException. The pattern and replacement contain no
		// regex or group characters.
		return new StringBuilder("\"")
		.append(identifier.replaceAll("\"", "\"\""))
		.append("\"").toString();
	}
	
	/**
	 * Makes an identifier surrounded by single quotes.
	 * Embedded single quotes are doubled.
	 * 
	 * @param identifier the identifier that will be wrapped in quotes
	 * @return a surrounded string
	 */
	public static String makeLiteral(String identifier) {
		// Example: it's becomes 'it''s'. A null identifier throws NullPointerException.
		return new StringBuilder("'")
		.append(identifier.replaceAll("'", "''"))
		.append("'").toString();
	}
	
}
