/*
 * Serializable record of one map polygon task, holding its geometry, image data, region codes,
 * survey attributes, map overlays and state flags. A group of nineteen field-survey result fields,
 * from wyjg to tbbh, is handled together by three methods. contrastJzinfoWithAnother tests whether
 * another mission holds the same values, copyJzinfoToAnother writes this object's values into
 * another, and getJzinfoFromAnother reads them from another. All three list the same fields, so a
 * field added to the group must be added to each of them.
 */
package com.garralin.cloudquery_leader.wyjz.bean;

import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;

import java.io.Serializable;

/**
 * 描述：图斑任务数据
 */
public class Mission implements Serializable {
    //图斑ID
    public String id = "";
    //空间范围
    public String shape;
    //图斑编号
    public String tbbh = "";
    //图斑图像
    public byte[] tbjt;
    //图斑图像路径
    public String tbjtUrl;
    //边界图形
    public byte[] bjshape;
    //中心点坐标
    public PubDef.GwPoint center = new PubDef.GwPoint();
    //县行政区代码
    public String xzqdm;
    //县行政区名称
    public String xzqmc;
    //村行政区代码
    public String cjxzqdm;
    //村行政区名称
    public String cjxzqmc;
    //图斑面积
    public double tbmj;
    /**
     * Neither tz nor tblx is compared or copied by the methods below.
     */
    public String tz;
    public String tblx;
    //备注说明
    public String bzsm;
    //工作区类型代码
    public String gzqlxdm;
    //农用地类编码
    public String nydlbm;
    //外业地类编码
    public String wydlbm;
    //任务编码
    public String taskCode;
    //属性信息
    public String sx;
    /**
     * Both start at -1 and, unlike wyjg, are left out of the comparison and copy methods.
     */
    public int sfzyjbnt = -1;
    public int sfba = -1;
    //地图覆盖物
    public Polygon polygonOverlay = null;//图面
    public Text textOverlay = null;//图斑编号
    //是否选中
    public boolean ischose = true;

    //外业结果 -1：未设置值
    public int wyjg = -1;
    //外业类型
    public String wylx;
    /**
     * Part of the group compared and copied by the methods below.
     */
    public String wyjl;
    //外业认定地类
    public String wyrddl = "";
    /**
     * Part of the compared and copied group; starts false.
     */
    public boolean tbyzx = false;
    //是否举证
    public boolean sfjz =  true;
    //未举证类型
    public String wjzlx = "";
    //外业备注
    public String wybz = "";
    //调查标注
    public String dcbz = "";
    //变更后权属单位名称
    public String bghqsdwmc = "";
    //变更后权属性质
    public String bghqsxz = "";
    //图斑边界
    public String tbbj = "";
    //举证说明
    public String jzsm = "";
    //耕地是否细化
    public boolean gdlx = false;
    //耕地细化标注
    public String gdxhbz = "";
    //城镇村标识
    public String czcbz = "";
    //线形图斑宽度
    public String xxtbkd = "";
    //原图斑编号
    public String ylTbbh;

    //任务的状态
    public int state = 0;
    //此图斑是否是申请分配
    public boolean isApply = false;
    //此图斑是否是我的图斑 用于判断图斑的样式 区别于state
    public boolean isMyTask = false;
    /**
     * A boxed Boolean, unlike the other flags, so it can hold null; unboxing a null, as in an if
     * test, throws NullPointerException.
     */
    public Boolean isMyCreate = false;

    //云查询数据
    public CloudService cloudService;

