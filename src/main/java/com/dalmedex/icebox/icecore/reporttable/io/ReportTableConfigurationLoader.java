/*
 * Reads a properties file of "sheet.*" keys and turns it into report table objects: loadLayout
 * fills a ReportTableLayout from properties already in memory, while loadAuthorConfiguration reads
 * a VirtualFile and fills a ReportTableAuthorConfiguration section by section before adding plugin
 * appendages. Repeated entries are numbered lists such as sheet.column1, sheet.column2 and so on,
 * read until the first missing index, and each entry's own settings are found under keys prefixed
 * with that entry's ID. Unknown types and unresolved references throw IllegalStateException, and
 * malformed numbers throw NumberFormatException, so a bad file fails the whole load instead of
 * being partly applied.
 */
package com.dalmedex.icebox.icecore.reporttable.io;

import com.dalmedex.icebox.icecore.reporttable.configuration.ReportTableAlignment;
import com.dalmedex.icebox.icecore.reporttable.configuration.ReportTableAuthorConfiguration;
import com.dalmedex.icebox.icecore.reporttable.configuration.ReportTableColumnConfiguration;
import com.dalmedex.icebox.icecore.reporttable.configuration.ReportTableColumnLayout;
import com.dalmedex.icebox.icecore.reporttable.configuration.ReportTableDataSourceConfiguration;
import com.dalmedex.icebox.icecore.reporttable.configuration.ReportTableDataSourceType;
import com.dalmedex.icebox.icecore.reporttable.configuration.ReportTableDetailsConfiguration;
import com.dalmedex.icebox.icecore.reporttable.configuration.ReportTableExportDefinition;
import com.dalmedex.icebox.icecore.reporttable.configuration.ReportTableInteractionBaseConfig;
import com.dalmedex.icebox.icecore.reporttable.configuration.ReportTableInteractionConfiguration;
import com.dalmedex.icebox.icecore.reporttable.configuration.ReportTableInteractionGroupConfiguration;
import com.dalmedex.icebox.icecore.reporttable.configuration.ReportTableLayout;
import com.dalmedex.icebox.icecore.reporttable.configuration.ReportTableSummaryConfiguration;
import com.dalmedex.icebox.icecore.reporttable.configuration.ReportTableSummaryFieldConfiguration;
import com.dalmedex.icebox.icecore.reporttable.data.filters.ReportTableBaseFilter;
import com.dalmedex.icebox.icecore.reporttable.data.filters.rules.ReportTableBaseFilterRule;
import com.dalmedex.icebox.icecore.reporttable.data.filters.rules.ReportTableColumnFilterRule;
import com.dalmedex.icebox.icecore.reporttable.data.filters.rules.ReportTableEqualsNumericRule;
import com.dalmedex.icebox.icecore.reporttable.data.filters.rules.ReportTableFilterRule;
import com.dalmedex.icebox.icecore.reporttable.data.filters.rules.ReportTableFilterRuleType;
import com.dalmedex.icebox.icecore.reporttable.data.filters.rules.ReportTableGreaterThanNumericRule;
import com.dalmedex.icebox.icecore.reporttable.data.filters.rules.ReportTableLessThanNumericRule;
import com.dalmedex.icebox.icecore.reporttable.data.filters.rules.ReportTableTextEqualsRule;
import com.dalmedex.icebox.icecore.reporttable.data.filters.rules.ReportTableTextNotEqualRule;
import com.dalmedex.icebox.icecore.reporttable.data.formatters.CurrencyReportTableFormatter;
import com.dalmedex.icebox.icecore.reporttable.data.formatters.ImageReportTableFormatter;
import com.dalmedex.icebox.icecore.reporttable.data.formatters.NumericReportTableFormatter;
import com.dalmedex.icebox.icecore.reporttable.data.formatters.PercentReportTableFormatter;
import com.dalmedex.icebox.icecore.reporttable.data.formatters.PlainTextReportTableFormatter;
import com.dalmedex.icebox.icecore.reporttable.data.formatters.ReportTableInteractionFormatter;
import com.dalmedex.icebox.icecore.reporttable.data.formatters.ReportTableValueFormatter;
import com.dalmedex.icebox.icecore.reporttable.data.formatters.TagReportTableFormatter;
import com.dalmedex.icebox.icecore.reporttable.data.formatters.ZoomToReportTableFormatter;
import com.dalmedex.icebox.icecore.reporttable.data.getters.AggregateReportTableSummaryGetter;
import com.dalmedex.icebox.icecore.reporttable.data.getters.ExpressionReportTableGetter;
import com.dalmedex.icebox.icecore.reporttable.data.getters.RawTextReportTableGetter;
import com.dalmedex.icebox.icecore.reporttable.data.getters.ReportFieldReportTableGetter;
import com.dalmedex.icebox.icecore.reporttable.data.getters.ReportSettingReportTableSummaryGetter;
import com.dalmedex.icebox.icecore.reporttable.data.getters.ReportTableColumnValueGetter;
import com.dalmedex.icebox.icecore.reporttable.data.getters.ReportTableInteractionGetter;
import com.dalmedex.icebox.icecore.reporttable.data.getters.ReportTableSummaryValueGetter;
import com.dalmedex.icebox.icecore.reporttable.data.getters.SummaryExpressionReportTableGetter;
import com.dalmedex.icebox.icecore.reporttable.data.sorters.ReportTableBaseSorter;
import com.dalmedex.icebox.icecore.reporttable.data.sorters.ReportTableColumnSorter;
import com.dalmedex.icebox.icecore.reporttable.data.sorters.ReportTableSorter;
import com.dalmedex.icebox.icecore.reporttable.exporting.ReportTableExportFactory;
import com.dalmedex.icebox.icecore.reporttable.plugin.IceReportTableAdapter;
import com.dalmedex.vfs.file.VirtualFile;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.border.Border;
import javax.swing.border.MatteBorder;

