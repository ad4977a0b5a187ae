package com.sap.sdb.tools.ui.loader.util;

public class LoaderIdentifier {
	/**
	 * Strips one pair of double quotes only when both the first and last characters are quotes.
	 */
	public static String removeSurroundingDoubleQuotes(String identifier) {
		String _str = identifier;

		if (	null != _str 
			&&	1 < _str.length()
			&&	'"' == identifier.charAt(0) 
			&& '"' == identifier.charAt(identifier.length() - 1)) {
			_str = identifier.substring(1, identifier.length() - 1);
		}

		return _str;
	}

	/**
	 * Upper-cases the identifier unless it is quoted. A non-empty text field decides by its first
	 * character; otherwise the identifier's own first character decides.
	 */
	public static String makeUpperCase(String textFieldContent,
			String identifierToCheck) {
		if (	null != identifierToCheck 
			&&	0 < identifierToCheck.length() 
			&&	(	(null != textFieldContent 
						&& 0 < textFieldContent.length()
						&& textFieldContent.charAt(0) != '"')	|| (	(null == textFieldContent || 1 > textFieldContent.length())															&& identifierToCheck.charAt(0) != '"'))) 
		{
			return identifierToCheck.toUpperCase();
		} 
		
		  else 
		{
			return identifierToCheck;
		}
	}

	public static String makeString(String identifier) {
		// Example: a"b becomes "a""b".
		return "\"" + identifier.replaceAll("\"", "\"\"") + "\"";
	}

	public static String makeLiteral(String identifier) {
		// Example: O'Neil becomes 'O''Neil'.
		return "'" + identifier.replaceAll("'", "''") + "'";
	}

	/**
	 * Quoted input and all-uppercase names without quotes are returned unchanged. Anything else is
	 * quoted, e.g. Abc becomes "Abc". Null or empty input is returned as is.
	 */
	public static String makeIdentifier(String identifier) {
		if (null != identifier && 0 < identifier.length()) {
			// If it starts and ends with " -- leave as is
			// If it contains " or is NOT uppercase -- surround with " and
			// double any embedded "
			// uppercase -- leave as is

			String _str = new String();

			_str = identifier;

			if ('"' == _str.charAt(0) && '"' == _str.charAt(_str.length() - 1))
				// it already starts and ends with ", do not change
				return identifier;
			else {
				// Find if it complies with rules
				// If it contains " or is NOT uppercase -- surround with "
				// and double any embedded "
				if (_str.contains("\"") 
						|| false == _str.equals(_str.toUpperCase())) 
				{
					// Quote it
					return makeString(_str);
				} else
					return identifier;
			}
		} else
			return identifier;
	}

	/**
	 * Strips surrounding escape characters, then collapses doubled ones: "a""b" becomes a"b. The
	 * character is placed into a regex and its replacement unescaped, so it must have no special
	 * meaning there.
	 */
	public static String normalizeIdentifier(String identifier,
			char escapedCharacter) {

		if (null != identifier && 0 != identifier.length()) {

			String _tmpStr = removeSurroundingEscapedChar(identifier,
					escapedCharacter);

			String _regex = Character.toString(escapedCharacter)
					+ Character.toString(escapedCharacter);
			String _replacement = Character.toString(escapedCharacter);

			identifier = _tmpStr.replaceAll(_regex, _replacement);
		}

		return identifier;
	}

	static private String removeSurroundingEscapedChar(String is, char ec) {
		String _str = is;
		if (null != _str && 1 < _str.length() && ec == is.charAt(0)
				&& ec == is.charAt(is.length() - 1)) {
			_str = is.substring(1, is.length() - 1);
		}

		return _str;
	}
}
