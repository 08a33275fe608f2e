package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * Keeps entriesPerPage * pageCount name/score pairs in an RMS record store, one record per pair,
 * plus one extra record for the default name and last score. Each page is a contiguous slice of
 * the arrays, kept in descending score order by add().
 */
public class HighScoreTable
{

	private RecordStore store;
	private String storeName;
	public int entriesPerPage;
	private int pageCount;
	private String labels[];
	private String defaultName;
	private String names[];
	private int scores[];
	private int lastScore;

	// index of the last added entry, -1 if a checked score did not qualify
	public int lastInsertIndex;

	// current page
	private int page;

	public HighScoreTable(String name, int entryCount, int tableCount, String categories[], String defName)
	{
		storeName = name;
		entriesPerPage = entryCount;
		pageCount = tableCount;
		labels = categories;
		defaultName = defName;

		// initialize structures for scores, names
		names = new String[entryCount * tableCount];
		scores = new int[entryCount * tableCount];
		page = 0;

		// try to open the record store
		try
		{
			store = RecordStore.openRecordStore(name, false);
		} catch (Exception e)
		{
			System.out.println("No RecordStore");

			// initialize empty scores
			reset();
			return;
		}

		// if the size of the store is wrong, delete and start over
		try
		{
			// The store must hold exactly one record per entry plus the trailing default record.
			// For example, 10 entries on 3 pages need 31 records; any other count discards the
			// store.
			if (store.getNumRecords() != entryCount * tableCount + 1)
			{
				System.out.println("Invalid RecordStore Size");
				store.closeRecordStore();
				RecordStore.deleteRecordStore(name);
				reset();
				return;
			}
		} catch (Exception e)
		{
			return;
		}

		// try to read the contents of the record store
		try
		{

			// record processing variables
			byte record[];
			ByteArrayInputStream bais = null;
			DataInputStream dis = null;

			// read the record names/scores
			for (int i = 1; i <= entryCount * tableCount; i++)
			{
				// read in the record and process it
				record = store.getRecord(i);
				bais = new ByteArrayInputStream(record);
				dis = new DataInputStream(bais);

				// read the name
				byte temp[] = new byte[8];
				// The first 8 bytes of a record are taken as the name and the next 4 as the score;
				// reset and add pad names to 8 characters for this layout.
				dis.read(temp);
				names[i - 1] = new String(temp, 0, 8);

				// read the score
				scores[i - 1] = dis.readInt();

				// close streams
				dis.close();
				bais.close();
			}

			// read the default name/last score
			record = store.getRecord(entryCount * tableCount + 1);
			bais = new ByteArrayInputStream(record);
			dis = new DataInputStream(bais);
			// read the name
			byte temp[] = new byte[8];
			dis.read(temp);
			defaultName = new String(temp, 0, 8);

			// read the score
			lastScore = dis.readInt();

			dis.close();
			bais.close();

			// everything was fine
			store.closeRecordStore();
		} catch (Exception e)
		{
			System.out.println("RecordStore Reading Error");
			try
			{
				store.closeRecordStore();
				RecordStore.deleteRecordStore(name);
				reset();
			} catch (Exception er)
			{
				return;
			}
		}

	}

	// single table version
	public HighScoreTable(String name, int entryCount)
	{
		this(name, entryCount, 1, new String[1], "NoName");
	}

	/**
	 * Gives every slot the padded default name and a zero score, then writes them out. This also
	 * recreates the store when it was missing or was just deleted.
	 */
	private void reset()
	{
		// pad the default name out to 8 characters
		while (defaultName.length() < 8)
			defaultName += " ";

		// go through each record
		for (int i = 0; i < entriesPerPage * pageCount; i++)
		{
			names[i] = defaultName;
			scores[i] = 0;
		}

		// initialized the last score
		lastScore = 0;

		// do the save
		save();
	}

	// saves names, scores, defaults
	// overwrites the stored records
	private void save()
	{

		// try to open up record store
		boolean create = false;
		// A failed open is taken to mean the store does not exist. The flag then switches writes
		// to addRecord, so records are appended in order and get IDs 1..n+1, matching the read
		// loop.
		try
		{
			store = RecordStore.openRecordStore(storeName, false);
		} catch (Exception e)
		{
			System.out.println("No RecordStore");
			create = true;
		}

		// try to save data
		try
		{
			// try to create the record store
			if (create)
			{
				store = RecordStore.openRecordStore(storeName, true);
			}

			// make byte buffer variables
			ByteArrayOutputStream baos = null;
			DataOutputStream dos = null;
			byte data[] = null;

			// write out names/scores
			for (int i = 0; i < entriesPerPage * pageCount; i++)
			{

				// setup variables
				baos = new ByteArrayOutputStream();
				dos = new DataOutputStream(baos);

				// write the name
				dos.write(names[i].getBytes());

				// write the score
				dos.writeInt(scores[i]);

				// place into data array
				data = baos.toByteArray();

				// add the record
				if (create)
					store.addRecord(data, 0, data.length);
				else
					store.setRecord(i + 1, data, 0, data.length);

				// close streams
				dos.close();
				baos.close();
			}

			// create the default name and score variables
			baos = new ByteArrayOutputStream();
			dos = new DataOutputStream(baos);

			// write default name
			dos.write(defaultName.getBytes());

			// write score
			dos.writeInt(lastScore);

			// put into the data array
			data = baos.toByteArray();

			if (create)
				store.addRecord(data, 0, data.length);
			else
				store.setRecord(entriesPerPage * pageCount + 1, data, 0, data.length);

			dos.close();
			baos.close();

			// close and commit
			store.closeRecordStore();
		} catch (Exception e)
		{
			System.out.println("Saving Error");
		}
	}

	// returns the name of a record from the current page
	public String getName(int index)
	{
		// index is relative to the current page. For example, on page 1 with 10 entries per page,
		// index 3 reads slot 13. The trim drops the padding.
		return names[page * entriesPerPage + index].trim();
	}

	// returns the score of a record from the current page
	public int getScore(int index)
	{
		return scores[page * entriesPerPage + index];
	}

	// returns whether the score is good enough to go into the table
	public boolean qualifies(int score)
	{
		// check the last score in this table
		if (score <= scores[(page + 1) * entriesPerPage - 1])
			lastInsertIndex = -1;

		// return the result
		return score > scores[(page + 1) * entriesPerPage - 1];
	}

	// returns the current default name
	// the name of the last person to qualify
	public String getDefaultName()
	{
		return defaultName.trim();
	}

	// adds a person to the current page of high scores
	public void add(String name, int score)
	{

		// setup name/score
		defaultName = name;
		while (defaultName.length() < 8)
			defaultName += " ";
		lastScore = score;

		// put it at the end
		names[(page + 1) * entriesPerPage - 1] = defaultName;
		scores[(page + 1) * entriesPerPage - 1] = lastScore;

		// fix last index
		lastInsertIndex = entriesPerPage - 1;

		// go through the scores backwards, moving up as necessary
		for (int i = (page + 1) * entriesPerPage - 2; i >= page * entriesPerPage; i--)
		{
			if (lastScore > scores[i])
			{

				// move down
				names[i + 1] = names[i];
				scores[i + 1] = scores[i];

				// place new score in empty spot
				names[i] = defaultName;
				scores[i] = lastScore;

				// fix last index
				lastInsertIndex = i - page * entriesPerPage;
			}
		}

		// resave
		save();
	}
}
