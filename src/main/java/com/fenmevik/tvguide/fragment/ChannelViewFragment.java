/*
 * Fragment for the channel-list modal. u inflates the layout, publishes the view and fragment
 * through B_2.f and B_2.e_2, and posts FragmentReadyTask(7) to "core". C shows
 * FragmentController's channelView.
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

public final class ChannelViewFragment extends Fragment
{
    @Override
    public final View u(final LayoutInflater inflater, final ViewGroup container)
    {
        x4.f_2.e(inflater, "inflater");
        // attachToRoot is false, so the caller attaches the returned view. The static fields below
        // are overwritten by whichever fragment inflates next.
        final View inflated_view = inflater.inflate(R.layout.layout_modal_channel_list, container, false);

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
        FragmentController.INSTANCE.channelView.show();
    }
}
