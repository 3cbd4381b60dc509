/*
 * Queues visibility changes and click actions for the options menu and applies them when
 * onPrepareMenu receives the menu. hideAll, showAll and hideItems only record flags or per-item
 * states. invalidateMenu asks the activity to rebuild its menu, and onPrepareMenu then applies the
 * queue in a fixed order and clears it. The menu from the last preparation is kept so
 * getSearchView and collapseSearch can reach the search item named by resourceId.
 */
package core.ui;

import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;

import app.loader.AppConfig;
import app.loader.AppException;

public class SearchMenu
{
	/**
		frente a esta implementação, não poderá haver itens com mesmo resource ID
	*/
	
	private class MenuItemState
	{
		private int itemId;
		private boolean visible;
		
		public MenuItemState(int itemId, boolean visible)
		{
			setItemId(itemId);
			setVisible(visible);
		}
		
		private void setVisible(boolean visible)
		{
			this.visible = visible;
		}
		
		private void setItemId(int itemId)
		{
			this.itemId = itemId;
		}
		
		public int getItemId()
		{
			return itemId;
		}
		
		public boolean isVisible()
		{
			return visible;
		}
	}
	
	public class MenuItemAction
	{
		private int itemId;
		private MenuItemListener listener;
		
		public MenuItemAction(int itemId, MenuItemListener listener)
		{
			setItemId(itemId);
			setListener(listener);
		}
		
		private void setItemId(int itemId)
		{
			this.itemId = itemId;
		}
		
		private void setListener(MenuItemListener listener)
		{
			this.listener = listener;
		}
		
		public int getItemId()
		{
			return itemId;
		}
		
		public MenuItemListener getListener()
		{
			return listener;
		}
	}
	
	public interface MenuItemListener
	{
		public void onMenuItem(Object target, MenuItem item);
	}
	
	/**
	 * Menu id of the search item; 0 means unset, and the search methods throw AppException while
	 * it is 0.
	 */
	private int resourceId;
	private boolean hideAllFlag;
	private boolean showAllFlag;
	/**
	 * When set, the next preparation hides every item and skips all other queued changes.
	 */
	private boolean clearPending;
	
	private MenuItemAction[] actions;
	/**
	 * Holds at most one entry per item id, because setItemState replaces a matching entry instead
	 * of adding another.
	 */
	private ArrayList<MenuItemState> itemStates;
	
	private Menu menu;
	
	public SearchMenu()
	{
		setActions(new MenuItemAction[]{});
		setItemStates(new ArrayList());
		setClearPending(false);
		setResourceId(0);
		
		reset();
	}
	
	private SearchMenu replaceAction(MenuItemAction action)
	{
		// Rebuilds the array without any action for the same id, then appends the new one, so the
		// latest listener wins: with ids [1, 2], adding id 1 again yields [2, 1].
		ArrayList<MenuItemAction> actions = new ArrayList<MenuItemAction>();
		
		for (MenuItemAction item : getActions())
			if (item.getItemId() != action.getItemId())
				actions.add(item);
		
		actions.add(action);
		
		setActions(actions.toArray(new MenuItemAction[]{}));
		
		return this;
	}
	
	private void setActions(MenuItemAction[] actions)
	{
		this.actions = actions;
	}
	
	protected void setMenu(Menu menu)
	{
		this.menu = menu;
	}
	
	private void setItemState(int itemId, boolean visible)
	{
		int loop = getItemStates().size();
		
		int i = 0;
		
		while (i != loop)
		{
			if (getItemStates().get(i).getItemId() == itemId)
			{
				// se o item já existe, ele será substituído
				
				getItemStates().set(i, new MenuItemState(itemId, visible));
				
				return;
			}
			
			i += 1;
		}
		
		// se chegou aqui é porque o item ainda não existe
		
		getItemStates().add(new MenuItemState(itemId, visible));
	}
	
	private ArrayList<MenuItemState> getItemStates()
	{
		return itemStates;
	}
	
