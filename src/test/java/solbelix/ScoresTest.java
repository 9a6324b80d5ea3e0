/*
 * Runs a JDK HttpServer on a free local port whose /scores handler records each raw query and
 * answers with the current status and reply, so tests can see what the game sends and how
 * ScoreFetcher fills HighScores. The HighScores fields are static and survive between tests, so
 * reset clears them before each one. Tests cover parsing a list reply, submitting a filtered name
 * with the total best score and region and then fetching the list again, and the limits on counts,
 * HTTP failures and refused uploads.
 */
package solbelix;

import static org.junit.Assert.*;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class ScoresTest
{
	private static HttpServer server;
	private static String url;
	/**
	 * The handler runs on the server's threads while the test thread reads, so the list is
	 * thread-safe.
	 */
	private static final List<String> queries = new CopyOnWriteArrayList<>();
	/**
	 * Both are written by the test thread and read by the handler thread.
	 */
	private static volatile int status;
	private static volatile String reply;

	@BeforeClass
	public static void startServer() throws Exception
	{
		// Port 0 lets the system pick a free port; url is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/scores", exchange -> {
			queries.add(exchange.getRequestURI().getRawQuery());
			// reply has to be set before any request reaches the server; its UTF-8 length is sent
			// as the content length.
			byte[] body = reply.getBytes("UTF-8");
			exchange.sendResponseHeaders(status, body.length);
			try (OutputStream out = exchange.getResponseBody())
			{
				out.write(body);
			}
		});
		server.start();
		url = "http://localhost:" + server.getAddress().getPort() + "/scores";
		// The emulator must be running before a RankScreen can create its images, font and
		// TextBox.
		Emulator.start();
	}

	@AfterClass
	public static void stopServer()
	{
		server.stop(0);
	}

	@Before
	public void reset()
	{
		queries.clear();
		status = 200;
		// Cleared so a wait on ranks or uploaded cannot be met by a previous test's result.
		HighScores.ranks = null;
		HighScores.uploaded = false;
		HighScores.noData = false;
		HighScores.loaded = false;
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException
	{
		// Polls for up to 5 seconds, 250 times 20 ms, and fails if the condition is still false.
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++)
			Thread.sleep(20);
		assertTrue(condition.getAsBoolean());
	}

	private static RankScreen openScores() throws Exception
	{
		// Made directly rather than through startApp; -7 on the grid runs the Scores command,
		// which calls fetchList and switches to SCORES.
		RankScreen screen = new RankScreen(new GameMidlet(), new ScoreScreen(), url);
		screen.keyPressed(-7);	// the right soft key: Scores
		assertEquals(RankScreen.SCORES, screen.state);
		// fetchList clears ranks before sending, so a non-null value comes from this reply.
		waitFor(() -> HighScores.ranks != null);
		return screen;
	}

	@Test
	public void scoresViewListsTheServersEntries() throws Exception
	{
		reply = "list:2#name1:bob#score1:900#country1:de#rank1:1#name2:ann#score2:500#country2:#rank2:2#";
		openScores();
		assertEquals("list=30", queries.get(0));
		assertEquals(2, HighScores.count);
		// The test expects names and countries upper-cased, scores kept as strings and an empty
		// country left empty.
		assertArrayEquals(new String[] {"BOB", "ANN"}, HighScores.names);
		assertArrayEquals(new String[] {"900", "500"}, HighScores.scores);
		assertArrayEquals(new String[] {"DE", ""}, HighScores.countries);
		assertArrayEquals(new int[] {1, 2}, HighScores.ranks);
		assertFalse(HighScores.hasError);
	}

	@Test
	public void submitUploadsTheTotalBestScoreAndFetchesTheListAgain() throws Exception
	{
		Emulator.clearScores();
		ScoreTable.recordScore(1, 800);
		ScoreTable.recordScore(2, 300);
		reply = "list:0#";
		RankScreen screen = openScores();
		// In SCORES the right soft key is Submit, which shows the name box.
		screen.keyPressed(-7);	// the right soft key: Submit
		// Only letters and digits pass the filter, so the name is sent as Zoed9.
		screen.nameBox.setString("Zoe d-9!");
		// The locale is longer than 3 characters, so substring(3) gives DE.
		System.setProperty("microedition.locale", "de-DE");
		reply = "ok#";
		screen.commandAction(screen.okCommand, screen.nameBox);
		waitFor(() -> HighScores.uploaded);
		// Index 1 because the list fetch made by openScores is query 0; 800 + 300 gives 1100.
		assertEquals("name=Zoed9&score=1100&country=DE", queries.get(1));

		reply = "list:0#";
		// Painting the scores view sees uploaded, clears it and calls fetchList, making the third
		// query.
		Emulator.frame(screen);
		assertFalse(HighScores.uploaded);
		waitFor(() -> HighScores.ranks != null);
		assertEquals("list=30", queries.get(2));
	}

	@Test
	public void fetcherRulesForCountsFailuresAndRefusedUploads() throws Exception
	{
		StringBuilder many = new StringBuilder("list:75#");
		for (int i = 1; i <= 75; i++)
			many.append("name" + i + ":n#score" + i + ":1#country" + i + ":#rank" + i + ":" + i + "#");
		reply = many.toString();
		// run is called on the test thread, and the asserts follow it with no wait.
		new ScoreFetcher(url, false).run();
		assertEquals(HighScores.maxRows, HighScores.count);
		assertEquals(HighScores.maxRows, HighScores.ranks.length);
		// A negative count in the reply is expected to leave no entries.
		reply = "list:-3#";
		new ScoreFetcher(url, false).run();
		assertEquals(0, HighScores.count);

		for (int code : new int[] {503, 404})
		{
			status = code;
			// Cleared on each pass, so the second status code has to set it again.
			HighScores.noData = false;
			new ScoreFetcher(url, false).run();
			assertTrue(HighScores.noData && HighScores.hasError && !HighScores.loaded);
		}

		status = 200;
		reply = "0";
		new ScoreFetcher(url + "?name=&score=0&country=", false).load(1);
		waitFor(() -> HighScores.loaded);
		// Leaves time for a late change to uploaded before checking that the "0" answer did not
		// set it.
		Thread.sleep(200);
		assertFalse(HighScores.uploaded);
	}
}
