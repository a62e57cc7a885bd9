/*
 * Reads entries from a SQLite file located by RiddleLoader.databaseFile and turns rows with title
 * and answer columns into Riddle objects. The constructor opens the connection that every query
 * uses, and close releases it. Each query catches its own exceptions, so an unopened database or a
 * missing row yields a default value instead of an error.
 */
package riddle;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Random;

public class QuizDatabase {

  private SQLiteDatabase database = null;
  private Context context = null;

  /**
   * 通过文件名初始化数据库连接
   */
  public QuizDatabase(Context context) {
    this.context = context;
    try {
      // If opening fails, database stays null, and every later query throws NullPointerException
      // inside its own try and returns its fallback.
      database = SQLiteDatabase.openOrCreateDatabase(RiddleLoader.databaseFile(context), null);
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  /**
   * 关闭数据库连接
   */
  public void close() {
    // Returns early when the connection is null or already closed, so a repeated call or a call
    // after a failed open does nothing.
    if (database == null || !database.isOpen())
      return;
    database.close();
  }

  public Riddle randomEntry() {
    Riddle item = new Riddle();
    try {
      // Draws a row id from 0 to 3379 inclusive; an id that matches no row makes getEntry return
      // an empty Riddle.
      int rowid = new Random().nextInt(3380);
      item = getEntry(String.valueOf(rowid), "");
    } catch (Exception exception) {
      exception.printStackTrace();
    }
    return item;
  }

  /**
   * 根据 rowid 获取指定内容
   */
  public Riddle getEntry(String rowid, String cateid) {
    Riddle entry;
    try {
      // cateid is used as the table name. If no row matches, moveToFirst returns false and
      // getString throws, so the catch returns an empty Riddle.
      Cursor c = database.query(cateid, null, "rowid=?", new String[]{rowid}, null, null, null);
      c.moveToFirst();
      String title = c.getString(c.getColumnIndexOrThrow("title"));
      String answer = c.getString(c.getColumnIndexOrThrow("answer"));
      entry = new Riddle(rowid, title, answer);
      c.close();
    } catch (Exception exception) {
      entry = new Riddle();
      exception.printStackTrace();
    }
    return entry;
  }

  /**
   * 获取条目数量
   */
  public int count(String cateid) {
    // Starts at 1, so a failed query returns 1, not 0.
    int count = 1;
    try {
      Cursor c = database.query(cateid, null, null, null, null, null, null);
      c.moveToFirst();
      count = c.getCount();
      c.close();
    } catch (Exception exception) {
      exception.printStackTrace();
    }
    return count;
  }


  public ArrayList<Riddle> getEntries(String limit, String category) {
    ArrayList<Riddle> listOfEntries = new ArrayList<Riddle>();
    try {

      Cursor c = database.query(category, new String[]{"rowid", "title", "answer"}, " rowid < ?", new String[]{limit}, null, null, null);

      // The cursor starts before the first row, so it is moved there before the first read. On an
      // empty result getString throws and the list stays empty.
      c.moveToFirst();
      String rowid = c.getString(0);
      // The local names are swapped: answer holds the title column and title holds the answer
      // column. They are passed in that order, so the Riddle still gets the title as its title and
      // the answer as its answer.
      String answer = c.getString(c.getColumnIndexOrThrow("title"));
      String title = c.getString(c.getColumnIndexOrThrow("answer"));
      listOfEntries.add(new Riddle(rowid, answer, title));

      while (c.moveToNext()) {
        rowid = c.getString(0);
        answer = c.getString(c.getColumnIndexOrThrow("title"));
        title = c.getString(c.getColumnIndexOrThrow("answer"));
        listOfEntries.add(new Riddle(rowid, answer, title));
      }
      c.close();
    } catch (Exception exception) {
      exception.printStackTrace();
    }
    return listOfEntries;
  }

}
