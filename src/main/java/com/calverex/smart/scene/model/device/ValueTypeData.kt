/*
 * Holds a mutable integer value with operator pairs, unit, min, scale, max and step, plus optional
 * display text. Because displayValue is declared in the body, the data-class equality, hashing and
 * text would leave it out, so all three are overridden to include it. Constructor order is min,
 * scale, max, unlike StructTypePropertyValueData.
 */
package com.calverex.smart.scene.model.device

data class ValueTypeData (
    var value: Int,
    val operators: List<Pair<String, Boolean>>,
    val unit: String,
    val min: Int,
    val scale: Int,
    val max: Int,
    val step: Int
) {
    /**
     * Starts null, and copy() goes through the primary constructor, so copies do not keep this
     * text.
     */
    var displayValue: String? = null
        set(value) {
            field = value
        }

    /**
     * Delegates first, so displayValue is set only after all primary properties are initialized.
     */
    constructor(
        value: Int,
        operators: List<Pair<String, Boolean>>,
        unit: String,
        min: Int,
        scale: Int,
        max: Int,
        step: Int,
        displayValue: String?
    ) : this(value, operators, unit, min, scale, max, step) {
        this.displayValue = displayValue
    }

    // displayValue is not a constructor property, so equality, hashing and text include it explicitly
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ValueTypeData) return false
        if (value != other.value) return false
        if (operators != other.operators) return false
        if (unit != other.unit) return false
        if (min != other.min) return false
        if (scale != other.scale) return false
        if (max != other.max) return false
        if (step != other.step) return false
        if (displayValue != other.displayValue) return false
        return true
    }

    override fun hashCode(): Int {
        var result = value
        result = 31 * result + operators.hashCode()
        result = 31 * result + unit.hashCode()
        result = 31 * result + min
        result = 31 * result + scale
        result = 31 * result + max
        result = 31 * result + step
        // A null displayValue adds 0, which keeps hashing consistent with equals treating two
        // nulls as equal.
        result = 31 * result + (displayValue?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ValueTypeData(value=$value, operators=$operators, unit='$unit', min=$min, scale=$scale, max=$max, step=$step, displayValue=$displayValue)"
    }

}
