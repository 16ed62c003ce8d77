package com.solreto.note;

import android.content.ComponentName;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (see README): runs the app from its launcher under Robolectric, then the
 * steps given in -Dsteps, separated by ";":
 * start:CLASS[,key=value...] (a declared activity, class name relative to com.solreto.note),
 * type:ID=TEXT, click:ID, wait:MILLIS. Each screen reached is printed with its texts.
 * -Dpen=SERIAL:MODEL[:AUDIO] shows a pen stand-in the server knows (see stubs/pen).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void run() {
        AppHost host = new AppHost();
        host.runServices = true;
        String pen = System.getProperty("pen", "");
        if (!pen.isEmpty()) {
            localpen.Pen stand = localpen.Pen.fromSpec(pen);
            AppHost.server.registerPen(stand.serial, stand.model);
        }
        String steps = System.getProperty("steps", "");
        if (!steps.startsWith("start:")) {
            host.launch().settle(2500);
        }
        for (String step : steps.split(";")) {
            if (step.isEmpty()) {
                continue;
            }
            String kind = step.substring(0, step.indexOf(':'));
            String arg = step.substring(step.indexOf(':') + 1);
            if (kind.equals("start")) {
                String[] parts = arg.split(",");
                String name = parts[0].startsWith(".") ? "com.solreto.note" + parts[0] : parts[0];
                Intent intent = new Intent().setComponent(new ComponentName(RuntimeEnvironment.getApplication(), name));
                for (int i = 1; i < parts.length; i++) {
                    String[] pair = parts[i].split("=", 2);
                    intent.putExtra(pair[0], pair[1]);
                }
                host.start(intent).settle(1000);
            } else if (kind.equals("type")) {
                String[] pair = arg.split("=", 2);
                host.type(pair[0], pair[1]);
            } else if (kind.equals("click")) {
                host.click(arg).settle(1000);
            } else if (kind.equals("wait")) {
                host.settle(Long.parseLong(arg));
            }
            host.print();
        }
    }
}
