package vocabulary;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Letters, spoken with the letter sounds sound_p_a..sound_p_z of the listen-and-act drill (category "字母"): word -> name of the raw sound that speaks it.
 * The words are those of QuizOptions.letters, which isInCategory checks the answers against.
 */
public class Letters {
    public static Map<String, String> map = new LinkedHashMap<>();

    static {
        map.put("A", "sound_p_a");
        map.put("B", "sound_p_b");
        map.put("C", "sound_p_c");
        map.put("D", "sound_p_d");
        map.put("E", "sound_p_e");
        map.put("F", "sound_p_f");
        map.put("G", "sound_p_g");
        map.put("H", "sound_p_h");
        map.put("I", "sound_p_i");
        map.put("J", "sound_p_j");
        map.put("K", "sound_p_k");
        map.put("L", "sound_p_l");
        map.put("M", "sound_p_m");
        map.put("N", "sound_p_n");
        map.put("O", "sound_p_o");
        map.put("P", "sound_p_p");
        map.put("Q", "sound_p_q");
        map.put("R", "sound_p_r");
        map.put("S", "sound_p_s");
        map.put("T", "sound_p_t");
        map.put("U", "sound_p_u");
        map.put("V", "sound_p_v");
        map.put("W", "sound_p_w");
        map.put("X", "sound_p_x");
        map.put("Y", "sound_p_y");
        map.put("Z", "sound_p_z");
    }
}
