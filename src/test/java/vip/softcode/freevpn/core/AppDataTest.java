/*
 * Checks that user and lock values saved through one AppData instance are read back by a later
 * instance built over the same Robolectric application. It also checks that, with nothing saved,
 * both loads report false.
 */
package vip.softcode.freevpn.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppDataTest {
    /**
     * The tests in this file always call Init before any save or load.
     */
    private static AppData newAppData() {
        AppData data = new AppData(RuntimeEnvironment.getApplication());
        data.Init();
        return data;
    }

    @Test
    public void userAndLockReadBack() {
        // Saving through throwaway instances and loading through a third shows the values outlive
        // the object that saved them.
        newAppData().SaveUserInfo(1234, "secret-token");
        newAppData().SaveLockInfo(0);

        AppData loaded = newAppData();
        assertTrue(loaded.LoadUserInfo());
        assertEquals(1234, loaded.mUserID);
        assertEquals("secret-token", loaded.mUserToken);
        assertEquals(0, loaded.mLockedChina);
    }

    @Test
    public void nothingStoredParsesToFalse() {
        AppData data = newAppData();
        assertFalse(data.LoadUserInfo());
        assertFalse(data.LoadServerInfo());
    }
}
