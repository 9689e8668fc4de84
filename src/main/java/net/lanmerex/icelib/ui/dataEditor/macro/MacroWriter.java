/*
 * Saves a Macro as XML in the layout MacroReader expects. write opens the file as UTF-8 and writes
 * the header and a Macro root element tagged with the macro's simple class name. writeSettings
 * then adds one text element per setting for each known kind. The element names and type strings
 * here and in MacroReader.build must match pair by pair, or written macros will not read back.
 */
package net.lanmerex.icelib.ui.dataEditor.macro;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import net.lanmerex.icelib.ui.dataEditor.utility.TextTranslatorContainerWriter;
import net.lanmerex.xmlFiles.XMLWriter;

import org.apache.log4j.Logger;

/**
 * Writes a macro to an XML file that {@link MacroReader} reads back: one Macro element whose
 * "type" attribute names the kind of macro and whose children hold its settings.
 */
public class MacroWriter {
	private static Logger logger = Logger.getLogger(MacroWriter.class);

	/**
	 * These constants are package-private, so MacroReader checks the same root name and attribute.
	 */
	static final String ROOT = "Macro";
	static final String TYPE = "type";

	private final Macro macro;

	public MacroWriter(Macro macro) {
		this.macro = macro;
	}

	/**
	 * @return true when the file was written; false for a macro of an unknown kind or a failed
	 *         write (the file may then be left partly written)
	 */
	public boolean write(File file) {
		Writer out = null;
		try {
			// The file is created or truncated here, before the macro kind is checked, so an
			// unknown kind still leaves a started file.
			out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
			XMLWriter writer = new XMLWriter(out);
			writer.writeHeader();
			// The attribute is staged before writeElement, so the root element carries it;
			// MacroReader reads the macro kind back from it.
			writer.addAttribute(TYPE, macro.getClass().getSimpleName());
			writer.writeElement(ROOT);
			if (!writeSettings(writer)) {
				logger.warn("Macros of kind " + macro.getClass().getName() + " can not be written.");
				return false;
			}
			writer.closeElement(ROOT);
			writer.closeDocument(true);
			// Cleared after a complete write, so the finally block closes the stream only after an
			// early return or an exception.
			out = null;
			return true;
		} catch (IOException e) {
			logger.warn("The macro could not be written to " + file + ": " + e.getMessage());
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					logger.debug("Closing " + file + " failed: " + e.getMessage());
				}
			}
		}
	}

	private boolean writeSettings(XMLWriter writer) throws IOException {
		if (macro instanceof AttributeAdd) {
			AttributeAdd m = (AttributeAdd) macro;
			writer.writeTextElement("attrId", m.getAttrId());
			writer.writeTextElement("attrValue", m.getAttrValue());
			// level is written in decimal with Integer.toString, so number in MacroReader can
			// parse it back.
			writer.writeTextElement("level", Integer.toString(m.getLevel()));
		} else if (macro instanceof AttributeRemove) {
			AttributeRemove m = (AttributeRemove) macro;
			writer.writeTextElement("attrId", m.getAttrId());
			writer.writeTextElement("level", Integer.toString(m.getLevel()));
		} else if (macro instanceof AttributeValueChange) {
			AttributeValueChange m = (AttributeValueChange) macro;
			writer.writeTextElement("attrId", m.getAttrId());
			writer.writeTextElement("level", Integer.toString(m.getLevel()));
			if (m.getTranslator() != null) {
				// A null translator writes nothing here, and MacroReader then gives the macro an
				// empty translator on reading back.
				new TextTranslatorContainerWriter(m.getTranslator()).writeBody(writer.getWriter(), "");
			}
		} else if (macro instanceof AttributeValueCopy) {
			AttributeValueCopy m = (AttributeValueCopy) macro;
			writer.writeTextElement("firstAttrId", m.getFirstAttrId());
			writer.writeTextElement("secondAttrId", m.getSecondAttrId());
			writer.writeTextElement("level", Integer.toString(m.getLevel()));
		} else if (macro instanceof TriggerAttributeValueCopy) {
			TriggerAttributeValueCopy m = (TriggerAttributeValueCopy) macro;
			writer.writeTextElement("attrId", m.getAttrId());
			writer.writeTextElement("triggerAttrId", m.getTriggerAttrId());
			writer.writeTextElement("triggerId", m.getTriggerId());
			writer.writeTextElement("level", Integer.toString(m.getLevel()));
		} else if (macro instanceof AttributeCombine) {
			AttributeCombine m = (AttributeCombine) macro;
			writer.writeTextElement("firstAttrId", m.getFirstAttrId());
			writer.writeTextElement("secondAttrId", m.getSecondAttrId());
			writer.writeTextElement("resultAttrId", m.getResultAttrId());
			writer.writeTextElement("level", Integer.toString(m.getLevel()));
		} else if (macro instanceof OptionReparent) {
			OptionReparent m = (OptionReparent) macro;
			writer.writeTextElement("newParentId", m.getNewParentId());
			writer.writeTextElement("level", Integer.toString(m.getLevel()));
		} else if (macro instanceof AddLightWeightTypeType) {
			AddLightWeightTypeType m = (AddLightWeightTypeType) macro;
			writer.writeTextElement("side", Integer.toString(m.getSide()));
			writer.writeTextElement("position", Integer.toString(m.getPosition()));
			writer.writeTextElement("level", Integer.toString(m.getLevel()));
			// The typeIds element is written only for a non-null list, so null reads back as null
			// and an empty list as an empty list, keeping the macro's mode the same.
			if (m.getTypeIds() != null) {
				writer.writeElement("typeIds");
				for (String id : m.getTypeIds()) {
					writer.writeTextElement("typeId", id);
				}
				writer.closeElement("typeIds");
			}
		} else if (macro instanceof CompositeMacro) {
			// Only the paths are stored, not the macros in them; getPath keeps a relative path
			// relative, so on reading back it is resolved against the current working directory.
			for (File location : ((CompositeMacro) macro).getLocations()) {
				writer.writeTextElement("location", location.getPath());
			}
		} else {
			// Any other Macro implementation gives false, which write logs as a kind that can not
			// be written.
			return false;
		}
		return true;
	}
}
