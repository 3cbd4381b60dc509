/*
 * Fragment for the reminder list. u inflates reminder_list, publishes the view and fragment
 * through B_2 and posts FragmentReadyTask(7) to "core". C sets the menu items to p_2.q and
 * reschedules reminders, reporting any failure on the message bar.
 */
package com.fenmevik.tvguide.fragment;

import task.FragmentReadyTask;

import controller.FragmentController;

import dispatch.TaskDispatcher;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.gms.internal.play_billing.B_2;

import com.fenmevik.tvguide.R;

import manager.MenuState;
import manager.MessageBar;

import reminder.ReminderScheduler;

import l4.p_2;

public final class ReminderListFragment extends Fragment
{
    @Override
    public final View u(final LayoutInflater inflater, final ViewGroup container)
    {
        x4.f_2.e(inflater, "inflater");

        final View inflated_view = inflater.inflate(R.layout.reminder_list, container, false);

        B_2.f = inflated_view;
        B_2.e_2 = this;

        TaskDispatcher.forThread("core").post(new FragmentReadyTask(7));

        return inflated_view;
    }

    @Override
    public final void C()
    {
        this.T = true;
        final FragmentController fragmentController = FragmentController.INSTANCE;

        // getClass() throws a NullPointerException when reminderList is null, so the rest of C
        // runs only with it present.
        fragmentController.reminderList.getClass();
        MenuState.INSTANCE.setItems(p_2.q);
        // A failing reschedule does not propagate. Any Exception is caught, and the message bar
        // shows id 2131296733, the same id MainActivity passes to ShowPermissionsTask.
        try
        {
            ReminderScheduler.reschedule();
        }
        catch (Exception e)
        {
            MessageBar messageBar = MessageBar.INSTANCE;
            messageBar.show(2131296733);
        }
    }
}
