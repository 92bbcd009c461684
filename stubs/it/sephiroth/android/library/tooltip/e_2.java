// Stand-in for the tooltip library, under the names the screens call: a(context, builder) makes a
// tip and its b() shows it, after the show delay, as a small popup with the text next to its
// anchor; a touch on it, its duration running out, b(context, id) or c(context) removes it.
package it.sephiroth.android.library.tooltip;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public final class e_2 {
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final List<f_2> tips = new ArrayList<>();

    /** Side of the anchor the tip shows on. */
    public enum d_2 {
        TOP, BOTTOM
    }

    /** Close policy. */
    public static final class c_2 {
        /** Closes on a touch. */
        public static final c_2 d = new c_2();
    }

    /** Builder of a tip, by id. */
    public static final class a_2 {
        final int id;
        View anchor;
        d_2 side = d_2.BOTTOM;
        long duration;
        long showDelay;
        CharSequence text = "";
        int maxWidth;

        public a_2(int id) {
            this.id = id;
        }

        public a_2 b(View anchor, d_2 side) {
            this.anchor = anchor;
            this.side = side;
            return this;
        }

        /** Close policy and how long the tip stays (0: until touched or removed). */
        public a_2 d(c_2 policy, long duration) {
            this.duration = duration;
            return this;
        }

        public a_2 a(long activateDelay) {
            return this;
        }

        public a_2 f(long showDelay) {
            this.showDelay = showDelay;
            return this;
        }

        public a_2 g(CharSequence text) {
            this.text = text;
            return this;
        }

        public a_2 e(int maxWidth) {
            this.maxWidth = maxWidth;
            return this;
        }

        public a_2 i(boolean withArrow) {
            return this;
        }

        public a_2 j(boolean withOverlay) {
            return this;
        }

        public a_2 k(int styleId) {
            return this;
        }

        public a_2 c() {
            return this;
        }
    }

    /** A tip made by a(..). */
    public static final class f_2 {
        final Context context;
        final a_2 builder;
        PopupWindow popup;
        private final Runnable show = this::show;
        private final Runnable remove = this::remove;

        f_2(Context context, a_2 builder) {
            this.context = context;
            this.builder = builder;
        }

        public void b() {
            tips.add(this);
            handler.postDelayed(show, builder.showDelay);
        }

        private void show() {
            View anchor = builder.anchor;
            if (anchor == null || anchor.getWindowToken() == null) {
                remove();
                return;
            }
            TextView text = new TextView(context);
            text.setText(builder.text);
            text.setTextColor(Color.WHITE);
            text.setBackgroundColor(Color.DKGRAY);
            text.setPadding(16, 12, 16, 12);
            if (builder.maxWidth > 0) {
                text.setMaxWidth(builder.maxWidth);
            }
            text.setOnClickListener(v -> remove());
            text.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            popup = new PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int yOffset = builder.side == d_2.TOP ? -(anchor.getHeight() + text.getMeasuredHeight()) : 0;
            popup.showAsDropDown(anchor, 0, yOffset);
            if (builder.duration > 0) {
                handler.postDelayed(remove, builder.duration);
            }
        }

        void remove() {
            handler.removeCallbacks(show);
            handler.removeCallbacks(remove);
            tips.remove(this);
            if (popup != null) {
                popup.dismiss();
                popup = null;
            }
        }
    }

    public static f_2 a(Context context, a_2 builder) {
        return new f_2(context, builder);
    }

    /** Removes the tip with this id. */
    public static void b(Context context, int id) {
        for (f_2 tip : new ArrayList<>(tips)) {
            if (tip.context == context && tip.builder.id == id) {
                tip.remove();
            }
        }
    }

    /** Removes every tip. */
    public static void c(Context context) {
        for (f_2 tip : new ArrayList<>(tips)) {
            if (tip.context == context) {
                tip.remove();
            }
        }
    }
}
