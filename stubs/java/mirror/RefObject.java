// Stand-in for the virtual-app engine's reflection mirror helper (host code, not rebuilt): reads an instance field by reflection.
package mirror;

import java.lang.reflect.Field;

public class RefObject<T> {
    private final Field field;

    private RefObject(Field field) {
        this.field = field;
    }

    /** Null when the class has no such field. */
    public static <T> RefObject<T> of(Class<?> cls, String name) {
        try {
            Field field = cls.getDeclaredField(name);
            field.setAccessible(true);
            return new RefObject<T>(field);
        } catch (Exception e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    public T get(Object object) {
        try {
            return (T) field.get(object);
        } catch (Exception e) {
            return null;
        }
    }
}
