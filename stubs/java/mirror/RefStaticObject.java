// Stand-in for the virtual-app engine's reflection mirror helper (host code, not rebuilt): reads a static field by reflection.
package mirror;

import java.lang.reflect.Field;

public class RefStaticObject<T> {
    private final Field field;

    private RefStaticObject(Field field) {
        this.field = field;
    }

    /** Null when the class has no such field. */
    public static <T> RefStaticObject<T> of(Class<?> cls, String name) {
        try {
            Field field = cls.getDeclaredField(name);
            field.setAccessible(true);
            return new RefStaticObject<T>(field);
        } catch (Exception e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    public T get() {
        try {
            return (T) field.get(null);
        } catch (Exception e) {
            return null;
        }
    }
}
