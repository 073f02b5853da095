package androidx.camera.core;

import android.net.Uri;
import android.util.Size;

import androidx.camera.core.impl.Config;
import androidx.camera.core.impl.UseCaseConfig;
import androidx.camera.core.impl.UseCaseConfigFactory;

import java.io.File;
import java.util.concurrent.Executor;

/**
 * Stand-in for CameraX's old video use case (the served CameraX 1.5.3 no longer has it). A camera is
 * a device: this use case can be bound beside the preview, but it records nothing, and each
 * startRecording reports through the callback's error path that recording is not available.
 */
public class VideoCapture extends UseCase {

    private static final int ERROR_RECORDING_NOT_AVAILABLE = 0;

    VideoCapture() {
        super(new ImageAnalysis.Builder().getUseCaseConfig());
    }

    @Override
    public UseCaseConfig<?> getDefaultConfig(boolean applyDefaultConfig, UseCaseConfigFactory factory) {
        return null;
    }

    @Override
    public UseCaseConfig.Builder<?, ?, ?> getUseCaseConfigBuilder(Config config) {
        return new ImageAnalysis.Builder();
    }

    public void startRecording(OutputFileOptions outputFileOptions, Executor executor, OnVideoSavedCallback callback) {
        executor.execute(() -> callback.onError(ERROR_RECORDING_NOT_AVAILABLE, "video recording is not available", null));
    }

    /** Nothing records, so there is nothing to stop. */
    public void stopRecording() {
    }

    public interface OnVideoSavedCallback {
        void onVideoSaved(OutputFileResults outputFileResults);

        void onError(int videoCaptureError, String message, Throwable cause);
    }

    public static class OutputFileResults {
        private final Uri savedUri;

        OutputFileResults(Uri savedUri) {
            this.savedUri = savedUri;
        }

        public Uri getSavedUri() {
            return savedUri;
        }
    }

    public static class OutputFileOptions {
        private final File file;

        OutputFileOptions(File file) {
            this.file = file;
        }

        public static class Builder {
            private final File file;

            public Builder(File file) {
                this.file = file;
            }

            public OutputFileOptions build() {
                return new OutputFileOptions(file);
            }
        }
    }

    /** Takes the settings a recording would use; none of them changes what the stand-in does. */
    public static class Builder {
        public Builder setTargetRotation(int rotation) {
            return this;
        }

        public Builder setTargetResolution(Size resolution) {
            return this;
        }

        public Builder setBitRate(int bitRate) {
            return this;
        }

        public Builder setVideoFrameRate(int videoFrameRate) {
            return this;
        }

        public VideoCapture build() {
            return new VideoCapture();
        }
    }
}
