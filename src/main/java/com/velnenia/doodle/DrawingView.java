package com.velnenia.doodle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.velnenia.utils.Settings;

/**
 * Finger drawing surface of the doodle screen. Strokes go into a transparent bitmap over the
 * view's background (a picked picture, if any). In Settings.mode "image" a stroke is filled with
 * the pattern bitmap Settings.sweet; in "brush" mode with the colour. The eraser clears strokes.
 */
public class DrawingView extends View {

	private final Path drawPath = new Path();
	private final Paint drawPaint = new Paint();
	private final Paint canvasPaint = new Paint(Paint.DITHER_FLAG);
	private Canvas drawCanvas;
	private Bitmap canvasBitmap;
	private float lastBrushSize = 20;
	private boolean erase = false;

	public DrawingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		drawPaint.setColor(Color.BLACK);
		drawPaint.setAntiAlias(true);
		drawPaint.setStrokeWidth(lastBrushSize);
		drawPaint.setStyle(Paint.Style.STROKE);
		drawPaint.setStrokeJoin(Paint.Join.ROUND);
		drawPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w <= 0 || h <= 0) {
			return;
		}
		Bitmap old = canvasBitmap;
		canvasBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		drawCanvas = new Canvas(canvasBitmap);
		if (old != null) {
			drawCanvas.drawBitmap(old, 0, 0, canvasPaint);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (canvasBitmap != null) {
			canvas.drawBitmap(canvasBitmap, 0, 0, canvasPaint);
		}
		if (!erase) {
			canvas.drawPath(drawPath, drawPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (drawCanvas == null) {
			return false;
		}
		float touchX = event.getX();
		float touchY = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			applyPattern();
			drawPath.moveTo(touchX, touchY);
			break;
		case MotionEvent.ACTION_MOVE:
			drawPath.lineTo(touchX, touchY);
			// The eraser works on the stroke bitmap directly, so the cleared part shows at once.
			if (erase) {
				drawCanvas.drawPath(drawPath, drawPaint);
			}
			break;
		case MotionEvent.ACTION_UP:
			drawPath.lineTo(touchX, touchY);
			drawCanvas.drawPath(drawPath, drawPaint);
			drawPath.reset();
			break;
		default:
			return false;
		}
		invalidate();
		return true;
	}

	/** Pattern fill in "image" mode, plain colour otherwise. */
	private void applyPattern() {
		if (!erase && "image".equals(Settings.mode) && Settings.sweet != null) {
			drawPaint.setShader(new BitmapShader(Settings.sweet, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
		} else {
			drawPaint.setShader(null);
		}
	}

	/** A colour string such as "#FF660000" (the swatch's tag). */
	public void setColor(String newColor) {
		invalidate();
		drawPaint.setColor(Color.parseColor(newColor));
	}

	/** Size in dp. */
	public void setBrushSize(float newSize) {
		drawPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, newSize,
				getResources().getDisplayMetrics()));
	}

	public void setLastBrushSize(float lastSize) {
		lastBrushSize = lastSize;
	}

	public float getLastBrushSize() {
		return lastBrushSize;
	}

	public void setErase(boolean isErase) {
		erase = isErase;
		if (erase) {
			drawPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		} else {
			drawPaint.setXfermode(null);
		}
	}

	/** Clears every stroke. */
	public void startNew() {
		if (drawCanvas != null) {
			drawCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
		}
		invalidate();
	}
}
