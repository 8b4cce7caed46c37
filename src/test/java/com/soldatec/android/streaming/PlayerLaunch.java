/*
 * Runs PlayerActivity under Robolectric on a video given by system properties and streams its log
 * to standard output. It advances the main looper and real time together for the chosen seconds,
 * then shuts the activity down.
 */
package com.soldatec.android.streaming;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.soldatec.android.streaming.data.IVideo;
import com.soldatec.android.streaming.data.Service;
import com.soldatec.android.streaming.data.Video;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Arrays;

/**
 * Starts the app under Robolectric with the video of -Dvideo= (an http(s) HLS URL, udp://host:port, or
 * dvbc:frequency,symbolRate,modulation,serviceId,netId,tsId) for -Dseconds= (10), and prints its log.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerLaunch {
    @Test
    public void launch() throws InterruptedException {
        ShadowLog.stream = System.out;
        String url = System.getProperty("video");
        // Any other URL plays as an HLS Video named after its URL; the video property must be set,
        // or startsWith throws on null.
        IVideo<?> video = new Video(url, url);
        if (url.startsWith("udp://")) {
            video = Service.multicast(url, 1, url);
        } else if (url.startsWith("dvbc:")) {
            // For "dvbc:330000,6900,256,5,1,2", p is [330000, 6900, 256, 5, 1, 2], which gives
            // service id 5, frequency 330000, symbol rate 6900, modulation 256, net id 1 and ts id
            // 2; fewer than six numbers throw.
            int[] p = Arrays.stream(url.substring(5).split(",")).mapToInt(Integer::parseInt).toArray();
            video = Service.dvbc(url, p[3], p[0], p[1], p[2], p[4], p[5], null);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class).putExtra(PlayerActivity.EXTRA_VIDEO, video);
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        // Each 100 ms step idles the looper clock and sleeps as long, so background threads keep
        // pace; 10 seconds make 100 steps.
        for (long ms = 0; ms < Long.getLong("seconds", 10) * 1000; ms += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        controller.pause().stop().destroy();
    }
}
