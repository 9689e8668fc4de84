package net.lanmerex.icelib.ui.dataEditor.optionview;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.RequiredChildTypeContainer;
import net.lanmerex.icelib.ui.dataEditor.cell.EditableDataCell;

public class RequiredTypesModelTest
{
	/** Keeps the values set from the editor without logging them as SQL. */
	private static class Container extends RequiredChildTypeContainer
	{
		Container()
		{
			super("Cable_LW", 2, 5, 3);
		}

		@Override
		public void setMinFromEditor(int min, OptionObject option)
		{
			setMinRequired(min);
		}

		@Override
		public void setMaxFromEditor(int max, OptionObject option)
		{
			setMaxRequired(max);
		}

		@Override
		public void setChildIndexFromEditor(int index, OptionObject option)
		{
			setChildIndex(index);
		}
	}

	/** Text that is not a whole number, typed into the Min, Max or Child Index cell, keeps the old value. */
	@Test
	public void aValueThatIsNoNumberKeepsTheOldCount()
	{
		Container c = new Container();
		OptionObject option = null;
		EditableDataCell min = RequiredTypesModel.getEditableMinValue(c, option);
		EditableDataCell max = RequiredTypesModel.getEditableMaxValue(c, option);
		EditableDataCell index = RequiredTypesModel.getEditableChildIndexValue(c, option);
		min.setData("abc");
		min.dataChanged("2", "abc");
		max.setData("");
		max.dataChanged("5", "");
		index.setData("x");
		index.dataChanged("3", "x");
		assertEquals("2 5 3", c.getMinRequired() + " " + c.getMaxRequired() + " " + c.getChildIndex());
		assertEquals("2 5 3", min.getData() + " " + max.getData() + " " + index.getData());
		min.setData("4");
		min.dataChanged("2", "4");
		assertEquals(4, c.getMinRequired());
	}
}
