package solbelix;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The best score of each level, 1 to 30, kept in one record of a RecordStore so that it lasts
 * between runs. Index 0 stays 0.
 */
final class ScoreTable
{
	static final String STORE_NAME = "bestscores";
	/**
	 * Indexed by level number. There are 31 slots so that level 30 fits and index 0 goes unused.
	 */
	private static int[] bestScores = new int[31];

	ScoreTable() throws RecordStoreException, IOException
	{
		// Read into a fresh array and swapped in only at the end, so a failed read leaves the
		// table as it was. With no record yet, every level reads 0.
		int[] read = new int[31];
		RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
		try
		{
			if (store.getNumRecords() > 0)
			{
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
				for (int i = 0; i < read.length; i++)
					read[i] = in.readInt();
			}
		}
		finally
		{
			store.closeRecordStore();
		}
		bestScores = read;
	}

	static int getBestScore(int level)
	{
		return bestScores[level];
	}

	// Keeps the higher of the stored best and score for the level, and writes the table back.
	static void recordScore(int level, int score)
	{
		// An equal or lower score writes nothing.
		if (score <= bestScores[level])
			return;
		// Kept in memory even if the write below fails, which is only printed.
		bestScores[level] = score;
		try
		{
			ByteArrayOutputStream bStrm = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bStrm);
			for (int i = 0; i < bestScores.length; i++)
				out.writeInt(bestScores[i]);
			byte[] data = bStrm.toByteArray();
			RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
			if (store.getNumRecords() > 0)
				store.setRecord(1, data, 0, data.length);
			else
				store.addRecord(data, 0, data.length);
			store.closeRecordStore();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
