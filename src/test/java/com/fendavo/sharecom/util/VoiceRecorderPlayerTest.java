/*
 * Exercises voice playback and recording. A VoiceOnClickListener on an ImageView whose tag is the
 * clip URL downloads the clip into Hhxh/record under a .hhxh name. VoiceRecorderPlayer then plays
 * it through its static player, and a second click stops it. Other tests check that a cached clip
 * plays without the network, that the speaker stays on in normal mode across clips, that
 * VoiceRecorder releases its MediaRecorder even when stop throws, and that RecordFilePlayThread
 * still reports completion when its AudioTrack failed to initialize. ShadowMediaPlayer needs media
 * info registered for each cache path before playback can start.
 */
package com.fendavo.sharecom.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.Environment;
import android.widget.ImageView;

import com.fendavo.sharecom.StandInTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import standin.server.StandInServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;
import static org.robolectric.util.ReflectionHelpers.setField;

@RunWith(RobolectricTestRunner.class)
public class VoiceRecorderPlayerTest {

    @After
    public void tearDown() {
        StandInTestSupport.stop();
    }

    @Test
    public void downloadsIntoTheRecordCacheThenPlaysAndASecondTapStops() throws Exception {
        StandInServer server = StandInTestSupport.start();
        String url = server.baseUrl() + "/files/voice.amr";
        // The cache name keeps the URL's base name and swaps the extension, so voice.amr is stored
        // as voice.hhxh.
        File cache = new File(Environment.getExternalStorageDirectory(), "Hhxh/record/voice.hhxh");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cache.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageView voiceImg = new ImageView(activity);
        voiceImg.setTag(url);
        voiceImg.setOnClickListener(new VoiceOnClickListener(activity, voiceImg));

        voiceImg.performClick();
        assertTrue(StandInTestSupport.waitFor(new Callable<Boolean>() {
            // player becomes non-null only after the download finishes and playback begins, so the
            // test waits on it.
            public Boolean call() { return VoiceRecorderPlayer.player != null; }
        }));
        assertArrayEquals(Files.readAllBytes(server.storedFile("voice.amr").toPath()), Files.readAllBytes(cache.toPath()));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(VoiceRecorderPlayer.player).getState());
        assertTrue(((AnimationDrawable) voiceImg.getBackground()).isRunning());

        // The second click on the same view stops playback, clears the static player and stops the
        // animation.
        voiceImg.performClick();
        assertNull(VoiceRecorderPlayer.player);
        assertTrue(!((AnimationDrawable) voiceImg.getBackground()).isRunning());
    }

    @Test
    public void aVoiceDownloadedEarlierPlaysFromItsCacheFile() throws Exception {
        File cache = new File(Environment.getExternalStorageDirectory(), "Hhxh/record/old.hhxh");
        cache.getParentFile().mkdirs();
        Files.write(cache.toPath(), new byte[8]);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cache.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Nothing serves this port, so playback can start only because the cache file for old.amr
        // already exists.
        VoiceRecorderPlayer.play("http://127.0.0.1:9/old.amr", new VoiceOnClickListener(activity, new ImageView(activity)), activity);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(VoiceRecorderPlayer.player).getState());
    }

    @Test
    public void aSecondClipAlsoPlaysThroughTheSpeakerInNormalMode() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VoiceOnClickListener listener = new VoiceOnClickListener(activity, new ImageView(activity));
        // Both callbacks receive a null player. A begin, a completion and a second begin must
        // still leave the speakerphone on and the mode normal.
        listener.onPlayBegin(null);
        listener.onCompletion(null);
        listener.onPlayBegin(null);
        AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        assertTrue(am.isSpeakerphoneOn());
        assertEquals(AudioManager.MODE_NORMAL, am.getMode());
    }

    /** MediaRecorder as on a device: prepare opens the output file, and a stop right after start throws. */
    @Implements(MediaRecorder.class)
    public static class DeviceRecorder {
        /**
         * Counts release calls. The counter is static because Robolectric creates the shadow
         * instances itself, so each test resets it before use.
         */
        static int released;

        @Implementation
        protected void stop() {
            throw new RuntimeException("stop failed");
        }

        @Implementation
        protected void release() {
            released++;
        }
    }

    @Test(expected = IOException.class)
    @Config(shadows = DeviceRecorder.class)
    public void recordingIntoAMissingFolderThrowsItsIOException() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Preparing into a folder that does not exist is expected to throw IOException out of
        // start.
        new VoiceRecorder(null, null).start("/no/such/dir/v.amr");
    }

    @Test
    @Config(shadows = DeviceRecorder.class)
    public void stopRightAfterStartStillReleasesTheRecorder() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DeviceRecorder.released = 0;
        VoiceRecorder recorder = new VoiceRecorder(null, null);
        recorder.start(new File(RuntimeEnvironment.getApplication().getCacheDir(), "v.amr").getPath());
        // stop throws in this shadow, yet release must still run exactly once.
        recorder.stopRecord();
        assertEquals(1, DeviceRecorder.released);
    }

    @Test
    public void aTrackThatFailedToInitializeStillEndsWithPlayComplete() throws Exception {
        File pcm = new File(RuntimeEnvironment.getApplication().getCacheDir(), "v.pcm");
        Files.write(pcm.toPath(), new byte[64]);
        Handler handler = new Handler(Looper.getMainLooper());
        RecordFilePlayThread thread = new RecordFilePlayThread(pcm.getPath(), handler);
        // Forces the private AudioTrack's state to uninitialized through reflection. run is then
        // called directly on the test thread.
        setField(getField(thread, "audioTrack"), "mState", AudioTrack.STATE_UNINITIALIZED);
        thread.run();
        // PLAY_COMPLETE must still be posted to the handler.
        assertTrue(handler.hasMessages(RecordFilePlayThread.PLAY_COMPLETE));
    }
}
