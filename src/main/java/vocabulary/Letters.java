package vocabulary;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Letters, spoken with the letter sounds letter_a..letter_z of the listen-and-act drill (category "字母"): word -> name of the raw sound that speaks it.
 * The words are those of QuizOptions.letters, which isInCategory checks the answers against.
 */
public class Letters {
    public static Map<String, String> map = new LinkedHashMap<>();

    static {
        map.put("A", "letter_a");
        map.put("B", "letter_b");
        map.put("C", "letter_c");
        map.put("D", "letter_d");
        map.put("E", "letter_e");
        map.put("F", "letter_f");
        map.put("G", "letter_g");
        map.put("H", "letter_h");
        map.put("I", "letter_i");
        map.put("J", "letter_j");
        map.put("K", "letter_k");
        map.put("L", "letter_l");
        map.put("M", "letter_m");
        map.put("N", "letter_n");
        map.put("O", "letter_o");
        map.put("P", "letter_p");
        map.put("Q", "letter_q");
        map.put("R", "letter_r");
        map.put("S", "letter_s");
        map.put("T", "letter_t");
        map.put("U", "letter_u");
        map.put("V", "letter_v");
        map.put("W", "letter_w");
        map.put("X", "letter_x");
        map.put("Y", "letter_y");
        map.put("Z", "letter_z");
    }
}
