package com.velnevik.email.activity.setup;

/**
 * 下拉框中的一项：显示 label，取值 value
 */
public class SpinnerOption {
    public final Object value;
    public final String label;

    public SpinnerOption(Object value, String label) {
        this.value = value;
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
