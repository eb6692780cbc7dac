package com.calverex.smart.scene.model.device

import com.calverex.smart.scene.model.constant.DatapointType

/**
 * 结构类数据点动作的基本数据
 */
data class StructTypePropertyBasicData(
    //结构类数据的ID
    val id: Int,
    //结构类的数据类型
    val type: DatapointType,
    //结构类属性类型的Key
    val propertyKey: String,
    //结构类属性类型的Key的Label
    val propertyOption: String
)
