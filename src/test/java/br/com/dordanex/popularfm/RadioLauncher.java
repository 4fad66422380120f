/*
 * Runs the app for a set time under Robolectric. It builds MeuServico2, binds it to MainActivity,
 * then drives the main looper in 50 ms steps alongside real time. Each step delivers the service
 * intents the app started to the service's startCommand, destroys the service once it stops
 * itself, and once a second prints screen and service state. At the end it renders the window to
 * target/screen.png and destroys first the activity, then the service.
 */
package br.com.dordanex.popularfm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: runs the app in its host here, Robolectric, doing the host's part for MeuServico2
 * (Robolectric creates no service by itself). Not a test: run it with
 * mvn -B test -Dtest=RadioLauncher -Dradio.seconds=60 -Drobolectric.graphicsMode=NATIVE
 */
@RunWith(RobolectricTestRunner.class)
public class RadioLauncher {
    /**
     * The milliseconds of looper time and of real sleep in each loop turn, which keep the looper
     * clock close to wall time.
     */
    private static final long STEP = 50;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<MeuServico2> service = Robolectric.buildService(MeuServico2.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MeuServico2.class), service.get().onBind(null));
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup();

        boolean serviceRunning = true;
        int startId = 0;
        // The run length comes from -Dradio.seconds, with a default of 30 seconds.
        long end = System.currentTimeMillis() + Long.getLong("radio.seconds", 30) * 1000;
        for (long tick = 0; System.currentTimeMillis() < end; tick += STEP) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP));
            // Started intents are delivered in order with rising start ids; once the service is
            // destroyed, they are no longer delivered.
            for (Intent sent; serviceRunning && (sent = shadowOf(app).getNextStartedService()) != null; ) {
                service.withIntent(sent).startCommand(0, ++startId);
            }
            // A service that stopped itself, as with the stopforeground action, is destroyed here,
            // and later turns skip it.
            if (serviceRunning && shadowOf(service.get()).isStoppedBySelf()) {
                service.destroy();
                serviceRunning = false;
            }
            // tick rises by 50 each turn, so this prints on every 20th turn, labelled 0s, 1s, 2s
            // and so on.
            if (tick % 1000 == 0) {
                System.out.println(String.format("%3ds | tela: %s / %s / %s | servico: %s / %s / tocando=%s",
                        tick / 1000, text(activity, R.id.view_main_text_meta_title),
                        text(activity, R.id.view_main_text_meta_genre), text(activity, R.id.view_main_text_status),
                        MeuServico2.getTrackTitle(), MeuServico2.getStatus(), MeuServico2.isPlaying()));
            }
            // Sleeping in real time keeps the advanced looper time in step with the wall clock.
            Thread.sleep(STEP);
        }

        View screen = activity.get().getWindow().getDecorView();
        // The bitmap takes the laid-out size of the decor view, so the picture covers the whole
        // window.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The activity is destroyed first, then the service, but only if the loop has not already
        // destroyed it.
        activity.destroy();
        if (serviceRunning) {
            service.destroy();
        }
    }

    private static CharSequence text(ActivityController<MainActivity> activity, int id) {
        return ((TextView) activity.get().findViewById(id)).getText();
    }
}
