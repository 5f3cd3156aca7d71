package com.lorroto.widget;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.Button;

/** Counts down on the button and keeps it disabled until the time is up. */
public class TimeCountUtil extends CountDownTimer {
    private Button mButton;

    public TimeCountUtil(Activity activity, long millisInFuture, long countDownInterval, Button button) {
        super(millisInFuture, countDownInterval);
        mButton = button;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Disabled again on every tick, so the button stays off for the whole count.
        mButton.setEnabled(false);
        // Whole seconds, rounded down: 59,500 ms left shows 59.
        mButton.setText(millisUntilFinished / 1000 + "秒后重新获取");
    }

    @Override
    public void onFinish() {
        mButton.setText("重新获取验证码");
        mButton.setEnabled(true);
    }
}