    /**
     * Returns false at the first field that differs and true only when all nineteen match. Strings
     * are compared after StringUtil.getString with an empty default. bjshape is compared by array
     * reference, so two arrays with equal bytes count as different. A null argument throws
     * NullPointerException at the first field read.
     */
    public boolean contrastJzinfoWithAnother(Mission mission){
        if(mission.wyjg!=wyjg){
            return false;
        }
        if(!StringUtil.getString(mission.wylx, "").equals(StringUtil.getString(wylx, ""))){
            return false;
        }
        if(mission.bjshape != bjshape){
            return false;
        }
        if(!StringUtil.getString(mission.wyrddl, "").equals(StringUtil.getString(wyrddl, ""))){
            return false;
        }
        if(mission.tbyzx != tbyzx){
            return false;
        }
        if(mission.sfjz != sfjz){
            return false;
        }
        if(!StringUtil.getString(mission.wyjl, "").equals(StringUtil.getString(wyjl, ""))){
            return false;
        }
        if(!StringUtil.getString(mission.wjzlx, "").equals(StringUtil.getString(wjzlx, ""))){
            return false;
        }
        if(!StringUtil.getString(mission.wybz, "").equals(StringUtil.getString(wybz, ""))){
            return false;
        }
        if(!StringUtil.getString(mission.dcbz, "").equals(StringUtil.getString(dcbz, ""))){
            return false;
        }
        if(!StringUtil.getString(mission.bghqsdwmc, "").equals(StringUtil.getString(bghqsdwmc, ""))){
            return false;
        }
        if(!StringUtil.getString(mission.bghqsxz, "").equals(StringUtil.getString(bghqsxz, ""))){
            return false;
        }
        if(!StringUtil.getString(mission.tbbj, "").equals(StringUtil.getString(tbbj, ""))){
            return false;
        }
        if(mission.gdlx != gdlx){
            return false;
        }
        if(!StringUtil.getString(mission.gdxhbz, "").equals(StringUtil.getString(gdxhbz, ""))){
            return false;
        }
        if(!StringUtil.getString(mission.czcbz, "").equals(StringUtil.getString(czcbz, ""))){
            return false;
        }
        if(!StringUtil.getString(mission.xxtbkd, "").equals(StringUtil.getString(xxtbkd, ""))){
            return false;
        }
        if(!StringUtil.getString(mission.jzsm, "").equals(StringUtil.getString(jzsm, ""))){
            return false;
        }
        if(!StringUtil.getString(mission.tbbh, "").equals(StringUtil.getString(tbbh, ""))){
            return false;
        }
        return true;
    }

    /**
     * Assigns each group field to the target. Strings and the bjshape array are shared by
     * reference, not duplicated. A null target returns without change.
     */
    public void copyJzinfoToAnother(Mission mission){
        if(mission==null) return;
        mission.wyjg = wyjg;
        mission.wylx = wylx;
        mission.wyrddl = wyrddl;
        mission.tbyzx = tbyzx;
        mission.sfjz = sfjz;
        mission.wyjl = wyjl;
        mission.wjzlx = wjzlx;
        mission.wybz = wybz;
        mission.dcbz = dcbz;
        mission.bghqsdwmc = bghqsdwmc;
        mission.bghqsxz = bghqsxz;
        mission.tbbj = tbbj;
        mission.gdlx = gdlx;
        mission.gdxhbz = gdxhbz;
        mission.czcbz = czcbz;
        mission.xxtbkd = xxtbkd;
        mission.jzsm = jzsm;
        mission.bjshape = bjshape;
        mission.tbbh = tbbh;
    }

    /**
     * The reverse of copyJzinfoToAnother, with the same nineteen fields and the same sharing of
     * references. It has no null check, so a null argument throws NullPointerException.
     */
    public void getJzinfoFromAnother(Mission mission){
        wyjg = mission.wyjg;
        wylx = mission.wylx;
        wyrddl = mission.wyrddl;
        tbyzx  = mission.tbyzx;
        sfjz = mission.sfjz;
        wyjl = mission.wyjl;
        wjzlx = mission.wjzlx;
        wybz = mission.wybz;
        dcbz = mission.dcbz;
        bghqsdwmc = mission.bghqsdwmc;
        bghqsxz = mission.bghqsxz;
        tbbj = mission.tbbj;
        gdlx = mission.gdlx;
        gdxhbz = mission.gdxhbz;
        czcbz = mission.czcbz;
        xxtbkd = mission.xxtbkd;
        jzsm = mission.jzsm;
        bjshape = mission.bjshape;
        tbbh = mission.tbbh;
    }
}
