/*
 * Tests the voice announcements of the JS scope. downloadCommonVoice fetches a zip of WAV clips
 * from a local BackendServer, unpacks it and loads each clip's sound data into the static
 * BaseYgjJsScope.sounds map. The broadcast methods queue announcements that the static audio
 * player plays. ShadowAudioTrack hands each written buffer to a listener that appends it to
 * played, and gate holds that listener so that announcements can be sent while one is still
 * playing. tearDown resets the static state after releasing gate, so no player thread stays
 * blocked.
 */
package com.smart.android.js;

import android.os.Looper;

import com.fenbevel.print.printmanager.print.MainLooper;
import com.smart.android.Constants;
import com.smart.android.player.AudioPlayer;
import com.smart.webclient.Page;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.BackendServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VoiceTest {

    /**
     * The pack's file name in each URL; a different URL with the same name is loaded from what is
     * already on disk.
     */
    private static final String MD5 = "5d41402abc4b2a76b9719d911017c592";
    /**
     * Clip names in the pack; each clip's sound is the 1024 bytes pcm builds for that name.
     */
    private static final String[] NAMES = {"A", "1", "2", "3", "hao"};
    /**
     * The tail of a successful callback: status 1.
     */
    private static final String OK = "true,\"{\\\"status\\\":1}\");";

    private final BackendServer server = new BackendServer();
    private final ByteArrayOutputStream played = new ByteArrayOutputStream();
    /**
     * Released at most once; after that every await on it returns at once.
     */
    private final CountDownLatch gate = new CountDownLatch(1);
    private Page page;

    @Before
    public void setUp() throws Exception {
        server.start(0);
        Constants.URL = server.url();
        page = new Page();
    }

    @After
    public void tearDown() {
        // Released first so that a player blocked in the listener or in startPlayer can finish
        // before the page closes.
        gate.countDown();
        page.close();
        server.stop();
        BaseYgjJsScope.stopPlay();
        BaseYgjJsScope.sounds = new HashMap<>();
    }

    @Test
    public void downloadCommonVoiceLoadsThePackOnceThenFromDiskThenAtOnce() throws Exception {
        loadPack(server.url() + "/files/voice/" + MD5 + ".zip");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(NAMES.length, BaseYgjJsScope.sounds.size());
        for (String name : NAMES) {
            // Each clip is loaded as its sound data alone, without the WAV header.
            assertArrayEquals(name, pcm(name), BaseYgjJsScope.sounds.get(name));
        }

        // Already unzipped: loaded from disk, not from this URL (which serves nothing).
        BaseYgjJsScope.sounds = new HashMap<>();
        String gone = "{\"downloadUrl\":\"" + server.url() + "/files/gone/" + MD5 + ".zip\"}";
        page.call("downloadCommonVoice", gone, Page.FUNCTION);
        // The callback counter advances per call, so this is the page's second answer.
        assertEquals("javascript:ygj.callback(1," + OK, page.awaitJs("javascript:ygj.callback(1,"));
        assertArrayEquals(pcm("hao"), BaseYgjJsScope.sounds.get("hao"));

        // Already loaded: answers without loading again.
        Map<String, byte[]> loaded = BaseYgjJsScope.sounds;
        page.call("downloadCommonVoice", gone, Page.FUNCTION);
        assertEquals("javascript:ygj.callback(2," + OK, page.awaitJs("javascript:ygj.callback(2,"));
        assertSame(loaded, BaseYgjJsScope.sounds);

        // JSON without downloadUrl shows an error toast and leaves no dialog showing.
        page.call("downloadCommonVoice", "{}", Page.FUNCTION);
        assertEquals("获取语音文件失败，请退出重试", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void queueNotificationPlaysEachEntryCountTimesInOrder() throws Exception {
        loadPack(server.url() + "/files/voice/" + MD5 + ".zip");
        // An empty string is rejected with a toast before anything plays.
        page.call("broadcastQueueNotification", "", Page.FUNCTION);
        assertEquals("语音字符串异常", ShadowToast.getTextOfLatestToast());

        playWhileBusy("broadcastQueueNotification", "{\"count\":2,\"rankNum\":\"A,3\",\"suffix\":\"hao\"}",
                "{\"count\":1,\"rankNum\":\"A,1\",\"suffix\":\"hao\"}");
        // count 2 repeats "A,3" plus the suffix twice, then the queued announcement plays once: 9
        // clips.
        awaitPlayed("A", "3", "hao", "A", "3", "hao", "A", "1", "hao");
        // Only the last merge is in the file.
        assertWav("A", "1", "hao");
    }

    @Test
    public void mergeNotificationSortsTheQueueAndSkipsANumberAlreadyQueued() throws Exception {
        loadPack(server.url() + "/files/voice/" + MD5 + ".zip");
        playWhileBusy("broadcastMergeNotification", "{\"count\":1,\"rankNum\":\"A,2\",\"suffix\":\"hao\"}",
                "{\"count\":1,\"rankNum\":\"A,2\",\"suffix\":\"hao\"}",
                "{\"count\":1,\"rankNum\":\"A,3\",\"suffix\":\"hao\"}",
                "{\"count\":1,\"rankNum\":\"A,1\",\"suffix\":\"hao\"}");
        // While A,2 plays, the duplicate A,2 is dropped and the waiting A,3 and A,1 are sorted to
        // A,1 then A,3, with the suffix said once at the end.
        awaitPlayed("A", "2", "hao", "A", "1", "A", "3", "hao");
        assertWav("A", "1", "A", "3", "hao");
    }

    @Test
    public void announcementEndsWithItsLastSoundAndNothingMore() throws Exception {
        loadPack(server.url() + "/files/voice/" + MD5 + ".zip");
        BaseYgjJsScope.sounds.put("hao", Arrays.copyOf(pcm("hao"), 100)); // the last read fills part of the buffer
        playWhileBusy("broadcastQueueNotification", "{\"count\":1,\"rankNum\":\"A\",\"suffix\":\"hao\"}");
        // Playback is over once the player has released its track.
        MainLooper.runUntil(() -> BaseYgjJsScope.mAudioPlayer.getmAudioTrack() == null);
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        expected.write(pcm("A"));
        expected.write(pcm("hao"), 0, 100);
        assertArrayEquals(expected.toByteArray(), played.toByteArray());
    }

    @Test
    public void numberCalledWhileTheFirstPlaybackStartsIsHeardAfterIt() throws Exception {
        loadPack(server.url() + "/files/voice/" + MD5 + ".zip");
        // The first playback's thread waits before it starts its AudioTrack while the second number comes.
        CountDownLatch starting = new CountDownLatch(1);
        // The static player is swapped for one that signals it is starting and then waits on gate.
        BaseYgjJsScope.mAudioPlayer = new AudioPlayer() {
            @Override
            public void startPlayer() {
                starting.countDown();
                try {
                    gate.await(20, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                super.startPlayer();
            }
        };
        // This listener doesn't wait, so once started the writes run freely.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.write(data, 0, data.length));
        page.call("broadcastQueueNotification", "{\"count\":1,\"rankNum\":\"A,1\"}", Page.FUNCTION);
        // Runs the tasks the call posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        // Ensures the first playback has reached startPlayer before the second number is sent.
        assertTrue(starting.await(20, TimeUnit.SECONDS));
        page.call("broadcastQueueNotification", "{\"count\":1,\"rankNum\":\"A,2\"}", Page.FUNCTION);
        shadowOf(Looper.getMainLooper()).idle();
        gate.countDown();
        // The second number is heard after the first and is neither lost nor mixed into it.
        awaitPlayed("A", "1", "A", "2");
    }

    /** The page's pack: CallAudio/<name>.wav, each a 144-byte header and 1024 bytes of its sound. */
    private void loadPack(String url) throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            for (String name : NAMES) {
                // Each file is 1168 bytes: RIFF, fmt and a 92-byte LIST chunk fill 136 bytes, then
                // the data tag and length take 8, so the sound starts at 144.
                ByteBuffer wav = ByteBuffer.allocate(144 + 1024).order(ByteOrder.LITTLE_ENDIAN);
                wav.put("RIFF".getBytes()).putInt(136 + 1024).put("WAVEfmt ".getBytes()).putInt(16)
                        .putShort((short) 1).putShort((short) 2).putInt(44100).putInt(176400)
                        .putShort((short) 4).putShort((short) 16).put("LIST".getBytes()).putInt(92);
                // Skips the LIST body, which is left as zeros.
                wav.position(136);
                wav.put("data".getBytes()).putInt(1024).put(pcm(name));
                out.putNextEntry(new ZipEntry("CallAudio/" + name + ".wav"));
                out.write(wav.array());
            }
        }
        // Serves the zip at the URL's path relative to the server root.
        server.putFile(url.substring(server.url().length()), zip.toByteArray());
        page.call("downloadCommonVoice", "{\"downloadUrl\":\"" + url + "\"}", Page.FUNCTION);
        // The progress dialog is showing while the download runs.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("javascript:ygj.callback(0," + OK, page.awaitJs("javascript:ygj.callback(0,"));
    }

    private static byte[] pcm(String name) {
        byte[] pcm = new byte[1024];
        // Fills all 1024 bytes with the low byte of the name's hashCode, so each clip can be found
        // in played by its name.
        Arrays.fill(pcm, (byte) name.hashCode());
        return pcm;
    }

    /**
     * Sends the first announcement, holds the player in its first write (playing), sends the
     * others meanwhile and lets their tasks run, then lets the player go on.
     */
    private void playWhileBusy(String method, String first, String... others) throws Exception {
        // Records each write, then blocks the player thread on gate, so only the first write is in
        // played until gate opens.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            played.write(data, 0, data.length);
            try {
                gate.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        page.call(method, first, Page.FUNCTION);
        // The first write has arrived, so the first announcement is playing.
        MainLooper.runUntil(() -> played.size() > 0);
        for (String other : others) {
            page.call(method, other, Page.FUNCTION);
        }
        // Runs the later calls' main-looper tasks while the player is still held.
        shadowOf(Looper.getMainLooper()).idle();
        gate.countDown();
    }

    /** Waits until the player has played these sounds and stopped, and checks what it played. */
    private void awaitPlayed(String... names) throws Exception {
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        for (String name : names) {
            expected.write(pcm(name));
        }
        // Waits for both enough bytes and a released track, so that any extra writes would show in
        // the comparison.
        MainLooper.runUntil(() -> played.size() >= expected.size()
                && BaseYgjJsScope.mAudioPlayer.getmAudioTrack() == null);
        assertArrayEquals(expected.toByteArray(), played.toByteArray());
    }

    /** temporary.wav holds the last merge: a 44-byte header for 44.1 kHz 16-bit stereo and the sounds. */
    private void assertWav(String... names) throws Exception {
        ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(new File(page.activity.getFilesDir(), "temporary.wav").toPath()))
                .order(ByteOrder.LITTLE_ENDIAN);
        // With 3 names the data is 3072 bytes, the file 3116 and the RIFF size 3108; channels sit
        // at byte 22, rate at 24, bits at 34 and data length at 40.
        int size = names.length * 1024;
        assertEquals(44 + size, wav.limit());
        assertEquals(36 + size, wav.getInt(4));
        assertEquals(2, wav.getShort(22));
        assertEquals(44100, wav.getInt(24));
        assertEquals(16, wav.getShort(34));
        assertEquals(size, wav.getInt(40));
        for (int i = 0; i < names.length; i++) {
            byte[] sound = new byte[1024];
            wav.position(44 + i * 1024);
            wav.get(sound);
            assertArrayEquals(pcm(names[i]), sound);
        }
    }

    @Test
    public void failedDownloadClosesTheDialogAnswersStatus0AndIsFetchedNextTime() throws Exception {
        String url = server.url() + "/files/voice/" + MD5 + ".zip";
        // Nothing is served at this URL yet, so the download fails.
        page.call("downloadCommonVoice", "{\"downloadUrl\":\"" + url + "\"}", Page.FUNCTION);
        assertEquals("javascript:ygj.callback(0,true,\"{\\\"status\\\":0}\");", page.awaitJs("javascript:ygj.callback(0,"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        page.close();
        page = new Page();
        // The new page finds no stored pack and fetches it once it is served.
        loadPack(url);
        assertEquals(NAMES.length, BaseYgjJsScope.sounds.size());
    }
}
