package com.milavia.faceswitch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the working image fitted to the view with two circular face selections, which touch
 * drags, and swaps the faces inside them, plain or mirrored, with edges that fade into the image.
 */
public class MySwapView extends View {

	/** share of the radius, at the rim, over which a pasted face fades out */
	private static final float FADE = 0.3f;

	/** working image, mutable ARGB_8888 */
	private Bitmap image;

	/** centres of the two selections in image coordinates */
	private final PointF[] centres = { new PointF(), new PointF() };
	private final int[] colours = { Color.GREEN, Color.MAGENTA };
	private float radius;

	private int dragged;
	private final PointF lastTouch = new PointF();

	private final Paint outline = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** where the image stands in the view, set by fit() */
	private final RectF frame = new RectF();

	public MySwapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		outline.setStyle(Paint.Style.STROKE);
		outline.setStrokeWidth(4);
	}

	public void setSourceBitmap(Bitmap bitmap) {
		image = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		int w = image.getWidth(), h = image.getHeight();
		centres[0].set(w / 3f, h / 2f);
		centres[1].set(w * 2 / 3f, h / 2f);
		radius = Math.min(w, h) / 6f;
		invalidate();
	}

	/** @return the working image, without the outlines */
	public Bitmap getResultBitmap() {
		return image;
	}

	/** Places the image in the view, centred with its aspect kept; @return its scale */
	private float fit() {
		float scale = Math.min(getWidth() / (float) image.getWidth(), getHeight() / (float) image.getHeight());
		float w = image.getWidth() * scale, h = image.getHeight() * scale;
		frame.set(0, 0, w, h);
		frame.offset((getWidth() - w) / 2, (getHeight() - h) / 2);
		return scale;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (image == null)
			return;
		float scale = fit();
		canvas.drawBitmap(image, null, frame, null);
		for (int i = 0; i < centres.length; i++) {
			outline.setColor(colours[i]);
			canvas.drawCircle(frame.left + centres[i].x * scale, frame.top + centres[i].y * scale, radius * scale,
					outline);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (image == null)
			return false;
		float scale = fit();
		float x = (event.getX() - frame.left) / scale, y = (event.getY() - frame.top) / scale;
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			dragged = PointF.length(x - centres[0].x, y - centres[0].y)
					<= PointF.length(x - centres[1].x, y - centres[1].y) ? 0 : 1;
		} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
			centres[dragged].offset(x - lastTouch.x, y - lastTouch.y);
			invalidate();
		}
		lastTouch.set(x, y);
		return true;
	}

	/**
	 * Puts each selected face onto the other's place, flipped left to right when mirror is true.
	 * Both faces are read before either is pasted.
	 */
	public void swapFaces(boolean mirror) {
		int w = image.getWidth(), h = image.getHeight();
		int[] pixels = new int[w * h];
		image.getPixels(pixels, 0, w, 0, 0, w, h);
		int r = (int) radius;
		int[] first = cut(pixels, w, h, centres[0], r), second = cut(pixels, w, h, centres[1], r);
		paste(pixels, w, h, second, centres[0], r, mirror);
		paste(pixels, w, h, first, centres[1], r, mirror);
		image.setPixels(pixels, 0, w, 0, 0, w, h);
		invalidate();
	}

	/** @return the square of side 2r+1 around the centre, edge pixels repeated outside the image */
	private static int[] cut(int[] pixels, int w, int h, PointF centre, int r) {
		int side = 2 * r + 1, cx = Math.round(centre.x), cy = Math.round(centre.y);
		int[] face = new int[side * side];
		for (int dy = -r; dy <= r; dy++)
			for (int dx = -r; dx <= r; dx++) {
				int x = Math.min(w - 1, Math.max(0, cx + dx)), y = Math.min(h - 1, Math.max(0, cy + dy));
				face[(dy + r) * side + dx + r] = pixels[y * w + x];
			}
		return face;
	}

	/** Blends the face over the circle around the centre, opaque inside and fading out at the rim */
	private static void paste(int[] pixels, int w, int h, int[] face, PointF centre, int r, boolean mirror) {
		int side = 2 * r + 1, cx = Math.round(centre.x), cy = Math.round(centre.y);
		for (int dy = -r; dy <= r; dy++)
			for (int dx = -r; dx <= r; dx++) {
				int x = cx + dx, y = cy + dy;
				double distance = Math.sqrt(dx * dx + dy * dy);
				if (x < 0 || y < 0 || x >= w || y >= h || distance > r)
					continue;
				Pixel pixel = new Pixel(face[(dy + r) * side + (mirror ? r - dx : dx + r)]);
				pixel.setAlpha((int) ((r - distance) * 255 / (r * FADE)));
				pixels[y * w + x] = blend(pixel, pixels[y * w + x]);
			}
	}

	/** @return the pixel laid over the one beneath by its alpha; the alpha beneath stays */
	private static int blend(Pixel over, int under) {
		int alpha = over.getAlpha(), result = under & 0xFF000000;
		for (int shift = 0; shift < 24; shift += 8) {
			int channel = ((over.argb >> shift) & 0xFF) * alpha + ((under >> shift) & 0xFF) * (255 - alpha);
			result |= (channel / 255) << shift;
		}
		return result;
	}
}
