/*
 * Wraps an image given either as encoded bytes or as a decoded Bitmap and records its size,
 * orientation and format at construction. readMetadata reads only the bounds from bytes, takes
 * width and height from a Bitmap, and marks the image valid only when both dimensions are usable.
 * The bitmap loader and decoder helper receive this instance before the source is assigned.
 * toString lists either just the invalid flag or the full metadata with the source kind.
 */
package core.media;

import F4.e;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.google.android.gms.internal.ads.Ky;

import decoding.DecoderHelper;

import java.util.List;
import java.util.Locale;

import l4.i_2;

import loading.BitmapLoader;

import shared.Orientation;

import x4.f_2;

public final class Image {
   public Bitmap bitmap;
   public boolean valid;
   public byte[] bytes;
   /**
    * Length of the encoded bytes; it stays 0 for a Bitmap source, which leaves size out of
    * toString.
    */
   public int byteCount;
   public int width;
   public int height;
   public boolean logEnabled;
   public Orientation orientation = Orientation.SQUARE;
   /**
    * 1 by default, 2 for PNG and 3 for WebP, as readMetadata derives it from the MIME type.
    */
   public int format = 1;
   public final BitmapLoader lazyBitmapLoader;
   public final DecoderHelper decoderHelper;

   public Image(byte[] bytes) {
      this.lazyBitmapLoader = new BitmapLoader(this);
      this.decoderHelper = new DecoderHelper(this);
      this.bytes = bytes;
      this.readMetadata();
   }

   public Image(Bitmap bitmap) {
      this.lazyBitmapLoader = new BitmapLoader(this);
      this.decoderHelper = new DecoderHelper(this);
      this.bitmap = bitmap;
      this.readMetadata();
   }

   // reads size, orientation and format without decoding the pixels
   public final void readMetadata() {
      Bitmap bitmap = this.bitmap;
      byte[] bytes = this.bytes;
      int detectedFormat = 1;
      boolean empty;
      // With neither source set nothing is read, and the image stays invalid, square and format 1.
      if (bytes == null && bitmap == null) {
         empty = true;
      } else {
         empty = false;
      }

      Boolean present = empty;
      if ((empty ? null : present) != null) {
         BitmapFactory.Options options = new BitmapFactory.Options();
         // inJustDecodeBounds fills only outWidth, outHeight and outMimeType, without allocating
         // pixels.
         options.inJustDecodeBounds = true;
         if (bytes != null) {
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            this.byteCount = bytes.length;
         }

         // When both sources are set, the Bitmap's dimensions override those decoded from the
         // bytes.
         if (bitmap != null) {
            options.outWidth = bitmap.getWidth();
            options.outHeight = bitmap.getHeight();
         }

         int outWidth = options.outWidth;
         if (outWidth != 0) {
            int outHeight = options.outHeight;
            // BitmapFactory reports a decoding error with outWidth -1, and 0 means no size was
            // found.
            if (outHeight != 0 && outWidth != -1) {
               this.valid = true;
               this.width = outWidth;
               this.height = outHeight;
               Orientation detectedOrientation;
               // 1920 by 1080 gives LANDSCAPE, 1080 by 1920 gives PORTRAIT, and equal sides give
               // SQUARE.
               if (outWidth > outHeight) {
                  detectedOrientation = Orientation.LANDSCAPE;
               } else if (outHeight > outWidth) {
                  detectedOrientation = Orientation.PORTRAIT;
               } else {
                  detectedOrientation = Orientation.SQUARE;
               }

               this.orientation = detectedOrientation;
               // A Bitmap-only source gets no MIME type here, so its format stays 1.
               String mimeType = options.outMimeType;
               if (mimeType != null) {
                  Locale locale = Locale.ROOT;
                  f_2.d(locale, "ROOT");
                  String lowerMimeType = mimeType.toLowerCase(locale);
                  f_2.d(lowerMimeType, "this as java.lang.String).toLowerCase(locale)");
                  if (e.T(lowerMimeType, "png", false)) {
                     detectedFormat = 2;
                  } else if (e.T(lowerMimeType, "webp", false)) {
                     detectedFormat = 3;
                  }

                  this.format = detectedFormat;
               }
            }
         }
      }

   }

   public final void log(String message) {
      boolean enabled = this.logEnabled;
      Boolean flag = enabled;
      if (!enabled) {
         flag = null;
      }

      // Messages go to Android's debug log under the class name only when logEnabled is set.
      if (flag != null) {
         String tag = Image.class.getName();
         f_2.e(message, "message");
         Log.d(tag, message);
      }

   }

   @Override
   public String toString() {
      List parts = i_2.Q(super.toString());
      // An invalid image prints only isValid=false; size is added only when byteCount is positive.
      if (!this.valid) {
         parts.add("isValid=" + this.valid);
      } else {
         parts.add("width=" + this.width);
         parts.add("height=" + this.height);
         parts.add("orientation=" + this.orientation);
         parts.add("format=".concat(Ky.t(this.format)));
         int size = this.byteCount;
         Number number = size;
         if (size <= 0) {
            number = null;
         }

         if (number != null) {
            parts.add("size=" + number.intValue());
         }

         parts.add("origem=".concat(this.bytes != null ? "Array de bytes" : "Bitmap"));
      }

      return l4.h.a0(parts, null, null, null, null, 63);
   }
}
