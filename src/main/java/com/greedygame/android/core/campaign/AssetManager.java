package com.greedygame.android.core.campaign;

import android.net.Uri;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.greedygame.android.commons.utilities.Logger;
import com.greedygame.android.core.helper.SDKHelper;
import com.greedygame.android.core.network.VolleyMan;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads campaign creatives under the SDK's storage folder and remembers where each URL is.
 */
public class AssetManager {

    private static final String TAG = "AstMngr";
    private final String mAssetPath;
    private final ConcurrentHashMap<String, File> mCachedFiles = new ConcurrentHashMap<>();

    private AssetManager(Builder builder) {
        mAssetPath = builder.mAssetPath;
    }

    /**
     * True when the URL is downloaded in the folder of the campaign under download. A copy in an
     * earlier campaign's folder does not count, as that folder may be cleared.
     */
    public boolean isCached(String url) {
        File file = mCachedFiles.get(url);
        return file != null && file.exists() && file.getParentFile().getName()
                .equals(CampaignManager.getInstance().getCampaignUnderDownload().getId());
    }

    /**
     * The local file of the URL's creative; an empty path when it is not cached.
     */
    public File getCachedPath(String url) {
        return isCached(url) ? mCachedFiles.get(url) : new File("");
    }

    /**
     * Downloads the URLs into "<storage>/<asset path><path>" and tells the listener, with the
     * session id, once all are cached or when the first one fails.
     */
    public void downloadAssets(List<String> urls, String path, final String sessionId,
                               final SessionCacheListener listener) {
        if (urls.isEmpty()) {
            listener.onAssetsCacheSuccess(sessionId);
            return;
        }
        File folder = new File(SDKHelper.getInstance().getStorageBasePath(), mAssetPath + path);
        // Downloads still to come; -1 once one has failed. Volley delivers on the main thread.
        final int[] remaining = {urls.size()};
        for (final String url : urls) {
            File file = new File(folder, Uri.parse(url).getLastPathSegment());
            VolleyMan.getInstance().addToRequestQueue(new FileRequest(url, file, new Response.Listener<File>() {
                @Override
                public void onResponse(File file) {
                    mCachedFiles.put(url, file);
                    if (--remaining[0] == 0) {
                        listener.onAssetsCacheSuccess(sessionId);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Logger.d(TAG, "[ERROR] Download failed: " + url);
                    if (remaining[0] > 0) {
                        remaining[0] = -1;
                        listener.onAssetsCacheFailed(sessionId, url, String.valueOf(error));
                    }
                }
            }));
        }
    }

    public interface SessionCacheListener {

        void assetCount(String sessionId, int count, int averageTime);

        void onAssetsCacheSuccess(String sessionId);

        void onAssetsCacheFailed(String sessionId, String failedUrl, String error);
    }

    public static class Builder {
        private String mAssetPath = "";

        public Builder assetPath(String assetPath) {
            mAssetPath = assetPath;
            return this;
        }

        public AssetManager build() {
            return new AssetManager(this);
        }
    }

    /**
     * Writes the response body to the file on Volley's network thread.
     */
    private static class FileRequest extends Request<File> {

        private final File mFile;
        private final Response.Listener<File> mListener;

        FileRequest(String url, File file, Response.Listener<File> listener, Response.ErrorListener errorListener) {
            super(Method.GET, url, errorListener);
            mFile = file;
            mListener = listener;
            setShouldCache(false);
        }

        @Override
        protected Response<File> parseNetworkResponse(NetworkResponse response) {
            mFile.getParentFile().mkdirs();
            try {
                FileOutputStream out = new FileOutputStream(mFile);
                try {
                    out.write(response.data);
                } finally {
                    out.close();
                }
                return Response.success(mFile, HttpHeaderParser.parseCacheHeaders(response));
            } catch (IOException e) {
                return Response.error(new VolleyError(e));
            }
        }

        @Override
        protected void deliverResponse(File file) {
            mListener.onResponse(file);
        }
    }
}
