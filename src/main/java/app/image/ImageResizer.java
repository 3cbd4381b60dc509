package app.image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.view.Display;

import app.loader.AppConfig;
import app.loader.AppException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * This class has important peculiarities. 
 * 1. Scaling methods: resize vs resizeAndCrop.
 *  - resize = image in original proportions 
 *  - resizeAndCrop = image with exactly given size (cropped as necessary) 
 *
 *  Note1: If the width of one image is equal to the height of image, the image is square 
 *  Note2: If one dimension is set to zero, the other must be set to a nonzero value (cannot be zero)
 *  
 *  2. Screen scaling settings
 *  By default, the image resizing will not scale to screen automatically.
 *  However you can use the method configure(divisor, quality) to set the automatic scaling.
 *  The requested size is then multiplied by the screen width divided by the divisor.
 *   
 */
public class ImageResizer {

	private File sourceFile;
	private int divisor;
	private boolean temporary;
	private int width;
	private int height;
	private Orientation orientation;

	private void setOrientation(Orientation orientation) {
		this.orientation = orientation;
	}

	private void setWidth(int width) {
		this.width = width;
	}

	private void setHeight(int height) {
		this.height = height;
	}

	private void setSourceFile(File file) {
		this.sourceFile = file;
	}

	private File getSourceFile() {
		return sourceFile;
	}

	private void setDivisor(int value) {
		this.divisor = value;
	}

	private int getDivisor() {
		return divisor;
	}

	private void setTemporary(boolean value) {
		this.temporary = value;
	}

