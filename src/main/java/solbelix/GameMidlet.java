package solbelix;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: reads the best scores through the ScoreScreen and shows the level grid.
 */
public final class GameMidlet extends MIDlet
{
	private RankScreen rankScreen;

	protected final void startApp()
	{
		// startApp runs again on each resume from pause, so the screen and its thread are built
		// only the first time.
		if (rankScreen == null)
			rankScreen = new RankScreen(this, new ScoreScreen(), getAppProperty("Score-Url"));
		Display.getDisplay(this).setCurrent(rankScreen);
	}

	protected final void pauseApp()
	{
	}

	protected final void destroyApp(boolean unconditional)
	{
	}
}
