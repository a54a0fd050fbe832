package com.velnevik.icolleague2.view;

/**
 * 群头像（JoinBitmaps）中各小头像的排布：最多 max() 个圆形头像围绕中心均匀排列，
 * 每个头像朝下一个头像的方向切出缺口
 */
public class JoinLayout {

    /** 小头像直径 / 整体边长、小头像中心到整体中心的距离 / 整体边长（按头像个数 1 - 5） */
    private static final float[][] SIZES = {
            {0.9f, 0f},
            {0.5f, 0.22f},
            {0.48f, 0.25f},
            {0.45f, 0.26f},
            {0.4f, 0.29f},
    };

    /** 第一个头像所在的角度（度，0 为正右方，顺时针），按头像个数 1 - 5 */
    private static final float[] START_ANGLES = {0f, 225f, 270f, 225f, 270f};

    public static int max() {
        return SIZES.length;
    }

    /**
     * @return {小头像缩放比例, 中心距离比例}；count 不在 1 - max() 时返回 null
     */
    public static float[] size(int count) {
        return count > 0 && count <= SIZES.length ? SIZES[count - 1] : null;
    }

    private static double angle(int count, int index) {
        return Math.toRadians(START_ANGLES[count - 1] + 360f * index / count);
    }

    /**
     * 各头像缺口的方向（度）；只有一个头像时为 360，表示不切缺口
     */
    public static float[] rotation(int count) {
        if (count <= 0 || count > SIZES.length) {
            return null;
        }
        float[] rotations = new float[count];
        if (count == 1) {
            rotations[0] = 360;
            return rotations;
        }
        for (int i = 0; i < count; i++) {
            double a1 = angle(count, i);
            double a2 = angle(count, (i + 1) % count);
            double dx = Math.cos(a2) - Math.cos(a1);
            double dy = Math.sin(a2) - Math.sin(a1);
            rotations[i] = (float) Math.toDegrees(Math.atan2(dy, dx));
        }
        return rotations;
    }

    /**
     * 第 index 个头像左上角的位置
     *
     * @param dimension 整体边长
     * @param size      size(count) 的结果
     */
    public static float[] offset(int count, int index, float dimension, float[] size) {
        float diameter = size[0] * dimension;
        float distance = size[1] * dimension;
        float center = dimension / 2f;
        double a = angle(count, index);
        float cx = center + (float) (distance * Math.cos(a));
        float cy = center + (float) (distance * Math.sin(a));
        return new float[]{cx - diameter / 2f, cy - diameter / 2f};
    }
}
