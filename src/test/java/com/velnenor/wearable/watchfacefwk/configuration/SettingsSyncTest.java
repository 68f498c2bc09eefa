/*
 * Checks that ActiveConf settings travel between devices through the Wearable data layer. Each
 * device is a ContextWrapper with its own node id. Each ActiveConf on it connects with a listener
 * that counts updates, and idling the main looper delivers changes written elsewhere. The tests
 * cover default values on a fresh connect, a background and widget set on one device and read on
 * another, unregistering a listener that was never added, a conflict settled by the newer
 * timestamp while an item stamped in the future is ignored, and the companion-app run flag.
 */
package com.velnenor.wearable.watchfacefwk.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Wearable;
import com.velnenor.wearable.configuration.watchfaces.active.ActiveConf;
import com.velnenor.wearable.configuration.widgets.config.WorldClockConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Settings travel between two devices (nodes) through the data layer stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsSyncTest {
    /**
     * The data-item path that write() puts raw maps under; newestWins expects ActiveConf to read
     * its background from here.
     */
    private static final String PATH = "/watch_face_config/ActiveWatchFace";

    /**
     * A one-element array so the anonymous listeners can increment it; it counts
     * configurationUpdated calls from every conf in the test.
     */
    private final int[] mUpdates = {0};

    /** A context of its own acting as the device nodeId. */
    private static Context device(String nodeId) {
        // A separate Context object, so a node id can be bound to it while it shares the one
        // application underneath.
        Context context = new ContextWrapper(RuntimeEnvironment.getApplication());
        Wearable.setNodeIdForTest(context, nodeId);
        return context;
    }

    private ActiveConf connectedConf(Context device) {
        ActiveConf conf = new ActiveConf(device, new WDLClientImpl(device, "test"));
        conf.registerListener(new AbstractConfiguration.ConfigurationListener() {
            @Override
            public void configurationUpdated() {
                mUpdates[0]++;
            }

            @Override
            public void onConnectionFailed(ConnectionResult result) {
            }
        });
        // The connect and the first fetch run on the main looper; idling here means the returned
        // conf has already loaded what is stored.
        conf.connectAsync();
        idle();
        return conf;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingMadeOnThePhoneReachesTheWatch() {
        ActiveConf phone = connectedConf(device("phone"));
        ActiveConf watch = connectedConf(device("watch"));
        // Nothing written yet: the fetch on connect leaves the defaults.
        assertTrue(mUpdates[0] > 0);
        // DARK background and STEPS on the right are what the watch shows when no item has been
        // written.
        assertEquals(ActiveConf.Background.DARK, watch.getBackground());
        assertEquals(ActiveConf.Widgets.STEPS, watch.getWidgetTypeRight());

        phone.setBackground(ActiveConf.Background.LIGHT);
        phone.setWidgetRight(ActiveConf.Widgets.WORLD_CLOCK,
                new WorldClockConfig(false, "Oslo", "Europe/Oslo"));
        // Reset after the setters but before idling, so the check below counts only updates
        // delivered as the change syncs.
        mUpdates[0] = 0;
        idle();

        assertTrue(mUpdates[0] > 0);
        assertEquals(ActiveConf.Background.LIGHT, watch.getBackground());
        assertEquals(ActiveConf.Widgets.WORLD_CLOCK, watch.getWidgetTypeRight());
        // The widget's own settings come back as a WorldClockConfig, the class the call names,
        // with the city the phone set.
        assertEquals("Oslo", watch.getWidgetConfig(ActiveConf.Position.RIGHT,
                WorldClockConfig.class).getCity());
    }

    @Test
    public void removingAListenerThatWasNeverAddedKeepsTheOthersUpdates() {
        ActiveConf phone = connectedConf(device("phone"));
        ActiveConf watch = connectedConf(device("watch"));
        // False, because the listener was never registered; the watch's own counting listener
        // stays in place.
        assertFalse(watch.unregisterListener(new AbstractConfiguration.ConfigurationListener() {
            @Override
            public void configurationUpdated() {
            }

            @Override
            public void onConnectionFailed(ConnectionResult result) {
            }
        }));

        phone.setBackground(ActiveConf.Background.LIGHT);
        idle();
        // The watch still receives the phone's change after the failed unregister.
        assertEquals(ActiveConf.Background.LIGHT, watch.getBackground());
    }

    @Test
    public void newerWriteWinsWhenItArrivesFirst() {
        newestWins(true);
    }

    @Test
    public void newerWriteWinsWhenItArrivesLast() {
        newestWins(false);
    }

    /** Two devices wrote at different times; a third one connecting later reads the newer. */
    private void newestWins(boolean newerFirst) {
        // All timestamps are relative to this moment.
        long now = System.currentTimeMillis();
        // With newerFirst true, device a writes LIGHT at now - 1000 and then b writes DARK at now
        // - 2000. With false, b writes DARK at now - 2000 first and then a writes LIGHT at now -
        // 1000. Either way LIGHT carries the newer stamp.
        write(device(newerFirst ? "a" : "b"), newerFirst ? "LIGHT" : "DARK",
                newerFirst ? now - 1000 : now - 2000);
        write(device(newerFirst ? "b" : "a"), newerFirst ? "DARK" : "LIGHT",
                newerFirst ? now - 2000 : now - 1000);
        // An item stamped in the future by another device is left aside.
        write(device("c"), "DARK", now + 60000);

        // Device d connects after all three writes and reads LIGHT. The DARK item from c has the
        // largest stamp, now + 60000, yet does not win.
        assertEquals(ActiveConf.Background.LIGHT, connectedConf(device("d")).getBackground());
    }

    /**
     * Writes a raw DataMap without ActiveConf, through a plain GoogleApiClient on the given
     * device.
     */
    private static void write(Context device, String background, long timestamp) {
        GoogleApiClient client = new GoogleApiClient.Builder(device).addApi(Wearable.API).build();
        client.connect();
        DataMap map = new DataMap();
        // The key is the enum's simple class name, Background, and the value is the constant's
        // name as a string.
        map.putString(ActiveConf.Background.class.getSimpleName(), background);
        map.putLong(ConfigUtils.TIMESTAMP_KEY, timestamp);
        ConfigUtils.overwriteDataItem(client, map, PATH);
        // Lets the write land before the next write or connect.
        idle();
    }

    @Test
    public void companionAppRunFlagPersists() {
        ActiveConf phone = connectedConf(device("phone"));
        // False on a fresh connect, before anything has been persisted.
        assertFalse(phone.isCompanionAppRunOnce());
        phone.persistCompanionAppRunOnce(true);
        idle();

        // A different device reads true, so the flag was stored through the data layer and not
        // only on the phone.
        assertTrue(connectedConf(device("watch")).isCompanionAppRunOnce());
    }
}
