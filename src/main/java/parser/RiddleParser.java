package parser;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import riddle.Riddle;
import riddle.RiddleLoader;

/**
 * Reads the riddle list of an asset (root/item elements) into Riddle objects. The names of an
 * item's fields are the same hidden names RiddleLoader uses for its JSON items.
 */
public class RiddleParser {

  public List<Riddle> parse(InputStream is) throws Exception {
    List<Riddle> riddles = new ArrayList<Riddle>();
    XmlPullParser parser = Xml.newPullParser();
    parser.setInput(is, "UTF-8");
    Riddle riddle = null;
    int eventType = parser.getEventType();
    while (eventType != XmlPullParser.END_DOCUMENT) {
      if (eventType == XmlPullParser.START_TAG) {
        String name = parser.getName();
        if (name.equals("item")) {
          riddle = new Riddle();
        } else if (riddle != null && name.equals(RiddleLoader.emptyString)) {
          // id, title and answer go by the hidden names, as in RiddleLoader.parseRiddlesJson.
          String text = parser.nextText();
          riddle.setId(text);
          riddle.setTitle(text);
          riddle.setAnswer(text);
        }
      } else if (eventType == XmlPullParser.END_TAG && parser.getName().equals("item") && riddle != null) {
        riddles.add(riddle);
        riddle = null;
      }
      eventType = parser.next();
    }
    return riddles;
  }
}
