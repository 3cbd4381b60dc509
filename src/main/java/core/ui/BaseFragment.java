/*
 * Base for screen fragments: most helper getters forward to the screen that
 * Profile.getInstance().getContent() returns at call time, so a fragment acts on whichever screen
 * is current instead of holding its own. Two lazily built inner helpers sit on top of this.
 * AboutScreen replaces the layout with the about page and wires its buttons. ShareHelper shares
 * text, the app link or a captured view. When the signature is on, ShareHelper inflates a
 * signature block into the layout, captures the view a moment later and then removes the block, so
 * the signature shows only in the shared image.
 */
package core.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import java.util.Random;

import app.errors.ShareBuilder;
import app.preferences.PreferencesManager;
import resources.main.values.CoreDrawable;
import resources.main.values.CoreLayout;
import resources.main.values.CoreString;
import resources.main.values.CoreView;
import core.ui.dialog.ConfirmDialog;
import core.ui.dialog.DialogBuilder;
import core.ui.dialog.ListDialog;
import core.ui.dialog.ProgressDialogHelper;

public abstract class BaseFragment
{
	/**
	 * Created in the constructor and left null if that throws; AboutScreen and ShareHelper find
	 * every view through it, so they depend on it being non-null.
	 */
	public ViewFinder viewFinder;
	
	private AboutScreen aboutScreen;
	/**
	 * Null until getShareHelper builds it; one instance per fragment, so its signature setting
	 * carries over from one share to the next.
	 */
	private ShareHelper shareHelper = null;
	
	/**
	 * Run by showShareOptions when the user picks the matching list entry.
	 */
	public interface ShareAction
	{
		void perform();
	}

	protected class AboutScreen
	{
		/**
		 * Decodes the launcher icon and scales each side by 1.3, rounding to the nearest pixel; a
		 * 96-pixel side becomes round(124.8) = 125.
		 */
		private Bitmap createAboutBitmap()
		{
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), CoreDrawable.ic_launcher);
			
			Integer width = (int) Math.round(bitmap.getWidth() * 1.3);
			
			Integer height = (int) Math.round(bitmap.getHeight() * 1.3);
			
			bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
			
