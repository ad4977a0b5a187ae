package com.sap.sdb.minDB.sql;

/**
 * Handles like predicates. Compares a string to a like pattern
 * taking % and _ as wild cards.
 */

class LikeHandler {

  /** like pattern characters for wildcards */
  private static final char WILDCARD_ONE = '_';
  private static final char WILDCARD_ANY = '%';

  /** internal pattern characters for wildcards */
  private static final int INT_WILDCARD_ONE  = -2;
  /**
   * Wildcards are negative so they cannot collide with any char value (0 to 65535); an escaped '%'
   * or '_' is stored as its char code and stays a literal.
   */
  private static final int INT_WILDCARD_ANY  = -3;

  /** internal pattern code array */
  private int[] m_preprocessedPattern;

  /** like or not_like */
  private boolean m_isLike;

  /** The escape character of the like clause */
  private String m_escapeChar;

  /**
   * Creates the like handler.
   */
  LikeHandler(String escapeChar, byte typeCode) {
    m_escapeChar = escapeChar;
    m_preprocessedPattern = null;
    // Any other type code negates the match result in isLike (NOT LIKE).
    m_isLike = (typeCode == CommandTokenizer.OP_LIKE);
  }

  /**
   * Creates the like handler and prepares the pattern string.
   */
  LikeHandler(String pattern, String escapeChar, byte typeCode) {
    this(escapeChar, typeCode);
    preprocess_pattern(pattern);
  }

  /**
   * @return the part of the like statement that is
   *         for the escape option.
   */
  String getEscapeOption() {
    return (m_escapeChar == null) ? "" : " ESCAPE '" + m_escapeChar + "'";
  }

  /**
   * Check whether a string is like a pattern.
   *
   * @return true if the string is like the pattern, or is NOT LIKE
   */
  boolean isLike(String str, String pattern) {
    preprocess_pattern(pattern);
    return isLike(str);
  }

  /**
   * Check whether a string is like a pattern.
   *
   * @return true if the string is like the pattern, or is NOT LIKE
   */
  boolean isLike(String str) {
    boolean rtn = false;
    if (m_preprocessedPattern != null) {
      int len = str.length();
      char[] charstr = new char[len];
      str.getChars(0, len, charstr, 0);
      rtn = matchesPattern(charstr, 0, 0);
    }
    // Without a prepared pattern the raw result is false, so NOT LIKE then yields true.
    return m_isLike ? rtn : !rtn;
  }

  /**
   * Prepare the like pattern for matching
   */
  private void preprocess_pattern(String pattern) {

    int skipped = 0;
    // Only the first char of the escape string is used; the space is never compared, because every
    // use checks m_escapeChar != null first.
    char escapeChar = (m_escapeChar == null) ? ' ' : m_escapeChar.charAt(0);
    int patlen = pattern.length();
    char patternChars[] = new char[patlen];
    pattern.getChars(0, patlen, patternChars, 0);

    // figure out length to allocate
    for (int i=0; i < patlen; i++) {
      // This counting pass must mirror the filling pass below exactly. An escape before a wildcard
      // saves one slot; an escape before anything else, or as the last character, keeps its slot.
      if ((m_escapeChar != null) && (patternChars[i] == escapeChar) && (i+1 != patlen)) {
        if ((patternChars[i + 1] == WILDCARD_ANY) ||
            (patternChars[i + 1] == WILDCARD_ONE )) {
          i++;
          skipped++;
        }
      }
      else if (patternChars[i] == WILDCARD_ANY) {
        int j = i + 1;
        while ((j < patlen) && (patternChars[j] == WILDCARD_ANY)) {
          j++;
        }
        // Example: '%%%' gives j - i - 1 = 2 skipped slots, leaving room for one INT_WILDCARD_ANY.
        skipped += (j - i - 1);
        i = j - 1;
      }
    }

    // Example: with escape '\', the pattern 'a\%%%' has 6 chars, 1 skipped for the escape and 2
    // for the repeated %, giving 3 slots.
    m_preprocessedPattern = new int[patlen - skipped];

    int ppidx = 0;
    for (int i = 0; i < patlen; i++) {
      // Watch out for escape characters
      if ((m_escapeChar != null) && (patternChars[i] == escapeChar) && (i+1 != patlen)) {
        if ((patternChars[i + 1] == WILDCARD_ANY) ||
            (patternChars[i + 1] == WILDCARD_ONE )) {
          // The escaped wildcard is stored as its plain char, so it matches only that character.
          m_preprocessedPattern[ppidx++] = patternChars[++i];  // skip the escape char
        }
        else {
          m_preprocessedPattern[ppidx++] = patternChars[i];
        }
        continue;
      }

      // reduce multiple % to a single %
      if (patternChars[i] == WILDCARD_ANY) {
        int j = i + 1;
        while ((j < patlen) && (patternChars[j] == WILDCARD_ANY)) {
          j++;
        }
        // i now points at the last % of the run, so the run writes a single INT_WILDCARD_ANY
        // below.
        i = j - 1;
      }

      // The character is not escaped and is a wild card.
      if (patternChars[i] == WILDCARD_ANY) {
        m_preprocessedPattern[ppidx] = INT_WILDCARD_ANY;
      }
      else if (patternChars[i] == WILDCARD_ONE) {
        m_preprocessedPattern[ppidx] = INT_WILDCARD_ONE;
      }
      else {
        m_preprocessedPattern[ppidx] = patternChars[i];
      }
      ppidx++;
    }
  }

  /**
   * Match the string that has already been converted to a char array
   * against the pattern that has been preprocessed by preprocess_pattern().
   * Works recursively - call this with strpos and patpos = 0 initially.
   *
   * @param str     the string to match characters for
   * @param strpos  position in the string to match
   * @param patpos  position in the pattern to match
   */
  private boolean matchesPattern(char str[], int strpos, int patpos) {

    int pattern_length = m_preprocessedPattern.length;
    int strlen = str.length;

    while (true) {
      // pattern fully processed?
      if (patpos >= pattern_length) {
        return (strpos >= strlen);
      }

      int patch = m_preprocessedPattern[patpos++]; // next pattern char

      // skip any number of characters
      if (patch == INT_WILDCARD_ANY) {
        // check for empty matches on the rest of the string
        if ((patpos >= pattern_length) || matchesPattern(str, strpos, patpos)) {
          return true;
        }

        // now try non-empty matches
        if (strpos < strlen) {
          // patpos - 1 re-reads the same % after consuming one string char, so recursion depth
          // grows with the string length.
          return matchesPattern(str, strpos + 1, patpos - 1);
        }
        else {
          return false;
        }
      }

      // past end of str but pattern has characters remaining
      if (strpos >= strlen) {
        return false;
      }

      int strch = str[strpos++]; // next string char

      // check for a non-wildcard match
      if ((patch != strch) && (patch != INT_WILDCARD_ONE)) {
        return false; // current character didn't match - end this branch.
      }
    }
  }
}
