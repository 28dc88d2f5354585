// Stand-in for libsuperuser's root shell (not served by any registry): it runs no command, it logs each one and answers exit code 0; su is granted only when the system property libsuperuser.su.granted is true.
package eu.chainfire.libsuperuser;

import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Shell {
    private static final String TAG = "Shell";
    /** Open result when su cannot be run (any nonzero code means failure to the callers). */
    private static final int EXEC_FAILED = -3;
    /** Command result when the shell is no longer open. */
    private static final int SHELL_DIED = -2;

    public interface OnCommandResultListener {
        void onCommandResult(int commandCode, int exitCode, List<String> output);
    }

    public static class Builder {
        private String su = "su";
        private Handler handler;

        public Builder useSU() {
            su = "su";
            return this;
        }

        public Builder useDZSU() {
            su = "dzsu";
            return this;
        }

        public Builder setHandler(Handler handler) {
            this.handler = handler;
            return this;
        }

        /** Kept for the callers: no command produces output here. */
        public Builder setWantSTDERR(boolean want) {
            return this;
        }

        /** Kept for the callers: every command answers at once, so none times out. */
        public Builder setWatchdogTimeout(int seconds) {
            return this;
        }

        /** Reports the open through the listener: 0 when su is granted, nonzero when not. */
        public Interactive open(OnCommandResultListener listener) {
            Interactive shell = new Interactive(su, handler);
            shell.running = Boolean.getBoolean("libsuperuser.su.granted");
            Log.i(TAG, "open " + su + (shell.running ? ": granted" : ": not granted"));
            shell.report(listener, 0, shell.running ? 0 : EXEC_FAILED);
            return shell;
        }
    }

    public static class Interactive {
        private final String su;
        private final Handler handler;
        volatile boolean running;

        Interactive(String su, Handler handler) {
            this.su = su;
            this.handler = handler;
        }

        public void addCommand(String command, int code, OnCommandResultListener listener) {
            Log.i(TAG, su + "# " + command);
            report(listener, code, running ? 0 : SHELL_DIED);
        }

        public boolean isRunning() {
            return running;
        }

        public void close() {
            running = false;
        }

        /** Answers on the builder's handler, as the real shell does, or at once without one. */
        void report(final OnCommandResultListener listener, final int code, final int exitCode) {
            if (listener == null) {
                return;
            }
            Runnable answer = new Runnable() {
                @Override
                public void run() {
                    listener.onCommandResult(code, exitCode, new ArrayList<String>());
                }
            };
            if (handler != null) {
                handler.post(answer);
            } else {
                answer.run();
            }
        }
    }
}
