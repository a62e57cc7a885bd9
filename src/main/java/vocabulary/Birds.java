package vocabulary;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Bird words of the listen-and-act drill (category "鸟类"): word -> name of the raw sound that speaks it.
 * The words are those of QuizOptions.birds, which isInCategory checks the answers against.
 */
public class Birds {
    public static Map<String, String> map = new LinkedHashMap<>();

    static {
        map.put("鹦鹉", "word_yingwu");
        map.put("鸽子", "word_gezi");
        map.put("猫头鹰", "word_maotouying");
        map.put("乌鸦", "word_wuya");
        map.put("麻雀", "word_maque");
        map.put("啄木鸟", "word_zhuomuniao");
        map.put("燕子", "word_yanzi");
        map.put("海鸥", "word_haiou");
        map.put("鸵鸟", "word_tuoniao");
        map.put("喜鹊", "word_xique");
        map.put("杜鹃", "word_dujuan");
        map.put("老鹰", "word_laoying");
        map.put("海燕", "word_haiyan");
        map.put("信鸽", "word_xinge");
        map.put("大雁", "word_dayan");
        map.put("八哥", "word_bage");
        map.put("孔雀", "word_kongque");
        map.put("夜鹰", "word_yeying");
        map.put("布谷鸟", "word_buguniao");
        map.put("百灵鸟", "word_bailingniao");
    }
}
