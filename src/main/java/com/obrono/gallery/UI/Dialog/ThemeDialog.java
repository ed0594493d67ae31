/*
 * Shows a theme picker: a grid of ThemeItem entries inside a SimpleDialog whose only button is
 * labelled with the platform cancel string. The content view is inflated and wired once in the
 * constructor, then reused by every DialogFragment that show builds from the same builder. Picking
 * an item applies its theme through ThemeUtil, dismisses the dialog and passes the item on to the
 * listener given to show.
 */
package com.obrono.gallery.UI.Dialog;

import android.content.Context;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.obrono.cloud.gallery.R;
import com.obrono.gallery.Libraries.Material.app.DialogFragment;
import com.obrono.gallery.Libraries.Material.app.SimpleDialog;
import com.obrono.gallery.UI.Adapter.ThemeAdapter;
import com.obrono.gallery.Utility.ThemeUtil;

/**
 * Defines the theme chooser dialog
 */
public class ThemeDialog implements ThemeAdapter.OnItemClickListener {

    private ThemeAdapter.OnItemClickListener mOnItemClickListener;
    private SimpleDialog.Builder mBuilder;

    private DialogFragment mDialogFragment;

    private ActionBarActivity mActivity;
    private Context mContext;

    private RecyclerView mRecyclerView;

    private Handler mHandler;

    private final View mView;

    public ThemeDialog(Context context) {

        this.mContext = context;
        // The context must be an ActionBarActivity, because show needs its support fragment
        // manager; any other context fails this cast.
        this.mActivity = (ActionBarActivity) mContext;
        mHandler = new Handler();

        mBuilder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                // The button only runs the builder's default action; no theme is changed from
                // here.
                super.onPositiveActionClicked(fragment);
            }
        };

        // Inflated before setupViews, which looks up the grid inside this view, and before the
        // builder takes it as content.
        mView = LayoutInflater.from(mContext).inflate(R.layout.dialog_theme, null);
        setupViews();

        mBuilder.title(context.getString(R.string.dialog_choose_theme_title))
                .positiveAction(context.getString(android.R.string.cancel))
                .contentView(mView);
    }

    private void setupViews() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_theme);

        // The grid lays the theme entries out four per row.
        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 4);
        mRecyclerView.setLayoutManager(layoutManager);

        mRecyclerView.setHasFixedSize(true);

        ThemeAdapter mAdapter = new ThemeAdapter(mContext);
        mAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(mAdapter);
    }

    public void show(ThemeAdapter.OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
        // Each call creates a new fragment from the same builder; onItemClick dismisses the one
        // created last.
        mDialogFragment = DialogFragment.newInstance(mBuilder);
        mDialogFragment.show(mActivity.getSupportFragmentManager(), null);
    }

    private View findViewById(int id) {
        return mView.findViewById(id);
    }

    @Override
    public void onItemClick(ThemeItem themeItem) {
        ThemeUtil.changeTheme(mContext,themeItem.getTheme());
        // Relies on show having run first, since show sets both mDialogFragment and
        // mOnItemClickListener.
        mDialogFragment.getDialog().dismiss();
        mOnItemClickListener.onItemClick(themeItem);
    }

    /**
     * Pairs each theme style with its primary colour resource; getTheme is what onItemClick passes
     * to ThemeUtil.changeTheme.
     */
    public enum ThemeItem {
        DEFAULT(R.style.Theme_AppTheme,R.color.myPrimaryColor),
        INDIGO_CYAN(R.style.Theme_AppTheme_Indigo_Cyan, R.color.myPrimaryIndigoColor),
        PINK_TEAL(R.style.Theme_AppTheme_Pink_Teal, R.color.myPrimaryPinkColor),
        GREEN_ORANGE(R.style.Theme_AppTheme_Green_Orange, R.color.myPrimaryGreenColor),
        PURPLE_ORANGE(R.style.Theme_AppTheme_Purple_Orange, R.color.myPrimaryPurpleColor),
        DEEP_ORANGE_CYAN(R.style.Theme_AppTheme_DeepOrange_Cyan, R.color.myPrimaryDeepOrangeColor),
        BLUE_GRAY_RED(R.style.Theme_AppTheme_BlueGray_Red, R.color.myPrimaryBlueGrayColor),
        ORANGE_PURPLE(R.style.Theme_AppTheme_Orange_Purple, R.color.myPrimaryOrangeColor);

        int themeRs;
        int primaryColor;
        ThemeItem(int themeRs, int primaryColor) {
            this.themeRs = themeRs;
            this.primaryColor = primaryColor;
        }

        public int getTheme() {
            return themeRs;
        }

        public int getPrimaryColor() {
            return primaryColor;
        }
    }
}