import net.dalmedex.icecore.plugin.PluginManager;

/**
 * Holds no fields; every method works only on its arguments and on the configuration object it is
 * handed, so nothing carries over from one load to the next.
 */
public class ReportTableConfigurationLoader {

  /**
   * Builds a view layout from the same display keys that loadTableSettings reads, plus column
   * layouts, sorter and filter, but without the title, data source, interactions, getters or
   * formatters. The sorter and filter setters are only called when the matching key exists, so an
   * absent key leaves whatever the new layout holds by default.
   */
  public ReportTableLayout loadLayout(String layoutID, Properties properties)
    {
    final ReportTableLayout tableLayout = new ReportTableLayout(layoutID);
    
    // Row height falls back to ReportTableAuthorConfiguration.DEFAULT_ROW_HEIGHT, while window
    // height and width are passed on as null when their keys are absent.
    tableLayout.setRowHeight(loadRowHeight(properties));
    tableLayout.setWindowHeight(loadWindowHeight(properties));
    tableLayout.setWindowWidth(loadWindowWidth(properties));
    tableLayout.setAllowUserSort(loadAllowUserSort(properties));
    tableLayout.setAllowUserHideColumns(loadAllowHideColumns(properties));
    
    tableLayout.setShowMainMenu(loadShowMainMenu(properties));
    
    tableLayout.setColumnLayouts(loadColumnLayouts(properties));
    
    final ReportTableSorter sorter = loadTableSorter(properties);
    if(sorter != null)
      {
      tableLayout.setSorter(sorter);
      }
    
    final ReportTableBaseFilter filter = loadTableFilter(properties);
    if(filter != null)
      {
      tableLayout.setFilter(filter);
      }
    
    return tableLayout;
    }

  /**
   * Reads only the layout part of each numbered column entry, with no getter or formatter. The
   * loop stops at the first gap: with sheet.column1, sheet.column2 and sheet.column4 present,
   * column4 is never read.
   */
  private List<ReportTableColumnLayout> loadColumnLayouts(final Properties currentProperties)
    {
    final List<ReportTableColumnLayout> tableColumns = new ArrayList<>();
    
    int nextColumnID = 1;
    // The post-increment makes the first lookup use index 1 and leaves the counter at 2 for the
    // update expression, so consecutive lookups read column1, column2, column3 and so on.
    for (String columnID = currentProperties.getProperty("sheet.column" + nextColumnID++);
         columnID != null;
         columnID = currentProperties.getProperty("sheet.column" + nextColumnID++))
      {
      // The value must be "id,Name". With no comma the array has one element and reading index 1
      // throws ArrayIndexOutOfBoundsException; anything after a second comma is ignored.
      final String[] columnIDAndName = columnID.split(",");
      final String columnIDValue  = columnIDAndName[0];
      final String columnName  = columnIDAndName[1];
      final ReportTableColumnLayout column = new ReportTableColumnLayout(columnIDValue, columnName);
      // The column ID becomes the key prefix for its settings, so a column "price" reads
      // price.width, price.visible and price.alignment.
      loadColumnLayoutSettings(columnIDValue, currentProperties, column);
      tableColumns.add(column);
      }
    return tableColumns;
    }

  /**
   * The configuration ID comes from sheet.configID, or from the file path when that key is absent.
   * Interactions are loaded before columns because an Interaction column getter looks up the
   * interactions already stored on the configuration; appendages come last so plugins add to a
   * configuration whose own sections are already filled.
   */
  public ReportTableAuthorConfiguration loadAuthorConfiguration(VirtualFile propertyFile) throws IllegalStateException, IOException
    {
    // Any IOException from opening or reading the file propagates before anything is built.
    final Properties properties = loadPropertiesFile(propertyFile);

    String configID = loadConfigurationID(properties);
    if(configID == null)
      {
      configID = generateConfigurationID(propertyFile);
      }
    
    final ReportTableAuthorConfiguration tableConfiguration = new ReportTableAuthorConfiguration(configID);
  
    // This also loads the data source line, so table-wide settings are in place before the
    // interaction and column sections.
    loadTableSettings(properties, tableConfiguration);
    loadInteractionsConfig(properties, tableConfiguration);
    loadColumnSettings(properties, tableConfiguration);

    final ReportTableSorter sorter = loadTableSorter(properties);
    if(sorter != null)
      {
      tableConfiguration.setSorter(sorter);
      }
    
    final ReportTableBaseFilter filter = loadTableFilter(properties);
    if(filter != null)
      {
      tableConfiguration.setFilter(filter);
      }
    
    loadSummarySettings(properties, tableConfiguration);
    loadExportConfiguration(properties, tableConfiguration);
    loadDetailsConfiguration(properties, tableConfiguration);
    
    // Plugin appendages are keyed by the final configuration ID, which is the file path when
    // sheet.configID was not given.
    loadAppendages(configID, tableConfiguration);
    return tableConfiguration;
    }

  /**
   * Asks each IceReportTableAdapter supplied by the plugin manager's main panel customizer for an
   * appendage for this ID. A null answer means that adapter has nothing to add; non-null
   * appendages are appended in the order the adapters are returned.
   */
  private void loadAppendages(final String configID, final ReportTableAuthorConfiguration tableConfiguration)
    {
    for(IceReportTableAdapter adapter : PluginManager.getIceBoxMainPanelCustomizer().getIceReportTableAdapters())
      {
      final ReportTableAuthorConfiguration appendage = adapter.getConfigurationAppendage(configID);
      if(appendage != null)
        {
        tableConfiguration.append(appendage);
        }
      }
    }

