/*
 * Holds the theme colour of each effect type and derives sets of neighbouring colours from one
 * colour. getEffectColors spreads needCount colours over a small HSV band around the main colour.
 * It then reorders them with swaps driven by the fixed STATIC_RANDOM_LIST, so the same inputs
 * always give the same order. getEffectTypeColor reads sColorMap, which the static block fills. A
 * type missing from that map gets a colour from sBackupColorList, which is written back into
 * sColorMap, so sColorMap and sBackupUseSet are shared state that grows across calls.
 */
package com.renbenix.camera360.camera.model.plugin;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * 各效果类型与主题色的映射关系。<br/>
 */
public class EffectColorManager {
    /**
     * 根据主色调获取相似的颜色，可以做为对应模式的连拍颜色
     * 
     * @param mainColor 指定某个颜色值
     * @param needCount 生成需要个数的颜色
     * @return 指定个数的颜色
     */
    public static int[] getEffectColors(int mainColor, int needCount) {
        // 做颜色的转换
        float[] mainHsv = new float[3];
        // Color.colorToHSV fills hue in degrees from 0 up to 360, then saturation and value, each
        // from 0 to 1.
        Color.colorToHSV(mainColor, mainHsv);
        float mainH = mainHsv[0];
        float mainS = mainHsv[1];
        float mainV = mainHsv[2];
        // A negative needCount makes this allocation throw NegativeArraySizeException. Zero gives
        // an empty array, both loops then do nothing, and the modulo by needCount below is never
        // reached.
        int[] hsvColor = new int[needCount];
        // 先产生一个顺序的颜色列表
        for (int i = 0; i < needCount; i++) {
            // Each channel starts one MAX step below the main colour and climbs evenly across 10
            // degrees of hue and 0.2 of saturation and value, so the last colour stays just short
            // of the main value plus the MAX step. For needCount 4 and hue 120, the hues are 115,
            // 117.5, 120 and 122.5.
            float[] colors = new float[] {
                    mainH - MAX_H + i * 10f / needCount,
                    mainS - MAX_S + i * 0.2f / needCount,
                    mainV - MAX_V + i * 0.2f / needCount
            };
            // 由主色产生相近的颜色
            hsvColor[i] = Color.HSVToColor(colors);
        }
        // 顺序的需要随机起来
        int listSize = STATIC_RANDOM_LIST.length;
        // Runs two swaps per colour. Each step only exchanges two slots, so the result holds the
        // same colours as the ordered list in a new order.
        int doAge = needCount * 2;
        int oldIndex;
        int newIndex;
        int color;
        for (int i = 0; i < doAge; i++) {
            // oldIndex walks the table forward from entry 0, and newIndex walks it backward from
            // entry 0 and then 99. Math.abs keeps newIndex non-negative once i passes the table
            // length of 100, which happens when needCount is above 50.
            oldIndex = (i) % listSize;
            newIndex = Math.abs(listSize - i) % listSize;
            // Table values are folded into 0..needCount-1. For needCount 4 at i = 3, entry 13
            // gives slot 1 and the entry 99 at index 97 gives slot 3, so those two colours swap.
            // At i = 0 both picks are 95, slot 3, and the swap changes nothing.
            oldIndex = STATIC_RANDOM_LIST[oldIndex] % needCount;
            newIndex = STATIC_RANDOM_LIST[newIndex] % needCount;
            color = hsvColor[oldIndex];
            hsvColor[oldIndex] = hsvColor[newIndex];
            hsvColor[newIndex] = color;
        }
        return hsvColor;
    }
    /**
     * Effect type keys. C360_TiltShift, C360_V2, C360_Cartoon and C360_WorldCup have no entry in
     * sColorMap, so getEffectTypeColor hands them backup colours.
     */
    public static final String C360_MAGIC = "C360_MAGIC";
    public static final String C360_TiltShift = "C360_TiltShift";
    public static final String C360_V2 = "C360_V2";
    public static final String C360_Cartoon = "C360_Cartoon";
    public static final String C360_Night = "C360_Night";
    public static final String C360_Old = "C360_Old";
    public static final String C360_Funny = "C360_Funny";
    public static final String C360_LightColor = "C360_LightColor";
    public static final String C360_HALLOWEEN = "C360_HALLOWEEN";
    public static final String C360_LOMO = "C360_LOMO";
    public static final String C360_Enhance = "C360_Enhance";
    public static final String C360_BigHead = "C360_BigHead";
    public static final String C360_Ghost = "C360_Ghost";
    public static final String C360_WorldCup = "C360_WorldCup";
    public static final String C360_Retro = "C360_Retro";
    public static final String C360_HDR = "C360_HDR";
    public static final String C360_Loft = "C360_Loft";
    public static final String C360_Dream = "C360_Dream";
    public static final String C360_Colorful = "C360_Colorful";
    public static final String C360_Las = "C360_Las";
    public static final String C360_Sketch = "C360_Sketch";
    public static final String C360_Haze = "C360_Haze";
    public static final String C360_Timer = "C360_Timer";
    public static final String C360_FilmFlex = "C360_FilmFlex";
    public static final String C360_Skin = "C360_Skin";
    public static final String C360_Collection = "C360_Collection";
    public static final String C360_ShiftColor = "C360_ShiftColor";
    public static final String C360_BW = "C360_BW";
    public static final String C360_Type_None = "C360_Type_None";
    
