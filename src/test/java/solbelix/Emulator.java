/*
 * Brings up one MicroEmulator device without a window and drives the game on it for the tests.
 * start builds an EmulatorContext from a no-UI display component and the J2SE display, font and
 * input classes, then initialises Common with record stores held in memory, so Image, RecordStore
 * and Display calls work in a plain JVM. Every other helper calls start first. startGame runs
 * GameMidlet.startApp and waits for its Canvas, press sends a game action, and frame with pixel
 * paint one frame and read back a colour.
 */
package solbelix;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/** A MicroEmulator device without a window, and the game started on it as GameMidlet does. */
final class Emulator
{
	/**
	 * Set under the class lock in start, so initParams runs once per JVM however many test classes
	 * call start.
	 */
	private static boolean started;

	static synchronized void start()
	{
		if (started)
			return;
		started = true;
		EmulatorContext context = new EmulatorContext()
		{
			final DisplayComponent displayComponent = new NoUiDisplayComponent();
			final InputMethod inputMethod = new J2SEInputMethod();
			final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
			final FontManager fontManager = new J2SEFontManager();

			public DisplayComponent getDisplayComponent() { return displayComponent; }
			public InputMethod getDeviceInputMethod() { return inputMethod; }
			public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
			public FontManager getDeviceFontManager() { return fontManager; }
			// Resources such as /levels.AF and /fontstrip.AF are read from the test classpath.
			public InputStream getResourceAsStream(String name) { return Emulator.class.getResourceAsStream(name); }
			public boolean platformRequest(String url) { return false; }
		};
		// The "--rms memory" argument asks for record stores kept in memory.
		new Common(context).initParams(new ArrayList<String>(Arrays.asList("--rms", "memory")),
				new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
	}

	// Empties the best scores, in the record store and in ScoreTable.
	static void clearScores() throws Exception
	{
		start();
		try
		{
			// Throws RecordStoreNotFoundException when no store exists yet, as on the first test
			// of a run; that case is ignored.
			RecordStore.deleteRecordStore(ScoreTable.STORE_NAME);
		}
		catch (RecordStoreNotFoundException e)
		{
		}
		// The constructor reads the now empty store and replaces ScoreTable's static array with 31
		// zeros.
		new ScoreTable();
	}

	static RankScreen startGame() throws InterruptedException
	{
		start();
		GameMidlet midlet = new GameMidlet();
		midlet.startApp();
		// Display.setCurrent takes effect on MicroEmulator's event thread.
		for (int i = 0; i < 100 && Display.getDisplay(midlet).getCurrent() == null; i++)
			Thread.sleep(20);
		// Waits at most 100 times 20 ms, 2 seconds, and then casts whatever is current, which may
		// be null.
		return (RankScreen) Display.getDisplay(midlet).getCurrent();
	}

	static void press(RankScreen screen, int gameAction)
	{
		// getKeyCode turns the game action into a key code, and keyPressed's getGameAction maps it
		// back.
		screen.keyPressed(screen.getKeyCode(gameAction));
	}

	static int pixel(Image image, int x, int y)
	{
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		// The mask drops the alpha byte, so tests compare against plain 0xRRGGBB values.
		return rgb[0] & 0xFFFFFF;
	}

	static Image frame(RankScreen screen)
	{
		Image image = Image.createImage(640, 360);
		// paint also moves every gadget and counts down the beam, so each call is one animation
		// step.
		screen.paint(image.getGraphics());
		return image;
	}
}
