/*
 * Describes how one video picture is split into regions, each with an index, a type code and a
 * position array, together with alignment data and a total split count. The getter and setter
 * names follow snake_case keys and the array fields are fastjson arrays. getAspectRatio finds the
 * first matching region and divides its width by its height; isSupportMultiLinkage reports whether
 * both a ball and a gun region are listed.
 */
package com.calverex.smart.camera.camerasdk.bean;

import androidx.annotation.Keep;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.Iterator;

@Keep
public class ThingVideoSplitInfo {
    /**
     * Type codes compared against SplitInfo.type; FULL, -1, equals the default type of a new
     * SplitInfo.
     */
    public static final int SPLIT_TYPE_BALL = 1;
    public static final int SPLIT_TYPE_GUN = 2;
    public static final int SPLIT_TYPE_FULL = -1;

    private ArrayList<SplitInfo> split_info;

    private AlignInfo align_info;

    private int total_split_num;

    public AlignInfo getAlign_info() {
        return align_info;
    }

    public void setAlign_info(AlignInfo align_info) {
        this.align_info = align_info;
    }

    public int getTotal_split_num() {
        return total_split_num;
    }

    public void setTotal_split_num(int total_split_num) {
        this.total_split_num = total_split_num;
    }

    public ArrayList<SplitInfo> getSplit_info() {
        return split_info;
    }

    public void setSplit_info(ArrayList<SplitInfo> split_info) {
        this.split_info = split_info;

    }

    /**
     * Width-to-height ratio of the first split whose index (or type, when the index is not positive) matches.
     *
     * @param index split index or type
     * @return the ratio, or 0 when no split matches
     */
    public float getAspectRatio(int index) {
        // A missing list means no match, reported as 0.
        if (this.split_info == null) {
            return 0;
        }
        try {
            Iterator<SplitInfo> iterator = this.split_info.iterator();

            SplitInfo splitInfo;
            int splitIndex;
            do {

                if (!iterator.hasNext()) {
                    return 0.0F;
                }

                splitInfo = iterator.next();
                splitIndex = splitInfo.getIndex();
                // An index of 0 or less, such as the default -1, falls back to the type, so a
                // split with index -1 and type 2 matches getAspectRatio(2).
                if (splitIndex <= 0) {
                    splitIndex = splitInfo.getType();
                }
            } while (splitIndex != index);

            // Takes the first rectangle in res_pos as [x,y,w,h]; for [0,0,1920,1080] the result is
            // 1920/1080, about 1.78.
            JSONArray rectParams = splitInfo.getRes_pos().getJSONArray(0);
            return rectParams.getFloat(2) / rectParams.getFloat(3);
        } catch (Exception e) {
            e.printStackTrace();
            return 0.0F;
        }
    }

    /**
     * Whether both a ball split and a gun split are present.
     *
     * @return true if both types are present
     */
    public boolean isSupportMultiLinkage() {
        // No list means neither type is present.
        if (this.split_info == null) {
            return false;
        }

        boolean ball = false;
        boolean gun = false;
        Iterator<SplitInfo> iterator = this.split_info.iterator();

        while (iterator.hasNext()) {
            SplitInfo splitInfo = iterator.next();
            // Both checks run on every split, so one ball entry and one gun entry in any order
            // give true; extra entries of either type change nothing.
            if (splitInfo.getType() == SPLIT_TYPE_BALL) {
                ball = true;
            }

            if (splitInfo.getType() == SPLIT_TYPE_GUN) {
                gun = true;
            }
        }
        return ball && gun;
    }


    @Keep
    public static class SplitInfo {
        /**
         * The default of -1 makes getAspectRatio match this split by its type instead.
         */
        private int index = -1;

        /**
         * 类型  1 ball球机
         *       2 gun 枪机
         */
        private int type = -1;

        /**
         * 视频坐标信息 [x,y,w,h]
         */
        private JSONArray res_pos;

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public JSONArray getRes_pos() {
            return res_pos;
        }

        public void setRes_pos(JSONArray res_pos) {
            this.res_pos = res_pos;
        }
    }

    /**
     * Alignment settings that this class only stores and returns; no method here reads them.
     */
    @Keep
    public static class AlignInfo {

        private int align_type;
        private JSONArray align_group;
        private JSONArray localizer_group;

        public int getAlign_type() {
            return align_type;
        }

        public void setAlign_type(int align_type) {
            this.align_type = align_type;
        }

        public JSONArray getAlign_group() {
            return align_group;
        }

        public void setAlign_group(JSONArray align_group) {
            this.align_group = align_group;
        }

        public JSONArray getLocalizer_group() {
            return localizer_group;
        }

        public void setLocalizer_group(JSONArray localizer_group) {
            this.localizer_group = localizer_group;
        }
    }
}
