package com.selrotia.pet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The app's hosts reach the API replacement by settings alone: Volley over http and https, Universal Image Loader. */
@Config(application = Application.class)
public class ApiRoutingTest extends ApiTestBase {
    @Test
    public void volleyAndImageLoaderReachTheReplacement() throws Exception {
        RequestQueue queue = Volley.newRequestQueue(RuntimeEnvironment.getApplication());
        Map<String, String> like = Map.of("user_id", "2", "token", "token-2", "pet_album_id", "15");
        assertEquals(100, post(queue, "http://api.petshow.cc/v1/fnpetalbumlike", like).getInt("code"));
        assertEquals(1, store().count("marks", "kind", "like", "user_id", 2, "target_id", 15));
        assertEquals(20005, post(queue, "http://api.petshow.cc/v1/fnpetalbumlike", like).getInt("code"));
        assertEquals(202, post(queue, "http://api.petshow.cc/v1/fnpetalbumlike", Map.of("user_id", "2", "token", "x", "pet_album_id", "15")).getInt("code"));
        JSONObject likers = post(queue, "https://api.furryfriends.example/v1/halllikelist", Map.of("pet_album_id", "15")).getJSONObject("data");
        assertEquals("2", likers.getJSONArray("list").getJSONObject(0).getString("id"));
        assertEquals(3, likers.getJSONObject("page_data").getInt("data_total"));
        queue.stop();
        String picture = store().get("posts", 15).str("picture");
        try (InputStream in = new BaseImageDownloader(RuntimeEnvironment.getApplication()).getStream(picture, null)) {
            assertArrayEquals(store().file(picture.substring(picture.lastIndexOf('/') + 1)), in.readAllBytes());
        }
    }

    private JSONObject post(RequestQueue queue, String url, Map<String, String> params) throws Exception {
        AtomicReference<String> reply = new AtomicReference<>();
        queue.add(new StringRequest(Request.Method.POST, url, reply::set, e -> reply.set(String.valueOf(e))) {
            @Override protected Map<String, String> getParams() { return params; }
        });
        waitFor(() -> reply.get() != null);
        return new JSONObject(reply.get());
    }
}
