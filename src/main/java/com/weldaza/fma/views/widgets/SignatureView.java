/*
 * Records finger strokes into a single Path and draws it as a round-capped black line. Touch
 * events extend the path and trigger a redraw, and clearSignature empties it. The hasSignature
 * flag tracks whether any stroke point was added since the last clear.
 */
package com.weldaza.fma.views.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.galrelor.contracts.interfaces.TaskCallback;

/**
 * A pad to sign on with a finger.
 */
public class SignatureView extends View {

    private final Path path = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean hasSignature;
    private TaskCallback<MotionEvent> signatureStartedCallback;

    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // The width is 4 density-independent pixels. For example, at a display density of 2 it is
        // 8 px.
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    /**
     * @param callback told at the start of each stroke
     */
    public void setSignatureStartedCallback(TaskCallback<MotionEvent> callback) {
        signatureStartedCallback = callback;
    }

    public boolean hasSignature() {
        return hasSignature;
    }

    public void clearSignature() {
        path.reset();
        hasSignature = false;
        // postInvalidate is used so clearing can also be requested from a thread other than the UI
        // thread.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // moveTo starts a new subpath, so a new stroke is not joined to the end of the
                // previous one.
                path.moveTo(event.getX(), event.getY());
                if (signatureStartedCallback != null) {
                    signatureStartedCallback.onTaskComplete(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
            // UP adds the last point too. A plain tap (down then up) therefore makes a zero-length
            // segment, which the round cap draws as a dot, and it counts as a signature.
            case MotionEvent.ACTION_UP:
                path.lineTo(event.getX(), event.getY());
                hasSignature = true;
                break;
            default:
                // Any other action, such as a cancel or an extra pointer, is not consumed and
                // causes no redraw.
                return false;
        }
        invalidate();
        return true;
    }
}
