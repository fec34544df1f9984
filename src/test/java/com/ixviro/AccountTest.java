/*
 * Drives the account screens under Robolectric and checks their effects end to end. Helpers type
 * into fields, click after waiting out the one-second click debounce, look up the started intent
 * and the latest alert, and build the next CommonActivity from a started intent. AppHost.waitFor
 * is called wherever a reply comes asynchronously. Assertions read three places: the
 * CustomSharedPreference instance, GlobalClass's login credentials, and the users and messages
 * held by BackendStandIn. setUp calls AppHost.start and primes the static debounce, and tearDown
 * calls AppHost.reset.
 */
package com.ixviro;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.ixviro.activities.CommonActivity;
import com.ixviro.activities.LoginOrRegister;
import com.ixviro.activities.MainActivity;
import com.ixviro.activities.WelcomeActivity;
import com.ixviro.backend.BackendStandIn;
import com.ixviro.fragments.Login2Fragment;
import com.ixviro.responseAPI.ResponseLogin;
import com.ixviro.utils.CommonFunctions;
import com.ixviro.utils.CustomSharedPreference;
import com.ixviro.utils.GlobalClass;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account screens against the backend stand-in: login, register with interests, social login,
 * forgot password, and the account actions change password, delete account and contact us.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Account the tests expect to exist: its login succeeds with "geheim123", and registering its
     * e-mail again is refused.
     */
    private static final String ERIKA = "erika@backend.example";

    /**
     * The same preference singleton the screens write to, so saved credentials and consent can be
     * read back here.
     */
    private final CustomSharedPreference preferences = CustomSharedPreference.getInstance(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() {
        AppHost.start();
        // The click debounce keeps its last time across tests, while the clock restarts in each.
        CommonFunctions.isInValidClick();
    }

    @After
    public void tearDown() throws ReflectiveOperationException {
        AppHost.reset();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** A click after the app's one-second debounce of repeated clicks. */
    private static void click(Activity screen, int id) {
        // 1.1 s is just over the 1000 ms interval of CommonFunctions.isInValidClick, so the click
        // is not dropped as a repeat.
        SystemClock.sleep(1_100);
        screen.findViewById(id).performClick();
    }

    private static boolean started(Activity screen, Class<?> next) {
        // Peeking leaves the intent queued, so it can be polled inside waitFor and still be taken
        // later by next or getNextStartedActivity.
        Intent intent = shadowOf(screen).peekNextStartedActivity();
        return intent != null && next.getName().equals(intent.getComponent().getClassName());
    }

    private static boolean alertShows(String message) {
        // Only the latest dialog counts, and only while it shows a message text exactly equal to
        // the given one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return dialog != null && dialog.isShowing() && text != null && message.equals(text.getText().toString());
    }

    /**
     * Presses OK on the latest alert; for customSweetAlertListener this hands (true, data, action)
     * to its callback.
     */
    private static void confirmAlert() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitFor(() -> true);
    }

    private static CommonActivity build(Intent intent) {
        // setup takes the activity through create, start and resume, so its fragments are attached
        // before the fields are used.
        CommonActivity screen = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
        AppHost.waitFor(() -> true);
        return screen;
    }

    /** The CommonActivity that the screen's last click started. */
    private static CommonActivity next(Activity screen) {
        // Unlike peek, this takes the intent off the queue, and the test fails if nothing was
        // started or the started activity is not CommonActivity.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(CommonActivity.class.getName(), intent.getComponent().getClassName());
        return build(intent);
    }

    /** What the my-account actions open: CommonActivity with the action. */
    private static CommonActivity open(String action) {
        return build(new Intent(RuntimeEnvironment.getApplication(), CommonActivity.class).putExtra("intentAction", action));
    }

    private static CommonActivity openFromChoice(int button) {
        LoginOrRegister choice = Robolectric.buildActivity(LoginOrRegister.class).setup().get();
        choice.findViewById(button).performClick();
        return next(choice);
    }

    /**
     * Returns right after the click; each caller waits for the outcome it expects.
     */
    private static CommonActivity login(String email, String password) {
        CommonActivity screen = openFromChoice(R.id.bLogin);
        type(screen, R.id.etEmail, email);
        type(screen, R.id.etPassword, password);
        click(screen, R.id.bLogin);
        return screen;
    }

    private static CommonActivity register(String email, boolean consent) {
        CommonActivity screen = openFromChoice(R.id.bRegister);
        type(screen, R.id.etName, "Max Muster");
        type(screen, R.id.etEmail, email);
        type(screen, R.id.etPassword, "passwort1");
        type(screen, R.id.etConfirmPassword, "passwort1");
        // A click toggles the box, so with consent false the box keeps the state it opened with.
        if (consent) {
            screen.findViewById(R.id.checkBoxConsent).performClick();
        }
        click(screen, R.id.bRegister);
        return screen;
    }

    private static void loggedInAsErika() {
        // Sets the logged-in user in memory from BackendStandIn's record without a login; the
        // preferences are left as they are.
        GlobalClass.getInstance().setLoginCredentials(new Gson().fromJson(BackendStandIn.user(ERIKA), ResponseLogin.class));
    }

    @Test
    public void loginSavesCredentialsAndOpensMain() {
        CommonActivity screen = login(ERIKA, "geheim123");
        AppHost.waitFor(() -> started(screen, MainActivity.class));
        // The login screen finishes once MainActivity is started.
        assertTrue(screen.isFinishing());
        ResponseLogin saved = new Gson().fromJson(preferences.getCredentialsDetail(), ResponseLogin.class);
        assertEquals(ERIKA, saved.getEmail());
        // The stored JSON is ResponseLogin's, whose pass field Gson skips.
        assertFalse(preferences.getCredentialsDetail().contains("geheim123"));
        // Compared with the key BackendStandIn holds for the user, so the key from the login reply
        // must be the one kept in GlobalClass.
        assertEquals(BackendStandIn.user(ERIKA).get("auth_key").getAsString(), GlobalClass.getInstance().getLoginCredentials().getAuth_key());
    }

    @Test
    public void loginWithEmptyEmailShowsFieldErrorAndWrongPasswordAlert() {
        CommonActivity screen = login("", "geheim123");
        // An empty e-mail is caught on the field with its error text; the wrong-password check
        // follows on the same screen.
        assertEquals(screen.getString(R.string.please_enter_email), ((EditText) screen.findViewById(R.id.etEmail)).getError().toString());

        type(screen, R.id.etEmail, ERIKA);
        type(screen, R.id.etPassword, "falsch123");
        click(screen, R.id.bLogin);
        AppHost.waitFor(() -> alertShows(screen.getString(R.string.entered_wrong_credentials)));
        // A refused login stores nothing and opens nothing.
        assertNull(preferences.getCredentialsDetail());
        assertFalse(started(screen, MainActivity.class));

        // The second page asks for the password alone and logs in with the first page's e-mail.
        ((ViewPager) screen.findViewById(R.id.vPager)).setCurrentItem(1);
        // The pages are child fragments of the fragment in coreActivityFrameLayout; get() fails
        // the test if no Login2Fragment page exists.
        View second = screen.getSupportFragmentManager().findFragmentById(R.id.coreActivityFrameLayout).getChildFragmentManager()
                .getFragments().stream().filter(page -> page instanceof Login2Fragment).findFirst().get().getView();
        ((EditText) second.findViewById(R.id.etPassword)).setText("geheim123");
        // Clicked here rather than through click(), because the first page's login button has the
        // same id and the activity's findViewById could return that button instead.
        SystemClock.sleep(1_100);
        second.findViewById(R.id.bLogin).performClick();
        AppHost.waitFor(() -> started(screen, MainActivity.class));
    }

    @Test
    public void registerThenChooseInterestsThenMain() {
        CommonActivity screen = register("max@example.de", true);
        // Waits until the interests list exists and has bound its third chip, which is clicked
        // below.
        AppHost.waitFor(() -> {
            RecyclerView chips = screen.findViewById(R.id.recList);
            return chips != null && chips.findViewHolderForAdapterPosition(2) != null;
        });
        RecyclerView chips = screen.findViewById(R.id.recList);
        // Positions 0 and 2 are chosen; the stored interests [1,3] below show that these chips
        // carry ids 1 and 3.
        chips.findViewHolderForAdapterPosition(0).itemView.performClick();
        chips.findViewHolderForAdapterPosition(2).itemView.performClick();
        // A chip's row reused for another chip shows that chip's choice.
        RecyclerView.ViewHolder chosen = chips.findViewHolderForAdapterPosition(0);
        // Position 1 is unchosen and must show dark_stroke; bound back to position 0, the same
        // view shows circular_button_corner_parrot, so the look comes from the item and not from
        // the view.
        chips.getAdapter().bindViewHolder(chosen, 1);
        assertEquals(R.drawable.dark_stroke, shadowOf(chosen.itemView.getBackground()).getCreatedFromResId());
        chips.getAdapter().bindViewHolder(chosen, 0);
        assertEquals(R.drawable.circular_button_corner_parrot, shadowOf(chosen.itemView.getBackground()).getCreatedFromResId());
        // Confirms the choice; the ids sent are checked against BackendStandIn after MainActivity
        // starts.
        screen.findViewById(R.id.done_choice).performClick();

        AppHost.waitFor(() -> started(screen, MainActivity.class));
        JsonArray interests = BackendStandIn.user("max@example.de").getAsJsonArray("interests");
        assertEquals("[1,3]", interests.toString());
        assertTrue(preferences.getCredentialsDetail().contains("max@example.de"));
        assertFalse(preferences.getCredentialsDetail().contains("passwort1"));
    }

    @Test
    public void registerWithExistingEmailShowsServerError() {
        CommonActivity screen = register(ERIKA, true);
        // The text is the server's own message, not a string resource of the app.
        AppHost.waitFor(() -> alertShows("Diese E-Mail-Adresse ist bereits registriert."));
        assertNull(preferences.getCredentialsDetail());
    }

    @Test
    public void consentRefusedAtRegisterIsKeptThroughLogin() {
        // No answer is stored for the e-mail yet: the refusal is stored.
        CommonActivity screen = register(ERIKA, false);
        // The refusal alert appears, yet the answer is stored; every further try below is refused
        // the same way.
        AppHost.waitFor(() -> alertShows("Diese E-Mail-Adresse ist bereits registriert."));
        AppHost.waitFor(() -> true);
        assertFalse(preferences.getUserConsent());
        // Given on the next try, then taken back on the one after: the stored answer changes to false.
        screen.findViewById(R.id.checkBoxConsent).performClick();
        click(screen, R.id.bRegister);
        // Waiting on the preference itself shows that the stored answer follows the box on each
        // try.
        AppHost.waitFor(() -> preferences.getUserConsent());
        screen.findViewById(R.id.checkBoxConsent).performClick();
        click(screen, R.id.bRegister);
        AppHost.waitFor(() -> !preferences.getUserConsent());

        // The main screen after the login reads the stored refusal.
        CommonActivity login = login(ERIKA, "geheim123");
        AppHost.waitFor(() -> started(login, MainActivity.class));
        // Builds MainActivity from the intent the login started, so its own start-up runs before
        // the consent is checked again.
        Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        AppHost.waitFor(() -> true);
        assertFalse(preferences.getUserConsent());
    }

    @Test
    public void forgotPasswordShowsSuccessAlertThenCloses() {
        CommonActivity login = openFromChoice(R.id.bLogin);
        click(login, R.id.forgot);
        CommonActivity screen = next(login);
        type(screen, R.id.etEmail, ERIKA);
        screen.findViewById(R.id.bSave).performClick();

        AppHost.waitFor(() -> alertShows("Wir haben dir eine E-Mail zum Zurücksetzen deines Passworts geschickt."));
        // The spinner is hidden by the time the reply's alert shows.
        assertEquals(View.GONE, screen.findViewById(R.id.pb).getVisibility());
        confirmAlert();
        // OK on the success alert closes the screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void forgotPasswordStopsItsSpinnerWhenTheServerCannotBeReached() {
        CommonActivity login = openFromChoice(R.id.bLogin);
        click(login, R.id.forgot);
        // The screen is turned first, so the system creates it anew.
        CommonActivity screen = Robolectric.buildActivity(CommonActivity.class, shadowOf(login).getNextStartedActivity()).setup().recreate().get();
        AppHost.waitFor(() -> true);
        type(screen, R.id.etEmail, ERIKA);
        // Stopping the server makes the request fail; finally restarts it even when an assertion
        // fails, so later tests still have it.
        BackendStandIn.stop();
        try {
            screen.findViewById(R.id.bSave).performClick();
            // Waits for the spinner to go first, then expects the connection alert as the latest
            // dialog.
            AppHost.waitFor(() -> screen.findViewById(R.id.pb).getVisibility() == View.GONE);
            assertTrue(alertShows(screen.getString(R.string.could_not_connect_to_server)));
        } finally {
            BackendStandIn.start();
        }
    }

    /** Taps the Google button and answers the account chooser it opens, as the system would. */
    private static void googleSignIn(CommonActivity screen, int resultCode, Intent data) {
        click(screen, R.id.bGoogle);
        // receiveResult answers the started intent with its own request code, so
        // SocialLoginFragment sees RC_GOOGLE_SIGN_IN and takes the Google branch.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), resultCode, data);
        AppHost.waitFor(() -> true);
    }

    @Test
    public void socialLoginSignsInNewUsersWithGoogleAndFacebookAndACancelledOneSavesNothing() throws JSONException {
        CommonActivity login = openFromChoice(R.id.bLogin);
        // Cancelled with no data: the Google task fails, which is only logged, so no credentials
        // are stored.
        googleSignIn(login, Activity.RESULT_CANCELED, null);
        assertNull(preferences.getCredentialsDetail());

        // With this account set, RESULT_OK ends in a social login for its e-mail, stored with
        // social_type "google".
        GoogleSignIn.setTestAccount(new GoogleSignInAccount("g-42", "Lena Beispiel", "lena@example.de"));
        googleSignIn(login, Activity.RESULT_OK, new Intent());
        AppHost.waitFor(() -> started(login, MainActivity.class));
        assertEquals("google", BackendStandIn.user("lena@example.de").get("social_type").getAsString());
        assertTrue(preferences.getCredentialsDetail().contains("lena@example.de"));
        shadowOf(login).getNextStartedActivity();

        LoginManager.setTestAccount(new JSONObject().put("id", "f-7").put("name", "Tom Test").put("email", "tom@example.de"));
        CommonActivity register = openFromChoice(R.id.bRegister);
        // The register screen shares the social sign-in, so Facebook works from there too; the
        // name from the Graph fields is what the server stores.
        click(register, R.id.bFacebook);
        AppHost.waitFor(() -> started(register, MainActivity.class));
        assertEquals("Tom Test", BackendStandIn.user("tom@example.de").get("name").getAsString());
        assertTrue(preferences.getCredentialsDetail().contains("tom@example.de"));
    }

    @Test
    public void changedPasswordLogsIn() {
        loggedInAsErika();
        CommonActivity screen = open("changePasswordFragment");
        type(screen, R.id.etPassword, "neuesPasswort1");
        type(screen, R.id.etConfirmPassword, "neuesPasswort1");
        screen.findViewById(R.id.bSave).performClick();
        AppHost.waitFor(() -> alertShows(screen.getString(R.string.password_changed)));
        confirmAlert();
        assertTrue(screen.isFinishing());

        // The new password must work for a fresh login.
        CommonActivity login = login(ERIKA, "neuesPasswort1");
        AppHost.waitFor(() -> started(login, MainActivity.class));
    }

    @Test
    public void deleteAccountRemovesUserAndLogsOut() {
        loggedInAsErika();
        // Saved first, so that their removal by the deletion can be seen.
        preferences.saveCredentialsDetail(new Gson().toJson(GlobalClass.getInstance().getLoginCredentials()));
        CommonActivity screen = open("deleteAccountFragment");
        screen.findViewById(R.id.bDelete).performClick();

        AppHost.waitFor(() -> started(screen, WelcomeActivity.class));
        // The deletion reaches the server, the preferences and GlobalClass alike.
        assertNull(BackendStandIn.user(ERIKA));
        assertNull(preferences.getCredentialsDetail());
        assertNull(GlobalClass.getInstance().getLoginCredentials());
    }

    @Test
    public void contactUsSendsMessage() {
        loggedInAsErika();
        CommonActivity screen = open("contactUsFragment");
        type(screen, R.id.etSubject, "Frage");
        type(screen, R.id.etMessage, "Wie lade ich Artikel herunter?");
        screen.findViewById(R.id.bSend).performClick();

        AppHost.waitFor(() -> alertShows(screen.getString(R.string.message_sent)));
        // The message carries the logged-in user's e-mail, taken from the credentials set above.
        assertEquals(ERIKA, BackendStandIn.contactMessages().get(0).get("user_email"));
        assertEquals("Wie lade ich Artikel herunter?", BackendStandIn.contactMessages().get(0).get("message"));
    }
}
