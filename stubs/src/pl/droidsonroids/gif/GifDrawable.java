/*
 * Stand-in for the android-gif-drawable library (GifDrawable): its native decoder doesn't load on
 * the JVM, so this is a still Drawable of the GIF's first frame, decoded with BitmapFactory.
 */
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;

/**
 * Unlike the library's GifDrawable, which extends Drawable directly, this stub is a
 * BitmapDrawable, so instanceof BitmapDrawable checks succeed here but fail with the real class.
 */
public class GifDrawable extends BitmapDrawable {

	/** Throws Resources.NotFoundException for an unknown id, IOException when it can't be decoded. */
	public GifDrawable(Resources res, int id) throws Resources.NotFoundException, IOException {
		super(res, decode(res, id));
	}

	private static Bitmap decode(Resources res, int id) throws IOException {
		res.getResourceName(id);
		Bitmap bitmap = BitmapFactory.decodeResource(res, id);
		if (bitmap == null) {
			// This stub throws a plain IOException, where the library throws its GifIOException
			// subclass, which carries an error code.
			throw new IOException("Cannot decode resource " + id);
		}
		return bitmap;
	}
}
