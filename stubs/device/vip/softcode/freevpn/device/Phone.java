// Stand-in for the phone (the activity manager, the screen and the finger): starts the app's
// launcher activity under Robolectric and takes typed commands from standard input, one a line,
// printing the screen after each. Nothing of the app is here. Started by `mvn -q test-compile
// exec:exec@phone` (see README).
package vip.softcode.freevpn.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import vip.softcode.freevpn.ui.WelcomeActivity;

@RunWith(RobolectricTestRunner.class)
public class Phone {
    /** One screen on the back stack, with who started it and how. */
    static class Screen {
        ActivityController<? extends Activity> controller;
        Activity requester;
        IntentForResult start;
    }

    private final List<Screen> stack = new ArrayList<>();
    private Activity pendingRequester;
    private IntentForResult pendingIntent;
    private int toastsShown;

    public static void main(String[] args) throws Exception {
        Result[] result = new Result[1];
        // a daemon thread, so that Robolectric's main thread does not keep the JVM alive
        Thread runner = new Thread(() -> result[0] = new JUnitCore().run(Phone.class), "phone");
        runner.setDaemon(true);
        runner.start();
        runner.join();
        result[0].getFailures().forEach(f -> System.err.println(f.getTrace()));
    }

    @Test
    public void session() throws Exception {
        Screen first = new Screen();
        first.controller = Robolectric.buildActivity(WelcomeActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        stack.add(first);
        settle();
        print();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; !stack.isEmpty() && (line = in.readLine()) != null; ) {
            String[] words = line.trim().split("\\s+", 3);
            if (words[0].equals("quit")) {
                break;
            }
            try {
                run(words);
            } catch (Exception e) {
                System.out.println("! " + e);
            }
            settle();
            if (stack.isEmpty()) {
                System.out.println("== the app closed");
            } else {
                print();
            }
        }
    }

    private Activity top() {
        return stack.get(stack.size() - 1).controller.get();
    }

    private View view(String name) {
        int id = top().getResources().getIdentifier(name, "id", top().getPackageName());
        View view = id == 0 ? null : top().findViewById(id);
        if (view == null) {
            throw new IllegalArgumentException("no view " + name + " on this screen");
        }
        return view;
    }

