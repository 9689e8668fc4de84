/*
 * Pairs a file with where it came from and an optional original name, giving a display string and
 * value equality over those three fields.
 */
package net.dalmedex.icebox.utilities;

import java.io.File;

public class IceResource {
	
	private File file;
	private String originalName;
	private Location location;
	
	public IceResource (File file, Location location) {
		this.file = file;
		this.location = location;
	}
	
	public IceResource (File file, String originalName, Location location) {
		this.file = file;
		this.location = location;
		this.originalName = originalName;
	}
	
	public File getFile () {
		return file;
	}
	
	public String getOriginalName(){
		return this.originalName;
	}
	
	public boolean hasOriginalName(){
		return this.originalName != null;
	}
	
	public Location getLocation () {
		return location;
	}
	
	/**
	 * Local resources show their absolute path; others show the original name if set, else the
	 * bare file name, e.g. "Ice: plan.dwg".
	 */
	public String toString () {
		StringBuffer msg = new StringBuffer();
		msg.append(location.toString());
		msg.append(": ");
		
		if (location == IceResource.Location.local) {
			msg.append(file.getAbsolutePath());
		} else {
			if(originalName != null){
				msg.append(originalName);
			}else{
				msg.append(file.getName());
			}
		}
		
		return msg.toString();
	}
	
	public static enum Location {
		attached("Attached"),
		ice("Ice"),
		local("Local");
		
		private String desc;
		
		Location (String desc) {
			this.desc = desc;
		}
		
		public String toString () {
			return desc;
		}
	}
	
	/**
	 * Null-safe on file and originalName; location is dereferenced directly, so it must not be
	 * null here, in toString or in hashCode.
	 */
	public boolean equals(Object object){
		boolean equal = false;
		if(object != null && object instanceof IceResource){
			IceResource container = (IceResource)object;
			boolean equals =  file == null ? container.getFile() == null : file.equals(container.getFile());
			if(equals){
				equals = originalName == null ? container.getOriginalName() == null : originalName.equals(container.getOriginalName());
			}
			if(equals){
				equals = location.equals(container.getLocation());
			}
			equal = equals;
		}
		return equal;
	}

	@Override
	public int hashCode() {
		// Uses the same three fields as equals, so equal resources hash alike; a null file or name
		// counts as 1.
		return (file == null ? 1 : file.hashCode()) * (originalName == null ? 1 : originalName.hashCode()) * (location.ordinal() * 71);
	}

	public void setOriginalName(String name) {
		this.originalName = name;
	}
	
}
