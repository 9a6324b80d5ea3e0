package solbelix;

import javax.microedition.lcdui.Graphics;

final class ScoreRow
{
	int x;
	int y;
	
	private String rowNumberText;
	
	boolean isUnlocked;
	boolean highlighted;
	private int cellHeight;
	int stars;
	private final RankScreen screen;
		
	ScoreRow(RankScreen screen, Graphics graphics, int x, int y, boolean unlocked, int number, int stars)
	{
		this.screen = screen;
		this.highlighted = false;
		this.cellHeight = this.screen.sprites.getFrameHeight(0);
		this.x = x;
		this.y = y;
		this.isUnlocked = unlocked;
		this.rowNumberText = "" + number;
		this.stars = stars;
	}
	
	/**
	 * shiftX shifts the whole row horizontally; y is used as it is.
	 */
	final void draw(int shiftX)
	{
		// The number slot is sprite 0's frame width plus 2, and the number is centred in it. For
		// example, a width of 40 and text 10 wide puts the text at x + shiftX + 21 - 5 =
		// x + shiftX + 16.
		int numberSlotWidth = this.screen.sprites.getFrameWidth(0) + 2;
			
		if (this.isUnlocked)
		{
			this.screen.sprites.drawFrame(this.screen.graphics, 0, this.highlighted ? 1 : 0, this.x + shiftX, this.y, 0);
			this.screen.text.drawString(this.screen.graphics, this.rowNumberText, this.x + shiftX + numberSlotWidth / 2 - this.screen.text.stringWidth(this.rowNumberText) / 2, this.y + this.cellHeight / 4, 0);
			
			// There are always three star slots. A stars value above 3 shows three filled stars,
			// and 0 or less shows three empty ones. Filled stars shift 2 pixels per slot.
			for (int k = 0; k < 3; k++)
			{
				if (k < this.stars)
					this.screen.sprites.drawFrame(this.screen.graphics, 3, k, this.x + shiftX + (k << 1), this.y, 0);
				else 
					this.screen.sprites.drawFrame(this.screen.graphics, 2, k, this.x + shiftX, this.y, 0);
			}
		} 
		else
		{
			this.screen.sprites.drawFrame(this.screen.graphics, 1, 0, this.x + shiftX, this.y, 0);
		}
	}
}
