/*
 * Text value that orders tags naturally. It splits the text into alternating runs of digits and
 * non-digits, then compares those runs pairwise. The split happens once in the constructor, which
 * casts the value to String, and the runs are kept for every later comparison. Digit runs become
 * float parts and other runs become string parts; at any position, a number sorts before text.
 */
package com.dalmedex.icebox.icecore.reporttable.data.providers.values;

import java.util.ArrayList;
import java.util.List;

public class ReportTableTagValue extends ReportTableTextValue {

    private final List<TagPart> parts;

    public ReportTableTagValue(Object value) {
        
        super(value);
        // A non-String value throws ClassCastException here; null is allowed and yields no parts.
        this.parts = compileTagParts((String) value);
    }

    @Override
    public int compareTo(ReportTableTextValue other) {

        // Assumes the other value is also a tag value; any other text value throws
        // ClassCastException.
        ReportTableTagValue otherTagValue = (ReportTableTagValue) other;
        List<TagPart> otherParts = otherTagValue.parts;

        int result = 0;
        int nbParts = Math.min(this.parts.size(), otherParts.size());
        for (int i = 0; i < nbParts; ++i) {
            result = this.parts.get(i).compareTo(otherParts.get(i));
            if (result != 0) {
                return result;
            }
        }

        // When every shared part matches, the value with fewer parts sorts first, e.g. "A1" [A, 1]
        // comes before "A1b" [A, 1, b] because 2 - 3 is negative.
        return this.parts.size() - otherParts.size();
    }

    private List<TagPart> compileTagParts(String value) {

        List<TagPart> tagParts = new ArrayList<>();

        if ((value == null) || value.isEmpty()) {
            return tagParts;
        }

        // A run grows while each character's digit test matches that of the run's first character,
        // and it is emitted when the test flips, e.g. "AB12C" gives "AB", 12, "C".
        char[] chars = value.toCharArray();
        boolean currentPartIsNumeric = Character.isDigit(chars[0]);
        String currentPart = chars[0] + "";

        for (int i = 1; i < chars.length; ++i) {

            char charAt = chars[i];
            boolean characterIsNumeric = Character.isDigit(charAt);
            if (currentPartIsNumeric == characterIsNumeric) {
                currentPart += charAt;
            } else {

                if (currentPartIsNumeric) {
                    // Leading zeros vanish in the conversion, so the runs "007" and "7" compare
                    // equal as parts.
                    tagParts.add(new TagNumericPart(Float.parseFloat(currentPart)));
                } else {
                    tagParts.add(new TagStringPart(currentPart));
                }

                currentPart = charAt + "";
                currentPartIsNumeric = characterIsNumeric;
            }
        }

        // Emits the last run, which the loop never flushes because no change follows it.
        if (currentPartIsNumeric) {
            tagParts.add(new TagNumericPart(Float.parseFloat(currentPart)));
        } else {
            tagParts.add(new TagStringPart(currentPart));
        }

        return tagParts;
    }

    private abstract static class TagPart implements Comparable<TagPart> {

        public abstract boolean isNumeric();

        @Override
        public int compareTo(TagPart other) {

            // For parts of different sorts, a numeric part comes before a string part; for two
            // parts of the same sort this returns 0 so the subclass can refine the result.
            if (this.isNumeric() && !other.isNumeric())
                return -1;
            
            if (!this.isNumeric() && other.isNumeric())
                return 1;
            
            return 0;
        }
    }

    private static class TagNumericPart extends TagPart {

        private final float part;

        public TagNumericPart(float part) {
            this.part = part;
        }

        @Override
        public boolean isNumeric() {
            return true;
        }

        @Override
        public int compareTo(TagPart other) {

            int result = super.compareTo(other);
            if (result == 0) {
                // The cast holds because the base comparison returns 0 only when both parts are
                // numeric; the rounded sign gives -1, 0 or 1, e.g. 9 versus 10 gives -1, so "x9"
                // sorts before "x10".
                result = Math.round(Math.signum(this.part - ((TagNumericPart)other).part));
            }
            return result;
        }
    }

    private static class TagStringPart extends TagPart {

        private final String part;

        public TagStringPart(String part) {
            this.part = part;
        }

        @Override
        public boolean isNumeric() {
            return false;
        }

        @Override
        public int compareTo(TagPart other) {

            int result = super.compareTo(other);
            if (result == 0) {
                String otherPart = ((TagStringPart)other).part;

                // Shorter text sorts first whatever its letters, so "Z" comes before "AB"; only
                // runs of equal length fall back to character order.
                int length = this.part.length() - otherPart.length();
                if (length == 0) {

                    // Regular string comparison
                    result = this.part.compareTo(otherPart);
                } else {
                    result = length;
                }
            }
            return result;
        }
    }
}
