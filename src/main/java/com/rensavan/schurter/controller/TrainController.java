/*
 * Provides helpers for the training modes: saving and loading results in the background, display
 * names for mode codes, random orderings of numbers and strings, and the reaction-time text. Each
 * storage call wraps TrainDataController work in a TaskExecutor.BackgroundTask, whose compute
 * return value is then passed to onResult. The random helpers are independent of each other.
 * shuffleStringsWithLog, shuffleGrid and shuffleStrings permute the array they receive in place
 * and return that same array, while randomSample, randomUnique and a successful shuffleInts return
 * new arrays.
 */
package com.rensavan.schurter.controller;

import android.app.Activity;

import com.rensavan.schurter.model.TrainDataModel;
import com.rensavan.schurter.util.AppUtils;
import com.rensavan.schurter.util.TaskExecutor;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;

public class TrainController {



    private TrainController() {
    }

    private static class Holder {
        private final static TrainController INSTANCE = new TrainController();
    }

    public static TrainController getInstance() {
        return Holder.INSTANCE;
    }


    public void saveTrainData(final Activity context, final TrainDataModel model){

        TaskExecutor executor = new TaskExecutor();

        // The empty string is the loading message; the returned "" is discarded because onResult
        // does nothing.
        executor.executeWithLoading(context, "", new TaskExecutor.BackgroundTask() {
            @Override
            public Object compute() {

                TrainDataController.getInstance().saveTrainData(context.getApplicationContext(),model);
                return "";
            }

            @Override
            public void onResult(Object result) {


            }
        });

    }


    public void loadBestTime(final Activity context,final int type,final callback.ResultCallback callback){
        TaskExecutor executor = new TaskExecutor();

        executor.executeWithLoading(context, "", new TaskExecutor.BackgroundTask() {
            @Override
            public Object compute() {

                // getBestTime returns a float, so the callback receives a boxed Float, which is 0
                // when no record exists or the lookup failed.
                return TrainDataController.getInstance().getBestTime(context.getApplicationContext(),type);
            }

            @Override
            public void onResult(Object result) {

                if(callback != null){
                    callback.onResult(result);
                }
            }
        });
    }


    public void loadTrainData(final Activity context,final int type,final callback.ResultCallback callback){
        TaskExecutor executor = new TaskExecutor();

        executor.executeWithLoading(context, "", new TaskExecutor.BackgroundTask() {
            @Override
            public Object compute() {

                // The callback receives whatever TrainDataController.getTrainData returns for this
                // type on the current date.
                return TrainDataController.getInstance().getTrainData(context.getApplicationContext(),type);
            }

            @Override
            public void onResult(Object result) {

                if(callback != null){
                    callback.onResult(result);
                }
            }
        });
    }



