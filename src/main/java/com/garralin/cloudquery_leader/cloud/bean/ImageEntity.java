/*
 * Holds one image record for a task and turns its stored polygon text, encrypted or plain, into a
 * four-corner outline. getWktPoses uses isWktEncrypt to pick the format and gets readable text
 * through getDescryptWkt. It then builds the corners from either a JSON list of pairs or a parsed
 * geometry's bounds.
 */
package com.garralin.cloudquery_leader.cloud.bean;

import android.text.TextUtils;

import com.garralin.cloudquery_leader.LogHelper;
import com.garralin.cloudquery_leader.cloud.util.AESECB;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.geometry.Geometry;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ImageEntity {
    public static final int IMAGE_TYPE_NORMAL = 0;
    public static final int IMAGE_TYPE_THEMATIC = 1;

    public String id = "";
    public String cloudId = ""; //任务id
    public String date = "";
    public String imgPath = "";
    public byte[] layerPic;
    public String wkt = "";
    /**
     * Defaults to IMAGE_TYPE_NORMAL, one of the two constants declared above.
     */
    public int imageType = IMAGE_TYPE_NORMAL;

    //image wkt是否加密
    private boolean isWktEncrypt(){
        // Any non-empty value that does not begin with POLYGON counts as encrypted, and an empty
        // wkt counts as plain.
        return !TextUtils.isEmpty(wkt) && !wkt.startsWith("POLYGON");
    }

    //获取image 解密后的 wkt
    public String getDescryptWkt(){
        // Plain or empty text is returned unchanged, so no decryption call is made.
        if(!isWktEncrypt()){
            return wkt;
        }

        return AESECB.descryptImgWkt(cloudId, wkt);
    }

    public List<MapPos> getWktPoses(){
        if(TextUtils.isEmpty(wkt)){
            return null;
        }

        String descryptWkt = getDescryptWkt();
        if(TextUtils.isEmpty(descryptWkt)){
            return null;
        }

        List<MapPos> wktPoses = new ArrayList<>();

        // Encrypted text decrypts to a JSON array of [x, y] arrays. Inner arrays shorter than two
        // are skipped, and only the first two points are used. A parse failure is caught and
        // leaves the list empty, as does having fewer than two points.
        boolean isWktEncrypt = isWktEncrypt();
        if(isWktEncrypt){
            try {
                JSONArray jsonArray_total = new JSONArray(descryptWkt);
                if(jsonArray_total.length() > 0) {
                    List<MapPos> mapPosList = new ArrayList<>();
                    for (int i = 0; i < jsonArray_total.length(); i++) {
                        JSONArray jsonArray = jsonArray_total.getJSONArray(i);
                        if(jsonArray.length() > 1) {
                            double x = jsonArray.getDouble(0);
                            double y = jsonArray.getDouble(1);
                            mapPosList.add(new MapPos(x,y));
                        }
                    }

                    if(CollectionUtil.isNotEmpty(mapPosList) && mapPosList.size() >= 2){
                        MapPos pos1 = mapPosList.get(0);
                        MapPos pos2 = mapPosList.get(1);

                        // Corners run (x1,y2), p2, (x2,y1), p1, so with p1=(1,2) and p2=(3,4) the
                        // list is (1,4), (3,4), (3,2), (1,2).
                        wktPoses.add(new MapPos(pos1.getX(),pos2.getY()));
                        wktPoses.add(pos2);
                        wktPoses.add(new MapPos(pos2.getX(),pos1.getY()));
                        wktPoses.add(pos1);
                    }
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }else{
            // A null geometry gives null; otherwise the bounds min and max act as p1 and p2 in the
            // same corner order.
            Geometry gwGeoFromWkt = GeometryUtil.getGwGeoFromWkt(descryptWkt);
            if(gwGeoFromWkt == null){
                return null;
            }

            MapBounds bounds = gwGeoFromWkt.getBounds();
            MapPos pos1 = bounds.getMin();
            MapPos pos2 = bounds.getMax();
            LogHelper.info("haha", "getWktPoses1: " + pos1);
            LogHelper.info("haha", "getWktPoses2: " + pos2);

            wktPoses.add(new MapPos(pos1.getX(),pos2.getY()));
            wktPoses.add(pos2);
            wktPoses.add(new MapPos(pos2.getX(),pos1.getY()));
            wktPoses.add(pos1);
        }

        return wktPoses;
    }
}
