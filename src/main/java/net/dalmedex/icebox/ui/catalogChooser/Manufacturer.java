package net.dalmedex.icebox.ui.catalogChooser;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Ordered, compared and hashed by name only. Two manufacturers with the same name but different
 * codes count as equal.
 */
public class Manufacturer implements Comparable<Manufacturer>
	{
	private String name;
	private String code;

	private Map<String, Catalog> catalogs;

	public Manufacturer(String name, String code)
		{
		this.name = name;
		this.code = code;
		catalogs = new HashMap<String, Catalog>();
		}

	/**
	 * @return the name
	 */
	public String getName()
		{
		return name;
		}

	/**
	 * @param name
	 *           the name to set
	 */
	public void setName(String name)
		{
		this.name = name;
		}

	/**
	 * @return the code
	 */
	public String getCode()
		{
		return code;
		}

	/**
	 * @param code
	 *           the code to set
	 */
	public void setCode(String code)
		{
		this.code = code;
		}

	/**
	 * @return the catalogs
	 */
	public Collection<Catalog> getCatalogs()
		{
		return catalogs.values();
		}

	/**
	 * @param catalog
	 *           a catalog to add to this manufacturer
	 */
	public void addCatalog(Catalog catalog)
		{
		// Catalogs are keyed by code. A catalog whose code is already present is not stored; only
		// its dates are merged into the existing one, which keeps its own name.
		Catalog tmp = catalogs.get(catalog.getCode());

		if (tmp == null)
			catalogs.put(catalog.getCode(), catalog);
		else
			tmp.addAvalableDates(catalog.getAvalableDates());
		}

	/**
	 * @param catalogs
	 *           a collection of catalogs to add to this manufacturer
	 */
	public void addCatalogs(Collection<? extends Catalog> catalogs)
		{
		for (Catalog c : catalogs)
			addCatalog(c);
		}

	@Override
	public int compareTo(Manufacturer mf)
		{
		return name.compareTo(mf.getName());
		}

	@Override
	public boolean equals(Object obj)
		{
		return (obj != null && obj instanceof Manufacturer && name.equals(((Manufacturer) obj).getName()));
		}

	@Override
	public int hashCode()
		{
		return name.hashCode();
		}

	@Override
	public String toString()
		{
		return name + " - " + code;
		}

	/**
	 * Inner class, so each catalog is tied to the manufacturer that created it, whose code
	 * getManufacturerCode reads.
	 */
	public class Catalog implements Comparable<Catalog>
		{
		private String name;
		private String code;
		/**
		 * The TreeSet keeps dates in order and drops duplicates.
		 */
		private SortedSet<Date> avalableDates;

		public Catalog(String name, String code, Date date)
			{
			this.name = name;
			this.code = code;
			avalableDates = new TreeSet<Date>();
			// A null date throws here, since the TreeSet uses natural ordering.
			avalableDates.add(date);
			}

		/**
		 * @return the name
		 */
		public String getName()
			{
			return name;
			}

		/**
		 * @param name
		 *           the name to set
		 */
		public void setName(String name)
			{
			this.name = name;
			}

		/**
		 * @return the code
		 */
		public String getCode()
			{
			return code;
			}

		/**
		 * @param code
		 *           the code to set
		 */
		public void setCode(String code)
			{
			this.code = code;
			}

		public String getManufacturerCode()
			{
			return Manufacturer.this.code;
			}

		/**
		 * @return the avalableDates
		 */
		public SortedSet<Date> getAvalableDates()
			{
			// Returns the live set, so changes to it change this catalog.
			return avalableDates;
			}

		public void addAvalableDates(Collection<? extends Date> dates)
			{
			avalableDates.addAll(dates);
			}

		@Override
		public int compareTo(Catalog ctlg)
			{
			return name.compareTo(ctlg.getName());
			}

		@Override
		public boolean equals(Object obj)
			{
			return (obj != null && obj instanceof Catalog && name.equals(((Catalog) obj).getName()));
			}

		@Override
		public String toString()
			{
			// Underscores show as spaces, e.g. name "Base_Line" with code "BL" prints "Base Line -
			// BL".
			return name.replace('_', ' ') + " - " + code;
			}
		}
	}
