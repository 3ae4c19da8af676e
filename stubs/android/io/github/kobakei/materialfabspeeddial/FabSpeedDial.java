// Plain stand-in for MaterialFabSpeedDial (io.github.kobakei.materialfabspeeddial), not the real
// library: the real one is served only from JitPack, which this build cannot reach. A small
// working replacement written from the app's calls (VehicleDetailActivity.prepareFabButton).
package io.github.kobakei.materialfabspeeddial;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import java.util.ArrayList;
import java.util.List;

/**
 * A full-screen overlay with a main button at the bottom end. The menu comes from the
 * app:fab_menu attribute; each visible item becomes a mini button (icon, content description =
 * title, tag = item id) with a label, shown while the dial is open. The main button (tag
 * "fab_main") opens and closes the dial; a mini button tells the menu-item listeners its item id
 * and closes the dial.
 */
public class FabSpeedDial extends FrameLayout {

    public interface OnMenuItemClickListener {
        void onMenuItemClick(FloatingActionButton miniFab, TextView label, int itemId);
    }

    public interface OnStateChangeListener {
        void onStateChange(boolean open);
    }

    private final List<OnMenuItemClickListener> itemListeners = new ArrayList<>();
    private final List<OnStateChangeListener> stateListeners = new ArrayList<>();
    private final List<View> itemRows = new ArrayList<>();
    private boolean open;

    public FabSpeedDial(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        int margin = dp(16);
        LayoutParams columnParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END);
        columnParams.setMargins(margin, margin, margin, margin);
        addView(column, columnParams);

        Menu menu = new PopupMenu(context, this).getMenu();
        int menuRes = readMenuRes(context, attrs);
        if (menuRes != 0) {
            new MenuInflater(context).inflate(menuRes, menu);
        }
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible()) {
                column.addView(itemRow(context, item));
            }
        }

        FloatingActionButton main = new FloatingActionButton(context);
        main.setImageResource(android.R.drawable.ic_input_add);
        main.setTag("fab_main");
        main.setOnClickListener(v -> setOpen(!open));
        LinearLayout.LayoutParams mainParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mainParams.topMargin = dp(8);
        column.addView(main, mainParams);
    }

    public void addOnMenuItemClickListener(OnMenuItemClickListener listener) {
        itemListeners.add(listener);
    }

    public void addOnStateChangeListener(OnStateChangeListener listener) {
        stateListeners.add(listener);
    }

    private View itemRow(Context context, MenuItem item) {
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setVisibility(GONE);
        TextView label = new TextView(context);
        label.setText(item.getTitle());
        label.setPadding(dp(8), dp(4), dp(8), dp(4));
        label.setBackgroundColor(0xFFFFFFFF);
        row.addView(label);
        FloatingActionButton miniFab = new FloatingActionButton(context);
        miniFab.setSize(FloatingActionButton.SIZE_MINI);
        miniFab.setImageDrawable(item.getIcon());
        miniFab.setContentDescription(item.getTitle());
        miniFab.setTag(item.getItemId());
        miniFab.setEnabled(item.isEnabled());
        int itemId = item.getItemId();
        miniFab.setOnClickListener(v -> {
            for (OnMenuItemClickListener listener : new ArrayList<>(itemListeners)) {
                listener.onMenuItemClick(miniFab, label, itemId);
            }
            setOpen(false);
        });
        LinearLayout.LayoutParams fabParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        fabParams.setMargins(dp(8), dp(4), dp(8), dp(4));
        row.addView(miniFab, fabParams);
        itemRows.add(row);
        return row;
    }

    private void setOpen(boolean open) {
        if (this.open == open) {
            return;
        }
        this.open = open;
        for (View row : itemRows) {
            row.setVisibility(open ? VISIBLE : GONE);
        }
        for (OnStateChangeListener listener : new ArrayList<>(stateListeners)) {
            listener.onStateChange(open);
        }
    }

    /** The app's fab_menu attribute (res/values/attrs.xml), looked up by name: no app R here. */
    private static int readMenuRes(Context context, AttributeSet attrs) {
        int attr = context.getResources().getIdentifier("fab_menu", "attr", context.getPackageName());
        if (attrs == null || attr == 0) {
            return 0;
        }
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {attr});
        int menuRes = a.getResourceId(0, 0);
        a.recycle();
        return menuRes;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
