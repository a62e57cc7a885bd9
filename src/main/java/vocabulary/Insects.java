package vocabulary;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Insect words of the listen-and-act drill (category "昆虫"): word -> name of the raw sound that speaks it.
 * The words are those of QuizOptions.insects, which isInCategory checks the answers against.
 */
public class Insects {
    public static Map<String, String> map = new LinkedHashMap<>();

    static {
        map.put("蚊子", "word_wenzi");
        map.put("蚂蚁", "word_mayi");
        map.put("蜜蜂", "word_mifeng");
        map.put("蟑螂", "word_zhanglang");
        map.put("金蝉", "word_jinchan");
        map.put("苍蝇", "word_cangying");
        map.put("蝴蝶", "word_hudie");
        map.put("萤火虫", "word_yinghuochong");
        map.put("蜻蜓", "word_qingting");
        map.put("蚕", "word_can");
        map.put("螳螂", "word_tanglang");
        map.put("蟋蟀", "word_xishuai");
        map.put("白蚁", "word_baiyi");
        map.put("屎壳郎", "word_shikelang");
        map.put("飞蛾", "word_feie");
        map.put("虎头蜂", "word_hutoufeng");
        map.put("大黄蜂", "word_dahuangfeng");
        map.put("果蝇", "word_guoying");
        map.put("毛毛虫", "word_maomaochong");
        map.put("蝗虫", "word_huangchong");
        map.put("马蜂", "word_mafeng");
    }
}