    private void run(String[] words) throws Exception {
        switch (words[0]) {
            case "wait":
                for (int i = 0; i < Double.parseDouble(words[1]) * 10; i++) {
                    Thread.sleep(20);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    settle();
                }
                break;
            case "tap":
                view(words[1]).performClick();
                break;
            case "type":
                ((TextView) view(words[1])).setText(words.length > 2 ? words[2] : "");
                break;
            case "pick":
                RecyclerView list = (RecyclerView) view(words[1]);
                list.findViewHolderForAdapterPosition(Integer.parseInt(words[2])).itemView.performClick();
                break;
            case "menu":
                int item = words[1].equals("home") ? android.R.id.home
                        : top().getResources().getIdentifier(words[1], "id", top().getPackageName());
                shadowOf(top()).clickMenuItem(item);
                break;
            case "back":
                top().onBackPressed();
                break;
            case "reply":
                if (pendingIntent == null) {
                    throw new IllegalStateException("no intent waits for a reply");
                }
                Intent data = null;
                if (words.length > 1) {
                    data = new Intent();
                    for (String pair : (words[1] + (words.length > 2 ? " " + words[2] : "")).split("\\s+")) {
                        String[] kv = pair.split("=", 2);
                        data.putExtra(kv[0], kv.length > 1 ? kv[1] : "");
                    }
                }
                shadowOf(pendingRequester).receiveResult(pendingIntent.intent,
                        data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
                pendingIntent = null;
                break;
            case "screen":
                break;
            default:
                throw new IllegalArgumentException("commands: wait S, tap ID, type ID TEXT, pick ID N, menu ID, back, reply K=V.., screen, quit");
        }
    }

    /** Runs the main looper, starts the activities that the app asked for and closes finished ones. */
    private void settle() {
        for (boolean changed = true; changed && !stack.isEmpty(); ) {
            shadowOf(Looper.getMainLooper()).idle();
            changed = false;
            Activity top = top();
            IntentForResult started = shadowOf(top).getNextStartedActivityForResult();
            if (started != null) {
                changed = true;
                String cls = started.intent.getComponent() == null ? null : started.intent.getComponent().getClassName();
                // Only intents that name a class in the app's package are launched. Any other
                // intent, including an implicit one that Android would resolve to a matching
                // activity, waits for a reply command instead. A newer such intent replaces any
                // that is still waiting.
                if (cls == null || !cls.startsWith(top.getPackageName())) {
                    pendingRequester = top;
                    pendingIntent = started;
                    continue;
                }
                Screen screen = new Screen();
                screen.requester = top;
                screen.start = started;
                try {
                    screen.controller = Robolectric.buildActivity(Class.forName(cls).asSubclass(Activity.class), started.intent);
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                // The covered screen is only paused. Android would also stop an activity once a
                // new full-screen one hides it.
                stack.get(stack.size() - 1).controller.pause();
                stack.add(screen);
                screen.controller.setup();
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                Screen screen = stack.get(i);
                Activity activity = screen.controller.get();
                if (!activity.isFinishing()) {
                    continue;
                }
                changed = true;
                boolean wasTop = i == stack.size() - 1;
                stack.remove(i);
                screen.controller.pause().stop().destroy();
                if (wasTop && !stack.isEmpty()) {
                    // A result reaches the requester only when the requester is the screen that
                    // becomes top again.
                    if (screen.start.requestCode >= 0 && stack.get(stack.size() - 1).controller.get() == screen.requester) {
                        shadowOf(screen.requester).receiveResult(screen.start.intent,
                                shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                    }
                    // Only resume runs on the uncovered screen. Android runs onRestart and onStart
                    // first on an activity it had stopped.
                    stack.get(stack.size() - 1).controller.resume();
                }
            }
        }
    }

    private void print() {
        Activity activity = top();
        System.out.println("== " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"");
        dump(activity.getWindow().getDecorView(), activity);
        PopupMenu popup = new PopupMenu(activity, activity.getWindow().getDecorView());
        if (activity.onCreateOptionsMenu(popup.getMenu())) {
            for (int i = 0; i < popup.getMenu().size(); i++) {
                MenuItem item = popup.getMenu().getItem(i);
                System.out.println("  menu " + activity.getResources().getResourceEntryName(item.getItemId()) + ": " + item.getTitle());
            }
        }
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toastsShown < toasts.size(); toastsShown++) {
            System.out.println("  toast: " + ((TextView) toasts.get(toastsShown).getView().findViewById(android.R.id.message)).getText());
        }
        if (pendingIntent != null) {
            System.out.println("  intent waiting for reply: " + pendingIntent.intent.getAction());
        }
    }

    private static void dump(View view, Activity activity) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String name = "";
        try {
            boolean leaf = !(view instanceof ViewGroup) || view instanceof RecyclerView;
            name = view.getId() > 0 && leaf ? activity.getResources().getResourceEntryName(view.getId()) : "";
        } catch (Exception ignored) {
            // an id that no resource names
        }
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : "";
        if (!name.isEmpty() || text.length() > 0) {
            String state = view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? " [x]" : " [ ]")
                    : view instanceof Button ? (view.isEnabled() ? " (enabled)" : " (disabled)") : "";
            System.out.println("  " + name + ": " + text + state);
        }
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                StringBuilder row = new StringBuilder();
                collectText(list.getChildAt(i), row);
                System.out.println("    [" + list.getChildAdapterPosition(list.getChildAt(i)) + "]" + row);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dump(((ViewGroup) view).getChildAt(i), activity);
            }
        }
    }

    private static void collectText(View view, StringBuilder row) {
        if (view instanceof TextView) {
            row.append(" | ").append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), row);
            }
        }
    }
}
