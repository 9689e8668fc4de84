package net.dalmedex.icecore.icecad.ice.tree;

import java.util.Arrays;

/**
 * Used to calculate the column widths of a table based off the text of its cells
 */
public class IceCadTableColumnWidthManager {

  private float columnMultiplier = 1.0f;
  private float singleMinColumnWidth = 0.0f;
  private Float[] minColumnWidths;
  private Float[] maxColumnWidths;
  private Float[] calculatedColumnWidths;
  private Float[] userControlledColumnWidths;

  /**
   * size is the starting column count. processColumnWidth grows it for a columnNumber beyond it.
   */
  public IceCadTableColumnWidthManager(int size) {
    calculatedColumnWidths = new Float[size];
  }

  /**
   * charWidth and word must be non-null, because both are unboxed or measured.
   */
  public void processColumnWidth(int columnNumber, Float charWidth, String word) {
    Float calculatedWidth = null;

    /*
     * Processing for column width
     */
    float columnWidth = (charWidth * word.length() * columnMultiplier);
    // Width is charWidth * length * multiplier. For example, 4.0 * "Total"(5) * 1.0 = 20.0. With a
    // max of 15 it is clamped to 15.
    if (calculatedWidth == null || columnWidth > calculatedWidth) {
      Float maxColumnWidth = null;
      // Columns past the end of the max array have no upper bound.
      if (this.maxColumnWidths != null && columnNumber < this.maxColumnWidths.length)
        maxColumnWidth = this.maxColumnWidths[columnNumber];
      if (maxColumnWidth != null && columnWidth > maxColumnWidth)
        calculatedWidth = maxColumnWidth;
      else
        calculatedWidth = columnWidth;
    }

    /*
     * Processing for min column width
     */
    Float minColumnWidth = null;
    // The minimums are applied after the max clamp, so a minimum wins over a max. For example,
    // with max 15 and min 18 the result is 18.
    if (this.minColumnWidths != null && columnNumber < this.minColumnWidths.length)
      minColumnWidth = this.minColumnWidths[columnNumber];
    if (minColumnWidth != null && calculatedWidth < minColumnWidth)
      calculatedWidth = minColumnWidth;
    // singleMinColumnWidth is a floor for every column. It defaults to 0.
    if (singleMinColumnWidth > calculatedWidth)
      calculatedWidth = singleMinColumnWidth;

    if (columnNumber >= calculatedColumnWidths.length)
      calculatedColumnWidths = Arrays.copyOf(calculatedColumnWidths, columnNumber + 1);
    // A stored width only grows. A shorter word later never shrinks a column.
    if (calculatedColumnWidths[columnNumber] == null || calculatedWidth > calculatedColumnWidths[columnNumber])
      calculatedColumnWidths[columnNumber] = calculatedWidth;
  }

  public Float[] getColumnWidths() {
    // User widths replace the calculated ones outright, whatever their length. Call
    // validateUserColumnWidths first to drop a mismatched set.
    if (userControlledColumnWidths != null) {
      return userControlledColumnWidths;
    }
    return calculatedColumnWidths;
  }

  public void setColumnMultiplier(float columnMultiplier) {
    this.columnMultiplier = columnMultiplier;
  }

  public void setMaxColumnWidths(Float[] maxColumnWidths) {
    this.maxColumnWidths = maxColumnWidths;
  }

  public void setMinColumnWidths(Float[] minColumnWidths) {
    this.minColumnWidths = minColumnWidths;
  }

  public void setUserColumnWidths(Float[] userControlledColumnWidths) {
    this.userControlledColumnWidths = userControlledColumnWidths;
  }

  public void setMinimumSingleColumnWidth(float singleMinColumnWidth) {
    this.singleMinColumnWidth = singleMinColumnWidth;
  }

  public Float[] getUserColumnWidths() {
    return this.userControlledColumnWidths;
  }

  /**
   * Checks the current user column widths against the expected size and returns the user column
   * widths if valid, or null if there is a size mismatch.
   * 
   * @param size
   *          - expected array size against which to test the user column widths
   * @return the user column widths who's size matches the expected column widths, or null if no
   *         user column widths have been specified, or there is a size mismatch with the expected
   *         size
   */
  public Float[] validateUserColumnWidths(int size) {
    // A size mismatch permanently clears the user widths, so later calls fall back to calculated
    // widths.
    if (this.userControlledColumnWidths != null && size != this.userControlledColumnWidths.length) {
      // self heal
      this.userControlledColumnWidths = null;
    }
    return this.userControlledColumnWidths;
  }
  
}
