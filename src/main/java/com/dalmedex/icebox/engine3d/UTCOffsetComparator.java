/*
 * Orders time-zone labels by the (UTC±hh:mm) offset found in each label, counts labels without an
 * offset as zero, and breaks ties by ordinary string order.
 */
package com.dalmedex.icebox.engine3d;

import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UTCOffsetComparator implements Comparator<String> {

   @Override
   public int compare(String o1, String o2) {
      double offsetValue1 = getUTCOffset(o1);
      double offsetValue2 = getUTCOffset(o2);
      // Example: -5.5 against 1.0 gives signum -1; casting the signum rather than the raw
      // difference keeps offsets under one hour apart from truncating to 0.
      if(offsetValue1!=offsetValue2) {
         return (int) Math.signum(offsetValue1 - offsetValue2);
      }else {
         return o1.compareTo(o2);
      }
   }

   private static double getUTCOffset(String timeZoneString) {
      // Requires a sign, and allows hours 00 to 19 and minutes 00 to 59.
      String offsetString = "[-+][0-1][0-9]\\:[0-5][0-9]";
      // Also matches a bare (UTC), which then yields 0 because the inner search finds no offset.
      Matcher matcher = Pattern.compile("\\(UTC("+offsetString+")?\\)").matcher(timeZoneString);
      if(matcher.find()) {
         String utcString = matcher.group();
         matcher = Pattern.compile(offsetString).matcher(utcString);

         if(matcher.find()) {
            String[] hourMinute = matcher.group().split("\\:");
            if(hourMinute.length == 2) {
               try {
                  double hours = Double.parseDouble(hourMinute[0]);
                  double mins = Double.parseDouble(hourMinute[1]);
                  // minutes carry the sign of the hour part
                  return hourMinute[0].startsWith("-") ? hours - mins / 60 : hours + mins / 60;
               }catch(NumberFormatException e) {
                  return 0;
               }
            }
         }
      }
      return 0;
   }
}
