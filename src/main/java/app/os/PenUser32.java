package app.os;

import com.sun.jna.Native;
import com.sun.jna.platform.win32.User32;
import com.sun.jna.platform.win32.WinDef.HWND;
import com.sun.jna.platform.win32.WinNT.HANDLE;
import com.sun.jna.win32.W32APIOptions;

/**
 * Windows' user32 with the window property calls that the pen (Flicks) settings use.
 */
public interface PenUser32 extends User32 {

	PenUser32 INSTANCE = Native.load("user32", PenUser32.class, W32APIOptions.DEFAULT_OPTIONS);

	HANDLE GetProp(HWND window, String name);

	boolean SetProp(HWND window, String name, HANDLE data);
}
