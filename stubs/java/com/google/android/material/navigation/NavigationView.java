// Stand-in for com.google.android.material.navigation.NavigationView (Material Components): a
// vertical list with one row per item of the menu named by its app:menu attribute; tapping a row
// tells the listener which item was selected. Each row carries its item's id.
package com.google.android.material.navigation;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

public class NavigationView extends LinearLayout {

    private OnNavigationItemSelectedListener listener;

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        int menuAttr = context.getResources().getIdentifier("menu", "attr", context.getPackageName());
        TypedArray array = context.obtainStyledAttributes(attrs, new int[]{menuAttr});
        int menuRes = array.getResourceId(0, 0);
        array.recycle();
        Menu menu = new PopupMenu(context, this).getMenu();
        if (menuRes != 0) {
            new MenuInflater(context).inflate(menuRes, menu);
        }
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            TextView row = new TextView(context);
            row.setId(item.getItemId());
            row.setText(item.getTitle());
            row.setTextSize(18);
            row.setTextColor(Color.BLACK);
            row.setPadding(padding, padding, padding, padding);
            row.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onNavigationItemSelected(item);
                }
            });
            addView(row);
        }
    }

    public void setNavigationItemSelectedListener(OnNavigationItemSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnNavigationItemSelectedListener {

        boolean onNavigationItemSelected(MenuItem item);
    }
}
