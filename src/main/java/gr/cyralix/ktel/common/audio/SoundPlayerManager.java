/*
 * Keeps a pool of open SourceDataLines with one line per stored audio format, and starts
 * SoundPlayer instances either in the background or on the caller's thread. A line is taken with
 * getLineFromPool and given back with returnLineToPool. Returning a line starts or resets a
 * LineRemoverTimer that closes and drops it once it has been idle for MAXIMUM_LINE_IDLE_TIME, and
 * taking it again cancels that timer. Three maps link format to line, line to format and line to
 * timer. Each of them changes under the one class lock, or inside calls made while holding it.
 */
package gr.cyralix.ktel.common.audio;

import gr.cyralix.ktel.common.util.MyLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;

public class SoundPlayerManager {
	
	/**
	 * Idle time in milliseconds before a returned line is closed and removed.
	 */
	private static final long MAXIMUM_LINE_IDLE_TIME = 5000; 
	
	private static volatile Object lock = new Object();
	
	private static volatile Map<AudioFormat, SourceDataLine> audioFormatToLineMap		= new Hashtable<AudioFormat, SourceDataLine>();
	private static volatile Map<SourceDataLine, AudioFormat> lineToAudioFormatMap		= new Hashtable<SourceDataLine, AudioFormat>();
	/**
	 * Holds timers only for lines that have been returned and not taken again.
	 */
	private static volatile Map<SourceDataLine, LineRemoverTimer> lineToTimerMap	= new Hashtable<SourceDataLine, LineRemoverTimer>();
	
	
	private SoundPlayerManager() {
	}
	
	
	/**
	 * Opens a line for the file's format ahead of time and returns it straight to the pool. The
	 * line then stays open for the idle time, so the next playback in that format finds it ready.
	 */
	public static SourceDataLine setupLineForSoundFile(MyLogger logger, String soundFilename) throws UnsupportedAudioFileException, FileNotFoundException, IOException, LineUnavailableException {
		AudioInputStream audioInputStream = AudioSystem.getAudioInputStream(new File(soundFilename));
		AudioFormat audioFormat = audioInputStream.getFormat();
		audioInputStream.close();
		SourceDataLine line = getLineFromPool(audioFormat);
		returnLineToPool(line);
		return line;
	}
	
	
	/**
	 * Returns at once; the new thread does the playback and logs any errors.
	 */
	public static void playSoundFileInBg(final MyLogger logger, final String soundFilename, final double gain, final boolean playNowOrNever) {
		SoundPlayer p = new SoundPlayer(logger, soundFilename, gain, playNowOrNever);
		p.start();
	}
	
	
	public static void playSoundFileAndWaitToFinish(final MyLogger logger, final String soundFilename, final double gain, final boolean playNowOrNever) {
		SoundPlayer p = new SoundPlayer(logger, soundFilename, gain, playNowOrNever);
		p.playSoundAndWaitToFinish();
	}

	
	
