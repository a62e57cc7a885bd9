package vocabulary;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Vegetable words of the listen-and-act drill (category "蔬菜"): word -> name of the raw sound that speaks it.
 * The words are those of QuizOptions.vegetables, which isInCategory checks the answers against.
 */
public class Vegetables {
    public static Map<String, String> map = new LinkedHashMap<>();

    static {
        map.put("大白菜", "word_dabaicai");
        map.put("茄子", "word_qiezi");
        map.put("辣椒", "word_lajiao");
        map.put("萝卜", "word_luobo");
        map.put("胡萝卜", "word_huluobo");
        map.put("西红柿", "word_xihongshi");
        map.put("芹菜", "word_qincai");
        map.put("菜心", "word_caixin");
        map.put("花椰菜", "word_huayecai");
        map.put("豌豆", "word_wandou");
        map.put("娃娃菜", "word_wawacai");
        map.put("番茄", "word_fanqie");
        map.put("扁豆", "word_biandou");
        map.put("黄瓜", "word_huanggua");
        map.put("冬瓜", "word_donggua");
        map.put("南瓜", "word_nangua");
        map.put("西葫芦", "word_xihulu");
        map.put("苦瓜", "word_kugua");
        map.put("丝瓜", "word_sigua");
        map.put("韭菜", "word_jiucai");
        map.put("大葱", "word_dacong");
        map.put("洋葱", "word_yangcong");
        map.put("大蒜", "word_dasuan");
        map.put("菠菜", "word_bocai");
        map.put("空心菜", "word_kongxincai");
        map.put("芥菜", "word_jiecai");
        map.put("山药", "word_shanyao");
        map.put("土豆", "word_tudou");
        map.put("莲藕", "word_lianou");
        map.put("竹笋", "word_zhusun");
    }
}