    /**
     * Maps a mode code to its display label. Codes 53 to 59 and 63 to 69 have no named constant
     * and are matched as literals, and any code not listed, such as TYPE_32 or TYPE_101, returns
     * an empty string.
     */
    public String getModeName(int train) {
        switch (train) {
            case TrainDataController.TYPE_1:
                return "标准";
            case TrainDataController.TYPE_2:
                return "疯狂5x5";
            case TrainDataController.TYPE_3:
                return "经典3x3";
            case TrainDataController.TYPE_4:
                return "经典4x4";
            case TrainDataController.TYPE_6:
                return "经典6x6";
            case TrainDataController.TYPE_7:
                return "经典7x7";
            case TrainDataController.TYPE_8:
                return "经典8x8";
            case TrainDataController.TYPE_9:
                return "经典9x9";

            case TrainDataController.TYPE_10:
                return "经典A-Z";
            case TrainDataController.TYPE_11:
                return "经典a-z";

            case TrainDataController.TYPE_23:
                return "疯狂3x3";
            case TrainDataController.TYPE_24:
                return "疯狂4x4";

            case TrainDataController.TYPE_26:
                return "疯狂6x6";
            case TrainDataController.TYPE_27:
                return "疯狂7x7";
            case TrainDataController.TYPE_28:
                return "疯狂8x8";
            case TrainDataController.TYPE_29:
                return "疯狂9x9";
            case TrainDataController.TYPE_30:
                return "疯狂A-Z";
            case TrainDataController.TYPE_31:
                return "疯狂a-z";
            case TrainDataController.TYPE_33:
                return "挑战3x3";
            case TrainDataController.TYPE_34:
                return "挑战4x4";
            case TrainDataController.TYPE_35:
                return "挑战5x5";
            case TrainDataController.TYPE_36:
                return "挑战6x6";
            case TrainDataController.TYPE_37:
                return "挑战7x7";
            case TrainDataController.TYPE_38:
                return "挑战8x8";
            case TrainDataController.TYPE_39:
                return "挑战9x9";
            case TrainDataController.TYPE_40:
                return "挑战A-Z";
            case TrainDataController.TYPE_41:
                return "挑战a-z";

            case TrainDataController.TYPE_43:
                return "儿童3x3";
            case TrainDataController.TYPE_44:
                return "儿童4x4";
            case TrainDataController.TYPE_45:
                return "儿童5x5";
            case TrainDataController.TYPE_46:
                return "儿童6x6";
            case TrainDataController.TYPE_47:
                return "儿童7x7";
            case TrainDataController.TYPE_48:
                return "儿童8x8";
            case TrainDataController.TYPE_49:
                return "儿童9x9";
            case TrainDataController.TYPE_50:
                return "儿童A-Z";
            case TrainDataController.TYPE_51:
                return "儿童a-z";


            case 53:
                return "面对面PK 3x3";
            case 54:
                return "面对面PK 4x4";
            case 55:
                return "面对面PK 5x5";
            case 56:
                return "面对面PK 6x6";
            case 57:
                return "面对面PK 7x7";
            case 58:
                return "面对面PK 8x8";
            case 59:
                return "面对面PK 9x9";



            case 63:
                return "亲子PK 3x3";
            case 64:
                return "亲子PK 4x4";
            case 65:
                return "亲子PK 5x5";
            case 66:
                return "亲子PK 6x6";
            case 67:
                return "亲子PK 7x7";
            case 68:
                return "亲子PK 8x8";
            case 69:
                return "亲子PK 9x9";
            default:
                return "";
        }
    }

    /**
     * 无重复洗牌
     *
     * @param size 总数
     * @param max  最大值
     * @return
     */
    public int[] randomSample(int size, int max) {
        // Returns size distinct values drawn from 1..max through a partial Fisher–Yates pass; null
        // when fewer values exist than were requested.
        if (max < size)
            return null;

        Random random = new Random();


        int[] alls = new int[max];

        for (int i = 0; i < alls.length; i++) {
            alls[i] = i + 1;
        }

        int[] results = new int[size];

        for (int i = 0; i < size; i++) {
            // count is the number of values not yet taken, kept at the front of alls; the picked
            // value is swapped to slot count-1 so it cannot be drawn again. Example with max 5 and
            // size 2: alls is 1..5, r = 1 takes 2 and swaps it with 5, giving [1,5,3,4,2], and the
            // next draw picks from the first four.
            int count = max - i;
            int r = random.nextInt(count);

            int temp = alls[r];
            results[i] = alls[r];
            alls[r] = alls[count - 1];
            alls[count - 1] = temp;

        }

        return results;
    }


