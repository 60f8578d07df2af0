/*
 * Builds a printable ticket from text blocks and drawables, then renders it in horizontal slices
 * for a bitmap printer. Callers add content with addLayout, addDrawable and removeLineFeed, and
 * calculateHeight measures the stacked result. toBitmap draws one slice of at most 500 pixels into
 * a single static buffer shared by every instance. getBitmapGenerator wraps toBitmap so a printer
 * can pull slices by index, and print sends that generator to a printer chosen from a producer's
 * settings, turning printer failures into a false result.
 */
package net.norbedor.waiter2.pda.android.printer;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import gr.cyralix.ktel.common.android.MyAndroidLogger;

import java.util.ArrayList;
import java.util.List;

import net.norbedor.waiter2.common.dataobjects.restaurant.Producer;
import net.norbedor.waiter2.pda.android.R;

public class TicketToPrint {
	
	/**
	 * Slices are at most this many pixels tall; calculateNumberOfBitmapParts and toBitmap split
	 * the ticket height by it.
	 */
	private static final int MAX_BITMAP_PART_HEIGHT = 500;
	
	/**
	 * calculateHeight never returns less than this, so short tickets are padded with blank space.
	 */
	private static final int MIN_HEIGHT = 450;
	
	/**
	 * Horizontal inset in pixels on both sides of every text block; it narrows the wrap width by
	 * twice its value.
	 */
	private static final int MARGIN = 3;
	
	/**
	 * Black, non-antialiased fill shared by all instances; text paints are copied from it and the
	 * border lines use it directly.
	 */
	private static final Paint paint = new Paint();
	
	private static Drawable logo = null;
	
	static {
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(false);
		paint.setColor(Color.BLACK);
	}
	
	/**
	 * Bounds are in whole-ticket coordinates and every drawable is drawn on every slice; the
	 * canvas offset decides which part lands inside.
	 */
	private List<Drawable> drawables;
	
	/**
	 * Parallel to lineFeeds and lineIndentations: entry i of each list describes the same text
	 * block.
	 */
	private List<StaticLayout> layouts;
	
	private List<Boolean> lineFeeds;
	
	private List<Integer> lineIndentations;
	
	private int width;
	
	/**
	 * One buffer reused by every toBitmap call of every ticket, so each returned slice is
	 * overwritten by the next call.
	 */
	private static final MyBitmap myBitmapBuffer = new MyBitmap(MAX_BITMAP_PART_HEIGHT, MAX_BITMAP_PART_HEIGHT);
	
	
	
	/**
	 * Loads the logo once from the first Resources passed and keeps it in a static field, so later
	 * calls and other instances get the same Drawable.
	 */
	protected Drawable getWaiter2TransparentLogo(Resources resources) {
		if (logo==null) {
			logo = resources.getDrawable(R.drawable.waiter2_trans_logo);
		}
		return logo;
	}
	
	public TicketToPrint(int width) {
		this.width = width;
		drawables = new ArrayList<Drawable>();
		layouts = new ArrayList<StaticLayout>();
		lineFeeds = new ArrayList<Boolean>();
		lineIndentations = new ArrayList<Integer>();
	}
	
	/**
	 * Bounds are whole-ticket pixels, not slice pixels; a bottom edge at or below the text height
	 * stretches calculateHeight.
	 */
	public void addDrawable(Drawable drawable, int left, int top, int right, int bottom) {
		drawable.setBounds(left, top, right, bottom);
		drawables.add(drawable);
	}
	
	/**
	 * Wraps the text to the ticket width minus the indentation and both margins, queues it below
	 * the previous block and returns its height in pixels; e.g. width 384 with indentation 20
	 * wraps at 358.
	 */
	public int addLayout(String text, int textSize, Layout.Alignment alignment, boolean isUnderlined, boolean isStrikeThru, int style, Typeface typeface, int indendation) {
		TextPaint tp = new TextPaint(paint);
		tp.setTextSize(textSize);
		tp.setUnderlineText(isUnderlined);
		tp.setStrikeThruText(isStrikeThru);
		tp.setTypeface(Typeface.create(typeface, style));
		StaticLayout l = new StaticLayout(text, tp, width - indendation - 2*MARGIN, alignment, 1f, 0f, false);
		layouts.add( l );
		lineFeeds.add(Boolean.TRUE);
		lineIndentations.add(indendation);
		return l.getHeight();
	}
	
