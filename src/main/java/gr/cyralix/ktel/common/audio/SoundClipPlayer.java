/*
 * Plays a sound file synchronously through a Java Sound Clip. The caller blocks until the clip
 * sends a STOP or CLOSE event, or until a timeout of the clip length plus one second runs out. The
 * main method builds an announcement by calling it once for each piece.
 */
package gr.cyralix.ktel.common.audio;

import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;

public class SoundClipPlayer {

	private SoundClipPlayer() {
	}
	
	
	@Deprecated
	public static void play(String soundFilename) {
		AudioInputStream audioStream = null ;
		Clip clip = null;
		try {
			audioStream = AudioSystem.getAudioInputStream(new File(soundFilename));

			clip = AudioSystem.getClip();

			// The listener, which runs on the audio system's thread, notifies on this monitor when
			// playback stops or the line closes, and that wakes the wait below.
			final Object lock = new Object(); 
			LineListener listener = new LineListener() {
				public void update(LineEvent event) {
					LineEvent.Type eventType = event.getType();
					if (eventType == LineEvent.Type.STOP || eventType == LineEvent.Type.CLOSE) {
						synchronized (lock) {
							lock.notifyAll();
						}
					}
				}
			};
			clip.addLineListener(listener);
			clip.open(audioStream);

			// Example: a clip of 2,500,000 µs gives 2500 ms, so the wait below lasts at most 3500
			// ms.
			long lengthInMillis = clip.getMicrosecondLength() / 1000;

			clip.start();
			synchronized (lock)
			{
				try {
					// The timeout also ends the wait if the stop notification fired before this
					// thread reached wait, since start is called outside the lock.
					lock.wait(lengthInMillis + 1000);
				} catch (InterruptedException ignore) {
				}
			}
			

		} catch (LineUnavailableException e) {
			e.printStackTrace();
		} catch (UnsupportedAudioFileException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closing in finally releases the clip and the stream on every path, including after a
			// caught exception.
			if (clip != null) {
				try {clip.close(); } catch (Exception ignore) {}
			}
			if (audioStream != null) {
				try {audioStream.close(); } catch (Exception ignore) {}
			}
		}
	}

	
	public static void main(String[] args) {
		// The folder of the sound files is the argument; the fixed folder is the default.
		String path = args.length > 0 ? args[0] : "D:/projects/ktel/announcer_sounds";
		
		// Each call blocks until its clip finishes, so the pieces play one after another in this
		// order.
		play(path+"/bell"+".wav");
		play(path+"/prefix"+"/route_el"+".wav");
		play(path+"/route"+"/1"+".wav");
		play(path+"/prefix"+"/vehicle_el"+".wav");
		play(path+"/number"+"/el"+"/100"+".wav");
	}

}
