/*
 * Builds Riddle objects from Base64-wrapped JSON assets and prepares the on-device database file.
 * The pick methods choose one random entry from a parsed list, and randomRiddles repeats
 * pickRandomRiddle, which reads and parses an asset again on every call. ensureDatabase copies the
 * bundled raw resource to the path QuizDatabase opens. It must run before a QuizDatabase is built,
 * because openOrCreateDatabase creates the file if it is absent and the copy is then skipped.
 */
package riddle;

import android.content.Context;

import com.rensavan.schurter.util.JsonUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class RiddleLoader {

  public static final String emptyString = "";

  public static String databasePath(Context context) {
    return context.getFilesDir().getAbsolutePath() + File.separator + "databases";
  }

  public static String databaseFile(Context context) {
    return databasePath(context) + File.separator + emptyString;
  }

  public static List<Riddle> randomRiddles(Context context, int size) {
    List<Riddle> riddles = new ArrayList<>();
    // Each pick parses its asset afresh and the picks are independent, so the list can hold
    // duplicates; a size of 0 or less gives an empty list.
    for (int i = 0; i < size; i++) {
      Riddle riddle = pickRandomRiddle(context);
      riddles.add(riddle);
    }
    return riddles;
  }

  public static Riddle pickRiddleFromList(Context context) {
    Riddle riddle = new Riddle();
    List<Riddle> list = AssetUtils.loadEntries(context, emptyString);
    // When loading fails the new empty Riddle is kept, and category "3" and TYPE_ONE are set on it
    // either way.
    if (list != null && list.size() > 0) {
      riddle = list.get(new Random().nextInt(list.size()));
    }
    riddle.setCategory("3");
    riddle.setType(Riddle.TYPE_ONE);
    return riddle;
  }

  public static Riddle pickRandomRiddle(Context context) {
    Riddle riddle = new Riddle();
    // Chooses one of 14 assets (indices 0 to 13), then a random entry inside it. The result is set
    // to TYPE_TWO even when the list was empty.
    int index = new Random().nextInt(14);
    List<Riddle> list = parseRiddlesJson(context, index);
    if (list != null && list.size() > 0) {
      riddle = list.get(new Random().nextInt(list.size()));
    }
    riddle.setType(Riddle.TYPE_TWO);
    return riddle;
  }

  public static Riddle pickRandomRiddleFromAsset(Context context) {
    Riddle riddle = null;
    List<Riddle> list = parseRiddlesAsset(context);
    if (list != null && list.size() > 0) {
      // Unlike the other pick methods, this returns null, not an empty Riddle, when nothing was
      // parsed.
      riddle = list.get(new Random().nextInt(list.size()));
    }
    return riddle;
  }

  public static List<Riddle> parseRiddlesJson(Context context, int index) {
    List<Riddle> riddles = new ArrayList<>();
    try {
      String categoryName = emptyString + index + emptyString;
      String source = AssetUtils.readAsset(context, categoryName);
      String source_utf8 = AssetUtils.decodeBase64Payload(source);
      JSONObject jsonObject = new JSONObject(source_utf8);
      // The decoded JSON must be an object whose "root" object holds an "item" array; anything
      // else throws and yields an empty list.
      JSONArray jsonArray = jsonObject.getJSONObject("root").getJSONArray("item");
      int length = jsonArray.length();
      // An exception part way through keeps the riddles already added, so the result may be
      // partial.
      for (int i = 0; i < length; i++) {
        Riddle riddle = new Riddle();
        JSONObject jsonChild = jsonArray.getJSONObject(i);
        if (jsonChild.has(emptyString)) {
          String string = jsonChild.getString(emptyString);
          riddle.setId(string);
        }
        if (jsonChild.has(emptyString)) {
          String string = jsonChild.getString(emptyString);
          riddle.setTitle(string);
        }
        if (jsonChild.has(emptyString)) {
          String string = jsonChild.getString(emptyString);
          riddle.setAnswer(string);
        }
        if (jsonChild.has(emptyString)) {
          String string = jsonChild.getString(emptyString);
          riddle.setId(string);
        }
        if (jsonChild.has(emptyString)) {
          String string = jsonChild.getString(emptyString);
          riddle.setTitle(string);
        }
        if (jsonChild.has(emptyString)) {
          String string = jsonChild.getString(emptyString);
          riddle.setAnswer(string);
        }
        // The category records which numbered asset the entry came from.
        riddle.setCategory(String.valueOf(index));
        riddles.add(riddle);
      }
    } catch (Exception exception) {
      exception.printStackTrace();
    }
    return riddles;
  }

  public static List<Riddle> parseRiddlesAsset(Context context) {
    List<Riddle> riddles = new ArrayList<>();
    try {
      String source = AssetUtils.readAsset(context, emptyString);
      String source_utf8 = AssetUtils.decodeBase64Payload(source);
      // Here the decoded text must be a top-level array; only the title and answer are filled from
      // each element.
      JSONArray jsonArray = new JSONArray(source_utf8);
      int length = jsonArray.length();
      for (int i = 0; i < length; i++) {
        Riddle riddle = new Riddle();
        JSONObject jsonChild = jsonArray.getJSONObject(i);

        String title = JsonUtil.optString(jsonChild, "riddle");
        riddle.setTitle(title);

        String answer = JsonUtil.optString(jsonChild, "answer");
        riddle.setAnswer(answer);
        riddles.add(riddle);
      }

    } catch (Exception exception) {
      exception.printStackTrace();
    }
    return riddles;
  }

  public static void ensureDatabase(Context context) {
    try {
      String internalDBPath = databasePath(context);
      String internalDBFile = databaseFile(context);

      File internalFile = new File(internalDBPath);
      // mkdir creates a single directory level, relying on the files directory already existing.
      if (!(internalFile.exists())) {
        internalFile.mkdir();
      }
      File databaseFile = new File(internalDBFile);
      // Copies only when the file is absent, so an existing copy is never refreshed from the
      // resource; the buffer is 8 KB (1024 * 8).
      if (!databaseFile.exists()) {
        int bufferSize = 1024 * 8;
        AssetUtils.copyRawResource(context, R.raw.database, internalDBFile, bufferSize);
      }
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }
}
