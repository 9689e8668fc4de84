package net.lanmerex.icelib.report.freight.nodes.item;

import net.lanmerex.icelib.report.ReportNode;

/**
 * Sorts descending by palletSelectedItem text, then by commonBoxUnit and commonPalletUnit. A null
 * palletSelectedItem on either side throws NullPointerException.
 */
public class Item implements Comparable<Item>
{
	private String					id				;
	private String					altId			;
	private float palMaxAmount      ;
	private float boxMaxAmount      ;
	private String palletSelectedItem;
	private float boxUnitSize       ;
	private float	palletUnitSize  ;
	private float	commonBoxUnit   ;
	private float	commonPalletUnit;
	private String boxSelectedItem	= "";
	private ReportNode rn           ;
	
	public String getId()
	{
		return id;
	}
	public void setId(String id)
	{
		this.id = id;
	}
	public String getAltId()
	{
		return altId;
	}
	public void setAltId(String aid)
	{
		this.altId = aid;
	}
	/**
	 * The integer max amounts are stored as floats. commonBoxUnit and commonPalletUnit stay 0
	 * until their setters run.
	 */
	public Item(String id, String altId,String palletSelectedItem,int palMaxAmount,String boxSelectedItem,int boxMaxAmount,ReportNode rn)
	{
		this.id = id;
		this.altId = altId;
		this.palMaxAmount = palMaxAmount;
		this.boxMaxAmount = boxMaxAmount;
		this.palletSelectedItem = palletSelectedItem;
		this.boxSelectedItem = boxSelectedItem;
		this.rn = rn;
	}
	
	/**
	 * Copies only the max amounts and the selected items. id, altId, the unit sizes, the common
	 * units and the report node keep their defaults.
	 */
	public Item(Item item)
	{
		this.palMaxAmount = item.palMaxAmount;
		this.boxMaxAmount = item.boxMaxAmount;
		this.palletSelectedItem = item.palletSelectedItem;
		this.boxSelectedItem = item.boxSelectedItem;
	}

	/**
	 * @return the commonBoxUnit
	 */
	public float getCommonBoxUnit()
	{
		return commonBoxUnit;
	}
	/**
	 * @return the commonPalletUnit
	 */
	public float getCommonPalletUnit()
	{
		return commonPalletUnit;
	}
	/**
	 * @param commonPalletUnit the commonPalletUnit to set
	 */
	public void setCommonPalletUnit(float commonPalletUnit)
	{
		// Stores the given total divided by palMaxAmount, so set palMaxAmount first. For example,
		// 30 with palMaxAmount 4 stores 7.5. A zero palMaxAmount gives Infinity or NaN.
		this.commonPalletUnit = commonPalletUnit/palMaxAmount;
	}
	/**
	 * @param commonBoxUnit the commonBoxUnit to set
	 */
	public void setCommonBoxUnit(float commonBoxUnit)
	{
		// Stores the given total divided by boxMaxAmount, so set boxMaxAmount first. For example,
		// 12 with boxMaxAmount 8 stores 1.5.
		this.commonBoxUnit = commonBoxUnit/boxMaxAmount;
	}
	
	public float getBoxUnitSize()
	{
		return boxUnitSize;
	}
	public void setBoxUnitSize(float boxUnitSize)
	{
		this.boxUnitSize = boxUnitSize;
	}
	
	/**
	 * @return the palletUnitSize
	 */
	public float getPalletUnitSize()
	{
		return palletUnitSize;
	}
	/**
	 * @param palletUnitSize the palletUnitSize to set
	 */
	public void setPalletUnitSize(float palletUnitSize)
	{
		this.palletUnitSize = palletUnitSize;
	}
	/**
	 * @return the palMaxAmount
	 */
	public float getPalMaxAmount()
	{
		return palMaxAmount;
	}
	/**
	 * @param palMaxAmount the palMaxAmount to set
	 */
	public void setPalMaxAmount(float palMaxAmount)
	{
		this.palMaxAmount = palMaxAmount;
	}
	/**
	 * @return the boxMaxAmount
	 */
	public float getBoxMaxAmount()
	{
		return boxMaxAmount;
	}
	/**
	 * @param boxMaxAmount the boxMaxAmount to set
	 */
	public void setBoxMaxAmount(float boxMaxAmount)
	{
		this.boxMaxAmount = boxMaxAmount;
	}
	/**
	 * @return the palletSelectedItem
	 */
	public String getPalletSelectedItem()
	{
		return palletSelectedItem;
	}
	/**
	 * @param palletSelectedItem the palletSelectedItem to set
	 */
	public void setPalletSelectedItem(String palletSelectedItem)
	{
		this.palletSelectedItem = palletSelectedItem;
	}
	public String getBoxSelectedItem()
	{
		return boxSelectedItem;
	}
	public void setBoxSelectedItem(String boxSelectedItem)
	{
		this.boxSelectedItem = boxSelectedItem;
	}
	@Override
	public int compareTo(Item o)
	{
		// The sign is reversed, so "B" sorts before "A".
		int	compare	= this.getPalletSelectedItem().toString().compareTo(o.getPalletSelectedItem());
		
		if (compare == 0)
		{
			;
		}
		else if (compare > 0)
		{
			return -1;
		}
		else if (compare < 0)
		{
			return 1;
		}
		
		// Exact float equality on both units is the only way to return 0 here.
		if ((getCommonBoxUnit() == o.getCommonBoxUnit()) && (getCommonPalletUnit() == o.getCommonPalletUnit()))
		{
			return 0;
		}
		
		// With equal names, a smaller box unit places this item later and a larger one earlier.
		// With equal box units, a smaller pallet unit places it earlier.
		if (getCommonBoxUnit() < o.getCommonBoxUnit())
			return 1;
		
		if (getCommonBoxUnit() > o.getCommonBoxUnit())
			return -1;
		
		if (getCommonPalletUnit() > o.getCommonPalletUnit())
			return 1;
		
		if (getCommonPalletUnit() < o.getCommonPalletUnit())
			return -1;
		
		if (getCommonPalletUnit() > o.getCommonPalletUnit())
			return 1;
		
		return 0;
	}
	public ReportNode getReportNode()
	{
		return rn;
	}
	public void setReportNode(ReportNode rn)
	{
		this.rn = rn;
	}
	
	
}
