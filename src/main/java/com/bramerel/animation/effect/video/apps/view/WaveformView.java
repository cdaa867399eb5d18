package com.bramerel.animation.effect.video.apps.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.birthday.photo.annimation.video.maker.editor.song.R;

import soundfile.SoundFile;

/**
 * Draws a track's levels, one per frame gain, stretched or squeezed to the width of the zoom
 * level (levelLengths[level] pixels), with the marked part, its two markers and the play position.
 */
public class WaveformView extends View {
    public SoundFile soundFile;
    public int[] levelLengths;
    public int level;
    // Line heights of the current level, recomputed in onDraw when null.
    public int[] cachedHeights;
    public float density;
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint();
    private final Paint unselectedPaint = new Paint();
    private final Paint markerPaint = new Paint();
    private final Paint playbackPaint = new Paint();
    // Frame gains scaled to 0..1.
    private float[] values;
    private int start;
    private int end;
    private int offset;
    private int playback = -1;

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(12 * density);
        selectedPaint.setColor(context.getResources().getColor(R.color.waveform_selected));
        unselectedPaint.setColor(context.getResources().getColor(R.color.waveform_unselected));
        markerPaint.setColor(context.getResources().getColor(R.color.waveform_marker));
        playbackPaint.setColor(context.getResources().getColor(R.color.waveform_playback));
    }

    /**
     * Scales the gains between the quietest and loudest frame, and picks the most detailed zoom
     * level (four times the frame count, then halving) that fits the view's width.
     */
    public void setSoundFile(SoundFile soundFile) {
        this.soundFile = soundFile;
        int frames = soundFile.getNumFrames();
        int[] gains = soundFile.getFrameGains();
        int min = 255;
        int max = 0;
        for (int i = 0; i < frames; i++) {
            min = Math.min(min, gains[i]);
            max = Math.max(max, gains[i]);
        }
        values = new float[frames];
        for (int i = 0; i < frames; i++) {
            values[i] = max == min ? 0.8f : 0.1f + 0.9f * (gains[i] - min) / (max - min);
        }
        int count = 3;
        while (frames >> (count - 2) > 1) {
            count++;
        }
        levelLengths = new int[count];
        for (int i = 0; i < count; i++) {
            levelLengths[i] = i < 2 ? frames << (2 - i) : Math.max(1, frames >> (i - 2));
        }
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        level = count - 1;
        for (int i = 0; i < count; i++) {
            if (levelLengths[i] <= width) {
                level = i;
                break;
            }
        }
        cachedHeights = null;
    }

    /** Pixel of the given time at the current zoom level. */
    public int timeToPixel(double seconds) {
        double frames = seconds * soundFile.getSampleRate() / soundFile.getSamplesPerFrame();
        return (int) (frames * levelLengths[level] / soundFile.getNumFrames() + 0.5);
    }

    public double pixelToSeconds(int pixel) {
        double frames = (double) pixel * soundFile.getNumFrames() / levelLengths[level];
        return frames * soundFile.getSamplesPerFrame() / soundFile.getSampleRate();
    }

    public int secondsToFrames(double seconds) {
        return (int) (seconds * soundFile.getSampleRate() / soundFile.getSamplesPerFrame() + 0.5);
    }

    /** Marker pixels and the first pixel shown. */
    public void setParameters(int start, int end, int offset) {
        this.start = start;
        this.end = end;
        this.offset = offset;
        invalidate();
    }

    /** Play position in pixels; -1 hides it. */
    public void setPlayback(int pixel) {
        playback = pixel;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (soundFile == null) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        int length = levelLengths[level];
        int frames = values.length;
        if (cachedHeights == null) {
            // Each pixel shows the loudest frame it covers.
            cachedHeights = new int[length];
            int half = height / 2 - (int) (16 * density);
            for (int p = 0; p < length; p++) {
                int first = (int) ((long) p * frames / length);
                int last = Math.max(first + 1, (int) ((long) (p + 1) * frames / length));
                float value = 0;
                for (int f = first; f < last && f < frames; f++) {
                    value = Math.max(value, values[f]);
                }
                cachedHeights[p] = (int) (value * half);
            }
        }
        int center = height / 2 + (int) (8 * density);
        for (int x = 0; x < width && x + offset < length; x++) {
            int p = x + offset;
            Paint paint = p >= start && p < end ? selectedPaint : unselectedPaint;
            canvas.drawLine(x, center - cachedHeights[p], x, center + 1 + cachedHeights[p], paint);
        }
        markerPaint.setStrokeWidth(2 * density);
        canvas.drawLine(start - offset, 0, start - offset, height, markerPaint);
        canvas.drawLine(end - offset, 0, end - offset, height, markerPaint);
        if (playback >= 0) {
            canvas.drawLine(playback - offset, 0, playback - offset, height, playbackPaint);
        }
        // A time label every so many seconds that labels stay at least 60 dp apart.
        double seconds = pixelToSeconds(length);
        int step = 1;
        while (timeToPixel(step) < 60 * density && step < seconds) {
            step *= 2;
        }
        for (int s = 0; s <= seconds; s += step) {
            canvas.drawText(s / 60 + ":" + String.format(java.util.Locale.US, "%02d", s % 60),
                    timeToPixel(s) - offset + 2 * density, textPaint.getTextSize(), textPaint);
        }
    }
}
