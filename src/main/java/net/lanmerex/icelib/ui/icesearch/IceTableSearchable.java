/*
 * Searches a SwingX JXTable and marks each hit in the view. It searches either the cells or, when
 * the shared static header flag is on, the column headers and column group headers. A call runs
 * from search to doSearch, which picks a start, then findMatchAndUpdateState walks rows or header
 * columns through findMatchForward or findMatchBackwards down to findMatchAt, which tests one
 * value. The position lives in lastSearchResultEx: row -1 is a column header, -2 a group header
 * and -3 no match, and column -1 means none. Each step reads and rewrites that position, so a
 * search depends on the state left by the one before; replace reuses the last hit's pattern and
 * place.
 */
package net.lanmerex.icelib.ui.icesearch;

import java.awt.Rectangle;
import java.util.Iterator;
import java.util.List;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

import net.lanmerex.icelib.ui.dataEditor.MatrixSearchTable;
import net.lanmerex.icelib.ui.dataEditor.SortedHeaderRenderer;
import net.lanmerex.icelib.ui.dataEditor.columnGroup.ColumnGroup;
import net.lanmerex.icelib.ui.dataEditor.columnGroup.GroupableTableHeader;

import org.jdesktop.swingx.AbstractSearchable;
import org.jdesktop.swingx.JXTable;

/**
 * Row positions returned to callers follow SearchResultEx, so negative rows below -2 signal no
 * match while -1 and -2 are header hits.
 */
public class IceTableSearchable extends AbstractSearchable {
  protected JXTable table;
  protected TableColumnModel model;
  protected JTableHeader th;
  protected int defaultColumn = -2;
  
  /**
   * Holds the current hit and the cursor that the next search moves from; it is reset to row -3
   * and column -1 whenever a step finds nothing.
   */
  protected SearchResultEx lastSearchResultEx = new SearchResultEx();
  protected int defaultRow = -1;

  /**
   * Static, so one setting switches every instance between header search and cell search at once.
   */
  private static boolean isHeaderCheck;

  public IceTableSearchable(JXTable table) {
    this.table = table;
    this.model = table.getColumnModel();
    th = table.getTableHeader();
  }

  /**
   * Returns the found row, or -3 after a miss, because every path ends by reading
   * lastSearchResultEx.
   */
  protected int doSearch(Pattern pattern, int startIndex, boolean backwards) {
    int endIndex = startIndex;
    // A null pattern or a start past the last row clears the state and the selection right away.
    if (isTrivialNoMatch(pattern, startIndex)) {
      updateState(null);
      moveMatchBySelection();
      return lastSearchResultEx.getFoundRow();
    }
    // Repeating a search from the row of the last hit continues from that hit's column instead of
    // restarting the row.
    if (isEqualStartIndex(startIndex)) {
      // With a changed pattern, the cell of the current hit is tried first, so narrowing the text
      // keeps the same hit when it still matches.
      if (!isEqualPattern(pattern)) {
        SearchResultEx searchResultEx = findExtendedMatchEx(pattern, startIndex);
        if (searchResultEx != null) {
          updateState(searchResultEx);
          return lastSearchResultEx.getFoundRow();
        }
      }
      // A header search leaves the row unchanged here, since moveStartPosition only steps columns
      // in cell mode.
      endIndex = moveStartPosition(startIndex, backwards);
    }
    else {
      if (isHeaderCheck()) {
        endIndex = adjustStartPositionHeader(startIndex, backwards);
      }
      else {
        endIndex = adjustStartPosition(startIndex, backwards);
      }
    }
    // The chosen row is only the start; the column comes from lastSearchResultEx, which the steps
    // above may have moved.
    findMatchAndUpdateState(pattern, endIndex, backwards);
    return lastSearchResultEx.getFoundRow();
  }

  /**
   * Only a real data row can equal the last hit, so header rows never take the continue path in
   * doSearch.
   */
  protected boolean isEqualStartIndex(int startIndex) {
    return isValidIndex(startIndex) && startIndex == lastSearchResultEx.foundRowEx;
  }

  protected boolean isEqualStartColumnIndex(int startIndex) {
    return isValidIndex(startIndex)
        && startIndex == lastSearchResultEx.foundColumnEx
        && isValidColumn(lastSearchResultEx.foundColumnEx);
  }

  protected boolean isEqualPattern(Pattern pattern) {
    return pattern.pattern().equals(lastSearchResultEx.getRegEx());
  }

