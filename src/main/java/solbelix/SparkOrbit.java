/*
 * Moves hazard sprites along fixed paths, one step per call, and draws each with its track line or
 * outline. The Graphics-only constructor loads the shared gadget and spark strips that the other
 * constructors build their sprites from. The other constructors set start, end, length and speed
 * for one path shape. Each frame the caller invokes the matching motion method, which advances
 * position and direction and draws. drawSparks is a static helper that lays a chain of electric
 * sprites along an angle.
 */
package solbelix;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Sprite;
import unnamed.SpriteSheet;

public final class SparkOrbit
{

	/**
	 * Half a sprite's size, added where lines or outlines should pass through sprite centres
	 * rather than corners.
	 */
	private int halfSize = Config.MAX_SIZE / 2;
	int startX, startY, mode,
			variant, x, y;
	/**
	 * direction 0 moves away from the start point and 1 moves back; the motion methods flip it at
	 * path ends.
	 */
	private int endX, endY, direction = 0, angle = 0, radius, speed = 5;
	boolean active;
	private boolean useAltImage;
	private int length, startAngle;
	private static SpriteSheet gadgetStrip, sparkStrip;
	/**
	 * stepX and stepY turn a length in units into pixels, 6 horizontally and 3 vertically.
	 */
	private static int stepX, stepY, sparkCount;
	private Sprite sprite;
	static Sprite electricSprite; 
	private Graphics graphics;
	private double orbitX,orbitY, targetX, targetY;
	private boolean mirrored;
	/**
	 * Alternates between instances built by the six-argument constructor, so successive orbiters
	 * spin in opposite directions.
	 */
	private static boolean toggle;
	private int minX = 0, minY = 0, orbitRadius = 0; // minX, minY: bounds for sweeping obstacles
	/**
	 * sparkIndex cycles 0 to 4 inside drawSparks; frameCount counts drawSparks calls.
	 */
	private static int sparkIndex, frameCount;

	static
	{
		gadgetStrip = new SpriteSheet();
		sparkStrip = new SpriteSheet();
		stepX = 6;
		stepY = 3;
		toggle = false;
		sparkIndex = 0;
	}

	/**
	 * Loads both strips into the static sheets; the other constructors take their sprites from
	 * gadgetStrip.
	 */
	public SparkOrbit (Graphics g)
	{
		this.graphics = g;
		this.graphics.setColor(222,219,217);

		gadgetStrip.load(SpriteSheet.readResource("/gadgets.AF"), true);
		sparkStrip.load (SpriteSheet.readResource("/spark.AF"), true);

		try {
			Image.createImage("/electricball.png");
		}
		catch (IOException e) {
			e.printStackTrace();
		}

		// electricSprite is static, so each call of this constructor replaces the sprite that
		// drawSparks uses.
		electricSprite = new Sprite(sparkStrip, 0);
	}

	public SparkOrbit (Graphics g, int mode, int x, int y, boolean mirror, int variant)
	{
		this.graphics = g;
		this.graphics.setColor(255,255,255);

		this.mode = mode;
		this.variant = 1;
		this.useAltImage = this.mode == 0;

		// Mode 0 takes frame 0 of the gadget strip, any other mode frame 1.
		if (this.useAltImage)
			sprite = new Sprite(gadgetStrip, 0);
		else
			sprite = new Sprite(gadgetStrip, 1);

		// The first instance gets mirrored false and sets toggle; the next gets mirrored true and
		// clears it, and so on.
		if (toggle)
		{
			this.mirrored = true;
			toggle = false;
		}
		else
		{
			toggle = true;
			this.mirrored = false;
		}
		this.startX = x;
		this.startY = y;
		this.x = x;
		this.y = y;

		active = true;

	}

	// --------------------------------------
	public SparkOrbit (Graphics g, int mode, int x, int y, int length, int speed, boolean useAltImage, int startAngle, int variant)
	{
		this.graphics = g;
		this.graphics.setColor(255,255,255);

		this.variant = variant;
		this.mode = mode;
		this.useAltImage = this.mode == 0;

		this.startX = x;
		this.startY = y;
		this.orbitX = x;
		this.orbitY = y;
		// Length is scaled here, so length 10 gives 60 pixels; at startAngle 90 the target is (x,
		// y - 60), straight up because screen y grows downward.
		this.length = length * stepX;
		endX = x + (length * stepX);
		endY = y + (length * stepY);
		this.startAngle = startAngle;
		this.targetX = this.startX + (this.length * Math.cos(Math.toRadians(this.startAngle)));
		this.targetY = this.startY - (this.length * Math.sin(Math.toRadians(this.startAngle)));

		if (this.useAltImage)
			sprite = new Sprite(gadgetStrip, 0);
		else
			sprite = new Sprite(gadgetStrip, 1);

		this.speed = speed;
		active = true;

		this.radius = length * stepY;
	}

