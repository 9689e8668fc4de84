/*
 * A tree item that accepts only Option children and turns itself and its options into SQL insert
 * statements, queued by table name in an SQLContainer.
 */
package net.lanmerex.icelib.dataimport;

public class Type extends TreeItem {

    public Type(String id, TreeItem parent, int childNo, String c) {
        super(id, parent, childNo, c);
    }

    public void addChild (TreeItem ti) {
        // Any child that is not an Option is reported and dropped.
        if (ti instanceof Option) super.addChild(ti);
        else System.out.println("ERROR [Type:addChild] Child must be AN OPTION.");
    }

    public String getItemType() {
        return "TYPE";
    }

    public void getQueries(SQLContainer sqlCont, String pid, String productName) {
        String clname = null;
        // A class name set on the item overrides productName here and in every option's queries.
        if ((clname = this.getClname()) != null) productName = clname;
        sqlCont.addQuery("classes", "INSERT INTO classes VALUES ('"+q(productName)+"');");
        // The types row takes the first child's id, so the type needs at least one option or
        // getChildAt throws.
        sqlCont.addQuery("types", "INSERT INTO types VALUES ('"+q(this.getId())+"', '"+q(this.getReadableId())+"', '"+q(productName)+"', '" + q(this.getChildAt(0).getId())+"');");
        sqlCont.addQuery("lw_types", "INSERT INTO lw_types VALUES ('" + q(this.getId()) + "', '" + q(this.getId()) + "', '', 0, 0, 0, 0, 0, 0, 1, 1, 1, '', '');");
        sqlCont.addQuery("attribute_proxies","INSERT INTO attribute_proxies "+
                "VALUES ('" + q(this.getReadableId()) + "','" + q(this.getReadableId()) +
                "', 'net.lanmerex.icelib.main.attributes.proxy.OptionAttributeProxy', 'null', "+
                "'255', '0', 5.000,'null','null',0,1,1,1,0,0,0,1,0,0,0,0,2, 'null',0,0, 0, 0, 0);");
        sqlCont.addQuery("priorities","INSERT INTO priorities VALUES ('" + q(this.getId()) + "', '" + q(this.getReadableId()) + "'" + ", '0', '0');");
        
        // Each option gets a possible_options row and then queues its own queries, given this
        // type's id and readable id.
        for (int i = 0; i < this.getChildCount(); i++) {
            sqlCont.addQuery("possible_options", "INSERT INTO possible_options VALUES ('" + q(this.getId()) + "', '" + q(this.getChildAt(i).getId()) + "');");
            ((Option)this.getChildAt(i)).getQueries(sqlCont, this.getId(), productName,
                        this.getReadableId(),pid);
        }
    }

    private static String q(String s) {
        // Doubles single quotes for SQL literals, e.g. O'Neil becomes O''Neil; null stays null and
        // is concatenated as the text null.
        return s == null ? null : s.replace("'", "''");
    }
}
