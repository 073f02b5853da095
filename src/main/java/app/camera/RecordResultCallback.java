/*
 * Receives a finished recording's file and the JSON of params sampled during it.
 */
package app.camera;

import java.io.File;

public interface RecordResultCallback {
    void onResult(File file, String locationsJson);
}
