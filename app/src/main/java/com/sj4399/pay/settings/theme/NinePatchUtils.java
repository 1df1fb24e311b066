/*
 * Turns a bitmap that carries a nine-patch chunk into a NinePatchDrawable, reading the content
 * padding straight out of the chunk bytes.
 */
package com.sj4399.pay.settings.theme;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;

public class NinePatchUtils {

	public static final String TAG = NinePatchUtils.class.getSimpleName();
	
	
	public static NinePatchDrawable decodeNinePatch(Resources res, int resid, BitmapFactory.Options opts) {
		// decode bitmap
		Bitmap bitmap = BitmapFactory.decodeResource(res, resid, opts);

		return createNinePatchDrawable(res, bitmap);
	}
	
	public static NinePatchDrawable decodeNinePatch(Resources res, int resid) {
		
		return  decodeNinePatch(res, resid, null);
	}

	public static NinePatchDrawable createNinePatchDrawable(Resources res, Bitmap bitmap) {
		NinePatchDrawable drawable = null;

		// get nine patch chunk
		byte[] chunk = bitmap.getNinePatchChunk();
		// Without a valid chunk the method returns null, so callers must handle plain bitmaps.
		if (NinePatch.isNinePatchChunk(chunk)) {
			Rect padding = readPadding(chunk);
			drawable = new NinePatchDrawable(res, bitmap, chunk, padding, null);
		}

		return drawable;
	}

	public static Rect readPadding(byte[] chunk) {
		Rect rect = new Rect();
		if (NinePatch.isNinePatchChunk(chunk)) {
			// The four padding values are 32-bit ints at fixed offsets 12, 16, 20 and 24; for an
			// invalid chunk the Rect stays all zero.
			rect.left = readInt(chunk, 12);
			rect.right = readInt(chunk, 16);
			rect.top = readInt(chunk, 20);
			rect.bottom = readInt(chunk, 24);
		}
		return rect;
	}

	public static int readInt(byte[] chunk, int offset) {
		// Bytes are little-endian: 0x10, 0, 0, 0 at the offset give 16.
		int v = (chunk[offset + 0] & 0xff) << 0 | (chunk[offset + 1] & 0xff) << 8 | (chunk[offset + 2] & 0xff) << 16 | chunk[offset + 3] << 24;
		return v;
	}
}