  /**
   * Stores the interactions and groups, checks group structure, then resolves the toolbar, menu
   * and selection-change lists. Each listed ID must name either a plain interaction or a group;
   * the first unknown ID throws, after the IDs before it in that list were already added to the
   * section.
   */
  private void loadInteractionsConfig(final Properties properties, final ReportTableAuthorConfiguration tableConfiguration)
    {
    // The section takes lists here but hands back maps keyed by ID below, which is what the
    // validation and the availability check look IDs up in.
    tableConfiguration.getInteractionsSection().setInteractionConfigurations(loadInteractions(properties));
    tableConfiguration.getInteractionsSection().setInteractionGroupConfigurations(loadInteractionGroups(properties));

    // Validation runs before the toolbar, menu and selection-change lists are checked, so a broken
    // group fails the load even if no list names it.
    validateInteractionGroups(tableConfiguration.getInteractionsSection().getInteractionGroupConfigs(), tableConfiguration.getInteractionsSection().getInteractionConfigs());
    
    // Group IDs and interaction IDs are pooled so a toolbar, menu or selection-change entry may
    // point at either kind.
    final List<String> availableInteractions = new ArrayList<>();
    availableInteractions.addAll(tableConfiguration.getInteractionsSection().getInteractionGroupConfigs().keySet());
    availableInteractions.addAll(tableConfiguration.getInteractionsSection().getInteractionConfigs().keySet());

    // For example "sheet.interactionBar=refresh, grp1" gives the IDs "refresh" and "grp1", each
    // checked against the pooled IDs before being added in that order.
    final String toolbarIDLine = properties.getProperty("sheet.interactionBar");
    if(toolbarIDLine != null)
      {
      final List<String> toolbarInteractions = parseList(toolbarIDLine);
      for(String toolbarID : toolbarInteractions)
        {
        if(!availableInteractions.contains(toolbarID))
          {
          throw new IllegalStateException("Interaction toolbar was defined with a missing interaction for ID: " + toolbarID);
          }
        tableConfiguration.getInteractionsSection().addToolBarInteractionId(toolbarID);
        }
      }

    // Same rule as the toolbar list, applied to the menu list.
    final String menuIDLine = properties.getProperty("sheet.interactionMenu");
    if(menuIDLine != null)
      {
      final List<String> menuInteractions = parseList(menuIDLine);
      for(String menuID : menuInteractions)
        {
        if(!availableInteractions.contains(menuID))
          {
          throw new IllegalStateException("Interaction menu was defined with a missing interaction for ID: " + menuID);
          }
        tableConfiguration.getInteractionsSection().addMenuInteractionId(menuID);
        }
      }

    // Same rule again for interactions that react to a change of selection.
    final String changeInteractionsLine = properties.getProperty("sheet.selectionChangeInteractions");
    if(changeInteractionsLine != null)
      {
      final List<String> changeInteractions = parseList(changeInteractionsLine);
      for(String changeInteractionID : changeInteractions)
        {
        if(!availableInteractions.contains(changeInteractionID))
          {
          throw new IllegalStateException("Selection change interaction was defined with a missing interaction for ID: " + changeInteractionID);
          }
        tableConfiguration.getInteractionsSection().addSelectionChangeInteractionId(changeInteractionID);
        }
      }
    }

  /**
   * Splits on commas, trims each piece and drops blank pieces, so " a, ,b," becomes ["a", "b"]. An
   * empty string gives an empty list.
   */
  private List<String> parseList(final String value)
    {
    return Arrays.stream(value.split(",")).
           filter(o -> o != null).
           map(s -> s.trim()).
           filter(s -> !s.isEmpty()).
           collect(Collectors.toList());
    }

  /**
   * Each sheet.interactionN value is "id,name"; the ID is the prefix for the interaction's
   * displayName and icon keys, and the name is passed to the interaction configuration alongside
   * that base config.
   */
  private List<ReportTableInteractionConfiguration> loadInteractions(final Properties properties)
    {
    final List<ReportTableInteractionConfiguration> interactionConfigs = new ArrayList<>();
    int nextInteractionID = 1;
    for (String interactionID = properties.getProperty("sheet.interaction" + nextInteractionID++);
         interactionID != null;
         interactionID = properties.getProperty("sheet.interaction" + nextInteractionID++))
      {
      final String[] interactionIDAndName = interactionID.split(",");
      final String interactionIDValue = interactionIDAndName[0];
      final String interactionName = interactionIDAndName[1];

      final ReportTableInteractionBaseConfig interactionBaseConfig = loadInteractionBaseConfig(interactionIDValue, properties);
      
      final ReportTableInteractionConfiguration config = new ReportTableInteractionConfiguration(interactionBaseConfig, interactionName);
      interactionConfigs.add(config);
      }
    
    return interactionConfigs;
    }

  /**
   * Unlike plain interactions, each sheet.interactionGroupN value is the group ID alone. Its
   * children come from "<id>.items", which defaults to an empty string, so a group without that
   * key gets an empty child list rather than failing here.
   */
  private List<ReportTableInteractionGroupConfiguration> loadInteractionGroups(final Properties properties)
    {
    final List<ReportTableInteractionGroupConfiguration> interactionConfigs = new ArrayList<>();
    int nextInteractionID = 1;
    for (String interactionID = properties.getProperty("sheet.interactionGroup" + nextInteractionID++);
         interactionID != null;
         interactionID = properties.getProperty("sheet.interactionGroup" + nextInteractionID++))
      {
      final ReportTableInteractionBaseConfig interactionBaseConfig = loadInteractionBaseConfig(interactionID, properties);
      // For example "grp1.items=refresh, export" makes the group's children "refresh" and
      // "export", resolved later by validateInteractionGroup.
      final String childInteractions = properties.getProperty(interactionID + ".items", "");
      final List<String> interactionIDs = parseList(childInteractions);
      final ReportTableInteractionGroupConfiguration config = new ReportTableInteractionGroupConfiguration(interactionBaseConfig, interactionIDs);
      interactionConfigs.add(config);
      }
    
    return interactionConfigs;
    }

