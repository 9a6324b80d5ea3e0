package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A strip of animations read from an .AF file: one byte for the number of animations, then three
 * bytes for each one (frame count, frame width, frame height), then a PNG in which each animation
 * is one row of frames, the rows in order from the top.
 */
public final class SpriteSheet
{
	private int[] frameCounts, frameWidths, frameHeights, rowTops;
	private Image image;

	public SpriteSheet()
	{
	}

	// Reads one of the game's resources whole; null when it cannot be read.
	public static byte[] readResource(String name)
	{
		InputStream is = SpriteSheet.class.getResourceAsStream(name);
		try
		{
			ByteArrayOutputStream bStrm = new ByteArrayOutputStream();
			byte[] chunk = new byte[1500];
			int read;
			while ((read = is.read(chunk)) != -1)
				bStrm.write(chunk, 0, read);
			is.close();
			return bStrm.toByteArray();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}
	}

	public final void load(byte[] data, boolean flag)
	{
		// Bytes are masked to 0 to 255. The header is 1 + 3 * count bytes, then the PNG: with two
		// animations, the PNG starts at byte 7.
		int count = data[0] & 0xFF;
		frameCounts = new int[count];
		frameWidths = new int[count];
		frameHeights = new int[count];
		rowTops = new int[count];
		int top = 0;
		for (int i = 0; i < count; i++)
		{
			frameCounts[i] = data[1 + i * 3] & 0xFF;
			frameWidths[i] = data[2 + i * 3] & 0xFF;
			frameHeights[i] = data[3 + i * 3] & 0xFF;
			// Rows stack downward, each top being the sum of the earlier heights: heights 20 and
			// 30 give tops 0 and 20.
			rowTops[i] = top;
			top += frameHeights[i];
		}
		image = Image.createImage(data, 1 + count * 3, data.length - 1 - count * 3);
	}

	public final int getFrameCount(int anim)
	{
		return frameCounts[anim];
	}

	public final int getFrameWidth(int anim)
	{
		return frameWidths[anim];
	}

	public final int getFrameHeight(int anim)
	{
		return frameHeights[anim];
	}

	public final void drawFrame(Graphics g, int anim, int frame, int x, int y, int anchor)
	{
		// Frame n of a row starts n frame widths from the left, and transform 0 draws it unturned.
		g.drawRegion(image, frame * frameWidths[anim], rowTops[anim], frameWidths[anim], frameHeights[anim], 0, x, y, anchor);
	}
}
