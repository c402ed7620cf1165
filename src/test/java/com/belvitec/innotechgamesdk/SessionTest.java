/*
 * Covers the session side of the SDK. Init refreshes the token, starts AlarmService and opens the
 * float, and heart waits for a role, after which each alarm refreshes the token and schedules the
 * next one. It also covers role creation, role updates, level updates, and the appstart, sdklog,
 * channel, queryBind and express requests. Because requests answer on other threads, record()
 * waits until the backend holds the n-th form for an endpoint before reading it. assertStarted
 * takes one started service off the application shadow's queue per call, so the checks must follow
 * the order in which the SDK starts services.
 */
package com.belvitec.innotechgamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.adjust.sdk.Adjust;
import com.belvitec.innotechgamesdk.apiservice.InnotechMethod;
import com.belvitec.innotechgamesdk.constants.ConstantsValues;
import com.belvitec.innotechgamesdk.listeners.IInnotechSDKObjectListener;
import com.belvitec.innotechgamesdk.model.BindModel;
import com.belvitec.innotechgamesdk.model.CommonExtraModel;
import com.belvitec.innotechgamesdk.model.CommonModel;
import com.belvitec.innotechgamesdk.model.CommonOrderModel;
import com.belvitec.innotechgamesdk.model.LoginResultModel;
import com.belvitec.innotechgamesdk.model.UserModel;
import com.belvitec.innotechgamesdk.receiver.AlarmReceiver;
import com.belvitec.innotechgamesdk.service.AlarmService;
import com.belvitec.innotechgamesdk.view.FloatView1;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Map;
import java.util.concurrent.Callable;

/** Jobs 8 (token and heartbeat), 9 (roles) and 13 (reports). */
public class SessionTest extends SdkTestCase {
    /**
     * Started services and alarms are recorded against the application context, so the shadows are
     * read through it.
     */
    private final Application application = RuntimeEnvironment.getApplication();

