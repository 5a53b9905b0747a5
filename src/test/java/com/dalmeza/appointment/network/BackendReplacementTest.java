package com.dalmeza.appointment.network;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dalmeza.appointment.AppTestBase;
import com.dalmeza.appointment.activity.LoginActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class BackendReplacementTest extends AppTestBase {

    /** "ok:<data>" or "fail:<message>" as the app's Api reports it. */
    private String userLogin(Activity context, String digits) throws Exception {
        JSONObject body = new JSONObject().put("EmailId", EMAIL).put("Password", PASSWORD)
                .put("AccessCodeIndex1", "2").put("AccessCodeIndex2", "4").put("AccessCodeIndex3", "6")
                .put("AccessCodeValue1", digits.substring(0, 1)).put("AccessCodeValue2", digits.substring(1, 2))
                .put("AccessCodeValue3", digits.substring(2, 3));
        return call(context, "UserLogin", body);
    }

    @Test
    public void userLoginChecksTheAccessCodeDigitsAtTheirPositions() throws Exception {
        Activity context = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // access code 482915: positions 2, 4 and 6 hold 8, 9 and 5
        String ok = userLogin(context, "895");
        assertTrue(ok, ok.startsWith("ok:") && new JSONObject(ok.substring(3)).getString("AuthToken").length() > 0);
        String refused = userLogin(context, "896");
        assertTrue(refused, refused.startsWith("fail:") && refused.length() > "fail:".length());
    }
}
