/*
 * Checks on the emulator that the grid opens levels only after their previous level has a best
 * score, that ScoreTable keeps the higher score and reads it back from the record store, and that
 * SpriteSheet draws a frame at the asked position. The grid and table tests clear the stored
 * scores first, since ScoreTable's array is static and shared between tests.
 */
package solbelix;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import unnamed.SpriteSheet;

public class GridTest
{
	@Test
	public void gridOpensTheNextLevelOnceTheLevelBeforeHasABestScore() throws Exception
	{
		Emulator.clearScores();
		RankScreen screen = Emulator.startGame();
		Image frame = Emulator.frame(screen);
		assertTrue(screen.rows[0].isUnlocked && screen.rows[0].highlighted);
		assertFalse(screen.rows[1].isUnlocked);
		// On a fresh table only level 1 is open; its cell starts at (30, 20) and level 2's at
		// (130, 20).
		assertEquals(0x6EA0FF, Emulator.pixel(frame, 60, 40));	// level 1: highlighted cell
		assertEquals(0x5A5A5A, Emulator.pixel(frame, 160, 40));	// level 2: locked cell
		Emulator.press(screen, Canvas.RIGHT);
		// The step to level 2 is refused because rows[1].isUnlocked is false.
		assertEquals(0, screen.highlighted);

		// Stars are best * 3 / (200 * gadgets); with level 1's four gadgets, 800 * 3 / 800 = 3.
		ScoreTable.recordScore(1, 800);
		// Holding the screen's lock keeps the painting thread out while the rows are rebuilt and
		// read.
		synchronized (screen)
		{
			screen.showGrid();
			assertTrue(screen.rows[1].isUnlocked);
			assertFalse(screen.rows[2].isUnlocked);
			assertEquals(3, screen.rows[0].stars);
			Emulator.press(screen, Canvas.RIGHT);
			assertEquals(1, screen.highlighted);
			assertTrue(screen.rows[1].highlighted && !screen.rows[0].highlighted);
		}
		frame = Emulator.frame(screen);
		// The star colour is read inside level 1's cell, which begins at (30, 20).
		assertEquals(0xFFDC00, Emulator.pixel(frame, 30 + 4 + 2, 20 + 2));	// a filled star on level 1
		assertEquals(0x2850C8, Emulator.pixel(frame, 60, 40));
	}

	@Test
	public void scoreTableKeepsTheHigherScoreAcrossANewTable() throws Exception
	{
		Emulator.clearScores();
		ScoreTable.recordScore(3, 500);
		// The lower score returns early and leaves 500.
		ScoreTable.recordScore(3, 200);
		assertEquals(500, ScoreTable.getBestScore(3));
		// A new table re-reads the record written by recordScore, so 500 must have been stored.
		new ScoreTable();
		assertEquals(500, ScoreTable.getBestScore(3));
		assertEquals(0, ScoreTable.getBestScore(0));
		assertEquals(500, ScoreScreen.totalBestScore());
	}

	@Test
	public void sheetDrawsTheFrameWhereItIsAsked()
	{
		Emulator.start();
		SpriteSheet sheet = new SpriteSheet();
		sheet.load(SpriteSheet.readResource("/levels.AF"), true);
		Image image = Image.createImage(200, 200);
		sheet.drawFrame(image.getGraphics(), 1, 0, 100, 50, 0);
		sheet.drawFrame(image.getGraphics(), 3, 2, 10, 20, 0);
		assertEquals(0x5A5A5A, Emulator.pixel(image, 100, 50));
		// The test expects frame 0 of animation 1 to cover x 100 to 179 and y 50 to 105, 80 by 56
		// pixels; the unpainted mutable image is white.
		assertEquals(0x5A5A5A, Emulator.pixel(image, 179, 105));
		assertEquals(0xFFFFFF, Emulator.pixel(image, 99, 50));
		assertEquals(0xFFFFFF, Emulator.pixel(image, 180, 106));
		assertEquals(0xFFDC00, Emulator.pixel(image, 10, 20));
		assertEquals(0xFFFFFF, Emulator.pixel(image, 22, 32));
	}
}
