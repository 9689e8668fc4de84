/*
 * Plays a MIDI file through one static Sequencer shared by all the methods. playStartupSound gets
 * the default sequencer, falling back to one not connected to the default synthesizer, then loads
 * the file, opens the sequencer and starts it. stopStartupSound stops and closes it, and destroy
 * calls stopStartupSound first.
 */
package net.lanmerex.icebox;

import java.io.File;

import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Sequence;
import javax.sound.midi.Sequencer;

/**
 * A very simple MIDI file player used for the startup sound.
 */
@Deprecated
public class MIDIPlayer
{

    static Sequencer seqr = null;

    public static void playStartupSound(String midiFileName)
    {
        try
        {
			seqr = MidiSystem.getSequencer();
		}
        catch (MidiUnavailableException e)
        {
        	try
        	{
				// getSequencer(false) returns a sequencer that is not connected to the default
				// Synthesizer.
				seqr = MidiSystem.getSequencer(false);
			}
        	catch (MidiUnavailableException e1)
        	{
				System.out.println("ERROR [ : ] MidiUnavailableException occurred. Message: " + e1.getMessage());
			}
		}

	    try
	    {
	        // Any failure in loading, opening or starting is caught below and logged, so playback
	        // is simply skipped.
	        Sequence seq = MidiSystem.getSequence (new File(midiFileName));
	        seqr.open ();

	        seqr.setSequence (seq);
	        seqr.start ();
	    }
	    catch (Exception e)
	    {
	    	System.out.println("Automatically Generated Exception Log(MIDIPlayer.java,57)[" + e.getClass() + "]: "
	    			+ e.getMessage());
	        System.err.println("Midi cannot be played");
	    }
	}

    public static void stopStartupSound()
    {
    	// Does nothing unless a sequencer has been obtained and is still open.
    	if(seqr != null && seqr.isOpen())
    	{
    		seqr.stop();
    		seqr.close();
    	}
	}

    public static void destroy()
    {
		stopStartupSound();

    	if(seqr != null && seqr.isOpen())
    	{
    		seqr.close();
    		seqr = null;
    	}
	}
}
