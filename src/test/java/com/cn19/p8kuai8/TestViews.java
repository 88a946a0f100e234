package com.cn19.p8kuai8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowToast;

/**
 * What the tests share: waiting for the app's worker threads while the main looper runs, and
 * finding views as a user would see them.
 */
final class TestViews {
    private TestViews() {
    }

    /** Runs the main looper until the condition holds; the app's workers reply through it. */
    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    static void waitForToast(final String text) throws Exception {
        waitFor("toast " + text, new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.showedToast(text);
            }
        });
    }

    interface UserAction {
        void run() throws Exception;
    }

    /**
     * Does what a user does, then runs the main looper one task at a time until the worker has
     * queued its reply for the main thread's handler: until that runs, the list must still show the
     * rows it had.
     */
    static void changesOnlyOnTheMainThread(RecyclerView list, Handler mainThread, UserAction userAction)
            throws Exception {
        userAction.run();
        int rows = list.getAdapter().getItemCount();
        MessageQueue queue = Looper.getMainLooper().getQueue();
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            if (System.currentTimeMillis() > deadline) fail("timed out waiting for the worker's reply");
            boolean due;
            // the worker queues its reply under this lock: seen together, the reply is not the task due
            synchronized (queue) {
                if (mainThread.hasMessages(0)) break;
                due = !shadowOf(Looper.getMainLooper()).isIdle();
            }
            if (due) {
                // what the action posted, such as a dialog button's click, may change the list
                // itself; a reply queued meanwhile goes behind this task
                shadowOf(Looper.getMainLooper()).runOneTask();
                rows = list.getAdapter().getItemCount();
            } else {
                Thread.sleep(5);
            }
        }
        assertEquals("rows before the main thread takes the reply", rows, list.getAdapter().getItemCount());
    }

    /** The threads, other than this one, that run an android.os.Looper. */
    static Set<Thread> looperThreads() {
        Set<Thread> threads = new HashSet<>();
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().equals("android.os.Looper") && frame.getMethodName().equals("loop")) {
                    threads.add(thread.getKey());
                }
            }
        }
        threads.remove(Thread.currentThread());
        return threads;
    }

    /** Waits until none of these threads is alive. */
    static void ended(final Set<Thread> threads) throws Exception {
        waitFor(threads + " to end", () -> {
            for (Thread thread : threads) if (thread.isAlive()) return false;
            return true;
        });
    }

    /** Does what a user does, then waits until the list has redrawn and the condition holds. */
    static void redrawn(RecyclerView list, UserAction userAction, final Callable<Boolean> condition) throws Exception {
        final int[] redraws = {0};
        RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                redraws[0]++;
            }
        };
        list.getAdapter().registerAdapterDataObserver(observer);
        try {
            userAction.run();
            waitFor("the list to redraw", new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    return redraws[0] > 0 && condition.call();
                }
            });
        } finally {
            list.getAdapter().unregisterAdapterDataObserver(observer);
        }
    }

    static <T extends View> List<T> findAll(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(findAll(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (TextView view : findAll(root, TextView.class)) {
            if (view.isShown()) texts.add(view.getText().toString());
        }
        return texts;
    }

    /** The view whose text is exactly this, as a user finds a button by its label. */
    static View withText(View root, String text) {
        for (TextView view : findAll(root, TextView.class)) {
            if (view.getText().toString().equals(text)) return view;
        }
        throw new AssertionError("no view with text " + text + " in " + texts(root));
    }

    /** Lays out every row of a list, so each row's views exist for a test to read and tap. */
    static List<View> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 100000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }
}
