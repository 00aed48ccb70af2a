/*
 * Drives the ad sync service against the local test backend and checks what it leaves in the ad
 * repository and in the app's files directory. setUp empties the backend's static ad catalogue and
 * the repository singleton, seeds ads 11 to 15, signs in a fresh user through the launch prefs and
 * selects Wi-Fi. Each test starts the service and waits on its worker thread. Several tests sync
 * twice, with catalogue edits and change actions in between, so the second sync shows how each
 * action is handled.
 */
package com.briletro.citro.Services_And_Recivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.briletro.backend.AdsRoutes;
import com.briletro.testing.Singletons;
import com.briletro.backend.Backend;
import com.briletro.citro.ads.AppLaunchPrefs;
import com.briletro.citro.ads2.Ad;
import com.briletro.citro.ads2.AdRepository;
import com.briletro.testing.Routes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AdsAlarmServiceTest {
    private Context context;
    private String user;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        context = RuntimeEnvironment.getApplication();
        Singletons.clear(AdRepository.class);
        // A new name per run keeps backend-side user data, such as the stored sync sequence, from
        // carrying over between tests.
        user = "sync" + System.nanoTime();
        // The service reads the signed-in flag and the username from these prefs; the last test
        // clears the flag and expects a sync that stores nothing.
        AppLaunchPrefs.putBoolean(context, "_AUTHENTICATED_", true);
        AppLaunchPrefs.putString(context, "_USERNAME_", user);
        AdsRoutes.catalogue.clear();
        // Each ad's third value equals its id, which is why ad 12 is later expected with click
        // value "12".
        for (int id = 11; id <= 15; id++) {
            AdsRoutes.addAd(String.valueOf(id), "Ad " + id, id, 1);
        }
        setNetwork(ConnectivityManager.TYPE_WIFI);
    }

    private void setNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type stands for no connection at all and sets the active network to null.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Only one start of the service is driven. join waits up to 20 seconds and returns without
     * failing on timeout, so a stalled sync shows up as failed assertions.
     */
    private void sync() throws Exception {
        AdsAlarmService service = Robolectric.buildService(AdsAlarmService.class).create().startCommand(0, 1).get();
        service.workerThread.join(20000);
    }

    /**
     * Scans every stored ad; null means the id is absent, which the tests read as removed.
     */
    private Ad stored(int aid) {
        for (Ad ad : AdRepository.getInstance(context).getAllAds()) {
            if (ad.getAid() == aid) {
                return ad;
            }
        }
        return null;
    }

    private File file(String name) {
        return new File(context.getFilesDir(), name);
    }

    /**
     * Overwrites the file with a known marker so that a later sync that downloads it again can be
     * detected.
     */
    private void mark(String name) throws Exception {
        Files.write(file(name).toPath(), "old".getBytes());
    }

    /**
     * False means the sync rewrote the file; on a missing file readAllBytes throws rather than
     * returning false.
     */
    private boolean marked(String name) throws Exception {
        return "old".equals(new String(Files.readAllBytes(file(name).toPath())));
    }

    @Test
    public void syncStoresTheAdsAndTheirImageFiles() throws Exception {
        sync();
        assertEquals(5, AdRepository.getInstance(context).getAdCount());
        Ad ad = stored(12);
        assertEquals("Ad 12", ad.getName());
        assertEquals("12", ad.getClickVal());
        // The image field holds the thumbnail's file name, ad_thumb plus the id, while the full
        // image is saved as ad_ plus the id.
        assertEquals("ad_thumb12", ad.getImage());
        assertTrue(file("ad_12").length() > 0);
        assertTrue(file("ad_thumb12").length() > 0);
    }

    @Test
    public void onMobileDataTheSyncAsksForFewerAds() throws Exception {
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        sync();
        assertEquals(3, AdRepository.getInstance(context).getAdCount());
    }

    @Test
    public void eachChangeActionOfTheSummaryIsApplied() throws Exception {
        sync();
        for (String name : new String[] {"ad_13", "ad_14", "ad_15", "ad_thumb15"}) {
            mark(name);
        }
        AdsRoutes.catalogue.get("13").clickPoints = 30;
        AdsRoutes.catalogue.get("14").clickPoints = 40;
        AdsRoutes.catalogue.get("14").name = "Ad 14 XL";
        AdsRoutes.catalogue.get("15").clickPoints = 50;
        AdsRoutes.change("11", "D");
        AdsRoutes.change("12", "R");
        AdsRoutes.change("13", "U");
        AdsRoutes.change("14", "M");
        AdsRoutes.change("15", "A");
        sync();

        // D drops the record but keeps its image. R drops both. U takes the new click value and
        // downloads again. M takes the new name and click value and leaves the marked file. A
        // downloads the files again but keeps click value "15", even though the catalogue says 50.
        assertEquals(null, stored(11));
        assertTrue(file("ad_11").exists());
        assertEquals(null, stored(12));
        assertFalse(file("ad_12").exists());
        assertEquals("30", stored(13).getClickVal());
        assertFalse(marked("ad_13"));
        assertEquals("40", stored(14).getClickVal());
        assertEquals("Ad 14 XL", stored(14).getName());
        assertTrue(marked("ad_14"));
        assertEquals("15", stored(15).getClickVal());
        assertFalse(marked("ad_15"));
        assertFalse(marked("ad_thumb15"));
        assertEquals(3, AdRepository.getInstance(context).getAdCount());
    }

    @Test
    public void metadataWithoutAnAssetTimeIsStillApplied() throws Exception {
        sync();
        AdsRoutes.change("14", "M");
        // For this sync the metadata route answers with an encrypted reply whose ad carries a
        // modified timestamp and no asset time field.
        Routes.serve("/ads/singleadmetadata/", r -> Backend.Response.encrypted(r, "{\"ads\":[{\"id\":\"14\","
                + "\"ads_name\":\"Ad 14 XL\",\"ads_description\":\"\",\"ads_url\":\"http://www.adhome.example/ad/14\","
                + "\"ads_clicks_points\":\"40\",\"ads_views_points\":\"1\",\"ads_theme\":\"#3F51B5\","
                + "\"ads_type\":\"CPM\",\"ads_modified_timestamp\":\"1\"}]}"), this::sync);
        assertEquals("Ad 14 XL", stored(14).getName());
        assertEquals("40", stored(14).getClickVal());
    }

    @Test
    public void anAdWhoseImageDoesNotDecodeIsSkippedAndTheRestAreStored() throws Exception {
        // As on a device, data that is no image decodes to null.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // Ad 10 is added after setUp and its image route answers with plain text, so only its
        // decode fails; the in-progress flag must still end up cleared.
        AdsRoutes.addAd("10", "Ad 10", 10, 1);
        Routes.serve("/ads/fetchads/10/", r -> Backend.Response.text("not an image"), this::sync);
        assertEquals(null, stored(10));
        assertEquals(5, AdRepository.getInstance(context).getAdCount());
        assertFalse(AppLaunchPrefs.getBoolean(context, "_ADS_FETCH_IN_PROG_"));
    }

    @Test
    public void theActiveAdIsLeftAlone() throws Exception {
        sync();
        // Set between the two syncs, so only the R action on ad 12 meets the active-ad rule.
        AppLaunchPrefs.putString(context, "_ACTIVE_AD_", "12");
        AdsRoutes.change("12", "R");
        sync();
        assertNotEquals(null, stored(12));
        assertTrue(file("ad_12").exists());
    }

    @Test
    public void offlineOrSignedOutTheSyncDoesNothing() throws Exception {
        // First offline, then signed out on Wi-Fi; neither may store ads or make the backend
        // record a sync sequence for the user.
        setNetwork(-1);
        sync();
        setNetwork(ConnectivityManager.TYPE_WIFI);
        AppLaunchPrefs.putBoolean(context, "_AUTHENTICATED_", false);
        Robolectric.buildService(AdsAlarmService.class).create().startCommand(0, 1);
        assertEquals(0, AdRepository.getInstance(context).getAdCount());
        assertFalse(Backend.user(user).data.containsKey("adsSyncSeq"));
    }
}
