/*
 * Reads and writes rows of BrowserDatabase.tableNames[3], where each row is keyed by
 * downloadingColumns[1] and also carries a segment number in column 7 and a counter in column 8.
 * queryMap() returns the counter for each segment of a key. The update methods change single
 * columns, either for every row of a key or for one segment of a key. Each call fetches its own
 * readable or writable database from the shared BrowserDatabase singleton. save() and
 * insertEntry() pass their work on to BrowserDatabase.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

public class WidgetDao {
	private BrowserDatabase database = BrowserDatabase.getInstance();
	 public WidgetDao(Context context) {
	 }
	 public Map queryMap(String rcd) {
	  SQLiteDatabase sqlitedatabase = database.getReadableDatabase();
	  // The key is passed as a bind argument, and only columns 7 and 8 are read.
	  String sql = "select " + BrowserDatabase.downloadingColumns[7] + ", " + BrowserDatabase.downloadingColumns[8] + " from " + BrowserDatabase.tableNames[3] + " where " + BrowserDatabase.downloadingColumns[1] + "=?";
	  Cursor cursor = sqlitedatabase.rawQuery(sql, new String[] { rcd });
	  Map map = new HashMap();
	  // With no matching rows, moveToFirst leaves the cursor after the last row, so the loop is
	  // skipped and an empty map is returned; if two rows share a segment number, the later one
	  // overwrites the earlier.
	  cursor.moveToFirst();
	  for (; !cursor.isAfterLast(); cursor.moveToNext())
	   map.put(Integer.valueOf(cursor.getInt(0)), Integer.valueOf(cursor.getInt(1)));
	  cursor.close();
	  return map;
	 }
	 public void updateField(String s, int i)
	 {
	  SQLiteDatabase db;
	  String where;
	  db = database.getWritableDatabase();
	  where = "update " + BrowserDatabase.tableNames[3] + " set " + BrowserDatabase.downloadingColumns[5] + " =? where " + BrowserDatabase.downloadingColumns[1] + "=?";
	  Object args[] = new Object[2];
	  args[0] = Integer.valueOf(i);
	  args[1] = s;
	  db.execSQL(where, args);
	  return;
	 }
	 
	 public void updateCounter(String rcd, int segmentId, int count)
	  {
		 SQLiteDatabase sqlitedatabase;
		 sqlitedatabase = database.getWritableDatabase();
		  // Only the row that matches both the key and the segment number in column 7 gets its
		  // counter changed.
		  String where = "update " + BrowserDatabase.tableNames[3] + " set " + BrowserDatabase.downloadingColumns[8] + "=? where " + BrowserDatabase.downloadingColumns[1] + "=? and " + BrowserDatabase.downloadingColumns[7] + "=? ";
		  Object args[] = { Integer.valueOf(count), rcd, Integer.valueOf(segmentId) };
		  sqlitedatabase.execSQL(where, args);
		  return;
	 }
	 
	 public void updateCounterAndIndex(String s, int i, int j, int k)
	 {
		  SQLiteDatabase sqlitedatabase = database.getWritableDatabase();
		  // moves the row at index i to index j and sets its counter to k
		  String s1 = "update " + BrowserDatabase.tableNames[3] + " set " + BrowserDatabase.downloadingColumns[8] + "=?, " + BrowserDatabase.downloadingColumns[7] + "=? where " + BrowserDatabase.downloadingColumns[1] + "=? and " + BrowserDatabase.downloadingColumns[7] + "=?";
		  // The arguments follow the order of the placeholders, so (s, 2, 5, 0) renumbers segment
		  // 2 of key s as segment 5 and sets its counter to 0.
		  Object args[] = { Integer.valueOf(k), Integer.valueOf(j), s, Integer.valueOf(i) };
		  sqlitedatabase.execSQL(s1, args);
	 }
	 public void save(String s, String name) {
		 // Saving goes through BrowserDatabase.deleteDownloaded with the same two arguments.
		 database.deleteDownloaded(s, name);
		 return;
	 }
	 public void updateNames(String s, String md5, String name)
	  {
	   SQLiteDatabase sqlitedatabase = database.getWritableDatabase();
	   // Sets columns 3 and 4 to md5 and name on every row that has key s.
	   String s1 = (new StringBuilder("update ")).append(BrowserDatabase.tableNames[3]).append(" ").append("set").append(" ").append(BrowserDatabase.downloadingColumns[3]).append("=?, ").append(BrowserDatabase.downloadingColumns[4]).append("=? where ").append(BrowserDatabase.downloadingColumns[1]).append("=?").toString();
	   Object args[] = { md5, name, s };
	   sqlitedatabase.execSQL(s1, args);
	 }
	 public void insertRecord(String url, String md5, String filename, String name, int segments, int i)
	 {
	  SQLiteDatabase sqlitedatabase;
	  sqlitedatabase = database.getWritableDatabase();
	  // setTransactionSuccessful is reached only if execSQL does not throw, so endTransaction in
	  // the finally block rolls back a failed insert.
	  sqlitedatabase.beginTransaction();
	  String s2 = "insert into " + BrowserDatabase.tableNames[3] + "(" + BrowserDatabase.downloadingColumns[1] + "," + BrowserDatabase.downloadingColumns[2] + "," + BrowserDatabase.downloadingColumns[3] + "," + BrowserDatabase.downloadingColumns[4] + "," + BrowserDatabase.downloadingColumns[5] + "," + BrowserDatabase.downloadingColumns[6] + "," + BrowserDatabase.downloadingColumns[7] + "," + BrowserDatabase.downloadingColumns[8] + ") values(?,?,?,?,?,?,?,?)";
	  try
	  {
	   // A new record starts as segment 1 with a counter of 0.
	   Object args[] = { url, md5, filename, name, Integer.valueOf(segments), Integer.valueOf(i), Integer.valueOf(1), Integer.valueOf(0) };
	   sqlitedatabase.execSQL(s2, args);
	   sqlitedatabase.setTransactionSuccessful();
	  }
	  finally
	  {
	   sqlitedatabase.endTransaction();
	  }
	 }
	 public void insertRecordWithIndex(String s, String s1, String s2, String s3, int i, int j, int k)
	 {
	  SQLiteDatabase sqlitedatabase = database.getWritableDatabase();
	  sqlitedatabase.beginTransaction();
	  String s4 = "insert into " + BrowserDatabase.tableNames[3] + "(" + BrowserDatabase.downloadingColumns[1] + ", " + BrowserDatabase.downloadingColumns[2] + "," + BrowserDatabase.downloadingColumns[3] + ", " + BrowserDatabase.downloadingColumns[4] + "," + BrowserDatabase.downloadingColumns[5] + "," + BrowserDatabase.downloadingColumns[6] + "," + BrowserDatabase.downloadingColumns[7] + "," + BrowserDatabase.downloadingColumns[8] + ") values(?,?,?,?,?,?,?,?)";
	  try
	  {
	   // The counter starts at j * (k - 1); for example, j = 1000 and k = 3 give 2000, and k = 1
	   // gives 0.
	   Object args[] = { s, s1, s2, s3, Integer.valueOf(i), Integer.valueOf(j), Integer.valueOf(k), Integer.valueOf(j * (k - 1)) };
	   sqlitedatabase.execSQL(s4, args);
	   sqlitedatabase.setTransactionSuccessful();
	  }
	  finally
	  {
	   sqlitedatabase.endTransaction();
	  }
	 }
	  public void insertEntry(String md5, String url, String filename, String fileInfo, int segments, long downuloadId)
	   {
		   database.insertDownloaded(md5, url, filename, fileInfo, segments, downuloadId);
		   return;
	   }
	  public void deleteByKey(String rcd) {
	  SQLiteDatabase db = database.getWritableDatabase();
	  // Removes every row that has this key, whatever its segment.
	  String sql = "delete from " + BrowserDatabase.tableNames[3] + " where " + BrowserDatabase.downloadingColumns[1] + "=?";
	  Object args[] = { rcd };
	  db.execSQL(sql, args);
	  }
	  public void updateFlag(String s, int i)
	  {
		  SQLiteDatabase sqlitedatabase = database.getWritableDatabase();
		  // Sets column 6 on every row that has key s.
		  String s1 = "update " + BrowserDatabase.tableNames[3] + " set " + BrowserDatabase.downloadingColumns[6] + " =? where " + BrowserDatabase.downloadingColumns[1] + "=?";
		  Object args[] = { Integer.valueOf(i), s };
		  sqlitedatabase.execSQL(s1, args);
	  }
}
