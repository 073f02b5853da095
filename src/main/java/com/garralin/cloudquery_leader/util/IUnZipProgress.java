/*
 * Callbacks for an unzip: start with the total size, byte progress, success or failure.
 */
package com.garralin.cloudquery_leader.util;

public interface IUnZipProgress {
    void onSuccess();

    void onStart(long totalSize);

    void onProgress(long readSize, long totalSize);

    void onFail(Exception e);
}
