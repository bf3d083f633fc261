package com.pridalio.android.gamebase;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.pridalio.server.GatewayServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The sample game: starts the gateway stand-in, then runs the game's activity under Robolectric.
 * mvn -q -B test -Dtest=SampleGameExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class SampleGameExample {
    /** The game's part: initialize Gamebase and print what it says. */
    public static class SampleGameActivity extends Activity {
        static String gatewayUrl;
        final CountDownLatch finished = new CountDownLatch(1);

        /** The game's configuration, pointed at the gateway through the Builder's server URL. */
        static final class Configuration extends GamebaseConfiguration.Builder {
            Configuration(String serverUrl) {
                super("sample-game", "1.0.0", "GG");
                mServerUrl = serverUrl;
            }
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Gamebase.initialize(this, new Configuration(gatewayUrl).build(), (launchingInfo, exception) -> {
                if (!Gamebase.isSuccess(exception)) {
                    System.out.println("initialize failed: " + exception);
                } else {
                    System.out.println("launching info: " + launchingInfo);
                    System.out.println("launching status: " + Gamebase.Launching.getLaunchingStatus());
                    System.out.println("SDK " + Gamebase.getSDKVersion() + ", device language " + Gamebase.getDeviceLanguageCode()
                            + ", country " + Gamebase.getCountryCode() + ", carrier '" + Gamebase.getCarrierName()
                            + "', network " + Gamebase.Network.getTypeName() + ", sandbox " + Gamebase.isSandbox());
                }
                finished.countDown();
            });
        }
    }

    @Test
    public void run() throws Exception {
        final GatewayServer gateway = new GatewayServer().startAndWait();
        System.out.println("gateway stand-in at " + gateway.getUrl());
        // the app's start: the system creates the manifest's providers
        Robolectric.setupContentProvider(GamebaseInitProvider.class);
        SampleGameActivity.gatewayUrl = gateway.getUrl();
        final SampleGameActivity game = Robolectric.buildActivity(SampleGameActivity.class).setup().get();
        for (int i = 0; i < 400 && !game.finished.await(50, TimeUnit.MILLISECONDS); i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        gateway.stop(1000);
    }
}
