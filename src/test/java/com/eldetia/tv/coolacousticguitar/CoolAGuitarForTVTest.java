/*
 * Exercises the activity's MIDI playback. It keeps one static mediaPlayer and a midiPrepared flag
 * that the game thread reads. playMidiFile loads a track, onReceiveStart plays it once prepared,
 * and onReceiveEnd leaves the player in the END state and clears the field. Tests use
 * Robolectric's MediaPlayer shadow and poll with Wait.until. They check races where a start or an
 * end comes before onPrepared, or an end comes while the next file is still loading. The last test
 * covers toasts, video, links and saving a picture to external storage.
 */
package com.eldetia.tv.coolacousticguitar;

import static testsupport.Wait.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.State.*;

import android.app.Application;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.locks.LockSupport;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import com.eldetia.jni.JniHelper;
import testsupport.Natives;

@RunWith(RobolectricTestRunner.class)
public class CoolAGuitarForTVTest {
	static MediaPlayer player() {
		// Read by reflection, so the test sees the same static field the game code uses.
		return ReflectionHelpers.getStaticField(CoolAGuitarForTV.class, "mediaPlayer");
	}

	/**
	 * Waits for a player other than old that is PREPARED and has midiPrepared set. Passing the
	 * previous player keeps a stale prepared one from matching.
	 */
	static MediaPlayer prepared(MediaPlayer old) throws Exception {
		assertTrue(until(() -> player() != old && player() != null && shadowOf(player()).getState() == PREPARED
				&& ReflectionHelpers.<Boolean>getStaticField(CoolAGuitarForTV.class, "midiPrepared")));
		return player();
	}

	@Test
	public void midi() throws Exception {
		Natives.reset();
		// Every source reports 1000 ms of media with zero preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ActivityController<CoolAGuitarForTV> game = Robolectric.buildActivity(CoolAGuitarForTV.class).setup();
		CoolAGuitarForTV.playMidiFile("song.mid", false);
		MediaPlayer asset = prepared(null);
		CoolAGuitarForTV.onReceiveStart();
		assertTrue(asset.isPlaying());
		// Pausing the activity must stop the playing track and send the game back to song select.
		game.pause();
		assertTrue(Natives.await("backToSongSelectScene"));
		assertEquals(STOPPED, shadowOf(asset).getState());
		File file = File.createTempFile("song", ".mid", game.get().getCacheDir());
		CoolAGuitarForTV.playMidiFile(file.getPath(), true);
		MediaPlayer path = prepared(asset);
		assertEquals(Uri.parse("file://" + file.getPath()), shadowOf(path).getSourceUri());
		CoolAGuitarForTV.onReceiveStart();
		assertTrue(path.isPlaying());
		// The end clears the static field, and the shadow reports the released player as END.
		CoolAGuitarForTV.onReceiveEnd();
		assertTrue(until(() -> player() == null));
		assertEquals(END, shadowOf(path).getState());
	}

	/** The game's thread starts a new track, prepared, its onPrepared still on the main looper. */
	static Thread startWhilePreparing() throws Exception {
		// Polls up to 200 times at 20 ms for a new player in PREPARED state. It then calls
		// onReceiveStart on a daemon thread, so a start that never returns cannot keep the JVM
		// from exiting, and sleeps half a second to let that thread run.
		MediaPlayer old = player();
		CoolAGuitarForTV.playMidiFile("song.mid", false);
		for (int i = 0; i < 200 && (player() == old || shadowOf(player()).getState() != PREPARED); i++)
			Thread.sleep(20);
		Thread cpp = new Thread(CoolAGuitarForTV::onReceiveStart);
		cpp.setDaemon(true);
		cpp.start();
		Thread.sleep(500);
		return cpp;
	}

