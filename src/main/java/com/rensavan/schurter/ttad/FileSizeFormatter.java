package com.rensavan.schurter.ttad;

import java.text.DecimalFormat;

/**
 * Converts file size to a human readable format.
 */
public class FileSizeFormatter {

    private static final long KILOBYTE = 1024;
    private static final long MEGABYTE = KILOBYTE * 1024;
    private static final long GIGABYTE = MEGABYTE * 1024;
    private static final long TERABYTE = GIGABYTE * 1024;

    /**
     * If the file size is negative or 0 bytes it will return "0 B".
     *
     * @param fileSize file size that should be converted.
     * @return human readable file size.
     */
    public static String formatFileSize(long fileSize) {
        // Dividers run from largest to smallest, so the first match picks the biggest unit. 1536
        // gives "1.5 KB" and 1048576 gives "1 MB".
        long[] dividers = new long[]{TERABYTE, GIGABYTE, MEGABYTE, KILOBYTE, 1};
        String[] units = new String[]{"TB", "GB", "MB", "KB", "B"};

        if (fileSize < 1) {
            return "0 " + units[units.length - 1];
        }

        for (int i = 0; i < dividers.length; i++) {
            long divider = dividers[i];
            if (fileSize >= divider) {
                return formatWithUnit(fileSize, divider, units[i]);
            }
        }

        // Not reached for sizes of 1 or more, since divider 1 matches them all.
        return null;
    }


    private static String formatWithUnit(long fileSize, long divider, String unitName) {
        double result = divider > 1 ? (double) fileSize / (double) divider : (double) fileSize;
        // "#.##" keeps at most two decimals and drops trailing zeros: 1600 bytes is 1.5625 KB,
        // shown as "1.56 KB".
        return new DecimalFormat("#.##").format(result) + " " + unitName;
    }

}
