// Stand-in for the virtual-app engine's reflection mirror of android.app.Service (host code, not rebuilt).
package mirror.android.app;

public class Service {
    public static Class<?> TYPE = android.app.Service.class;
}
