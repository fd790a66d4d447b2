/*
 * Drives a game Activity through the SDK's whole life under Robolectric. A local AdServer serves
 * the campaign JSON read from a file, and the address returned by start() reaches VolleyMan
 * through a system property. A Play services package is installed before the Activity is built.
 * The test then waits for a campaign state, prints unit paths, shows and removes a float, opens an
 * engagement page, runs a second refresh once the refresh interval has passed, sends a crash, and
 * prints each request the server got. GameActivity and the test share only the state string, which
 * the listener sets and awaitCampaign polls.
 */
package game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.greedygame.android.agent.AdOptions;
import com.greedygame.android.agent.GreedyGameImpl;
import com.greedygame.android.core.campaign.CampaignStateListener;
import com.greedygame.android.core.campaign.RefreshManager;
import com.greedygame.android.core.helper.play.PlayHelper;
import com.greedygame.android.core.network.VolleyMan;
import com.greedygame.android.core.reporting.crash.CrashReporterService;

import adserver.AdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/**
 * A game embedding the SDK, run under Robolectric against the stand-in ad server.
 * The campaign file and the assets folder can be set with -Dexample.campaign and -Dexample.assets.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    /**
     * The game's part: its ad units, the SDK, a listener and init().
     */
    public static class GameActivity extends Activity implements CampaignStateListener {
        /**
         * Built in onCreate; the test calls it directly for getPath, showFloat, showUII and the
         * rest.
         */
        GreedyGameImpl sdk;
        /**
         * Empty until onAvailable, onUnavailable or onError sets it; awaitCampaign waits for it to
         * become non-empty.
         */
        String state = "";

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The test later passes these same unit ids to getPath, showFloat and showUII.
            AdOptions adOptions = new AdOptions.Builder()
                    .addUnitId("float-1")
                    .addUnitId("native-1")
                    .enableAdmob(true)
                    .enableFacebook(true)
                    .enableMopub(true)
                    .build();
            sdk = new GreedyGameImpl(this, adOptions);
            // Set before init, so a callback made during or after init reaches this Activity.
            sdk.setCampaignStateListener(this);
            sdk.init();
        }

        @Override
        public void onFound() {
            // Leaves state empty, so awaitCampaign keeps waiting after onFound.
            System.out.println("game: onFound");
        }

        @Override
        public void onAvailable(String campaignId) {
            // For campaign id "c1", state becomes "available c1", which ends the wait in
            // awaitCampaign.
            state = "available " + campaignId;
            System.out.println("game: onAvailable(" + campaignId + ")");
        }

        @Override
        public void onUnavailable() {
            state = "unavailable";
            System.out.println("game: onUnavailable");
        }

        @Override
        public void onError(String error) {
            state = "error";
            System.out.println("game: onError(" + error + ")");
        }
    }

    @Test
    public void play() throws Exception {
        // Sends Robolectric's copy of android.util.Log output to stdout, so SDK log lines print
        // among the game's lines.
        ShadowLog.stream = System.out;
        // Both defaults are paths relative to the working directory.
        File campaignFile = new File(System.getProperty("example.campaign", "example/campaign.json"));
        File assets = new File(System.getProperty("example.assets", "example/assets"));
        AdServer server = new AdServer(new String(Files.readAllBytes(campaignFile.toPath()), StandardCharsets.UTF_8), assets);
        // Set before the Activity is built, because building it runs onCreate and therefore init.
        System.setProperty(VolleyMan.API_HOST_PROPERTY, server.start());

        // The device has Play services, as AdMob mediation needs.
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        // The version is set to PlayHelper's minimum constant.
        playServices.versionCode = PlayHelper.MIN_PLAY_SERVICES_VERSION;
        Application app = RuntimeEnvironment.getApplication();
        // Registers the package with Robolectric's package manager so lookups for it succeed.
        shadowOf(app.getPackageManager()).installPackage(playServices);

        // setup() takes the Activity through create, start and resume, so onCreate and init have
        // run when it returns.
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Waits at most about 10 seconds. It returns quietly on timeout, and the test continues.
        awaitCampaign(game);
        for (String unit : new String[]{"float-1", "native-1"}) {
            System.out.println("game: getPath(" + unit + ") = " + game.sdk.getPath(unit));
        }
        System.out.println("game: isCampaignAvailable() = " + game.sdk.isCampaignAvailable());
        System.out.println("game: getSDKVersion() = " + game.sdk.getSDKVersion());

        game.sdk.showFloat(game, "float-1");
        // The child count goes up by one when FloatUnitManager added a view, and stays the same
        // when it refused.
        System.out.println("game: views over the game after showFloat = "
                + ((android.view.ViewGroup) game.findViewById(android.R.id.content)).getChildCount());
        game.sdk.showUII("float-1");
        // Null when showUII started no Activity; otherwise this is the recorded Intent.
        Intent uii = shadowOf(app).getNextStartedActivity();
        System.out.println("game: showUII started " + (uii == null ? "nothing" : uii.getComponent().getShortClassName()));
        // Removing the float also releases the campaign lock that showFloat took.
        game.sdk.removeFloat("float-1");

        game.sdk.startEventRefresh();
        // idleFor advances Robolectric's clock, which SystemClock.elapsedRealtime reads, by the
        // full interval. The second startEventRefresh can then pass RefreshManager.canRefresh.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(RefreshManager.MIN_REFRESH_INTERVAL_MS));
        // Cleared so the next awaitCampaign waits for a new callback instead of returning at once
        // on the old state.
        game.state = "";
        game.sdk.startEventRefresh();
        awaitCampaign(game);

        game.sdk.sendCrash(new RuntimeException("boom"), true);
        // sendCrash is expected to start a service; Robolectric records the Intent instead of
        // running it.
        Intent crash = shadowOf(app).getNextStartedService();
        // Android would run the started service; here it is run by hand.
        Robolectric.buildService(CrashReporterService.class, crash).create().startCommand(0, 1);
        // Gives the crash report's network traffic about two seconds to reach the server.
        idle(2000);

        System.out.println("ad server received " + server.requests().size() + " requests:");
        for (AdServer.Request request : server.requests()) {
            System.out.println("  " + request.method + " " + request.path);
        }
        server.stop();
    }

    /**
     * Polls in rounds of about 10 ms until a listener has set state or 10 seconds of wall time
     * have passed.
     */
    private static void awaitCampaign(GameActivity game) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (game.state.isEmpty() && System.currentTimeMillis() < deadline) {
            idle(10);
        }
    }

    /**
     * Runs at least one round even for 0 ms. Each round runs the tasks posted to the main looper,
     * such as Volley deliveries, then sleeps 10 ms so background threads can make progress. For
     * example, idle(2000) runs about 200 rounds.
     */
    private static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
    }
}
