/*
 * Runs a subclass's call() on its own thread, either once or over and over until stopped, with the
 * startTask() and finishTask() hooks around it. run() asks startTask() first, then calls call()
 * once or loops on it while the runnable flag is set and the thread is not interrupted.
 * shutdownTask() clears that flag and interrupts the thread. Exceptions from call() are logged and
 * do not end the loop, except InterruptedException, which is dropped without logging.
 */
package oblafen.framework.task;

import oblafen.framework.support.OblafenAppSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class OblafenTask extends Thread {

    private static final Logger logger = LoggerFactory.getLogger(OblafenTask.class);

    /**
     * Loop guard. shutdownTask() or setRunnable(false) clears it, and the loop then ends after the
     * current call() returns.
     */
    private boolean runnable;

    /**
     * run() reads this flag once, so it must be set before start() to have any effect.
     */
    private boolean once;

    public OblafenTask() {
        this(false);
    }

    public OblafenTask(boolean isDaemon) {
        setDaemon(isDaemon);

        this.runnable = true;
        this.once = false;
    }

    @Override
    public final void run() {
        try {
            // If startTask() returns false, call() never runs, but finishTask() still runs through
            // the finally block.
            if (!startTask()) {
                return;
            }

            if (once) {
                try {
                    call();
                } catch (Exception e) {
                    if (!(e instanceof InterruptedException)) {
                        logger.error(OblafenAppSupport.getErrorMessage("[EXCEPTION TASK CALL]", e));
                    }
                }
            } else {
                while (runnable && !isInterrupted()) {
                    try {
                        call();
                    } catch (Exception e) {
                        if (!(e instanceof InterruptedException)) {
                            logger.error(OblafenAppSupport.getErrorMessage("[EXCEPTION TASK CALL]", e));
                        }
                    }
                }
            }
        } finally {
            finishTask();
        }
    }

    public boolean startTask() {
        return true;
    }

    public abstract void call() throws Exception;

    public void finishTask() {
    }

    public void shutdownTask() {
        // The flag is cleared before the interrupt. If call() absorbs the interrupt by throwing
        // InterruptedException, the loop still exits because the flag is false.
        runnable = false;
        interrupt();
    }

    public boolean isRunnable() {
        return runnable;
    }

    public void setRunnable(boolean runnable) {
        this.runnable = runnable;
    }

    public boolean isOnce() {
        return once;
    }

    public void setOnce(boolean once) {
        this.once = once;
    }

}
