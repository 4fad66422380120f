/*
 * Runs the radio as an Android service around one static player and publishes the title,
 * description, playing flag and status text in static fields that other code reads through static
 * getters without binding. preparePlayer builds the player and a source for the R.string.urlRadio
 * address, and this service listens to that player, rebuilding it when the stream goes idle or
 * ends while playback is requested. Plain streams go through IcyDataSourceFactory, whose sources
 * call playerMetadata with stream titles. onCreate takes audio focus, prepares and starts the
 * player, then creates the notification manager, and onDestroy detaches the manager, gives up
 * focus and releases the player.
 */
package br.com.dordanex.popularfm;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.google.android.exoplayer2.ae;
import com.google.android.exoplayer2.af;
import com.google.android.exoplayer2.e_2;
import com.google.android.exoplayer2.g.f;
import com.google.android.exoplayer2.g_2;
import com.google.android.exoplayer2.h.a_2;
import com.google.android.exoplayer2.h.d.j;
import com.google.android.exoplayer2.h.i;
import com.google.android.exoplayer2.h.s;
import com.google.android.exoplayer2.h_2;
import com.google.android.exoplayer2.j_2;
import com.google.android.exoplayer2.k.g;
import com.google.android.exoplayer2.k.l;
import com.google.android.exoplayer2.k.n;
import com.google.android.exoplayer2.k.p;
import com.google.android.exoplayer2.k.r;
import com.google.android.exoplayer2.l.z;
import com.google.android.exoplayer2.w;
import com.google.android.exoplayer2.x;

public class MeuServico2 extends Service implements PlayerCallback, f, x.b {
    private final String tag = "branco:Servico";
    /**
     * These fields are static, so every instance of the service shares them, and their values stay
     * readable after the service is destroyed until something assigns them again.
     */
    private static String trackTitle = "";
    private static String description = "";
    private static Boolean playing = false;
    private boolean loggingEnabled = true;
    private static String status = "";
    /**
     * At most one player exists at a time because preparePlayer releases the previous one before
     * assigning a new one.
     */
    private static ae player;

    public static String getTrackTitle() {
        return trackTitle;
    }

    public static String getStatus() {
        return status;
    }


    public static Boolean isPlaying() {
        return playing;
    }

    /**
     * Does nothing when no player exists (before onCreate or after releasePlayer) or while
     * lockCount is nonzero; otherwise it passes true to player.a, just as pause passes false.
     */
    public static void play() {
        if (lockCount != 0) return;
        if (player != null) {
            player.a(true);
        }
    }

    public static void pause() {
        if (lockCount != 0) return;
        if (player != null) {
            player.a(false);
        }
    }

    private static int lockCount = 0;

    private com.google.android.exoplayer2.ui.b notificationManager;

    private final IBinder binder = new LocalBinder();

    /**
     * Clients bound in the same process get the service object itself through getService, from the
     * single binder that onBind returns to every client.
     */
    public class LocalBinder extends Binder {
        public MeuServico2 getService() {
            if (loggingEnabled)
                Log.d(tag, "Retornando uma referencia desse servico");
            return MeuServico2.this;
        }
    }

