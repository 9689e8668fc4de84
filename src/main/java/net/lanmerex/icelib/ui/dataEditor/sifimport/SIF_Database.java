/*
 * Names the database tables used by SIF import and maps configuration token names to the attribute
 * table each one belongs to.
 */
package net.lanmerex.icelib.ui.dataEditor.sifimport;

public interface SIF_Database{
	// define all of the database table names needed
	public static final String TYPE_SL = "type_sl";
	public static final String TYPE_OPTION_SL = "type_option_sl";
	public static final String SUB_TYPE_SL = "sub_type_sl";
	public static final String TYPE_PN = "type_pn";
	public static final String TYPE_OPTION_PN = "type_option_pn";
	public static final String OPTION_GO = "option_go";
	public static final String TYPE_ATTRIBUTES_PN = "type_attributes_pn";
	public static final String TYPE_PO = "type_po";
	public static final String TYPE_OPTION = "type_option";
	public static final String OPTION_ON = "option_on";
	public static final String TYPE_ATTRIBUTES = "type_attributes";
	public static final String OPTION_ATTRIBUTES = "option_attributes";
	
	/**
	 * Each constant is a token name that resolves to the table its values are stored in.
	 */
	public static enum Token{
		/**
		 * "po" resolves to type_attributes and "on" resolves to option_attributes.
		 */
		po(TYPE_ATTRIBUTES),
		on(OPTION_ATTRIBUTES)
		;
		private String dbTable;
		Token(String table){
			dbTable = table;
		}
		public String getDbTable(){
			return dbTable;
		}
	}
}
