/*
 * A horizontal row built from a list of Metric values. setMetrics rebuilds it as one equal-width
 * text view per metric, and each view's click goes to whichever listener is set when the click
 * happens.
 */
package flipboard.gui.section.scrolling.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import flipboard.model.Metric;

import java.util.List;

/** A row of a profile's counts; tapping one tells the listener. */
public class MetricBarComponent extends LinearLayout {
    public interface OnMetricClickListener {
        void onMetricClick(Metric metric);
    }

    OnMetricClickListener listener;

    public MetricBarComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnMetricClickListener(OnMetricClickListener listener) {
        this.listener = listener;
    }

    /** Shows each metric as its count and label. */
    public void setMetrics(List<Metric> metrics) {
        // Old views go first, so a repeated call replaces the row instead of adding to it; a null
        // list leaves the row empty.
        removeAllViews();
        if (metrics == null) {
            return;
        }
        for (final Metric metric : metrics) {
            TextView view = new TextView(getContext());
            // For example, a raw of 120 and a displayName of Followers show as "120 Followers".
            view.setText(metric.raw + " " + metric.displayName);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read on each click, so setting it after setMetrics still
                    // works; with none set, a tap does nothing.
                    if (listener != null) {
                        listener.onMetricClick(metric);
                    }
                }
            });
            // A width of 0 with weight 1 makes the views share the row equally: with three metrics
            // each takes a third.
            addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }
}
