/*
 * Builds a city list from a tab-separated city file and a country-code table, both under ./data.
 * It keeps the 1000 most populous cities outside US and CA and the 1000 most populous inside them.
 * Each kept city gets its country code replaced by a country name and an all-digit admin1 code
 * blanked. The cities are then sorted by name and written to ./data/cities.txt as comma-separated
 * lines. The column constants give field positions in each tab-split row, and populationMap holds
 * each row's parsed population for the comparator.
 */
package com.dalmedex.icebox.engine3d.unigine;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class CitiesTxtPreprocess {
	/**
	 * Column positions in each tab-split line of the cities file; only some are read below.
	 */
	private final static int geonameid = 0;
	private final static int name = 1;
	private final static int ansiname = 2;
	private final static int alternatenames = 3;
	private final static int latitude = 4;
	private final static int longitude = 5;
	private final static int feature_class = 6;
	private final static int feature_code = 7;
	private final static int country_code = 8;
	private final static int cc2 = 9;
	private final static int admin1_code = 10;
	private final static int admin2_code = 11;
	private final static int admin3_code = 12;
	private final static int admin4_code = 13;
	private final static int population = 14;
	private final static int elevation = 15;
	private final static int gtopo30 = 16;
	private final static int timezone = 17;
	private final static int modification_date = 18;
	
	
	public static void main(String[] args) {
		try {
			List<String[]> worldCities = new ArrayList<String[]>();
			List<String[]> northAmericaCities = new ArrayList<String[]>();
			// Keyed by the row array itself, which hashes by identity, so every row has its own
			// entry even if two lines have identical text.
			final HashMap<String[], Integer> populationMap = new HashMap<String[], Integer>();
			final int NUM_WORLD_CITIES = 1000;
			final int NUM_USA_CITIES = 1000;
			InputStreamReader cityInputStreamReader = new InputStreamReader(new FileInputStream("." + File.separator + "data" + File.separator + "cities15000.txt"), Charset.forName("UTF-8").newDecoder());;
			BufferedReader citiesBufferedReader = new BufferedReader(cityInputStreamReader);
			String line;
			while ((line = citiesBufferedReader.readLine()) != null) {
				String[] splitLine = line.split("\\t");
				// A population that does not parse as an int stays 0, so such rows sort last.
				int pop = 0;
				try {
					pop = Integer.parseInt(splitLine[population]);
				} catch (NumberFormatException e) {
					
				}
				populationMap.put(splitLine, pop);
				// US and CA rows go to northAmericaCities, every other country to worldCities.
				if (!splitLine[country_code].equals("US") && !splitLine[country_code].equals("CA")) {
					worldCities.add(splitLine);
				} else {
					northAmericaCities.add(splitLine);
				}
			}
			citiesBufferedReader.close();
			HashMap<String, String> countryCodes = new HashMap<String, String>();
			InputStreamReader iso3166InputStreamReader = new InputStreamReader(new FileInputStream("." + File.separator + "data" + File.separator + "ISO3166-1.txt"));
			citiesBufferedReader = new BufferedReader(iso3166InputStreamReader);
			while ((line = citiesBufferedReader.readLine()) != null) {
				// Tokens are split on single whitespace characters; the code is the fifth token
				// from the end and the name joins tokens 0 through length-6. For example, tokens
				// [United, Kingdom, a, b, c, d, e] (length 7) give code a (index 2) and name
				// "United Kingdom".
				String[] splitLine = line.split("\\s");
				String countryCode = splitLine[splitLine.length - 5];
				String countryName = splitLine[0];
				int loopLength = splitLine.length - 6;
				for (int i = 1; i <= loopLength; i++) {
					countryName = countryName + " " + splitLine[i];
				}
				countryCodes.put(countryCode, countryName);
			}
			citiesBufferedReader.close();
			Comparator<String[]> populationComparator = new Comparator<String[]>() {

				@Override
				public int compare(String[] o1, String[] o2) {
					// Subtracting o1's population from o2's orders rows by descending population.
					return populationMap.get(o2) - populationMap.get(o1);
				}
				
			};
			Collections.sort(worldCities, populationComparator);
			Collections.sort(northAmericaCities, populationComparator);

			
			List<String[]> cityList = new ArrayList<String[]>();
			// Both loops call get(i) up to index 999, so each list needs at least 1000 rows or an
			// IndexOutOfBoundsException ends the run.
			for (int i=0; i < NUM_WORLD_CITIES; i++) {
				addCity(countryCodes, cityList, worldCities.get(i));
			}
			for (int i=0; i < NUM_USA_CITIES; i++) {
				addCity(countryCodes, cityList, northAmericaCities.get(i));
			}

			// String.compareTo orders by UTF-16 code unit, so uppercase names sort before
			// lowercase ones.
			Collections.sort(cityList, new Comparator<String[]>() {

				@Override
				public int compare(String[] o1, String[] o2) {
					return o1[name].compareTo(o2[name]);
				}
			});
			
			// Each output line is the quoted ansiname, bare latitude and longitude, then the
			// quoted admin1 code, country and timezone, with a trailing comma.
			OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream("." + File.separator + "data" + File.separator + "cities.txt"), Charset.forName("UTF-8").newEncoder());
			for (String[] city : cityList) {
				StringBuilder sb = new StringBuilder();
				sb.append("\"");
				sb.append(city[ansiname]);
				sb.append("\",");
				sb.append(city[latitude]);
				sb.append(",");
				sb.append(city[longitude]);
				sb.append(",\"");
				sb.append(city[admin1_code]);
				sb.append("\",\"");
				sb.append(city[country_code]);
				sb.append("\",\"");
				sb.append(city[timezone]);
				sb.append("\",\n");
				osw.write(sb.toString());
			}
			osw.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Changes the row in place before adding it. A known country code is swapped for its name, and
	 * an unknown code is kept. An all-digit admin1 code such as "08" becomes "", while "CA" stays.
	 */
	public static void addCity(HashMap<String, String> countryCodes, List<String[]> cityList, String[] city) {
		if (countryCodes.containsKey(city[country_code])) {
			city[country_code] = countryCodes.get(city[country_code]);
		}
		if (city[admin1_code].matches("[0-9]+")) {
			city[admin1_code] = "";
		}
		cityList.add(city);
	}
}
