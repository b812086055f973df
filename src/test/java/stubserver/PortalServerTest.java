package stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The stand-in API server: log-in, session check, and a change seen by a later list. */
public class PortalServerTest {
    private PortalServer server;

    @Before
    public void setUp() throws Exception {
        server = PortalServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void loginSessionAndComment() throws Exception {
        String bad = post("api/api/user!login.action", "username=student&password=wrong");
        assertTrue(bad, bad.startsWith("{\"success\":false,\"code\":1,"));

        String ok = post("api/api/user!login.action", "username=student&password=student123&devicetype=android");
        assertTrue(ok, ok.startsWith("{\"success\":true,"));
        Matcher m = Pattern.compile("\"SessionID\":\"(\\w+)\"").matcher(ok);
        assertTrue(ok, m.find());
        String sid = m.group(1);

        String unknown = post("api/api/user!info.action", "_sessionid=nosuchsession");
        assertTrue(unknown, unknown.contains("\"code\":1001"));
        assertTrue(post("api/api/user!info.action", "_sessionid=" + sid).contains("\"Rank\":1"));

        String text = "第一次留言 " + System.nanoTime();
        String add = post("api/api/train!commentadd.action?_sessionid=" + sid + "&id=1&_sig=x",
                "content=" + URLEncoder.encode(text, "UTF-8"));
        assertTrue(add, add.startsWith("{\"success\":true,"));
        assertTrue(post("api/api/train!commentlist.action", "_sessionid=" + sid + "&id=1&page=1").contains(text));
    }
}
