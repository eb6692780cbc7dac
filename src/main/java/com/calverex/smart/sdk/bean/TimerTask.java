/*
 * Plain data holder for the timers of one device category: a TimerTask pairs the category with a
 * list of nested Timer entries, each holding an id, a loops mask, an int status, an actions string
 * and an app-push flag. The accessors only store and return fields, with no checks or defaults.
 */
package com.calverex.smart.sdk.bean;

import java.util.List;

/**
 * The timers of one task (category) of a device.
 */
public class TimerTask {
    private String category;
    /**
     * Null until setTimerList runs; the getter returns the stored list itself, so edits made
     * through it change this task.
     */
    private List<Timer> timerList;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public List<Timer> getTimerList() {
        return timerList;
    }

    public void setTimerList(List<Timer> timerList) {
        this.timerList = timerList;
    }

    /**
     * One timer: when it runs (loops is a 7-character week mask, Sunday first) and what it sends.
     */
    public static class Timer {
        private String timerId;
        private String loops;
        private int status;
        private String actions;
        private boolean appPush;

        public String getTimerId() {
            return timerId;
        }

        public void setTimerId(String timerId) {
            this.timerId = timerId;
        }

        public String getLoops() {
            return loops;
        }

        public void setLoops(String loops) {
            this.loops = loops;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getActions() {
            return actions;
        }

        public void setActions(String actions) {
            this.actions = actions;
        }

        public boolean isAppPush() {
            return appPush;
        }

        public void setAppPush(boolean appPush) {
            this.appPush = appPush;
        }
    }
}
