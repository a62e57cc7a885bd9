/*
 * Runs ReplacementServer in-process and calls it over HTTP the way the app does, with form-encoded
 * POST bodies and JSON replies parsed by fastjson. Each test gets a new server from setUp that
 * tearDown stops, so boards, VIP grants and accounts don't carry between tests. score posts one
 * rank entry, and data sends any request, checks the JSON content type and parses the body.
 */
package com.rensavan.schurter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import replacement.ReplacementServer;

/** The replacement server's own rules, over HTTP as the app calls them. */
public class ServerTest {

    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 is passed and every URL is built from baseUrl(), so no fixed port is assumed.
        server = ReplacementServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void boardsKeepEachUsersBestSortedRankedAndPaged() throws Exception {
        // User a scores 12.0 then 8.0 on jd_3: the board keeps one row per user with the lower
        // score, so a at 8.0 ranks above b at 9.5.
        score("jd_3", "a", "12.0");
        score("jd_3", "b", "9.5");
        score("jd_3", "a", "8.0");
        // fs_2_5_desc ranks the higher score first, so b's 41 beats a's 30.
        score("fs_2_5_desc", "a", "30");
        score("fs_2_5_desc", "b", "41");
        // One posted entry is read under both the week_ and day_ prefixes of its rank id.
        JSONArray week = data("GET", "/api/rank/pkg/week_jd_3/1/20", "").getJSONArray("data");
        assertEquals("a", week.getJSONObject(0).getString("uid"));
        assertEquals(8.0, week.getJSONObject(0).getDoubleValue("score"), 0);
        assertEquals(2, week.getJSONObject(1).getIntValue("rank"));
        assertEquals(2, week.size());
        assertEquals("b", data("GET", "/api/rank/pkg/day_fs_2_5_desc/1/20", "").getJSONArray("data").getJSONObject(0).getString("uid"));
        // The single-user lookup gives rank 2 for b and 0 for a user with no entry.
        assertEquals(2, data("GET", "/api/rank/week_jd_3/b", "").getJSONObject("data").getIntValue("rank"));
        assertEquals(0, data("GET", "/api/rank/week_jd_3/nobody", "").getJSONObject("data").getIntValue("rank"));

        // 25 users scoring 10 to 34 fill one page of 20, a second page of 5 starting at rank 21,
        // and an empty third page.
        for (int i = 0; i < 25; i++) {
            score("tz_4", "u" + i, String.valueOf(10 + i));
        }
        assertEquals(20, data("GET", "/api/rank/pkg/week_tz_4/1/20", "").getJSONArray("data").size());
        JSONArray second = data("GET", "/api/rank/pkg/week_tz_4/2/20", "").getJSONArray("data");
        assertEquals(21, second.getJSONObject(0).getIntValue("rank"));
        assertEquals(5, second.size());
        assertTrue(data("GET", "/api/rank/pkg/week_tz_4/3/20", "").getJSONArray("data").isEmpty());
    }

    @Test
    public void vipDaysAddUpFromNowOrFromTheLaterExpiry() throws Exception {
        long now = System.currentTimeMillis();
        // Two one-day grants add up to 2 * 24 * 3600 * 1000 = 172,800,000 ms past now, checked
        // within a minute.
        data("POST", "/api/vip/add", "days=1&uid=v&up_type=2");
        data("POST", "/api/vip/add", "days=1&uid=v&up_type=1");
        JSONObject vip = data("GET", "/api/vip/pkg/v", "").getJSONObject("data");
        assertEquals(1, vip.getIntValue("vip_state"));
        assertEquals(now + 2 * 24 * 3600 * 1000L, vip.getLongValue("expiry_time"), 60000);
    }

    @Test
    public void aUsersRecordsComeFromTheBoardsAndGoWithTheAccount() throws Exception {
        // The name is URL-encoded because the body is form data.
        data("POST", "/api/users/bind", "uid=r&name=" + URLEncoder.encode("小李", "UTF-8") + "&icon_url=");
        score("jd_5", "r", "10.0");
        // record_list is built from the boards: jd_5 shows as 经典5x5 with r at rank 1.
        JSONObject record = data("POST", "/api/user/detail", "uid=r").getJSONObject("data").getJSONArray("record_list").getJSONObject(0);
        assertEquals("经典5x5", record.getString("name"));
        assertEquals(1, record.getIntValue("rank"));
        assertEquals("小李", data("GET", "/api/user/r/pkg", "").getJSONObject("data").getString("name"));

        // Code 10000 marks success; afterwards the profile gives 404, r is off the board (rank 0)
        // and a second unregister gives 404 too.
        assertEquals(10000, data("POST", "/api/users/unregister", "uid=r").getIntValue("code"));
        assertEquals(404, data("GET", "/api/user/r/pkg", "").getIntValue("code"));
        assertEquals(0, data("GET", "/api/rank/jd_5/r", "").getJSONObject("data").getIntValue("rank"));
        assertEquals(404, data("POST", "/api/users/unregister", "uid=r").getIntValue("code"));
    }

    private void score(String rankId, String uid, String score) throws Exception {
        data("POST", "/api/v2/rank/add", "rank_id=" + rankId + "&uid=" + uid + "&score=" + score);
    }

    private JSONObject data(String method, String path, String form) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        http.setRequestMethod(method);
        if (method.equals("POST")) {
            http.setDoOutput(true);
            try (OutputStream out = http.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        assertEquals("application/json; charset=utf-8", http.getContentType());
        // Results such as 404 arrive in the JSON code field and are read here like any other
        // reply.
        return JSON.parseObject(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }
}