  /**
   * All three keys are optional; any that is absent reaches the base config as null.
   */
  private ReportTableInteractionBaseConfig loadInteractionBaseConfig(final String interactionIDValue, final Properties properties)
    {
    final String enabledIcon = properties.getProperty(interactionIDValue + ".enabledIcon", null);
    final String disabledIcon = properties.getProperty(interactionIDValue + ".disabledIcon", null);
    final String displayName = properties.getProperty(interactionIDValue + ".displayName", null);
    return new ReportTableInteractionBaseConfig(interactionIDValue, 
                                                displayName,
                                                enabledIcon,
                                                disabledIcon);
    }

  /**
   * Each group is checked from itself as the root, so every group is validated even if it is also
   * reached as a child of another.
   */
  private void validateInteractionGroups(final Map<String, ReportTableInteractionGroupConfiguration> groups, 
                                         final Map<String, ReportTableInteractionConfiguration> interactions)
    {
    for(ReportTableInteractionGroupConfiguration group : groups.values())
      {
      validateInteractionGroup(group, groups, interactions);
      }
    }

  /**
   * Seeding the set with the root's own ID makes a group that lists itself, directly or through
   * other groups, throw.
   */
  private void validateInteractionGroup(final ReportTableInteractionGroupConfiguration group, 
                                        final Map<String, ReportTableInteractionGroupConfiguration> groups, 
                                        final Map<String, ReportTableInteractionConfiguration> interactions)
    {
    final Set<String> references = new HashSet<>();
    references.add(group.getId());
    validateInteractionGroup(group, references, groups, interactions);
    }

  /**
   * Walks the group tree depth first. A child that is a known interaction is accepted without
   * looking at groups; a known group is recorded and recursed into; anything else throws. The
   * references set is shared by the whole walk from one root, so a group reached a second time
   * under that root throws the self-reference error, whether by a cycle or by two branches.
   * Example: A items [x, B], B items [A]; x passes, B is added and entered, then A is found in the
   * set and the load throws.
   */
  private void validateInteractionGroup(final ReportTableInteractionGroupConfiguration group,
                                        final Set<String> references,
                                        final Map<String, ReportTableInteractionGroupConfiguration> groups, 
                                        final Map<String, ReportTableInteractionConfiguration> interactions)
    {
    for(String childID : group.getItemIds())
      {
      if(interactions.containsKey(childID))
        {
        continue; // good to go, hit a child
        }
      final ReportTableInteractionGroupConfiguration childGroup = groups.get(childID);
      if(childGroup != null)
        {
        if(references.contains(childID))
          {
          throw new IllegalStateException("The interaction group with id: " + childID + " references itself.");
          }
        references.add(childID);
        validateInteractionGroup(childGroup, references, groups, interactions); // recurse to check reference structure
        }
      else
        {
        throw new IllegalStateException("Interaction group with id: " + group.getId() + " references non existing interaction with id: " + childID);
        }
      }
    }

  /**
   * The file path serves as the configuration ID, which the plugin adapters then receive in
   * loadAppendages.
   */
  private String generateConfigurationID(VirtualFile propertyFile)
    {
    return propertyFile.getPath();
    }

  private String loadConfigurationID(final Properties properties)
    {
    return properties.getProperty("sheet.configID");
    }

  /**
   * Each sheet.exportN value is "id,name". "<id>.exporter" is required and is split on commas into
   * an array; without it split is called on null and throws NullPointerException.
   * "<id>.columnsToExport" is optional and becomes a null array when absent.
   */
  private void loadExportConfiguration(final Properties properties, final ReportTableAuthorConfiguration tableConfiguration)
    {
    final List<ReportTableExportDefinition> exportDefinitions = new ArrayList<>();
    // A single factory is shared by every definition built in this call; only its buildExporter
    // method is passed on, as a function the definition holds.
    final ReportTableExportFactory factory = new ReportTableExportFactory();
    int nextExportID = 1;
    for (String exportID = properties.getProperty("sheet.export" + nextExportID++);
         exportID != null;
         exportID = properties.getProperty("sheet.export" + nextExportID++))
      {
      final String[] exportIDAndName = exportID.split(",");
      final String exportIDValue = exportIDAndName[0];
      final String exportName = exportIDAndName[1];

      final String[] exporter = properties.getProperty(exportIDValue + ".exporter").split(",");
      
      final String storedColumnIDs = properties.getProperty(exportIDValue + "." + "columnsToExport");
      final String[] columnIDsToBeExported = (storedColumnIDs == null) ? null : storedColumnIDs.split(",");
      
      final ReportTableExportDefinition exportDefinition =
        new ReportTableExportDefinition(exportIDValue,
                                        exportName,
                                        exporter,
                                        columnIDsToBeExported,
                                        factory::buildExporter);

      // Copies every "<id>." key into the definition's settings with the prefix removed, so the
      // exporter and columnsToExport keys appear there as well.
      loadOptionalExportSettings(exportDefinition, properties);

      exportDefinitions.add(exportDefinition);
      }
    tableConfiguration.setExportDefinitions(exportDefinitions);
    }

  private void loadOptionalExportSettings(final ReportTableExportDefinition exportDefinition, final Properties properties)
    {
    final Map<String, String> extraSettings = getPropertiesStaringWith(exportDefinition.getExportID() + ".", properties);
    if(!extraSettings.isEmpty())
      {
      exportDefinition.setSettings(extraSettings);
      }
    }

