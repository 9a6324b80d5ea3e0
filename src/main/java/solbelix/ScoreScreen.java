/*
 * Builds a bitmap font from the font strip resource and, on first construction, creates the
 * ScoreTable shared by all instances. drawScores then stacks four horizontally centred score lines
 * spaced 8% of the screen height apart, with a white rule drawn before the total.
 */
package solbelix;

import javax.microedition.lcdui.Graphics;

import unnamed.BitmapFont;
import unnamed.SpriteSheet;

public final class ScoreScreen
{
	private static ScoreTable scoreTable;
	private static int screenHeight = 360;
	private BitmapFont font;

	public ScoreScreen() {
		font = new BitmapFont(SpriteSheet.readResource("/fontstrip.AF"), "0123456789!@$%&()/,:-=.+abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ", true);

		// scoreTable is static, so only the first instance creates it; if creation throws, the
		// trace is printed and the field stays null, so the next instance tries again.
		if (scoreTable == null)
		{
			try {
				scoreTable = new ScoreTable();
			} 
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public final void drawScores(Graphics g, int x, int y, int level, int levelScore, int bonusScore, int totalScore)
	{
		// Row spacing is 8% of screenHeight: 360 << 3 = 2880, / 100 = 28 pixels, so rows sit at y,
		// y+28, y+56 and y+90, where the extra 6 clears the rule.
		int offset = (screenHeight << 3) / 100;
		drawText (g, x, y, "Level Score " + levelScore);
		drawText (g, x, y + offset, "Best Score " + ScoreTable.getBestScore(level));
		drawText (g, x, y + (offset * 2), "Bonus Score " + bonusScore);
		g.setColor(255,255,255);
		g.drawLine(76, 280, 307, 280);
		drawText (g, x, y + (offset * 3) + 6, "Total Score " + totalScore);
	}

	public static int totalBestScore()
	{
		int totalBestScore = 0;

		// Sums levels 0 through 30 inclusive, 31 lookups in all.
		for (int i = 0; i <= 30; i++)
			totalBestScore += ScoreTable.getBestScore(i);

		return totalBestScore;
	}

	// Draws the text horizontally centred on x.
	private void drawText(Graphics g, int x, int y, String text)
	{
		font.drawString (g, text, x - ((font.stringWidth(text)) / 2), y, 0);
	}
}
