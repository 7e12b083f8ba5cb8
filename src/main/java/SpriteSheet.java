/*
 * Holds one image and a fixed number of rectangular frames cut from it. Frames are filled in order
 * by addDefaultFrame, addFrame or addFrameGrid, then drawn through GameUtil's clipped drawing
 * helpers.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSheet {
	private Image image;
	/**
	 * One row per frame: x, y, width and height within the image; rows not yet filled are all
	 * zero.
	 */
	private int[][] frames;
	/**
	 * Number of frames filled so far; the next frame goes at this index while it is below count.
	 */
	private int added;
	public int count;

	public SpriteSheet(Image image, int count) {
		this.count = count;
		frames = new int[count][4];
		added = 0;
		this.image = image;
	}

	/**
	 * A stored width of 0 stands for the full image width.
	 */
	public final int getFrameWidth(int frame) {
		if (frames[frame][2] == 0) {
			return image.getWidth();
		}
		return frames[frame][2];
	}

	public final int getFrameHeight(int frame) {
		if (frames[frame][3] == 0) {
			return image.getHeight();
		}
		return frames[frame][3];
	}

	/**
	 * Returns false once every slot is filled, including when this call fills the last one. With
	 * no image, a 1x1 image is created and the frame row stays zero.
	 */
	public final boolean addDefaultFrame() {
		if (added < count) {
			if (image == null) {
				image = Image.createImage(1, 1);

			} else {
				frames[added][0] = 0;
				frames[added][1] = 0;
				frames[added][2] = image.getWidth();
				frames[added][3] = image.getHeight();
			}
			++added;
		}
		if (added >= count) {
			return false;
		}
		return true;
	}

	public final boolean addFrame(int x, int y, int width, int height) {
		if (added < count) {
			// A non-positive size falls back to a frame covering the whole image.
			if ((width <= 0) || (height <= 0)) {
				if (image == null) {
					image = Image.createImage(1, 1);
				} else {
					frames[added][0] = 0;
					frames[added][1] = 0;
					frames[added][2] = image.getWidth();
					frames[added][3] = image.getHeight();
				}
			} else {
				frames[added][0] = x;
				frames[added][1] = y;
				frames[added][2] = width;
				frames[added][3] = height;
			}
			++added;
		}
		if (added >= count) {
			return false;
		}
		return true;
	}

	/**
	 * Cuts frames row by row: a 64x32 region with 16x16 frames adds 2 rows of 4. Stops as soon as
	 * addFrame reports the sheet full.
	 */
	public final void addFrameGrid(int x, int y, int width, int height, int frameWidth, int frameHeight) {
		if (added < count) {
			for (int row = 0; row < height / frameHeight; ++row) {
				for (int column = 0; column < width / frameWidth; ++column) {
					if (!addFrame(x + frameWidth * column, y + frameHeight * row, frameWidth, frameHeight)) {
						return;
					}
				}
			}
		}
	}

	public final void drawFrame(Graphics graphics, int frame, int x, int y) {
		GameUtil.drawImage(graphics, image, frames[frame][0], frames[frame][1], frames[frame][2], frames[frame][3], x, y);
	}

	public final void drawFrameTransformed(Graphics graphics, int frame, int x, int y, int transform) {
		GameUtil.drawImageTransformed(graphics, image, frames[frame][0], frames[frame][1], frames[frame][2], frames[frame][3], x, y, transform);
	}
}
