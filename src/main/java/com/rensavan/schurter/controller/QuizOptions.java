/*
 * Holds fixed word pools by category and builds randomized option sets or word pairs for an action
 * key, choosing from fixed branches. isInCategory tests whether a word belongs to the pool named
 * by a category label. computeScore turns a correct count and elapsed time into a score, up to 100
 * when correctNum does not exceed allNum, and scoreToLevel maps that score to an integer level.
 * Sampling and shuffling are delegated to TrainController and MapSampler, so their results decide
 * how many items come back.
 */
package com.rensavan.schurter.controller;

import com.rensavan.schurter.util.MapSampler;

import java.util.ArrayList;
import java.util.Map;
import java.util.Random;

import org.apache.commons.lang3.ArrayUtils;

public class QuizOptions {

    public static final String[] fruits = new String[]{"山竹", "苹果", "梨", "火龙果", "香蕉", "木瓜", "荔枝",
            "菠萝", "牛油果", "龙眼", "西瓜", "芒果", "橘子", "枇杷", "柠檬", "哈密瓜", "柿子", "红毛丹", "水蜜桃", "柚子", "葡萄", "杨桃", "榴莲", "莲雾", "橙子", "樱桃", "猕猴桃"};

    public static final String[] vegetables = new String[]{"大白菜", "茄子", "辣椒", "萝卜", "胡萝卜", "西红柿",
            "芹菜", "菜心", "花椰菜", "豌豆", "娃娃菜", "番茄", "扁豆", "黄瓜", "冬瓜", "南瓜", "西葫芦", "苦瓜", "丝瓜", "韭菜", "大葱", "洋葱", "大蒜", "菠菜", "空心菜", "芥菜", "山药", "土豆", "莲藕", "竹笋"};

    public static final String[] animals = new String[]{"狗", "猫", "鸡", "鸭", "大象", "蛇", "蚂蚁", "狮子",
            "蜘蛛", "蜜蜂", "鲸鱼", "大熊猫", "黑猩猩", "蝙蝠", "猪", "鳄鱼", "老虎", "老鼠", "鹦鹉", "鲨鱼", "马", "海豚", "猴子", "乌龟", "兔子", "北极熊", "青蛙", "狼", "长颈鹿", "蝴蝶", "蜥蜴", "蜗牛"};

    /**
     * This pool also repeats the vegetable and fruit words, so isInCategory treats those words as
     * members of this category as well as their own.
     */
    public static final String[] plants = new String[]{"牵牛花", "蒲公英", "芦苇", "萝卜", "胡萝卜", "西红柿"
            , "芹菜", "菜心", "花椰菜", "豌豆", "娃娃菜", "番茄", "扁豆", "黄瓜", "冬瓜", "南瓜", "西葫芦", "苦瓜", "丝瓜", "韭菜", "大葱", "洋葱", "大蒜", "菠菜", "空心菜", "芥菜", "山药", "土豆", "莲藕", "竹笋",
            "山竹", "苹果", "梨", "火龙果", "香蕉", "木瓜", "荔枝",
            "菠萝", "牛油果", "龙眼", "西瓜", "芒果", "橘子", "枇杷", "柠檬", "哈密瓜", "柿子", "红毛丹", "水蜜桃", "柚子", "葡萄", "杨桃", "榴莲", "莲雾", "橙子", "樱桃", "猕猴桃", "榆树", "迎客松", "牵牛花"};

    public static final String[] birds = new String[]{"鹦鹉", "鸽子", "猫头鹰", "乌鸦", "麻雀", "啄木鸟", "燕子", "海鸥",
            "鸵鸟", "喜鹊", "杜鹃", "老鹰", "海燕", "信鸽", "大雁", "八哥", "孔雀", "夜鹰", "布谷鸟", "百灵鸟"};

    public static final String[] fish = new String[]{"鲨鱼", "金鱼", "食人鱼", "海马", "河豚", "中华鲟",
            "三文鱼", "秋刀鱼", "草鱼", "金龙鱼", "石斑鱼", "小黄鱼", "海鳗", "黄翅鱼", "鲈鱼", "鲫鱼", "鲢鱼", "鲤鱼", "鳕鱼", "黄花鱼"};

    public static final String[] insects = new String[]{"蚊子", "蚂蚁", "蜜蜂", "蟑螂", "金蝉",
            "苍蝇", "蝴蝶", "萤火虫", "蜻蜓", "蚕", "螳螂", "蟋蟀", "白蚁", "屎壳郎", "飞蛾", "虎头蜂", "大黄蜂", "果蝇", "毛毛虫", "蝗虫", "马蜂",};

