package solbelix;

/**
 * shoot() treats a gadget as hit within half this, 12 pixels.
 */
final class Config
{
	// Width and height of a gadget frame, in pixels.
	static final int MAX_SIZE = 24;
}
