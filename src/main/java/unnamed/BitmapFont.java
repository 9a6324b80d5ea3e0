package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Text drawn from animation 0 of an .AF file, which holds one frame per character of chars, in
 * that order. Every glyph is one frame wide; a character that is not in chars draws nothing.
 */
public final class BitmapFont
{
	private final SpriteSheet glyphs = new SpriteSheet();
	private final String chars;

	public BitmapFont(byte[] data, String chars, boolean flag)
	{
		glyphs.load(data, flag);
		this.chars = chars;
	}

	public final int stringWidth(String text)
	{
		// Every character counts, unknown ones too, at the width of animation 0's frames.
		return text.length() * glyphs.getFrameWidth(0);
	}

	public final void drawString(Graphics g, String text, int x, int y, int anchor)
	{
		for (int i = 0; i < text.length(); i++)
		{
			int frame = chars.indexOf(text.charAt(i));
			// An unknown character still takes its slot, leaving a gap.
			if (frame >= 0)
				glyphs.drawFrame(g, 0, frame, x + i * glyphs.getFrameWidth(0), y, anchor);
		}
	}
}
