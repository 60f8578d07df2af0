package gr.cyralix.ktel.desktop;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The desktop that .ci/run starts for the windowed programs: Xvfb on display :99 (no window
 * manager), xdotool to find windows, click and type, and CUPS with a default cups-pdf queue that
 * writes each print job as a PDF into /tmp/cups-pdf.
 */
public class Desktop {

	public static final String DISPLAY = ":99";
	public static final File PDF_FOLDER = new File("/tmp/cups-pdf");

	/** A program of the project in its own JVM on the virtual display; its output goes to a file. */
	public static class Program {
		public final Process process;
		public final File output;

		Program(Process process, File output) {
			this.process = process;
			this.output = output;
		}

		public String output() throws IOException {
			return new String(Files.readAllBytes(output.toPath()), "UTF-8");
		}

		public boolean waitFor(long seconds) throws InterruptedException {
			return process.waitFor(seconds, TimeUnit.SECONDS);
		}
	}

	public static Program start(Class<?> main, String... args) throws IOException {
		List<String> command = new ArrayList<>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")), main.getName()));
		command.addAll(Arrays.asList(args));
		File output = File.createTempFile(main.getSimpleName(), ".out");
		ProcessBuilder pb = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(output);
		pb.environment().put("DISPLAY", DISPLAY);
		return new Program(pb.start(), output);
	}

	public static String xdotool(String... args) throws Exception {
		List<String> command = new ArrayList<>(Arrays.asList("timeout", "30", "xdotool"));
		command.addAll(Arrays.asList(args));
		ProcessBuilder pb = new ProcessBuilder(command).redirectErrorStream(true);
		pb.environment().put("DISPLAY", DISPLAY);
		Process p = pb.start();
		String out = new String(p.getInputStream().readAllBytes(), "UTF-8").trim();
		p.waitFor();
		return out;
	}

	/** Waits for the visible window of that exact title and returns its id. */
	public static String window(String title) throws Exception {
		String ids = xdotool("search", "--sync", "--onlyvisible", "--name", "^" + title + "$");
		Thread.sleep(700);
		return ids.split("\\s+")[0];
	}

	/** Clicks at a point of the window (which gives it the keyboard), as a user would. */
	public static void click(String window, int x, int y) throws Exception {
		xdotool("mousemove", "--window", window, String.valueOf(x), String.valueOf(y), "click", "1");
		Thread.sleep(300);
	}

	public static void keys(String... keys) throws Exception {
		List<String> args = new ArrayList<>(Arrays.asList("key", "--delay", "100"));
		args.addAll(Arrays.asList(keys));
		xdotool(args.toArray(new String[0]));
		Thread.sleep(300);
	}

	public static void type(String text) throws Exception {
		xdotool("type", "--delay", "50", text);
		Thread.sleep(300);
	}

	/** Accepts the print dialog, sending the job to the default queue. */
	public static void print() throws Exception {
		click(window("Print"), 10, 10);
		keys("Return");
	}

	/** Waits for a new PDF in the queue's folder, after the given count of PDFs. */
	public static File awaitPdf(int before) throws Exception {
		for (int i = 0; i < 100; i++) {
			File[] pdfs = PDF_FOLDER.listFiles((d, n) -> n.endsWith(".pdf"));
			if (pdfs != null && pdfs.length > before) {
				Arrays.sort(pdfs, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
				File newest = pdfs[pdfs.length - 1];
				Thread.sleep(500);
				return newest;
			}
			Thread.sleep(200);
		}
		throw new AssertionError("no PDF printed");
	}

	public static int pdfCount() {
		File[] pdfs = PDF_FOLDER.listFiles((d, n) -> n.endsWith(".pdf"));
		return pdfs == null ? 0 : pdfs.length;
	}

	/** The number of pages of a PDF, as poppler's pdfinfo reads it. */
	public static int pages(File pdf) throws Exception {
		Process p = new ProcessBuilder("pdfinfo", pdf.getPath()).redirectErrorStream(true).start();
		String info = new String(p.getInputStream().readAllBytes(), "UTF-8");
		p.waitFor();
		for (String line : info.split("\n")) if (line.startsWith("Pages:")) return Integer.parseInt(line.substring(6).trim());
		throw new AssertionError(info);
	}
}
