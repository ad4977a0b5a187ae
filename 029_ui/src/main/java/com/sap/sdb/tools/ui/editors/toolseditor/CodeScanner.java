/*
 * Builds the rule list a RuleBasedScanner applies to code partitions: comments starting with -- or
 * //, quoted strings, whitespace, and last of all words. Words from the syntax get keyword or type
 * colours, and every other identifier gets the default colour.
 */
package com.sap.sdb.tools.ui.editors.toolseditor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.IWordDetector;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WhitespaceRule;
import org.eclipse.jface.text.rules.WordRule;

/**
 * Colors the keywords, predicates, types, strings and single line comments of a syntax.
 */
public class CodeScanner extends RuleBasedScanner {

	public CodeScanner(ColorProvider provider, AbstractSyntax syntax) {
		IToken keyword = new Token(new TextAttribute(provider.getColor(ColorProvider.KEYWORD)));
		IToken type = new Token(new TextAttribute(provider.getColor(ColorProvider.TYPE)));
		IToken string = new Token(new TextAttribute(provider.getColor(ColorProvider.STRING)));
		IToken comment = new Token(new TextAttribute(provider.getColor(ColorProvider.SINGLE_LINE_COMMENT)));
		IToken other = new Token(new TextAttribute(provider.getColor(ColorProvider.DEFAULT)));

		// The scanner tries rules in list order at each position, so the comment and string rules
		// come before the word rule and a keyword inside a string or comment keeps that colour.
		List<IRule> rules = new ArrayList<IRule>();
		rules.add(new EndOfLineRule("--", comment));
		rules.add(new EndOfLineRule("//", comment));
		// A backslash escapes the closing quote; a string not closed on its line does not match
		// and takes no string colour.
		rules.add(new SingleLineRule("'", "'", string, '\\'));
		rules.add(new SingleLineRule("\"", "\"", string, '\\'));
		rules.add(new WhitespaceRule(new WhitespaceDetector()));

		// Words start and continue with Java identifier characters; the final true makes matching
		// ignore case, so select and SELECT both get the keyword colour.
		WordRule wordRule = new WordRule(new IWordDetector() {
			public boolean isWordStart(char c) {
				return Character.isJavaIdentifierStart(c);
			}

			public boolean isWordPart(char c) {
				return Character.isJavaIdentifierPart(c);
			}
		}, other, true);
		addWords(wordRule, syntax.getKeywords(), keyword);
		addWords(wordRule, syntax.getPredicates(), keyword);
		addWords(wordRule, syntax.getTypes(), type);
		rules.add(wordRule);

		setRules(rules.toArray(new IRule[rules.size()]));
	}

	private static void addWords(WordRule rule, String[] words, IToken token) {
		for (int i = 0; i < words.length; i++)
			rule.addWord(words[i], token);
	}
}
