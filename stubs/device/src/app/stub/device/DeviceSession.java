/*
 * Device stand-in's session: launches the app's launcher activity (SplashActivity) under Robolectric and reads commands from standard
 * input, one per line, the way a user would work the screen:
 *   print            list the screen: [n] view class, id, text, hint, (clickable) / (field)
 *   tap N            click view n          type N TEXT   put TEXT into field n
 *   back             press back            wait [MS]     let posted and background work run (default 500)
 *   shot FILE.png    save a picture of the screen        quit
 * Activities the app starts are launched in turn; a finished activity is closed and the one below shows.
 */
package app.stub.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public final class DeviceSession {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /** What a screen that closed as it opened started instead. */
    private Intent deferred;
    private final List<View> shown = new ArrayList<>();

    @Test
    public void run() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null || !start(launch)) {
            System.out.println("(no launcher activity)");
            return;
        }
        settle();
        print();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        System.out.print("> ");
        System.out.flush();
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.equals("quit")) {
                break;
            }
            if (!line.isEmpty()) {
                try {
                    command(line);
                } catch (RuntimeException e) {
                    System.out.println("error: " + e);
                }
            }
            if (stack.isEmpty()) {
                System.out.println("(the app closed)");
                break;
            }
            System.out.print("> ");
            System.out.flush();
        }
        while (!stack.isEmpty()) {
            stack.pop().pause().stop().destroy();
        }
    }

    private void command(String line) throws IOException {
        String[] parts = line.split("\\s+", 3);
        switch (parts[0]) {
            case "print":
                print();
                return;
            case "tap":
                view(parts).performClick();
                break;
            case "type":
                View field = view(parts);
                if (!(field instanceof EditText)) {
                    throw new IllegalArgumentException("view " + parts[1] + " is no field");
                }
                ((EditText) field).setText(parts.length > 2 ? parts[2] : "");
                break;
            case "back":
                top().onBackPressed();
                break;
            case "wait":
                long ms = parts.length > 1 ? Long.parseLong(parts[1]) : 500;
                long end = System.currentTimeMillis() + ms;
                while (System.currentTimeMillis() < end) {
                    SystemClock.sleep(20);
                    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
                }
                break;
            case "shot":
                shot(parts.length > 1 ? parts[1] : "screen.png");
                return;
            default:
                System.out.println("commands: print, tap N, type N TEXT, back, wait [MS], shot FILE.png, quit");
                return;
        }
        settle();
        print();
    }

    private View view(String[] parts) {
        int index = Integer.parseInt(parts[1]);
        if (index < 0 || index >= shown.size()) {
            throw new IllegalArgumentException("no view " + index + "; print lists them");
        }
        return shown.get(index);
    }

    private Activity top() {
        return stack.peek().get();
    }

    /** Runs posted work, then opens what the app started and closes what it finished. */
    private void settle() {
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = false;
            Intent next = deferred;
            deferred = null;
            if (next == null && !stack.isEmpty()) {
                next = shadowOf(top()).getNextStartedActivity();
                if (next == null) {
                    next = shadowOf(top().getApplication()).getNextStartedActivity();
                }
            }
            if (next != null) {
                changed = start(next);
            }
            while (!stack.isEmpty() && top().isFinishing()) {
                stack.pop().pause().stop().destroy();
                if (!stack.isEmpty()) {
                    stack.peek().restart().start().resume();
                }
                changed = true;
            }
            if (!changed) {
                return;
            }
        }
    }

    @SuppressWarnings("unchecked")
    private boolean start(Intent intent) {
        if (intent.getComponent() == null) {
            System.out.println("(the app asked another app to handle " + intent + ")");
            return false;
        }
        Class<? extends Activity> type;
        try {
            type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            System.out.println("(no such screen: " + intent.getComponent().getClassName() + ")");
            return false;
        }
        if (!stack.isEmpty()) {
            stack.peek().pause().stop();
        }
        ActivityController<? extends Activity> opened = Robolectric.buildActivity(type, intent).create();
        if (opened.get().isFinishing()) {
            // As on Android, a screen that finishes in onCreate is destroyed without being shown.
            deferred = shadowOf(opened.get()).getNextStartedActivity();
            opened.destroy();
            System.out.println("(" + type.getSimpleName() + " closed as it opened)");
            if (!stack.isEmpty() && !top().isFinishing()) {
                stack.peek().restart().start().resume();
            }
            return true;
        }
        stack.push(opened.start().postCreate(null).resume().visible());
        System.out.println("(opened " + type.getSimpleName() + ")");
        return true;
    }

    private void print() {
        shown.clear();
        if (stack.isEmpty()) {
            return;
        }
        Activity activity = top();
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        walk(activity.getWindow().getDecorView(), 0);
    }

    private void walk(View view, int depth) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String text = view instanceof TextView ? ((TextView) view).getText().toString() : null;
        boolean field = view instanceof EditText;
        boolean clickable = view.isClickable() && view.isEnabled();
        if (text != null || clickable || field || view.getContentDescription() != null) {
            StringBuilder line = new StringBuilder();
            line.append("  ".repeat(Math.min(depth, 12))).append('[').append(shown.size()).append("] ")
                    .append(view.getClass().getSimpleName());
            if (view.getId() != View.NO_ID) {
                try {
                    line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
                } catch (RuntimeException e) {
                    line.append(" #").append(view.getId());
                }
            }
            if (text != null) {
                line.append(" \"").append(text.replace("\n", "\\n")).append('"');
            }
            if (field && ((EditText) view).getHint() != null) {
                line.append(" hint=\"").append(((EditText) view).getHint()).append('"');
            }
            if (view.getContentDescription() != null) {
                line.append(" desc=\"").append(view.getContentDescription()).append('"');
            }
            if (field) {
                line.append(" (field)");
            } else if (clickable) {
                line.append(" (clickable)");
            }
            System.out.println(line);
            shown.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                walk(group.getChildAt(i), depth + 1);
            }
        }
    }

    private void shot(String file) throws IOException {
        View root = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(saved " + file + ")");
    }
}
