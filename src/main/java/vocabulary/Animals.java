package vocabulary;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Animal words of the listen-and-act drill (category "动物"): word -> name of the raw sound that speaks it.
 * The words are those of QuizOptions.animals, which isInCategory checks the answers against.
 */
public class Animals {
    public static Map<String, String> map = new LinkedHashMap<>();

    static {
        map.put("狗", "word_gou");
        map.put("猫", "word_mao");
        map.put("鸡", "word_ji");
        map.put("鸭", "word_ya");
        map.put("大象", "word_daxiang");
        map.put("蛇", "word_she");
        map.put("蚂蚁", "word_mayi");
        map.put("狮子", "word_shi1zi");
        map.put("蜘蛛", "word_zhizhu");
        map.put("蜜蜂", "word_mifeng");
        map.put("鲸鱼", "word_jingyu");
        map.put("大熊猫", "word_daxiongmao");
        map.put("黑猩猩", "word_heixingxing");
        map.put("蝙蝠", "word_bianfu");
        map.put("猪", "word_zhu");
        map.put("鳄鱼", "word_eyu");
        map.put("老虎", "word_laohu");
        map.put("老鼠", "word_laoshu");
        map.put("鹦鹉", "word_yingwu");
        map.put("鲨鱼", "word_shayu");
        map.put("马", "word_ma");
        map.put("海豚", "word_haitun");
        map.put("猴子", "word_houzi");
        map.put("乌龟", "word_wugui");
        map.put("兔子", "word_tuzi");
        map.put("北极熊", "word_beijixiong");
        map.put("青蛙", "word_qingwa");
        map.put("狼", "word_lang");
        map.put("长颈鹿", "word_changjinglu");
        map.put("蝴蝶", "word_hudie");
        map.put("蜥蜴", "word_xiyi");
        map.put("蜗牛", "word_woniu");
    }
}