  private boolean isValidColumn(int foundColumn) {
    return foundColumn >= 0 && foundColumn < table.getColumnCount();
  }

  /**
   * Steps the saved column one cell and carries over to the neighbouring row at the edges. For
   * example, forward from column 3 of 4 columns at row 5 gives column -1 and row 6, and
   * findMatchForward treats -1 as column 0.
   */
  protected int moveStartPosition(int startIndex, boolean backwards) {
    int result = startIndex;
    if (backwards) {
      if (!isHeaderCheck()) {
        lastSearchResultEx.foundColumnEx--;
        if (lastSearchResultEx.foundColumnEx < 0) {
          result = startIndex - 1;
        }
      }
    }
    else {
      if (!isHeaderCheck()) {
        lastSearchResultEx.foundColumnEx++;
        if (lastSearchResultEx.foundColumnEx >= table.getColumnCount()) {
          lastSearchResultEx.foundColumnEx = -1;
          result = startIndex + 1;
        }
      }
    }
    return result;
  }

  /**
   * Clearing the column makes the new row be scanned from its first or last column.
   */
  @Override
  protected int adjustStartPosition(int startIndex, boolean backwards) {
    lastSearchResultEx.foundColumnEx = -1;
    return super.adjustStartPosition(startIndex, backwards);
  }

  
  /**
   * Moves through header slots, where each column has a column header (row -1) and, if grouped, a
   * group header (row -2). Forward visits -1 then -2 in one column, backward -2 then -1, and the
   * column changes once a column's slots are used. Columns 0 and 1 skip the group check, and the
   * reset state (row -3, column -1) starts at column 0, row -1.
   */
  protected int adjustStartPositionHeader(int startIndex, boolean backwards) {
    int row = startIndex;
    if (backwards) {
      // Returns row -1 after moving from a group header back to its column header within the same
      // column.
      if (lastSearchResultEx.foundColumnEx > 1) {
        if (row == -2) {
          row = startIndex + 1;
        } else {
          if (isHeaderColumnGroupExist(lastSearchResultEx.foundColumnEx)) {
            row = -2;
            lastSearchResultEx.foundColumnEx--;
          } else {
            lastSearchResultEx.foundColumnEx--;
          }
        }
      } else if (lastSearchResultEx.foundColumnEx == 1) {
        lastSearchResultEx.foundColumnEx--;
        row = -1;
      }
      return row;
    } else {
      
      // From a column header of a grouped column the group header comes next, otherwise the next
      // column.
      if (lastSearchResultEx.foundColumnEx > 1) {
        if (row == -1) {
          if (isHeaderColumnGroupExist(lastSearchResultEx.foundColumnEx)) {
            row = startIndex - 1;
          } else {
            lastSearchResultEx.foundColumnEx++;
          }
        } else if (row == -2) {
          lastSearchResultEx.foundColumnEx++;
          if (lastSearchResultEx.foundColumnEx < table.getColumnCount()) {
            if (isHeaderColumnGroupExist(lastSearchResultEx.foundColumnEx)) {
              row = startIndex + 1;
            }
          }
        }
      } else {
        // The reset state comes from a miss or a fresh start, so the walk begins at the first
        // column header.
        if (lastSearchResultEx.foundColumnEx == -1 && lastSearchResultEx.foundRowEx == -3) {
          lastSearchResultEx.foundColumnEx = 0;
          lastSearchResultEx.foundRowEx = -1;
          row = -1;
        } else {
          lastSearchResultEx.foundColumnEx++;
        }
      }
    }
    return row;
  }

  protected void updateState(SearchResultEx searchResultEx) {
    lastSearchResultEx.updateFromEx(searchResultEx);
  }

