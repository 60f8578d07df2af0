package net.norbedor.waiter2.pda.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import net.norbedor.waiter2.pda.android.activities.LoginActivity;
import net.norbedor.waiter2.pda.android.activities.OrderListActivity;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void firstRunBuildsTheDemoRestaurantAndGoesToLogin() {
		Waiter2PdaAndroid launcher = Robolectric.buildActivity(Waiter2PdaAndroid.class).setup().get();
		Waiter2AndroidApplication app = (Waiter2AndroidApplication) launcher.getApplication();
		assertEquals(100, app.getController().getState().getRestaurant().getTables().size());
		ShadowLooper.idleMainLooper();
		Intent next = shadowOf(launcher).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(launcher.isFinishing());
	}
}
