/*
 * Fragment for the grid list. u inflates grid_list, publishes the view and fragment through B_2
 * and posts FragmentReadyTask(7) to "core". C loads FragmentController's gridList. A restores
 * GridState when the current name matches this fragment, then shows the message bar if one exists.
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

import manager.GridState;
import manager.MessageBar;

import java.util.LinkedHashMap;
import java.util.Objects;

public final class GridListFragment extends Fragment
{
    @Override
    public final View u(LayoutInflater inflater, ViewGroup container) {
        Objects.requireNonNull(inflater);
        final View inflated_view = inflater.inflate(R.layout.grid_list, container, false);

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
        FragmentController.INSTANCE.gridList.load();
    }

    @Override
    public final void A()
    {
        this.T = true;

        LinkedHashMap fragments = GridState.fragments;
        // currentName() must not return null, since equals is called on its result. restore runs
        // only when that name is exactly "GridListFragment".
        if (GridState.currentName().equals("GridListFragment"))
        {
            GridState.restore();
        }

        MessageBar messageBarInstance = MessageBar.INSTANCE;
        final View messageBar = MessageBar.getView();
        // The message bar view may be absent, so it is made visible only when getView returns one.
        if (messageBar != null)
        {
            messageBar.setVisibility(View.VISIBLE);
        }
    }
}
