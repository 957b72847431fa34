package com.melmetra.login.util;

import java.util.ArrayList;
import java.util.List;

public class StringUtils {
  
  /** State in which any input is buffered */
  private static final int STATE_NEUTRAL     = 0;

  /** State once a tag has started 
   *  Waiting for a character of the a-z range to call already a GT a tag */
  private static final int STATE_TAG_STARTED = 1;

  /** State once it is said that we know this is a tag */
  private static final int STATE_VALID_TAG   = 2;

  /** State that it is not a valid tag */
  private static final int STATE_INVALID_TAG = 3;
  
  private StringUtils() {
  }
  /**
   * Remove any occurrences of the char from the string
   */
  public static String remove(String str, char remove) {
    return org.apache.commons.lang.StringUtils.remove(str, remove);
  }

  /**
   * replace any occurrences of <i>what</i> with by <i>by</i> in <i>s</i>
   */
  public static String replaceAll(String s, String what, String by) {
   return org.apache.commons.lang.StringUtils.replace(s, what, by);
  }

  public static String neverNull(String s) {
    if (s == null) {
      return "";
    }
    return s;
  }

  public static String neverNull(Object o) {
    if (o == null) {
      return "";
    }
    return o.toString();
  }

  /**
   * trim that does't fail and returns null instead of "".
   *
   * @return null if passed null or if trim creates a void string, trim()
   *         otherwise Throws no NullPointerExceptions
   */
  public static String trimNoVoid(String s) {
    if (s == null) {
      return s;
    }
    String ret = s.trim();
    if (ret.length() == 0) {
      return null;
    }
    return ret;
  }
  
  /**
   * 
   * trims whitespace and non breakable spaces (nbsps) at start and end of the given string
   * 
   * @param str
   * @return
   */
  public static String trimNbsp(String str) {
    int tokenLen = str.length();
    int skipHead = 0;
    for (int i = 0; i < tokenLen; i++) {
      char ch = str.charAt(i);
      // Every char up to and including the plain space (0 to 32) counts as whitespace, along with
      // the no-break spaces listed below.
      if (ch > ' ' && !isNonBreakingSpace(ch)) {
        break;
      }
      skipHead++;
    }
    int skipTail = 0;
    // Stopping above skipHead keeps the two scans from overlapping, so an all-blank string yields
    // "" rather than a negative substring range.
    for (int i = tokenLen - 1; i > skipHead; i--) {
      char ch = str.charAt(i);
      if (ch > ' ' && !isNonBreakingSpace(ch)) {
        break;
      }
      skipTail++;
    }
    return str.substring(skipHead, str.length() - skipTail);
  }
  
  private static boolean isNonBreakingSpace(char ch) {
    return ch == 160     // no break
        || ch == 8199    // figure space
        || ch == 8239    // narrow no-break space
        || ch == 8288    // WORD JOINER (0x2060)
        || ch == 65279;  // ZERO WIDTH NO-BREAK SPACE (0xFEFF)
  }

  public static String toUpperCase(String string) {
    char strChar[]=string.toCharArray(); 
    for(int i=0, length=strChar.length; i< length; i++) {
      strChar[i] = Character.toUpperCase(strChar[i]);
    }
    return new String(strChar);
  }
  
  public static String abbreviate(String str, int maxWidth) throws IllegalArgumentException {
    if (str == null) {
      return null;
    }
    // A width below 4 would leave no room for any character besides "...".
    if (maxWidth < 4) {
      throw new IllegalArgumentException("Minimum abbreviation width is 4");
    }
    if (str.length() <= maxWidth) {
      return str;
    }
    // The result is exactly maxWidth long including the three dots, e.g. width 6 on "abcdefgh"
    // gives "abc...".
    return str.substring(0,maxWidth-3)+ "...";
  }

