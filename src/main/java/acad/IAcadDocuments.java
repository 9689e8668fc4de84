/*
 * Exposes the server's collection of open drawing documents. Item, Add and Open each return a new
 * IAcadDocument built from the dispatch pointer the server returns, and Close calls the server
 * with no arguments. Item uses id 0, the default-member slot in IDispatch, while the other members
 * use large fixed ids. Overloads with fewer parameters keep the same id and pad the missing
 * trailing arguments with Jvariant(10).
 */
package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;
import com.ibm.bridge2java.Jvariant;

import org.apache.log4j.Logger;

/**
 * acad.IAcadDocuments Class Wrapper
 * 
 */
public class IAcadDocuments extends Dispatch implements COMconstants {
	public final static String clsid = "{CE3683C2-A49B-4AE7-AC30-E4968CC70ED4}";

	private static Logger logger = Logger.getLogger(IAcadDocuments.class);
	
	public IAcadDocuments() {
		super(clsid);
	}
	
	public IAcadDocuments(String ProgID)	{
		super(ProgID);
	}

	public IAcadDocuments(int DispatchPtr) {
		super(DispatchPtr);
	}
	
	public IAcadDocuments(Object o) {
		super(o);
	}
	
	public IAcadDocuments(int insts, int i) {
		super(clsid, insts);
	}
	
	public IAcadDocuments(String ProgID, int insts, int i) {
		super(ProgID, insts);
	}
	
	/**
	 * Same flow as IAcadDocument.DoRelease: control ends in the catch block, which logs the
	 * exception, wakes waiting threads and returns 0.
	 */
	public int DoRelease() {
		try {
			wait();
			throw new Exception();
		} catch(Exception e) {
			e.printStackTrace();
			logger.debug(e.getMessage(), e);			
			synchronized (this) {
				notifyAll();
			}
		}
		return 0;
	}
	/**
	 * vItem is sent as a generic variant, unconverted, with method flag 1.
	 */
	public IAcadDocument Item(Object vItem) {
		return new IAcadDocument(this.invoke_method(new Jvariant[] {
			new Jvariant(vItem, 12)
			}, 0, (short) 1).intVal());
	}


	public int get_Count() {
		return this.invoke_method(null, 1610743810, (short) 2).intVal();
	}


	public IAcadApplication get_Application() {
		return new IAcadApplication(this.invoke_method(null, 1610743811, (short) 2).intVal());
	}


	/**
	 * TemplateFileName is a generic Object; Add() sends Jvariant(10) in its place.
	 */
	public IAcadDocument Add(Object TemplateFileName) {
		return new IAcadDocument(this.invoke_method(new Jvariant[] {
			new Jvariant(TemplateFileName, 12)
			}, 1610743812, (short) 1).intVal());
	}
	public IAcadDocument Add() {
		return new IAcadDocument(this.invoke_method(new Jvariant[] {
			new Jvariant(10)
			}, 1610743812, (short) 1).intVal());
	}


	/**
	 * Unlike IAcadDocument.Open, this form carries a third password slot; the shorter overloads
	 * pad it and readOnly with Jvariant(10).
	 */
	public IAcadDocument Open(String FileName, Object readOnly, Object password) {
		return new IAcadDocument(this.invoke_method(new Jvariant[] {
			new Jvariant(FileName, 8),
			new Jvariant(readOnly, 12),
			new Jvariant(password, 12)
			}, 1610743813, (short) 1).intVal());
	}
	public IAcadDocument Open(String FileName, Object readOnly) {
		return new IAcadDocument(this.invoke_method(new Jvariant[] {
			new Jvariant(FileName, 8),
			new Jvariant(readOnly, 12),
			new Jvariant(10)
			}, 1610743813, (short) 1).intVal());
	}
	public IAcadDocument Open(String FileName) {
		return new IAcadDocument(this.invoke_method(new Jvariant[] {
			new Jvariant(FileName, 8),
			new Jvariant(10),
			new Jvariant(10)
			}, 1610743813, (short) 1).intVal());
	}


	public void Close() {
		this.invoke_method_void(null, 1610743814, (short) 1);
	}


}
