/*
 * Supplies Glide with a loader that fetches a GlideUrl as an InputStream through an OkHttp
 * Call.Factory. Glide calls the factory's build to get a loader, then calls buildLoadData for each
 * request, which wraps the URL in an OkHttpStreamFetcher that runs the network call. Factories
 * made with the no-argument constructor all share one lazily created OkHttpClient.
 */
package com.garralin.cloudquery_leader.glideobs;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;

import com.bumptech.glide.integration.okhttp3.OkHttpStreamFetcher;
import okhttp3.Call;
import okhttp3.OkHttpClient;

/**
 * 通过 OkHttp 加载 GlideUrl 的 ModelLoader
 */
public class OkHttpUrlLoader implements ModelLoader<GlideUrl, InputStream> {
   private final Call.Factory callFactory;
     public static class OkHttpUrlLoaderFactory implements ModelLoaderFactory<GlideUrl, InputStream> {
        // 懒加载的共享 OkHttpClient
        private static volatile Call.Factory internalCallFactory;
        private final Call.Factory callFactory;

        public OkHttpUrlLoaderFactory() {
            this(getInternalCallFactory());
        }

        public OkHttpUrlLoaderFactory(Call.Factory callFactory) {
            this.callFactory = callFactory;
        }

        @Override
        public ModelLoader<GlideUrl, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new OkHttpUrlLoader(callFactory);
        }

        /**
         * Uses double-checked locking: the first check skips the lock once the client exists, and
         * the second check stops two threads that both saw null from each creating a client;
         * volatile makes the new client visible to other threads.
         */
        private static Call.Factory getInternalCallFactory() {
            if (internalCallFactory == null) {
                synchronized (OkHttpUrlLoaderFactory.class) {
                    if (internalCallFactory == null) {
                        internalCallFactory = new OkHttpClient();
                    }
                }
            }
            return internalCallFactory;
        }

        /**
         * The static shared client is not closed here, because every factory built with the
         * no-argument constructor reuses it.
         */
        @Override
        public void teardown() {
            // Do nothing.
        }
    }

    /**
     * Constructor for a ModelLoader that will retrieve images using the given OkHttp call factory.
     *
     * @param client The client to use.
     */
    public OkHttpUrlLoader(Call.Factory client) {
        this.callFactory = client;
    }


    /**
     * Accepts every GlideUrl without inspecting it.
     */
    @Override
    public boolean handles(GlideUrl model) {
        return true;
    }


    /**
     * The URL is the cache key; width, height and options play no part in the fetch.
     */
    @Override
    public LoadData<InputStream> buildLoadData(GlideUrl model, int width, int height, Options options) {
        return new LoadData<>(model,  new OkHttpStreamFetcher(callFactory, model));
    }
}
