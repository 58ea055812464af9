/*
 * Start-up checks. A first launch, with nothing saved yet, starts the Bluetooth service and shows
 * the user guide. A later launch through startToMainScreen lands on the main screen with the
 * tracker pager in its content area and the tag linked.
 */
package com.peldeza.clouddevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.peldeza.clouddevice.sensortag.BLEService;
import org.junit.Test;

public class LaunchTest extends AppTest {

	@Test
	public void firstRunOpensTheGuide() {
		host.launch();
		host.run(3000);
		// The service singleton exists once the launch has run for three seconds.
		assertNotNull(BLEService.getInstance());
		assertEquals(UserGuideActivity.class, host.top().getClass());
	}

	@Test
	public void laterRunOpensTheMainScreenWithTheTagConnected() {
		MainScreenActivity main = startToMainScreen();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof PagerTrackerFragment);
		assertTrue(tag.isConnected());
	}
}
