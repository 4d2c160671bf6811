/*
 * Properties used for UI texts. A missing or empty entry is logged and the key itself is returned.
 * %1 and %2 are filled with arguments, HTML-escaped when escapeMarkup is set. resolveArguments
 * rewrites a Result in place. Its plain placeholders replace the matching message with translated
 * text, and %n placeholders turn their messages into arguments inserted wherever %n appears in the
 * other messages.
 */
package unnamed;

import java.util.Properties;
import java.util.Vector;

public final class ResourceProperties extends Properties {

  private final boolean escapeMarkup;

  public ResourceProperties(boolean escapeHTML) {
    super();
    this.escapeMarkup = escapeHTML;
  }

  /* overwritten methods */

  public final String getProperty(String key) {
    // A null or empty key is returned unchanged without a lookup.
    String value = key;
    if (key != null && key.length() > 0) {
      value = super.getProperty(key);
      if (value == null || value.length() == 0) {
        Logger2.getInstance().logMessage(key, 1);
        value = key;
      }
    }
    return value;
  }

  public final String getProperty(String key, String arg0) {
    String result;
    result = getProperty(key);
    if (result != null) {
      final int idx;
      idx = result.indexOf("%1");
      // Only the first occurrence of %1 is replaced.
      if (idx > -1)
        result = result.substring(0, idx) + escapeHtml(arg0) + result.substring(idx+2);
    }
    return result;
  }

  public final String formatProperty(String key, String arg0, String arg1) {
    String result;
    result = getProperty(key, arg0);
    if (result != null) {
      final int idx;
      idx = result.indexOf("%2");
      if (idx > -1)
        result = result.substring(0, idx) + escapeHtml(arg1) + result.substring(idx+2);
    }
    return result;
  }

  /**
   * E.g. placeholders [err.open, %1] and messages [x, file.txt]. Message 0 becomes the text of
   * err.open, say "Cannot open %1", and argCount becomes 1. args[0] is "file.txt". The %1 pair is
   * then removed, giving "Cannot open file.txt", and placeholders becomes null.
   */
  public final Result resolveArguments(Result toClarify) {
    final Vector messages, keys;
    keys = toClarify == null ? null: toClarify.placeholders;
    final int max;
    max = keys == null ? 0: keys.size();
    if (max > 0) {
      messages = toClarify.messages != null ? toClarify.messages: new Vector();
      final int min;
      String msg, key;
      // Only index pairs below both sizes are processed here; a message whose key has no
      // translation stays as it is.
      min = Math.min(messages.size(), max);
      String args[] = null;
      int argCount = 0;
      int i;
      for (i=0; i<min; i++) {
        key = StringUtils.toStringOrEmpty(keys.elementAt(i));
        if (key.length() >= 1) {
          if (key.charAt(0) == '%')
            argCount = Math.max(argCount, StringUtils.toInt((Object) key.substring(1)));
          else {
            msg = getProperty(key);
            if (!key.equals(msg))
              messages.setElementAt(msg, i);
          }
        }
      }
      // collect the messages given for percentage keys as arguments
      if (argCount > 0) {
        args = new String[argCount];
        for (i=0; i<min; i++) {
          key = StringUtils.toStringOrEmpty(keys.elementAt(i));
          if (key.length() > 0 && key.charAt(0) == '%')
            args[StringUtils.toInt((Object) key.substring(1))-1] = StringUtils.toTrimmedString(messages.elementAt(i));
        }
      }
      // drop empty messages and argument entries
      for (i=min-1; i>=0; i--) {
        final String msgStr;
        msgStr = StringUtils.toTrimmedString(messages.elementAt(i));
        if (msgStr == null || msgStr.length() == 0) {
          messages.removeElementAt(i);
          keys.removeElementAt(i);
        } else {
          key = StringUtils.toTrimmedString(keys.elementAt(i));
          if (key != null && key.length() > 0
              && key.charAt(0) == '%') {
            messages.removeElementAt(i);
            keys.removeElementAt(i);
          }
        }
      }
      // append messages for keys beyond the message list
      if (keys.size() > messages.size()) {
        // Keys left without a message are looked up and their text appended, but only when a
        // translation exists.
        for (i=messages.size(); i<keys.size(); i++) {
          key = StringUtils.toTrimmedString(keys.elementAt(i));
          if (key != null) {
            msg = getProperty(key);
            if (!key.equals(msg)) {
              messages.addElement(msg);
            }
          }
        }
      }
      // substitute further placeholders
      if (args != null) {
        for (i=0; i<messages.size(); i++) {
          int idx, argIndex;
          msg = StringUtils.toStringOrEmpty(messages.elementAt(i));
          idx = msg.indexOf('%');
          if (idx > -1) {
            do {
              // Only a single digit within 1..args.length is substituted. The search resumes after
              // the inserted text, so a % inside an argument is not expanded again.
              argIndex = idx+1 < msg.length() ? Character.digit(msg.charAt(idx+1), 10) : -1;
              if (argIndex >= 1 && argIndex <= args.length) {
                final String arg = String.valueOf(escapeHtml(args[argIndex-1]));
                msg = msg.substring(0, idx) + arg + msg.substring(idx+2);
                idx = msg.indexOf('%', idx + arg.length());
              } else
                idx = msg.indexOf('%', idx+1);
            } while (idx > -1);
            messages.setElementAt(msg, i);
          }
        }
      }
      toClarify.messages = messages;
      toClarify.placeholders = null;
    }
    return toClarify;
  }

  /**
   * Replaces '<' and '>' with "&lt;" and "&gt;" and keeps '&' as is. Walks from the end so that
   * insertions do not shift characters still to be checked.
   */
  public String escapeHtml(String toClarify) {
    // Without escapeMarkup, or for null input, the argument is returned unchanged.
    String result = toClarify;
    if (escapeMarkup && toClarify != null) {
      final StringBuffer hold;
      int idx;
      hold = new StringBuffer(toClarify);
      idx = hold.length()-1;
      while (idx >= 0) {
        switch (hold.charAt(idx)) {
          case '<':
            hold.setCharAt(idx, '&');
            hold.insert(idx+1, "lt;");
            break;
          case '>':
            hold.setCharAt(idx, '&');
            hold.insert(idx+1, "gt;");
            break;
          default:
            break;
        }
        idx--;
      }
      result = hold.toString();
    }
    return result;
  }

}
