/*
 * Reads XML by splitting the text at angle brackets and treating each token as a tag. Each start
 * tag and its attributes go to the ObjectFactory registered under the tag's name in allParsers,
 * and the objects it creates are kept on a stack. A factory receives a copy of that stack, so it
 * sees the objects of enclosing tags. The result is the last self-closing tag's object or the
 * object popped by the last end tag. unescapeXml decodes the five predefined entities and decimal
 * character references in attribute names and values.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Stack;
import java.util.StringTokenizer;

public final class XmlParser {
	/**
	 * These arrays run in parallel: entityNames[i] decodes to entityChars[i], and each name
	 * includes its semicolon.
	 */
	private final String entityNames[] = new String[] {"amp;", "apos;", "gt;", "lt;", "quot;"};
	private final char entityChars[] = new char[] {'&', '\'', '>', '<', '"'};

	public final Object parse(String xmlData, byte originalData[], Hashtable allParsers) throws IOException {
		StringTokenizer tokenizer = new StringTokenizer(xmlData, "<>");
		StringTokenizer attributeTokenizer;
		Object tagParserResult;
		Properties tagAttributes;
		boolean firstTag = true;
		String tag, attributeName;
		Stack parserStack = new Stack();
		Object result = null;
		int x1, x2, noValue;

		while (tokenizer.hasMoreTokens()) {
			tag = tokenizer.nextToken().trim();
			if (tag.length() != 0) {
				// The first non-empty token must be the XML declaration, or parsing fails.
				if (firstTag && !tag.startsWith("?xml")) {
					throw new IOException("This file is not a valid xml-file!");
				}
				firstTag = false;
				// Skipping the 10 characters of encoding=" gives the value start; the closing
				// quote is searched from one character later. A non-UTF-8 encoding re-decodes
				// originalData with that charset and restarts tokenizing; nextToken then drops the
				// first token. An unknown charset throws an IOException.
				if (tag.charAt(0) == '?' && originalData != null && tag.length() > 10) {
					if ((x1 = tag.indexOf("encoding=\"")) == -1 || (x2 = tag.indexOf('\"', x1 + 11)) == -1) {
						tag = null;
					} else {
						tag = tag.substring(x1 + 10, x2);
					}
					if (tag != null && !"UTF-8".equals(tag)) {
						tokenizer = new StringTokenizer(new String(originalData, tag), "<>");
						tokenizer.nextToken();
					}
					continue;
				} else if (tag.charAt(0) == '?') {
					continue;
				}
				// A comment containing < or > is split into several tokens, so tokens are skipped
				// until one ends with --. A length below 5 means the token is only the opening
				// <!--.
				if (tag.charAt(0) == '!' && tag.length() > 2 && tag.charAt(1) == '-' && tag.charAt(2) == '-') {
					if (tag.length() < 5 || !tag.endsWith("--")) {
						while (tokenizer.hasMoreTokens()) {
							tag = tokenizer.nextToken().trim();
							if (tag.length() > 1 && tag.endsWith("--")) {
								break;
							}
						}
					}
				} else if (tag.charAt(0) == '/') {
					// End tags pop only for registered names, and the popped object becomes the
					// result, so after the root element closes the result is the root's object.
					if (!parserStack.empty() && allParsers.get(tag.substring(1)) instanceof ObjectFactory) {
						result = parserStack.pop();
					}
				} else {
					// StringTokenizer skips empty tokens, so an empty value "" becomes _".
					// Example: a="" b="x" becomes a=_" b="x". The tokens are then a=_, b= and x,
					// so a gets "" and b gets x.
					while ((x1 = tag.indexOf("\"\"")) != -1) {
						tag = new StringBuffer().append(tag.substring(0, x1)).append("_\"").append(tag.substring(x1 + 2)).toString();
					}
					// x1 is reused here as the self-closing flag: 1 when the tag ends with a
					// slash.
					if (tag.charAt(tag.length() - 1) == '/') {
						x1 = 1;
						tag = tag.substring(0, tag.length() - 1).trim();
					} else {
						x1 = 0;
					}
					x2 = tag.indexOf(' ');
					tagAttributes = new Properties();
					if (x2 != -1) {
						attributeName = null;
						// Splitting at quotes alternates names ending with = and their values. A
						// name token without a trailing = is stored with an empty value.
						attributeTokenizer = new StringTokenizer(tag.substring(x2 + 1), "\"");
						while (attributeTokenizer.hasMoreTokens()) {
							if (attributeName == null) {
								noValue = (attributeName = attributeTokenizer.nextToken().trim()).charAt(attributeName.length() - 1) != '=' ?1:0;
								if (attributeName.lastIndexOf('=') != -1) {
									attributeName = attributeName.substring(0, attributeName.lastIndexOf('=')).trim();
								}
								if (noValue != 0) {
									tagAttributes.setProperty(unescapeXml(attributeName), "");
									attributeName = null;
								}
							} else {
								tagAttributes.setProperty(unescapeXml(attributeName), unescapeXml(attributeTokenizer.nextToken()));
								attributeName = null;
							}
						}
						tag = tag.substring(0, x2);
					}

					if (allParsers.get(tag) instanceof ObjectFactory) {
						try {
							// The factory gets a clone so that pushing or popping on it leaves the
							// parser's stack unchanged.
							tagParserResult = ((ObjectFactory) allParsers.get(tag)).create((Stack) parserStack.clone(), tag, tagAttributes);
						} catch (InstantiationException e) {
							throw ExceptionFactory.getInstance().wrapIO(e);
						}
						// A self-closing tag's object is returned as the result at once. An open
						// tag's object stays on the stack until its end tag.
						if (x1 != 0) {
							result = tagParserResult;
						} else {
							parserStack.push(tagParserResult);
						}
					} else {
						throw new IOException(new StringBuffer().append("No parser registered for this xml-element: ").append(tag).toString());
					}
				}
			}
		}
	   
		return result;
	}

	public final String unescapeXml(String elem) {
		int x1, newElem;
		StringBuffer result;
		String unescaped;
		int newChar;
		String subVal;
		boolean found;

		// A null input gives an empty string, and a string without & is returned as it is.
		x1 = elem == null?-1:elem.indexOf('&');
		
		if (elem == null) {
			unescaped = "";
		} else if (x1 == -1) {
			unescaped = elem;
		} else {
			result = new StringBuffer();
			newChar = 0;
			newElem = 0;

			// Stopping before length - 3 still reaches a four-character entity such as &gt; at the
			// very end. Example: a&lt;b gives a<b, and &#65; gives A.
			for (int p1 = x1; p1 < elem.length() - 3; p1++) {
				if (elem.charAt(p1) == '&') {
					x1 = -1;
					// A decimal reference is read up to the next semicolon (char 59). With no
					// semicolon x2 is -1, newChar becomes 0 and the reference is rejected. A
					// non-numeric body is logged and then tried as a named entity. On success x1
					// is the distance from & to the semicolon: for &#65; at 0, x1 is 4.
					if (elem.charAt(p1 + 1) == '#') {
						final int x2 = elem.indexOf(59, p1 + 2);
						try {
							newChar = x2 > p1 + 1?Integer.parseInt(elem.substring(p1 + 2, x2)):0;
							if (newChar > 0 && newChar <= Character.MAX_CODE_POINT) {
								x1 = x2 - p1;
							}
						} catch (NumberFormatException e) {
							Logger2.getInstance().logThrowable(e, 1);
						}
					}

					// For a named entity x1 is the name's length: for &gt; it is 3, so p1 moves
					// onto the semicolon.
					if (x1 == -1) {
						found = false;
						for (int i = 0; i < entityNames.length && !found; i++) {
							if (elem.startsWith(entityNames[i], p1 + 1)) {
								found = true;
								x1 = entityNames[i].length();
								newChar = entityChars[i];
							}
						}
					}

					// The plain text between the last decoded entity and this & is copied before
					// the decoded character. An unknown entity is not copied here but remains for
					// the tail copy below.
					if (x1 != -1) {
						if (p1 > newElem) {
							subVal = elem.substring(newElem, p1);
							result.append(subVal);
						}

						result.appendCodePoint(newChar);
						p1 += x1;
						newElem = p1 + 1;
					}
				}
			}

			// Appends whatever follows the last decoded entity, including any unknown entities
			// left as they were.
			if (elem.length() > 0 && newElem < elem.length()) {
				result.append(elem.substring(newElem, elem.length()));
			}
			unescaped = result.toString();
		}
	
		return unescaped;
	}
}
