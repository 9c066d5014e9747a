package com.hihonor.detectrepair.detectionengine.detections.interaction;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.hihonor.detectrepair.detectionengine.R;

/**
 * Base of the sensor detections shown as a picture, a title, a notice and buttons; the third
 * button is the subclass's own, the first one (retry) restarts and the second one (exit) leaves.
 */
public abstract class SensorStyleBaseActivity extends CombineBaseActivity implements View.OnClickListener {
    protected TextView mSensorTitle;

    protected TextView mSensorNotice;

    protected ImageView mSensorImage;

    protected Button mResultButton3;

    private Button mRetryButton;

    private Button mExitButton;

    @Override
    protected void initView() {
        setContentView(R.layout.dt_sensor_style_activity);
        mSensorTitle = findViewById(R.id.sensor_title);
        mSensorNotice = findViewById(R.id.sensor_notice);
        mSensorImage = findViewById(R.id.sensor_image);
        mRetryButton = findViewById(R.id.fourbt_button1);
        mExitButton = findViewById(R.id.fourbt_button2);
        mResultButton3 = findViewById(R.id.fourbt_button3);
        mRetryButton.setOnClickListener(this);
        mExitButton.setOnClickListener(this);
        mResultButton3.setOnClickListener(this);
    }

    /**
     * @param drawableRes the picture
     * @param strRes the title
     */
    protected void setSensorContent(int drawableRes, int strRes) {
        mSensorImage.setImageResource(drawableRes);
        mSensorTitle.setText(strRes);
    }

    /**
     * @param strRes the text of the third button
     */
    protected void setSensorButtonThirdText(int strRes) {
        mResultButton3.setText(strRes);
        mResultButton3.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onShowResult(int state) {
        mSensorTitle.setText(state == 2 ? R.string.dt_mmi_detect_pass : R.string.dt_mmi_detect_fail);
        mSensorNotice.setText("");
        mResultButton3.setVisibility(View.GONE);
        mRetryButton.setVisibility(View.VISIBLE);
        mExitButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.fourbt_button1) {
            recreate();
        } else if (view.getId() == R.id.fourbt_button2) {
            finish();
        }
    }
}
