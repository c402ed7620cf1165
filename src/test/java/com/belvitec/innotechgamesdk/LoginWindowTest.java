/*
 * Checks first-start guest login through the login window, where loginWindowIsShowing reports
 * false until the test opens one. The listener must get code 200 and a token, exactly one
 * AccountModel row must be stored, and the server must have seen exactly one reg request. After
 * that, showing the window again is recognised by its btn_login button.
 */
package com.belvitec.innotechgamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.belvitec.innotechgamesdk.apiservice.InnotechMethod;
import com.belvitec.innotechgamesdk.constants.ConstantsValues;
import com.belvitec.innotechgamesdk.model.AccountModel;
import com.belvitec.innotechgamesdk.model.LoginResultModel;

import org.junit.Test;

public class LoginWindowTest extends SdkTestCase {

    @Test
    public void guestLogsInThroughTheChooseWindowAndIsSaved() throws Exception {
        assertFalse(InnotechMethod.loginWindowIsShowing());
        Answer answer = loginAsGuest();
        assertEquals(200, (int) answer.code);
        LoginResultModel result = (LoginResultModel) answer.data;
        assertNotNull(result.getUserModel().getToken());
        assertEquals(1, AccountModel.count(AccountModel.class));
        assertEquals(1, server.records("reg").size());

        // A saved account opens the quick login window next time.
        InnotechMethod.showLoginWindow(activity, new Answer());
        idle();
        assertTrue(InnotechMethod.loginWindowIsShowing());
        assertNotNull(ConstantsValues.loginDialog.findViewById(R.id.btn_login));
    }
}
