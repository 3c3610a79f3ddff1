/*
 * Checks how the app starts. When the application is created it starts StartMyService, and the
 * manifest's launcher entry is Splash. Splash finishes and opens Tutorial_Main about one second
 * later, measured in main-looper time. Tutorial_Main has a single page, and its login button opens
 * Login.
 */
package com.talleno.micevacation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void appStartsItsServiceAndTheLauncherSplashOpensTutorialMainAfterOneSecond() {
		// The service was started as the test application was created, so no screen is needed
		// before this check.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(StartMyService.class.getName(), started.getComponent().getClassName());

		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertEquals(Splash.class.getName(), launcher.getComponent().getClassName());
		Splash splash = Robolectric.buildActivity(Splash.class, launcher).setup().get();
		// The clock moves 900 ms and then 200 more, so the splash must finish somewhere between
		// 900 and 1100 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
		assertFalse(splash.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(splash.isFinishing());
		assertEquals(Tutorial_Main.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void tutorialMainShowsItsPageAndLoginButtonOpensLogin() {
		Tutorial_Main main = Robolectric.buildActivity(Tutorial_Main.class).setup().get();
		assertEquals(1, main.viewPager.getAdapter().getCount());
		assertTrue(main.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.imageView_started).isShown());
		// With only one page, the pager's title strip is hidden.
		assertEquals(View.GONE, main.titleStrip.getVisibility());
		main.loginButton.performClick();
		assertEquals(Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
