package com.wellebex.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start command: runs the app under Robolectric, its host, with the stand-in servers.
 * Arguments: [screen] [key=value ...] where screen is an Activity's class name (simple or full),
 * or a page id of the page table; extras are passed on in the intent.
 */
public class StartApp {
    public static void main(String[] args) throws Exception {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        StringBuilder extras = new StringBuilder();
        String screen = "";
        for (String arg : args) {
          for (String a : arg.trim().split("\\s+(?=[^\\s=]+=)")) {
            if (a.isEmpty()) {
                continue;
            }
            if (a.contains("=")) {
                extras.append(a).append('\n');
            } else {
                screen = a;
            }
          }
        }
        System.setProperty("start.screen", screen);
        System.setProperty("start.extras", extras.toString());
        Result r = new JUnitCore().run(ScreenRun.class);
        for (Failure f : r.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
