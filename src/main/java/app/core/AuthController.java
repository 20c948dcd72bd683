package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

import okhttp3.HttpUrl;
import okhttp3.ResponseBody;
import retrofit2.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account pages' controller. LayoutFactory's screens hand it their links and submits (onAction), their form
 * fields under the fields' wire names (onItemSelectedWithExtra) and messages (onItemSelected: after handed fields,
 * the end of the registration form). It sends the code request, sign-in and registration to the backend (AuthApi,
 * built like the other clients through QueryRunner), keeps the access token where Checker reads it (preferences
 * "session_" + host, under the tenant id), and moves the screen between the account page states.
 */
public final class AuthController {

    /** What the account screens call. */
    public interface Callback extends ScreenViewFactory.Callback {
        /** A link or button of the account screens (one of the ACTION_ values); errorView shows a refusal. */
        void onAction(int action, TextView errorView);
    }

    public static final int ACTION_CLOSE = 0;
    public static final int ACTION_INFO = 1;
    public static final int ACTION_SIGN_IN = 2;
    public static final int ACTION_LOGIN = 3;
    public static final int ACTION_REGISTER = 4;
    public static final int ACTION_WELCOME = 5;
    public static final int ACTION_ENTER = 6;
    public static final int ACTION_ACCOUNT = 7;
    public static final int ACTION_SIGN_OUT = 8;
    public static final int ACTION_SEND_CODE = 9;
    public static final int ACTION_SUBMIT_SMS_LOGIN = 10;
    public static final int ACTION_SUBMIT_LOGIN = 11;
    public static final int ACTION_SUBMIT_REGISTER = 12;

    /** The forms' field names on the wire: hidden in the app like every JSON name (they give ""). */
    public static final String WIRE_NAME = StringDecoder.decode(new byte[]{}, new byte[]{});
    public static final String WIRE_EMAIL = StringDecoder.decode(new byte[]{}, new byte[]{});
    public static final String WIRE_PASSWORD = StringDecoder.decode(new byte[]{}, new byte[]{});
    public static final String WIRE_CODE = StringDecoder.decode(new byte[]{}, new byte[]{});

    public final Context context;
    public final Executor executor;
    public final Consumer<PageState> pages;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ArrayList<String[]> fields = new ArrayList<>();
    public AuthApi api;
    public boolean busy;

    /** The callback the account screens get. */
    public final Callback callback = new Callback() {
        @Override
        public void onItemSelected(String message) {
            AuthController.this.onItemSelected(message);
        }

        @Override
        public void onItemSelectedWithExtra(String name, String value) {
            fields.add(new String[]{name, value});
        }

        @Override
        public void onAction(int action, TextView errorView) {
            AuthController.this.onAction(action, errorView);
        }
    };

    public AuthController(Context context, Executor executor, Consumer<PageState> pages) {
        this.context = context;
        this.executor = executor;
        this.pages = pages;
    }

    /** The backend's sign-in routes through the app's network layer (ApiClient checks the routes on construction). */
    public static AuthApi createApi(Context context) {
        return new QueryRunner(context).query(AuthApi.class, Arrays.asList(
                CacheHeader.of("POST /app-api/member/auth/send-sms-code", CacheHeader.AuthType.NONE, CacheHeader.PLAIN),
                CacheHeader.of("POST /app-api/member/auth/sms-login", CacheHeader.AuthType.NONE, CacheHeader.PLAIN),
                CacheHeader.of("POST /app-api/member/auth/login", CacheHeader.AuthType.NONE, CacheHeader.PLAIN),
                CacheHeader.of("POST /app-api/member/auth/register", CacheHeader.AuthType.NONE, CacheHeader.PLAIN)));
    }

    public static Checker session(Context context) {
        HostConfig config = HostConfig.fromContext(context);
        return new Checker(context, ((HttpUrl) config.origin).host(), (String) config.tenantId);
    }

    public static boolean isSignedIn(Context context) {
        return session(context).isValid();
    }

    public final void onItemSelected(String message) {
        if (!fields.isEmpty()) {
            onAction(ACTION_SUBMIT_REGISTER, null);
        } else if (message != null && !message.isEmpty()) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    public final void onAction(int action, TextView errorView) {
        switch (action) {
            case ACTION_CLOSE:
            case ACTION_ENTER:
                pages.accept(PageState.READY);
                return;
            case ACTION_INFO:
                pages.accept(PageState.STATUS);
                return;
            case ACTION_SIGN_IN:
                pages.accept(PageState.SIGN_IN);
                return;
            case ACTION_LOGIN:
                pages.accept(PageState.LOGIN);
                return;
            case ACTION_REGISTER:
                pages.accept(PageState.REGISTER);
                return;
            case ACTION_WELCOME:
                pages.accept(PageState.WELCOME);
                return;
            case ACTION_ACCOUNT:
                pages.accept(PageState.ACCOUNT);
                return;
            case ACTION_SIGN_OUT:
                AccountManager.resolve(session(context), "", "");
                pages.accept(PageState.WELCOME);
                return;
            default:
                send(action, errorView);
        }
    }

    /** Sends the handed fields to the route of the action; a sign-in's token is stored and the success page shown. */
    public final void send(int action, TextView errorView) {
        JSONObject body = new JSONObject();
        try {
            for (String[] field : fields) {
                body.put(field[0], field[1]);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        fields.clear();
        if (busy) {
            return;
        }
        busy = true;
        executor.execute(() -> {
            String token = null;
            Exception error = null;
            try {
                if (api == null) {
                    api = createApi(context);
                }
                okhttp3.RequestBody request = SupportTicketClient.toRequestBody(body.toString());
                Call<ResponseBody> call = action == ACTION_SEND_CODE ? api.sendSmsCode(request)
                        : action == ACTION_SUBMIT_SMS_LOGIN ? api.smsLogin(request)
                        : action == ACTION_SUBMIT_LOGIN ? api.login(request) : api.register(request);
                JSONObject root = ApiJson.parseResponse(SupportTicketClient.readBody(call.execute()));
                if (action != ACTION_SEND_CODE) {
                    token = ApiJson.requireString(root.getJSONObject(WIRE_NAME).get(WIRE_NAME));
                }
            } catch (IOException | JSONException | RuntimeException e) {
                error = e;
            }
            String signedIn = token;
            Exception failure = error;
            handler.post(() -> finish(action, errorView, signedIn, failure));
        });
    }

    public final void finish(int action, TextView errorView, String token, Exception error) {
        busy = false;
        if (error != null) {
            String message = MainActivity.describeError(error);
            if (errorView != null) {
                LayoutFactory.showText(errorView, message);
            } else {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
            return;
        }
        if (errorView != null) {
            LayoutFactory.clearError(errorView);
        }
        if (action != ACTION_SEND_CODE) {
            Checker checker = session(context);
            SharedPreferences.Editor editor = checker.store.edit();
            editor.putString(checker.tenantId, token).apply();
            checker.reload();
            pages.accept(PageState.SUCCESS);
        }
    }
}