    /** The form of the n-th request (from 1) to the endpoint, once the server has it. */
    private Map<String, String> record(final String endpoint, final int n) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.records(endpoint).size() >= n;
            }
        });
        // n counts from 1, so the form is at index n - 1.
        return server.records(endpoint).get(n - 1);
    }

    private Answer createRole(String serverId, String roleName) throws Exception {
        Answer answer = new Answer();
        InnotechMethod.createOrLoginRole(activity, serverId, "Server " + serverId, null, roleName, answer);
        return answer.await();
    }

    /** Creates a role and waits for the init that follows (it changes the token). */
    private Answer createRoleAndInit(String serverId, String roleName) throws Exception {
        // Init gives ConstantsValues.userModel a new object, so a change of reference shows that
        // the init after role creation has finished.
        final UserModel before = ConstantsValues.userModel;
        Answer answer = createRole(serverId, roleName);
        assertEquals(200, (int) answer.code);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ConstantsValues.userModel != before;
            }
        });
        return answer;
    }

    private void assertStarted(Class<?> service) {
        // Takes the oldest started-service intent not yet read, so each call uses up one start,
        // and it would be null if none were pending.
        Intent intent = shadowOf(application).getNextStartedService();
        assertEquals(service.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void initRefreshesTheTokenStartsTheHeartbeatAndOpensTheFloat() throws Exception {
        assertNull(InnotechMethod.getUid());
        String uid = ((LoginResultModel) loginAsGuest().data).getUserModel().getUid();
        assertEquals(uid, InnotechMethod.getUid());
        String token = ConstantsValues.userModel.getToken();
        // The test switches on the server's invite setting and then expects init to add a
        // FloatView1 window, checked below.
        server.setInviteUserSwitch(true);
        // A nonzero starting count shows that init resets heartbeatsNumber to 0.
        ConstantsValues.heartbeatsNumber = 7;

        Answer answer = new Answer();
        InnotechMethod.init(activity, answer);
        assertEquals(200, (int) answer.await().code);
        assertEquals(activity.getString(R.string.uh_success_refresh_token), answer.message);
        assertNotEquals(token, ConstantsValues.userModel.getToken());
        assertEquals(0, ConstantsValues.heartbeatsNumber);
        assertStarted(AlarmService.class);
        boolean floatShown = false;
        ShadowWindowManagerImpl windowManager = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        for (View view : windowManager.getViews()) {
            floatShown |= view instanceof FloatView1;
        }
        assertTrue(floatShown);

        // An expired token makes init fail with 10400 and uh_invalidate_refresh_token, and no
        // AlarmService is started.
        ConstantsValues.userModel.setToken("expired");
        answer = new Answer();
        InnotechMethod.init(activity, answer);
        assertEquals(10400, (int) answer.await().code);
        assertEquals(activity.getString(R.string.uh_invalidate_refresh_token), answer.message);
        assertNull(shadowOf(application).getNextStartedService());
    }

    @Test
    public void heartWaitsForARoleThenEachAlarmRefreshesAndSchedulesTheNext() throws Exception {
        loginAsGuest();
        Answer early = new Answer();
        // Before a role exists, heart neither answers nor sends a request, even after the looper
        // idles.
        InnotechMethod.heart(activity, early);
        idle();
        assertNull(early.code);
        assertTrue(server.records("heart").isEmpty());

        createRoleAndInit("s1", "Hero");
        assertStarted(AlarmService.class);
        String token = ConstantsValues.userModel.getToken();

        // Delivering an intent to AlarmReceiver as the alarm would triggers one heartbeat.
        // heartbeatsNumber goes to 1, the heart request carries server id s1, the token changes,
        // and AlarmService is started again.
        new AlarmReceiver().onReceive(application, new Intent());
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ConstantsValues.heartbeatsNumber == 1;
            }
        });
        assertTrue(record("heart", 1).get("common").contains("\"s1\""));
        assertNotEquals(token, ConstantsValues.userModel.getToken());
        assertStarted(AlarmService.class);
    }

    @Test
    public void alarmServiceWaitsLongerAsHeartbeatsAddUp() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) application.getSystemService(Context.ALARM_SERVICE));
        // Each heartbeat count is paired with its expected delay in minutes: 4 gives 1, 5 gives 3
        // and 10 gives 5.
        int[] counts = {4, 5, 10};
        long[] minutes = {1, 3, 5};
        for (int i = 0; i < counts.length; i++) {
            ConstantsValues.heartbeatsNumber = counts[i];
            // The trigger time must fall between now plus the delay measured before the service
            // starts and after it. For example, with 5 heartbeats it must be 3 minutes, or 180000
            // ms, ahead.
            long before = System.currentTimeMillis() + minutes[i] * 60000;
            Robolectric.buildService(AlarmService.class).create().startCommand(0, i);
            long after = System.currentTimeMillis() + minutes[i] * 60000;
            // One pending heartbeat alarm: each new one replaces the last.
            assertEquals(1, alarms.getScheduledAlarms().size());
            ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
            assertTrue(alarm.triggerAtTime >= before && alarm.triggerAtTime <= after);
            assertEquals(AlarmReceiver.class.getName(),
                    shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        }
    }

    @Test
    public void createOrLoginRoleKeepsTheServersIdsTracksAndInits() throws Exception {
        // Puts AD_ROLE into the app's metadata, and its value becomes the token of the Adjust
        // event tracked on role creation.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putString("AD_ROLE", "role-event");
        loginAsGuest();
        // Cleared after login, so only the role event is counted.
        Adjust.getTrackedEvents().clear();

        Answer answer = createRoleAndInit("s1", "Hero");
        assertEquals(activity.getString(R.string.uh_success_create_role), answer.message);
        Map<String, String> sent = record("rolename", 1);
        assertEquals("Hero", sent.get("rolename"));
        // A new role sends no roleid. After creation, all three common models hold server s1 and
        // role id 1.
        assertFalse(sent.containsKey("roleid"));
        for (CommonExtraModel common : new CommonExtraModel[]{CommonModel.getInstance(),
                CommonExtraModel.getInstance(), CommonOrderModel.getInstance()}) {
            assertEquals("s1", common.getServerid());
            assertEquals("1", common.getRoleid());
        }
        assertEquals(1, Adjust.getTrackedEvents().size());
        assertEquals("role-event", Adjust.getTrackedEvents().get(0).getEventToken());
        // init follows, with the new ids.
        assertTrue(record("init", 1).get("common").contains("\"s1\""));
    }

    @Test
    public void updateRoleAndLevel() throws Exception {
        loginAsGuest();
        createRoleAndInit("s1", "Hero");
        int tracked = Adjust.getTrackedEvents().size();

        Answer answer = new Answer();
        // updateRole sends the given roleid 77 and moves the checked common models to s2 and 77,
        // but tracks no new Adjust event.
        InnotechMethod.updateRole(activity, "s2", "Server 2", "77", "Hero", answer);
        assertEquals(200, (int) answer.await().code);
        assertEquals("77", record("rolename", 2).get("roleid"));
        assertEquals("s2", CommonExtraModel.getInstance().getServerid());
        assertEquals("77", CommonOrderModel.getInstance().getRoleid());
        assertEquals(tracked, Adjust.getTrackedEvents().size());

        answer = new Answer();
        InnotechMethod.updateLevel(activity, 35, "Hero", answer);
        assertEquals(200, (int) answer.await().code);
        // The level is sent as the string "35".
        assertEquals("35", record("level", 1).get("level"));
        answer = new Answer();
        // A different role name fails with 400000 and uh_error_update_level.
        InnotechMethod.updateLevel(activity, 35, "Nobody", answer);
        assertEquals(400000, (int) answer.await().code);
        assertEquals(activity.getString(R.string.uh_error_update_level), answer.message);
    }

    @Test
    public void createOrLoginRoleChecksTheNameThenTheUserThenTheToken() throws Exception {
        Answer answer = new Answer();
        // The empty name is checked first. With no user logged in, the next failure is the token
        // check. Both answer at once, so answer.code is read without await.
        InnotechMethod.createOrLoginRole(activity, "s1", "Server", null, "", answer);
        assertEquals(400000, (int) answer.code);
        assertEquals(activity.getString(R.string.uh_error_rolename_empty), answer.message);
        InnotechMethod.createOrLoginRole(activity, "s1", "Server", null, "Hero", answer);
        assertEquals(400000, (int) answer.code);
        assertEquals(activity.getString(R.string.uh_error_token), answer.message);

        loginAsGuest();
        // With an expired token, exactly one rolename request is sent, the reply is 10400, and no
        // server id is stored.
        ConstantsValues.userModel.setToken("expired");
        answer = createRole("s1", "Hero");
        assertEquals(10400, (int) answer.code);
        assertEquals(activity.getString(R.string.uh_invalidate_refresh_token), answer.message);
        assertNull(CommonExtraModel.getInstance().getServerid());
        assertEquals(1, server.records("rolename").size());
    }

    @Test
    public void reportsCarryTheirFields() throws Exception {
        InnotechMethod.appstart(activity);
        // In a fresh test the first count sent is 1.
        assertEquals("1", record("appstart", 1).get("count"));
        // The game starts again: the SDK counts the start.
        Robolectric.buildActivity(GameActivity.class).setup();
        InnotechMethod.appstart(activity);
        assertEquals("2", record("appstart", 2).get("count"));

        String username = ((LoginResultModel) loginAsGuest().data).getUserModel().getUsername();
        // sdklog sends the log type and remarks together with the logged-in user's username.
        InnotechMethod.sdklog(activity, "google_pay", "Error purchasing");
        Map<String, String> log = record("sdklog", 1);
        assertEquals("google_pay", log.get("log_type"));
        assertEquals("Error purchasing", log.get("remarks"));
        assertEquals(username, log.get("username"));

        // setChannel sends the channel as channel_id.
        InnotechMethod.setChannel(activity, "channel-7");
        assertEquals("channel-7", record("channel", 1).get("channel_id"));
    }

    @Test
    public void freshGuestIsNotBoundAndCannotReportAnUnpaidOrder() throws Exception {
        loginAsGuest();
        Answer answer = new Answer();
        // The cast selects the object-listener overload of queryBind, and a new guest has neither
        // Google nor Facebook bound.
        InnotechMethod.queryBind(activity, (IInnotechSDKObjectListener) answer);
        assertEquals(200, (int) answer.await().code);
        BindModel bind = (BindModel) answer.data;
        assertFalse(bind.isGoogle());
        assertFalse(bind.isFacebook());

        answer = new Answer();
        // Reporting delivery state 2 for an unpaid order fails with 400000 and uh_error_express,
        // yet the request still carries uid, role name, both order ids and the state.
        InnotechMethod.express(activity, "Hero", "IT42", "GPA.42", 2, answer);
        assertEquals(400000, (int) answer.await().code);
        assertEquals(activity.getString(R.string.uh_error_express), answer.message);
        Map<String, String> sent = record("express", 1);
        assertEquals(ConstantsValues.userModel.getUid(), sent.get("uid"));
        assertEquals("Hero", sent.get("rolename"));
        assertEquals("IT42", sent.get("orderid"));
        assertEquals("GPA.42", sent.get("partner_orderid"));
        assertEquals("2", sent.get("express_state"));
    }
}
