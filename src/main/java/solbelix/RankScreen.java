package solbelix;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import unnamed.BitmapFont;
import unnamed.SpriteSheet;

/**
 * The game's one Canvas: the level grid, a level being played with its score panel, and the online
 * scores view. Everything is drawn into an off-screen image, about every 50 ms.
 */
public final class RankScreen extends Canvas implements Runnable, CommandListener
{
	/**
	 * Everything is laid out for this fixed frame, which is drawn at 0,0 whatever size the real
	 * screen is.
	 */
	private static final int WIDTH = 640, HEIGHT = 360;
	/**
	 * Shots start at the bottom centre. Screen y grows downward, so the angle maths flips dy to
	 * make up positive.
	 */
	private static final int LAUNCH_X = WIDTH / 2, LAUNCH_Y = HEIGHT;
	/**
	 * In PANEL the finished level still moves and draws behind the score panel.
	 */
	static final int GRID = 0, PLAY = 1, PANEL = 2, SCORES = 3;

	final Graphics graphics;
	final SpriteSheet sprites = new SpriteSheet();
	/**
	 * The n-th frame of the font strip must be the n-th character of this string.
	 */
	final BitmapFont text = new BitmapFont(SpriteSheet.readResource("/fontstrip.AF"), "0123456789!@$%&()/,:-=.+abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ", true);

	private final Image buffer = Image.createImage(WIDTH, HEIGHT);
	private final MIDlet midlet;
	private final ScoreScreen scoreScreen;
	private final String scoreUrl;
	private final Command exitCommand = new Command("Exit", Command.EXIT, 1);
	private final Command scoresCommand = new Command("Scores", Command.SCREEN, 1);
	private final Command backCommand = new Command("Back", Command.BACK, 1);
	private final Command submitCommand = new Command("Submit", Command.SCREEN, 1);
	final Command okCommand = new Command("OK", Command.OK, 1);
	final TextBox nameBox = new TextBox("Name", "", 12, TextField.ANY);

	int state;
	/**
	 * Thirty levels in a 6 by 5 grid. rows[i] is level i + 1, matching ScoreTable's index 1 to 30.
	 */
	final ScoreRow[] rows = new ScoreRow[30];
	int highlighted = 0;

	int level, levelScore, bonus, misses, aim;
	SparkOrbit[] gadgets;
	private int beamFrames, beamX, beamY;

	RankScreen(MIDlet midlet, ScoreScreen scoreScreen, String scoreUrl)
	{
		this.midlet = midlet;
		this.scoreScreen = scoreScreen;
		this.scoreUrl = scoreUrl;
		graphics = buffer.getGraphics();
		sprites.load(SpriteSheet.readResource("/levels.AF"), true);
		setFullScreenMode(true);
		addCommand(exitCommand);
		setCommandListener(this);
		nameBox.addCommand(okCommand);
		nameBox.setCommandListener(this);
		showGrid();
		// Started last so the first repaint finds the grid built. Gadgets move once per paint, so
		// their speed follows this 50 ms rate.
		new Thread(this).start();
	}

	public final void run()
	{
		while (true)
		{
			repaint();
			try
			{
				Thread.sleep(50);
			}
			catch (InterruptedException e)
			{
				return;
			}
		}
	}

	// Builds the grid: a level is open when it is level 1 or its previous level has a best score.
	final void showGrid()
	{
		for (int i = 0; i < rows.length; i++)
		{
			// Integer stars: the best score times 3 over the level's top, 200 per gadget (100 for
			// the hit plus 100 bonus). With 4 gadgets, 800 gives 3 and 400 gives 1.
			int stars = ScoreTable.getBestScore(i + 1) * 3 / (200 * HighScores.layouts[i].length);
			// Cells are 100 by 66 apart from 30,20. getBestScore(i) is the previous level, since
			// level numbers are i + 1.
			rows[i] = new ScoreRow(this, graphics, 30 + (i % 6) * 100, 20 + (i / 6) * 66, i == 0 || ScoreTable.getBestScore(i) > 0, i + 1, stars);
		}
		// The new rows lose the mark, so it is set again from the kept index.
		rows[highlighted].highlighted = true;
		setState(GRID, scoresCommand, null);
	}

	private void setState(int state, Command first, Command second)
	{
		// All three go first so only this state's commands show. Exit stays in every state.
		removeCommand(scoresCommand);
		removeCommand(backCommand);
		removeCommand(submitCommand);
		if (first != null)
			addCommand(first);
		if (second != null)
			addCommand(second);
		this.state = state;
	}

