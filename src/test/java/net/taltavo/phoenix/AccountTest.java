/*
 * Robolectric tests that drive the account screens by clicks and typed text against the shop
 * server that ShopTest holds. The screens covered are Login, Register, Terms_condition,
 * Forget_Password, Reset_Password, and Home's drawer with its profile, password and address-book
 * fragments. The tests then check the alert shown, the stored preferences and dataHelper's static
 * session fields. A screen is left by a click, and next gives the activity it started. waitUntil
 * covers every step whose result depends on a server answer. Session state written by one screen
 * is read by the next within the same test, so the steps of a test must keep their order.
 */
package net.taltavo.phoenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import net.taltavo.phoenix.Activities.Forget_Password;
import net.taltavo.phoenix.Activities.Games_Category;
import net.taltavo.phoenix.Activities.Home;
import net.taltavo.phoenix.Activities.Login;
import net.taltavo.phoenix.Activities.Register;
import net.taltavo.phoenix.Activities.Reset_Password;
import net.taltavo.phoenix.Activities.Splash;
import net.taltavo.phoenix.Activities.Terms_condition;
import net.taltavo.phoenix.Data.dataHelper;
import net.taltavo.phoenix.Fragments.addressBook;
import net.taltavo.phoenix.Fragments.edit_Password;
import net.taltavo.phoenix.Fragments.edit_Profile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Accounts: log in, register, reset the password, log out, the profile and the address book. */
public class AccountTest extends ShopTest {

    /**
     * The demo account the server knows. Login also accepts MOBILE in place of EMAIL, and the
     * profile shows both.
     */
    private static final String EMAIL = "demo@phoenix.example", MOBILE = "55500001", PASSWORD = "demo1234";

