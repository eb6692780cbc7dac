package com.calverex.smart.scene.model.ext

/**
 * The entity type and entity id an added condition or action item carries.
 */
class ExtendItem