    public static final String[] letters = new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    public static final String[] digits = new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};

    public static QuizOptions getInstance() {
        return QuizOptions.InstanceHolder.instance;
    }

    /**
     * Half the score comes from accuracy and half from speed. Example: 8 of 10 correct, 5 seconds
     * allowed per item, 20000 ms used gives a budget of 50000 ms, an accuracy part of 40, a speed
     * part of 50 × (1 − 0.4) = 30, and 70 in total.
     */
    public float computeScore(int correctNum, int allNum, long totalTimeMs, int secondConfine) {
        float timeScore;
        float correctRateScore;
        // Time budget in milliseconds: seconds allowed per item times the item count.
        float totalTimeMsPerTest = 1000.0F * (float) (secondConfine * allNum);

        correctRateScore = correctNum == 0 ? 0.0F : correctNum * 50.0F / allNum;
        // The speed part falls linearly from 50 at zero time to 0 at the budget, and stays 0 at or
        // beyond it.
        timeScore = (float) totalTimeMs < totalTimeMsPerTest ? 50.0F * (1.0F - (float) totalTimeMs / totalTimeMsPerTest) : 0.0F;
        return correctRateScore + timeScore;
    }

    /**
     * Examples: 0 → 0, 2 → 1 (floor), 70 → 67, 75 → 76, 85 → 86, 95 → 96, 97 → 98, 98 → 99.
     * Exactly 70, 80 and 90 fall into the next lower band because each test is strictly greater.
     */
    public int scoreToLevel(float resultScore) {
        float levelFloat = 0.0F;
        if (resultScore == 0.0F) {
            levelFloat = 0F;
        } else if (resultScore > 97){
            levelFloat = 99F;
        } else if (resultScore > 90F) {
            levelFloat = resultScore + 1.6F;
        } else if (resultScore > 80F) {
            levelFloat = resultScore + 1.2F;
        } else if (resultScore > 70F) {
            levelFloat = resultScore + 1.3F;
        } else {
            // Scores up to 70 lose 2.1 but never drop below 1; negative scores also give 1.
            levelFloat = Math.max(1F, resultScore - 2.1F);
        }

        // The cast truncates toward zero, so 86.2 becomes 86.
        return (int) levelFloat;
    }


    /**
     * Returns size strings, each a digit 0 through 9 chosen independently, so repeats are
     * possible.
     */
    public String[] randomDigits(int size) {
        return this.randomNumbers(size, 10);
    }

    private QuizOptions() {
    }

    private static final class InstanceHolder {
        private static final QuizOptions instance = new QuizOptions();

        private InstanceHolder() {
        }
    }

    /**
     * The action strings are the same values as the action key constants in AppLockManager. The
     * option array holds sampled words from two pools, the first pool listed in each branch, then
     * the second, mixed by mergeShuffled. An unrecognized action returns a one-element array whose
     * element is null, and a null action throws.
     */
    public String[] getOptionsByAction(String action) {
        if (action.contentEquals("listen_action_veg_fru")) {
            return this.mixOptions(5, vegetables, fruits);
        } else if (action.contentEquals("listen_action_ani_pla")) {
            return this.mixOptions(5, animals, plants);
        } else if (action.contentEquals("listen_action_fru_ani")) {
            return this.mixOptions(5, animals, fruits);
        } else if (action.contentEquals("listen_action_veg_ani")) {
            return this.mixOptions(5, animals, vegetables);
        } else if (action.contentEquals("listen_action_let_dig")) {
            return this.mixOptions(5, letters, digits);
        } else if (action.contentEquals("listen_action_aves_insect")) {
            return this.mixOptions(5, birds, insects);
        } else if (action.contentEquals("listen_action_fish_veg")) {
            return this.mixOptions(5, fish, vegetables);
        } else if (action.contentEquals("listen_action_insect_veg")) {
            return this.mixOptions(5, insects, vegetables);
        } else if (action.contentEquals("listen_action_insect_pla")) {
            return this.mixOptions(5, insects, plants);
        } else if (action.contentEquals("listen_action_aves_fru")) {
            return this.mixOptions(5, birds, fruits);
        } else {
            return new String[1];
        }
    }


    /**
     * Same action branches as getOptionsByAction, but sampling entries from the vocabulary maps
     * via MapSampler; an unrecognized action gives an empty list.
     */
    public ArrayList<Map.Entry<String, String>> getPairsByAction(String action) {
        if (action.contentEquals("listen_action_veg_fru")) {
            return MapSampler.mergeRandomEntries(5, vocabulary.Vegetables.map, vocabulary.Fruits.map);
        } else if (action.contentEquals("listen_action_ani_pla")) {
            return MapSampler.mergeRandomEntries(5, vocabulary.Animals.map, vocabulary.Plants.map);
        } else if (action.contentEquals("listen_action_fru_ani")) {
            return MapSampler.mergeRandomEntries(5, vocabulary.Animals.map, vocabulary.Fruits.map);
        } else if (action.contentEquals("listen_action_veg_ani")) {
            return MapSampler.mergeRandomEntries(5, vocabulary.Animals.map, vocabulary.Vegetables.map);
        } else if (action.contentEquals("listen_action_let_dig")) {
            return MapSampler.mergeRandomEntries(5, vocabulary.Letters.map, vocabulary.Digits.map);
        } else if (action.contentEquals("listen_action_aves_insect")) {
            return MapSampler.mergeRandomEntries(5, vocabulary.Birds.map, vocabulary.Insects.map);
        } else if (action.contentEquals("listen_action_fish_veg")) {
            return MapSampler.mergeRandomEntries(5, vocabulary.Fish.map, vocabulary.Vegetables.map);
        } else if (action.contentEquals("listen_action_insect_veg")) {
            return MapSampler.mergeRandomEntries(5, vocabulary.Insects.map, vocabulary.Vegetables.map);
        } else if (action.contentEquals("listen_action_insect_pla")) {
            return MapSampler.mergeRandomEntries(5, vocabulary.Insects.map, vocabulary.Plants.map);
        } else if (action.contentEquals("listen_action_aves_fru")) {
            return MapSampler.mergeRandomEntries(5, vocabulary.Birds.map, vocabulary.Fruits.map);
        } else {
            return new ArrayList();
        }
    }

    /**
     * A new Random is created on every call; size 0 gives an empty array, and bound must be
     * positive or nextInt throws.
     */
    public String[] randomNumbers(int size, int bound) {
        String[] digits = new String[size];
        Random random = new Random();
        for (int i = 0; i < size; i++) {
            digits[i] = String.valueOf(random.nextInt(bound));
        }
        return digits;
    }

    /**
     * key is passed unchanged to randomSample for each pool; each pool's sampled words are picked
     * with selectByIndex and the two picks are combined by mergeShuffled.
     */
    public String[] mixOptions(int key, String[] v1, String[] v2) {
        int[] indexes = TrainController.getInstance().randomSample(key, v1.length - 1);
        String[] vs1 = this.selectByIndex(indexes, v1);
        indexes = TrainController.getInstance().randomSample(key, v2.length - 1);
        String[] vs2 = this.selectByIndex(indexes, v2);
        return this.mergeShuffled(vs1, vs2);
    }

    /**
     * Result keeps the order of indexes; an index outside source throws
     * ArrayIndexOutOfBoundsException.
     */
    public String[] selectByIndex(int[] indexes, String[] source) {
        String[] ret = new String[indexes.length];

        for (int i = 0; i < indexes.length; ++i) {
            ret[i] = source[indexes[i]];
        }

        return ret;
    }

    /**
     * Each known category label selects one pool and returns whether actual is in it; an unknown
     * label or a word not in that pool gives false.
     */
    public boolean isInCategory(String category, String actual) {
        if (category.contentEquals("蔬菜")) {
            if (com.blankj.utilcode.util.ArrayUtils.contains(vegetables, actual)) {
                return true;
            }
        } else if (category.contentEquals("水果")) {
            if (com.blankj.utilcode.util.ArrayUtils.contains(fruits, actual)) {
                return true;
            }
        } else if (category.contentEquals("动物")) {
            if (com.blankj.utilcode.util.ArrayUtils.contains(animals, actual)) {
                return true;
            }
        } else if (category.contentEquals("植物")) {
            if (com.blankj.utilcode.util.ArrayUtils.contains(plants, actual)) {
                return true;
            }
        } else if (category.contentEquals("字母")) {
            if (com.blankj.utilcode.util.ArrayUtils.contains(letters, actual)) {
                return true;
            }
        } else if (category.contentEquals("数字")) {
            if (com.blankj.utilcode.util.ArrayUtils.contains(digits, actual)) {
                return true;
            }
        } else if (category.contentEquals("鸟类")) {
            if (com.blankj.utilcode.util.ArrayUtils.contains(birds, actual)) {
                return true;
            }
        } else if (category.contentEquals("昆虫")) {
            if (com.blankj.utilcode.util.ArrayUtils.contains(insects, actual)) {
                return true;
            }
        } else if (category.contentEquals("鱼类")) {
            if (com.blankj.utilcode.util.ArrayUtils.contains(fish, actual)) {
                return true;
            }
        }

        return false;
    }

    /**
     * addAll copies v1 followed by v2 into a new array before shuffleStrings reorders it.
     */
    public String[] mergeShuffled(String[] v1, String[] v2) {
        String[] ret = ArrayUtils.addAll(v1, v2);
        ret = TrainController.getInstance().shuffleStrings(ret);
        return ret;
    }
}
