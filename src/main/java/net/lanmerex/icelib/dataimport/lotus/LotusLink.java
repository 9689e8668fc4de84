/*
 * Loads the discount columns of every contract from a Contract table through JDBC, using either an
 * ODBC bridge or the Domino driver, and caches them in memory. The constructor first runs
 * RegistryChecker.checkKeys, then opens one connection and on success calls retrieveDiscounts.
 * retrieveDiscounts reads all rows and then closes the statement and connection. The getters and
 * print methods read only the cache, so after any failed step they return null or report the
 * contract as missing.
 */
package net.lanmerex.icelib.dataimport.lotus;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;

public class LotusLink {

	/**
	 * Order matters: composeQuery selects these columns in this order after ContractNo, and
	 * retrieveDiscounts reads them back by position.
	 */
	private String fields[] = { "Discount", "GDiscount", "lineDiscPerc_1",
			"lineDiscPerc_10", "lineDiscPerc_2", "lineDiscPerc_3",
			"lineDiscPerc_4", "lineDiscPerc_5", "lineDiscPerc_6",
			"lineDiscPerc_7", "lineDiscPerc_8", "lineDiscPerc_9",
			"lineDisc_1", "lineDisc_10", "lineDisc_2", "lineDisc_3",
			"lineDisc_4", "lineDisc_5", "lineDisc_6", "lineDisc_7",
			"lineDisc_8", "lineDisc_9", "lineDiscount" };

	/**
	 * Maps each ContractNo to an inner map holding that number under "ContractId" plus one entry
	 * per name in fields.
	 */
	private HashMap<String, HashMap<String, String>> contactInfo = new HashMap<String, HashMap<String, String>>();

	private Statement statement = null;
	private Connection con = null;

	public LotusLink(String dataSource, boolean useODBC) {
		RegistryChecker rc = new RegistryChecker();

		// If no supported version is found, driver setup is skipped entirely and the cache stays
		// empty.
		boolean initStatus = false;
		try {
			rc.checkKeys(false);
			if (useODBC) {
				initStatus = initODBCDriver(dataSource);
			} else {
				initStatus = initLDDJDriver(dataSource);
			}
			if (initStatus) {
				retrieveDiscounts();
			} else {
				System.out
						.println("ERROR [LotusLink:<constructor>] Could not initialize driver.");
			}
		} catch (NoSupportedVersionFoundException e) {
			System.out
					.println("ERROR [LotusLink:<constructor>] Unsupported version of Lotus Notes.");
		}
	}

	public boolean initLDDJDriver(String dataSource) {
		boolean result = false;

		try {
			Class.forName("lotus.jdbc.domino.DominoDriver").newInstance();

			// Any failure while loading the driver or connecting is logged and reported as false.
			con = DriverManager.getConnection("jdbc:domino:/" + dataSource
					+ "/local");

			if (con != null) {

				statement = con.createStatement();
				result = true;
			}
		} catch (Exception e) {
			System.out.println("Automatically Generated Exception Log("
					+ LotusLink.class.getSimpleName() + ".java,93)["
					+ e.getClass() + "]: " + e.getMessage());
			e.printStackTrace();
		}
		return result;
	}

	public boolean initODBCDriver(String dataSource) {
		boolean result = false;

		try {
			Class.forName("sun.jdbc.odbc.JdbcOdbcDriver").newInstance();

			// The con and statement fields are overwritten by whichever init method runs last.
			con = DriverManager.getConnection("jdbc:odbc:" + dataSource);

			if (con != null) {

				statement = con.createStatement();
				result = true;
			}
		} catch (Exception e) {
			System.out.println("Automatically Generated Exception Log("
					+ LotusLink.class.getSimpleName() + ".java,119)["
					+ e.getClass() + "]: " + e.getMessage());
			e.printStackTrace();
		}
		return result;
	}

	private String composeQuery() {
		StringBuffer query = new StringBuffer();
		query.append("SELECT ContractNo, ");
		// Every field except the last gets a trailing ", ", giving "SELECT ContractNo, Discount,
		// GDiscount, ..., lineDiscount FROM Contract"; fields must not be empty.
		for (int i = 0; i < fields.length - 1; i++) {
			query.append(fields[i] + ", ");
		}
		query.append(fields[fields.length - 1]);
		query.append(" FROM Contract");

		return query.toString();
	}

	public int retrieveDiscounts() {
		int contractsFound = 0;
		String query = composeQuery();

		try {
			ResultSet rs = statement.executeQuery(query);
			if (rs != null) {
				while (rs != null && rs.next()) {
					String contractId = rs.getString("ContractNo");
					HashMap<String, String> contract = new HashMap<String, String>();
					contract.put("ContractId", contractId);
					for (int i = 0; i < fields.length; i++) {
						// Column 1 is ContractNo, so fields[i] is column i + 2; for example,
						// Discount is column 2 and lineDiscount is column 24.
						contract.put(fields[i], rs.getString(i + 2));
					}
					// A repeated ContractNo replaces the earlier entry but is still counted.
					contactInfo.put(contractId, contract);
					contractsFound++;
				}
				rs.close();
				// Because the statement and connection are closed here, a second call runs against
				// a closed statement and returns -1.
				statement.close();
				con.close();
			}
		} catch (SQLException e) {
			// -1 marks a query failure and keeps it distinct from 0 contracts found.
			contractsFound = -1;
			System.out
					.println("ERROR [LotusLink:retrieveDiscounts] Error running the query '"
							+ query + "'");
		}

		return contractsFound;
	}

	public HashMap<String, String> getContractInfo(String contractNumber) {
		return contactInfo.get(contractNumber);
	}

	public String getDiscount(String contractNumber, String discountField) {
		HashMap<String, String> contract = getContractInfo(contractNumber);
		if (contract != null) {
			// Returns null when the contract is unknown or the field name is not one of fields.
			return contract.get(discountField);
		}
		return null;
	}

	public void printAllDiscountsForContract(String contractNo) {
		HashMap<String, String> contract = getContractInfo(contractNo);
		if (contract != null) {
			System.out.println("Contract: " + contractNo);

			for (int i = 0; i < fields.length; i++) {
				System.out.print(fields[i] + "\t");
			}
			System.out.println("");
			for (int i = 1; i < fields.length; i++) {
				String value = contract.get(fields[i]);
				if (value != null) {
					// Line breaks become spaces so each value stays on one tab-separated line.
					value = value.replace('\r', ' ').replace('\n', ' ');
				}
				System.out.print(value + "\t");
			}
		} else {
			System.out.println("Contract ID [" + contractNo
					+ "] not found in database.");
		}
	}

	public void printDiscountsForContract(String contractNo) {
		HashMap<String, String> contract = getContractInfo(contractNo);
		if (contract != null) {
			System.out.println("Contract: " + contractNo);
			for (int i = 1; i < fields.length; i++) {
				String value = contract.get(fields[i]);
				// Skips missing values, values starting with "No Line" and values equal to "0",
				// and prints the rest as field=value.
				if ((value != null) && (!value.startsWith("No Line")
						&& !value.equalsIgnoreCase("0"))) {
					String temp = value.replace('\r', ' ').replace('\n', ' ');
					System.out.println("\t" + fields[i] + "=" + temp);
				}
			}
		}
	}

	public static void main(String[] args) {
		LotusLink ll = new LotusLink("ContractsSource", true);

		String contractNo = "C00495";
		ll.printDiscountsForContract(contractNo);
		ll.printAllDiscountsForContract(contractNo);
	}

} // LotusLink
