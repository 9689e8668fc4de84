package net.dalmedex.icebox.catalogWizard.utility;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;

/**
 * <p>
 * XMLUtility is a static helper class that offers some useful XML manipulation methods.
 * </p>
 */
public class XMLUtility
{
   // ~ Static fields/initializers =============================================

   private static final String xmlStart = "<";
   /**
    * Tag delimiters. No attributes are ever written.
    */
   private static final String xmlEnd = ">";
   private static final String xmlEndStart = "</";

   // ~ Methods ================================================================

   /**
    * This method will write the given tag/element name, and given value to the given BufferedWriter. It will add CData encapsulation around the value
    * 
    * @param writer
    * @param tag
    * @param value
    * @param tabs
    */
   public static void writeXMLLineCData(BufferedWriter writer, String tag, String value, int tabs)
   {
      // The value goes inside CDATA without escaping, so a value containing "]]>" ends the section
      // early.
      try
      {
         writer.write(makeTabs(tabs) + xmlStart + tag + xmlEnd);
         writer.write("<![CDATA[");
         writer.write(value);
         writer.write("]]>");
         writer.write(xmlEndStart + tag + xmlEnd + "\n");
      }
      catch (IOException e)
      {
         // Write errors are only printed, so callers cannot tell that the output is incomplete.
         e.printStackTrace();
      }
   }

   /**
    * This method will write the given tag/element name, and given value to the given BufferedWriter.
    * 
    * @param writer
    * @param tag
    * @param value
    * @param tabs int tabs is the indent level of the xml segment. ie. the higher the number, the farther right in the xml file the tag will be in.
    */
   public static void writeXMLLine(BufferedWriter writer, String tag, String value, int tabs)
   {
      // A null value writes nothing at all, not even an empty element.
      if (value == null) { return; }
      try
      {
         writer.write(makeTabs(tabs) + xmlStart + tag + xmlEnd);
         // The value is written as given. Pass it through XMLEncode first if it may contain an
         // ampersand.
         writer.write(value);
         writer.write(xmlEndStart + tag + xmlEnd + "\n");
      }
      catch (IOException e)
      {
         e.printStackTrace();
      }
   }

   /**
    * Use this method to start an xml segment...surround what it encapsulates between this and endSegment
    * 
    * @param writer
    * @param tag
    * @param tabs int tabs is the indent level of the xml segment. ie. the higher the number, the farther right in the xml file the tag will be in.
    */
   public static void startXMLSegment(BufferedWriter writer, String tag, int tabs)
   {
      try
      {
         writer.write(makeTabs(tabs) + xmlStart + tag + xmlEnd + "\n");
      }
      catch (IOException e)
      {
         e.printStackTrace();
      }
   }

   /**
    * Call to close an xml segment.
    * 
    * @param writer
    * @param tag
    * @param tabs
    */
   public static void endXMLSegment(BufferedWriter writer, String tag, int tabs)
   {
      try
      {
         writer.write(makeTabs(tabs) + xmlEndStart + tag + xmlEnd + "\n");
      }
      catch (IOException e)
      {
         e.printStackTrace();
      }
   }

   /**
    * Returns the inner content of an xml tag...first occurrence.
    * 
    * @param tag
    * @param xml
    * @return
    */
   public static String readXMLSegment(String tag, String xml)
   {
      int beginIndex = 0;
      int endIndex = 0;
      // Skips "<tag>": for "<name>x</name>", 0 + 4 + 2 = 6, which is the index of x.
      beginIndex = xml.indexOf(xmlStart + tag + xmlEnd) + tag.length() + 2;
      // The search for the close tag starts after the open tag, so an earlier stray close tag is
      // ignored.
      endIndex = xml.indexOf(xmlEndStart + tag + xmlEnd, beginIndex);
      if (beginIndex == -1 || endIndex == -1) { return null; }
      if (endIndex > xml.length())
      {
         endIndex = xml.length();
      }
      return xml.substring(beginIndex, endIndex);
   }
   
   /**
    * Returns the inner content of an xml tag...first occurrence.
    * 
    * @param tag
    * @param xml
    * @return
    */
   public static String readXMLSegmentCData(String tag, String xml)
   {
      int beginIndex = 0;
      int endIndex = 0;
      int startTagIndex = xml.indexOf(xmlStart + tag + xmlEnd);
      // Assumes the CDATA marker directly follows the open tag. The 9 characters of "<![CDATA["
      // are skipped.
      beginIndex = startTagIndex + tag.length() + 2 + "<![CDATA[".length();
      int endTagIndex = xml.indexOf(xmlEndStart + tag + xmlEnd, beginIndex);
      // Stops 3 characters before the close tag to drop "]]>".
      endIndex = endTagIndex - "]]>".length();
      if (startTagIndex == -1 || endTagIndex == -1) { return null; }
      if (endIndex > xml.length())
      {
         endIndex = xml.length();
      }
      return xml.substring(beginIndex, endIndex);
   }

