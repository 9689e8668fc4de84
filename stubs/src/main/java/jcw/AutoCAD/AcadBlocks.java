// Stand-in for the JacoZoom wrappers generated over the AutoCAD type library (jcw.AutoCAD).
// No CAD host is reached: the object keeps what is set on it and gives it back; nothing is sent.
package jcw.AutoCAD;

import com.inzoom.comjni.ComJniException;
import com.inzoom.comjni.DispatchStandIn;
import com.inzoom.comjni.Variant;
import jcw.AutoCAD.jcw.IAcadModelSpaceJCW;

public class AcadBlocks extends DispatchStandIn
{
	public int getCount() throws ComJniException
	{
		return getItemCount();
	}

	public AcadBlock item(Variant index) throws ComJniException
	{
		return AcadBlock.getAcadBlockFromComPtr(getItem(index).getPtr());
	}

	IAcadModelSpaceJCW addModelSpace()
	{
		// The model space is the drawing's first block.
		return addItem(new IAcadModelSpaceJCW());
	}

	public AcadBlock add(Variant insertionPoint, String name) throws ComJniException
	{
		AcadBlock block = addItem(new AcadBlock());
		block.setName(name);
		block.setProperty("Origin", insertionPoint);
		return block;
	}
}
