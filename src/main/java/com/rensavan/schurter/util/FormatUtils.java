/*
 * Turns numbers into display strings: byte counts into 1024-based units, large counts into a
 * shortened form with a "w+" suffix, decimal strings into spans whose fractional part is drawn
 * slightly smaller, and strings into fixed-width right-padded fields.
 */
package com.rensavan.schurter.util;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;

import java.text.DecimalFormat;

public class FormatUtils {
    /**
     * Units step by 1024, so MB_BYTES is 1,048,576.
     */
    private static final long KB_BYTES = 1 * 1024;
    private static final long MB_BYTES = 1 * 1024 * KB_BYTES;
    private static final long GB_BYTES = 1 * 1024 * MB_BYTES;
    private static final long TB_BYTES = 1 * 1024 * GB_BYTES;


    /**
     * 格式化文件大小
     *
     * @param size 文件大小
     * @return 格式化后的文件大小
     */
    public static String formatFileSize(long size) {
        //单位
        long[] dividers = new long[]{TB_BYTES, GB_BYTES, MB_BYTES, KB_BYTES,1};
        String[] units = new String[]{"TB", "GB", "MB", "KB","B"};
        //小于1字节时按0处理
        if (size < 1) {
            size = 0;
            return size + " " + units[units.length - 1];
        }
        // Dividers run from largest to smallest, so the first one not above size picks the unit:
        // 1536 picks KB and prints "1.5 KB", while 500 reaches the divider of 1 and prints "500
        // B".
        for (int i = 0; i < dividers.length; i++) {
            long divider = dividers[i];
            if (size >= divider) {
                return formatSizeUnit(size, divider, units[i]);
            }
        }
        return null;
    }

    //设置小数部分的字体大小比整数部分要小
    public static SpannableString highlightDecimalPart(String numStr) {
        SpannableString spanString = new SpannableString(numStr);

        if (numStr.contains(".")) {
            // Everything from the first dot to the end is drawn at 95% size, e.g. ".34" in
            // "12.34"; strings without a dot are returned unstyled.
            spanString.setSpan(new RelativeSizeSpan(0.95f), numStr.indexOf("."), numStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spanString;
    }

    private static String formatSizeUnit(long size, long divider, String unit) {
        double result = size;
        if (divider > 1) {
            result = (double) size / divider;
        }
        // "#.##" keeps at most two decimals and drops trailing zeros, so 2.50 prints as "2.5".
        DecimalFormat df = new DecimalFormat("#.##");
        return df.format(result) + " " + unit;
    }

    public static DecimalFormat createDecimalFormat(String pattern) {
        //pattern: #.####; 0.0; 0.00
        return new DecimalFormat(pattern);
    }

    public static String formatCount(int trainTimes) {
        //转化为万+
        if(trainTimes>10000){
            float result = trainTimes/10000.f;
            return createDecimalFormat("0.00").format(result)+"w+";
        }

        return trainTimes+"";
    }

    public static void printTrainTimes(String[] names){
        System.out.println("TrainTimes:" + formatCount(10139));
        System.out.println("TrainTimes:" +formatCount(1013));
        System.out.println("TrainTimes:" +formatCount(1045513));
    }

    public static String padRight(String str, int length){
        // Left-justifies str in a field of length characters, padding with spaces on the right:
        // ("ab", 5) gives "ab   ".
        return String.format("%1$-"+length+"s",str);//从右边开始填充空格
    }
}
