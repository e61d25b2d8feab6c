package com.jalrelor.up2;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

/**
 * The start: runs the app under Robolectric with the stand-ins (Host plays the device and the host),
 * launches MainActivity through its manifest and prints what the screen shows. Each argument is then
 * played as a step, and the screen printed again:
 *   page:METHOD[:ARG,...]   the page on screen calls its bridge `android` (page:doLogin, page:doPay:1,role,server,name,30);
 *                           the last argument keeps the commas beyond the method's parameters (JSON)
 *   tap:ID   type:ID=TEXT   item:ID=N (tap a list's item N)   float (tap the floating button)
 *   drag:DX,DY (drag the floating button by DX,DY pixels)   thirdpay:open|closed (third-party payment on the server)
 *   sheet:N (tap the action sheet's item N)   back   open:CLASS (open an activity of the manifest)
 *   facebook:USERID,NAME   facebook:cancel   the Facebook app answers its login
 */
public class Start {
    /**
     * Exits 0 only when Run passes; each failure's trace is printed first.
     */
    public static void main(String[] args) {
        // Run is loaded anew in Robolectric's sandbox: the steps reach it as a system property
        System.setProperty("start.steps", String.join("\n", args));
        Result result = JUnitCore.runClasses(Run.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        @Rule
        public Host host = new Host();

        @Test
        public void run() throws Exception {
            host.start();
            System.out.print(host.screen());
            // With no arguments the property is empty, and splitting it would give one empty step,
            // so it is checked first.
            String steps = System.getProperty("start.steps", "");
            for (String step : steps.isEmpty() ? new String[0] : steps.split("\n")) {
                // Splits at the first colon only, so "page:doPay:1,role" gives step "page" and
                // argument "doPay:1,role"; a step without a colon gets an empty argument.
                play(step.split(":", 2)[0], step.contains(":") ? step.split(":", 2)[1] : "");
                // Gives asynchronous work 1.5 seconds, settling the host every 20 ms, before the
                // screen is printed.
                long end = System.currentTimeMillis() + 1500;
                while (System.currentTimeMillis() < end) {
                    Thread.sleep(20);
                    host.settle();
                }
                System.out.print("\n> " + step + "\n" + host.screen());
            }
        }

        private void play(String what, String arg) throws Exception {
            switch (what) {
                case "page":
                    // The bridge lives on the game view while MainActivity is on top, otherwise on
                    // the SDK's "sdk_webview".
                    WebView web = host.top() == host.main ? host.gameView() : (WebView) host.view("sdk_webview");
                    Object bridge = shadowOf(web).getJavascriptInterface("android");
                    String[] call = arg.split(":", 2);
                    boolean called = false;
                    for (Method method : bridge.getClass().getMethods()) {
                        // The split limit is the parameter count, so the last argument keeps any
                        // further commas: "1,role,server,name,30" for three parameters gives "1",
                        // "role", "server,name,30". The limit is at least 1, because 0 would split
                        // without bound.
                        String[] args = call.length > 1 ? call[1].split(",", Math.max(method.getParameterCount(), 1)) : new String[0];
                        // The loop does not stop at a match: every method with this name and
                        // parameter count is invoked.
                        if (method.getName().equals(call[0]) && method.getParameterCount() == args.length) {
                            called = true;
                            Object[] values = new Object[args.length];
                            for (int i = 0; i < args.length; i++) {
                                // Only int parameters are parsed; every other parameter receives
                                // the text as is.
                                values[i] = method.getParameterTypes()[i] == int.class ? (Object) Integer.parseInt(args[i]) : args[i];
                            }
                            method.invoke(bridge, values);
                        }
                    }
                    if (!called) {
                        throw new IllegalArgumentException("no bridge method for " + arg);
                    }
                    break;
                case "tap":
                    host.tap(arg);
                    break;
                case "type":
                    host.type(arg.split("=", 2)[0], arg.split("=", 2)[1]);
                    break;
                case "item":
                    ((android.widget.AdapterView<?>) host.view(arg.split("=")[0])).performItemClick(null, Integer.parseInt(arg.split("=")[1]), 0);
                    break;
                case "open":
                    host.open(arg);
                    break;
                case "drag":
                    host.drag(Float.parseFloat(arg.split(",")[0]), Float.parseFloat(arg.split(",")[1]));
                    break;
                case "thirdpay":
                    host.server.setThirdPayOpen(arg.equals("open"));
                    break;
                case "float":
                    host.floatButton().performClick();
                    break;
                case "sheet":
                    host.tapSheet(Integer.parseInt(arg));
                    break;
                case "back":
                    host.top().onBackPressed();
                    break;
                case "facebook":
                    // "cancel" answers with no user id and no name.
                    host.answerFacebook(arg.equals("cancel") ? null : arg.split(",")[0], arg.equals("cancel") ? null : arg.split(",")[1]);
                    break;
                default:
                    throw new IllegalArgumentException("unknown step " + what);
            }
        }
    }
}
