package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One animation of a SpriteSheet, played frame by frame.
 */
public final class Sprite
{
	private final SpriteSheet sheet;
	private final int anim;
	private int frame = 0;

	public Sprite(SpriteSheet sheet, int anim)
	{
		this.sheet = sheet;
		this.anim = anim;
	}

	// Draws the current frame and, when animate is true, steps to the next one, wrapping.
	public final void draw(Graphics g, int x, int y, int anchor, boolean animate)
	{
		// Draws before stepping, so the first call shows frame 0. The modulo wraps back to 0 after
		// the last frame.
		sheet.drawFrame(g, anim, frame, x, y, anchor);
		if (animate)
			frame = (frame + 1) % sheet.getFrameCount(anim);
	}
}
