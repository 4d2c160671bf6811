package unnamed;

import java.util.Date;
import java.util.StringTokenizer;

/**
 * A single test of a value against an expected value, optionally
 * case-insensitive, with support for '*' and '?' wildcards.
 */
public final class Condition {

  private static final byte OPERATION_EQUAL = 0;
  private static final byte OPERATION_GTHAN = 1;
  private static final byte OPERATION_GE = 2;
  private static final byte OPERATION_LTHAN = 3;
  private static final byte OPERATION_LE = 4;
  private static final byte OPERATION_NOT_EQUAL = 5;
  private static final byte OPERATION_CONTAINS = 6;
  private static final byte OPERATION_BEGINS = 7;
  private static final byte OPERATION_ENDS = 8;
  private static final byte OPERATION_WILDCARD = 9;

  public final transient Object expected;
  public final transient byte operation;
  public final transient boolean caseSensitive;

  private final transient String[] parts;

  /**
   * Case-insensitive conditions store the expected value and the wildcard parts in lower case
   * once, so matches only has to lower-case the actual value.
   */
  public Condition(final byte operation, final Object value, final boolean caseSensitive) {

    this.caseSensitive = caseSensitive;
    this.operation = operation;

    Object valueLS;  // converted to lower case when case-insensitive
    if (this.caseSensitive) {
      valueLS = value;
    } else {
      if (value instanceof String) {
        valueLS = ((String)value).toLowerCase(StringUtils.getLocale());
      } else if (value instanceof NamedKey) {
        valueLS = new NamedKey(
            ((NamedKey)value).getName().toLowerCase(StringUtils.getLocale()),
            ((NamedKey)value).getKey().toLowerCase(StringUtils.getLocale()));
      } else {
        valueLS = value;
      }
    }
    this.expected = valueLS;

    if (this.operation == OPERATION_WILDCARD) {

      String valueS = StringUtils.toStringOrEmpty(value);
      // A value with '?' but no '*' becomes a single part that is matched at the start of the
      // text.
      if ((valueS.indexOf('*') > -1) || (valueS.indexOf('?') > -1)) {

        // split using asterisk as a delimiter
        final StringTokenizer tokenizer = new StringTokenizer(valueS, "*");

        // if first char is asterisk
        int tokenIndex = 0;
        // A leading '*' gives an empty first part, which matches at the start of any text, so the
        // first real part may occur anywhere.
        if (valueS.charAt(0) == '*') {
          tokenIndex = 1;
        }

        // StringTokenizer drops empty tokens, so "*a**b" yields ["", "a", "b"] and "a*b" yields
        // ["a", "b"].
        this.parts = new String[tokenizer.countTokens() + tokenIndex];

        if (tokenIndex == 1) {
          this.parts[0] = "";
        }

        while (tokenizer.hasMoreTokens()) {

          if (this.caseSensitive) {
            this.parts[tokenIndex] = tokenizer.nextToken();
          } else {
            this.parts[tokenIndex] =
              tokenizer.nextToken().toLowerCase(StringUtils.getLocale());
          }

          tokenIndex += 1;
        }

      } else {
        // Without '*' or '?' the value is compared whole, as text, in matches.
        this.parts = null;
      }

    } else {
      this.parts = null;
    }

  }

