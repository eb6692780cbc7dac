/*
 * Builds JSON payloads for camera features driven by device DPs. buildDrawParams assembles a
 * drawing command with optional fields. buildFlipPostProcessJson merges the resolution option with
 * the player flip setting into a "DecPostProcess" object carrying mirror and rotation.
 * buildFlashFpsMap lists the flash speed options as frame pairs, in the form buildDrawParams
 * accepts as flashFps. Apart from the constant colour table the class holds no state.
 */
package com.calverex.smart.camera.middleware;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calverex.smart.camera.api.ThingCameraConstants;
import com.calverex.smart.camera.ipccamerasdk.dp.DpStaticHelper;

import java.util.HashMap;

/**
 * DP关联辅助类
 *
 */
public final class CameraDpHelper {

    // RGB 值集合
    public static final int[] ids = {
            15606820,
            15446851,
            1952118,
            3875287,
    };

    /**
     * 构建绘制参数
     *
     * @return 标准数据格式 {"type":2, "brushWidth":120, "index":0, "rgb":255, "shape":0}
     */
    public static JSONObject buildDrawParams(int type, int index, Integer brushWidth, Integer rgb, Integer shape, Integer[] flashFps) {
        // Only non-null optional values are added, so absent ones are left out rather than written
        // as null. For example, type 2, index 0, rgb 255 and everything else null gives
        // {"type":2,"index":0,"rgb":255}.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", type);
        jsonObject.put("index", index);
        if (rgb != null) {
            jsonObject.put("rgb", rgb);
        }
        if (shape != null) {
            jsonObject.put("shape", shape);
        }
        if (brushWidth != null) {
            jsonObject.put("brushWidth", brushWidth);
        }
        // flashFps needs at least two elements. Index 0 becomes drawKeepFrames and index 1 becomes
        // stopKeepFrames, matching the pairs from buildFlashFpsMap.
        if (flashFps != null) {
            JSONObject keepFrames = new JSONObject();
            keepFrames.put("drawKeepFrames", flashFps[0]);
            keepFrames.put("stopKeepFrames", flashFps[1]);
            jsonObject.put("flashFps", keepFrames);
        }
        return jsonObject;
    }

    /**
     * @param directId 设备ID
     * @return 视频图像翻转处理JSON字符串格式
     */
    public static String buildFlipPostProcessJson(String directId) {
        // The resolution option is parsed as a JSON object and serves as the base that mirror and
        // rotation are added to. If it is absent, an empty object is used instead.
        String resOption = DpStaticHelper.getCurrentValue(directId, "ipc_res_change", String.class);
        String flip = "";
        boolean flipDpSupport = DpStaticHelper.isDPSupport(directId, "ipc_flip");
        // The player flip value is read only when the device lacks the "ipc_flip" DP. Otherwise
        // flip stays empty and the final branch sets mirror 0 and Rotation_0.
        if (!flipDpSupport) {
            flip = DpStaticHelper.getCurrentValue(directId, "ipc_player_flip", String.class);
        }
        try {
            JSONObject jsonObject = JSON.parseObject(resOption);
            if (jsonObject == null) {
                jsonObject = new JSONObject();
            }

            ThingCameraConstants.Rotation rotation;
            // Mirror codes are 1 for horizontal, 2 for vertical and 0 for none. The rotate
            // settings keep mirror 0 and choose the rotation; for example, "flip_rotate_180" gives
            // mirror 0 and Rotation_180's value.
            if ("flip_horizontal_mirror".equals(flip)) {
                jsonObject.put("mirror", 1);
                rotation = ThingCameraConstants.Rotation.Rotation_0;
            } else if ("flip_vertical_mirror".equals(flip)) {
                jsonObject.put("mirror", 2);
                rotation = ThingCameraConstants.Rotation.Rotation_0;
            } else if ("flip_rotate_90".equals(flip)) {
                jsonObject.put("mirror", 0);
                rotation = ThingCameraConstants.Rotation.Rotation_90;
            } else if ("flip_rotate_180".equals(flip)) {
                jsonObject.put("mirror", 0);
                rotation = ThingCameraConstants.Rotation.Rotation_180;
            } else if ("flip_rotate_270".equals(flip)) {
                jsonObject.put("mirror", 0);
                rotation = ThingCameraConstants.Rotation.Rotation_270;
            } else {
                jsonObject.put("mirror", 0);
                rotation = ThingCameraConstants.Rotation.Rotation_0;
            }
            jsonObject.put("rotation", rotation.value());

            JSONObject reSultJsonObject = new JSONObject();
            reSultJsonObject.put("DecPostProcess", jsonObject);
            return reSultJsonObject.toJSONString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取可选项枚举为(帧率可选项 mapping)
     *
     * @return HashMap
     */
    public static HashMap<String, Integer[]> buildFlashFpsMap() {
        // Each option uses the same count for draw and stop frames. For example, "middle" maps to
        // {2, 2}, which buildDrawParams writes as drawKeepFrames 2 and stopKeepFrames 2. Every
        // call builds a new map.
        HashMap<String, Integer[]> options = new HashMap<>();
        options.put("not", new Integer[]{0, 0});
        options.put("fast", new Integer[]{1, 1});
        options.put("middle", new Integer[]{2, 2});
        options.put("slow", new Integer[]{3, 3});
        return options;
    }
}
