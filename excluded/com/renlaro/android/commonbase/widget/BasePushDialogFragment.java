/*
 * Shows a full-height bottom sheet dialog. onCreate picks the bottom sheet theme, and
 * onCreateDialog gives the window a layered background whose white layer is pushed one display
 * height down. onCreateView inflates dialog_base_push, and onViewCreated wires the close button,
 * sizes the panel, adds a blank View and clears the sheet container's background. Every lifecycle
 * override is final, so subclasses cannot change these steps.
 */
package com.renlaro.android.commonbase.widget;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.renlaro.android.commonbase.R;

/**
 * 底部Push弹窗基类
 */
public class BasePushDialogFragment extends BottomSheetDialogFragment {

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set here, before onCreateDialog runs, because the dialog is built
        // with the theme that setStyle stores.
        setStyle(STYLE_NORMAL, R.style.Theme_Design_Light_BottomSheetDialog);
    }

    @NonNull
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if (window != null) {
            // 白色背景层向下偏移一个屏幕高度，窗口其余部分保持透明
            DisplayMetrics displayMetrics = new DisplayMetrics();
            // The default display's metrics supply heightPixels, which becomes the top inset of
            // the white layer.
            window.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            GradientDrawable transparentDrawable = new GradientDrawable();
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            gradientDrawable.setColor(Color.WHITE);
            // Index 1 in this array is the white layer that the inset below targets, so swapping
            // the order would offset the other layer.
            LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{transparentDrawable, gradientDrawable});
            layerDrawable.setLayerInsetTop(1, displayMetrics.heightPixels);
            window.setBackgroundDrawable(layerDrawable);
        }
        return dialog;
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_base_push, container, false);
        return view;
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FrameLayout panelFrameLayout = view.findViewById(R.id.base_push_panel);
        // The close view is looked up inside the panel, so dialog_base_push must nest
        // base_push_close within base_push_panel. A click dismisses the fragment.
        panelFrameLayout.findViewById(R.id.base_push_close).setOnClickListener(__ -> dismiss());
        // The panel height is ScreenUtils.a() minus BarUtils.a(). The new params replace any
        // height given in the layout file.
        int screenHeight = ScreenUtils.a() - BarUtils.a();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.height = screenHeight;
        panelFrameLayout.setLayoutParams(params);
        FrameLayout contentFrameLayout = panelFrameLayout.findViewById(R.id.base_push_content);
        View contentView = new View(getActivity());

        contentFrameLayout.addView(contentView);
        // getDialog() already returns the dialog here, because the DialogFragment lifecycle builds
        // it in onCreateDialog before the view is created.
        BottomSheetDialog dialog = (BottomSheetDialog) getDialog();
        BottomSheetBehavior<FrameLayout> behavior = dialog.getBehavior();
        // The peek height uses ScreenUtils.a(), the same term the panel height starts from.
        behavior.setPeekHeight(ScreenUtils.a());
        View bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
        // Clearing the container's background leaves only what the inflated panel draws itself.
        bottomSheet.setBackgroundColor(Color.TRANSPARENT);
    }
}