  public static String abbreviateMiddle(String str, int maxWidth) throws IllegalArgumentException {
    if (str == null) {
      return null;
    }
    if (maxWidth < 4) {
      throw new IllegalArgumentException("Minimum abbreviation width is 4");
    }
    if (str.length() <= maxWidth) {
      return str;
    }
    maxWidth -= 3; // appendix length
    // The odd remaining character goes to the head, e.g. width 8 leaves 5, so the head is 3 and
    // the tail is 2: "abcdefghij" becomes "abc...ij".
    int headLen = maxWidth/2 + maxWidth%2;
    int tailLen = maxWidth/2;
    return str.substring(0,headLen) + "..."
        + str.substring(str.length()-tailLen,str.length());
  }
  /**
   * Remove tags from a line by using a state machine approach.
   * 
   *         <ul>
   *         <li>No state: Any occurrence of '<' will change into state WakingUp</li>
   *         <li>WakingUp: A letter will eat all input from the beginning of the state transition will</li>
   *         <li>any other char are also eaten, but suppressed</li>
   *         <li>WakingUp: A slash also marks a valid tag</li>
   *         <li>Valid: A '>' will end this state</li>
   *         <li>Valid: A new '<' will start logging with this one the tag</li>
   *         <li>Invalid: A '<' ends this state and another '<' will be output</li>
   *         </ul>
   *         
   * Tag strings may not contain GT ('>') chars
   */
  public static final String removeTags(String str) {
    // Processing starts in the tag-started state right after the first '<', and everything before
    // it is copied unchanged.
    int start = str.indexOf('<'); // start keeps the start of tag or others
    if (start == -1) {
      return str;
    }
    char[] c = str.toCharArray();
    StringBuffer sb = new StringBuffer(c.length);
    sb.append(c, 0, start);
    // start records where a possible tag began so that unterminated tag text can be emitted later.
    int state = STATE_TAG_STARTED;
    for(int i = start + 1; i < c.length; i++) {
      switch (state) {
        case STATE_NEUTRAL:
          if (c[i] == '<') {
            state = STATE_TAG_STARTED;
            start = i;
          } else {
            sb.append(c[i]);
          }
          break;
        case STATE_TAG_STARTED:
          // Only an ASCII letter or '/' after '<' makes a tag, so "a < b" is kept while "<b>" is
          // removed.
          if (c[i] == '/' || (c[i] >= 'a' && c[i] <= 'z') || (c[i] >= 'A' && c[i] <= 'Z')) {
            state = STATE_VALID_TAG;
          } else if (c[i] == '>') {
            sb.append("<>");
            state = STATE_NEUTRAL;
            start = -1;
          } else {
            sb.append('<');
            sb.append(c[i]);
            state = STATE_INVALID_TAG;
            start = -1;
          }
          break;
        case STATE_VALID_TAG:
          if (c[i] == '>') {
            state = STATE_NEUTRAL;
            start = -1;
          } else if (c[i] == '<') {
            // A second '<' before '>' means the earlier text was not a tag, so it is restored and
            // a new tag begins at this '<'.
            sb.append(c, start, i - start);
            state = STATE_TAG_STARTED;
            start = i;
          }
          break;
        case STATE_INVALID_TAG:
          if (c[i] == '<') {
            sb.append('<');
          } else {
            sb.append(c[i]);
            state = STATE_NEUTRAL;
          }
          break;
        default:
          /* keep state */
      }
    }
    // A tag left open at the end of input is kept verbatim, e.g. "x<b" returns "x<b".
    if (start != -1) {
      sb.append(c, start, c.length - start);
    }
    return sb.toString();
  }

  public static final String toLowerCase(String str) {
    char strChar[]=str.toCharArray(); 
    for(int i=0, length=strChar.length; i< length; i++) {
      strChar[i] = Character.toLowerCase(strChar[i]);
    }
    return new String(strChar);
  }

  public static final String firstcap(String str) {
    char[] carray = str.toCharArray();
    boolean nextCap = true;
    for (int i = 0; i < carray.length; i++) {
      char c = carray[i];
      if (nextCap) {
        carray[i] = Character.toUpperCase(c);
      } else {
        carray[i] = Character.toLowerCase(c);
      }
      // The next character is capitalised after any non-letter-or-digit, e.g. "o'neil-smith"
      // becomes "O'Neil-Smith".
      nextCap = true;
      if (Character.isLetterOrDigit(c)) {
        nextCap = false;
      }
    }
    return new String(carray);
  }

  public static String nl2br(String str) {
    return str.replaceAll("(\r\n|\r|\n)", "<br />");
  }
  
  public static String nl2brSwing(String str) {
    return str.replaceAll("(\r\n|\r|\n)", "<br>");
  }
  
  public static String splitByMaxCharsHtml(int maxChars, String string) {
    return splitByMaxCharsHtml(maxChars, string, true);
  }
  
  public static String splitByMaxCharsHtml(int maxChars, String string, boolean removeExistingNewlines) {
    String text = splitByMaxChars(maxChars, string, removeExistingNewlines);
    text = nl2brSwing(text);
    text = "<html>" + text + "</html>";
    return text;
  }
  
  /**
   * moves the breakpoint to the next space character
   */
  public static String splitByMaxChars(int maxChars, String string) {
    return splitByMaxChars(maxChars, string, true);
  }
  
