/*
 * Lookups of EnumDomain entries within the dictionary chosen by the int dicno: by fid, by code,
 * root entries only, nested trees, or the maximum level.
 */
package com.garralin.cloudquery_leader.configtask.db.dao;

import com.garralin.cloudquery_leader.configtask.db.enumtb.EnumDomain;

import java.util.List;

/**
 * Description: 枚举相关
 */
public interface EnumDao {
    int getEnumMaxLevel(int dicno);

    List<EnumDomain> getEnumDomains(int dicno);

    List<EnumDomain> getRootEnumDomains(int dicno);

    EnumDomain getEnumDomainByFid(int fid);

    EnumDomain getEnumDomainByCodeAndDicno(int dicno, String code);

    List<EnumDomain> getEnumDomains(int dicno, int fid);

    List<EnumDomain> getEnumDomains(int dicno, String code);

    List<EnumDomain> getEnumDomainTrees(int dicno);
}
