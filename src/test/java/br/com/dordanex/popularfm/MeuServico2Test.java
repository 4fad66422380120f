/*
 * Robolectric tests of MeuServico2 on its own, with TestStation serving the streams. They cover
 * playback, the foreground notification and teardown, titles reaching the service through
 * IcyDataSourceFactory, title parsing, audio focus, request headers by address kind, and reopening
 * a stream that ends. A service built with create() starts playing, while one only built with
 * get() serves to call playerMetadata directly. The controller field lets the teardown destroy
 * whatever a test created.
 */
package br.com.dordanex.popularfm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.net.Uri;

import com.google.android.exoplayer2.k.g;
import com.google.android.exoplayer2.k.j;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MeuServico2Test {
    private ServiceController<? extends MeuServico2> controller;

    @Before
    public void startStation() throws IOException {
        TestStation.reset();
    }

    @After
    public void stopService() {
        if (controller != null) {
            controller.destroy();
        }
    }

    private MeuServico2 create() {
        controller = Robolectric.buildService(MeuServico2.class).create();
        return controller.get();
    }

    private AudioManager audio() {
        return controller.get().getSystemService(AudioManager.class);
    }

    @Test
    public void playsTheRadioInTheForegroundUntilStopped() {
        MeuServico2 service = create();
        // Creating the service requests AUDIOFOCUS_GAIN.
        assertEquals(AudioManager.AUDIOFOCUS_GAIN, shadowOf(audio()).getLastAudioFocusRequest().durationHint);
        TestStation.waitFor(() -> MeuServico2.isPlaying() && "Tocando".equals(MeuServico2.getStatus()));

        // The foreground id 14011971 differs from the activity's 14011970, and the title and text
        // come from MediaCatalog.items[0].
        assertEquals(14011971, shadowOf(service).getLastForegroundNotificationId());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(MediaCatalog.items[0].title, notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(MediaCatalog.items[0].description, notification.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(notification.getLargeIcon());

        // The stopforeground action makes the service stop itself. Destroy then ends playback,
        // removes the notification, abandons focus and lets every open stream close.
        controller.withIntent(new Intent("br.com.portalradios.action.stopforeground")).startCommand(0, 1);
        assertTrue(shadowOf(service).isStoppedBySelf());
        controller.destroy();
        assertFalse(MeuServico2.isPlaying());
        assertNull(shadowOf(service.getSystemService(NotificationManager.class)).getNotification(14011971));
        assertNotNull(shadowOf(audio()).getLastAbandonedAudioFocusListener());
        TestStation.waitFor(() -> TestStation.openStreams.get() == 0);
    }

    @Test
    public void streamTitlesReachTheServiceThroughIcyDataSource() throws IOException {
        // Built but not created, so nothing plays and only the metadata path runs.
        MeuServico2 service = Robolectric.buildService(MeuServico2.class).get();
        // Emptying the title first makes "" the value expected after the first chunk.
        service.playerMetadata("StreamTitle", "");
        // The service is both the factory's context and its metadata listener. Titles must arrive
        // in the order "", "Artist One", "Artist Two", one after each 16-byte chunk, and the inner
        // loop repeats until each chunk is full.
        g source = new IcyDataSourceFactory(service, "teste", true, service).a();
        source.a(new j(Uri.parse(service.getString(R.string.urlRadio))));
        String[] expected = {"", "Artist One", "Artist Two"};
        for (String title : expected) {
            byte[] audio = new byte[16];
            for (int done = 0, count; done < audio.length; done += count) {
                count = source.a(audio, done, audio.length - done);
                assertTrue("the stream ended early", count >= 0);
            }
            assertEquals(title, MeuServico2.getTrackTitle());
        }
        source.b();
    }

    @Test
    public void streamTitleIsSplitOnHyphens() {
        MeuServico2 service = Robolectric.buildService(MeuServico2.class).get();
        // Only the part before the first hyphen is kept, so "Artist - Song - Live" gives "Artist".
        // Other keys leave the title alone, text without a hyphen is kept whole, and "--" leaves
        // nothing, so descricao1 is used.
        service.playerMetadata("StreamTitle", "Artist - Song - Live");
        assertEquals("Artist", MeuServico2.getTrackTitle());
        service.playerMetadata("icy-name", "Other");
        assertEquals("Artist", MeuServico2.getTrackTitle());
        service.playerMetadata("StreamTitle", "Only a name");
        assertEquals("Only a name", MeuServico2.getTrackTitle());
        service.playerMetadata("StreamTitle", "--");
        assertEquals(service.getString(R.string.descricao1), MeuServico2.getTrackTitle());
    }

    @Test
    public void audioFocusLossPausesAndGainResumes() {
        create();
        TestStation.waitFor(MeuServico2::isPlaying);
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio()).getLastAudioFocusRequest().listener;
        // A transient loss pauses and a gain resumes. A loss that allows ducking keeps playing,
        // while a permanent loss pauses.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        TestStation.waitFor(() -> !MeuServico2.isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        TestStation.waitFor(MeuServico2::isPlaying);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        TestStation.waitFor(MeuServico2::isPlaying);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        TestStation.waitFor(() -> !MeuServico2.isPlaying());
    }

    /** MeuServico2 with another radio address. */
    public static class OtherRadio extends MeuServico2 {
        /**
         * Uses the same string substitution as MainActivityTest.OtherUrls; the map must be filled
         * before the service is built.
         */
        static final Map<Integer, String> strings = new HashMap<>();
        private Resources resources;

        @Override
        public Resources getResources() {
            if (resources == null) {
                resources = TestStation.withStrings(super.getResources(), strings);
            }
            return resources;
        }
    }

    @Test
    public void hlsAndDashAddressesAreReadOverHttpAndOthersWithIcyMetadata() {
        // Each case gives an address suffix, a User-Agent pattern and the expected Icy-MetaData
        // header. m3u8 and mpd addresses are requested with the player library's agent and no
        // Icy-MetaData header. Any other address goes through HttpURLConnection's Java agent and
        // asks for metadata with 1.
        String[][] cases = {{"playlist.m3u8", "ExoplayerDemo", null}, {"manifest.mpd", "ExoplayerDemo/1\\.0 \\(.*", null},
                {"ao-vivo", "Java/.*", "1"}};
        for (String[] source : cases) {
            OtherRadio.strings.put(R.string.urlRadio, "http://127.0.0.1:8000/radio/" + source[0]);
            int before = TestStation.streams.get();
            controller = Robolectric.buildService(OtherRadio.class).create();
            // Waits for a stream request counted after the one recorded in before.
            TestStation.waitFor(() -> TestStation.streams.get() > before);
            assertTrue(TestStation.lastStreamRequest.getFirst("User-Agent").matches(source[1]));
            assertEquals(source[2], TestStation.lastStreamRequest.getFirst("Icy-MetaData"));
            controller.destroy();
        }
    }

    @Test
    public void aStreamThatEndsOrFailsWhilePlayingIsOpenedAgainAndPlays() {
        for (int status : new int[] {200, 500}) {
            TestStation.streamStatus = status;
            // For both a normal 200 and a failing 500, the first stream ends early. The service
            // must open a second one, making before + 2, and be playing again.
            TestStation.endingStreams.set(1);
            int before = TestStation.streams.get();
            create();
            TestStation.waitFor(() -> TestStation.streams.get() == before + 2
                    && MeuServico2.isPlaying() && "Tocando".equals(MeuServico2.getStatus()));
            controller.destroy();
        }
    }
}
