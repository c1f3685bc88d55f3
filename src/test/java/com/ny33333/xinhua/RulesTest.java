package com.ny33333.xinhua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.ny33333.xinhua.beans.College;
import com.ny33333.xinhua.beans.PostData;
import com.ny33333.xinhua.common.Common;
import com.ny33333.xinhua.model.Model;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The rules the screens rest on: paging, the JSON and bean mapping, and the error paths. */
public class RulesTest extends AppTest {

    private static final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void updateDataAsksForTheNextPageEachTime() {
        Model model = new Model(app, true);
        PostData news = new PostData().add("m", "News").add("cat_id", "1");
        model.updateData(news);
        assertEquals(1, model.getPage());
        assertEquals(10, model.getList().size());
        assertEquals(10, model.getListRows());
        assertEquals(13, model.getCount());
        model.updateData(news);
        assertEquals(2, model.getPage());
        assertEquals("16", model.getList().get(2).get("id"));
        model.updateData(news);
        assertEquals(0, model.getStatus());
        assertEquals(0, model.getList().size());
    }

    @Test
    public void failedRequestsGiveStatusZeroAndAnEmptyList() throws Exception {
        Model offline = new Model(app, false);
        offline.select(new PostData().add("m", "News"));
        assertEquals(0, offline.getStatus());
        assertEquals(app.getString(R.string.network_error), offline.getInfo());

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/junk", exchange -> {
            exchange.sendResponseHeaders(200, 9);
            exchange.getResponseBody().write("not json!".getBytes());
            exchange.close();
        });
        server.createContext("/fail", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
        try {
            for (String path : new String[] { "/junk", "/fail" }) {
                Model model = new Model(app, true);
                model.setAccessURL("http://127.0.0.1:" + server.getAddress().getPort() + path);
                model.select(new PostData().add("m", "News"));
                assertEquals(path, 0, model.getStatus());
                assertTrue(model.getList().isEmpty());
                assertEquals(app.getString(R.string.network_error), model.getInfo());
            }
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void theSessionCookieTellsTheServerWhoIsLoggedIn() {
        Model change = new Model(app, true);
        change.select(new PostData().add("m", "Xinhua").add("a", "updatepwd").add("oldpwd", "x").add("newpwd", "y"));
        assertEquals("请先登录", change.getInfo());
        loginAs("13800000001", "123456");
        assertTrue(Session.getSessionId().startsWith("PHPSESSID="));
        change.select(new PostData().add("m", "Xinhua").add("a", "updatepwd").add("oldpwd", "x").add("newpwd", "y"));
        assertEquals("旧密码不正确", change.getInfo());
    }

    @Test
    public void jsonAndBeanMapping() {
        Map<String, Object> map = Common.stringToMap("{\"status\":1,\"data\":[{\"image\":\"a.png\"}]}");
        assertEquals(1, map.get("status"));
        assertTrue(map.get("data") instanceof JSONArray);
        assertNull(Common.stringToMap("<html>"));

        Map<String, Object> row = new HashMap<>();
        row.put("id", "3");
        row.put("name_en", "Name");
        row.put("unknown", "x");
        College college = (College) Common.MapToBean(row, College.class);
        assertEquals("3", college.getId());
        assertEquals("Name", college.getName_en());
        assertNull(college.getName());
        List<?> beans = Common.ListToBean(List.of(row, new HashMap<>()), College.class);
        assertEquals(2, beans.size());
        assertNull(((College) beans.get(1)).getId());

        assertEquals(Instant.ofEpochSecond(1764000000L).atZone(ZoneId.systemDefault())
                .format(DateTimeFormatter.ofPattern("MM/dd HH:mm")), Common.TimeStampDate("1764000000", "MM/dd HH:mm"));
    }

    @Test
    public void deviceHelpers() {
        assertEquals(Common.getOpenUDID(app), Common.getOpenUDID(app));
        assertEquals(1, Common.getVersionCode(app));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertNull(Common.getsdCardPath("/xinhua/test/"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = Common.getsdCardPath("/xinhua/test/");
        assertTrue(dir.isDirectory());
        Bitmap wide = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        Bitmap resized = Common.resizeBitmap(wide, 100);
        assertEquals(100, resized.getWidth());
        assertEquals(50, resized.getHeight());
        assertTrue(Common.networkChecking(app));
    }
}
