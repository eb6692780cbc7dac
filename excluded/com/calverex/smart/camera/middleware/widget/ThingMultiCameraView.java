/*
 * Builds and rearranges the video panes of a camera whose stream is split into several channels,
 * as listed in a split-info object. createVideoView resolves the device's SDK provider and calls
 * generateMultiVideoView, which makes one MonitorView per split entry, lays the panes out for
 * portrait inside a centred RelativeLayout and hands each pane to the callback.
 * setScreenOrientation later rebuilds the same pane views as a portrait grid or as a landscape
 * layout with one full-screen pane and a column of draggable small panes. Portrait layouts of two
 * or three panes can attach one PTZ locator overlay and a tips label, whose visibility depends on
 * the linkage, tips, landscape and expanding flags. Every portrait size comes from
 * cameraViewWidth, which stays 0 until setCameraViewWidth is called, because getWidth() is still 0
 * when a view is constructed.
 */
package com.calverex.smart.camera.middleware.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONArray;
import com.calverex.smart.android.camera.sdk.ThingIPCSdk;
import com.calverex.smart.camera.camerasdk.bean.ThingVideoSplitInfo;
import com.calverex.smart.camera.camerasdk.thingplayer.callback.OnDragLocationCallback;
import com.calverex.smart.camera.camerasdk.thingplayer.callback.OnRenderDirectionCallback;
import com.calverex.smart.camera.camerasdk.thingplayer.callback.OnRenderZoomListener;
import com.calverex.smart.camera.ipccamerasdk.monitor.AbsMonitorViewProxy;
import com.calverex.smart.camera.ipccamerasdk.monitor.Monitor;
import com.calverex.smart.camera.ipccamerasdk.utils.CameraConstant;
import com.calverex.smart.camera.middleware.CameraDebugLog;
import com.calverex.smart.camera.middleware.CameraLogHelper;
import com.calverex.smart.camera.middleware.MonitorView;
import com.calverex.smart.camera.middleware.MonitorViewHolder;
import com.calverex.smart.camera.sdk.R;
import com.calverex.smart.camera.utils.chaos.DensityUtil;
import com.calverex.smart.camera.utils.chaos.L;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * create device monitor views with split info
 */
@Keep
public class ThingMultiCameraView extends ThingCameraView {
    private static final String TAG = "ThingMultiCameraView";
    /**
     * Portrait-ordered holders; generatePortraitVideoView replaces this list with the align-group
     * order, and the lifecycle, zoom, rotation and scaling setters reach only the panes still in
     * it.
     */
    private List<MonitorViewHolder> mMonitorList;
    /**
     * At most one locator exists at a time; each addLocatorView call removes the previous one from
     * mContentView before creating a new one.
     */
    private CameraPTZLocationView mCameraPTZLocationView;
    /**
     * Passed to every locator created later, and it decides whether a new locator is shown
     * automatically.
     */
    private boolean mEnableBinocularCameraLinkage;
    private OnDragLocationCallback mOnDragLocationCallback;
    /**
     * Container for all panes, created in generateMultiVideoView; it stays null if no holders were
     * built, and the layout and locator code uses it without a null check.
     */
    private RelativeLayout mContentView;
    private boolean mShowBinocularCameraTips;
    /**
     * Set on the first landscape layout and not cleared anywhere here, so locators and tips
     * created afterwards, even in portrait, start hidden.
     */
    private boolean mHasScreenLandscaped;
    /**
     * Last expand state; generatePortraitVideoView passes it back in for two panes, so returning
     * to portrait keeps the stacked or side-by-side layout.
     */
    private boolean isExpandPortrait = true;
    private boolean isBinocularPortrait = false;

    /**
     * Landscape copy of the holders, built once on the first landscape switch and reused after
     * that; it shares the proxies with mMonitorList, but its index and type fields are swapped by
     * the small-window clicks.
     */
    private List<MonitorViewHolder> landMonitorList;
    /**
     * Captured once at construction; the landscape layout uses the height as its width and the
     * width as its height.
     */
    int screenWidth;
    int screenHeight;
    /**
     * Full pane width for every portrait layout; half panes use width / 2, and all heights follow
     * 16:9.
     */
    private int cameraViewWidth;
    private float expandY;
    private float viewHeight;
    private ThingVideoSplitInfo mThingVideoSplitInfo;
    /**
     * Created lazily by the first addLocatorView call and then restyled and reused on later calls.
     */
    private TextView mShowBinocularCameraTipsTV;
    private AnimatorSet animatorSet1;
    private AnimatorSet animatorSet2;
    /**
     * While true, addLocatorView leaves a new locator hidden; it is set by changeExpandVertical
     * and at the end of every addLocatorView call, so only the first locator can show
     * automatically.
     */
    private boolean isExpanding = false;
    /**
     * Landscape column of small panes; until the first landscape layout it is null and
     * setSmallWindowHide does nothing.
     */
    private LinearLayout bgView;

    /**
     * getWidth() returns 0 before the first layout pass, so cameraViewWidth starts at 0 here and
     * has to be set through setCameraViewWidth.
     */
    private void initview() {
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        cameraViewWidth = getWidth();
    }


    public ThingMultiCameraView(Context context) {
        super(context);
        initview();
    }

