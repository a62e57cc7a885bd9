package vocabulary;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Digits, spoken with the digit sounds sound_0..sound_9 of the listen-and-act drill (category "数字"): word -> name of the raw sound that speaks it.
 * The words are those of QuizOptions.digits, which isInCategory checks the answers against.
 */
public class Digits {
    public static Map<String, String> map = new LinkedHashMap<>();

    static {
        map.put("0", "sound_0");
        map.put("1", "sound_1");
        map.put("2", "sound_2");
        map.put("3", "sound_3");
        map.put("4", "sound_4");
        map.put("5", "sound_5");
        map.put("6", "sound_6");
        map.put("7", "sound_7");
        map.put("8", "sound_8");
        map.put("9", "sound_9");
    }
}
