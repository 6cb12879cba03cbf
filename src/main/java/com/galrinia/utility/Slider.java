package com.galrinia.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Slide-to-confirm bar (progress 0 to 100). When the driver lets go of the thumb the callback gets
 * the progress reached; the caller decides whether that confirms and resets the bar otherwise.
 */
public class Slider extends SeekBar implements SeekBar.OnSeekBarChangeListener {

    public interface SliderProgressCallback {
        void onSliderProgressChanged(int sliderprgress);
    }

    private SliderProgressCallback callback;

    public Slider(Context context) {
        super(context);
        init();
    }

    public Slider(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Slider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setMax(100);
        setOnSeekBarChangeListener(this);
    }

    public void setSliderProgressCallback(SliderProgressCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (callback != null) {
            callback.onSliderProgressChanged(getProgress());
        }
    }
}
