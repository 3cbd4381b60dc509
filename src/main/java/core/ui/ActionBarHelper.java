/*
 * Wires the action bar's home button and title for the screen that Profile currently shows.
 * Choosing a navigation target rebuilds one menu listener and registers it under the platform home
 * id, so a tap either opens the "main" screen or goes back. Both paths do nothing while the
 * current view state forbids navigation.
 */
package core.ui;

import android.annotation.SuppressLint;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import base.text.Strings;

public class ActionBarHelper {

    /**
     * Chooses what the home button does: HOME opens the "main" screen and BACK calls Profile's
     * goBack.
     */
    public enum NavigationTarget {

        BACK,
        HOME

    }

    private boolean homeAsUp;
    private NavigationTarget target;

    /**
     * setTarget already runs updateMenu, so building a helper registers the home listener twice,
     * both times for HOME.
     */
    public ActionBarHelper() {
        setActive(true);
        setTarget(NavigationTarget.HOME);
        updateMenu();
    }

    private NavigationTarget getTarget() {
        return target;
    }

    /**
     * Builds a listener only for the current target and adds it to the search menu under
     * getHomeMenuId(). It has to run again after every target change, which setTarget does.
     */
    protected void updateMenu() {
        SearchMenu.MenuItemListener listener = null;
        if (getTarget() == NavigationTarget.HOME) {
            listener = new SearchMenu.MenuItemListener() {
                @Override
                public void onMenuItem(Object menu, MenuItem menuItem) {
                    if (!Profile.getInstance().getContent().getViewState().canNavigate()) {
                        return;
                    }
                    Profile.getInstance().navigate("main");
                }
            };
        }
        final SearchMenu.MenuItemListener homeListener = listener;
        if (getTarget() == NavigationTarget.BACK) {
            listener = new SearchMenu.MenuItemListener() {
                @Override
                public void onMenuItem(Object menu, MenuItem menuItem) {
                    if (!Profile.getInstance().getContent().getViewState().canNavigate()) {
                        return;
                    }
                    Profile.getInstance().goBack();
                }
            };
        }
        // A target other than BACK falls back to the HOME listener built above.
        listener = (listener == null ? homeListener : listener);
        Profile.getInstance().getContent().getSearchMenu().addAction(getHomeMenuId(), listener);
    }

    /**
     * Needs the activity to have a support action bar, because the setters below call it directly.
     */
    public ActionBar getActionBar() {
        return Profile.getInstance().getContent().getActivity().getSupportActionBar();
    }

    public boolean isHomeAsUp() {
        return homeAsUp;
    }

    public void setActive(boolean active) {

    }

    public ActionBarHelper setTarget(NavigationTarget target) {
        this.target = target;
        updateMenu();
        return this;
    }

    /**
     * The action bar is updated before the field, so isHomeAsUp only reports a value that has been
     * applied.
     */
    public ActionBarHelper setHomeAsUp(boolean homeAsUp) {
        getActionBar().setDisplayHomeAsUpEnabled(homeAsUp);
        this.homeAsUp = homeAsUp;
        return this;
    }

    /**
     * The subtitle is cleared so one left over from an earlier screen is not shown under the new
     * title.
     */
    public ActionBarHelper setTitleResource(int titleResId) {
        getActionBar().setTitle(Strings.get(titleResId));
        getActionBar().setSubtitle(null);
        return this;
    }

    public ActionBarHelper setTitle(String title) {
        getActionBar().setTitle(title);
        getActionBar().setSubtitle(null);
        return this;
    }

    public ActionBarHelper setTitleAndSubtitle(String title, String subtitle) {
        getActionBar().setTitle(title);
        getActionBar().setSubtitle(subtitle);
        return this;
    }

    @SuppressLint("InlinedApi")
    public int getHomeMenuId() {
        return android.R.id.home;
    }

}