  /**
   * Returns the keys that start with the prefix, with the prefix cut off, mapped to their values.
   * Example: prefix "csv." and "csv.delimiter=;" give {"delimiter": ";"}. A null or empty prefix
   * yields an empty map rather than every property.
   */
  private Map<String, String> getPropertiesStaringWith(final String startsWith, final Properties properties)
    {
    if((startsWith == null) || (startsWith.isEmpty()))
      {
      return Collections.emptyMap();
      }
    else
      {
      final int startsWithLength = startsWith.length();
      final Map<String, String> collectedProperties =
      properties.stringPropertyNames().stream().filter(key -> key.startsWith(startsWith)).collect(Collectors.toMap(key -> key.substring(startsWithLength), key -> properties.getProperty(key)));
      return collectedProperties;
      }
    }

  /**
   * Uses the same numbered column loop as loadColumnLayouts, and for each column also builds a
   * value getter and an optional formatter, then adds one column configuration per column in list
   * order.
   */
  private void loadColumnSettings(final Properties properties, final ReportTableAuthorConfiguration tableConfiguration)
    {
    int nextColumnID = 1;
    for (String columnID = properties.getProperty("sheet.column" + nextColumnID++);
         columnID != null;
         columnID = properties.getProperty("sheet.column" + nextColumnID++))
      {
      final String[] columnIDAndName = columnID.split(",");
      final String columnIDValue  = columnIDAndName[0];
      final String columnName  = columnIDAndName[1];
      final ReportTableColumnLayout column = new ReportTableColumnLayout(columnIDValue, columnName);
      loadColumnLayoutSettings(columnIDValue, properties, column);
      
      ReportTableValueFormatter formatter = null;
      
      // "<id>.getter" is required and has the form "Type,param1,param2". Example:
      // "price.getter=ReportField,amount" gives type "ReportField" and parameters ["amount"].
      final String[] getterTypeAndParameters = properties.getProperty(columnIDValue + ".getter").split(",");
      final String getterType = getterTypeAndParameters[0];
      
      final List<String> getterParameters = createParametersList(getterTypeAndParameters, 1);
     
      // The configuration is passed in so an Interaction getter can be checked against the
      // interactions loaded earlier; unknown types throw instead of yielding a getter.
      final ReportTableColumnValueGetter getter = buildColumnGetter(columnIDValue, getterType, getterParameters, tableConfiguration);
      // The getter gets the whole property set as well as its inline parameters, so it can read
      // further keys of its own.
      getter.loadParameters(properties, getterParameters);

      // The formatter is optional; without "<id>.formatter" the column configuration receives a
      // null formatter.
      final String defaultFormatterLine = properties.getProperty(columnIDValue + ".formatter");
      if(defaultFormatterLine != null)
        {
        final String[] formatterTypeAndParameters = defaultFormatterLine.split(",");
        final List<String> formatterParameters = createParametersList(formatterTypeAndParameters, 1);
        formatter = buildFormatter(formatterTypeAndParameters[0], formatterParameters);
        }
      
      if(getter != null)
        {
        tableConfiguration.addColumnConfiguration(new ReportTableColumnConfiguration(column, getter, formatter));
        }
      }
    }

  /**
   * Copies array elements from startIndex to the end. ["numeric", "2"] with start 1 gives ["2"];
   * an array of one element gives an empty list.
   */
  private List<String> createParametersList(final String[] getterTypeAndParameters, final int startIndex)
    {
    final List<String> parameterList = new ArrayList<>();
    for( int i = startIndex; i < getterTypeAndParameters.length; i++ )
      {
      parameterList.add(getterTypeAndParameters[i]);
      }
    return parameterList;
    }

  /**
   * Each of the three keys is optional and an absent key leaves the column's own default
   * untouched. A non-integer width throws NumberFormatException, and visible is true only for
   * "true" in any letter case, so "yes" hides the column.
   */
  private void loadColumnLayoutSettings(final String columnIDValue, final Properties properties, final ReportTableColumnLayout column)
    {
    final String width = properties.getProperty(columnIDValue + ".width");
    if(width != null)
      {
      column.setWidth(Integer.parseInt(width));
      }

    final String visible = properties.getProperty(columnIDValue + ".visible");
    if(visible != null)
      {
      column.setVisible(Boolean.parseBoolean(visible));
      }
    
    final String alignment = properties.getProperty(columnIDValue + ".alignment");
    if(alignment != null)
      {
      column.setAlignment(ReportTableAlignment.parse(alignment));
      }
    }

  /**
   * Picks a formatter class by exact, case-sensitive keyword and passes the remaining line parts
   * to its constructor. "location" builds the zoom-to formatter and "text" the plain text one; any
   * other keyword, including "Numeric", throws.
   */
  private ReportTableValueFormatter buildFormatter(final String formatterType, 
                                                   final List<String> nextLineParameters) throws IllegalStateException
    {
    if(formatterType.equals("numeric"))
      {
      return new NumericReportTableFormatter(nextLineParameters);
      }
    else if(formatterType.equals("text"))
      {
      return new PlainTextReportTableFormatter(nextLineParameters);
      }
    else if(formatterType.equals("percentage"))
      {
      return new PercentReportTableFormatter(nextLineParameters);
      }
    else if(formatterType.equals("currency"))
      {
      return new CurrencyReportTableFormatter(nextLineParameters);
      }
    else if(formatterType.equals("image"))
      {
      return new ImageReportTableFormatter(nextLineParameters);
      }
    else if(formatterType.equals("location"))
      {
      return new ZoomToReportTableFormatter(nextLineParameters);
      }
    else if(formatterType.equals("interaction"))
      {
      return new ReportTableInteractionFormatter(nextLineParameters);
      }
    else if(formatterType.equals("tag"))
      {
      return new TagReportTableFormatter(nextLineParameters);
      }
    
    throw new IllegalStateException("Cannot build formatter for type " + formatterType + " with parameters " + nextLineParameters);
    }

