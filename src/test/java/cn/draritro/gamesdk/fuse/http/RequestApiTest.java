/*
 * Runs the HTTP layer against a local SdkServer. setUp points HostFuse at that server and
 * initializes RequestApi before each test. Requests go through Volley, and their answers reach an
 * IRequestCallback that stores the ResultInfo in an AtomicReference. The await method then polls
 * the reference while idling the main looper. The tests cover a successful flow (login, real-name,
 * order, role report), a refused answer, a signed post, a 401 answer that opens a dialog once, a
 * network failure, host-list replacement and a file download.
 */
package cn.draritro.gamesdk.fuse.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;

import cn.draritro.gamesdk.base.entity.CommonBackLoginInfo;
import cn.draritro.gamesdk.base.entity.KKKGameChargeInfo;
import cn.draritro.gamesdk.base.entity.KKKGameRoleData;
import cn.draritro.gamesdk.base.entity.ResultInfo;
import cn.draritro.gamesdk.base.inter.IRequestCallback;
import cn.draritro.gamesdk.base.util.Config;
import cn.draritro.gamesdk.server.SdkServer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RequestApiTest {

    /**
     * Shared server handle; the tests read the requests it recorded and change its answers.
     */
    private SdkServer server;
    private Context context;

    @Before
    public void setUp() {
        server = SdkServer.start();
        // Reset before each test, because assertions such as requestsTo(...).get(0) read the first
        // recorded request.
        server.reset();
        HostFuse.setBaseHost(server.baseUrl());
        context = RuntimeEnvironment.getApplication();
        RequestApi.init(context, new Config());
        // Cleared because some tests set their own user id and later requests carry whatever is
        // left here.
        CommonBackLoginInfo.getInstance().userId = "";
    }

    @After
    public void tearDown() {
        // Restored after each test, because networkFailureAnswersMinusOne points HostFuse at a
        // closed port and hostListReplacesTheFuseHost rewrites its URLs.
        HostFuse.setBaseHost(server.baseUrl());
        CommonBackLoginInfo.getInstance().userId = "";
    }

    /** Waits (bounded) for the answer Volley delivers on the main looper. */
    private static ResultInfo await(AtomicReference<ResultInfo> answer) throws InterruptedException {
        // Up to 800 rounds of 25 ms, about 20 s in total. Each round idles the paused main looper
        // so that Volley's posted delivery can run.
        for (int i = 0; i < 800 && answer.get() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("no answer", answer.get());
        return answer.get();
    }

    /**
     * Adapts a reference into a callback, so the await loop can see when the answer arrived.
     */
    private static IRequestCallback into(final AtomicReference<ResultInfo> answer) {
        return new IRequestCallback() {
            @Override
            public void onResponse(ResultInfo result) {
                answer.set(result);
            }
        };
    }

    @Test
    public void loginRealNameOrderAndRoleReportRoundTrip() throws Exception {
        JSONObject ext = new JSONObject().put("playerId", "hw-player-1");
        // The user id is set to the same player before login, so the login request goes out with
        // it.
        CommonBackLoginInfo.getInstance().userId = "hw-player-1";
        AtomicReference<ResultInfo> login = new AtomicReference<>();
        RequestApi.userLoginVerify(context, ext, into(login));
        ResultInfo result = await(login);

        assertEquals(0, result.code);
        assertEquals("ok", result.msg);
        JSONObject user = new JSONObject(result.data);
        // The login data is itself a JSON string, so it is parsed a second time to read user
        // fields.
        assertEquals(1, user.getInt("is_reg_user"));
        // the stand-in read the encrypted body: the channel data and reg_type defaulted to 0
        JSONObject sent = server.requestsTo("/fuse/user/login").get(0);
        assertEquals("hw-player-1", sent.getJSONObject("ext_channel").getString("playerId"));
        assertEquals(0, sent.getInt("reg_type"));

        // Later requests must carry the user id the server assigned, so it replaces the earlier
        // player id.
        CommonBackLoginInfo.getInstance().userId = user.getString("user_id");
        AtomicReference<ResultInfo> realName = new AtomicReference<>();
        RequestApi.realNameAuth(context, "张三", SdkServer.makeIdCard("20000101"), 1, into(realName));
        assertEquals(1, new JSONObject(await(realName).data).getInt("real_name_status"));

        KKKGameChargeInfo charge = new KKKGameChargeInfo();
        charge.setUid(user.getString("user_id"));
        charge.setAmount(600);
        charge.setProductId("gem_60");
        AtomicReference<ResultInfo> order = new AtomicReference<>();
        RequestApi.createOrder(context, charge, null, into(order));
        // The order answer nests its fields one level deeper, under a "data" object inside the
        // result data.
        JSONObject orderData = new JSONObject(await(order).data).getJSONObject("data");
        assertEquals(server.latestOrderId(), orderData.getString("order_id"));
        assertEquals("gem_60", orderData.getString("product_id"));
        // The notify URL is expected to begin with the same base URL the client was pointed at.
        assertTrue(orderData.getString("notify_url").startsWith(server.baseUrl()));

        KKKGameRoleData role = new KKKGameRoleData();
        role.setServerId("s1");
        role.setRoleId("r1");
        role.setRoleLevel("7");
        RequestApi.reportRoleInfo(context, 1, role);
        // reportRoleInfo takes no callback, so the test polls the server's recorded role reports
        // instead, with the same bound of 800 × 25 ms.
        for (int i = 0; i < 800 && server.roleReports.isEmpty(); i++) {
            Thread.sleep(25);
        }
        JSONObject report = server.roleReports.get(0);
        assertEquals("r1", report.getString("role_id"));
        assertEquals("1", report.getString("upload_type"));
        // The report carries the role action id inside its "common" object.
        assertEquals(KKKGameRoleData.ROLE_ACTION_ID, report.getJSONObject("common").getString("action_id"));
    }

    @Test
    public void refusedAnswerCarriesCodeAndMessageWithoutData() throws Exception {
        // The server is told to answer the init path with this code and message, which should pass
        // through unchanged.
        server.refuse("/fuse/init", 1002, "游戏未上线");
        AtomicReference<ResultInfo> answer = new AtomicReference<>();
        RequestApi.initSdk(context, new JSONObject(), null, into(answer));
        ResultInfo result = await(answer);
        assertEquals(1002, result.code);
        assertEquals("游戏未上线", result.msg);
        // A refused answer leaves data null rather than empty.
        assertNull(result.data);
    }

    @Test
    public void signedReportAnswerWithoutItsFieldsAnswersMinusOne() throws Exception {
        // The server answers without the fields the signed post expects, and the client turns that
        // into code -1.
        server.refuse("/fuse/media/report_signed", 1, "签名错误");
        AtomicReference<ResultInfo> answer = new AtomicReference<>();
        VolleyHttp.postSignedJson(context, server.baseUrl() + "/fuse/media/report_signed",
                new JSONObject().put("event", "active"), into(answer));
        assertEquals(-1, await(answer).code);
    }

    @Test
    public void unauthorizedAnswerShowsTheAuthDialogOnce() throws Exception {
        // authDialogShown is static, so it survives between tests in the same JVM; it is reset
        // through reflection so that this test sees the first 401.
        Field shown = VolleyHttp.class.getDeclaredField("authDialogShown");
        shown.setAccessible(true);
        shown.setBoolean(null, false);
        // A real Activity is used, because the client needs one to show a dialog.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A user id the server doesn't know, so it answers 401.
        CommonBackLoginInfo.getInstance().userId = "unknown-user";

        AtomicReference<ResultInfo> answer = new AtomicReference<>();
        RequestApi.realNameAuth(activity, "张三", SdkServer.makeIdCard("20000101"), 1, into(answer));
        assertEquals(401, await(answer).code);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        dialog.dismiss();

        AtomicReference<ResultInfo> again = new AtomicReference<>();
        RequestApi.realNameAuth(activity, "张三", SdkServer.makeIdCard("20000101"), 1, into(again));
        assertEquals(401, await(again).code);
        // The second 401 shows no new dialog: the latest dialog is still the one already
        // dismissed.
        assertTrue(ShadowDialog.getLatestDialog() == dialog && !dialog.isShowing());
    }

    @Test
    public void networkFailureAnswersMinusOne() throws Exception {
        int port;
        // The socket is bound to a free port and closed at once, so nothing listens there and the
        // request fails to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        HostFuse.setBaseHost("http://127.0.0.1:" + port);
        AtomicReference<ResultInfo> answer = new AtomicReference<>();
        RequestApi.initSdk(context, new JSONObject(), null, into(answer));
        ResultInfo result = await(answer);
        assertEquals(-1, result.code);
        // On network failure, msg holds a JSON string whose own msg field carries the text.
        assertEquals("网络异常", new JSONObject(result.msg).getString("msg"));
    }

    @Test
    public void hostListReplacesTheFuseHost() throws Exception {
        final AtomicReference<ResultInfo> empty = new AtomicReference<>();
        RequestApi.fetchHost(context, new IRequestCallback() {
            @Override
            public void onResponse(ResultInfo result) {
                // The callback stores a fresh ResultInfo, because only the fact that the call
                // finished matters here.
                empty.set(new ResultInfo());
            }
        });
        await(empty);
        // An empty host list leaves the init URL on the base host.
        assertEquals(server.baseUrl() + "/fuse/init", HostFuse.BASIC_URL_INIT_SDK);

        // With one host listed, the login URL moves to https on that host. The downtime URL stays
        // on the base host, so not every URL is replaced.
        server.hostList.put("fuse2.example");
        final AtomicReference<ResultInfo> listed = new AtomicReference<>();
        RequestApi.fetchHost(context, new IRequestCallback() {
            @Override
            public void onResponse(ResultInfo result) {
                listed.set(new ResultInfo());
            }
        });
        await(listed);
        assertEquals("https://fuse2.example/fuse/user/login", HostFuse.BASIC_URL_USER_LOGIN);
        assertEquals(server.baseUrl() + "/fuse/downtime", HostFuse.BASIC_URL_DOWNTIME);
    }

    @Test
    public void downloadImageSavesTheFile() throws Exception {
        server.putFile("banner.png", new byte[]{1, 2, 3, 4});
        AtomicReference<ResultInfo> answer = new AtomicReference<>();
        // On success, data is the path of the saved file; the file's length is checked against the
        // 4 served bytes.
        VolleyHttp.downloadImage(context, server.fileUrl("banner.png"), into(answer));
        ResultInfo result = await(answer);
        assertEquals(0, result.code);
        assertEquals(4, new File(result.data).length());

        // a failed download answers the error result
        AtomicReference<ResultInfo> missing = new AtomicReference<>();
        VolleyHttp.downloadImage(context, server.fileUrl("none.png"), into(missing));
        // A file the server doesn't have makes the download answer -1.
        assertEquals(-1, await(missing).code);
    }
}
