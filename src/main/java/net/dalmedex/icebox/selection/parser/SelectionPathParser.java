package net.dalmedex.icebox.selection.parser;

import java.util.List;

import net.lanmerex.icelib.main.TypeableEntity;

import org.apache.log4j.Logger;

import org.apache.commons.lang3.NotImplementedException;

public class SelectionPathParser
{
	private static Logger logger = Logger.getLogger(SelectionPathParser.class);

	
	/**
	 * Utility to interpret functions defined for selecting materials.
	 * Not implemented.
	 * 
	 * @param origin
	 * @param path
	 * @return models of the selection defined by the path
	 */
	public List<TypeableEntity> getSelectedEntities(TypeableEntity origin, String path)
	{
		throw new NotImplementedException();
	}
}
