package com.garralin.cloudquery_leader.util;

import android.text.TextUtils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.HashMap;
import java.util.Map;

/**
 * Pinyin of Chinese text (for sorting and the contact index), and the names of the province-level
 * areas by their administrative code (GB/T 2260; "000001" is the whole country).
 */
public class PinyinUtil {

    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();
    private static final Map<String, String> AREA_NAMES = new HashMap<>();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
        String[] areas = {"000001", "全国", "110000", "北京市", "120000", "天津市", "130000", "河北省",
                "140000", "山西省", "150000", "内蒙古自治区", "210000", "辽宁省", "220000", "吉林省",
                "230000", "黑龙江省", "310000", "上海市", "320000", "江苏省", "330000", "浙江省",
                "340000", "安徽省", "350000", "福建省", "360000", "江西省", "370000", "山东省",
                "410000", "河南省", "420000", "湖北省", "430000", "湖南省", "440000", "广东省",
                "450000", "广西壮族自治区", "460000", "海南省", "500000", "重庆市", "510000", "四川省",
                "520000", "贵州省", "530000", "云南省", "540000", "西藏自治区", "610000", "陕西省",
                "620000", "甘肃省", "630000", "青海省", "640000", "宁夏回族自治区",
                "650000", "新疆维吾尔自治区", "710000", "台湾省", "810000", "香港特别行政区",
                "820000", "澳门特别行政区"};
        for (int i = 0; i < areas.length; i += 2) {
            AREA_NAMES.put(areas[i], areas[i + 1]);
        }
    }

    /**
     * The text with each Chinese character replaced by its (first) pinyin, lower case without
     * tones; other characters stay as they are. Null gives "".
     */
    public static String getPinyin(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            String[] readings = null;
            try {
                readings = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // the format above is a valid combination
            }
            if (readings != null && readings.length > 0) {
                sb.append(readings[0]);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public static String toPinyin(String text) {
        return getPinyin(text);
    }

    /**
     * The name of the area with this code, or "" when the code is unknown.
     */
    public static String getNameByCode(String code) {
        String name = code == null ? null : AREA_NAMES.get(code.trim());
        return name == null ? "" : name;
    }

    /**
     * The name of the province-level area the code lies in (its first two digits), as the offline
     * map sets are named; the whole country's code gives its own name.
     */
    public static String getAreaNameByCode(String code) {
        if (code == null || code.trim().length() < 2) {
            return "";
        }
        String name = getNameByCode(code);
        return !TextUtils.isEmpty(name) ? name : getNameByCode(code.trim().substring(0, 2) + "0000");
    }

    /**
     * The names of the comma-separated area codes, joined by the separator; a part that is no known
     * code stays as it is. Null (or "null") gives "".
     */
    public static String join(String codes, String separator) {
        if (TextUtils.isEmpty(codes) || "null".equals(codes)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String part : codes.split(",")) {
            if (TextUtils.isEmpty(part.trim())) {
                continue;
            }
            String name = getNameByCode(part);
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(TextUtils.isEmpty(name) ? part.trim() : name);
        }
        return sb.toString();
    }
}
