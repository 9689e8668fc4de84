package com.dalmedex.icebox.icecore.exporting;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.io.IOException;

public class BaseCustomXMLExporter implements IceCustomXMLExporter {

	private IceEntity root;
	private IceCustomXMLExportContext context;
	private int count = 0;
	
	@Override
	public final void export(IceEntity root, IceCustomXMLExportContext context) throws IOException {
		this.root = root;
		this.context = context;
		
		while( hasNext() ) {
			next();
			context.newFile();
			try {
				exportOne();
			} finally {
				context.closeFile();
			}
		}
	}

	protected void exportOne() throws IOException {
		//After creating a file, the context will be ready to write to.
		//Override this to implement the export logic for one file.
	}
	
	public IceCustomXMLExportContext getContext() {
		return context;
	}
	
	protected int getCount() {
		return count;
	}
	
	public IceEntity getRoot() {
		return root;
	}
	
	/**
	 * The default yields exactly one file, because count is 0 before the first next and 1 after
	 * it.
	 */
	protected boolean hasNext()  {
		//implement a way to determine if there are any more
		// things to write out or if another file is needed.
		return getCount() == 0;
	}
	
	protected void next() {
		//Do any work to prepare the exporter for another file/item to export.
		count++;
	}
}