  /**
   * The summary configuration is created only when sheet.summary1 exists, so a file with no
   * summary entries stores null. Each sheet.summaryN value is the field ID alone, used as the
   * prefix for that field's keys.
   */
  private void loadSummarySettings(final Properties properties, final ReportTableAuthorConfiguration tableConfiguration)
    {
    ReportTableSummaryConfiguration summaryConfiguration = null;
    int nextSummaryID = 1;
    for (String summaryID = properties.getProperty("sheet.summary" + nextSummaryID++);
         summaryID != null;
         summaryID = properties.getProperty("sheet.summary" + nextSummaryID++))
      {
      if(summaryConfiguration == null)
        {
        summaryConfiguration = new ReportTableSummaryConfiguration();
        }
      ReportTableValueFormatter formatter = null;
      final ReportTableSummaryFieldConfiguration summaryFieldConfiguration = new ReportTableSummaryFieldConfiguration(summaryID);

      
      // Layout keys are read only when layoutPosition is set; then horizontalWeight and
      // verticalWeight are both required, since Float.parseFloat throws on a missing value.
      final String layoutPosition = properties.getProperty(summaryID + ".layoutPosition");
      if(layoutPosition != null)
        {
        final String horizontalWeight = properties.getProperty(summaryID + ".horizontalWeight");
        final String verticalWeight = properties.getProperty(summaryID + ".verticalWeight");
        summaryFieldConfiguration.setLayout(layoutPosition);
        // Weights are written as percentages: horizontalWeight "50" and verticalWeight "25" become
        // 0.5 and 0.25.
        summaryFieldConfiguration.setWeight(Float.parseFloat(horizontalWeight) / 100f, Float.parseFloat(verticalWeight) / 100f);
        summaryFieldConfiguration.setAlignment(ReportTableAlignment.parse(properties.getProperty(summaryID + ".alignment")));
        final String border = properties.getProperty(summaryID + ".border");
        if(border != null)
          {
          // For example "border=top,bottom" draws one-pixel lines above and below the field.
          final String[] sides = border.split(",");
          final Border buildBorder = buildBorder(sides);
          summaryFieldConfiguration.setBorder(buildBorder);
          }
        }

      // "<id>.getter" is required for every summary field, with the same "Type,param..." form as
      // column getters.
      final String[] getterTypeAndParameters = properties.getProperty(summaryID + ".getter").split(",");
      final String getterType = getterTypeAndParameters[0];
      final List<String> getterParameters = createParametersList(getterTypeAndParameters, 1);
      
      final ReportTableSummaryValueGetter getter = buildSummaryGetter(summaryID, getterType, getterParameters, tableConfiguration);
      getter.loadParameters(properties, getterParameters);

      summaryFieldConfiguration.setGetter(getter);

      final String formatterLine = properties.getProperty(summaryID + ".formatter");
      if(formatterLine != null)
        {
        final String[] formatterTypeAndParameters = formatterLine.split(",");
        final List<String> formatterParameters = createParametersList(formatterTypeAndParameters, 1);
        formatter = buildFormatter(formatterTypeAndParameters[0], formatterParameters);
        summaryFieldConfiguration.setFormatter(formatter);
        }
      
      // Fields are added in numbering order, after their getter and optional formatter are set.
      summaryConfiguration.addSummaryField(summaryFieldConfiguration);
      }
    
    tableConfiguration.setSummaryConfiguration(summaryConfiguration);
    }

  /**
   * Matches side names in any letter case and ignores unknown ones. Names are not trimmed, so
   * "top, bottom" only matches TOP because the second piece starts with a space. When no side
   * matches, null is returned and the field's border is set to null.
   */
  private Border buildBorder(final String[] sides)
    {
    boolean left = false;
    boolean top = false;
    boolean right = false;
    boolean bottom = false;
    for( int i = 0; i < sides.length; i++ )
      {
      final String side = sides[i].toUpperCase();
      if(side.equals("LEFT"))
        {
        left = true;
        }
      else if(side.equals("TOP"))
        {
        top = true;
        }
      else if(side.equals("RIGHT"))
        {
        right = true;
        }
      else if(side.equals("BOTTOM"))
        {
        bottom = true;
        }
      }
    if(left || right || bottom || top)
      {
      // MatteBorder takes top, left, bottom, right in that order; each chosen side gets a
      // one-pixel light gray line.
      return new MatteBorder(top?1:0,left?1:0,bottom?1:0,right?1:0, Color.LIGHT_GRAY);
      }
    return null;
    }

