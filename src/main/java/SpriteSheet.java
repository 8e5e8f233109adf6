import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * An image strip of equal frames side by side, drawn so that the given point lies on the frame's
 * anchor.
 */
public final class SpriteSheet {

	private final Image image;
	private final int frameWidth;
	private final int anchorX;
	private final int anchorY;
	/**
	 * Counts the calls of drawFrame(Graphics, int, int) and is never reset.
	 */
	private int current;
	int frameCount;

	public SpriteSheet(String path, int frames, int anchorX, int anchorY) {
		image = Game.loadImage(path);
		frameCount = frames;
		// Integer division: a 96 px strip of 4 frames gives 24 px frames. Extra pixels are never
		// drawn.
		frameWidth = image.getWidth() / frames;
		this.anchorX = anchorX;
		this.anchorY = anchorY;
	}

	/** Frame numbers past the last one start again from the first. */
	public final void drawFrame(int frame, Graphics g, int x, int y) {
		g.drawRegion(image, frame % frameCount * frameWidth, 0, frameWidth, image.getHeight(), Sprite.TRANS_NONE,
				x - anchorX, y - anchorY, Graphics.LEFT | Graphics.TOP);
	}

	/** Draws the next frame at each call. */
	public final void drawFrame(Graphics g, int x, int y) {
		// frameCount is taken only through %, so the counter may grow past it.
		drawFrame(current++, g, x, y);
	}

	public final void drawAt(Graphics g, int x, int y) {
		drawFrame(0, g, x, y);
	}
}
