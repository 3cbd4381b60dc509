/*
 * Fragment built on the shared modal_list layout. u inflates the view, stores it and the fragment
 * in B_2.f and B_2.e_2, and posts FragmentReadyTask(7) to "core". C calls show on
 * FragmentController's genderView.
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

import java.util.Objects;

public final class GenderViewFragment extends Fragment
{
    @Override
    public final View u(final LayoutInflater inflater, final ViewGroup container)
    {
        Objects.requireNonNull(inflater);
        final View inflated_view =
            inflater.inflate(R.layout.modal_list, container, false);

        // These static fields are shared by every fragment here, so they hold whichever fragment
        // inflated most recently.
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
        // Sets T first, then shows genderView.
        FragmentController.INSTANCE.genderView.show();
    }

}
