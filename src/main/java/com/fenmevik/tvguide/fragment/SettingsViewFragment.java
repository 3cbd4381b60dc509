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

/**
 * Fragment for the settings view. u inflates settings_view, stores the view and fragment in B_2.f
 * and B_2.e_2, and posts FragmentReadyTask(7) to "core". C asks FragmentController's settings to
 * apply. A posts a FragmentReadyTask with argument 1 instead.
 */
public final class SettingsViewFragment extends Fragment {
    @Override
    public final View u(final LayoutInflater inflater, final ViewGroup container) {
        Objects.requireNonNull(inflater);
        final View inflated_view = inflater.inflate(R.layout.settings_view, container, false);

        B_2.f = inflated_view;
        B_2.e_2 = this;

        TaskDispatcher.forThread("core").post(new FragmentReadyTask(7));

        return inflated_view;
    }

    @Override
    public final void C() {
        this.T = true;
        final FragmentController fragmentController = FragmentController.INSTANCE;
        // apply runs after T is set, each time C is called.
        FragmentController.INSTANCE.settings.apply();
    }

    @Override
    public final void A() {
        this.T = true;
        // Uses argument 1, unlike the 7 posted after inflation, and targets the same "core"
        // thread.
        TaskDispatcher.forThread("core").post(new FragmentReadyTask(1));
    }
}
