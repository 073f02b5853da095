package com.garralin.cloudquery_leader.statistics;

import java.io.Serializable;

/**
 * One row of the land statistics of a region: the region's code (xzqdm) and name (xzqmc) and the
 * area of each land class (or, in the header row, the column titles). Field names are the
 * server's.
 */
public class AreaStatistics implements Serializable {
    public String xzqdm;
    public String xzqmc;
    public String gdmj;
    public String ldmj;
    public String cdmj;
    public String ydmj;
    public String sdmj;
    public String sfydmj;
    public String gkydmj;
    public String zzydmj;
    public String gfydmj;
    public String jtysydmj;
    public String syjslssydmj;
    public String czcjgkydmj;
    public String qtmj;
    public String qtydmj;
    public String hdmj;
    public String gymj;
    public String sjdmj;
    public String stmj;
    public String yxjsqmj;
    public String ytjjsqmj;
    public String xzjsqmj;
    public String jzjsqmj;
    public String nyd;
    public String jsyd;
    public String wlyd;
}