	// --------------------------------------
	public SparkOrbit (Graphics g, int mode, int x, int y, int length, int speed, boolean useAltImage, int variant)
	{
		this.graphics = g;
		this.graphics.setColor(255,255,255);

		this.variant = variant;
		this.mode = mode;
		this.useAltImage = this.mode == 0;

		// This condition always holds, so the block runs for every variant.
		if (this.variant != 8 || this.variant != 9)
		{
			this.x = x;
			this.startX = x;

			this.startY = y;
			this.y = y;

			this.length = length;
			endX = x + (length * stepX);
			endY = y + (length * stepY);

		}
		// Variant 8 starts at the right end for sweepLeft, with minX as the left bound. For x 100
		// and length 10, endX is 160.
		if (this.variant == 8)
		{
			this.startY = y;
			this.y = y;

			this.length = length;
			endX = x + (length * stepX);
			endY = y + (length * stepY);

			this.x = endX;
			this.startX = endX;

			this.minX = x;
		}
		// Variant 9 starts at the bottom end for sweepUp, with minY as the top bound.
		if (this.variant == 9)
		{
			this.length = length;
			endY = y + (length * stepY);
			this.x = x;
			this.startX = x;
			this.minX = x;
			this.startY = endY;
			this.y = endY;
			this.minY = y;
		}

		if (this.useAltImage)
			sprite = new Sprite(gadgetStrip, 0);
		else
			sprite = new Sprite(gadgetStrip, 1);

		this.speed = speed;
		active = true;

		this.radius = length * stepX;
	}

	/**
	 * Steps angle by 5 degrees and wraps it. The sprite is drawn at the position from the previous
	 * call, then the next point on a 6-pixel circle around the start is computed.
	 */
	public final void orbit (Graphics g)
	{
		if (active)
		{
			if (mirrored)
			{
				angle -= 5;
				if (angle < 5)
				{
					angle = 360;
				}
			}
			else
			{
				angle += 5;
				if (angle > 355)
				{
					angle = 2;
				}
			}

		}

		sprite.draw (g, x,y,0,true);

		x = startX + (int)(Math.cos(Math.toRadians(angle))*6.0);
		y = startY - (int)(Math.sin(Math.toRadians(angle))*6.0);
	}

	public final void sweepRight (Graphics g)
	{
		if (active)
		{
			if (direction == 0)
				x = x + speed;
			if (direction == 1)
				x = x - speed;
		}

		g.drawLine(startX, startY,endX,startY);
		sprite.draw (g, x,y,0,true);

		// Reversal is checked after the move, so x can pass endX by up to speed - 1 pixels for one
		// frame.
		if (x >= endX)
			direction = 1;
		if (x <= startX)
			direction = 0;
	}

	/**
	 * Direction 0 moves left from startX toward minX; the track spans minX to endX.
	 */
	public final void sweepLeft (Graphics g)
	{
		if (active)
		{
			if (direction == 0)
				x = x - speed;
			if (direction == 1)
				x = x + speed;
		}            

		g.drawLine(minX,startY,endX,startY);
		sprite.draw (g, x,y,0,true);

		if (x >= startX)
			direction = 0;
		if (x <= minX)
			direction = 1;
	}

	/**
	 * Moves between startY and endY, reversing at each end like sweepRight.
	 */
	public final void sweepDown (Graphics g)
	{
		if (active)
		{
			if (direction == 0)
				y = y + speed;
			if (direction == 1)
				y = y - speed;
		}

		g.drawLine(startX,startY,startX,endY);
		sprite.draw (g, x,y,0,true);

		if (y >= endY)
			direction = 1;
		if (y <= startY)
			direction = 0;
	}

	public final void sweepUp (Graphics g)
	{
		if (active)
		{
			if (direction == 0)
				y = y - speed;
			if (direction == 1)
				y = y + speed;
		}

		g.drawLine(startX,minY,startX,endY);
		sprite.draw (g, x,y,0,true);

		if (y >= startY)
			direction = 0;
		// The strict comparison lets y go past minY before turning back.
		if (y < minY)
			direction = 1;
	}

	/**
	 * Slides the sprite along a fixed line from the start at startAngle, with orbitRadius running
	 * 0 to length and back. With speed 5 and length 60, that is 12 steps out and 12 back.
	 */
	public final void swingOrbit (Graphics g)
	{
		if (active)
		{
			if (direction == 0)
				orbitRadius += speed;
			if (direction == 1)
				orbitRadius -= speed;
		}

		orbitX = startX + (orbitRadius * Math.cos(Math.toRadians(startAngle)));
		orbitY = startY - (orbitRadius * Math.sin(Math.toRadians(startAngle)));

		g.drawLine(startX, startY,(int)targetX, (int)targetY);
		sprite.draw (g, (int)orbitX, (int)orbitY,0,true);

		x = (int)orbitX;
		y = (int)orbitY;

		// The swing reverses only if orbitRadius lands exactly on length or 0, so length should be
		// a multiple of speed for the swing to turn back at the ends.
		if (orbitRadius == length || orbitRadius == 0)
		{
			if (direction == 1)
			{
				direction = 0;
			}
			else 
			{
				direction = 1;
			}
		}


	}