	// One SparkOrbit per row of the level's layout: type, mode, x %, y %, speed, length, angle.
	private void openLevel(int n)
	{
		// The first SparkOrbit loads the gadget and spark art into the shared sheets, once.
		if (SparkOrbit.electricSprite == null)
			new SparkOrbit(graphics);
		int[][] layout = HighScores.layouts[n - 1];
		gadgets = new SparkOrbit[layout.length];
		for (int i = 0; i < layout.length; i++)
		{
			int[] row = layout[i];
			// Percent of the frame, truncated: 18 % of 640 gives 115.
			int x = row[2] * WIDTH / 100, y = row[3] * HEIGHT / 100;
			if (row[0] == 1)
				gadgets[i] = new SparkOrbit(graphics, row[1], x, y, row[1] == 1, row[0]);
			else if (row[0] == 4)
				gadgets[i] = new SparkOrbit(graphics, row[1], x, y, row[5], row[4], row[1] == 0, row[6], row[0]);
			else
				gadgets[i] = new SparkOrbit(graphics, row[1], x, y, row[5], row[4], row[1] == 0, row[0]);
		}
		level = n;
		levelScore = 0;
		misses = 0;
		// 90 degrees points straight up, and angles grow counter-clockwise.
		aim = 90;
		beamFrames = 0;
		setState(PLAY, null, null);
	}

	// Stops the nearest active gadget ahead whose centre lies within half a gadget of the aim line.
	private void shoot()
	{
		int half = Config.MAX_SIZE / 2;
		double cos = Math.cos(Math.toRadians(aim)), sin = Math.sin(Math.toRadians(aim));
		SparkOrbit target = null;
		double nearest = 0;
		for (int i = 0; i < gadgets.length; i++)
		{
			// The gadget centre relative to the launch point, with dy positive upward.
			double dx = gadgets[i].x + half - LAUNCH_X, dy = LAUNCH_Y - gadgets[i].y - half;
			// along is the distance along the aim and the next test's term is the distance off the
			// line. At 90 degrees they are dy and |dx|, and along > 0 skips gadgets behind the
			// launcher.
			double along = dx * cos + dy * sin;
			if (gadgets[i].active && along > 0 && Math.abs(dx * sin - dy * cos) <= half && (target == null || along < nearest))
			{
				target = gadgets[i];
				nearest = along;
			}
		}
		// The beam shows for four paints.
		beamFrames = 4;
		if (target == null)
		{
			misses++;
			// A miss draws the beam a full frame width out, past any edge.
			beamX = LAUNCH_X + (int) (cos * WIDTH);
			beamY = LAUNCH_Y - (int) (sin * WIDTH);
			return;
		}
		target.active = false;
		levelScore += 100;
		beamX = target.x + half;
		beamY = target.y + half;
		for (int i = 0; i < gadgets.length; i++)
			if (gadgets[i].active)
				return;
		// 100 per gadget less 100 per miss, never negative: 4 gadgets and 1 miss give 300.
		bonus = Math.max(0, 100 * (gadgets.length - misses));
		// Only a higher total is kept, so a replay never lowers a level's best or its stars.
		ScoreTable.recordScore(level, levelScore + bonus);
		// Set directly, so the commands stay as they were in PLAY: none.
		state = PANEL;
	}

	/**
	 * Synchronized with paint and commandAction, since paint moves the gadgets that shoot reads
	 * and showGrid rebuilds rows. On the panel, any key but the left soft key goes back to the
	 * grid.
	 */
	protected final synchronized void keyPressed(int keyCode)
	{
		int action = getGameAction(keyCode);
		// In full screen the soft keys reach keyPressed instead of the commands: the left one is
		// Exit, or Back in the scores view, and the right one Scores on the grid, or Submit there.
		if (keyCode == -6)
			commandAction(state == SCORES ? backCommand : exitCommand, this);
		else if (keyCode == -7 && (state == GRID || state == SCORES))
			commandAction(state == GRID ? scoresCommand : submitCommand, this);
		else if (state == GRID)
		{
			// There are six cells per row, so up and down move by 6.
			int step = action == LEFT ? -1 : action == RIGHT ? 1 : action == UP ? -6 : action == DOWN ? 6 : 0;
			// FIRE needs no lock check: the highlight starts on level 1 and only moves onto
			// unlocked cells.
			if (action == FIRE)
				openLevel(highlighted + 1);
			else if (step != 0 && highlighted + step >= 0 && highlighted + step < rows.length && rows[highlighted + step].isUnlocked)
			{
				rows[highlighted].highlighted = false;
				highlighted += step;
				rows[highlighted].highlighted = true;
			}
		}
		else if (state == PLAY)
		{
			// With counter-clockwise angles, LEFT turns the aim left.
			if (action == LEFT)
				aim += 5;
			else if (action == RIGHT)
				aim -= 5;
			else if (action == FIRE)
				shoot();
		}
		else if (state == PANEL)
			showGrid();
	}