    public ThingMultiCameraView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initview();
    }

    public ThingMultiCameraView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initview();
    }

    /**
     * Pushes the flag to an existing locator; enabling also shows it, while disabling only passes
     * the flag on.
     */
    public void setEnableBinocularCameraLinkage(boolean enable) {
        mEnableBinocularCameraLinkage = enable;
        updateBinocularCameraLinkageView(mEnableBinocularCameraLinkage);
    }


    /**
     * Must be set before createVideoView; without it createMonitorViewHolder returns an empty list
     * and no panes are built.
     */
    public void setThingVideoSplitInfo(ThingVideoSplitInfo thingVideoSplitInfo) {
        mThingVideoSplitInfo = thingVideoSplitInfo;
    }

    /**
     * Handed to each locator when it is created, so a callback set later does not reach a locator
     * that already exists.
     */
    public void setDragLocationCallback(OnDragLocationCallback onDragLocationCallback) {
        this.mOnDragLocationCallback = onDragLocationCallback;
    }

    /*******************************************************init video views start*************************************************************/
    private List<MonitorViewHolder> createMonitorViewHolder(int provider) {
        List<MonitorViewHolder> list = null;
        try {
            list = new ArrayList<>();
            // tutk 与 eapil 不支持多画面
            if (provider == 1 || provider == 4) {
                L.e(TAG, "tutk or eapil do not support multi camera view");
                return list;
            }
            if (mThingVideoSplitInfo == null || mThingVideoSplitInfo.getSplit_info() == null) {
                return list;
            }
            ArrayList<ThingVideoSplitInfo.SplitInfo> split_info = mThingVideoSplitInfo.getSplit_info();
            int order = 0;
            for (ThingVideoSplitInfo.SplitInfo info : split_info) {
                MonitorViewHolder holder = new MonitorViewHolder();
                holder.multiIndex = info.getIndex();
                holder.type = info.getType();
                // Pre-increment numbers the entries from 1; the landscape layout makes the pane
                // with order 1 full screen and the others small.
                holder.order = ++order;
                MonitorView view = new MonitorView(mContext);
                view.setType(info.getType());
                view.setMultiIndex(info.getIndex());
                holder.monitorViewProxy = view;
                list.add(holder);
            }
        } catch (Exception e) {
            e.printStackTrace();
            L.e(TAG, "ThingCameraView not found");
        }
        return list;
    }


    private void notifyVideoViewClick() {
        if (mCallback != null) {
            mCallback.videoViewClick();
        }
    }

    /**
     * Called from a monitor click; the scale factor is reset to 1 before the current locator field
     * is shown.
     */
    private void showLocatorOnMonitor(Monitor monitor) {
        monitor.setScaleFactor(1.f);
        mCameraPTZLocationView.show();
    }


    private void hideBinocularCameraTips() {
        if (mShowBinocularCameraTipsTV != null) {
            mShowBinocularCameraTipsTV.setVisibility(GONE);
        }
    }

    /**
     * Detaches the pane first, because Android does not allow adding a view that still has a
     * parent. MATCH_PARENT params make the pane fill the drag frame, and the frame is then added
     * to the landscape column.
     */
    private PositioningDragView createSmallMonitorView(View monitorView) {
        ViewGroup oldParent = (ViewGroup) monitorView.getParent();
        if (oldParent != null) {
            oldParent.removeView(monitorView);
        }
        PositioningDragView positioningDragView = new PositioningDragView(getContext());
        positioningDragView.setId(View.generateViewId());
        FrameLayout.LayoutParams positioningDragViewLayoutParams = new FrameLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        monitorView.setId(View.generateViewId());
        monitorView.setLayoutParams(positioningDragViewLayoutParams);
        positioningDragView.addView(monitorView);
        positioningDragView.addDragFrame();
        return positioningDragView;
    }

    /**
     * The provider must be known before the holders are built, because createMonitorViewHolder
     * rejects some providers.
     */
    @Override
    public void createVideoView(String devId) {
        mDevId = devId;
        mProvider = CameraConstant.getSdkProvider(ThingIPCSdk.getHomeProxy().getDataInstance().getDeviceBean(devId));
        generateMultiVideoView();
    }

    /**
     * On an empty list it logs and returns, leaving mContentView null. The callback loop runs
     * after generatePortraitVideoView, so it sees the align-filtered list, and panes dropped by
     * filtering are never reported.
     */
    private void generateMultiVideoView() {
        mMonitorList = createMonitorViewHolder(mProvider);
        if (mMonitorList == null || mMonitorList.size() <= 0) {
            CameraDebugLog.log(new StringBuilder("createMonitorViewHolder failed, provider: "), mProvider, TAG);
            return;
        }
        mContentView = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams wrapContentRlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        wrapContentRlp.addRule(CENTER_IN_PARENT);
        mContentView.setLayoutParams(wrapContentRlp);
        addView(mContentView);
        generatePortraitVideoView(mContentView);
        for (int i = 0; i < mMonitorList.size(); ++i) {
            MonitorViewHolder holder = mMonitorList.get(i);
            View monitorView = holder.monitorViewProxy.getView();
            if (mCallback != null) {
                L.i(TAG, "createVideoView " + monitorView);
                mCallback.onCreated(monitorView);
            }
        }
    }

    /**
     * Rebuilds the portrait grid from scratch: it reorders and filters the holders by align
     * groups, detaches every pane, clears the container and lays out one, two or three panes.
     * Panes go into mContentView directly, and both callers pass mContentView as contentRl.
     */
    private void generatePortraitVideoView(RelativeLayout contentRl) {
        if (contentRl == null || mMonitorList == null || mMonitorList.size() == 0) {
            return;
        }
        L.i(TAG, "generatePortraitVideoView enter");
        if (mThingVideoSplitInfo != null && mThingVideoSplitInfo.getAlign_info() != null) {
            // Keeps only holders whose index appears in an align group, in group order; each
            // lookup stops at the first match. Example: split indexes [0,1,2] with groups
            // [[1],[0,2]] give the order 1, 0, 2. An index listed twice adds the same holder
            // twice.
            List<MonitorViewHolder> monitors = new ArrayList<>(); // 储存已经进行对齐的视图监视器

            // 对需要显示的分屏进行提取排序
            JSONArray align_cfg = mThingVideoSplitInfo.getAlign_info().getAlign_group();
            for (int groupIndex = 0; groupIndex < align_cfg.size(); groupIndex++) {
                JSONArray align_group = align_cfg.getJSONArray(groupIndex);
                for (int indexIndex = 0; indexIndex < align_group.size(); indexIndex++) {
                    int index = align_group.getIntValue(indexIndex);
                    for (MonitorViewHolder holder : mMonitorList) {
                        if (index == holder.multiIndex) {
                            monitors.add(holder);
                            break;
                        }
                    }
                }
            }
            mMonitorList = monitors;
        }
        // Landscape clicks swap index and type on the shared proxies; writing the portrait
        // holders' own values back undoes those swaps here.
        for (MonitorViewHolder holder : mMonitorList) {
            if (holder.monitorViewProxy != null) {
                holder.monitorViewProxy.setMultiIndex(holder.multiIndex);
                holder.monitorViewProxy.setType(holder.type);
            }
        }

        // Panes may still sit inside landscape drag frames or the small-window column, so they are
        // detached before the container is cleared.
        resetMonitorsParent(mMonitorList);
        for (int i = 0; i < contentRl.getChildCount(); ++i) {
            View contentVg = contentRl.getChildAt(i);
            ViewGroup vg;
            if (contentVg instanceof ViewGroup) {
                vg = (ViewGroup) contentRl.getChildAt(i);
                vg.removeAllViews();
            }
        }
        contentRl.removeAllViews();
        // At a width of 1080 a full pane is 1080 x 607 (1080 * 9 / 16 = 607.5, truncated by
        // integer division).
        int segmentY = 9;
        int segmentX = 16;
        int singleWidth = cameraViewWidth;
        int singleHeight = singleWidth * segmentY / segmentX;
        boolean isSupportMultiLinkage = mThingVideoSplitInfo != null && mThingVideoSplitInfo.isSupportMultiLinkage();
        // 目前只处理 提供对齐方式的 两种类型。
        int monitorsSize = mMonitorList.size();
        // With align info and three panes the method always returns inside this block. Panes are
        // laid out only when align_group is present, does not have three groups and align_type is
        // not 30; otherwise only a log line is written and the container stays empty.
        if (mThingVideoSplitInfo.getAlign_info() != null && monitorsSize == 3) {
            int align_type = mThingVideoSplitInfo.getAlign_info().getAlign_type();
            JSONArray align_group = mThingVideoSplitInfo.getAlign_info().getAlign_group();
            if (align_group != null && align_group.size() != 3 && align_type != 30) {
                View monitorView = mMonitorList.get(0).monitorViewProxy.getView();
                View monitorView1 = mMonitorList.get(1).monitorViewProxy.getView();
                View monitorView2 = mMonitorList.get(2).monitorViewProxy.getView();
                // At a width of 1080, layout 31 gives a 1080 x 607 pane on top with two 540 x 303
                // panes below it (540 * 9 / 16 = 303.75, truncated). The other branch puts the two
                // halves on top and the 1080 x 607 pane below.
                if (align_type == 31) {
                    // 第一个全屏，后两个半屏
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(singleWidth, singleHeight);
                    monitorView.setId(View.generateViewId());
                    monitorView.setLayoutParams(lp);
                    // Guards against adding a pane that is already a child of the container, which
                    // Android would reject.
                    if (mContentView.indexOfChild(monitorView) == -1) {
                        mContentView.addView(monitorView);
                    }

                    RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(singleWidth / 2, singleWidth / 2 * segmentY / segmentX);
                    lp1.addRule(ALIGN_PARENT_LEFT);
                    lp1.addRule(BELOW, monitorView.getId());
                    monitorView1.setId(View.generateViewId());
                    monitorView1.setLayoutParams(lp1);
                    if (mContentView.indexOfChild(monitorView1) == -1) {
                        mContentView.addView(monitorView1);
                    }

                    RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(singleWidth / 2, singleWidth / 2 * segmentY / segmentX);
                    lp2.addRule(ALIGN_PARENT_RIGHT);
                    lp2.addRule(BELOW, monitorView.getId());
                    monitorView2.setId(View.generateViewId());
                    monitorView2.setLayoutParams(lp2);
                    if (mContentView.indexOfChild(monitorView2) == -1) {
                        mContentView.addView(monitorView2);
                    }
                } else {
                    // 默认模式，前两个半屏，第三个全屏
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(singleWidth / 2, singleWidth / 2 * segmentY / segmentX);
                    lp.addRule(ALIGN_PARENT_LEFT);
                    monitorView.setId(View.generateViewId());
                    monitorView.setLayoutParams(lp);
                    if (mContentView.indexOfChild(monitorView) == -1) {
                        mContentView.addView(monitorView);
                    }

                    RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(singleWidth / 2, singleWidth / 2 * segmentY / segmentX);
                    lp1.addRule(ALIGN_PARENT_RIGHT);
                    monitorView1.setId(View.generateViewId());
                    monitorView1.setLayoutParams(lp1);
                    if (mContentView.indexOfChild(monitorView1) == -1) {
                        mContentView.addView(monitorView1);
                    }

                    RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(singleWidth, singleWidth * segmentY / segmentX);
                    lp2.addRule(BELOW, monitorView.getId());
                    monitorView2.setId(View.generateViewId());
                    monitorView2.setLayoutParams(lp2);
                    if (mContentView.indexOfChild(monitorView2) == -1) {
                        mContentView.addView(monitorView2);
                    }
                }
                mContentView.requestLayout();
                // 设置定位器
                JSONArray localizer_group = mThingVideoSplitInfo.getAlign_info().getLocalizer_group();
                // Posted so that it runs after the requested layout; the ids are already set, and
                // the overload without a size reads measured widths and heights.
                if (localizer_group != null && isSupportMultiLinkage) {
                    mContentView.post(() -> {
                        try {
                            // One locator goes on the pane whose index matches; if several holders
                            // match, each call replaces the previous locator and the last one
                            // remains.
                            if (localizer_group.size() == 1) {
                                for (MonitorViewHolder holder : mMonitorList) {
                                    if (holder.multiIndex == localizer_group.getIntValue(0)) {
                                        addLocatorView((Monitor) holder.monitorViewProxy.getView());
                                    }
                                }
                            } else if (localizer_group.size() == 2) {
                                // The first two align groups stand for the top row and the bottom
                                // row. An index missing from the locator group, or fewer than two
                                // align groups, throws and ends up in the catch below.
                                JSONArray firstViewIndex = align_group.getJSONArray(0);
                                JSONArray secondViewIndex = align_group.getJSONArray(1);
                                int firstLocatorIndex = localizer_group.getIntValue(0);
                                int secondLocatorIndex = localizer_group.getIntValue(1);
                                if (align_type == 31) {
                                    // 第一个全屏，后两个半屏效果
                                    if (firstViewIndex.contains(firstLocatorIndex) || firstViewIndex.contains(secondLocatorIndex)) {
                                        // 第一个文件夹内有定位器
                                        addLocatorView((Monitor) monitorView);
                                    } else if (secondViewIndex.contains(firstLocatorIndex) && secondViewIndex.contains(secondLocatorIndex)) {
                                        // 第二个文件夹中包含两个定位器
                                        List<Monitor> monitorList = new ArrayList<>(2);
                                        monitorList.add((Monitor) monitorView1);
                                        monitorList.add((Monitor) monitorView2);
                                        // Spans both lower half panes: at a width of 1080 the
                                        // locator is 1080 x 303, the full row width at half-pane
                                        // height.
                                        addLocatorView(monitorList, cameraViewWidth, cameraViewWidth / 2 * segmentY / segmentX);
                                    }
                                } else {
                                    if (secondViewIndex.contains(firstLocatorIndex) || secondViewIndex.contains(secondLocatorIndex)) {
                                        // 第二个文件夹内有定位器
                                        addLocatorView((Monitor) monitorView2);
                                    } else if (firstViewIndex.contains(firstLocatorIndex) && firstViewIndex.contains(secondLocatorIndex)) {
                                        // 第一个文件夹中包含两个定位器
                                        List<Monitor> monitorList = new ArrayList<>(2);
                                        monitorList.add((Monitor) monitorView);
                                        monitorList.add((Monitor) monitorView1);
                                        // Spans the two top half panes, sized from their measured
                                        // widths and heights.
                                        addLocatorView(monitorList);
                                    }
                                }
                            }
                        } catch (Exception error) {
                            // A failure leaves the previous locator, if any, in place and only
                            // logs.
                            L.e(TAG, "locator init failed ");
                        }
                    });
                }
                return;
            } else {
                L.i(TAG, "no support multi protocol");
                return;
            }
        }

        // Two panes follow the saved expand state, so a rotation back to portrait keeps the last
        // stacked or side-by-side choice.
        if (monitorsSize == 2) {
            // 多摄设备 压竖时展示方式

            isBinocularPortrait = true;
            expandVerticalBinocular(isExpandPortrait);

        } else {
            // monitorsSize == 1的默认单窗模式，或大于 3 没有对齐方式的兼容单窗效果
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(singleWidth, singleHeight);
            View monitorView = mMonitorList.get(0).monitorViewProxy.getView();
            if (monitorView instanceof Monitor) {
                monitorView.setId(View.generateViewId());
                ((Monitor) monitorView).setScaleFactor(-1f);
                monitorView.setLayoutParams(lp);
                contentRl.addView(monitorView);
            }
        }
    }
    /**
     * 展开，折叠双目的处理
     */
    public void expandVerticalBinocular(boolean isExpand) {
        isExpandPortrait = isExpand;
        if (isExpand) {
            //竖屏展开
            boolean isAdjustXY = true;
            if (mThingVideoSplitInfo != null
                    && mThingVideoSplitInfo.getAlign_info() != null
                    && mThingVideoSplitInfo.getAlign_info().getAlign_type() == 21) {
                isAdjustXY = false;
            }
            generatePortraitBinocularView(isAdjustXY);
        } else {
            //竖屏折叠
            generatePortraitBinocularView(false);
        }
    }

    /**
     * Needs exactly two holders. It does not clear the container; it sets fresh ids and params and
     * adds only the panes that are missing, so it can re-lay out panes that are already placed.
     */
    private void generatePortraitBinocularView(boolean isAdjustXY) {
        boolean isSupportMultiLinkage = mThingVideoSplitInfo != null && mThingVideoSplitInfo.isSupportMultiLinkage();
        if (mMonitorList == null || mMonitorList.size() != 2) {
            return;
        }
        View monitorView = mMonitorList.get(0).monitorViewProxy.getView();
        View monitorView1 = mMonitorList.get(1).monitorViewProxy.getView();
        int segmentY = 9;
        int segmentX = 16;
        int singleWidth = cameraViewWidth;
        int singleHeight = singleWidth * segmentY / segmentX;
        // Stacked: at a width of 1080 each pane is 1080 x 607, with the second below the first.
        // resetViewAnim clears any scale or translation that setChangeViewAnim left behind.
        if (isAdjustXY) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(singleWidth, singleHeight);
            monitorView.setId(View.generateViewId());
            resetViewAnim(monitorView);
            monitorView.setLayoutParams(lp);
            if (mContentView.indexOfChild(monitorView) == -1) {
                mContentView.addView(monitorView);
            }


            RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(singleWidth, singleHeight);
            lp1.addRule(BELOW, monitorView.getId());
            monitorView1.setId(View.generateViewId());
            monitorView1.setLayoutParams(lp1);
            resetViewAnim(monitorView1);
            if (mContentView.indexOfChild(monitorView1) == -1) {
                mContentView.addView(monitorView1);
            }
        } else {
            // Side by side: at a width of 1080 each pane is 540 x 303, and both are centred
            // vertically in the container.
            int halfWidth = singleWidth / 2;
            int halfHeight = halfWidth * segmentY / segmentX;
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(halfWidth, halfHeight);
            lp.addRule(ALIGN_PARENT_LEFT);
            lp.addRule(CENTER_VERTICAL);
            monitorView.setId(View.generateViewId());
            monitorView.setLayoutParams(lp);
            if (mContentView.indexOfChild(monitorView) == -1) {
                mContentView.addView(monitorView);
            }

            RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(halfWidth, halfHeight);
            lp1.addRule(ALIGN_PARENT_RIGHT);
            lp1.addRule(CENTER_VERTICAL);
            monitorView1.setId(View.generateViewId());
            monitorView1.setLayoutParams(lp1);
            if (mContentView.indexOfChild(monitorView1) == -1) {
                mContentView.addView(monitorView1);
            }
            mContentView.requestLayout();
        }
        // 多摄对联
        if (isSupportMultiLinkage) {
            ThingVideoSplitInfo.AlignInfo align_info = mThingVideoSplitInfo.getAlign_info();
            // Posted to the second pane so that it runs after the new params are laid out.
            // align_info is captured now, so a later setThingVideoSplitInfo does not affect this
            // run.
            monitorView1.post(() -> {
                if (align_info == null) {
                    // 默认服务无定位器时逻辑，竖屏双屏各自携带定位器
                    for (int i = 0; i < mMonitorList.size(); ++i) {
                        if (isSupportMultiLinkage && ((Monitor) mMonitorList.get(i).monitorViewProxy.getView()).getType() == 2) {
                            addLocatorView((Monitor) mMonitorList.get(i).monitorViewProxy.getView());
                        }
                    }
                } else {
                    // 根据服务定位器，对齐参数 给对应视图绑定定位器
                    JSONArray localizer_group = align_info.getLocalizer_group();
                    JSONArray align_group = align_info.getAlign_group();
                    try {
                        // A missing localizer group throws here, and the exception is only logged.
                        // The pane whose index equals the single locator index is chosen, or
                        // otherwise the second pane, sized to match the current layout.
                        if (localizer_group.size() == 1) {
                            // 如果仅一个定位器
                            Monitor locationMonitor;
                            int width, height;
                            if (isAdjustXY) {
                                locationMonitor = ((Monitor) monitorView).getMultiIndex() == localizer_group.getIntValue(0) ?
                                        ((Monitor) monitorView) : ((Monitor) monitorView1);
                                width = cameraViewWidth;
                                height = cameraViewWidth * segmentY / segmentX;
                            } else {
                                locationMonitor = ((Monitor) monitorView).getMultiIndex() == localizer_group.getIntValue(0) ?
                                        ((Monitor) monitorView) : ((Monitor) monitorView1);
                                width = cameraViewWidth / 2;
                                height = cameraViewWidth / 2 * segmentY / segmentX;
                            }

                            addLocatorView(locationMonitor, width, height);
                        } else if (localizer_group.size() == 2) {
                            // 释放两个定位器，
                            // 1、如果有对各自的定位器。
                            // 1、如果有两组定位器，可能需要双通。
                            // 1、如果都在一个里，说明都在一个监视器中。

                            if (align_group.size() >= 2) {
                                // 各自有定位器，需要给各自添加
                                Monitor locationMonitor = (Monitor) mMonitorList.get(0).monitorViewProxy.getView();
                                // At a width of 1080 this gives 1080 x 607 when stacked and 540 x
                                // 303 when side by side; the locator is always placed on the first
                                // pane.
                                int width = isAdjustXY ? cameraViewWidth : cameraViewWidth / 2;
                                int height = width * segmentY / segmentX;
                                addLocatorView(locationMonitor, width, height);
                            } else if (align_group.size() == 1) {
                                // 两个定位器在一个组中，则默认通道0，通道1会给两个定位器

                                JSONArray tempFirst = new JSONArray(new ArrayList<>(align_group.getJSONArray(0)));
                                // retainAll works on a copy, so the align group held inside the
                                // split info keeps all its indexes for later layouts.
                                tempFirst.retainAll(localizer_group);
                                // Example: group [0,1] with locators [0,1] leaves [0,1], so one
                                // locator spans both panes at 1080 x 303. Locators [1,5] leave
                                // [1], so the locator goes on the pane with index 1.
                                List<Monitor> monitorList = new ArrayList<>(2);
                                if (tempFirst.size() == 2) {
                                    // 在一个组中，需要将两个监视器的定位器都给搞上
                                    monitorList.add((Monitor) mMonitorList.get(0).monitorViewProxy.getView());
                                    monitorList.add((Monitor) mMonitorList.get(1).monitorViewProxy.getView());
                                    int width = cameraViewWidth;
                                    int height = cameraViewWidth / 2 * segmentY / segmentX;
                                    addLocatorView(monitorList, width, height);
                                } else if (tempFirst.size() == 1) {
                                    // 只有一个与默认相悖，需要将不同的SN给搞上。

                                    Monitor locationMonitor;
                                    int width, height;
                                    // 确保不同双目能绑定正确的定位器
                                    if (mMonitorList.get(0).multiIndex == tempFirst.getIntValue(0)) {
                                        locationMonitor = (Monitor) mMonitorList.get(0).monitorViewProxy.getView();
                                        // The half-pane size is used even when the panes are
                                        // stacked.
                                        width = cameraViewWidth / 2;
                                        height = cameraViewWidth / 2 * segmentY / segmentX;
                                    } else {
                                        locationMonitor = (Monitor) mMonitorList.get(1).monitorViewProxy.getView();
                                        width = cameraViewWidth / 2;
                                        height = cameraViewWidth / 2 * segmentY / segmentX;
                                    }

                                    addLocatorView(locationMonitor, width, height);
                                }
                                return;
                            }

                        }
                    } catch (Exception error) {
                        L.e(TAG, "locator init failed ");
                    }
                    return;

                }
            });
        }
    }


    /**
     * 重置旧的视图效果
     */
    private void resetMonitorsParent(List<MonitorViewHolder> monitorViewHolders) {
        for (MonitorViewHolder holder : monitorViewHolders) {
            View view = holder.monitorViewProxy.getView();
            ViewGroup oldParent = (ViewGroup) view.getParent();
            if (oldParent != null) {
                oldParent.removeView(view);
            }
        }
    }

    @Override
    public void onPause() {
        // Only panes in the current mMonitorList are paused; holders dropped by align filtering
        // are no longer reached.
        if (mMonitorList != null) {
            for (MonitorViewHolder holder : mMonitorList) {
                holder.monitorViewProxy.onPause();
            }
        }
    }

    @Override
    public void onResume() {
        if (mMonitorList != null) {
            for (MonitorViewHolder holder : mMonitorList) {
                holder.monitorViewProxy.onResume();
            }
        }
    }

    @Override
    public void setZoomListener(OnRenderZoomListener zoomListener) {
        if (mMonitorList != null) {
            for (MonitorViewHolder holder : mMonitorList) {
                holder.monitorViewProxy.setZoomListener(zoomListener);
            }
        }
    }

    @Override
    public void supportRenderDirection(OnRenderDirectionCallback callback) {
        if (mMonitorList == null || callback == null) {
            return;
        }
        // Render-direction support is attached only for providers 2 and 3; for the others the
        // callback is ignored.
        if (2 == mProvider
                || 3 == mProvider) {
            for (MonitorViewHolder holder : mMonitorList) {
                supportRenderDirection(holder.monitorViewProxy, callback);
            }
        }
    }

    @Override
    public void setRotateAngle(float angle) {
        if (mMonitorList != null) {
            for (MonitorViewHolder holder : mMonitorList) {
                holder.monitorViewProxy.setRotateAngle(angle);
            }
        }
    }

    @Override
    public void setScalable(boolean scalable) {
        if (mMonitorList != null) {
            for (MonitorViewHolder holder : mMonitorList) {
                holder.monitorViewProxy.setScalable(scalable);
            }
        }
    }

    /**
     * 将原来的竖屏播放，改成横向播放列表
     */
    private void generateLandscapeVideView(RelativeLayout contentRl) {

        if (contentRl == null) {
            return;
        }
        if (landMonitorList == null) {
            // Relies on mMonitorList from createVideoView, so the portrait layout has to be built
            // first.
            landMonitorList = new ArrayList<>(mMonitorList.size());
            for (MonitorViewHolder holder : mMonitorList) {
                MonitorViewHolder newHolder = new MonitorViewHolder();
                newHolder.type = holder.type;
                newHolder.multiIndex = holder.multiIndex;
                newHolder.order = holder.order;
                newHolder.monitorViewProxy = holder.monitorViewProxy;
                landMonitorList.add(newHolder);
            }
            Collections.sort(landMonitorList, (a, b) -> orderDifference(a, b));
        }

        // Reapplies the values stored in the landscape holders, so channel swaps made by earlier
        // clicks survive a rotation to portrait and back.
        for (MonitorViewHolder holder : landMonitorList) {
            if (holder.monitorViewProxy != null) {
                holder.monitorViewProxy.setMultiIndex(holder.multiIndex);
                holder.monitorViewProxy.setType(holder.type);
            }
        }

        // Emptying child groups first also frees the drag frames held in the previous column;
        // createSmallMonitorView then detaches each pane from its old frame.
        for (int i = 0; i < contentRl.getChildCount(); ++i) {
            View contentVg = contentRl.getChildAt(i);
            ViewGroup vg;
            if (contentVg instanceof ViewGroup) {
                vg = (ViewGroup) contentRl.getChildAt(i);
                vg.removeAllViews();
            }
        }
        contentRl.removeAllViews();

        // The screen size was read in portrait, so on a 1080 x 2340 screen the full pane becomes
        // 2340 x 1080.
        int singleWidth = screenHeight;
        int singleHeight = screenWidth;
        CameraDebugLog.log(new StringBuilder("generateLandscapeVideView screenWidth=").append(screenWidth)
                .append(" screenHeight="), screenHeight, TAG);
        //首先处理全屏默认第一个为全屏
        for (int i = 0; i < landMonitorList.size(); i++) {
            // If the holder with order 1 was dropped by align filtering, no full-screen pane is
            // added.
            if (landMonitorList.get(i).order == 1) {
                //第一个为全屏
                MonitorViewHolder fullHolder = landMonitorList.get(i);
                View full = fullHolder.monitorViewProxy.getView();
                contentRl.addView(full);
                RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(singleWidth, singleHeight);
                full.setId(View.generateViewId());
                full.setLayoutParams(lp1);
                ((Monitor) full).setScaleFactor(-2f);

                L.i(TAG, "generateLandscapeVideView full monitorView width=" + full.getWidth() + " monitorView height=" + full.getHeight());
                // A click on the full pane only forwards videoViewClick to the callback.
                landMonitorList.get(i).monitorViewProxy.setOnMonitorClickListener((multiIndex, type, sn, videoView) -> notifyVideoViewClick());
                break;
            }
        }
        //具体需求是LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(width,height,1);
        // 这样才能在同一个方向上等权分配，但是用相对布局会有交叉问题所以只能先计算出来再设置
        bgView = new LinearLayout(mContext);
        // A 308dp column at full screen height, aligned right, drawn over the full pane because
        // both share the RelativeLayout.
        RelativeLayout.LayoutParams footlp = new RelativeLayout.LayoutParams(DensityUtil.dip2px(308), screenWidth);
        footlp.addRule(ALIGN_PARENT_RIGHT);

        bgView.setOrientation(LinearLayout.VERTICAL);
        bgView.setGravity(Gravity.CENTER_VERTICAL);
        bgView.setLayoutParams(footlp);
        contentRl.addView(bgView);

        //首先计算小窗的宽度和高度，.先以宽度的一半作为出发点
        int smallWidth = singleHeight / 2;
        int smallHeight = smallWidth * 9 / 16;
        int smallWindowNum = 0;
        for (int i = 0; i < landMonitorList.size(); i++) {
            if (landMonitorList.get(i).order > 1) {
                L.i(TAG, "generateLandscapeVideView little videoWidth=" + smallWidth + " videoHeight=" + smallHeight);

                MonitorViewHolder holder = landMonitorList.get(i);
                AbsMonitorViewProxy monitorViewProxy = holder.monitorViewProxy;
                View monitorView = monitorViewProxy.getView();
                PositioningDragView positioningDragView = createSmallMonitorView(monitorView);
                LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(smallWidth, smallHeight);
                lp1.leftMargin = DensityUtil.dip2px(10);
                smallWindowNum++;
                // Every small window gets a 10dp left margin; only the second and later ones get a
                // 15dp top margin, which spaces them apart.
                if (smallWindowNum > 1) {
                    lp1.topMargin = DensityUtil.dip2px(15);
                }
                positioningDragView.setLayoutParams(lp1);
                bgView.addView(positioningDragView);

                //给dragframe添加点击代码，点击触发两个监控器的交换
                positioningDragView.setMOnClickListener(v -> {
                    if (monitorView instanceof Monitor) {
                        int multindex = monitorViewProxy.getMultiIndex();
                        int type = monitorViewProxy.getType();
                        int multiindex1 = landMonitorList.get(0).monitorViewProxy.getMultiIndex();
                        int type1 = landMonitorList.get(0).monitorViewProxy.getType();

                        holder.type = type1;
                        holder.multiIndex = multiindex1;
                        monitorViewProxy.setType(type1);
                        monitorViewProxy.setMultiIndex(multiindex1);
                        landMonitorList.get(0).monitorViewProxy.setMultiIndex(multindex);
                        landMonitorList.get(0).monitorViewProxy.setType(type);
                        landMonitorList.get(0).multiIndex = multindex;
                        landMonitorList.get(0).type = type;
                    }
                });
            }
        }
        requestLayout();
    }
    /**
     * 隐藏或显示横屏小窗
     */
    public void setSmallWindowHide(boolean val) {
        if (bgView != null) {
            if (val) {
                bgView.setVisibility(View.GONE);
            } else {
                bgView.setVisibility(View.VISIBLE);
            }
            for (int j = 0; j < landMonitorList.size(); j++) {
                if (landMonitorList.get(j).order > 1) {
                    AbsMonitorViewProxy monitorView = landMonitorList.get(j).monitorViewProxy;
                    if (monitorView == null) {
                        continue;
                    }
                    if (val) {
                        monitorView.onPause();
                    } else {
                        monitorView.onResume();
                    }
                }
            }
        }
    }


    /**
     * Sorts ascending by order; the orders are small positive counts, so the subtraction cannot
     * overflow.
     */
    private static int orderDifference(MonitorViewHolder a, MonitorViewHolder b) {
        int result = a.order - b.order;
        return result;
    }

    public void setScreenOrientation(int orientation) {
        CameraLogHelper.log("setScreenOrientation ", orientation, TAG);
        // Other orientation values only clear this flag and change no layout.
        isBinocularPortrait = false;
        // 0 竖屏，1 横屏
        if (orientation == 0) {
            generatePortraitVideoView(mContentView);
        } else if (orientation == 1) {
            // Set before the layout runs and never cleared, so later portrait locators and tips
            // stay hidden.
            mHasScreenLandscaped = true;
            generateLandscapeVideView(mContentView);
        }
    }

    /**
     * Stored for later locators and applied at once to an existing tips view, without checking the
     * landscape flag.
     */
    public void setShowBinocularCameraTips(boolean showBinocularCameraTips) {
        this.mShowBinocularCameraTips = showBinocularCameraTips;
        updateBinocularCameraTipsView(mShowBinocularCameraTips);
    }

    public void changeExpandVertical(boolean isExpand) {
        // Raised before the re-layout so that a locator rebuilt during the switch is not shown
        // automatically.
        isExpanding = true;
        expandVerticalBinocular(isExpand);
    }


    /*******************************************************init video views end*************************************************************/

    /*******************************************************support multi camera ptz function start*************************************************************/

    /**
     * 设置视图宽度
     */
    public void setCameraViewWidth(int width) {
        // Only stores the width; the new size takes effect on the next layout call such as
        // setScreenOrientation or expandVerticalBinocular.
        cameraViewWidth = width;
    }


    /**
     * 将动画状态归零
     */
    private void resetViewAnim(@NonNull View view) {
        // Clears translation and scale so that params-based layouts are not offset by an earlier
        // animation.
        view.setTranslationX(0f);
        view.setTranslationY(0f);
        view.setScaleX(1f);
        view.setScaleY(1f);
    }

    //动画切换方案
    private void setChangeViewAnim(View view, AnimatorSet animatorSet, int panelType) {
        //原始的视图为单视图模式（竖屏 横屏）
        if (mContentView.indexOfChild(view) == -1) {
            mContentView.addView(view);
        }
        int singleWidth = cameraViewWidth;
        int halfWidth = singleWidth / 2;
        int halfHeight = halfWidth * 9 / 16;
        view.setPivotX(0);
        view.setPivotY(0);
        ObjectAnimator scaleAnimatorX;
        ObjectAnimator scaleAnimatorY;
        ObjectAnimator translateAnimatorX;
        ObjectAnimator translateAnimatorY;
        //竖屏转折叠窗
        if (panelType == 9) {

            scaleAnimatorX = ObjectAnimator.ofFloat(view, "scaleX", halfWidth * 1.0f / view.getWidth());
            scaleAnimatorY = ObjectAnimator.ofFloat(view, "scaleY", halfHeight * 1.0f / view.getHeight());
            translateAnimatorX = ObjectAnimator.ofFloat(view, "translationX", 0);
            translateAnimatorY = ObjectAnimator.ofFloat(view, "translationY", halfHeight);
        } else {
            //折叠转竖屏展开
            scaleAnimatorX = ObjectAnimator.ofFloat(view, "scaleX", 0.9f);
            scaleAnimatorY = ObjectAnimator.ofFloat(view, "scaleY", 0.9f);
            translateAnimatorX = ObjectAnimator.ofFloat(view, "translationX", halfWidth);
            translateAnimatorY = ObjectAnimator.ofFloat(view, "translationY", -halfHeight);

        }
        animatorSet.playTogether(scaleAnimatorX, scaleAnimatorY, translateAnimatorX, translateAnimatorY);
        AtomicInteger atomicInteger = new AtomicInteger(0);
        animatorSet.addListener(new ChangeViewAnimatorListener());
        animatorSet.setDuration(300L);
        animatorSet.start();
    }


    //逐帧调整布局尺寸的动画
    private void setChangeViewAnim1(View monitorView1, View referenceView) {
        // Tweens the layout params over 300 ms from the current size to full width at 16:9. From
        // 540 x 303 to 1080 x 607, the value 0.5 gives 810 x 455. The BELOW rule is added only on
        // the last frame, so the view moves under the reference view when the tween ends.
        int toate_width = cameraViewWidth;
        int toate_height = toate_width * 9 / 16;
        int oringenW = monitorView1.getLayoutParams().width;
        int oringenH = monitorView1.getLayoutParams().height;
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(oringenW, oringenH);
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.setDuration(300L);
        valueAnimator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            lp2.width = (int) (oringenW + (toate_width - oringenW) * value);
            lp2.height = (int) (oringenH + (toate_height - oringenH) * value);
            if (value == 1 && referenceView != null) {
                //需要获取父类的下方的布局
                lp2.addRule(BELOW, referenceView.getId());
            }
            monitorView1.setLayoutParams(lp2);
        });
        valueAnimator.start();
    }


    /**
     * 动画监听器
     */
    private static class ChangeViewAnimatorListener implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {

        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }

    /**
     * Uses the overload that sizes the locator from the measured monitors.
     */
    private void addLocatorView(Monitor monitor) {
        List<Monitor> monitorList = new ArrayList<>();
        monitorList.add(monitor);
        addLocatorView(monitorList);
    }

    private void addLocatorView(Monitor monitor, int width, int height) {
        List<Monitor> monitorList = new ArrayList<>();
        monitorList.add(monitor);
        addLocatorView(monitorList, width, height);
    }

    /**
     * Width is the sum of the monitors' measured widths and height is the first monitor's height.
     * Example: two 540 x 303 panes give 1080 x 303. A zero or oversized width falls back to
     * cameraViewWidth, and the height is capped at 9/16 of the width.
     */
    private void addLocatorView(List<Monitor> monitorList) {
        if (monitorList == null || monitorList.size() == 0) {
            return;
        }
        int locatorWidth = 0;//定位器的宽度
        int locatorHeight = 0;
        for (int i = 0; i < monitorList.size(); i++) {
            if (i == 0) {
                locatorHeight = monitorList.get(i).getHeight();
            }

            locatorWidth = locatorWidth + monitorList.get(i).getWidth();
        }
        int userInputWidth = (locatorWidth == 0 || locatorWidth > cameraViewWidth) ? cameraViewWidth : locatorWidth;
        int userInputHeight = (locatorHeight == 0 || locatorHeight > userInputWidth * 9 / 16) ? userInputWidth * 9 / 16 : locatorHeight;
        addLocatorView(monitorList, userInputWidth, userInputHeight);
    }

    private void addLocatorView(List<Monitor> monitorList, int width, int height) {
        // Removes the previous locator, so that only one overlay exists at a time.
        int childCount = mContentView.indexOfChild(mCameraPTZLocationView);
        if (childCount != -1) {
            mContentView.removeViewAt(childCount);
        }
        mCameraPTZLocationView = new CameraPTZLocationView(mContext);
        mContentView.addView(mCameraPTZLocationView);

        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(width, height);
        // Anchored to the first monitor's top-left corner; this needs the id set by the layout
        // code and both views to be children of mContentView.
        rlp.addRule(ALIGN_TOP, monitorList.get(0).getId());
        rlp.addRule(ALIGN_LEFT, monitorList.get(0).getId());
        mCameraPTZLocationView.setLayoutParams(rlp);

        mCameraPTZLocationView.setChildViews(monitorList);
        mCameraPTZLocationView.setEnable(mEnableBinocularCameraLinkage);
        // Starts hidden and is shown only when the view has not gone landscape, linkage is enabled
        // and no expand switch is in progress.
        mCameraPTZLocationView.setVisibility(GONE);
        if (mHasScreenLandscaped) {
            //如果头部已经渲染为横屏，则底部添加的所有view都不显示
            mCameraPTZLocationView.setVisibility(GONE);
        } else {
            if (mEnableBinocularCameraLinkage && !isExpanding) {
                mCameraPTZLocationView.show();
            }
        }
        for (Monitor monitor : monitorList) {
            // A click on any covered monitor resets its scale and shows whichever locator the
            // field holds at that moment.
            monitor.setOnMonitorClickListener((multiIndex, type, sn, videoView) -> showLocatorOnMonitor(monitor));
        }
        mCameraPTZLocationView.setDragLocationCallback(mOnDragLocationCallback);
        // Hiding the locator also hides the tips label.
        mCameraPTZLocationView.setHidenListener(() -> hideBinocularCameraTips());
        //双目对联提示放在中间
        int tipsMarignLeft = DensityUtil.dip2px(10);
        int tipsMarignTop = DensityUtil.dip2px(25);
        // Created once and re-added only if it is not in the container; its style is reapplied on
        // each call.
        if (mContentView.indexOfChild(mShowBinocularCameraTipsTV) == -1) {
            mShowBinocularCameraTipsTV = new TextView(mContext);
            mContentView.addView(mShowBinocularCameraTipsTV);
        }
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_HORIZONTAL, RelativeLayout.TRUE);
        lp.topMargin = tipsMarignTop;
        mShowBinocularCameraTipsTV.setLayoutParams(lp);
        mShowBinocularCameraTipsTV.setPadding(tipsMarignLeft, tipsMarignLeft, tipsMarignLeft, tipsMarignLeft);
        mShowBinocularCameraTipsTV.setText(R.string.dual_lens_cooperate_tips);
        mShowBinocularCameraTipsTV.setBackgroundResource(R.drawable.binocular_camera_tip_bg);
        mShowBinocularCameraTipsTV.setTextColor(Color.WHITE);
        mShowBinocularCameraTipsTV.setVisibility(GONE);

        if (mHasScreenLandscaped) {
            mShowBinocularCameraTipsTV.setVisibility(GONE);
        } else {
            if (mShowBinocularCameraTips) {
                mShowBinocularCameraTipsTV.setVisibility(View.VISIBLE);
            }
        }
        // After the first locator, later ones are not shown automatically; only a click or
        // enabling linkage shows them.
        isExpanding = true;
    }

    /**
     * Unlike addLocatorView, this shows the locator on enable without checking the landscape or
     * expanding flags.
     */
    private void updateBinocularCameraLinkageView(boolean enable) {
        if (mCameraPTZLocationView != null) {
            mCameraPTZLocationView.setEnable(enable);

        }
        if (enable) {
            if (mCameraPTZLocationView != null) {
                mCameraPTZLocationView.show();
            }
        }
    }

    /**
     * Applies only to a tips view that already exists; otherwise the flag takes effect when
     * addLocatorView creates one.
     */
    private void updateBinocularCameraTipsView(boolean enable) {
        if (mShowBinocularCameraTipsTV != null) {
            mShowBinocularCameraTipsTV.setVisibility(enable ? View.VISIBLE : View.GONE);

        }
    }

    /*******************************************************support multi camera ptz function end*************************************************************/
}
