/*
 * Turns a test run into a command line for GameActivity, launched with the billing bind refused.
 * It splits the calls property on semicolons, then on whitespace, and finds a public GameActivity
 * method by name and argument count. It converts each word to its parameter type, invokes the
 * method and idles the main looper. It then prints the return value, any new toast, every started
 * activity and whether the activity is finishing. Exceptions are printed and failure is only
 * asserted at the end, so later calls still run.
 */
package com.peldera.basketball.master;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * The start: launches GameActivity as a device without Google Play's billing service, then does
 * the Unity game's part, the calls of -Dcalls="name arg arg;name arg", printing what each gives back.
 * Run: mvn -q test -Dtest=Start -Dcalls="showVideo 1 50;googleLogin;googleLoginStatus"
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() {
        // Sends Robolectric's captured logs, including the stubs' Unity and AdPlugin lines, to
        // stdout next to the results.
        ShadowLog.stream = System.out;
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        boolean threw = false;
        // An empty property yields one empty string, and pieces such as a trailing semicolon are
        // empty too. Both are skipped below.
        for (String call : System.getProperty("calls", "").split(";")) {
            String[] words = call.trim().split("\\s+");
            if (words[0].isEmpty()) {
                continue;
            }
            System.out.println("> " + call.trim());
            // The count taken before the call lets only a toast from this call be printed. If
            // several appear, only the latest is printed.
            int toasts = ShadowToast.shownToastCount();
            try {
                // For "showVideo 1 50" this looks up showVideo with two parameters and converts
                // "1" and "50" to ints.
                Method method = find(words[0], words.length - 1);
                Object[] args = new Object[words.length - 1];
                for (int i = 0; i < args.length; i++) {
                    args[i] = convert(method.getParameterTypes()[i], words[i + 1], activity);
                }
                Object result = method.invoke(activity, args);
                shadowOf(Looper.getMainLooper()).idle();
                if (method.getReturnType() != void.class) {
                    System.out.println("returned: " + result);
                }
            } catch (Exception e) {
                // Also catches a word that fails to parse as a number. The
                // InvocationTargetException is unwrapped so the called method's own error is
                // printed.
                threw = true;
                (e instanceof InvocationTargetException ? e.getCause() : e).printStackTrace(System.out);
            }
            if (ShadowToast.shownToastCount() > toasts) {
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            ShadowActivity.IntentForResult started;
            // Drains every recorded start, so each call prints only the starts it caused. Plain
            // startActivity calls appear with request -1.
            while ((started = shadowOf(activity).getNextStartedActivityForResult()) != null) {
                Intent intent = started.intent;
                System.out.println("started: action " + intent.getAction() + ", data " + intent.getData() + ", type "
                        + intent.getType() + ", extras " + intent.getExtras() + ", request " + started.requestCode);
            }
            System.out.println("finishing: " + activity.isFinishing());
        }
        assertFalse("a call threw", threw);
    }

    private static Method find(String name, int count) throws NoSuchMethodException {
        // getMethods includes public methods inherited from Activity. The first match wins, so
        // overloads with the same argument count are not told apart.
        for (Method method : GameActivity.class.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == count) {
                return method;
            }
        }
        throw new NoSuchMethodException(name + " with " + count + " arguments");
    }

    private static Object convert(Class<?> type, String word, Context activity) {
        if (type == int.class || type == Integer.class) {
            return Integer.valueOf(word);
        }
        if (type == float.class || type == Float.class) {
            return Float.valueOf(word);
        }
        if (type == boolean.class || type == Boolean.class) {
            // Boolean.valueOf gives true only for "true" in any letter case; any other word gives
            // false.
            return Boolean.valueOf(word);
        }
        // A Context parameter receives the activity, and any other type receives the raw word. A
        // parameter of another type then fails inside invoke and is reported as a throw.
        return type == Context.class ? activity : word;
    }
}
