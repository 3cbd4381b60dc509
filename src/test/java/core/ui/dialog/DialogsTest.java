package core.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.fenmevik.tvguide.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import app.loader.AppConfig;

/**
 * The confirm and list dialogs, opened on an activity that is AppConfig.context.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest
{
	private final List<String> clicks = new ArrayList<>();

	@Before
	public void setUp()
	{
		AppConfig.context = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
	}

	@Test
	public void confirmDialogShowsYesNoAndPositiveReachesListener()
	{
		new ConfirmDialog()
				.setTitle5(R.string.coreActionAbout)
				.setMessage2("Remove it?")
				.setPositiveListener(new ConfirmDialog.ConfirmListener()
				{
					public void onConfirm(Object sender, DialogInterface dialog, int which)
					{
						clicks.add("yes " + which);
					}
				})
				.show6();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("About", shadowOf(dialog).getTitle().toString());
		assertEquals("Remove it?", shadowOf(dialog).getMessage().toString());
		assertEquals("Yes", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals("No", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

		// Without a negative listener "No" only closes the dialog.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(List.of("yes " + DialogInterface.BUTTON_POSITIVE), clicks);
	}

	@Test(expected = app.loader.AppException.class)
	public void confirmDialogWithoutMessageIsNotShown()
	{
		new ConfirmDialog().show6();
	}

	@Test
	public void listDialogShowsItemsAndClickReachesItsListener()
	{
		new ListDialog()
				.setTitle9(R.string.coreSharePopupTitle)
				.addItem(R.string.coreSharePopupAsText, new View.OnClickListener()
				{
					public void onClick(View view)
					{
						clicks.add("text");
					}
				})
				.addItem("Other", new View.OnClickListener()
				{
					public void onClick(View view)
					{
						clicks.add("other");
					}
				})
				.show8();

		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Share", dialog.getTitle().toString());
		assertEquals("As text", dialog.getItems()[0].toString());
		assertEquals("Other", dialog.getItems()[1].toString());

		dialog.clickOnItem(1);
		assertEquals(List.of("other"), clicks);
	}
}
