/*
 * Turns a compass bearing in degrees into one of twelve Chinese direction labels.
 */
package app.compass;

public class DirectionFormatter {
    
    public static String formatDirection(double direction) {
        // 将角度映射到12个方向之一
        // 每个方向占30度范围，正北为0度
        int index = (int) Math.round(direction);
        index = (index + 15) / 30; // 四舍五入到最近的30度倍数
        // Every bearing below 0 or from 345 up gives 正北. Either it reaches index 0, or it reaches
        // an index with no case and keeps this default; for example, 350 gives (350+15)/30 = 12.
        String str = "正北";

        // For example, 44.6 rounds to 45, and (45+15)/30 = 2 selects 东偏北.
        switch (index) {
            case 0:
                str = "正北";
                break;
            case 1:
                str = "北偏东";
                break;
            case 2:
                str = "东偏北";
                break;
            case 3:
                str = "正东";
                break;
            case 4:
                str = "东偏南";
                break;
            case 5:
                str = "南偏东";
                break;
            case 6:
                str = "正南";
                break;
            case 7:
                str = "南偏西";
                break;
            case 8:
                str = "西偏南";
                break;
            case 9:
                str = "正西";
                break;
            case 10:
                str = "西偏北";
                break;
            case 11:
                str = "北偏西";
                break;
        }

        return str;
    }
}
