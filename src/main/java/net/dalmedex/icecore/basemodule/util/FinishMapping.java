/*
 * Holds one ase/finish pair, with an optional option id. The editor methods build SQL insert and
 * update statements against finish_mapping and hand them to the QueryLogger for the option's
 * database index. Each value is passed through escapeSql before it is placed in a statement.
 */
package net.dalmedex.icecore.basemodule.util;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.ui.dataEditor.database.QueryLogger;

/*
 *  This Class holds the Mapping from ASE finishes to house finishes.
 */
public class FinishMapping
{
	private String ase;
	private String finish;
	private String option;

	/**
	 * Leaves option null; createNewFinishMappingFromEditor returns objects built this way, so
	 * their option is unset even though the logged row carries the option id.
	 */
	public FinishMapping(String ase, String finish)
	{
		super();
		this.ase = ase;
		this.finish = finish;
	}
	
	public FinishMapping(String option, String ase, String finish)
	{
		super();
		this.ase = ase;
		this.finish = finish;
		this.option = option;
	}

	/**
	 * opt supplies the option id written as the row's first column and the database index whose
	 * QueryLogger receives the statement.
	 */
	public static FinishMapping createNewFinishMappingFromEditor(String ase, String finish, OptionObject opt)
	{
		FinishMapping retval = null;
		// Both branches log the insert. With a null value the logged row and the returned object
		// hold empty strings.
		if(ase != null && finish !=null)
		{
			retval = new FinishMapping(ase, finish);
			String modIns = "insert into finish_mapping values(" + "'" + escapeSql(opt.getId()) + "'" + "," + "'" + escapeSql(ase) + "'" +
								"," + "'" + escapeSql(finish) + "'" +");";
			QueryLogger.getInstance(opt.getDatabaseIndex()).log(modIns);
		}
		else
		{
			retval = new FinishMapping("","");
			String modIns = "insert into finish_mapping values(" + "'" + escapeSql(opt.getId()) + "'" + "," + "'" + escapeSql(retval.getAse()) + "'" +
									"," + "'" + escapeSql(retval.getFinish()) + "'" +");";
			QueryLogger.getInstance(opt.getDatabaseIndex()).log(modIns);
				
		}
		return retval;
	}
	
	@Override
	public boolean equals(Object obj) 
	{
		// Two mappings are equal when ase and finish match; option is not compared.
		if(obj instanceof FinishMapping && ((FinishMapping)obj).getAse().equals(this.getAse()) &&
				((FinishMapping)obj).getFinish().equals(this.getFinish()))
		{
			return true;
		}
		else
		{
			return false;
		}
			
	}
	
	public String getAse()
	{
		return ase;
	}
	public void setAse(String ase)
	{
		this.ase = ase;
	}
	public String getFinish()
	{
		return finish;
	}
	public void setFinish(String finish)
	{
		this.finish = finish;
	}
	
	public void setAseFromEditor(String ase, OptionObject opt)
	{
		// The statement is built before setAse so that its where clause matches the row by the old
		// ase and finish; updating the field first would make it look for the new value instead.
		String modIns = "update finish_mapping set " + "ase_map = " + "'" + escapeSql(ase) + "'" + " where option_id " +   
							"='" + escapeSql(opt.getId()) + "' and finish_map = " + "'" +
							escapeSql(this.finish) + "'" + " and ase_map =" + "'" + escapeSql(this.ase) + "';";
		this.setAse(ase);
		QueryLogger.getInstance(opt.getDatabaseIndex()).log(modIns);	
	}
	
	public void setFinishFromEditor(String finish, OptionObject opt)
	{
		// Same order as setAseFromEditor: the where clause must see the old finish.
		String modIns = "update finish_mapping set " + "finish_map = " + "'" + escapeSql(finish) + "'" + " where option_id " +   
							"='" + escapeSql(opt.getId()) + "' and finish_map = " + "'" +
							escapeSql(this.finish) + "'" + " and ase_map =" + "'" + escapeSql(this.ase) + "';";
		this.setFinish(finish);
		QueryLogger.getInstance(opt.getDatabaseIndex()).log(modIns);	
	}
	public String getOption()
	{
		return option;
	}
	public void setOption(String option)
	{
		this.option = option;
	}
	
	// doubles single quotes so a value stays inside its SQL string literal
	private static String escapeSql(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}
	
}
