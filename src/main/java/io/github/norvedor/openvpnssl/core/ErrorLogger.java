/*
 * Keeps a process-wide text log and mirrors it into at most one TextView. Every message is added
 * to the history, and show attaches a view and fills it with that history. Later messages are
 * appended to the view through posts to its thread, because log may run on any thread.
 */
package io.github.norvedor.openvpnssl.core;

import android.util.Log;
import android.widget.TextView;

public class ErrorLogger {
    private static final StringBuilder lines = new StringBuilder();
    private static TextView view;

    public static synchronized void log(Object message) {
        final String line = message instanceof Throwable
                ? Log.getStackTraceString((Throwable) message) : String.valueOf(message);
        lines.append(line).append('\n');
        // Copied to a local so the posted task keeps the view that was current when the message
        // came in.
        final TextView target = view;
        if (target != null) target.post(new Runnable() {
            @Override
            public void run() {
                target.append(line + "\n");
            }
        });
    }

    public static synchronized void show(TextView textView) {
        view = textView;
        view.setText(lines);
    }
}
