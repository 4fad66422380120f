/*
 * Robolectric tests of the screen against a live MeuServico2 and the TestStation fake. Each test
 * creates the service, maps its binder so the activity's bind reaches it, sets up the activity and
 * waits for playback before it clicks views or sends keys. Looper time is advanced by hand with
 * idleFor to run the screen's delayed updates, and playing state is read through MeuServico2's
 * static getters. OtherUrls swaps resource strings so the rules for empty station addresses can be
 * checked.
 */
package br.com.dordanex.popularfm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** MainActivity as its host joins it: bound to a running MeuServico2 that plays the test station. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;
    private ServiceController<MeuServico2> service;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() throws IOException {
        // TestStation is reset first so that values a previous test set, such as nowPlaying or
        // colour, do not carry over.
        TestStation.reset();
        app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(MeuServico2.class).create();
        // Robolectric creates no service for bindService, so the binder of the service created
        // above is registered for MeuServico2's component.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MeuServico2.class), service.get().onBind(null));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Tests begin only once the service reports that it is playing.
        TestStation.waitFor(MeuServico2::isPlaying);
    }

    @After
    public void stop() {
        // Skipped when a test has already destroyed the activity itself, as
        // radioGoesToTheBackAndExitStopsEverything does.
        if (!activity.isDestroyed()) {
            controller.destroy();
        }
        // The service goes last, after the activity that holds a binding to it.
        service.destroy();
    }

    private <V extends View> V view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void click(int id) {
        view(id).performClick();
    }

    /**
     * Returns the resource id the drawable was created from, so icons compare as plain ints.
     */
    private int icon(int id) {
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    private void key(int code) {
        // Only key-up events are sent, so these tests rely on the activity acting on ACTION_UP.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    /**
     * Returns the newest of all the service intents recorded for the application.
     */
    private Intent lastStartedService() {
        List<Intent> started = shadowOf(app).getAllStartedServices();
        return started.get(started.size() - 1);
    }

    /**
     * Advances the main looper's clock, running every posted or delayed runnable that falls due
     * within that span.
     */
    private void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private void assertTray(int... labels) {
        // The four tray views are checked in this order, so labels must be given face, twitter,
        // informacao, sair.
        int[] ids = {R.id.txt_face, R.id.txt_twitter, R.id.txt_informacao, R.id.txt_sair};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(activity.getString(labels[i]), text(ids[i]));
        }
    }

    private void assertRadioTray() {
        assertTray(R.string.text_btn_radio, R.string.text_btn_programacao, R.string.text_btn_contatos, R.string.text_btn_sair);
    }

    @Test
    public void startScreenShowsDefaultsAndStartsTheService() {
        assertRadioTray();
        assertEquals(activity.getString(R.string.descricao1), text(R.id.view_main_text_meta_title));
        assertEquals(activity.getString(R.string.descricao2), text(R.id.view_main_text_meta_genre));
        assertEquals(activity.getString(R.string.httpDaRadio), text(R.id.view_main_text_meta_url));
        // At start the status reads "Parado" even though setup waited for the service to play;
        // only after looper time passes, as in later tests, does it read "Tocando".
        assertEquals("Parado", text(R.id.view_main_text_status));
        SeekBar volume = view(R.id.volbar);
        AudioManager audio = activity.getSystemService(AudioManager.class);
        // The volume bar spans the music stream's range and starts at its current volume.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), volume.getMax());
        assertEquals(audio.getStreamVolume(AudioManager.STREAM_MUSIC), volume.getProgress());
        assertFalse(activity.getActionBar().isShowing());

        // The activity posts notification 14011970. actions[0] is Play and actions[1] is Stop, the
        // order notificationButtonsPauseAndPlay relies on.
        Notification notification = shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(14011970);
        assertEquals("radioID14011970", notification.getChannelId());
        assertEquals(activity.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Play", notification.actions[0].title);
        assertEquals("Stop", notification.actions[1].title);

        // The activity both starts the service with the startforeground action and holds exactly
        // one binding to it.
        Intent started = lastStartedService();
        assertEquals(MeuServico2.class.getName(), started.getComponent().getClassName());
        assertEquals("br.com.portalradios.action.startforeground", started.getAction());
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
    }

    @Test
    public void playButtonPausesAndResumes() {
        click(R.id.imageView1);
        TestStation.waitFor(() -> !MeuServico2.isPlaying());
        assertEquals("Parado", text(R.id.view_main_text_status));
        assertEquals(R.drawable.img_play, icon(R.id.imageView1));

        click(R.id.imageView1);
        TestStation.waitFor(MeuServico2::isPlaying);
        assertEquals("Tocando", text(R.id.view_main_text_status));
        assertEquals(R.drawable.img_pause, icon(R.id.imageView1));
    }

    @Test
    public void statusLoopShowsServiceStatusAndNowPlayingForADefaultTitle() {
        // While the stream supplies a title, the genre line keeps its descricao2 default and the
        // status reads "Tocando".
        TestStation.waitFor(() -> "Artist Two".equals(MeuServico2.getTrackTitle()));
        idleFor(13);
        assertEquals(activity.getString(R.string.descricao2), text(R.id.view_main_text_meta_genre));
        assertEquals("Tocando", text(R.id.view_main_text_status));
        // The progress bar has reached at least 20 after 13 seconds of looper time.
        assertTrue(((ProgressBar) view(R.id.view_main_progress)).getProgress() >= 20);

        // Once the title is emptied, the screen shows the two parts of the station's now-playing
        // page instead.
        service.get().playerMetadata("StreamTitle", "");
        idleFor(13);
        assertEquals("Pop & Rock", text(R.id.view_main_text_meta_genre));
        assertEquals("Artist One - Song One", text(R.id.view_main_text_meta_title));
    }

    @Test
    public void nowPlayingPageIsDecodedAndFallsBackToDefaults() {
        service.get().playerMetadata("StreamTitle", "--");
        // Text before <br> becomes the genre and text after it the title. &amp;, &lt;, &gt; and
        // decimal or hex numeric references (x or X) decode, while the unknown &foo; and the
        // malformed &#zz; stay as written.
        TestStation.nowPlaying = "R&amp;B &#233;&#xE9;&#Xe9; &foo; &#zz;<br>T&lt;1&gt;";
        idleFor(13);
        assertEquals("R&B ééé &foo; &#zz;", text(R.id.view_main_text_meta_genre));
        assertEquals("T<1>", text(R.id.view_main_text_meta_title));

        // A page without <br> brings back both default lines.
        TestStation.nowPlaying = "Sem separador";
        idleFor(13);
        assertEquals(activity.getString(R.string.descricao1), text(R.id.view_main_text_meta_title));
        assertEquals(activity.getString(R.string.descricao2), text(R.id.view_main_text_meta_genre));

        // With no active network, the next poll shows a toast instead.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        idleFor(13);
        assertEquals("Sem conexão com a internet", ShadowToast.getTextOfLatestToast());
    }

    private int savedColour() {
        // Returns -1 when nothing is saved under the preferenciaCor key.
        return activity.getPreferences(0).getInt(activity.getString(R.string.preferenciaCor), -1);
    }

    @Test
    public void colourPageSetsTheColourAndTheButtonCyclesAndSavesIt() {
        // One click from the starting colour saves 4 and shows the saving toast.
        click(R.id.imageViewCores);
        assertEquals(4, savedColour());
        assertEquals("Salvando a cor selecionada...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savedColourWinsAndTheCycleWrapsAndABadColourPageChangesNothing() {
        // A saved 9 takes precedence over the page's 7, and the next click wraps from 9 to 0, so 9
        // is the last colour.
        activity.getPreferences(0).edit().putInt(activity.getString(R.string.preferenciaCor), 9).commit();
        TestStation.colour = "7";
        controller.pause().resume();
        click(R.id.imageViewCores);
        assertEquals(0, savedColour());

        // A non-numeric colour page changes nothing: the saved 0 stays, and the click gives 1.
        TestStation.colour = "azul";
        controller.pause().resume();
        click(R.id.imageViewCores);
        assertEquals(1, savedColour());
    }

    @Test
    public void webPagesOpenInTheWebViewAndTheTrayNavigatesThem() {
        WebView web = view(R.id.webView1);
        // In radio mode imageView3 opens link_web1 with a loading dialog and swaps the tray to the
        // web labels; onPageFinished then closes the dialog.
        click(R.id.imageView3);
        assertEquals(activity.getString(R.string.link_web1), shadowOf(web).getLastLoadedUrl());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, web.getVisibility());
        assertTray(R.string.text_btn_home, R.string.text_btn_retornar, R.string.text_btn_avancar, R.string.text_btn_fechar);
        shadowOf(web).getWebViewClient().onPageFinished(web, activity.getString(R.string.link_web1));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // With history present, the same button goes back instead of loading, and imageView5 hides
        // the WebView and restores the radio tray.
        shadowOf(web).setCanGoBack(true);
        click(R.id.imageView3);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        click(R.id.imageView5);
        assertEquals(View.INVISIBLE, web.getVisibility());
        assertRadioTray();

        click(R.id.imageView4);
        assertEquals(activity.getString(R.string.link_web2), shadowOf(web).getLastLoadedUrl());
        // imageView2 also closes the web view, and unlike in radio mode it does not move the task
        // to the back.
        click(R.id.imageView2);
        assertEquals(View.INVISIBLE, web.getVisibility());
        assertRadioTray();
        assertFalse(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void outsideAndMarketLinksLeaveTheWebView() {
        click(R.id.imageView3);
        WebView web = view(R.id.webView1);
        WebViewClient client = shadowOf(web).getWebViewClient();
        ShadowActivity shadow = shadowOf(activity);

        assertTrue(client.shouldOverrideUrlLoading(web, "http://www.example.com/"));
        assertEquals(Uri.parse("http://www.example.com/"), shadow.getNextStartedActivity().getData());
        assertTrue(client.shouldOverrideUrlLoading(web, "http://127.0.0.1:8000/outra.html"));
        assertEquals("http://127.0.0.1:8000/outra.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(client.shouldOverrideUrlLoading(web, "market://details?id=app"));
        assertEquals(Uri.parse("market://details?id=app"), shadow.getNextStartedActivity().getData());

        // Once Robolectric checks that a target activity exists, a market link with no handler is
        // rewritten to the play.google.com details page, loaded in the WebView, and false is
        // returned.
        shadowOf(app).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(web, "http://www.example.com/"));
        assertFalse(client.shouldOverrideUrlLoading(web, "market://details?id=app"));
        assertEquals("http://play.google.com/store/apps/details?id=app", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void radioGoesToTheBackAndExitStopsEverything() {
        // From the radio tray, imageView2 sends the task to the back with a toast.
        click(R.id.imageView2);
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertEquals("O programa está trabalhando em segundo plano.", ShadowToast.getTextOfLatestToast());

        // imageView5 exits: it sends the stopforeground intent, cancels notification 14011970 and
        // finishes the activity.
        click(R.id.imageView5);
        assertEquals("br.com.portalradios.action.stopforeground", lastStartedService().getAction());
        assertEquals(null, shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(14011970));
        assertTrue(activity.isFinishing());

        // After destroy the progress bar stays at 0, so the periodic update stops with the
        // activity.
        controller.destroy();
        ProgressBar progress = view(R.id.view_main_progress);
        progress.setProgress(0);
        idleFor(1);
        assertEquals(0, progress.getProgress());
    }

    @Test
    public void videoModePausesAudioAndThePlayButtonRunsTheExternalPlayer() {
        RadioButton video = view(R.id.radioVideo);
        assertEquals(View.VISIBLE, video.getVisibility());
        // Choosing video pauses the audio service.
        video.performClick();
        TestStation.waitFor(() -> !MeuServico2.isPlaying());

        click(R.id.imageView1);
        ShadowActivity.IntentForResult player = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(14011, player.requestCode);
        assertEquals(Intent.ACTION_VIEW, player.intent.getAction());
        assertEquals(Uri.parse(activity.getString(R.string.urlVideo)), player.intent.getData());
        assertEquals("video/*", player.intent.getType());
        assertEquals(R.drawable.img_pause, icon(R.id.imageView1));
        click(R.id.imageView1);
        assertEquals(R.drawable.img_play, icon(R.id.imageView1));

        ProgressBar progress = view(R.id.view_main_progress);
        idleFor(1);
        progress.setProgress(0);
        ((RadioButton) view(R.id.radioAudio)).performClick();
        click(R.id.imageView1);
        TestStation.waitFor(MeuServico2::isPlaying);
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
        idleFor(1);
        assertTrue(progress.getProgress() >= 20);
    }

    /** MainActivity with other station addresses, for the rules on empty ones. */
    public static class OtherUrls extends MainActivity {
        /**
         * Static, so values put here before the activity is built are the ones it sees.
         */
        static final Map<Integer, String> strings = new HashMap<>();
        private Resources resources;

        @Override
        public Resources getResources() {
            // Wrapped once and cached, so every lookup in one activity sees the same substituted
            // strings.
            if (resources == null) {
                resources = TestStation.withStrings(super.getResources(), strings);
            }
            return resources;
        }
    }

    private MainActivity withUrls(String radio, String video) {
        OtherUrls.strings.put(R.string.urlRadio, radio);
        OtherUrls.strings.put(R.string.urlVideo, video);
        MainActivity other = Robolectric.buildActivity(OtherUrls.class).setup().get();
        RadioButton audioChoice = other.findViewById(R.id.radioAudio);
        RadioButton videoChoice = other.findViewById(R.id.radioVideo);
        // With either address empty, both mode choices are hidden and disabled, and audio is
        // chosen exactly when the video address is empty.
        assertEquals(View.INVISIBLE, audioChoice.getVisibility());
        assertEquals(View.INVISIBLE, videoChoice.getVisibility());
        assertFalse(audioChoice.isEnabled() || videoChoice.isEnabled());
        assertEquals(video.isEmpty(), audioChoice.isChecked());
        // Play is pressed right away so that each caller can check which mode acted.
        other.findViewById(R.id.imageView1).performClick();
        return other;
    }

    @Test
    public void anEmptyUrlForcesTheOtherMode() {
        String radio = activity.getString(R.string.urlRadio);
        String video = activity.getString(R.string.urlVideo);
        // An empty radio address forces video mode: play starts the external player with the video
        // address.
        MainActivity videoOnly = withUrls("", video);
        assertEquals(Uri.parse(video), shadowOf(videoOnly).getNextStartedActivityForResult().intent.getData());

        // An empty video address forces audio mode: the service was playing, so play pauses it and
        // no activity starts.
        MainActivity audioOnly = withUrls(radio, "");
        TestStation.waitFor(() -> !MeuServico2.isPlaying());
        assertEquals(null, shadowOf(audioOnly).getNextStartedActivityForResult());

        // Both empty falls to audio, because the video address is empty, and play resumes the
        // paused service.
        MainActivity neither = withUrls("", "");
        TestStation.waitFor(MeuServico2::isPlaying);
        assertEquals(null, shadowOf(neither).getNextStartedActivityForResult());
    }

    @Test
    public void mediaAndVolumeKeysControlPlaybackAndTheBarTheVolume() {
        // Play/pause and the headset hook switch playback, and the stop key pauses it.
        key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        TestStation.waitFor(() -> !MeuServico2.isPlaying());
        key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        TestStation.waitFor(MeuServico2::isPlaying);
        key(KeyEvent.KEYCODE_HEADSETHOOK);
        TestStation.waitFor(() -> !MeuServico2.isPlaying());
        key(KeyEvent.KEYCODE_HEADSETHOOK);
        key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        TestStation.waitFor(MeuServico2::isPlaying);
        key(KeyEvent.KEYCODE_MEDIA_STOP);
        TestStation.waitFor(() -> !MeuServico2.isPlaying());

        AudioManager audio = activity.getSystemService(AudioManager.class);
        SeekBar volume = view(R.id.volbar);
        // A volume key copies the current music-stream volume onto the bar; 5 and 2 show that up
        // and down do not step it themselves.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        key(KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(5, volume.getProgress());
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
        key(KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(2, volume.getProgress());
        // Moving the bar sets the music-stream volume.
        volume.setProgress(7);
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void backClosesTheDialogThenGoesToTheBackWhilePlayingElseFinishes() {
        click(R.id.imageView3);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The first back only closes the web dialog. The next back moves the task to the back
        // while the service plays, and once playback is paused, back finishes the activity.
        key(KeyEvent.KEYCODE_BACK);
        assertFalse(dialog.isShowing());
        assertFalse(shadowOf(activity).isTaskMovedToBack() || activity.isFinishing());

        key(KeyEvent.KEYCODE_BACK);
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertFalse(activity.isFinishing());

        MeuServico2.pause();
        TestStation.waitFor(() -> !MeuServico2.isPlaying());
        key(KeyEvent.KEYCODE_BACK);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void notificationButtonsPauseAndPlay() throws Exception {
        Notification notification = shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(14011970);
        // Sending the Stop intent pauses playback, and sending the Play intent resumes it.
        notification.actions[1].actionIntent.send();
        TestStation.waitFor(() -> !MeuServico2.isPlaying());
        notification.actions[0].actionIntent.send();
        TestStation.waitFor(MeuServico2::isPlaying);
    }

    @Test
    public void siteLinkOpensInTheBrowser() {
        // Tapping the site line shows a wait toast and opens httpDaRadio through a view intent.
        click(R.id.view_main_text_meta_url);
        assertEquals("Por favor aguarde o carregamento do site", ShadowToast.getTextOfLatestToast());
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse(activity.getString(R.string.httpDaRadio)), browser.getData());
    }
}
