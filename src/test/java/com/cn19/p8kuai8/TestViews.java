package com.cn19.p8kuai8;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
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
