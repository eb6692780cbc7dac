/*
 * Turns a held press on a view into a per-frame timer. A touch down schedules a task on the main
 * thread after the system long-press timeout, and if that task runs it starts a TimeAnimator whose
 * listener is called on every animation frame. The two public fields keep the pending task and the
 * running animator so that a later down, up or cancel can remove the task and cancel the animator.
 * Both branches and the fall-through return true.
 */
package com.renlaro.android.commonbase.widget.listener;

import android.animation.Animator;
import android.animation.TimeAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.blankj.utilcode.util.ThreadUtils;

public class OnGatlinClickListener implements View.OnTouchListener {

    /* 用于处理长按事件的触发（Runnable 将在 long press timeout 后执行 gatling 效果） */
    public Runnable pendingLongPress;
    /* 加特林模式动画 */
    public TimeAnimator gatlinAnimator;

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // getAction() keeps the pointer-index bits, so secondary-pointer and move events match
        // neither branch and go straight to the final return.
        int action = event.getAction();

        // 按下事件，准备延时触发长按效果
        if (action == MotionEvent.ACTION_DOWN) {

            // 清除旧的长按检测任务（如果存在）
            if (pendingLongPress != null) {
                // Dropping an earlier task first means a second down within the timeout leaves
                // only one delayed task tracked in the field.
                ThreadUtils.getMainHandler().removeCallbacks(pendingLongPress);
                pendingLongPress = null;
            }

            // 取消旧动画（如果有）
            Animator previousAnimator = gatlinAnimator;
            if (previousAnimator != null) {
                previousAnimator.cancel();
                gatlinAnimator = null;
            }

            // 初始化待执行的长按事件任务
            pendingLongPress = new Runnable() {
                @Override
                public final void run() {
                    // 启动加特林动画
                    gatlinAnimator = new TimeAnimator();
                    gatlinAnimator.setTimeListener(new TimeAnimator.TimeListener() {
                        // Counts onTimeUpdate calls from zero; a new listener, and so a new count,
                        // is made each time the delayed task runs.
                        public int frame;

                        @Override
                        public final void onTimeUpdate(TimeAnimator animation, long totalTime, long deltaTime) {
                            if (frame % 5 == 0) {
                                // 每 5 帧一个节点，当前无动作
                            }
                            frame++;
                        }
                    });
                    gatlinAnimator.start();
                }
            };

            // If the finger lifts before the long-press timeout, the up branch removes this task,
            // so a short tap never starts an animator.
            ThreadUtils.runOnUiThreadDelayed(pendingLongPress, ViewConfiguration.getLongPressTimeout());
            // Claiming the down event keeps the following move, up and cancel events coming to
            // this listener.
            return true;
        }

        // 手指松开或取消事件，释放资源并停止动画
        else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Both steps are needed: removing the task covers a release before the timeout, and
            // cancelling the animator covers a release after it started.
            if (pendingLongPress != null) {
                ThreadUtils.getMainHandler().removeCallbacks(pendingLongPress);
                pendingLongPress = null;
            }
            Animator previousAnimator = gatlinAnimator;
            if (previousAnimator != null) {
                previousAnimator.cancel();
                gatlinAnimator = null;
            }
        }

        return true;
    }
}
