/*
 * Static helpers for the game. They draw part of an image, optionally flipped or rotated, inside a
 * clip. They draw outlined and aligned text with a font picked per device, parse packed binary
 * resource files, keep one persistent record slot, and do small math. Loading the class runs
 * adjustFontSize, which ranks the three system font sizes by their real pixel height. setFontSize
 * then picks the smallest size and fills font and fontHeight, which getStringWidth, drawString and
 * drawAlignedString read. loadResources fills the three public byte tables, and loadImage and
 * findResource take data from resources or from the cache and fileNames parallel arrays.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameUtil {
	/**
	 * Font size constants ordered from the shortest to the tallest height as rendered on the
	 * device; set once by adjustFontSize while the class loads.
	 */
	private static int[] fontSizes;
	/**
	 * -1 means no font has been chosen yet; in that state font stays null and getStringWidth
	 * returns 0.
	 */
	private static int fontIndex = -1;
	public static Font font;
	public static int fontHeight;
	/**
	 * Filled by loadResources: one array per sprite, 7 bytes per part.
	 */
	public static byte[][] spriteData;
	/**
	 * Flat table of 6-byte entries filled by loadResources.
	 */
	public static byte[] indexData;
	/**
	 * One array per block, 4 bytes per entry, filled by loadResources.
	 */
	public static byte[][] pixelData;
	/**
	 * Parallel to fileNames: cache[i] holds the encoded image bytes that loadImage decodes for the
	 * name fileNames[i].
	 */
	private static byte[][] cache = null;
	private static String[] fileNames = null;
	private static Random random = new Random();
	static {
		// Runs at class load, so fontSizes is ready before any setFontSize call.
		adjustFontSize();
		int[] sineTable = {0, 4, 8, 13, 17, 22, 26, 31, 35, 40, 44, 48, 53, 57, 61, 66, 70, 74, 79, 83, 87, 91, 95, 100, 104,
				108, 112, 116, 120, 124, 127, 131, 135, 139, 143, 146, 150, 154, 157, 161, 164, 167, 171, 174, 177, 181,
				184, 187, 190, 193, 196, 198, 201, 204, 207, 209, 212, 214, 217, 219, 221, 223, 226, 228, 230, 232, 233,
				235, 237, 238, 240, 242, 243, 244, 246, 247, 248, 249, 250, 251, 252, 252, 253, 254, 254, 255, 255, 255,
				255, 255, 256};
	}
	
	public final static void log(String s) {
		System.out.println(s);
	}

	/**
	 * Clips to the target rectangle and shifts the whole image so that the region at (srcX, srcY)
	 * lands in it. The clip is replaced rather than intersected while drawing, then the caller's
	 * clip is put back.
	 */
	public static final void drawImage(Graphics graphics, Image image, int srcX, int srcY, int width, int height, int x, int y) {
		int clipX = graphics.getClipX();
		int clipY = graphics.getClipY();
		int clipWidth = graphics.getClipWidth();
		int clipHeight = graphics.getClipHeight();
		graphics.setClip(x, y, width, height);
		graphics.drawImage(image, x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
		graphics.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	public static final void drawImageTransformed(Graphics graphics, Image image, int srcX, int srcY, int width, int height, int x, int y, int transform) {
		DirectGraphics directGraphics = null;
		int clipX = graphics.getClipX();
		int clipY = graphics.getClipY();
		int clipWidth = graphics.getClipWidth();
		int clipHeight = graphics.getClipHeight();
		graphics.setClip(x, y, width, height);
		// Transform 0 draws like drawImage and needs no DirectGraphics.
		if (transform == 0) {
			graphics.drawImage(image, x - srcX, y - srcY, 0);
		} else if (transform != 0) {
			directGraphics = DirectUtils.getDirectGraphics(graphics);
			// Each case maps the caller's code to a DirectGraphics flip or rotation value and
			// moves the draw origin, so the chosen region lands in the clip after the whole image
			// is transformed. For example, case 2 is a horizontal flip (0x2000): with an image 64
			// wide, srcX 16 and width 16, x moves left by 64 - 16 - 16 = 32. Source columns 16..31
			// become flipped columns 32..47, which fall exactly at x..x+15.
			switch (transform) {
				case 1:
					transform = 0x4000;
					x -= srcX;
					y -= image.getHeight() - srcY - height;
					break;
				case 2:
					transform = 0x2000;
					x -= image.getWidth() - srcX - width;
					y -= srcY;
					break;
				case 3:
					transform = 180;
					x -= image.getWidth() - srcX - width;
					y -= image.getHeight() - srcY - height;
					break;
				case 5:
					transform = 270;
					x -= image.getHeight() - srcY - height;
					y -= srcX;
					break;
				case 6:
					transform = 90;
					x -= srcY;
					y -= image.getWidth() - srcX - width;
			}
			directGraphics.drawImage(image, x, y, 0, transform);
		}

		graphics.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	// The argument is not used; the first font size is always selected.
	public static final void setFontSize(int size) {
		// Only the first call does any work; once fontIndex is 0 the chosen font is kept.
		if (0 == fontIndex) {
			return;
		}
		fontIndex = 0;
		if (fontIndex == -1) {
			font = null;
			fontHeight = 0;
			return;
		}
		// fontSizes[0] is the size with the smallest measured height.
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, fontSizes[fontIndex]);
		fontHeight = font.getHeight();
	}

	public static final int getStringWidth(String text) {
		if (fontIndex == -1) {
			return 0;
		}
		return font.stringWidth(text);
	}

	// Each bit of mask selects one of the 3x3 offsets around (x, y), row by row.
	private static void drawStringOutline(Graphics graphics, String text, int x, int y, int color, int mask) {
		if (mask == 0) {
			return;
		}
		int drawX = x - 1;
		int drawY = y - 1;
		
		// Walks the nine positions from the top left: bit 1 is (x-1, y-1), bit 2 is (x, y-1), bit
		// 16 is (x, y) itself and bit 256 is (x+1, y+1). Higher bits are never read.
		int bit = 1;
		graphics.setColor(color);
		while (true) {
			if ((bit & mask) != 0) {
				// 16 | 4 is Graphics.TOP | Graphics.LEFT, so (x, y) is the text's top-left corner.
				graphics.drawString(text, drawX, drawY, 16 | 4);
			}
			bit <<= 1;
			drawX++;
			if (drawX > x + 1) {
				drawX = x - 1;
				drawY++;
				if (drawY > y + 1) {
					return;
				}
			}
		}
	}

	/**
	 * The low nine bits of flags choose where the text colour is drawn, and the next nine (flags
	 * >> 9) choose where the outline colour is drawn. The outline is drawn first so the text stays
	 * on top. For example, flags = (495 << 9) | 16 draws the outline at the eight neighbours and
	 * the text once in the centre.
	 */
	public static final void drawString(Graphics graphics, String text, int x, int y, int color, int outlineColor, int flags) {
		graphics.setFont(font);
		drawStringOutline(graphics, text, x, y, outlineColor, flags >> 9);
		drawStringOutline(graphics, text, x, y, color, flags);
	}

	/**
	 * align uses the Graphics anchor bits 4 LEFT, 8 RIGHT, 16 TOP and 32 BOTTOM; when an axis has
	 * no bit set, the text is centred on that axis.
	 */
	public static final void drawAlignedString(Graphics graphics, String text, int color, int outlineColor, int x, int y, int width, int height, int flags, int align) {
		int textWidth = getStringWidth(text);
		int textHeight = fontHeight;
		int drawX = 0;
		if ((align & 4) != 0) {
			drawX = x;
		} else if ((align & 8) != 0) {
			drawX = x + width - textWidth;
		} else {
			// Shift binds looser than minus, so this adds half the spare width: width 100 and text
			// width 40 give x + 30.
			drawX = x + (width - textWidth >> 1);
		}
		int drawY = 0;
		if ((align & 16) != 0) {
			drawY = y;
		} else if ((align & 32) != 0) {
			drawY = y + height - textHeight;
		} else {
			drawY = y + (height - textHeight >> 1);
		}
		drawString(graphics, text, drawX, drawY, color, outlineColor, flags);
	}

	/**
	 * Reads in order: a 2-byte count and 6 bytes per entry; then a 2-byte sprite count, each
	 * sprite a 1-byte part count and 7 bytes per part. Then a 1-byte block count, each block two
	 * 2-byte values that are read and dropped, a 1-byte entry count and 4 bytes per entry. All
	 * counts are little-endian, read through readInt.
	 */
	public static final void loadResources(String path) {
		// path.getClass() is String.class, so a path without a leading slash is resolved relative
		// to that class's package.
		InputStream in = path.getClass().getResourceAsStream(path);
		indexData = new byte[readInt(in, 2) * 6];
		readBytes(in, indexData, 0, indexData.length);
		spriteData = new byte[readInt(in, 2)][];
		for (int i = 0; i < spriteData.length; ++i) {
			int partCount = readInt(in, 1);
			spriteData[i] = new byte[partCount * 7];
			readBytes(in, spriteData[i], 0, spriteData[i].length);
		}
		pixelData = new byte[readInt(in, 1)][];
		for (int i = 0; i < pixelData.length; ++i) {
			readInt(in, 2);
			readInt(in, 2);
			int entryCount = readInt(in, 1);
			pixelData[i] = new byte[entryCount << 2];
			readBytes(in, pixelData[i], 0, pixelData[i].length);
		}
		try {
			in.close();
		} catch (IOException e) {
		}
	}

	/**
	 * Copies length bytes one read at a time; returns length, or -1 if a read throws.
	 */
	private static int readBytes(InputStream in, byte[] buffer, int offset, int length) {
		try {
			for (int i = 0; i < length; ++i) {
				buffer[i + offset] = (byte)in.read();
			}
			return length;
		} catch (Exception e) {
			return -1;
		}
	}

	// Reads a little-endian value of byteCount bytes.
	private static int readInt(InputStream in, int byteCount) {
		// With byteCount 2, the bytes 0x34 then 0x12 give 0x34 + (0x12 << 8) = 0x1234. Any
		// exception gives -1.
		try {
			int value = in.read();
			if (byteCount > 1) {
				value += in.read() << 8;
			}
			if (byteCount > 2) {
				value += in.read() << 16;
			}
			if (byteCount > 3) {
				value += in.read() << 24;
			}
			return value;
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * Builds an unsigned 16-bit value from the two bytes, then moves values above 32767 into the
	 * negative range to get a signed short. Example: low and high both (byte) 0xFF give 255 << 8
	 * plus -1 = 65279, plus 256 for the negative low byte = 65535, minus 65536 = -1.
	 */
	public static final int toShort(byte low, byte high) {
		int value = high;
		if (high < 0) {
			value += 256;
		}
		int result = (value << 8) + low;
		if (low < 0) {
			result += 256;
		}
		if (result > 32767) {
			result -= 65536;
		}
		return result;
	}

	/**
	 * Parses a packed file header: a 1-byte entry count, then for each entry a 1-byte name length,
	 * the name bytes, and a big-endian 2-byte offset and size. Offsets and sizes are only printed.
	 * The names are returned, or null if reading failed before the array was created.
	 */
	public static final String[] loadFileList(String path) {
		String[] names = null;
		int[] offsets = null;
		int[] sizes = null;
		try {
			InputStream in = path.getClass().getResourceAsStream(path);
			DataInputStream dataIn = new DataInputStream(in);
			int count = dataIn.readByte();
			names = new String[count];
			offsets = new int[count];
			sizes = new int[count];
			for (int i = 0; i < count; i++) {
				int nameLength = dataIn.readByte() & 65535;
				byte[] nameBytes = new byte[nameLength];
				dataIn.read(nameBytes);
				names[i] = new String(nameBytes);
				offsets[i] = dataIn.readShort() & 65535;
				sizes[i] = dataIn.readShort() & 65535;
			}
			dataIn.close();
		} catch (Exception e) {
			{
				String message = new StringBuffer().append("Error Load  '").append(path).append("' -_-!").toString();
				System.out.println(message);
				e.printStackTrace();
			}
		}
		if (names == null) {
			String message = new StringBuffer().append("Can not get FileList at '").append(path).append("' -_-!").toString();
			System.out.println(message);
		} else {
			System.out.println("FileList :");
			for (int i = 0; i < names.length; i++) {
				String message = new StringBuffer().append(" FileName:").append(names[i]).append(" Offset:").append(offsets[i]).append(" Size:").append(sizes[i]).append(" ^_^").toString();
				System.out.println(message);
			}
		}
		return names;
	}

	/**
	 * A path starting with '/' is loaded as an application resource, giving null on IOException.
	 * Any other path is matched by exact name in fileNames and decoded from the matching cache
	 * entry, or gives null when nothing matches.
	 */
	public static final Image loadImage(String path) {
		if (path.charAt(0) == '/') {
			Image image = null;
			try {
				image = Image.createImage(path);
			} catch (IOException e) {
				image = null;
			}
			return image;
		} else {
			for (byte index = 0; fileNames != null && index < fileNames.length; index++) {
				if (fileNames[index].equals(path)) {
					return Image.createImage(cache[index], 0, cache[index].length);
				}
			}
			return null;
		}
	}

	// Looks up an entry by name in a packed resource file and returns its data.
	public static final byte[] findResource(String path, String name) {
		byte[] data = null;
		
		InputStream in = null;
		DataInputStream dataIn = null;
		int count = 0;
		int nameLength = 0;
		int offset = 0;
		int size = 0;
		// position counts the bytes consumed from the start of the file, so skip(offset -
		// position) reaches the absolute offset stored in the header. Example: the count byte, a
		// name length, the name "a" and its 4 offset and size bytes leave position at 7; an offset
		// of 20 then skips 13 bytes.
		int position = 0;
		try {
			in = path.getClass().getResourceAsStream(path);
			dataIn = new DataInputStream(in);
			count = dataIn.readByte();
			position++;
			for (int i = 0; i < count; i++) {
				nameLength = dataIn.readByte();
				position++;
				byte[] nameBytes = new byte[nameLength];
				dataIn.read(nameBytes);
				position += nameLength;
				String entryName = new String(nameBytes);
				if (entryName.equals(name)) {
					offset = dataIn.readShort() & 65535;
					size = dataIn.readShort() & 65535;
					position += 4;
					dataIn.skip(offset - position);
					data = new byte[size];
					dataIn.read(data, 0, size);
					break;
				}
				// A non-matching entry's offset and size are skipped without being read.
				dataIn.skip(4L);
				position += 4;
			}
			dataIn.close();
		} catch (Exception e) {
			// On failure, data is null unless the matching entry's buffer had already been
			// allocated.
			return data;
		}
		return data;
	}

	/**
	 * Returns the bytes of record 1, creating the store if it is absent; gives null when the
	 * record is missing or any step throws.
	 */
	public static final byte[] loadRecord() {
		byte[] data = null;
		try {
			RecordStore store = RecordStore.openRecordStore("LoveArrow5603", true);
			try {
				data = store.getRecord(1);
			} catch (Exception e) {

			}
			store.closeRecordStore();
		} catch (Exception e) {

		}
		return data;
	}

	public static final void saveRecord(byte[] data) {
		try {
			RecordStore store = RecordStore.openRecordStore("LoveArrow5603", true);
			// An empty store first gets one record so that record id 1 exists for setRecord; any
			// exception is ignored.
			if (store.getNumRecords() > 0) {
			} else {
				store.addRecord(data, 0, data.length);
			}
			store.setRecord(1, data, 0, data.length);
			store.closeRecordStore();
		} catch (Exception e) {

		}
	}

	// Returns a copy with delta slots inserted (or removed if negative) at index.
	public static final int[] insertGap(int[] array, int index, int delta) {
		int length = array.length;
		int[] source = array;
		array = new int[length + delta];
		System.arraycopy(source, 0, array, 0, index);
		if (delta > 0) {
			System.arraycopy(source, index, array, index + delta, length - index);
		} else {
			System.arraycopy(source, index - delta, array, index, length + delta - index);
		}
		return array;
	}

	public final static int randomInt(int min, int max) {
		// >>> 1 clears the sign bit, so the remainder is never negative and the result lies in
		// min..max inclusive. For example, min 3 and max 5 give the value mod 3, plus 3.
		return (random.nextInt() >>> 1) % (max - min + 1) + min;
	}

	public final static boolean rectsOverlap(int x1, int y1, int width1, int height1, int x2, int y2, int width2, int height2) {
		// Compares doubled centre distances with summed sizes on each axis, so no halving is
		// needed. On x: x1 0, width1 10, x2 8, width2 4 give |10 - 20| = 10 < 14, which overlaps.
		// With x2 10 the value is 14, not less, so rectangles that only touch do not count.
		return Math.abs((x1 << 1) + width1 - ((x2 << 1) + width2)) < width1 + width2 && Math.abs((y1 << 1) + height1 - ((y2 << 1) + height2)) < height1 + height2;
	}

	// Orders the three font sizes by their actual height on the device.
	private static void adjustFontSize() {
		log("adjustFontSize start");
		int[] order = {0, 1, 2};
		int[] heights = new int[3];
		heights[0] = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight();
		heights[1] = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM).getHeight();
		heights[2] = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE).getHeight();
		// Finds the indices of the smallest and the tallest height; on a tie the earlier index is
		// kept.
		for (int i = 0; i < 3; i++) {
			if (heights[order[0]] > heights[i]) {
				order[0] = i;
			}
			if (heights[order[2]] < heights[i]) {
				order[2] = i;
			}
		}
		// Indices 0, 1 and 2 sum to 3, so the middle index is what remains. If all heights are
		// equal, both ends stay 0 and this gives 3, which the clamp turns into 2.
		order[1] = 3 - order[0] - order[2];
		if (order[1] < 0) {
			order[1] = 0;
		}
		if (order[1] > 2) {
			order[1] = 2;
		}
		int[] sizes = {Font.SIZE_SMALL, Font.SIZE_MEDIUM, Font.SIZE_LARGE};
		for (int i = 0; i < 3; i++) {
			order[i] = sizes[order[i]];
		}
		log("adjustFontSize end");
		fontSizes = order;
	}
}
