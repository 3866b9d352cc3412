package word.flow.keyboard.bubble;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import adsservice.AdsService;

import java.io.File;
import java.util.concurrent.Callable;

/** Starts the ads stand-in on the port of the app's setting, and waits for main-looper results. */
public class TestSupport {

    /**
     * Must match the port the app sends ad requests to.
     */
    public static final int ADS_PORT = 8765;

    public static AdsService startAds(String dataFile) throws Exception {
        return AdsService.start(ADS_PORT, new File(dataFile));
    }

    /**
     * Polls for up to 10 seconds, idling the main looper between checks so posted results run.
     */
    public static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
