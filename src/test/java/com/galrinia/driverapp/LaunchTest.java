/*
 * Robolectric tests that launch the splash screen against a stub server that is started fresh for
 * each test and stopped after it. They check the sign-in and sign-up labels and where sign-in
 * leads. They check whether the forced-update dialog appears for the version the stub advertises,
 * and that a failing or incomplete languages answer still reaches sign-in. They also check that a
 * language picked on the selection screen is stored and then shown by the splash. Each test
 * changes the stub's data or handlers before it launches, so the launch sees the change.
 */
package com.galrinia.driverapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import com.galrinia.utility.SessionManager;

import host.Host;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 1 and 2: the launch screen, the mandatory update, and choosing the language. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
    }

    @After
    public void tearDown() {
        Host.stopServer(server);
    }

    /**
     * Polls up to 10 seconds for the sign-in view and fails the test if it never appears, so every
     * caller starts from a settled launch screen.
     */
    private Activity launchAndSettle() throws Exception {
        Activity splash = Host.launch();
        assertTrue(Host.waitFor(() -> splash.findViewById(R.id.tvSignIn) != null, 10000));
        return splash;
    }

    @Test
    public void launchShowsSignInAndSignUp() throws Exception {
        Activity splash = launchAndSettle();
        assertEquals("Sign In", ((TextView) splash.findViewById(R.id.tvSignIn)).getText().toString());
        assertEquals("Sign Up", ((TextView) splash.findViewById(R.id.tvSignUp)).getText().toString());
        assertEquals("Version 1.3.17", ((TextView) splash.findViewById(R.id.tvVersion)).getText().toString());
        // With the stub's default versions, no dialog of any kind may appear.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        splash.findViewById(R.id.tvSignIn).performClick();
        assertEquals(LoginActivity.class, Host.follow(splash).getClass());
    }

    @Test
    public void olderVersionShowsTheMandatoryUpdate() throws Exception {
        // Edits the stub's live data before launching, so the version check sees 1.4.0, which is
        // newer than the installed 1.3.17.
        server.data().getAsJsonObject("launch").getAsJsonObject("versions").addProperty("andDriver", "1.4.0");
        launchAndSettle();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(alert);
        assertTrue(alert.isShowing());
        assertEquals("A new version of the app is available. Please update to continue.",
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void currentVersionAsksOnceAndSkipsTheUpdate() throws Exception {
        // The test expects 1.3.9 to count as older than 1.3.17. That holds only when the parts are
        // compared as numbers (17 above 9); a plain string comparison would rank 1.3.9 higher.
        server.data().getAsJsonObject("launch").getAsJsonObject("versions").addProperty("andDriver", "1.3.9");
        launchAndSettle();
        // waitFor must return false here: within 500 ms the stub logs at most one languages
        // request.
        assertFalse(Host.waitFor(() -> server.logged("services.php/getLangueages").size() > 1, 500));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void failedOrIncompleteAnswerStillShowsSignIn() throws Exception {
        // Every languages request now throws inside the stub, yet launchAndSettle must still find
        // sign-in.
        server.method("getLangueages", request -> {
            throw new IllegalStateException("down");
        });
        launchAndSettle();
        // A success wrapper carrying no language list is the incomplete case, and it must also
        // settle on sign-in.
        server.method("getLangueages", request -> StubServer.ok(21, "Languages"));
        launchAndSettle();
    }

    @Test
    public void chosenLanguageChangesTheLaunchTexts() throws Exception {
        // Built through a controller so that the same splash instance can be paused and resumed
        // later to pick up the saved language.
        ActivityController<SplashActivity> controller = org.robolectric.Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        assertTrue(Host.waitFor(() -> splash.findViewById(R.id.tv_language) != null, 10000));

        splash.findViewById(R.id.tv_language).performClick();
        Activity select = Host.follow(splash);
        RecyclerView list = (RecyclerView) select.findViewById(R.id.rv_langauage);
        // The stub serves three languages, and the row at index 1 is the one ticked below.
        assertTrue(Host.waitFor(() -> list.getChildCount() == 3, 2000));
        View arabic = list.getChildAt(1);
        assertEquals("العربية", ((TextView) arabic.findViewById(R.id.tv_language_name)).getText().toString());
        ((CheckBox) arabic.findViewById(R.id.checkbox)).setChecked(true);
        assertTrue(((CheckBox) arabic.findViewById(R.id.checkbox)).isChecked());
        TextView save = select.findViewById(R.id.tv_save);
        ImageView back = select.findViewById(R.id.iv_go_back);
        assertEquals("Save", save.getText().toString());
        assertTrue(save.isShown() && save.getHeight() > 0 && back.getDrawable() != null && back.getHeight() > 0);
        save.performClick();
        assertTrue(select.isFinishing());

        // Simulates returning to the splash; its labels must switch language within 10 seconds.
        controller.pause().resume();
        assertTrue(Host.waitFor(() -> "تسجيل الدخول".equals(((TextView) splash.findViewById(R.id.tvSignIn)).getText().toString()), 10000));
        assertEquals("اللغة", ((TextView) splash.findViewById(R.id.tv_language)).getText().toString());
    }

    @Test
    public void reboundLanguageRowsFollowTheStoredChoice() throws Exception {
        Activity splash = launchAndSettle();
        splash.findViewById(R.id.tv_language).performClick();
        Activity select = Host.follow(splash);
        RecyclerView list = (RecyclerView) select.findViewById(R.id.rv_langauage);
        assertTrue(Host.waitFor(() -> list.getChildCount() == 3, 2000));
        CheckBox arabic = list.getChildAt(1).findViewById(R.id.checkbox);
        arabic.setChecked(true);
        // Arabic's row shown for English, then for Arabic again: five binds for three languages
        RecyclerView.Adapter adapter = list.getAdapter();
        // Holds the second row's holder, which is rebound below at other positions as a recycled
        // view would be.
        RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(1));
        adapter.onBindViewHolder(holder, 0);
        assertFalse(arabic.isChecked());
        adapter.onBindViewHolder(holder, 1);
        assertTrue(arabic.isChecked());
        ((CheckBox) list.getChildAt(2).findViewById(R.id.checkbox)).setChecked(true);
        // Ticking the third row must untick the second, so only one stays ticked, and the choice
        // must persist: a fresh SessionManager reads back 3.
        assertFalse(arabic.isChecked());
        assertEquals(3, new SessionManager(select).getLang());
    }
}
