/*
 * Resolves resource ids of the running app by name, passing a fixed type to
 * Resources.getIdentifier and always the package name returned by the context. The styleable
 * helpers instead load that package's generated R$styleable class by reflection and read one
 * static field from it. The getIdentifier wrappers yield 0 when no resource matches, and the
 * reflective pair yields null or 0 for a null context or any failure.
 */
package com.xxx.sdk;

import android.content.Context;

import java.lang.reflect.Field;

/**
 * res/ 资源列表
 * <p/>
 * <p/>
 * anim/       XML文件被编译为动画对象
 * color/      XML文件被编译为颜色状态列表
 * drawable/   位图文件（.png、.9.png、.jpg、.gif）或编译为下列可绘制对象资源子类型的XML文件：
 * 位图文件、九宫格（可调整大小的位图）、状态列表、形状、动画可绘制对象其他
 * <p/>
 * layout/     XML文件被编译为可用于定义用户界面布局的资源的屏幕布局。
 * menu/       XML文件被编译为用于定义应用程序菜单的菜单资源
 * mipmap-*dpi       在不同的设备屏幕密度下使用
 * <p/>
 * raw/         通过openRawResource(int)，用InputStream打开原生文件资源
 * <p/>
 * values/     XML文件，包含简单值，如字符串，整数和颜色。
 * anim          定义动画属性
 * array          资源定义值的数组
 * attr            定义自定义视图使用的属性
 * bool            定义布尔值
 * color          定义颜色值
 * dimen         定义尺寸值
 * integer        定义整数值
 * string          定义字符串值
 * style           定义应用于用户界面元素的样式
 */

public class AFResourceUtil {

    /**
     * For example getLayoutId(context, "lv_splash") gives the id of res/layout/lv_splash.xml, or 0
     * if the app has no such layout; LvSplashActivity inflates the result directly.
     */
    public static int getLayoutId(Context context, String layoutName) {
        return context.getResources().getIdentifier(layoutName, "layout", context.getPackageName());
    }

    public static int getStringId(Context context, String stringId) {
        return context.getResources().getIdentifier(stringId, "string", context.getPackageName());
    }

    public static int getDrawableId(Context context, String stringId) {
        return context.getResources().getIdentifier(stringId, "drawable", context.getPackageName());
    }

    public static int getStyleId(Context context, String indentify) {
        return context.getResources().getIdentifier(indentify, "style", context.getPackageName());
    }

    public static int getId(Context context, String indentify) {
        return context.getResources().getIdentifier(indentify, "id", context.getPackageName());
    }

    public static int getColorId(Context context, String indentify) {
        return context.getResources().getIdentifier(indentify, "color", context.getPackageName());
    }

    public static int getArrayId(Context context, String indentify) {
        return context.getResources().getIdentifier(indentify, "array", context.getPackageName());
    }

    public static int getDimenId(Context context, String indentify) {
        return context.getResources().getIdentifier(indentify, "dimen", context.getPackageName());
    }

    public static int getAnimId(Context context, String indentify) {
        return context.getResources().getIdentifier(indentify, "anim", context.getPackageName());
    }


    public static int getXML(Context context, String indentify) {

        return context.getResources().getIdentifier(indentify, "xml", context.getPackageName());
    }


    /**
     * Reads a static int[] attribute set, such as R.styleable.MyView for a declare-styleable named
     * "MyView". A null context, a missing R class or field, or a field of another type all give
     * null, because every Throwable is caught.
     */
    public static final int[] getStyleableIntArray(Context context, String name) {
        if (context == null) {
            return null;
        }

        try {
            // The class is found by the runtime package name, so the R class must be generated in
            // that same package for the lookup to succeed.
            final Class<?> clazzRStyleable = Class.forName(context.getPackageName()
                    + ".R$styleable");

            final Field idField = clazzRStyleable.getDeclaredField(name);

            return (int[]) idField.get(null);
        } catch (final Throwable ignore) {
            return null;
        }
    }

    public static final int getStyleableIntArrayIndex(Context context, String name) {
        if (context == null) {
            return 0;
        }

        try {
            final Class<?> clazzRStyleable = Class.forName(context.getPackageName()
                    + ".R$styleable");

            final Field idField = clazzRStyleable.getDeclaredField(name);

            // An index field such as "MyView_title" is a static int, which Field.get boxes as
            // Integer, while an int[] field fails the cast and falls to the catch. Since failure
            // also returns 0, callers cannot tell it apart from a real index 0.
            return (Integer) idField.get(null);
        } catch (final Throwable ignore) {
            return 0;
        }
    }
}
