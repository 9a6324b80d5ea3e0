/*
 * Plays levels through key presses on the emulator and checks scoring, misses, the bonus, the
 * stored best and the unlocking of the next level. openLevelOne starts from cleared scores and
 * fires on level 1. aim steps the aim 5 degrees per key, LEFT raising it, and shootAll aims at
 * each remaining gadget in turn until the level ends. A last test follows two gadgets of level 8
 * frame by frame to their turning points.
 */
package solbelix;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class PlayTest
{
	private static RankScreen openLevelOne() throws Exception
	{
		Emulator.clearScores();
		RankScreen screen = Emulator.startGame();
		Emulator.press(screen, Canvas.FIRE);
		// One painted frame moves the gadgets once and confirms that FIRE on the grid opened a
		// level.
		Emulator.frame(screen);
		assertEquals(RankScreen.PLAY, screen.state);
		return screen;
	}

	private static void aim(RankScreen screen, int angle)
	{
		// The aim moves in 5 degree steps, so it settles on angle or just below it: from 90 toward
		// 132 it rises to 135 and then drops to 130.
		while (screen.aim < angle)
			Emulator.press(screen, Canvas.LEFT);
		while (screen.aim > angle)
			Emulator.press(screen, Canvas.RIGHT);
	}

	// Turns the aim to the nearest step of 5 degrees toward the first active gadget, and fires.
	private static void shootAll(RankScreen screen) throws Exception
	{
		// At most 40 shots; the loop ends early once the last gadget is stopped and shoot sets
		// PANEL.
		for (int shot = 0; shot < 40 && screen.state == RankScreen.PLAY; shot++)
		{
			// The lock keeps the painting thread from moving gadgets between measuring the angle
			// and firing.
			synchronized (screen)
			{
				SparkOrbit target = null;
				for (SparkOrbit gadget : screen.gadgets)
					if (gadget.active && target == null)
						target = gadget;
				// Angle from the launch point (320, 360) to the gadget's centre, 12 pixels in from
				// its corner, with y flipped because screen y grows downward, as shoot does.
				double angle = Math.toDegrees(Math.atan2(360 - target.y - 12, target.x + 12 - 320));
				// Rounds to the nearest 5 degrees, so 47.3 becomes 45; a shot that then passes
				// more than 12 pixels from the centre is a miss and the loop tries again.
				aim(screen, 5 * (int) Math.round(angle / 5));
				Emulator.press(screen, Canvas.FIRE);
			}
			Emulator.frame(screen);
		}
	}

	@Test
	public void playsLevelOneToThePanelAndOpensLevelTwo() throws Exception
	{
		RankScreen screen = openLevelOne();
		assertEquals(4, screen.gadgets.length);
		shootAll(screen);
		assertEquals(RankScreen.PANEL, screen.state);
		// Each stopped gadget adds 100, so four give 400.
		assertEquals(400, screen.levelScore);
		// The bonus is 100 per gadget less the misses, never below 0.
		assertEquals(Math.max(0, 100 * (4 - screen.misses)), screen.bonus);
		assertEquals(400 + screen.bonus, ScoreTable.getBestScore(1));
		assertEquals(0xFFFFFF, Emulator.pixel(Emulator.frame(screen), 200, 280));	// the panel's separator

		// Any key on the score panel goes back to the grid.
		Emulator.press(screen, Canvas.UP);
		assertEquals(RankScreen.GRID, screen.state);
		assertTrue(screen.rows[1].isUnlocked);
		// Stars for level 1 are the stored total * 3 / 800, e.g. 800 gives 3.
		assertEquals((400 + screen.bonus) * 3 / 800, screen.rows[0].stars);
	}

	@Test
	public void shotStopsTheNearestGadgetOnItsLineAndMissesCostTheBonus() throws Exception
	{
		RankScreen screen = openLevelOne();
		synchronized (screen)
		{
			// At the starting aim of 90 degrees no gadget's centre lies within 12 pixels of the
			// line.
			Emulator.press(screen, Canvas.FIRE);	// straight up, between the gadgets
			assertEquals(1, screen.misses);
			Image frame = Emulator.frame(screen);
			// shoot sets four beam frames, so the miss's beam is still drawn on the next paint.
			assertEquals(0xFFFF00, Emulator.pixel(frame, 320, 330));	// the beam of the miss

			// At 130 degrees both gadgets lie on the line, and shoot keeps the one with the
			// smaller distance along it.
			aim(screen, 130);	// level 1's second gadget, with the first one farther along the line
			Emulator.press(screen, Canvas.FIRE);
			assertFalse(screen.gadgets[1].active);
			assertTrue(screen.gadgets[0].active);
			assertEquals(100, screen.levelScore);
			for (int i = 0; i < 4; i++)
			{
				aim(screen, 90);
				Emulator.press(screen, Canvas.FIRE);
			}
			// One miss before and four here make five, so 100 * (4 - 5) is negative and the bonus
			// becomes 0.
			assertEquals(5, screen.misses);
		}
		shootAll(screen);
		assertEquals(RankScreen.PANEL, screen.state);
		assertEquals(0, screen.bonus);
		assertEquals(400, ScoreTable.getBestScore(1));
	}

	@Test
	public void levelEightsGadgetsTurnBackAtTheEndsOfTheirSpans() throws Exception
	{
		Emulator.clearScores();
		for (int level = 1; level <= 7; level++)
			ScoreTable.recordScore(level, 100);
		RankScreen screen = Emulator.startGame();
		synchronized (screen)
		{
			// DOWN adds 6 and RIGHT adds 1 to the highlighted index, 0 to 7, which is level 8.
			Emulator.press(screen, Canvas.DOWN);
			Emulator.press(screen, Canvas.RIGHT);
			Emulator.press(screen, Canvas.FIRE);
			assertEquals(8, screen.level);
			SparkOrbit sweep = screen.gadgets[0], swing = screen.gadgets[4];
			int maxSweep = 0, maxSwing = 0;
			for (int i = 0; i < 150; i++)
			{
				Emulator.frame(screen);
				maxSweep = Math.max(maxSweep, sweep.x);
				maxSwing = Math.max(maxSwing, swing.x);
				if (i == 95)
					assertEquals(115, sweep.x);		// type 2 back at its start, 3 pixels a frame
			}
			assertEquals(115 + 24 * 6, maxSweep);	// type 2 from 18% of the width, length 24
			// 28% of 640 is 179, and 150 * cos 315 degrees rounds down to 106.
			assertEquals(179 + 106, maxSwing);		// type 4 from 28%, a 25 * 6 pixel arm at 315 degrees
			assertEquals(179, swing.x);				// and back, 2 pixels a frame
		}
		Graphics g = Image.createImage(640, 360).getGraphics();
		// Arguments as openLevel passes a type 4 row: mode 0, length 25, speed 2, mode 0 flag
		// true, angle 0, type 4.
		SparkOrbit flat = new SparkOrbit(g, 0, 100, 100, 25, 2, true, 0, 4);	// a type 4 arm at 0 degrees
		for (int i = 0; i < 75; i++)
			flat.swingOrbit(g);
		// The test expects 75 steps of 2 pixels to reach the full 150-pixel arm.
		assertEquals(100 + 25 * 6, flat.x);
	}
}
