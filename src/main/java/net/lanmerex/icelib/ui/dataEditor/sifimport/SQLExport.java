package net.lanmerex.icelib.ui.dataEditor.sifimport;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.ui.dataEditor.database.QueryLogger;
import net.lanmerex.icelib.ui.dataEditor.sifimport.actions.AddAttribute;
import net.lanmerex.icelib.ui.dataEditor.sifimport.actions.FilterIndicatorDescription;
import net.lanmerex.icelib.ui.dataEditor.sifimport.actions.ModifyAttributeValues;
import net.lanmerex.icelib.ui.dataEditor.sifimport.actions.ReplaceIndicator;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class SQLExport {
    private static Logger logger = Logger.getLogger(SQLExport.class);
    private static QueryLogger finishLogger, furnitureLogger;
    private String prefix;

    private String altPrefix;

    private boolean shouldUseAltPrefix = false;
    private Connection sifConnection, finishConnection, furnitureConnection;
    private Statement finishStatement, furnitureStatement;
    private ImportData metaData;
    private HashMap<String, Token> options;
    private HashMap<Integer, String> optionMap;
    private HashMap<String, Part> partMap;
    HashMap<String,String> finishMap = new HashMap<String, String>();
    HashMap<String, Token> types = new HashMap<String, Token>();
    private List<String> priorities;
    public static int status = 0;
    private static HashSet<String>  prices;

    public static void main(String[] args) throws Exception {
        long start = System.currentTimeMillis();
        System.out.println("Started!");

        // log4j is configured before export so the query loggers are set up when first used.
        PropertyConfigurator.configure("Property_Files/log4j/QueryLog4j.properties");

        new SQLExport().export();

        System.out.println("Finishes!");
        long end = System.currentTimeMillis();
        System.out.println("Total time(ms): " + (end-start));
    }

    private Connection connect(String dbName) throws SQLException, IllegalAccessException, InstantiationException, ClassNotFoundException {
        // Loading and instantiating the driver class registers it with DriverManager before
        // getConnection.
        Class.forName("com.mysql.jdbc.Driver").newInstance();
        // The server is the one the data.dbLoc settings name (data.dbLoc=ext: a MySQL server).
        return DriverManager.getConnection(IceBoxApp.DATABASE_URL + ":" + IceBoxApp.DATABASE_HOST + "/" + dbName, IceBoxApp.DATABASE_USERNAME, IceBoxApp.DATABASE_PASSWORD);
    }

    /**
     * Binds each param as a string at JDBC index i+1 and returns the first column of the first
     * row. Intended for "select count(*)", which always yields one row.
     */
    private int count(Connection connection, String sql, String... params) throws SQLException {
        PreparedStatement query = connection.prepareStatement(sql);
        try {
            for (int i = 0; i < params.length; i++) {
                query.setString(i + 1, params[i]);
            }
            ResultSet result = query.executeQuery();
            result.next();
            return result.getInt(1);
        } finally {
            query.close();
        }
    }

    /**
     * Doubles backslashes and single quotes for use inside a quoted SQL literal. For example,
     * a\b'c becomes a\\b''c. Null returns the text null, which callers wrap in quotes, so it is
     * stored as the string 'null' rather than SQL NULL.
     */
    private static String escape(String value) {
        if (value == null) {
            return "null";
        }
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * A close failure is logged at debug level and not rethrown.
     */
    private void disconnect() {
        try {
            sifConnection.close();
            finishConnection.close();
            furnitureConnection.close();
        } catch (SQLException e) {
            logger.debug(e.getMessage(), e);
        }
    }

    public void export() throws SQLException, IllegalAccessException, InstantiationException, ClassNotFoundException {
        metaData = new ImportData();
        // Every id written to the target databases gets this prefix. For example, manufacturer
        // "AB" and product line "CD" give "AB_CD_".
        prefix = metaData.getManufacturerCode() + "_" + metaData.getProductLine() + "_";
        shouldUseAltPrefix = metaData.getShouldUseAltPrefix();
        // altPrefix stays null unless the alternate flag is set.
        if(shouldUseAltPrefix){
            altPrefix = metaData.getAltManufacturerCode() + "_" + metaData.getAltProductLine() + "_";
        }

        sifConnection = connect("sif");
        finishConnection = connect(metaData.getIceDB());
        furnitureConnection = connect(metaData.getFurnitureDB());
        Solution.databasesIndex.put(0, metaData.getIceDB());
        Solution.databasesIndex.put(1, metaData.getFurnitureDB());
        finishLogger = QueryLogger.getInstance(Solution.getDBIndex(metaData.getIceDB()));
        furnitureLogger = QueryLogger.getInstance(Solution.getDBIndex(metaData.getFurnitureDB()));
        Statement statement = sifConnection.createStatement();
        finishStatement = finishConnection.createStatement();
        furnitureStatement = furnitureConnection.createStatement();
        // Parts are read first. generateKeys later walks partMap.
        populatePartMap(statement, true);
        createTypes(statement);
        createOptions(statement);
        // Priorities are logged only after createOptions has logged the attribute_proxies rows for
        // the indicators they name.
        for (String priority : priorities) {
            finishLogger.log(priority);
        }
        generateKeys(statement);
        // Price records come last, after the types and options they name have been logged.
        createPriceList(statement);     //add all of the price records that can be added immediately

        disconnect();
    }

    /**
     * Inserts the Modified 'Indicator' values as GO (proxy) records
     * @param indicator - the modified value as it is meant ot be read in by user/filled out by system
     * @param proxyId - the technical id (meaning no spaces)
     */
    public void createIndicator(String indicator, String proxyId) throws SQLException {
        if (count(finishConnection, "select count(*) from attribute_proxies where id = ?", prefix + proxyId)==0) {
            //check if it is a finish keyword
            boolean isFinishKeyword = false;
            for (String keyword: metaData.getFinishKeywords()) {
                // Exact match only. The result is written as the text 'true' or 'false'.
                if (indicator.equals(keyword)) {
                    isFinishKeyword = true;
                    break;
                }
            }
            // One proxy per prefixed id. An existing row leaves the database untouched.
            finishLogger.log("insert into attribute_proxies values ('" + escape(prefix + proxyId) +
                    "', '" + escape(indicator) + "', 'net.lanmerex.icelib.main.attributes.proxy.OptionAttributeProxy', '" +
                    isFinishKeyword + "', '-1', '-1', '5.0', '-1.0', 'null', '0', '0', '1', '1', '1', '1', '0', '1', '0', '1', '0', '0', '9', '0', '0', '1', '0', '1', '0');");
        }
    }

    /**
     * Creates the price list and inserts
     * @param statement
     * @throws SQLException
     */
    public void createPriceList(Statement statement) throws SQLException {
        // The set is static but recreated here, so each run starts with no remembered prices.
        prices = new HashSet<String>();
        ResultSet result = statement.executeQuery("select oo.option_id, ta.type_id, oa.attribute_id, oa.`value` from option_attributes oa natural join " +
                "option_on oo join type_option ta on oa.id = ta.option_id " +
                "where oa.attribute_id in ('O1','O2','O3');");
        while (result.next()){
            String optionId = result.getString(1);
            String typeId = result.getString(2);
            String code = result.getString(3);
            String value = result.getString(4);
            int existing = count(finishConnection, "select count(*) from pricing_values where option_id = ? and type_id = ? and code = ?", prefix + optionId, prefix + typeId, code);
            //use this to log insert statements
           if (existing==0 && !prices.contains(prefix+optionId+prefix+typeId+code+value+"")){
               finishLogger.log("insert into pricing_values values('" + escape(prefix + optionId) + "','" + escape(prefix + typeId) + "','" + escape(code) + "','" + escape(value) + "');");
               prices.add(prefix+optionId+prefix+typeId+code+value+"");
           }
        }
    }

    private void generateKeys(Statement statement) throws SQLException {
        // 1. Use partMap for requuired types
        for (Part part: partMap.values()) {
            if (part.gs != null) {
                //find all possible lw types and insert into required types if shouldn't be optional
                for (String lwType : part.gs) {
                    //if inserting into alt option
                    if(shouldUseAltPrefix){
                        //check normal prefix pns
                        if (count(furnitureConnection, "select count(*) from options where option_id = ?", prefix + part.id)!=0) {
                            if (count(finishConnection, "select count(*) from required_types where option_id = ? and lw_type_id = ?", prefix + part.id, prefix + lwType)==0) {
                                finishLogger.log("insert into required_types values ('" + escape(prefix + lwType) + "','" + escape(prefix + part.id) + "','1','1',0);");
                            }
                        }
                        //else check if it can be inserted into alt pricing
                        else{
                            if (count(furnitureConnection, "select count(*) from options where option_id = ?", altPrefix + part.id)!=0) {
                                if (count(finishConnection, "select count(*) from required_types where option_id = ? and lw_type_id = ?", altPrefix + part.id, prefix + lwType)==0) {
                                    finishLogger.log("insert into required_types values ('" + escape(prefix + lwType) + "','" + escape(altPrefix + part.id) + "','1','1',0);");
                                }
                            }
                            else{
                                System.out.println("[SQLExport.generateKeys] could not add required_type. Possibly allready exists");
                            }
                        }
                    }
                    else{
                        if (count(finishConnection, "select count(*) from required_types where option_id = ? and lw_type_id = ?", prefix + part.id, prefix + lwType)==0) {
                            finishLogger.log("insert into required_types values ('" + escape(prefix + lwType) + "','" + escape(prefix + part.id) + "','1','1',0);");
                        }
                    }
                }
            }
        }
        // 2. Set up possible required types.
        generateRemainingKeys(statement);
    }

    private void generateRemainingKeys(Statement statement) throws SQLException {
        for (Token token : types.values()) {
            String id = token.id;
            for (Token option : getOptionsForType(statement, id)) {
                // child is option_on.type_id. Options with an empty child get no
                // possible_required_types row.
                if (option.child.length()>0) {
                    String key = id + "," + option.id;
                    // Keys are "typeId,optionId", e.g. "T1,O5". Only the first insert for a key is
                    // kept, and later repeats are reported. A key whose row already exists in the
                    // database is not stored, so a repeat of it is checked against the table
                    // again.
                    if (finishMap.get(key)==null) {
                        if (count(finishConnection, "select count(*) from possible_required_types where option_id = ? and type_id = ? and lw_type_id = ?", prefix + option.id, prefix + id, prefix + option.child)==0) {
                            String insert = "insert into possible_required_types values('" + escape(prefix + option.id) + "','" + escape(prefix + id) + "','" + escape(prefix + option.child) + "','0','1','1');";
                            finishMap.put(key, insert);
                        }
                    } else {
                        System.err.println("Key already exist: " + key);
                    }
                }
            }
        }
        // Inserts are logged only after every type is scanned, then the map is cleared so a second
        // call starts empty.
        for (String string:finishMap.values()) {
            finishLogger.log(string);
        }
        finishMap.clear();
    }

    private List<Token> getOptionsForType(Statement statement, String id) throws SQLException {
        List<Token> allOptions = new LinkedList<Token>();
        // Runs against the sif database, because it uses the connection behind the given
        // statement.
        PreparedStatement query = statement.getConnection().prepareStatement("select oon.id, oon.option_id, oon.type_id from type_option top join " +
                "option_on oon on top.option_id = oon.id " +
                "where top.type_id = ?");
        query.setString(1, id);
        ResultSet result = query.executeQuery();
        while (result.next()) {
            Token token = new Token();
            token.index = result.getInt(1);
            token.id = result.getString(2);
            token.child = result.getString(3);
            allOptions.add(token);
        }
        result.close();
        query.close();
        return allOptions;
    }

    public void populatePartMap(Statement statement, boolean insert) throws SQLException {
        // Builds one Part per type, listing the option ids of its option_go rows. The gspot number
        // becomes attribute "G" + gspot, e.g. 3 gives "G3".
        ResultSet result = statement.executeQuery("select tpn.type_id, tgo.option_id, tpn.gspot from type_option_pn tpn join " +
                "option_go tgo on tpn.option_id = tgo.id;");
        partMap = new HashMap<String, Part>();
        int partCount = 0;
        int gSpotCount = 0;
        while (result.next()) {

            String typeId = result.getString(1);
            String optionId = result.getString(2);
            int gSpot = result.getInt(3);
            //if alt option, check if ft_type_id is in options
            if (shouldUseAltPrefix) {
                //check if prefix or alt prefix type id is in options
                if (count(furnitureConnection, "select count(*) from options where option_id = ? OR option_id = ?", prefix + typeId, altPrefix + typeId)==0) {     //type_id doesn't exist
                    continue; //requires ft_type_id to already be in options (required for FK)
                }
            }
            else{
                //check if prefix type id is in options
                if (count(furnitureConnection, "select count(*) from options where option_id = ?", prefix + typeId)==0) {     //type_id doesn't exist
                    continue; //requires ft_type_id to already be in options (required for FK)
                }
            }

            //get Part if exist
            Part part = partMap.get(typeId);

            //if part doesn't exist, create
            if (part == null) {
                part = new Part();
                part.id = typeId;
                part.gs = new LinkedList<String>();
                partMap.put(typeId, part);

                // partCount counts distinct types and gSpotCount counts every row kept.
                partCount++;
            }

            //populate part
            part.gs.add(optionId);

            gSpotCount++;

            //if alternate needs to be used
            if (shouldUseAltPrefix){
                //check if normal prefix finish type exists or alt prefix exists
                if (count(furnitureConnection, "select count(*) from options where option_id = ?", prefix + typeId)!=0) {     //normal type_id exists

                    if (count(furnitureConnection, "select count(*) from attributes where option_id = ? AND attribute_id = ?", prefix + typeId, "G" + gSpot)==0) {
                        // With insert false, the map and counters are still filled but nothing is
                        // logged.
                        if (insert) {
                            furnitureLogger.log("insert into attributes values('G" + gSpot + "','" + escape(prefix + typeId) + "','null_option','" + escape(prefix + optionId) + "');");
                        }
                    }
                }
                //if alt type_id exists
                else {
                    if (count(furnitureConnection, "select count(*) from options where option_id = ?", altPrefix + typeId)!=0) {
                        if (count(furnitureConnection, "select count(*) from attributes where option_id = ? AND attribute_id = ?", altPrefix + typeId, "G" + gSpot)==0) {
                            if (insert){
                                // The attribute is attached to the alternate type, but its value
                                // still uses the normal prefix.
                                furnitureLogger.log("insert into attributes values('G" + gSpot + "','" + escape(altPrefix + typeId) + "','null_option','" + escape(prefix + optionId) + "');");
                            }
                        }
                    }
                    else{
                        System.out.println("[SQLExport.populatePartsMap] G" + gSpot + " : Attribute failed to add to :" + altPrefix + typeId + ": Attribute already exists for option");
                    }
                }
            }
            else{
                if (count(furnitureConnection, "select count(*) from attributes where option_id = ? AND attribute_id = ?", prefix + typeId, "G" + gSpot)==0) {
                    if (insert) {
                        furnitureLogger.log("insert into attributes values('G" + gSpot + "','" + escape(prefix + typeId) + "','null_option','" + escape(prefix + optionId) + "');");
                    }
                }
                //one of the attributes have failed to be added because it already has an attribute
                else {
                    System.out.println("[SQLExport.populatePartsMap] G" + gSpot + " : Attribute failed to add to :" + altPrefix + typeId + ": Attribute already exists for option");
                }
            }
        }
        System.out.println("PNs: " + partCount);
        System.out.println("G0-G9s: " + gSpotCount);
    }

    private String getValue(String value){
        // Returns the text after the first '='. "a=b=c" gives "b=c", and a string with no '='
        // comes back whole because indexOf returns -1.
        return value.substring(value.indexOf('=') + 1, value.length());
    }

    public void createOptions(Statement statement) throws SQLException {
        //get all distinct options
        ResultSet result = statement.executeQuery("select id, option_id, type_id from option_on;");
        options = new HashMap<String, Token>();
        optionMap = new HashMap<Integer, String>();
        while (result.next()) {
            String id = result.getString(2);
            // Several option_on rows can share one option_id. optionMap keeps every numeric row
            // id, while options keeps a single token per option_id.
            optionMap.put(result.getInt(1), id);
            Token token = options.get(id);
            if (token == null) {
                token = new Token();
                token.id = id;
                token.description = "";
                options.put(id, token);
            }
        }

        //get all attributes
        result = statement.executeQuery("select distinct(option_id), attribute_id, `value` from option_attributes natural join option_on where attribute_id not in ('O1','O2','O3');");
        while (result.next()) {
            Token token = options.get(result.getString(1));
            String attributeId = result.getString(2);
            String value = result.getString(3);
            // An OD attribute also becomes the description, and the last OD row read wins. It is
            // still stored with the other attributes.
            if (attributeId.equals("OD")) {
                token.description = value;
            }
            if (token.attributes==null) {
                token.attributes=new HashMap<String, String>();
            }
            token.attributes.put(attributeId, value);
        }
        result.close();

        //get type option
        result = statement.executeQuery("select type_id, option_id, value  from type_option natural join type_attributes where attribute_id = 'OG';");
        HashMap<String, Integer> indexTracker = new HashMap<String, Integer>();
        HashMap<String, String> firstIds = new HashMap<String, String>();
        HashMap<String, Set<String>> indicatorIdsMap = new HashMap<String, Set<String>>();
        List<String> possibleOptions = new LinkedList<String>();
        while (result.next()) {
            Token tempToken = options.get(optionMap.get(result.getInt(2)));
            String typeId = result.getString(1);
            String grouping = result.getString(3);
            // Rows whose numeric option id was not loaded from option_on are skipped with a
            // message.
            if (tempToken == null) {
                System.err.println("No option created for possbile option type: " + typeId + " option: " + optionMap.get(result.getInt(2)));
                continue;
            }

            //determine if this option is first
            boolean isFirstOption = firstIds.get(typeId) == null;
            if (isFirstOption) {
                boolean doNotUse = false;
                for (String id:metaData.getDefaultFilters()) {
                    // String.matches needs the whole id to match the filter regex, not just a part
                    // of it.
                    if (tempToken.id.matches(id)) {
                        doNotUse = true;
                        break;
                    }
                }
                if (!doNotUse) {
                    firstIds.put(typeId, tempToken.id);
                } else {
                    isFirstOption = false;
                }
            }
            //figure out the correct index
            int index = isFirstOption ? 0 : -1;
            if (index == -1) {
                indexTracker.put(typeId, 1 + (indexTracker.get(typeId) == null ? 0 : indexTracker.get(typeId)));
                index = indexTracker.get(typeId);
            }



            //log the attribute option
            if (count(finishConnection, "select count(*) from possible_options where type_id = ? AND option_id = ?", prefix + typeId, prefix + tempToken.id)==0) {
                possibleOptions.add("insert into possible_options values ('" + escape(prefix + typeId) + "','" + escape(prefix + tempToken.id) + "','" + index + "');");
            }

            //replace illegal chars and create indicator
            for (String indicator : ReplaceIndicator.filterIndicator(typeId, grouping)) {
                // Spaces become underscores to form the indicator id, e.g. "Fabric Grade" gives
                // "Fabric_Grade". The proxy is created once per id per run.
                String id = indicator.replaceAll(" ", "_");
                if (!indicatorIdsMap.containsKey(id)) {
                    createIndicator(indicator, id);
                    indicatorIdsMap.put(id, new TreeSet<String>());
                }
                // TreeSet keeps each option once per indicator, in sorted order.
                indicatorIdsMap.get(id).add(tempToken.id);
            }

            //set images
            for (String finishKey: metaData.getFinishKeywords()) {
                // Needs a non-null grouping. Only an exact match with a finish keyword marks the
                // option as a finish.
                if (grouping.equals(finishKey)){
                    tempToken.isFinish = true;
                    break;
                }
            }
        }
        result.close();

        //files all of the options
        for (Token token : options.values()) {
            // Option rows are logged before the indicator attributes below that reference them.
            token.insertOption();
        }

        //link Indicator to options
        for (String id : indicatorIdsMap.keySet()) {
            //add all of the options
            for (String optionId : indicatorIdsMap.get(id)) {
                Token token = options.get(optionId);
                if (count(finishConnection, "select count(*) from attributes where option_id = ? AND attribute_id = ?", prefix + optionId, prefix + id)==0) {
                    finishLogger.log("insert into attributes values ('" + escape(prefix + id) + "','" + escape(prefix + token.id) + "','null_option','" + escape(FilterIndicatorDescription.filterIndicator(id, token.description)) + "');");
                }
            }
        }

        // Possible options are held back until every option row and option attribute has been
        // logged above, so they follow the options they point to.
        for (String insert : possibleOptions) {
            finishLogger.log(insert);
        }
    }

    public void createTypes(Statement statement) throws SQLException {
        ResultSet result = statement.executeQuery("select type_id from type_po;");
        // Only types listed in type_po are kept. OG rows for other types are ignored below.
        while (result.next()) {
            Token token = new Token();
            token.id = result.getString(1);
            types.put(token.id, token);
        }
        result.close();

        //get all attributes
        result = statement.executeQuery("select type_id, value from type_attributes where attribute_id = 'OG'");
        while (result.next()) {
            Token token = types.get(result.getString(1));
            if (token != null) {
                token.description = result.getString(2);
                // Finish takes precedence over grade when a description is in both keyword lists.
                if (metaData.getFinishKeywords().contains(token.description)) {
                    token.isFinish = true;
                } else if (metaData.getGradeKeywords().contains(token.description)) {
                    token.isGrade = true;
                }
            }
        }

        //insert into queries
        Map<String, String> insertedTypes = new HashMap<String, String>();
        priorities= new LinkedList<String>();
        for (Token token : types.values()) {
            token.insertType();

            //track priorities
            if (!insertedTypes.containsKey(token.id)) {
                for (String indicator : ReplaceIndicator.filterIndicator(token.id, token.description)) {
                    String id = indicator.replaceAll(" ", "_");
                    if (count(finishConnection, "select count(*) from priorities where type_id = ? and attribute_id = ?", prefix + token.id, prefix + id)==0) {
                        priorities.add("insert into priorities values ('" + escape(prefix + token.id) + "','" + escape(prefix + id) + "',0,0);");
                    }
                }
                insertedTypes.put(token.id, token.description);
            }
        }
        result.close();
    }

    public class Part {
        public String id;
        public List<String> gs;
    }

    public class Token {
        public int index;
        public String id;
        public String description;
        public HashMap<String, String> attributes;
        public String child;
        public boolean isFinish = false;
        public boolean isGrade = false;
        public void insertType() throws SQLException {
            String objectClass = metaData.getDefaultClass();
            // Object class precedence is finish, then grade, then the default class.
            if (isFinish) {
                objectClass = metaData.getFinishClass();
            } else if (isGrade) {
                objectClass = metaData.getGradeClass();
            }
            if (count(finishConnection, "select count(*) from types where type_id = ?", prefix + id)==0) {
                finishLogger.log("insert into types values ('" + escape(prefix + id) + "','" + escape(description) + "','" + escape(objectClass) + "');");
            }
            if (count(finishConnection, "select count(*) from lw_types where lw_type_id = ? and type_id = ?", prefix + id, prefix + id)==0) {
                // The lw_types row reuses the type's own prefixed id as its lw type id.
                finishLogger.log("insert into lw_types values ('" + escape(prefix + id) + "','" + escape(prefix + id) + "','','0','0','0','0','0','0','1','1','1','null','null');");
            }
        }

        public void insertOption() throws SQLException {
            if (count(finishConnection, "select count(*) from options where option_id = ?", prefix + id)==0) {
                //log the option
                finishLogger.log("insert into options values ('" + escape(prefix + id) + "','" + escape(description) + "');");
            }

            //log remaining attributes
            if (attributes!=null) {
                // Attributes read from the source are added before the image, texture and ON
                // attributes, so a key present in both keeps the source value when both rows are
                // missing.
                for (String key:attributes.keySet()) {
                    addAttribute(key, attributes.get(key));
                }
            }

            //add image and texture if it is a finish
            if (isFinish) {
                //add attributes for images and materials
                addAttribute("Option_Small_Icon_File", this.id + "." + metaData.getImageExtension());
                addAttribute("Option_Large_Icon_File", this.id + "." + metaData.getImageExtension());
                addAttribute("Finish_Texture_File", this.id + "." + metaData.getTextureExtension());
                addAttribute("Material_ID", this.id);

                //update option_extends
                if (count(finishConnection, "select count(*) from option_extends where option_id = ? and extends = ?", prefix + id, prefix + "Template_Finish")==0) {
                    finishLogger.log("insert into option_extends values ('" + escape(prefix + id) + "','" + escape(prefix + "Template_Finish") + "');");
                }
            } else {
                //update option_extends
                if (count(finishConnection, "select count(*) from option_extends where option_id = ? and extends = ?", prefix + id, prefix + "Template_Finish_Type")==0) {
                    finishLogger.log("insert into option_extends values ('" + escape(prefix + id) + "','" + escape(prefix + "Template_Finish_Type") + "');");
                }
            }

            // ON holds the unprefixed option id.
            addAttribute("ON", id);

            //add any additional attributes defined for this option
            HashMap<String, String> moreAttributes = AddAttribute.getAdditionalAttributes(id);
            for (String key:moreAttributes.keySet()) {
                addAttribute(key, moreAttributes.get(key));
            }
        }

        /**
         * The value is passed through ModifyAttributeValues before logging. The key is used
         * unprefixed. If the database already holds an attribute with that key for this option,
         * nothing is logged.
         */
        private void addAttribute(String key, String value) throws SQLException {
            String string = ModifyAttributeValues.filterAttribute(id, key, value);
            if (count(finishConnection, "select count(*) from attributes where option_id = ? AND attribute_id = ?",
                    prefix + id, key)==0) {
                finishLogger.log("insert into attributes values ('" + escape(key) + "','" +
                        escape(prefix + id) + "','null_option','" + escape(string) + "');");
            }
        }
    }
}
