/*
 * Sorts a text into a harassment category by substring keywords, and turns a category code back
 * into a label.
 */
package com.yf.smart.weloopx.core.model.spam;

/**
 * 根据文本中的关键字（如来电或短信的备注）判断骚扰类别
 */
public class SpamClassifier {

    /**
     * 对文本进行分类
     *
     * @param text: 需要分类的文本
     * @return 0:正常文本，1:骚扰，2:诈骗，3:推销，4:房产中介，5:快递送餐
     */
    public static int classify(String text) {
        // Checks run in a fixed order and the first hit wins. For example, text containing both 骚扰
        // and 诈骗 returns 1. A null text throws NullPointerException.
        if (text.contains("骚扰"))
            return 1;
        else if (text.contains("诈骗")) {
            return 2;
        } else if (text.contains("推销")) {
            return 3;
        } else if (text.contains("房产") || text.contains("中介")) {
            return 4;
        } else if (text.contains("快递") || text.contains("送餐")) {
            return 5;
        } else {
            return 0;
        }
    }

    /**
     * 分类结果对应的类别名称，未知类别返回空字符串
     */
    public static String categoryName(int category) {
        // There is no default case, so 0 and any unknown code return the empty string.
        String catrgotyName = "";
        switch (category) {
            case 1:
                catrgotyName = "骚扰类";
                break;
            case 2:
                catrgotyName = "诈骗类";
                break;
            case 3:
                catrgotyName = "推销类";
                break;
            case 4:
                catrgotyName = "房产类";
                break;
            case 5:
                catrgotyName = "快递送餐类";
                break;
        }
        return catrgotyName;
    }
}
