/*
 * Downloads a response over HTTP on a background thread and writes the outcome into static fields
 * of HighScores, which callers poll because nothing is returned to them. load stores the request
 * type and starts a thread whose run calls fetch, which returns the body as a String, or null on a
 * non-200 status or a caught exception. For request type 0, run reads '#'-terminated key:value
 * fields into name, score, country and rank arrays, at most HighScores.maxRows long. Type 1 only
 * marks the upload as done.
 */
package solbelix;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class ScoreFetcher implements Runnable 
{
	private String url;
	private String response;
	private int requestType;
	
	/**
	 * The flag argument is not stored, and the request type starts at 0 until load replaces it.
	 */
	public ScoreFetcher(String url, boolean flag)
	{
		this.requestType = 0;
		this.url = url;
	}
	
	private String fetch()
	{
		InputStream is = null;
		HttpConnection hc = null;
		try 
		{
			// The true argument asks for timeout exceptions.
			hc = (HttpConnection)Connector.open(this.url, Connector.READ_WRITE, true);
			
		} catch (IOException ex)	
		{ 
			ex.printStackTrace();
			return null;
		}
		catch (SecurityException e)
		{ 
			return null;
		}   

		
		try 
		{
			// Any non-200 code returns null, which run() treats as an error.
			if (hc.getResponseCode() != HttpConnection.HTTP_OK) return null;
			
			// getLength gives -1 when the server sends no content length, and that picks the
			// read-until-end branch below.
			int length = (int) hc.getLength();

			String str;
			is = hc.openInputStream();
			if (length != -1)
			{
				DataInputStream dataInput = new DataInputStream(is);

				// read the announced length in chunks, as the data arrives
				ByteArrayOutputStream dataStrm = new ByteArrayOutputStream();
				byte[] chunk = new byte[1500];
				int remaining = length;
				while (remaining > 0)
				{
					int n = Math.min(chunk.length, remaining);
					// readFully blocks until n bytes arrive and throws EOFException if the stream
					// ends first, which the IOException handler turns into null.
					dataInput.readFully(chunk, 0, n);
					dataStrm.write(chunk, 0, n);
					remaining -= n;
				}
				str = new String(dataStrm.toByteArray());
				dataStrm.close();
			} 
			else 
			{
				// length unknown: read until end of stream
				ByteArrayOutputStream bStrm = new ByteArrayOutputStream();
				byte[] strBytes = new byte[1500];
				int read;
				while ((read = is.read(strBytes)) != -1)
				{
					bStrm.write(strBytes, 0, read);
				}
				str = new String(bStrm.toByteArray());
				bStrm.close();
			}
			try {
				if (is != null)
				{
					HighScores.loaded = true;
					is.close();
				}
			} 
			catch (Throwable e)
			{ 
				return null;
			}
			try
			{
				if (hc != null)
				{
					hc.close();
				} 	
			} 
			catch (Throwable e)
			{ 
				return null;
			}

			return str;
		} catch (IOException e)
		{ 
			return null;
		}
		finally
		{
			// Closes the stream and the connection on every return, the early ones too.
			try
			{
				if (is != null)
					is.close();
				// hc is non-null here because a failed open returns before this try is entered.
				hc.close();
			}
			catch (IOException e)
			{
			}
		}
	}
	
	public final void load(int requestType)
	{
		// run reads this field to choose its branch, so it is set before the thread starts.
		this.requestType = requestType;
		
		Thread fetcherThread = new Thread(this);
		try
		{
			fetcherThread.start();
		} 
		catch (Exception e) 
		{
		}
	}
	
	public final void run()
	{
		this.response = fetch();
		

		if (this.response == null)
		{
			HighScores.hasError = true;	
			HighScores.loaded = false;
			HighScores.noData = true;
			
			return;		
		}

		
		if ((this.requestType == 0) && (this.response != null))
		{
			HighScores.hasError = false;	
			HighScores.loaded = true;
			HighScores.noData = false;
		
			// For example, a body beginning "list:2#" gives a count of 2, and the count is then
			// kept within 0 to maxRows.
			int listCount = Integer.parseInt(extractField(this.response, "list:"));
			if (listCount < 0)
				listCount = 0;
			if (listCount > HighScores.maxRows)
				listCount = HighScores.maxRows;
			HighScores.count = listCount;
			
			HighScores.names = new String[HighScores.count];
			HighScores.scores = new String[HighScores.count];
			HighScores.countries = new String[HighScores.count];
			HighScores.ranks = new int[HighScores.count];
		
			for (int i = 0; i < HighScores.count; i++)
			{
				// The keys are numbered from 1, so index 0 reads name1:, score1:, country1: and
				// rank1:.
				HighScores.names[i] = extractField(this.response, "name" + (i + 1) + ":").toUpperCase();
				HighScores.scores[i] = extractField(this.response, "score" + (i + 1) + ":");
				HighScores.countries[i] = extractField(this.response, "country" + (i + 1) + ":").toUpperCase();
				HighScores.ranks[i] = Integer.parseInt(extractField(this.response, "rank" + (i + 1) + ":"));
			}
		}
		
		// An upload counts as done only when the body is longer than one character.
		if ((this.requestType == 1) && (this.response.length() > 1))
		{	
			/* score uploaded */
			HighScores.uploaded = true;
			
			HighScores.hasError = false;
			HighScores.loaded = true;
		}
	}
	
	// Returns the text between the key and the next '#'
	private static String extractField(String text, String key)
	{
		// For example, in "list:3#name1:BO#" the key "list:" is found at 0, so start is 5, end is
		// 6 and the result is "3".
		int start = text.indexOf(key) + key.length();
		int end = text.indexOf("#", start);
		
		return text.substring(start, end);
	}
}
