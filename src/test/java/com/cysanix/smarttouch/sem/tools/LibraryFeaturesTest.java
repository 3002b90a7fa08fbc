/*
 * Exercises the static switches of LibraryFeatures. RELEASE is expected to be forced on while
 * REAL_SERVER is on, and the SEM subscription id is expected to read back as -9999 when set to -1
 * or when multi-UICC is off.
 */
package com.cysanix.smarttouch.sem.tools;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LibraryFeaturesTest {
	@After
	public void defaults() {
		LibraryFeatures.setREAL_SERVER(true);
		LibraryFeatures.setRELEASE(true);
		LibraryFeatures.setMultiUiccAvailableYn(true);
		LibraryFeatures.setSemSubscriptionId(-1);
	}

	@Test
	public void switches() {
		LibraryFeatures.setREAL_SERVER(true);
		LibraryFeatures.setRELEASE(false);
		assertTrue(LibraryFeatures.isRELEASE()); // forced on by the real server
		LibraryFeatures.setREAL_SERVER(false);
		LibraryFeatures.setRELEASE(false);
		assertFalse(LibraryFeatures.isRELEASE());
		assertFalse(LibraryFeatures.isREAL_SERVER());
		// Turning the real server back on is expected to make isRELEASE true again, even though
		// RELEASE was last set to false.
		LibraryFeatures.setREAL_SERVER(true);
		assertTrue(LibraryFeatures.isRELEASE());

		LibraryFeatures.setMultiUiccAvailableYn(true);
		assertTrue(LibraryFeatures.isMultiUiccAvailableYn());
		LibraryFeatures.setSemSubscriptionId(2);
		assertEquals(2, LibraryFeatures.getSemSubscriptionId());
		// -1 is expected to read back as -9999, and so is any id once multi-UICC is off.
		LibraryFeatures.setSemSubscriptionId(-1);
		assertEquals(-9999, LibraryFeatures.getSemSubscriptionId());
		LibraryFeatures.setMultiUiccAvailableYn(false);
		LibraryFeatures.setSemSubscriptionId(2);
		assertEquals(-9999, LibraryFeatures.getSemSubscriptionId());
		assertFalse(LibraryFeatures.isMultiUiccAvailableYn());
	}
}
