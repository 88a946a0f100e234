/*
 * Shared helpers for network and images. postURLResponse sends a JSON object as the body of a
 * blocking POST and returns the reply text, turning every failure into an empty string. showThumb
 * points a Fresco drawee view at an image request that decodes the picture at a reduced size.
 */
package com.cn19.p8kuai8.Lib19;

import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class CommonUse {

    /**
     * POSTs param as JSON and returns the reply body as text, or "" when the request fails.
     * Blocks: callers run it on their worker threads.
     */
    public static String postURLResponse(String url, JSONObject param) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(param.toString().getBytes("UTF-8"));
            out.close();
            // A status other than 200 also yields "", so callers cannot tell a server error from a
            // network failure or an empty reply.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return "";
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Collects raw bytes until read signals the end with -1 and decodes only once at the
            // end. This way a multi-byte UTF-8 character split across two 4096-byte chunks still
            // decodes whole.
            for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
            in.close();
            return body.toString("UTF-8");
        } catch (Exception e) {
            return "";
        } finally {
            // Runs after a success, an early return and an exception alike, so the connection is
            // released on every path.
            if (conn != null) conn.disconnect();
        }
    }

    //显示缩略图
    public static void showThumb(Uri uri, SimpleDraweeView draweeView) {
        // ResizeOptions(200, 200) has Fresco downsample the decoded image to about thumbnail size
        // instead of keeping the full picture in memory.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setResizeOptions(new ResizeOptions(200, 200))
                .build();
        // Handing over the view's current controller lets Fresco reuse it when a recycled view is
        // bound to a new image.
        draweeView.setController(Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(draweeView.getController())
                .build());
    }
}