  public final boolean matches(final Object actual) {

    // With no expected value, EQUAL tests for an absent or empty actual and every other operation
    // tests for presence.
    if (null == expected) {
      // no expected value
      if (this.operation == OPERATION_EQUAL) {
        // is actual?
        return (null == actual || StringUtils.isBlank(actual.toString()));
      } else {
        // exists?
        return (actual != null);
      }
    }

    if (null == actual) {
      // no actual value, may as well return
      return false;
    }

    // both exist ----------------------------------------------------------//

    Object actualToCompare = actual;
    // A NamedKey compared with a String expected is compared by its string form.
    if ((actual instanceof NamedKey) && (expected instanceof String)) {
      actualToCompare = actualToCompare.toString();
    }

    if (this.caseSensitive) {
      if (!((actualToCompare instanceof NamedKey) ||
            (actualToCompare instanceof Number) ||
            (actualToCompare instanceof Date) ||
            (actualToCompare instanceof Boolean))) {
        // Convert to string because comparisons are string comparisons,
        // except for types whose own equals and compareTo are used.
        actualToCompare = StringUtils.toStringOrEmpty(actualToCompare);
      }

    } else {

      if (actualToCompare instanceof String) {
        actualToCompare = ((String)actualToCompare).toLowerCase(StringUtils.getLocale());
      } else if (actualToCompare instanceof NamedKey) {
        actualToCompare = new NamedKey(
            ((NamedKey)actualToCompare).getName().toLowerCase(StringUtils.getLocale()),
            ((NamedKey)actualToCompare).getKey().toLowerCase(StringUtils.getLocale()));
      } else {
        // Every other type, Numbers and Dates included, becomes a lower-case string, so ordering
        // compares text, e.g. "10" sorts before "9".
        actualToCompare =
            StringUtils.toStringOrEmpty(actualToCompare).toLowerCase(StringUtils.getLocale());
      }
    }

    switch (this.operation) {

      case OPERATION_EQUAL: {
        return actualToCompare.equals(this.expected);
      }

      case OPERATION_GTHAN: {
        // The expected value is the left operand, so this is true when expected orders after
        // actual.
        return (compareValues(this.expected, actualToCompare) > 0);
      }

      case OPERATION_GE: {
        return (compareValues(this.expected, actualToCompare) >= 0);
      }

      case OPERATION_LTHAN: {
        return (compareValues(this.expected, actualToCompare) < 0);
      }

      case OPERATION_LE: {
        return (compareValues(this.expected, actualToCompare) <= 0);
      }

      case OPERATION_NOT_EQUAL: {
        return !(actualToCompare.equals(this.expected));
      }

      case OPERATION_CONTAINS: {

        // indexOf returns index of position of first occurence of
        // searched string, else -1 if not found
        return (StringUtils.toStringOrEmpty(actualToCompare).indexOf(
                StringUtils.toStringOrEmpty(this.expected)) != -1);
      }

      case OPERATION_BEGINS: { //startsWith

        if (actualToCompare instanceof NamedKey &&
            this.expected instanceof NamedKey) {
          return ((NamedKey)actualToCompare).getKey().
                 startsWith(((NamedKey)this.expected).getKey());
        }

        if (actualToCompare instanceof String && this.expected instanceof String) {
          return ((String)actualToCompare).startsWith((String)this.expected);
        }

        // When the two sides are not both NamedKey or both String, the test passes.
        return true;
      }

      case OPERATION_ENDS: { //endsWith

        if (actualToCompare instanceof NamedKey &&
            this.expected instanceof NamedKey) {
          return (((NamedKey)actualToCompare).getKey().endsWith((
                   (NamedKey)this.expected).getKey()));
        }

        if (actualToCompare instanceof String && this.expected instanceof String) {
          return (((String)actualToCompare).endsWith((String)this.expected));
        }

        return true;
      }

      case OPERATION_WILDCARD: {

        String actualString = actualToCompare.toString();
        final String left2match = expected.toString();

        // Each '*'-separated part is searched for in turn in what
        // remains after the previous part matched.
        if (this.parts != null) {

          // the rest of the string after the first part
          String nextNodeName = matchSegment(this.caseSensitive ? actualString
            : actualString.toLowerCase(StringUtils.getLocale()),
            this.parts[0], true);

          // if the first segment did not match, there is no match
          boolean partMatched = (nextNodeName != null);
          if (partMatched) {

            // Only part 0 is anchored at the start; each later part may occur anywhere after the
            // previous match.
            for (int partIndex = 1; partIndex < this.parts.length; partIndex++) {

              nextNodeName = matchSegment(nextNodeName, this.parts[partIndex],
                                          false);

              if (null == nextNodeName) {
                partMatched = false;
                break;
              }
            }

          }

          // A pattern not ending in '*' must match up to the end of the text: a single part must
          // take the whole text, and a later last part must also match at the very end.
          if (partMatched && !left2match.endsWith("*")) {
            final String text = this.caseSensitive ? actualString
              : actualString.toLowerCase(StringUtils.getLocale());
            final String last = this.parts[this.parts.length - 1];
            partMatched = this.parts.length == 1 ? nextNodeName.length() == 0
              : matchSegment(text.substring(text.length() - last.length()), last, true) != null;
          }

          return partMatched;
        }

        return (actualString.equals(left2match));
      }

      default: {
        // An unknown operation code always matches.
        return true;
      }

    }
  }

