/*
 * Serializes a TextTranslatorContainer to XML in the layout the reader parses: a doc root holding
 * one Translator element, with one self-closing child element for each operation in container
 * order. write calls writeHeader, writeBody and writeFooter in that order and then closes the
 * file. Each attribute value passes through escapeAttribute, so ampersands, quotes and angle
 * brackets survive a round trip.
 */
package net.lanmerex.icelib.ui.dataEditor.utility;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

public class TextTranslatorContainerWriter {
	/**
	 * Kept by reference, so any operations added after construction but before write are included.
	 */
	TextTranslatorContainer translator;

	public TextTranslatorContainerWriter(TextTranslatorContainer translator) {
		this.translator = translator;

	}

	public boolean write(File file) {
		try {
			// FileWriter replaces any existing content of the file rather than appending to it.
			BufferedWriter writer = new BufferedWriter(new FileWriter(file));
			writeHeader(writer);
			writeBody(writer, "");
			writeFooter(writer);
			writer.close();
			return true;
		} catch (IOException e) {
			// Failures are reported only through the false result; unlike the reader, nothing is
			// logged.
			return false;
		}
	}

	public void writeHeader(Writer writer) throws IOException {
		writer.write("<?xml version=\"1.0\"?>" + "\n");
		writer.write("<doc>" + "\n");
	}

	public void writeFooter(Writer writer) throws IOException {
		writer.write("</doc>" + "\n");
	}

	/**
	 * indent prefixes the Translator tags, and each child element gets two more spaces. With
	 * indent "" the output is a Translator line, then lines such as two spaces followed by Prefix
	 * text="a", then the closing tag.
	 */
	public void writeBody(Writer writer, String indent) throws IOException {
		writer.write(indent);
		writer.write("<Translator>" + "\n");

		String defaultIndent = indent + "  ";
		// An operation of none of the four listed classes is skipped without notice, so it is
		// absent from the file and lost on the next read.
		for (int i = 0; i < translator.getNumOperations(); i++) {
			if (translator.getOperationAt(i) instanceof TextPrefixer) {
				writeTextPrefixer(writer, (TextPrefixer) translator.getOperationAt(i), defaultIndent);
			} else if (translator.getOperationAt(i) instanceof TextPostfixer) {
				writeTextPostfixer(writer, (TextPostfixer) translator.getOperationAt(i), defaultIndent);
			} else if (translator.getOperationAt(i) instanceof TextReplacer) {
				writeTextReplacer(writer, (TextReplacer) translator.getOperationAt(i), defaultIndent);
			}  else if (translator.getOperationAt(i) instanceof TextCapture) {
				writeTextCapture(writer, (TextCapture) translator.getOperationAt(i), defaultIndent);
			}

		}

		writer.write(indent);
		writer.write("</Translator>" + "\n");

	}

	public void writeTextPrefixer(Writer writer, TextPrefixer prefixer, String indent) throws IOException {
		writer.write(indent);
		writer.write("<Prefix ");

		// Example: a prefix of say "hi" is written as text="say &quot;hi&quot;". A null prefix
		// comes back from escapeAttribute as null and is concatenated as the word null.
		writer.write("text=\"" + escapeAttribute(prefixer.getPrefix()) + "\" ");

		writer.write("/>" + "\n");
	}

	public void writeTextPostfixer(Writer writer, TextPostfixer postfixer, String indent) throws IOException {
		writer.write(indent);
		writer.write("<Postfix ");

		writer.write("text=\"" + escapeAttribute(postfixer.getPostfix()) + "\" ");

		writer.write("/>" + "\n");
	}

	public void writeTextReplacer(Writer writer, TextReplacer replacer, String indent) throws IOException {
		writer.write(indent);
		writer.write("<Replace ");

		// Both attributes are always written, even when empty, so the reader finds both on reload.
		writer.write("old=\"" + escapeAttribute(replacer.getOldText()) + "\" ");
		writer.write("new=\"" + escapeAttribute(replacer.getNewText()) + "\" ");

		writer.write("/>" + "\n");
	}
	
	public void writeTextCapture(Writer writer, TextCapture capture, String indent) throws IOException {
		writer.write(indent);
		writer.write("<Capture ");

		writer.write("text=\"" + escapeAttribute(capture.getCaptureText()) + "\" ");
		
		writer.write("/>" + "\n");
	}

	// escapes characters that are not allowed inside a double-quoted XML attribute value
	private static String escapeAttribute(String text) {
		// Null is passed through unchanged instead of escaped.
		if (text == null)
			return null;
		// & must be replaced first, or the & of each entity added after it would be escaped again.
		// Example: a<b&c becomes a&lt;b&amp;c.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

}
