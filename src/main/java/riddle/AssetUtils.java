/*
 * Copies bytes from raw resources or files to disk, and reads text assets whose payload after a
 * fixed 24-character prefix is Base64. loadEntries chains readAsset, decodeBase64Payload and
 * RiddleParser, and RiddleLoader calls the same read and decode steps before its own JSON parsing.
 * Apart from decodeBase64Payload, each method catches its own exceptions and prints the stack
 * trace instead of throwing.
 */
package riddle;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import parser.RiddleParser;

public class AssetUtils {

  /*
   * 连接多个文件
   * */
  public static void concatFiles(File[] files, FileOutputStream out) {
    // out is closed after the last file, so the caller cannot write to it afterwards. Each file
    // gets a single read sized by available(), and a failed available() or read leaves size or len
    // at 0, so that file adds nothing.
    try {
      for (File file : files) {
        InputStream in = new FileInputStream(file);
        byte[] buffer;
        int size = 0;
        try {
          size = in.available();
        } catch (IOException e) {
        }
        buffer = new byte[size];
        int len = 0;
        try {
          len = in.read(buffer);
        } catch (IOException e) {
        }
        out.write(buffer, 0, len);
        in.close();
      }
      out.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * 从res/raw复制出来
   */
  public static void copyRawResource(Context context, int resourceId, String storageFile, int bufferSize) {
    // Copies until read returns 0 or -1, so bufferSize must be positive: with a zero-length buffer
    // the first read returns 0 and nothing is written.
    try {
      /* Get the InputStream for the raw resource */
      InputStream inputStream = context.getResources()
          .openRawResource(resourceId);

      /* Prepare the FileOutputStream */
      FileOutputStream fileOutputStream = new FileOutputStream(storageFile);

      /* Create a buffer for the file*/
      byte[] buffer = new byte[bufferSize];

      /* Write the resource into the file */
      int len = 0;
      while ((len = inputStream.read(buffer)) > 0) {
        fileOutputStream.write(buffer, 0, len);
      }
      fileOutputStream.close();
      inputStream.close();
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  public static String decodeBase64Payload(String assetFile) {
    // A string shorter than 24 characters throws StringIndexOutOfBoundsException, which the
    // callers shown catch. getBytes and new String here both use the platform default charset.
    String base64_utf8 = assetFile.substring(24);
    byte[] data = base64_utf8.getBytes();
    byte[] json_utf8 = Base64.decode(data, Base64.DEFAULT);
    return new String(json_utf8);
  }

  public static List<Riddle> loadEntries(Context context, String strFile) {
    List<Riddle> text_items = new ArrayList<Riddle>();
    RiddleParser parser = new RiddleParser();
    try {
      String assetFile = readAsset(context, strFile);
      // The decoded text is re-encoded as UTF-8 for the parser. If readAsset failed and returned
      // its empty default, substring throws here and the empty list is returned.
      InputStream is = new ByteArrayInputStream(decodeBase64Payload(assetFile).getBytes("UTF-8"));
      text_items = parser.parse(is);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return text_items;
  }

  public static String readAsset(Context context, String fileName) {
    String assetFile = "";
    try {
      InputStream is = context.getResources().getAssets().open(fileName);
      // available() is taken as the whole asset size and one read fills the buffer; on any failure
      // the empty default is returned.
      int size = is.available();
      byte[] buffer = new byte[size];
      is.read(buffer);
      assetFile = new String(buffer, "UTF-8");
    } catch (Exception exception) {
      exception.printStackTrace();
    }
    return assetFile;
  }
}
