/*
 * Describes a scene template for display: its code, name, description, icon lists and colour, plus
 * a numeric rule genre that maps to a SceneType. Two accessors turn raw fields into display
 * values: getColor builds a '#'-prefixed colour with a fallback, and getIcon picks the first rule
 * icon. All other members are plain getters and setters.
 */
package com.calverex.smart.scene.model.recommend;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.calverex.smart.scene.model.constant.SceneType;

import java.io.Serializable;
import java.util.List;

public class RecommendSceneV2 implements Serializable {

    private long id;
    private String templateCode; // 模板code
    private String templateName; // 模板 名称
    private String description;   //说明，句子
    private List<String> ruleIcon; // 场景图标
    private String displayColor;   // 显示颜色 RGB值（不带#）
    private int ruleGenre;          // 规则类型
    private boolean filterRoom;
    private List<String> actionIcons;
    private List<String> conditionIcons;

    /**
     * Fallback RGB hex used by getColor when displayColor is null or empty. It is written without
     * '#', matching the way displayColor is stored.
     */
    public static final String defaultCoverColor = "63A993";

    /**
     * Prepends '#' to the stored value, or to the default when the value is missing. For example,
     * "FF0000" gives "#FF0000", while null or "" gives "#63A993". The value is not checked, so one
     * already starting with '#' comes back as "##...".
     */
    public String getColor() {
        return "#" + (TextUtils.isEmpty(displayColor) ? defaultCoverColor : displayColor);
    }

    public String getDisplayColor() {
        return displayColor;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    @Nullable
    public String getIcon() {
        // Returns only the first icon. A null list and an empty list both give null, so callers
        // must handle null as the annotation warns.
        return ruleIcon != null && !ruleIcon.isEmpty() ? ruleIcon.get(0) : null;
    }

    public List<String> getRuleIcon() {
        return ruleIcon;
    }

    public String getTemplateCode() {
        return this.templateCode;
    }

    public void setTemplateCode(String templateCode) {
        this.templateCode = templateCode;
    }

    public String getTemplateName() {
        return this.templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public SceneType sceneType() {
        // Passes the raw ruleGenre to SceneType.getByValue. What comes back for a number with no
        // matching type is decided by that method.
        return SceneType.getByValue(ruleGenre);
    }

    public int getRuleGenre() {
        return ruleGenre;
    }

    public boolean isFilterRoom() {
        return filterRoom;
    }

    public void setFilterRoom(boolean filterRoom) {
        this.filterRoom = filterRoom;
    }

    public List<String> getActionIcons() {
        return actionIcons;
    }

    public void setActionIcons(List<String> actionIcons) {
        this.actionIcons = actionIcons;
    }

    public List<String> getConditionIcons() {
        return conditionIcons;
    }

    public void setConditionIcons(List<String> conditionIcons) {
        this.conditionIcons = conditionIcons;
    }

    public void setRuleGenre(int ruleGenre) {
        this.ruleGenre = ruleGenre;
    }

    public void setRuleIcon(List<String> ruleIcon) {
        this.ruleIcon = ruleIcon;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDisplayColor(String displayColor) {
        this.displayColor = displayColor;
    }
}
