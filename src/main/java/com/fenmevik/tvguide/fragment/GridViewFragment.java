/*
 * Fragment for the grid view. u inflates grid_view, stores the view and fragment in B_2.f and
 * B_2.e_2, and posts FragmentReadyTask(7) to "core". C asks FragmentController's gridView to
 * redraw.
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

public final class GridViewFragment extends Fragment
{
    @Override
    public final View u(final LayoutInflater inflater, final ViewGroup container)
    {
        Objects.requireNonNull(inflater);
        final View inflated_view = inflater.inflate(R.layout.grid_view, container, false);

        // The assignments come before the task is posted, and the next fragment that inflates
        // replaces them.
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
        FragmentController.INSTANCE.gridView.redraw();
    }
}
