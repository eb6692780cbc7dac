/*
 * Groups device-based scene recommendations under string keys in insertion order, with each key
 * holding a list of RecommendSceneData cards. A card carries ids, a name, a jump target, a
 * recommendation source and display values such as background, colour and icon. Every card field
 * is a String, so all values may be null and no counts are kept. The nested RecommendSceneData is
 * a different class from the one with the same simple name in AIGCRecommendScene, so code that
 * handles both must use the qualified names.
 */
package com.calverex.smart.scene.model.recommend;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;

public class DeviceRecommendScene extends LinkedHashMap<String, List<DeviceRecommendScene.RecommendSceneData>> implements Serializable {
    /**
     * Copies the given map's mappings in its iteration order. The lists are shared rather than
     * copied, and a null argument throws NullPointerException from the LinkedHashMap copy
     * constructor.
     */
    public DeviceRecommendScene(LinkedHashMap<String, List<RecommendSceneData>> initialCapacity) {
        super(initialCapacity);
    }

    public static class RecommendSceneData implements Serializable {
        private String recommendId; // 推荐ID；
        private String libraryId; // 场景库Id；
        private String name; // 场景名称；
        /**
         * jumpType and jumpUrl are stored as two separate strings. Nothing here checks one against
         * the other, so a reader gets whatever pair was set.
         */
        private String jumpType; // 跳转类型；
        private String jumpUrl; // 跳转URL；
        private String recommendSource; // 推荐来源；
        /**
         * background and displayColor are kept exactly as given, with no format check and no '#'
         * handling. RecommendSceneV2.getColor, by contrast, adds the prefix itself.
         */
        private String background; // 卡片背景色；
        private String displayColor; // 展示色；
        private String iconUrl; // 图标链接；
        private String iconTitle; // 图标文字；

        public String getBackground() {
            return background;
        }

        public String getDisplayColor() {
            return displayColor;
        }

        public String getIconTitle() {
            return iconTitle;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public String getJumpType() {
            return jumpType;
        }

        public String getJumpUrl() {
            return jumpUrl;
        }

        public String getLibraryId() {
            return libraryId;
        }

        public String getName() {
            return name;
        }

        public String getRecommendId() {
            return recommendId;
        }

        public String getRecommendSource() {
            return recommendSource;
        }

        public void setBackground(String background) {
            this.background = background;
        }

        public void setDisplayColor(String displayColor) {
            this.displayColor = displayColor;
        }

        public void setIconTitle(String iconTitle) {
            this.iconTitle = iconTitle;
        }

        public void setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
        }

        public void setJumpType(String jumpType) {
            this.jumpType = jumpType;
        }

        public void setJumpUrl(String jumpUrl) {
            this.jumpUrl = jumpUrl;
        }

        public void setLibraryId(String libraryId) {
            this.libraryId = libraryId;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setRecommendId(String recommendId) {
            this.recommendId = recommendId;
        }

        public void setRecommendSource(String recommendSource) {
            this.recommendSource = recommendSource;
        }

        @Override
        public String toString() {
            return "RecommendSceneData{" +
                    "recommendId='" + recommendId + '\'' +
                    ", libraryId='" + libraryId + '\'' +
                    ", name='" + name + '\'' +
                    ", jumpType='" + jumpType + '\'' +
                    ", jumpUrl='" + jumpUrl + '\'' +
                    ", recommendSource='" + recommendSource + '\'' +
                    ", background='" + background + '\'' +
                    ", displayColor='" + displayColor + '\'' +
                    ", iconUrl='" + iconUrl + '\'' +
                    ", iconTitle='" + iconTitle + '\'' +
                    '}';
        }
    }
}
