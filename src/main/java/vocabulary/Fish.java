package vocabulary;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Fish words of the listen-and-act drill (category "鱼类"): word -> name of the raw sound that speaks it.
 * The words are those of QuizOptions.fish, which isInCategory checks the answers against.
 */
public class Fish {
    public static Map<String, String> map = new LinkedHashMap<>();

    static {
        map.put("鲨鱼", "word_shayu");
        map.put("金鱼", "word_jinyu");
        map.put("食人鱼", "word_shirenyu");
        map.put("海马", "word_haima");
        map.put("河豚", "word_hetun");
        map.put("中华鲟", "word_zhonghuaxun");
        map.put("三文鱼", "word_sanwenyu");
        map.put("秋刀鱼", "word_qiudaoyu");
        map.put("草鱼", "word_caoyu");
        map.put("金龙鱼", "word_jinlongyu");
        map.put("石斑鱼", "word_shibanyu");
        map.put("小黄鱼", "word_xiaohuangyu");
        map.put("海鳗", "word_haiman");
        map.put("黄翅鱼", "word_huangchiyu");
        map.put("鲈鱼", "word_luyu");
        map.put("鲫鱼", "word_jiyu");
        map.put("鲢鱼", "word_lianyu");
        map.put("鲤鱼", "word_liyu");
        map.put("鳕鱼", "word_xueyu");
        map.put("黄花鱼", "word_huanghuayu");
    }
}
