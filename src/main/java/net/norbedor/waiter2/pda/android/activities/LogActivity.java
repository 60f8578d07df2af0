/*
 * Shows the text held in MyAndroidLogger's default buffer and refreshes it whenever a log entry
 * arrives. The first instance sets up one static Handler and one listener. The listener posts an
 * empty message, and the Handler redraws whichever instance is between onResume and onPause.
 */
package net.norbedor.waiter2.pda.android.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import gr.cyralix.ktel.common.android.MyAndroidLogger;
import gr.cyralix.ktel.common.android.MyAndroidLoggerListener;

import java.util.Date;

import net.norbedor.waiter2.pda.android.R;

public class LogActivity extends MyActivity {
	
	/**
	 * Shared by all instances; once it is non-null the listener is already registered, so the
	 * listener is added only once.
	 */
	protected static Handler updateLogHandler = null;

	/** The LogActivity currently in the foreground, or null when none is shown. */
	private static LogActivity visibleInstance = null;

	public LogActivity() {
		super();
		
		if(updateLogHandler==null) {
			// The no-argument Handler binds to the looper of the thread running the constructor,
			// so log calls from other threads are replayed there.
			updateLogHandler = createLogHandler();
	        
			l().addListener(createLogListener());
		}
		
	}

	private static Handler createLogHandler() {
		return new Handler() {
			public void handleMessage(Message msg) {
				if(visibleInstance!=null) visibleInstance.updateLog();
			}
		};
	}

	private static MyAndroidLoggerListener createLogListener() {
		return new MyAndroidLoggerListener() {
			public void log(Date time, MyAndroidLogger.LogType type, String msg, Throwable throwable) {
				updateLogHandler.sendEmptyMessage(0);
			}
		};
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.log);
    }

	@Override
    protected void onResume() {
        super.onResume();
        visibleInstance = this;
        updateLog();
    }

	@Override
    protected void onPause() {
        // Clears the reference only while it still points here, so a newer instance that already
        // resumed is not unset.
        if(visibleInstance==this) visibleInstance = null;
        super.onPause();
    }
	
	protected void updateLog() {
        try {
			TextView textView = (TextView)findViewById(R.id.logTextView);
			textView.setText(MyAndroidLogger.getDefaultLoggerBuffer().toString()); 
		} catch(Throwable th) {
			l().error("Error updating logTextView",th);
		}
    }
	
	public void onLogBackButtonClick(View v) {
		goBackwards(null);
	}
	
	

}
