package com.garralin.cloudquery_leader.cloud;

/**
 * Receives the outcome of SurveyLogic.reName: whether the server renamed the query, and the
 * error text when it did not.
 */
public interface CloudReNameCb {
    void onRenameResult(boolean isSuccess, String errInfo);
}
