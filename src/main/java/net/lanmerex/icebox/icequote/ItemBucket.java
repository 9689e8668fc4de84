package net.lanmerex.icebox.icequote;

/**
 * Basically an object that holds a size of item and its price. Gives access to the count how many of them are used.
 */
public class ItemBucket {
	private double length;
	private double height;
	private double thickness;
	private double price;
	private String description;
	private String name;
	private String picture;
	/**
	 * The count starts at 1 because creating a bucket accounts for its first item.
	 */
	private int count = 1;
	
	/**
	 * Use this constructor to create an object
	 * @param height
	 * @param thickness
	 * @param length
	 * @param price
	 * @param name 
	 * @param description
	 * @param picture
	 */
	public ItemBucket(double height, double thickness, double length, double price, String name, String description, String picture) {
		super();
		this.height= height;
		this.thickness=thickness;
		this.length=length;
		this.price=price;
		this.name=name;
		this.description=description;
		this.picture=picture;
	}
	
	/**
	 * increases the quantity in the bin by 1
	 */
	public void increaseCount() {
		count++;
	}
	
	/**
	 * if the dimensions, name and description (ignoring case) match this container, this function returns true
	 * @param altHeight
	 * @param altThickness
	 * @param altLength
	 * @param name
	 * @param description
	 * @return true if the dimensions, name and description are equal
	 */
	public boolean isEqualSegment( double altHeight, double altThickness, double altLength, String name, String description) {
		// Dimensions are compared with exact double equality, so 2.0 and 1.9999999 count as
		// different sizes. A null name or description passed in throws, while a null stored value
		// just gives false.
		if (this.height==altHeight && this.thickness==altThickness && this.length==altLength && name.equalsIgnoreCase(this.name) && description.equalsIgnoreCase(this.description) )
			return true;
		else
			return false;
	}
	
	/**
	 * @return returns the price of the item
	 */
	public double getPrice() {
		//TODO find some function to calculate the price
		return 28.99*this.length;
	}
	
	/**
	 * @return the quantity of this size/price item
	 */
	public int getCount() {
		return this.count;
	}
	
	/**
	 * 
	 * @return the length of the item
	 */
	public double getLength() {
		return this.length;
	}
	
	/**
	 * 
	 * @return the height of the item
	 */
	public double getHeight() {
		return this.height;
	}
	
	/**
	 * 
	 * @return the thickness of the item
	 */
	public double getThickness() {
		return this.thickness;
	}
	
	/**
	 * 
	 * @return the name of the item
	 */
	public String getName() {
		return this.name;
	}
	
	/**
	 * 
	 * @return the entered picture of the item
	 */
	public String getPicture() {
		return this.picture;
	}
	
	/**
	 * @return the description of the item
	 */
	public String getDescription() {
		return this.description;
	}
	
	public String toString() {
		// The field order here is thickness, length, height, which differs from the constructor's
		// height, thickness, length.
		return ""+this.name+"; "+this.description+"; "+this.thickness+"; "+this.length+"; "+this.height+"; #"+this.count;
	}
}