	private boolean isTemporary() {
		return temporary;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * Decodes only the header (inJustDecodeBounds), not the pixels. BitmapFactory reports -1 when
	 * the file cannot be decoded, and a zero side is rejected too.
	 */
	private void readBounds() {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(getSourceFile().getAbsolutePath(), o);

		int width = o.outWidth;
		int height = o.outHeight;

		if (width == 0 || height == 0 || width == -1) {
			throw new AppException("Input file is not valid image format");
		}

		setWidth(width);
		setHeight(height);
		if (getWidth() == getHeight()) {
			setOrientation(Orientation.SQUARE);
		} else {
			setOrientation(getWidth() > getHeight() ? Orientation.LANDSCAPE : Orientation.PORTRAIT);
		}
	}

	// Scales the requested size by screen width / divisor; no scaling when the divisor is 0
	private int[] scaleByScreen(int width, int height) {
		if (getDivisor() == 0) {
			return new int[] { width, height };
		}

		// Example: a screen width of 1080 and a divisor of 360 give a ratio of 3, so a requested
		// 100x50 becomes 300x150.
		double ratio = new ScreenSize().getWidth() / (double) getDivisor();

		int scaledWidth = (int) Math.round(width * ratio);
		int scaledHeight = (int) Math.round(height * ratio);

		return new int[] { scaledWidth, scaledHeight };
	}

	@Override
	protected void finalize() {
		try {
			super.finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}

		// The source file is deleted only when it is marked temporary.
		if (isTemporary() && getSourceFile().exists()) {
			getSourceFile().delete();
		}		
	}

	public Orientation getOrientation() {
		return orientation;
	}

	public ResizedImage resize(int width, int height) {

		if (width <= 0 && height <= 0) {
			throw new AppException();
		}
		
		// A zero side becomes twice the other. For example, resize(0, 200) is treated as 400x200.
		if (width == 0) {
			width = height * 2;
		} 
		
		if (height == 0) {
			height = width * 2;
		}

		double scale = 0.0d;
		int[] scaledSize = scaleByScreen(width, height);
		int scaledWidth = scaledSize[0];
		int scaledHeight = scaledSize[1];
		// Landscape fits the scaled width and portrait fits the scaled height; the other side
		// follows the source aspect ratio. A 2000x1000 source with a scaled width of 500 gives
		// scale 0.25, so 500x250.
		if (getOrientation() == Orientation.LANDSCAPE) {
			// Get ratio of final width and width of source. 
			scale = scaledWidth / (double) getWidth(); 
		}

		if (getOrientation() == Orientation.PORTRAIT) {
			// Get ratio of final height and height of source. 
			scale = scaledHeight / (double) getHeight(); 
		}

		// For a square source, the smaller of the two requested sides decides the scale.
		if (getOrientation() == Orientation.SQUARE) {
			if(scaledWidth > scaledHeight) {
				scale = scaledHeight / (double) getHeight(); 
			} else {
				scale = scaledWidth / (double) getWidth(); 
			}			
		}

		final int finalWidth = (int) Math.round(getWidth() * scale);
		final int finalHeight = (int) Math.round(getHeight() * scale);

		final Bitmap source = BitmapFactory.decodeFile(getSourceFile().getAbsolutePath());

		final Bitmap scaledBitmap = Bitmap.createScaledBitmap(source, finalWidth, finalHeight, true);

		return new ResizedImage(scaledBitmap);
	}

	public ResizedImage resizeAndCrop(int width, int height) {

		if (width <= 0 || height <= 0) {
			throw new AppException();
		}
		
		int[] scaledSize = scaleByScreen(width, height);
		int scaledWidth = scaledSize[0];
		int scaledHeight = scaledSize[1];

		double scale = 0.0d;
		
		// Get scale by width
		scale = scaledWidth / (double) getWidth(); 

		int finalWidth = (int) Math.round(getWidth() * scale);
		int finalHeight = (int) Math.round(getHeight() * scale);
		
		// If the size is small for the target size, scale by height instead
		if(finalWidth < scaledWidth || finalHeight < scaledHeight) {
			// The image must cover the target in both directions. A 1000x500 source with a 200x200
			// target scales by width to 200x100, which is too short, so it scales by height (0.4)
			// to 400x200 instead.
			scale = scaledHeight / (double) getHeight();		
		}

		finalWidth = (int) Math.round(getWidth() * scale);
		finalHeight = (int) Math.round(getHeight() * scale);
		
		// Rounding can still leave one side short of the target; the crop below needs both sides
		// at least the target size.
		if(finalWidth < scaledWidth || finalHeight < scaledHeight) {
			throw new AppException();
		}

		final Bitmap source = BitmapFactory.decodeFile(getSourceFile().getAbsolutePath());

		final Bitmap scaledBitmap = Bitmap.createScaledBitmap(source, finalWidth, finalHeight, true);
		
		final int offsetX = (finalWidth > scaledWidth) ?  (finalWidth - scaledWidth) / 2 : 0; // Center crop
		final int offsetY = (finalHeight > scaledHeight) ?  (finalHeight - scaledHeight) / 2 : 0;
		
		// For the 400x200 example, offsetX is 100 and the crop is exactly 200x200.
		final Bitmap croppedBitmap = Bitmap.createBitmap(scaledBitmap, offsetX, offsetY, scaledWidth, scaledHeight);				

		return new ResizedImage(croppedBitmap);
	}	

	public ImageResizer load(File imageFile) {
		// Files passed to load are never marked temporary, so finalize leaves them in place.
		setTemporary(false);
		
		setSourceFile(imageFile);
		
		// Load the image information
		readBounds();

		return this;
	}

	/**
	 * A divisor of 0 turns off screen scaling.
	 */
	public ImageResizer configure(int divisor, int jpegQuality) {
		setDivisor(divisor);
		noOp(jpegQuality);
		return this;
	}
	
	public enum Orientation {
		LANDSCAPE, PORTRAIT, SQUARE
	}

	public enum ImageFormat {
		JPEG, PNG, WEBP
	}
	
	public static class ScreenSize {

		/**
		 * Static and shared by all instances. It is measured once by the first constructor and
		 * falls back to 100x100 if the context is not an Activity or the lookup fails.
		 */
		private static int[] cachedSize;

		private int[] getCachedSize() {
			return cachedSize;
		}

		private void setCachedSize(int[] screenSize) {
			ScreenSize.cachedSize = screenSize;
		}

		public ScreenSize() {

			if (getCachedSize() == null) {
				measureScreen();
			}
		}

		private void measureScreen() {
			int screenX = 100;
			int screenY = 100;
			try {
				Activity context = (Activity) AppConfig.context;
				Display display = context.getWindowManager().getDefaultDisplay();
				Point size = new Point();
				display.getSize(size);
				screenX = size.x;
				screenY = size.y;
			} catch (Exception e) {
				e.printStackTrace();
			}
			setCachedSize(new int[] { screenX, screenY });
		}

		public int getWidth() {
			return getCachedSize()[0];
		}

	}
	
    public class ResizedImage {

        private Bitmap bitmap;

        private ResizedImage(Bitmap theBitmap) {
            setBitmap(theBitmap);
        }

        private void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }
        
        /**
         * Defaults to WEBP at quality 100.
         */
        public ImageResizer save(File target) {
        	return save(target, ImageResizer.ImageFormat.WEBP, 100);
        }

        public ImageResizer save(File target, ImageResizer.ImageFormat imageFormat, int quality) {

        	// Quality must be in range 1..100
        	if(quality < 1 || quality > 100) {
        		throw new AppException();
        	}
        	
            // Any value other than WEBP or JPEG, including null, is saved as PNG.
            Bitmap.CompressFormat format = (imageFormat == ImageResizer.ImageFormat.WEBP 
            		? Bitmap.CompressFormat.WEBP : (imageFormat == ImageResizer.ImageFormat.JPEG 
            				? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG) );

            // Save the image
            if(target.exists()) {
            	// An existing target is deleted first; otherwise its parent directories are
            	// created.
            	target.delete();
            } else {
            	target.getParentFile().mkdirs();
            }
            
            FileOutputStream fos = null;
	    	try {
				fos = new FileOutputStream(target);
				if (!getBitmap().compress(format, quality, fos)) {
					throw new IOException("Image not written: " + target);
				}
			} catch (Exception e) {
				throw new AppException(e.getMessage(), e.getStackTrace());
		    } finally {
		       if (fos != null) {
		          try {
		        	  fos.close();
		          } catch (IOException e) {
		        	  e.printStackTrace();
		          }
		       }
			}
	    	
	    	// Returns the outer resizer so calls can be chained.
	    	return ImageResizer.this;

        }        
    }
    
    private void noOp(int value) {
    	
	}    
}
