/*
 * Formats a ratio as a percent string and parses such a string back to a fraction.
 */
package com.solreto.note.recordPen.utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * 数据处理工具
 */
public class DataHandleUtil {

    /**
     * 计算百分比
     */
    public static String division(double str1, double str2) {
        String percentage = "0.0%";

        // A zero numerator gives "0.0%"; a nonzero value over zero gives "100%".
        if (str1 != 0 && str2 != 0) {
            NumberFormat df = new DecimalFormat("0.0");// 保留1位小数
            double pro = str1 / str2 * 100;
            percentage = df.format(pro) + "%";// 加上百分比

            String s = "0.0";

            // Adds decimal places while the result still rounds to zero, e.g. 1 / 10000 gives
            // "0.0%" and then "0.01%".
            while (percentage.equals(s + "%")) {
                s = s + "0";
                df = new DecimalFormat(s);
                percentage = df.format(pro) + "%";
            }

        } else if (str1 != 0 && str2 == 0) {
            percentage = "100%";
        }

        return percentage;
    }


    public static BigDecimal perToDecimal(String per) {
        // Needs a '%' in the string; without one indexOf returns -1 and substring throws. "12.5%"
        // becomes 0.1250, rounded half up to four places.
        int index = per.indexOf("%");
        String temp = per.substring(0, index);
        BigDecimal a = new BigDecimal(temp);
        BigDecimal b = new BigDecimal("100");
        a = a.divide(b, 4, 4);
        return a;
    }
}