    /**
     * Any earlier player is detached from this listener before release, so its late callbacks
     * cannot overwrite the static state of the new one. Once the notification manager exists, it
     * is handed the new player.
     */
    private void preparePlayer() {
        if (player != null) {
            player.b(this);
            player.c();
            player = null;
        }
        // A new renderers factory, bandwidth meter and track selector are made on every call, so a
        // reconnect carries nothing over from the released player.
        g_2 renderersFactory = new g_2(getApplicationContext());
        l bandwidthMeter = new l();

        com.google.android.exoplayer2.j.a.a_2 trackSelectionFactory = new com.google.android.exoplayer2.j.a.a_2(bandwidthMeter);

        com.google.android.exoplayer2.j.c trackSelector = new com.google.android.exoplayer2.j.c(trackSelectionFactory);

        player = j_2.a(renderersFactory, trackSelector, new e_2());
        // The casts pick which overload of a receives this, since the service implements both
        // listener interfaces.
        player.a((x.b) this);
        player.a((f) this);
        if (notificationManager != null)
            notificationManager.a(player);
        n dataSourceFactory = new n(
                this.getApplicationContext(), "ExoplayerDemo");
        // icyEnabled is true here, so this factory yields IcyDataSource instances that report
        // stream titles to this service's playerMetadata.
        IcyDataSourceFactory factory = new IcyDataSourceFactory(this.getApplicationContext(), "ExoplayerDemo", true, this);

        g.a mediaDataSourceFactory = createDataSourceFactory(bandwidthMeter);


        a_2 mediaSource;

        // The source type is chosen by substring anywhere in the address: one containing .m3u8
        // takes the first branch and .mpd the second, while any other, such as an address ending
        // in .mp3, falls to the last branch, the only one whose sources come from
        // IcyDataSourceFactory.
        if (getResources().getString(R.string.urlRadio).contains(".m3u8")) {
            mediaSource = new j.a(dataSourceFactory).a(Uri.parse(getResources().getString(R.string.urlRadio)));
        } else if (getResources().getString(R.string.urlRadio).contains(".mpd")) {
            mediaSource = new com.google.android.exoplayer2.h.c.d.c(
                    new com.google.android.exoplayer2.h.c.g.a(mediaDataSourceFactory),
                    createDataSourceFactory(null))
                    .a(Uri.parse(getResources().getString(R.string.urlRadio)));
        } else {
            mediaSource = new i.a(factory).a(Uri.parse(getResources().getString(R.string.urlRadio)));
        }
        // preparePlayer never calls play itself; onCreate and the idle and ended handlers call it
        // right after.
        player.a(mediaSource);
    }

    /**
     * Detached first so release does not call back into this service, so playing is cleared here;
     * player becomes null, so later play/pause calls do nothing.
     */
    private void releasePlayer() {
        if (player != null) {
            player.b(this);
            // pause is skipped when playing is already false, and it also does nothing while
            // lockCount is nonzero.
            if (playing) {
                pause();
            }
            player.c();
            player = null;
            playing = false;
        }
    }

    private AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener focusListener;

