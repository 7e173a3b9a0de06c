/*
 * Shows one image, chosen in the app, as a live wallpaper that slides sideways as the home screen
 * pages move. The service gives each wallpaper instance its own ClockEngine. onSurfaceChanged
 * records the surface size, loads the image named by ClockPrefs, scales it to the surface height,
 * and works out how far it can scroll and how to centre it vertically. After that,
 * onOffsetsChanged and onVisibilityChanged call drawFrame, which paints black and then draws the
 * image shifted left. onSurfaceChanged must have loaded the image before any frame is drawn.
 */
package org.garvivo.android.pesodxclock.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import org.garvivo.android.pesodxclock.GachaData;
import org.garvivo.android.pesodxclock.util.ClockPrefs;

public class LiveWallpaperService extends WallpaperService {

	/**
	 * Scales evenly so the result's height equals deviceHeight, keeping the aspect ratio: a
	 * 1000x500 image with deviceHeight 2000 gets scale 4 and comes out 4000x2000. Null input
	 * returns null, and the source bitmap is left to the caller.
	 */
	public static Bitmap scaleBitmap(Bitmap b, int deviceHeight) {
		if (b == null) {
			return null;
		}

		int bw = b.getWidth();
		int bh = b.getHeight();

		float scale = (float)deviceHeight / bh;
		Matrix m = new Matrix();
		m.postScale(scale, scale);

		return Bitmap.createBitmap(b, 0, 0, bw, bh, m, false);
	}

	@Override
	public Engine onCreateEngine() {
		return new ClockEngine();
	}

	public class ClockEngine extends Engine {
		/**
		 * Horizontal overflow in pixels, the scaled image width minus the surface width. It is the
		 * full distance the image can slide.
		 */
		private int scrollX = 0;

		private Bitmap bitmap = null;
		private int offsetY = 0;

		private int surfaceWidth = 0;
		private int surfaceHeight = 0;

		/**
		 * Fraction of scrollX to shift the image by, taken from the launcher's xOffset (0 to 1).
		 * It stays at 0.5, the centre, while in preview.
		 */
		private float parallaxOffset = 0.5f;
		private Rect surfaceRect = null;
		
		private int wallpaperIndex = 0;

		public ClockEngine() {
			super();

		}

		private void drawFrame() {
			final SurfaceHolder holder = getSurfaceHolder();
			Canvas c = null;

			try {
				c = holder.lockCanvas();
				if (c != null) {
					Paint paint = new Paint();
					paint.setARGB(255, 0, 0, 0);
					// Fills the whole surface black first, so any area the image does not cover
					// shows black instead of the previous frame.
					c.drawRect(surfaceRect, paint);

					// Landscape always draws the image at half its overflow. Portrait follows the
					// page offset: with scrollX 2000 and parallaxOffset 0.25 the image is drawn at
					// x = -500.
					if (surfaceWidth > surfaceHeight) {
						c.drawBitmap(bitmap, -0.5f * scrollX, offsetY, null);
					} else {
						c.drawBitmap(bitmap, -parallaxOffset * scrollX, offsetY, null);
					}
				}
			} finally {
				// Posts only a canvas that was actually locked; doing it in finally releases the
				// canvas even if drawing throws.
				if (c != null) {
					holder.unlockCanvasAndPost(c);
				}
			}
		}

		private Bitmap loadScaledBitmap(Context context, int pos) {
			// Takes the resource id from column 1 of row pos in GachaData.wallpaperResIds.
			Bitmap b = BitmapFactory.decodeResource(context.getResources(), GachaData.wallpaperResIds[pos][1]);

			// Scales to the current surfaceHeight, so onSurfaceChanged must have set it before
			// this runs.
			Bitmap after = scaleBitmap(b, surfaceHeight);
			if (after.hashCode() != b.hashCode()) {
				b.recycle();
			}
			return after;
		}
		
		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			setTouchEventsEnabled(false);
			
			// Remembers which wallpaper was chosen at creation; onVisibilityChanged compares
			// against this to notice a new choice.
			wallpaperIndex = ClockPrefs.getInstance().getWallpaperId();
		}

		@Override
		public void onDesiredSizeChanged(int desiredWidth, int desiredHeight) {
			super.onDesiredSizeChanged(desiredWidth, desiredHeight);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}

		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
			super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);

			// Preview ignores the launcher's offset and stays centred.
			parallaxOffset = this.isPreview() ? 0.5f : xOffset;

			drawFrame();
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			surfaceWidth = width;
			surfaceHeight = height;

			surfaceRect = new Rect(0, 0, width, height);

			// Loads only once, so later size changes keep the bitmap scaled for the first height;
			// the offsets below are still recomputed for the new size.
			if (bitmap == null) {
				bitmap = loadScaledBitmap(LiveWallpaperService.this, wallpaperIndex);
			}

			scrollX = bitmap.getWidth() - width;
			// Centres the image vertically. Because the image is scaled to the surface height,
			// this is normally 0.
			offsetY = (height - bitmap.getHeight()) / 2;
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			if (visible){
				// Picks up a wallpaper choice made elsewhere in the app while the wallpaper was
				// hidden. The image is reloaded only when the index differs, and then the offsets
				// are recomputed the same way as in onSurfaceChanged.
				int newWallpaperIndex = ClockPrefs.getInstance().getWallpaperId();
				if (wallpaperIndex != newWallpaperIndex) {
					wallpaperIndex = newWallpaperIndex;
					
					bitmap.recycle();
					bitmap = loadScaledBitmap(LiveWallpaperService.this, wallpaperIndex);
					if (bitmap != null) {
						offsetY = (surfaceHeight - bitmap.getHeight()) / 2;
						scrollX = bitmap.getWidth() - surfaceWidth;
					}
				}
				
				drawFrame();
			}

		}
		
		
	}
}
