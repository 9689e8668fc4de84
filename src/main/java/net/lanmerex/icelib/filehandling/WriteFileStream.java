package net.lanmerex.icelib.filehandling;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * The WriteFileStream is a class used to write a string to a file.
 */
public class WriteFileStream {

	private FileWriter fileWriter;
	private BufferedWriter bufferedWriter;
	private PrintWriter printWriter;

	public WriteFileStream(String file_name) {
		try {
			// Append mode: existing content is kept and new lines go at the end.
			fileWriter = new FileWriter(file_name, true);
		} catch (IOException e) {
			throw new IllegalStateException("Cannot open output file " + file_name, e);
		}

		bufferedWriter = new BufferedWriter(fileWriter);
		// Autoflush, so each println is flushed to the file.
		printWriter = new PrintWriter(bufferedWriter, true);
	}

	/**
	 * This will print the string line to the output file.
	 * 
	 * @param line
	 *            - string that will be written to the file
	 */
	public void writeToFile(String line) {
		printWriter.println(line);
	}

	public void closeFile() {
		printWriter.close();
	}

	/**
	 * Appends every line of the source in lower case and prints timings. A source with no lines
	 * throws ArithmeticException on the average.
	 */
	public void writeFromFile(String csv_file_name) {
		ReadFileStream fs = new ReadFileStream(csv_file_name);
		String temp = fs.readDataLine();

		int counter = 0;
		long start_time = 0;
		long current_time = 0;

		start_time = System.nanoTime();

		while (temp != null) {
			this.writeToFile(temp.toLowerCase());
			temp = fs.readDataLine();
			counter++;
		}

		fs.closeDataFile();

		current_time = System.nanoTime();

		System.out.println("Total Time to read " + counter + " lines: "
				+ ((current_time - start_time) / 1000000) + " ms");
		System.out.println("Average time per line: "
				+ ((current_time - start_time) / 1000000) / counter + " ms");
	}

	public static void main(String[] args) {
		WriteFileStream a = new WriteFileStream("c:/fixAssets1.sql");
		a.writeFromFile("c:/fixAssets.sql");
		a.closeFile();
	}
}
