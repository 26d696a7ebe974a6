/*
 * Captures a handwritten signature by turning touch gestures into smoothed strokes, showing them
 * on screen and recording their points in a SignatureData. Finished strokes are painted onto an
 * off-screen bitmap that is sized in onSizeChanged. The stroke in progress lives in currentPath
 * and is drawn on top of that bitmap in onDraw. Down, move and up events start, extend and finish
 * a stroke, and each step adds integer points to the current SignatureStroke. A size change or a
 * newly set signature repaints all stored strokes onto a fresh bitmap through drawSignature.
 */
package com.renvaro.android.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.renvaro.common.SignatureData;
import com.renvaro.common.SignatureStroke;

/**
 * Signature capture view. It may be defined in layout XML files and used in the same way as any other Android view.
 */
public class SignatureView extends View {
    /**
     * Holds every finished stroke. It is recreated on a size change, on clear, and when a
     * signature is set on a laid-out view.
     */
    private Bitmap signatureBitmap;
    private Canvas bitmapCanvas;
    private Paint bitmapPaint;
    /**
     * Stroke still being drawn. It is reset at each down and again after endStroke commits it to
     * the bitmap.
     */
    private Path currentPath;
    private Paint strokePaint;

    /**
     * Last accepted point. It is the control point for the next curve and the end point used on
     * up.
     */
    private float lastX;
    private float lastY;
    private SignatureData signature;
    /**
     * Stroke receiving points between down and up, and null at other times.
     */
    private SignatureStroke currentStroke;
    private SignatureTouchListener touchListener;

    public SignatureView(Context context) {
        super(context);
        initPaints();
    }

    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public SignatureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    /**
     * Shared by all constructors. It creates an empty signature and a black, anti-aliased pen 3
     * pixels wide with round joins and caps.
     */
    private void initPaints() {
        currentPath = new Path();
        bitmapPaint = new Paint(Paint.DITHER_FLAG);
        signature = new SignatureData();

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setColor(0xFF000000);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeWidth(3);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Bitmap.createBitmap rejects a zero width or height, so the bitmap is only built once the
        // view has a real size.
        if ((width > 0) && (height > 0)) {
            signatureBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmapCanvas = new Canvas(signatureBitmap);
            // The size is narrowed to short before it is stored on the signature.
            signature.setWidth((short) width);
            signature.setHeight((short) height);
            // Paints any strokes already held, such as a signature set before the view was laid
            // out.
            drawSignature();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The alpha is zero, so this fill leaves whatever lies under the view visible.
        canvas.drawColor(0x00FFFFFF);
        canvas.drawBitmap( this.signatureBitmap, 0, 0, bitmapPaint );
        // The unfinished stroke is drawn over the bitmap on every frame until endStroke commits
        // it.
        canvas.drawPath(currentPath, strokePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The listener sees every event, including actions the switch below ignores.
        if (touchListener != null) {
            touchListener.onTouch(event);
        }

        float x = event.getX();
        float y = event.getY();

        // Only down, move and up are handled. Cancel and secondary-pointer actions leave the
        // stroke as it is.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startStroke(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                continueStroke(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                endStroke();
                invalidate();
                break;
        }
        // Returning true claims the gesture, so the view keeps receiving the later move and up
        // events.
        return true;
    }

    /**
     * Adds the new stroke to the signature at once, so even a tap with no movement is recorded as
     * a stroke.
     */
    private void startStroke(float x, float y) {
        currentPath.reset();
        currentPath.moveTo(x, y);
        lastX = x;
        lastY = y;
        currentStroke = new SignatureStroke();
        signature.addStroke(currentStroke);
        // Coordinates are truncated to int, so 12.8 becomes 12.
        currentStroke.addPoint((int) x, (int) y);
    }

    /**
     * A move is ignored unless it travels at least 4 pixels on one axis, which thins both the
     * points and the curve segments. From (10,10), a move to (12,13) is dropped, but a move to
     * (10,14) is accepted.
     */
    private void continueStroke(float x, float y) {
        float dx = Math.abs(x - lastX);
        float dy = Math.abs(y - lastY);
        if ((dx >= 4) || (dy >= 4)) {
            // Curves to the midpoint between the last point and the new one, using the last point
            // as control. From last (10,10) to new (10,20), the control is (10,10) and the end is
            // (10,15).
            currentPath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
            lastX = x;
            lastY = y;
            currentStroke.addPoint((int) x, (int) y);
        }
    }

    /**
     * Closes the path to the last accepted point, which is added to the stroke a second time. The
     * path is then painted onto the bitmap and emptied, so the stroke survives later redraws.
     */
    private void endStroke() {
        currentPath.lineTo(lastX, lastY);
        currentStroke.addPoint((int) lastX, (int) lastY);
        currentStroke = null;
        bitmapCanvas.drawPath(currentPath, strokePaint);
        currentPath.reset();
    }

    /**
     * Clears the signature and associated canvas.
     */
    public void clear() {
        signature.clear();
        // Rebuilds the bitmap from the width and height stored on the signature, which
        // onSizeChanged or setSignature set.
        signatureBitmap = Bitmap.createBitmap(signature.getWidth(), signature.getHeight(), Bitmap.Config.ARGB_8888);
        bitmapCanvas = new Canvas(signatureBitmap);
        currentPath.reset();
        invalidate();
    }

    /**
     * Gets the signature.
     *
     * @return SignatureData object containing all strokes related to the signature.
     */
    public SignatureData getSignature() {
        return signature;
    }

    /**
     * Gets the signature as a byte array.
     *
     * @return binary representation of the signature.
     */
    public byte[] getSignatureBytes() {
        return signature.toBytes();
    }

    /**
     * Sets the signature. If the view is already on screen then it will be drawn; otherwise, it is held until the draw is complete.
     *
     * @param signature
     */
    public void setSignature(SignatureData signature) {
        this.signature = signature;
        // Before layout the width is 0. In that case only the reference is kept, and onSizeChanged
        // draws the signature later.
        short width = (short) getWidth();
        short height = (short) getHeight();
        if ((width > 0) && (height > 0)) {
            // Replaces the incoming signature's dimensions with this view's size.
            this.signature.setWidth(width);
            this.signature.setHeight(height);

            signatureBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmapCanvas = new Canvas(signatureBitmap);
            drawSignature();
        }
        invalidate();
    }

    public void setSignatureViewTouchEvent(SignatureTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    /**
     * Draws all strokes of the signature onto the bitmap canvas.
     */
    private void drawSignature() {
        // Rebuilds each stroke as quadratic segments between consecutive stored points, with the
        // previous point as control. It paints onto the current bitmap, so callers create a fresh
        // bitmap first.
        Path path;
        for (SignatureStroke stroke : signature.getStrokes()) {
            Point previousPoint = null;
            path = new Path();
            for (Point point : stroke.getPoints()) {
                // The first point of a stroke only moves the pen, so a one-point stroke adds
                // nothing to the path.
                if (previousPoint == null) {
                    path.moveTo(point.x, point.y);
                } else {
                    path.quadTo(previousPoint.x, previousPoint.y, point.x, point.y);
                }
                previousPoint = point;
            }
            bitmapCanvas.drawPath(path, strokePaint);
        }
    }
}
