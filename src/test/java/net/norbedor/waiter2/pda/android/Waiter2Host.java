package net.norbedor.waiter2.pda.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Host of the app (not a test: surefire runs it only when named): Robolectric builds the
 * manifest's Application and launcher as a phone would, starts each screen the app asks for, and
 * keeps the app running until the file named by -Dwaiter2.stopFile (default target/stop-waiter2)
 * appears. The web admin answers meanwhile.
 */
@RunWith(RobolectricTestRunner.class)
public class Waiter2Host {

	@Test
	public void run() throws Exception {
		File stop = new File(System.getProperty("waiter2.stopFile", "target/stop-waiter2"));
		stop.delete();
		Activity current = Robolectric.buildActivity(Waiter2PdaAndroid.class).setup().get();
		System.out.println("waiter2 running; web admin on port " + ((Waiter2AndroidApplication) current.getApplication()).getHttpd().getPort());
		while (!stop.exists()) {
			ShadowLooper.idleMainLooper();
			Intent next = shadowOf(current).getNextStartedActivity();
			if (next != null) {
				Class<? extends Activity> c = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				System.out.println("screen: " + c.getSimpleName());
				current = Robolectric.buildActivity(c, next).setup().get();
			}
			Thread.sleep(100);
		}
	}
}