   /**
    * Use this method to return the inner content of a single tag.
    * 
    * @param tag
    * @param xml
    * @param offset The index of the xml string from which to start the search...used in while loops to find multiple occurrences.
    * @return
    */
   public static String readXMLSegment(String tag, String xml, int offset)
   {
      // Offset must lie between 0 and xml.length(). Indexes below are relative to the cut string.
      String temp = xml.substring(offset);
      int beginIndex = 0;
      int endIndex = 0;
      beginIndex = temp.indexOf(xmlStart + tag + xmlEnd) + tag.length() + 2;
      endIndex = temp.indexOf(xmlEndStart + tag + xmlEnd, beginIndex);

      if (beginIndex > endIndex || beginIndex == -1 || endIndex == -1) { return null; }
      return temp.substring(beginIndex, endIndex);
   }

   /**
    * This method will build a String of tabs. Use to format XML. (tabs + tag + value + xmlEndStart + tag + xmlEnd + "\n")
    * 
    * @param tabs
    * @return
    */
   public static String makeTabs(int tabs)
   {
      // Zero or a negative count gives an empty string.
      String temp = "";
      for (int i = 0; i < tabs; i++)
      {
         temp += "\t";
      }
      return temp;
   }

   /**
    * This method finds all occurrences of a given tag/element name. eg.
    * 
    * <element>blah</element> would return an ArrayList<String> consisting of ("blah")
    * 
    * @param tag
    * @param xml
    * @return A list of Strings containing only the inner values of the given tag in the xml...
    */
   public static ArrayList<String> getAllOccurences(String tag, String xml)
   {
      ArrayList<String> occurrences = new ArrayList<String>();
      if (xml == null || xml.equals(""))
         return occurrences;

      // This is the length of "<tag>", e.g. 5 for "abc".
      int tagLen = tag.length() + 2;

      ArrayList<Integer> indexesOfStart = getAllIndexes(xml, "<" + tag + ">");
      ArrayList<Integer> indexesOfEnd = getAllIndexes(xml, "</" + tag + ">");

      for (int i = 0; i < indexesOfStart.size(); i++)
      {
         // The i-th open tag is paired with the i-th close tag. This only holds if elements of
         // this tag are not nested and each one is closed.
         String temp = xml.substring(indexesOfStart.get(i) + tagLen, indexesOfEnd.get(i));
         occurrences.add(temp);
      }

      return occurrences;
   }

   /**
    * This method will find all occurrences of the given tag in the given xml string and place the inner content of each occurrence into an array list.
    * 
    * @param tag
    * @param xml
    * @return
    */
   public static ArrayList<String> getAllOccurences2(String tag, String xml)
   {
      int offset = 0;
      ArrayList<String> occurrences = new ArrayList<String>();

      while (xml.contains(tag) && offset < xml.length())
      {
         String temp = XMLUtility.readXMLSegment(tag, xml);
         if (temp == null) { return occurrences; }
         occurrences.add(temp);
         // offset is relative to the remaining xml, which is cut after each match
         offset = (xml.indexOf(xmlStart + tag + xmlEnd) + temp.length() + (tag.length() * 2) + 5);
         if (offset > xml.length())
         {
            offset = xml.length();
         }
         xml = xml.substring(offset);
      }

      return occurrences;
   }

   /**
    * This method will count the number of occurrences of one string in another.
    * 
    * @param original
    * @param searchString
    * @return
    */
   public static int countOccurrences(String original, String searchString)
   {
      int index = 0;
      int count = 0;
      while ((index = original.indexOf(searchString, index)) != -1)
      {
         // Advancing by one character counts overlapping matches: "aa" occurs twice in "aaa".
         index++;
         count++;
      }
      return count;
   }

   /**
    * This method will return the start indexes (each corresponding to the beginning of a successful match) of all matches of a given searchString in an original string.
    * 
    * @param original
    * @param searchString
    * @return
    */
   public static ArrayList<Integer> getAllIndexes(String original, String searchString)
   {
      ArrayList<Integer> start = new ArrayList<Integer>();
      int index = 0;
      int count = 0;
      while ((index = original.indexOf(searchString, index)) != -1)
      {
         start.add(index);
         // Matches may overlap: "aa" in "aaa" gives [0, 1].
         index++;
         count++;
      }
      return start;
   }

   /**
    * Encodes a string so that it doesn't interfere with xml syntax.
    * 
    * @param input
    * @return
    */
   public static String XMLEncode(String input)
   {
      StringBuffer result = new StringBuffer();
      char ch = 'q';
      if (input != null)
      {
         for (int i = 0; i < input.length(); i++)
         {
            ch = input.charAt(i);
            switch (ch)
            {
            
            // Only the ampersand is replaced. Angle brackets and quotes pass through unchanged.
            // Null input gives an empty string.
            case '&':
               result.append("&amp;");
               break;
            default:
                  result.append(ch);
               break;
            }
         }
      }
      return result.toString();
   }

}
