/*
 * Models a table entity with a title, position, header row and content grid, serialized as
 * separator-joined strings. While addToData turns the headers and content into strings, each cell
 * is also fed to a column width manager that estimates widths from text height and text length.
 * The widths the manager then reports are stored on the node and sent with the other data.
 * Received data can update the position and replace the stored widths from a comma-separated list,
 * without touching the manager.
 */
package net.dalmedex.icecore.icecad.ice.tree;

import javax.vecmath.Point3f;

import net.dalmedex.icecore.icecad.ice.util.CadValueUtils;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

/**
 * Repesents an icecad table
 *
 */
public class IceCadTableNode extends AbstractIceCadEntity {

  private String title;
  private final Point3f position;
  private Object[] headers;
  private Object[][] content;
  private IceCadTableColumnWidthManager columnWidthManager;
  /**
   * Holds the widths last sent or received, kept apart from the widths the manager calculates.
   */
  private Float[] columnWidths;

  /**
   * Null cells are written as this single space, so they still fill a column slot and count one
   * character toward the width.
   */
  private static final String NULL_ENTRY_STRING = " ";

  /**
   * Text heights act as per-character widths in the estimate, multiplied by the manager's
   * multiplier (1.0 unless set). For example, header "Name" at 5.0 gives 20.0, and content
   * "Alexander" at 4.0 gives 36.0.
   */
  private static final Float TITLE_TEXT_HEIGHT = new Float(6.0);
  private static final Float HEADER_TEXT_HEIGHT = new Float(5.0);
  private static final Float CONTENT_TEXT_HEIGHT = new Float(4.0);

  /**
   * Cells are joined with the column separator and rows with the row separator. The rows {"a",
   * null} and {"b", "c"} become "a*|||* -|||-b*|||*c".
   */
  private static final String COL_SEPERATOR = "*|||*";
  private static final String ROW_SEPERATOR = "-|||-";

  public static final String TYPE = "TABLE";

  private static final String TITLE_KEY = "T";
  private static final String POSITION_KEY = "P";
  private static final String HEADERS_KEY = "H";
  private static final String CONTENT_KEY = "C";
  private static final String COL_WIDTHS_KEY = "C_W";
  private static final String TITLE_TEXT_HEIGHT_KEY = "T_TH";
  private static final String HEADER_TEXT_HEIGHT_KEY = "H_TH";
  private static final String CONTENT_TEXT_HEIGHT_KEY = "C_TH";

  public IceCadTableNode(IceCadNodeContainer container, IceCadSymbolTableRecord symbolTableRecord, String title,
      Point3f position, Object[] headers, Object[][] content) {
    this(container, symbolTableRecord, false, title, position, headers, content);
  }

  public IceCadTableNode(IceCadNodeContainer container, String title, Point3f position, Object[] headers,
      Object[][] content) {
    this(container, null, false, title, position, headers, content);
  }

  private IceCadTableNode(IceCadNodeContainer container, IceCadSymbolTableRecord symbolTableRecord, boolean copy, String title,
      Point3f position, Object[] headers, Object[][] content) {
    super(container, symbolTableRecord, copy);
    this.title = title;
    this.position = new Point3f();
    // Position coordinates are copied, but headers and content are kept by reference. Later edits
    // to those arrays appear in the next serialization without setModified being called.
    this.position.set(position.x, position.y, position.z);
    this.headers = headers;
    this.content = content;
    // The manager is sized from the header count and grows with wider rows. A null headers array
    // throws NullPointerException.
    this.columnWidthManager = new IceCadTableColumnWidthManager(headers.length);
  }

  // ---------------------------------------------------------------------------
  // IceCadEntity Methods
  // ---------------------------------------------------------------------------
  @Override
  protected void addToData(MessageData data) {
    super.addToData(data);

    data.putString(TITLE_KEY, title);
    CadValueUtils.addPoint(data, getPosition(), POSITION_KEY);
    // Headers are processed before content, and both before the widths are read, so the widths
    // reflect every cell. The manager keeps the largest width seen per column across calls, so
    // repeated serializations never shrink the calculated widths.
    data.putString(HEADERS_KEY, processRowAsString(headers, HEADER_TEXT_HEIGHT));
    data.putString(CONTENT_KEY, getContentString());
    // This returns the user-set widths when present and the calculated ones otherwise; the array
    // is stored on the node as well as sent.
    Float[] columnWidths = this.columnWidthManager.getColumnWidths();
    this.updateColumnWidths(columnWidths);
    // The null text height keeps the widths out of the manager. For example, {36.0, 20.0} is sent
    // as "36.0*|||*20.0", and a null entry is sent as a space.
    data.putString(COL_WIDTHS_KEY, processRowAsString(columnWidths, null));
    // The float text height constants are widened to doubles for the message.
    data.putDouble(TITLE_TEXT_HEIGHT_KEY, TITLE_TEXT_HEIGHT.floatValue());
    data.putDouble(HEADER_TEXT_HEIGHT_KEY, HEADER_TEXT_HEIGHT.floatValue());
    data.putDouble(CONTENT_TEXT_HEIGHT_KEY, CONTENT_TEXT_HEIGHT.floatValue());
  }

