/*
 * Sets up two scale pickers, a ruler for height and a circular scale for weight. Each is
 * configured through setRange with fixed numbers and a listener that writes the current integer
 * value into its label.
 */
package com.yf.smart.weloopx.module.login.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.yf.ruler.LinearCircle;
import com.yf.ruler.RulerView;
import com.yf.smart.weloopx.R;

public class RulerActivity extends Activity {
    private RulerView heightRuler;
    private LinearCircle weightCircle;
    private TextView heightText, weightText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ruler_main);
        heightText = (TextView) findViewById(R.id.tvHeight);
        heightRuler = (RulerView) findViewById(R.id.rulerView);
        // Each change of the ruler's value replaces the height label with that number; the weight
        // scale below does the same for its label.
        heightRuler.setRange(150, 300, 180, 10f, 10, new RulerView.OnRulerChangeListener() {
            @Override
            public void onValueChanged(int scale) {
                heightText.setText(scale + "");
            }
        });
        weightText = (TextView) findViewById(R.id.tvWeight);
        weightCircle = (LinearCircle) findViewById(R.id.lcWeight);
        weightCircle.setRange(40, 300, 160, new LinearCircle.OnScaleChangeListener() {
            @Override
            public void onValueChanged(int scale) {
                weightText.setText(String.valueOf(scale));
            }
        });
    }


}
