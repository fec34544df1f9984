/*
 * Launches Splash as the launcher would and checks which activity it starts, depending on the
 * saved credentials. It also checks how WelcomeActivity handles a telekom user whose allowance has
 * ended. Each test writes preference values directly, and AppHost.reset runs after every test.
 */
package com.ixviro;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.ixviro.activities.MainActivity;
import com.ixviro.activities.Splash;
import com.ixviro.activities.WelcomeActivity;
import com.ixviro.utils.CustomSharedPreference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Splash routes by the saved login, and the welcome screen's allowance period.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void tearDown() throws ReflectiveOperationException {
        AppHost.reset();
    }

    private final CustomSharedPreference preferences = CustomSharedPreference.getInstance(RuntimeEnvironment.getApplication());

    /**
     * An ACTION_MAIN intent with no data is a plain launch. Idling the looper lets Splash finish
     * and start its successor.
     */
    private Intent launch() {
        Splash splash = Robolectric.buildActivity(Splash.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        shadowOf(splash.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void splashWithoutSavedLoginOpensWelcome() {
        assertEquals(WelcomeActivity.class.getName(), launch().getComponent().getClassName());
        // Without a login, Splash leaves the user type as "articly".
        assertEquals("articly", preferences.getUserType());
    }

    @Test
    public void splashWithSavedLoginOpensMain() {
        // The saved JSON holds just an id, name, email and auth_key, and that is enough for Splash
        // to route to MainActivity.
        preferences.saveCredentialsDetail("{\"id\":1,\"name\":\"Anna\",\"email\":\"anna@example.de\",\"auth_key\":\"k1\"}");
        Intent next = launch();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // A plain launch must not mark MainActivity as opened from a link.
        assertFalse(next.hasExtra("contains_deeplink"));
    }

    @Test
    public void welcomeAfterAllowancePeriodShowsErrorAndResetsTelekomUser() {
        // With these values, the welcome screen is expected to show the allowance-expired dialog
        // right away.
        preferences.setUserType("telekom");
        preferences.setSpecialUserCode("AB12CD");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(welcome.getString(R.string.allowance_expire_message), message.getText().toString());
        // The telekom user is turned back into "articly" and the code is emptied. The screen then
        // offers registration, not the code field.
        assertEquals("articly", preferences.getUserType());
        assertEquals("", preferences.getSpecialUserCode());
        assertNotNull(welcome.findViewById(R.id.bRegister));
        assertNull(welcome.findViewById(R.id.etUserCode));
    }
}
