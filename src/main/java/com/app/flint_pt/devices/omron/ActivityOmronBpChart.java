/*
 * Draws the readings in ActivityOmronData.omronDataBeans in a custom view that fills the screen.
 * The view keeps the list object itself, taken when onCreate runs, and reads each reading's
 * systolic, diastolic and pulse values on every onDraw. A null or empty list draws only a message.
 */
package com.app.flint_pt.devices.omron;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;

import com.app.flint_pt.BaseActivity;

import java.util.ArrayList;

/** Charts the latest fetch's readings: systolic, diastolic and pulse as three lines, with a legend. */
public class ActivityOmronBpChart extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new BpChartView(this, ActivityOmronData.omronDataBeans));
    }

    static class BpChartView extends View {

        static final String[] NAMES = {"Systolic", "Diastolic", "Pulse"};
        static final int[] COLORS = {Color.RED, Color.BLUE, Color.rgb(0, 150, 0)};

        final ArrayList<OmronDataBean> readings;
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        BpChartView(Context context, ArrayList<OmronDataBean> readings) {
            super(context);
            this.readings = readings;
            setBackgroundColor(Color.WHITE);
            paint.setTextSize(36);
            paint.setStrokeWidth(4);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (readings == null || readings.isEmpty()) {
                canvas.drawText("No readings to chart", 40, 60, paint);
                return;
            }
            // Values run from 0 at the bottom to 200 at the top of the area below the legend.
            float scale = (getHeight() - 140) / 200f, step = (getWidth() - 80f) / Math.max(1, readings.size() - 1);
            for (int line = 0; line < 3; line++) {
                paint.setColor(COLORS[line]);
                // The legend labels sit 250 pixels apart on baseline y 60, each in its line's
                // colour, which is set before the label is drawn.
                canvas.drawText(NAMES[line], 40 + line * 250, 60, paint);
                float px = 0, py = 0;
                for (int i = 0; i < readings.size(); i++) {
                    OmronDataBean r = readings.get(i);
                    float x = 40 + i * step, y = getHeight() - 40 - scale * (line == 0 ? r.systolic : line == 1 ? r.diastolic : r.pulse);
                    // px and py hold the previous point, so each reading after the first is joined
                    // to the one before it.
                    if (i > 0) {
                        canvas.drawLine(px, py, x, y, paint);
                    }
                    canvas.drawCircle(x, y, 6, paint);
                    px = x;
                    py = y;
                }
            }
        }
    }
}
