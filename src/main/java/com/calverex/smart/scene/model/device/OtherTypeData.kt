package com.calverex.smart.scene.model.device

/**
 * OBJ或者ENUM类的属性的数据类型
 */
data class OtherTypeData(
    //值
    val datapointKey: String,
    //该Key对应的Label
    val datapointOption: String,
    //是否被选中
    val checked: Boolean,
    //是否是虚拟数据
    val virtualItem: Boolean? = false,
    //持续时长
    val durationTime: String? = null
)