	/**
	 * Like swingOrbit, but each return to the centre turns the line by 10 degrees. It does not
	 * update x and y.
	 */
	public final void rotateOrbit (Graphics g)
	{
		if (active)
		{
			if (direction == 0)
				orbitRadius += speed;
			if (direction == 1)
				orbitRadius -= speed;
		}


		orbitX = startX + (orbitRadius * Math.cos(Math.toRadians(startAngle)));
		orbitY = startY - (orbitRadius * Math.sin(Math.toRadians(startAngle)));

		g.drawLine(startX + halfSize, startY + halfSize,(int)targetX + halfSize, (int)targetY + halfSize);
		sprite.draw (g, (int)orbitX, (int)orbitY,0,true);

		if (orbitRadius == length || orbitRadius == 0)
		{
			if (direction == 1)
			{
				direction = 0;
				startAngle = startAngle + 10;
				// Past 350 the angle wraps to 5; the target is then recomputed so the drawn line
				// follows.
				if (startAngle > 350)
					startAngle = 5;
				this.targetX = this.startX + length * Math.cos(Math.toRadians(startAngle));
				this.targetY = this.startY - length * Math.sin(Math.toRadians(startAngle));
			}
			else 
			{
				direction = 1;
				this.targetX = this.startX + length * Math.cos(Math.toRadians(startAngle));
				this.targetY = this.startY - length * Math.sin(Math.toRadians(startAngle));
			}
		}
	}

	/**
	 * Moves around a circle of radius pixels, speed degrees per call; the sprite lags one call
	 * behind the new angle.
	 */
	public final void spinCircle (Graphics g, boolean counterClock)
	{
		if (active)
		{
			if (counterClock)
			{
				angle -= speed;
				if (angle < 5)
				{
					angle = 360;
				}
			}
			else
			{
				angle += speed;
				if (angle > 355)
				{
					angle = 2;
				}
			}

		}

		g.drawArc(startX-radius, startY-radius, radius * 2, radius * 2, 0, 360);
		sprite.draw (g, x,y,0,true);

		x = startX + (int)(Math.cos(Math.toRadians(angle))*radius);
		y = startY - (int)(Math.sin(Math.toRadians(angle))*radius);
	}

	/**
	 * The angle only decreases here. The outline is shifted by halfSize but the sprite position is
	 * not.
	 */
	public final void spinEllipse (Graphics g, int width, int height)
	{
		if (active)
		{
			angle -= speed;
			if (angle < 5)
			{
				angle = 360;
			}
		}

		g.drawArc(startX - width + halfSize, startY - height + halfSize, width * 2, height * 2, 0, 360);
		sprite.draw (g, x,y,0,true);

		x = startX + (int)(Math.cos(Math.toRadians(angle))* width);
		y = startY - (int)(Math.sin(Math.toRadians(angle))* height);
	}

	/**
	 * Places sprites every 24 pixels from (x, y) along angle; the target only sets how far. At
	 * distance 100, sparkCount is 4, so five sprites sit at 0, 24, 48, 72 and 96, each shifted
	 * back by half a gadget frame width.
	 */
	static void drawSparks(Graphics g, int angle, int x, int y, int targetX, int targetY)
	{
		int originX = x;
		int originY = y;
		double distance = Math.sqrt((targetX - x)*(targetX - x) + (targetY - y) * (targetY - y));
		sparkCount = (int)(distance / 24);

		frameCount++;

		for (int counter=0; counter <= sparkCount; counter++)
		{
			x = (int)(originX + (Math.cos(Math.toRadians(angle))*(counter * 24))) - gadgetStrip.getFrameWidth(0)/2;
			y = (int)(originY - (Math.sin(Math.toRadians(angle))*(counter * 24))) - gadgetStrip.getFrameWidth(0)/2;
			electricSprite.draw(g, x,y,0,true);

			// Every fifth sprite, counted across calls, is drawn a second time.
			if (sparkIndex < 4)
			{
				sparkIndex++;
			}
			else
			{
				sparkIndex = 0;
				electricSprite.draw(g, x,y,0,true);
			}
		}

		// Every fifth call draws the last sprite once more.
		if (frameCount % 5 ==0)
			electricSprite.draw(g, x,y,0,true);
	}

}
