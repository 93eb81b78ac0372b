/*
 * Holds string helpers: emptiness checks, keyword matching that also tries a pinyin spelling,
 * half-up decimal rounding with a receipt suffix, and turning horizontal text into vertical
 * columns.
 */
package com.belnenia.util;

import com.belnenia.GApp;
import com.belnenia.R;
import com.belnenia.ui.view.indexlistview.CharacterParser;

import java.math.BigDecimal;

/**
 * 字符串操作类
 */

public class StringUtil {

    /**
     * Treats the literal text "null" as empty, as well as null and "".
     */
    public static boolean isEmptyString(String str) {
        if (str == null)
            return true;
        if ("".equals(str))
            return true;
        if ("null".equals(str))
            return true;
        return false;
    }


    /**
     * Matches key case-insensitively in str, or case-sensitively in the spelling CharacterParser
     * gives for str; both arguments must be non-null.
     */
    public static boolean isHasKeyword(String str, String key) {
        String pinyin = CharacterParser.getInstance().getSelling(str);
        if (str.toLowerCase().indexOf(key.toLowerCase()) != -1 || pinyin.contains(key)) {
            return true;
        }
        return false;
    }

    /**
     * Rounds half up to length decimals, e.g. "2.345" with 2 gives "2.35"; any parse failure
     * returns a unchanged.
     */
    public static String getFormatDecimalString(String a, int length) {
        String msg;
        try {
            BigDecimal orderAmount = new BigDecimal(a);

            msg = orderAmount.setScale(length, BigDecimal.ROUND_HALF_UP).toString();
        } catch (Exception e) {
            e.printStackTrace();
            msg = a;
        }
        return msg;
    }

    /**
     * object + "" turns null into "null", which fails to parse and is passed through unchanged
     * before the suffix is added.
     */
    public static String getRecieptFormatString(Object object) {
        return getFormatDecimalString(object + "", 2) + GApp.instance().getString(R.string.recieptName);
    }
    /**
     * 将横排文本转为竖排输出
     *
     * @param strText  文本
     * @param maxLines 一行最多字符数
     */
    public static String getTextHtoV(String strText, int maxLines)
    {
        // 判空
        if (isEmptyString(strText)) {
            // Empty input, including the text "null", yields "" rather than a grid.
            return "";
        }

        // 最多maxLine一行，一共有nLine行
        int nLine = strText.length() / maxLines;
        // 最后一行还有零头的
        if (strText.length() % maxLines != 0) {
            // For example, 7 characters with maxLines 3 give 2 full rows plus a leftover, so nLine
            // is 3; a maxLines of 0 throws at the division above.
            nLine = nLine + 1;
        }

        // 初始化数组
        String[] strArry = new String[nLine];
        // 数组索引
        int i = 0;
        // Uses > rather than >=, so the final chunk, full or partial, is stored by the check below
        // and strArry gets no null slots.
        while (strText.length() > maxLines) {
            // 每次切出maxLines个字符
            strArry[i] = strText.substring(0, maxLines);
            // 再截出剩余的字符串
            strText = strText.substring(maxLines);
            i++;
        }
        // 最后一行不够一行的
        if(strText.length()>0){
            strArry[i] = strText;
        }

        // 满格显示，不够的行在尾部补空格
        int index=0;
        String strResult="";
        // Ends up as the first chunk's length, since only the last chunk can be shorter.
        int nMaxLen=0;	//sub字符串中最大字符数
        int len=strArry.length;
        char[][]chtoch=new char[len][];
        // 判断字符串中最大字符数
        for (i = 0; i < strArry.length; i++) {
            int nLen=strArry[i].length();
            if (nLen>nMaxLen) {
                nMaxLen=nLen;
            }
            chtoch[i]=strArry[i].toCharArray();
        }
        //后面不足数的用全角空格凑
        for (i = 0; i < nMaxLen; i++) {
            for (index = 0; index < len; index++) {
                //不足的位置使用全角空格
                strResult+=String.valueOf(i<chtoch[index].length?chtoch[index][i]:'　');

                // Puts no separator after the last column.
                if(index<len-1)	//最后一列后面不补空格
                {
                    strResult += " ";
                }
            }
            //换行
            strResult += "\n";
        }
        return strResult;
    }

}