  @Override
  public void processReceivedEntityData(MessageData data) {
    // Might be position?
    Point3f newPosition = CadValueUtils.extractPoint(data, POSITION_KEY);
    this.position.set(newPosition.x, newPosition.y, newPosition.z);

    // Might be column widths from AutoCAD
    String colWidthStr = data.getString(COL_WIDTHS_KEY);
    // Widths are optional in received data. When present, they replace the node's stored widths
    // and leave the manager unchanged.
    if (colWidthStr != null)
      updateColumnWidths(parseColumnWidth(colWidthStr));
  }

  private Float[] parseColumnWidth(String colWidthStr) {
    // Received widths are comma-separated, unlike the separator used when sending, so "36.0,20.0"
    // gives {36.0, 20.0}. An entry that is not a number throws NumberFormatException.
    String[] widthStrings = colWidthStr.split(",");
    Float[] colWidths = new Float[widthStrings.length];
    for (int i=0; i<widthStrings.length; i++) {
      colWidths[i] = Float.parseFloat(widthStrings[i]);
    }
    return colWidths;
  }

  @Override
  protected IceCadEntity createCopy(MessageData data) {
    throw new IllegalStateException("NOT YET IMPLEMENTED");
  }  

  // ---------------------------------------------------------------------------
  // IceCadTableNode Methods
  // ---------------------------------------------------------------------------

  private String getContentString() {
    StringBuffer sb = new StringBuffer();

    boolean first = true;
    // A null content array throws NullPointerException here, and an empty one yields an empty
    // string.
    for (Object[] row : content) {
      if (first) {
        first = false;
      } else {
        sb.append(ROW_SEPERATOR);
      }
      sb.append(processRowAsString(row, CONTENT_TEXT_HEIGHT));
    }

    return sb.toString();
  }

  private String processRowAsString(Object[] row, Float textHeight) {
    StringBuffer sb = new StringBuffer();

    boolean first = true;
    int colNumber = 0;
    for (Object col : row) {
      if (first) {
        first = false;
      } else {
        sb.append(COL_SEPERATOR);
      }
      // colNumber counts from zero across the row, so the manager tracks widths by column index,
      // growing its array for rows wider than the headers.
      String valueString = col != null ? col.toString() : NULL_ENTRY_STRING;

      // Only header and content rows pass a text height, so only they affect the calculated
      // widths.
      if (textHeight != null && columnWidthManager != null) {
        columnWidthManager.processColumnWidth(colNumber, textHeight, valueString);
      }
      sb.append(valueString);
      colNumber++;
    }

    return sb.toString();
  }

  public String getTitle() {
    return this.title;
  }

  public void setTitle(String title) {
    this.title = title;
    this.setModified();
  }

  /**
   * This returns the live array. setHeaders and setContent swap arrays but do not reset the
   * manager, so widths from earlier cells still count.
   */
  public Object[] getHeaders() {
    return this.headers;
  }

  public void setHeaders(Object[] headers) {
    this.headers = headers;
    this.setModified();
  }

  public Object[][] getContent() {
    return this.content;
  }

  public void setContent(Object[][] content) {
    this.content = content;
    this.setModified();
  }

  public Point3f getPosition() {
    return this.position;
  }

  public void setPosition(Point3f position) {
    this.position.set(position.x, position.y, position.z);
    this.setModified();
  }

  public IceCadTableColumnWidthManager getColumnWidthManager() {
    return this.columnWidthManager;
  }

  /**
   * Replacing the manager does not call setModified, and the next serialization uses whatever
   * widths the new manager already holds.
   */
  public void setColumnWidthManager(IceCadTableColumnWidthManager columnWidthManager) {
    if (columnWidthManager == null) {
      throw new NullPointerException("Column width manager cannot be null");
    }
    this.columnWidthManager = columnWidthManager;
  }

  public String getType() {
    return TYPE;
  }

  /**
   * This only stores the array; it neither marks the node modified nor feeds the manager.
   */
  public void updateColumnWidths(Float[] newColumnWidths) {
    this.columnWidths = newColumnWidths;
  }

  public Float[] getColumnWidths() {
    return columnWidths;
  }
}
