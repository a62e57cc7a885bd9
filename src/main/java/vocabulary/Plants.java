/*
 * Builds a static table from each plant word to the name of the raw sound that speaks it, filled
 * once when the class loads. LinkedHashMap keeps insertion order, so iterating the map yields the
 * words in the order they are put below. The table is a union of three groups: vegetable words,
 * fruit words and two words found only here.
 */
package vocabulary;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Plant words (vegetables and fruits count as plants too) of the listen-and-act drill (category "植物"): word -> name of the raw sound that speaks it.
 * The words are those of QuizOptions.plants, which isInCategory checks the answers against.
 */
public class Plants {
    /**
     * Public, static and mutable: a put or remove anywhere changes the table for every reader. A
     * repeated key would replace the sound name but keep the word's first position.
     */
    public static Map<String, String> map = new LinkedHashMap<>();

    static {
        map.put("牵牛花", "word_qianniuhua");
        map.put("蒲公英", "word_pugongying");
        map.put("芦苇", "word_luwei");
        // From here to 竹笋 the entries repeat those of Vegetables from 萝卜 on, with the same sound
        // names. 大白菜, 茄子 and 辣椒 are not included.
        map.put("萝卜", "word_luobo");
        map.put("胡萝卜", "word_huluobo");
        map.put("西红柿", "word_xihongshi");
        map.put("芹菜", "word_qincai");
        map.put("菜心", "word_caixin");
        map.put("花椰菜", "word_huayecai");
        map.put("豌豆", "word_wandou");
        map.put("娃娃菜", "word_wawacai");
        // 番茄 and 西红柿 are separate keys, each with its own sound name.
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
        // From here to 猕猴桃 the entries repeat all of Fruits, in the same order and with the same
        // sound names.
        map.put("山竹", "word_shanzhu");
        map.put("苹果", "word_pingguo");
        map.put("梨", "word_li");
        map.put("火龙果", "word_huolongguo");
        map.put("香蕉", "word_xiangjiao");
        map.put("木瓜", "word_mugua");
        map.put("荔枝", "word_lizhi");
        map.put("菠萝", "word_boluo");
        map.put("牛油果", "word_niuyouguo");
        map.put("龙眼", "word_longyan");
        map.put("西瓜", "word_xigua");
        map.put("芒果", "word_mangguo");
        map.put("橘子", "word_juzi");
        map.put("枇杷", "word_pipa");
        map.put("柠檬", "word_ningmeng");
        map.put("哈密瓜", "word_hamigua");
        map.put("柿子", "word_shi4zi");
        map.put("红毛丹", "word_hongmaodan");
        map.put("水蜜桃", "word_shuimitao");
        map.put("柚子", "word_youzi");
        map.put("葡萄", "word_putao");
        map.put("杨桃", "word_yangtao");
        map.put("榴莲", "word_liulian");
        map.put("莲雾", "word_lianwu");
        map.put("橙子", "word_chengzi");
        map.put("樱桃", "word_yingtao");
        map.put("猕猴桃", "word_mihoutao");
        // These two words appear in no other table shown.
        map.put("榆树", "word_yushu");
        map.put("迎客松", "word_yingkesong");
    }
}
