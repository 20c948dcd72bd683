package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.stub.server.StubServer;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import retrofit2.Retrofit;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final Recorder recorder = new Recorder();

    /** Records what the account screens hand on. */
    static final class Recorder implements AuthController.Callback {
        final List<String> fields = new ArrayList<>();
        final List<Integer> actions = new ArrayList<>();
        final List<String> messages = new ArrayList<>();

        @Override
        public void onItemSelected(String message) {
            messages.add(message);
        }

        @Override
        public void onItemSelectedWithExtra(String name, String value) {
            fields.add(value);
        }

        @Override
        public void onAction(int action, TextView errorView) {
            actions.add(action);
        }
    }

    private ViewGroup screen(PageState page, AuthController.Callback callback) {
        return LayoutFactory.createScreen(activity, page, callback, new AccountPanel.State(), new StatusPanel.RenderState(),
                new CodeInputView.CodeState());
    }

    private static <T extends View> List<T> views(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }

    /** The view whose click listener is of the given type. */
    private static View clickable(View root, Class<?> listener) {
        for (View view : views(root, View.class)) {
            if (listener.isInstance(shadowOf(view).getOnClickListener())) {
                return view;
            }
        }
        throw new AssertionError(listener.getSimpleName());
    }

    /** The view whose click listener is of the given type and kind. */
    private static View clickable(View root, Class<?> listener, int kind) throws ReflectiveOperationException {
        for (View view : views(root, View.class)) {
            Object candidate = shadowOf(view).getOnClickListener();
            if (listener.isInstance(candidate) && listener.getField("kind").getInt(candidate) == kind) {
                return view;
            }
        }
        throw new AssertionError(listener.getSimpleName() + " " + kind);
    }

    private static TextView errorText(View root) {
        for (TextView view : views(root, TextView.class)) {
            if (view.getCurrentTextColor() == LayoutFactory.colorError) {
                return view;
            }
        }
        throw new AssertionError("no error line");
    }

    @Test
    public void validatorsAcceptAndRefuse() {
        assertTrue(LayoutFactory.isValidName("alice"));
        assertFalse(LayoutFactory.isValidName("   "));
        assertFalse(LayoutFactory.isValidName("x".repeat(65)));
        assertFalse(LayoutFactory.isValidName(null));
        assertTrue(LayoutFactory.isValidPassword("abcd"));
        assertTrue(LayoutFactory.isValidPassword("x".repeat(64)));
        assertFalse(LayoutFactory.isValidPassword("abc"));
        assertFalse(LayoutFactory.isValidPassword("x".repeat(65)));
        assertFalse(LayoutFactory.isValidPassword("     "));
        // The phone and e-mail patterns are hidden strings (""): every non-empty value is refused.
        assertFalse(LayoutFactory.isValidPhone("13800138000"));
        assertFalse(LayoutFactory.isValidEmail("alice@example.com"));
    }

    @Test
    public void eachPageStateBuildsItsScreenWithItsFields() {
        assertEquals(3, views(screen(PageState.WELCOME, recorder), EditText.class).size());
        assertEquals(3, views(screen(PageState.SIGN_IN, recorder), EditText.class).size());
        assertEquals(3, views(screen(PageState.LOGIN, recorder), EditText.class).size());
        assertEquals(3, views(screen(PageState.SIGN_UP, recorder), EditText.class).size());
        assertEquals(4, views(screen(PageState.REGISTER, recorder), EditText.class).size());
        assertEquals(0, views(screen(PageState.SUCCESS, recorder), EditText.class).size());
        assertEquals(4, views(screen(PageState.CODE_INPUT, recorder), EditText.class).size());
        assertTrue(screen(PageState.ACCOUNT, recorder) instanceof AccountPanel);
        assertTrue(screen(PageState.STATUS, recorder) instanceof StatusPanel);
        assertThrows(IllegalArgumentException.class, () -> screen(PageState.INITIAL, recorder));
        assertThrows(IllegalArgumentException.class, () -> LayoutFactory.createScreenForState(activity, null, recorder));
    }

    @Test
    public void welcomeScreenSwitchesBetweenLoginAndRegister() {
        ViewGroup welcome = screen(PageState.WELCOME, recorder);
        List<EditText> fields = views(welcome, EditText.class);
        View passwordRow = (View) fields.get(1).getParent();
        View codeRow = (View) ((View) fields.get(2).getParent()).getParent();
        assertEquals(View.VISIBLE, passwordRow.getVisibility());
        assertEquals(View.GONE, codeRow.getVisibility());

        clickable(welcome, ExpandClickListener.class).performClick();
        assertEquals(View.GONE, passwordRow.getVisibility());
        assertEquals(View.VISIBLE, codeRow.getVisibility());

        clickable(welcome, CollapseClickListener.class).performClick();
        assertEquals(View.VISIBLE, passwordRow.getVisibility());
        assertEquals(View.GONE, codeRow.getVisibility());
    }

    @Test
    public void signInActionReachesTheCallback() {
        ViewGroup welcome = screen(PageState.WELCOME, recorder);
        List<EditText> fields = views(welcome, EditText.class);
        fields.get(0).setText("alice");
        fields.get(1).setText("secret1");
        CheckBox agreement = views(welcome, CheckBox.class).get(0);
        agreement.setChecked(false);
        clickable(welcome, FormSubmitListener.class).performClick();
        assertTrue(recorder.actions.isEmpty());
        assertEquals(View.VISIBLE, errorText(welcome).getVisibility());
        agreement.setChecked(true);
        clickable(welcome, FormSubmitListener.class).performClick();
        assertEquals(List.of("alice", "secret1"), recorder.fields);
        assertEquals(List.of(AuthController.ACTION_SUBMIT_LOGIN), recorder.actions);
        assertEquals(View.GONE, errorText(welcome).getVisibility());
    }

    @Test
    public void emptyOrMalformedFieldsAreRefusedOnScreenBeforeAnyRequest() {
        ViewGroup welcome = screen(PageState.WELCOME, recorder);
        List<EditText> fields = views(welcome, EditText.class);
        View submit = clickable(welcome, FormSubmitListener.class);
        submit.performClick();
        assertEquals(View.VISIBLE, errorText(welcome).getVisibility());
        fields.get(0).setText("alice");
        fields.get(1).setText("abc");
        submit.performClick();
        assertEquals(View.VISIBLE, errorText(welcome).getVisibility());
        fields.get(0).setText("13800138000");
        clickable(welcome, ValidatingClickListener.class).performClick();

        ViewGroup login = screen(PageState.LOGIN, recorder);
        List<EditText> loginFields = views(login, EditText.class);
        loginFields.get(0).setText("alice");
        loginFields.get(1).setText("alice@example.com");
        loginFields.get(2).setText("secret1");
        clickable(login, LoginSubmitListener.class).performClick();
        assertEquals(View.VISIBLE, errorText(login).getVisibility());

        ViewGroup register = screen(PageState.REGISTER, recorder);
        views(register, EditText.class).get(0).setText("13800138000");
        clickable(register, FormClickListener2.class).performClick();
        assertEquals(View.VISIBLE, errorText(register).getVisibility());

        assertTrue(recorder.fields.isEmpty());
        assertTrue(recorder.actions.isEmpty());
        assertTrue(recorder.messages.isEmpty());
    }

    @Test
    public void codeBoxesSendTheFourDigitsAsAnSmsSignIn() {
        CodeInputView view = (CodeInputView) screen(PageState.CODE_INPUT, recorder);
        view.digit1Input.setText("1");
        view.digit2Input.setText("2");
        view.digit3Input.setText("3");
        assertTrue(recorder.actions.isEmpty());
        view.digit4Input.setText("4");
        assertEquals("1234", view.code());
        assertEquals(List.of("1234"), recorder.fields);
        assertEquals(List.of(AuthController.ACTION_SUBMIT_SMS_LOGIN), recorder.actions);
    }

    @Test
    public void accountPanelKeepsTheSettingOnlyWhenTheUserTogglesIt() {
        AccountPanel panel = (AccountPanel) screen(PageState.ACCOUNT, recorder);
        CheckBox setting = views(panel, CheckBox.class).get(0);
        android.content.SharedPreferences session = AuthController.session(activity).store;
        setting.performClick();
        assertTrue(panel.state.enabled);
        assertEquals("true", session.getString(AuthController.WIRE_NAME, null));
        session.edit().clear().apply();
        panel.state.enabled = false;
        panel.refresh();
        assertFalse(setting.isChecked());
        assertNull(session.getString(AuthController.WIRE_NAME, null));
    }

    private final List<PageState> pages = new ArrayList<>();

    private AuthController controller() {
        return new AuthController(activity, Runnable::run, pages::add);
    }

    /** The sign-in reaches the backend stand-in; reading the token stops at the hidden JSON names. */
    @Test
    public void signInGoesToTheBackendStandInAndStopsAtTheHiddenTokenName() throws Exception {
        try (StubServer.Handle server = StubServer.start(0)) {
            AuthController auth = controller();
            auth.api = new Retrofit.Builder().baseUrl(HttpUrl.get(server.origin())).client(new OkHttpClient()).build()
                    .create(AuthApi.class);
            ViewGroup welcome = screen(PageState.WELCOME, auth.callback);
            List<EditText> fields = views(welcome, EditText.class);
            fields.get(0).setText("alice");
            fields.get(1).setText("secret1");
            clickable(welcome, FormSubmitListener.class).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals("[POST /app-api/member/auth/login -> 200]", server.requests().toString());
            assertEquals(View.VISIBLE, errorText(welcome).getVisibility());
            assertTrue(pages.isEmpty());
            assertFalse(AuthController.isSignedIn(activity));
            assertTrue(auth.fields.isEmpty());
            assertFalse(auth.busy);
        }
    }

    /** The code request is accepted and leaves the page; the registration form's end sends the handed fields. */
    @Test
    public void codeRequestAndRegistrationGoToTheirRoutes() throws Exception {
        try (StubServer.Handle server = StubServer.start(0)) {
            AuthController auth = controller();
            auth.api = new Retrofit.Builder().baseUrl(HttpUrl.get(server.origin())).client(new OkHttpClient()).build()
                    .create(AuthApi.class);
            TextView error = LayoutFactory.createErrorText(activity);
            LayoutFactory.showText(error, "old");
            auth.callback.onItemSelectedWithExtra(AuthController.WIRE_NAME, "13800138000");
            auth.callback.onAction(AuthController.ACTION_SEND_CODE, error);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.GONE, error.getVisibility());

            auth.callback.onItemSelectedWithExtra(AuthController.WIRE_NAME, "13800138000");
            auth.callback.onItemSelectedWithExtra(AuthController.WIRE_NAME, "secret1");
            auth.callback.onItemSelected(LayoutFactory.resultMessage);
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals("[POST /app-api/member/auth/send-sms-code -> 200, POST /app-api/member/auth/register -> 200]",
                    server.requests().toString());
            assertTrue(pages.isEmpty());
        }
    }

    /** Without a test service the controller builds the app's client, which the route allow-list stops. */
    @Test
    public void theAppsOwnClientStopsAtTheRouteAllowList() {
        assertThrows(IllegalArgumentException.class, () -> AuthController.createApi(activity));
        AuthController auth = controller();
        TextView error = LayoutFactory.createErrorText(activity);
        auth.callback.onItemSelectedWithExtra(AuthController.WIRE_NAME, "alice");
        auth.callback.onAction(AuthController.ACTION_SUBMIT_LOGIN, error);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, error.getVisibility());
        assertTrue(pages.isEmpty());
    }

    @Test
    public void aSignInStoresTheTokenWhereCheckerReadsItAndSignOutRemovesIt() {
        AuthController auth = controller();
        auth.finish(AuthController.ACTION_SUBMIT_SMS_LOGIN, null, "token-1", null);
        assertEquals(List.of(PageState.SUCCESS), pages);
        assertEquals("token-1", activity.getSharedPreferences("session_127.0.0.1", 0).getString("1", null));
        assertEquals("token-1", AuthController.session(activity).accessToken);

        auth.callback.onAction(AuthController.ACTION_SIGN_OUT, null);
        assertEquals(PageState.WELCOME, pages.get(1));
        assertNull(AuthController.session(activity).accessToken);
    }

    @Test
    public void accountResetSignsOutAndLoginFieldsAreChecked() {
        Checker session = AuthController.session(activity);
        session.store.edit().putString("1", "token-2").apply();
        assertEquals(AccountManager.AccountResult.SUCCESS, AccountManager.resolve(session, "", ""));
        assertNull(session.accessToken);
        assertEquals(AccountManager.AccountResult.INVALID_PASSWORD, AccountManager.resolveResult(0, "alice", "abc"));
        assertEquals(AccountManager.AccountResult.INVALID_NAME, AccountManager.resolveResult(0, " ", "secret1"));
        assertEquals(AccountManager.AccountResult.INVALID_NAME, AccountManager.resolveResult(1, "alice@example.com", "secret1"));
    }

    @Test
    public void nameMatchHoldsOnlyForTheExpectedAccountWhileItHoldsAToken() {
        Checker session = AuthController.session(activity);
        NameMatchCondition tenant = new NameMatchCondition(session, "1");
        assertFalse(tenant.getAsBoolean());
        session.store.edit().putString("1", "token-3").apply();
        session.reload();
        assertTrue(tenant.getAsBoolean());
        assertFalse(new NameMatchCondition(session, "2").getAsBoolean());
    }

    @Test
    public void linksMoveBetweenThePages() throws ReflectiveOperationException {
        AuthController auth = controller();
        ViewGroup signIn = screen(PageState.SIGN_IN, auth.callback);
        clickable(signIn, CancelClick.class, 1).performClick();
        clickable(signIn, ActionClickListener4.class, 2).performClick();
        clickable(signIn, CancelClick.class, 3).performClick();
        clickable(screen(PageState.REGISTER, auth.callback), ActionClickListener4.class, 4).performClick();
        clickable(screen(PageState.SUCCESS, auth.callback), CancelClick.class, 4).performClick();
        clickable(screen(PageState.SUCCESS, auth.callback), ActionClickListener4.class, 7).performClick();
        assertEquals(List.of(PageState.REGISTER, PageState.SIGN_IN, PageState.STATUS, PageState.LOGIN, PageState.READY,
                PageState.ACCOUNT), pages);
    }

    @Test
    public void anEmptyNicknameIsRefusedAndAGoodOneIsKeptBeforeJoining() {
        EditText nick = new EditText(activity);
        TextView status = new TextView(activity);
        Button join = new Button(activity);
        int[] joins = {0};
        join.setOnClickListener(v -> joins[0]++);
        ActionClickListener2 save = new ActionClickListener2(nick, status, activity, join);

        nick.setText("  ");
        save.onClick(join);
        assertEquals(0, joins[0]);
        assertTrue(activity.getPreferences(Context.MODE_PRIVATE).getAll().isEmpty());

        nick.setText(" neo ");
        save.onClick(join);
        assertEquals(1, joins[0]);
        // the preference key is a hidden string: ""
        assertEquals("neo", activity.getPreferences(Context.MODE_PRIVATE).getString("", null));
    }

    @Test
    public void aTabClickSelectsThatTabOnly() {
        LinearLayout first = new LinearLayout(activity);
        LinearLayout second = new LinearLayout(activity);
        LinearLayout third = new LinearLayout(activity);
        ActionClickListener2 tabs = new ActionClickListener2(first, second, third, activity);
        tabs.onClick(second);
        assertFalse(first.isSelected());
        assertTrue(second.isSelected());
        assertFalse(third.isSelected());
    }
}
