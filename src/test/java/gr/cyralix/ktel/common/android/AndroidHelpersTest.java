/*
 * Robolectric tests of two Android helpers. MyHandler shows progress dialogs, toasts and yes/no
 * questions on the main thread, and MyAndroidLogger writes lines to a buffer, a log file and its
 * listeners. Under Robolectric, work posted to the main looper runs only when the test idles it.
 * So every call that posts is followed by ShadowLooper.idleMainLooper before its effect is
 * checked. The yes/no question runs on a worker thread because showYesNoDialogAndWait blocks until
 * a button is pressed.
 */
package gr.cyralix.ktel.common.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AndroidHelpersTest {

	@Test
	public void myHandlerShowsProgressToastsAndDialogsForAWorkerThatWaitsForTheAnswer() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MyHandler handler = new MyHandler(activity);
		handler.setProgressDialog("Αποστολή", "Παρακαλώ περιμένετε");
		ShadowLooper.idleMainLooper();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		handler.makeToast("έτοιμο", false);
		ShadowLooper.idleMainLooper();
		assertEquals("έτοιμο", ShadowToast.getTextOfLatestToast());

		AtomicReference<Boolean> answer = new AtomicReference<>();
		// The call blocks its thread until the dialog is answered. The test thread must stay free
		// to idle the looper and press the button.
		Thread worker = new Thread(() -> answer.set(handler.showYesNoDialogAndWait("Ερώτηση", "Να συνεχίσω;")));
		worker.start();
		AlertDialog dialog = null;
		// Polls up to 100 times, 20 ms apart (about two seconds), until the latest alert dialog
		// carries the question. The worker may not have posted it yet, and an older alert would
		// not match.
		for (int i = 0; i < 100 && (dialog == null || !"Να συνεχίσω;".equals(shadowOf(dialog).getMessage().toString())); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
			dialog = ShadowAlertDialog.getLatestAlertDialog();
		}
		// Pressing the positive button releases the worker with true; join caps the wait at five
		// seconds.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		worker.join(5000);
		assertEquals(Boolean.TRUE, answer.get());
		// the progress dialog comes back after the question
		ShadowLooper.idleMainLooper();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		handler.dismissProgressDialog();
		ShadowLooper.idleMainLooper();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void theLoggerWritesItsBufferItsFileAndTellsItsListeners() throws Exception {
		List<String> heard = new ArrayList<>();
		// The default logger and its buffer are shared by the whole process, so the checks only
		// look for the new text and not for the whole content.
		MyAndroidLogger logger = MyAndroidLogger.getDefaultLogger();
		logger.addListener((Date time, MyAndroidLogger.LogType type, String msg, Throwable t) -> heard.add(type + ":" + msg));
		logger.warning("battery low");
		assertTrue(heard.contains("WARNING:battery low"));
		assertTrue(MyAndroidLogger.getDefaultLoggerBuffer().toString().contains("battery low"));
		logger.info("Χαμηλή μπαταρία");
		assertTrue(MyAndroidLogger.getDefaultLoggerBuffer().toString().contains("Χαμηλή μπαταρία"));
		// the log file is opened once per process: this run's is the one that the process holds open
		String logged = "";
		// Each open descriptor of this Linux process is resolved to its file. Names of eight
		// digits, a dash, six digits and .log are taken as this process's log.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			File f = fd.getCanonicalFile();
			// The whole file is read, including any lines logged earlier in the same process, so
			// the check is again a contains.
			if (f.getName().matches("\\d{8}-\\d{6}\\.log")) logged += new String(Files.readAllBytes(f.toPath()), "UTF-8");
		}
		assertTrue("the line is in this run's log file", logged.contains("battery low"));
	}
}