	/**
	 * Makes the most recent block not advance the vertical position, so the next block is drawn at
	 * the same top; it needs at least one prior addLayout, as an empty list makes set(-1) throw.
	 */
	public void removeLineFeed() {
		lineFeeds.set(lineFeeds.size()-1, Boolean.FALSE);
	}
	
	public int addLayout(String text, int textSize, Layout.Alignment alignment, boolean isUnderlined, int style, Typeface typeface) {
		return addLayout(text, textSize, alignment, isUnderlined, false, style, typeface, 0);
	}

	public int addLayout(String text, int textSize, Layout.Alignment alignment, boolean isUnderlined, boolean isStrikeThru, int style, Typeface typeface) {
		return addLayout(text, textSize, alignment, isUnderlined, isStrikeThru, style, typeface, 0);
	}
	
	public int addLayout(String text, int textSize, Layout.Alignment alignment, boolean isUnderlined, boolean isStrikeThru, int style) {
		return addLayout(text, textSize, alignment, isUnderlined, isStrikeThru, style, Typeface.DEFAULT, 0);
	}

	public int addLayout(String text, int textSize, Layout.Alignment alignment, boolean isUnderlined, boolean isStrikeThru) {
		return addLayout(text, textSize, alignment, isUnderlined, isStrikeThru, 0, Typeface.DEFAULT, 0);
	}
	
	
	public int addLayout(String text, int textSize, Layout.Alignment alignment, boolean isUnderlined) {
		return addLayout(text, textSize, alignment, isUnderlined, false, 0, Typeface.DEFAULT, 0);
	}

	public int addLayout(String text, int textSize, Layout.Alignment alignment) {
		return addLayout(text, textSize, alignment, false, false, 0, Typeface.DEFAULT, 0);
	}

	public int addLayout(String text, int textSize) {
		return addLayout(text, textSize, Layout.Alignment.ALIGN_NORMAL, false, false, 0, Typeface.DEFAULT, 0);
	}
	
	/**
	 * Sums the heights of blocks that advance the line, raises the total to one past any drawable
	 * bottom that reaches it, then applies MIN_HEIGHT; e.g. text totalling 300 with a drawable
	 * bottom at 520 gives 521.
	 */
	public int calculateHeight() {
		int currentHeight = 0;
		for (int i=0;i<layouts.size();i++) {
			StaticLayout l = layouts.get(i);
			Boolean f = lineFeeds.get(i);
			if (f)
				currentHeight += l.getHeight();
		}
		
		for (Drawable d : drawables) {
			Rect bds = d.getBounds();
			if (currentHeight<=bds.bottom)
				currentHeight = bds.bottom+1;
		}
		
		return currentHeight<MIN_HEIGHT ? MIN_HEIGHT : currentHeight;
	}
	
	/**
	 * Ceiling division by the slice height: 1000 gives 2 parts, 1200 gives 3.
	 */
	public static int calculateNumberOfBitmapParts(int height) {
		if (height%MAX_BITMAP_PART_HEIGHT == 0)
			return height/MAX_BITMAP_PART_HEIGHT;
		else
			return (height/MAX_BITMAP_PART_HEIGHT)+1;			
	}
	