  /**
   * Each probe rewrites lastSearchResultEx, so a miss resets it and the last probe decides the
   * result.
   */
  protected void findMatchAndUpdateState(Pattern pattern, int startIndex, boolean backwards) {
    SearchResultEx result = null;
    int column = lastSearchResultEx.getFoundColumn();
    int row = startIndex;
    if (backwards) {
      // start with column of last match
      if (isHeaderCheck()) {
        // After the first column misses, the remaining columns start at their group header row so
        // findMatchBackwards covers -2 and then -1.
        while (column >= 0 && result == null) {
          // search header
          result = findMatchBackwards(pattern, row, column);
          updateState(result);
          if (column >= 1 && result == null) {
            row = -2;
          }
          column--;
        }
      }
      else {
        // The loop reaches row -1 only to end; that row is not a valid index, so
        // findMatchBackwards returns null for it.
        while (row >= -1 && result == null) {
          // search each column from last column to first
          result = findMatchBackwards(pattern, row, column);
          updateState(result);
          column = table.getColumnCount() - 1;
          row--;
        }
      }
    }
    else {  // forward
      // start with column of last match
      if (isHeaderCheck()) {
        // A column already past the last one means the header walk is finished, so the state is
        // cleared as a miss.
        if (column == table.getColumnCount()) {
          updateState(null);
        }
        while (column < table.getColumnCount() && result == null) {
          // search header
          result = findMatchForward(pattern, row, column);
          updateState(result);
          // Later columns start at the column header so findMatchForward covers -1 and then -2.
          if (result == null && column >= 1) {
            row = -1;
          }
          column++;
        }
      }
      else {
        // Row getSize() is included but fails the valid-index check, so it only ends the loop.
        while (row <= getSize() && result == null) {
          // search each column from first column to last
          result = findMatchForward(pattern, row, column);
          updateState(result);
          column = 0;
          row++;
        }
      }
    }
  }

  /**
   * True only for a GroupableTableHeader that lists at least one group for the column at this
   * index in the column model.
   */
  protected boolean isHeaderColumnGroupExist(int foundColumn) {
    if (table.getTableHeader() instanceof GroupableTableHeader
        && !((GroupableTableHeader) table.getTableHeader()).getColumnGroups(model.getColumn(foundColumn)).isEmpty()) {
      return true;
    }

    return false;
  }

  /**
   * Re-tests only the cell or header of the current hit, as used by doSearch when the pattern
   * changes.
   */
  protected SearchResultEx findExtendedMatchEx(Pattern pattern, int startIndex) {
    return findMatchAt(pattern, startIndex, lastSearchResultEx.getFoundColumn());
  }

  /**
   * In header mode the row counts down from the given header row to -1, or to -2 for a grouped
   * column. In cell mode it scans one row from the start column to the last.
   */
  private SearchResultEx findMatchForward(Pattern pattern, int row, int column) {
    SearchResultEx result;
    int startColumn = column;
    if (startColumn < 0) {
      startColumn = 0;
    }
    if (isHeaderCheck()) {
      int minRow = -1;
      if (isHeaderColumnGroupExist(startColumn)) {
        minRow = -2;
      }
      // search header
      while (row >= minRow) {
        result = findMatchAt(pattern, row, startColumn);
        if (result != null) {
          return result;
        }
        row--;
      }
    }
    else {
      if (isValidIndex(row)) {
        // search row
        while (startColumn < table.getColumnCount()) {
          result = findMatchAt(pattern, row, startColumn);
          if (result != null) {
            return result;
          }
          startColumn++;
        }
      }
    }
    return null;
  }

  /**
   * Mirrors findMatchForward; a negative column means a fresh row and starts at the last column.
   */
  private SearchResultEx findMatchBackwards(Pattern pattern, int row, int column) {
    SearchResultEx result;
    int i = column;
    if (i < 0) {
      i = table.getColumnCount() - 1;
    }
    if (isHeaderCheck()) {
      // search header
      while (row < 0) {
        result = findMatchAt(pattern, row, column);
        if (result != null) {
          return result;
        }
        row++;
      }
    }
    else {
      if (isValidIndex(row)) {
        // search row
        while (i >= 0) {
          result = findMatchAt(pattern, row, i);
          if (result != null) {
            return result;
          }
          i--;
        }
      }
    }

    return null;
  }

  /**
   * The result carries the view column index. A request for row -2 on a groupable header takes
   * the value of the last group in the list. Any other header request reads the column header and
   * reports row -1. Empty strings never match, even for a pattern that matches the empty string.
   */
  protected SearchResultEx findMatchAt(Pattern pattern, int row, int column) {
    int modelColumn = table.convertColumnIndexToModel(column);
    Object valueAt = null;
    if (!isHeaderCheck()) {
      valueAt = table.getValueAt(row, column);
    }
    else {
      JTableHeader tableHeader = table.getTableHeader();
      // header
      if (row == -2 && tableHeader instanceof GroupableTableHeader) {
        List columnGroups = ((GroupableTableHeader) table.getTableHeader()).getColumnGroups(model
            .getColumn(modelColumn));
        if (!columnGroups.isEmpty()) {
          // When a column has several groups, the loop leaves only the last group's value to be
          // matched.
          for (Iterator<ColumnGroup> iterator = columnGroups.iterator(); iterator.hasNext();) {
            ColumnGroup subGroup = iterator.next();
            valueAt = subGroup.getHeaderValue();
          }
        }
      }
      else {
        valueAt = model.getColumn(modelColumn).getHeaderValue().toString();
        row = -1;
      }
    }
    if (valueAt != null) {
      String cellString = valueAt.toString();
      if (cellString.length() > 0) {
        Matcher matcher = pattern.matcher(cellString);
        if (matcher.find()) {
          return createSearchResultEx(matcher, row, column);
        }
      }
    }
    return null;
  }