	@Test
	public void startFromGameThreadWaitsForPreparedTrack() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		Robolectric.buildActivity(CoolAGuitarForTV.class).setup();
		Thread cpp = startWhilePreparing();
		// Idling the main looper delivers the pending onPrepared. The start thread must then
		// finish within the three-second join, and the track must be playing.
		Thread.sleep(1500);
		ShadowLooper.idleMainLooper();
		cpp.join(3000);
		assertFalse("onReceiveStart still spins", cpp.isAlive());
		assertTrue(player().isPlaying());
		// the end comes before the track's onPrepared
		cpp = startWhilePreparing();
		// The start thread must notice the end and exit even though onPrepared is never delivered.
		CoolAGuitarForTV.onReceiveEnd();
		Thread.sleep(500);
		assertTrue(until(() -> player() == null));
		cpp.join(2000);
		assertFalse("onReceiveStart spins on an ended track", cpp.isAlive());
	}

	@Test
	public void playAgainInRecreatedGameOrAfterEndWhileLoading() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ActivityController<CoolAGuitarForTV> game = Robolectric.buildActivity(CoolAGuitarForTV.class).setup();
		MediaPlayer old = player();
		CoolAGuitarForTV.playMidiFile("song.mid", false);
		MediaPlayer first = prepared(old);
		// as on a device, a released player refuses stop()
		shadowOf(first).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		// The first game is fully torn down with its player prepared. A new activity must still be
		// able to load and prepare another track.
		game.pause().stop().destroy();
		Robolectric.buildActivity(CoolAGuitarForTV.class).setup();
		CoolAGuitarForTV.playMidiFile("song.mid", false);
		MediaPlayer second = prepared(first);
		// the end comes while the next file is still being read
		Throwable[] crash = {null};
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
		// Each media info lookup now blocks for a second, so the new track is still loading when
		// the end arrives.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			LockSupport.parkNanos(1_000_000_000L);
			return new ShadowMediaPlayer.MediaInfo(1000, 0);
		});
		CoolAGuitarForTV.playMidiFile("song.mid", false);
		// A new player object exists before its loading finishes, so the end lands mid-load.
		assertTrue(until(() -> player() != second));
		CoolAGuitarForTV.onReceiveEnd();
		// The sleep outlasts the one-second load, so the load completes after the end. The field
		// must still end up null, with no crash on any thread.
		Thread.sleep(1500);
		assertTrue(until(() -> player() == null));
		Thread.setDefaultUncaughtExceptionHandler(null);
		assertNull(crash[0]);
	}

	@Test
	public void tipsLinksAndPicture() throws Exception {
		CoolAGuitarForTV game = Robolectric.buildActivity(CoolAGuitarForTV.class).setup().get();
		JniHelper.showToast("加油");
		assertTrue(until(() -> ShadowToast.showedToast("加油")));
		ShadowApplication app = shadowOf((Application) game.getApplicationContext());
		// checkActivities(true) makes startActivity fail for an intent that nothing resolves.
		// playVideo must then start nothing; with the check off, the intent carries the URL as its
		// data.
		app.checkActivities(true);
		JniHelper.playVideo("http://v.example/a.mp4");
		assertNull(app.getNextStartedActivity());
		app.checkActivities(false);
		JniHelper.playVideo("http://v.example/a.mp4");
		assertEquals("http://v.example/a.mp4", app.getNextStartedActivity().getDataString());
		JniHelper.toLink("http://l.example/");
		assertEquals("android.intent.action.VIEW", app.getNextStartedActivity().getAction());
		// With storage mounted, the asset picture is copied byte for byte to cool_gym.png in the
		// storage root. With storage removed, only the failure toast appears.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		JniHelper.savePictureToSDCard();
		assertTrue(until(() -> ShadowToast.showedToast("图片保存成功，请到SD卡目录中查看")));
		byte[] picture = game.getAssets().open("pic_erweima_ipad.png").readAllBytes();
		assertArrayEquals(picture, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "cool_gym.png").toPath()));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		JniHelper.savePictureToSDCard();
		assertTrue(until(() -> ShadowToast.showedToast("未找到SD卡，图片保存失败")));
	}
}