	/**
	 * Lines are not marked as in use, so every caller asking for a matching format gets the same
	 * line; SoundPlayer's class lock keeps its own playbacks from overlapping.
	 */
	public static SourceDataLine getLineFromPool(AudioFormat audioFormat) throws LineUnavailableException {
		synchronized (lock) {
			// get stored resources for audio format
			SourceDataLine line = getStoredLineForAudioFormat(audioFormat);
			
			// create new resources if none found
			if (line == null)
				line = createAndStoreLineForAudioFormat(audioFormat);
			
			// cancel time to live if a timer exists (in case this resource is
			// being reused and is about to be released by a timer e.g. after
			// MAXIMUM_LINE_IDLE_TIME milliseconds)
			cancelLineTimeToLive(line);
			
			return line;
		}
	}
	
	
	public static void returnLineToPool(SourceDataLine line) {
		synchronized (lock) {
			// Pushes the deadline of an existing timer out, or starts a new timer thread.
			updateLineTimeToLive(line, MAXIMUM_LINE_IDLE_TIME);
		}
	}
	
	
	/**
	 * Called by a timer thread once the idle time has passed. It clears all three maps for the
	 * line and closes it.
	 */
	protected static void removeLineFromPoolAndCloseIt(SourceDataLine line) {
		synchronized (lock) {
			// The format key is found through the reverse map, because the timer only holds the
			// line.
			AudioFormat audioFormat = lineToAudioFormatMap.remove(line); 
			audioFormatToLineMap.remove(audioFormat);
			lineToTimerMap.remove(line);

			if (line.isOpen())
				line.close();

			MyLogger.getDefaultLogger().debug7("SourceDataLine removed (total: "+audioFormatToLineMap.size()+") for AudioFormat: "+audioFormat, null, false);
		}
	}
	
	
	/**
	 * Uses matches rather than equals, so a request can reuse a stored format's line without being
	 * equal to it. If several stored formats match, the first one met in the key set wins.
	 */
	private static SourceDataLine getStoredLineForAudioFormat(AudioFormat audioFormat) {
		for (AudioFormat f : audioFormatToLineMap.keySet()) {
			if (audioFormat.matches(f))
				return audioFormatToLineMap.get(f);
		}
		return null;
	}
	
	
	private static SourceDataLine createAndStoreLineForAudioFormat(AudioFormat audioFormat) throws LineUnavailableException {
		SourceDataLine line = createAndOpenNewLine(audioFormat);
		// The requested format, not any matching stored one, becomes the key.
		audioFormatToLineMap.put(audioFormat, line);
		lineToAudioFormatMap.put(line, audioFormat);

		MyLogger.getDefaultLogger().debug7("New SourceDataLine added (total: "+audioFormatToLineMap.size()+") for AudioFormat: "+audioFormat, null, false);
		
		return line;
	}
	
	
	private static SourceDataLine createAndOpenNewLine(AudioFormat audioFormat) throws LineUnavailableException {
		DataLine.Info info = new DataLine.Info(SourceDataLine.class, audioFormat);
		SourceDataLine line = (SourceDataLine) AudioSystem.getLine(info);
		// A pooled line is opened here and stays open until removeLineFromPoolAndCloseIt closes
		// it.
		line.open(audioFormat);
		return line;
	}
	
	
	private static void updateLineTimeToLive(SourceDataLine line, long timeout) {
		// getLineFromPool removes the timer of any line it hands out, so a returned line usually
		// gets a fresh timer here.
		LineRemoverTimer timer = lineToTimerMap.get(line);
		if (timer == null) {
			timer = new LineRemoverTimer(line, timeout);
			lineToTimerMap.put(line, timer);
			timer.start();
		} else {
			timer.updateTimeout(timeout);
		}
	}
	
	
	private static void cancelLineTimeToLive(SourceDataLine line) {
		// Removing the timer from the map as well as cancelling it means the next return starts a
		// new timer thread; this one exits.
		LineRemoverTimer timer = lineToTimerMap.remove(line);
		if (timer != null)
			timer.cancelRemoval();
	}
	

	public static void main(String[] args) {
		// Expects a file path and a linear gain (for example 0.5, about -6 dB) and plays in the
		// foreground.
		String soundFilename = args[0];
		float gain = Float.parseFloat(args[1]);

		playSoundFileAndWaitToFinish(MyLogger.getDefaultLogger(), soundFilename, gain, false);
	}
	
	/**
	 * One thread runs for each idle line. It sleeps until the deadline, sleeps again if
	 * updateTimeout pushes the deadline out, and exits without removing anything once cancelled.
	 */
	private static class LineRemoverTimer extends Thread {
		
		private SourceDataLine line;
		private volatile long timeToRemove;
		private volatile boolean removalCanceled;
		
		public LineRemoverTimer(SourceDataLine line, long timeout) {
			this.line = line;
			timeToRemove = System.currentTimeMillis() + timeout;
			removalCanceled = false;
		}
		
		@Override
		public void run() {
			do {
				synchronized (this) {
					long remaining = timeToRemove - System.currentTimeMillis();
					// wait may return early through notifyAll or spuriously, so the loop condition
					// rechecks the deadline.
					try {if (remaining > 0) wait(remaining);} catch (InterruptedException ignore) {}
				}
				
				if (removalCanceled)
					return;
				
			} while (System.currentTimeMillis() < timeToRemove);
			
			// Taking the pool lock before the last check means a concurrent getLineFromPool either
			// cancels first, so this returns, or waits until the line is removed and then creates
			// a new one.
			synchronized (lock) {
				if (removalCanceled)
					return;
				removeLineFromPoolAndCloseIt(line);
			}
		}
		
		public void updateTimeout(long newTimeout) {
			synchronized (this) {
				removalCanceled = false;
				timeToRemove = System.currentTimeMillis() + newTimeout;
				// Wakes the sleeping timer so it recomputes the remaining time from the new
				// deadline.
				notifyAll();
			}
		}
		
		public void cancelRemoval() {
			synchronized (this) {
				removalCanceled = true;
				// The timer sees the flag after waking, or under the pool lock just before
				// removal, and exits leaving the line open.
				notifyAll();
			}
		}
	}

}
