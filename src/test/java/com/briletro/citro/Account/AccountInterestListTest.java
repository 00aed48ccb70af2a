/*
 * Robolectric tests of the interest picker, run against the local Backend, which is started before
 * each test. They check which rows come out checked: the server's interests when nothing is
 * cached, or the cached names otherwise. They also check what saving stores locally and sends to
 * the server.
 */
package com.briletro.citro.Account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.ListView;

import com.briletro.backend.AccountRoutes;
import com.briletro.backend.Backend;
import com.briletro.citro.R;
import com.briletro.citro.ads.AppLaunchPrefs;
import com.briletro.testing.Await;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountInterestListTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Row positions in the list follow this resource array, so indexOf gives the row for an
     * interest name.
     */
    private final List<String> names = Arrays.asList(app.getResources().getStringArray(R.array.interests_array));

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    @Test
    public void loadsTheServersInterestsWhenNothingIsCached() {
        AppLaunchPrefs.putString(app, "_USERNAME_", "interest-user");
        Backend.user("interest-user").data.put("interests", Arrays.asList("Food", "Travel"));
        AccountInterestList activity = Robolectric.buildActivity(AccountInterestList.class).setup().get();
        ListView list = activity.findViewById(R.id.interestListView);
        // The server's interests arrive asynchronously, so the test waits until both rows are
        // checked.
        Await.until(() -> list.getCheckedItemCount() == 2);
        assertTrue(list.isItemChecked(names.indexOf("Food")));
        assertTrue(list.isItemChecked(names.indexOf("Travel")));
    }

    @Test
    public void savingCachesTheCheckedNamesSendsThemAndCloses() {
        AppLaunchPrefs.putString(app, "_USERNAME_", "cached-user");
        // The cached "Books" wins over the server's "Music": exactly one row is checked right
        // after setup, with no wait.
        AppLaunchPrefs.putString(app, "_INTERESTS_", "Books");
        Backend.user("cached-user").data.put("interests", Arrays.asList("Music"));
        AccountInterestList activity = Robolectric.buildActivity(AccountInterestList.class).setup().get();
        ListView list = activity.findViewById(R.id.interestListView);
        assertEquals(1, list.getCheckedItemCount());
        assertTrue(list.isItemChecked(names.indexOf("Books")));

        list.setItemChecked(names.indexOf("Food"), true);
        int saves = AccountRoutes.interestSaves.size();
        // The save action is the menu item with id rewardsGridLayout.
        shadowOf(activity).clickMenuItem(R.id.rewardsGridLayout);
        // The checked names are cached as one string, joined by a comma and a space.
        assertEquals("Books, Food", AppLaunchPrefs.getString(app, "_INTERESTS_"));
        Await.until(activity::isFinishing);
        // The server write is counted in AccountRoutes.interestSaves, which has grown by one once
        // the activity has finished.
        assertEquals(saves + 1, AccountRoutes.interestSaves.size());
    }
}
