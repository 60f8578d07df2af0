/*
 * Plays generated tones through the audio player classes and measures what reached ALSA from the
 * raw files that its file device writes. The class setup writes an ALSA configuration whose
 * default device records each playback into target/sound, in files named by rate, channels and
 * bits. tone builds 8 kHz 16-bit mono WAV files, so each sample played is two bytes. played sums
 * the sizes of the matching files, so the difference across a call gives the bytes that call
 * played.
 */
package gr.cyralix.ktel.common.audio;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Java Sound plays through ALSA, whose default device is here a file: surefire sets
 * XDG_CONFIG_HOME to target/xdg, where the ALSA configuration sends the played bytes to
 * target/sound/played-RATE-CHANNELS-BITS.raw.
 */
public class SoundTest {

	/**
	 * 8000 Hz, 1 channel, 16 bits is the name the %r-%c-%b pattern gives for tone's format.
	 */
	private static final File PLAYED = new File("target/sound/played-8000-1-16.raw");

	@BeforeClass
	public static void alsaFileDevice() throws Exception {
		new File("target/xdg/alsa").mkdirs();
		new File("target/sound").mkdirs();
		// The null slave throws the sound away while the file plugin writes the raw bytes out.
		Files.write(new File("target/xdg/alsa/asoundrc").toPath(), ("pcm.!default { type file; slave.pcm \"null\"; file \""
				+ new File("target/sound").getAbsolutePath() + "/played-%r-%c-%b.raw\"; format \"raw\"; truncate false }\n").getBytes());
	}

	/** A 440 Hz tone of the given length, 8 kHz 16-bit mono, at amplitude 10000. */
	private static void tone(File f, int samples) throws Exception {
		byte[] d = new byte[2 * samples];
		for (int i = 0; i < samples; i++) {
			// Sample i is 10000·sin(2π·440·i/8000). At i = 5 that is 10000·sin(1.728), about 9877.
			short s = (short) (10000 * Math.sin(i * 2 * Math.PI * 440 / 8000));
			// Low byte first, which matches the little-endian flag (false) in the AudioFormat
			// below.
			d[2 * i] = (byte) s;
			d[2 * i + 1] = (byte) (s >> 8);
		}
		f.getParentFile().mkdirs();
		// The frame length is the sample count, so 8000 samples make one second.
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(d), new AudioFormat(8000, 16, 1, true, false), samples), AudioFileFormat.Type.WAVE, f);
	}

	/** All bytes played so far: the file device starts a numbered file for each new playback. */
	private static long played() {
		long n = 0;
		// Matching on the start of the name also counts the numbered files of later playbacks.
		for (File f : PLAYED.getParentFile().listFiles()) if (f.getName().startsWith(PLAYED.getName())) n += f.length();
		return n;
	}

	private static int peak(byte[] raw, int from) {
		int max = 0;
		// Rebuilds each little-endian sample: the low byte is masked to 0..255 and the high byte
		// keeps its sign, so bytes 0x10, 0x27 give 10000.
		for (int i = from; i + 1 < raw.length; i += 2) max = Math.max(max, Math.abs((short) ((raw[i] & 0xFF) | (raw[i + 1] << 8))));
		return max;
	}

	@Test
	public void aFileIsPlayedAtItsGainAndTheClipPlayerPlaysItsSequence() throws Exception {
		File folder = Files.createTempDirectory("sounds").toFile();
		tone(new File(folder, "tone.wav"), 8000);
		long before = played();
		SoundPlayerManager.main(new String[] { new File(folder, "tone.wav").getPath(), "0.5" });
		// One second of 8000 two-byte samples is 16000 bytes.
		assertEquals(16000, played() - before);
		File newest = null;
		// The newest file by modification time holds this playback.
		for (File f : PLAYED.getParentFile().listFiles()) if (newest == null || f.lastModified() >= newest.lastModified()) newest = f;
		int peak = peak(Files.readAllBytes(newest.toPath()), 0);
		// At full gain the peak would be near 10000, so a peak under 9000 shows the gain was
		// applied.
		assertTrue("gain 0.5 lowers the tone: " + peak, peak > 1000 && peak < 9000);

		String[] sequence = { "bell", "prefix/route_el", "route/1", "prefix/vehicle_el", "number/el/100" };
		// Clip i has 800·(i+1) samples, so the five clips hold 800·15 = 12000 samples, or 24000
		// bytes.
		for (int i = 0; i < sequence.length; i++) tone(new File(folder, sequence[i] + ".wav"), 800 * (i + 1));
		before = played();
		SoundClipPlayer.main(new String[] { folder.getPath() });
		// Only the byte total is checked, so it shows that every clip was played whole, not the
		// order they were played in.
		assertEquals(2 * 800 * (1 + 2 + 3 + 4 + 5), played() - before);
	}
}