	private void setItemStates(ArrayList<MenuItemState> itemStates)
	{
		this.itemStates = itemStates;
	}
	
	private boolean isClearPending()
	{
		return clearPending;
	}
	
	private void reset()
	{
		getItemStates().clear();
		
		setHideAllFlag(false);
		setShowAllFlag(false);
	}
	
	private void setHideAllFlag(boolean value)
	{
		hideAllFlag = value;
	}
	
	private void setShowAllFlag(boolean value)
	{
		showAllFlag = value;
	}
	
	private void setClearPending(boolean value)
	{
		clearPending = value;
	}
	
	public SearchMenu addAction(int itemId, MenuItemListener listener)
	{
		replaceAction(new MenuItemAction(itemId, listener));
		
		return this;
	}
	
	public SearchMenu collapseSearch()
	{
		if (getResourceId() == 0)
			throw new AppException("O resource não foi definido");
		
		// Requires a menu from an earlier onPrepareMenu, since getMenu is null before that.
		getSearchView().clearFocus();
		
		getSearchView().setIconified(true);
		
		getMenu().findItem(getResourceId()).collapseActionView();
		
		return this;
	}
	
	public MenuItemAction[] getActions()
	{
		return actions;
	}
	
	public Menu getMenu()
	{
		return menu;
	}
	
	public SearchView getSearchView()
	{
		if (getResourceId() == 0)
			throw new AppException("O resource não foi definido");
		
		return (SearchView) getMenu().findItem(getResourceId()).getActionView();
	}
	
	public int getResourceId()
	{
		return resourceId;
	}
	
	public SearchMenu hideItems(int ...itens)
	{
		for (int item : itens)
			setItemState(item, false);
		
		return this;
	}
	
	public boolean isHideAll()
	{
		return hideAllFlag;
	}
	
	public boolean isShowAll()
	{
		return showAllFlag;
	}
	
	public SearchMenu setResourceId(int resourceId)
	{
		this.resourceId = resourceId;
		
		return this;
	}
	
	public SearchMenu invalidateMenu()
	{
		((Activity) AppConfig.context).invalidateOptionsMenu();
		
		return this;
	}
	
	protected void onPrepareMenu(Menu menu)
	{
		setMenu(menu);
		
		int loop = menu.size();
		
		int i = 0;
		
		// se o menu deve ser limpo, só ele é feito no menu inflado
		
		if (isClearPending())
		{
			while (i != loop)
			{
				MenuItem action = menu.getItem(i);
				
				action.setVisible(false);
				
				i += 1;
			}
			
			setClearPending(false);
			
			reset();
			
			return;
		}
		
		// showAll and hideAll each clear the other's flag, so at most one of these two bulk blocks
		// runs.
		if (isShowAll())
		{
			i = 0;
			
			while (i != loop)
			{
				MenuItem action = menu.getItem(i);
				
				action.setVisible(true);
				
				i += 1;
			}
		}
		
		if (isHideAll())
		{
			i = 0;
			
			while (i != loop)
			{
				MenuItem action = menu.getItem(i);
				
				action.setVisible(false);
				
				i += 1;
			}
		}
		
		// Per-item states come last so they override the bulk change; showAll then hideItems(x)
		// leaves every item but x visible. Each queued id must exist in this menu, because
		// findItem's result is used directly.
		for (MenuItemState itemState : getItemStates())
			menu.findItem(itemState.getItemId()).setVisible(itemState.isVisible());
		
		// Clearing afterwards applies each queued change to one preparation only; items keep their
		// last visibility until a new change is queued.
		reset();
	}
	
	public SearchMenu hideAll()
	{
		setHideAllFlag(true);
		setShowAllFlag(false);
		
		// Dropping item states here discards a hideItems made before hideAll, while one made after
		// it still applies.
		getItemStates().clear();
		
		return this;
	}
	
	public SearchMenu showAll()
	{
		setShowAllFlag(true);
		setHideAllFlag(false);
		
		getItemStates().clear();
		
		return this;
	}
}