  /**
   * moves the breakpoint to the next space character
   */
  public static String splitByMaxChars(int maxChars, String string, boolean removeExistingNewlines) {
    // Strings that are null or already short enough return before the negative check, so a
    // negative maxChars only throws for longer text.
    if (string == null || string.length() <= maxChars) {
      return string;
    }
    if (maxChars < 0) {
      throw new IllegalArgumentException("maxChars must not be negative!");
    }
    if (maxChars == 0) {
      return string;
    }
    if (removeExistingNewlines) {
      string = removeNewLines(string);
    }
    List<String> newStrings = new ArrayList<>();
    String currentString = "";
    String word = "";
    boolean addAtNextBlank = false;
    int charCountPerLine = 0;
    boolean inTag = false;
    nextChar:
    for (int i=0; i<string.length(); i++) {
      boolean nextSignStartsATag = string.charAt(i)=='<';
      if (nextSignStartsATag) {
        if (string.length() - i >= 4) {
          // A "<br>" or "</tr>" is not swallowed here because the branches below handle it. With
          // exactly four chars left, tagIsNotAClosing_TR stays false, so a tag there is not
          // swallowed.
          boolean tagIsNotA_BR = !string.substring(i, i+4).equals("<br>");
          boolean tagIsNotAClosing_TR = false;
          if (string.length() - i >= 5) {
            tagIsNotAClosing_TR = !string.substring(i, i+5).equals("</tr>");
          }
          
          if (tagIsNotA_BR && tagIsNotAClosing_TR) {
            // the whole tag goes into the word without counting towards the line length
            while (true) {
              if (i>= string.length()) {
                continue nextChar;
              }
              if (string.charAt(i) == '>') {
                word+=string.charAt(i);
                continue nextChar;
              }
              word += string.charAt(i);
              i++;
            }
          }
        }
      }
      
      if (string.charAt(i) == ' ') {
        if (addAtNextBlank) {
          newStrings.add(currentString + word); // 'Verschiebungs'-Logik in grossen Zeilen
          currentString = "";
          word = "";
          charCountPerLine = 0;
          addAtNextBlank = false;
        }
        else {
          currentString = currentString + word;
          word = "";
        }
      }
      // Breaks happen only at word boundaries. A line with no finished word yet is flagged and
      // broken at the next blank instead.
      if (charCountPerLine > maxChars) {
        if ("".equals(currentString)) {
          addAtNextBlank = true;
        }
        else {
          newStrings.add(currentString); // 'Verschiebungs'-Logik in grossen Zeilen
          currentString = "";
          charCountPerLine = word.length();
        }
      }
      
      if (string.charAt(i)=='<') {
        inTag = true;
      } else if (string.charAt(i)=='>'){
        inTag = false;
      }
      
      if (string.charAt(i) == '\n') {
        currentString = currentString + word;
        newStrings.add(currentString);
        currentString = "";
        word = "";
        charCountPerLine = 0;
        inTag = false;
      }
      else if (string.length() >= i+4 && string.substring(i, i+4).equals("<br>")) {
        currentString = currentString + word;
        newStrings.add(currentString);
        addAtNextBlank = false;
        currentString = "";
        word = "";
        charCountPerLine = 0;
        // Skip past the rest of "<br>", since the loop adds the final increment.
        i=i+3;
        inTag = false;
      }
      else if (string.length() >= i+5 &&  string.substring(i, i+5).equals("</tr>")) {
        addAtNextBlank = false;
        word += string.substring(i, i+5);
        charCountPerLine = 0;
        i=i+4;
        inTag = false;
      }
      else {
        word += string.charAt(i);
        if (!inTag) {
          charCountPerLine++;
        }
      }
    }
    if (!word.equals("")) {
      currentString = currentString + word;
      newStrings.add(currentString);
    }
    String output = "";
    for (int i=0; i<newStrings.size(); i++) {
      // Each line is trimmed, which drops the blanks left at break points.
      output = output + newStrings.get(i).trim();
      if (i!=newStrings.size()-1) {
        output += '\n';
      }
    }
    return output;
  }

  public static String splitInLines(int lineCount, String string) {
    if (string == null) {
      return null;
    }
    if (lineCount <= 0) {
      return string;
    }
    string = removeNewLines(string);
    int charCount = string.length();
    // The target length per line comes from integer division, e.g. 25 chars in 3 lines gives 8.
    // Each line then ends at the first space at or after position breakPoint*n-1.
    int breakPoint = charCount / lineCount;
    List<String> newStrings = new ArrayList<>();
    int currentLine = 1;
    String currentString = "";
    for (int i=0; i<charCount; i++) {
      // Once this line's limit is passed, every later space ends a line, so lines can run long
      // when words are long.
      if (i==breakPoint*currentLine-1 || i==breakPoint*currentLine || i>breakPoint*currentLine) {
        if (string.charAt(i)==' ') {
          newStrings.add(currentString+"\n");
          currentString = "";
          currentLine++;
        }
        else {
          currentString = currentString + string.charAt(i);
        }
      }
      else {
        currentString = currentString + string.charAt(i);
      }
    }
    if (!currentString.equals("")) {
      newStrings.add(currentString);
    }
    String output = "";
    for (int i=0; i<newStrings.size(); i++) {
      output = output + newStrings.get(i);
    }
    return output;
  }
  
  public static String removeNewLines(String string) {
    // A newline and its neighbouring single spaces collapse into one space, so "a \n b" becomes "a
    // b".
    return string.replaceAll("( \n | \n|\n |\n)", " ");
  }
  
  /**
   * @param str
   * @return
   * @see org.apache.commons.lang.StringUtils#isEmpty(java.lang.String)
   */
  public static boolean isEmpty(String str) {
    return org.apache.commons.lang.StringUtils.isEmpty(str); 
  }

}
