// Stand-in for the virtual-app engine's reflection mirror of android.print.PrintManager (host code, not rebuilt).
package mirror.android.print;

import android.os.IInterface;

import mirror.RefObject;
import mirror.RefStaticObject;

public class PrintManager {
    public static RefObject<IInterface> mService = RefObject.of(android.print.PrintManager.class, "mService");
    public static RefStaticObject<IInterface> sService = RefStaticObject.of(android.print.PrintManager.class, "sService");
}
