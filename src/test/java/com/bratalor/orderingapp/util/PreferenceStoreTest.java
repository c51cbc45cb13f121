/*
 * Checks that PreferenceStore keeps values in storage shared by every store built on the same
 * application context. A second store reads what the first wrote, and clearAll on one empties what
 * the other reads, so nothing lives only in the instance.
 */
package com.bratalor.orderingapp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceStoreTest {

    @Test
    public void keepsReadsAndClearsValues() {
        PreferenceStore store = new PreferenceStore(RuntimeEnvironment.getApplication());
        store.putString(PrefKeys.token, "tk1");
        store.putBoolean("isLogin", true);

        PreferenceStore reopened = new PreferenceStore(RuntimeEnvironment.getApplication());
        assertEquals("tk1", reopened.getString(PrefKeys.token, ""));
        assertTrue(reopened.getBoolean("isLogin", false));

        reopened.clearAll();
        assertEquals("", store.getString(PrefKeys.token, ""));
        assertEquals(false, store.getBoolean("isLogin", false));
    }
}
