/*
 * Plays one sound file on a pooled SourceDataLine, either on its own thread through run or on the
 * caller's thread. It streams the decoded bytes into the line and then waits for them to drain. A
 * class-wide lock keeps playbacks from all instances one at a time, and the playingSound flag lets
 * a "now or never" request skip when another sound is under way. Lines come from
 * SoundPlayerManager and are handed back to it afterwards. Gain is converted to decibels and
 * clamped to the line's range before playback starts.
 */
package gr.cyralix.ktel.common.audio;

import gr.cyralix.ktel.common.util.MyLogger;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;

class SoundPlayer extends Thread {

	/**
	 * Cleared the first time setting the gain throws, so every later sound skips gain handling for
	 * the rest of the run.
	 */
	private static boolean settingUpGainEnabled = true;
	
	private static volatile Object lock = new Object();
	/**
	 * Read without the lock in play, so a now-or-never request returns at once instead of queueing
	 * behind the playing sound.
	 */
	private static volatile boolean playingSound = false;

	/**
	 * A single buffer is shared by all players; it is only touched inside the synchronized block
	 * of play.
	 */
	private static byte[] soundFileBuffer = new byte[128000];

	private MyLogger logger = null;
	private String soundFilename;
	private double gain;
	private boolean playNowOrNever = false;
	
	public SoundPlayer(MyLogger logger, String soundFilename, double gain, boolean playNowOrNever) {
		this.logger		= logger;
		this.soundFilename	= soundFilename;
		this.gain		= gain;
		this.playNowOrNever	= playNowOrNever; 
	}
	
	@Override
	public void run() {
		playSoundAndWaitToFinish();
	}
	
	
	/**
	 * Errors are logged rather than thrown, so a background thread ends quietly. With no logger
	 * they go unreported.
	 */
	public void playSoundAndWaitToFinish() {
		try {
			play();
			
		} catch (FileNotFoundException e) {
			if (logger != null) logger.error("Sound file not found.", e, false);
			
		} catch (UnsupportedAudioFileException e) {
			if (logger != null) logger.error("Sound file format not supported.", e, false);	
			
		} catch (IOException e) {
			if (logger != null) logger.error("Error reading sound file.", e, false);
			
		} catch (LineUnavailableException e) {
			if (logger != null) logger.error("Error playing sound.", e, false);
			
		}
	}
	
	
	private void play() throws UnsupportedAudioFileException, IOException, FileNotFoundException, LineUnavailableException {
		if (playNowOrNever && playingSound)
			return; // don't play anything
		
		synchronized (lock) {
			playingSound = true;
			try {
				AudioInputStream audioInputStream = AudioSystem.getAudioInputStream(new BufferedInputStream(new FileInputStream(soundFilename)));
				SourceDataLine line = null;
				try {
					line = SoundPlayerManager.getLineFromPool(audioInputStream.getFormat());
				
					if (settingUpGainEnabled) {
						try {
							FloatControl volumeControl = (FloatControl)line.getControl(FloatControl.Type.MASTER_GAIN);
							// Converts linear gain to decibels as 20·log10(gain): 1.0 gives 0 dB,
							// 2.0 about 6.02 dB and 0.5 about -6.02 dB. A gain of 0 gives negative
							// infinity, which the check below clamps to the minimum.
							float dBValue = (float) (Math.log(gain) / Math.log(10.0) * 20.0);
							if (dBValue > volumeControl.getMaximum()) {
								if (logger != null) logger.warning("Sound gain too high ("+gain+" = "+dBValue+" dB > "+volumeControl.getMaximum()+" dB)", null, false);
								dBValue = volumeControl.getMaximum();
							} else if (dBValue < volumeControl.getMinimum()) {
								if (logger != null) logger.warning("Sound gain too low ("+gain+" = "+dBValue+" dB > "+volumeControl.getMinimum()+" dB)", null, false);
								dBValue = volumeControl.getMinimum();
							}
							volumeControl.setValue(dBValue);
						
						} catch (Throwable t) {
							settingUpGainEnabled = false;
							if (logger != null) logger.warning("Error setting up gain. Disabling it. ("+t.getClass().getName()+": "+t.getMessage()+")");
						}
					}
				
					// Activate line
					line.start();
				
					// Write audio stream's data to line
					int nBytesRead = 0;
					while (nBytesRead != -1) {
						// read returns -1 at the end of the stream, which ends the loop; a read of
						// zero bytes writes nothing and the loop goes on.
						nBytesRead = audioInputStream.read(soundFileBuffer, 0, soundFileBuffer.length);
						if (nBytesRead >= 0)
							line.write(soundFileBuffer, 0, nBytesRead);
					}

					// The bytes have been transferred to the line buffer 
					// but they might not have been played. We have to wait 
					// till all data are played
					line.drain();
				} finally {
					if (line != null) {
						// On an error path flush discards any bytes not yet played. Stop then
						// leaves the line open but idle, so the pool can hand it to the next sound
						// of the same format.
						line.flush();
						line.stop();
				
						SoundPlayerManager.returnLineToPool(line);
					}
					audioInputStream.close();
				}
				
				
			} finally {
				// Reset in finally so that a failed playback does not leave later now-or-never
				// requests skipping forever.
				playingSound = false;
			}
		}
	}

	
	
}
