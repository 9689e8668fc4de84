/*
 * Builds a tag value from the cell value's toString(), or from null when the value is null.
 * getFormatType is inherited from the plain text formatter, so this formatter reports TEXT.
 */
package com.dalmedex.icebox.icecore.reporttable.data.formatters;

import com.dalmedex.icebox.icecore.reporttable.data.providers.values.ReportTableTagValue;
import com.dalmedex.icebox.icecore.reporttable.data.providers.values.ReportTableValue;

import java.util.List;

/**
 * Just like a regular text we'll pass the object through {@code toString()}
 * 
 *
 */
public class TagReportTableFormatter extends PlainTextReportTableFormatter {

  public TagReportTableFormatter(List<String> formatterArguments) {
    super(formatterArguments);
  }

  public ReportTableValue format(ReportTableValue valueToFormat) {
    String formattedValue = null;
    if (valueToFormat.getValue() != null) {
      formattedValue = valueToFormat.getValue().toString();
    }

    return new ReportTableTagValue(formattedValue);
  }
}