    private boolean requestAudioFocus() {
        // A non-null listener means focus was already requested and not abandoned, so no second
        // request is made. focusListener is set before the request and kept even when the request
        // fails or throws, so later calls also return false until abandonAudioFocus clears it.
        if (focusListener != null)
            return false;
        focusListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                switch (focusChange) {
                    case AudioManager.AUDIOFOCUS_REQUEST_GRANTED:
                        if (loggingEnabled)
                            Log.d(tag, "AudioManager.AUDIOFOCUS_REQUEST_GRANTED");
                        if (lockCount == 0 && player != null && !playing) {
                            play();
                        }
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS:
                        if (loggingEnabled)
                            Log.d(tag, "AudioManager.AUDIOFOCUS_LOSS");
                        // Permanent and transient loss both pause, and only while playing; a focus
                        // change not listed, such as a loss that allows ducking, changes nothing.
                        if (lockCount == 0 && player != null && playing) {
                            pause();
                        }
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        if (loggingEnabled)
                            Log.d(tag, "AudioManager.AUDIOFOCUS_LOSS_TRANSIENT");
                        if (lockCount == 0 && player != null && playing) {
                            pause();
                        }
                        break;
                }
            }
        };
        int result;
        try {
            // Focus is requested for the music stream with long-term gain; an exception, such as
            // from a null audioManager, is logged and reported as false, like a refusal.
            result = audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                if (loggingEnabled)
                    Log.d(tag, "Requisição de audio obtida com sucesso.");
                return true;
            } else {
                if (loggingEnabled)
                    Log.d(tag, "Falha na requisição de audio.");
            }
        } catch (Exception er) {
            if (loggingEnabled)
                Log.d(tag, "Falha na requisição de audio. erro:" + er.getMessage());
        }
        return false;
    }

    private void abandonAudioFocus() {
        if (audioManager != null) {
            audioManager.abandonAudioFocus(focusListener);
            focusListener = null;
        }
    }


    @Override
    public void a(w playbackParameters) {
        if (loggingEnabled)
            Log.d(tag, "onPlaybackParametersChanged - pitch: " + playbackParameters.c);
    }

    @Override
    public void a_(int repeatMode) {

    }

    @Override
    public void a(boolean isLoading) {
        Log.d(tag, "onLoadingChanged : " + isLoading);
        // status is written both here and in the state callback, so whichever fires last decides
        // the text.
        if (isLoading)
            status = "Tocando";
        else
            status = "A rádio parece estar fora do ar";
    }

    @Override
    public void a(boolean playWhenReady, int playbackState) {
        Log.d(tag, "onPlayerStateChanged - playWhenReady: " + playWhenReady + ", playbackState: " + playbackState);
        switch (playbackState) {
            // ready, and any state not handled below
            default:
                // playing changes only in this branch and in releasePlayer, so during buffering,
                // idle or ended it keeps its last value. For example, ready with playWhenReady
                // true sets playing to true and status to Tocando; a later buffering state changes
                // the text but leaves playing true.
                playing = playWhenReady;
                if (playWhenReady) {
                    status = "Tocando";
                } else {
                    status = "Parado";
                }
                break;
            // buffering
            case 2:
                status = "Conexão perdida, Buffering...";
                break;
            // idle
            case 1:
                // When playback was requested, a dropped stream rebuilds the player and its
                // source and plays again, which is how the service reconnects.
                if (playWhenReady) {
                    // preparePlayer detaches and releases the very player sending this callback
                    // before it builds the next one. status is written afterwards, so Perda de
                    // conexão shows until the new player reports; with playWhenReady false nothing
                    // is rebuilt.
                    preparePlayer();
                    play();
                }
                status = "Perda de conexão";
                break;
            // ended
            case 4:
                if (playWhenReady) {
                    preparePlayer();
                    play();
                }
                status = "Perda de conexão";
                break;
        }
    }

    @Override
    public void a(h_2 error) {
        if (loggingEnabled)
            Log.d(tag, "onPlayerError: " + error.getMessage());
        status = "Ocorreu um erro, reinicie o player";
    }

    @Override
    public void playerMetadata(String key, String value) {
        if (loggingEnabled)
            Log.d(tag, "playerMetadata: Key: " + key + ",valor:" + value);
        try {
            // StreamTitle is split on every hyphen. X - Y sets the title to X and the description
            // to Y, both trimmed, and X - Y - Z drops Z. A value with no hyphen becomes the title,
            // with descricao2 as description. A value of only hyphens, such as -, splits to an
            // empty array, so both texts come from resources.
            if (key.equals("StreamTitle")) {
                String[] celulas = value.split("-");
                if (celulas.length >= 2) {
                    String artist = celulas[0].trim();
                    String music = celulas[1].trim();
                    setTrackTitle(artist);
                    setDescription(music);
                } else {
                    if (celulas.length == 1) {
                        String radioName = celulas[0].trim();
                        setTrackTitle(radioName);
                        setDescription(getResources().getString(R.string.descricao2));
                    } else {
                        setTrackTitle(getResources().getString(R.string.descricao1));
                        setDescription(getResources().getString(R.string.descricao2));
                    }
                }
                return;
            }
            // These keys, and any key not tested above, return without effect.
            if (key.equals("icy-name")) {
                return;
            }
            if (key.equals("content-type")) {
                return;
            }
            if (key.equals("icy-br")) {
                return;
            }

        } catch (Exception er) {
            // A null key or value throws inside the try and ends up here, leaving the title and
            // description unchanged.
            if (loggingEnabled)
                Log.d(tag, "playerMetaData erro: " + er.getMessage());
        }
    }

    @Override
    public void a(s trackGroups, com.google.android.exoplayer2.j.g trackSelections) {

    }

    @Override
    public void a(af timeline, Object manifest, int reason) {
        if (loggingEnabled)
            Log.d(tag, "Timeline: " + timeline + " - Valor:" + reason);
    }

    @Override
    public void a() {

    }

    @Override
    public void a(com.google.android.exoplayer2.g.a_2 metadata) {
        if (loggingEnabled)
            Log.d(tag, "Metadata: " + metadata.toString());
        // Entries are only logged; the title fields are set only through playerMetadata and the
        // public setters.
        for (int i = 0; i < metadata.a(); i++) {
            if (loggingEnabled)
                Log.d(tag, "Metadata: " + metadata.a(i));
        }
    }

    /**
     * Public and static, so code outside the service can also overwrite these texts;
     * playerMetadata calls both with each stream title.
     */
    public static void setDescription(String desc) {
        description = desc;
    }

    public static void setTrackTitle(String title) {
        trackTitle = title;
    }


    /**
     * The .mpd branch calls this twice, once with the player's meter and once with null.
     */
    private g.a createDataSourceFactory(l bandwidthMeter) {
        return new n(
                this, bandwidthMeter,
                createHttpDataSourceFactory(bandwidthMeter));
    }

    private r.b createHttpDataSourceFactory(l bandwidthMeter) {
        String userAgent = z.a(this, "ExoplayerDemo");
        return new p(userAgent, bandwidthMeter);
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (loggingEnabled)
            Log.d(tag, "onBind invocado");
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (loggingEnabled)
            Log.d(tag, "onCreate invocado");

        // audioManager must be set before requestAudioFocus, which calls into it.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        requestAudioFocus();
        preparePlayer();
        // play runs whether or not focus was granted, since the result of requestAudioFocus is
        // ignored.
        play();


        // The adapter indexes MediaCatalog.items with exoPlayer.e(), so that array needs an
        // element for every value e() returns, or the lookup throws.
        notificationManager = com.google.android.exoplayer2.ui.b.a(this,
                "radioID14011971", R.string.app_name, 14011971,
                new com.google.android.exoplayer2.ui.b.c() {
                    @Override
                    public Bitmap a(x exoPlayer, com.google.android.exoplayer2.ui.b.a callback) {
                        return MediaCatalog.getBitmap(MeuServico2.this, MediaCatalog.items[exoPlayer.e()].image);
                    }

                    @Override
                    public String a(x exoPlayer) {
                        return MediaCatalog.items[exoPlayer.e()].title;
                    }

                    @Override
                    public PendingIntent b(x exoPlayer) {
                        return null;
                    }

                    @Override
                    public String c(x exoPlayer) {
                        return MediaCatalog.items[exoPlayer.e()].description;
                    }
                });
        notificationManager.a(new com.google.android.exoplayer2.ui.b.e() {

            @Override
            public void a(int notificationId, Notification notification) {
                // The two-argument callback passes the notification to startForeground, and the
                // one-argument callback stops the service.
                startForeground(notificationId, notification);
            }

            @Override
            public void a(int notificationId) {
                stopSelf();
            }
        });
        notificationManager.a(false);
        notificationManager.a(0L);
        notificationManager.b(0L);
        // The first player is handed over here because preparePlayer ran before the manager
        // existed; later rebuilds hand over the new player inside preparePlayer.
        notificationManager.a(player);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loggingEnabled)
            Log.d(tag, "Servico - onDestroy invocado");

        if (notificationManager != null) {
            // The manager is detached before releasePlayer, so it no longer refers to the player
            // being released.
            notificationManager.a((x) null);
        }
        abandonAudioFocus();
        releasePlayer();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (loggingEnabled)
            Log.d(tag, "Comando recebido: " + (intent != null ? intent.getAction() : null));

        // a sticky restart delivers a null intent
        if (intent != null && "br.com.portalradios.action.stopforeground".equals(intent.getAction())) {
            // Only this exact action stops the service and removes its notification; any other
            // action is just logged, and START_STICKY asks the system to recreate the service if
            // it is killed.
            stopForeground(true);
            stopSelf();
        }
        return START_STICKY;

    }

}
