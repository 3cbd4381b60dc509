/*
 * Fragment for the FAQ modal. It inflates modal_faq, stores the view and fragment in B_2.f and
 * B_2.e_2, runs FragmentSetup.FAQ.show() and then posts FragmentReadyTask(7) to the "core" thread.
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

public final class FAQViewFragment extends Fragment
{
    @Override
    public final View u(final LayoutInflater inflater, final ViewGroup container)
    {
        Objects.requireNonNull(inflater);
        FragmentSetup fragmentSetup = FragmentSetup.FAQ;

        final View inflated_view = inflater.inflate(R.layout.modal_faq, container, false);
        B_2.f = inflated_view;
        B_2.e_2 = this;

        // show() runs only after B_2.f holds the new view, and before the ready task is posted.
        fragmentSetup.show();
        TaskDispatcher.forThread("core").post(new FragmentReadyTask(7));

        return inflated_view;
    }
}
