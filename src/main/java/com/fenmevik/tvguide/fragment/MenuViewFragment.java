/*
 * Fragment for the menu modal. It inflates modal_menu, stores the view and fragment in B_2.f and
 * B_2.e_2, calls FragmentSetup.MENU.show() and posts FragmentReadyTask(7) to "core".
 */
package com.fenmevik.tvguide.fragment;

import task.FragmentReadyTask;

import setup.FragmentSetup;

import dispatch.TaskDispatcher;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.gms.internal.play_billing.B_2;

import com.fenmevik.tvguide.R;

public final class MenuViewFragment extends Fragment
{
    @Override
    public final View u(final LayoutInflater inflater, final ViewGroup container)
    {
        x4.f_2.e(inflater, "inflater");
        FragmentSetup fragmentSetup = FragmentSetup.MENU;

        final View inflated_view = inflater.inflate(R.layout.modal_menu, container, false);
        B_2.f = inflated_view;
        B_2.e_2 = this;

        // show() is called after B_2.f holds this view and before the ready task is queued.
        fragmentSetup.show();
        TaskDispatcher.forThread("core").post(new FragmentReadyTask(7));

        return inflated_view;
    }
}
