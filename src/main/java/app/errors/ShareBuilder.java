/*
 * Builds and launches Android share choosers, either for plain text or for a JPEG capture of a
 * view, set up through chained setters. shareText starts the chooser at once. shareImage fires the
 * start listener, then after 250 ms draws the view, writes the JPEG to a fixed-named file and
 * opens the chooser, and after 500 ms fires the completion listener. A title is required by both
 * calls, and text or a view by the matching one. Listener events carry this builder and a
 * ViewFinder rooted at its view.
 */
package app.errors;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.View;

import app.loader.AppConfig;
import app.loader.AppException;

import core.ui.Profile;
import core.ui.ViewFinder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Compartilha textos e capturas de tela da view informada
 */
public class ShareBuilder {
	/**
	 * Either listener may be null, and then its notification is skipped.
	 */
	private CompletionListener completionListener;
	private StartListener startListener;

	private File imageFile;
	private String subject;
	private String text;
	private String title;
	private View view;
	
	public interface CompletionListener {
	    void onCompletion(Object source, CompletionEvent event);
	}
	public interface StartListener {
	    void onStart(Object source, StartEvent event);
	}
	/**
	 * Inner class, so it needs an enclosing ShareBuilder, but getView reads the view of the
	 * builder passed in. The ViewFinder gets a root only when a view is set, so in shareText
	 * without a view it has no root.
	 */
	public class CompletionEvent {
		private ShareBuilder share;
		public ViewFinder state;
		
		public CompletionEvent(ShareBuilder share) {
			super();
			storeShare(share);
			state = new ViewFinder();
			if (getView() != null) {
				state.withRoot(getView());
				state.setRequireVisible(true);
			}
		}
		private void storeShare(ShareBuilder value) {
			share = value;
		}
		public ShareBuilder getShare() {
			return share;
		}
		public View getView() {
			return getShare().getView();
		}
	}
	public class StartEvent {
		private ShareBuilder share;
		public ViewFinder state;
		
		public StartEvent(ShareBuilder share) {
			super();
			storeShare(share);
			state = new ViewFinder();
			if (getView() != null) {
				state.withRoot(getView());
				state.setRequireVisible(true);
			}
		}
		private void storeShare(ShareBuilder value) {
			share = value;
		}
		public ShareBuilder getShare() {
			return share;
		}
		public View getView() {
			return getShare().getView();
		}
	}
	
	/**
	 * The capture is compressed to JPEG at quality 90 in memory first. createShareFile is used
	 * only to pick the folder: its generated file is deleted and a fixed name in the same folder
	 * is used instead, so each screenshot replaces the last one.
	 */
	private void saveScreenshot() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		captureView().compress(Bitmap.CompressFormat.JPEG, 90, bytes);
		File file = FileUtils.ShareHelper.createShareFile("screenshot", "jpg");
		file.delete();
		file = new File(file.getParentFile(), "acmesoft-screenshot.jpg");
		file.delete();
		storeImageFile(file);
	    FileOutputStream writer = null;
		// Any failure to open or write the file becomes an AppException without a message; the
		// stream is closed in finally either way.
		try {
			writer = new FileOutputStream(file);
			try {
				writer.write(bytes.toByteArray());
			} catch (Exception e) {
				throw new AppException();
			}
		} catch (Exception e) {
			throw new AppException();
		} finally {
			try {
				if (writer != null)
					writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Desenha a view em um objeto BitMap e retorna
	 */
	private Bitmap captureView() {
		View view = getView();
        // The bitmap takes the view's current size, and ARGB_8888 uses 4 bytes per pixel, e.g.
        // 1080x1920 needs about 8.3 MB. A view with zero width or height makes createBitmap throw.
        Bitmap bmp = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        view.draw(canvas);
        return bmp;
	}
	
	private File getImageFile() {
		return imageFile;
	}
	
	private CompletionListener getCompletionListener() {
		return completionListener;
	}

	private StartListener getStartListener() {
		return startListener;
	}
	
	private String getSubject() {
		return subject;
	}
	private String getText() {
		return text;
	}
	private String getTitle() {
		return title;
	}
	private View getView() {
		return view;
	}

	private void notifyCompletion() {
		if (getCompletionListener() != null) {
			// A new event is built on each notification, so its ViewFinder reflects the view at
			// that moment.
			getCompletionListener().onCompletion(this, new CompletionEvent(this));
		}
	}

	private void notifyStart() {
		if (getStartListener() != null) {
			getStartListener().onStart(this, new StartEvent(this));
		}
	}

	private void storeImageFile(File value) {
		imageFile = value;
	}
	private ShareBuilder storeCompletionListener(CompletionListener value) {
		completionListener = value;
		return this;
	}

	private ShareBuilder storeStartListener(StartListener value) {
		startListener = value;
		return this;
	}

	private void storeSubject(String value) { 
		subject = value;
	}

	private void storeText(String value) { 
		text = value;  
	}
	private void storeTitle(String value) {
		title = value;
	}
	public ShareBuilder setTitleResource(int resourceId) {
		// The string is resolved through Profile's current context, not AppConfig.context.
		setTitle(Profile.getInstance().getCurrent().getContext().getString(resourceId));
		return this;
	}
	public ShareBuilder setTitle(String value) {
		storeTitle(value);
		return this;
	}
	public ShareBuilder setView(View value) {
		view = value;
		return this;
	}
	
	public ShareBuilder shareImage() {
		// Title and view are both checked before any listener fires. The title is the chooser's.
		if (getTitle() == null) 
			throw new AppException("title não definido");
		if (getView() == null) 
			throw new AppException("view não defindia");
		notifyStart();
		// The view is captured 250 ms after notifyStart, so a change a start listener made to the
		// view has time to draw before capture.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				saveScreenshot();
				FileUtils.ShareHelper.share(getTitle(), getImageFile(), "image/jpeg");
			}
		}, 250);
		// Both delays count from this call, so completion fires about 250 ms after the chooser
		// opens, whatever the user then picks.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				notifyCompletion();
			}
		}, 500);
		return this;
	}
	
	public ShareBuilder shareText() {
		if (getTitle() == null) 
			throw new AppException("title não definido");
		if (getText() == null) 
			throw new AppException("text não definido");
		notifyStart();
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, getText());
		if (getSubject() != null)
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, getSubject());
		sendIntent.setType("text/plain");
		AppConfig.context.startActivity(Intent.createChooser(sendIntent, getTitle()));
		// Completion is notified as soon as startActivity returns, before the user chooses a
		// target.
		notifyCompletion();
		return this;
	}

	/**
	 * Passing null for either listener clears it.
	 */
	public ShareBuilder setListeners(StartListener onStart, CompletionListener onComplete) {
		storeStartListener(onStart);
		storeCompletionListener(onComplete);
		return this;
	}
	
	public ShareBuilder setSubject(String subject) {
		storeSubject(subject);
		return this;
	}
	
	public ShareBuilder setText(String value) {
		storeText(value);
		return this;
	}
	
	
}