			return bitmap;
		}
		
		protected void show()
		{
			// The layout is set first because the view lookups below need the about page's views
			// to exist.
			setLayout(CoreLayout.core_screen_about);
			
			ActionBarHelper actionBar = getActionBar();
			
			actionBar.setTitleResource(CoreString.coreActionAbout);
			actionBar.setHomeAsUp(true);
			
			SearchMenu menu = getSearchMenu();
			
			// Only records the request; it takes effect once invalidateMenu has the activity
			// rebuild its options menu.
			menu.hideAll();
			
			menu.invalidateMenu();
			
			// The screen calls this through dispatchToListener and passes itself as target; here
			// the target is ignored and Profile's goBack runs.
			setListener(new BaseScreen.AttachListener()
				{
					public void onAttach(Object target)
					{
						Profile.getInstance().goBack();
					}
				});
			
			viewFinder.findImageView(CoreView.imageView1).setImageBitmap(createAboutBitmap());
			
			// The version comes from the package manager, or "1.0" when that lookup throws.
			viewFinder.findTextView(CoreView.textView1).setText(getResources().getString(CoreString.coreAboutVersion, getVersion()));
			
			viewFinder.findTextView(CoreView.textView2).setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View view)
					{
						// Opens a fixed web address in whatever app handles ACTION_VIEW for it.
						getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://studio.example/c")));
					}
				});
			
			viewFinder.findButton(CoreView.button1).setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View view)
					{
						Profile.getInstance().getContent().openTelegram();
					}
				});
			
			viewFinder.findButton(CoreView.button2).setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View view)
					{
						// openDeveloperPage turns spaces in the name into '+' and tries the
						// market: scheme before the web store page.
						Profile.getInstance().getContent().openDeveloperPage(getResources().getString(CoreString.appDeveloperName));
					}
				});
			
			viewFinder.findButton(CoreView.button3).setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View view)
					{
						// shareApp builds its own text and does not add the signature.
						getShareHelper().shareApp();
					}
				});
		}
	}
	
	protected class ShareHelper
	{
		/**
		 * Starts false, but the constructor switches it on, so signatures are on by default;
		 * setWithSignature turns them off.
		 */
		private boolean withSignature = false;
		
		private View signatureView = null;
		
		/**
		 * Id of the view group that shareScreen captures as a whole.
		 */
		private final int rootId = CoreView.coreViewGroupRoot;
		
		protected ShareHelper()
		{
			setWithSignature(true);
		}
		
		/**
			Retorna o logo escalonado para uma assinatura
		*/
		private Bitmap createLogo()
		{
			// Decodes the launcher icon and shrinks each side to 0.416 of its size; a 96-pixel
			// side becomes round(39.936) = 40.
			Bitmap logoBitmap = BitmapFactory.decodeResource(getResources(), CoreDrawable.ic_launcher);
			
			Integer width = (int) Math.round(logoBitmap.getWidth() * 0.416);
			
			Integer height = (int) Math.round(logoBitmap.getHeight() * 0.416);
			
			logoBitmap = Bitmap.createScaledBitmap(logoBitmap, width, height, true);
			
			return logoBitmap;
		}
		
		private String getSignatureText()
		{
			// Both entries are filled with a name and a link. addSignature splits the chosen one
			// on " -> ", so each format string must contain that separator for the second text
			// line to exist.
			String[] signature = new String[]{
					getResources().getString(CoreString.coreShareSignature1, getResources().getString(CoreString.appName), getResources().getString(CoreString.appUrl)),
					getResources().getString(CoreString.coreShareSignature2, getResources().getString(CoreString.appDeveloperName), getResources().getString(CoreString.appDeveloperUrl))
				};
			
			Random r = new Random();
			
			// nextInt(2) yields 0 or 1 with equal odds and picks again on every call, so two
			// signatures in a row can differ.
			int pos = r.nextInt(2);
			
			return signature[pos];
		}
		
		private void removeSignature()
		{
			// Layouts without a signature group are allowed; in that case there is nothing to
			// clear.
			if (!viewFinder.hasView(CoreView.coreViewGroupSignature))
				return;
			
			viewFinder.findViewGroup(CoreView.coreViewGroupSignature).removeAllViews();
		}
		
		private boolean isWithSignature()
		{
			return withSignature;
		}
		
		private void setSignatureView(View view)
		{
			signatureView = view;
		}
		
		public void shareImage(final View view, final ShareBuilder.StartListener startListener, final ShareBuilder.CompletionListener completionListener)
		{
			// A null view is ignored: no signature is added and ShareBuilder is never created, so
			// neither listener fires.
			if (view == null)
				return;
			
			setSignatureView(view);
			
			if (isWithSignature())
				addSignature();
			
			// The capture is posted 250 ms later on this thread's looper, which gives the newly
			// inflated signature time to be laid out and drawn into the image.
			new Handler().postDelayed(new Runnable()
					{
						public void run()
						{
							ShareBuilder shareBuilder = new ShareBuilder();
							
							shareBuilder.setTitleResource(CoreString.coreShareImageTitle);
							shareBuilder.setView(view);
							shareBuilder.setListeners(startListener, completionListener);
							shareBuilder.shareImage();
						}
					},
					250);
			
			// Removal is posted 1000 ms after the call, 750 ms after the capture, so the signature
			// stays on screen only around the capture.
			if (isWithSignature())
				new Handler().postDelayed(new Runnable()
					{
						public void run()
						{
							removeSignature();
						}
					},
					1000);
		}
		
		public void shareScreen(final ShareBuilder.StartListener startListener, final ShareBuilder.CompletionListener completionListener)
		{
			// If this lookup returns null, shareImage returns without sharing.
			View view = viewFinder.findView(rootId);
			
			shareImage(view, startListener, completionListener);
		}
		
		public void shareText(String text, int subjectResourceId)
		{
			// Only the subject is resolved from a resource; the text passes through unchanged
			// apart from the signature.
			shareTextWithTitle(text, getResources().getString(subjectResourceId));
		}
		
		public void shareTextWithTitle(String text, String subject)
		{
			// With the signature on, "Hi" becomes "Hi", then a line holding "-", then one randomly
			// chosen signature line.
			if (isWithSignature())
				text = new StringBuilder(text).append("\n").append("-").append("\n").append(getSignatureText()).toString();
			
			ShareBuilder shareBuilder = new ShareBuilder();
			
			shareBuilder.setTitleResource(CoreString.coreShareTitle);
			shareBuilder.setSubject(subject);
			shareBuilder.setText(text);
			shareBuilder.shareText();
		}
		
		/**
		 * Builds only the two-entry chooser; the work of each choice belongs to the ShareAction
		 * passed in.
		 */
		public void showShareOptions(final ShareAction asText, final ShareAction asImage)
		{
			ListDialog listDialog = new ListDialog();
			
			listDialog.setTitle(CoreString.coreSharePopupTitle);
			
			listDialog.addItem(CoreString.coreSharePopupAsText, new View.OnClickListener()
					{
						public void onClick(View view)
						{
							asText.perform();
						}
					});
			
			listDialog.addItem(CoreString.coreSharePopupAsImage, new View.OnClickListener()
					{
						public void onClick(View v)
						{
							asImage.perform();
						}
					});
			
			listDialog.show();
		}
		
		public void shareApp()
		{
			ShareBuilder shareBuilder = new ShareBuilder();
			
			shareBuilder.setTitleResource(CoreString.coreShareFriendTitle);
			shareBuilder.setSubject(getResources().getString(CoreString.coreShareFriendSubject, getResources().getString(CoreString.appName)));
			shareBuilder.setText(getResources().getString(CoreString.coreShareFriendText, getResources().getString(CoreString.appName), getResources().getString(CoreString.appUrl)));
			shareBuilder.shareText();
		}
		
		protected ShareHelper setWithSignature(boolean value)
		{
			withSignature = value;
			
			return this;
		}
		
		protected void addSignature()
		{
			// Clearing first means repeated shares never stack two signature blocks in the group.
			removeSignature();
			
			if (!viewFinder.hasView(CoreView.coreViewGroupSignature))
			{
				Log.w("Fragment.Share", "viewGroup de assinatura não encontrado");
				
				return;
			}
			
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			
			// With the group as parent, inflate attaches the block and returns the group itself,
			// which is why a separate ViewFinder is rooted at the result.
			View customView = inflater.inflate(CoreLayout.core_fragment_signature, viewFinder.findViewGroup(CoreView.coreViewGroupSignature));
			
			String[] signatureText = getSignatureText().split(" -> ");
			
			ViewFinder localFinder = new ViewFinder();
			
			localFinder.withRoot(customView);
			
			localFinder.setKeepRoot(true);
			
			// Text before the first " -> " goes to the first line and the next piece to the
			// second; for "A -> B -> C", C is dropped.
			localFinder.findTextView(CoreView.textView1).setText(signatureText[0]);
			localFinder.findTextView(CoreView.textView2).setText(signatureText[1]);
			localFinder.findImageView(CoreView.imageView1).setImageBitmap(createLogo());
		}
	}
	
	public BaseFragment()
	{
		// BaseScreen creates fragments by reflection with newInstance, which needs this
		// no-argument constructor. A ViewFinder failure is swallowed, leaving viewFinder null
		// instead of failing creation.
		try
		{
			viewFinder = new ViewFinder();
		}
		catch (Exception e)
		{
			this.viewFinder = null;
		}
	}
	
	protected AboutScreen getAboutScreen()
	{
		// Built on first use and reused afterwards.
		if (aboutScreen == null)
			this.aboutScreen = new AboutScreen();
		
		return aboutScreen;
	}
	
	protected BaseFragment setLayout(int layoutId)
	{
		// The screen detaches the ad banner before replacing the content view and starts it again
		// afterwards.
		Profile.getInstance().getContent().setLayout(layoutId);
		
		return this;
	}
	
	protected Activity getActivity()
	{
		// This getter and the ones below look up the current screen on every call instead of
		// caching it, so they follow screen changes made through Profile.
		return Profile.getInstance().getContent().getActivity();
	}
	
	protected ConfirmDialog createConfirmDialog()
	{
		return Profile.getInstance().getContent().createConfirmDialog();
	}
	
	protected BaseScreen getScreen()
	{
		return Profile.getInstance().getContent();
	}
	
	protected DialogBuilder createDialog()
	{
		return Profile.getInstance().getContent().createDialog();
	}
	
	protected SearchMenu getSearchMenu()
	{
		return Profile.getInstance().getContent().getSearchMenu();
	}
	
	protected Notification getNotification()
	{
		return Profile.getInstance().getContent().getNotification();
	}
	
	protected PreferencesManager getPreferences()
	{
		return Profile.getInstance().getContent().getPreferences();
	}
	
	protected ActionBarHelper getActionBar()
	{
		return Profile.getInstance().getContent().getActionBar();
	}
	
	protected ProgressDialogHelper getProgressDialog()
	{
		return Profile.getInstance().getContent().getProgressDialog();
	}
	
	protected Resources getResources()
	{
		return Profile.getInstance().getContent().getResources();
	}
	
	protected ShareHelper getShareHelper()
	{
		// One ShareHelper per fragment, so a setWithSignature(false) call stays in force for later
		// shares.
		if (shareHelper == null)
			shareHelper = new ShareHelper();
		
		return shareHelper;
	}
	
	protected Toaster createToaster()
	{
		return Profile.getInstance().getContent().createToaster();
	}
	
	protected String getVersion()
	{
		return Profile.getInstance().getContent().getVersionName();
	}
	
	protected BaseFragment setListener(BaseScreen.AttachListener listener)
	{
		// Stored on the screen, not on the fragment, so it replaces any listener the screen
		// already had.
		getScreen().setListener(listener);
		
		return this;
	}
	
	protected BaseFragment setCallback(BaseScreen.Callback callback)
	{
		getScreen().setCallback(callback);
		
		return this;
	}
}
