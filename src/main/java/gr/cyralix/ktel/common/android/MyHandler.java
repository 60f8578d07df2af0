/*
 * Runs work on the Looper thread this Handler was created on and lets other threads block until
 * that work is done. runAndWait, showInfoDialogAndWait and showYesNoDialogAndWait each wrap the
 * request with a fresh lock object, post it as a Message and wait on that lock. handleMessage
 * dispatches on the type of msg.obj, and the handler side calls notifyAll when the runnable
 * finishes or a dialog button is pressed. One ProgressDialog is kept in a field and is created or
 * updated through runAndWait. A "dismissed forever" flag stops it from being shown again until a
 * plain dismiss clears the flag.
 */
package gr.cyralix.ktel.common.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.WindowManager;
import android.widget.Toast;

public class MyHandler extends Handler {

	protected Context context;
	protected volatile ProgressDialog progressDialog;
	/**
	 * When true, setProgressDialog only logs a warning and shows nothing;
	 * dismissProgressDialog(true) sets it and dismissProgressDialog(false) clears it.
	 */
	protected volatile boolean progressDialogDismissedForever;
	/**
	 * These are recorded on every setProgressDialog call, even a refused one, so
	 * showYesNoDialogAndWait can recreate the dialog after hiding it.
	 */
	private volatile String lastProgressDialogTitle = "";
	private volatile String lastProgressDialogMessage = "";

	public MyHandler(Context context) {
		// The no-argument Handler constructor binds to the Looper of the calling thread, so this
		// object must be built on a thread that has a Looper, and all dialogs and toasts run on
		// that thread.
		super();
		this.context = context;
		this.progressDialog = null;
		this.progressDialogDismissedForever = false;
	}

	public Context getContext() {
		return context;
	}

