/*
 * Checks the analytics client against the local server. Each ApiManager call must reach its
 * endpoint and get the expected data, and the signing interceptor must skip URLs registered as
 * unsigned. LogDatabase must order, limit and delete both event and crash logs. setUp points
 * ApiFactory.baseUrl at the server before any request. The call helper turns each observer-based
 * request into a wait on a one-slot queue.
 */
package com.ixmebex.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.common.theone.Stand;
import com.common.theone.base.TheoneSDKApplication;
import com.common.theone.https.entity.ResultBean;
import com.common.theone.model.AppSDKModel;
import com.ixmebex.analytics.db.entity.TableBatchLog;
import com.ixmebex.analytics.db.entity.TableCrashBatchLog;
import com.ixmebex.analytics.network.entity.ABExpDataBean;
import com.ixmebex.analytics.network.entity.ReportRuleBean;
import com.ixmebex.analytics.network.model.EventBatchLogCondition;
import com.ixmebex.analytics.request.ApiManager;
import com.ixmebex.analytics.request.api.ApiFactory;
import com.ixmebex.analytics.storage.LogDatabase;
import com.ixmebex.libs.netlib.observer.ResponseObserver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.function.Consumer;

import okhttp3.Request;
import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Stand.start(0);
        // Assigned before each test's requests, so they go to the local server.
        ApiFactory.baseUrl = Stand.url();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Makes the call with an observer and waits for what the server answered. */
    private static Object call(Consumer<ResponseObserver<Object>> call) throws Exception {
        // With capacity 1, a second answer would make add throw IllegalStateException, so each
        // call must produce exactly one callback.
        BlockingQueue<Object> answers = new ArrayBlockingQueue<>(1);
        call.accept(new ResponseObserver<Object>() {
            @Override
            protected void onSuccess(Object result) {
                answers.add(result);
            }

            @Override
            protected void onError(String errorMsg) {
                // A failure comes back as a string with an "error: " prefix, so the casts below
                // turn it into a ClassCastException rather than a null.
                answers.add("error: " + errorMsg);
            }
        });
        Stand.await(() -> !answers.isEmpty());
        // poll cannot return null here, because await returns only once the queue holds an answer.
        return answers.poll();
    }

    @Test
    public void eachCallReachesItsEndpoint() throws Exception {
        EventBatchLogCondition condition = new EventBatchLogCondition();
        condition.setLogs(Arrays.asList("{\"event\":\"a\"}", "{\"event\":\"b\"}"));
        // The data is compared with 2.0, so the count for the two logs sent arrives as a Double.
        assertEquals(2.0, ((ResultBean<?>) call(o -> ApiManager.getInstance().reportEventLogs(condition, o))).getData());

        ReportRuleBean rule = (ReportRuleBean) ((ResultBean<?>) call(o -> ApiManager.getInstance().loadReportRules(o))).getData();
        assertEquals(20, rule.getBatchNum());

        ABExpDataBean plan = (ABExpDataBean) ((ResultBean<?>) call(o -> ApiManager.getInstance().loadAbExperiment("new_ui", o))).getData();
        // The plan for new_ui may be A or B; the test does not fix which one.
        assertTrue(plan.getPlan().equals("A") || plan.getPlan().equals("B"));
        // An unknown variable is answered with code 404 through onSuccess, not through onError.
        assertEquals(404, ((ResultBean<?>) call(o -> ApiManager.getInstance().loadAbExperiment("no_such_var", o))).getCode());

        assertEquals(0, ((ResultBean<?>) call(o -> ApiManager.getInstance().activate("tk-1", o))).getCode());
        assertEquals(1.0, ((ResultBean<?>) call(o -> ApiManager.getInstance().reportCrash("{\"crash\":\"npe\"}", o))).getData());

        List<AppSDKModel> sdks = Arrays.asList(new AppSDKModel("ads", "2.1.0"));
        // This endpoint's answer is cast to a Map instead of a ResultBean, and its data prints
        // each SDK as a map of name and version.
        Map<?, ?> versions = (Map<?, ?>) call(o -> ApiManager.getInstance().reportSdkVersions(sdks, o));
        assertEquals("[{name=ads, version=2.1.0}]", String.valueOf(versions.get("data")));
    }

    @Test
    public void signInterceptorSignsAllButTheUnsignedUrls() throws Exception {
        // The signed and unsigned probes differ only in the query, so the registered entry
        // includes the query.
        TheoneConfigure.addUnSignUrl("web/echo/?probe=unsigned");
        // A new client is built for each request, and execute blocks, so no await is needed.
        String signed = ApiManager.createOkHttpClient(TheoneSDKApplication.getContext())
                .newCall(new Request.Builder().url(Stand.url() + "web/echo/?probe=signed").build()).execute().body().string();
        // The echoed channel parameter shows that the interceptor signed this request.
        assertTrue(signed, signed.contains("\"code\":0") && signed.contains("\"channel\":\"official\""));
        String unsigned = ApiManager.createOkHttpClient(TheoneSDKApplication.getContext())
                .newCall(new Request.Builder().url(Stand.url() + "web/echo/?probe=unsigned").build()).execute().body().string();
        // Without signing, the server answers code 401 in the body.
        assertTrue(unsigned, unsigned.contains("\"code\":401"));
    }

    @Test
    public void logStoreKeepsOrderAndLimits() {
        LogDatabase database = LogDatabase.getInstance();
        // Removes up to 1000 leftover rows so that the counts below start from zero.
        database.deleteLogs(database.getLogsLimit(1000));
        for (String log : new String[]{"a", "b", "c"}) {
            database.insertLog(log);
        }
        assertEquals(3, database.getLogCount());
        // getLatestLogs returns the newest rows first, so c and then b, while getLogsLimit returns
        // the oldest first, so a.
        List<TableBatchLog> latest = database.getLatestLogs(2);
        assertEquals("c", latest.get(0).getLog());
        assertEquals("b", latest.get(1).getLog());
        assertEquals("a", database.getLogsLimit(2).get(0).getLog());
        // Deleting the two latest rows leaves only a.
        database.deleteLogs(latest);
        assertEquals(1, database.getLogCount());

        database.deleteCrashLogs(database.getCrashLogs());
        // Twelve crashes are written, but getCrashLogs returns at most ten, newest first, so crash
        // 11 leads, and two remain after those ten are deleted.
        for (int i = 0; i < 12; i++) {
            database.insertCrashLog("crash " + i);
        }
        List<TableCrashBatchLog> crashes = database.getCrashLogs();
        assertEquals(10, crashes.size());
        assertEquals("crash 11", crashes.get(0).getCrash_log());
        database.deleteCrashLogs(crashes);
        assertEquals(2, database.getCrashLogs().size());
    }
}
