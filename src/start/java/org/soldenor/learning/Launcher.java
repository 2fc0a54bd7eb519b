package org.soldenor.learning;

import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Runs a program on the Robolectric device: args reach it through the property "start.args".
 */
final class Launcher {

    static void run(Class<?> program, String[] args) {
        System.setProperty("start.args", String.join(" ", args));
        Result result = new JUnitCore().run(Request.method(program, "run"));
        for (Failure failure : result.getFailures()) {
            System.out.println("failed: " + failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    static String[] args() {
        String text = System.getProperty("start.args", "").trim();
        return text.isEmpty() ? new String[0] : text.split("[\\s,]+");
    }
}
