/*
 * Shows the views registered for the selected tab position and hides the rest; several views may
 * share one position. selectTab changes only views whose visibility differs and reports each
 * change through the item's listener. A forced setSelected sets every view's visibility and calls
 * no listeners.
 */
package app.util;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import app.model.ListViewItem;

public class TabSwitcher
{
    /**
     * Starts at -1, so the first selectTab call with any non-negative index is never skipped as a
     * repeat.
     */
    private int selected = -1;
    private final List<ListViewItem> items = new ArrayList<>();

    public int getSelected()
    {
        return selected;
    }

    public void addView(int position, View view)
    {
        items.add(new ListViewItem(position, view));
    }

    public void addView(int position, View view, boolean value)
    {
        items.add(new ListViewItem(position, view, value));
    }

    public void selectTab(int index)
    {
        setSelected(index, false);
    }

    public void setSelected(int index, boolean force)
    {
        // Forced mode runs even when the index is already selected, does not check views for null,
        // and hides items even when isSelected() is true.
        if (force)
        {
            selected = index;
            for (int i = 0; i < items.size(); i++)
            {
                if (items.get(i).getPosition() == index)
                {
                    items.get(i).getView().setVisibility(View.VISIBLE);
                }
                else
                {
                    items.get(i).getView().setVisibility(View.GONE);
                }
            }
        }
        else
        {
            // A call with the already selected index returns without touching any view or
            // listener.
            if (selected == index)
            {
                return;
            }
            selected = index;
            for (int i = 0; i < items.size(); i++)
            {
                if (items.get(i).getPosition() == index)
                {
                    if (items.get(i).getView() != null && items.get(i).getView().getVisibility() != View.VISIBLE)
                    {
                        items.get(i).getView().setVisibility(View.VISIBLE);
                        if (items.get(i).getListener() != null)
                        {
                            items.get(i).getListener().onShown();
                        }
                    }
                }
                else
                {
                    // A view is hidden only if it is not already gone and its item's isSelected()
                    // returns false; items where it returns true keep their current visibility.
                    if (items.get(i).getView() != null && items.get(i).getView().getVisibility() != View.GONE && !items.get(i).isSelected())
                    {
                        items.get(i).getView().setVisibility(View.GONE);
                        if (items.get(i).getListener() != null)
                        {
                            items.get(i).getListener().onHidden();
                        }
                    }
                }
            }
        }
    }
}