    /** Clicks and gives the text of the alert (dialog_view) that follows. */
    private static String alertAfter(View button) {
        // The dialog on screen before the click is kept, so the wait below only accepts a dialog
        // opened by this click and not an alert left from an earlier step.
        Dialog before = ShadowDialog.getLatestDialog();
        button.performClick();
        // The alert can follow a server answer, so it is waited for. Only a showing dialog that
        // has the txt view counts; any other dialog is passed over.
        waitUntil("an alert", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != before && d != null && d.isShowing() && d.findViewById(R.id.txt) != null;
        });
        return dialogText();
    }

    /**
     * Idles the main looper so a fragment transaction committed by a click has run, then gives the
     * fragment in R.id.relative_home, or null if that container holds none.
     */
    private static Fragment shown(Home home) {
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.relative_home);
    }

    /** Clicks a view of Home's or of its fragment and gives the fragment then shown. */
    private static Fragment open(Home home, View button) {
        button.performClick();
        return shown(home);
    }

    /**
     * Login finishing is taken as the sign of success; next then gives the Home it started. A
     * refused login leaves Login open, so this helper suits only valid credentials.
     */
    private static Home logIn(Login login, String user, String password) {
        type(login, R.id.edt_email, user);
        type(login, R.id.edt_pass, password);
        login.findViewById(R.id.btn_login).performClick();
        waitUntil("Home to open", login::isFinishing);
        return next(login, Home.class);
    }

    /** The demo user logged in through the profile icon of a logged-out Home. */
    private static Home loggedIn() {
        // A fresh Home has no session, so its profile icon leads to Login rather than to the
        // profile, as next(home, Login.class) requires.
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        home.findViewById(R.id.imageButtonprofile).performClick();
        return logIn(next(home, Login.class), EMAIL, PASSWORD);
    }

    /**
     * Sign-out and address book show only with a session; the login/sign-up row shows only without
     * one.
     */
    private static void assertLoggedInDrawer(Home home, boolean in) {
        assertEquals(in ? View.VISIBLE : View.GONE, home.findViewById(R.id.ly_signout).getVisibility());
        assertEquals(in ? View.VISIBLE : View.GONE, home.findViewById(R.id.ly_address).getVisibility());
        assertEquals(in ? View.GONE : View.VISIBLE, home.findViewById(R.id.ll_loginSignup).getVisibility());
    }

    @Test
    public void logInStoresTheSessionAndRemembersTheUser() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        assertLoggedInDrawer(home, false);
        home.findViewById(R.id.imageButtonprofile).performClick();
        Login login = next(home, Login.class);
        // Ticking sw_remember is what makes a later Login prefill both fields, which is checked at
        // the end.
        login.findViewById(R.id.sw_remember).performClick();

        // The user logs in with MOBILE, yet user_email is stored as EMAIL, so the session is
        // filled from the server's answer rather than from what was typed.
        Home after = logIn(login, MOBILE, PASSWORD);
        assertLoggedInDrawer(after, true);
        assertTrue(prefs().getBoolean("islogin", false));
        assertEquals(EMAIL, prefs().getString("user_email", ""));
        assertFalse(prefs().getString("user_token", "").isEmpty());

        // A brand-new Login, built after the first one finished, reads the remembered credentials
        // back.
        Login again = Robolectric.buildActivity(Login.class).setup().get();
        assertEquals(EMAIL, text(again, R.id.edt_email));
        assertEquals(PASSWORD, text(again, R.id.edt_pass));
    }

    @Test
    public void loginRefusesAWrongPasswordAndAnEmptyField() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.edt_email, EMAIL);
        // The empty password is refused with the app's own string resource. The wrong password
        // below is refused with the server's message text.
        assertEquals(login.getString(R.string.pleae_enter_values), alertAfter(login.findViewById(R.id.btn_login)));

        type(login, R.id.edt_pass, "wrong-password");
        assertEquals("These credentials do not match our records.", alertAfter(login.findViewById(R.id.btn_login)));
        // After a refusal, Login stays open and islogin stays unset.
        assertFalse(login.isFinishing());
        assertFalse(prefs().getBoolean("islogin", false));
    }

    @Test
    public void registerAfterReadingTheTermsOpensHomeLoggedIn() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.txt_signup).performClick();
        Register register = next(login, Register.class);
        register.findViewById(R.id.terms).performClick();
        Terms_condition terms = next(register, Terms_condition.class);
        // The terms text arrives from the server, hence the wait. Register stays underneath and is
        // used directly again.
        waitUntil("the terms", () -> text(terms, R.id.terms_text).length() > 0);

        // The terms box must be ticked, or registration is refused, as the next test shows.
        register.findViewById(R.id.check_terms).performClick();
        type(register, R.id.edt_email, "new@phoenix.example");
        type(register, R.id.edt_phone, "55500002");
        type(register, R.id.edt_pass, "secret1");
        register.findViewById(R.id.btn_register).performClick();
        waitUntil("Home to open", register::isFinishing);
        // Registering logs the new user in at once: the drawer shows a session, and the stored
        // email is the one just registered.
        assertLoggedInDrawer(next(register, Home.class), true);
        assertEquals("new@phoenix.example", prefs().getString("user_email", ""));
    }

    @Test
    public void registerRefusesUntickedTermsAndATakenEmail() {
        // This Register ticks the box and is then left. The refusal below shows that a new
        // Register starts unticked and carries nothing over.
        Register earlier = Robolectric.buildActivity(Register.class).setup().get();
        earlier.findViewById(R.id.check_terms).performClick();
        earlier.onBackPressed();

        Register register = Robolectric.buildActivity(Register.class).setup().get();
        type(register, R.id.edt_email, EMAIL);
        type(register, R.id.edt_phone, "55500002");
        type(register, R.id.edt_pass, "secret1");
        // Unticked terms are refused with the app's string. Once the box is ticked, the server
        // refuses EMAIL as already taken.
        assertEquals(register.getString(R.string.pleae_confirm_terms), alertAfter(register.findViewById(R.id.btn_register)));
        register.findViewById(R.id.check_terms).performClick();
        // This one message is compared after trim(), so whitespace around the shown text is
        // ignored.
        assertEquals("The email has already been taken.", alertAfter(register.findViewById(R.id.btn_register)).trim());
        assertFalse(register.isFinishing());
    }

    /** Forget_Password through to Reset_Password with the code the stand-in sent; gives Reset_Password. */
    private Reset_Password askForACode() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.txt_forgot).performClick();
        Forget_Password forget = next(login, Forget_Password.class);
        // Forget_Password takes the mobile number in its edt_email field.
        type(forget, R.id.edt_email, MOBILE);
        assertEquals("A passcode was sent to your mobile number.", alertAfter(forget.findViewById(R.id.btn_login)));
        // Pressing the alert's button is what moves on to Reset_Password.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn).performClick();
        return next(forget, Reset_Password.class);
    }

    @Test
    public void forgottenPasswordIsResetWithTheSentCodeThenLogsIn() {
        Reset_Password reset = askForACode();
        // server.sentPassCode gives the code the server issued for MOBILE, so the test never reads
        // it from a message.
        type(reset, R.id.edt_code, server.sentPassCode(MOBILE));
        type(reset, R.id.edt_newpass, "newpass1");
        type(reset, R.id.edt_confirmpass, "newpass1");
        assertEquals(reset.getString(R.string.password_change_success), alertAfter(reset.findViewById(R.id.btn_save)));
        // Pressing OK on the success alert leads to Login, where only the new password is then
        // used.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn).performClick();

        assertLoggedInDrawer(logIn(next(reset, Login.class), EMAIL, "newpass1"), true);
    }

    @Test
    public void resetRefusesAWrongCodeAndPasswordsThatDiffer() {
        Reset_Password reset = askForACode();
        type(reset, R.id.edt_code, "wrong");
        type(reset, R.id.edt_newpass, "newpass1");
        type(reset, R.id.edt_confirmpass, "newpass1");
        // The server refuses a wrong code even though the two passwords agree.
        assertEquals("The passcode is invalid.", alertAfter(reset.findViewById(R.id.btn_save)));

        // With the right code, only confirmpass changes, so the mismatch alone causes the second
        // refusal.
        type(reset, R.id.edt_code, server.sentPassCode(MOBILE));
        type(reset, R.id.edt_confirmpass, "newpass2");
        assertEquals("The password confirmation does not match.", alertAfter(reset.findViewById(R.id.btn_save)));
        // Reset_Password stays open after both refusals.
        assertFalse(reset.isFinishing());
    }

    @Test
    public void logOutClearsTheSessionAndShowsTheLoggedOutDrawer() {
        loggedIn();
        // A second Home is built through a controller, so the Home recreated after logout can be
        // reached through controller.get().
        ActivityController<Home> controller = Robolectric.buildActivity(Home.class).setup();
        Home home = controller.get();
        home.findViewById(R.id.ly_signout).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        // The confirmation text is read from the dialog window's decor view.
        assertEquals(home.getString(R.string.logout), text(ask.getWindow().getDecorView(), R.id.textView1alert3));
        // button2alert confirms the logout. The session prefs are already cleared when checked,
        // before Home is recreated.
        ask.findViewById(R.id.button2alert).performClick();

        assertFalse(prefs().getBoolean("islogin", true));
        // The default "x" tells a stored empty token apart from an absent key.
        assertEquals("", prefs().getString("user_token", "x"));
        // The logout answer recreates Home.
        waitUntil("Home to be recreated", () -> controller.get() != home);
        assertLoggedInDrawer(controller.get(), false);
    }

    @Test
    public void sessionSurvivesARestartOfTheApp() {
        loggedIn();
        // Kept to show that the token Splash reads back is the one from this login.
        String token = dataHelper.user_token;
        // A restart starts with dataHelper's first values; the prefs stay, as Splash stores them.
        dataHelper.islogin = false;
        dataHelper.user_token = dataHelper.user_mail = "";
        // These prefs let this Splash start as on a later launch. The 1 is checked again in
        // dataHelper at the end.
        prefs().edit().putBoolean("select_language", true).putInt("user_is_active", 1).commit();

        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        waitUntil("Home to open", splash::isFinishing);
        assertLoggedInDrawer(next(splash, Home.class), true);
        // Token and email come back from prefs, with no new login.
        assertEquals(token, dataHelper.user_token);
        assertEquals(EMAIL, dataHelper.user_mail);
        assertEquals(1, dataHelper.user_is_active);
    }

    @Test
    public void profileIsSavedAndItsPasswordChanged() {
        Home home = loggedIn();
        // On a logged-in Home, the profile icon opens edit_Profile inside Home instead of starting
        // Login.
        Fragment profile = open(home, home.findViewById(R.id.imageButtonprofile));
        assertTrue(profile instanceof edit_Profile);
        assertEquals(home.getString(R.string.edit_profile), Home.title.getText().toString());
        // The form is prefilled with the demo user's name, email and phone.
        assertEquals("Demo User", text(profile.getView(), R.id.edt_fullname));
        assertEquals(EMAIL, text(profile.getView(), R.id.edt_email));
        assertEquals(MOBILE, text(profile.getView(), R.id.edt_phone));

        // Only name and phone change. Saving updates both dataHelper.user_name and prefs, as
        // checked below.
        type(profile, R.id.edt_fullname, "Dana Demo");
        type(profile, R.id.edt_phone, "55500009");
        assertEquals(home.getString(R.string.profile_saved), alertAfter(profile.getView().findViewById(R.id.btn_save)));
        assertEquals("Dana Demo", dataHelper.user_name);
        assertEquals("Dana Demo", prefs().getString("user_name", ""));
        assertEquals("55500009", prefs().getString("user_phone", ""));

        // btn_change_pass puts edit_Password into the same container, so open gives it.
        Fragment password = open(home, profile.getView().findViewById(R.id.btn_change_pass));
        assertTrue(password instanceof edit_Password);
        // The old password must match the account's current PASSWORD.
        type(password, R.id.edt_oldpass, PASSWORD);
        type(password, R.id.edt_pass, "newpass1");
        type(password, R.id.edt_confirmnewpass, "newpass1");
        assertEquals("Your password was changed.", alertAfter(password.getView().findViewById(R.id.btn_save)));
    }

    @Test
    public void profileOpensFromTheDrawerAndFromOtherScreensProfileIcon() {
        Home home = loggedIn();
        // The drawer's edit-profile row leads to the same fragment.
        assertTrue(open(home, home.findViewById(R.id.ly_editprofile)) instanceof edit_Profile);

        // From another activity, the profile icon starts Home, which shows edit_Profile once its
        // looper is idle.
        Games_Category games = Robolectric.buildActivity(Games_Category.class).setup().get();
        games.findViewById(R.id.imageButtonprofile).performClick();
        assertTrue(shown(next(games, Home.class)) instanceof edit_Profile);
    }

    @Test
    public void changePasswordRefusesPasswordsThatDiffer() {
        Home home = loggedIn();
        Fragment profile = open(home, home.findViewById(R.id.imageButtonprofile));
        Fragment password = open(home, profile.getView().findViewById(R.id.btn_change_pass));
        type(password, R.id.edt_oldpass, PASSWORD);
        type(password, R.id.edt_pass, "newpass1");
        type(password, R.id.edt_confirmnewpass, "newpass2");
        // Differing new passwords are refused with the app's string, not with a server message.
        assertEquals(home.getString(R.string.incorrect_confirm), alertAfter(password.getView().findViewById(R.id.btn_save)));
    }

    @Test
    public void addressBookListsAddsAndDeletesAddresses() {
        Home home = loggedIn();
        Fragment book = open(home, home.findViewById(R.id.ly_address));
        assertTrue(book instanceof addressBook);
        assertEquals(home.getString(R.string.address_book), Home.title.getText().toString());
        LinearLayout rows = book.getView().findViewById(R.id.address_list);
        // The list is filled by a request, so its one saved row is waited for. Rows are views
        // inside a LinearLayout and are read by child index.
        waitUntil("the saved address", () -> rows.getChildCount() == 1);
        assertEquals("Salmiya, Hawalli", text(rows.getChildAt(0), R.id.txt_code));

        Spinner state = book.getView().findViewById(R.id.edt_state), area = book.getView().findViewById(R.id.edt_area);
        // Areas load only after a state is chosen, so the order is fixed: states, state 1, areas,
        // then area 1.
        waitUntil("the states", () -> state.getCount() > 1);
        state.setSelection(1);
        waitUntil("the areas", () -> area.getCount() > 1);
        // Position 1 of the state list is "Capital". The count must exceed 1 before position 1 can
        // be chosen.
        assertEquals("Capital", state.getSelectedItem());
        area.setSelection(1);
        type(book, R.id.edt_title, "Office");
        type(book, R.id.edt_block, "2");
        type(book, R.id.edt_street, "30");
        type(book, R.id.edt_avenue, "1");
        type(book, R.id.edt_house, "9");
        // Idles the looper so the spinner selections have reached their listeners before save
        // reads them.
        shadowOf(Looper.getMainLooper()).idle();
        book.getView().findViewById(R.id.btn_save).performClick();
        waitUntil("the new address", () -> rows.getChildCount() == 2);
        // The new row is appended after the saved one and shows area, then state.
        assertEquals("Sharq, Capital", text(rows.getChildAt(1), R.id.txt_code));

        rows.getChildAt(0).findViewById(R.id.delete).performClick();
        // Deleting asks first; that dialog's confirm button then brings the success alert.
        View yes = ShadowDialog.getLatestDialog().findViewById(R.id.button2alert);
        assertEquals("The address was deleted.", alertAfter(yes));
        waitUntil("one address left", () -> rows.getChildCount() == 1);
        // The first row was removed, so the one left is Office.
        assertEquals("Office", text(rows.getChildAt(0), R.id.txt_title));
    }

    @Test
    public void forgottenPasswordAnsweredWithAnErrorPageAndTermsWithoutServer() {
        // Points the app at the server root. There the request gets a plain 404 page instead of
        // the expected answer.
        dataHelper.base_url = server.hostUrl() + "/";  // no endpoint here: the server's plain 404 page
        Forget_Password forget = Robolectric.buildActivity(Forget_Password.class).setup().get();
        type(forget, R.id.edt_email, MOBILE);
        forget.findViewById(R.id.btn_login).performClick();
        // The wait relies on btn_login becoming clickable again after the failed answer; no screen
        // follows it.
        waitUntil("the button back", () -> forget.findViewById(R.id.btn_login).isClickable());
        assertFalse(forget.isFinishing());

        // With the server stopped, Terms_condition's request fails and brings the connectionError
        // alert.
        server.stop();
        Terms_condition terms = Robolectric.buildActivity(Terms_condition.class).setup().get();
        waitUntil("the connection error", () -> dialogText().equals(terms.getString(R.string.connectionError)));
    }

    @Test
    public void passwordChangeWithoutServerShowsTheConnectionError() {
        Home home = loggedIn();
        Fragment profile = open(home, home.findViewById(R.id.imageButtonprofile));
        Fragment password = open(home, profile.getView().findViewById(R.id.btn_change_pass));
        View save = password.getView().findViewById(R.id.btn_save);
        type(password, R.id.edt_oldpass, PASSWORD);
        type(password, R.id.edt_pass, "newpass1");
        type(password, R.id.edt_confirmnewpass, "newpass1");
        // A first change succeeds, so the second can fail only because the server is stopped. The
        // old password is newpass1 from here on.
        assertEquals("Your password was changed.", alertAfter(save));
        server.stop();
        type(password, R.id.edt_oldpass, "newpass1");
        type(password, R.id.edt_pass, "newpass2");
        type(password, R.id.edt_confirmnewpass, "newpass2");
        assertEquals(home.getString(R.string.connectionError), alertAfter(save));
    }
}
