/*
 * Checks ConfirmDialog, which opens on AppConfig.context; setUp points that at a freshly set-up
 * AppCompatActivity before each test. One test expects show() to fail without a message. The other
 * shows the dialog with only a message, clicks the positive button, and idles the looper so the
 * dismissal takes effect before isShowing is read.
 */
package core.ui.dialog;

import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import app.loader.AppConfig;

/**
 * The confirm dialog, opened on an activity that is AppConfig.context.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest
{
	@Before
	public void setUp()
	{
		AppConfig.context = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
	}

	@Test(expected = app.loader.AppException.class)
	public void confirmDialogWithoutMessageIsNotShown()
	{
		new ConfirmDialog().show();
	}

	@Test
	public void confirmDialogWithOnlyAMessageClosesOnYes()
	{
		new ConfirmDialog().setMessage("Mensagem").show();
		// Robolectric keeps the most recently shown AlertDialog, which is the one show() just
		// opened.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());
	}
}