  /**
   * Selects the column getter class by exact, case-sensitive type name; any unknown name throws.
   * The Interaction type also requires its first parameter to name a loaded plain interaction;
   * group IDs are not looked up here.
   */
  private ReportTableColumnValueGetter buildColumnGetter(final String columnIDValue,
                                                         final String getterType, 
                                                         final List<String> nextLineParameters, 
                                                         final ReportTableAuthorConfiguration tableConfiguration) throws IllegalStateException
    {
    ReportTableColumnValueGetter columnGetter = null;
    if("Expression".equals(getterType))
      {
      columnGetter = new ExpressionReportTableGetter();
      }
    else if("ReportField".equals(getterType))
      {
      columnGetter = new ReportFieldReportTableGetter();
      }
    else if("RawText".equals(getterType))
      {
      columnGetter = new RawTextReportTableGetter();
      }
    else if("Interaction".equals(getterType))
      {
      columnGetter = new ReportTableInteractionGetter();
      // The flag starts true and is cleared only when the interaction map exists, a first
      // parameter is present and that ID resolves. Example: "Interaction,openDetails" passes only
      // if openDetails was loaded as a sheet.interactionN entry.
      boolean throwExecption = true;
      String interactionID = null;
      final Map<String, ReportTableInteractionConfiguration> knownInteractions = tableConfiguration.getInteractionsSection().getInteractionConfigs();
      if(knownInteractions != null)
        {
        if((nextLineParameters != null) && (nextLineParameters.size() > 0))
          {
          interactionID = nextLineParameters.get(0);
          final ReportTableInteractionConfiguration interactionConfiguration = knownInteractions.get(interactionID);
          if(interactionConfiguration != null)
            {
            throwExecption = false;
            }
          }
        }
      if(throwExecption)
        {
        throw new IllegalStateException("Cannot load column interaction for column " + columnIDValue + " when interaction is missing. Interaction id = " + interactionID);
        }
      }
    else
      {
      throw new IllegalStateException("Cannot find custom column getter for name " + getterType);
      }
    return columnGetter;
    }

  /**
   * Summary fields have their own getter set: "Expression" builds the summary expression variant
   * rather than the column one, while the RawText class serves both columns and summaries. Unknown
   * names throw.
   */
  private ReportTableSummaryValueGetter buildSummaryGetter(final String summaryIDValue,
                                                           final String getterType, 
                                                           final List<String> nextLineParameters, 
                                                           final ReportTableAuthorConfiguration tableConfiguration) throws IllegalStateException
    {
    ReportTableSummaryValueGetter columnGetter = null;
    if("Aggregate".equals(getterType))
      {
      columnGetter = new AggregateReportTableSummaryGetter();
      }
    else if("RawText".equals(getterType))
      {
      columnGetter = new RawTextReportTableGetter();
      }
    else if("ReportSetting".equals(getterType))
      {
      columnGetter = new ReportSettingReportTableSummaryGetter();
      }
    else if("Expression".equals(getterType))
      {
      columnGetter = new SummaryExpressionReportTableGetter();
      }
    else
      {
      throw new IllegalStateException("Cannot find summary getter for name " + getterType);
      }
    return columnGetter;
    }

  /**
   * Besides the display settings shared with loadLayout, this reads the title, which stays null
   * when sheet.title is absent, and the optional data source line.
   */
  private void loadTableSettings(final Properties properties, final ReportTableAuthorConfiguration tableConfiguration)
    {
    tableConfiguration.setTitle(properties.getProperty("sheet.title"));
    tableConfiguration.setRowHeight(loadRowHeight(properties));
    tableConfiguration.setWindowHeight(loadWindowHeight(properties));
    tableConfiguration.setWindowWidth(loadWindowWidth(properties));
    tableConfiguration.setAllowUserSort(loadAllowUserSort(properties));
    tableConfiguration.setAllowUserHideColumns(loadAllowHideColumns(properties));
    tableConfiguration.setShowMainMenu(loadShowMainMenu(properties));
    loadDataSource(properties, tableConfiguration);
    }

  private int loadRowHeight(final Properties properties)
    {
    final Integer rowHeight = loadIntegerProperty("sheet.rowHeight", properties);
    return ((rowHeight == null) ? ReportTableAuthorConfiguration.DEFAULT_ROW_HEIGHT : rowHeight);
    }

  private Integer loadWindowHeight(final Properties properties)
    {
    return loadIntegerProperty("sheet.windowHeight", properties);
    }

  private Integer loadWindowWidth(final Properties properties)
    {
    return loadIntegerProperty("sheet.windowWidth", properties);
    }

  /**
   * Returns null when the key is absent, so callers choose their own default; a present value that
   * is not an integer, such as "120px", throws NumberFormatException.
   */
  private Integer loadIntegerProperty(final String key, final Properties properties)
    {
    Integer number = null;
    final String property = properties.getProperty(key);
    if(property != null)
      {
      number = Integer.parseInt(property);
      }
    return number;
    }

  /**
   * The default applies only when the key is absent; any present value other than "true" in any
   * letter case yields false.
   */
  private boolean loadBooleanProperty(final String key, final Properties properties, boolean defaultValue)
    {
    Boolean number = null;
    final String property = properties.getProperty(key);
    if(property != null)
      {
      number = Boolean.parseBoolean(property);
      }
    return (number == null) ? defaultValue : number;
    }

  /**
   * Sorting, hiding columns and the main menu are all enabled unless their key says otherwise.
   */
  private boolean loadAllowUserSort(Properties properties)
    {
    return loadBooleanProperty("sheet.allowUserSort", properties, true);
    }

  private boolean loadAllowHideColumns(Properties properties)
    {
    return loadBooleanProperty("sheet.allowUserHideColumns", properties, true);
    }

  private boolean loadShowMainMenu(Properties properties)
    {
    return loadBooleanProperty("sheet.showMainMenu", properties, true);
    }

  /**
   * "sheet.sort=recordID,SortType" names the sort record. The sorter lists the parameter keys it
   * wants, each is read as "<recordID>.<key>", and only keys present in the file reach
   * loadParameters.
   */
  private ReportTableSorter loadTableSorter(Properties properties)
    {
    final String storedRecord = properties.getProperty("sheet.sort");
    if(storedRecord != null)
      {
      final String[] record = storedRecord.split(",");
      final String recordID = record[0];

      // A value without a comma fails here with ArrayIndexOutOfBoundsException, and an unknown
      // type is rejected inside buildSorter.
      final ReportTableBaseSorter sorter = buildSorter(recordID,record[1]);
      if(sorter != null)
        {
        final Map<String, String> sorterProperties = new HashMap<>();
        for(String propertyKey : sorter.getParameterPropertyKeys())
          {
          String propertyValue = properties.getProperty(recordID + "." + propertyKey, null);
          if(propertyValue != null)
            {
            sorterProperties.put(propertyKey,propertyValue);
            }
          }
        sorter.loadParameters(sorterProperties);
        return sorter;
        }
      else
        {
        throw new IllegalStateException("Cannot load sort record with ID: " + recordID);
        }
      }
    return null;
    }

