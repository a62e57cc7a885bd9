package vocabulary;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Fruit words of the listen-and-act drill (category "水果"): word -> name of the raw sound that speaks it.
 * The words are those of QuizOptions.fruits, which isInCategory checks the answers against.
 */
public class Fruits {
    public static Map<String, String> map = new LinkedHashMap<>();

    static {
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
    }
}
