/*
 * Lays out a vertical column with a header on top and, while expanded, hook views below it. The
 * CatalogActivity supplies the hooks and handles clicks on them and on the header. toggle and
 * setHooks rebuild the column through showHooks, which keeps the last non-null hook list.
 */
package com.flurry.android;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class CatalogView extends LinearLayout
{

    public CatalogView(CatalogActivity catalogactivity, Context context)
    {
        super(context);
        // Must exist before showHooks runs, because showHooks clears and refills it.
        hooks = new ArrayList();
        // Starting expanded means the hooks from createHooks are shown at once.
        expanded = true;
        activity = catalogactivity;
        setOrientation(VERTICAL);
        setGravity(Gravity.TOP);
        header = new s(catalogactivity, context);
        header.setId(10002);
        header.setOnClickListener(catalogactivity);
        showHooks(createHooks(context), expanded);
    }

    final List createHooks(Context context)
    {
        List names = new ArrayList();
        for(int i = 1; i <= 3; i++)
            names.add("Flurry_Canvas_Hook_" + i);

        w current = null;
        if(activity.f != null)
            current = activity.f.c;
        // Null unless activity.f and its c are both non-null.
        Long currentId = current != null ? Long.valueOf(current.a) : null;
        List created = activity.e.a(context, names, currentId, 1, true);
        for(Iterator iterator = created.iterator(); iterator.hasNext();)
        {
            z hook = (z)iterator.next();
            hook.setOnClickListener(activity);
        }
        return created;
    }

    final void toggle()
    {
        expanded = !expanded;
        // A null list keeps the stored hooks, so the same views are shown or hidden again.
        showHooks(null, expanded);
    }

    final void setHooks(List list)
    {
        showHooks(list, expanded);
    }

    // header is always shown; the hooks only while expanded
    private void showHooks(List list, boolean flag)
    {
        // Everything is removed and the header added first, which keeps it at the top on each
        // rebuild.
        removeAllViews();
        LayoutParams layoutparams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutparams.setMargins(0, 0, 0, 0);
        addView(header, layoutparams);
        if(list != null)
        {
            hooks.clear();
            hooks.addAll(list);
        }
        if(flag)
        {
            for(Iterator iterator = hooks.iterator(); iterator.hasNext();)
            {
                z hook = (z)iterator.next();
                addView(hook, layoutparams);
                // Runs for every hook on each rebuild while expanded, including each toggle back
                // to expanded.
                hook.a().a(new f((byte)3, CatalogActivity.access$1800(activity)));
            }

        }
        refreshDrawableState();
    }

    final List getHooks()
    {
        // Returns the live list that showHooks clears and refills, not a copy.
        return hooks;
    }

    private CatalogActivity activity;
    private List hooks;
    private boolean expanded;
    private View header;
}
