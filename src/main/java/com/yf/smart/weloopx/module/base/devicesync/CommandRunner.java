/*
 * Runs sync commands one at a time on the calling thread. Every command gets this runner's single
 * SyncContext, so values one command stores are read by later ones. The callback and delay
 * variants set the callback first and then go through run.
 */
package com.yf.smart.weloopx.module.base.devicesync;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class CommandRunner {
    SyncContext context = new SyncContext();

    public SyncContext getContext() {
        return context;
    }

    public void run(SyncCommand command) {
        command.setContext(context);
        command.execute();
    }

    public void runDelayed(SyncCommand command, long millis) {
        try {
            // Blocks the calling thread. An interrupt cuts the wait short, and the command still
            // runs right away.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            ThrowableExtension.printStackTrace(e);
        }
        run(command);
    }

    public void runWithCallback(SyncCommand command, CommandCallback callback) {
        command.setCallback(callback);
        run(command);
    }

    public void runWithCallbackDelayed(SyncCommand command, CommandCallback callback, long millis) {
        command.setCallback(callback);
        runDelayed(command, millis);
    }
}