    public int[] shuffleInts(int[] nums) {
        try {
            int length = nums.length;

            if (length  > 0) {
                // Boxing into Integer[] is required because Arrays.asList on an int[] yields a
                // one-element list holding the array, which shuffle would leave unchanged.
                Integer[] integers = new Integer[length];

                for (int i = 0; i < length; i++) {
                    integers[i] = nums[i];
                }

                // The list is backed by integers, so shuffling it reorders that array; the
                // caller's nums is left untouched and a new int[] is returned.
                Collections.shuffle(Arrays.asList(integers));

                int[] results = new int[length];

                for (int i = 0; i < results.length; i++) {
                    results[i] = integers[i];
                }
                return results;
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        // Reached for an empty array, which is returned as is, and after a caught exception such
        // as a null argument, which returns null.
        return nums;
    }

    public String[] shuffleStringsWithLog(String[] strings) {
        try {
            if(strings.length > 0){
                AppUtils.logEvent("shcffle before:" + Arrays.toString(strings));

                // Arrays.asList writes through to strings, so the caller's array itself is
                // reordered and returned; the two log lines show it before and after.
                Collections.shuffle(Arrays.asList(strings));


                AppUtils.logEvent("shcffle before:" + Arrays.toString(strings));

                return strings;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return strings;

    }

    /**
     * Times are in milliseconds and are printed in seconds to two decimals: reaction is the delay
     * before the first tap, and speed is the average gap between the remaining taps. Example:
     * start 0, first 800, end 5800 and numCount 6 give reaction 0.80 s and speed 5000/1000/5 =
     * 1.00 s.
     */
    public String formatReaction(long startTime, long firstTime, long endTime, int numCount) {

        NumberFormat format = new DecimalFormat("0.00");

        // With one number or none there are no later taps, so the speed part is left out and no
        // division by zero occurs.
        if (numCount > 1) {
            return "反应：" + format.format((firstTime - startTime) / 1000.0) + " s   手速：" + format.format((endTime - firstTime) / 1000.0 / (numCount - 1)) + " s";
        } else {
            return "反应：" + format.format((firstTime - startTime) / 1000.0) + " s ";
        }
    }

    /**
     * Performs count swaps between two random positions, which may coincide; the array is changed
     * in place and returned.
     */
    private int[] shuffleIntArray(int[] ints, int count) {
        Random random = new Random();

        for (int i = 0; i < count; i++) {
            int num1 = random.nextInt(ints.length);

            int num2 = random.nextInt(ints.length);

            int temp = ints[num1];
            ints[num1] = ints[num2];
            ints[num2] = temp;
        }
        return ints;
    }

    public int[] shuffleGrid(int[] nums) {

        if (nums != null && nums.length > 0) {


            // The number of swaps is the rounded square root of the length: 25 cells give 5 swaps,
            // so at most 10 positions move and at least 15 keep their value.
            int count = (int) Math.round(Math.sqrt(nums.length));

            AppUtils.logEvent("nums count:" + count);

            nums = shuffleIntArray(nums, count);
        }

        return nums;
    }

    /**
     * 取不重复的随机数
     *
     * @param min 生成随机数的最小数，闭区间
     * @param max 生成随机数的最大数，闭区间
     * @param len 生成数组的长度
     */
    public int[] randomUnique(int min, int max, int len) {
        // Picks len distinct values from min..max inclusive; returns null when the range is
        // inverted or holds fewer than len values.
        int cnt = max - min + 1;
        if (max < min || len > cnt) {
            return null;
        }
        try {
            int[] source = new int[cnt];
            for (int i = min; i < min + source.length; i++) {
                source[i - min] = i;
            }
            int[] result = new int[len];
            Random rd = new Random();
            // Each step takes the remainder of a random int by the live count, whose absolute
            // value lies in 0..cnt-1. It then shrinks the count and copies the last live value
            // into the chosen slot so that value stays available. Example over 1..5: index 1
            // yields 2, cnt becomes 4 and source begins [1,5,3,4].
            int index = 0;
            for (int i = 0; i < result.length; i++) {
                // 产生随机数
                index = Math.abs(rd.nextInt() % cnt--);
                // 将随机索引处的数加入到新数组中
                result[i] = source[index];
                // 用末尾的数覆盖随机索引处的数
                source[index] = source[cnt];
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception yields a zero-filled array of length 25 instead of null, whatever len
            // was.
            return new int[25];
        }


    }



    public String[] shuffleStrings(String[] strings) {
        Random random = new Random();
        // Fisher–Yates from the last index down: each position swaps with a random index at or
        // below it, permuting the caller's array in place; arrays of length 0 or 1 come back
        // unchanged.
        for (int rand = strings.length - 1; rand > 0; rand--) {
            int index = random.nextInt(rand + 1);
            String tmp = strings[rand];
            strings[rand] = strings[index];
            strings[index] = tmp;
        }

        return strings;

    }


}