	public MyBitmap toBitmap(int bitmapPartIndex) {
		int height = calculateHeight();
		
		int bitmapStartY = bitmapPartIndex*MAX_BITMAP_PART_HEIGHT;
		int numberOfParts = calculateNumberOfBitmapParts(height);
		int partHeight;
		// Only the last slice may be shorter: for height 1200, part 2 starts at y 1000 and is 200
		// tall.
		if (bitmapPartIndex == numberOfParts-1) {
			partHeight = height%MAX_BITMAP_PART_HEIGHT == 0 ? MAX_BITMAP_PART_HEIGHT : height%MAX_BITMAP_PART_HEIGHT;
		} else {
			partHeight = MAX_BITMAP_PART_HEIGHT;
		}
		
		myBitmapBuffer.initializeBitmap(width, partHeight);
		Bitmap innerBitmap = myBitmapBuffer.getBitmap();
		Canvas c = new Canvas(innerBitmap);
		// Shifts the canvas up so whole-ticket coordinates map into this slice; anything outside
		// the bitmap is clipped.
		c.translate(0, -bitmapStartY);
		for (Drawable d : drawables) {
			d.draw(c);
		}
		
		int y = 0;
		for (int i=0;i<layouts.size();i++) {
			StaticLayout l = layouts.get(i);
			Boolean f = lineFeeds.get(i);
			int indentation = lineIndentations.get(i);
			// Each block is offset by margin and indentation, then the shift is undone so the
			// slice offset stays in place for the next item.
			c.translate(MARGIN+indentation, y);
			l.draw(c);
			c.translate(-MARGIN-indentation, -y);
			if (f) {
				y += l.getHeight();
			}
		}
			
		
		
		// The frame uses whole-ticket coordinates, so each slice shows only the edges that cross
		// it.
		c.drawLine(0, 0, width-1, 0, paint);
		c.drawLine(width-1, 0, width-1, height-1, paint);
		c.drawLine(0, 0, 0, height-1, paint);
		c.drawLine(0, height-1, width-1, height-1, paint);
		
		int size = 19;
		// A path from y 107 up to 0 at x 26 draws the text rotated, reading bottom to top, and it
		// lands only in the slice covering the top 107 pixels.
		Path path = new Path();
		path.moveTo(26, 107);
		path.lineTo(26, 0);
		TextPaint tp = new TextPaint(paint);
		tp.setTextSize(size);
		tp.setTextAlign(Paint.Align.LEFT);
		tp.setUnderlineText(false);
		tp.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
		c.drawTextOnPath("printing.example", path, 0, 0, tp);

		return myBitmapBuffer;
	}
	
	
	/**
	 * Height and part count are fixed when the generator is made, while each generateBitmap call
	 * measures the ticket again through toBitmap.
	 */
	public BitmapGenerator getBitmapGenerator() {
		final int height = calculateHeight();
		final int n = calculateNumberOfBitmapParts(height);
		return new BitmapGenerator() {
			
			@Override
			public MyBitmap generateBitmap(int index) {
				return toBitmap(index);
			}
			
			@Override
			public int getNumberOfBitmaps() {
				return n;
			}
		};
	}
	
	
	/**
	 * A pixel counts as black when its alpha is at least 127 and its RGB average is below 127; an
	 * opaque (100,100,100) is black.
	 */
	public static boolean isBlack(MyBitmap bitmap, int x, int y) {
		int color = bitmap.getPixel(x, y);
		
		final int alphaThreshold = 127;
		if (Color.alpha(color)<alphaThreshold)
			return false;
		
		final int colorThreshold = 127;
		return ((Color.red(color) + Color.green(color) + Color.blue(color))/3)<colorThreshold;
	}
	
	public boolean print(Producer producer) throws TicketToPrintException {
		try {
			BitmapGenerator bitmapGenerator = getBitmapGenerator();
			
			BitmapPrinter printer = BitmapPrinterFactory.generateBitmapPrinterByTypeName(producer.getPrinterAddressName(), producer.getPrinterType());
			printer.print(bitmapGenerator, producer.getNumberOfBeeps(), producer.getBeepDurationInMillis());
			
			return true;
		} catch (BitmapPrinterException e) {
			// Joins the exception chain into one line, such as "A: msg CAUSED BY B: msg", and logs
			// it at debug level.
			StringBuffer b = new StringBuffer();
			Throwable t = e;
			do {
				b.append(t.getClass().getSimpleName()+": ");
				b.append(t.getMessage());
				t = t.getCause();
				if (t!=null)
					b.append(" CAUSED BY ");
			} while(t!=null);
			MyAndroidLogger.getDefaultLogger().debug("Error printing ticket: "+b.toString());
			return false;
		} catch (Throwable e) {
			MyAndroidLogger.getDefaultLogger().error("Internal error on generating and printing ticket bitmap", e);
			throw new TicketToPrintException("Internal error on generating and printing ticket bitmap", e);
		}
		
	}
}
