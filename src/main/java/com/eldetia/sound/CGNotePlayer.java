/*
 * Maps an integer note number to a preloaded sample and a playback rate for piano, acoustic
 * guitar, electric guitar, bass and drums, then plays it through SoundEngine's static pool. Each
 * pitched instrument scans its SoundEngine table for the sample whose note is nearest the
 * requested one. It then asks SoundEngine.pitchFromNote for the rate that shifts that sample to
 * the target; drums match exactly and play unshifted. Electric guitar keeps per-track state: the
 * stream IDs it started, grouped by a caller-supplied track type. Notes that share a start time
 * ring together, and a later start time silences the earlier group. Every play method returns the
 * SoundPool stream ID, or 0 when nothing was played.
 */
package com.eldetia.sound;

import android.util.Log;

public class CGNotePlayer {
	
    /**
     * Stream IDs per electric-guitar track: the row is the index from trackInEGuitarWithTrackType,
     * with eight slots per row, and 0 marks a free slot.
     */
    int [][] eguitarSounds;
	/**
	 * Start time of the most recent note played on each track; a note with a later start time
	 * clears that track's streams first.
	 */
	int [] eguitarEndtime;
	/**
	 * Track type registered at each index; only the first eguitarTrackNumber entries are valid,
	 * and the arrays hold 16.
	 */
	int [] eguitarTrackType;
	int eguitarTrackNumber;


	public CGNotePlayer()
	{
		eguitarSounds = new int[16][8];
		eguitarEndtime = new int[16];
		eguitarTrackType = new int[16];
		eguitarTrackNumber = 0;
		
		// Every slot starts at 0, so emptySoundInEguitar sees all slots free and the stop methods
		// skip them.
		for(int i=0;i<16;i++)
		{
			eguitarEndtime[i] = 0;
			eguitarTrackType[i] = 0;
			for(int j =0;j<8;j++)
			{
				eguitarSounds[i][j] = 0;
			}
		}
	}
	
	public int playKeyboardSound(int noteInt,float volume)
	{
		
		// Keys 1 to 23 become note 0 or less after the shift below and fall through to return 0,
		// so only keys 24 to 88 sound.
		if(noteInt<=0 || noteInt > 88) 
		{
			return 0;
		}
		
    	Log.i("noteplayerAndroid","note = " + noteInt + "volume = " + volume + "file = " + SoundEngine.PianoAudioFiles[0][0]);
		
		// Example: noteInt 50 gives note 27; the nearest table entry is 28 (distance 1), so
		// standard_28 plays at 1/1.05946, about 0.944.
		int note = noteInt - 23;
		
		if(note > 0 && note <= 60)
		{
			int toNote = Integer.parseInt(SoundEngine.PianoAudioFiles[0][0]);
			String filename = SoundEngine.PianoAudioFiles[0][1];
			int err = 999;
			// err starts at 999, so the first row always wins the first comparison; strict < keeps
			// the earlier row on a tie.
			for(int i=0;i<SoundEngine.PianoAudioCount;i++)
			{
				if(Math.abs(note - Integer.parseInt(SoundEngine.PianoAudioFiles[i][0])) < err)
				{
					err = Math.abs(note - Integer.parseInt(SoundEngine.PianoAudioFiles[i][0]));
					toNote = Integer.parseInt(SoundEngine.PianoAudioFiles[i][0]);
					filename = SoundEngine.PianoAudioFiles[i][1];
				}
			}
			float pitch = SoundEngine.pitchFromNote(toNote, note);

			return SoundEngine.play(filename, pitch, volume);
		}
		else if(note >= 60 && note < 72)
		{
			String filename = SoundEngine.pianoFoler + "standard_60.mp3";
			float pitch = SoundEngine.ascend_float[note-60];
			return SoundEngine.play(filename, pitch, volume);
		}
		else if(note >= 72 && note < 84) // one octave above standard_60
		{
			String filename = SoundEngine.pianoFoler + "standard_60.mp3";
			float pitch = 2.0f * SoundEngine.ascend_float[note-72];
			return SoundEngine.play(filename, pitch, volume);
		}
		else
		{
			return 0;
		}
	}
	
	public int playAGuitarSound(int noteInt,float volume,boolean maxlimit)
	{
		// With maxlimit false, any note is accepted and the nearest sample is shifted by as many
		// octaves as needed; with it true, notes outside MinGuitarNote..MaxGuitarNote return 0.
		if(!maxlimit || (noteInt >= SoundEngine.MinGuitarNote && noteInt <= SoundEngine.MaxGuitarNote))
		{
			int toNote = Integer.parseInt(SoundEngine.AGuitarAudioFiles[0][0]);
			String filename = SoundEngine.AGuitarAudioFiles[0][1];
			int err = 999;
			for(int i=0;i<SoundEngine.GuitarAudioCount;i++)
			{
				if(Math.abs(noteInt - Integer.parseInt(SoundEngine.AGuitarAudioFiles[i][0])) < err)
				{
					err = Math.abs(noteInt - Integer.parseInt(SoundEngine.AGuitarAudioFiles[i][0]));
					toNote = Integer.parseInt(SoundEngine.AGuitarAudioFiles[i][0]);
					filename = SoundEngine.AGuitarAudioFiles[i][1];
				}
			}
			float pitch = SoundEngine.pitchFromNote(toNote, noteInt);

			return SoundEngine.play(filename, pitch, volume);
		}
		else
			return 0;
	}
	