  /**
   * "ColumnSorter" is the only sort type accepted, matched case-sensitively; the record ID goes to
   * the sorter's constructor.
   */
  private ReportTableBaseSorter buildSorter(String recordID, String sortType) throws IllegalStateException
    {
    if(sortType.equals("ColumnSorter"))
      {
      return new ReportTableColumnSorter(recordID);
      }
    throw new IllegalStateException("Cannot build sorter for for sort type " + sortType);
    }
  
  /**
   * The sheet.filter value is the filter's name, and rules are read only when that key exists. A
   * filter with no sheet.filterRule1 is built with an empty rule list.
   */
  private ReportTableBaseFilter loadTableFilter(final Properties properties)
    {
    final String name = properties.getProperty("sheet.filter");
    if(name != null)
      {
      final List<ReportTableFilterRule> rules = loadFilterRules(properties);
      return new ReportTableBaseFilter(rules, name);
      }
    return null;
    }

  /**
   * Each sheet.filterRuleN value is "ruleID,TYPE", with TYPE parsed by ReportTableFilterRuleType.
   * As with the sorter, the rule names its parameter keys, each is read as "<ruleID>.<key>", and
   * absent keys are left out of the map.
   */
  private List<ReportTableFilterRule> loadFilterRules(final Properties properties)
    {
    final List<ReportTableFilterRule> rules = new ArrayList<>();
    
    int nextRuleID = 1;
    for(String ruleLine = properties.getProperty("sheet.filterRule" + nextRuleID++);
        ruleLine != null;
        ruleLine = properties.getProperty("sheet.filterRule" + nextRuleID++))
      {
      final String[] ruleIDAndRuleType = ruleLine.split(",");
      final String ruleID = ruleIDAndRuleType[0];
      
      final ReportTableBaseFilterRule filterRule = buildFilterRule(ReportTableFilterRuleType.parse(ruleIDAndRuleType[1]), ruleID);
      if(filterRule == null)
        {
        throw new IllegalArgumentException("Cannot load configuration for filter ID: " + ruleID);
        }
      final Map<String, String> filterProperties = new HashMap<>();
      for(String propertyKey : filterRule.getParameterPropertyKeys())
        {
        String propertyValue = properties.getProperty(ruleID + "." + propertyKey, null);
        if(propertyValue != null)
          {
          filterProperties.put(propertyKey,propertyValue);
          }
        }
      filterRule.loadParameters(filterProperties);
      rules.add(filterRule);
      }
    return rules;
    }

    /**
     * Maps the five text and numeric rule types to their rule classes and gives each the record
     * ID; any other type throws.
     */
    private ReportTableBaseFilterRule buildFilterRule(ReportTableFilterRuleType ruleType, final String recordID)
    {
    final ReportTableColumnFilterRule columnRule;
    switch(ruleType)
      {
      case TEXT_EQUALS :
        columnRule = new ReportTableTextEqualsRule(recordID);
        break;
      case TEXT_NOT_EQUALS :
        columnRule = new ReportTableTextNotEqualRule(recordID);
        break;
      case NUMERIC_EQUALS :
       columnRule = new ReportTableEqualsNumericRule(recordID);
       break;
      case NUMERIC_GREATER_THAN :
       columnRule = new ReportTableGreaterThanNumericRule(recordID);
       break;
      case NUMERIC_LESS_THAN :
       columnRule = new ReportTableLessThanNumericRule(recordID);
       break;
      default :
        throw new IllegalStateException("Cannot build filter for for filter type " + ruleType);
      }
      
      return columnRule;
    }

  /**
   * Properties.load with an InputStream reads the file as ISO 8859-1, so other characters need
   * unicode escapes in the file.
   */
  private Properties loadPropertiesFile(VirtualFile propertyFile) throws IOException
    {
    final Properties props = new Properties();
    final InputStream stream = propertyFile.getStream();
    props.load(stream);
    return props;
    }

  /**
   * "sheet.datasource=TYPE,limit" names the source type and an integer row limit; for a line such
   * as "TYPE,500" the limit is 500. Once the line is present the limit is required, and without it
   * reading index 1 throws.
   */
  private void loadDataSource(Properties properties, ReportTableAuthorConfiguration tableConfiguration)
    {
    final String line = properties.getProperty("sheet.datasource");
    if(line != null)
      {
      final String[] dataSourceAndParameter = line.split(",");
      final ReportTableDataSourceType dataSourceType = ReportTableDataSourceType.findByName(dataSourceAndParameter[0]);
      final int limit = Integer.parseInt(dataSourceAndParameter[1]);
      tableConfiguration.setDataSourceConfiguration(new ReportTableDataSourceConfiguration(dataSourceType, limit));
      }
    }

  /**
   * Details are configured only when sheet.detailsConfigPath is set; the breadcrumb text is
   * optional and passed on as null when absent.
   */
  private void loadDetailsConfiguration(Properties properties, ReportTableAuthorConfiguration tableConfiguration)
    {
    final String configPath = properties.getProperty("sheet.detailsConfigPath", null);
    if(configPath != null)
      {
      final String breadCrumbText = properties.getProperty("sheet.breadCrumbText", null);
      final ReportTableDetailsConfiguration detailsConfig = new ReportTableDetailsConfiguration(configPath, breadCrumbText);
      
      tableConfiguration.setDetailsConfiguration(detailsConfig);
      }
    }
  }