	public void setProgressDialog(final String title, final String message) {
		lastProgressDialogTitle = title;
		lastProgressDialogMessage = message;
		// The dialog is created or changed on the handler thread, and the caller blocks until that
		// is done.
		runAndWait(new Runnable() {
			@Override
			public void run() {
				if (progressDialog == null) {
					if (progressDialogDismissedForever) {
						MyAndroidLogger.getDefaultLogger().warning(
								"Progress dialog that is dismissed forever tried to be set to: '"
										+ title + "','" + message + "'.");
					} else {
						progressDialog = ProgressDialog.show(context, title,
								message, true);
						// Keeps the screen on for as long as the progress dialog is showing.
						progressDialog.getWindow().addFlags(
								WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					}
				} else {
					progressDialog.setTitle(title);
					progressDialog.setMessage(message);
				}
			}
		});
	}

	public void dismissProgressDialog(boolean forever) {
		// The flag is stored before the null check, so it is set or cleared even when no dialog is
		// showing.
		this.progressDialogDismissedForever = forever;
		try {
			if (progressDialog != null) {
				try {
					progressDialog.dismiss();
				} catch (final Throwable t) {
					MyAndroidLogger
							.getDefaultLogger()
							.warning(
									"Error calling progressDialog.dismiss()",
									t);
				}
				// The field is cleared even when dismiss threw, so the next setProgressDialog
				// builds a new dialog.
				progressDialog = null;
			}
		} catch (final Throwable t) {
			MyAndroidLogger.getDefaultLogger().error(
					"Error dismissing progressDialog", t);
		}
	}

	public void dismissProgressDialog() {
		dismissProgressDialog(false);
	}

	/**
	 * A request for a modal dialog. A button listener writes booleanReply under lock, and the
	 * waiting thread reads it after wait returns.
	 */
	private static class DialogCommand {
		protected DialogCommandType type;
		protected String title;
		protected String message;
		protected Object lock;
		protected boolean booleanReply;

		protected DialogCommand(DialogCommandType type, String title,
				String message, Object lock) {
			super();
			this.type = type;
			this.title = title;
			this.message = message;
			this.lock = lock;
			this.booleanReply = false;
		}
	}

	private static enum DialogCommandType {
		infoDialog, yesNoDialog;
	}

	private static class MyRunnableCommand {
		protected Runnable runnable;
		protected Object lock;

		protected MyRunnableCommand(Runnable runnable, Object lock) {
			super();
			this.runnable = runnable;
			this.lock = lock;
		}
	}

	public void makeToast(String s, boolean bigLength) {
		final int length = bigLength ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
		final String text = s;
		// The caller waits only until the toast has been shown, not until it disappears.
		runAndWait(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, length).show();
			}
		});
	}

	@Override
	public void handleMessage(Message msg) {
		// Every failure is caught and logged here, so no exception from a command reaches the
		// Looper.
		try {
			if (msg.obj == null) {
				MyAndroidLogger.getDefaultLogger().error(
						"Can not handle message with null obj", null);
			} else if (msg.obj instanceof DialogCommand) {
				handleMyDialogHandlerCommand((DialogCommand) msg.obj);
			} else if (msg.obj instanceof MyRunnableCommand) {
				handleRunnableCommand((MyRunnableCommand) msg.obj);
			} else {
				MyAndroidLogger.getDefaultLogger().error(
						"Error handling message with obj: "
								+ msg.obj.getClass().getName(), null);
			}
		} catch (Throwable t) {
			MyAndroidLogger.getDefaultLogger().error("Error handling message",
					t);
		}
	}

	private void handleMyDialogHandlerCommand(final DialogCommand c) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(c.title);
		builder.setMessage(c.message);
		// The dialog cannot be cancelled, so only a button press dismisses it and wakes the
		// waiting thread.
		builder.setCancelable(false);

		if (c.type == DialogCommandType.infoDialog) {
			builder.setNeutralButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							try {
								dialog.dismiss();
								synchronized (c.lock) {
									c.lock.notifyAll();
								}
							} catch (Throwable t) {
								MyAndroidLogger.getDefaultLogger().error(
										"Error notifying waiting thread", t);
							}
						}
					});
		} else if (c.type == DialogCommandType.yesNoDialog) {
			builder.setPositiveButton("Ναί",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							try {
								dialog.dismiss();
								synchronized (c.lock) {
									// The reply is set inside the lock before notifyAll, so the
									// waiter sees it once it reacquires the lock.
									c.booleanReply = true;
									c.lock.notifyAll();
								}
							} catch (Throwable t) {
								MyAndroidLogger.getDefaultLogger().error(
										"Error notifying waiting thread", t);
							}
						}
					});
			builder.setNegativeButton("Όχι",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							try {
								dialog.dismiss();
								synchronized (c.lock) {
									c.booleanReply = false;
									c.lock.notifyAll();
								}
							} catch (Throwable t) {
								MyAndroidLogger.getDefaultLogger().error(
										"Error notifying waiting thread", t);
							}
						}
					});
		}

		final AlertDialog dialog = builder.create();
		// This returns right after show(); the posting thread stays blocked until a listener calls
		// notifyAll.
		dialog.show();
	}

	private void handleRunnableCommand(MyRunnableCommand c) {
		try {
			c.runnable.run();
		} catch (Throwable t) {
			MyAndroidLogger.getDefaultLogger().error("Error running runnable",
					t);
		} finally {
			// Notifying in finally releases the waiting caller even when the runnable throws.
			synchronized (c.lock) {
				c.lock.notifyAll();
			}
		}
	}

	public void showInfoDialogAndWait(String title, String message) {
		try {
			Object lock = new Object();
			DialogCommand c = new DialogCommand(DialogCommandType.infoDialog,
					title, message, lock);
			// The no-argument dismiss also clears any forever flag, so later setProgressDialog
			// calls can show a dialog again.
			dismissProgressDialog();

			synchronized (lock) {
				// The message is sent while the lock is held, and the handler must take the same
				// lock to notify, so notifyAll cannot run before wait has released it.
				sendMessage(Message.obtain(this, 0, c));
				try {
					// An interrupt ends the wait early, and the method returns without waiting for
					// the button.
					lock.wait();
				} catch (InterruptedException e) {
					// Ignore.
				}
			}
		} catch (Throwable t) {
			MyAndroidLogger.getDefaultLogger().error(
					"Error showing info dialog", t);
		}
	}

	public boolean showYesNoDialogAndWait(String title, String message) {
		try {
			Object lock = new Object();
			DialogCommand c = new DialogCommand(DialogCommandType.yesNoDialog,
					title, message, lock);

			boolean needRestoreProgressdialog = false;
			if (progressDialog != null) {
				dismissProgressDialog();
				// The progress dialog is restored afterwards only if it was showing when the
				// question was asked.
				needRestoreProgressdialog = true;
			}

			synchronized (lock) {
				sendMessage(Message.obtain(this, 0, c));
				try {
					lock.wait();
				} catch (InterruptedException e) {
					// Ignore.
				}
			}

			if (needRestoreProgressdialog) {
				setProgressDialog(lastProgressDialogTitle,
						lastProgressDialogMessage);
			}

			// The reply stays false if the wait was interrupted before any button was pressed.
			return c.booleanReply;
		} catch (Throwable t) {
			MyAndroidLogger.getDefaultLogger().error(
					"Error showing yes/no dialog", t);
			return false;
		}
	}

	public void runAndWait(Runnable runnable) {
		try {
			Object lock = new Object();
			// On the handler's own thread the message could not run while this waits.
			if (Looper.myLooper() == getLooper()) {
				handleRunnableCommand(new MyRunnableCommand(runnable, lock));
				return;
			}
			// This posts under the lock, as the dialog methods do, so the notify from
			// handleRunnableCommand cannot be missed.
			synchronized (lock) {
				sendMessage(Message.obtain(this, 0, new MyRunnableCommand(
						runnable, lock)));
				try {
					lock.wait();
				} catch (InterruptedException e) {
					// Ignore.
				}
			}
		} catch (Throwable t) {
			MyAndroidLogger.getDefaultLogger().error("Error running runnable",
					t);
		}
	}

	public void runInNewThreadAndDismissProgressDialog(final Runnable runnable) {
		Thread t = new Thread() {
			@Override
			public void run() {
				try {
					runnable.run();
				} catch (Throwable t) {
					MyAndroidLogger.getDefaultLogger().error(
							"Error running given runnable", t);
				} finally {
					// The dialog is dismissed with the forever flag set, so later
					// setProgressDialog calls only log a warning until a plain dismiss clears the
					// flag.
					dismissProgressDialog(true);
				}
			}
		};
		t.start();
	}
}
