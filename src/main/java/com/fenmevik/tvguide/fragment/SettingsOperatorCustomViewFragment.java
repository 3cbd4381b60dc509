/*
 * Fragment for the custom-operator modal. It inflates modal_operator_custom, stores the view and
 * fragment in B_2.f and B_2.e_2, calls FragmentSetup.OPERATOR_CUSTOM.show() and then posts
 * FragmentReadyTask(7) to the "core" thread.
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

import java.util.Objects;

public final class SettingsOperatorCustomViewFragment extends Fragment
{
    @Override
    public final View u(final LayoutInflater inflater, final ViewGroup container)
    {
        Objects.requireNonNull(inflater);
        FragmentSetup fragmentSetup = FragmentSetup.OPERATOR_CUSTOM;

        final View inflated_view = inflater.inflate(R.layout.modal_operator_custom, container, false);
        B_2.f = inflated_view;
        B_2.e_2 = this;

        // show() is called after the static view field is updated, so it follows this fragment's
        // view.
        fragmentSetup.show();
        TaskDispatcher.forThread("core").post(new FragmentReadyTask(7));

        return inflated_view;
    }
}
