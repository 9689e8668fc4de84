/*
 * Static JNI bridge to a native switcher API. Java calls the native methods to initialise,
 * connect, enumerate inputs, set preview and program inputs, and cut, and the native side reports
 * back through the static callbacks, which forward to the single registered listener. initialize
 * must be called first so callbacks have a target.
 */
package com.dalmedex.icebox.engine3d.switcher;

public class SwitcherLibrary {

	/**
	 * Only one listener is held; a second initialize replaces it.
	 */
	private static SwitcherListener listener = null;
	
	public static boolean initialize(SwitcherListener listener)
	{
		if (listener == null)
		{
			// Rejected early because every callback dereferences the listener.
			throw new NullPointerException("Do not pass a null to this method.");
		}
		
		SwitcherLibrary.listener = listener;
		
		// The listener is stored before init so that errors reported during init reach it.
		return init();
	}
	
	private static native boolean init();
	public static native boolean connect(String address);
	
	public static native void setPreviewInputId(long inputId);
	public static native void setProgramInputId(long inputId);
	public static native long getPreviewInputId();
	public static native long getProgramInputId();
	public static native void performCut();
	
	/**
	 * Results arrive one input at a time through onEnumeratedInput.
	 */
	public static native void enumerateInputs();
	
	public interface SwitcherListener {
		void onInitError(String errorString);
		void onConnectionError(String errorString);
		void onSwitcherConnected();
		void onSwitcherDisconnected();
		void onMixEffectBlockMonitorPropertyChanged(int property);
		void onInputMonitorNotification(int property);
		void onSwitcherMonitorNotification(int property, int value);
		void onEnumeratedInput(String inputLongName, long inputId);
	}
	
	// Callbacks from native code:
	public static void onInitError(String errorString){
		// Like every callback here, this needs initialize to have run first.
		listener.onInitError(errorString);
	}
	public static void onConnectionError(String errorString){
		listener.onConnectionError(errorString);
	}
	
	public static void onSwitcherConnected(){
		listener.onSwitcherConnected();
	}
	public static void onSwitcherDisconnected(){
		listener.onSwitcherDisconnected();
	}
	
	public static void onMixEffectBlockMonitorPropertyChanged(int property){
		listener.onMixEffectBlockMonitorPropertyChanged(property);
	}
	public static void onInputMonitorNotification(int property){
		listener.onInputMonitorNotification(property);
	}
	public static void onSwitcherMonitorNotification(int property, int value){
		listener.onSwitcherMonitorNotification(property, value);
	}
	
	public static void onEnumeratedInput(String inputLongName, long inputId)
	{
		listener.onEnumeratedInput(inputLongName, inputId);
	}
}
