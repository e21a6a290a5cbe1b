/*
 * Stand-in replacement for TileView 2.x's CompositePathView, written for this project from the app's
 * calls: the path layer of the tile view. It keeps polylines in unscaled map pixels and draws each one
 * with its Paint at the current scale (the points are scaled, not the stroke, so line width and dashes
 * stay the same on screen). clear() removes them all.
 */
package com.qozix.tileview.paths;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class CompositePathView extends View {

    private static class DrawablePath {
        final Path path;
        final Paint paint;

        DrawablePath(Path path, Paint paint) {
            this.path = path;
            this.paint = paint;
        }
    }

    private final List<DrawablePath> mPaths = new ArrayList<>();
    private final Paint mDefaultPaint = new Paint();
    private final Matrix mMatrix = new Matrix();
    private final Path mScaledPath = new Path();
    private float mScale = 1f;

    public CompositePathView(Context context) {
        super(context);
        mDefaultPaint.setStyle(Paint.Style.STROKE);
        mDefaultPaint.setAntiAlias(true);
        mDefaultPaint.setColor(Color.BLUE);
        mDefaultPaint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
        mDefaultPaint.setStrokeJoin(Paint.Join.ROUND);
        mDefaultPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public Paint getDefaultPaint() {
        return mDefaultPaint;
    }

    public void setScale(float scale) {
        mScale = scale;
        invalidate();
    }

    /** Adds a polyline through the map points, each a {x, y} array. */
    public void addPath(List<double[]> points, Paint paint) {
        if (points == null || points.isEmpty()) {
            return;
        }
        Path path = new Path();
        boolean first = true;
        for (double[] point : points) {
            if (first) {
                path.moveTo((float) point[0], (float) point[1]);
                first = false;
            } else {
                path.lineTo((float) point[0], (float) point[1]);
            }
        }
        mPaths.add(new DrawablePath(path, paint != null ? paint : mDefaultPaint));
        invalidate();
    }

    public void clear() {
        mPaths.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mMatrix.setScale(mScale, mScale);
        for (DrawablePath drawablePath : mPaths) {
            drawablePath.path.transform(mMatrix, mScaledPath);
            canvas.drawPath(mScaledPath, drawablePath.paint);
        }
    }
}