  /**
   * Matches the header at this index only and reports it as a column-header hit, row -1.
   */
  protected SearchResultEx findMatchAt(Pattern pattern, int column) {
    String cellString = model.getColumn(column).getHeaderValue().toString();
    if (cellString != null && cellString.length() > 0) {
      Matcher matcher = pattern.matcher(cellString);
      if (matcher.find()) {
        return createSearchResultEx(matcher, -1, column);
      }
    }
    return null;
  }

  /**
   * The match is frozen with toMatchResult, so the result keeps its groups after the matcher is
   * reused.
   */
  protected SearchResultEx createSearchResultEx(Matcher matcher, int row, int column) {
    return new SearchResultEx(matcher.pattern(), matcher.toMatchResult(), row, column);
  }

  protected void moveMatchByHighlighter() {
  }

  protected int convertColumnIndexToModel(int column) {
    return getTarget().convertColumnIndexToModel(column);
  }

  public JXTable getTarget() {
    return table;
  }

  /**
   * Renderer column -2 means no header is highlighted; a header hit sets it instead of selecting a
   * cell.
   */
  protected void moveMatchBySelection() {
    if (!hasMatch()) {
      table.clearSelection();
      ((SortedHeaderRenderer) th.getDefaultRenderer()).setSearchedColumn(-2);
      th.repaint();
      return;
    }
    int row = lastSearchResultEx.getFoundRow();
    int column = lastSearchResultEx.getFoundColumn();
    if (column < 0) {
      return;
    }
    // Any negative row is a header hit, so the cell selection is dropped and the renderer gets
    // both the column and the row to mark.
    if (row < 0) {
      table.clearSelection();
      ((SortedHeaderRenderer) th.getDefaultRenderer()).setSearchedColumn(column);
      ((SortedHeaderRenderer) th.getDefaultRenderer()).setSearchedRow(row);
      table.scrollColumnToVisible(column);
      th.repaint();

    }
    else {
      ((SortedHeaderRenderer) th.getDefaultRenderer()).setSearchedColumn(-2);
      th.repaint();
      table.changeSelection(row, column, false, false);
      // JXTable scrolls to the selection on its own when autoscrolls is on, so the rectangle is
      // only scrolled by hand when it is off.
      if (!table.getAutoscrolls()) {
        Rectangle cellRect = table.getCellRect(row, column, true);
        if (cellRect != null) {
          table.scrollRectToVisible(cellRect);
        }
      }
    }
  }

  protected boolean hasMatch() {
    return hasMatch(lastSearchResultEx);
  }

  /**
   * Only the column is tested, so a result with a valid column counts as a match whatever its row.
   */
  private boolean hasMatch(SearchResultEx searchResultEx) {
    boolean empty = searchResultEx.getFoundColumn() < 0;
    return !empty;
  }

  /**
   * A value below -2 is the reset row -3, a miss, so the marker is left as doSearch set it.
   */
  @Override
  public int search(Pattern pattern, int startIndex, boolean backwards) {
    int match = doSearch(pattern, startIndex, backwards);
    if (match < -2) {
      return match;
    }
    moveMatchMarker();
    return match;
  }

  protected int getColumnSize() {
    return table.getColumnCount();
  }

  /**
   * Returns null so the base class never extends a match; doSearch uses findExtendedMatchEx
   * instead.
   */
  @Override
  protected SearchResult findExtendedMatch(Pattern pattern, int startIndex) {
    return null;
  }

  private boolean isHeaderCheck() {
    return isHeaderCheck;
  }

  /**
   * Takes effect for later searches on all instances, because the flag is static.
   */
  public static void setHeaderCheck(boolean argIsHeaderCheck) {
    isHeaderCheck = argIsHeaderCheck;
  }

  @Override
  protected int getSize() {
    return table.getRowCount();
  }

  /**
   * Keeps its own row and column, which the getters return instead of the base fields, so header
   * rows -1 and -2 survive.
   */
  public static class SearchResultEx extends AbstractSearchable.SearchResult {
    int foundRowEx;
    int foundColumnEx;