	protected final synchronized void paint(Graphics g)
	{
		graphics.setColor(0, 0, 0);
		graphics.fillRect(0, 0, WIDTH, HEIGHT);
		graphics.setColor(255, 255, 255);
		if (state == GRID)
		{
			for (int i = 0; i < rows.length; i++)
				rows[i].draw(0);
		}
		else if (state == SCORES)
			drawScoresView();
		else
		{
			for (int i = 0; i < gadgets.length; i++)
				move(gadgets[i]);
			// A 40-pixel marker along the current aim.
			graphics.drawLine(LAUNCH_X, LAUNCH_Y, LAUNCH_X + (int) (Math.cos(Math.toRadians(aim)) * 40), LAUNCH_Y - (int) (Math.sin(Math.toRadians(aim)) * 40));
			if (beamFrames > 0)
			{
				beamFrames--;
				SparkOrbit.drawSparks(graphics, aim, LAUNCH_X, LAUNCH_Y, beamX, beamY);
			}
			if (state == PANEL)
				scoreScreen.drawScores(graphics, 191, 200, level, levelScore, bonus, levelScore + bonus);
		}
		// Drawn off-screen and then copied in one step, so a frame never shows half drawn.
		g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	// The online scores: Loading until the list reply has come, or the failure when none came.
	private void drawScoresView()
	{
		// uploaded is set after a submit. Clearing it first makes the list fetch once per upload.
		if (HighScores.uploaded)
		{
			HighScores.uploaded = false;
			fetchList();
		}
		text.drawString(graphics, "Your best " + ScoreScreen.totalBestScore(), 20, 10, 0);
		// Entries go in two columns of 15, 320 pixels apart, 20 pixels a line.
		int[] ranks = HighScores.ranks;
		if (HighScores.noData)
			text.drawString(graphics, "No scores: the server could not be reached", 20, 40, 0);
		else if (ranks == null)
			text.drawString(graphics, "Loading", 20, 40, 0);
		else
			for (int i = 0; i < ranks.length; i++)
				text.drawString(graphics, ranks[i] + " " + HighScores.names[i] + " " + HighScores.scores[i] + " " + HighScores.countries[i], 20 + (i / 15) * 320, 40 + (i % 15) * 20, 0);
	}

	// ScoreFetcher allocates ranks last, so once it is set again the other arrays are this reply's.
	private void fetchList()
	{
		HighScores.ranks = null;
		HighScores.noData = false;
		new ScoreFetcher(scoreUrl + "?list=" + HighScores.defaultCount, false).load(0);
	}

	public final synchronized void commandAction(Command c, Displayable d)
	{
		if (c == exitCommand)
			midlet.notifyDestroyed();
		else if (c == scoresCommand)
		{
			// The list is asked for again on every entry to the view.
			fetchList();
			setState(SCORES, backCommand, submitCommand);
		}
		else if (c == backCommand)
			showGrid();
		else if (c == submitCommand)
			Display.getDisplay(midlet).setCurrent(nameBox);
		else if (c == okCommand)
		{
			// Letters and digits only, so the name goes into the URL as it is.
			String name = nameBox.getString();
			// For example, "Zoe d-9!" keeps "Zoed9".
			StringBuffer kept = new StringBuffer();
			for (int i = 0; i < name.length(); i++)
			{
				char ch = name.charAt(i);
				if ((ch >= '0' && ch <= '9') || (ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z'))
					kept.append(ch);
			}
			// The region part of a locale such as en-US; empty where there is none.
			String locale = System.getProperty("microedition.locale");
			// Characters from index 3 on: "de-DE" gives "DE", and a bare "en" gives "".
			String country = (locale != null && locale.length() > 3) ? locale.substring(3) : "";
			new ScoreFetcher(scoreUrl + "?name=" + kept + "&score=" + ScoreScreen.totalBestScore() + "&country=" + country, false).load(1);
			// Back to the scores view, which fetches the list again once HighScores.uploaded is
			// set.
			Display.getDisplay(midlet).setCurrent(this);
		}
	}

	private void move(SparkOrbit gadget)
	{
		// Variants not listed get no call here, so they are not moved or drawn.
		switch (gadget.variant)
		{
			case 1: gadget.orbit(graphics); break;
			case 2: gadget.sweepRight(graphics); break;
			case 3: gadget.sweepDown(graphics); break;
			case 4: gadget.swingOrbit(graphics); break;
			case 5: gadget.spinCircle(graphics, gadget.mode == 1); break;
			case 8: gadget.sweepLeft(graphics); break;
			case 9: gadget.sweepUp(graphics); break;
		}
	}
}