  /**
   * Values of different classes that are not both NamedKey compare as 0, which makes GE and LE
   * true and GTHAN and LTHAN false.
   */
  private static int compareValues(final Object value0, final Object value1) {

    if (value1 instanceof Comparable && value0.getClass() == value1.getClass()) {
      return ((Comparable)value0).compareTo(value1);
    } else if (value0 instanceof NamedKey && value1 instanceof NamedKey) {
      return ((NamedKey)value0).compareByKey(value1);
    }
    return 0;

  }

  /**
   * Finds the segment (in which '?' stands for one character) in the text,
   * at its start or anywhere, and returns the text after the match, or null
   * if there is no match.
   */
  private static String matchSegment(final String sPatternFromEnd,
                                     final String segment,
                                     final boolean atStart) {

    // the rest of the text after the matched segment
    String nextNodePattern = null;

    int indexStart = segment.indexOf('?');

    // contains '?'
    if (indexStart > -1) {

      //determine the number of '?'s
      int indexNext = segment.indexOf('?', indexStart + 1);

      //create array of '?' parts
      int parts = 2; // always have at least two

      // while another wild card exists
      while ((indexNext > -1)) {
        // The count ends one above the number of '?', e.g. "a?b?c" gives 3 parts.
        parts  += 1;
        // scan past it
        indexNext = segment.indexOf('?', indexNext + 1);
      }

      String[] sParts = new String[parts];

      // copy original pattern
      String sPat2 = segment;

      // split the pattern at each '?'
      for (int i = 0; i < sParts.length - 1; i++) {
        // The loop runs once per '?', so indexOf always finds one here.
        sParts[i] = sPat2.substring(0, sPat2.indexOf('?'));
        sPat2 = sPat2.substring(sPat2.indexOf('?') + 1);
      }
      // the last part is the rest of the pattern
      sParts[sParts.length - 1] = sPat2;

      int s;
      boolean FINISHED = false;

      int startOfS = 0;
      if (!atStart) {
        // Only positions where the first part occurs can start a match, so only those are tried.
        startOfS = sPatternFromEnd.indexOf(sParts[0]);
      }

      // try each position of the first part; only position 0 when at start
      for (s = startOfS; (s != -1) && !FINISHED;
           s = atStart ? -1 : sPatternFromEnd.indexOf(sParts[0], s + 1)) {

        String sPattern2 = sPatternFromEnd.substring(s);
        // keep track of sParts index
        int sp = 0;

        // an empty part matches without taking any of the text
        while (sPattern2.startsWith(sParts[sp])) {
          String rest = sPattern2.substring(sParts[sp].length());

          // all parts matched
          if (sp == (sParts.length - 1)) {
            FINISHED = true;
            // Each '?' takes exactly one character, so the match spans segment.length() characters
            // from s; e.g. "a?c" found at 1 in "xabcd" leaves "d".
            nextNodePattern = sPatternFromEnd.substring(s + segment.length());
            break;
          }

          // no character left for the '?'
          if (rest.length() < 1) {
            // Running out of text here means any later start position has even less text left, so
            // the search stops.
            FINISHED = true;
            nextNodePattern = null;
            break;
          }

          // skip the one character matched by '?'
          sPattern2 = rest.substring(1);
          // next sParts (split text by '?')
          sp++;
        }
      }
    } else {

      if (atStart && sPatternFromEnd.startsWith(segment)) {
        nextNodePattern = sPatternFromEnd.substring(segment.length());
      } else if (!atStart && sPatternFromEnd.indexOf(segment) != -1) {
       nextNodePattern = sPatternFromEnd.substring(
           sPatternFromEnd.indexOf(segment) + segment.length());
     }
    }

    return nextNodePattern;
  }

}
