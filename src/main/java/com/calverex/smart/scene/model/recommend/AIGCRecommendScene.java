/*
 * Holds recommended scene templates grouped under string keys, with each key mapped to an ordered
 * list of RecommendSceneData entries. Because it extends LinkedHashMap, groups come back in the
 * order they were put in. Entries are plain mutable beans with getters, setters and a toString
 * that prints every field. Both the map and its nested entry type are Serializable, so the whole
 * structure can be passed on in one piece.
 */
package com.calverex.smart.scene.model.recommend;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;

public class AIGCRecommendScene extends LinkedHashMap<String, List<AIGCRecommendScene.RecommendSceneData>> implements Serializable {
    /**
     * Copies every key-to-list mapping from the given map into this one, in that map's iteration
     * order. Only the map is copied: the lists are the same objects, so adding to a list through
     * either map shows in both. A null argument throws NullPointerException from the LinkedHashMap
     * copy constructor.
     */
    public AIGCRecommendScene(LinkedHashMap<String, List<RecommendSceneData>> initialCapacity) {
        super(initialCapacity);
    }

    /**
     * One recommended template inside a group. Every field is a String or a boxed type, so any of
     * them is null until set, and the getters hand that null back unchanged.
     */
    public static class RecommendSceneData implements Serializable {

        private String templateId; // 模板id
        private String sceneName; // 场景名称
        private String sceneTag; // 推荐语
        private String sceneCode; // 场景编码
        private Integer sceneType; // 场景类型
        /**
         * Boxed Boolean, so code that writes if (getPayment()) throws NullPointerException when
         * the value was never set. Comparing with Boolean.TRUE treats unset as false.
         */
        private Boolean payment; // 是否是付费模板
        private String category; // 场景类别
        private String sceneIconUrl; // 场景图标
        /**
         * hotCount, viewCount and userCount are Integers with no range check. A null here means
         * the value was not supplied, which is distinct from 0.
         */
        private Integer hotCount; // 热度
        private Integer viewCount; // 查看数量
        private Integer userCount; // 使用数量
        private String recommendSource; // 推荐来源

        public String getCategory() {
            return category;
        }

        public Integer getHotCount() {
            return hotCount;
        }

        public Boolean getPayment() {
            return payment;
        }

        public String getRecommendSource() {
            return recommendSource;
        }

        public String getSceneCode() {
            return sceneCode;
        }

        public String getSceneIconUrl() {
            return sceneIconUrl;
        }

        public String getSceneName() {
            return sceneName;
        }

        public String getSceneTag() {
            return sceneTag;
        }

        public Integer getSceneType() {
            return sceneType;
        }

        public String getTemplateId() {
            return templateId;
        }

        public Integer getUserCount() {
            return userCount;
        }

        public Integer getViewCount() {
            return viewCount;
        }


        public void setCategory(String category) {
            this.category = category;
        }

        public void setHotCount(Integer hotCount) {
            this.hotCount = hotCount;
        }

        public void setPayment(Boolean payment) {
            this.payment = payment;
        }

        public void setRecommendSource(String recommendSource) {
            this.recommendSource = recommendSource;
        }

        public void setSceneCode(String sceneCode) {
            this.sceneCode = sceneCode;
        }

        public void setSceneIconUrl(String sceneIconUrl) {
            this.sceneIconUrl = sceneIconUrl;
        }

        public void setSceneName(String sceneName) {
            this.sceneName = sceneName;
        }

        public void setSceneTag(String sceneTag) {
            this.sceneTag = sceneTag;
        }

        public void setSceneType(Integer sceneType) {
            this.sceneType = sceneType;
        }

        public void setTemplateId(String templateId) {
            this.templateId = templateId;
        }

        public void setUserCount(Integer userCount) {
            this.userCount = userCount;
        }

        public void setViewCount(Integer viewCount) {
            this.viewCount = viewCount;
        }

        @Override
        public String toString() {
            // String fields are wrapped in single quotes while numbers and booleans are printed
            // bare. An unset sceneName therefore shows as 'null', while an unset hotCount shows as
            // null.
            return "RecommendSceneData{" +
                    "templateId='" + templateId + '\'' +
                    ", sceneName='" + sceneName + '\'' +
                    ", sceneTag='" + sceneTag + '\'' +
                    ", sceneCode='" + sceneCode + '\'' +
                    ", sceneType=" + sceneType +
                    ", payment=" + payment +
                    ", category='" + category + '\'' +
                    ", sceneIconUrl='" + sceneIconUrl + '\'' +
                    ", hotCount=" + hotCount +
                    ", viewCount=" + viewCount +
                    ", userCount=" + userCount +
                    ", recommendSource='" + recommendSource + '\'' +
                    '}';
        }
    }
}
