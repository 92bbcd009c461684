// Stand-in for the tooltip library, under the names the screens call: make(context, builder) makes a
// tip and its show() shows it, after the show delay, as a small popup with the text next to its
// anchor; a touch on it, its duration running out, remove(context, id) or removeAll(context) removes it.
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

public final class Tooltip {
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final List<TooltipView> tips = new ArrayList<>();

    /** Side of the anchor the tip shows on. */
    public enum Gravity {
        TOP, BOTTOM
    }

    /** Close policy. */
    public static final class ClosePolicy {
        /** Closes on a touch. */
        public static final ClosePolicy TOUCH_INSIDE_CONSUME = new ClosePolicy();
    }

    /** Builder of a tip, by id. */
    public static final class Builder {
        final int id;
        View anchor;
        Gravity side = Gravity.BOTTOM;
        long duration;
        long showDelay;
        CharSequence text = "";
        int maxWidth;

        public Builder(int id) {
            this.id = id;
        }

        public Builder anchor(View anchor, Gravity side) {
            this.anchor = anchor;
            this.side = side;
            return this;
        }

        /** Close policy and how long the tip stays (0: until touched or removed). */
        public Builder closePolicy(ClosePolicy policy, long duration) {
            this.duration = duration;
            return this;
        }

        public Builder activateDelay(long activateDelay) {
            return this;
        }

        public Builder showDelay(long showDelay) {
            this.showDelay = showDelay;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder maxWidth(int maxWidth) {
            this.maxWidth = maxWidth;
            return this;
        }

        public Builder withArrow(boolean withArrow) {
            return this;
        }

        public Builder withOverlay(boolean withOverlay) {
            return this;
        }

        public Builder withStyleId(int styleId) {
            return this;
        }

        public Builder build() {
            return this;
        }
    }

    /** A tip made by make(..). */
    public static final class TooltipView {
        final Context context;
        final Builder builder;
        PopupWindow popup;
        private final Runnable show = this::popUp;
        private final Runnable remove = this::remove;

        TooltipView(Context context, Builder builder) {
            this.context = context;
            this.builder = builder;
        }

        public void show() {
            tips.add(this);
            handler.postDelayed(show, builder.showDelay);
        }

        private void popUp() {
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
            int yOffset = builder.side == Gravity.TOP ? -(anchor.getHeight() + text.getMeasuredHeight()) : 0;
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

    public static TooltipView make(Context context, Builder builder) {
        return new TooltipView(context, builder);
    }

    /** Removes the tip with this id. */
    public static void remove(Context context, int id) {
        for (TooltipView tip : new ArrayList<>(tips)) {
            if (tip.context == context && tip.builder.id == id) {
                tip.remove();
            }
        }
    }

    /** Removes every tip. */
    public static void removeAll(Context context) {
        for (TooltipView tip : new ArrayList<>(tips)) {
            if (tip.context == context) {
                tip.remove();
            }
        }
    }
}