	public int playEGuitarSound(int noteInt,float volume,boolean maxlimit,int start_time,int track_type)
	{
		if(!maxlimit || (noteInt >= SoundEngine.MinGuitarNote && noteInt <= SoundEngine.MaxGuitarNote))
		{
			int currentsound = 0;
			// Registers the track type on first use, so each distinct track_type gets its own row
			// of stream slots.
			int etrackindex = trackInEGuitarWithTrackType(track_type);
			// A note with a later start time than the track's last note ends the previous group;
			// notes with an equal start time, as in a chord, keep sounding together.
			if(eguitarEndtime[etrackindex] < start_time)
			{
				stopEGuitarSounds(etrackindex);
			}
			
			int toNote = Integer.parseInt(SoundEngine.EGuitarAudioFiles[0][0]);
			String filename = SoundEngine.EGuitarAudioFiles[0][1];
			int err = 999;
			for(int i=0;i<SoundEngine.GuitarAudioCount;i++)
			{
				if(Math.abs(noteInt - Integer.parseInt(SoundEngine.EGuitarAudioFiles[i][0])) < err)
				{
					err = Math.abs(noteInt - Integer.parseInt(SoundEngine.EGuitarAudioFiles[i][0]));
					toNote = Integer.parseInt(SoundEngine.EGuitarAudioFiles[i][0]);
					filename = SoundEngine.EGuitarAudioFiles[i][1];
				}
			}
			float pitch = SoundEngine.pitchFromNote(toNote, noteInt);
			
			currentsound = SoundEngine.play(filename,pitch,volume);
			
			// When all eight slots are taken, slot 7 is reused and its earlier ID is replaced; a
			// failed play stores 0, which leaves the slot free.
			eguitarSounds[etrackindex][emptySoundInEguitar(etrackindex)] = currentsound;
			// Stores the start time, which is what the comparison above reads on the next call.
			eguitarEndtime[etrackindex] = start_time;
			return currentsound;
		}
		else
		{
			return 0;
		}
	}
	
	public int playBassSound(int noteInt,float volume)
	{
		// Bass accepts notes 28 to 60; notes 59 and 60 lie past the last sample at 58 and are
		// shifted up from it.
		if(noteInt < SoundEngine.MinBassNote || noteInt > SoundEngine.MaxBassNote)
			return 0;

		int toNote = Integer.parseInt(SoundEngine.BassAudioFiles[0][0]);
		String filename = SoundEngine.BassAudioFiles[0][1];
		int err = 999;
		for(int i=0;i<SoundEngine.BassAudioCount;i++)
		{
			if(Math.abs(noteInt - Integer.parseInt(SoundEngine.BassAudioFiles[i][0])) < err)
			{
				err = Math.abs(noteInt - Integer.parseInt(SoundEngine.BassAudioFiles[i][0]));
				toNote = Integer.parseInt(SoundEngine.BassAudioFiles[i][0]);
				filename = SoundEngine.BassAudioFiles[i][1];
			}
		}
		float pitch = SoundEngine.pitchFromNote(toNote, noteInt);

		return SoundEngine.play(filename, pitch, volume);
	}
	
	public int playDrumSound(int noteInt,float volume)
	{
		// Rejecting 0 and negative values also keeps the -1 placeholders in the alternate column
		// from ever matching.
		if(noteInt <= 0) return 0;
		
		for(int i=0;i<SoundEngine.DrumAudioCount;i++)
		{
			// The first matching row wins; for example, 36 reaches drum_bass through its alternate
			// column and 40 plays drum_snare, always at rate 1.0.
			if(noteInt == Integer.parseInt(SoundEngine.DrumAudioFiles[i][1]) || noteInt == Integer.parseInt(SoundEngine.DrumAudioFiles[i][2]))
			{
				return SoundEngine.play(SoundEngine.DrumAudioFiles[i][0], 1.0f,volume);
			}
		}
		return 0;
	}
	
	private int trackInEGuitarWithTrackType(int track_type)
	{
		// Searches only the registered types; an unseen type is appended at index
		// eguitarTrackNumber, within a capacity of 16.
		for(int i=0;i<eguitarTrackNumber;i++)
		{
			if(eguitarTrackType[i] == track_type)
				return i;
		}
		eguitarTrackType[eguitarTrackNumber] = track_type;
		eguitarTrackNumber++;
		// index of the newly registered track
		return (eguitarTrackNumber - 1);

	}
	
	public int emptySoundInEguitar(int etrackindex)
	{
		// Returns the first slot holding 0, or 7 when all eight are taken.
		for(int i=0;i<8;i++)
		{
			if(eguitarSounds[etrackindex][i] == 0) 
				return i;
		}
		return 7;
		
	}
	
	public void stopEGuitarSounds()
	{
		// Scans only the registered rows and resets each stopped ID to 0 so the slot counts as
		// free again.
		for(int i=0;i<eguitarTrackNumber;i++)
		{
			for(int j = 0;j<8;j++)
			{
				if(eguitarSounds[i][j] > 0)
				{
					SoundEngine.stop(eguitarSounds[i][j]);
					eguitarSounds[i][j] = 0;	
				}
			}
		}
	}
	
	public void stopEGuitarSounds(int etrackindex)
	{
		// Used by playEGuitarSound when a later start time arrives for this track.
		for(int i=0;i<8;i++)
		{
			if(eguitarSounds[etrackindex][i] > 0)
			{
				SoundEngine.stop(eguitarSounds[etrackindex][i]);
				eguitarSounds[etrackindex][i] = 0;	
			}
		}
	}
}