    public SearchResultEx() {
      super();
      reset();
    }

    public SearchResultEx(Pattern pattern, MatchResult result, int argFoundRow, int argFoundColumn) {
      super(pattern, result, argFoundRow, argFoundColumn);
      foundRowEx = argFoundRow;
      foundColumnEx = argFoundColumn;
    }

    // 拡張用情報を上書き
    public void updateFromEx(SearchResultEx searchResultEx) {
      if (searchResultEx == null) {
        reset();
        return;
      }
      foundRowEx = searchResultEx.foundRowEx;
      foundColumnEx = searchResultEx.foundColumnEx;
      updateFrom(searchResultEx);
    }

    /**
     * Row -3 and column -1 mark no match and are the values doSearch and adjustStartPositionHeader
     * test for.
     */
    @Override
    public void reset() {
      super.reset();
      foundRowEx = -3;
      foundColumnEx = -1;
    }

    @Override
    public int getFoundRow() {
      return foundRowEx;
    }

    @Override
    public int getFoundColumn() {
      return foundColumnEx;
    }
  }

  /**
   * 置換
   */
  public void replace(String replacement) {
    // Nothing is replaced after a miss (row -3) or on a plain column header (row -1).
    int foundRow = lastSearchResultEx.getFoundRow();
    if (foundRow < -2 | foundRow == -1) {
      return;
    }
    int foundColumn = lastSearchResultEx.getFoundColumn();
    int convertColumnIndexToModel = table.convertColumnIndexToModel(foundColumn);
    
    // Row -2 is a group header hit, which changes header labels rather than cell data.
    if (foundRow == -2) {
      replacePlompt(convertColumnIndexToModel, replacement);
      table.getTableHeader().repaint();
    } else {
      // データの値を置換
      Object object = table.getValueAt(foundRow, foundColumn);
      // 検索時に大文字小文字を区別しないための(?i)
      String string = object.toString().replaceAll("(?i)" + lastSearchResultEx.getRegEx(), replacement);
      table.setValueAt(string, foundRow, foundColumn);
      table.updateUI();
    }

  }

  /**
   * Every group of the column gets the same replacement, and each new label is also stored through
   * setPromptOfAttribute.
   */
  protected void replacePlompt(int convertColumnIndexToModel, String replacement) {
    // ヘッダの値を置換
    Object object = null;
    JTableHeader tableHeader = table.getTableHeader();
    if (tableHeader instanceof GroupableTableHeader) {
      GroupableTableHeader gtableHeader = (GroupableTableHeader) tableHeader;
      List columnGroups = gtableHeader.getColumnGroups(model.getColumn(convertColumnIndexToModel));
      if (!columnGroups.isEmpty()) {
        for (Iterator iterator = columnGroups.iterator(); iterator.hasNext();) {
          ColumnGroup subGroup = (ColumnGroup) iterator.next();
          object = subGroup.getHeaderValue();

          if (object != null) {
            // 別途リストで持っているプロンプトの値も更新する
            String replacedHeaderValue = object.toString().replaceAll("(?i)" + lastSearchResultEx.getRegEx(), replacement);
            subGroup.setHeaderValue(replacedHeaderValue);
            // This cast requires the searched table to be a MatrixSearchTable, or a
            // ClassCastException is thrown.
            MatrixSearchTable matrixSearchTable = (MatrixSearchTable) table;
            // 変更後の文字をリストに設定する
            matrixSearchTable.setPromptOfAttribute(convertColumnIndexToModel, replacedHeaderValue);
          }
        }
      }
    }
  }

  /**
   * Compares the model index, so it stays true for the first model column even after columns are
   * reordered in the view.
   */
  public boolean isFoundValueinFirstColumn() {
    int convertColumnIndexToModel = table.convertColumnIndexToModel(lastSearchResultEx.getFoundColumn());
    return convertColumnIndexToModel == 0;
  }
  
  
  /**
   * True only when the last hit was a group header, row -2.
   */
  public boolean isFoundValueinPromptHeader() {
    int foundRow = lastSearchResultEx.getFoundRow();
    return foundRow == -2;
  }
  @Override
  protected void moveMatchMarker() {
    moveMatchBySelection();
  }
  
  /**
   * A start equal to the row count is still searched; only starts beyond it count as a trivial
   * miss.
   */
  @Override
  protected boolean isTrivialNoMatch(Pattern pattern, int startIndex) {
    return pattern == null || startIndex > getSize();
  }
}
