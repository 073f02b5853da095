/*
 * Enumerates three answer kinds, each tagged by its own comment.
 */
package com.garralin.cloudquery_leader.entity;

public enum AnswerName {
    expertQuestion_ExpertEdition,//批量问题专家解答
    helpQuestion,//在线求助
    expertQuestion_Support,//普通问题专家解答
}