    // 备用颜色
    private static List<Integer> sBackupColorList;
    
    /**
     * Its size is the number of distinct unmapped types already served, and that number picks the
     * next backup colour.
     */
    private static HashSet sBackupUseSet = new HashSet();// 已使用备用颜色的类型
    
    /**
     * 效果类型到主题色的映射
     */
    private static Map<String, Integer> sColorMap = new HashMap<String, Integer>();
    static {
        // 无效果
        sColorMap.put(C360_Type_None, 0xff888888);
        // 系统相册
        sColorMap.put(C360_Collection, 0xff2C52C1);
        // 皮肤
        sColorMap.put(C360_Skin, 0xffEBA5C6);
        // 轻颜
        sColorMap.put(C360_LightColor, 0xff87C9BC);
        // 增强
        sColorMap.put(C360_Enhance, 0xffC68D60);
        // LOMO
        sColorMap.put(C360_LOMO, 0xffA1D078);
        // Retro
        sColorMap.put(C360_Retro, 0xff67B98E);
        // 雾气
        sColorMap.put(C360_Haze, 0xff9388FA);
        // 搞笑
        sColorMap.put(C360_Funny, 0xff8380BD);
        // HDR
        sColorMap.put(C360_HDR, 0xff5D92EA);
        // 手绘
        sColorMap.put(C360_Sketch, 0xffC1B4E4);
        // 换色
        sColorMap.put(C360_ShiftColor, 0xffE68652);
        // 黑白
        sColorMap.put(C360_BW, 0xff666666);
        // Loft
        sColorMap.put(C360_Loft, 0xffA2D8F1);
        // FilmFlex
        sColorMap.put(C360_FilmFlex, 0xffDF8E88);
        // Dream
        sColorMap.put(C360_Dream, 0xffE9B4E2);
        // Colorful
        sColorMap.put(C360_Colorful, 0xffF262A6);
        // Old
        sColorMap.put(C360_Old, 0xffC7AB90);
        // Ghost
        sColorMap.put(C360_Ghost, 0xffC171C4);
        // Bighead
        sColorMap.put(C360_BigHead, 0xff6B6995);
        // Timer
        sColorMap.put(C360_Timer, 0xffA5DEB9);
        // Las
        sColorMap.put(C360_Las, 0xffDAB698);
        // Night
        sColorMap.put(C360_Night, 0xff589FFF);
        // HALLOWEEN
        sColorMap.put(C360_HALLOWEEN, 0xff803995);
        // 魔法
        sColorMap.put(C360_MAGIC, 0xff73BB43);
        
        sBackupColorList = new ArrayList<Integer>();
        sBackupColorList.add(0xff2C52C1);
        sBackupColorList.add(0xff83BAAA);
        sBackupColorList.add(0xffE8BB31);
        sBackupColorList.add(0xffC62925);
        sBackupColorList.add(0xff888888);
    }
    
    /**
     * 获取主题颜色
     * 
     * @param themeType 效果类型
     * @return colorInt类型的颜色
     */
    public static int getEffectTypeColor(String themeType) {
        // A type seen before, whether configured or given a backup colour, is returned straight
        // from the map; HashMap also accepts a null type here.
        Integer color = sColorMap.get(themeType);
        if (color == null) {
            // 未配置的类型使用备用颜色
            int useSize = sBackupUseSet.size();
            // After all five backup colours are handed out, the set keeps growing, so every later
            // unmapped type gets the first backup colour rather than cycling through the list.
            if (useSize >= sBackupColorList.size()) {
                useSize = 0;
            }
            color = sBackupColorList.get(useSize);
            sBackupUseSet.add(themeType);
            // Caching the pick means later calls for this type return the same colour and never
            // add to sBackupUseSet again.
            sColorMap.put(themeType, color);
        }
        return color;
    }
    
    /**
     * 用于打乱颜色顺序的固定序列
     */
    private static final int[] STATIC_RANDOM_LIST = new int[] {
            95, 24, 92, 13, 3, 5, 50, 72, 8, 85, 23, 37, 77, 7, 58, 63, 73, 59, 41, 48,
            94, 11, 57, 45, 76, 96, 17, 70, 93, 30, 29, 90, 22, 88, 6, 39, 61, 14, 97, 18, 79, 65, 82,
            84, 36, 32, 42, 28, 55, 26, 34, 2, 27, 98, 89, 31, 4, 1, 86, 47,
            62, 53, 78, 81, 9, 10, 40, 33, 44, 19, 0,
            46, 87, 68, 51, 64, 35, 54, 43, 66, 49, 91, 80, 12, 38, 15, 52, 75, 60, 25, 21,
            74, 56, 83, 67, 71, 69, 99, 20, 16
    };
    private static final float MAX_S = 0.1f;
    private static final float MIN_S = -0.1f;
    private static final float MAX_V = 0.1f;
    private static final float MIN_V = -0.1f;
    private static final float MAX_H = 5f;
    private static final float MIN_H = -5f;
}
