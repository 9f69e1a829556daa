/*
 * Checks how CGNotePlayer maps note numbers to sample files and playback rates in SoundEngine.
 * played reads the SoundPool shadow's playback list behind the static sp_keyboard field. heard
 * joins the file name from the last soundPlay log with the rate of the last playback. Each play
 * method returns a stream id, and zero means nothing played. So a sum of calls that should all be
 * silent must be zero, and heard then returns an empty string.
 */
package com.eldetia.sound;

import static org.junit.Assert.*;

import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSoundPool.Playback;
import org.robolectric.util.ReflectionHelpers;

import com.eldetia.tv.coolacousticguitar.CoolAGuitarForTV;
import testsupport.Natives;

@RunWith(RobolectricTestRunner.class)
public class SoundEngineTest {
	static List<Playback> played() {
		return ReflectionHelpers.getField(Shadow.extract(ReflectionHelpers.getStaticField(SoundEngine.class, "sp_keyboard")), "playedSounds");
	}

	/** The file and rate of the last sound played, if the call played one. */
	static String heard(int stream) {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("soundPlay");
		// A zero stream returns "" without reading the logs. Otherwise the first 13 characters of
		// the log message are dropped, leaving the asset path.
		return stream == 0 ? "" : logs.get(logs.size() - 1).msg.substring(13) + " " + played().get(played().size() - 1).rate;
	}

	static ActivityController<CoolAGuitarForTV> load() throws Exception {
		Natives.reset();
		ActivityController<CoolAGuitarForTV> game = Robolectric.buildActivity(CoolAGuitarForTV.class).setup();
		SoundEngine.loadSoundEffects();
		assertTrue(Natives.await("onLoadedVedio 1"));
		return game;
	}

	@Test
	public void notes() throws Exception {
		// Loading, destroying and loading again in a new activity must still leave 76 keyboard
		// samples in the map.
		load().destroy();
		load();
		assertEquals(76, ReflectionHelpers.<Map<?, ?>>getStaticField(SoundEngine.class, "spMap_keyboard").size());
		CGNotePlayer p = new CGNotePlayer();
		// pitchFromNote(sample, note) gives the expected rate. Keyboard note 40 uses sample 16
		// retuned to 17. Notes 83 and 88 both fall on the top samples 58 and 60, with wider shifts
		// up to 60 and 65.
		assertEquals("piano/standard_16.mp3 " + SoundEngine.pitchFromNote(16, 17), heard(p.playKeyboardSound(40, 1)));
		assertEquals("piano/standard_58.mp3 " + SoundEngine.pitchFromNote(58, 60), heard(p.playKeyboardSound(83, 1)));
		assertEquals("piano/standard_60.mp3 " + SoundEngine.pitchFromNote(60, 65), heard(p.playKeyboardSound(88, 1)));
		int count = played().size();
		// Keyboard notes 0 and 89 return zero streams and play nothing.
		assertEquals("", heard(p.playKeyboardSound(0, 1) + p.playKeyboardSound(89, 1)));
		// Acoustic guitar note 41 uses aguitar_1 retuned from 40, and note 90 uses aguitar_43
		// retuned from 82.
		assertEquals("ag/aguitar_1.mp3 " + SoundEngine.pitchFromNote(40, 41), heard(p.playAGuitarSound(41, 1, true)));
		assertEquals("ag/aguitar_43.mp3 " + SoundEngine.pitchFromNote(82, 90), heard(p.playAGuitarSound(90, 1, false)));
		// Acoustic 39, acoustic 82 with the flag set, and electric 82 all return zero. The count +
		// 2 check confirms that only the two guitar notes above added playbacks.
		assertEquals("", heard(p.playAGuitarSound(39, 1, true) + p.playAGuitarSound(82, 1, true) + p.playEGuitarSound(82, 1, true, 0, 1)));
		assertEquals(count + 2, played().size());
		// Electric guitar note 63 uses eguitar_25, retuned down from 64.
		assertEquals("eg/eguitar_25.mp3 " + SoundEngine.pitchFromNote(64, 63), heard(p.playEGuitarSound(63, 1, true, 100, 3)));
		// The first row of eguitarSounds gains an entry for each note played with the fourth
		// argument 100. A call with 200 leaves a single leading entry.
		p.playEGuitarSound(67, 1, true, 100, 3);
		assertArrayEquals(new int[] {1, 1, 0, 0, 0, 0, 0, 0}, p.eguitarSounds[0]);
		p.playEGuitarSound(81, 1, true, 200, 3);
		assertArrayEquals(new int[] {1, 0, 0, 0, 0, 0, 0, 0}, p.eguitarSounds[0]);
		// Bass note 28 plays bass_0_5 at rate 1.0, and note 60 uses bass_2_11 retuned from 58.
		assertEquals("bass/bass_0_5.mp3 1.0", heard(p.playBassSound(28, 1)));
		assertEquals("bass/bass_2_11.mp3 " + SoundEngine.pitchFromNote(58, 60), heard(p.playBassSound(60, 1)));
		// Drums always play at rate 1.0, with 36 and 38 picking the bass and snare files.
		assertEquals("drum/drum_bass.mp3 1.0", heard(p.playDrumSound(36, 1)));
		assertEquals("drum/drum_snare.mp3 1.0", heard(p.playDrumSound(38, 1)));
		count = played().size();
		// Bass notes 27 and 61 and drum notes 39 and -1 have no sample, so the playback count
		// stays unchanged.
		assertEquals("", heard(p.playBassSound(27, 1) + p.playBassSound(61, 1) + p.playDrumSound(39, 1) + p.playDrumSound(-1, 1)));
		assertEquals(count, played().size());
	}
}
